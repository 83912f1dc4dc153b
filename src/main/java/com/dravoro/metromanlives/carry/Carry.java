/*
 * Runs the server-side lift, carry, throw and escape ability, and cancels the triggering clicks on
 * the client as well. A sneak-right-click on an entity or liftable block spawns a CarryHandle,
 * mounts it on the carrier and the load on the handle, and records a Load in LOADS under the
 * carrier's UUID. Every server tick re-validates each load and releases those that fail, or that
 * the carrier drops by sneaking again, then advances the entities in THROWN until they hit, land
 * or time out. Throws, wriggle escapes, logout, death, dimension change and server stop each
 * remove the LOADS entry before tearing down the handle, and set the handle's releasing flag so
 * onMount lets the dismount through.
 */
package com.dravoro.metromanlives.carry;

import com.dravoro.metromanlives.darts.CopperCarry;
import com.dravoro.metromanlives.mech.CopperMechEntity;
import com.dravoro.metromanlives.metro.MetroNet;
import com.dravoro.metromanlives.metro.MmPower;
import com.dravoro.metromanlives.safety.WorldSafety;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.EnderDragonPart;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The Lift ability. The carrier is ridden by an invisible
 * {@link CarryHandle}, and the carried entity or block rides the handle.
 *
 * Weight vs Strength is re-checked every tick, so losing the power
 * just drops the load.
 */
@Mod.EventBusSubscriber(modid = "metromanlives")
public final class Carry {

    /**
     * Ability name checked through MmPower.unlocked on both the client and the server path.
     */
    public static final String ABILITY = "Lift";

    /**
     * Persistent-data key that stores a mob's no-AI flag as it was at its first lift, so restoreAi
     * can put that value back later.
     */
    private static final String NOAI_KEY = "MmCarryNoAi";

    /** Max weight (width squared times height, riders included), indexed by Strength tier. */
    private static final double[] LIMIT = {2.0, 2.0, 2.0, 3.5, 6.0, 12.0, Double.MAX_VALUE};

    /**
     * One active carry. The handle and carried entity are fixed at pickup. weight is measured once
     * at pickup (1.0 for blocks) and drives strain effects and throw power, while the tick loop
     * re-measures live weight for the limit check.
     */
    private static final class Load {
        final CarryHandle handle;
        final Entity carried;
        final double weight;
        boolean sneakReleased; // set once the carrier has let go of sneak
        /**
         * Number of escape inputs from a carried player; it drops by one every 10 of the carrier's
         * ticks, so slow mashing never reaches the goal.
         */
        int wriggle;
        Load(CarryHandle handle, Entity carried, double weight) {
            this.handle = handle; this.carried = carried; this.weight = weight;
        }
    }

    /**
     * A thrown non-block entity followed by tickThrown. thrower is the carrier's UUID, looked up
     * again each tick for damage credit; ticks counts ticks since the throw; lastSpeed keeps the
     * previous tick's speed.
     */
    private static final class Thrown {
        final Entity entity;
        final java.util.UUID thrower;
        int ticks;
        double lastSpeed;
        Thrown(Entity entity, java.util.UUID thrower) {
            this.entity = entity; this.thrower = thrower;
        }
    }

    /**
     * Keyed by carrier UUID, so a carrier holds at most one load; the pickup handlers also refuse
     * to start a second one.
     */
    private static final Map<UUID, Load> LOADS = new HashMap<>();
    /**
     * Keyed by the thrown entity's UUID; throwing the same entity again replaces its entry.
     */
    private static final Map<UUID, Thrown> THROWN = new HashMap<>();

    private Carry() {}

    /**
     * The result is used directly as an index into LIMIT, whose seven entries cover tiers 0 to 6.
     */
    static int strength(Player p) { return MmPower.tier(p, "Strength", 6); }

    /**
     * Tiers 0 to 2 share the 2.0 limit, and tier 6 is unlimited.
     */
    static double limit(Player p) { return LIMIT[strength(p)]; }

    /**
     * Riders add their own weight recursively. For example, width 0.6 and height 1.8 give 0.648,
     * and one rider of the same size brings the total to 1.296.
     */
    static double weight(Entity e) {
        double w = e.m_20205_() * e.m_20205_() * e.m_20206_();
        for (Entity p : e.m_20197_()) w += weight(p);
        return w;
    }

