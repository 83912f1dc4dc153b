/*
 * Runs a dome telescope as a server-side phase machine that is mirrored on clients for rendering.
 * Each server tick may rescan the surrounding dome and console, add charge while idle, and
 * auto-start a shot. Otherwise it advances the OPEN, AIM, GATHER, FIRE, COOL sequence, where FIRE
 * traces the beam, damages entities and scorches blocks. Phase, aim and beam state reach clients
 * through the update tag and block-update packet. Clients step the phase clock locally, ease the
 * barrel's yaw and pitch toward the aim, and spawn particles. Only charge, auto mode and owner are
 * written to disk, so a reloaded telescope starts IDLE and rescans on its first tick.
 */
package com.dravoro.metromanlives.observatory;

import com.dravoro.metromanlives.ModSounds;
import com.dravoro.metromanlives.safety.WorldSafety;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.Tags;

/**
 * The dome telescope mount. Server-side this is a small state machine:
 * rescan the dome every couple of seconds, charge, and when told to,
 * open the shutters, aim, and sweep the beam across the target.
 */
public class TelescopeBlockEntity extends BlockEntity {

    // Phases. `LENGTH` is how long each one runs, in 20 Hz ticks.
    public static final int IDLE = 0, OPEN = 1, AIM = 2, GATHER = 3, FIRE = 4, COOL = 5;
    /**
     * Indexed by phase; a full shot takes 40+30+60+100+60 = 290 ticks (14.5 s), and IDLE's 0 means
     * it never times out.
     */
    public static final int[] LENGTH = {0, 40, 30, 60, 100, 60};
    /**
     * At the full rate of 1 per tick this takes 2400 ticks, two minutes of clear daylight.
     */
    public static final int MAX_CHARGE = 2400;
    /**
     * Blocks per tick the FIRE aim may move, 0.45 × 20 = 9 blocks per second.
     */
    static final double TRACK_SPEED = 0.45;
    private static final float MM_DAMAGE = 4.0F;
    private static final float OTHER_DAMAGE = 2.5F;
    private static final int MM_RADIATION = 60;
    /**
     * Damage type looked up in the level's registry on every hit, so a "metromanlives:death_ray"
     * entry must exist there.
     */
    static final ResourceKey<DamageType> DEATH_RAY = ResourceKey.m_135785_(Registries.f_268580_,
            new ResourceLocation("metromanlives", "death_ray"));

    /**
     * Accumulated energy, 0..MAX_CHARGE; start() spends all of it at once.
     */
    private int charge;
    /**
     * When set, an idle, formed, fully charged telescope picks its own target every 10 ticks.
     */
    private boolean auto;

    private int phase = IDLE;
    /**
     * Ticks spent in the current phase; tickShot increments it before acting, so 1 is the first
     * tick of a phase.
     */
    private int phaseTicks;
    /**
     * Counts from the last scan: shell blocks of tier 1 and up, 2 and up, and 3 and up, so
     * strongest ≤ strong ≤ copper.
     */
    private int copper, strong, strongest;
    private boolean sky;

    /**
     * Entity id of the current target, -1 when there is none; looked up again each tick, so a
     * vanished entity just leaves the aim where it was.
     */
    private int targetId = -1;
    private Vec3 aim = Vec3.f_82478_;
    private Vec3 beamEnd = Vec3.f_82478_;
    private @Nullable UUID owner;
    /**
     * Starts at 0, so the first server tick scans right away, then every 40 ticks.
     */
    private int scanIn;
    /**
     * Limits the award to one per shot; reset in start().
     */
    private boolean hitMetroMan;
    /**
     * Players already warned during this shot, so each hears the GATHER warning at most once.
     */
    private final Set<UUID> warned = new HashSet<>();

    /**
     * Client-only render state: current and previous-tick barrel angles, used for interpolation
     * between frames.
     */
    public float yaw, pitch, prevYaw, prevPitch;
    public Vec3 prevBeamEnd = Vec3.f_82478_;

