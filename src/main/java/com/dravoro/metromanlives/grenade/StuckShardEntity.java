package com.dravoro.metromanlives.grenade;

import com.dravoro.metromanlives.darts.Knockout;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A shard lodged in a block. Once a second it records every player tagged "mm" standing close to it; the
 * dose is applied at the end of the server tick. It expires after 30–60 s, or as soon as the block it is
 * buried in is gone.
 */
public class StuckShardEntity extends Entity {

    /** Within this many blocks of the shard counts as "walked into the gas". */
    private static final double REACH = 2.0;
    /** Dose handed to a player by the number of shards they stand near (capped at 3). */
    private static final int[] DOSE = {0, 24, 36, 48};

    /** Players near a shard this server tick (player → how many shards they stand in). Flushed at end of tick. */
    private static final Map<UUID, Integer> NEAR = new HashMap<>();

    /**
     * Lifetime used when the entity is built from its type alone; loading falls back to the same
     * 600 ticks if "Life" is absent.
     */
    private int life = 600; // default lifetime in ticks

    public StuckShardEntity(EntityType<? extends StuckShardEntity> type, Level level) {
        super(type, level);
        // Set before anything else so the shard never moves from the spot where it was placed.
        this.f_19794_ = true; // no physics: it stays where it was put
    }

    /** Drop one where the arrow hit, tilted to match the arrow's final trajectory. */
    public StuckShardEntity(Level level, Vec3 at, Vec3 flightDir) {
        this(ModGrenades.STUCK_SHARD.get(), level);
        this.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        double h = Math.sqrt(flightDir.f_82479_ * flightDir.f_82479_ + flightDir.f_82481_ * flightDir.f_82481_);
        // yaw/pitch taken from the flight direction
        this.m_146922_((float) (Mth.m_14136_(flightDir.f_82479_, flightDir.f_82481_) * 57.2957763671875));
        // 57.2957… converts radians to degrees. Pitch is the vertical part over the horizontal
        // length h, so a straight-down flight gives h = 0 and a pitch of about ±90°.
        this.m_146926_((float) (Mth.m_14136_(flightDir.f_82480_, h) * 57.2957763671875));
        // 600 plus a random 0–599 gives 600–1199 ticks, i.e. 30 s up to just under 60 s.
        this.life = 600 + level.f_46441_.m_188503_(600); // 30–60 s at random
    }

    /** The flight direction encoded back in yaw/pitch (inverse of the constructor). */
    public Vec3 flightDir() {
        float yaw = this.m_146908_() * ((float) Math.PI / 180F), pitch = this.m_146909_() * ((float) Math.PI / 180F);
        // Inverse of the constructor's angles: yaw 0 and pitch 0 give (0, 0, 1).
        return new Vec3(Mth.m_14031_(yaw) * Mth.m_14089_(pitch), Mth.m_14031_(pitch), Mth.m_14089_(yaw) * Mth.m_14089_(pitch));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // NEAR is only filled on the server; the client copy just exists.
        if (this.m_9236_().f_46443_) return;

        if (this.f_19797_ > this.life) { this.m_146870_(); return; }

        // Runs only when tickCount is a multiple of 20. Removal of the host block is therefore
        // noticed within a second, not instantly.
        if (this.f_19797_ % 20 != 0) return; // sample once a second

        // A point 0.1 blocks ahead along the flight direction lands inside the block the tip is
        // buried in.
        BlockPos in = BlockPos.m_274446_(this.m_20182_().m_82549_(flightDir().m_82490_(0.1))); // the block it buries in
        if (this.m_9236_().m_8055_(in).m_60812_(this.m_9236_(), in).m_83281_()) { this.m_146870_(); return; }

        // just record who's in gas-range; end-of-tick flushing applies the stacking-capped dose (see NEAR)
        for (Player p : this.m_9236_().m_6907_())
            if (p instanceof ServerPlayer sp && sp.m_19880_().contains("mm"))
                if (sp.m_20280_(this) <= REACH * REACH) NEAR.merge(sp.m_20148_(), 1, Integer::sum);
    }

    /**
     * Flush the tick's shard pressure, scored per player per tick: one shard gives 24, two 36, and three or
     * more top out at 48.
     */
    static void onServerTickEnd(MinecraftServer server) {
        // Nothing recorded this tick means there is nothing to dose and nothing to clear.
        if (NEAR.isEmpty()) return;
        NEAR.forEach((id, n) -> {
            ServerPlayer p = server.m_6846_().m_11259_(id);
            // The count is clamped so three or more shards all index DOSE[3]. Players who logged
            // out since the sample are skipped.
            if (p != null) Knockout.groundShardDose(p, DOSE[Math.min(3, n)]);
        });
        // Counts must not carry into the next tick, or a player's dose would keep growing.
        NEAR.clear();
    }

    @Override public boolean m_6128_() { return true; }
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6094_() { return false; }

    @Override protected void m_8097_() {}
    @Override protected void m_7378_(CompoundTag tag) { this.life = tag.m_128441_("Life") ? tag.m_128451_("Life") : 600; this.f_19797_ = tag.m_128451_("Age"); }
    @Override protected void m_7380_(CompoundTag tag) { tag.m_128405_("Life", this.life); tag.m_128405_("Age", this.f_19797_); }
    @Override public Packet<ClientGamePacketListener> m_5654_() { return new ClientboundAddEntityPacket(this); }
}
