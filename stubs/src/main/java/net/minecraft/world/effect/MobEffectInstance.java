// Stand-in for net.minecraft.world.effect.MobEffectInstance (host): only the members this mod calls.
package net.minecraft.world.effect;

public class MobEffectInstance {
}
