/*
 * Keeps the game tick at which the vault door began opening and drives a timed sequence from it on
 * both sides. startOpening, called from the door's interaction handler on the server, records the
 * tick, plays sounds, gives out rewards and pushes the state to clients. The server ticker plays
 * cues at fixed offsets and, at tick 42, removes the seals and sets OPEN. The client ticker reads
 * the same synced timestamp through age to spawn particles. The timestamp is saved and sent in the
 * update tag, so the sequence survives reloads and reaches clients.
 */
package com.dravoro.metromanlives.museum;

import com.dravoro.metromanlives.chronicle.Chronicle;
import com.dravoro.metromanlives.chronicle.Reputation;
import com.dravoro.metromanlives.hero.Identity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** Drives the vault door's opening sequence: the lock spins, the bolts draw, the seals are
 *  removed and the door opens. Opening takes the Key to the City; Metro-Man also earns
 *  reputation for it. */
public class VaultDoorBlockEntity extends BlockEntity {
    /** Opening timeline, in ticks. */
    public static final int SPIN = 40, BOLTS = 24, UNSEAL = 42, SWING = 38;
    /**
     * Game time when opening began, or -1 if it never did. It is never cleared afterwards, so
     * opening stays true for good.
     */
    private long openedAt = -1L;

    public VaultDoorBlockEntity(BlockPos pos, BlockState state) {
        super(ModMuseum.VAULT_DOOR_BE.get(), pos, state);
    }

    public boolean opening() { return openedAt >= 0L; }
    /** Animation clock: ticks since opening started (plus partial tick), -1 closed, 10000 open. */
    public float age(float partial) {
        if (f_58857_ == null) return -1f;
        // With no timestamp, an already open door reports 10000, well past every timeline step, so
        // it shows fully open; a closed door reports -1.
        if (openedAt < 0L) return m_58900_().m_61143_(VaultDoorBlock.OPEN) ? 10000f : -1f;
        // For example, 41 ticks after opening with a partial of 0.5 this gives 41.5.
        return (f_58857_.m_46467_() - openedAt) + partial;
    }
    public Direction facing() { return m_58900_().m_61143_(VaultDoorBlock.FACING); }

