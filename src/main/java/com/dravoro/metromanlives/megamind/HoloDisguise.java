package com.dravoro.metromanlives.megamind;

import com.dravoro.metromanlives.Curio;
import com.dravoro.metromanlives.ModSounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

import org.joml.Vector3f;

/**
 * Holographic disguises worn through the Holo-Watch. The chosen disguise is stored in the
 * player's persistent data and applied every tick; losing the watch or no longer being
 * Megamind clears it.
 */
public final class HoloDisguise {
    private HoloDisguise() {}

    // --- disguise kinds ---

    public static final byte NONE = 0;
    public static final byte BERNARD = 1;
    public static final byte METRO_MAN = 2;
    public static final byte PLAYER = 3;
    public static final byte WARDEN = 4;

    // --- scoreboard tags ---

    /** Scoreboard tag set while the player is shown as a hologram. */
    static final String TAG = "mega_disguised";

    // --- player-data keys ---

    private static final String KEY = "MegaDisguise";

    /** Blue hologram dust burst shown whenever the disguise changes. */
    private static final DustParticleOptions HOLO_DUST =
            new DustParticleOptions(new Vector3f(0.35f, 0.75f, 1f), 1.1f);

    /** What the world currently sees, server side. */
    private static final Map<UUID, MegamindNet.Disguise> SHOWN = new HashMap<>();

    /** Is the watch actually being worn? In a bracelet slot (Curios) or held in hand. */
    static boolean wearing(Player p) {
        // Either hand counts, so the watch works without Curios installed; the Curios slots are
        // only asked when neither hand holds it.
        Item watch = ModMegamind.HOLO_WATCH.get();
        if (p.m_21205_().m_150930_(watch) || p.m_21206_().m_150930_(watch)) {
            return true; // holding it counts as wearing it
        }
        return Curio.wearing(p, watch);
    }

    /** The server-side remembered choice (what this Megamind wants to be seen as). */
    static MegamindNet.Disguise chosen(Player p) {
        // A missing key gives back an empty tag, which is read as no disguise.
        CompoundTag t = p.getPersistentData().m_128469_(KEY);
        if (t.m_128456_()) {
            return MegamindNet.Disguise.NONE;
        }
        // Older or partial data without a Target falls back to the nil UUID, matching the built-in
        // disguises that have no target.
        return new MegamindNet.Disguise(t.m_128445_("Kind"),
                t.m_128403_("Target") ? t.m_128342_("Target") : Util.f_137441_,
                t.m_128461_("Name"));
    }

    private static void setChosen(Player p, MegamindNet.Disguise d) {
        // Clearing removes the key entirely, so chosen() sees an empty tag and returns NONE.
        if (d.none()) {
            p.getPersistentData().m_128473_(KEY);
            return;
        }
        CompoundTag t = new CompoundTag();
        t.m_128344_("Kind", d.kind());
        t.m_128362_("Target", d.target());
        t.m_128359_("Name", d.name());
        p.getPersistentData().m_128365_(KEY, t);
    }

    /** Whether the player's scoreboard tags allow putting on this disguise. */
    static boolean allowed(Player p, byte kind) {
        if (kind == NONE) {
            return true;
        }
        // Bernard and the Warden need the first unlock tag; Metro Man and player copies need the
        // second.
        String needed = (kind == BERNARD || kind == WARDEN) ? "mega_disguise1" : "mega_disguise2";
        return p.m_19880_().contains(needed);
    }

    // --- the menu ---

