/*
 * Carries Megamind looks, holo disguises and the disguise menu between server and clients over one
 * Forge SimpleChannel. Server code calls the send helpers, and on the client the Look and
 * DisguiseMsg handlers write into the static LOOKS, DISGUISES and MORPHS maps that look and morph
 * read back. The menu is a round trip: sendOpenMenu asks the server, the server answers through
 * sendOptions, and the client screen reports a pick through sendChoose. Each message type must be
 * added by register before it can be sent, and each encode and decoder pair must write and read
 * its fields in the same order.
 */
package com.dravoro.metromanlives.megamind;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.Util;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Syncs Megamind form to all clients so remote players render blue/Megamind correctly.
 */
public final class MegamindNet {
    /**
     * Client and server both accept only this exact string, so a peer built with a different
     * PROTOCOL fails the channel's version check rather than misreading packets.
     */
    private static final String PROTOCOL = "2";
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("metromanlives", "megamind"),
            () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    // Synced look per player; absent = none.
    public static final Map<UUID, Byte> LOOKS = new ConcurrentHashMap<>();
    // Live impersonation name + target, synced so remote players and model/render mixins see
    // the disguise. Absent = no holo disguise.
    public static final Map<UUID, Disguise> DISGUISES = new ConcurrentHashMap<>();
    // Client-only timestamps of NEW holo-disguises for the teleport-in animation.
    public static final Map<UUID, Long> MORPHS = new ConcurrentHashMap<>();

    private MegamindNet() {}

