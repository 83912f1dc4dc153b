// Stand-in for net.minecraftforge.event.entity.EntityMountEvent (host): only the members this mod calls.
package net.minecraftforge.event.entity;

public class EntityMountEvent {
}
