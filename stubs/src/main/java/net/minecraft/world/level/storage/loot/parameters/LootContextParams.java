// Stand-in for net.minecraft.world.level.storage.loot.parameters.LootContextParams (host): only the members this mod calls.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParams {
}
