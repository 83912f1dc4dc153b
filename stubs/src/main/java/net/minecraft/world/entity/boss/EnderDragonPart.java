// Stand-in for net.minecraft.world.entity.boss.EnderDragonPart (host): only the members this mod calls.
package net.minecraft.world.entity.boss;

public class EnderDragonPart {
}
