/*
 * Runs a boss brainbot whose server tick drives a two-field synced beam state machine and a
 * block-chewing bite, while the client tick only reads that state to draw charge particles. Each
 * server tick updates the boss bar and then advances the beam. Idle ticks count down a cooldown. A
 * start records a target id and sets the phase to 1, and later ticks increment it. The hit lands
 * at phase 30, and endBeam resets both fields after phase 42. zap picks the effect by victim kind,
 * and the renderer reads beamTarget, beamTick and mouth to draw the beam.
 */
package com.dravoro.metromanlives.scheme;

import com.dravoro.metromanlives.ModSounds;
import com.dravoro.metromanlives.megamind.BrainbotEntity;
import com.dravoro.metromanlives.megamind.DehydratedCubeItem;
import com.dravoro.metromanlives.safety.WorldSafety;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.ForgeEventFactory;

import org.joml.Vector3f;

/**
 * Mega-Brainbot boss: a much stronger brainbot with a boss bar and the
 * Dehydration Gun: it charges briefly, then fires a beam that dehydrates
 * whatever it hits. A villager is captured into a dehydrated cube that drops
 * where it stood. On a player it carries heavy dehydration debuffs.
 */
public class MegaBrainbotEntity extends BrainbotEntity {

    /**
     * Entity id of the beam's victim, synced so the client renderer can look it up; -1 means no
     * beam.
     */
    private static final EntityDataAccessor<Integer> BEAM_TARGET =
            SynchedEntityData.m_135353_(MegaBrainbotEntity.class, EntityDataSerializers.f_135028_);
    /** Beam phase: 0 = idle, 1..30 = charging, fires at 30, ends at 42 */
    private static final EntityDataAccessor<Integer> BEAM_TICK =
            SynchedEntityData.m_135353_(MegaBrainbotEntity.class, EntityDataSerializers.f_135028_);

    public static final int CHARGE = 30; // 1.5s wind-up
    public static final int FIRE = 12;   // 0.6s beam
    private static final int BEAM_COOLDOWN = 110;
    /**
     * Compared squared against the squared distance in beam, so 26 blocks becomes 676; the same
     * value is the radius of the villager search.
     */
    private static final double BEAM_RANGE = 26.0;

    private static final DustParticleOptions BLUE =
            new DustParticleOptions(new Vector3f(0.35f, 0.7f, 1.0f), 2.0f);

    private final ServerBossEvent bossBar = new ServerBossEvent(
            Component.m_237113_("Mega-Brainbot")
                    .m_130940_(ChatFormatting.AQUA),
            BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_10);

    /**
     * Idle ticks left before a beam may start, so the first beam comes no sooner than 60 ticks
     * after creation; it is not part of the synced data.
     */
    private int beamCooldown = 60;
    /**
     * Starts at zero, so the first chew happens on the first tick that meets the chew conditions.
     */
    private int chewCooldown;

    public MegaBrainbotEntity(EntityType<? extends MegaBrainbotEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 80;
        this.m_21530_();
    }

