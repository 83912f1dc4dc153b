// Stand-in for Minecraft 1.20.1's Items (host): only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    public static final Item f_151052_ = register("copper_ingot", new Item(new Item.Properties()));
    public static final Item f_42583_ = register("rotten_flesh", new Item(new Item.Properties()));
    /**
     * These are plain items with durability only, while the game's iron helmet and chestplate are
     * armor items with defense and an equipment slot.
     */
    public static final Item f_42468_ = register("iron_helmet", new Item(new Item.Properties().m_41503_(165)));
    public static final Item f_42469_ = register("iron_chestplate", new Item(new Item.Properties().m_41503_(240)));
    /**
     * These use the field name as their registry path, which matches no game item id.
     */
    public static final Item f_42470_ = register("f_42470_", new Item(new Item.Properties()));
    public static final Item f_42471_ = register("f_42471_", new Item(new Item.Properties()));
    public static final Item f_151000_ = register("f_151000_", new Item(new Item.Properties()));
    public static final Item f_151059_ = register("f_151059_", new Item(new Item.Properties()));
    public static final Item f_41863_ = register("f_41863_", new Item(new Item.Properties()));
    public static final Item f_41902_ = register("f_41902_", new Item(new Item.Properties()));
    public static final Item f_41903_ = register("f_41903_", new Item(new Item.Properties()));
    /**
     * This is a plain item, not a block item, so it places nothing and no block maps to it in
     * Item.f_41373_.
     */
    public static final Item f_42153_ = register("redstone_block", new Item(new Item.Properties()));
    public static final Item f_42267_ = register("f_42267_", new Item(new Item.Properties()));
    public static final Item f_42395_ = register("f_42395_", new Item(new Item.Properties()));
    public static final Item f_42409_ = register("f_42409_", new Item(new Item.Properties()));
    public static final Item f_42416_ = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item f_42447_ = register("f_42447_", new Item(new Item.Properties()));
    public static final Item f_42448_ = register("f_42448_", new Item(new Item.Properties()));
    public static final Item f_42451_ = register("redstone", new Item(new Item.Properties()));
    public static final Item f_42494_ = register("f_42494_", new Item(new Item.Properties()));
    public static final Item f_42498_ = register("f_42498_", new Item(new Item.Properties()));
    public static final Item f_42587_ = register("f_42587_", new Item(new Item.Properties()));
    public static final Item f_42589_ = register("f_42589_", new Item(new Item.Properties()));
    public static final Item f_42613_ = register("f_42613_", new Item(new Item.Properties()));
    public static final Item f_42688_ = register("f_42688_", new Item(new Item.Properties()));
    public static final Item f_42749_ = register("f_42749_", new Item(new Item.Properties()));

    static {
        // This is a plain item with no bucket remainder and no drinking, unlike the game's milk
        // bucket.
        register("milk_bucket", new Item(new Item.Properties().m_41487_(1)));
        register("shears", new ShearsItem(new Item.Properties().m_41503_(238)));
        register("bone", new Item(new Item.Properties()));
        register("stonecutter", new Item(new Item.Properties()));
        register("lever", new Item(new Item.Properties()));
        register("lightning_rod", new Item(new Item.Properties()));
        register("emerald", new Item(new Item.Properties()));
        register("gold_block", new Item(new Item.Properties()));
        // named by the mod's station recipes and its mech test kit
        for (String id : new String[]{"blaze_rod", "chain", "coal_block", "copper_block", "firework_rocket",
                "iron_block", "piston", "slime_ball", "sticky_piston"})
            register(id, new Item(new Item.Properties()));
        // named by the mod's test kits
        for (String id : new String[]{"stone", "oak_planks", "raw_copper", "glass", "villager_spawn_egg"})
            register(id, new Item(new Item.Properties()));
    }

    private static Item register(String path, Item item) {
        return Registry.m_122961_(BuiltInRegistries.f_257033_, new ResourceLocation("minecraft", path), item);
    }
}
