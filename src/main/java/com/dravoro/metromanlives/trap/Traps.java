/*
 * Tracks which entities are held by a net and applies the effects through Forge event handlers.
 * ensnare spawns or resets a NetEntity and records its id in NETTED, keyed by the target's UUID.
 * isNetted reads that map so the attack, item-use, block-use and left-click handlers can cancel
 * actions by netted players. For MetroMan players, nets and copper bars feed burn and cutFlight,
 * which raise scoreboard values through the objective, get and add helpers. carryRate combines the
 * worn net's rate with the tiers of nearby bars, and the login and logout handlers clear
 * per-player leftovers.
 */
package com.dravoro.metromanlives.trap;

import com.dravoro.metromanlives.darts.Knockout;
import com.dravoro.metromanlives.dust.DustCloud;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Nets and copper bars: who is netted, what a netted entity may not do, and how nets and bars
 * hurt MetroMan.
 */
@Mod.EventBusSubscriber(modid = "metromanlives")
public final class Traps {
    /**
     * Holds only static state and handlers, so no instance is ever made.
     */
    private Traps() {}
    /** entity UUID -> NetEntity id, for every entity currently netted. */
    static final Map<UUID, Integer> NETTED = new ConcurrentHashMap<>();
    /** Carry rate when standing right at copper bars, by tier. */
    private static final int[] BAR_CONTACT = { 24, 125, 250 };
    /** Carry rate when copper bars are nearby but not touching, by tier. */
    private static final int[] BAR_NEAR = { 12, 62, 125 };
    /** Poison added when MetroMan punches copper bars, by tier. */
    private static final int[] BAR_PUNCH_POISON = { 600, 1500, 3000 };

    /**
     * Game time of each MetroMan player's last counted bar punch, keyed by UUID; written by the
     * left-click handler and removed on logout.
     */
    private static final Map<UUID, Long> lastPunch = new HashMap<>();

    /** A player carrying the "mm" tag. */
    public static boolean isMetroMan(Entity e) {
        return e instanceof Player && e.m_19880_().contains("mm");
    }

    /**
     * Checks only for a key in NETTED; the stored net id is not looked up here.
     */
    public static boolean isNetted(Entity e) {
        return NETTED.containsKey(e.m_20148_());
    }

