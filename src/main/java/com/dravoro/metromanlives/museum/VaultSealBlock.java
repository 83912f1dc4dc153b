package com.dravoro.metromanlives.museum;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Seal block around the vault door; like the vault wall it cannot be mined while a nearby
 * vault door is closed.
 */
public class VaultSealBlock extends VaultWallBlock {
    /**
     * Adds nothing of its own; the mining rule comes entirely from VaultWallBlock.
     */
    public VaultSealBlock(BlockBehaviour.Properties p) {
        super(p);
    }
}
