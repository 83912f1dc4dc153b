// Stand-in for net.minecraft.world.phys.shapes.Shapes (host): only the members this mod calls.
package net.minecraft.world.phys.shapes;

public class Shapes {
}
