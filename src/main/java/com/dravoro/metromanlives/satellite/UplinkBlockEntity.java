/*
 * Tracks the owner of any owned lair core within 16 blocks and lets only that owner open the
 * satellite map from this block. A staggered server tick rescans nearby chunks and syncs only when
 * the bound state or owner changes. Right-clicking checks a player tag, rescans, requires the
 * player to own the core it finds, rebinds if needed, plays a sound and opens the map. The owner
 * and bound flag are written to and read from NBT.
 */
package com.dravoro.metromanlives.satellite;

import com.dravoro.metromanlives.scheme.LairCoreBlockEntity;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Binds itself to an owned lair core within {@link #RANGE} blocks and, when
 * that core's owner right-clicks it, opens the satellite map at this block.
 */
public class UplinkBlockEntity extends SatBlockEntity {

    /**
     * Radius in blocks, compared as a squared distance (256).
     */
    public static final int RANGE = 16;

    /**
     * Null while unbound.
     */
    @Nullable
    private UUID owner;
    private boolean bound;

    public UplinkBlockEntity(BlockPos pos, BlockState state) {
        super(ModSatellite.UPLINK_BE.get(), pos, state);
    }

    public boolean bound() {
        return bound;
    }

    @Nullable
    public UUID owner() {
        return owner;
    }

    static void serverTick(Level level, BlockPos pos, BlockState state, UplinkBlockEntity be) {
        // Each uplink rescans on one tick in 40, chosen by the low five bits of its packed
        // position, which spreads many uplinks over different ticks. A value of 7, for example,
        // runs at game times 7, 47 and 87.
        if (level.m_46467_() % 40 != (pos.m_121878_() & 31)) return;
        UUID found = be.findCoreOwner(level);
        // Nothing to do when the same owner is found and the block is already bound, or when no
        // owner is found and it is already unbound.
        if (found != null ? found.equals(be.owner) && be.bound : !be.bound) return;
        boolean was = be.bound;
        be.owner = found;
        be.bound = found != null;
        // The sound plays only on the change from unbound to bound, not when the owner changes.
        if (be.bound && !was) {
            level.m_5594_(null, pos, SoundEvents.f_11736_, SoundSource.BLOCKS, 1f, 1.6f);
        }
        be.sync();
    }

    @Nullable
    private UUID findCoreOwner(Level level) {
        int r = RANGE;
        // Chunk range covering x plus or minus 16. For example x=20 gives (4>>4)=0 through
        // (36>>4)=2, three chunks.
        for (int cx = (f_58858_.m_123341_() - r) >> 4; cx <= (f_58858_.m_123341_() + r) >> 4; cx++) {
            for (int cz = (f_58858_.m_123343_() - r) >> 4; cz <= (f_58858_.m_123343_() + r) >> 4; cz++) {
                // Chunks failing this check are skipped, so a core in them is not found.
                if (!level.m_7232_(cx, cz)) continue;
                LevelChunk chunk = level.m_6325_(cx, cz);
                for (BlockEntity e : chunk.m_62954_().values()) {
                    // Returns the first owned core within range in chunk and map order; if there
                    // are several, which one wins depends on that order.
                    if (e instanceof LairCoreBlockEntity core && core.owner() != null
                        && e.m_58899_().m_123331_(f_58858_) <= (double) r * r) {
                        return core.owner();
                    }
                }
            }
        }
        return null;
    }

    /** Right-click: opens the satellite map at this block for the owner of the nearby lair core. */
    void interact(Player player) {
        // Runs only with a server player in a server level.
        if (!(player instanceof ServerPlayer sp) || !(f_58857_ instanceof ServerLevel sl)) {
            return;
        }
        // Players without the mega_satellite tag get a blue status message and nothing else.
        if (!player.m_19880_().contains("mega_satellite")) {
            player.m_5661_(Component.m_237115_("satellite.metromanlives.not_genius")
                                    .m_130940_(ChatFormatting.BLUE), true);
            return;
        }
        // Rescans instead of using the stored owner, so a core removed since the last periodic
        // check is caught at once.
        UUID now = findCoreOwner(sl);
        if (now == null) {
            player.m_5661_(Component.m_237110_("satellite.metromanlives.no_lair", RANGE)
                                    .m_130940_(ChatFormatting.RED), true);
            return;
        }
        if (!now.equals(player.m_20148_())) {
            player.m_5661_(Component.m_237115_("satellite.metromanlives.not_yours")
                                    .m_130940_(ChatFormatting.RED), true);
            return;
        }
        // Binds immediately and syncs, so the state is up to date without waiting up to 40 ticks
        // for the periodic scan.
        if (!bound || !now.equals(owner)) {
            owner = now;
            bound = true;
            sync();
        }
        sl.m_5594_(null, f_58858_, SoundEvents.f_11739_, SoundSource.BLOCKS, 0.8f, 1.8f);
        SatNet.openMap(sp, f_58858_);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // The owner key is written only when set, so on load a missing key gives a null owner.
        if (owner != null) tag.m_128362_("Owner", owner);
        tag.m_128379_("Bound", bound);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        bound = tag.m_128471_("Bound");
    }

    @Override
    public AABB getRenderBoundingBox() {
        return new AABB(f_58858_).m_82363_(0, 1.5, 0).m_82377_(0.5, 0, 0.5);
    }
}
