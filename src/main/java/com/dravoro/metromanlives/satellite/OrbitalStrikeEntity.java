package com.dravoro.metromanlives.satellite;

import com.dravoro.metromanlives.impact.SkyImpacts;
import com.dravoro.metromanlives.safety.WorldSafety;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * The orbital strike. A warning ring closes in on the target, then a blast damages and knocks back
 * nearby living entities and cuts a crater. A mega strike adds a countdown first and scales the
 * blast, damage and visuals up. The server runs the gameplay; clients draw particles only.
 */
public class OrbitalStrikeEntity extends Entity {
    // ---- balance --------------------------------------------------------------------------
    public static final int LOCK = 20;             // warning ring starts closing in
    public static final int CONVERGE = 50;         // warning ring fully closed
    public static final int HIT = 53;              // detonation
    public static final int GOLD_END = 75;         // end of the afterglow flashes
    public static final int FIRE_END = 88;         // end of the client fire and smoke
    public static final int END = 100;             // entity removed
    public static final float RING = 12.0f;        // warning ring radius before it closes
    public static final float DAMAGE = 35.0f;      // damage at the centre
    public static final float BLAST = 8.0f;        // damage radius (blocks)
    public static final float CRATER = 6.0f;       // crater radius (blocks)
    public static final float DAMAGE_PER_SAT = 30.0f; // extra damage per additional satellite
    public static final float BLAST_PER_SAT = 3.0f;   // extra radius per additional satellite
    public static final int BEAMS_PER_SAT = 6;
    public static final int MEGA_BEAMS = 16;
    public static final int MEGA_WARN = 100;           // countdown ticks before a mega strike
    public static final float MEGA_SIZE = 5.0f;        // render scale of a mega strike
    public static final float MEGA_BLAST = 80.0f;
    public static final float MEGA_DAMAGE = 105.0f;
    public static final float MEGA_CRATER_CAP = 80.0f;
    public static final double MEGA_WARN_RANGE = 300.0; // countdown message range (blocks)
    public static final float MEGA_BLAST_PER_SAT = 20.0f;
    public static final float MEGA_DAMAGE_PER_SAT = 30.0f;
    private static final int MM_RADIATION = 120;       // radiation at the centre for "mm" players

    private static final ResourceKey<DamageType> STRIKE = ResourceKey.m_135785_(Registries.f_268580_,
            new ResourceLocation("metromanlives", "orbital_strike"));

