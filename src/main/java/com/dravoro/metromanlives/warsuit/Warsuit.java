/*
 * Runs the server side of a four-piece armour set. Each server tick, per player, it keeps a State
 * keyed by UUID in step with the worn chest stack, adds charge in daylight and takes running
 * costs. It then drives the jets, duster spray and reloads, slows a full set that has no power,
 * sends flags and status to clients, and writes the State back to the chest NBT. Client input
 * toggles the jets or duster or fires a dart. A locked dart goes into HOMING, which onServerTick
 * steers. Other handlers swap cells, reduce falls and flush the State on logout.
 */
package com.dravoro.metromanlives.warsuit;

import com.dravoro.metromanlives.ModSounds;
import com.dravoro.metromanlives.darts.CopperDartEntity;
import com.dravoro.metromanlives.darts.ModDarts;
import com.dravoro.metromanlives.dust.DustCloud;
import com.dravoro.metromanlives.dust.ModDust;
import com.dravoro.metromanlives.mech.MechUpgrades;
import com.dravoro.metromanlives.station.MechCellItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side Warsuit logic. The suit only works when ALL four pieces are
 * worn; partial sets are dead weight. Runtime state is keyed by player UUID
 * and persisted to the chestplate stack NBT (so it follows the suit).
 */
@Mod.EventBusSubscriber(modid = "metromanlives")
public final class Warsuit {

    // -- telemetry ladder (block distance) ------------------------------------
    static final double AURA_NEAR = 5d, AURA_CONTACT = 1.4d;
    /**
     * Rates returned by auraRate: 0 when nothing qualifies, NEAR_RATE for a full-set wearer with a
     * clear line within AURA_NEAR, and CONTACT_RATE at contact range or when the player wears any
     * piece.
     */
    static final int NEAR_RATE = 62, CONTACT_RATE = 125;

    // -- per-piece costs ------------------------------------------------------
    static final double COST_SYSTEMS = 0.05;  // per tick, per set
    /**
     * Charged every tick while the jets are on; a tick that can't pay turns the jets off.
     */
    static final double COST_JETS = 5d;
    /**
     * Charged every tick the duster runs, on top of one unit of dust.
     */
    static final double COST_DUSTER = 2d;
    static final int COST_DART = 40;          // flat charge per dart

    public static final int DUST_TANK = 200;  // mini-duster tank
    /**
     * With a 200-unit tank each Copper Dust item fills half of it, and reload only takes whole
     * items.
     */
    static final int DUST_UNITS = 100;        // tank units per Copper Dust item
    public static final int MAGAZINE = 3;     // copper darts in the launcher
    static final int DART_COOLDOWN = 10;      // ~0.5s between shots
    /**
     * Also used to lead a locked target: distance divided by this speed estimates the flight time
     * in ticks.
     */
    static final float DART_SPEED = 4.0f;
    /**
     * Both the radius of the lock search and the length of the aim ray when nothing is locked.
     */
    static final double LOCK_RANGE = 64d;
    /**
     * A candidate is kept only if the dot product of its unit direction with the look vector is at
     * least this cosine, so it lies within 10 degrees of the gaze.
     */
    static final double LOCK_CONE = Math.cos(Math.toRadians(10d));
    /**
     * Ticks between periodic writes of the State to the chest stack.
     */
    static final int FLUSH_TICKS = 20;

    /**
     * A fixed id lets setHeavy find, test for and remove the same speed modifier across ticks and
     * sessions.
     */
    private static final UUID HEAVY_ID = UUID.fromString("5f0c7c62-6a5e-4f7a-9a0f-2b4f1f6c3a11");

    /**
     * chest records which stack instance the values were read from; callers compare it by
     * reference to decide when to call load.
     */
    static final class State {
        ItemStack chest = ItemStack.f_41583_;
        double charge;
        int tier, dust, darts, dartTier;
        boolean jets, duster;
        int dartCooldown;
        int fired;          // bit cycle to make a new fx value each shot
        /**
         * The flags value built in onPlayerTick is always between 0 and 31, so -1 forces the first
         * comparison to send an Fx packet.
         */
        int sentFlags = -1;
        /**
         * Ticks left before warn may speak again; warn sets it to 30 and onPlayerTick counts it
         * down.
         */
        int emptyWarn;
    }

