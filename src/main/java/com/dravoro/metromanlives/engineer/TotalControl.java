package com.dravoro.metromanlives.engineer;

import com.dravoro.metromanlives.MetroManLives;
import com.dravoro.metromanlives.nano.ModNano;
import com.dravoro.metromanlives.satellite.ModSatellite;
import com.dravoro.metromanlives.satellite.SatDecoyEntity;
import com.dravoro.metromanlives.satellite.Satellites;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.DragonFireball;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/** Direct control of a mob, driven by the client's input instead of its AI.
 *
 *  While piloting, the player is switched to spectator mode and views through the mob;
 *  the mob's AI is switched off. The client sends its keyboard state and aim, and the
 *  server moves the mob itself:
 *  - ground mobs: walking with a jump and gravity;
 *  - flying or swimming mobs: along a 3D vector, with jump for up.
 *  On exit the player returns to the saved position, game mode and dimension.
 */
@Mod.EventBusSubscriber(modid = "metromanlives")
public final class TotalControl {
    public static final String ABILITY = "Total Control Mode";
    static final int DURATION = 1200; // 1 minute
    static final int COOLDOWN = 3600; // 3 minutes
    private static final String KEY = "MmlTotalControl";
    private static final String READY = "EngControlReady";
    /** The mob's previous no-AI flag, restored when control ends. */
    private static final String MOB_KEY = "MmlControlledNoAi";

    /** Player input: keyboard state + aim. */
    public static final class Input {
        public float forward;
        public float strafe;
        public float yaw;
        public float pitch;
        public boolean jump;
        public boolean sneak;
        public boolean attack;
        public boolean use;
    }

    private static final class Session {
        Mob mob;
        BlockPos body;
        long until;
        long nextAttack;
        long nextSpecial;
        Input in = new Input();

        /** The decoy standing in for the player while piloting. */
        SatDecoyEntity decoy;
    }

    private static final Map<UUID, Session> ON = new HashMap<>();

    private TotalControl() {
    }

    public static boolean controlling(Player p) {
        return ON.containsKey(p.m_20148_());
    }

