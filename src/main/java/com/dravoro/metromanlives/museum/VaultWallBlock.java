package com.dravoro.metromanlives.museum;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Vault wall: cannot be mined while a closed vault door is within 7 blocks, breaks normally
 * once the door is open.
 */
public class VaultWallBlock extends Block {
    public VaultWallBlock(BlockBehaviour.Properties p) {
        super(p);
    }

    /**
     * Scans 15^3 = 3375 positions per call; true if any one of them holds a vault door whose OPEN
     * is false.
     */
    public static boolean sealed(BlockGetter level, BlockPos pos) {
        // look for a closed vault door in the surrounding 15x15x15 cube
        for (BlockPos q : BlockPos.m_121940_(pos.m_7918_(-7, -7, -7),
                pos.m_7918_(7, 7, 7))) {
            BlockState s = level.m_8055_(q);
            // The block is checked before the property is read, so OPEN is only read from vault
            // door states.
            if (s.m_60734_() instanceof VaultDoorBlock && !s.m_61143_(VaultDoorBlock.OPEN)) return true;
        }
        return false;
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // A 0 destroy progress means mining never advances while sealed; otherwise the normal
        // speed applies.
        return sealed(level, pos) ? 0F : super.m_5880_(state, player, level, pos);
    }
}
