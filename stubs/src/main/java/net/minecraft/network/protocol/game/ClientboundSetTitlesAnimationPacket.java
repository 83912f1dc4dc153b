// Stand-in for Minecraft 1.20.1's ClientboundSetTitlesAnimationPacket (host): only the members this mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;

public class ClientboundSetTitlesAnimationPacket implements Packet<ClientGamePacketListener> {
    private final int fadeIn;
    private final int stay;
    private final int fadeOut;

    public ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) {
        this.fadeIn = fadeIn;
        this.stay = stay;
        this.fadeOut = fadeOut;
    }

    @Override
    public void m_5779_(FriendlyByteBuf buf) {
        buf.writeInt(fadeIn);
        buf.writeInt(stay);
        buf.writeInt(fadeOut);
    }

    /**
     * Does nothing in this stub; Minecraft hands the packet to the listener's titles-animation
     * handler.
     */
    @Override
    public void m_5797_(ClientGamePacketListener listener) {}

    @Override
    public String toString() { return "TitlesAnimation[" + fadeIn + ", " + stay + ", " + fadeOut + "]"; }
}