    private static final EntityDataAccessor<CompoundTag> ORIGINS = SynchedEntityData.m_135353_(
            OrbitalStrikeEntity.class, EntityDataSerializers.f_135042_);
    private static final EntityDataAccessor<Integer> AGE = SynchedEntityData.m_135353_(
            OrbitalStrikeEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> POWER = SynchedEntityData.m_135353_(
            OrbitalStrikeEntity.class, EntityDataSerializers.f_135028_); // satellites in the shot
    private static final EntityDataAccessor<Boolean> MEGA = SynchedEntityData.m_135353_(
            OrbitalStrikeEntity.class, EntityDataSerializers.f_135035_);

    private int age;                  // ticks since spawn; the server syncs it to clients via AGE every 10 ticks
    @Nullable private UUID owner;     // player credited with the strike
    private List<Vec3> origins;       // decoded cache of ORIGINS

    public OrbitalStrikeEntity(EntityType<? extends OrbitalStrikeEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(ORIGINS, new CompoundTag());
        f_19804_.m_135372_(AGE, 0);
        // POWER defaults to 1, and power() clamps it to at least 1, so the per-satellite bonus
        // terms are never negative.
        f_19804_.m_135372_(POWER, 1);
        f_19804_.m_135372_(MEGA, false);
    }

    public boolean mega() { return f_19804_.m_135370_(MEGA); }

    /** Countdown ticks before the timeline starts; only a mega strike has one. */
    public int pre() { return mega() ? MEGA_WARN : 0; }
    /** Timeline position; negative during the mega countdown. */
    public int phase() { return age - pre(); }
    /** Number of satellites in the shot, at least 1. */
    public int power() { return Math.max(1, f_19804_.m_135370_(POWER)); }

    float blastRadius() {
        // Example with 3 satellites: a normal strike has radius 8 + 3*2 = 14, and a mega strike
        // has 80 + 20*2 = 120.
        if (mega()) return MEGA_BLAST + MEGA_BLAST_PER_SAT * (power() - 1);
        return BLAST + BLAST_PER_SAT * (power() - 1);
    }

    /**
     * @param origins  where the beams come from, as {x, y, z}
     * @param power    number of satellites in the shot
     */
    void setup(double x, double groundY, double z, UUID owner, List<double[]> origins, int power, boolean mega) {
        m_6034_(x, groundY, z);
        f_19804_.m_135381_(POWER, power);
        f_19804_.m_135381_(MEGA, mega);
        this.owner = owner;
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (double[] o : origins) {
            CompoundTag t = new CompoundTag();
            t.m_128347_("X", o[0]);
            t.m_128347_("Y", o[1]);
            t.m_128347_("Z", o[2]);
            list.add(t);
        }
        // origins() reads this layout back under the same keys.
        tag.m_128365_("O", list);
        f_19804_.m_135381_(ORIGINS, tag);
    }

    public List<Vec3> origins() {
        // Only a non-empty decoded list is cached. The fallback below stays uncached, so the real
        // origins are decoded once ORIGINS arrives from the server.
        if (origins != null && !origins.isEmpty()) return origins;
        List<Vec3> out = new ArrayList<>();
        // 10 is the NBT compound tag type. The "O", "X", "Y" and "Z" keys must match the ones
        // written in setup().
        ListTag list = f_19804_.m_135370_(ORIGINS).m_128437_("O", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            out.add(new Vec3(t.m_128459_("X"), t.m_128459_("Y"), t.m_128459_("Z")));
        }
        // With no origins the beam starts at a single point Sat.height above the strike.
        if (out.isEmpty()) out.add(m_20182_().m_82520_(0, Sat.height(mega()), 0)); // never render nothing
        else origins = out;
        return out;
    }

    public int age() { return age; }

    /** The warning ring's radius at this point of the timeline: wide until LOCK, then closing in until CONVERGE. */
    public float ring(float t) {
        float big = mega() ? MEGA_SIZE : 1.0f; // mega: rings render 5x
        // The mega scale of 5 matches the rendering scale used in clientParticles().
        if (t < LOCK) return RING * big;
        // p is clamped to 0..1, so the radius stays fixed outside LOCK..CONVERGE. At t = 35, p =
        // 0.5, and smoothstep keeps 0.5 there.
        float p = Mth.m_14036_((t - LOCK) / (float) (CONVERGE - LOCK), 0, 1);
        p = p * p * (3 - 2 * p); // smoothstep
        return Mth.m_14179_(p, RING * big, 0.6f * big);
    }

    // ---- tick -----------------------------------------------------------------------------

    @Override
    public void m_8119_() {
        super.m_8119_();
        age++;
        // Clients only draw particles. All sounds, damage and block changes happen below on the
        // server.
        if (m_9236_().f_46443_) {
            int server = f_19804_.m_135370_(AGE);
            // The client counts ticks on its own and jumps forward only when the synced age is
            // more than 2 ticks ahead. Small lag is ignored, and the client age never moves
            // backwards.
            if (server > age + 2) age = server;
            clientParticles();
            return;
        }
        // AGE is pushed every 10 ticks. Between pushes the client keeps its own count.
        if (age % 10 == 0) f_19804_.m_135381_(AGE, age);
        ServerLevel sl = (ServerLevel) m_9236_();
        int t = phase();

        // mega countdown
        if (t < 0) {
            // For a mega strike the remaining ticks run from 99 down to 1. The messages every 20
            // ticks therefore show 4, 3, 2, 1.
            megaWarning(sl, -t);
            return;
        }
        // Age is at least 1 here, so t == 1 is the first server tick of the timeline.
        if (t == 1) {
            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11736_,
                    SoundSource.HOSTILE, 4.0f, 1.8f);
            warnPlayers(sl);
        }
        if (t == LOCK) {
            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11737_,
                    SoundSource.HOSTILE, 6.0f, 2.0f);
            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11886_,
                    SoundSource.HOSTILE, 3.0f, 2.0f);
        }
        if (t == CONVERGE) {
            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11739_,
                    SoundSource.HOSTILE, 6.0f, 0.5f);
        }
        if (t == HIT) blast(sl);

        // afterglow over the impact zone
        if (t > HIT && t < GOLD_END && t % 4 == 0) {
            sl.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 0.5, m_20189_(),
                    20, 2.5, 0.3, 2.5, 0.08);
        }

        // The timeline is 100 ticks, so a mega strike lives 200 ticks including the countdown.
        if (t >= END) m_146870_();
    }

    /** Mega countdown: every second an action-bar warning to nearby players and warning sounds. */
    private void megaWarning(ServerLevel sl, int t) {
        if (t % 20 == 0) {
            int s = t / 20;
            for (ServerPlayer p : sl.m_6907_()) {
                // Squared distance is compared with the squared range of 300 blocks.
                if (p.m_20275_(m_20185_(), m_20186_(), m_20189_()) < MEGA_WARN_RANGE * MEGA_WARN_RANGE) {
                    p.m_5661_(Component.m_237110_("satellite.metromanlives.incoming_mega", s)
                            .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
                }
            }
            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11737_,
                    SoundSource.HOSTILE, 16.0f, 0.5f);
            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_215762_,
                    SoundSource.HOSTILE, 16.0f, 0.6f);
        }
        // first countdown tick
        if (t == 99) sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_215781_,
                SoundSource.HOSTILE, 16.0f, 0.5f);
    }

    /** Action-bar warning to players within 24 blocks. */
    private void warnPlayers(ServerLevel sl) {
        for (ServerPlayer p : sl.m_6907_()) {
            // Squared distance is compared with 24 squared.
            if (p.m_20275_(m_20185_(), m_20186_(), m_20189_()) < 24 * 24) {
                p.m_5661_(Component.m_237115_("satellite.metromanlives.incoming")
                        .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD), true);
            }
        }
    }

    private void blast(ServerLevel sl) {
        Vec3 c = m_20182_().m_82520_(0, 0.5, 0);
        sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_12090_,
                SoundSource.HOSTILE, 10.0f, 0.7f);
        sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11913_,
                SoundSource.HOSTILE, 8.0f, 0.5f);
        sl.m_8767_(ParticleTypes.f_123812_, c.f_82479_, c.f_82480_ + 1, c.f_82481_, 3, 2, 1, 2, 0);
        sl.m_8767_(ParticleTypes.f_123744_, c.f_82479_, c.f_82480_ + 1, c.f_82481_, 160, 3, 2, 3, 0.25);
        sl.m_8767_(ParticleTypes.f_123756_, c.f_82479_, c.f_82480_ + 1, c.f_82481_, 40, 2, 1, 2, 0);

        // Without an owner the damage has no attacker entity. The same applies to the crater
        // calls.
        Entity source = owner == null ? null : sl.m_46003_(owner);
        DamageSource dmg = new DamageSource(sl.m_9598_().m_175515_(Registries.f_268580_)
                .m_246971_(STRIKE), null, source);
        float blast = blastRadius();
        // Example with 2 satellites: 35 + 30 = 65 normally, 105 + 30 = 135 for a mega strike.
        float damage = mega()
                ? MEGA_DAMAGE + MEGA_DAMAGE_PER_SAT * (power() - 1)
                : DAMAGE + DAMAGE_PER_SAT * (power() - 1);

        if (mega()) {
            for (int i = 0; i < 12; i++) {
                double a = i * Math.PI / 6.0;
                sl.m_8767_(ParticleTypes.f_123812_,
                        c.f_82479_ + Math.cos(a) * blast * 0.35, c.f_82480_ + 2,
                        c.f_82481_ + Math.sin(a) * blast * 0.35, 2, 4.0, 2.0, 4.0, 0.0);
            }
            sl.m_8767_(ParticleTypes.f_123744_, c.f_82479_, c.f_82480_ + 4, c.f_82481_, 800,
                    blast * 0.3, 6, blast * 0.3, 0.6);
            sl.m_8767_(ParticleTypes.f_123777_, c.f_82479_, c.f_82480_ + 10, c.f_82481_, 300,
                    blast * 0.25, 10, blast * 0.25, 0.05);
            sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_215771_, SoundSource.HOSTILE, 24.0f, 0.3f);
            sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 24.0f, 0.3f);
        } else if (power() > 1) {
            sl.m_8767_(ParticleTypes.f_123812_, c.f_82479_, c.f_82480_ + 2, c.f_82481_,
                    power(), blast * 0.4, 1.0, blast * 0.4, 0.0);
            sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_215771_, SoundSource.HOSTILE, 8.0f, 0.5f);
        }

        for (LivingEntity e : sl.m_6443_(LivingEntity.class,
                new AABB(c, c).m_82377_(blast, blast * 1.5, blast), living -> living.m_6084_() && !living.m_5833_())) {
            double d = e.m_20182_().m_82554_(c);
            // The search box is a cube 1.5x as tall. This cuts it down to a sphere.
            if (d > blast) continue;
            // falloff: full within a block of the centre, zero at the rim
            float k = (float) Mth.m_14008_(1.0 - Math.max(0, d - 1.0) / (blast - 1.0f), 0, 1);
            e.m_6469_(dmg, damage * k);
            // The value runs from 2 to 6 and is never below 2, even at the rim.
            e.m_20254_(Math.max(2, Math.round(6.0f * k)));
            double shove = mega() ? 3.5 : 1.4;
            Vec3 push = e.m_20182_().m_82546_(c).m_82541_().m_82490_(shove * k);
            // Every entity hit gets at least 0.2 upward, even where k is 0.
            e.m_5997_(push.f_82479_, (mega() ? 1.2 : 0.5) * k + 0.2, push.f_82481_);
            e.f_19864_ = true;
            // players tagged "mm" also take radiation and a lingering effect
            if (e instanceof Player p && p.m_19880_().contains("mm")) {
                // Example: 120 units at the centre, 60 at k = 0.5.
                addRadiation(p, Math.round(MM_RADIATION * k));
                p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1, false, false, true));
            }
        }

        // A mega strike always calls SkyImpacts.crater and passes the grief flag along. A normal
        // crater is cut only when explosive grief is allowed and the mode is not 2.
        if (mega()) SkyImpacts.crater(sl, m_20183_().m_7495_(), blast, 6000.0, source, WorldSafety.explosiveGrief(sl));
        else if (WorldSafety.explosiveGrief(sl)) {
            int mode = WorldSafety.craterMode(sl);
            // Example: with 3 satellites the requested radius is 6 + 3*2 = 12 before craterRadius
            // applies.
            if (mode != 2) crater(sl, WorldSafety.craterRadius(sl, CRATER + BLAST_PER_SAT * (power() - 1)));
        }
    }

    /** Adds radiation to the player's "mmr" score, capped at 10000; does nothing without that objective. */
    private static void addRadiation(Player p, int units) {
        Objective o = p.m_36329_().m_83477_("mmr");
        if (o == null) return;
        Score sc = p.m_36329_().m_83471_(p.m_6302_(), o);
        // The score is capped at 10000, and adding more past the cap has no effect.
        sc.m_83402_(Math.min(10_000, sc.m_83400_() + units));
    }

    /** Clears a bowl-shaped crater, scorches some blocks of its floor and rim and starts fires. */
    private void crater(ServerLevel sl, float r) {
        Entity who = owner == null ? null : sl.m_46003_(owner);
        WorldSafety.Guard guard = WorldSafety.guard(sl, who);
        BlockPos c = m_20183_();
        // The loop covers the rim band out to r + 1, not just the bowl.
        int ri = Mth.m_14167_(r) + 1;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int dx = -ri; dx <= ri; dx++) for (int dz = -ri; dz <= ri; dz++) {
            double h = Math.sqrt(dx * dx + dz * dz);
            if (h > r + 1) continue;
            if (!guard.column(c.m_123341_() + dx, c.m_123342_(), c.m_123343_() + dz)) continue;
            // bowl profile: deepest at the centre, zero at the radius
            double depth = h <= r ? Math.sqrt(r * r - h * h) * 0.55 : 0;
            // The scan runs top-down from 4 above the centre. Cleared cells lie above the floor,
            // and the first solid cell at or below it is the one scorched.
            for (int dy = 4; dy >= -Mth.m_14165_(depth) - 1; dy--) {
                m.m_122178_(c.m_123341_() + dx, c.m_123342_() + dy, c.m_123343_() + dz);
                BlockState s = sl.m_8055_(m);
                // Air, blocks with negative hardness and this one block type are skipped and never
                // count as the stopping block.
                if (s.m_60795_() || s.m_60800_(sl, m) < 0 || s.m_60713_(Blocks.f_50752_)) continue;
                // Flag 3 makes the change both trigger a block update and reach clients.
                if (h <= r && dy > -depth) sl.m_7731_(m, Blocks.f_50016_.m_49966_(), 3);
                else if (dy <= -depth || h > r) {
                    // floor and rim: replace some blocks and start fires
                    if (sl.f_46441_.m_188501_() < 0.6f && !s.m_204336_(BlockTags.f_13035_)) {
                        BlockState to = sl.f_46441_.m_188501_() < 0.15f ? Blocks.f_50450_.m_49966_()
                                : sl.f_46441_.m_188499_() ? Blocks.f_50730_.m_49966_()
                                : Blocks.f_50137_.m_49966_();
                        sl.m_7731_(m, to, 3);
                    }
                    BlockPos up = m.m_7494_();
                    // Fire goes only into air and only where the fire state can survive.
                    if (sl.m_8055_(up).m_60795_() && sl.f_46441_.m_188501_() < 0.25f) {
                        BlockState fire = BaseFireBlock.m_49245_(sl, up);
                        if (fire.m_60710_(sl, up)) sl.m_7731_(up, fire, 3);
                    }
                    // In rim columns, where h > r, the first solid block from the top is scorched
                    // and nothing else in that column changes.
                    break; // stop at the first solid block below the bowl
                }
            }
        }
    }

    // ---- client-side sub-effects ----------------------------------------------------------

    /** Client-only particles for each phase of the strike. */
    private void clientParticles() {
        Level l = m_9236_();
        int t = phase();
        float big = mega() ? MEGA_SIZE : 1.0f; // mega: everything renders 5x
        // The red sky is requested only until the hit, from within 300 blocks.
        if (mega() && t < HIT) {
            SatClient.redSkyIfNear(m_20185_(), m_20186_(), m_20189_(), 300.0, 4);
        }
        if (t < 0) {
            // mega countdown: red dust marking the blast radius
            float r = blastRadius();
            for (int i = 0; i < 10; i++) {
                double a = f_19796_.m_188500_() * Math.PI * 2;
                l.m_7106_(new DustParticleOptions(new Vector3f(1.0f, 0.05f, 0.03f), 3.0f),
                        m_20185_() + Math.cos(a) * r, m_20186_() + 0.3, m_20189_() + Math.sin(a) * r,
                        0, 0.05, 0);
            }
            return;
        }
        if (t < CONVERGE) {
            // warning ring closing in, bright red
            float r = ring(t);
            for (int i = 0; i < 4; i++) {
                double a = f_19796_.m_188500_() * Math.PI * 2;
                l.m_7106_(new DustParticleOptions(new Vector3f(1.0f, 0.1f, 0.05f), 1.6f * big),
                        m_20185_() + Math.cos(a) * r, m_20186_() + 0.15, m_20189_() + Math.sin(a) * r,
                        0, 0.02, 0);
            }
        } else if (t < HIT) {
            l.m_7106_(ParticleTypes.f_123810_, m_20185_(), m_20186_() + 0.5, m_20189_(), 0, 0.2 * big, 0);
        } else if (t < FIRE_END) {
            // aftermath over the impact point
            int n = mega() ? 30 : 6;
            for (int i = 0; i < n; i++) {
                l.m_7106_(ParticleTypes.f_123744_, m_20185_() + (f_19796_.m_188500_() - 0.5) * 6 * big,
                        m_20186_() + f_19796_.m_188500_() * 4 * big,
                        m_20189_() + (f_19796_.m_188500_() - 0.5) * 6 * big, 0, 0.1 * big, 0);
            }
            l.m_7106_(ParticleTypes.f_123755_, m_20185_() + (f_19796_.m_188500_() - 0.5) * 4 * big,
                    m_20186_() + 3 * big, m_20189_() + (f_19796_.m_188500_() - 0.5) * 4 * big, 0, 0.15, 0);
        }
    }

    /** Render range: 1600 blocks for a mega strike, 700 otherwise. */
    @Override
    public boolean m_6783_(double d) {
        // d is a squared distance, so it is compared with the squared range.
        return d < (mega() ? 1600.0 * 1600.0 : 700.0 * 700.0);
    }

    @Override
    public AABB m_6921_() {
        // The box is widened to take in every beam origin plus 2 blocks, so beams stay drawn while
        // the strike point is off screen.
        AABB box = m_20191_().m_82400_(mega() ? blastRadius() + 10 : 16);
        for (Vec3 o : origins()) box = box.m_82367_(new AABB(o, o).m_82400_(2));
        return box;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}
