// Stand-in for Forge 47's SimpleChannel (host): only the members this mod calls.
package net.minecraftforge.network.simple;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

// Delivers each message in this process: encoded to a buffer, decoded, and handed to the handler
// of the receiving side; the one client receives what is sent to the player it is logged in as.
public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byType = new LinkedHashMap<>();

    private static final class Message<M> {
        final int index;
        final Class<M> type;
        final Optional<NetworkDirection> direction;
        BiConsumer<M, FriendlyByteBuf> encoder;
        Function<FriendlyByteBuf, M> decoder;
        BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        Message(int index, Class<M> type, Optional<NetworkDirection> direction) {
            this.index = index;
            this.type = type;
            this.direction = direction;
        }
    }

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public ResourceLocation getName() {
        return name;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id) {
        return new MessageBuilder<>(this, new Message<>(id, type, Optional.empty()));
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, new Message<>(id, type, Optional.of(direction)));
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        registerMessage(index, messageType, encoder, decoder, messageConsumer, Optional.empty());
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer,
            Optional<NetworkDirection> networkDirection) {
        Message<M> m = new Message<>(index, messageType, networkDirection);
        m.encoder = encoder;
        m.decoder = decoder;
        m.consumer = messageConsumer;
        add(m);
    }

    private synchronized void add(Message<?> m) {
        for (Message<?> other : byType.values()) {
            if (other.index == m.index) throw new IllegalArgumentException("Duplicate discriminator " + m.index + " on channel " + name);
        }
        byType.put(m.type, m);
    }

    /**
     * Forge sends this over the connection to a remote server, while here the handler runs in this
     * process, and its context holds a null sender unless an integrated server is running with a
     * player of the local player's UUID.
     */
    public <M> void sendToServer(M message) {
        ServerPlayer sender = null;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        if (server != null && local != null) sender = server.m_6846_().m_11259_(local.m_20148_());
        deliver(message, NetworkDirection.PLAY_TO_SERVER, sender);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        if (local == null) return;
        for (ServerPlayer recipient : target.getRecipients()) {
            if (recipient.m_20148_().equals(local.m_20148_())) {
                deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender) {
        Message<M> m;
        synchronized (this) {
            m = (Message<M>) byType.get(message.getClass());
        }
        if (m == null) throw new IllegalArgumentException("Invalid message " + message.getClass().getName());
        if (m.direction.isPresent() && m.direction.get() != direction) return;
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        if (m.encoder != null) m.encoder.accept(message, buf);
        M decoded = m.decoder != null ? m.decoder.apply(buf) : message;
        buf.release();
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        if (m.consumer != null) m.consumer.accept(decoded, () -> context);
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Message<M> message;

        MessageBuilder(SimpleChannel channel, Message<M> message) {
            this.channel = channel;
            this.message = message;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            message.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            message.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            message.consumer = (msg, ctx) -> {
                ctx.get().enqueueWork(() -> handler.accept(msg, ctx));
                ctx.get().setPacketHandled(true);
            };
            return this;
        }

        /**
         * The handler runs synchronously on the thread that called send or sendToServer, not on a
         * Netty network thread as in Forge.
         */
        public MessageBuilder<M> consumerNetworkThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            message.consumer = handler;
            return this;
        }

        public void add() {
            channel.add(message);
        }
    }
}
