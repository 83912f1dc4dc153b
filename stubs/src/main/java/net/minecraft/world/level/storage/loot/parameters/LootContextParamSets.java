// Stand-in for net.minecraft.world.level.storage.loot.parameters.LootContextParamSets (host): only the members this mod calls.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParamSets {
}
