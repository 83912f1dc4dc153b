// Stand-in for net.minecraftforge.event.entity.EntityLeaveLevelEvent (host): only the members this mod calls.
package net.minecraftforge.event.entity;

public class EntityLeaveLevelEvent {
}
