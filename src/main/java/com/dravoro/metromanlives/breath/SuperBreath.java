/*
 * Runs a held breath ability on the server, once per tick. For each online player it decides
 * whether the ability is active and steps a per-player State through a wind-up, an air-draining
 * stream, a spent lockout or a dust cough. It sends the mode to tracking clients only when it
 * changes. While streaming, blow finds entities in a cone and either pushes them or freezes the
 * living ones. It also casts random rays that douse fires and, in freeze mode, turn fluids into
 * blocks or stack snow. Frozen entities sit in a shared map that the same tick counts down, pins
 * and thaws, and a short immunity entry then blocks re-freezing.
 */
package com.dravoro.metromanlives.breath;

import com.dravoro.metromanlives.dust.DustCloud;
import com.dravoro.metromanlives.dust.ModDust;
import com.dravoro.metromanlives.metro.MetroNet;
import com.dravoro.metromanlives.metro.MmPower;
import com.dravoro.metromanlives.safety.WorldSafety;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * SUPER BREATH — hold the ability to blow a cone. Tier 1 is a gale
 * (shoves entities, douses fires, stirs up dust); Tier 2 lets you
 * scroll-toggle to FREEZE BREATH (freezes water and lava, encases living
 * entities in ice); Tier 3 extends reach and lowers the air cost.
 *
 * The server holds the mode, the air cost and every world effect; the Breath
 * packet tells tracking clients which mode to render and at what range.
 */
@Mod.EventBusSubscriber(modid = "metromanlives")
public final class SuperBreath {
    private SuperBreath() {}

    public static final String ABILITY = "Super Breath";

    /**
     * Mode bytes carried by the Breath packet; OFF is also the starting value of State.sent, so a
     * player who never streamed has nothing to cancel.
     */
    static final byte OFF = 0;
    static final byte INHALE = 1;
    static final byte GALE = 2;
    static final byte FREEZE = 3;
    static final byte COUGH = 4;

    /**
     * The first 12 held ticks are wind-up; blow receives t = s.ticks - INHALE_TICKS, so the first
     * stream tick has t = 1.
     */
    private static final int INHALE_TICKS = 12;
    private static final double HALF_ANGLE = Math.toRadians(22);
    /**
     * The cosine form of the same half-angle is what DustCloud.gust receives.
     */
    private static final double COS_HALF = Math.cos(HALF_ANGLE);
    private static final int RAYS_PER_TICK = 8;
    /**
     * Counted in calls to tickFrozen; the tick that freezes an entity already counts down once, so
     * thaw comes on the 80th call.
     */
    private static final int ICE_TICKS = 80;           // 4 seconds of cube
    /** Grace window after thawing: don't re-freeze on the same breath stream. */
    private static final int ICE_IMMUNE = 30;

    /**
     * The mode flag lives in the player's persistent data, so the Gale/Freeze choice outlasts the
     * State entry, which is dropped on release.
     */
    private static final String MODE_KEY = "MmBreathMode";
    /**
     * Holds a mob's own no-AI flag while it is frozen, so that thaw restores it instead of forcing
     * it off.
     */
    private static final String NOAI_KEY = "MmIceNoAi";

    /**
     * Per-player breath state: ticks counts held ticks, sent is the last mode sent to clients,
     * spent locks the stream after running out of air, and cough is a countdown between cough
     * messages.
     */
    private static final class State {
        int ticks;
        byte sent = OFF;
        boolean spent;                                  // empty lungs: hold until release
        int cough;
    }

    /**
     * Position and rotation are captured once at freeze time so that tickFrozen can hold the
     * entity's pose against drift for the whole encasement.
     */
    private static final class Frozen {
        final Entity entity; int ticks; final Vec3 pos; final float yaw, pitch;
        Frozen(Entity e, int t) { this.entity = e; this.ticks = t; this.pos = e.m_20182_(); this.yaw = e.m_146908_(); this.pitch = e.m_146909_(); }
    }

    /**
     * All three maps are static and keyed by UUID across every level; they are only touched from
     * the server tick and the event handlers below.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();
    private static final Map<UUID, Frozen> FROZEN = new HashMap<>();
    /** Game time until which a thawed entity cannot re-freeze. */
    private static final Map<UUID, Long> IMMUNE = new HashMap<>();

