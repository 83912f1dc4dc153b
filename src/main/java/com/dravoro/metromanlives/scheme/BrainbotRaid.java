/*
 * Runs village raids as a per-raid state machine kept in the static ACTIVE map and advanced once
 * per server tick from onServerTick. Each raid loops through INTRO, INCOMING and WAVE for four
 * waves: nextWave builds the unit list and packs it into pods, incoming launches the pods one at a
 * time, and fight waits for the registered raiders and pending pods to run out. After the stage
 * step of each tick that is not yet won or lost, checkLoss can switch the raid to VILLAIN_WIN;
 * both win stages play an outro and reach DONE, after which the tick loop drops the raid. Drop
 * pods report back through podUnloaded and addRaider, which feed the podsPending count and the
 * raiders set that fight reads. Raids live only in memory, and onStopping discards them all.
 */
package com.dravoro.metromanlives.scheme;

import com.dravoro.metromanlives.MetroManLives;
import com.dravoro.metromanlives.ModSounds;
import com.dravoro.metromanlives.chronicle.ModChronicle;
import com.dravoro.metromanlives.chronicle.Reputation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/**
 * A staged Brainbot invasion of a village. Drop pods land troops around the village centre over four
 * waves, while nearby players get a boss bar and title cards:
 * <ul>
 *   <li><b>Hero wins</b> &mdash; clear all four waves (the last one brings a "mega" unit): fireworks, and
 *       each defender still nearby gets a buff, a Key to the City and some reputation.</li>
 *   <li><b>Megamind wins</b> &mdash; half the villagers dead, the village left undefended too long, or
 *       time runs out: title card, and the player who started it gets the spoils loot table and loses
 *       some reputation.</li>
 * </ul>
 * A new raid won't start within 200 blocks of a running one.
 */
@Mod.EventBusSubscriber(modid = "metromanlives")
public final class BrainbotRaid {

    /**
     * Running raids keyed by their id; only touched from the server tick, the stopping event and
     * the static helpers below.
     */
    private static final Map<Long, BrainbotRaid> ACTIVE = new HashMap<>();

    /**
     * The ordinal order matters: tick and checkLoss treat every stage before HERO_WIN as still
     * being fought, so a new stage must be placed on the correct side of HERO_WIN.
     */
    private enum Stage { INTRO, INCOMING, WAVE, HERO_WIN, VILLAIN_WIN, DONE }

    /**
     * Durations in ticks: INTRO is a full presentation, BREAK is how much of it is replayed
     * between waves, and OUTRO is how long either win stage lasts before DONE.
     */
    private static final int INTRO = 120, BREAK = 100, OUTRO = 140;
    /**
     * TIME_LIMIT is compared against age, which only advances while the centre is loaded;
     * UNDEFENDED_LIMIT is compared against the undefended counter.
     */
    private static final int TIME_LIMIT = 18000, UNDEFENDED_LIMIT = 2400;
    private static final int RADIUS = 96, BAR_RADIUS = 128;
    private static final int WAVES = 4;
    private static final ResourceLocation SPOILS =
            new ResourceLocation("metromanlives", "gameplay/brainbot_raid_spoils");

    /**
     * Random long with the low bit forced on, so it is always odd and never 0; it keys ACTIVE and
     * is handed to every pod this raid launches.
     */
    final long id;
    private final ServerLevel level;
    private final BlockPos centre;
    @Nullable
    private final UUID boss;
    private final String bossName;
    private final ServerBossEvent bar = new ServerBossEvent(
            Component.m_237113_("Megamind's Evil Plan").m_130940_(ChatFormatting.AQUA),
            BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.NOTCHED_6);
    /**
     * UUIDs registered through addRaider; aliveRaiders removes the ones that no longer resolve to
     * a living entity.
     */
    private final Set<UUID> raiders = new HashSet<>();
    /**
     * Every player counted as a defender during any loss check of the raid; heroWins rewards from
     * this set, not only from who is present at the end.
     */
    private final Set<UUID> defenders = new HashSet<>();
    /**
     * Base direction in degrees that every pod of this raid flies in from, so all drops come from
     * roughly the same side.
     */
    private final float approachYaw;

