// Stand-in for Minecraft 1.20.1's ClientboundSetSubtitleTextPacket (host): only the members this mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public class ClientboundSetSubtitleTextPacket implements Packet<ClientGamePacketListener> {
    private final Component text;

    public ClientboundSetSubtitleTextPacket(Component text) { this.text = text; }

    @Override
    public void m_5779_(FriendlyByteBuf buf) { buf.m_130070_(Component.Serializer.m_130703_(text)); }

    /**
     * Does nothing in this stub; Minecraft hands the packet to the listener's subtitle handler.
     */
    @Override
    public void m_5797_(ClientGamePacketListener listener) {}

    @Override
    public String toString() { return "Subtitle[" + text.getString() + "]"; }
}