    static int tier(Player p) { return MmPower.tier(p, ABILITY, 3); }
    /**
     * Tier 1 gives 8 blocks, tier 2 gives 12, and tier 3 or higher gives 20.
     */
    static double range(int tier) { return tier >= 3 ? 20 : tier == 2 ? 12 : 8; }
    private static boolean wantsFreeze(Player p) { return p.getPersistentData().m_128471_(MODE_KEY); }

    // ---------- mode toggle ----------

    public static void scroll(ServerPlayer p, byte dir) {
        // Only players tagged "mm" can toggle; below tier 2 they only get a hint on the action bar
        // and the stored mode is left alone.
        if (!p.m_19880_().contains("mm")) return;
        if (tier(p) < 2) {
            p.m_5661_(Component.m_237113_("Freeze Breath unlocks with Super Breath II").m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        boolean freeze = !wantsFreeze(p);  // dir unused: every scroll toggles
        // Flips the stored flag that wantsFreeze reads; tickPlayer still checks tier >= 2, so a
        // player whose tier later drops below 2 gets gale even with the flag set.
        p.getPersistentData().m_128379_(MODE_KEY, freeze);
        p.m_5661_(freeze
                ? Component.m_237113_("❄ Freeze Breath").m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD)
                : Component.m_237113_("≋ Gale Breath").m_130944_(ChatFormatting.WHITE, ChatFormatting.BOLD), true);
        // Confirmation sound, with a higher pitch (1.6) for freeze than for gale (1.2).
        p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20188_(), p.m_20189_(),
                SoundEvents.f_12490_.m_203334_(),
                SoundSource.PLAYERS, 0.3f, freeze ? 1.6f : 1.2f);
    }

