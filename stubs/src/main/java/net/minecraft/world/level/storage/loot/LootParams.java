// Stand-in for net.minecraft.world.level.storage.loot.LootParams (host): only the members this mod calls.
package net.minecraft.world.level.storage.loot;

public class LootParams {
}
