/*
 * Sets up one SimpleChannel for the warsuit with four message types under ids 0–3, plus send
 * helpers that each pick an audience. Input travels from client to server and is handed to
 * Warsuit.input on the main thread. Status, Fx and Fit travel from server to client and hand off
 * to client-only classes through DistExecutor. Each encoder writes its fields in the same order
 * its decoder reads them, so a change to one side needs the matching change on the other, and
 * usually a new PROTOCOL.
 */
package com.dravoro.metromanlives.warsuit;

import com.dravoro.metromanlives.client.WarsuitClient;
import com.dravoro.metromanlives.client.WarsuitFittingFx;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Warsuit packets. Everything rides one channel on protocol {@code "1"}; client and server must
 * report the same version.
 *
 * <ul>
 *   <li><b>→server</b> {@link Input}: one key event — hover jets, Duster trigger, dart trigger.</li>
 *   <li><b>→self</b> {@link Status}: HUD sync (charge / loads / full-set flag).</li>
 *   <li><b>→tracking+self</b> {@link Fx}: wearer event flags that drive local VFX.</li>
 *   <li><b>→nearby</b> {@link Fit}: the station fitting animation.</li>
 * </ul>
 */
public final class WarsuitNet {

    private static final String PROTOCOL = "1";
    /**
     * Both version predicates accept only the exact string "1". A peer that reports anything else
     * is refused, which keeps mismatched wire layouts apart.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("metromanlives", "warsuit"),
            () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    private WarsuitNet() { }

    static void register() {
        // Input is two fields on the wire, a byte for the kind and a boolean for the state.
        // consumerMainThread runs handle on the main thread, so Warsuit.input can touch world
        // state.
        CHANNEL.messageBuilder(Input.class, 0, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> { b.writeByte(m.kind); b.writeBoolean(m.on); })
                .decoder(b -> new Input(b.readByte(), b.readBoolean()))
                .consumerMainThread(Input::handle)
                .add();

        // The FriendlyByteBuf constructor acts as the decoder and reads the fields in encode's
        // order.
        CHANNEL.messageBuilder(Status.class, 1, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Status::encode)
                .decoder(Status::new)
                .consumerMainThread(Status::handle)
                .add();

        // Java evaluates constructor arguments left to right, so the first read becomes entityId
        // and the second becomes flags, matching the write order.
        CHANNEL.messageBuilder(Fx.class, 2, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> { b.m_130130_(m.entityId); b.m_130130_(m.flags); })
                .decoder(b -> new Fx(b.m_130242_(), b.m_130242_()))
                .consumerMainThread(Fx::handle)
                .add();

        // Ids 0–3 must stay unique within this channel and identical on client and server.
        CHANNEL.messageBuilder(Fit.class, 3, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Fit::encode)
                .decoder(Fit::new)
                .consumerMainThread(Fit::handle)
                .add();
    }

    /**
     * The only public sender; it goes to the server from the client side.
     */
    public static void toServer(Object msg) { CHANNEL.sendToServer(msg); }

    static void toSelf(ServerPlayer p, Object msg) {
        // Delivers only to p's own connection.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), msg);
    }

    static void toTracking(ServerPlayer p, Object msg) {
        // Delivers to p and to every client currently tracking p as an entity.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p), msg);
    }

    static void toNear(ServerLevel level, BlockPos pos, Object msg) {
        // Delivers to every client tracking the chunk that level.m_46745_(pos) yields; the wearer
        // is not added separately.
        CHANNEL.send(PacketDistributor.TRACKING_CHUNK.with(() -> level.m_46745_(pos)), msg);
    }

    // ------------------------------------------------------------------
    // Client → server: key events.
    // ------------------------------------------------------------------

    public static final class Input {
        /** Input kinds: hover jets, Duster trigger, dart trigger. */
        public static final byte JETS = 0, DUSTER = 1, DART = 2;
        /**
         * Arrives as the raw byte the client wrote, and handle passes it to Warsuit.input
         * unchanged.
         */
        final byte kind;
        final boolean on;
        public Input(byte kind, boolean on) { this.kind = kind; this.on = on; }

        void handle(Supplier<NetworkEvent.Context> ctx) {
            // handle drops the event when the context has no sending player.
            ServerPlayer p = ctx.get().getSender();
            if (p != null) Warsuit.input(p, kind, on);
        }
    }

    // ------------------------------------------------------------------
    // Server → client: HUD state.
    // ------------------------------------------------------------------

    public static final class Status {
        public final int charge, max, dust, darts;
        public final int dartTier;
        public final boolean full; // full four-piece set worn

        Status(int charge, int max, int dust, int darts, int dartTier, boolean full) {
            this.charge = charge; this.max = max; this.dust = dust; this.darts = darts;
            this.dartTier = dartTier; this.full = full;
        }
        Status(FriendlyByteBuf b) {
            // darts and dartTier each travel as one signed byte, so values survive only within
            // -128..127. For example, 200 would read back as -56.
            this(b.m_130242_(), b.m_130242_(), b.m_130242_(), b.readByte(), b.readByte(), b.readBoolean());
        }
        void encode(FriendlyByteBuf b) {
            b.m_130130_(charge); b.m_130130_(max); b.m_130130_(dust);
            b.writeByte(darts); b.writeByte(dartTier); b.writeBoolean(full);
        }
        void handle(Supplier<NetworkEvent.Context> ctx) {
            // The inner lambda keeps the WarsuitClient reference from being resolved unless the
            // code is running on the client.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> WarsuitClient.status(this));
        }
    }

    // ------------------------------------------------------------------
    // Server → client: wearer VFX events.
    // ------------------------------------------------------------------

    public static final class Fx {
        public final int entityId;
        public final int flags;
        Fx(int entityId, int flags) { this.entityId = entityId; this.flags = flags; }
        void handle(Supplier<NetworkEvent.Context> ctx) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> WarsuitClient.fx(this));
        }
    }

    // ------------------------------------------------------------------
    // Server → client: station fitting animation (core pos, wearer, on/off, piece steps).
    // ------------------------------------------------------------------

    public static final class Fit {
        public final BlockPos core;
        public final int playerId;            // entity id of the wearer
        public final boolean off;             // true = taking the suit off
        public final byte[] steps;            // fitting steps, at most 4 on the wire

        Fit(BlockPos core, int playerId, boolean off, byte[] steps) {
            this.core = core; this.playerId = playerId; this.off = off; this.steps = steps;
        }
        Fit(FriendlyByteBuf b) {
            // The 4 passed here is the read limit behind the steps comment. Nothing in encode
            // trims steps, so callers keep the array to 4 entries or fewer.
            this(b.m_130135_(), b.m_130242_(), b.readBoolean(), b.m_130101_(4));
        }
        void encode(FriendlyByteBuf b) {
            // Writes core, playerId, off and steps, the same order the decoding constructor reads
            // them.
            b.m_130064_(core); b.m_130130_(playerId); b.writeBoolean(off); b.m_130087_(steps);
        }
        void handle(Supplier<NetworkEvent.Context> ctx) {
            // As in Status, the client-only WarsuitFittingFx is reached only inside the
            // client-side supplier.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> WarsuitFittingFx.start(this));
        }
    }
}