    // ---------- tick loop ----------

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase runs, so each server tick drives the breath logic once.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        // Iterates a copy of the player list, so players joining or leaving during the loop don't
        // disturb it; frozen entities are ticked after all players.
        for (ServerPlayer p : List.copyOf(server.m_6846_().m_11314_())) tickPlayer(p);
        tickFrozen(server);
    }

    private static void tickPlayer(ServerPlayer p) {
        Set<String> tags = p.m_19880_();
        int tier = tags.contains("mm") ? tier(p) : 0;
        // The ability counts as held only with the mm tag, a tier above 0, neither the mm_retired
        // nor the mm_blackout tag, MmPower.enabled allowing it, and the two entity checks on p
        // passing.
        boolean held = tier > 0 && p.m_6084_() && !p.m_5833_()
                && !tags.contains("mm_retired") && !tags.contains("mm_blackout")
                && MmPower.enabled(p, ABILITY);
        State s = STATES.get(p.m_20148_());
        // Releasing drops the whole State, which clears spent and the tick count, so the next hold
        // starts again with the inhale; OFF goes to clients only if something else had been sent.
        if (!held) {
            if (s != null) {
                STATES.remove(p.m_20148_());
                if (s.sent != OFF) MetroNet.toTracking(p, new MetroNet.Breath(p.m_19879_(), OFF, 0));
            }
            return;
        }
        if (s == null) { s = new State(); STATES.put(p.m_20148_(), s); }
        ServerLevel level = p.m_284548_();
        double range = range(tier);
        byte mode;
        // Dust overrides everything, even a spent lock; ticks is reset each dusted tick, so once
        // the tag goes the player inhales again.
        if (tags.contains("mm_dusted")) {
            mode = COUGH;
            // Post-decrement: a fresh State has cough 0, so the first dusted tick coughs at once.
            // It then resets to 16..25, and the next cough comes 17..26 ticks later. For example,
            // 16 counts down through 16..1 and fires on the 17th check.
            if (s.cough-- <= 0) {
                s.cough = 16 + level.f_46441_.m_188503_(10);
                level.m_6263_(null, p.m_20185_(), p.m_20188_(), p.m_20189_(),
                        ModDust.DUST_COUGH.get(),
                        SoundSource.PLAYERS, 1.0f, 0.9f + level.f_46441_.m_188501_() * 0.2f);
                p.m_5661_(Component.m_237113_("*cough* You can't breathe out in the dust!")
                        .m_130940_(ChatFormatting.GOLD), true);
            }
            s.ticks = 0;
        } else if (s.spent) {
            mode = OFF;  // empty lungs: dead until the button is released
        } else if (++s.ticks <= INHALE_TICKS) {
            // INHALE: a short wind-up before the stream starts.
            mode = INHALE;
            // The inhale sound plays only on the first held tick.
            if (s.ticks == 1) level.m_6263_(null, p.m_20185_(), p.m_20188_(), p.m_20189_(),
                    SoundEvents.f_11974_, SoundSource.PLAYERS, 1.2f, 0.55f);
        } else {
            boolean freeze = tier >= 2 && wantsFreeze(p);
            mode = freeze ? FREEZE : GALE;
            // LUNGS: every tick of the stream costs air supply.
            int drain = (freeze ? 8 : 7) - (tier >= 3 ? 2 : 0);
            // Air is not reduced on the failing tick; spent stays set until release because only
            // removing the State clears it.
            if (p.m_20146_() < drain) {
                s.spent = true;
                mode = OFF;
                level.m_6263_(null, p.m_20185_(), p.m_20188_(), p.m_20189_(),
                        ModDust.DUST_GASP.get(),
                        SoundSource.PLAYERS, 0.9f, 1.1f);
                p.m_5661_(Component.m_237113_("Out of breath! Let go to catch your breath.")
                        .m_130940_(ChatFormatting.GRAY), true);
            } else {
                p.m_20301_(p.m_20146_() - drain);
                blow(p, level, freeze, tier, range, s.ticks - INHALE_TICKS);
            }
        }
        // The packet goes out only on a mode change; it carries range so clients can draw the
        // stream at the right length.
        if (mode != s.sent) {
            s.sent = mode;
            MetroNet.toTracking(p, new MetroNet.Breath(p.m_19879_(), mode, (float) range));
        }
    }

    // ---------- the stream ----------

    private static void blow(ServerPlayer p, ServerLevel level, boolean freeze, int tier, double range, int t) {
        Vec3 eye = p.m_146892_();
        Vec3 dir = p.m_20154_();

        // Stream sounds: freeze plays at t = 1, 6, 11, and so on, and gale at t = 1, 9, 17. The
        // extra freeze sound at t = 1, 16, 31 always falls on a freeze beat, because those t are
        // also 1 mod 5.
        if (t % (freeze ? 5 : 8) == 1) {
            if (freeze) {
                level.m_6263_(null, eye.f_82479_, eye.f_82480_, eye.f_82481_, SoundEvents.f_144204_,
                        SoundSource.PLAYERS, 1.0f, 0.6f + level.f_46441_.m_188501_() * 0.2f);
                if (t % 15 == 1) level.m_6263_(null, eye.f_82479_, eye.f_82480_, eye.f_82481_, SoundEvents.f_144243_,
                        SoundSource.PLAYERS, 0.8f, 1.6f);
            } else {
                level.m_6263_(null, eye.f_82479_, eye.f_82480_, eye.f_82481_, SoundEvents.f_11893_,
                        SoundSource.PLAYERS, 0.7f, 1.25f + level.f_46441_.m_188501_() * 0.2f);
            }
        }

        // Entities inside the cone.
        AABB box = new AABB(eye, eye.m_82549_(dir.m_82490_(range))).m_82400_(range * Math.tan(HALF_ANGLE) + 1);
        // The search box spans eye to cone tip, widened by the cone radius at full range plus 1.
        // At range 20 that is about 20 × 0.404 + 1 ≈ 9.1 blocks on each side.
        for (Entity e : level.m_45933_(p, box)) {
            // Skips the player's vehicle, entities riding something the player rides
            // (isCarriedBy), and those failing the other relation checks against p.
            if (e.m_5833_() || e == p.m_20202_() || e.m_20365_(p)
                    || e.m_20363_(p) || p.m_20363_(e) || isCarriedBy(e, p)) continue;
            Vec3 c = e.m_20191_().m_82399_();
            Vec3 rel = c.m_82546_(eye);
            double d = rel.m_82553_();
            // The distance limit allows half the entity's width past range; d < 0.01 drops an
            // entity whose centre sits on the eye, where the direction maths has no meaning.
            if (d > range + e.m_20205_() * 0.5 || d < 0.01) continue;
            // along is the centre's depth down the stream and off is its distance from the axis.
            // At depth 10 with width 0.6 the entity passes while off <= 10 × 0.404 + 0.3 + 0.3 ≈
            // 4.64.
            double along = rel.m_82526_(dir);
            double off = rel.m_82546_(dir.m_82490_(along)).m_82553_();
            if (along <= 0 || off > along * Math.tan(HALF_ANGLE) + e.m_20205_() * 0.5 + 0.3) continue;
            // A line of sight from the eye to the box centre, against collision shapes with fluids
            // ignored, is required, so walls shield entities.
            if (level.m_45547_(new ClipContext(eye, c, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p)).m_6662_() != HitResult.Type.MISS)
                continue;
            // Put out burning entities on contact.
            if (e.m_6060_()) {
                e.m_20095_();
                level.m_8767_(ParticleTypes.f_123762_, c.f_82479_, c.f_82480_, c.f_82481_, 6, 0.2, 0.3, 0.2, 0.02);
                level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11937_,
                        SoundSource.PLAYERS, 0.5f, 1.4f);
            }
            if (freeze) {
                // Freeze affects only living entities and leaves armor stands out.
                if (e instanceof LivingEntity le && !(e instanceof ArmorStand)) freeze(le, p);
            } else {
                // frac runs from near 0 beside the player to about 1 at full range and weakens the
                // push.
                gust(e, dir, tier, d / range);
            }
        }

        // Blocks: a small ray bundle in the cone.
        RandomSource r = level.f_46441_;
        // u is a unit vector perpendicular to dir; the x axis is used when dir is nearly vertical,
        // because a cross product with the y axis would then be near zero. v = dir × u completes
        // the frame.
        Vec3 u = dir.m_82537_(Math.abs(dir.f_82480_) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).m_82541_();
        Vec3 v = dir.m_82537_(u);
        for (int i = 0; i < RAYS_PER_TICK; i++) {
            double th = HALF_ANGLE * Math.sqrt(r.m_188500_());  // spread evenly over the cone's cross-section
            double ph = r.m_188500_() * Math.PI * 2;
            // cos and sin of th weight the axis and the sideways offset, so each ray stays unit
            // length and within HALF_ANGLE of dir.
            Vec3 ray = dir.m_82490_(Math.cos(th))
                    .m_82549_(u.m_82490_(Math.cos(ph) * Math.sin(th)))
                    .m_82549_(v.m_82490_(Math.sin(ph) * Math.sin(th)));
            // Freeze rays use Fluid.ANY so they stop on water and lava surfaces; gale rays pass
            // through fluids to the block behind them.
            BlockHitResult hit = level.m_45547_(new ClipContext(eye, eye.m_82549_(ray.m_82490_(range)),
                    ClipContext.Block.OUTLINE, freeze ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, p));
            if (hit.m_6662_() == HitResult.Type.BLOCK) hitBlock(level, p, hit, freeze);
        }

        // The gale also stirs up dust clouds in the cone.
        if (!freeze) DustCloud.gust(level, eye, dir, range, COS_HALF, 0.35 + 0.1 * tier);
    }

    /** True if {@code e} rides an entity that itself rides this player. */
    private static boolean isCarriedBy(Entity e, Player p) {
        // Checks one level only: e's vehicle must itself be riding p directly.
        Entity v = e.m_20202_();
        return v != null && v.m_20202_() == p;
    }

    private static void gust(Entity e, Vec3 dir, int tier, double frac) {
        // Tier 2 at frac 0 gives (0.25 + 0.2) × 1.0 = 0.45; at frac 1 it gives 0.45 × 0.4 = 0.18.
        double push = (0.25 + 0.1 * tier) * (1.0 - 0.6 * frac);
        if (e instanceof LivingEntity le) {
            // Knockback resistance dampens the push, by up to 80%.
            push *= 1.0 - Mth.m_14008_(
                    le.m_21133_(Attributes.f_22278_), 0, 1) * 0.8;
        }
        else if (e instanceof ItemEntity
                || e instanceof ExperienceOrb) push *= 1.5;
        // Projectiles skip the push and cap below; their velocity is replaced outright, so the
        // boost for items and orbs never applies to them.
        if (e instanceof Projectile) {
            // Deflect: send the projectile along the stream, at least at speed 1.
            double speed = Math.max(1.0, e.m_20184_().m_82553_());
            e.m_20256_(dir.m_82490_(speed));
            e.f_19864_ = true;
            return;
        }
        // The push is added to current motion along dir, with an extra 0.04 of lift.
        Vec3 m = e.m_20184_().m_82520_(dir.f_82479_ * push, dir.f_82480_ * push + 0.04, dir.f_82481_ * push);
        double len = m.m_82553_();
        // The result is capped at length 2.5. A combined motion of length 5 is scaled by 0.5.
        if (len > 2.5) m = m.m_82490_(2.5 / len);
        e.m_20256_(m);
        e.f_19864_ = true;
        // Only mobs within half of range have their path stopped.
        if (e instanceof Mob mob && frac < 0.5) mob.m_21573_().m_26573_(); // close mobs lose their path
    }

    private static void hitBlock(ServerLevel level, ServerPlayer p, BlockHitResult hit, boolean freeze) {
        BlockPos pos = hit.m_82425_();
        BlockState state = level.m_8055_(pos);

        // Douse fire and lit campfires on or beside the hit block, wherever the
        // player is allowed to edit the world.
        for (BlockPos fp : new BlockPos[]{pos, pos.m_121945_(hit.m_82434_())}) {
            // Checks the hit block and its neighbour on the struck face, since fire usually
            // occupies the space beside the surface the ray hit; each change needs
            // WorldSafety.mayBreak.
            BlockState fs = level.m_8055_(fp);
            if (fs.m_60734_() instanceof BaseFireBlock
                    && WorldSafety.mayBreak(level, fp, p)) {
                level.m_7471_(fp, false);
                level.m_5594_(null, fp, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.6f, 1.2f);
                level.m_8767_(ParticleTypes.f_123755_, fp.m_123341_() + 0.5, fp.m_123342_() + 0.4, fp.m_123343_() + 0.5, 3, 0.2, 0.1, 0.2, 0.01);
            } else if (fs.m_60734_() instanceof CampfireBlock && fs.m_61143_(CampfireBlock.f_51227_)
                    && WorldSafety.mayBreak(level, fp, p)) {
                CampfireBlock.m_152749_(p, level, fp, fs);
                // After the campfire dowse call, the lit property is set false explicitly.
                level.m_7731_(fp, fs.m_61124_(CampfireBlock.f_51227_, false), 11);
                level.m_5594_(null, fp, SoundEvents.f_11914_, SoundSource.BLOCKS, 0.6f, 1.0f);
            }
        }

        // Gale ends here; the fluid and snow changes below are freeze-only.
        if (!freeze) return;
        FluidState fluid = level.m_6425_(pos);
        // A hit counts as solid when there is no fluid, or when the block differs from the fluid's
        // own block, as with a waterlogged block; such hits never convert.
        if (fluid.m_76178_() || state.m_60734_() != fluid.m_76188_().m_60734_()) {
            // Solid blocks: occasionally stack snow on top-facing faces.
            if (hit.m_82434_() == Direction.UP) {
                BlockPos above = pos.m_7494_();
                BlockState as = level.m_8055_(above);
                // When the hit block already is the layered snow block, it grows one layer per ray
                // with a 1-in-6 chance, stopping at 4. Otherwise one layer goes on the space above
                // with a 1-in-3 chance, if that space passes the air check and the layer could
                // stand there. Only up-facing hits qualify.
                if (state.m_60713_(Blocks.f_50125_)) {
                    int layers = state.m_61143_(SnowLayerBlock.f_56581_);
                    if (layers < 4 && level.f_46441_.m_188503_(6) == 0
                            && WorldSafety.mayBreak(level, pos, p)) {
                        level.m_46597_(pos, state.m_61124_(SnowLayerBlock.f_56581_, layers + 1));
                    }
                } else if (as.m_60795_() && Blocks.f_50125_.m_49966_().m_60710_(level, above)
                        && level.f_46441_.m_188503_(3) == 0
                        && WorldSafety.mayBreak(level, above, p)) {
                    level.m_46597_(above, Blocks.f_50125_.m_49966_());
                }
            }
            return;
        }
        BlockState into = null;
        // Only source water converts. Lava converts whether source or flowing, into one block for
        // a source and another otherwise; flowing water leaves into null and nothing changes.
        if (fluid.m_205070_(FluidTags.f_13131_) && fluid.m_76170_()) {
            into = Blocks.f_50126_.m_49966_();
        } else if (fluid.m_205070_(FluidTags.f_13132_)) {
            into = fluid.m_76170_() ? Blocks.f_50080_.m_49966_() : Blocks.f_50652_.m_49966_();
        }
        // Turning fluid into a block is a real world edit, so it needs the same
        // permission as breaking the block.
        if (into == null || !WorldSafety.mayBreak(level, pos, p)) return;
        level.m_46597_(pos, into);
        level.m_8767_(ParticleTypes.f_175821_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5, 4, 0.3, 0.1, 0.3, 0.01);
        // Lava conversion always hisses with smoke; water plays its sound only 1 time in 3, since
        // many rays hit water each tick.
        if (fluid.m_205070_(FluidTags.f_13132_)) {
            level.m_5594_(null, pos, SoundEvents.f_12031_, SoundSource.BLOCKS, 0.5f, 1.0f);
            level.m_8767_(ParticleTypes.f_123755_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5, 3, 0.2, 0.1, 0.2, 0.02);
        } else if (level.f_46441_.m_188503_(3) == 0) {
            level.m_5594_(null, pos, SoundEvents.f_11986_, SoundSource.BLOCKS, 0.5f, 1.5f);
        }
    }

    // ---------- freeze / thaw ----------

    private static void freeze(LivingEntity e, ServerPlayer by) {
        // A second freeze on an already frozen or dead entity is ignored, and the entry goes into
        // FROZEN before any side effect.
        if (FROZEN.containsKey(e.m_20148_()) || !e.m_6084_()) return;
        Long until = IMMUNE.get(e.m_20148_());
        // Immunity is compared with the level's game time, which thaw set 30 ticks ahead.
        if (until != null && e.m_9236_().m_46467_() < until) return;
        FROZEN.put(e.m_20148_(), new Frozen(e, ICE_TICKS));
        if (e instanceof Mob mob) {
            // The mob's current flag is saved before the flag is set to true; thaw puts the saved
            // value back.
            mob.getPersistentData().m_128379_(NOAI_KEY, mob.m_21525_());
            mob.m_21557_(true);
        }
        e.m_20095_();
        // Deals 1.0 damage from the level's damage sources as the ice forms.
        e.m_6469_(e.m_9236_().m_269111_().m_269109_(), 1.0f);
        e.m_146917_(e.m_146891_() + 60);  // frost tint while encased
        ServerLevel level = (ServerLevel) e.m_9236_();
        level.m_6263_(null, e.m_20185_(), e.m_20186_(), e.m_20189_(), SoundEvents.f_144205_,
                SoundSource.PLAYERS, 1.0f, 0.8f);
        level.m_6263_(null, e.m_20185_(), e.m_20186_(), e.m_20189_(), SoundEvents.f_11986_,
                SoundSource.PLAYERS, 1.0f, 0.6f);
        level.m_8767_(ParticleTypes.f_175821_, e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_(),
                20, e.m_20205_() * 0.5, e.m_20206_() * 0.4, e.m_20205_() * 0.5, 0.02);
        // Tracking clients get the ice duration, 80 ticks, to render the cube.
        MetroNet.toTracking(e, new MetroNet.Ice(e.m_19879_(), ICE_TICKS));
        if (e instanceof ServerPlayer sp) {
            sp.m_5661_(Component.m_237113_("You're frozen solid!").m_130940_(ChatFormatting.AQUA), true);
        }
    }

    private static void tickFrozen(MinecraftServer server) {
        Iterator<Map.Entry<UUID, Frozen>> it = FROZEN.entrySet().iterator();
        List<Frozen> done = new ArrayList<>();
        while (it.hasNext()) {
            Frozen f = it.next().getValue();
            Entity e = f.entity;
            // Entries end when the entity is removed, no longer alive, or its countdown reaches 0.
            // Every ended entry is thawed with shatter, after iteration finishes.
            if (e.m_213877_() || !e.m_6084_() || --f.ticks <= 0) {
                it.remove();
                done.add(f);
                continue;
            }
            // Pin the frozen entity: keep the tint, stop horizontal motion, hold its pose.
            if (e instanceof LivingEntity le) {
                le.m_146917_(Math.max(le.m_146888_(), le.m_146891_() + 2));
                // Both effects last only 5 ticks and are reapplied each frozen tick, so they lapse
                // within 5 ticks of thaw.
                le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 5, 6, false, false, false));
                le.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 5, 4, false, false, false));
            }
            Vec3 m = e.m_20184_();
            // Horizontal motion is zeroed and only downward vertical motion is kept, so a frozen
            // entity can fall but not rise.
            e.m_20334_(0, Math.min(0, m.f_82480_), 0);
            e.m_146922_(f.yaw); e.m_146926_(f.pitch);
            if (e instanceof LivingEntity le) { le.f_20885_ = f.yaw; le.f_20883_ = f.yaw; }
            // Player movement comes from the client, so a player more than 0.3 blocks away
            // horizontally (squared distance 0.09) is teleported back to the frozen spot at their
            // current height.
            if (e instanceof ServerPlayer sp && sp.m_20182_().m_82531_(f.pos.f_82479_, sp.m_20186_(), f.pos.f_82481_) > 0.09)
                sp.f_8906_.m_9774_(f.pos.f_82479_, sp.m_20186_(), f.pos.f_82481_, f.yaw, f.pitch);
        }
        for (Frozen f : done) thaw(f.entity, true);
    }

    private static void thaw(Entity e, boolean shatter) {
        // Restores the saved no-AI flag only when the key exists, then removes the key so a later
        // load does not restore it again.
        if (e instanceof Mob mob && mob.getPersistentData().m_128441_(NOAI_KEY)) {
            mob.m_21557_(mob.getPersistentData().m_128471_(NOAI_KEY));
            mob.getPersistentData().m_128473_(NOAI_KEY);
        }
        // Immunity is set on every thaw, shattered or not, 30 game ticks from now.
        IMMUNE.put(e.m_20148_(), e.m_9236_().m_46467_() + ICE_IMMUNE);
        // Without shatter, no packet is sent and no effects play; only the flag and the immunity
        // change.
        if (shatter && e.m_9236_() instanceof ServerLevel level) {
            MetroNet.toTracking(e, new MetroNet.Ice(e.m_19879_(), 0));
            // Shatter effect as the ice breaks.
            Vec3 c = e.m_20191_().m_82399_();
            level.m_8767_(new BlockParticleOption(
                            ParticleTypes.f_123794_, Blocks.f_50126_.m_49966_()),
                    c.f_82479_, c.f_82480_, c.f_82481_, 40 + (int) (e.m_20206_() * 20), e.m_20205_() * 0.5, e.m_20206_() * 0.45,
                    e.m_20205_() * 0.5, 0.15);
            level.m_8767_(ParticleTypes.f_175821_, c.f_82479_, c.f_82480_, c.f_82481_, 12, e.m_20205_() * 0.5, e.m_20206_() * 0.4, e.m_20205_() * 0.5, 0.05);
            level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11983_,
                    SoundSource.PLAYERS, 1.0f, 0.9f + level.f_46441_.m_188501_() * 0.2f);
        }
    }

    // ---------- persistence ----------

    /** A mob that loads with the saved ice flag but is not frozen gets its AI back. */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Client-side joins are ignored.
        if (event.getLevel().m_5776_()) return;
        // A mob that still carries the saved key but has no FROZEN entry under its UUID gets its
        // AI flag back quietly.
        if (event.getEntity() instanceof Mob mob && mob.getPersistentData().m_128441_(NOAI_KEY)
                && !FROZEN.containsKey(mob.m_20148_())) thaw(mob, false);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // The leaving player's breath state and freeze entry are dropped without a thaw call, so
        // no immunity is recorded for them.
        STATES.remove(event.getEntity().m_20148_());
        FROZEN.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onStopping(ServerStoppingEvent event) {
        // Each frozen entity is thawed quietly so that mobs get their saved AI flag back before
        // all three maps are cleared.
        for (Frozen f : FROZEN.values()) thaw(f.entity, false);
        FROZEN.clear(); STATES.clear(); IMMUNE.clear();
    }
}
