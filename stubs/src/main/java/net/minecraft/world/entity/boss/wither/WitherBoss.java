// Stand-in for net.minecraft.world.entity.boss.wither.WitherBoss (host): only the members this mod calls.
package net.minecraft.world.entity.boss.wither;

public class WitherBoss {
}