    /**
     * The numbers 0 to 4 are the wire discriminators and must line up on both sides, so reordering
     * or renumbering breaks older peers. consumerMainThread makes every handler run on the game
     * thread, which is where the maps get written.
     */
    static void register() {
        CHANNEL.messageBuilder(Look.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Look::encode).decoder(Look::new).consumerMainThread(Look::handle).add();
        CHANNEL.messageBuilder(DisguiseMsg.class, 1, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(DisguiseMsg::encode).decoder(DisguiseMsg::new).consumerMainThread(DisguiseMsg::handle).add();
        CHANNEL.messageBuilder(OpenMenu.class, 2, NetworkDirection.PLAY_TO_SERVER)
                .encoder(OpenMenu::encode).decoder(OpenMenu::new).consumerMainThread(OpenMenu::handle).add();
        CHANNEL.messageBuilder(Options.class, 3, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Options::encode).decoder(Options::new).consumerMainThread(Options::handle).add();
        CHANNEL.messageBuilder(Choose.class, 4, NetworkDirection.PLAY_TO_SERVER)
                .encoder(Choose::encode).decoder(Choose::new).consumerMainThread(Choose::handle).add();
    }

    /**
     * sendToAll goes to every connection, while sendTo reaches only one player, for example so a
     * single client can learn a look that was broadcast earlier.
     */
    static void sendToAll(UUID player, byte look) {
        CHANNEL.send(PacketDistributor.ALL.noArg(), new Look(player, look));
    }

    static void sendTo(ServerPlayer to, UUID player, byte look) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> to), new Look(player, look));
    }

    /**
     * Only the broadcast can carry morph=true; sendDisguiseTo always sends false, so a one-player
     * send never restarts the teleport-in animation.
     */
    static void sendDisguiseToAll(UUID player, Disguise d, boolean morph) {
        CHANNEL.send(PacketDistributor.ALL.noArg(), new DisguiseMsg(player, d, morph));
    }

    static void sendDisguiseTo(ServerPlayer to, UUID player, Disguise d) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> to), new DisguiseMsg(player, d, false));
    }

    static void sendOptions(ServerPlayer to, Options options) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> to), options);
    }

    /** Asks the server for the disguise menu; the server builds the real (filtered) menu. */
    public static void sendOpenMenu() {
        CHANNEL.sendToServer(new OpenMenu());
    }

    /** Reported by a client screen for the server to apply. */
    public static void sendChoose(byte kind, UUID target) {
        CHANNEL.sendToServer(new Choose(kind, target));
    }

    /**
     * Returns 0 for a player with no look; Look.handle never stores 0, so an absent entry and 0
     * mean the same thing.
     */
    public static byte look(UUID player) {
        return LOOKS.getOrDefault(player, (byte) 0);
    }

    /** Progress 0..1 through a fresh holo-disguise's teleport-in, or -1 when not morphing. */
    public static float morph(UUID player, long durationMs) {
        // Worked example: start 1000 ms, now 1250 ms, durationMs 500 gives age 250 and progress
        // 0.5; once age reaches 500 the entry is removed, so later calls return -1 without
        // checking the clock. Math.max keeps the result at 0 or above if the clock reads earlier
        // than start.
        Long start = MORPHS.get(player);
        if (start == null) return -1f;
        long age = System.currentTimeMillis() - start;
        if (age >= durationMs) { MORPHS.remove(player); return -1f; }
        return Math.max(0f, (float) age / durationMs);
    }

    /**
     * A holo disguise: `kind` 0 means none, `target` is the impersonated id and `name` the shown name.
     */
    public record Disguise(byte kind, UUID target, String name) {
        public static final Disguise NONE = new Disguise((byte) 0, Util.f_137441_, "");

        /**
         * Reads kind, target and then name, the same order write emits them, with the name capped
         * at 64 on both sides.
         */
        Disguise(FriendlyByteBuf buf) {
            this(buf.readByte(), buf.m_130259_(), buf.m_130136_(64));
        }

        void write(FriendlyByteBuf buf) {
            buf.writeByte(kind);
            buf.m_130077_(target);
            buf.m_130072_(name, 64);
        }

        public boolean none() { return kind == 0; }
    }

    /** One disguise choice the server tells a client about. */
    public record Option(Disguise disguise, boolean allowed) {}

    record Look(UUID player, byte look) {
        Look(FriendlyByteBuf buf) {
            this(buf.m_130259_(), buf.readByte());
        }

        void encode(FriendlyByteBuf buf) {
            buf.m_130077_(player);
            buf.writeByte(look);
        }

        void handle(Supplier<NetworkEvent.Context> ctx) {
            // Removing on 0 keeps LOOKS free of "none" entries, which is what look relies on.
            if (look == 0) LOOKS.remove(player);
            else LOOKS.put(player, look);
            ctx.get().setPacketHandled(true);
        }
    }

    record DisguiseMsg(UUID player, Disguise disguise, boolean morph) {
        DisguiseMsg(FriendlyByteBuf buf) {
            this(buf.m_130259_(), new Disguise(buf), buf.readBoolean());
        }

        void encode(FriendlyByteBuf buf) {
            buf.m_130077_(player);
            disguise.write(buf);
            buf.writeBoolean(morph);
        }

        void handle(Supplier<NetworkEvent.Context> ctx) {
            // A none disguise removes the entry; morph is stamped separately, so the flag also
            // applies when the disguise is cleared.
            if (disguise.none()) DISGUISES.remove(player);
            else DISGUISES.put(player, disguise);
            if (morph) MORPHS.put(player, System.currentTimeMillis());
            // The double supplier keeps HoloWatchClient from being loaded when this runs on a
            // dedicated server.
            DistExecutor.unsafeRunWhenOn(
                    Dist.CLIENT,
                    // Refresh the player's displayed name (see HoloWatchClient.refreshName).
                    () -> () -> HoloWatchClient.refreshName(player));
            ctx.get().setPacketHandled(true);
        }
    }

    /** Client asks for the menu; the server responds with the filtered menu. */
    record OpenMenu() {
        OpenMenu(FriendlyByteBuf buf) { this(); }

        void encode(FriendlyByteBuf buf) {}

        void handle(Supplier<NetworkEvent.Context> ctx) {
            // getSender is null when the message did not come from a player connection, and such
            // requests are ignored.
            ServerPlayer sender = ctx.get().getSender();
            if (sender != null) HoloDisguise.openMenu(sender);
            ctx.get().setPacketHandled(true);
        }
    }

    /** Server's filtered menu for this player: every option, locked or not, plus the current one. */
    public record Options(Disguise current, List<Option> options) {
        Options(FriendlyByteBuf buf) {
            this(new Disguise(buf), readOptions(buf));
        }

        private static List<Option> readOptions(FriendlyByteBuf buf) {
            // The count from the wire is capped at 256, which bounds both the list's initial
            // capacity and the loop.
            int n = Math.min(buf.m_130242_(), 256);
            List<Option> out = new ArrayList<>(n);
            for (int i = 0; i < n; i++) out.add(new Option(new Disguise(buf), buf.readBoolean()));
            return out;
        }

        void encode(FriendlyByteBuf buf) {
            current.write(buf);
            // Writes the count, then each disguise followed by its allowed flag, the layout
            // readOptions expects.
            buf.m_130130_(options.size());
            for (Option o : options) {
                o.disguise().write(buf);
                buf.writeBoolean(o.allowed());
            }
        }

        void handle(Supplier<NetworkEvent.Context> ctx) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> HoloWatchClient.openMenu(this));
            ctx.get().setPacketHandled(true);
        }
    }

    /** A pick in the menu. */
    record Choose(byte kind, UUID target) {
        Choose(FriendlyByteBuf buf) {
            this(buf.readByte(), buf.m_130259_());
        }

        void encode(FriendlyByteBuf buf) {
            buf.writeByte(kind);
            buf.m_130077_(target);
        }

        void handle(Supplier<NetworkEvent.Context> ctx) {
            ServerPlayer sender = ctx.get().getSender();
            // The server applies the pick through HoloDisguise.choose; a Choose with no sender
            // does nothing.
            if (sender != null) HoloDisguise.choose(sender, kind, target);
            ctx.get().setPacketHandled(true);
        }
    }
}
