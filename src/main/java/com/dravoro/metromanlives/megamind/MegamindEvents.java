/*
 * Runs Megamind state on the server tick and on player events. Two in-memory countdown maps, one
 * for dust and one for hurt glitch, decrement each tick and add or drop a matching entity tag. A
 * Titan timer stored in persistent data counts down while the player is alive, is mirrored to a
 * tag, and on expiry removes the borrowed Metro Man power by command. Players tagged "mega" slowly
 * regenerate, and each player's look byte is broadcast only when it changes. Login, logout,
 * respawn and server stop clear the in-memory state, and newcomers are sent every nonzero look.
 */
package com.dravoro.metromanlives.megamind;

import com.dravoro.metromanlives.mech.CopperMechEntity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Megamind server state: dust, glitch and Titan timers, disguises and look syncing. */
@Mod.EventBusSubscriber(modid = "metromanlives")
public final class MegamindEvents {
    static final String DUSTED = "mm_dusted";
    static final String GLITCH = "mega_glitch";
    private static final int GLITCH_TICKS = 60;
    /**
     * Remaining dust ticks per player UUID; held only in memory, so it is never saved with the
     * world.
     */
    private static final Map<UUID, Integer> FORGOT = new HashMap<>();
    private static final Map<UUID, Integer> GLITCHED = new HashMap<>();
    /**
     * Last look byte broadcast per player; a missing entry means clients are assumed to show look
     * 0.
     */
    private static final Map<UUID, Byte> SENT = new HashMap<>();
    static final String TITAN = "MegaTitanTicks";
    static final String TITAN_TAG = "mm_titan";
    private static final String MM_POWER = "metromanlives:the_savoir_of_metrosity";

    private MegamindEvents() {
    }

    /** Sets the Titan timer, replacing any time left. */
    static void startTitan(ServerPlayer p, int ticks) {
        // A plain write, so a short dose overwrites a longer remaining time.
        p.getPersistentData().m_128405_(TITAN, ticks);
    }

    /** Clears the timer and removes the borrowed Metro Man power. */
    private static void endTitan(MinecraftServer server, ServerPlayer p) {
        p.getPersistentData().m_128473_(TITAN);
        // Runs as the server at permission level 4 with suppressed output, naming the player by
        // profile name.
        server.m_129892_().m_230957_(
                server.m_129893_().m_81324_().m_81325_(4),
                "superpower remove " + MM_POWER + " " + p.m_36316_().getName());
        p.m_5661_(Component.m_237113_("The Titan serum wears off.")
                .m_130940_(ChatFormatting.GRAY), false);
    }

