// Stand-in for net.minecraft.world.effect.MobEffectCategory (host): only the members this mod calls.
package net.minecraft.world.effect;

public enum MobEffectCategory {
}
