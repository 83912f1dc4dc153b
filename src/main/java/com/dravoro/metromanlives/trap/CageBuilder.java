package com.dravoro.metromanlives.trap;

import com.dravoro.metromanlives.dust.DustCloud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Builds and tears down the copper bars cages used by the trap plates, the
 * ceiling dropper and the thrown capsule. The cage is 5 blocks wide: a floor
 * at feet.y-1, four hollow wall rings and a lid at feet.y+4.
 *
 * <p>Placement is incremental - one layer every {@link #LAYER_TICKS} ticks.
 * Once complete, the cage lives for its kind's lifetime; then only the
 * blocks that are still its trap bars are removed.
 */
@Mod.EventBusSubscriber(modid = "metromanlives")
public final class CageBuilder {

    /**
     * Static-only holder; all cage state lives in the static lists below.
     */
    private CageBuilder() {
    }

    /**
     * A cage variant: pick the tier (which bars block), how long the cage
     * survives after completing, and whether it floods with copper dust.
     */
    public enum Kind {
        COPPER(0, 60, false),           // plain bars cage, 60 s
        COMPRESSED(1, 120, false),      // compressed bars, 120 s
        SUPER(2, 180, false),           // super compressed bars, 180 s
        GAS(1, 90, true),               // compressed bars + copper dust flood, 90 s
        DROPPER(1, 120, false),         // ceiling-dropped compressed cage, 120 s
        CAPSULE(1, 60, false);          // thrown capsule, 60 s

        final int tier;
        final int lifeTicks;
        final boolean gas;

        Kind(int tier, int seconds, boolean gas) {
            this.tier = tier;
            // Seconds become server ticks at 20 per second, so COPPER lives 60 * 20 = 1200 ticks.
            this.lifeTicks = seconds * 20;
            this.gas = gas;
        }
    }

    /**
     * With a 2-tick interval the six layers finish in 12 ticks, about 0.6 s.
     */
    private static final int LAYER_TICKS = 2;
    /**
     * Counted in ticks of the server loop, one spray per tick, so 200 sprays span about 10 s.
     */
    private static final int GAS_TICKS = 200; // dust flood duration once complete

    private static final class Cage {
        final ServerLevel level;
        final List<List<BlockPos>> layers; // in placement order
        final Kind kind;
        final Block bars;
        final Vec3 center;                    // visual dust origin (mid-body)
        final List<BlockPos> placed = new ArrayList<>();
        /**
         * Also the pitch step for the layer sound, so each layer sounds a little higher.
         */
        int layer;         // next layer index (= number already placed)
        int clock;
        int gasLeft;       // remaining dust-flood sprays (gas tiers only)
        /**
         * Set only when the last layer is placed; it stays 0 while building, but those ticks
         * return before the expiry check.
         */
        long expire;       // level time at which demolition starts

        Cage(ServerLevel level, List<List<BlockPos>> layers, Kind kind, Block bars, Vec3 center) {
            this.level = level;
            this.layers = layers;
            this.kind = kind;
            this.bars = bars;
            this.center = center;
        }
    }

    /**
     * Touched only from the server tick and server lifecycle events, which all run on the server
     * thread.
     */
    private static final List<Cage> CAGES = new ArrayList<>();

    /** Blocks occupied by a live cage, per dimension. */
    private static final Map<ResourceKey<Level>, Set<BlockPos>> ACTIVE = new HashMap<>();

    /** True if a *live* cage's blocks currently occupy {@code pos}. */
    static boolean isActive(Level level, BlockPos pos) {
        // Keyed by dimension because the same coordinates can be live in several levels at once.
        Set<BlockPos> s = ACTIVE.get(level.m_46472_());
        return s != null && s.contains(pos);
    }

    /** Starts building a cage with feet at {@code feet}. */
    public static void build(ServerLevel level, BlockPos feet, Kind kind) {
        // Only the dropper reverses layer order and gets the heavier sound.
        boolean drop = kind == Kind.DROPPER;

        List<List<BlockPos>> layers = new ArrayList<>();
        // Floor: the full 5x5 layer just below the feet.
        List<BlockPos> floor = new ArrayList<>();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) floor.add(feet.m_7918_(dx, -1, dz));
        }
        layers.add(floor);
        // Walls: feet.y .. feet.y+3, hollow square ring.
        for (int y = 0; y < 4; y++) {
            List<BlockPos> ring = new ArrayList<>();
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    // Keeps only the outer edge of the 5x5, so each ring has 16 blocks and the
                    // inner 3x3 stays open.
                    if (Math.abs(dx) == 2 || Math.abs(dz) == 2) ring.add(feet.m_7918_(dx, y, dz));
                }
            }
            layers.add(ring);
        }
        // Lid directly above the walls.
        List<BlockPos> lid = new ArrayList<>();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) lid.add(feet.m_7918_(dx, 4, dz));
        }
        layers.add(lid);

        // The list holds six layers here: floor, four rings, lid.
        if (drop) {
            // Place top-down so the cage visibly descends onto its mark.
            Collections.reverse(layers);
        }

        // The centre is one block above the feet, in the middle of the body.
        Cage cage = new Cage(level, layers, kind,
                ModTraps.bars(kind.tier),
                Vec3.m_82539_(feet).m_82520_(0.0, 1.0, 0.0));
        CAGES.add(cage);

        level.m_5594_(null, feet, drop ? SoundEvents.f_11668_ : SoundEvents.f_12312_,
                SoundSource.BLOCKS, 1.0F, drop ? 0.6F : 0.7F);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Ticks only at the END phase so each cage advances once per server tick.
        if (event.phase != TickEvent.Phase.END || CAGES.isEmpty()) return;

        Iterator<Cage> it = CAGES.iterator();
        while (it.hasNext()) {
            Cage c = it.next();
            c.clock++;

            if (c.layer < c.layers.size()) {
                if (c.clock % LAYER_TICKS == 0) {
                    // The index is bumped before the completion check, so completion fires on the
                    // same tick the last layer lands.
                    placeLayer(c, c.layers.get(c.layer++));
                    if (c.layer == c.layers.size()) {
                        c.expire = c.level.m_46467_() + c.kind.lifeTicks;
                        c.gasLeft = c.kind.gas ? GAS_TICKS : 0;
                        c.level.m_5594_(null, BlockPos.m_274446_(c.center),
                                SoundEvents.f_12055_, SoundSource.BLOCKS, 1.0F, 0.6F);
                    }
                }
                // No gas or expiry while still building.
                continue;
            }

            // Gas flood: keep puffing copper dust into the sealed cage for a
            // few seconds after it completes, then go quiet for the remainder
            // of its life.
            if (c.gasLeft > 0) {
                c.gasLeft--;
                DustCloud.burst(c.level, c.center, 3, 0.14);
                // A hiss plays every 20 sprays, about once a second.
                if (c.gasLeft % 20 == 0) {
                    c.level.m_5594_(null, BlockPos.m_274446_(c.center),
                            SoundEvents.f_11937_, SoundSource.BLOCKS, 0.6F, 0.5F);
                }
            }

            // Gas and expiry are independent; a cage can expire before its flood ends only if its
            // life is shorter than GAS_TICKS.
            if (c.level.m_46467_() >= c.expire) {
                collapse(c);
                // Removal goes through the iterator to avoid a ConcurrentModificationException.
                it.remove();
            }
        }
    }

    private static void placeLayer(Cage c, List<BlockPos> layer) {
        BlockState base = c.bars.m_49966_().m_61124_(CopperBarsBlock.TRAP, true);
        Set<BlockPos> active = ACTIVE.computeIfAbsent(c.level.m_46472_(), k -> new HashSet<>());
        boolean any = false;
        for (BlockPos pos : layer) {
            BlockState here = c.level.m_8055_(pos);
            // Only air or replaceable blocks are taken, so a cage may have gaps where builds
            // stand.
            if (!here.m_60795_() && !here.m_247087_()) continue; // never clobber existing builds
            BlockState st = base;
            if (here.m_60819_().m_164512_(Fluids.f_76193_)) {
                st = st.m_61124_(CopperBarsBlock.f_52313_, true); // place the bars waterlogged in water
            }
            // Updates the bars' connection shape to the neighbours before placing.
            st = Block.m_49931_(st, c.level, pos);
            c.level.m_7731_(pos, st, 3);
            // Immutable copies, because the positions may be mutable cursors.
            c.placed.add(pos.m_7949_());
            active.add(pos.m_7949_());
            any = true;
        }
        if (any) {
            // The sound plays from the middle entry of the layer list.
            BlockPos at = layer.get(layer.size() / 2);
            c.level.m_5594_(null, at, SoundEvents.f_11745_, SoundSource.BLOCKS,
                    1.0F, 0.6F + 0.1F * c.layer);
        }
    }

    private static void collapse(Cage c) {
        Set<BlockPos> active = ACTIVE.get(c.level.m_46472_());
        // Only remove positions this cage placed that still hold its trap bars.
        int i = 0;
        for (BlockPos pos : c.placed) {
            // The position leaves the live set even when the block is kept, so random ticks can
            // clean up stray trap bars.
            if (active != null) active.remove(pos); // demolition starts now, regardless of fate
            BlockState st = c.level.m_8055_(pos);
            // Skips blocks that were mined, replaced, or lost the trap flag, so only this cage's
            // trap bars are removed.
            if (st.m_60734_() != c.bars || !st.m_61143_(CopperBarsBlock.TRAP)) {
                continue;
            }
            // i counts only removed blocks, so particles land on the 1st, 4th, 7th, and so on.
            if (i++ % 3 == 0) {
                // Break particles and sound on every third block.
                c.level.m_46796_(2001, pos, Block.m_49956_(st));
            }
            // The block becomes whatever fluid it held, so waterlogged bars turn back to water and
            // the others to air.
            c.level.m_7731_(pos, st.m_60819_().m_76188_(), 3);
        }
        c.level.m_5594_(null, BlockPos.m_274446_(c.center),
                SoundEvents.f_11794_, SoundSource.BLOCKS, 1.0F, 0.5F);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Static state would otherwise survive into the next server in the same JVM, such as
        // single-player worlds.
        CAGES.clear();
        ACTIVE.clear();
    }
}
