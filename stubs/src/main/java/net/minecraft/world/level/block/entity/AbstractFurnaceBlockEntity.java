// Stand-in for Minecraft 1.20.1's AbstractFurnaceBlockEntity (host): only the members this mod calls.
package net.minecraft.world.level.block.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AbstractFurnaceBlockEntity extends BlockEntity {
    /**
     * A short fixed list; Minecraft's fuel map covers many more items, including whole item tags.
     */
    private static final String[][] FUELS = {
        {"lava_bucket", "20000"}, {"coal_block", "16000"}, {"blaze_rod", "2400"}, {"coal", "1600"}, {"charcoal", "1600"},
        {"dried_kelp_block", "4001"}, {"oak_log", "300"}, {"oak_planks", "300"}, {"crafting_table", "300"},
        {"stick", "100"}, {"bamboo", "50"}
    };

    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public static Map<Item, Integer> m_58423_() {
        Map<Item, Integer> out = new LinkedHashMap<>();
        for (String[] f : FUELS) {
            Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("minecraft", f[0]));
            if (item != null && item != Items.f_41852_) out.put(item, Integer.parseInt(f[1]));
        }
        return out;
    }
}
