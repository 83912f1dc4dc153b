// Stand-in for Minecraft 1.20.1's EntityCollisionContext (host): only the members this mod calls.
package net.minecraft.world.phys.shapes;

public class EntityCollisionContext implements CollisionContext {
    protected static final CollisionContext f_82868_ = new EntityCollisionContext();

    protected EntityCollisionContext() {
    }
}
