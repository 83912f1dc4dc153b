// Stand-in for net.minecraft.world.flag.FeatureFlags (host): only the members this mod calls.
package net.minecraft.world.flag;

public class FeatureFlags {
}
