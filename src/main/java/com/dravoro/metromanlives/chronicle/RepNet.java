/*
 * Carries a reputation score and power flag over a client-bound Forge channel and keeps the latest
 * values in static volatile fields for RepBadge. ModChronicle.register must call register before
 * send is used. On arrival, handle compares the new rank band and power flag with the stored ones
 * to stamp clientRankChanged before it overwrites them.
 */
package com.dravoro.metromanlives.chronicle;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** Sends the player's reputation score and power state from the server to the client,
 *  where it is kept for the badge to read. */
public final class RepNet {
    private RepNet() {}

    private static final String PROTOCOL = "1";
    /**
     * Both sides must report exactly "1"; a peer with any other protocol string fails the equals
     * checks.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("metromanlives", "rep"),
            () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    /** Client-side state: the score, the power state, and when the rank band last moved (for the pop). */
    public static volatile int clientScore;
    public static volatile boolean clientPowered;
    public static volatile long clientRankChanged;

    static void register() {
        // Message id 0, client-bound only; handling runs on the main thread.
        CHANNEL.messageBuilder(Score.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Score::encode).decoder(Score::new).consumerMainThread(Score::handle).add();
    }

    static void send(ServerPlayer p, int score, boolean powered) {
        // Goes to this one player only; other clients keep their own stored values.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new Score(score, powered));
    }

    public static final class Score {
        final int score;
        final boolean powered;

        Score(int score, boolean powered) {
            this.score = score;
            this.powered = powered;
        }

        Score(FriendlyByteBuf buf) {
            // Reads in the same order encode writes, score then flag; changing one without the
            // other corrupts the message.
            this.score = buf.m_130242_();
            this.powered = buf.readBoolean();
        }

        void encode(FriendlyByteBuf buf) {
            buf.m_130130_(score);
            buf.writeBoolean(powered);
        }

        void handle(Supplier<NetworkEvent.Context> ctx) {
            // The comparison runs before the fields are overwritten. Only a rank-band or power
            // change pops: 240 to 260 crosses 250 into HERO, but 260 to 500 stays HERO. A first
            // packet with a CITIZEN score and powered false does not pop, since the defaults
            // already match.
            if (Rank.of(score) != Rank.of(clientScore) || powered != clientPowered)
                clientRankChanged = System.currentTimeMillis();
            clientScore = score;
            clientPowered = powered;
            ctx.get().setPacketHandled(true);
        }
    }
}
