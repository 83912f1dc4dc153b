// Stand-in for Minecraft 1.20.1's Stats (host): only the members this mod calls.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class Stats {
    public static final StatType<Item> f_12982_ = new StatType<>(new ResourceLocation("minecraft", "used"));

    private Stats() {}
}
