package com.dravoro.metromanlives.satellite;

import com.dravoro.metromanlives.chronicle.Chronicle;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/**
 * Orbital laser strikes. The chosen satellite pays for its shot from its
 * own battery and, if needed, from linked constellation members; other
 * ready satellites of the same orbit class may join the strike, up to a
 * limit per orbit class.
 */
@Mod.EventBusSubscriber(modid = "metromanlives")
public final class OrbitalStrike {

    /** cooldown in ticks after a standard satellite fires */
    public static final int COOLDOWN = 1200;
    /** cooldown in ticks after a mega satellite fires (2.5x longer than standard) */
    public static final int MEGA_COOLDOWN = 3000;

    /** a strike waiting for its chunk is dropped after this many ticks */
    private static final int MAX_WAIT = 200;

    static final int MAX_JOIN = 5;
    static final int MAX_JOIN_MEGA = 3;

    private static final class Job {
        boolean mega;
        ServerLevel level;
        UUID owner;
        double x, z;
        final List<double[]> origins = new ArrayList<>();
        /**
         * Power always equals origins.size(): one for the firing satellite plus one per joiner.
         */
        int power = 1;
        @Nullable OrbitalStrikeEntity entity;
        int waited;
    }

    /**
     * Touched by start and the server tick; removal goes through the iterator so the list is not
     * changed mid-loop.
     */
    private static final List<Job> JOBS = new ArrayList<>();

    private OrbitalStrike() {}

    /**
     * Validates and starts a strike. Returns a reason to show the
     * player, or {@code null} once the strike has been queued.
     */
    @Nullable
    static Component start(ServerLevel level, ServerPlayer p, double x, double z, @Nullable Integer prefer) {
        if (!p.m_19880_().contains("mega_satellite") && !SatView.viewing(p))
            return Component.m_237115_("satellite.metromanlives.not_genius");

        SatelliteData data = SatelliteData.get(level);
        long now = level.m_46467_();

        List<Sat> over = new ArrayList<>();
        for (Sat s : data.of(p.m_20148_())) {
            if (s.inOrbit(now) && !s.hijacked(now) && s.reaches(x, z))
                over.add(s);
        }
        if (over.isEmpty())
            return Component.m_237115_("satellite.metromanlives.out_of_range");

        List<Sat> ready = new ArrayList<>();
        for (Sat s : over)
            if (now >= s.cooldownUntil) ready.add(s);
        if (ready.isEmpty()) {
            long wait = over.stream().mapToLong(s -> s.cooldownUntil - now).min().orElse(0);
            // Rounds the shortest remaining cooldown up to whole seconds, e.g. 21 ticks shows as
            // 2.
            return Component.m_237110_("satellite.metromanlives.cooling", (wait + 19) / 20);
        }

        // best satellite: standard ones before megas, and among those
        // the one with the most battery
        ready.sort(Comparator.comparing((Sat s) -> s.mega).thenComparing(Comparator.comparingDouble((Sat s) -> s.battery).reversed()));
        Sat fire = ready.get(0);
        // The preference only takes effect if that satellite is ready; otherwise the best ready
        // satellite fires.
        if (prefer != null)
            for (Sat s : ready)
                if (s.number == prefer) fire = s;

        if (!pay(data, fire, fire.strikeCost(), now))
            return Component.m_237110_("satellite.metromanlives.low_battery", fire.number);

        // The cooldown is set only after payment succeeds, so a failed payment leaves the
        // satellite ready.
        fire.cooldownUntil = now + (fire.mega ? MEGA_COOLDOWN : COOLDOWN);
        data.m_77762_();

        Job job = new Job();
        job.mega = fire.mega;
        job.level = level;
        job.owner = p.m_20148_();
        job.x = x;
        job.z = z;
        job.origins.add(new double[]{fire.x, fire.y, fire.z});

        // allies: other ready satellites of the same orbit type,
        // each firing at its own cost
        ready.sort(Comparator.comparingDouble((Sat s) -> s.battery).reversed());
        for (Sat s : ready) {
            if (s == fire || s.mega != fire.mega) continue;
            // Checked before each add, so power ends at most one above the limit: the firing
            // satellite plus MAX_JOIN joiners, e.g. 1 + 5 = 6 beams for standard satellites.
            if (job.power > (fire.mega ? MAX_JOIN_MEGA : MAX_JOIN)) break;
            // Joiners pay only from their own battery, never from linked members, and one that
            // cannot afford its cost is skipped rather than ending the loop.
            if (s.battery < s.strikeCost()) continue;

            s.battery -= s.strikeCost();
            s.cooldownUntil = now + (s.mega ? MEGA_COOLDOWN : COOLDOWN);
            job.origins.add(new double[]{s.x, s.y, s.z});
            job.power++;
        }
        data.m_77762_();

        JOBS.add(job);
        Satellites.keepLoaded(level, BlockPos.m_274561_(x, 64.0, z));

        p.m_5661_((job.mega
                ? (job.power > 1
                ? Component.m_237110_("satellite.metromanlives.firing_many_mega", job.power, (int) x, (int) z)
                : Component.m_237110_("satellite.metromanlives.firing_mega", fire.number, (int) x, (int) z))
                : (job.power > 1
                ? Component.m_237110_("satellite.metromanlives.firing_many", job.power, (int) x, (int) z)
                : Component.m_237110_("satellite.metromanlives.firing", fire.number, (int) x, (int) z)))
                .m_130940_(net.minecraft.ChatFormatting.GOLD), true);
        Chronicle.award(p, "villain/orbital_strike");
        return null;
    }

