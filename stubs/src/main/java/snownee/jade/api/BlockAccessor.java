// Stand-in for Jade's BlockAccessor (host): only the members this mod calls.
package snownee.jade.api;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public interface BlockAccessor extends Accessor<BlockHitResult> {
    Block getBlock();
    BlockState getBlockState();
    BlockEntity getBlockEntity();
    BlockPos getPosition();

    interface Builder {
        Builder level(Level level);
        Builder player(Player player);
        Builder serverData(CompoundTag data);
        Builder hit(BlockHitResult hit);
        Builder blockState(BlockState state);
        Builder blockEntity(Supplier<BlockEntity> blockEntity);
        Builder from(BlockAccessor accessor);
        BlockAccessor build();
    }
}