    /** Nets the target, or resets the net it already wears. */
    public static void ensnare(LivingEntity target, NetType type, @Nullable Entity owner) {
        // Returns early unless the target's level is a ServerLevel, which also supplies the level
        // used below to find, spawn and sound the net.
        if (!(target.m_9236_() instanceof ServerLevel level) || target.m_5833_()) return;

        // A stored id whose entity can't be found, or isn't a NetEntity for which m_213877_ is
        // false, falls through to spawning a fresh net, and the new id overwrites the stale entry.
        Integer prev = NETTED.get(target.m_20148_());
        Entity existing = prev == null ? null : level.m_6815_(prev);
        if (existing instanceof NetEntity net && !net.m_213877_()) {
            net.reset(target, type);
        } else {
            NetEntity net = new NetEntity(level, target, type);
            level.m_7967_(net);
            // Recording the id after spawning lets isNetted, carryRate and the shears handler find
            // this net.
            NETTED.put(target.m_20148_(), net.m_19879_());
        }

        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_11745_, SoundSource.PLAYERS, 1.0f, 0.7f);
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_11940_, SoundSource.PLAYERS, 0.6f, 0.6f);

        // Only player targets get the action-bar message and the MetroMan effects; other living
        // targets still get the sounds and the dust or anchor extras below.
        if (target instanceof ServerPlayer sp) {
            sp.m_5661_(Component.m_237113_("You're caught in a " + niceName(type) + "!")
                    .m_130940_(ChatFormatting.RED), true);
            if (isMetroMan(sp)) {
                // Poison is 16 times the net's rate and radiation equals the rate, so a rate of 10
                // would add 160 poison and 10 radiation, within the caps in burn.
                burn(sp, type.rate * 16, type.rate);
                cutFlight(sp, 24);
            // Shock nets call Knockout.shrapnelHit only for MetroMan players, since this sits
            // inside that check.
            if (type == NetType.SHOCK) Knockout.shrapnelHit(sp, 2, 2);
            }
        }
        if (type == NetType.DUST) {
            // The dust burst is centred above the target's position by 0.6 times m_20206_, for any
            // target type.
            DustCloud.burst(level,
                    target.m_20182_().m_82520_(0, target.m_20206_() * 0.6, 0), 120, 0.22);
        }
        if (type == NetType.ANCHOR && !target.m_20096_())
            level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                    SoundEvents.f_11668_, SoundSource.PLAYERS, 0.6f, 0.5f);
    }

    /**
     * The switch expression names every NetType constant with no default, so a new constant
     * without a case here stops it compiling.
     */
    private static String niceName(NetType t) {
        return switch (t) {
            case COPPER -> "copper net";
            case COMPRESSED -> "compressed copper net";
            case SUPER -> "super compressed copper net";
            case SHOCK -> "shock net";
            case DUST -> "dust net";
            case ANCHOR -> "anchor net";
        };
    }

    /**
     * Carry rate for this player: the highest rate among the net he wears and any copper bars
     * near him.
     */
    public static int carryRate(ServerPlayer p) {
        // Starts at 0, so a player with no net and no bars nearby gets 0.
        int rate = 0;
        Integer id = NETTED.get(p.m_20148_());
        if (id != null && p.m_9236_().m_6815_(id) instanceof NetEntity net)
            rate = net.netType().rate;

        // scan a small box around the player for copper bars
        BlockPos c = p.m_20183_();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // Scans 294 positions: a 7 by 7 area from one block below to four above the player's
        // block. Each bars block can only raise the result. Contact means within one block on both
        // horizontal axes and at most two blocks up, so tier-1 bars at dx=2 give BAR_NEAR[1]=62,
        // while the same bars at dx=1, dy=0 give 125.
        for (int dy = -1; dy <= 4; dy++)
            for (int dx = -3; dx <= 3; dx++)
                for (int dz = -3; dz <= 3; dz++) {
                    BlockState s = p.m_9236_().m_8055_(m.m_122178_(c.m_123341_() + dx, c.m_123342_() + dy, c.m_123343_() + dz));
                    if (s.m_60734_() instanceof CopperBarsBlock bars) {
                        boolean touching = Math.abs(dx) <= 1 && Math.abs(dz) <= 1 && dy <= 2;
                        // bars.tier must be 0, 1 or 2 to index these three-element tables.
                        rate = Math.max(rate, touching ? BAR_CONTACT[bars.tier] : BAR_NEAR[bars.tier]);
                    }
                }
        return rate;
    }

    /** Adds poison and radiation scores, unless the player is creative, spectating or has a positive "mmi" score. */
    static void burn(ServerPlayer p, int poison, int radiation) {
        // Returns without effect when m_7500_ or m_5833_ is true, or when the mmi score is above
        // zero.
        if (p.m_7500_() || p.m_5833_()) return;
        Scoreboard sb = p.m_36329_();
        if (get(sb, p, "mmi") > 0) return;
        // Poison is added even when zero or negative and is capped at 50,000; radiation is added
        // only when positive and is capped at 10,000.
        add(sb, p, "mmp", poison, 50_000);
        if (radiation > 0) add(sb, p, "mmr", radiation, 10_000);
    }

    /** Raises the "mmf" score to at least the given passes and tags the player with "mm_cpf". */
    static void cutFlight(ServerPlayer p, int passes) {
        Scoreboard sb = p.m_36329_();
        // The objective helper creates mmf on first use, so the score lookup always has an
        // objective.
        Score s = sb.m_83471_(p.m_6302_(), objective(sb, "mmf"));
        // Only ever raises the score: an existing 30 stays 30 when called with 24, while 5 becomes
        // 24; the tag is added on every call.
        if (s.m_83400_() < passes) s.m_83402_(passes);
        p.m_20049_("mm_cpf");
    }

    // --- containment mechanics ---

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        // Each containment handler acts only when the level's f_46443_ flag is false, and tests
        // netting through isNetted.
        if (!event.getEntity().m_9236_().f_46443_ && isNetted(event.getEntity()))
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onUseItem(PlayerInteractEvent.RightClickItem event) {
        if (!event.getLevel().f_46443_ && isNetted(event.getEntity())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    @SubscribeEvent
    public static void onUseBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!event.getLevel().f_46443_ && isNetted(event.getEntity())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        Player p = event.getEntity();
        if (event.getLevel().f_46443_) return;
        // Netted players can't left-click blocks at all, so the bar punch below is reached only by
        // players who are not netted.
        if (isNetted(p)) { event.setCanceled(true); return; }
        if (event.getLevel().m_8055_(event.getPos()).m_60734_() instanceof CopperBarsBlock bars
                && p instanceof ServerPlayer sp && isMetroMan(sp)) {
            long now = sp.m_9236_().m_46467_();
            Long last = lastPunch.get(sp.m_20148_());
            // A punch within 8 ticks of the last counted one is ignored without updating the
            // stored time, so punches at ticks 100, 105 and 108 count at 100 and 108.
            if (last != null && now - last < 8) return; // cooldown so a held click doesn't multiply
            lastPunch.put(sp.m_20148_(), now);
            // Radiation is a twentieth of the poison, so tier 2 adds 3000 poison and 150
            // radiation.
            burn(sp, BAR_PUNCH_POISON[bars.tier], BAR_PUNCH_POISON[bars.tier] / 20);
            cutFlight(sp, 12);
            sp.m_5661_(Component.m_237113_("The copper bars burn your hands!")
                    .m_130938_(s -> s.m_178520_(0xB87333)), true);
            sp.m_9236_().m_5594_(null, event.getPos(), SoundEvents.f_11937_, SoundSource.PLAYERS, 0.6f, 1.4f);
        }
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        if (event.getState().m_60734_() instanceof CopperBarsBlock bars
                && isMetroMan(event.getEntity())) {
            // For MetroMan only, tier 0 halves the break speed, tier 1 cuts it to a tenth, and any
            // other tier cancels the event.
            switch (bars.tier) { case 0 -> event.setNewSpeed(event.getNewSpeed() * 0.5f); case 1 -> event.setNewSpeed(event.getNewSpeed() * 0.1f); default -> event.setCanceled(true); }
        }
    }

    @SubscribeEvent
    public static void onInteractEntity(PlayerInteractEvent.EntityInteract event) {
        // Shears cut the net off a netted entity, as long as the user is not netted himself.
        if ((Object) event.getItemStack().m_41720_() instanceof ShearsItem
                && event.getTarget() instanceof LivingEntity t && NETTED.containsKey(t.m_20148_())
                && !isNetted(event.getEntity())) {
            // Only the non-client side snips the net and uses one durability, which also makes the
            // ServerLevel cast hold.
            if (!event.getLevel().f_46443_ && event.getLevel().m_6815_(NETTED.get(t.m_20148_())) instanceof NetEntity net) {
                net.snip((ServerLevel) event.getLevel(), t);
                event.getItemStack().m_41622_(1, event.getEntity(), pl -> pl.m_21190_(event.getHand()));
            }
            // Cancelling with SUCCESS happens on both sides whenever shears meet a netted target,
            // so the target's normal interaction is skipped.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drop the net mapping and the punch cooldown for the leaving player.
        NETTED.remove(event.getEntity().m_20148_());
        lastPunch.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Clear any leftover net hold modifier on movement speed.
        AttributeInstance speed = event.getEntity().m_21051_(Attributes.f_22279_);
        if (speed != null) speed.m_22120_(NetEntity.HOLD_ID);
    }

    // --- score helpers ---
    private static Objective objective(Scoreboard sb, String name) {
        Objective o = sb.m_83477_(name);
        // Creates the objective on first use with criteria f_83588_ and integer display, so score
        // writes never target a missing objective.
        if (o == null) o = sb.m_83436_(name, ObjectiveCriteria.f_83588_, Component.m_237113_(name), ObjectiveCriteria.RenderType.INTEGER);
        return o;
    }

    private static int get(Scoreboard sb, ServerPlayer p, String name) {
        Objective o = sb.m_83477_(name);
        // Returns 0 when the objective doesn't exist or the player has no score in it, so a
        // missing mmi score never blocks burn.
        return o != null && sb.m_83461_(p.m_6302_(), o) ? sb.m_83471_(p.m_6302_(), o).m_83400_() : 0;
    }

    private static void add(Scoreboard sb, ServerPlayer p, String name, int amount, int cap) {
        Score s = sb.m_83471_(p.m_6302_(), objective(sb, name));
        // Sums in long arithmetic so a large amount can't wrap before the cap applies; 49,900 plus
        // 600 with a cap of 50,000 stores 50,000. There is no lower bound.
        s.m_83402_((int) Math.min(cap, (long) s.m_83400_() + amount));
    }

}