    /**
     * Checked at pickup and again every tick, so losing any of these conditions mid-carry releases
     * the load.
     */
    private static boolean canLift(ServerPlayer p) {
        return MmPower.powersWork(p) && !p.m_5833_()
            && MmPower.unlocked(p, ABILITY);
    }

    /**
     * Reflects only the server-side LOADS map.
     */
    public static boolean carrying(Player p) {
        return LOADS.containsKey(p.m_20148_());
    }

    /** True if a carry handle is riding {@code p}. */
    public static boolean hasHandle(Entity p) {
        for (Entity e : p.m_20197_()) {
            if (e instanceof CarryHandle) return true;
        }
        return false;
    }

    // ----- pickup ---------------------------------------------------------

    /**
     * Sneak-right-click with an empty main hand = "lift that". Both sides
     * cancel the interaction so no vanilla interaction runs.
     */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        Player p = event.getEntity();
        // Only the main-hand event is handled, so a click is not processed twice, and only while
        // sneaking.
        if (event.getHand() != InteractionHand.MAIN_HAND || !p.m_6144_()) return;
        // An entity lift needs just an empty main hand; a block lift also needs an empty off hand.
        if (!p.m_21205_().m_41619_()) return;
        // The client cannot see LOADS, so it uses an existing handle on the player to mean already
        // carrying. It cancels only when the ability is unlocked.
        if (p.m_9236_().f_46443_) {
            // the client cancels too, so it doesn't run the interaction itself
            if (MmPower.unlocked(p, ABILITY) && !hasHandle(p)) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
            }
            return;
        }
        // Cancellation comes before liftEntity, so a refused lift (too heavy, boss, already held)
        // still consumes the click on the server.
        if (!(p instanceof ServerPlayer sp) || !canLift(sp) || carrying(sp)) return;
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        liftEntity(sp, event.getTarget());
    }

    /** Sneak with both hands empty on a liftable block = pick it up. */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player p = event.getEntity();
        if (event.getHand() != InteractionHand.MAIN_HAND || !p.m_6144_()) return;
        if (!p.m_21205_().m_41619_() || !p.m_21206_().m_41619_()) return;
        BlockState state = p.m_9236_().m_8055_(event.getPos());
        // Checked before the client/server split, so neither side cancels a click on a block that
        // could never be lifted.
        if (!liftable(p.m_9236_(), event.getPos(), state)) return;
        if (p.m_9236_().f_46443_) {
            if (MmPower.unlocked(p, ABILITY) && !hasHandle(p)) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
            }
            return;
        }
        if (!(p instanceof ServerPlayer sp) || !canLift(sp) || carrying(sp)) return;
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        liftBlock(sp, event.getPos(), state);
    }

    /** Whether a block may be picked up: no air, block entities, liquids,
     *  unbreakable blocks, blocks with the excluded properties, or the
     *  excluded block. */
    private static boolean liftable(Level level,
                                    BlockPos pos, BlockState s) {
        // Rejects air, block entities, liquids, blocks whose m_60800_ value is negative, blocks
        // with any of the three listed properties, and the one excluded block.
        return !s.m_60795_() && !s.m_155947_()
            && !(s.m_60734_() instanceof LiquidBlock)
            && s.m_60800_(level, pos) >= 0.0f
            && !s.m_61138_(BlockStateProperties.f_61401_)
            && !s.m_61138_(BlockStateProperties.f_61391_)
            && !s.m_61138_(BlockStateProperties.f_61432_)
            && !s.m_60713_(Blocks.f_50040_);
    }

    private static void liftEntity(ServerPlayer p, Entity target) {
        // A dragon part is swapped for its parent so the boss check below catches it.
        if (target instanceof EnderDragonPart dp) target = dp.f_31010_;
        if (target instanceof EnderDragon
                || target instanceof WitherBoss) {
            tell(p, "Even Metro Man can't lift that.");
            return;
        }
        // These targets are refused without any message.
        if (target instanceof HangingEntity
                || target instanceof CarryHandle || !target.m_6084_()
                || target.m_5833_() || target == p.m_20202_()
                || target.m_20363_(p)) return;
        // A target already riding a handle belongs to another carrier.
        if (target.m_20202_() instanceof CarryHandle) {
            tell(p, "Someone's already holding that.");
            return;
        }
        int str = strength(p);
        // The Copper Mech needs tier 6 whatever its computed weight is.
        if (target instanceof CopperMechEntity && str < 6) {
            tell(p, "The Copper Mech is too heavy (needs Strength VI).");
            strain(p.m_284548_(), p);
            return;
        }
        double w = weight(target);
        // Example: a load of weight 5.0 at tier 4 (limit 6.0) passes, but at tier 3 (limit 3.5) it
        // is refused with "Strength IV" from needed.
        if (w > LIMIT[str]) {
            tell(p, "Too heavy! (needs Strength " + needed(w) + ")");
            strain(p.m_284548_(), p);
            return;
        }
        // The target leaves any vehicle it is riding before it is mounted on the handle.
        if (target.m_20159_()) target.m_8127_();

        ServerLevel level = p.m_284548_();
        CarryHandle h = new CarryHandle(level, p);
        level.m_7967_(h);
        // If the handle cannot mount the carrier, it is discarded before any mob state changes.
        if (!h.m_7998_(p, true)) { h.m_146870_(); return; }
        // AI is turned off before mounting so the mob does not act while it is being picked up.
        if (target instanceof Mob m) {
            // keep an existing snapshot so the mob's original AI state survives
            if (!m.getPersistentData().m_128441_(NOAI_KEY)) {
                m.getPersistentData().m_128379_(NOAI_KEY, m.m_21525_());
            }
            m.m_21557_(true);
            m.m_6710_(null);
        }
        // If mounting fails, the AI snapshot is consumed and the handle discarded, leaving the
        // target as it was.
        if (!target.m_7998_(h, true)) {
            restoreAi(target);
            h.releasing = true; // planned teardown, not a dismount
            h.m_146870_();
            return;
        }
        // The load is recorded only after both mounts succeed.
        LOADS.put(p.m_20148_(), new Load(h, target, w));
        // Ratio example: weight 3.0 at tier 4 gives 0.5, which liftFx turns into a pitch of 0.8.
        liftFx(level, p, target, w / LIMIT[str]);
        // Carried players are told the escape input handled by input().
        if (target instanceof ServerPlayer tp) {
            tp.m_5661_(Component.m_237113_(p.m_36316_().getName()
                + " picked you up! Mash JUMP to wriggle free.")
                .m_130940_(ChatFormatting.GOLD), true);
        }
    }

    private static void liftBlock(ServerPlayer p, BlockPos pos, BlockState state) {
        ServerLevel level = p.m_284548_();
        // The protection check comes before any world change, so a refused lift leaves the block
        // untouched.
        if (!WorldSafety.mayBreak(level, pos, p)) {
            tell(p, "You can't lift blocks here.");
            return;
        }
        // The break effect plays before the block is replaced by its own fluid state, so a
        // waterlogged block leaves its water behind and is set down dry (placeOrDrop).
        level.m_46796_(2001, pos, Block.m_49956_(state));
        // The block is removed from the world before the carrying entity is spawned, so the
        // carried entity is the only copy.
        level.m_7731_(pos, state.m_60819_().m_76188_(), 3);
        CarriedBlockEntity b = new CarriedBlockEntity(level, pos, state);
        level.m_7967_(b);
        CarryHandle h = new CarryHandle(level, p);
        level.m_7967_(h);
        // two-hop weld: player -> handle -> block
        if (!h.m_7998_(p, true) || !b.m_7998_(h, true)) {
            // On a failed weld the handle is discarded and the block goes back near where it was
            // lifted, or drops as items.
            h.m_146870_();
            placeOrDrop(level, b, Vec3.m_82539_(pos), p);
            return;
        }
        // Blocks are recorded at weight 1.0, which feeds the strain and throw ratios below.
        LOADS.put(p.m_20148_(), new Load(h, b, 1.0));
        liftFx(level, p, b, 1.0 / limit(p));
    }

    /**
     * Returns the first tier from 2 upward whose limit covers w. For example, w = 3.0 gives "III",
     * 5.0 gives "IV", 7.0 gives "V", and anything above 12 reaches the unlimited tier 6 and gives
     * "VI".
     */
    private static String needed(double w) {
        String[] roman = {"I", "II", "III", "IV", "V", "VI"};
        for (int t = 2; t <= 6; t++) if (w <= LIMIT[t]) return roman[t - 1];
        return "VI";
    }

    /**
     * Pitch example: ratio 0 gives 1.0, ratio 0.5 gives 0.8, and any ratio of 1 or more is clamped
     * to 0.6.
     */
    private static void liftFx(ServerLevel level, ServerPlayer p, Entity what, double ratio) {
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_12316_, SoundSource.PLAYERS, 0.8f, 0.7f);
        // heavier = lower pitch
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11677_, SoundSource.PLAYERS,
            0.8f, 0.6f + (float) (0.4 * (1.0 - Math.min(1.0, ratio))));
        level.m_8767_(ParticleTypes.f_123759_, what.m_20185_(), what.m_20186_() + 0.2, what.m_20189_(),
            10, what.m_20205_() * 0.4, 0.1, what.m_20205_() * 0.4, 0.02);
        // lift animation for everyone tracking the carrier
        MetroNet.toTracking(p, new MetroNet.CarryAnim(p.m_19879_(), (byte) 1));
    }

    /**
     * Feedback only: particles and a sound at the carrier, with no change to state.
     */
    private static void strain(ServerLevel level, ServerPlayer p) {
        level.m_8767_(ParticleTypes.f_123769_, p.m_20185_(), p.m_20188_() + 0.2, p.m_20189_(), 6, 0.3, 0.15, 0.3, 0.05);
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_12315_, SoundSource.PLAYERS, 0.8f, 0.6f);
    }

    /**
     * Gray message to the player, used for every refusal reason.
     */
    private static void tell(ServerPlayer p, String msg) {
        p.m_5661_(Component.m_237113_(msg).m_130940_(ChatFormatting.GRAY), true);
    }

    // ----- the loop -------------------------------------------------------

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, in the END phase.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();

        java.util.Iterator<Map.Entry<UUID, Load>> it = LOADS.entrySet().iterator();
        // Releases are collected and run after the loop, so anything a release triggers cannot
        // change LOADS while the iterator is open.
        List<Runnable> later = new ArrayList<>();
        while (it.hasNext()) {
            Map.Entry<UUID, Load> e = it.next();
            Load l = e.getValue();
            // The carrier is null once they are offline; release accepts that and skips
            // carrier-side effects.
            ServerPlayer p = server.m_6846_().m_11259_(e.getKey());
            Entity c = l.carried;

            // The whole chain carried→handle→carrier must still hold, and the live weight must
            // stay within the limit plus 0.01. For example, a 5.0 load is dropped once the
            // carrier's tier falls from 4 to 3 (5.0 > 3.51), and a load that gains a rider can
            // exceed the limit the same way.
            boolean ok = p != null && p.m_6084_() && canLift(p)
                && c.m_6084_() && !c.m_213877_()
                && c.m_20202_() == l.handle
                && l.handle.m_20202_() == p
                && weight(c) <= limit(p) + 0.01;
            if (!ok) {
                it.remove();
                // Not gentle: the load stays where it was held instead of being set down in front.
                later.add(() -> release(p, l, false));
                continue;
            }

            c.f_19789_ = 0.0f;
            if (c instanceof Mob m) m.m_21557_(true); // keep AI off while carried

            // Pickup happens while sneaking, so holding sneak from the pickup onward never drops
            // the load. The carrier must let go of sneak first; pressing it again is the drop.
            if (!p.m_6144_()) l.sneakReleased = true;
            else if (l.sneakReleased) { // sneaking again after letting go = deliberate drop
                it.remove();
                later.add(() -> release(p, l, true));
                continue;
            }

            // wriggle progress slowly decays
            if (p.f_19797_ % 10 == 0 && l.wriggle > 0) l.wriggle--;

            // Strain particles appear every 12 ticks while the pickup weight is above 70% of the
            // current limit.
            if (l.weight / limit(p) > 0.7 && p.f_19797_ % 12 == 0) {
                p.m_284548_().m_8767_(ParticleTypes.f_123769_,
                    p.m_20185_(), p.m_20188_() + 0.1, p.m_20189_(), 3, 0.25, 0.1, 0.25, 0.03);
            }
        }
        // Deferred releases run first, then thrown entities are advanced.
        later.forEach(Runnable::run);
        tickThrown(server);
    }

    // ----- input / throw / release ----------------------------------------

    /** 0 = throw (carrier side), 1 = wriggle (carried player side). */
    public static void input(ServerPlayer p, byte action) {
        // The load is removed before the throw, so a throw input while carrying nothing has no
        // effect.
        if (action == MetroNet.CarryInput.THROW) {
            Load l = LOADS.remove(p.m_20148_());
            if (l != null) throwLoad(p, l);
            return;
        }
        if (action != MetroNet.CarryInput.WRIGGLE) return;
        // The sender must ride a handle whose vehicle is a server player whose load is this very
        // player; any other wriggle input is ignored.
        if (!(p.m_20202_() instanceof CarryHandle h)) return;
        if (!(h.m_20202_() instanceof ServerPlayer carrier)) return;
        Load l = LOADS.get(carrier.m_20148_());
        if (l == null || l.carried != p) return;
        l.wriggle++;
        ServerLevel level = p.m_284548_();
        level.m_8767_(ParticleTypes.f_123797_, p.m_20185_(), p.m_20186_() + 0.5, p.m_20189_(), 3, 0.3, 0.2, 0.3, 0.1);
        if (l.wriggle % 3 == 0) {
            level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                SoundEvents.f_11678_, SoundSource.PLAYERS, 0.8f, 1.3f);
        }
        // Tier 0 needs 4 wriggles and tier 6 needs 22. The halfway warning fires at need / 2 with
        // integer division, for example at 11 of 22.
        int need = 4 + 3 * strength(carrier);
        if (l.wriggle >= need) {
            // Removed from LOADS before release, as everywhere else.
            LOADS.remove(carrier.m_20148_());
            release(carrier, l, true);
            // A small upward push separates the escaped player from the carrier.
            p.m_20256_(p.m_20184_().m_82520_(0.0, 0.45, 0.0));
            p.f_19864_ = true;
            p.m_5661_(Component.m_237113_("You wriggled free!")
                .m_130940_(ChatFormatting.GREEN), true);
            carrier.m_5661_(
                Component.m_237113_(p.m_36316_().getName() + " wriggled free!")
                    .m_130940_(ChatFormatting.GRAY), true);
        } else if (l.wriggle == need / 2) {
            carrier.m_5661_(
                Component.m_237113_(p.m_36316_().getName() + " is wriggling!")
                    .m_130940_(ChatFormatting.GOLD), true);
        }
    }

    /**
     * A gentle release sets the load down in front of the carrier or at the carrier's position; a
     * non-gentle one leaves it where it was held.
     */
    private static void release(@Nullable ServerPlayer p, Load l, boolean gentle) {
        Entity c = l.carried;
        l.handle.releasing = true; // planned dismount, not an escape
        // Taken before dismounting, so a non-gentle release uses the held position.
        Vec3 here = c.m_20182_();
        // Dismounts only if the load is still on this handle, because the tick loop also releases
        // broken chains.
        if (c.m_20202_() == l.handle) c.m_8127_();
        l.handle.m_20153_();
        l.handle.m_146870_();
        // Animation byte 0 ends the carry pose; pickup sends 1 and a throw sends 2.
        if (p != null) MetroNet.toTracking(p, new MetroNet.CarryAnim(p.m_19879_(), (byte) 0));
        // A carried entity that has already been removed needs no placement.
        if (c.m_213877_()) return;

        // a gentle release sets the load down in front of the carrier if
        // there's room there, otherwise at the carrier's position
        Vec3 spot = here;
        if (p != null && gentle) {
            Vec3 fwd = Vec3.m_82498_(0.0f, p.m_146908_());
            // The front spot is 1 block plus half the load's width ahead along the carrier's yaw;
            // for example, a width of 1.0 puts it 1.5 blocks ahead.
            Vec3 front = p.m_20182_().m_82549_(fwd.m_82490_(1.0 + c.m_20205_() * 0.5));
            // The load's box is shifted to the front spot and tested for collisions; if it is
            // blocked, the carrier's own position is used.
            spot = c.m_9236_().m_45756_(c, c.m_20191_().m_82383_(front.m_82546_(c.m_20182_())))
                ? front : p.m_20182_();
        }
        // Blocks are always placed or dropped, even on a non-gentle release.
        if (c instanceof CarriedBlockEntity b) {
            placeOrDrop((ServerLevel) b.m_9236_(), b, gentle ? spot : here, p);
        } else {
            restoreAi(c);
            if (gentle) {
                c.m_20256_(Vec3.f_82478_);
                // Players are moved through their network connection; other entities are
                // positioned directly.
                if (c instanceof ServerPlayer cp) {
                    cp.f_8906_.m_9774_(spot.f_82479_, spot.f_82480_, spot.f_82481_, cp.m_146908_(), cp.m_146909_());
                } else {
                    c.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, c.m_146908_(), c.m_146909_());
                }
                if (p != null) {
                    p.m_9236_().m_6263_(null, spot.f_82479_, spot.f_82480_, spot.f_82481_,
                        SoundEvents.f_11675_, SoundSource.PLAYERS, 0.8f, 0.8f);
                }
            }
        }
    }

    /** Put a carried block back down near {@code at}, or drop it as items. */
    static void placeOrDrop(ServerLevel level, CarriedBlockEntity b, Vec3 at, @Nullable Player by) {
        BlockState s = b.block();
        // Its water stayed where it was lifted, so it comes down without it.
        if (s.m_61138_(BlockStateProperties.f_61362_))
            s = s.m_61124_(BlockStateProperties.f_61362_, false);
        // Tries the rounded spot 0.2 above at, then one above, then one below. The first spot that
        // is replaceable, where the state can survive and, when a player is given, that they may
        // break wins.
        BlockPos base = BlockPos.m_274561_(at.f_82479_, at.f_82480_ + 0.2, at.f_82481_);
        for (BlockPos pos : new BlockPos[]{base, base.m_7494_(), base.m_7495_()}) {
            if (level.m_8055_(pos).m_247087_() && s.m_60710_(level, pos)
                && (by == null || WorldSafety.mayBreak(level, pos, by))) { // never place into a protected spot
                level.m_46597_(pos, s);
                SoundType sound = s.m_60827_();
                level.m_5594_(null, pos, sound.m_56777_(), SoundSource.BLOCKS, 1.0f, sound.m_56774_() * 0.8f);
                b.m_146870_();
                return;
            }
        }
        // If no candidate fits, the block drops as items at base. A null player skips the
        // protection check.
        Block.m_49950_(s, level, base);
        b.m_146870_();
    }

    /**
     * Mobs without a snapshot are left untouched.
     */
    private static void restoreAi(Entity c) {
        // consume the snapshot so a later lift takes a fresh one
        if (c instanceof Mob m && m.getPersistentData().m_128441_(NOAI_KEY)) {
            m.m_21557_(m.getPersistentData().m_128471_(NOAI_KEY));
            m.getPersistentData().m_128473_(NOAI_KEY);
        }
    }

    // ----- throw ----------------------------------------------------------

    private static void throwLoad(ServerPlayer p, Load l) {
        Entity c = l.carried;
        // Same teardown as release, but the load is always dismounted and then repositioned for
        // launch.
        l.handle.releasing = true;
        c.m_8127_();
        l.handle.m_20153_();
        l.handle.m_146870_();

        Vec3 look = p.m_20154_();
        // heavier loads (relative to the limit) fly slower
        double ratio = l.weight / limit(p);
        // Example: tier 4 with ratio 0.5 gives (1 + 1.8) × 0.95 = 2.66. The factor is capped at
        // 1.25 for light loads and floored at 0.55 once the ratio passes about 1.17.
        double power = (1.0 + 0.45 * strength(p)) * Mth.m_14008_(1.25 - 0.6 * ratio, 0.55, 1.25);
        Vec3 start = p.m_146892_().m_82549_(look.m_82490_(0.9 + c.m_20205_() * 0.5))
            .m_82492_(0.0, c.m_20206_() * 0.5, 0.0); // chest, not eyes
        // don't start the throw inside a wall
        if (!c.m_9236_().m_45756_(c, c.m_20191_().m_82383_(start.m_82546_(c.m_20182_()))))
            start = c.m_20182_();
        // A fixed 0.12 upward component is added to the look direction.
        Vec3 v = look.m_82490_(power).m_82520_(0.0, 0.12, 0.0);
        if (c instanceof ServerPlayer cp) {
            cp.f_8906_.m_9774_(start.f_82479_, start.f_82480_, start.f_82481_, cp.m_146908_(), cp.m_146909_());
        } else {
            c.m_7678_(start.f_82479_, start.f_82480_, start.f_82481_, c.m_146908_(), c.m_146909_());
        }

        // Blocks handle their own flight through launch; other entities are tracked in THROWN.
        if (c instanceof CarriedBlockEntity b) {
            b.launch(p, v);
        } else {
            restoreAi(c); // a mob without AI does not travel
            c.m_20256_(v);
            c.f_19864_ = true;
            // tracked until it hits something or lands
            THROWN.put(c.m_20148_(), new Thrown(c, p.m_20148_()));
        }

        ServerLevel level = p.m_284548_();
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.0f, 0.6f);
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11893_, SoundSource.PLAYERS, 0.8f, 1.4f);
        // Animation byte 2 plays the throw for everyone tracking the carrier.
        MetroNet.toTracking(p, new MetroNet.CarryAnim(p.m_19879_(), (byte) 2));
    }

    /**
     * Thrown entities damage living things they fly into and take an
     * impact when they hit something, land, or after 120 ticks.
     */
    private static void tickThrown(MinecraftServer server) {
        java.util.Iterator<Thrown> it = THROWN.values().iterator();
        while (it.hasNext()) {
            Thrown t = it.next();
            Entity e = t.entity;
            // A removed or dead entity stops being tracked, with its AI restored.
            if (e.m_213877_() || !e.m_6084_()) {
                restoreAi(e);
                it.remove();
                continue;
            }
            t.ticks++;
            ServerLevel level = (ServerLevel) e.m_9236_();
            // The thrower is looked up in the entity's level; if they are not found there, damage
            // falls back to an unattributed source.
            Player by = level.m_46003_(t.thrower);
            double speed = Math.max(e.m_20184_().m_82553_(), t.lastSpeed * 0.9); // a hard stop shouldn't erase the impact

            boolean hit = false;
            // No hits above speed 0.5 are checked on the first tick.
            if (speed > 0.5 && t.ticks > 1) {
                // Every qualifying living entity in the box grown by 0.25 is hit in the same tick.
                // The thrower and entities held on a handle are skipped.
                for (Entity o : level.m_45933_(e, e.m_20191_().m_82400_(0.25))) {
                    if (o instanceof LivingEntity le && o != by && le.m_6084_()
                        && !(o.m_20202_() instanceof CarryHandle) && !e.m_20363_(o)) {
                        le.m_6469_(by != null ? level.m_269111_().m_269075_(by)
                            : level.m_269111_().m_269264_(),
                            damage(speed));
                        // Knockback is 0.7 × speed, capped at 2.0, pushed along the thrown
                        // entity's motion.
                        le.m_147240_(Math.min(2.0, speed * 0.7),
                            -e.m_20184_().f_82479_, -e.m_20184_().f_82481_);
                        hit = true;
                    }
                }
            }
            // Landing counts only after tick 2.
            boolean landed = t.ticks > 2 && (e.f_19862_
                || e.f_19863_ || e.m_20096_() || e.m_20069_());
            // Tracking ends on a hit, a landing or after 120 ticks; impact damage applies only
            // above speed 0.5.
            if (hit || landed || t.ticks > 120) {
                if (speed > 0.5) impact(level, e, by, speed);
                restoreAi(e);
                it.remove();
            } else {
                t.lastSpeed = e.m_20184_().m_82553_();
                if (t.ticks % 2 == 0) {
                    level.m_8767_(ParticleTypes.f_123796_, e.m_20185_(),
                        e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_(), 1, 0.1, 0.1, 0.1, 0.0);
                }
            }
        }
    }

    /**
     * Example: speed 2.66 gives 13.3; the 30 cap is reached at speed 6.0.
     */
    private static float damage(double speed) {
        return (float) Math.min(30.0, speed * 5.0);
    }

    /**
     * The thrown entity itself takes the impact. Living and non-living entities differ only in the
     * fallback damage source when no thrower is found.
     */
    private static void impact(ServerLevel level, Entity e, @Nullable Player by, double speed) {
        if (e instanceof LivingEntity le) {
            le.m_6469_(by != null ? level.m_269111_().m_269075_(by) : level.m_269111_().m_269515_(), damage(speed));
        } else {
            e.m_6469_(by != null ? level.m_269111_().m_269075_(by) : level.m_269111_().m_269264_(), damage(speed));
        }
        BlockPos below = e.m_20183_().m_7495_();
        BlockState ground = level.m_8055_(below);
        // Ground particles appear only when the block below is not air.
        if (!ground.m_60795_()) level.m_8767_(new BlockParticleOption(
            ParticleTypes.f_123794_, ground), e.m_20185_(), e.m_20186_() + 0.1, e.m_20189_(),
            30, e.m_20205_() * 0.6, 0.1, e.m_20205_() * 0.6, 0.15);
        level.m_8767_(ParticleTypes.f_123813_, e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5,
            e.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
        level.m_6263_(null, e.m_20185_(), e.m_20186_(), e.m_20189_(), SoundEvents.f_11908_, SoundSource.PLAYERS, 1.4f, 0.7f);
        // An extra sound plays for impacts faster than 1.5.
        if (speed > 1.5) {
            level.m_6263_(null, e.m_20185_(), e.m_20186_(), e.m_20189_(), SoundEvents.f_12599_, SoundSource.PLAYERS, 0.8f, 0.6f);
        }
    }

    /** Highest copper rate among the carried thing's items; 0 when
     *  nothing is carried. */
    public static int copperRate(Player p) {
        // Blocks are scored as their item, players by every inventory slot, other living entities
        // by equipment slots, and anything else scores 0.
        Load l = LOADS.get(p.m_20148_());
        if (l == null) return 0;
        Entity c = l.carried;
        int rate = 0;
        if (c instanceof CarriedBlockEntity b) {
            return CopperCarry.itemRate(
                new ItemStack(b.block().m_60734_()));
        } else if (c instanceof Player cp) {
            for (int i = 0; i < cp.m_150109_().m_6643_(); i++) {
                rate = Math.max(rate, CopperCarry.itemRate(cp.m_150109_().m_8020_(i)));
            }
        } else if (c instanceof LivingEntity le) {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                rate = Math.max(rate, CopperCarry.itemRate(le.m_6844_(slot)));
            }
        }
        return rate;
    }

    @SubscribeEvent
    public static void onMount(EntityMountEvent event) {
        // Only dismounts on the server are considered.
        if (!event.isDismounting() || event.getLevel().m_5776_()) return;
        // Handles marked releasing are torn down on purpose and let the dismount through.
        if (!(event.getEntityBeingMounted() instanceof CarryHandle h) || h.releasing) return;
        // Only a live, sneaking player is held; other dismounts go ahead.
        if (!(event.getEntityMounting() instanceof Player rider
                && rider.m_6084_() && rider.m_6144_())) return;
        event.setCanceled(true); // a carried player can't sneak off the handle
    }

    /** The handle is going away under a carry: let go of everything it holds. */
    static void orphan(CarryHandle h) {
        // Entries for this handle are dropped first, so the tick loop does not release them a
        // second time.
        LOADS.entrySet().removeIf(e -> e.getValue().handle == h);
        h.releasing = true; // planned teardown, not a dismount
        // Iterates a copy because each dismount changes the passenger list.
        for (Entity c : java.util.List.copyOf(h.m_20197_())) {
            c.m_8127_();
            restoreAi(c);
        }
        h.m_146870_();
    }

    // ----- lifecycle ------------------------------------------------------

    private static void dropAll(ServerPlayer p) {
        // Always a gentle release, so the load is set down rather than left mid-air.
        Load l = LOADS.remove(p.m_20148_());
        if (l != null) release(p, l, true);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // A logged-out carrier's load is set down before the player leaves.
        if (event.getEntity() instanceof ServerPlayer p) dropAll(p);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Fires for every living death, but only server players drop loads here; a dead carried
        // mob is released by the tick check.
        if (event.getEntity() instanceof ServerPlayer p) dropAll(p);
    }

    @SubscribeEvent
    public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // A load cannot follow the carrier across dimensions, so it is set down first.
        if (event.getEntity() instanceof ServerPlayer p) dropAll(p);
    }

    @SubscribeEvent
    public static void onStopping(ServerStoppingEvent event) {
        // Iterates a copy of the keys because entries are removed inside the loop; the carrier may
        // be null if offline.
        for (UUID id : List.copyOf(LOADS.keySet())) {
            ServerPlayer p = event.getServer().m_6846_().m_11259_(id);
            Load l = LOADS.remove(id);
            if (l != null) release(p, l, true);
        }
        // Thrown mobs get their AI snapshot back before tracking is cleared.
        for (Thrown t : THROWN.values()) restoreAi(t.entity);
        THROWN.clear();
    }

    /** Force-release whatever the player is carrying. */
    public static void drop(ServerPlayer p) {
        // Public entry point that performs the same gentle release as logout and death.
        dropAll(p);
    }
}
