// Stand-in for net.minecraft.world.entity.npc.AbstractVillager (host): only the members this mod calls.
package net.minecraft.world.entity.npc;

public class AbstractVillager {
}
