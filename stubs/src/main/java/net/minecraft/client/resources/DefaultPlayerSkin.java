// Stand-in for Minecraft 1.20.1's DefaultPlayerSkin (host): only the members this mod calls.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};
    private static final ResourceLocation[] TEXTURES = new ResourceLocation[NAMES.length * 2];
    private static final String[] MODELS = new String[NAMES.length * 2];

    static {
        for (int i = 0; i < NAMES.length; i++) {
            TEXTURES[i] = new ResourceLocation("textures/entity/player/slim/" + NAMES[i] + ".png");
            MODELS[i] = "slim";
            TEXTURES[NAMES.length + i] = new ResourceLocation("textures/entity/player/wide/" + NAMES[i] + ".png");
            MODELS[NAMES.length + i] = "default";
        }
    }

    public static ResourceLocation m_118626_() {
        return TEXTURES[NAMES.length + 6];
    }

    public static ResourceLocation m_118627_(UUID uuid) {
        return TEXTURES[Math.floorMod(uuid.hashCode(), TEXTURES.length)];
    }

    public static String m_118629_(UUID uuid) {
        return MODELS[Math.floorMod(uuid.hashCode(), MODELS.length)];
    }
}
