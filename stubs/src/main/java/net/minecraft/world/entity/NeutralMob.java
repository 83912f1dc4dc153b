// Stand-in for net.minecraft.world.entity.NeutralMob (host): only the members this mod calls.
package net.minecraft.world.entity;

public interface NeutralMob {
}
