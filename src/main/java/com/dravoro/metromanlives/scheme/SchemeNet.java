/*
 * Carries bot orders and quick attacks from a client to the server, where the handlers pass them
 * to BotOrders along with the sending player. It also tells one player's client to open the tablet
 * screen. register must run on both sides before anything is sent, because the channel only knows
 * the messages added there. All three handlers run on the main thread and mark the packet handled
 * even when they drop it.
 */
package com.dravoro.metromanlives.scheme;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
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

/** Order/quick-attack packets + client-open packet. */
public final class SchemeNet {
    /**
     * The client and server acceptance checks both compare against this same string, so a peer
     * that reports any other version is refused.
     */
    private static final String PROTOCOL = "1";
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("metromanlives", "scheme"),
            () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    private SchemeNet() {}

    static void register() {
        // Discriminators 0, 1 and 2 identify each message on the wire. Both sides build this same
        // table, so changing an index breaks talk with peers that use a different table.
        CHANNEL.messageBuilder(OrderMsg.class, 0, NetworkDirection.PLAY_TO_SERVER)
                .encoder(OrderMsg::encode).decoder(OrderMsg::new).consumerMainThread(OrderMsg::handle).add();
        CHANNEL.messageBuilder(QuickAttack.class, 1, NetworkDirection.PLAY_TO_SERVER)
                .encoder(QuickAttack::encode).decoder(QuickAttack::new).consumerMainThread(QuickAttack::handle).add();
        CHANNEL.messageBuilder(OpenTablet.class, 2, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(OpenTablet::encode).decoder(OpenTablet::new).consumerMainThread(OpenTablet::handle).add();
    }

    static void sendOpenTablet(ServerPlayer to) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> to), new OpenTablet());
    }

    /**
     * The order travels as its ordinal in one byte and each position as a packed long. Client and
     * server must therefore share the same Order constant order, and a and b must be non-null.
     */
    public static void sendOrder(BotOrders.Order order, int[] ids, BlockPos a, BlockPos b, int target) {
        CHANNEL.sendToServer(new OrderMsg((byte) order.ordinal(), ids, a.m_121878_(), b.m_121878_(), target));
    }

    public static void sendQuickAttack(int target) {
        CHANNEL.sendToServer(new QuickAttack(target));
    }

    record OrderMsg(byte order, int[] ids, long a, long b, int target) {
        OrderMsg(FriendlyByteBuf buf) {
            this(buf.readByte(), readIds(buf), buf.readLong(), buf.readLong(), buf.readInt());
        }

        private static int[] readIds(FriendlyByteBuf buf) {
            // The count comes from the peer, so it is capped at 128 before the array is allocated.
            // A count of 1000 yields a 128-slot array.
            int n = Math.min(buf.m_130242_(), 128);
            int[] ids = new int[n];
            for (int i = 0; i < n; i++) ids[i] = buf.m_130242_();
            return ids;
        }

        void encode(FriendlyByteBuf buf) {
            buf.writeByte(order);
            int n = Math.min(ids.length, 128);
            buf.m_130130_(n);
            for (int i = 0; i < n; i++) buf.m_130130_(ids[i]);
            buf.writeLong(a);
            buf.writeLong(b);
            buf.writeInt(target);
        }

        /**
         * If getSender returns null the order is dropped, but the packet is still marked handled.
         */
        void handle(Supplier<NetworkEvent.Context> ctx) {
            ServerPlayer sender = ctx.get().getSender();
            if (sender != null) {
                BotOrders.handle(sender, BotOrders.Order.of(order), ids,
                        BlockPos.m_122022_(a), BlockPos.m_122022_(b), target);
            }
            ctx.get().setPacketHandled(true);
        }
    }

    record QuickAttack(int target) {
        QuickAttack(FriendlyByteBuf buf) { this(buf.readInt()); }

        void encode(FriendlyByteBuf buf) { buf.writeInt(target); }

        void handle(Supplier<NetworkEvent.Context> ctx) {
            ServerPlayer sender = ctx.get().getSender();
            if (sender != null) BotOrders.quickAttack(sender, target);
            ctx.get().setPacketHandled(true);
        }
    }

    record OpenTablet() {
        OpenTablet(FriendlyByteBuf buf) { this(); }

        void encode(FriendlyByteBuf buf) {}

        void handle(Supplier<NetworkEvent.Context> ctx) {
            // DistExecutor keeps the TabletClient reference inside a client-only lambda, so a
            // dedicated server never has to load that class.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> TabletClient.open());
            ctx.get().setPacketHandled(true);
        }
    }
}