    private Stage stage = Stage.INTRO;
    private int wave;
    /**
     * Ticks spent in the current stage; reset by each stage change, and set to INTRO - BREAK to
     * replay only the tail of the intro between waves.
     */
    private int stageTick;
    private int age;
    private int waveTotal = 1;
    private int podsPending;
    private int villagersAtStart;
    /**
     * Ticks without a defender nearby: raised by 40 per loss check while loaded, and by 1 per tick
     * while the centre is unloaded.
     */
    private int undefended;
    /**
     * Passed to every pod launch; 3 on HARD difficulty and 2 on any other.
     */
    private final int tier;

    private BrainbotRaid(ServerLevel level, BlockPos centre, @Nullable ServerPlayer boss) {
        this.id = level.f_46441_.m_188505_() | 1L;
        this.level = level;
        this.centre = centre;
        this.boss = boss == null ? null : boss.m_20148_();
        this.bossName = boss == null ? "Megamind" : boss.m_36316_().getName();
        // Uniform in [0, 360) degrees, fixed for the whole raid.
        this.approachYaw = level.f_46441_.m_188501_() * 360f;
        this.tier = level.m_46791_() == Difficulty.HARD ? 3 : 2;
        bar.m_142711_(0f);
    }

    public static boolean isActive(long id) {
        return ACTIVE.containsKey(id);
    }

    @Nullable
    static BrainbotRaid get(long id) {
        return ACTIVE.get(id);
    }

    /**
     * Used by randomRaids to decide whether a player stands close enough to a village to start
     * one.
     */
    static boolean nearVillage(ServerLevel level, BlockPos pos) {
        return level.m_8736_(pos, 3);
    }

