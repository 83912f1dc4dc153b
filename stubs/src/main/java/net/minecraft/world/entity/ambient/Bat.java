// Stand-in for net.minecraft.world.entity.ambient.Bat (host): only the members this mod calls.
package net.minecraft.world.entity.ambient;

public class Bat {
}
