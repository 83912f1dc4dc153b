/*
 * Defines the serum network channel with two server-to-client packets and one client-to-server
 * packet, plus the shared tables that clients read. The server sends a player's look to everyone
 * on each change and keeps a copy without animation in SERVER, which sendAllTo replays to a single
 * player. Clients store received looks in LOOKS and any animation start in ANIMS. Overdose packets
 * set the client's overdose window, and Toggle carries a key press back to the server, which
 * passes it to TitanSerum. register must run before any packet is sent.
 */
package com.dravoro.metromanlives.serum;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Titan Serum network protocol: depression levels, animation broadcasts, the overdose
 * shudder timer, and the client key toggle. Public so client-side code (the render hooks,
 * the overlays) can read the tables and timers.
 */
public final class SerumNet {
    private SerumNet() {}

    /** Animation kinds riding the sync packet. */
    public static final byte ANIM_NONE = 0, ANIM_SWELL = 1, ANIM_WITHER = 2;

    /**
     * Each side accepts the channel only when the other side's version string equals this one
     * exactly.
     */
    private static final String PROTOCOL = "1";
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("metromanlives", "serum"), () -> PROTOCOL,
            PROTOCOL::equals, PROTOCOL::equals);

    /** uuid -> latest look (server snapshot on join, everyone on broadcast). */
    public static final Map<UUID, Look> LOOKS = new ConcurrentHashMap<>();
    /** uuid -> {anim kind, start wall-clock ms}; client-expired by timer. */
    public static final Map<UUID, long[]> ANIMS = new ConcurrentHashMap<>();
    /** Client: overdose window end (wall-clock ms). */
    public static volatile long overdoseEnd;
    public static volatile long overdoseStart;

    /**
     * Written only by sendLook and forget; it holds each player's latest look with anim cleared.
     */
    private static final Map<UUID, Look> SERVER = new HashMap<>(); // server-side full table

    /**
     * The ids 0, 1 and 2 and the field order in each encoder and decoder pair make up the wire
     * format, so both sides must change together.
     */
    public static void register() {
        CHANNEL.messageBuilder(Look.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Look::encode).decoder(Look::new).consumerMainThread(Look::handle).add();
        CHANNEL.messageBuilder(Overdose.class, 1, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Overdose::encode).decoder(Overdose::new).consumerMainThread(Overdose::handle).add();
        CHANNEL.messageBuilder(Toggle.class, 2, NetworkDirection.PLAY_TO_SERVER)
                .encoder(Toggle::encode).decoder(Toggle::new).consumerMainThread(Toggle::handle).add();
    }

    // --- Senders ----------------------------------------------------------------------------

    static void sendLook(ServerPlayer p, int dep, boolean hide, boolean active, boolean used, byte anim) {
        // Two records are built: the broadcast carries the animation, while the stored copy has
        // ANIM_NONE so that later snapshots from sendAllTo do not replay an old swell or wither.
        Look look = new Look(p.m_20148_(), (byte) dep, hide, active, used, anim);
        SERVER.put(p.m_20148_(), new Look(p.m_20148_(), (byte) dep, hide, active, used, ANIM_NONE));
        CHANNEL.send(PacketDistributor.ALL.noArg(), look);
    }

    static void sendOverdose(ServerPlayer p, int ticks) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new Overdose(ticks));
    }

    static void sendAllTo(ServerPlayer to) {
        // Sends one packet per stored player, including the receiver's own entry.
        for (Look look : SERVER.values()) CHANNEL.send(PacketDistributor.PLAYER.with(() -> to), look);
    }

    static void forget(UUID id) {
        SERVER.remove(id);
    }

    public static void sendToggle() {
        CHANNEL.sendToServer(new Toggle());
    }

    // --- Packets ----------------------------------------------------------------------------

    /** One player's serum look state. {@code anim} rides only live broadcasts; snapshots send none. */
    public record Look(UUID player, byte dep, boolean hide, boolean active, boolean used, byte anim) {
        /**
         * Reads the fields in the same order that encode writes them.
         */
        Look(FriendlyByteBuf buf) {
            this(buf.m_130259_(), buf.readByte(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                    buf.readByte());
        }

        void encode(FriendlyByteBuf buf) {
            buf.m_130077_(player);
            buf.writeByte(dep);
            buf.writeBoolean(hide);
            buf.writeBoolean(active);
            buf.writeBoolean(used);
            buf.writeByte(anim);
        }

        /** Displayed depression level 0..1 (reads zero while active or hidden). */
        public float target() {
            // Example: dep at half of MAX_DEP gives 0.5, and dep above MAX_DEP is capped at 1.
            return active || hide ? 0 : Math.min(1f, dep / (float) TitanSerum.MAX_DEP);
        }

        void handle(Supplier<NetworkEvent.Context> ctx) {
            // A player with dep 0 who has never used the serum is removed from LOOKS rather than
            // stored, so the tick code eases them to zero and then drops them.
            if (!used && dep == 0) LOOKS.remove(player); else LOOKS.put(player, this);
            if (anim != ANIM_NONE) {
                // The start time is the receiving client's wall clock, which is the clock the
                // progress math compares against.
                ANIMS.put(player, new long[]{anim, System.currentTimeMillis()});
            }
            ctx.get().setPacketHandled(true);
        }
    }

    record Overdose(int ticks) {
        Overdose(FriendlyByteBuf buf) {
            this(buf.m_130242_());
        }

        void encode(FriendlyByteBuf buf) {
            buf.m_130130_(ticks);
        }

        void handle(Supplier<NetworkEvent.Context> ctx) {
            long now = System.currentTimeMillis();
            overdoseStart = ticks > 0 ? now : 0;
            // Ticks become milliseconds at 50 ms each, so 160 ticks gives an 8000 ms window; zero
            // or negative ticks end any running overdose.
            overdoseEnd = ticks > 0 ? now + ticks * 50L : 0;
            ctx.get().setPacketHandled(true);
        }
    }

    /** Client wants the look toggled. */
    record Toggle() {
        Toggle(FriendlyByteBuf buf) {
            this();
        }

        void encode(FriendlyByteBuf buf) {}

        void handle(Supplier<NetworkEvent.Context> ctx) {
            // A null sender is skipped, but the packet is still marked handled.
            var sender = ctx.get().getSender();
            if (sender != null) TitanSerum.toggleLook(sender);
            ctx.get().setPacketHandled(true);
        }
    }
}
