// Stand-in for net.minecraftforge.event.entity.EntityJoinLevelEvent (host): only the members this mod calls.
package net.minecraftforge.event.entity;

public class EntityJoinLevelEvent {
}
