// Stand-in for net.minecraft.world.effect.MobEffects (host): only the members this mod calls.
package net.minecraft.world.effect;

public class MobEffects {
}
