// Stand-in for net.minecraft.world.entity.npc.WanderingTrader (host): only the members this mod calls.
package net.minecraft.world.entity.npc;

public class WanderingTrader {
}
