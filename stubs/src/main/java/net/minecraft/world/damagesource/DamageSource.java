// Stand-in for net.minecraft.world.damagesource.DamageSource (host): only the members this mod calls.
package net.minecraft.world.damagesource;

public class DamageSource {
}
