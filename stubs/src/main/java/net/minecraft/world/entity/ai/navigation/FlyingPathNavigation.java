// Stand-in for net.minecraft.world.entity.ai.navigation.FlyingPathNavigation (host): only the members this mod calls.
package net.minecraft.world.entity.ai.navigation;

public class FlyingPathNavigation {
}
