// Stand-in for Minecraft 1.20.1's ClientboundHurtAnimationPacket (host): only the members this mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.LivingEntity;

public class ClientboundHurtAnimationPacket implements Packet<ClientGamePacketListener> {
    private final int id;

    public ClientboundHurtAnimationPacket(LivingEntity entity) { this.id = entity.m_19879_(); }

    /**
     * Writes only the id; Minecraft also writes the hurt direction as a float.
     */
    @Override
    public void m_5779_(FriendlyByteBuf buf) { buf.m_130130_(id); }

    @Override
    public void m_5797_(ClientGamePacketListener listener) {}

    @Override
    public String toString() { return "HurtAnimation[id=" + id + "]"; }
}
