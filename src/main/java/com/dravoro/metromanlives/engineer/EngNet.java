package com.dravoro.metromanlives.engineer;

import com.dravoro.metromanlives.client.EngFx;
import com.dravoro.metromanlives.client.TotalControlClient;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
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
 * The Engineer's network channel ("metromanlives":"engineer") and every packet it carries.
 * Clientbound handlers reach client code only through DistExecutor.
 */
public final class EngNet {

    private EngNet() {}
    /**
     * Client and server accept each other only when both announce this exact string, so bump it
     * whenever a packet id or byte layout changes.
     */
    private static final String PROTOCOL = "1";
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("metromanlives", "engineer"),
            () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    /**
     * Each discriminator (0 to 7) and its direction must match on both sides, so a new packet
     * takes the next free number rather than reusing or reordering one. consumerMainThread runs
     * every handler below on the main game thread, not the network thread.
     */
    static void register() {
        CHANNEL.messageBuilder(Colors.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Colors::encode).decoder(Colors::new).consumerMainThread(Colors::handle).add();
        CHANNEL.messageBuilder(SetColors.class, 1, NetworkDirection.PLAY_TO_SERVER)
                .encoder(SetColors::encode).decoder(SetColors::new).consumerMainThread(SetColors::handle).add();
        CHANNEL.messageBuilder(Reject.class, 2, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Reject::encode).decoder(Reject::new).consumerMainThread(Reject::handle).add();
        CHANNEL.messageBuilder(ThrustAdjust.class, 3, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ThrustAdjust::encode).decoder(ThrustAdjust::new).consumerMainThread(ThrustAdjust::handle).add();
        CHANNEL.messageBuilder(Thrust.class, 4, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Thrust::encode).decoder(Thrust::new).consumerMainThread(Thrust::handle).add();
        CHANNEL.messageBuilder(Control.class, 5, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Control::encode).decoder(Control::new).consumerMainThread(Control::handle).add();
        CHANNEL.messageBuilder(ControlInput.class, 6, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ControlInput::encode).decoder(ControlInput::new).consumerMainThread(ControlInput::handle).add();
        CHANNEL.messageBuilder(EarOrder.class, 7, NetworkDirection.PLAY_TO_SERVER)
                .encoder(EarOrder::encode).decoder(EarOrder::new).consumerMainThread(EarOrder::handle).add();
    }

    /**
     * Asks the server to order the held earpiece by where the player is looking.
     */
    public static void sendEarOrder() { CHANNEL.sendToServer(new EarOrder()); }

    /** Tells the player's client which entity it controls and for how many more ticks. */
    static void sendControl(ServerPlayer p, int entityId, int ticksLeft) {
        // PLAYER reaches this one connection only, so no other client learns which entity is
        // controlled.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new Control(entityId, ticksLeft));
    }

    /**
     * Sends the client's movement, button and look input to the server.
     */
    public static void sendControlInput(float forward, float strafe, boolean jump, boolean sneak,
                                        boolean attack, boolean use, float yaw, float pitch) {
        CHANNEL.sendToServer(new ControlInput(forward, strafe, jump, sneak, attack, use, yaw, pitch));
    }

    /**
     * The last thruster state received for each player.
     */
    public static final Map<UUID, Integer> THRUST = new HashMap<>();

    /** The local player's thruster percent, -1 until the server sends one. */
    public static int ownPercent = -1;

 