    /** Build the disguise list (with per-entry permission) and send it to the player. */
    static void openMenu(ServerPlayer p) {
        if (!ModMegamind.isMegamind(p)) {
            p.m_5661_(Component.m_237113_("Only Megamind knows how to work the Holo-Watch.")
                    .m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        if (!wearing(p)) {
            p.m_5661_(Component.m_237113_("Put on your Holo-Watch first.")
                    .m_130940_(ChatFormatting.AQUA), true);
            return;
        }
        List<MegamindNet.Option> options = new ArrayList<>();
        // The "no disguise" entry is always first and always allowed, so the player can take off
        // any disguise even after losing an unlock.
        options.add(new MegamindNet.Option(MegamindNet.Disguise.NONE, true));
        options.add(new MegamindNet.Option(
                new MegamindNet.Disguise(BERNARD, Util.f_137441_, "Bernard"), allowed(p, BERNARD)));
        options.add(new MegamindNet.Option(
                new MegamindNet.Disguise(WARDEN, Util.f_137441_, "The Warden"), allowed(p, WARDEN)));
        options.add(new MegamindNet.Option(
                new MegamindNet.Disguise(METRO_MAN, Util.f_137441_, "Metro Man"), allowed(p, METRO_MAN)));
        // The list is copied so removing the caller and sorting do not touch the server's live
        // player list.
        List<ServerPlayer> others = new ArrayList<>(p.f_8924_.m_6846_().m_11314_());
        others.remove(p);
        // Sorted case-insensitively by profile name so the menu order is stable between openings.
        others.sort(Comparator.comparing(o -> o.m_36316_().getName(), String.CASE_INSENSITIVE_ORDER));
        boolean players = allowed(p, PLAYER);
        for (ServerPlayer o : others) {
            options.add(new MegamindNet.Option(new MegamindNet.Disguise(PLAYER, o.m_20148_(),
                    o.m_36316_().getName()), players));
        }
        MegamindNet.sendOptions(p, new MegamindNet.Options(chosen(p), options));
    }

    /** A menu pick/clear: re-checked server side (locked entries are rejected). */
    static void choose(ServerPlayer p, byte kind, UUID target) {
        // Every check from openMenu is repeated here because the packet can arrive from a client
        // with any kind or target; kinds outside 0..4 are ignored.
        if (!ModMegamind.isMegamind(p) || !wearing(p) || kind < NONE || kind > WARDEN
                || !allowed(p, kind)) {
            return;
        }
        MegamindNet.Disguise d;
        switch (kind) {
            case BERNARD -> d = new MegamindNet.Disguise(BERNARD, Util.f_137441_, "Bernard");
            case WARDEN -> d = new MegamindNet.Disguise(WARDEN, Util.f_137441_, "The Warden");
            case METRO_MAN -> d = new MegamindNet.Disguise(METRO_MAN, Util.f_137441_, "Metro Man");
            case PLAYER -> {
                // The target is looked up again by UUID and the name is taken from the live
                // player, so the stored name is never taken from the client.
                ServerPlayer who = p.f_8924_.m_6846_().m_11259_(target);
                if (who == null || who == p) {
                    return; // they left, or you picked yourself
                }
                d = new MegamindNet.Disguise(PLAYER, who.m_20148_(), who.m_36316_().getName());
            }
            // Only NONE reaches this branch after the range check, so this clears the disguise.
            default -> d = MegamindNet.Disguise.NONE;
        }
        setChosen(p, d);
        // While glitching the disguise is remembered but not shown yet.
        if (!d.none() && p.m_19880_().contains("mega_glitch")) {
            p.m_5661_(Component.m_237113_("Hologram glitching... it will come up in a moment.")
                    .m_130940_(ChatFormatting.AQUA), true);
        }
        // The swap itself happens in the next tick().
    }

    // --- apply every tick ---

    static void tick(ServerPlayer p) {
        MegamindNet.Disguise want = chosen(p);
        boolean mega = ModMegamind.isMegamind(p);
        // Losing the watch or the Megamind role wipes the stored choice, so it will not come back
        // when the watch is put on again.
        if (!want.none() && (!mega || !wearing(p))) {
            setChosen(p, MegamindNet.Disguise.NONE); // no longer Megamind or watch off: forget the choice
            want = MegamindNet.Disguise.NONE;
        }
        // A locked, glitching or dead disguise is kept as the choice but not shown.
        MegamindNet.Disguise show = (!mega || want.none() || !allowed(p, want.kind())
                || p.m_19880_().contains("mega_glitch") || !p.m_6084_())
                ? MegamindNet.Disguise.NONE : want;

        // The tag is set or cleared every tick, even when nothing changed, so it always matches
        // the current show state.
        if (show.none()) {
            p.m_20137_(TAG);
        } else {
            p.m_20049_(TAG);
        }

        MegamindNet.Disguise old = SHOWN.getOrDefault(p.m_20148_(), MegamindNet.Disguise.NONE);
        // Nothing is sent or played while the shown disguise stays the same; packets, particles
        // and sound happen only on an actual change.
        if (old.equals(show)) {
            return;
        }
        // NONE is never stored in SHOWN, so sendAllTo only ever sends active holograms.
        if (show.none()) {
            SHOWN.remove(p.m_20148_());
        } else {
            SHOWN.put(p.m_20148_(), show);
        }
        MegamindNet.sendDisguiseToAll(p.m_20148_(), show, true);
        p.refreshDisplayName();
        // Hologram dust, sparks and a shimmer sound where the player stands.
        if (p.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(HOLO_DUST, p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(),
                    40, 0.35, 0.8, 0.35, 0.0);
            level.m_8767_(ParticleTypes.f_175830_, p.m_20185_(), p.m_20186_() + 1.0,
                    p.m_20189_(), 16, 0.3, 0.7, 0.3, 0.05);
            level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                    ModSounds.HOLO_SHIMMER.get(), SoundSource.PLAYERS, 0.8f, 1.0f);
        }
    }

    /** The name to display for this player right now, or null when not disguised. */
    static String nameOf(Player p) {
        // Clients read the synced disguises; the server reads what it is showing.
        MegamindNet.Disguise d = p.m_9236_().f_46443_
                ? MegamindNet.DISGUISES.get(p.m_20148_())
                : SHOWN.get(p.m_20148_());
        return d == null || d.none() ? null : d.name();
    }

    /** Send every current hologram to a player who just joined. */
    static void sendAllTo(ServerPlayer joined) {
        SHOWN.forEach((id, d) -> MegamindNet.sendDisguiseTo(joined, id, d));
    }

    /** Drop a player's hologram and tell everyone it is gone. */
    static void forget(UUID player) {
        // A broadcast goes out only if the player actually had a hologram shown.
        if (SHOWN.remove(player) != null) {
            MegamindNet.sendDisguiseToAll(player, MegamindNet.Disguise.NONE, false);
        }
    }

    /**
     * Only the server map is emptied; stored choices in player data stay and are applied again by
     * the next tick().
     */
    static void clearAll() {
        SHOWN.clear();
    }
}
