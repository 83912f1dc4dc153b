package com.dravoro.metromanlives.dust;

import com.dravoro.metromanlives.bomb.ModBomb;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Powdered copper as a layer on the top face of a block.
 */
@Mod.EventBusSubscriber(modid = "metromanlives")
public final class CopperDustLayer {

    private CopperDustLayer() {
    }

    /**
     * Blankets a disc around {@code center}: the chance of a column being
     * dusted is {@code density} at the centre and fades to
     * {@literal density * (1 - 0.6 * d)} towards the edge, so the result is a
     * dense stamp with a feathered rim rather than a flat disc.
     */
    public static void scatter(ServerLevel level, BlockPos center, int radius, float density) {
        BlockState layer = ModBomb.COPPER_DUST_LAYER.get().m_49966_();
        BlockParticleOption puff = new BlockParticleOption(ParticleTypes.f_123814_, layer);
        int placed = 0;

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // Distance is normalised by radius + 0.5 so edge columns still count. With radius
                // 4, a column at (4,0) gives 4/4.5 ≈ 0.89, which is kept, and (4,3) gives 5/4.5 ≈
                // 1.11, which is skipped.
                double dist = Math.sqrt(dx * dx + dz * dz) / (radius + 0.5);
                // The random roll must stay below the faded chance. At the rim (dist ≈ 1) the
                // chance is density * 0.4, so with density 1.0 about four in ten edge columns are
                // dusted.
                if (dist > 1.0 || level.f_46441_.m_188501_() > density * (1.0 - 0.6 * dist)) {
                    continue;
                }
                // The search depth equals the radius, so a wider blast also reaches further down
                // onto lower ground.
                BlockPos at = groundAt(level, center.m_7918_(dx, 0, dz), radius, layer);
                // The puff and the count only happen when the block was actually set, so the sound
                // is skipped when nothing landed.
                if (at != null && level.m_7731_(at, layer, 3)) {
                    placed++;
                    level.m_8767_(puff, at.m_123341_() + 0.5, at.m_123342_() + 1.5, at.m_123343_() + 0.5,
                            2, 0.4, 0.4, 0.4, 0.0);
                }
            }
        }
        if (placed > 0) {
            level.m_5594_(null, center, SoundEvents.f_12331_, SoundSource.BLOCKS, 1.0F, 0.7F);
        }
    }

    /**
     * Walks down from three blocks above {@code column} through air or dry
     * replaceable blocks to the first spot the layer can rest on. Returns null
     * if the column is unloaded, already dusted, blocked, or no spot is found
     * within {@code depth + 3} steps.
     */
    private static BlockPos groundAt(ServerLevel level, BlockPos column, int depth, BlockState layer) {
        // The walk starts three blocks up so that ground a little above the centre's height is
        // also found. The loop then allows depth + 3 steps to cover those extra blocks.
        BlockPos.MutableBlockPos at = column.m_6630_(3).m_122032_();
        for (int dy = 0; dy <= depth + 3; dy++) {
            if (!level.m_46805_(at)) {
                return null;
            }
            BlockState b = level.m_8055_(at);
            // Meeting an existing layer stops the walk so the same column is never dusted twice,
            // whether in one scatter or across several.
            if (b.m_60713_(layer.m_60734_())) {
                return null; // this column is already dusted
            }
            // Only air or replaceable blocks with no fluid are walked through. A waterlogged
            // replaceable block stops the search.
            if (b.m_60795_() || (b.m_247087_() && b.m_60819_().m_76178_())) {
                if (layer.m_60710_(level, at)) {
                    // The position is copied to an immutable one because the mutable cursor would
                    // change if the caller kept it.
                    return at.m_7949_();
                }
            } else {
                return null; // blocked by something that can't be replaced
            }
            at.m_122173_(Direction.DOWN);
        }
        return null;
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        ItemStack stack = event.getItemStack();
        // Only the top face is accepted, since the layer sits on the floor above the clicked
        // block.
        if (!stack.m_150930_(ModDust.COPPER_DUST.get()) || event.getFace() != Direction.UP) {
            return;
        }

        Level level = event.getLevel();
        Player player = event.getEntity();
        // Right-clicking a block with a menu (chests and the like) uses the block
        // rather than laying dust on it, unless the player is sneaking.
        if (!player.m_6144_() && level.m_8055_(event.getPos()).m_60750_(level, event.getPos()) != null) {
            return;
        }

        BlockPos above = event.getPos().m_7494_();
        BlockState layer = ModBomb.COPPER_DUST_LAYER.get().m_49966_();
        // The block above must be replaceable with no fluid, the layer must survive there, and the
        // player must be allowed to edit that face.
        if (level.m_8055_(above).m_247087_() && level.m_8055_(above).m_60819_().m_76178_()
                && layer.m_60710_(level, above) && player.m_36204_(above, Direction.UP, stack)) {
            // The event is cancelled on both sides so the dust item is not used in any other way.
            // The result is success on the client and consume on the server.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.m_19078_(level.f_46443_));
            // The client stops here, so only the server places the block and uses up the item.
            if (level.f_46443_) {
                return;
            }
            level.m_7731_(above, layer, 3);
            level.m_5594_(null, above, SoundEvents.f_12334_, SoundSource.BLOCKS, 1.0F, 1.0F);
            if (!player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
        }
    }
}
