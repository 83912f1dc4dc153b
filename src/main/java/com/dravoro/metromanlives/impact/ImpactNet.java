/*
 * Defines one Forge SimpleChannel that carries five kinds of server-to-client effect messages and
 * one client-to-server punch request. register() binds each message class to its encoder, decoding
 * constructor and main-thread handler, and must run before any send helper uses the channel. The
 * server-side helpers build one message and choose who gets it: a single player, an entity and its
 * trackers, or every player in the level inside a squared-distance cutoff. On arrival, each client
 * handler passes the decoded message to a client effect class through DistExecutor, while the
 * punch handler acts on the sending player's mech.
 */
package com.dravoro.metromanlives.impact;

import com.dravoro.metromanlives.client.CopperShardLayer;
import com.dravoro.metromanlives.client.DustFx;
import com.dravoro.metromanlives.client.ImpactFx;
import com.dravoro.metromanlives.client.KnockoutFx;
import com.dravoro.metromanlives.mech.CopperMechEntity;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Network channel for the impact, knockout, spray, dust, shard-embed client effects and the
 * client-to-server mech punch request.
 */
public final class ImpactNet {

    /**
     * Both sides accept only this exact string, so a peer with a different value will not share
     * the channel.
     */
    private static final String PROTOCOL = "1";

    /**
     * PROTOCOL::equals serves as both the client and server acceptance test, so both sides must
     * agree on the version.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("metromanlives", "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals);

    /** Knock-out FX packet kinds (see {@link Knock}). */
    public static final int KNOCK_HIT = 0;   // a hit connected
    public static final int KNOCK_OUT = 1;   // the victim is knocked out
    public static final int KNOCK_WAKE = 2;  // the victim woke up

    /**
     * Holds only static members, so it is never instantiated.
     */
    private ImpactNet() {
    }

