// Stand-in for Minecraft 1.20.1's FeatureFlags (host): only the members this mod calls.
package net.minecraft.world.flag;

public class FeatureFlags {
    public static final FeatureFlagSet f_244377_ = new FeatureFlagSet(1L);
}
