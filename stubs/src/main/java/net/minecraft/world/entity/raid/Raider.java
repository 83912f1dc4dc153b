// Stand-in for net.minecraft.world.entity.raid.Raider (host): only the members this mod calls.
package net.minecraft.world.entity.raid;

public class Raider {
}