    /** the firing satellite first, then its linked members by battery, most first */
    private static List<Sat> payers(SatelliteData data, Sat fire, long now) {
        List<Sat> group = new ArrayList<>(linked(data, fire, now));
        group.remove(fire);
        group.sort(Comparator.comparingDouble((Sat s) -> s.battery).reversed());
        // The firing satellite drains its own battery before any linked member is touched.
        group.add(0, fire);
        return group;
    }

    /** can the linked constellation cover {@code cost} from its batteries */
    static boolean canPay(SatelliteData data, Sat fire, float cost, long now) {
        float total = 0;
        for (Sat s : payers(data, fire, now))
            total += s.battery;
        return total >= cost;
    }

    /** drains {@code cost} the way {@link #canPay} counted it */
    static boolean pay(SatelliteData data, Sat fire, float cost, long now) {
        if (!canPay(data, fire, cost, now)) return false;
        float owed = cost;
        // Walks the same payers order as canPay, so the check and the drain agree on who pays.
        for (Sat s : payers(data, fire, now)) {
            float take = Math.min(owed, s.battery);
            s.battery -= take;
            owed -= take;
            if (owed <= 0) break;
        }
        data.m_77762_();
        return true;
    }

    /** constellation members reachable from a satellite by links */
    static Set<Sat> linked(SatelliteData data, Sat from, long now) {
        List<Sat> mine = data.of(from.owner);
        Set<Sat> seen = new HashSet<>();
        ArrayDeque<Sat> queue = new ArrayDeque<>();
        seen.add(from);
        queue.add(from);
        while (!queue.isEmpty()) {
            Sat s = queue.poll();
            for (Sat o : mine) {
                // The starting satellite is always included; only the members it reaches must be
                // in orbit and not hijacked.
                if (seen.contains(o) || !o.inOrbit(now) || o.hijacked(now)) continue;
                if (s.linksTo(o)) {
                    seen.add(o);
                    queue.add(o);
                }
            }
        }
        return seen;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || JOBS.isEmpty()) return;

        Iterator<Job> it = JOBS.iterator();
        while (it.hasNext()) {
            Job j = it.next();
            BlockPos at = BlockPos.m_274561_(j.x, 64.0, j.z);
            // The target chunk is kept loaded again every 40 ticks, both while the job waits and
            // while the entity lives.
            if (j.waited % 40 == 0) Satellites.keepLoaded(j.level, at);
            j.waited++;

            if (j.entity == null) {
                // wait for the target chunk to be loaded before spawning
                if (j.level.m_7726_().m_7131_(at.m_123341_() >> 4, at.m_123343_() >> 4) == null) {
                    // A job whose chunk never loads is dropped after 201 waited ticks.
                    if (j.waited > MAX_WAIT) it.remove();
                    continue;
                }
                // Floor rather than a cast, so x = -0.5 lands in block -1, not 0.
                int ground = j.level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        (int) Math.floor(j.x), (int) Math.floor(j.z));
                OrbitalStrikeEntity e = new OrbitalStrikeEntity(ModSatellite.STRIKE.get(), j.level);
                e.setup(j.x, ground, j.z, j.owner, j.origins, j.power, j.mega);
                j.level.m_7967_(e);
                j.entity = e;
                continue;
            }

            // drop the job once the strike entity is gone
            if (j.entity.m_213877_()) it.remove();
        }
    }
}