    /**
     * Entries are created by onPlayerTick, addCharge and onUseItem, and removed when the chest
     * comes off or the player logs out.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();

    /**
     * until is a game-time deadline, set to 80 ticks after launch.
     */
    private record Homing(CopperDartEntity dart, Entity target, long until) {}
    private static final List<Homing> HOMING = new ArrayList<>();

    private Warsuit() {}

    /**
     * Counts the four armour slots whose stack passes WarsuitItem.is, giving 0 to 4.
     */
    public static int pieces(LivingEntity e) {
        int n = 0;
        for (EquipmentSlot s : new EquipmentSlot[]{
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            if (WarsuitItem.is(e.m_6844_(s))) n++;
        }
        return n;
    }

    /** True only when the whole four-piece set is worn. */
    public static boolean fullSet(LivingEntity e) {
        return pieces(e) == 4;
    }

    /**
     * Null until a tick or a charge or cell handler has created the entry.
     */
    @Nullable static State state(Player p) {
        return STATES.get(p.m_20148_());
    }

    /** Full set worn and it currently holds charge (creative bypasses). */
    public static boolean powered(Player p) {
        // The creative flag skips the charge test but not the full-set test; a missing State
        // counts as unpowered.
        State s = STATES.get(p.m_20148_());
        return fullSet(p) && (p.m_150110_().f_35937_ || (s != null && s.charge >= 1.0));
    }

    /** Spend charge. Creative is free. Returns false if it couldn't pay. */
    static boolean use(Player p, State s, double amount) {
        if (p.m_150110_().f_35937_) return true;
        // Spending may drain the suit: with 40.5 stored, a 40-point dart leaves 0.5. Below 1.0 the
        // suit counts as unpowered, so the next tick it goes dead weight.
        if (s.charge < amount) return false;
        // Payment is all or nothing: with 3.0 stored, a 5-point jet tick fails and takes nothing.
        s.charge -= amount;
        return true;
    }

    /** Telemetry band width for the server-side sonar ping. */
    public static int auraRate(ServerPlayer p) {
        // Wearing any piece of the suit: max signal.
        if (pieces(p) > 0) return CONTACT_RATE;
        // Climbs only as far as NEAR_RATE here; contact returns at once.
        int rate = 0;
        Vec3 eye = p.m_146892_();
        for (LivingEntity e : p.m_9236_().m_6443_(LivingEntity.class,
                p.m_20191_().m_82400_(AURA_NEAR), o -> o != p && o.m_6084_() && fullSet(o))) {
            // Distance from the centre of the wearer's box to this player's eye.
            double d = e.m_20191_().m_82399_().m_82554_(eye);
            // The contact threshold grows with the wearer's width, so a width of 0.6 gives 1.4 +
            // 0.3 = 1.7 blocks; the boxes overlapping after a 0.2 inflation also counts.
            if (d <= AURA_CONTACT + e.m_20205_() * 0.5 || p.m_20191_().m_82381_(
                    e.m_20191_().m_82400_(0.2))) return CONTACT_RATE; // embrace / point-blank
            if (d <= AURA_NEAR) {
                // The ray stops on block colliders and ignores fluids, so a MISS means no block
                // lies between the eye and the wearer's centre.
                HitResult hit = p.m_9236_().m_45547_(new ClipContext(eye,
                        e.m_20191_().m_82399_(), ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, p));
                if (hit.m_6662_() == HitResult.Type.MISS) rate = NEAR_RATE;
            }
        }
        return rate;
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the end phase on the logical server, and only for a ServerPlayer, runs the logic.
        if (event.phase != TickEvent.Phase.END || event.side != LogicalSide.SERVER
                || !(event.player instanceof ServerPlayer p)) return;

        ItemStack chest = p.m_6844_(EquipmentSlot.CHEST);
        // Taking off the chest flushes the state to the removed stack, then drops the state. A stack
        // taken out through a menu is a copy made before this tick, so spent darts and dust are
        // flushed as they are spent.
        if (!WarsuitItem.is(chest)) {
            State old = STATES.remove(p.m_20148_());
            if (old != null) {
                flush(old);
                // A zeroed status clears the wearer's HUD.
                WarsuitNet.toSelf(p, new WarsuitNet.Status(0, 0, 0, 0, 0, false));
                // Clear the effect flags for everyone tracking this player.
                WarsuitNet.toTracking(p, new WarsuitNet.Fx(p.m_19879_(), 0));
            }
            // Runs even when there was no State, so a leftover slowdown is always removed once the
            // chest is off.
            setHeavy(p, false);
            return;
        }

        State s = STATES.computeIfAbsent(p.m_20148_(), k -> new State());
        // A different stack instance in the slot replaces the in-memory values with those read
        // from that stack's NBT.
        if (s.chest != chest) load(s, chest);

        boolean full = fullSet(p);
        boolean creative = p.m_150110_().f_35937_;
        BlockPos head = BlockPos.m_274446_(p.m_146892_());
        // Regen needs daytime, no rain and open sky above the eye block.
        boolean lit = p.m_9236_().m_46461_() && !p.m_9236_().m_46471_()
                && p.m_9236_().m_45527_(head);
        if (lit) {
            // Sunlight regen, scaling up with altitude.
            double gain = 0.8 + Mth.m_14008_((p.m_20186_() - 64.0) / 400.0, 0.0, 2.2);
            s.charge = Math.min(WarsuitItem.capacityFor(s.tier), s.charge + gain);
        }
        // Regen comes before the systems cost, so a full set in sun at sea level still nets 0.75
        // per tick.
        if (full) use(p, s, COST_SYSTEMS);
        // Checked after the systems cost, so a tick that drops charge below 1.0 shuts off the jets
        // and duster on that same tick.
        boolean powered = full && (creative || s.charge >= 1.0);
        if (!powered) { s.jets = false; s.duster = false; }

        if (s.jets) {
            if (!use(p, s, COST_JETS)) s.jets = false;
        }
        // flight
        if (s.jets) {
            // Fall distance is cleared every flying tick; a plume of particles appears just below
            // the feet every third tick.
            p.f_19789_ = 0.0F;
            p.m_183634_();
            if (p.f_19797_ % 3 == 0) ((ServerLevel) p.m_9236_()).m_8767_(
                    ParticleTypes.f_123762_, p.m_20185_(), p.m_20186_() - 0.1, p.m_20189_(),
                    1, 0.15, 0.02, 0.15, 0.01);
        }
        if (s.duster) tickDuster(p, s, creative);

        // These counters only run down while the chest is worn, because of the early return above.
        if (s.dartCooldown > 0) s.dartCooldown--;
        if (s.emptyWarn > 0) s.emptyWarn--;
        // Once a second carried dust and darts are pulled into the tanks.
        if (p.f_19797_ % 20 == 0) reload(p, s, creative);

        // Only a full set without power is slowed; partial sets are never slowed.
        setHeavy(p, full && !powered);

        // Sync flag changes; ~4Hz status keeps the HUD live.
        int flags = (s.jets ? 1 : 0) | (s.duster ? 2 : 0) | ((s.fired & 7) << 2);
        if (flags != s.sentFlags) {
            s.sentFlags = flags;
            WarsuitNet.toTracking(p, new WarsuitNet.Fx(p.m_19879_(), flags));
        }
        if (p.f_19797_ % 5 == 0) {
            // Charge is truncated for display, so 99.9 shows as 99.
            WarsuitNet.toSelf(p, new WarsuitNet.Status((int) s.charge, WarsuitItem.capacityFor(s.tier),
                    s.dust, s.darts, s.dartTier, full));
        }
        if (p.f_19797_ % FLUSH_TICKS == 0) flush(s);
    }

    // -- charge storage -------------------------------------------------------

    static void load(State s, ItemStack chest) {
        // Records the stack instance so later ticks can tell when the worn chest changes.
        s.chest = chest;
        s.tier = WarsuitItem.cellTier(chest);
        s.charge = WarsuitItem.charge(chest);
        CompoundTag tag = chest.m_41783_();
        // A missing tag reads as 0; stored values are clamped to 0 to DUST_TANK.
        s.dust = tag != null ? Mth.m_14045_(tag.m_128451_("WarDust"), 0, DUST_TANK) : 0;
        s.darts = tag != null ? Mth.m_14045_(tag.m_128451_("WarDarts"), 0, MAGAZINE) : 0;
        // The dart tier is clamped to the range 0 to ModDarts.DAMPENER.
        s.dartTier = tag != null ? Mth.m_14045_(tag.m_128451_("WarDartTier"), 0, ModDarts.DAMPENER) : 0;
        // Forces the next tick to resend the effect flags.
        s.sentFlags = -1;
    }

    static void flush(State s) {
        // An empty stack has nothing to write to.
        if (s.chest.m_41619_()) return;
        CompoundTag tag = s.chest.m_41784_();
        // Stored charge is floored, so 40.9 is written as 40.
        int charge = (int) Math.floor(s.charge);
        // A missing key also reads as 0, so the presence test makes sure a charge of 0 is still
        // written; the other keys are written only when they differ from what is stored.
        if (!tag.m_128441_("WarCharge") || tag.m_128451_("WarCharge") != charge) tag.m_128405_("WarCharge", charge);
        if (tag.m_128451_("WarCell") != s.tier) tag.m_128405_("WarCell", s.tier);
        if (tag.m_128451_("WarDust") != s.dust) tag.m_128405_("WarDust", s.dust);
        if (tag.m_128451_("WarDarts") != s.darts) tag.m_128405_("WarDarts", s.darts);
        if (tag.m_128451_("WarDartTier") != s.dartTier) tag.m_128405_("WarDartTier", s.dartTier);
    }

    /**
     * Writes the State to its chest stack if the player has one; it does nothing otherwise.
     */
    static void save(Player p) {
        State s = STATES.get(p.m_20148_());
        if (s != null) flush(s);
    }

    /** Adds charge to the worn suit's cell; returns points actually stored. */
    static int addCharge(Player p, int amount) {
        State s = STATES.get(p.m_20148_());
        ItemStack chest = p.m_6844_(EquipmentSlot.CHEST);
        // Returns 0 when no Warsuit chest is worn.
        if (!WarsuitItem.is(chest)) return 0;
        // The State is loaded first, so the amount is added to this stack's charge and not to
        // values from another stack.
        if (s == null || s.chest != chest) {
            s = STATES.computeIfAbsent(p.m_20148_(), k -> new State());
            load(s, chest);
        }
        double before = s.charge;
        // Negative amounts count as 0, and the total is capped at the tier's capacity.
        s.charge = Math.min(WarsuitItem.capacityFor(s.tier), s.charge + Math.max(0, amount));
        // Persist to the chest NBT right away instead of waiting for FLUSH_TICKS.
        flush(s);
        // For example, 95.5 stored with a cap of 100 and 10 offered stores 4.5, which rounds to 5.
        return (int) Math.round(s.charge - before);
    }

    /** Charge the suit is still short of full (0 = full, or not wearing one). */
    static int missingCharge(Player p) {
        ItemStack chest = p.m_6844_(EquipmentSlot.CHEST);
        if (!WarsuitItem.is(chest)) return 0;
        State s = STATES.get(p.m_20148_());
        // The live State is used only if it was loaded from this same stack; otherwise the charge
        // is read from the stack.
        double charge = (s != null && s.chest == chest) ? s.charge : WarsuitItem.charge(chest);
        // For example, capacity 100 with 62.7 stored returns 37, and anything over capacity
        // returns 0.
        return (int) Math.max(0, WarsuitItem.capacity(chest) - charge);
    }

    // -- weight ---------------------------------------------------------------

    private static void setHeavy(Player p, boolean heavy) {
        AttributeInstance speed = p.m_21051_(Attributes.f_22279_);
        // A player without a movement speed attribute is left alone.
        if (speed == null) return;
        boolean has = speed.m_22111_(HEAVY_ID) != null;
        if (heavy && !has) {
            // MULTIPLY_TOTAL by -0.4 cuts the final speed to 60 percent.
            speed.m_22118_(new AttributeModifier(HEAVY_ID, "Warsuit out of power",
                    -0.4, AttributeModifier.Operation.MULTIPLY_TOTAL));
            // Tell the wearer what's going on; only fires when the slowdown is first applied.
            p.m_5661_(Component.m_237113_("Warsuit power empty! It's dead weight. Stand in the sun or swap the cell.")
                    .m_130938_(s -> s.m_178520_(0xFF5A3D)), true);
            p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                    SoundEvents.f_11738_, SoundSource.PLAYERS, 0.6F, 1.4F);
        } else if (!heavy && has) {
            // Removal by id clears the slowdown once power returns or the set is broken.
            speed.m_22120_(HEAVY_ID);
        }
    }

