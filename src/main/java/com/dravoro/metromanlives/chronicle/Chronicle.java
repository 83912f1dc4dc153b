/*
 * Grants the mod's chronicle advancements by id under "chronicle/", either when other code calls
 * award or crater, or from a player-tick check that runs about once a second. That check reads the
 * player's tags, riding vehicle, height and persistent data, and counts nearby owned bots. Every
 * grant goes through award, which returns early when the advancement is unknown or already done,
 * so the tick can ask for the same advancement again each second at little cost. MISSING is static
 * and shared by all players.
 */
package com.dravoro.metromanlives.chronicle;

import com.dravoro.metromanlives.MetroManLives;
import com.dravoro.metromanlives.mech.CopperMechEntity;
import com.dravoro.metromanlives.mech.MechUpgrades;
import com.dravoro.metromanlives.megamind.BrainbotEntity;
import com.dravoro.metromanlives.megamind.InvisibleCarEntity;
import com.dravoro.metromanlives.megamind.MinionEntity;
import com.dravoro.metromanlives.megamind.SpiderBotEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The Chronicle: grants the mod's chronicle advancements, both on request and for
 * feats checked live on the player tick.
 */
@Mod.EventBusSubscriber(modid = "metromanlives")
public final class Chronicle {

    private Chronicle() {}

    /**
     * Holds each path that has already been warned about, so a missing advancement is logged once
     * per path rather than on every tick check.
     */
    private static final Set<String> MISSING = new HashSet<>();

    /** Grants every remaining criterion of a chronicle advancement. */
    public static void award(ServerPlayer p, String path) {
        // Builds the id "metromanlives:chronicle/" plus path, so a path such as "hero/savior" must
        // match a data-driven advancement of that name.
        Advancement adv = p.f_8924_.m_129889_()
                .m_136041_(new ResourceLocation("metromanlives", "chronicle/" + path));
        if (adv == null) {
            if (MISSING.add(path))
                MetroManLives.LOGGER.warn("Chronicle advancement chronicle/{} is missing", path);
            return;
        }
        var progress = p.m_8960_().m_135996_(adv);
        // A completed advancement returns here, which keeps the once-a-second repeats cheap.
        if (progress.m_8193_()) return;
        // The remaining criterion names are copied into a list first, so the loop does not iterate
        // a collection that each grant may change.
        var left = new ArrayList<String>();
        progress.m_8219_().forEach(left::add);
        for (String c : left) p.m_8960_().m_135988_(adv, c);
    }

    /**
     * A null UUID, or one with no matching player, grants nothing and does not log.
     */
    public static void award(ServerLevel level, @Nullable UUID player, String path) {
        ServerPlayer p = player == null ? null : level.m_7654_().m_6846_().m_11259_(player);
        if (p != null) award(p, path);
    }

    /** Whether the player has already completed the chronicle advancement. */
    public static boolean has(ServerPlayer p, String path) {
        Advancement adv = p.f_8924_.m_129889_()
                .m_136041_(new ResourceLocation("metromanlives", "chronicle/" + path));
        return adv != null && p.m_8960_().m_135996_(adv).m_8193_();
    }

    /** Hit the ground hard enough and you remember it. */
    public static void crater(ServerPlayer p, double drop) {
        // Thresholds stack: any drop, even zero, grants hero_landing; a drop of 1200 adds
        // ground_zero; 5000 or more grants all three.
        award(p, "hero/hero_landing");
        if (drop >= 1000) award(p, "hero/ground_zero");
        if (drop >= 5000) award(p, "hero/nuclear_option");
    }

    // --- live feats: checked once a second -----------

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase on a server player is checked, so client-side player ticks do nothing
        // here.
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer p)) return;
        // Passes one tick in twenty, once a second at 20 ticks per second; adding m_19879_()
        // shifts which tick that is by that value.
        if ((p.f_19797_ + p.m_19879_()) % 20 != 0) return;

        Set<String> tags = p.m_19880_();
        if (tags.contains("mm")) {
            award(p, "hero/savior");
            if (tags.contains("mm_flying")) award(p, "hero/up_up_and_away");
            double y = p.m_20186_();
            // mile_high needs both the height and the level condition m_46461_(); edge_of_space
            // needs only the height.
            if (y >= 2500 && p.m_9236_().m_46461_()) award(p, "hero/mile_high");
            if (y >= 10000) award(p, "hero/edge_of_space");
            // Any tag starting with "mm_cp" is enough; the loop stops at the first match.
            for (String t : tags) if (t.startsWith("mm_cp")) { award(p, "hero/one_weakness"); break; }
            if (tags.contains("mm_dusted")) award(p, "hero/bite_the_dust");
            if (tags.contains("mm_blackout")) award(p, "hero/lights_out");
        }
        if (tags.contains("mega")) {
            award(p, "villain/presentation");
            if (!p.getPersistentData().m_128469_("MegaDisguise").m_128456_())
                award(p, "villain/ollo"); // a disguise is on record
            countBots(p);
        }
        // The vehicle checks run whatever tags the player has.
        if (p.m_20202_() instanceof InvisibleCarEntity) award(p, "villain/where_did_i_park");
        if (p.m_20202_() instanceof CopperMechEntity mech) {
            award(p, "tech/copper_colossus");
            var u = mech.getUpgrades();
            int moves = 3;
            // moves is a two-bit mask, so modules must have both of its lowest bits set: 0b0111
            // passes, 0b0101 fails. The battery must also be exactly MAX_BATTERY and both arms and
            // the pod non-zero.
            if (u.battery == MechUpgrades.MAX_BATTERY && (u.modules & moves) == moves
                    && u.rightArm != 0 && u.leftArm != 0 && u.pod != 0)
                award(p, "tech/fully_loaded");
        }
    }

    /** Counts the player's own tamed bots and minions nearby. */
    private static void countBots(ServerPlayer p) {
        // brainbots is not part of this test, but reaching 12 brainbots also grants it in the same
        // pass.
        if (has(p, "villain/bot_swarm") && has(p, "villain/infestation")
                && has(p, "villain/minion")) return; // nothing left to earn here
        UUID id = p.m_20148_();
        int brainbots = 0, spiders = 0;
        // Searches the player's bounding box grown by 96 blocks, keeping only tamables whose owner
        // UUID equals the player's.
        for (TamableAnimal e : p.m_9236_().m_6443_(TamableAnimal.class,
                p.m_20191_().m_82400_(96.0), owner -> id.equals(owner.m_21805_()))) {
            if (e instanceof BrainbotEntity) brainbots++;
            else if (e instanceof SpiderBotEntity) spiders++;
            else if (e instanceof MinionEntity) award(p, "villain/minion");
        }
        if (brainbots >= 1) award(p, "villain/brainbots");
        // Counts are not exclusive: 12 brainbots grant both brainbots and bot_swarm.
        if (brainbots >= 12) award(p, "villain/bot_swarm");
        if (spiders >= 9) award(p, "villain/infestation");
    }
}
