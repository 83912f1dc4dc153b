// Stand-in for net.minecraft.world.damagesource.DamageType (host): only the members this mod calls.
package net.minecraft.world.damagesource;

public class DamageType {
}
