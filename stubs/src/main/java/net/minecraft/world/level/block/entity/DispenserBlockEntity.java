// Stand-in for Minecraft 1.20.1's DispenserBlockEntity (host): only the members this mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class DispenserBlockEntity extends RandomizableContainerBlockEntity {
    private NonNullList<ItemStack> items = NonNullList.m_122780_(9, ItemStack.f_41583_);

    public DispenserBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.f_58920_, pos, state);
    }

    @Override
    protected NonNullList<ItemStack> m_7086_() { return items; }

    public int randomSlot(RandomSource random) {
        int slot = -1;
        int seen = 1;
        // Minecraft unpacks any pending loot table before picking; this stub skips that step.
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).m_41619_() && random.m_188503_(seen++) == 0) slot = i;
        }
        return slot;
    }
}
