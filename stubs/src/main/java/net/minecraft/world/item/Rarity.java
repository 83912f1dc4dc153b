// Stand-in for Minecraft 1.20.1's Rarity (host): only the members this mod calls.
package net.minecraft.world.item;

public enum Rarity {
    COMMON,
    UNCOMMON,
    RARE,
    EPIC
}
