// Stand-in for net.minecraftforge.event.entity.EntityTeleportEvent (host): only the members this mod calls.
package net.minecraftforge.event.entity;

public class EntityTeleportEvent {
}
