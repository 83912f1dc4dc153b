// Stand-in for Minecraft 1.20.1's LightTexture (host): only the members this mod calls.
package net.minecraft.client.renderer;

public class LightTexture {

    public static int m_109885_(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }

    public static int m_109883_(int packedLight) {
        return packedLight >> 4 & 0xFFFF;
    }

    public static int m_109894_(int packedLight) {
        return packedLight >> 20 & 0xFFFF;
    }
}