    /**
     * Opens a scheme over the village near {@code pos}, unless one is already running within 200 blocks.
     */
    @Nullable
    static BrainbotRaid start(ServerLevel level, BlockPos pos, @Nullable ServerPlayer boss, @Nullable ServerPlayer tell) {
        for (BrainbotRaid r : ACTIVE.values()) {
            // Squared distance compared against 200 squared, so no square root is needed.
            if (r.level == level && r.centre.m_123331_(pos) < 200 * 200) {
                if (tell != null) {
                    tell.m_5661_(Component.m_237113_("There's already an evil plan under way here.")
                            .m_130940_(ChatFormatting.GRAY), true);
                }
                return null;
            }
        }
        // Centres the raid on the nearest matching point of interest within 80 blocks of pos,
        // falling back to pos itself when none is found.
        BlockPos c = level.m_8904_()
                .m_27192_(h -> h.m_203565_(PoiTypes.f_218061_), pos, 80, PoiManager.Occupancy.ANY).orElse(pos);
        // Lifts the centre to the surface so the hologram, sirens and pod landings are placed
        // relative to ground level.
        c = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, c);
        BrainbotRaid r = new BrainbotRaid(level, c, boss);
        // Counted once here; checkLoss compares later counts against it to decide when half the
        // village is gone.
        r.villagersAtStart = r.villagers();
        ACTIVE.put(r.id, r);
        MetroManLives.LOGGER.info("Brainbot Raid started at {} by {}", c, r.bossName);
        return r;
    }

    /** Called when a pod cargo reports in, so the wave knows what's still coming. */
    void podUnloaded() {
        // Clamped at 0 because fight forces podsPending to 0 after its wait, and pods reporting in
        // later must not drive it negative.
        podsPending = Math.max(0, podsPending - 1);
    }

    private int aliveRaiders() {
        int n = 0;
        // Iterates with an explicit iterator so stale UUIDs can be removed while counting.
        for (Iterator<UUID> it = raiders.iterator(); it.hasNext(); ) {
            Entity e = level.m_8791_(it.next());
            if (e != null && e.m_6084_()) n++;
            else it.remove();
        }
        return n;
    }

    private int villagers() {
        // Same box as hideVillagers: 80 blocks out horizontally and 40 vertically from the centre;
        // only living villagers are counted.
        return level.m_6443_(Villager.class,
                new AABB(centre).m_82377_(80, 40, 80), LivingEntity::m_6084_).size();
    }

    private List<ServerPlayer> playersWithin(int r) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : level.m_6907_()) {
            // Strict squared-distance test, widened to double so r * r cannot overflow int.
            if (p.m_20183_().m_123331_(centre) < (double) r * r) out.add(p);
        }
        return out;
    }

    private static boolean defender(ServerPlayer p) {
        // A player counts as a defender unless m_5833_ holds for them or their m_19880_ collection
        // contains the string mega.
        return !p.m_5833_() && !p.m_19880_().contains("mega");
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs only in the END phase, so every raid advances exactly once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        for (Iterator<BrainbotRaid> it = ACTIVE.values().iterator(); it.hasNext(); ) {
            BrainbotRaid r = it.next();
            // A raid that reports it is finished has its bar cleaned up and is removed through the
            // iterator, the only removal that is allowed mid-loop.
            if (!r.tick()) {
                r.bar.m_7706_();
                it.remove();
            }
        }
        // Random raids start only after the loop above has finished, because start puts into
        // ACTIVE and that would break an iteration still in progress.
        for (ServerLevel l : event.getServer().m_129785_()) {
            randomRaids(l);
        }
    }

    @SubscribeEvent
    public static void onStopping(ServerStoppingEvent event) {
        // Nothing is saved; every raid running at shutdown is discarded along with its bar.
        ACTIVE.values().forEach(r -> r.bar.m_7706_());
        ACTIVE.clear();
    }

    /** @return true while still running (including linger time after the outro) */
    private boolean tick() {
        // While the centre is unloaded, age and stageTick do not advance, so stage timers and
        // TIME_LIMIT pause and only the undefended counter keeps rising.
        if (!level.m_46749_(centre)) {
            // Centre not loaded: freeze the scheme, but time out if it never gets defended at all.
            if (++undefended > UNDEFENDED_LIMIT && stage.ordinal() < Stage.HERO_WIN.ordinal()) {
                villainWins("Nobody came to save the village.");
            }
            // Outside DONE this short-circuits to true without touching stageTick; in DONE it
            // counts stageTick up and keeps the raid for OUTRO more ticks, so a raid stopped while
            // unloaded lingers briefly before removal.
            return stage != Stage.DONE || stageTick++ < OUTRO;
        }
        age++;
        stageTick++;
        // Viewers of the bar are refreshed once a second and villagers re-hidden every 4 seconds,
        // both timed on age so they pause while unloaded.
        if (age % 20 == 0) updateBarPlayers();
        if (age % 80 == 0 && stage.ordinal() < Stage.HERO_WIN.ordinal()) hideVillagers();

        // Each stage method may change stage itself; the new stage takes effect from the next
        // tick.
        switch (stage) {
            case INTRO -> intro();
            case INCOMING -> incoming();
            case WAVE -> fight();
            case HERO_WIN -> heroOutro();
            case VILLAIN_WIN -> villainOutro();
            case DONE -> { return false; }
        }
        // Runs after the stage step, so a hero win reached in fight on this tick cannot be
        // overridden by a loss on the same tick.
        if (stage.ordinal() < Stage.HERO_WIN.ordinal()) checkLoss();
        return true;
    }

    private void updateBarPlayers() {
        // Iterates a copy because players are removed from the bar inside the loop.
        for (ServerPlayer p : List.copyOf(bar.m_8324_())) {
            if (p.m_9236_() != level || p.m_20183_().m_123331_(centre) > (double) BAR_RADIUS * BAR_RADIUS) {
                bar.m_6539_(p);
            }
        }
        // Then adds everyone within BAR_RADIUS, so players walking in pick up the bar within a
        // second.
        for (ServerPlayer p : playersWithin(BAR_RADIUS)) bar.m_6543_(p);
    }

    /** Keeps the villagers around the centre hiding for the duration of the raid. */
    private void hideVillagers() {
        long now = level.m_46467_();
        for (Villager v : level.m_45976_(Villager.class, new AABB(centre).m_82377_(80, 40, 80))) {
            // Writes the current game time into that memory slot for every villager in the box; it
            // is refreshed every 80 ticks for as long as the raid is not yet won or lost.
            v.m_6274_().m_21879_(MemoryModuleType.f_26325_, now);
        }
    }

    private void intro() {
        // Only reached on the raid's first intro: between waves stageTick restarts at INTRO -
        // BREAK = 20, so it runs 21 to 120 and the hologram, titles and taunt are not repeated.
        if (stageTick == 1) {
            RaidHologramEntity holo = new RaidHologramEntity(ModScheme.RAID_HOLOGRAM.get(), level);
            holo.m_7678_(centre.m_123341_() + 0.5, centre.m_123342_() + 16, centre.m_123343_() + 0.5, 0f, 0f);
            level.m_7967_(holo);
            level.m_6263_(null, centre.m_123341_(), centre.m_123342_() + 16, centre.m_123343_(),
                    ModSounds.HOLO_SHIMMER.get(), SoundSource.HOSTILE, 6f, 0.7f);
            for (ServerPlayer p : playersWithin(BAR_RADIUS)) {
                title(p, Component.m_237113_("PRESENTATION!").m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD),
                        Component.m_237113_(bossName + "'s evil plan begins").m_130940_(ChatFormatting.BLUE));
                p.m_213846_(Component.m_237113_("<" + bossName + "> ").m_130940_(ChatFormatting.BLUE)
                        .m_7220_(Component.m_237113_(taunt()).m_130940_(ChatFormatting.AQUA)));
            }
        }
        // Sirens on ticks 1, 21, ..., 101: six in the first intro and five (21 to 101) in each
        // break.
        if (stageTick % 20 == 1) siren();
        // Fills the bar over the intro; a break starts part-filled, at 21 / 120, about 0.18.
        bar.m_142711_(Math.min(1f, stageTick / (float) INTRO));
        if (stageTick >= INTRO) nextWave();
    }

    private String taunt() {
        String[] lines = {
                "Ollo, Metro City! Did you miss me?",
                "Prepare to be... presentationed!",
                "Behold my latest and most diabolical scheme!",
                "Resistance is futile! Also pointless!",
                "Bring me Metro Man! Or just your valuables. Either is fine."
        };
        // Picks one of the five lines uniformly at random.
        return lines[level.f_46441_.m_188503_(lines.length)];
    }

    private void siren() {
        level.m_6263_(null, centre.m_123341_(), centre.m_123342_() + 4, centre.m_123343_(),
                ModSounds.GARAGE_ALARM.get(), SoundSource.HOSTILE, 6f, 0.62f);
    }

    private void nextWave() {
        wave++;
        stage = Stage.INCOMING;
        stageTick = 0;
        bar.m_6456_(Component.m_237113_("Megamind's Evil Plan - Wave " + wave + " of " + WAVES)
                .m_130940_(ChatFormatting.AQUA));
        bar.m_142711_(1f);

        // Scales the wave to the defenders within RADIUS, clamped to 1..4, so an empty site still
        // gets the smallest wave.
        int d = Math.max(1, Math.min(4, (int) playersWithin(RADIUS).stream()
                .filter(BrainbotRaid::defender).count()));
        List<String> units = new ArrayList<>();
        switch (wave) {
            // Example with d = 3: wave 1 is 10 brainbots; wave 2 is 4 copper, 2 duster (1 + 3 / 2
            // in integer division) and 2 razor; wave 3 is 1 minion, 5 brainbots and 2 web; the
            // last wave is fixed at 5 units whatever d is.
            case 1 -> add(units, "brainbot", 4 + 2 * d);
            case 2 -> { add(units, "spider:copper", 1 + d); add(units, "spider:duster", 1 + d / 2); add(units, "spider:razor", 2); }
            case 3 -> { add(units, "minion", 1); add(units, "brainbot", 2 + d); add(units, "spider:web", 2); }
            default -> { add(units, "mega", 1); add(units, "spider:boom", 2); add(units, "brainbot", 2); }
        }
        List<List<String>> pods = new ArrayList<>();
        List<String> cur = new ArrayList<>();
        // Packs units three to a pod in list order, while a mega always gets a pod of its own; 10
        // brainbots give pods of 3, 3, 3 and 1, and the last wave gives [mega], [boom, boom,
        // brainbot] and [brainbot].
        for (String u : units) {
            if (u.equals("mega")) { pods.add(List.of(u)); continue; }
            cur.add(u);
            if (cur.size() == 3) { pods.add(cur); cur = new ArrayList<>(); }
        }
        if (!cur.isEmpty()) pods.add(cur);
        // waveTotal counts units, not pods, and is the denominator of the bar in fight.
        waveTotal = units.size();
        podsPending = pods.size();
        // pendingPods is the queue drained by incoming, while podsPending counts pods that have
        // not yet reported through podUnloaded.
        pendingPods.clear();
        pendingPods.addAll(pods);
        for (ServerPlayer p : playersWithin(BAR_RADIUS)) {
            p.m_5661_(Component.m_237113_(wave == WAVES ? "FINAL WAVE INCOMING!" : "Wave " + wave + " incoming!")
                    .m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD), true);
        }
    }

    private final List<List<String>> pendingPods = new ArrayList<>();

    private static void add(List<String> list, String kind, int n) {
        for (int i = 0; i < n; i++) list.add(kind);
    }

    /** Drops one pod every 12 ticks around the village, then hands over to the fight once all are launched. */
    private void incoming() {
        // One pod on stageTick 1, 13, 25 and so on; with four pods the last leaves on tick 37.
        if (stageTick % 12 == 1 && !pendingPods.isEmpty()) {
            List<String> cargo = pendingPods.remove(0);
            double a = level.f_46441_.m_188500_() * Math.PI * 2;
            // Landing spot at a random angle and 5 to 19 blocks from the centre, cast to int and
            // then dropped onto the surface height at that column.
            double r = 5 + level.f_46441_.m_188500_() * 14;
            int x = centre.m_123341_() + (int) (Math.cos(a) * r);
            int z = centre.m_123343_() + (int) (Math.sin(a) * r);
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            Vec3 land = new Vec3(x + 0.5, y, z + 0.5);
            double yaw = Math.toRadians(approachYaw + (level.f_46441_.m_188500_() - 0.5) * 30);
            // Launch point is 45 blocks back along the raid's approach yaw, varied by up to 15
            // degrees either way, and 75 blocks up.
            Vec3 from = land.m_82520_(-Math.sin(yaw) * 45, 75, Math.cos(yaw) * 45);
            DropPodEntity.launch(level, from, land, cargo, id, boss, centre, tier);
        }
        // Checked after the launch, so the stage switches to WAVE on the same tick as the last
        // pod.
        if (pendingPods.isEmpty()) {
            stage = Stage.WAVE;
            stageTick = 0;
        }
    }

    private void fight() {
        int alive = aliveRaiders();
        // Progress shows how much of the scheme is still on site (including pods yet to land).
        bar.m_142711_(Math.min(1f, (alive + podsPending * 2f) / Math.max(1, waveTotal)));
        // While pods are still pending, the wave cannot end before 400 ticks of fighting, so an
        // early moment with no living raiders is not taken as a clear.
        if (podsPending > 0 && stageTick < 400) return;
        // After the wait, pods that never reported are forgotten, so only raiders registered
        // through addRaider decide the outcome.
        podsPending = 0;
        if (alive == 0) {
            if (wave >= WAVES) {
                heroWins();
            } else {
                stage = Stage.INTRO; // next presentation
                // Goes back into the intro at tick 20, leaving a 100-tick break before nextWave
                // raises wave.
                stageTick = INTRO - BREAK;
                for (ServerPlayer p : playersWithin(BAR_RADIUS)) {
                    p.m_5661_(Component.m_237113_("Wave " + wave + " defeated!")
                            .m_130940_(ChatFormatting.GOLD), true);
                }
            }
        }
    }

    private void checkLoss() {
        if (age % 40 == 0) {
            int left = villagers();
            // Lost when fewer than half the starting villagers remain: with 9 at the start, 4 left
            // loses (8 < 9) but 5 left does not (10 >= 9); villages that started with fewer than 2
            // never trigger this.
            if (villagersAtStart >= 2 && left * 2 < villagersAtStart) {
                villainWins("The village has fallen.");
                return;
            }
            List<ServerPlayer> near = playersWithin(RADIUS);
            boolean anyDefender = false;
            for (ServerPlayer p : near) {
                if (defender(p)) {
                    defenders.add(p.m_20148_());
                    anyDefender = true;
                }
            }
            // Any defender within RADIUS resets the counter; otherwise it grows by 40 per check,
            // so the 61st defenderless check in a row (2440 > 2400) loses.
            undefended = anyDefender ? 0 : undefended + 40;
        }
        // Tested every tick but only changes on the 40-tick checks; at most one villainWins call
        // happens per call to checkLoss.
        if (undefended > UNDEFENDED_LIMIT) {
            villainWins("Nobody came to save the village.");
        } else if (age > TIME_LIMIT) {
            villainWins("Time's up.");
        }
    }

    private void heroWins() {
        stage = Stage.HERO_WIN;
        stageTick = 0;
        bar.m_6456_(Component.m_237113_("Evil Plan Foiled!").m_130940_(ChatFormatting.GOLD));
        bar.m_6451_(BossEvent.BossBarColor.YELLOW);
        bar.m_142711_(0f);
        for (ServerPlayer p : playersWithin(BAR_RADIUS)) {
            title(p, Component.m_237113_("VICTORY").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD),
                    Component.m_237113_("Metro City is saved!").m_130940_(ChatFormatting.YELLOW));
        }
        // Defenders are rewarded only if they are online, in this level and within 160 blocks of
        // the centre.
        for (UUID u : defenders) {
            ServerPlayer p = level.m_7654_().m_6846_().m_11259_(u);
            if (p == null || p.m_9236_() != level || p.m_20183_().m_123331_(centre) > 160 * 160) continue;
            // 20 * 2400 = 48000 ticks with amplifier 1.
            p.m_7292_(new MobEffectInstance(MobEffects.f_19595_, 20 * 2400, 1, false, false, true));
            ItemStack key = new ItemStack(ModChronicle.KEY_TO_THE_CITY.get());
            // If the key does not fit in the inventory, it is dropped at the player instead.
            if (!p.m_150109_().m_36054_(key)) p.m_36176_(key, false);
            Reputation.add(p, +75, "foiled a Brainbot Raid");
        }
        ServerPlayer b = bossPlayer();
        if (b != null) {
            b.m_5661_(Component.m_237113_("Your evil plan was foiled... this time.")
                    .m_130940_(ChatFormatting.BLUE), true);
        }
        MetroManLives.LOGGER.info("Brainbot Raid at {}: heroes won", centre);
    }

    private void heroOutro() {
        // Fireworks on stageTick 1, 11, ..., 71, eight in all; the stage becomes DONE at tick 141.
        if (stageTick % 10 == 1 && stageTick < 80) firework();
        if (stageTick > OUTRO) stage = Stage.DONE;
    }

    private void villainWins(String why) {
        stage = Stage.VILLAIN_WIN;
        stageTick = 0;
        bar.m_6456_(Component.m_237113_(bossName + " Wins!").m_130940_(ChatFormatting.BLUE));
        bar.m_6451_(BossEvent.BossBarColor.PURPLE);
        bar.m_142711_(1f);

        RaidHologramEntity holo = new RaidHologramEntity(ModScheme.RAID_HOLOGRAM.get(), level);
        // Mood 1 sets this hologram apart from the one spawned at the start of the intro.
        holo.setMood(1);
        holo.m_7678_(centre.m_123341_() + 0.5, centre.m_123342_() + 16, centre.m_123343_() + 0.5, 0f, 0f);
        level.m_7967_(holo);

        for (ServerPlayer p : playersWithin(BAR_RADIUS)) {
            title(p, Component.m_237113_("MEGAMIND WINS!").m_130944_(ChatFormatting.BLUE, ChatFormatting.BOLD),
                    Component.m_237113_(why).m_130940_(ChatFormatting.AQUA));
        }
        // Spoils and the reputation loss go only to the player who started the raid, and only if
        // they are online; random raids have no boss, so nobody gets spoils.
        ServerPlayer b = bossPlayer();
        if (b != null) {
            for (ItemStack s : spoils(b)) {
                if (!b.m_150109_().m_36054_(s)) b.m_36176_(s, false);
            }
            Reputation.add(b, -80, "a Brainbot Raid succeeded");
            b.m_213846_(Component.m_237113_("Your evil plan worked! The spoils are yours.")
                    .m_130940_(ChatFormatting.AQUA));
        }
        MetroManLives.LOGGER.info("Brainbot Raid at {}: Megamind won ({})", centre, why);
    }

    private void villainOutro() {
        // Sirens on ticks 1, 31, 61 and 91, four in all, before the stage becomes DONE after
        // OUTRO.
        if (stageTick % 30 == 1 && stageTick < OUTRO - 40) siren();
        if (stageTick > OUTRO) stage = Stage.DONE;
    }

    @Nullable
    private ServerPlayer bossPlayer() {
        return boss == null ? null : level.m_7654_().m_6846_().m_11259_(boss);
    }

    private List<ItemStack> spoils(ServerPlayer p) {
        // Rolls the SPOILS table with the boss's position and the boss as the looting entity.
        LootTable table = level.m_7654_().m_278653_().m_278676_(SPOILS);
        LootParams params = new LootParams.Builder(level)
                .m_287286_(LootContextParams.f_81460_, p.m_20182_())
                .m_287286_(LootContextParams.f_81455_, p)
                .m_287235_(LootContextParamSets.f_81416_);
        return table.m_287195_(params);
    }

    private void firework() {
        double a = level.f_46441_.m_188500_() * Math.PI * 2;
        double r = level.f_46441_.m_188500_() * 10;
        ItemStack rocket = new ItemStack(Items.f_42688_);
        CompoundTag fw = rocket.m_41698_("Fireworks");
        // Flight 1 or 2, a random explosion type from 0 to 2, and a fixed colour and fade list for
        // every rocket.
        fw.m_128344_("Flight", (byte) (1 + level.f_46441_.m_188503_(2)));
        ListTag explosions = new ListTag();
        CompoundTag ex = new CompoundTag();
        ex.m_128344_("Type", (byte) level.f_46441_.m_188503_(3));
        ex.m_128379_("Trail", true);
        ex.m_128379_("Flicker", true);
        ex.m_128365_("Colors", new IntArrayTag(new int[]{0xFFD23F, 0xFFFFFF, 0xD62828}));
        ex.m_128365_("FadeColors", new IntArrayTag(new int[]{0xFFE9A0}));
        explosions.add(ex);
        fw.m_128365_("Explosions", explosions);
        FireworkRocketEntity e = new FireworkRocketEntity(level,
                centre.m_123341_() + Math.cos(a) * r, centre.m_123342_() + 1, centre.m_123343_() + Math.sin(a) * r, rocket);
        level.m_7967_(e);
    }

    private static void title(ServerPlayer p, Component title, Component sub) {
        // Fade-in 10, stay 60 and fade-out 20 ticks; the subtitle is sent before the title so it
        // is shown together with it.
        p.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(10, 60, 20));
        p.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(sub));
        p.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(title));
    }

    // -------------------------------------------------------------------------------------------
    // Ambient stunts
    // -------------------------------------------------------------------------------------------

    /** Game time of the last random raid, used to space random raids apart. */
    private static long lastRandomRaid = -1_000_000L;

    private static void randomRaids(ServerLevel level) {
        long now = level.m_46467_();
        // Checked once per 1200 game ticks, never on PEACEFUL or with the game rule off, and only
        // 72000 ticks after the last random raid.
        if (now % 1200 != 0 || level.m_46791_() == Difficulty.PEACEFUL
                || !level.m_46469_().m_46207_(ModScheme.RANDOM_RAIDS)
                || now - lastRandomRaid < 72_000) return;
        for (ServerPlayer p : level.m_6907_()) {
            // Only players with the mm tag qualify, and not those for whom m_5833_ holds.
            if (!p.m_19880_().contains("mm") || p.m_5833_()) continue;
            // Each qualifying player has a 1 in 150 chance per check.
            if (level.f_46441_.m_188503_(150) != 0) continue;
            if (!nearVillage(level, p.m_20183_())) continue;
            // Stops at the first raid that starts; a null result (another raid within 200 blocks)
            // moves on to the next player.
            if (start(level, p.m_20183_(), null, null) != null) {
                lastRandomRaid = now;
                level.m_8767_(ParticleTypes.f_175830_,
                        p.m_20185_(), p.m_20186_() + 2, p.m_20189_(), 1, 0, 0, 0, 0);
                return;
            }
        }
    }

    /** @return number of running raids affected */
    static int stopNear(ServerLevel level, BlockPos pos, int range) {
        int n = 0;
        for (BrainbotRaid r : ACTIVE.values()) {
            // Range is squared as a double so large ranges cannot overflow int.
            if (r.level == level && r.centre.m_123331_(pos) < (double) range * range) {
                r.stop();
                n++;
            }
        }
        return n;
    }

    void stop() {
        // Ends the raid at whatever stage it is in, without a winner.
        stage = Stage.DONE;
        // The raid is dropped on its next tick if the centre is loaded; if not, the DONE branch of
        // tick keeps it OUTRO more ticks, counting up from this 0.
        stageTick = 0;
    }

    void addRaider(Entity e) {
        // Only the UUID is kept; aliveRaiders looks the entity up again each tick.
        raiders.add(e.m_20148_());
    }
}
