// Stand-in for net.minecraft.world.entity.vehicle.AbstractMinecart (host): only the members this mod calls.
package net.minecraft.world.entity.vehicle;

public class AbstractMinecart {
}