    /**
     * Offsets in blocks: pivot height above the block position, muzzle distance out along the
     * barrel, and the dish, which sits behind the pivot because DISH is negative.
     */
    public static final float PIVOT_Y = 1.3f, MUZZLE = 1.55f, DISH = -1.05f;

    public TelescopeBlockEntity(BlockPos pos, BlockState state) {
        super(ModObservatory.TELESCOPE_BE.get(), pos, state);
    }

    public int charge() { return charge; }
    public boolean auto() { return auto; }
    public int phase() { return phase; }
    public int phaseTicks() { return phaseTicks; }
    public int copper() { return copper; }
    public boolean sky() { return sky; }
    public boolean hasConsole() { return console; }
    public int targetId() { return targetId; }
    public Vec3 aim() { return aim; }
    public Vec3 beamEnd() { return beamEnd; }

    /** Built: enough copper shell, a clear sky and a console nearby. */
    public boolean formed() { return copper >= Observatory.COPPER_NEEDED && sky && console; }

    /** Output rating from the share of stronger dome blocks in the shell. */
    int domeRate() {
        // Guards an empty shell; the ratio tests below would otherwise all pass with 0 ≥ 0.
        if (copper <= 0) return 0;
        // A third or more top-tier blocks gives 250, else a third or more tier-2 gives 125, else
        // 62. For copper=30, strongest=9, strong=12: 27 < 30, 36 ≥ 30, so 125.
        return strongest * 3 >= copper ? 250 : strong * 3 >= copper ? 125 : 62;
    }

    /** Progress of the current phase with render-partial smoothing. */
    public float progress(float partial) {
        int len = LENGTH[phase];
        // A zero length (IDLE) returns 0 and avoids dividing by zero; otherwise the ratio is
        // clamped to 0..1 so the partial tick cannot overshoot.
        return len == 0 ? 0 : Mth.m_14036_((phaseTicks + partial) / len, 0f, 1f);
    }

    public float shutters(float partial) {
        return switch (phase) {
            case OPEN -> progress(partial);
            case AIM, GATHER, FIRE -> 1f;
            // Shutters stay fully open for the first 20 COOL ticks, then close over 40; at
            // phaseTicks 40 this gives 1 − 20/40 = 0.5.
            case COOL -> 1f - Mth.m_14036_((phaseTicks + partial - 20f) / 40f, 0f, 1f);
            default -> 0f;
        };
    }

    /**
     * Shared origin for aiming, the muzzle, the trace's spindle exclusion and particles.
     */
    public Vec3 pivot() { return Vec3.m_82539_(f_58858_).m_82520_(0, PIVOT_Y, 0); }

    /** Unit barrel direction for this yaw/pitch. */
    public static Vec3 dir(float yawDeg, float pitchDeg) {
        // Degrees to radians. With yaw 0 and pitch 0 the result is (0,0,1); yaw 90 gives (-1,0,0);
        // pitch 90 points straight up.
        float y = yawDeg * 0.017453292F, p = pitchDeg * 0.017453292F;
        return new Vec3(-Mth.m_14031_(y) * Mth.m_14089_(p), Mth.m_14031_(p), Mth.m_14089_(y) * Mth.m_14089_(p));
    }

