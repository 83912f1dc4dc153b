// Stand-in for Minecraft 1.20.1's MobEffectCategory (host): only the members this mod calls.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL,
    HARMFUL,
    NEUTRAL
}
