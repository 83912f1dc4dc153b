/*
 * Defines the mod's single network channel, its message types and the helpers that pick
 * recipients. register assigns ids in call order starting at 0, so Breath is 0 and EyeScroll is 8.
 * Both sides must register in the same order, and the channel accepts a peer only when its
 * protocol string equals PROTOCOL. Each message is a record with a buffer-reading constructor, an
 * encode that writes the same fields in the same order, and a handle run on the main thread.
 * Client-bound handlers forward to client classes through DistExecutor, and server-bound ones act
 * on the sending player.
 */
package com.dravoro.metromanlives.metro;

import com.dravoro.metromanlives.breath.BreathClient;
import com.dravoro.metromanlives.breath.SuperBreath;
import com.dravoro.metromanlives.carry.Carry;
import com.dravoro.metromanlives.carry.CarryClient;
import com.dravoro.metromanlives.retire.RetireClient;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** One channel for every Metro-Man packet. */
public final class MetroNet {

    /**
     * Both acceptance checks compare with equals, so changing this value makes peers that still
     * send the old one refuse the channel.
     */
    private static final String PROTOCOL = "2";

    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("metromanlives", "metro"),
            () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    private MetroNet() {
    }

    public static void register() {
        // Ids are post-incremented, so the order of these calls fixes each message's id. Inserting
        // a message in the middle shifts every later id on both sides.
        int id = 0;
        CHANNEL.messageBuilder(Breath.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Breath::encode).decoder(Breath::new)
                .consumerMainThread(Breath::handle).add();
        CHANNEL.messageBuilder(BreathScroll.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(BreathScroll::encode).decoder(BreathScroll::new)
                .consumerMainThread(BreathScroll::handle).add();
        CHANNEL.messageBuilder(Ice.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Ice::encode).decoder(Ice::new)
                .consumerMainThread(Ice::handle).add();
        CHANNEL.messageBuilder(CarryAnim.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(CarryAnim::encode).decoder(CarryAnim::new)
                .consumerMainThread(CarryAnim::handle).add();
        CHANNEL.messageBuilder(CarryInput.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(CarryInput::encode).decoder(CarryInput::new)
                .consumerMainThread(CarryInput::handle).add();
        CHANNEL.messageBuilder(RetireFx.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(RetireFx::encode).decoder(RetireFx::new)
                .consumerMainThread(RetireFx::handle).add();
        CHANNEL.messageBuilder(Retired.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Retired::encode).decoder(Retired::new)
                .consumerMainThread(Retired::handle).add();
        CHANNEL.messageBuilder(Strum.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Strum::encode).decoder(Strum::new)
                .consumerMainThread(Strum::handle).add();
        // The last message takes id without incrementing, since nothing is registered after it.
        CHANNEL.messageBuilder(EyeScroll.class, id, NetworkDirection.PLAY_TO_SERVER)
                .encoder(EyeScroll::encode).decoder(EyeScroll::new)
                .consumerMainThread(EyeScroll::handle).add();
    }

    /** To whoever is watching {@code e}, {@code e} itself included. */
    public static void toTracking(Entity e, Object msg) {
        // The supplier is evaluated at send time and resolves to every player tracking e, plus e
        // itself when it is a player.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> e), msg);
    }

    public static void toPlayer(ServerPlayer p, Object msg) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), msg);
    }

    public static void toAll(Object msg) {
        CHANNEL.send(PacketDistributor.ALL.noArg(), msg);
    }

    /** To players within {@code radius} of the point, in {@code near}'s dimension. */
    public static void toNear(ServerPlayer near, double x, double y, double z, double radius, Object msg) {
        // The target point carries near's dimension key, so only players in that dimension and
        // within radius of (x, y, z) receive the message. near itself need not be at that point.
        CHANNEL.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                x, y, z, radius, near.m_9236_().m_46472_())), msg);
    }

    public static void toServer(Object msg) {
        CHANNEL.sendToServer(msg);
    }

    /** Tells clients a player's breath mode and range. */
    public record Breath(int player, byte mode, float range) {

        Breath(FriendlyByteBuf buf) {
            // Fields are read in the order encode writes them: the int read by m_130242_ pairs
            // with m_130130_ in encode, then a byte, then a float.
            this(buf.m_130242_(), buf.readByte(), buf.readFloat());
        }

        void encode(FriendlyByteBuf buf) {
            buf.m_130130_(player);
            buf.writeByte(mode);
            buf.writeFloat(range);
        }

        void handle(Supplier<NetworkEvent.Context> ctx) {
            // The supplier-of-runnable form lets the handler refer to BreathClient while the inner
            // code runs only on the client dist.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> BreathClient.onBreath(this));
            // The packet is marked handled whether or not the client-side code ran.
            ctx.get().setPacketHandled(true);
        }
    }

    /** Breath mode scroll input from the client. */
    public record BreathScroll(byte dir) {

        BreathScroll(FriendlyByteBuf buf) {
            this(buf.readByte());
        }

        void encode(FriendlyByteBuf buf) {
            buf.writeByte(dir);
        }

        void handle(Supplier<NetworkEvent.Context> ctx) {
            // A null sender leaves nothing to apply the scroll to, so the message is only marked
            // handled.
            ServerPlayer p = ctx.get().getSender();
            if (p != null) {
                SuperBreath.scroll(p, dir);
            }
            ctx.get().setPacketHandled(true);
        }
    }

    /** Frost on an entity for a number of ticks. */
    public record Ice(int entity, int ticks) {

        Ice(FriendlyByteBuf buf) {
            // Entity id and tick count both use the int encoding that encode writes with
            // m_130130_, in the same order.
            this(buf.m_130242_(), buf.m_130242_());
        }

        void encode(FriendlyByteBuf buf) {
            buf.m_130130_(entity);
            buf.m_130130_(ticks);
        }

        void handle(Supplier<NetworkEvent.Context> ctx) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> BreathClient.onIce(this));
            ctx.get().setPacketHandled(true);
        }
    }

    /** A player's carry animation state. */
    public record CarryAnim(int player, byte state) {

        CarryAnim(FriendlyByteBuf buf) {
            this(buf.m_130242_(), buf.readByte());
        }

        void encode(FriendlyByteBuf buf) {
            buf.m_130130_(player);
            buf.writeByte(state);
        }

        void handle(Supplier<NetworkEvent.Context> ctx) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> CarryClient.onAnim(this));
            ctx.get().setPacketHandled(true);
        }
    }

    /** Carry input from the client: throw or wriggle. */
    public record CarryInput(byte action) {

        /**
         * These are the two action codes a client sends; Carry.input receives the byte as it
         * arrived.
         */
        public static final byte THROW = 0, WRIGGLE = 1;

        CarryInput(FriendlyByteBuf buf) {
            this(buf.readByte());
        }

        void encode(FriendlyByteBuf buf) {
            buf.writeByte(action);
        }

        void handle(Supplier<NetworkEvent.Context> ctx) {
            ServerPlayer p = ctx.get().getSender();
            if (p != null) {
                // Carry.input decides what throw or wriggle means for the sending player.
                Carry.input(p, action);
            }
            ctx.get().setPacketHandled(true);
        }
    }

    /** A retirement effect of some kind at a position. */
    public record RetireFx(byte kind, double x, double y, double z) {

        RetireFx(FriendlyByteBuf buf) {
            // The kind byte comes first, then the three coordinates in x, y, z order, as encode
            // writes them.
            this(buf.readByte(), buf.readDouble(), buf.readDouble(), buf.readDouble());
        }

        void encode(FriendlyByteBuf buf) {
            buf.writeByte(kind);
            buf.writeDouble(x);
            buf.writeDouble(y);
            buf.writeDouble(z);
        }

        void handle(Supplier<NetworkEvent.Context> ctx) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> RetireClient.onFx(this));
            ctx.get().setPacketHandled(true);
        }
    }

    /** A player's retired and vanished state. */
    public record Retired(UUID player, boolean retired, boolean vanished) {

        Retired(FriendlyByteBuf buf) {
            // The UUID read by m_130259_ mirrors m_130077_ in encode. The retired flag follows,
            // then the vanished flag; swapping them on only one side would exchange the two
            // meanings.
            this(buf.m_130259_(), buf.readBoolean(), buf.readBoolean());
        }

        void encode(FriendlyByteBuf buf) {
            buf.m_130077_(player);
            buf.writeBoolean(retired);
            buf.writeBoolean(vanished);
        }

        void handle(Supplier<NetworkEvent.Context> ctx) {
            // RetireClient receives both flags together, so one message sets a player's retired
            // and vanished state at once.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> RetireClient.onRetired(this));
            ctx.get().setPacketHandled(true);
        }
    }

    /** A player strumming the guitar for a number of ticks. */
    public record Strum(int player, int ticks) {

        Strum(FriendlyByteBuf buf) {
            // Player id and tick count are read in the same order encode writes them.
            this(buf.m_130242_(), buf.m_130242_());
        }

        void encode(FriendlyByteBuf buf) {
            buf.m_130130_(player);
            buf.m_130130_(ticks);
        }

        void handle(Supplier<NetworkEvent.Context> ctx) {
            // Strum state is handed to RetireClient, which feeds the strumming check used by pose
            // selection.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> RetireClient.onStrum(this));
            ctx.get().setPacketHandled(true);
        }
    }

    /** A scroll notch (+1 up, -1 down) while Eye Power is held or enabled. */
    public record EyeScroll(byte dir) {

        EyeScroll(FriendlyByteBuf buf) {
            this(buf.readByte());
        }

        void encode(FriendlyByteBuf buf) {
            buf.writeByte(dir);
        }

        void handle(Supplier<NetworkEvent.Context> ctx) {
            // Eye Power's modes live in the power's own data, outside this mod's Java, so the notch
            // has no server-side taker here; the message is only received and marked handled.
            ctx.get().setPacketHandled(true);
        }
    }
}
