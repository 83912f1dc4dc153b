// Stand-in for net.minecraft.world.phys.shapes.CollisionContext (host): only the members this mod calls.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
}
