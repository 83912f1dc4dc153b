// Stand-in for net.minecraft.world.effect.MobEffect (host): only the members this mod calls.
package net.minecraft.world.effect;

public class MobEffect {
}
