/*
 * Defines a tamable wall-climbing spider-bot whose behaviour branches on a synced variant byte and
 * a tier clamped to 1..3. setup or setupRaider writes the variant, scales health and damage by 30%
 * per tier above the variant's unlock tier, and refills health. The server tick then runs Scout
 * scans, Web shots and the kamikaze fuse-then-blast or fuse-then-vent countdown, while ARMED
 * mirrors that state to the client. The client decays bite, spit and ping animation values that
 * entity events set to 1. Only variant and tier are written to NBT.
 */
package com.dravoro.metromanlives.megamind;

import com.dravoro.metromanlives.darts.Knockout;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.LeapAtTargetGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WallClimberNavigation;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Tamed wall-climbing spider-bot minions with unlock-tier variants:
 * Scout, Razor, Web, Copper (hunts Metro-Man), Boom, Duster (hunts Metro-Man
 * and vents a dust cloud). Stats scale with tier above the variant's unlock tier.
 */
public class SpiderBotEntity extends TamableAnimal {

    /**
     * Holds the variant ordinal as a byte and is always read back through Variant.of, so a stray
     * value clamps to SCOUT or DUSTER instead of throwing.
     */
    private static final EntityDataAccessor<Byte> VARIANT =
            SynchedEntityData.m_135353_(SpiderBotEntity.class, EntityDataSerializers.f_135027_);
    /**
     * The server copies f_19862_ into this every tick, and m_6147_ reads it, so both sides share
     * one climbing answer.
     */
    private static final EntityDataAccessor<Boolean> CLIMBING =
            SynchedEntityData.m_135353_(SpiderBotEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Sent through m_7605_ and caught in m_7822_; ids outside these three fall through to the
     * superclass handler there.
     */
    private static final byte EVENT_BITE = 100;
    private static final byte EVENT_SPIT = 101;
    private static final byte EVENT_PING = 102;

    /* ---- kamikaze state ---------------------------------------------- */
    // 0 = idle · 1 = fuse lit · 2 = venting dust.
    private static final EntityDataAccessor<Byte> ARMED =
            SynchedEntityData.m_135353_(SpiderBotEntity.class, EntityDataSerializers.f_135027_);
    /**
     * Counted down in m_8119_ with a pre-decrement checked against zero, so 16 gives 17 ticks of
     * fizzing before the fuse resolves.
     */
    private static final int FUSE = 16;        // ticks from trigger to blast
    /**
     * Venting bursts dust on every tick from 80 down to 0, which is 81 ticks, before the final
     * pop.
     */
    private static final int VENT = 80;        // 4 s of dust-venting before mop-up
    // ticks between web shots
    private static final int WEB_COOLDOWN = 70;

    /**
     * The ordinal of each constant is what gets synced and saved, so reordering or inserting
     * constants changes which variant existing bots load as.
     */
    public enum Variant {
        SCOUT   ("scout", 8f, 1f, 0.42, 1),
        RAZOR   ("razor", 14f, 5f, 0.34, 1),
        WEB     ("web", 10f, 2f, 0.32, 2),
        COPPER  ("copper", 10f, 2f, 0.34, 2),
        BOOM    ("boom", 6f, 0f, 0.38, 3),
        DUSTER  ("duster", 6f, 0f, 0.36, 3);

        public final String id;
        final float health, damage;
        final double speed;
        public final int unlockTier;

        Variant(String id, float health, float damage, double speed, int unlockTier) {
            this.id = id; this.health = health; this.damage = damage;
            this.speed = speed; this.unlockTier = unlockTier;
        }

        /**
         * Clamps rather than rejects; for example of(-3) gives SCOUT and of(9) gives DUSTER, which
         * also covers negative values coming from a signed byte.
         */
        public static Variant of(int i) {
            Variant[] v = values();
            return v[Math.max(0, Math.min(v.length - 1, i))];
        }

        /**
         * metroHunter gates the Player target goal; kamikaze turns melee hits into arming and is
         * the only case where detonate does anything.
         */
        boolean metroHunter() { return this == COPPER || this == DUSTER; }
        boolean kamikaze() { return this == BOOM || this == DUSTER; }
    }

    // animation (client)
    public float bite, biteO, spit, spitO, ping, pingO;

    /**
     * Clamped to 1..3 by both setup methods; it scales scan radius, web effect length, blast
     * damage and the Copper shrapnel argument.
     */
    private int tier = 1;
    /**
     * While either this or vent is zero or more, re-arming is skipped, and both packUp and m_6071_
     * refuse to pack the bot.
     */
    private int fuse = -1;   // ticks until detonation, -1 = not armed
    private int vent = -1;   // duster: ticks until the clean-up pop
    /**
     * Only decremented inside webShot, so it only runs down for the Web variant on the server.
     */
    private int webCooldown;

    public SpiderBotEntity(EntityType<? extends SpiderBotEntity> type, Level level) {
        super(type, level);
    }

    /**
     * setup and setupRaider later replace the first three values per variant; f_22277_ keeps 32.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 10.0)
                .m_22268_(Attributes.f_22279_, 0.34)
                .m_22268_(Attributes.f_22281_, 2.0)
                .m_22268_(Attributes.f_22277_, 32.0);
    }

    /**
     * Registers the three synced keys with their defaults: variant 0 (SCOUT), not climbing and
     * ARMED 0 (idle).
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(VARIANT, (byte) 0);
        this.f_19804_.m_135372_(CLIMBING, false);
        this.f_19804_.m_135372_(ARMED, (byte) 0);
    }

    /**
     * Returns the synced 0/1/2 state, so client rendering and particles can follow the fuse
     * without seeing the server-only counters.
     */
    public int armed() { return this.f_19804_.m_135370_(ARMED); }

    public Variant variant() {
        return Variant.of(this.f_19804_.m_135370_(VARIANT));
    }

    /**
     * Example: RAZOR (unlock 1) at tier 3 gets boost 1 + 0.3 * 2 = 1.6, giving health 22.4 and
     * damage 8; BOOM at tier 1 uses max(0, -2), so boost is 1. Health is filled last so it matches
     * the new maximum.
     */
    void setup(Player owner, Variant v, int tier) {
        this.f_19804_.m_135381_(VARIANT, (byte) v.ordinal());
        this.tier = Math.max(1, Math.min(3, tier));
        this.m_21828_(owner);
        float boost = 1.0f + 0.3f * Math.max(0, this.tier - v.unlockTier);
        this.m_21051_(Attributes.f_22276_).m_22100_(v.health * boost);
        this.m_21051_(Attributes.f_22281_).m_22100_(v.damage * boost);
        this.m_21051_(Attributes.f_22279_).m_22100_(v.speed);
        this.m_21153_(this.m_21233_());
    }

    /**
     * Sets up an ownerless raider bot of the given variant and tier that never despawns.
     */
    public void setupRaider(Variant v, int tier) {
        // Same scaling as setup but with no m_21828_ call, so blowUp and scan see a null owner for
        // these bots.
        this.f_19804_.m_135381_(VARIANT, (byte) v.ordinal());
        this.tier = Math.max(1, Math.min(3, tier));
        float boost = 1.0f + 0.3f * Math.max(0, this.tier - v.unlockTier);
        this.m_21051_(Attributes.f_22276_).m_22100_(v.health * boost);
        this.m_21051_(Attributes.f_22281_).m_22100_(v.damage * boost);
        this.m_21051_(Attributes.f_22279_).m_22100_(v.speed);
        this.m_21153_(this.m_21233_());
        this.m_21530_(); // never despawns
    }

    /** Boom + Dust detonation. Returns false when the variant doesn't do bangs. */
    public boolean detonate() {
        // A non-kamikaze bot reports false so the caller can tell nothing happened.
        if (!this.variant().kamikaze()) return false;
        if (this.fuse >= 0 || this.vent >= 0) return true; // already going
        this.fuse = FUSE;
        // ARMED 1 tells clients the fuse is lit; fuse itself lives only on the server.
        this.f_19804_.m_135381_(ARMED, (byte) 1);
        this.m_5496_(SoundEvents.f_11837_, 0.8f, 1.6f); // charge-up screech
        return true;
    }

    /** Turns the bot back into its item for the given owner. */
    public void packUp(Player owner) {
        // An armed bot can't be packed up.
        if (this.fuse >= 0 || this.vent >= 0) return;
        // On the client this returns early, so only the server spawns particles, hands out the
        // item and removes the bot.
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        sl.m_8767_(ParticleTypes.f_175830_, this.m_20185_(), this.m_20227_(0.5),
                this.m_20189_(), 12, 0.3, 0.2, 0.3, 0.1);
        this.m_5496_(SoundEvents.f_11738_, 0.7f, 1.9f); // sucking pop
        // The item is looked up per variant, so packing up keeps the variant but not the tier.
        ItemStack item = new ItemStack(ModMegamind.SPIDER_BOTS.get(this.variant()).get());
        // When m_36054_ on the owner's m_150109_ returns false, the stack goes through m_19983_
        // instead, so the item still comes out before the bot is removed.
        if (!owner.m_150109_().m_36054_(item)) this.m_19983_(item);
        this.m_146870_();
    }

    /**
     * WallClimberNavigation lets paths run up walls; the CLIMBING flag then makes the body
     * actually climb them.
     */
    @Override
    protected PathNavigation m_6037_(Level level) {
        return new WallClimberNavigation(this, level);
    }

    /**
     * Lower numbers win in each selector: floating comes first, then leaping and melee ahead of
     * following the owner, strolling and looking.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new LeapAtTargetGoal(this, 0.4f));
        this.f_21345_.m_25352_(3, new MeleeAttackGoal(this, 1.3, true));
        this.f_21345_.m_25352_(4, new FollowOwnerGoal(this, 1.2, 6.0f, 2.0f, false));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 8.0f));
        // The target order is defend the owner, help the owner, retaliate, then Metro-Man hunting,
        // then general monsters.
        this.f_21346_.m_25352_(1, new OwnerHurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new OwnerHurtTargetGoal(this));
        this.f_21346_.m_25352_(3, new HurtByTargetGoal(this));
        // Copper / Duster: hunt Metro-Man; everyone: hunt monsters except creepers.
        this.f_21346_.m_25352_(4, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                p -> this.variant().metroHunter() && isMetroMan(p) && !this.m_21830_(p)));
        // This goal applies to every variant, so kamikaze bots also close in on monsters and arm
        // when their melee lands.
        this.f_21346_.m_25352_(5, new NearestAttackableTargetGoal<>(this, Mob.class, 10, true, false,
                e -> e instanceof Enemy && !(e instanceof Creeper)));
    }

    /**
     * Needs the exact tag "mm" in m_19880_; a player carrying only other tags such as "mm_dusted"
     * does not count.
     */
    static boolean isMetroMan(Entity e) {
        return e instanceof Player p && p.m_19880_().contains("mm");
    }

    /**
     * A player counts as powered unless it carries either of the two listed tags.
     */
    private static boolean powered(Player p) {
        var tags = p.m_19880_();
        return !tags.contains("mm_dusted") && !tags.contains("mm_blackout");
    }

    /* ---- combat ------------------------------------------------------ */

    @Override
    public boolean m_7757_(LivingEntity target, LivingEntity owner) {
        // Rejects the owner, creepers and any tamed animal with the same owner; every other target
        // is allowed.
        if (target == owner || target instanceof Creeper) return false;
        if (target instanceof TamableAnimal t && t.m_21824_() && t.m_269323_() == owner) return false;
        return true;
    }

    @Override
    public boolean m_7327_(Entity target) {
        // A kamikaze bot never deals melee damage and returns true even when already armed, so the
        // melee goal treats the swing as landed.
        Variant v = this.variant();
        if (v.kamikaze()) { // boom/dust "attack" by arming
            if (this.fuse < 0 && this.vent < 0) {
                this.fuse = FUSE;
                this.f_19804_.m_135381_(ARMED, (byte) 1);
                this.m_5496_(SoundEvents.f_11837_, 0.8f, 1.6f);
            }
            return true;
        }

        // A powered Metro-Man takes a flat 1.0 from m_269333_ rather than the bot's attack damage;
        // a depowered one gets the normal super attack.
        boolean metroMan = target instanceof Player p && isMetroMan(p) && powered(p);
        boolean hit = metroMan
                ? target.m_6469_(this.m_269291_().m_269333_(this), 1.0f)
                : super.m_7327_(target);
        // A failed hit skips the sound, the bite event and every on-hit extra below.
        if (!hit) return false;

        this.m_5496_(SoundEvents.f_12432_, 0.6f, 1.9f);
        this.m_9236_().m_7605_(this, EVENT_BITE);

        // Copper shrapnel fires on any Metro-Man player, powered or not, passing 1 at tier 3 and 0
        // below.
        if (v == Variant.COPPER && target instanceof ServerPlayer mm && isMetroMan(mm)) {
            Knockout.shrapnelHit(mm, tier >= 3 ? 1 : 0, 2);
        } else if (v == Variant.RAZOR && target instanceof LivingEntity t && !metroMan
                && this.f_19796_.m_188503_(3) == 0) {
            t.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 40, 0)); // not on powered Metro-Man
        } else if (v == Variant.WEB && target instanceof LivingEntity t) {
            // Web melee adds f_19597_ at amplifier 1 for 40 ticks on every landed hit, including
            // on Metro-Man.
            t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1));
        }
        return true;
    }

    @Override
    public void m_7822_(byte id) {
        switch (id) {
            case EVENT_BITE -> this.bite = 1f;
            case EVENT_SPIT -> this.spit = 1f;
            case EVENT_PING -> this.ping = 1f;
            default -> super.m_7822_(id);
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The previous values are stored before decaying so rendering can interpolate; bite fades
        // in 5 ticks, spit in 9 and ping in 20.
        if (this.m_9236_().f_46443_) {
            this.biteO = this.bite;
            this.spitO = this.spit;
            this.pingO = this.ping;
            this.bite = Math.max(0f, this.bite - 0.2f);
            this.spit = Math.max(0f, this.spit - 0.12f);
            this.ping = Math.max(0f, this.ping - 0.05f);
            // Venting smoke on the client shows on about half the ticks while ARMED is 2.
            if (this.armed() == 2 && this.f_19796_.m_188503_(2) == 0) {
                this.m_9236_().m_7106_(ParticleTypes.f_123762_,
                        this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(), 0.0, 0.05, 0.0);
            }
            // Returning here keeps all the logic below on the server.
            return;
        }
        this.f_19804_.m_135381_(CLIMBING, this.f_19862_);
        // Reached only when f_46443_ is false.
        ServerLevel server = (ServerLevel) this.m_9236_();
        Variant v = this.variant();

        // Runs every 40 ticks of f_19797_, and the 60-tick effect in scan outlasts that gap, so
        // marked entities keep glowing while in range.
        if (v == Variant.SCOUT && this.f_19797_ % 40 == 0) this.scan(server);
        // Called every tick; webShot handles its own cooldown.
        if (v == Variant.WEB) this.webShot(server);

        // Boom blows up when the fuse runs out; Duster first vents dust for VENT
        // ticks, rooted in place, then pops and disappears.
        if (this.fuse >= 0) {
            server.m_8767_(ParticleTypes.f_123762_, this.m_20185_(), this.m_20186_() + 0.4,
                    this.m_20189_(), 2, 0.1, 0.1, 0.1, 0.01);
            // When the countdown passes zero, BOOM blows up and is removed, while DUSTER switches
            // to venting.
            if (--this.fuse < 0) {
                if (v == Variant.BOOM) {
                    this.blowUp(server);
                } else {
                    this.vent = VENT; // armed = 2 while venting
                    this.f_19804_.m_135381_(ARMED, (byte) 2);
                }
            }
        }
        // Venting starts in the same tick the fuse ends, because this check follows the fuse
        // block.
        if (this.vent >= 0) {
            this.m_20256_(net.minecraft.world.phys.Vec3.f_82478_); // root
            com.dravoro.metromanlives.dust.DustCloud.burst(server,
                    this.m_20182_().m_82520_(0, 0.3, 0), 3, 0.24);
            // With vent starting at 80 this hisses at 80, 60, 40, 20 and 0, five times in all.
            if (this.vent % 20 == 0) {
                server.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_11937_, SoundSource.NEUTRAL, 0.7f, 0.5f); // it hisses
            }
            // After the last burst the bot is removed with no damage dealt, unlike BOOM.
            if (--this.vent < 0) {
                // Done venting — pop and remove.
                server.m_8767_(ParticleTypes.f_175830_, this.m_20185_(), this.m_20227_(0.5),
                        this.m_20189_(), 15, 0.3, 0.2, 0.3, 0.1);
                this.m_5496_(SoundEvents.f_12018_, 0.8f, 0.8f);
                this.m_146870_();
            }
        }
    }

    /** Scout: makes nearby enemies and Metro-Man glow; range grows with tier. */
    private void scan(ServerLevel server) {
        // The owner is null for raider bots; then only the bot itself is excluded by identity.
        LivingEntity owner = this.m_269323_();
        // Radius 24 at tier 1, 32 at tier 2 and 40 at tier 3.
        double r = 16 + 8 * tier;
        for (LivingEntity e : server.m_6443_(LivingEntity.class,
                this.m_20191_().m_82400_(r),
                e -> e != owner && e != this
                        && (e instanceof Enemy || (isMetroMan(e) && !e.m_5833_())))) {
            e.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 60, 0, false, false));
        }
        server.m_8767_(ParticleTypes.f_175830_, this.m_20185_(), this.m_20186_() + 0.6,
                this.m_20189_(), 3, 0.05, 0.05, 0.05, 0.02);
        // Also sent with no targets found, so the client ping animation plays on every scan.
        this.m_9236_().m_7605_(this, EVENT_PING);
    }

    /** Web variant: shoots web at a visible target in range, slowing it. */
    private void webShot(ServerLevel server) {
        // After a shot the cooldown of 70 counts down over 70 ticks, so the earliest next shot is
        // 71 ticks later.
        if (this.webCooldown > 0) { this.webCooldown--; return; }
        LivingEntity t = this.m_5448_();
        // Squared distances: the target must be between 2 and 12 blocks away and pass m_142582_.
        if (t == null || !t.m_6084_() || this.m_20280_(t) > 144.0 || this.m_20280_(t) < 4.0
                || !this.m_142582_(t)) return;

        // The cooldown is only set once a shot is sure to fire, so an invalid target lets the bot
        // retry next tick.
        this.webCooldown = WEB_COOLDOWN;
        // Particle trail from the bot to the target's middle.
        net.minecraft.world.phys.Vec3 from = this.m_20182_().m_82520_(0, 0.4, 0);
        net.minecraft.world.phys.Vec3 to = t.m_20182_().m_82520_(0, t.m_20206_() * 0.5, 0);
        net.minecraft.core.particles.ParticleOptions web =
                new net.minecraft.core.particles.ItemParticleOption(
                        net.minecraft.core.particles.ParticleTypes.f_123752_,
                        new ItemStack(net.minecraft.world.item.Items.f_41863_));
        // Three particles per block; at 6 blocks steps is 18, giving 19 points. The 2-block
        // minimum keeps steps at 6 or more, so the division never uses zero.
        int steps = (int) (from.m_82554_(to) * 3);
        for (int i = 0; i <= steps; i++) {
            net.minecraft.world.phys.Vec3 p = from.m_165921_(to, i / (double) steps);
            server.m_8767_(web, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
        }
        // A wider burst at the target's middle marks the hit.
        server.m_8767_(web, to.f_82479_, to.f_82480_, to.f_82481_, 12, 0.3, 0.3, 0.3, 0.05);
        this.m_5496_(com.dravoro.metromanlives.ModSounds.SPIDER_BOT_SKITTER.get(), 1.0f, 1.0f);
        this.m_9236_().m_7605_(this, EVENT_SPIT);
        // Slowness (one level weaker on Metro-Man) plus Mining Fatigue II, longer with tier.
        int amp = isMetroMan(t) ? 2 : 3;
        t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 50 + 20 * tier, amp));
        t.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 50 + 20 * tier, 1));
    }

    /** Boom: damages and knocks back everything nearby except the owner and its pets, falling off with distance. */
    private void blowUp(ServerLevel server) {
        // For raider bots owner is null, so no entity is skipped as the owner.
        LivingEntity owner = this.m_269323_();
        // Base damage is 8, 11 or 14 for tiers 1 to 3.
        float dmg = 8f + 3f * (tier - 1);
        double r = 3.5;
        // The box query returns cube corners, which the distance check below trims to a sphere.
        for (LivingEntity e : server.m_45976_(LivingEntity.class, this.m_20191_().m_82400_(r))) {
            if (e == this || e == owner) continue;
            if (e instanceof TamableAnimal t && t.m_21824_() && t.m_269323_() == owner) continue;
            double d = Math.sqrt(e.m_20280_(this));
            if (d > r) continue;
            // f goes from 1 at the centre to 0 at the edge; damage runs from 100% down to 40%, so
            // at tier 2 and d = 1.75 it is 11 * 0.7 = 7.7.
            float f = (float) (1.0 - d / r);
            e.m_6469_(this.m_269291_().m_269036_(this, owner), dmg * (0.4f + 0.6f * f));
            // Horizontal push is the unit direction away from the bot scaled by 0.8 * f, with a
            // fixed upward kick of 0.3 * f.
            net.minecraft.world.phys.Vec3 push = e.m_20182_().m_82546_(this.m_20182_())
                    .m_82541_().m_82490_(0.8 * f);
            e.m_5997_(push.f_82479_, 0.3 * f, push.f_82481_);
        }
        server.m_8767_(ParticleTypes.f_123813_, this.m_20185_(), this.m_20186_() + 0.3,
                this.m_20189_(), 2, 0.4, 0.2, 0.4, 0.0);
        server.m_8767_(ParticleTypes.f_175830_, this.m_20185_(), this.m_20186_() + 0.3,
                this.m_20189_(), 30, 0.5, 0.3, 0.5, 0.3);
        server.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11913_, SoundSource.NEUTRAL, 1.2f, 1.4f);
        // Removed right after the blast, so BOOM never enters the vent phase.
        this.m_146870_();
    }

    /* ---- climbing ---------------------------------------------------- */

    @Override
    public boolean m_6147_() {
        // Reads the synced flag so the client climbs in step with the server's collision check.
        return this.f_19804_.m_135370_(CLIMBING);
    }

    @Override
    public void m_7601_(BlockState state, net.minecraft.world.phys.Vec3 motion) {
        if (!state.m_60713_(Blocks.f_50033_)) super.m_7601_(state, motion); // webs don't hold spiders
    }

    /** Owner sneak-clicks an unarmed bot to pack it up into its item. */
    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Only the owner, while sneaking, on a bot with neither counter running; anyone else gets
        // PASS and falls through to other handling.
        if (this.m_21830_(player) && player.m_6144_()
                && this.fuse < 0 && this.vent < 0) {
            packUp(player);
            // m_19078_ is passed the client flag, since the actual pack-up only happens on the
            // server.
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        return InteractionResult.PASS;
    }

    /* ---- sounds ------------------------------------------------------ */

    @Override @Nullable protected SoundEvent m_7515_() {
        // Ambient sound plays on about one call in four; otherwise null means silence.
        return this.f_19796_.m_188503_(4) == 0 ? SoundEvents.f_12432_ : null;
    }
    @Override protected SoundEvent m_7975_(DamageSource s) { return SoundEvents.f_12008_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_12059_; }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        this.m_5496_(com.dravoro.metromanlives.ModSounds.SPIDER_BOT_SKITTER.get(), 0.25f, 1.0f);
    }

    /**
     * Pitch ranges from 1.8 to 2.0.
     */
    @Override public float m_6100_() { return 1.8f + this.f_19796_.m_188501_() * 0.2f; }
    @Override protected float m_6121_() { return 0.5f; }

    /**
     * Returning false here means falls never hurt the bot.
     */
    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false;
    }

    /**
     * No item counts as food and breeding yields no offspring.
     */
    @Override public boolean m_6898_(ItemStack stack) { return false; }
    @Override @Nullable public AgeableMob m_142606_(ServerLevel level, AgeableMob other) { return null; }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only variant and tier are stored; fuse, vent, webCooldown and ARMED are not, so a
        // reloaded bot starts unarmed.
        tag.m_128344_("SpiderBotVariant", this.f_19804_.m_135370_(VARIANT));
        tag.m_128344_("SpiderBotTier", (byte) this.tier);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // The loaded byte goes straight into VARIANT; variant() clamps it when read.
        this.f_19804_.m_135381_(VARIANT, tag.m_128445_("SpiderBotVariant"));
        this.tier = Math.max(1, tag.m_128445_("SpiderBotTier"));
    }
}
