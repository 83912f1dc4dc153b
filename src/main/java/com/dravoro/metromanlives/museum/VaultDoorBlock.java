/*
 * Runs a vault door block that faces one horizontal direction, has an OPEN flag, and hands its
 * opening sequence to a block entity. When the door is placed on the server, seal blocks are set
 * around it in its own plane, and they are removed when the door is removed. While closed, the
 * door is a full solid cube with zero mining progress. Using it with the Key to the City starts
 * the entity's timer, which later sets OPEN. Any other held item gets a refusal sound and message.
 */
package com.dravoro.metromanlives.museum;

import com.dravoro.metromanlives.chronicle.ModChronicle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/** Controller for the vault door: surrounded by a ring of seal blocks, and opened only by the
 *  Key to the City. */
public class VaultDoorBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    public static final BooleanProperty OPEN = BooleanProperty.m_61465_("open");

    public VaultDoorBlock(BlockBehaviour.Properties props) {
        super(props);
        // New doors start facing north and closed; placement then replaces the facing.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH).m_61124_(OPEN, false));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        // Both properties must be registered here, or the default-state and placement lines that
        // set them would fail.
        b.m_61104_(FACING, OPEN);
    }
    @Override public BlockState m_5573_(BlockPlaceContext ctx) {
        return m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
    }
    @Override public BlockState m_6843_(BlockState state, Rotation rot) {
        return state.m_61124_(FACING, rot.m_55954_(state.m_61143_(FACING)));
    }
    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.ENTITYBLOCK_ANIMATED; }

    /** An open door has no shape, so it can be walked through. */
    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Closed gives a full block, so the door is solid until the entity flips OPEN at the
        // unseal tick.
        return state.m_61143_(OPEN) ? Shapes.m_83040_() : Shapes.m_83144_();
    }
    /** Unbreakable while sealed. */
    @Override public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Zero progress per tick means a sealed door never finishes breaking; once open it falls
        // back to the inherited mining speed.
        return state.m_61143_(OPEN) ? super.m_5880_(state, player, level, pos) : 0f;
    }

    @Nullable @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new VaultDoorBlockEntity(pos, state);
    }
    @Nullable @Override public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The client ticker only spawns particles and the server ticker changes the world, so each
        // side gets its own callback for the same entity type.
        return level.f_46443_
            ? m_152132_(type, ModMuseum.VAULT_DOOR_BE.get(), VaultDoorBlockEntity::clientTick)
            : m_152132_(type, ModMuseum.VAULT_DOOR_BE.get(), VaultDoorBlockEntity::serverTick);
    }

    /** Seal-block positions: the eight blocks around the door in its plane. */
    static Iterable<BlockPos> ring(BlockPos pos, Direction facing) {
        // The sideways axis is the facing turned horizontally, so the ring lies in the door's
        // plane whichever way it faces.
        Direction side = facing.m_122427_();
        List<BlockPos> out = new ArrayList<>(8);
        // The 3 by 3 loop skips only the centre (0, 0), which gives exactly 8 positions: for
        // example along = -1, up = 1 is one block to the side and one above.
        for (int along = -1; along <= 1; along++)
            for (int up = -1; up <= 1; up++)
                if (along != 0 || up != 0) out.add(pos.m_5484_(side, along).m_6630_(up));
        return out;
    }
    @Override public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        if (level.f_46443_) return;
        // Runs on the server only; the sealing state reaches clients as ordinary block changes.
        for (BlockPos q : ring(pos, state.m_61143_(FACING)))
            if (level.m_8055_(q).m_247087_())
                level.m_7731_(q, ModMuseum.VAULT_SEAL.get().m_49966_(), 3);
    }
    @Override public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Opening changes only the OPEN property, so the block stays the same and this does not
        // fire then; it clears seals only when the door itself is replaced by another block.
        if (!state.m_60713_(newState.m_60734_()) && !level.f_46443_)
            for (BlockPos q : ring(pos, state.m_61143_(FACING)))
                if (level.m_8055_(q).m_60734_() instanceof VaultSealBlock) level.m_7471_(q, false);
        super.m_6810_(state, level, pos, newState, moved);
    }

    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                               Player player, InteractionHand hand, BlockHitResult hit) {
        // An open door ignores clicks, and so does a position whose block entity is missing.
        if (state.m_61143_(OPEN)) return InteractionResult.PASS;
        if (!(level.m_7702_(pos) instanceof VaultDoorBlockEntity be)) return InteractionResult.PASS;
        // The client reports success without checking the item; the server alone decides whether
        // the key is held.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // Clicks during an active sequence are consumed without restarting it, so the timestamp is
        // never reset halfway through.
        if (be.opening()) return InteractionResult.CONSUME;
        if (!player.m_21120_(hand).m_150930_(ModChronicle.KEY_TO_THE_CITY.get())) {
            // A wrong item gets two low-pitched sounds and an action-bar message, and the door
            // stays sealed.
            level.m_5594_(null, pos, SoundEvents.f_12055_, SoundSource.BLOCKS, 1f, 0.5f);
            level.m_5594_(null, pos, SoundEvents.f_11744_, SoundSource.BLOCKS, 1f, 0.6f);
            player.m_5661_(Component.m_237113_("Sealed. Only the Key to the City opens this vault.")
                .m_130940_(ChatFormatting.GOLD), true);
            return InteractionResult.CONSUME;
        }
        // The key is only checked here, not used up.
        be.startOpening(player);
        return InteractionResult.CONSUME;
    }
}
