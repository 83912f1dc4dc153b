/*
 * Defines the observatory console's client-to-server channel and its one message, Order, which
 * carries a console position, an action byte and an entity id. Console buttons call send on the
 * client. On the server, handle checks the sender, the console block, the distance and a tag on
 * the player, then finds the nearby telescope and either fires it at the entity or switches auto
 * mode. register must run before any send, because it binds Order to id 0 in the play-to-server
 * direction.
 */
package com.dravoro.metromanlives.observatory;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ObservatoryNet {
    private ObservatoryNet() {}

    private static final String PROTOCOL = "1";
    /**
     * Each side accepts only the exact protocol string "1", so a peer reporting any other value is
     * refused.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("metromanlives", "observatory"),
            () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    public static void register() {
        CHANNEL.messageBuilder(Order.class, 0, NetworkDirection.PLAY_TO_SERVER)
                .encoder(Order::encode).decoder(Order::new).consumerMainThread(Order::handle).add();
    }

    /** Actions the console buttons can send. */
    public static final byte FIRE = 0, AUTO_ON = 1, AUTO_OFF = 2;

    public static void send(BlockPos console, byte action, int entity) {
        CHANNEL.sendToServer(new Order(console, action, entity));
    }

    public static final String TAG_DEATH_RAY = "mega_deathray";

    public record Order(BlockPos console, byte action, int entity) {
        /**
         * Reads the fields in the same order encode writes them, so changing one side without the
         * other garbles every packet.
         */
        Order(FriendlyByteBuf buf) { this(buf.m_130135_(), buf.readByte(), buf.m_130242_()); }
        void encode(FriendlyByteBuf buf) {
            buf.m_130064_(console); buf.writeByte(action); buf.m_130130_(entity);
        }

        void handle(Supplier<NetworkEvent.Context> ctx) {
            ServerPlayer p = ctx.get().getSender();
            // Marked handled before the checks, so every early return below still counts as
            // handled.
            ctx.get().setPacketHandled(true);
            if (p == null
                    || !(p.m_9236_().m_8055_(console).m_60734_() instanceof ConsoleBlock)
                    || p.m_20238_(console.m_252807_()) > 64.0) return;
            // A player without the TAG_DEATH_RAY tag only gets a blue message, and nothing else
            // happens.
            if (!p.m_19880_().contains(TAG_DEATH_RAY)) {
                p.m_5661_(
                        Component.m_237115_("message.metromanlives.death_ray.not_genius")
                                .m_130940_(ChatFormatting.BLUE), true);
                return;
            }
            TelescopeBlockEntity tel = TelescopeBlockEntity.near(p.m_9236_(), console);
            // With no telescope near the console, the order is dropped without any message.
            if (tel == null) return;
            switch (action) {
                case FIRE -> {
                    Entity e = p.m_9236_().m_6815_(entity);
                    // target must be within 48 blocks of the telescope
                    if (e instanceof LivingEntity le && le.m_6084_()
                            && e.m_20238_(tel.m_58899_().m_252807_()) <= Observatory.RANGE * Observatory.RANGE) {
                        tel.fireAt(p, e);
                    }
                }
                case AUTO_ON -> tel.setAuto(p, true);
                case AUTO_OFF -> tel.setAuto(p, false);
                // Any action byte other than the three constants is ignored.
                default -> {}
            }
        }
    }
}
