/*
 * Registers one client-to-server message on a versioned channel. The client names a hand and an
 * id; the server toggles that id among the targets of the canister in that hand, or clears them
 * all when the id is empty. Client and server must report the same protocol string to connect.
 */
package com.dravoro.metromanlives.nano;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/** Network channel for the nano items: the client asks, the server changes the targets. */
public final class NanoNet {

    private static final String PROTOCOL = "1";

    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("metromanlives", "nano"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals);

    private NanoNet() {}

    static void register() {
        // Message index 0, handled on the server's main thread so the held stack can be changed
        // directly.
        CHANNEL.messageBuilder(SetTarget.class, 0, NetworkDirection.PLAY_TO_SERVER)
                .encoder(SetTarget::encode)
                .decoder(SetTarget::new)
                .consumerMainThread(SetTarget::handle)
                .add();
    }

    /** Asks the server to toggle a target on the canister in the given hand; an empty id clears them. */
    public static void sendSetTarget(InteractionHand hand, String id) {
        CHANNEL.sendToServer(new SetTarget(hand, id));
    }

    public static final class SetTarget {
        final InteractionHand hand;
        final String id;

        SetTarget(InteractionHand hand, String id) {
            this.hand = hand;
            this.id = id;
        }

        SetTarget(FriendlyByteBuf buf) {
            // Reads fields in the order encode writes them: an off-hand flag, then an id of at
            // most 256 characters.
            this.hand = buf.readBoolean() ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
            this.id = buf.m_130136_(256);
        }

        void encode(FriendlyByteBuf buf) {
            buf.writeBoolean(hand == InteractionHand.OFF_HAND);
            buf.m_130072_(id, 256);
        }

        void handle(Supplier<NetworkEvent.Context> ctx) {
            ServerPlayer p = ctx.get().getSender();
            if (p != null) {
                ItemStack stack = p.m_21120_(hand);
                // Anything other than an unstable canister in that hand is ignored, but the packet
                // is still marked handled.
                if (stack.m_41720_() instanceof UnstableCanisterItem) {
                    // An empty id clears all targets.
                    if (id.isEmpty()) NanoTargets.clear(stack);
                    else NanoTargets.toggle(stack, id);
                }
            }
            ctx.get().setPacketHandled(true);
        }
    }
}
