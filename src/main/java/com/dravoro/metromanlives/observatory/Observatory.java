/*
 * Classifies blocks into copper tiers, decides which blocks a beam may cross and tests whether an
 * entity stands under a copper-roofed dome around a telescope. The tier lookup is cached per block
 * and feeds both the beam check and the dome test. Telescopes add and remove themselves through
 * track and untrack, and domeRate scans that weak set for the best formed telescope covering a
 * player.
 */
package com.dravoro.metromanlives.observatory;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.Tags;
import net.minecraftforge.registries.ForgeRegistries;

/** Death Ray observatory: copper tiers, beam passability and dome detection. */
public final class Observatory {
    /**
     * Horizontal radius used by inside; the test actually allows half a block more, measured from
     * the telescope block's centre.
     */
    public static final int DOME_RADIUS = 7;
    public static final int DOME_DEPTH = 10;
    public static final int COPPER_NEEDED = 40;
    public static final int CONSOLE_RANGE = 12;
    public static final double RANGE = 48.0;

    /**
     * Keyed by block identity; the synchronized wrapper runs computeIfAbsent under its lock, so
     * each block's name is parsed once.
     */
    private static final Map<Block, Integer> TIERS = Collections.synchronizedMap(new IdentityHashMap<>());
    /**
     * Weak keys let a block entity that never called untrack still be collected; every access
     * locks on ACTIVE.
     */
    private static final Set<TelescopeBlockEntity> ACTIVE =
            Collections.newSetFromMap(new WeakHashMap<>());

    private Observatory() {}

    /** 0 = not copper (or copper ore), 1..4 = copper tiers by compression. */
    public static int tier(BlockState state) {
        // Longest names are tested first, because "super_duper_compressed_copper" also contains
        // the shorter patterns: "super_compressed_copper_block" gives 3, and any name with "ore"
        // gives 0, as does a block with no registry id.
        return TIERS.computeIfAbsent(state.m_60734_(), b -> {
            ResourceLocation id = ForgeRegistries.BLOCKS.getKey(b);
            String name = id == null ? "" : id.m_135815_();
            if (!name.contains("copper") || name.contains("ore")) return 0;
            if (name.contains("super_duper_compressed_copper")) return 4;
            if (name.contains("super_compressed_copper")) return 3;
            if (name.contains("compressed_copper")) return 2;
            return 1;
        });
    }

    /** Whether the death-ray beam can pass through this block (copper, glass, panes and telescopes do). */
    public static boolean beamPasses(BlockState state) {
        // Any single condition lets the beam through; telescope blocks are included, so a beam
        // reaching one does not stop there.
        return state.m_60795_()
                || !state.m_280555_()
                || tier(state) > 0
                || state.m_204336_(Tags.Blocks.GLASS)
                || state.m_204336_(Tags.Blocks.GLASS_PANES)
                || state.m_60734_() instanceof TelescopeBlock;
    }

    public static boolean inside(Level level, BlockPos tel, Entity e) {
        double dx = e.m_20185_() - (tel.m_123341_() + 0.5);
        double dz = e.m_20189_() - (tel.m_123343_() + 0.5);
        // Cylinder test against a 7.5-block radius (56.25 squared): an entity 7 blocks east and 2
        // south gives 49 + 4 = 53, which is inside.
        if (dx * dx + dz * dz > (DOME_RADIUS + 0.5) * (DOME_RADIUS + 0.5)) return false;
        // Feet must be below the telescope's height but no more than DOME_DEPTH (10) blocks below
        // it.
        if (e.m_20186_() >= tel.m_123342_()) return false;
        if (e.m_20186_() < tel.m_123342_() - DOME_DEPTH) return false;
        // Covered if any copper block lies between the entity's head and the telescope height
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // Starts one block above the eye position and includes the telescope's own y, using the
        // entity's block column.
        for (int y = (int) Math.floor(e.m_20188_()) + 1; y <= tel.m_123342_(); y++)
            if (tier(level.m_8055_(m.m_122178_(e.m_146903_(), y, e.m_146907_()))) > 0) return true;
        return false;
    }

    static void track(TelescopeBlockEntity be) { synchronized (ACTIVE) { ACTIVE.add(be); } }
    static void untrack(TelescopeBlockEntity be) { synchronized (ACTIVE) { ACTIVE.remove(be); } }

    /** Highest dome rate among formed telescopes whose dome covers the player. */
    public static int domeRate(Player p) {
        synchronized (ACTIVE) {
            int best = 0;
            for (TelescopeBlockEntity be : ACTIVE) {
                // Skips removed entities, telescopes in another level and unformed structures.
                if (be.m_58901_() || be.m_58904_() != p.m_9236_() || !be.formed()) continue;
                // A squared distance over 576 means more than 24 blocks away, which skips the
                // column scan in inside.
                if (be.m_58899_().m_203193_(p.m_20182_()) > 576.0) continue;
                if (inside(p.m_9236_(), be.m_58899_(), p)) best = Math.max(best, be.domeRate());
            }
            // 0 when no formed telescope covers the player.
            return best;
        }
    }
}