    public static void forget(ServerPlayer p, int ticks) {
        // Merging with max keeps the longer timer: with 100 ticks left, forget(p, 40) leaves 100.
        // The tag is added at once rather than waiting for the next tick.
        FORGOT.merge(p.m_20148_(), ticks, Math::max);
        p.m_20049_(DUSTED);
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        // Damage to a copper mech counts as a hit on its controlling passenger when that is a
        // server player.
        ServerPlayer hit = event.getEntity() instanceof ServerPlayer p ? p
                : event.getEntity() instanceof CopperMechEntity mech && mech.m_6688_() instanceof ServerPlayer pilot ? pilot : null;
        // Zero-damage hits do not glitch; put() resets the timer to the full 60 ticks on every hit
        // instead of stacking.
        if (hit != null && hit.m_19880_().contains("mega") && event.getAmount() > 0.0F) {
            GLITCHED.put(hit.m_20148_(), GLITCH_TICKS);
            hit.m_20049_(GLITCH);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase, so the work runs once per server tick.
        if (event.phase != TickEvent.Phase.END)
            return;
        MinecraftServer server = event.getServer();
        count(server, FORGOT, DUSTED, true);
        count(server, GLITCHED, GLITCH, false);
        // Iterates a copy of the player list, so the commands run by endTitan cannot disturb the
        // loop.
        for (ServerPlayer p : List.copyOf(server.m_6846_().m_11314_())) {
            // Heals 1 health every 60 ticks of the player's own tick count, and only while below
            // max.
            if (p.m_19880_().contains("mega") && p.m_6084_() && p.f_19797_ % 60 == 0 && p.m_21223_() < p.m_21233_())
                p.m_5634_(1.0F);
            int titan = p.getPersistentData().m_128451_(TITAN);
            // The timer pauses while the player is dead. At 1 the timer ends instead of storing 0,
            // and endTitan removes the key so getInt reads 0.
            if (titan > 0 && p.m_6084_()) {
                if (titan == 1)
                    endTitan(server, p);
                else
                    p.getPersistentData().m_128405_(TITAN, titan - 1);
            }
            // The tag mirrors the timer.
            boolean titanNow = p.getPersistentData().m_128451_(TITAN) > 0;
            // Checked every tick, so the tag also follows timers that were set, copied on clone or
            // cleared elsewhere.
            if (titanNow != p.m_19880_().contains(TITAN_TAG)) {
                if (titanNow)
                    p.m_20049_(TITAN_TAG);
                else
                    p.m_20137_(TITAN_TAG);
            }
            HoloDisguise.tick(p);
            byte look = lookOf(p);
            Byte old = SENT.get(p.m_20148_());
            // A first send happens only for a nonzero look, since clients already assume 0.
            if (old == null ? look != 0 : old != look) {
                SENT.put(p.m_20148_(), look);
                MegamindNet.sendToAll(p.m_20148_(), look);
            }
        }
    }

    /**
     * 0 for players without "mega", 2 when also tagged "mega_bigblue" or "mega_disguised",
     * otherwise 1.
     */
    private static byte lookOf(Player p) {
        if (!p.m_19880_().contains("mega"))
            return 0;
        return (byte) (p.m_19880_().contains("mega_bigblue") || p.m_19880_().contains("mega_disguised") ? 2 : 1);
    }

    /**
     * Each entry loses one tick. An entry whose player is offline or dead, or that would reach 0,
     * is removed. For example, a value of 1 gives left 0, so the entry goes and the tag is removed
     * if the player is online. With holdTag, the tag is re-added every tick while counting.
     */
    private static void count(MinecraftServer server, Map<UUID, Integer> timers, String tag, boolean holdTag) {
        if (timers.isEmpty())
            return;
        Iterator<Map.Entry<UUID, Integer>> it = timers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> e = it.next();
            ServerPlayer p = server.m_6846_().m_11259_(e.getKey());
            int left = e.getValue() - 1;
            if (p != null && p.m_6084_() && left > 0) {
                e.setValue(left);
                if (holdTag)
                    p.m_20049_(tag);
            } else {
                it.remove();
                if (p != null)
                    p.m_20137_(tag);
            }
        }
    }

    private static void clear(Player player) {
        FORGOT.remove(player.m_20148_());
        GLITCHED.remove(player.m_20148_());
        player.m_20137_(GLITCH);
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        clear(event.getEntity());
        // Send the newcomer every current look and disguise right away.
        if (event.getEntity() instanceof ServerPlayer joined) {
            // Looks of 0 are skipped because the newcomer already assumes 0 for everyone.
            SENT.forEach((id, look) -> {
                if (look != 0)
                    MegamindNet.sendTo(joined, id, look);
            });
            HoloDisguise.sendAllTo(joined);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        clear(event.getEntity());
        // Only players with an entry were ever broadcast, so only they need a reset to 0 sent to
        // the others.
        if (SENT.remove(event.getEntity().m_20148_()) != null)
            MegamindNet.sendToAll(event.getEntity().m_20148_(), (byte) 0);
        HoloDisguise.forget(event.getEntity().m_20148_());
    }

    /** Shows the disguise's name in place of the player's. */
    @SubscribeEvent
    public static void onNameFormat(PlayerEvent.NameFormat event) {
        String name = HoloDisguise.nameOf(event.getEntity());
        if (name != null)
            event.setDisplayname(Component.m_237113_(name));
    }

    /** Carries the Titan timer over death. */
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        // getInt gives 0 when the key is absent, so only a running timer is copied to the new
        // player.
        int titan = event.getOriginal().getPersistentData().m_128451_(TITAN);
        if (titan > 0)
            event.getEntity().getPersistentData().m_128405_(TITAN, titan);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        clear(event.getEntity());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // The maps are static, so they would otherwise carry over into the next server started in
        // the same process.
        SENT.clear();
        HoloDisguise.clearAll();
        FORGOT.clear();
        GLITCHED.clear();
    }
}
