package com.dravoro.metromanlives.engineer;

import com.dravoro.metromanlives.chronicle.Chronicle;
import com.dravoro.metromanlives.nano.ModNano;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.fml.ModList;

/**
 * Makes the player bigger and smaller. It drives Pehkui's base scale through
 * commands rather than API calls, so nothing references Pehkui at compile time;
 * without Pehkui the player is just told so.
 */
public final class Resize {
    private Resize() {}

    static final String KEY = "EngScale";
    private static final String SEEN = "EngScaleSeen";
    private static final float[] STEPS = {0.25F, 0.5F, 1F, 2F, 4F};
    private static final String[] LABELS = {"1/4", "1/2", "normal", "2x", "4x"};
    private static final int NORMAL = 2;

    /**
     * Moves one size step per call in the direction of dir's sign; the saved value is an index
     * into STEPS and LABELS, not a scale.
     */
    static void step(ServerPlayer p, int dir) {
        if (!ModList.get().isLoaded("pehkui")) {
            p.m_5661_(Component.m_237113_("Resizing needs the Pehkui mod.")
                    .m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        // Tier 1 goes from 1/2 to 2x; tier 2 goes from 1/4 through 4x.
        int tier = EngPower.tier(p, "Resize", 2);
        // Tier 1 allows indices 1 to 3 and tier 2 allows 0 to 4, so the same saved index can sit
        // outside a lower tier's range.
        int min = (tier >= 2) ? 0 : 1;
        int max = (tier >= 2) ? STEPS.length - 1 : NORMAL + 1;

        // No saved key means normal size, because set removes the key at NORMAL instead of storing
        // 2.
        int now = p.getPersistentData().m_128441_(KEY) ? p.getPersistentData().m_128451_(KEY) : NORMAL;
        // For example, tier 1 at index 3 pressing up gives min(3, 4) = 3, which equals now, so the
        // max message shows.
        int target = Math.max(min, Math.min(max, now + dir));
        if (target == now) {
            p.m_5661_(Component.m_237115_(dir < 0
                    ? "engineer.metromanlives.resize.min" : "engineer.metromanlives.resize.max")
                    .m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        set(p, target, 20);
        p.m_5661_(Component.m_237110_("engineer.metromanlives.resize.now", LABELS[target])
                .m_130940_(ChatFormatting.WHITE), true);
        ServerLevel lvl = p.m_284548_();
        lvl.m_8767_(ModNano.NANITE.get(), p.m_20185_(), p.m_20186_() + p.m_20206_() * 0.5,
                p.m_20189_(), 60, p.m_20205_() * 0.6, p.m_20206_() * 0.5, p.m_20205_() * 0.6, 0.06);
        p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11739_,
                SoundSource.PLAYERS, 0.6F, dir < 0 ? 1.8F : 0.6F);
        // Big And Small: having gone both ways, quarter-scale and 4x.
        if (target == 0 || target == STEPS.length - 1) {
            // Bit 1 marks reaching 1/4 and bit 2 marks 4x, and the award needs both (3).
            int seen = p.getPersistentData().m_128451_(SEEN) | (target == 0 ? 1 : 2);
            p.getPersistentData().m_128405_(SEEN, seen);
            if (seen == 3) Chronicle.award(p, "engineer/big_and_small");
        }
    }

    private static void set(ServerPlayer p, int index, int delay) {
        if (index == NORMAL) {
            // Removing rather than storing NORMAL lets reset skip players who were never resized.
            p.getPersistentData().m_128473_(KEY);
        } else {
            p.getPersistentData().m_128405_(KEY, index);
        }
        // The saved index is updated even without Pehkui.
        if (!ModList.get().isLoaded("pehkui")) return;
        // Delay first so it eases smoothly to the new size.
        Engineering.run(p, "scale delay set pehkui:base " + delay + " @s");
        Engineering.run(p, "scale set pehkui:base " + STEPS[index] + " @s");
    }

    /** Brings the player back to normal size if another size was saved. */
    static void reset(ServerPlayer p) {
        if (!p.getPersistentData().m_128441_(KEY)) return;
        set(p, NORMAL, 10);
    }
}
