/*
 * Sets up a network channel with one message, SetTargets, which a client sends to set the flags on
 * one of its Reanimen. sendTargets writes an entity id and a flag byte. The server decodes the
 * message and, on its main thread, applies it only when the sender owns that Reanimen and passes a
 * distance check. register() has to run before any message is sent.
 */
package com.dravoro.metromanlives.reanimen;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ReanNet
{
    private ReanNet() {}

    private static final String PROTOCOL = "1";
    /**
     * Both version predicates compare against the same string, so any peer reporting something
     * other than "1" is rejected.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("metromanlives", "reanimen"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals);

    static void register()
    {
        // SetTargets uses index 0, so any message added later needs a different index.
        CHANNEL.messageBuilder(SetTargets.class, 0, NetworkDirection.PLAY_TO_SERVER)
                .encoder(SetTargets::encode)
                .decoder(SetTargets::new)
                .consumerMainThread(SetTargets::handle)
                .add();
    }

    /**
     * Only the low 8 bits of flags go over the wire. For example, 0x1FF is written as the byte
     * 0xFF and read back as -1.
     */
    public static void sendTargets(int entity, int flags)
    {
        CHANNEL.sendToServer(new SetTargets(entity, flags));
    }

    public static final class SetTargets
    {
        final int entity;
        final int flags;

        SetTargets(int entity, int flags)
        {
            this.entity = entity;
            this.flags = flags;
        }

        /**
         * Fields are read in the same order encode writes them, and the byte is sign-extended on
         * the way in. Any value from 128 to 255 therefore reaches setFlags as a negative int.
         */
        SetTargets(FriendlyByteBuf buf)
        {
            this(buf.m_130242_(), buf.readByte());
        }

        void encode(FriendlyByteBuf buf)
        {
            buf.m_130130_(this.entity);
            buf.writeByte(this.flags);
        }

        /**
         * The message takes effect only if the sender exists, the id resolves in the sender's
         * level to a ReanimenEntity the sender owns, and the distance value is below 1024.0. If
         * any check fails, the message is dropped silently, but it is still marked handled.
         */
        void handle(Supplier<NetworkEvent.Context> ctx)
        {
            ServerPlayer sender = ctx.get().getSender();
            if (sender != null && sender.m_9236_().m_6815_(this.entity) instanceof ReanimenEntity reanimen
                    && reanimen.isOwnedBy(sender) && reanimen.m_20280_(sender) < 1024.0)
            {
                reanimen.setFlags(this.flags);
            }
            ctx.get().setPacketHandled(true);
        }
    }
}
