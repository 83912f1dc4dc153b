// Stand-in for Minecraft 1.20.1's FireBlock (host): only the members this mod calls.
package net.minecraft.world.level.block;

public class FireBlock extends BaseFireBlock {
    public FireBlock(Properties properties) {
        super(properties, 1.0F);
    }
}
