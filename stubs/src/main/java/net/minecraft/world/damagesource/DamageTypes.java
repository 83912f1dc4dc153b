// Stand-in for net.minecraft.world.damagesource.DamageTypes (host): only the members this mod calls.
package net.minecraft.world.damagesource;

public class DamageTypes {
}
