package com.dravoro.metromanlives.scheme;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** One block of the lair's rock door; keeps the client's slide animation, the open state is OPEN. */
public class LairDoorBlockEntity extends BlockEntity {

    /** 0 shut .. 1 retracted, and last tick's value. */
    float anim, anim0;

    public LairDoorBlockEntity(BlockPos pos, BlockState state) {
        super(ModScheme.DOOR_BE.get(), pos, state);
        // A door loaded open starts open instead of sliding.
        anim = anim0 = state.m_61143_(LairDoorBlock.OPEN) ? 1f : 0f;
    }

    /** Slide progress 0..1 for drawing. */
    float progress(float partial) {
        return Mth.m_14179_(partial, anim0, anim);
    }

    static void clientTick(Level level, BlockPos pos, BlockState state, LairDoorBlockEntity be) {
        be.anim0 = be.anim;
        // A full slide takes a second.
        float target = state.m_61143_(LairDoorBlock.OPEN) ? 1f : 0f;
        be.anim = be.anim < target ? Math.min(target, be.anim + 0.05f) : Math.max(target, be.anim - 0.05f);
    }
}