    /**
     * Builds on the base mob attribute set; f_22281_ is the same attribute the bite reads for its
     * full damage (12 here).
     */
    public static AttributeSupplier.Builder createMegaAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 240.0)
                .m_22268_(Attributes.f_22280_, 0.45)
                .m_22268_(Attributes.f_22279_, 0.28)
                .m_22268_(Attributes.f_22281_, 12.0)
                .m_22268_(Attributes.f_22284_, 10.0)
                .m_22268_(Attributes.f_22278_, 0.9)
                .m_22268_(Attributes.f_22277_, 48.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // These defaults match the idle state endBeam restores, target -1 and phase 0, which the
        // renderer treats as no beam.
        this.f_19804_.m_135372_(BEAM_TARGET, -1);
        this.f_19804_.m_135372_(BEAM_TICK, 0);
    }

    public int beamTarget() { return this.f_19804_.m_135370_(BEAM_TARGET); }
    public int beamTick() { return this.f_19804_.m_135370_(BEAM_TICK); }

    /**
     * Replaces the parent's goals without calling super; the only target goal is HurtByTargetGoal,
     * and both the bite and the beam depend on m_5448_() being set.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.1D, true));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomFlyingGoal(this, 0.8D));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 16f));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
    }

    @Override
    public boolean m_7327_(Entity target) {
        // A tagged Metro Man who isn't dusted or blacked out only takes a flat 4
        // from the bite; everyone else takes the full attack damage.
        boolean isMetroman = target instanceof Player p &&
                (p.m_19880_().contains("mm") && !p.m_19880_().contains("mm_dusted")
                        && !p.m_19880_().contains("mm_blackout"));
        // Worked: with the attribute at 12, an untagged player takes 12 from the bite, while a
        // qualifying Metro Man takes 4 whatever the attribute is.
        boolean attacked = isMetroman
                ? target.m_6469_(this.m_269291_().m_269333_(this), 4.0f)
                : target.m_6469_(this.m_269291_().m_269333_(this),
                        (float) this.m_21133_(Attributes.f_22281_));
        if (attacked) {
            this.m_9236_().m_7605_(this, (byte) 4);
            this.m_5496_(ModSounds.BRAINBOT_CHOMP.get(), 2.0f, 0.55f);
            // Knockback is horizontal: the offset from this boss to the target with y zeroed,
            // normalized and scaled to 1.2, then a fixed 0.5 upward push is added to the target's
            // current motion.
            Vec3 knock = target.m_20182_().m_82546_(this.m_20182_())
                    .m_82542_(1.0, 0.0, 1.0).m_82541_().m_82490_(1.2);
            target.m_20256_(target.m_20184_()
                    .m_82520_(knock.f_82479_, 0.5, knock.f_82481_));
            target.f_19812_ = true;
        }
        return attacked;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Clients only draw effects and return, so the beam phase and chew countdown advance only
        // on the server and reach clients through the synced fields.
        if (this.m_9236_().f_46443_) {
            clientFx();
            return;
        }
        ServerLevel sl = (ServerLevel) this.m_9236_();
        // The boss bar fill is the ratio of m_21223_() to m_21233_(), recomputed every server
        // tick.
        this.bossBar.m_142711_(this.m_21223_() / this.m_21233_());

        beam(sl);

        // Chewing needs f_19862_ to be true and a target to exist; the countdown is decremented
        // only under those conditions, which limits bites to one per 12 such ticks.
        if (this.f_19862_ && this.m_5448_() != null) {
            if (--this.chewCooldown <= 0) {
                this.chewCooldown = 12;
                chew(sl);
            }
        }
    }

    // ---------------- Dehydration beam ----------------

    private void beam(ServerLevel sl) {
        // Phase 0 is idle; any other value means a beam is in progress, and its stored target id
        // is resolved again on each tick.
        int tick = beamTick();
        LivingEntity target = this.m_5448_();

        if (tick == 0) {
            // The countdown runs only while idle and keeps going negative through failed checks,
            // so once it is spent a beam starts on the first tick a target passes the range and
            // sight checks.
            if (--this.beamCooldown > 0) return;
            if (target == null || !target.m_6084_()
                    || this.m_20280_(target) > BEAM_RANGE * BEAM_RANGE
                    || !m_142582_(target)) return;
            // One time in three, beam a visible villager within range instead.
            if (this.f_19796_.m_188503_(3) == 0) {
                // Villagers are considered only after the real target has passed range and sight;
                // the first entry of the returned list is used, not a random one.
                var candidates = sl.m_6443_(
                        AbstractVillager.class,
                        this.m_20191_().m_82400_(BEAM_RANGE),
                        v -> v.m_6084_() && this.m_142582_(v));
                if (!candidates.isEmpty()) target = candidates.get(0);
            }
            this.f_19804_.m_135381_(BEAM_TARGET, target.m_19879_());
            // Setting phase 1 sends the next tick into the in-progress branch; the charge sound
            // plays once, at the start.
            this.f_19804_.m_135381_(BEAM_TICK, 1);
            sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    ModSounds.MECH_LAZER_CHARGE.get(), SoundSource.HOSTILE, 2.5f, 0.6f);
            return;
        }

        Entity found = sl.m_6815_(beamTarget());
        // If the stored id no longer resolves to a living entity that passes m_6084_(), the beam
        // is dropped and the cooldown restarts.
        if (!(found instanceof LivingEntity victim) || !victim.m_6084_()) {
            endBeam();
            return;
        }
        this.m_21563_().m_24960_(victim, 30.0f, 30.0f);
        // The phase is written before the checks below, which compare the value read at the top.
        // Trace: reading 30 fires and writes 31; reading 42 writes 43 and endBeam then resets it
        // to 0, giving 42 in-progress ticks.
        this.f_19804_.m_135381_(BEAM_TICK, tick + 1);

        if (tick == CHARGE) {
            sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    ModSounds.DEGUN_FIRE.get(), SoundSource.HOSTILE, 3.0f, 0.5f);
            // Sight is checked again at the moment of firing; if it is blocked, the fire sound
            // still plays and the beam is still drawn, but no hit is applied.
            if (this.m_142582_(victim)) zap(sl, victim);
        }

        if (tick >= CHARGE + FIRE) endBeam();
    }

    private void endBeam() {
        this.f_19804_.m_135381_(BEAM_TARGET, -1);
        this.f_19804_.m_135381_(BEAM_TICK, 0);
        // The next cooldown is 110 to 149 ticks, randomized for each beam.
        this.beamCooldown = BEAM_COOLDOWN + this.f_19796_.m_188503_(40);
    }

    /**
     * This is the beam origin shared with the renderer: the interpolated position raised by 42% of
     * height and pushed forward 55% of width along a flat direction from m_5675_(pt). For height 2
     * and width 1 that is 0.84 up and 0.55 ahead.
     */
    public Vec3 mouth(float pt) {
        Vec3 fwd = Vec3.m_82498_(0.0f, this.m_5675_(pt));
        return this.m_20318_(pt).m_82520_(0.0, this.m_20206_() * 0.42, 0.0)
                .m_82549_(fwd.m_82490_(this.m_20205_() * 0.55));
    }

    private void zap(ServerLevel sl, LivingEntity victim) {
        // Effects are centred at half the victim's height, with particle spread scaled to its
        // width and height.
        Vec3 hit = victim.m_20182_().m_82520_(0.0, victim.m_20206_() / 2.0f, 0.0);
        sl.m_8767_(ParticleTypes.f_123796_, hit.f_82479_, hit.f_82480_, hit.f_82481_,
                30, victim.m_20205_() / 2.0f, victim.m_20206_() / 3.0f,
                victim.m_20205_() / 2.0f, 0.03);
        sl.m_8767_(BLUE, hit.f_82479_, hit.f_82480_, hit.f_82481_, 30,
                victim.m_20205_() / 2.0f, victim.m_20206_() / 3.0f,
                victim.m_20205_() / 2.0f, 0.0);
        sl.m_6263_(null, hit.f_82479_, hit.f_82480_, hit.f_82481_, SoundEvents.f_12089_,
                SoundSource.HOSTILE, 1.5f, 1.4f);

        if (victim instanceof Player p) {
            // A tagged Metro Man shrugs the beam off with a brief slow, unless he is
            // dusted, blacked out or at cp2/cp3; then he gets the full dehydration
            // package, for longer than other players.
            boolean isMetroman = p.m_19880_().contains("mm");
            boolean weakened = p.m_19880_().contains("mm_dusted")
                    || p.m_19880_().contains("mm_blackout")
                    || p.m_19880_().contains("mm_cp2") || p.m_19880_().contains("mm_cp3");
            if (isMetroman && !weakened) {
                p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 0));
                p.m_5661_(
                        Component.m_237113_(
                                "You shrug off the dehydration beam.")
                                .m_130940_(ChatFormatting.GOLD), true);
                return;
            }
            int dur = isMetroman ? 200 : 120; // longer for a weakened Metro Man
            p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, dur, 3));
            p.m_7292_(new MobEffectInstance(MobEffects.f_19613_, dur, 1));
            p.m_7292_(new MobEffectInstance(MobEffects.f_19612_, dur, 2));
            p.m_7292_(new MobEffectInstance(MobEffects.f_19599_, dur, 1));
            // On top of the effects, the full package adds a fixed 4 damage from a source built
            // with this boss as both arguments.
            p.m_6469_(this.m_269291_().m_269104_(this, this), 4.0f);
            p.m_5661_(
                    Component.m_237113_("You've been dehydrated!")
                            .m_130940_(ChatFormatting.AQUA), true);
            return;
        }

        if (victim instanceof AbstractVillager v) {
            // Villagers are captured into a dehydrated cube dropped where they stood.
            ItemStack cube = DehydratedCubeItem.capture(v);
            // If capture returns an empty stack, no sound plays and nothing drops.
            if (!cube.m_41619_()) {
                sl.m_6263_(null, hit.f_82479_, hit.f_82480_, hit.f_82481_,
                        ModSounds.CUBE_CRYSTALLIZE.get(), SoundSource.HOSTILE, 1.5f, 1.0f);
                ItemEntity drop = new ItemEntity(sl, hit.f_82479_, hit.f_82480_, hit.f_82481_, cube);
                drop.m_32061_();
                drop.m_149678_();
                sl.m_7967_(drop);
            }
            return;
        }

        // Any other living victim takes 10 damage and a 100-tick effect at amplifier 2.
        victim.m_6469_(this.m_269291_().m_269104_(this, this), 10.0f);
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 2));
    }

    private void chew(ServerLevel sl) {
        // All block breaking is skipped when the mob-griefing event denies it.
        if (!ForgeEventFactory.getMobGriefingEvent(sl, this)) return;
        Vec3 dir = this.m_20184_().m_82542_(1.0, 0.0, 1.0);
        // When horizontal motion is nearly zero (squared length below 1e-4), the bite aims at the
        // target instead. For example, motion (0.2, 0.1, 0) flattens to (0.2, 0, 0), squared 0.04,
        // so motion wins and normalizes to (1, 0, 0).
        if (dir.m_82556_() < 1.0E-4) {
            dir = this.m_5448_().m_20182_().m_82546_(this.m_20182_())
                    .m_82542_(1.0, 0.0, 1.0);
        }
        dir = dir.m_82541_();

        // The bite box is this boss's bounds shifted 0.8 blocks along the bite direction; its
        // corners are floored to block coordinates for the loop.
        AABB box = this.m_20191_().m_82383_(dir.m_82490_(0.8)).m_165897_(0.05, 0.0, 0.05);
        FakePlayer fake = FakePlayerFactory.getMinecraft(sl);
        boolean any = false;
        for (BlockPos pos : BlockPos.m_121976_(
                Mth.m_14107_(box.f_82288_), Mth.m_14107_(box.f_82289_), Mth.m_14107_(box.f_82290_),
                Mth.m_14107_(box.f_82291_), Mth.m_14107_(box.f_82292_), Mth.m_14107_(box.f_82293_))) {
            BlockState state = sl.m_8055_(pos);
            float hardness = state.m_60800_(sl, pos);
            // A block is chewed only when all four checks pass. Hardness must be 0 to 3.5, so
            // negative hardness never qualifies, and WorldSafety is asked using a shared fake
            // player rather than this mob.
            if (!state.m_60795_() && hardness >= 0.0f && hardness <= 3.5f
                    && !state.m_60812_(sl, pos).m_83281_()
                    && WorldSafety.mayBreak(sl, pos, fake)) {
                sl.m_46953_(pos, true, this);
                any = true;
            }
        }
        // The sound and animation play once per chew, and only if at least one block broke.
        if (any) {
            this.m_9236_().m_7605_(this, (byte) 4);
            this.m_5496_(ModSounds.BRAINBOT_CHOMP.get(), 2.0f, 0.5f);
            this.m_5496_(SoundEvents.f_11912_, 1.0f, 0.7f);
        }
    }

    private void clientFx() {
        int tick = beamTick();
        // Charge particles spawn only in phases 1..30. Each call places three on a ring 1.2 to 2.2
        // blocks around the mouth, within 0.8 above or below it, with velocity set to 18% of the
        // offset back toward the mouth.
        if (tick > 0 && tick <= CHARGE) {
            Vec3 mouth = mouth(1.0f);
            for (int i = 0; i < 3; i++) {
                double ang = this.f_19796_.m_188500_() * Math.PI * 2.0;
                double dist = 1.2 + this.f_19796_.m_188500_();
                Vec3 origin = mouth.m_82520_(Math.cos(ang) * dist,
                        (this.f_19796_.m_188500_() - 0.5) * 1.6,
                        Math.sin(ang) * dist);
                Vec3 vel = mouth.m_82546_(origin).m_82490_(0.18);
                this.m_9236_().m_7106_(ParticleTypes.f_175830_,
                        origin.f_82479_, origin.f_82480_, origin.f_82481_, vel.f_82479_, vel.f_82480_, vel.f_82481_);
            }
        }
        // About one call in four adds an ambient particle within a 2-block square, 0.4 above the
        // feet, drifting down at 0.05.
        if (this.f_19796_.m_188503_(4) == 0) {
            this.m_9236_().m_7106_(ParticleTypes.f_123762_,
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 2.0,
                    this.m_20186_() + 0.4,
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 2.0,
                    0.0, -0.05, 0.0);
        }
    }

    // ---------------- Boss bar + explosion ----------------

    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        // Players are added to the boss bar as this callback fires for them and removed in the
        // counterpart below, so only those players see it.
        this.bossBar.m_6543_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        this.bossBar.m_6539_(player);
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        // Death effects run on the server only and are sent out through the server level.
        if (this.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123812_, this.m_20185_(),
                    this.m_20227_(0.5), this.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
            sl.m_8767_(ParticleTypes.f_175830_, this.m_20185_(), this.m_20227_(0.5),
                    this.m_20189_(), 80, 1.2, 1.2, 1.2, 0.4);
            sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11913_, SoundSource.HOSTILE, 2.0f, 0.7f);
        }
    }

    // Deeper voice and louder sounds than a regular brainbot.
    @Override
    public float m_6100_() { return 0.55f + this.f_19796_.m_188501_() * 0.1f; }
    @Override
    protected float m_6121_() { return 2.0f; }

    // Never despawns and can't be leashed.
    @Override
    public boolean m_6785_(double distance) { return false; }
    @Override
    public boolean m_6573_(Player player) { return false; }
}
