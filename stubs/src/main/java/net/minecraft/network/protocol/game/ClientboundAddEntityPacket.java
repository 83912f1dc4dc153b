// Stand-in for Minecraft 1.20.1's ClientboundAddEntityPacket (host): only the members this mod calls.
package net.minecraft.network.protocol.game;

import java.util.UUID;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final UUID uuid;
    private final double x;
    private final double y;
    private final double z;
    private final int data;

    public ClientboundAddEntityPacket(Entity entity) { this(entity, 0); }

    public ClientboundAddEntityPacket(Entity entity, int data) {
        this.id = entity.m_19879_();
        this.uuid = entity.m_20148_();
        this.x = entity.m_20185_();
        this.y = entity.m_20186_();
        this.z = entity.m_20189_();
        this.data = data;
    }

    /**
     * Writes only id, UUID, position and data; Minecraft's packet also writes the entity type,
     * rotations and velocity, so the byte layouts differ.
     */
    @Override
    public void m_5779_(FriendlyByteBuf buf) {
        buf.m_130130_(id);
        buf.m_130077_(uuid);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.m_130130_(data);
    }

    @Override
    public void m_5797_(ClientGamePacketListener listener) {}

    @Override
    public String toString() { return "AddEntity[id=" + id + ", uuid=" + uuid + "]"; }
}