    void startOpening(Player player) {
        if (f_58857_ == null) return;
        openedAt = f_58857_.m_46467_();
        f_58857_.m_5594_(null, f_58858_, SoundEvents.f_12012_, SoundSource.BLOCKS, 1.2f, 0.5f);
        f_58857_.m_5594_(null, f_58858_, SoundEvents.f_144243_, SoundSource.BLOCKS, 1.5f, 1.4f);
        player.m_5661_(Component.m_237113_("The Key to the City turns...")
            .m_130940_(ChatFormatting.GOLD), true);
        if (player instanceof ServerPlayer sp) {
            // The chronicle entry is awarded to any server player who opens the door; the
            // reputation bonus of 10 goes only to Metro-Man.
            Chronicle.award(sp, "hero/vault_keeper");
            if (Identity.of(sp) == Identity.Who.METRO_MAN) Reputation.add(sp, 10, "opened the museum vault");
        }
        // Without this, clients would keep openedAt at -1 and never play the animation or
        // particles.
        sync();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, VaultDoorBlockEntity be) {
        // The age checks below use exact equality, so each cue fires on a single tick, and only if
        // the ticker runs on that tick.
        if (be.openedAt < 0L) return;
        long age = level.m_46467_() - be.openedAt;
        // Clicks fall at ages 0, 8, 16, 24 and 32 with pitches 0.5, 0.6, 0.7, 0.8 and 0.9.
        if (age < SPIN && age % 8 == 0) // a click every 8 ticks while the lock spins, rising in pitch
            level.m_5594_(null, pos, SoundEvents.f_11998_, SoundSource.BLOCKS, 0.7f, 0.5f + age / 80f);
        if (age == BOLTS) level.m_5594_(null, pos, SoundEvents.f_12311_, SoundSource.BLOCKS, 1.2f, 0.5f);
        if (age == SPIN)
            level.m_5594_(null, pos, SoundEvents.f_12056_, SoundSource.BLOCKS, 1.4f, 0.4f);
        // The OPEN check keeps the seals from being removed twice on a door that is already open.
        if (age == UNSEAL && !state.m_61143_(VaultDoorBlock.OPEN)) {
            for (BlockPos q : VaultDoorBlock.ring(pos, state.m_61143_(VaultDoorBlock.FACING)))
                if (level.m_8055_(q).m_60734_() instanceof VaultSealBlock) level.m_7471_(q, false);
            // The block stays a vault door, so setting OPEN does not trigger the door's removal
            // cleanup; the seals are removed explicitly just above.
            level.m_7731_(pos, state.m_61124_(VaultDoorBlock.OPEN, true), 3);
            level.m_5594_(null, pos, SoundEvents.f_12031_, SoundSource.BLOCKS, 1.2f, 0.6f);
        }
        // SWING + UNSEAL is tick 80.
        if (age == SWING + UNSEAL)
            level.m_5594_(null, pos, SoundEvents.f_11668_, SoundSource.BLOCKS, 0.5f, 0.45f);
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, VaultDoorBlockEntity be) {
        float age = be.age(0f);
        // Particles appear from unseal (42) to age 100; a door that was already open reads 10000
        // and gets none.
        if (age < UNSEAL || age > 100f) return;
        RandomSource random = level.f_46441_;
        Direction facing = be.facing();
        // Particles burst outward around the rim once the door unseals.
        double fx = facing.m_122429_() * 0.7, fz = facing.m_122431_() * 0.7;
        // A burst of 8 particles per tick for ticks 42 to 51, then 2 per tick.
        int count = age < UNSEAL + 10 ? 8 : 2;
        for (int i = 0; i < count; i++) {
            double angle = random.m_188500_() * Math.PI * 2;
            // A circle of radius 1.45 in the door plane: for example, angle 0 puts the particle
            // 1.45 blocks to the side at centre height.
            double side = Math.cos(angle) * 1.45, up = Math.sin(angle) * 1.45;
            Direction sideDir = facing.m_122427_();
            level.m_7106_(ParticleTypes.f_123796_,
                pos.m_123341_() + 0.5 + fx + sideDir.m_122429_() * side, pos.m_123342_() + 0.5 + up,
                pos.m_123343_() + 0.5 + fz + sideDir.m_122431_() * side,
                facing.m_122429_() * 0.15 + random.m_188583_() * 0.03, 0.03,
                facing.m_122431_() * 0.15 + random.m_188583_() * 0.03);
        }
        // After age 50, roughly one tick in three adds one more particle about 2 blocks behind the
        // door.
        if (age > UNSEAL + 8 && random.m_188503_(3) == 0)
            level.m_7106_(ParticleTypes.f_175828_, // behind the door
                pos.m_123341_() + 0.5 - facing.m_122429_() * 2 + random.m_188583_(),
                pos.m_123342_() + random.m_188500_() * 2,
                pos.m_123343_() + 0.5 - facing.m_122431_() * 2 + random.m_188583_(), 0, 0.05, 0);
    }

    private void sync() {
        // Marks the entity dirty so openedAt is saved, then sends a block update so clients
        // receive the update tag.
        m_6596_();
        if (f_58857_ != null) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }

    /**
     * Smoothstep: clamps t to the range 0 to 1, then returns 3t² - 2t³; for example, 0.25 gives
     * 0.15625 and 0.5 gives 0.5.
     */
    public static float ease(float t) { t = Mth.m_14036_(t, 0f, 1f); return t * t * (3f - 2f * t); }

    @Override protected void m_183515_(CompoundTag tag) { super.m_183515_(tag); tag.m_128356_("OpenedAt", openedAt); }
    /**
     * Data without the key loads as -1, meaning not opening.
     */
    @Override public void m_142466_(CompoundTag tag) { super.m_142466_(tag); openedAt = tag.m_128441_("OpenedAt") ? tag.m_128454_("OpenedAt") : -1L; }
    /**
     * The update tag carries the full saved data, so OpenedAt reaches the client.
     */
    @Override public CompoundTag m_5995_() { return m_187482_(); }
    @Override public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    /**
     * Grown by 3 blocks on every side, so the door stays rendered even when only part of its 3 by
     * 3 area is in view.
     */
    @Override public AABB getRenderBoundingBox() { return new AABB(f_58858_).m_82400_(3); }
}
