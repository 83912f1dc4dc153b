// Stand-in for net.minecraft.world.phys.shapes.BooleanOp (host): only the members this mod calls.
package net.minecraft.world.phys.shapes;

public class BooleanOp {
}