    /** Start piloting. */
    static void start(ServerPlayer p, LivingEntity target) {
        // Rejects anything that is not a living Mob, and a second session for the same player,
        // before the cooldown is checked.
        if (!(target instanceof Mob mob) || !mob.m_6084_() || ON.containsKey(p.m_20148_())) {
            p.m_5661_(Component.m_237115_("engineer.metromanlives.control.cant")
                    .m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        var lvl = p.m_284548_();
        long now = lvl.m_46467_();
        long ready = p.getPersistentData().m_128454_(READY);
        if (now < ready) {
            // Remaining ticks are rounded up to whole seconds: 21 ticks left gives (21 + 19) / 20
            // = 2, and 20 ticks gives 1.
            p.m_5661_(Component.m_237110_("engineer.metromanlives.control.cooldown",
                    (ready - now + 19) / 20).m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        // The mob must not be piloted by another player already
        for (Session s : ON.values()) {
            if (s.mob == mob) {
                p.m_5661_(Component.m_237115_("engineer.metromanlives.control.taken")
                        .m_130940_(ChatFormatting.GRAY), true);
                return;
            }
        }
        if (Puppets.isPuppetOf(mob, p)) Puppets.release(mob);

        // Save the player's position, game mode and dimension for the return
        CompoundTag restore = new CompoundTag();
        restore.m_128347_("X", p.m_20185_());
        restore.m_128347_("Y", p.m_20186_());
        restore.m_128347_("Z", p.m_20189_());
        restore.m_128350_("YRot", p.m_146908_());
        restore.m_128350_("XRot", p.m_146909_());
        // The game mode is stored as its id and read back by id in restore(). The dimension is
        // stored as its location string and matched against every server level there.
        restore.m_128405_("Mode", p.f_8941_.m_9290_().m_46392_());
        restore.m_128359_("Dim", lvl.m_46472_().m_135782_().toString());
        // The tag is in persistent data, so it outlives the in-memory session. onLogin applies it
        // when no session exists, for example after a restart during piloting.
        p.getPersistentData().m_128365_(KEY, restore);

        var s = new Session();
        s.mob = mob;
        s.body = p.m_20183_();
        s.until = now + DURATION;
        s.in.yaw = mob.m_146908_();
        s.in.pitch = mob.m_146909_();

        // A decoy stands in for the player while piloting
        var decoy = new SatDecoyEntity(ModSatellite.DECOY.get(), lvl);
        decoy.setup(p);
        lvl.m_7967_(decoy);
        s.decoy = decoy;

        ON.put(p.m_20148_(), s);

        // The AI steps aside: from now on only the client's input controls it
        mob.getPersistentData().m_128379_(MOB_KEY, mob.m_21525_());
        mob.m_21557_(true);
        mob.m_6710_(null);
        mob.m_21573_().m_26573_();
        mob.m_21530_();
        EngineerPowers.stream(p, mob, 60);
        lvl.m_8767_((SimpleParticleType) ModNano.NANITE.get(), mob.m_20185_(), mob.m_20188_(), mob.m_20189_(), 80,
                0.4, 0.4, 0.4, 0.15);
        lvl.m_6263_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), SoundEvents.f_12616_, SoundSource.PLAYERS,
                0.8f, 1.6f);
        lvl.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11736_, SoundSource.PLAYERS,
                0.6f, 1.8f);

        // Keeps the chunks around the body's saved block loaded. The tick loop renews this every
        // 200 ticks.
        Satellites.keepLoaded(lvl, s.body);

        // Switch the player to spectator and view through the mob
        p.m_143403_(GameType.SPECTATOR);
        p.m_9213_(mob);
        // The client gets the entity id and the ticks left. end() sends -1 and 0 to switch its
        // view off.
        EngNet.sendControl(p, mob.m_19879_(), DURATION);
        p.m_5661_(Component.m_237110_("engineer.metromanlives.control.start", mob.m_5446_())
                .m_130940_(ChatFormatting.AQUA), true);
    }

    /** Latest input from the client. */
    static void input(ServerPlayer p, Input in) {
        Session s = ON.get(p.m_20148_());
        // The whole input is replaced and is not clamped here. drive() clamps forward and strafe
        // to [-1, 1] and pitch to [-90, 90]. Input for a player with no session is dropped.
        if (s != null) s.in = in;
    }

    static void end(ServerPlayer p, boolean silent) {
        // The session is removed before anything else, so a later decoyHit or tick sees none and
        // cannot end it twice. Without a session this still restores any saved tag and turns the
        // client view off.
        Session s = ON.remove(p.m_20148_());
        if (s != null) {
            if (s.decoy != null) s.decoy.m_146870_();
            free(s.mob);
            // Cooldown starts counting immediately, even if the mob died in the process
            p.getPersistentData().m_128356_(READY, p.m_9236_().m_46467_() + COOLDOWN);
        }
        restore(p);
        EngNet.sendControl(p, -1, 0);
        if (!silent) p.m_5661_(
                Component.m_237115_("engineer.metromanlives.control.end").m_130940_(ChatFormatting.GRAY), true);
    }

    private static void free(Mob mob) {
        CompoundTag d = mob.getPersistentData();
        if (d.m_128441_(MOB_KEY)) {
            mob.m_21557_(d.m_128471_(MOB_KEY));
            d.m_128473_(MOB_KEY);
        }
        if (mob.m_6084_()) {
            // The released mob is left dazed for a moment
            mob.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 2));
            mob.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, 0));
            if (mob.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_((SimpleParticleType) ModNano.NANITE.get(), mob.m_20185_(), mob.m_20188_(), mob.m_20189_(),
                        40, 0.4, 0.4, 0.4, 0.25);
            }
        }
    }

    private static void restore(ServerPlayer p) {
        CompoundTag tag = p.getPersistentData().m_128469_(KEY);
        // An empty tag means nothing is saved, and the call does nothing. The key is removed
        // before the teleport, so a second call is a no-op.
        if (tag.m_128456_()) return;
        p.getPersistentData().m_128473_(KEY);
        ServerLevel to = p.m_284548_();
        // If no level matches the saved dimension, the player stays in the current level.
        for (ServerLevel lvl : p.f_8924_.m_129785_()) {
            if (lvl.m_46472_().m_135782_().toString().equals(tag.m_128461_("Dim"))) to = lvl;
        }
        // The camera returns to the player before the game mode changes back.
        p.m_9213_(p);
        p.m_143403_(GameType.m_46393_(tag.m_128451_("Mode")));
        // Return the body to the saved spot
        p.m_8999_(to, tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"),
                tag.m_128457_("YRot"), tag.m_128457_("XRot"));
    }

    /** Whether this decoy belongs to the owner's active session. */
    public static boolean decoyInUse(Entity decoy, UUID owner) {
        Session s = ON.get(owner);
        return s != null && s.decoy == decoy;
    }

    /** A hit on the decoy ends the session first, then the damage goes to the
     *  player, who is already back at the saved spot. */
    public static void decoyHit(ServerLevel lvl, UUID owner, DamageSource src, float amount) {
        ServerPlayer p = lvl.m_7654_().m_6846_().m_11259_(owner);
        if (p == null || !ON.containsKey(owner)) return;
        end(p, true); // also tells the client that control is over
        // Damage is applied only after end() has restored the game mode, since spectators take no
        // damage.
        p.m_6469_(src, amount);
    }

    /** Drives every active session and ends those that can no longer continue. */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent e) {
        // Keys are copied because end() removes entries from ON during the loop.
        if (e.phase != TickEvent.Phase.END || ON.isEmpty()) return;
        for (UUID uuid : List.copyOf(ON.keySet())) {
            Session s = ON.get(uuid);
            ServerPlayer p = e.getServer().m_6846_().m_11259_(uuid);
            // The player is not online. The session is dropped and the mob freed. The saved tag
            // stays in persistent data until the next login.
            if (p == null) {
                ON.remove(uuid);
                free(s.mob);
                continue;
            }
            long now = p.m_9236_().m_46467_();
            // Mob dead or elsewhere, decoy gone, camera lost, sneak pressed or time up: control ends
            if (!s.mob.m_6084_() || s.mob.m_9236_() != p.m_9236_()
                    || s.decoy == null || s.decoy.m_213877_()
                    || p.m_8954_() != s.mob || s.in.sneak || now >= s.until) {
                end(p, false);
                continue;
            }
            drive(p, s, now);
            // Report the remaining time to the client and keep the body's chunks loaded
            long left = s.until - now;
            // Runs once a second (every 20 ticks). Every 200 ticks the chunk loading is renewed as
            // well.
            if (left % 20 == 0) {
                EngNet.sendControl(p, s.mob.m_19879_(), (int) left);
                if (left % 200 == 0) Satellites.keepLoaded(p.m_284548_(), s.body);
            }
        }
    }

    /** Whether the mob is driven as a flyer. */
    static boolean flies(Mob mob) {
        return mob instanceof FlyingMob
                || mob instanceof FlyingAnimal
                || mob instanceof WitherBoss
                || mob instanceof EnderDragon
                || mob instanceof Blaze
                || mob instanceof Bat
                || mob instanceof Vex
                || mob.m_20068_()
                // Mobs that use a flying move control
                || (mob.m_21566_() instanceof FlyingMoveControl);
    }

    // ---------------------------------------------------------------------
    // Movement: applied by the server itself
    // ---------------------------------------------------------------------

    private static void drive(ServerPlayer p, Session s, long now) {
        Mob mob = s.mob;
        Input in = s.in;

        // The AI is off, so the mob doesn't turn by itself: we do it here from the client's aim
        float yaw = in.yaw;
        // Pitch is clamped to straight up or down. Yaw is passed on unclamped.
        float pitch = Mth.m_14036_(in.pitch, -90f, 90f);
        mob.m_146922_(yaw);
        mob.m_146926_(pitch);
        mob.f_20885_ = yaw;
        mob.f_20883_ = yaw;

        // Keep the mob from picking a target
        mob.m_6710_(null);

        boolean fly = flies(mob);
        boolean swim = mob.m_20069_() && (mob instanceof WaterAnimal || fly || mob.m_6040_());

        // Speed from the mob's own attributes
        double speed = mob.m_21051_(Attributes.f_22279_) != null
                ? mob.m_21133_(Attributes.f_22279_) : 0.25;
        if (fly && mob.m_21051_(Attributes.f_22280_) != null) {
            speed = Math.max(speed, mob.m_21133_(Attributes.f_22280_));
        }
        // Scale the attribute speed to a travel speed: ground at 2.2, flying or swimming at 2.5
        double sp = fly || swim ? Mth.m_14008_(speed * 2.5, 0.25, 0.8)
                                : Mth.m_14008_(speed * 2.2, 0.12, 0.9);

        float fwd = Mth.m_14036_(in.forward, -1f, 1f);
        float str = Mth.m_14036_(in.strafe, -1f, 1f);

        // "Forward" in the mob's own frame
        float rad = yaw * 0.017453292F;
        double sin = Mth.m_14031_(rad);
        double cos = Mth.m_14089_(rad);
        double hx = str * cos - fwd * sin;
        double hz = fwd * cos + str * sin;

        Vec3 v = mob.m_20184_();
        if (fly || swim) {
            // In flight and under water: along a 3D vector, jump for up, straight where the mouse points
            Vec3 look = Vec3.m_82498_(pitch, yaw);
            Vec3 want = look.m_82490_(fwd).m_82520_(str * cos, 0.0, str * sin).m_82490_(sp);
            if (in.jump) want = want.m_82520_(0.0, sp * 0.7, 0.0);
            // Half the old velocity plus half the wanted one. From rest the mob reaches 50% of the
            // wanted speed after one tick and 75% after two.
            v = v.m_82490_(0.5).m_82549_(want.m_82490_(0.5));
            // Fall distance is cleared so flyers and swimmers take no fall damage on landing.
            mob.f_19789_ = 0f;
        } else {
            // On the ground: a soft approach to speed, jump and gravity
            double vx = v.f_82479_ * 0.4 + hx * sp * 0.6;
            double vz = v.f_82481_ * 0.4 + hz * sp * 0.6;
            double vy = v.f_82480_;
            boolean moving = Math.abs(fwd) + Math.abs(str) > 0.1f;
            if (mob.m_20096_() && (in.jump || (mob.f_19862_ && moving))) {
                // The jump strength grows 15% for each unit above 2 and is capped at 0.9. A value
                // of 4 gives 0.42 * 1.3 = 0.546. The cap is reached near 9.6.
                vy = Math.min(0.9, 0.42 * (1.0 + Math.max(0f, mob.m_20206_() - 2f) * 0.15));
            } else if (mob.m_20077_() || mob.m_20069_()) {
                // In liquid, holding jump gives a steady rise of 0.1. Otherwise the mob sinks
                // slowly with drag.
                vy = in.jump ? 0.1 : (vy - 0.02) * 0.8;
            } else {
                // In the air, gravity of 0.08 then drag of 0.98 is applied each tick.
                vy = (vy - 0.08) * 0.98;
            }
            v = new Vec3(vx, vy, vz);
        }

        mob.m_20256_(v);
        mob.m_6478_(MoverType.SELF, v);
        // Drop downward velocity once the mob stands on the ground
        if (mob.m_20096_() && mob.m_20184_().f_82480_ < 0) {
            mob.m_20256_(mob.m_20184_().m_82542_(1.0, 0.0, 1.0));
        }
        mob.f_19812_ = true;

        // A faint nanite trail on the controlled mob
        if (now % 10 == 0 && mob.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_((SimpleParticleType) ModNano.NANITE.get(), mob.m_20185_(), mob.m_20188_() + 0.1, mob.m_20189_(),
                    4, 0.2, 0.1, 0.2, 0.01);
        }

        // Each action keeps its own timer. The cooldown returned by attack() or special() is added
        // to the current tick.
        if (in.attack && now >= s.nextAttack) {
            s.nextAttack = now + attack(p, mob, yaw, pitch);
        }
        if (in.use && now >= s.nextSpecial) {
            s.nextSpecial = now + special(mob, yaw, pitch);
        }
    }

    /** The first living target on the line of sight; impact receives the hit point. */
    @Nullable
    private static LivingEntity aim(Mob mob, Vec3 look, double range, Vec3[] impact) {
        Vec3 eye = mob.m_146892_();
        Vec3 end = eye.m_82549_(look.m_82490_(range));
        BlockHitResult bhr = mob.m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, mob));
        if (bhr.m_6662_() != HitResult.Type.MISS) end = bhr.m_82450_();
        impact[0] = end;
        // The search box spans the whole ray plus 1. Because end was cut at the first block hit,
        // entities behind a wall are never found.
        AABB box = mob.m_20191_().m_82369_(end.m_82546_(eye)).m_82400_(1.0);
        EntityHitResult ehr = ProjectileUtil.m_150175_(mob.m_9236_(), mob, eye, end, box,
                ent -> ent instanceof LivingEntity && ent.m_6084_() && ent.m_6087_() && !ent.m_5833_(), 0.3f);
        if (ehr != null) {
            impact[0] = ehr.m_82450_();
            return (LivingEntity) ehr.m_82443_();
        }
        return null;
    }

    /** Attack input: the mob's own way of attacking. Returns the cooldown in ticks. */
    private static int attack(ServerPlayer p, Mob mob, float yaw, float pitch) {
        ServerLevel level = (ServerLevel) mob.m_9236_();
        Vec3 look = Vec3.m_82498_(pitch, yaw);
        Vec3[] impact = new Vec3[1];
        Vec3 eye = mob.m_146892_();

        // The Ghast fires a large fireball
        if (mob instanceof Ghast) {
            LargeFireball fb = new LargeFireball(level, mob, look.f_82479_, look.f_82480_, look.f_82481_, 1);
            fb.m_146884_(eye.m_82549_(look.m_82490_(mob.m_20205_())));
            level.m_7967_(fb);
            level.m_6263_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), SoundEvents.f_11923_,
                    SoundSource.HOSTILE, 3f, 1f);
            return 30;
        }
        if (mob instanceof Blaze) {
            // A burst of three small fireballs
            for (int i = 0; i < 3; i++) {
                SmallFireball fb = new SmallFireball(level, mob,
                        look.f_82479_ + mob.m_217043_().m_188583_() * 0.05, look.f_82480_,
                        look.f_82481_ + mob.m_217043_().m_188583_() * 0.05);
                fb.m_146884_(eye.m_82549_(look));
                level.m_7967_(fb);
            }
            level.m_6263_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), SoundEvents.f_11705_,
                    SoundSource.HOSTILE, 1f, 1f);
            return 20;
        }
        // The dragon spits a fireball
        if (mob instanceof EnderDragon) {
            DragonFireball fb = new DragonFireball(level, mob, look.f_82479_, look.f_82480_, look.f_82481_);
            fb.m_146884_(eye.m_82549_(look.m_82490_(6.0)));
            level.m_7967_(fb);
            level.m_6263_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), SoundEvents.f_11896_,
                    SoundSource.HOSTILE, 4f, 1f);
            return 40;
        }
        // The Wither: black skulls
        if (mob instanceof WitherBoss) {
            WitherSkull skull = new WitherSkull(level, mob, look.f_82479_, look.f_82480_, look.f_82481_);
            skull.m_146884_(eye.m_82549_(look.m_82490_(1.5)));
            level.m_7967_(skull);
            level.m_6263_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), SoundEvents.f_12558_,
                    SoundSource.HOSTILE, 1f, 1f);
            return 15;
        }
        // Ranged mobs shoot at whatever lies on the line of sight
        if (mob instanceof RangedAttackMob ranged) {
            LivingEntity target = aim(mob, look, 48.0, impact);
            if (target == null) {
                // Nothing is in front: aim at a stand-in placed where the line of sight ends
                target = new ArmorStand(level, impact[0].f_82479_, impact[0].f_82480_ - 0.5, impact[0].f_82481_);
            }
            try {
                ranged.m_6504_(target, 1.0f);
            } catch (RuntimeException ex) {
                // Some ranged attacks can't handle this target; the shot is skipped
                MetroManLives.LOGGER.debug("[TotalControl] {} can't shoot like that", mob, ex);
            }
            mob.m_6674_(InteractionHand.MAIN_HAND);
            return 20;
        }

        // The usual melee: find the target on the line of sight and strike it
        LivingEntity target = aim(mob, look, mob.m_20205_() + 2.5, impact);
        mob.m_6674_(InteractionHand.MAIN_HAND);
        // The pilot is never struck by its own mob.
        if (target != null && target != p) {
            boolean done = false;
            if (mob.m_21051_(Attributes.f_22281_) != null) {
                try {
                    done = mob.m_7327_(target);
                } catch (RuntimeException ignored) {
                    // Fall back to the plain hit below
                }
            }
            if (!done) {
                // No regular attack: damage scales with the mob's size
                float dmg = 2f + mob.m_20205_() * mob.m_20206_();
                if (target.m_6469_(level.m_269111_().m_269333_(mob), Math.min(dmg, 12f))) {
                    target.m_147240_(0.5, Mth.m_14031_(yaw * 0.017453292F), -Mth.m_14089_(yaw * 0.017453292F));
                }
            }
            double as = mob.m_21051_(Attributes.f_22283_) != null
                    ? mob.m_21133_(Attributes.f_22283_) : 0.0;
            // Ticks per swing come from the attack-speed attribute. A value of 4 gives 5, 1.6
            // gives 12, and 0.5 gives 40. With no attribute the cooldown is 12.
            return as > 0 ? Math.max(5, (int) (20.0 / as)) : 12;
        }
        // A swing that hits nothing recovers in 8 ticks.
        return 8;
    }

    /** Use input: the mob's special move. Returns the cooldown in ticks. */
    private static int special(Mob mob, float yaw, float pitch) {
        ServerLevel level = (ServerLevel) mob.m_9236_();
        Vec3 look = Vec3.m_82498_(pitch, yaw);
        if (mob instanceof Creeper creeper) {
            creeper.m_32312_();
            return 40;
        }
        // The Warden lets out a sonic boom along the line of sight
        if (mob instanceof Warden) {
            Vec3 eye = mob.m_20182_().m_82520_(0.0, 1.6, 0.0);
            double range = 20.0;
            // One particle per block along the line of sight, from 1 to 20 blocks out.
            for (int i = 1; i <= 20; i++) {
                Vec3 pt = eye.m_82549_(look.m_82490_(i));
                level.m_8767_(ParticleTypes.f_235902_, pt.f_82479_, pt.f_82480_, pt.f_82481_, 1, 0, 0, 0, 0);
            }
            level.m_6263_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), SoundEvents.f_215771_,
                    SoundSource.HOSTILE, 3f, 1f);
            // The box is only a broad filter. The test below keeps targets ahead of the eye whose
            // centre lies within 1.5 plus half their width of the line.
            AABB lane = new AABB(eye, eye.m_82549_(look.m_82490_(range))).m_82400_(1.5);
            for (LivingEntity le : level.m_6443_(LivingEntity.class, lane,
                    e -> e != mob && e.m_6084_() && !e.m_5833_())) {
                Vec3 rel = le.m_20191_().m_82399_().m_82546_(eye);
                double along = rel.m_82526_(look);
                if (along > 0 && rel.m_82546_(look.m_82490_(along)).m_82553_() < 1.5 + le.m_20205_() / 2) {
                    le.m_6469_(level.m_269111_().m_269285_(mob), 10f);
                    le.m_5997_(look.f_82479_ * 2.5, 0.5, look.f_82481_ * 2.5);
                    le.f_19864_ = true;
                }
            }
            return 60;
        }
        // Any other mob just makes its ambient sound
        mob.m_8032_();
        level.m_8767_((SimpleParticleType) ModNano.NANITE.get(), mob.m_20185_(), mob.m_20188_(), mob.m_20189_(), 10,
                0.3, 0.2, 0.3, 0.05);
        return 20;
    }

    // --- Control ends on logout or dimension change; leftover state is restored on login

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        // Logging out ends the session silently. The cooldown is set and the saved position
        // restored.
        if (e.getEntity() instanceof ServerPlayer p && ON.containsKey(p.m_20148_())) {
            end(p, true);
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        if (e.getEntity() instanceof ServerPlayer p
                && !ON.containsKey(p.m_20148_())
                && p.getPersistentData().m_128441_(KEY)) {
            // Covers a saved tag left behind while no session exists, such as after a restart or a
            // player dropped by the tick loop.
            restore(p);
        }
    }

    @SubscribeEvent
    public static void onChangeDim(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (e.getEntity() instanceof ServerPlayer p && ON.containsKey(p.m_20148_())) {
            end(p, true);
        }
    }

    /** A mob that still carries the saved AI flag but has no session gets its old AI state back. */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent e) {
        if (e.getLevel().f_46443_) return;
        if (!(e.getEntity() instanceof Mob mob)) return;
        // Only mobs still carrying the saved flag are handled. A mob in an active session keeps
        // its AI off.
        if (!mob.getPersistentData().m_128441_(MOB_KEY)) return;
        for (Session s : ON.values()) {
            if (s.mob == mob) return;
        }
        mob.m_21557_(mob.getPersistentData().m_128471_(MOB_KEY));
        mob.getPersistentData().m_128473_(MOB_KEY);
    }
}
