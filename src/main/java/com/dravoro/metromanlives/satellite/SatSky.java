/*
 * Builds, for each player, a list of the satellites in orbit within RANGE blocks horizontally,
 * packs it into a Sky packet, and on the client copies it into the shared SEEN list along with its
 * arrival time. On the server, send builds one Sky per player and hands it to SatNet.sendSky. The
 * Sky(FriendlyByteBuf) constructor must read the fields in exactly the order that encode writes
 * them. handle replaces SEEN on the game thread and stamps seenAt, which SatSkyRenderer checks to
 * drop stale snapshots.
 */
package com.dravoro.metromanlives.satellite;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Snapshot of the satellites in orbit near each player, within RANGE blocks,
 *  sent to the client so it can draw them. */
public final class SatSky {
    /**
     * Horizontal distance only, compared squared: 2500 * 2500 = 6,250,000.
     */
    static final int RANGE = 2500;

    public static final class Sky {
        final List<Entry> list;
        Sky(List<Entry> list) { this.list = list; }

        Sky(FriendlyByteBuf buf) {
            // The count is capped at 512 so a large value in the buffer cannot size an oversized
            // list; encode applies the same cap.
            int n = Math.min(buf.m_130242_(), 512);
            list = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                Entry e = new Entry();
                e.x = buf.readDouble();
                e.y = buf.readInt();
                e.z = buf.readDouble();
                e.number = buf.m_130242_();
                e.health = buf.readFloat();
                e.jammed = buf.readBoolean();
                // Flag bits: 1 relay, 2 mine, 4 mega, 8 ready; for example f = 5 means a relay
                // megasatellite.
                byte f = buf.readByte();
                e.relay = (f & 1) != 0;
                e.mine = (f & 2) != 0;
                e.mega = (f & 4) != 0;
                e.ready = (f & 8) != 0;
                // The limit of 64 matches the one encode writes with.
                e.owner = buf.m_130136_(64);
                list.add(e);
            }
        }

        void encode(FriendlyByteBuf buf) {
            // The count and the loop both use the 512 cap, so the written count always equals the
            // number of entries that follow.
            buf.m_130130_(Math.min(list.size(), 512));
            for (int i = 0; i < Math.min(list.size(), 512); i++) {
                Entry e = list.get(i);
                buf.writeDouble(e.x);
                buf.writeInt(e.y);
                buf.writeDouble(e.z);
                buf.m_130130_(e.number);
                buf.writeFloat(e.health);
                buf.writeBoolean(e.jammed);
                buf.writeByte((e.relay ? 1 : 0) | (e.mine ? 2 : 0) | (e.mega ? 4 : 0) | (e.ready ? 8 : 0));
                // A null owner is written as an empty string, so the decoder never has to handle a
                // missing value.
                buf.m_130072_(e.owner == null ? "" : e.owner, 64);
            }
        }

        void handle(Supplier<NetworkEvent.Context> ctx) {
            // Packets arrive on the network thread; update the shared list on
            // the game thread.
            ctx.get().enqueueWork(() -> {
                // The whole list is replaced, so satellites absent from this packet vanish and an
                // empty packet clears the sky.
                SEEN.clear();
                SEEN.addAll(list);
                seenAt = System.currentTimeMillis();
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /** One satellite as the client sees it. */
    static final class Entry {
        double x, z;
        int y;
        int number;
        /**
         * Filled by send as health divided by maxHealth.
         */
        float health;       // 0..1
        boolean jammed, relay, mine, mega, ready;
        String owner = "";

        /**
         * Tests whether a point lies inside this satellite's horizontal circle, using MEGA_RADIUS
         * for megasatellites and RADIUS otherwise; r is widened to double before squaring.
         */
        boolean covers(double px, double pz) {
            double dx = px - x, dz = pz - z;
            int r = mega ? Sat.MEGA_RADIUS : Sat.RADIUS;
            return dx * dx + dz * dz <= (double) r * r;
        }
    }

    static final List<Entry> SEEN = new ArrayList<>();
    static long seenAt;

    private SatSky() {}

    /**
     * Every player gets a packet, even an empty one, which clears that client's list. Example: a
     * satellite at dx = 2000, dz = 1600 gives 6,560,000 > 6,250,000 and is skipped.
     */
    static void send(ServerLevel level, SatelliteData data, long now) {
        for (ServerPlayer p : level.m_6907_()) {
            List<Entry> list = new ArrayList<>();
            for (Sat s : data.all()) {
                double dx = s.x - p.m_20185_(), dz = s.z - p.m_20189_();
                if (!s.inOrbit(now) || dx * dx + dz * dz > (double) RANGE * RANGE) continue;
                Entry e = new Entry();
                e.x = s.x;
                e.z = s.z;
                e.y = s.y;
                e.number = s.number;
                e.health = s.health / s.maxHealth();
                e.jammed = s.hijacked(now);
                e.relay = s.relay;
                e.mega = s.mega;
                // Ready means not a relay, the cooldown has passed, and the battery covers one
                // strike.
                e.ready = !s.relay && now >= s.cooldownUntil && s.battery >= s.strikeCost();
                // True when the satellite's owner id matches the receiving player's id.
                e.mine = s.owner.equals(p.m_20148_());
                e.owner = s.ownerName;
                list.add(e);
            }
            SatNet.sendSky(p, new Sky(list));
        }
    }
}