    /**
     * Inverses of dir(): feeding dir(y, p) back through these returns y and p, in degrees.
     */
    static float yawTo(Vec3 d) { return (float) (Mth.m_14136_(-d.f_82479_, d.f_82481_) * 57.2957763671875); }
    static float pitchTo(Vec3 d) { return (float) (Mth.m_14136_(d.f_82480_, Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_)) * 57.2957763671875); }

    /** The beam's origin, MUZZLE blocks out from the pivot toward the target. */
    public Vec3 muzzle(Vec3 towards) {
        Vec3 d = towards.m_82546_(pivot());
        // A target within 0.01 blocks of the pivot has no usable direction, so the pivot itself is
        // returned instead of normalizing a near-zero vector.
        if (d.m_82556_() < 1e-4) return pivot();
        return pivot().m_82549_(d.m_82541_().m_82490_(MUZZLE));
    }

    public static @Nullable TelescopeBlockEntity near(Level level, BlockPos console) {
        int r = Observatory.CONSOLE_RANGE;
        TelescopeBlockEntity best = null;
        double bestD = Double.MAX_VALUE;
        // Search box is ±r horizontally and from 2 below to 12 above the console, the mirror of
        // scan()'s console search, so a pair found one way is found the other.
        for (BlockPos p : BlockPos.m_121940_(console.m_7918_(-r, -2, -r), console.m_7918_(r, 12, r))) {
            if (level.m_7702_(p) instanceof TelescopeBlockEntity t) {
                double d = p.m_123331_(console);
                // Closest telescope by straight-line distance wins; a tie keeps the one found
                // first.
                if (d < bestD) { bestD = d; best = t; }
            }
        }
        return best;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Only server-side instances are tracked.
        if (f_58857_ != null && !f_58857_.f_46443_) Observatory.track(this);
    }

    @Override
    public void m_7651_() {
        super.m_7651_();
        Observatory.untrack(this);
    }

    // ---- server -----------------------------------------------------------

    public static void serverTick(Level level, BlockPos pos, BlockState state, TelescopeBlockEntity be) {
        be.tickServer((ServerLevel) level);
    }

    private void tickServer(ServerLevel level) {
        boolean dirty = false;
        // A rescan marks dirty only when a count or flag actually changed.
        if (--scanIn <= 0) { scanIn = 40; dirty = scan(level); }

        if (phase == IDLE) {
            if (formed() && charge < MAX_CHARGE) {
                int before = charge;
                charge = Math.min(MAX_CHARGE, charge + chargeRate(level));
                // While charging, clients are synced once per second of game time or on reaching
                // full, not every tick.
                dirty |= charge != before && (level.m_46467_() % 20 == 0 || charge == MAX_CHARGE);
            }
            if (auto && formed() && charge >= MAX_CHARGE && level.m_46467_() % 10 == 0) {
                Player mm = autoTarget(level);
                // Auto shots use the stored owner, the player who last toggled auto mode.
                if (mm != null) { start(level, mm, owner); dirty = true; }
            }
        } else {
            dirty |= tickShot(level);
        }
        if (dirty) sync();
    }

    /** Charge per server tick: daylight and open sky, slowed by rain and storms. */
    private int chargeRate(ServerLevel level) {
        // No charge at night or without open sky above the block.
        if (!level.m_46461_() || !sky) return 0;
        // The first weather case charges on 1 tick in 5 and the second on 2 in 5; because the
        // first is tested first, its slower rate wins when both conditions hold.
        if (level.m_46470_()) return level.m_46467_() % 5 == 0 ? 1 : 0;
        if (level.m_46471_()) return level.m_46467_() % 5 < 2 ? 1 : 0;
        return 1;
    }

    private boolean scan(ServerLevel level) {
        int c = 0, s = 0, ss = 0;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        int r = Observatory.DOME_RADIUS;
        for (int dy = -Observatory.DOME_DEPTH; dy <= 0; dy++)
            for (int dx = -r; dx <= r; dx++)
                for (int dz = -r; dz <= r; dz++) {
                    // Keeps a disc of radius r+0.5 on each layer from DOME_DEPTH below up to the
                    // telescope's own level, and skips the telescope's own position.
                    if (dx * dx + dz * dz > (r + 0.5) * (r + 0.5) || dx == 0 && dy == 0 && dz == 0) continue;
                    int t = Observatory.tier(level.m_8055_(m.m_122178_(f_58858_.m_123341_() + dx,
                            f_58858_.m_123342_() + dy, f_58858_.m_123343_() + dz)));
                    // Tiers are nested, so a tier-3 block raises all three counts.
                    if (t > 0) { c++; if (t >= 2) s++; if (t >= 3) ss++; }
                }
        // Open sky is tested at the block above the telescope.
        boolean skyNow = level.m_45527_(f_58858_.m_7494_());
        boolean console = false;
        int cr = Observatory.CONSOLE_RANGE;
        for (BlockPos p : BlockPos.m_121940_(f_58858_.m_7918_(-cr, -12, -cr), f_58858_.m_7918_(cr, 2, cr))) {
            // Stops at the first console found; how many there are does not matter.
            if (level.m_8055_(p).m_60734_() instanceof ConsoleBlock) { console = true; break; }
        }
        // Compared before the fields are overwritten, so the result reports whether anything moved
        // since the last scan.
        boolean changed = c != copper || s != strong || ss != strongest || skyNow != sky || console != this.console;
        copper = c; strong = s; strongest = ss; sky = skyNow; this.console = console;
        return changed;
    }

    private @Nullable Player autoTarget(ServerLevel level) {
        for (Player p : level.m_6907_()) {
            // First match in the level's player list wins: a live, non-spectating player carrying
            // the "mm" entry who is inside the dome.
            if (p.m_19880_().contains("mm") && !p.m_5833_() && p.m_6084_()
                    && Observatory.inside(level, f_58858_, p)) return p;
        }
        return null;
    }

    /** Why this won't fire, or null when it will. */
    public @Nullable Component cantFire() {
        if (!formed()) return Component.m_237115_("message.metromanlives.death_ray.not_built");
        if (phase != IDLE) return Component.m_237115_("message.metromanlives.death_ray.busy");
        // Reports whole percent, rounded down: charge 1800 gives 1800 × 100 / 2400 = 75.
        if (charge < MAX_CHARGE) return Component.m_237110_("message.metromanlives.death_ray.not_charged", charge * 100 / MAX_CHARGE);
        return null;
    }

    void fireAt(net.minecraft.server.level.ServerPlayer by, Entity target) {
        Component why = cantFire();
        // The refusal is shown to the requesting player in red and nothing else changes.
        if (why != null) { by.m_5661_(why.m_6881_().m_130940_(ChatFormatting.RED), true); return; }
        // A manual shot makes the firing player the owner, replacing any owner set by auto mode.
        start((ServerLevel) f_58857_, target, by.m_20148_());
        sync();
    }

    void setAuto(net.minecraft.server.level.ServerPlayer by, boolean on) {
        auto = on;
        // Toggling either way also rebinds ownership to the player who toggled.
        owner = by.m_20148_();
        m_6596_();
        sync();
    }

    private void start(ServerLevel level, Entity target, @Nullable UUID by) {
        charge = 0;
        owner = by;
        targetId = target.m_19879_();
        // Aim starts at the centre of the target's bounding box; beamEnd is seeded there too, so
        // clients have no stale end point before FIRE.
        aim = target.m_20191_().m_82399_();
        beamEnd = aim;
        hitMetroMan = false;
        // New shot: clears the per-shot warning and award state.
        warned.clear();
        setPhase(OPEN);
        level.m_5594_(null, f_58858_, ModSounds.DEATH_RAY_SHUTTER.get(), SoundSource.BLOCKS, 2.5f, 1.0f);
        m_6596_();
    }

    private void setPhase(int p) { phase = p; phaseTicks = 0; }

    private boolean tickShot(ServerLevel level) {
        phaseTicks++;
        Entity target = targetId >= 0 ? level.m_6815_(targetId) : null;
        // A missing, dead or removed target freezes the aim at its last position, and the shot
        // still runs to the end.
        boolean alive = target != null && target.m_6084_() && !target.m_213877_();
        boolean dirty = false;
        Vec3 want = alive ? target.m_20191_().m_82399_() : aim;

        switch (phase) {
            case AIM, GATHER -> {
                // Aim closes a quarter of the gap each AIM tick and half of it each GATHER tick,
                // so it settles fast before firing.
                aim = aim.m_165921_(want, phase == AIM ? 0.25 : 0.5);
                // Aim changes are synced every other tick during these phases.
                dirty = phaseTicks % 2 == 0;
                if (phase == GATHER && phaseTicks == 1) {
                    level.m_5594_(null, f_58858_, ModSounds.DEATH_RAY_CHARGE.get(), SoundSource.BLOCKS, 4f, 1f);
                    if (target instanceof net.minecraft.server.level.ServerPlayer sp && warned.add(sp.m_20148_())) {
                        sp.m_5661_(Component.m_237115_("message.metromanlives.death_ray.warning")
                                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), true);
                        level.m_5594_(null, sp.m_20183_(), SoundEvents.f_11739_, SoundSource.HOSTILE, 1.5f, 0.6f);
                    }
                }
            }
            case FIRE -> {
                // Beam crawls toward the target at 9 blocks per second.
                Vec3 step = want.m_82546_(aim);
                double len = step.m_82553_();
                double speed = TRACK_SPEED;
                // Caps each step at TRACK_SPEED: a 2-block gap becomes a 0.45-block move, so a
                // target can outrun the beam.
                if (len > speed) step = step.m_82490_(speed / len);
                aim = aim.m_82549_(step);
                // Runs before the first-tick sounds, so the impact sound plays at this tick's
                // traced beam end.
                fireTick(level);
                dirty = true;
                if (phaseTicks == 1) {
                    level.m_5594_(null, f_58858_, ModSounds.DEATH_RAY_FIRE.get(), SoundSource.BLOCKS, 6f, 1f);
                    level.m_5594_(null, BlockPos.m_274446_(beamEnd), SoundEvents.f_11913_, SoundSource.BLOCKS, 2f, 1.4f);
                }
            }
            case COOL -> {
                if (phaseTicks == 1) level.m_5594_(null, f_58858_, SoundEvents.f_11937_, SoundSource.BLOCKS, 2f, 0.6f);
                if (phaseTicks == 20) level.m_5594_(null, f_58858_, ModSounds.DEATH_RAY_SHUTTER.get(), SoundSource.BLOCKS, 2.5f, 0.85f);
            }
        }

        if (phaseTicks >= LENGTH[phase]) {
            // After COOL the machine returns to IDLE and drops the target; charge stays 0 until it
            // recharges.
            if (phase == COOL) { setPhase(IDLE); targetId = -1; }
            else {
                setPhase(phase + 1);
                // Traces once on entering FIRE so the sync sent this tick already carries a real
                // beam end.
                if (phase == FIRE) beamEnd = trace(level, aim);
            }
            m_6596_();
            dirty = true;
        }
        return dirty;
    }

    /** March the beam until something blocks it. */
    private Vec3 trace(Level level, Vec3 through) {
        // The beam leaves the muzzle and passes through the aim point, continuing past it.
        Vec3 from = muzzle(through);
        Vec3 d = through.m_82546_(from);
        if (d.m_82556_() < 1e-4) return through;
        d = d.m_82541_();
        double max = 72;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // Samples every 0.25 blocks, up to 288 points over 72 blocks; a block under 0.25 thick can
        // fall between samples.
        for (double t = 0; t < max; t += 0.25) {
            Vec3 p = from.m_82549_(d.m_82490_(t));
            m.m_122169_(p.f_82479_, p.f_82480_, p.f_82481_);
            if (m.equals(f_58858_)) continue;
            // 6.25 is 2.5 squared, so points within 2.5 blocks of the pivot are ignored.
            if (p.m_82557_(pivot()) < 6.25) continue; // inside our own spindle
            if (!Observatory.beamPasses(level.m_8055_(m))) return p;
        }
        // Nothing stopped it, so the beam ends 72 blocks from the muzzle.
        return from.m_82549_(d.m_82490_(max));
    }

    private void fireTick(ServerLevel level) {
        beamEnd = trace(level, aim);
        Vec3 from = muzzle(aim);
        level.m_8767_(ParticleTypes.f_123744_, beamEnd.f_82479_, beamEnd.f_82480_, beamEnd.f_82481_, 6, 0.4, 0.2, 0.4, 0.05);
        level.m_8767_(ParticleTypes.f_123755_, beamEnd.f_82479_, beamEnd.f_82480_ + 0.3, beamEnd.f_82481_, 3, 0.5, 0.2, 0.5, 0.03);
        if (phaseTicks % 3 == 0) level.m_8767_(ParticleTypes.f_123756_, beamEnd.f_82479_, beamEnd.f_82480_, beamEnd.f_82481_, 1, 0.3, 0.1, 0.3, 0);
        // Over the 100 FIRE ticks, hurt runs at ticks 5, 10, …, 100 (20 times) and scorch at 5,
        // 15, …, 95 (10 times).
        if (phaseTicks % 5 == 0) hurt(level, from, beamEnd);
        if (phaseTicks % 10 == 5) scorch(level, beamEnd);
    }

    private void hurt(ServerLevel level, Vec3 from, Vec3 to) {
        // Broad-phase box around the whole beam, padded by 1.5 blocks; the exact test is done per
        // entity below.
        AABB area = new AABB(from, to).m_82400_(1.5);
        // The owner is the damage's causing entity only while that player is in this level;
        // otherwise the damage has no entity.
        Entity source = owner == null ? null : level.m_46003_(owner);
        DamageSource dmg = new DamageSource(level.m_9598_().m_175515_(Registries.f_268580_)
                .m_246971_(DEATH_RAY), null, source);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, area, e -> e.m_6084_() && !e.m_5833_())) {
            AABB box = e.m_20191_().m_82400_(0.6);
            // An entity counts as hit if its box padded by 0.6 holds the muzzle, the beam segment
            // crosses that box, or it is within 1.8 blocks of the end point (1.8² = 3.24).
            boolean inBeam = box.m_82390_(from) || box.m_82371_(from, to).isPresent() || e.m_20238_(to) < 3.24;
            if (!inBeam) continue;
            if (e instanceof Player p && p.m_19880_().contains("mm")) {
                e.m_6469_(dmg, MM_DAMAGE); // two hearts
                // A full FIRE phase of 20 hits can deal up to 80 damage and add 1200 radiation to
                // an "mm" player.
                addRadiation(p, MM_RADIATION);
                e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 1, false, false, true));
                // Only the first "mm" hit per shot gives the owner the award, and only when the
                // owner is a server player.
                if (!hitMetroMan && source instanceof net.minecraft.server.level.ServerPlayer sp) {
                    hitMetroMan = true;
                    com.dravoro.metromanlives.chronicle.Chronicle.award(sp, "villain/death_ray");
                }
            } else {
                e.m_6469_(dmg, OTHER_DAMAGE);
                // Other entities also catch fire for 6 seconds on each hit.
                e.m_20254_(6);
            }
        }
    }

    private static void addRadiation(Player p, int units) {
        Scoreboard sb = p.m_36329_();
        Objective o = sb.m_83477_("mmr");
        // Does nothing when no "mmr" objective exists; otherwise the score is capped at 10000.
        if (o != null) {
            Score sc = sb.m_83471_(p.m_6302_(), o);
            sc.m_83402_(Math.min(10000, sc.m_83400_() + units));
        }
    }

    /** Scorch blocks around the impact point and light fires above them. */
    private void scorch(ServerLevel level, Vec3 at) {
        // Block changes happen only when WorldSafety allows explosive griefing in this level.
        if (!WorldSafety.explosiveGrief(level)) return;
        Player actor = WorldSafety.actor(level, owner);
        BlockPos c = BlockPos.m_274446_(at);
        for (BlockPos p : BlockPos.m_121940_(c.m_7918_(-1, -1, -1), c.m_7918_(1, 1, 1))) {
            // Considers the 3×3×3 cube around impact, skipping far corners and a random 35% of
            // positions.
            if (p.m_203193_(at) > 2.3 || level.f_46441_.m_188501_() < 0.35f) continue;
            BlockState s = level.m_8055_(p);
            BlockState to = null;
            // && binds tighter than ||: the first test always matches, the tagged blocks match
            // only if they are not already the replacement.
            if (s.m_60713_(Blocks.f_50440_) || s.m_204336_(BlockTags.f_144274_) && !s.m_60713_(Blocks.f_50546_)) {
                to = Blocks.f_50546_.m_49966_();
            } else if (s.m_204336_(Tags.Blocks.STONE) || s.m_204336_(Tags.Blocks.COBBLESTONE)) {
                to = Blocks.f_50730_.m_49966_();
            } else if (s.m_204336_(Tags.Blocks.SAND)) {
                to = Blocks.f_50058_.m_49966_();
            } else if (s.m_204336_(BlockTags.f_13035_) || s.m_204336_(BlockTags.f_13089_) || s.m_204336_(BlockTags.f_13090_) && level.f_46441_.m_188499_()) {
                to = Blocks.f_50016_.m_49966_();
            }
            if (to != null && WorldSafety.mayBreak(level, p, actor)) level.m_46597_(p, to);
            // Fire catches where there's air above and it can survive there.
            BlockPos up = p.m_7494_();
            // Fire is tried independently of any conversion: a 30% chance where the block above is
            // air and may be changed.
            if (level.m_8055_(up).m_60795_() && level.f_46441_.m_188501_() < 0.3f && WorldSafety.mayBreak(level, up, actor)) {
                BlockState fire = BaseFireBlock.m_49245_(level, up);
                // Fire is placed only where the chosen fire state can survive.
                if (fire.m_60710_(level, up)) level.m_46597_(up, fire);
            }
        }
    }

    // ---- client -----------------------------------------------------------

    public static void clientTick(Level level, BlockPos pos, BlockState state, TelescopeBlockEntity be) {
        be.tickClient();
    }

    private void tickClient() {
        // Advance the phase clock locally between sync packets.
        clientAdvance();
        // Previous values are captured before any update so the renderer can interpolate between
        // them and the new ones.
        prevYaw = yaw;
        prevPitch = pitch;
        prevBeamEnd = beamEnd;
        // Outside aiming phases the yaw holds still and the pitch relaxes toward level.
        float wantYaw = yaw, wantPitch = 0;
        if (phase == AIM || phase == GATHER || phase == FIRE) {
            Vec3 d = aim.m_82546_(pivot());
            if (d.m_82556_() > 1e-4) {
                wantYaw = yawTo(d);
                wantPitch = pitchTo(d);
            }
        }
        // Easing fractions per tick: 0.18 while aiming, 0.5 while firing so the barrel follows the
        // beam, 0.06 otherwise.
        float speed = phase == AIM ? 0.18f : phase == FIRE ? 0.5f : 0.06f;
        // The yaw difference is wrapped so the mount turns the short way: from 170 to −170 it
        // moves +20 × 0.18 = 3.6°, not −61.2°.
        yaw += Mth.m_14177_(wantYaw - yaw) * speed;
        pitch += (wantPitch - pitch) * speed;
        particles();
        ObservatoryClientHooks.tick(this);
    }

    private void particles() {
        if (f_58857_ == null) return;
        RandomSource r = f_58857_.f_46441_;
        Vec3 d = dir(yaw, pitch);
        if (phase == GATHER) {
            Vec3 dish = pivot().m_82549_(d.m_82490_(DISH));
            // Particle count grows with GATHER progress, from 1 at the start to 5 at its end.
            for (int i = 0; i < 1 + (int) (progress(0) * 4); i++) {
                Vec3 o = new Vec3(r.m_188583_(), r.m_188583_() + 1.5, r.m_188583_()).m_82490_(1.6);
                // Velocity points back toward the dish, drawing the particles inward.
                Vec3 v = o.m_82490_(-0.12);
                f_58857_.m_7106_(ParticleTypes.f_123810_, dish.f_82479_ + o.f_82479_, dish.f_82480_ + o.f_82480_, dish.f_82481_ + o.f_82481_, v.f_82479_, v.f_82480_, v.f_82481_);
            }
        } else if (phase == FIRE) {
            Vec3 e = beamEnd;
            for (int i = 0; i < 4; i++) {
                f_58857_.m_7106_(ParticleTypes.f_123790_, e.f_82479_ + r.m_188583_() * 0.6,
                        e.f_82480_ + r.m_188500_() * 1.5, e.f_82481_ + r.m_188583_() * 0.6, 0, 0.05, 0);
            }
            f_58857_.m_7106_(ParticleTypes.f_123810_, e.f_82479_, e.f_82480_ + 0.2, e.f_82481_,
                    r.m_188583_() * 0.15, 0.2 + r.m_188500_() * 0.2, r.m_188583_() * 0.15);
            f_58857_.m_7106_(ParticleTypes.f_175834_, e.f_82479_ + r.m_188583_() * 0.4, e.f_82480_ + 0.1, e.f_82481_ + r.m_188583_() * 0.4, 0, 0.08, 0);
        } else if (phase == COOL) {
            // Smoke comes from the muzzle position along the barrel's current direction.
            Vec3 m = pivot().m_82549_(d.m_82490_(MUZZLE));
            if (r.m_188503_(2) == 0) {
                f_58857_.m_7106_(ParticleTypes.f_123777_, m.f_82479_, m.f_82480_, m.f_82481_,
                        d.f_82479_ * 0.02, 0.05, d.f_82481_ * 0.02);
            }
            f_58857_.m_7106_(ParticleTypes.f_123762_, m.f_82479_, m.f_82480_, m.f_82481_, d.f_82479_ * 0.05, 0.04, d.f_82481_ * 0.05);
        }
    }

    private void sync() {
        m_6596_();
        if (f_58857_ != null) {
            BlockState s = m_58900_();
            // Sends a block update so clients receive the update packet built from m_5995_'s tag.
            f_58857_.m_7260_(f_58858_, s, s, 3);
        }
    }

    // ---- persistence ------------------------------------------------------

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Only charge, auto mode and owner go to disk; phase and scan results are rebuilt after
        // loading.
        tag.m_128405_("Charge", charge);
        tag.m_128379_("Auto", auto);
        if (owner != null) tag.m_128362_("Owner", owner);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        charge = tag.m_128451_("Charge");
        auto = tag.m_128471_("Auto");
        owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        // Saved data lacks "Phase"; a client-received update tag has it, so the same loader serves
        // both paths.
        if (tag.m_128441_("Phase")) readSync(tag);
    }

    private void writeSync(CompoundTag tag) {
        tag.m_128405_("Phase", phase);
        tag.m_128405_("PhaseTicks", phaseTicks);
        tag.m_128405_("Copper", copper);
        tag.m_128379_("Sky", sky);
        tag.m_128379_("Console", console);
        tag.m_128405_("Target", targetId);
        // Doubles keep the exact positions, so clients draw the beam where the server traced it.
        tag.m_128347_("AimX", aim.f_82479_); tag.m_128347_("AimY", aim.f_82480_); tag.m_128347_("AimZ", aim.f_82481_);
        tag.m_128347_("EndX", beamEnd.f_82479_); tag.m_128347_("EndY", beamEnd.f_82480_); tag.m_128347_("EndZ", beamEnd.f_82481_);
    }

    private boolean console;

    private void readSync(CompoundTag tag) {
        int old = phase;
        phase = tag.m_128451_("Phase");
        phaseTicks = tag.m_128451_("PhaseTicks");
        copper = tag.m_128451_("Copper");
        sky = tag.m_128471_("Sky");
        console = tag.m_128471_("Console");
        targetId = tag.m_128451_("Target");
        aim = new Vec3(tag.m_128459_("AimX"), tag.m_128459_("AimY"), tag.m_128459_("AimZ"));
        beamEnd = new Vec3(tag.m_128459_("EndX"), tag.m_128459_("EndY"), tag.m_128459_("EndZ"));
        // On entering FIRE, the previous end is snapped to the new one so the first beam frame
        // does not sweep across from an old point.
        if (old != FIRE && phase == FIRE) prevBeamEnd = beamEnd; // no tweening from a stale end point
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = new CompoundTag();
        // Owner is left out of the client-facing tag.
        tag.m_128405_("Charge", charge);
        tag.m_128379_("Auto", auto);
        writeSync(tag);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    /** Steps the phase clock on the client between syncs. */
    void clientAdvance() {
        // The client clock stops at the phase length and waits for the server's sync to move to
        // the next phase.
        if (phase != IDLE && phaseTicks < LENGTH[phase]) phaseTicks++;
    }

    public net.minecraft.world.phys.AABB getRenderBoundingBox() {
        // The beam can reach 72 blocks out, far past the block's bounds, so an unbounded box keeps
        // it from being culled.
        return INFINITE_EXTENT_AABB;
    }
}