    // -- input ----------------------------------------------------------------

    static void input(ServerPlayer p, byte kind, boolean on) {
        State s = STATES.get(p.m_20148_());
        // Input is ignored until a tick has created the State and while the set is incomplete.
        if (s == null || !fullSet(p)) return;
        boolean powered = p.m_150110_().f_35937_ || s.charge >= 1.0;
        switch (kind) {
            case WarsuitNet.Input.JETS -> {
                // The start sound plays only on an off-to-on change with power.
                if (on && !s.jets && powered)
                    p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                            SoundEvents.f_11874_, SoundSource.PLAYERS, 0.5F, 1.5F);
                // A request to stop always clears the jets; a request to start needs power.
                s.jets = on && powered;
            }
            case WarsuitNet.Input.DUSTER -> s.duster = on && powered;
            // The on flag is not read for darts, so each such input is a trigger.
            case WarsuitNet.Input.DART -> fireDart(p, s);
            default -> {}
        }
    }

    /** A point beside the player's right wrist (for the duster). */
    static Vec3 wrist(Player p) {
        Vec3 look = p.m_20154_();
        // Adding 90 degrees to the yaw gives a horizontal unit vector to the player's right; the
        // point sits 0.38 right, 0.7 forward and 0.4 below the eye.
        Vec3 right = Vec3.m_82498_(0, p.m_146908_() + 90);
        return p.m_146892_().m_82549_(right.m_82490_(0.38)).m_82549_(look.m_82490_(0.7)).m_82492_(0, 0.4, 0);
    }

    // -- duster ---------------------------------------------------------------

    private static void tickDuster(ServerPlayer p, State s, boolean creative) {
        // Creative keeps spraying with an empty tank.
        if (s.dust <= 0 && !creative) {
            warn(p, s, "Mini-Duster empty: carry Copper Dust to refill it");
            s.duster = false;
            return;
        }
        // Charge is paid before any spray or dust use, so a failed payment costs nothing.
        if (!use(p, s, COST_DUSTER)) { s.duster = false; return; }
        // Clouds spawn every second tick while dust drains every tick, so a full 200-unit tank
        // lasts 200 ticks.
        if (p.f_19797_ % 2 == 0) DustCloud.sprayFrom(p.m_284548_(), wrist(p), p.m_20154_());
        if (!creative) s.dust--;
        flush(s);                       // spent dust reaches the stack before it can come off
        if (p.f_19797_ % 8 == 0)
            p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(),
                    SoundEvents.f_12331_, SoundSource.PLAYERS, 0.4F, 1.6F);
    }

    // -- launcher -------------------------------------------------------------

    /** The launcher muzzle, just right of the player's head. */
    static Vec3 launcher(Player p) {
        Vec3 right = Vec3.m_82498_(0, p.m_146908_() + 90);
        // The muzzle sits 0.42 blocks to the right and 0.1 above the eye.
        return p.m_146892_().m_82549_(right.m_82490_(0.42)).m_82520_(0, 0.1, 0);
    }

    private static void fireDart(ServerPlayer p, State s) {
        boolean creative = p.m_150110_().f_35937_;
        if (s.dartCooldown > 0) return;       // quiet while cooling down
        // An empty magazine reloads at once before giving up, rather than waiting for the
        // once-a-second reload.
        if (s.darts <= 0 && !creative) {
            reload(p, s, false);
            if (s.darts <= 0) { warn(p, s, "Launcher empty: carry copper darts to reload it"); return; }
        }
        // Power is checked after ammo, so a shot with too little charge keeps its dart.
        if (!use(p, s, COST_DART)) { warn(p, s, "Warsuit power too low for the launcher"); return; }
        s.dartCooldown = DART_COOLDOWN;
        // Bumping fired changes the synced flags, which marks the shot for tracking clients.
        s.fired++;

        Entity target = lockTarget(p);
        Vec3 from = launcher(p);
        Vec3 aim;
        if (target != null) {
            // Aims at the box centre plus velocity times the estimated flight ticks: 20 blocks at
            // speed 4 leads the target by 5 ticks of motion.
            aim = target.m_20191_().m_82399_()
                    .m_82549_(target.m_20184_().m_82490_(from.m_82554_(target.m_20182_()) / DART_SPEED));
        } else {
            Vec3 eye = p.m_146892_();
            HitResult hit = p.m_9236_().m_45547_(new ClipContext(eye,
                    eye.m_82549_(p.m_20154_().m_82490_(LOCK_RANGE)),
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, p));
            // With no lock the dart aims where the 64-block ray from the eye reports its hit.
            aim = hit.m_82450_();
        }
        Vec3 dir = aim.m_82546_(from);
        CopperDartEntity dart = new CopperDartEntity(p.m_9236_(), from.f_82479_, from.f_82480_, from.f_82481_, s.dartTier);
        dart.m_5602_(p);
        // Creative shots can't be picked up by survival players, so they don't create ammo.
        dart.f_36705_ = creative ? AbstractArrow.Pickup.CREATIVE_ONLY : AbstractArrow.Pickup.ALLOWED;
        // A locked shot gets no spread; a free shot gets 0.5.
        dart.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, DART_SPEED, target != null ? 0 : 0.5F);
        p.m_9236_().m_7967_(dart);
        if (target != null)
            HOMING.add(new Homing(dart, target, p.m_9236_().m_46467_() + 80L));
        if (!creative) s.darts--;
        flush(s);                       // a spent dart reaches the stack before it can come off

        ServerLevel level = p.m_284548_();
        level.m_6263_(null, from.f_82479_, from.f_82480_, from.f_82481_, SoundEvents.f_11847_,
                SoundSource.PLAYERS, 0.8F, 1.6F);
        level.m_6263_(null, from.f_82479_, from.f_82480_, from.f_82481_, SoundEvents.f_11932_,
                SoundSource.PLAYERS, 0.4F, 1.5F);
        level.m_8767_(ParticleTypes.f_123762_, from.f_82479_, from.f_82480_, from.f_82481_, 4, 0.05, 0.05, 0.05, 0.02);
    }

    /** The best lock in the wearer's gaze: a 'mm'-tagged entity wins, else by alignment. */
    @Nullable
    public static LivingEntity lockTarget(Player p) {
        Vec3 eye = p.m_146892_();
        Vec3 look = p.m_20154_();
        LivingEntity best = null;
        double bestScore = -1;
        // Candidates exclude the player, dead entities, spectators and armour stands.
        for (LivingEntity e : p.m_9236_().m_6443_(LivingEntity.class,
                p.m_20191_().m_82400_(LOCK_RANGE),
                o -> o != p && o.m_6084_() && !o.m_5833_() && !(o instanceof ArmorStand))) {
            Vec3 to = e.m_20191_().m_82399_().m_82546_(eye);
            double d = to.m_82553_();
            // Targets under 1.5 blocks away are skipped, as are those past LOCK_RANGE, since the
            // search box reaches further at its corners.
            if (d > LOCK_RANGE || d < 1.5) continue;
            // The offset is normalised before the dot product, so dot is the cosine of the angle
            // off the gaze.
            double dot = to.m_82490_(1 / d).m_82526_(look);
            if (dot < LOCK_CONE) continue;
            // Inside the cone dot is at least about 0.985, so any entity tagged 'mm' scores above
            // every untagged one.
            double score = dot + (e.m_19880_().contains("mm") ? 1 : 0);
            // Line of sight is tested only for a candidate that would beat the current best.
            if (score > bestScore && p.m_142582_(e)) { best = e; bestScore = score; }
        }
        return best;
    }

    // -- reloads: carried consumables fill the chest's tanks ------------------

    private static void reload(Player p, State s, boolean creative) {
        // Reloading goes ahead with a full set or with just the chest worn.
        if (!fullSet(p) && !WarsuitItem.is(p.m_6844_(EquipmentSlot.CHEST))) return;
        Inventory inv = p.m_150109_();
        // Creative fills both tanks without touching the inventory.
        if (creative) { s.dust = DUST_TANK; s.darts = MAGAZINE; return; }
        boolean filled = false;

        // The loop stops once the tank can't fit another whole item: at 50 units one item is
        // taken, and at 150 none.
        for (int i = 0; i < inv.m_6643_() && s.dust + DUST_UNITS <= DUST_TANK; i++) {
            ItemStack st = inv.m_8020_(i);
            if (st.m_150930_(ModDust.COPPER_DUST.get())) {
                int take = Math.min(st.m_41613_(), (DUST_TANK - s.dust) / DUST_UNITS);
                st.m_41774_(take);
                s.dust += take * DUST_UNITS;
                filled = true;
            }
        }

        if (s.darts < MAGAZINE) {
            // A tier is adopted only when the magazine is empty, so loaded darts are never mixed
            // with another tier; if no stack gives a tier above -1, dartTier stays as it was.
            if (s.darts == 0) {   // adopt the best carried tier as the load
                int best = -1;
                for (int i = 0; i < inv.m_6643_(); i++)
                    best = Math.max(best, ModDarts.tierOf(inv.m_8020_(i)));
                if (best >= 0) s.dartTier = best;
            }
            for (int i = 0; i < inv.m_6643_() && s.darts < MAGAZINE; i++) {
                ItemStack st = inv.m_8020_(i);
                // Only stacks of the loaded tier top up the magazine.
                if (ModDarts.tierOf(st) == s.dartTier) {
                    int take = Math.min(MAGAZINE - s.darts, st.m_41613_());
                    st.m_41774_(take);
                    s.darts += take;
                    filled = true;
                }
            }
        }

        if (filled)
            p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(),
                    SoundEvents.f_11841_, SoundSource.PLAYERS, 0.5F, 1.4F);
    }

    private static void warn(Player p, State s, String msg) {
        // Limits messages to one per 30 ticks, counted down in onPlayerTick.
        if (s.emptyWarn > 0) return;
        s.emptyWarn = 30;
        p.m_5661_(Component.m_237113_(msg).m_130938_(st -> st.m_178520_(0xFF5A3D)), true);
        p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(),
                SoundEvents.f_11797_, SoundSource.PLAYERS, 0.5F, 1.4F);
    }

    // -- homing seek ----------------------------------------------------------

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // With no darts being steered the scan is skipped.
        if (event.phase != TickEvent.Phase.END || HOMING.isEmpty()) return;
        for (Iterator<Homing> it = HOMING.iterator(); it.hasNext(); ) {
            Homing h = it.next();
            CopperDartEntity d = h.dart();
            Entity t = h.target();
            // Entries are dropped when the dart is gone, the target is dead, the deadline has
            // passed or the two are in different levels.
            if (d.m_213877_() || !t.m_6084_() || d.m_9236_().m_46467_() > h.until()
                    || d.m_9236_() != t.m_9236_()) {
                it.remove();
                continue;
            }
            Vec3 v = d.m_20184_();
            double speed = v.m_82553_();
            // A dart slowed below 0.5 blocks per tick is no longer steered.
            if (speed < 0.5) { it.remove(); continue; }
            // The wanted velocity points at the target's centre with the dart's current speed.
            Vec3 want = t.m_20191_().m_82399_().m_82546_(d.m_20182_()).m_82541_().m_82490_(speed);
            // Each tick moves the velocity 35 percent toward that direction, which turns the dart
            // gradually.
            d.m_20256_(v.m_165921_(want, 0.35));
            d.f_19864_ = true;
        }
    }

    // -- cell docking ---------------------------------------------------------

    /**
     * Sneak-use a cell while wearing the Warsuit chest to swap: the old cell pops
     * out carrying the chest's CURRENT charge, the new one's charge loads in.
     */
    @SubscribeEvent
    public static void onUseItem(PlayerInteractEvent.RightClickItem event) {
        ItemStack held = event.getItemStack();
        Player p = event.getEntity();
        // Only cell items in the hand start a swap.
        if (!(held.m_41720_() instanceof MechCellItem cell)) return;
        // Docking needs sneaking and a worn Warsuit chest.
        if (!(p.m_6144_() && WarsuitItem.is(p.m_6844_(EquipmentSlot.CHEST)))) return;
        // The event is cancelled on both sides so the item's normal use does not run.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.m_19078_(p.m_9236_().f_46443_));
        // The client stops after cancelling; only the server swaps.
        if (p.m_9236_().f_46443_ || !(p instanceof ServerPlayer sp)) return;

        ItemStack chest = p.m_6844_(EquipmentSlot.CHEST);
        State s = STATES.computeIfAbsent(p.m_20148_(), k -> new State());
        if (s.chest != chest) load(s, chest);
        // The ejected cell is built from the current tier and floored charge before they are
        // overwritten.
        ItemStack out = MechCellItem.of(s.tier, (int) Math.floor(s.charge));
        s.tier = cell.tier;
        // The new cell's charge is used as read, without the chest's capacity cap.
        s.charge = MechCellItem.charge(held);
        flush(s);                       // persist immediately, not at the next flush tick
        // Only one cell is used from the held stack.
        held.m_41774_(1);
        // If the inventory can't take the old cell, it is dropped in the world.
        if (!p.m_150109_().m_36054_(out)) p.m_36176_(out, false);
        p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(),
                ModSounds.MECH_HYDRAULIC.get(), SoundSource.PLAYERS, 0.8F, 1.3F);
        p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(),
                SoundEvents.f_11739_, SoundSource.PLAYERS, 0.5F, 1.6F);
        // BATTERY_NAMES is indexed by the new tier.
        sp.m_5661_(Component.m_237113_("Warsuit cell: " + MechUpgrades.BATTERY_NAMES[s.tier]
                + " (" + (int) s.charge + " / " + WarsuitItem.capacityFor(s.tier) + ")")
                .m_130938_(st -> st.m_178520_(0x41C9B4)), true);
    }

    // -- jet fall protection --------------------------------------------------

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof Player p) || p.m_9236_().f_46443_) return;
        // Only a powered full set changes fall damage.
        if (!powered(p)) return;
        State s = STATES.get(p.m_20148_());
        // Flying with jets cancels the fall; otherwise the damage multiplier is halved.
        if (s != null && s.jets) event.setCanceled(true);
        else event.setDamageMultiplier(event.getDamageMultiplier() * 0.5F);
    }

    // -- logout ---------------------------------------------------------------

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // The State is written to the chest before it is dropped, so charge and ammo leave with
        // the stack.
        State s = STATES.remove(event.getEntity().m_20148_());
        if (s != null) flush(s);
        // The slowdown modifier is removed even when there was no State.
        setHeavy(event.getEntity(), false);
    }

    /**
     * Returns the player's box grown by r on every side.
     */
    static AABB around(Player p, double r) {
        return p.m_20191_().m_82400_(r);
    }
}