    /** Sends a player's thruster state and percent to him and to everyone tracking him. */
    static void sendThrust(ServerPlayer p, int state) {
        // TRACKING_ENTITY_AND_SELF includes the player himself, so his own client also updates
        // THRUST and ownPercent.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p),
                new Thrust(p.m_20148_(), state, Thrusters.percent(p)));
    }

    /** Asks the server to adjust the thrusters by delta. */
    public static void sendThrustAdjust(int delta) { CHANNEL.sendToServer(new ThrustAdjust(delta)); }

    /**
     * Machine colours received for each player, as {metal, crack}.
     */
    public static final Map<UUID, int[]> COLORS = new HashMap<>();
    public static final int DEFAULT_METAL = 0xC9CED6;
    public static final int DEFAULT_CRACK = 0xF2F6FF;

    /** A player's known colours, or the defaults. */
    public static int[] colors(UUID id) {
        // The stored array itself is returned, not a copy, so callers must only read it. The
        // default pair is a new array on every call.
        int[] c = COLORS.get(id);
        return c != null ? c : new int[]{DEFAULT_METAL, DEFAULT_CRACK};
    }

    /** Broadcasts one player's colours to everyone. */
    static void sendColorsToAll(ServerPlayer p) {
        int[] c = Engineering.colors(p);
        // ALL includes the player himself, so his own client stores his colours too.
        CHANNEL.send(PacketDistributor.ALL.noArg(), new Colors(p.m_20148_(), c[0], c[1]));
    }

    /** Sends one player's colours to one recipient. */
    static void sendColorsTo(ServerPlayer to, ServerPlayer of) {
        int[] c = Engineering.colors(of);
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> to), new Colors(of.m_20148_(), c[0], c[1]));
    }

    /** Tells a player's client to show the reject effect for the given ticks. */
    static void sendReject(ServerPlayer p, int ticks) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new Reject(ticks));
    }

    /** Asks the server to store new colours for the sender. */
    public static void sendSetColors(int metal, int crack) {
        CHANNEL.sendToServer(new SetColors(metal, crack));
    }

    /**
     * One player's machine colours, stored in COLORS on arrival.
     */
    public static final class Colors {
        final UUID id; final int metal, crack;
        Colors(UUID id, int metal, int crack) { this.id = id; this.metal = metal; this.crack = crack; }
        Colors(FriendlyByteBuf buf) { this(buf.m_130259_(), buf.readInt(), buf.readInt()); }
        void encode(FriendlyByteBuf buf) { buf.m_130077_(id); buf.writeInt(metal); buf.writeInt(crack); }
        void handle(java.util.function.Supplier<NetworkEvent.Context> ctx) {
            // Only the low 24 RGB bits are kept, whatever the sender wrote. For example,
            // 0xFFC9CED6 is stored as 0xC9CED6.
            COLORS.put(id, new int[]{metal & 0xFFFFFF, crack & 0xFFFFFF});
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * A client's colour change; the server masks it to RGB, stores it and broadcasts it.
     */
    public static final class SetColors {
        final int metal, crack;
        SetColors(int metal, int crack) { this.metal = metal; this.crack = crack; }
        SetColors(FriendlyByteBuf buf) { this(buf.readInt(), buf.readInt()); }
        void encode(FriendlyByteBuf buf) { buf.writeInt(metal); buf.writeInt(crack); }
        void handle(java.util.function.Supplier<NetworkEvent.Context> ctx) {
            // getSender is null when the packet did not come from a player connection. The packet
            // is still marked handled.
            ServerPlayer p = ctx.get().getSender();
            // Masking here keeps any top byte out of the persistent data, which every later
            // broadcast reads.
            if (p != null) Engineering.setColors(p, metal & 0xFFFFFF, crack & 0xFFFFFF);
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Shows the reject effect on the receiving client for the given ticks.
     */
    public static final class Reject {
        final int ticks;
        Reject(int ticks) { this.ticks = ticks; }
        Reject(FriendlyByteBuf buf) { this(buf.readInt()); }
        void encode(FriendlyByteBuf buf) { buf.writeInt(ticks); }
        void handle(java.util.function.Supplier<NetworkEvent.Context> ctx) {
            // The nested lambda keeps EngFx from being loaded at all on a dedicated server.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> EngFx.reject(ticks));
            ctx.get().setPacketHandled(true);
        }
    }

    /** A client's request to adjust its thrusters; the server applies it and sends back the new state. */
    public static final class ThrustAdjust {
        final int delta;
        ThrustAdjust(int delta) { this.delta = delta; }
        /**
         * delta travels as one signed byte, so only -128..127 round-trips. Anything larger arrives
         * as its low 8 bits.
         */
        ThrustAdjust(FriendlyByteBuf buf) { this(buf.readByte()); }
        void encode(FriendlyByteBuf buf) { buf.writeByte(delta); }
        void handle(java.util.function.Supplier<NetworkEvent.Context> ctx) {
            ServerPlayer p = ctx.get().getSender();
            if (p != null) {
                // The adjustment happens before the reply, so the percent sent back already
                // includes it.
                Thrusters.adjust(p, delta);
                // 0 when not flying or powerless, otherwise the percent plus one
                sendThrust(p, Thrusters.flying(p) && EngPower.works(p) ? Thrusters.percent(p) + 1 : 0);
            }
            ctx.get().setPacketHandled(true);
        }
    }

    /** One player's thruster state and percent - see THRUST. */
    public static final class Thrust {
        final UUID id; final int state, percent;
        Thrust(UUID id, int state, int percent) { this.id = id; this.state = state; this.percent = percent; }
        /**
         * state and percent are read back as signed bytes, so each must stay within -128..127 to
         * arrive unchanged.
         */
        Thrust(FriendlyByteBuf buf) { this(buf.m_130259_(), buf.readByte(), buf.readByte()); }
        void encode(FriendlyByteBuf buf) { buf.m_130077_(id); buf.writeByte(state); buf.writeByte(percent); }
        void handle(java.util.function.Supplier<NetworkEvent.Context> ctx) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> Client.thrust(id, state, percent));
            ctx.get().setPacketHandled(true);
        }
    }

    /** The entity a player controls and the ticks left, sent to his client alone. */
    public static final class Control {
        final int entity, ticks;
        Control(int entity, int ticks) { this.entity = entity; this.ticks = ticks; }
        /**
         * The read order must match encode field for field.
         */
        Control(FriendlyByteBuf buf) { this(buf.readInt(), buf.m_130242_()); }
        void encode(FriendlyByteBuf buf) { buf.writeInt(entity); buf.m_130130_(ticks); }
        void handle(java.util.function.Supplier<NetworkEvent.Context> ctx) {
            // As with Reject, TotalControlClient is reached only on the client.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> TotalControlClient.set(entity, ticks));
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * The client's control input. Forward and strafe are clamped to -1..1 and sent as hundredths in a byte,
     * the buttons as bit flags, yaw and pitch as floats.
     */
    public static final class ControlInput {
        final TotalControl.Input in = new TotalControl.Input();
        ControlInput(float f, float s, boolean jump, boolean sneak, boolean attack, boolean use,
                     float yaw, float pitch) {
            in.forward = f; in.strafe = s; in.jump = jump; in.sneak = sneak; in.attack = attack; in.use = use;
            in.yaw = yaw; in.pitch = pitch;
        }
        ControlInput(FriendlyByteBuf buf) {
            // readByte is signed, so -100..100 decodes straight back. For example, 46 becomes
            // 0.46.
            in.forward = buf.readByte() / 100f;
            in.strafe = buf.readByte() / 100f;
            int f = buf.readByte();
            // Bit 1 is jump, 2 sneak, 4 attack and 8 use, the same bits encode sets.
            in.jump = (f & 1) != 0; in.sneak = (f & 2) != 0; in.attack = (f & 4) != 0; in.use = (f & 8) != 0;
            in.yaw = buf.readFloat(); in.pitch = buf.readFloat();
        }
        void encode(FriendlyByteBuf buf) {
            // Clamping keeps the byte within -100..100. For example, 0.456 rounds to 46, and 1.7
            // is sent as 100.
            buf.writeByte(Math.round(Math.max(-1, Math.min(1, in.forward)) * 100));
            buf.writeByte(Math.round(Math.max(-1, Math.min(1, in.strafe)) * 100));
            buf.writeByte((in.jump ? 1 : 0) | (in.sneak ? 2 : 0) | (in.attack ? 4 : 0) | (in.use ? 8 : 0));
            // Yaw and pitch are sent unclamped at full float precision.
            buf.writeFloat(in.yaw); buf.writeFloat(in.pitch);
        }
        void handle(java.util.function.Supplier<NetworkEvent.Context> ctx) {
            ServerPlayer p = ctx.get().getSender();
            if (p != null) TotalControl.input(p, in);
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Asks the server to order the sender's earpiece by where he is looking.
     */
    public static final class EarOrder {
        EarOrder() {}
        /**
         * There is no payload, but registration still needs an encoder and a decoder.
         */
        EarOrder(FriendlyByteBuf buf) {}
        void encode(FriendlyByteBuf buf) {}
        void handle(java.util.function.Supplier<NetworkEvent.Context> ctx) {
            ServerPlayer p = ctx.get().getSender();
            if (p != null) PuppetEarpieceItem.orderByLook(p);
            ctx.get().setPacketHandled(true);
        }
    }

    /** Client-only handlers, kept apart so server code never loads client classes. */
    static final class Client {
        private Client() {}
        static void thrust(UUID id, int state, int percent) {
            // THRUST keeps every player's state, while ownPercent takes only the local player's
            // percent.
            EngNet.THRUST.put(id, state);
            LocalPlayer me = Minecraft.m_91087_().f_91074_;
            // Before a local player exists, only THRUST changes and ownPercent keeps its value.
            if (me != null && me.m_20148_().equals(id)) EngNet.ownPercent = percent;
        }
    }
}