    /**
     * Ids are handed out as 0, 1, 2… in call order. That makes the order of these blocks part of
     * the wire format: reordering or inserting a message shifts every later id and breaks peers
     * built from the other order.
     */
    public static void register() {
        int id = 0;
        CHANNEL.messageBuilder(Fx.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Fx::encode)
                .decoder(Fx::new)
                .consumerMainThread(Fx::handle)
                .add();
        CHANNEL.messageBuilder(Knock.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Knock::encode)
                .decoder(Knock::new)
                .consumerMainThread(Knock::handle)
                .add();
        CHANNEL.messageBuilder(Spray.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Spray::encode)
                .decoder(Spray::new)
                .consumerMainThread(Spray::handle)
                .add();
        CHANNEL.messageBuilder(Dust.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Dust::encode)
                .decoder(Dust::new)
                .consumerMainThread(Dust::handle)
                .add();
        // This is the only server-bound message, and it carries no payload.
        CHANNEL.messageBuilder(MechPunch.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(MechPunch::encode)
                .decoder(MechPunch::new)
                .consumerMainThread(MechPunch::handle)
                .add();
        CHANNEL.messageBuilder(Embed.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Embed::encode)
                .decoder(Embed::new)
                .consumerMainThread(Embed::handle)
                .add();
    }

    /** Server-side: the piloting player wants the mech to throw a punch. */
    public static final class MechPunch {
        MechPunch() {
        }

        /**
         * The decoder reads nothing, matching the empty encode, because the message id alone
         * carries the request.
         */
        MechPunch(FriendlyByteBuf buf) {
        }

        void encode(FriendlyByteBuf buf) {
        }

        void handle(Supplier<NetworkEvent.Context> ctx) {
            ServerPlayer p = ctx.get().getSender();
            // getSender() can be null, so it is checked first. The pattern binds mech only when
            // m_20202_ returns a CopperMechEntity; in every other case the request is dropped
            // without a reply.
            if (p != null && p.m_20202_() instanceof CopperMechEntity mech) {
                mech.punch(p);
            }
        }
    }

    /** Client-side: asks the server to make the ridden mech punch. */
    public static void sendMechPunch() {
        CHANNEL.sendToServer(new MechPunch());
    }

    /** Tells the given player's client about a knock event ({@code kind}). */
    public static void sendKnock(ServerPlayer player, int kind, int tier, int ticks, boolean blocked) {
        // Kind and tier are written as one byte each, so values outside -128..127 lose their high
        // bits.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Knock(kind, tier, ticks, blocked));
    }

    /** Sends copper-spray FX to every player within 72 blocks of {@code pos}. */
    public static void sendSpray(ServerLevel level, Vec3 pos, Vec3 dir) {
        // One message is built and reused for every recipient. Position stays double, while
        // direction is narrowed to float.
        Spray m = new Spray(pos.f_82479_, pos.f_82480_, pos.f_82481_, (float) dir.f_82479_, (float) dir.f_82480_, (float) dir.f_82481_);
        for (ServerPlayer p : level.m_6907_()) {
            // The result is tested against 72 squared, which is 5184, and a player exactly at the
            // limit still receives the spray.
            if (p.m_20238_(pos) <= 72.0 * 72.0) {
                CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), m);
            }
        }
    }

    /** Sends a skin-dust state change ({@code level}, coughing, choking) to the given player's client. */
    public static void sendDust(ServerPlayer player, int level, boolean cough, boolean choke) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Dust(level, cough, choke));
    }

    /** Sends the embedded-shard count of {@code e} to it and anyone tracking it. */
    public static void sendEmbed(LivingEntity e, int count) {
        // TRACKING_ENTITY_AND_SELF reaches the players tracking e, plus e itself when it is a
        // player. The entity is identified to them by the id from m_19879_.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> e), new Embed(e.m_19879_(), count));
    }

    /** Sends an entity's embedded-shard count to a single player. */
    public static void sendEmbedTo(ServerPlayer player, int entityId, int count) {
        // Takes a raw entity id rather than an entity, so the caller decides which entity's count
        // this one player learns.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Embed(entityId, count));
    }

    /** Server-to-client: copper shards embedded in an entity. */
    public static final class Embed {
        /**
         * The receiving client resolves the entity from this id.
         */
        public final int entityId;
        public final int count;

        Embed(int entityId, int count) {
            this.entityId = entityId;
            this.count = count;
        }

        Embed(FriendlyByteBuf buf) {
            // The count comes back as a signed byte, so only -128..127 round-trip; for example, a
            // count of 200 written here arrives as -56.
            this(buf.m_130242_(), buf.readByte());
        }

        void encode(FriendlyByteBuf buf) {
            buf.m_130130_(this.entityId);
            buf.writeByte(this.count);
        }

        void handle(Supplier<NetworkEvent.Context> ctx) {
            // The nested supplier keeps CopperShardLayer from being touched outside the client,
            // and on a dedicated server nothing runs.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> CopperShardLayer.onEmbed(this));
        }
    }

    /** Server-to-client: copper spray along {@code dir} from {@code (x,y,z)}. */
    public static final class Spray {
        public final double x, y, z;
        public final float dx, dy, dz;

        Spray(double x, double y, double z, float dx, float dy, float dz) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.dx = dx;
            this.dy = dy;
            this.dz = dz;
        }

        Spray(FriendlyByteBuf buf) {
            // The read order must mirror encode exactly: three doubles for position, then three
            // floats for direction.
            this(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat(), buf.readFloat(), buf.readFloat());
        }

        void encode(FriendlyByteBuf buf) {
            buf.writeDouble(this.x);
            buf.writeDouble(this.y);
            buf.writeDouble(this.z);
            buf.writeFloat(this.dx);
            buf.writeFloat(this.dy);
            buf.writeFloat(this.dz);
        }

        void handle(Supplier<NetworkEvent.Context> ctx) {
            // The spray is handed to DustFx, the same client class that receives Dust messages.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> DustFx.onSpray(this));
        }
    }

    /** Server-to-client: copper skin-dust state — {@code level} plus coughing/choking. */
    public static final class Dust {
        public final int level;
        public final boolean cough;
        public final boolean choke;

        Dust(int level, boolean cough, boolean choke) {
            this.level = level;
            this.cough = cough;
            this.choke = choke;
        }

        Dust(FriendlyByteBuf buf) {
            // Level is read as a signed byte, so it is limited to -128..127, just like Embed's
            // count.
            this(buf.readByte(), buf.readBoolean(), buf.readBoolean());
        }

        void encode(FriendlyByteBuf buf) {
            buf.writeByte(this.level);
            buf.writeBoolean(this.cough);
            buf.writeBoolean(this.choke);
        }

        void handle(Supplier<NetworkEvent.Context> ctx) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> DustFx.onDust(this));
        }
    }

    /**
     * The ground state is sent as the int that Block.m_49956_ returns, and the client receives it
     * as Fx.groundId.
     */
    static void sendFx(ServerLevel level, Vec3 c, float radius, float drop, float shock, BlockState ground) {
        Fx fx = new Fx(c.f_82479_, c.f_82480_, c.f_82481_, radius, drop, shock,
                Block.m_49956_(ground));
        // Stronger shocks reach farther, with 48 as the minimum. For example, shock 20 gives 70,
        // while shock 10 gives 35 and is raised to 48.
        double range = Math.max(48.0D, shock * 3.5D);
        for (ServerPlayer p : level.m_6907_()) {
            // Comparing against range squared avoids a square root; for range 70 the cutoff is
            // 4900.
            if (p.m_20238_(c) <= range * range) {
                CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), fx);
            }
        }
    }

    /** Server-to-client: a knock event (hit, knocked out or woke up). */
    public static final class Knock {
        public final int kind;
        public final int tier;
        /**
         * Sent with m_130130_ and read back with m_130242_, so it is not confined to a byte like
         * kind and tier.
         */
        public final int ticks;       // effect duration in ticks
        public final boolean blocked; // the hit was blocked

        Knock(int kind, int tier, int ticks, boolean blocked) {
            this.kind = kind;
            this.tier = tier;
            this.ticks = ticks;
            this.blocked = blocked;
        }

        Knock(FriendlyByteBuf buf) {
            // The field order here must match encode: kind byte, tier byte, ticks, then blocked.
            this(buf.readByte(), buf.readByte(), buf.m_130242_(), buf.readBoolean());
        }

        void encode(FriendlyByteBuf buf) {
            buf.writeByte(this.kind);
            buf.writeByte(this.tier);
            buf.m_130130_(this.ticks);
            buf.writeBoolean(this.blocked);
        }

        void handle(Supplier<NetworkEvent.Context> ctx) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> KnockoutFx.onMessage(this));
        }
    }

    /** Server-to-client: impact effects at one point. */
    public static final class Fx {
        public final double x, y, z;
        public final float radius, drop, shock;
        /**
         * This comes from Block.m_49956_ in sendFx and is sent with m_130130_.
         */
        public final int groundId;

        Fx(double x, double y, double z, float radius, float drop, float shock, int groundId) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.radius = radius;
            this.drop = drop;
            this.shock = shock;
            this.groundId = groundId;
        }

        /**
         * Reads the three doubles, the three floats, then groundId, in exactly the order encode
         * writes them.
         */
        Fx(FriendlyByteBuf buf) {
            this(buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.m_130242_());
        }

        void encode(FriendlyByteBuf buf) {
            buf.writeDouble(this.x);
            buf.writeDouble(this.y);
            buf.writeDouble(this.z);
            buf.writeFloat(this.radius);
            buf.writeFloat(this.drop);
            buf.writeFloat(this.shock);
            buf.m_130130_(this.groundId);
        }

        void handle(Supplier<NetworkEvent.Context> ctx) {
            // The nested supplier means ImpactFx is only reached on the client dist.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ImpactFx.trigger(this));
        }
    }
}
