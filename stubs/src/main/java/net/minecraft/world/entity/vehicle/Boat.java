// Stand-in for net.minecraft.world.entity.vehicle.Boat (host): only the members this mod calls.
package net.minecraft.world.entity.vehicle;

public class Boat {
}
