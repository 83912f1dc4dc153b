// Stand-in for Minecraft 1.20.1's DamageType (host): only the members this mod calls.
package net.minecraft.world.damagesource;

public record DamageType(String f_268677_, float f_268644_) {
}
