package com.dravoro.metromanlives.museum;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Holds nothing of its own: it is there so the plaque's text can be drawn; the text is LORE. */
public class LorePlaqueBlockEntity extends BlockEntity {

    public LorePlaqueBlockEntity(BlockPos pos, BlockState state) {
        super(ModMuseum.LORE_PLAQUE_BE.get(), pos, state);
    }
}
