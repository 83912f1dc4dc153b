/*
 * Holds a pod's crash pose and its open and looted lifecycle, saves them to NBT and mirrors them
 * to the client. Yaw and tilt come from a hash of the position unless placement overrides them.
 * The first server interact sets open and records openedAt in game time. A later interact, at
 * least OPEN_TIME ticks on, hands out the registered pod item once. Every state change calls sync,
 * so the client copy, whose clientTick drives the timed effects, measures from the same openedAt.
 * Breaking an unlooted pod drops the item instead.
 */
package com.dravoro.metromanlives.pod;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

public class CrashedPodBlockEntity extends BlockEntity {

    /**
     * Number of ticks from opening until looting is allowed and openProgress reaches 1.
     */
    public static final int OPEN_TIME = 50;
    /** Client-effects phase length: ticks the hatch rattles before the opening burst. */
    public static final int RATTLE = 14;

    private float yaw;
    private float tilt;
    private boolean open;
    /**
     * Game time at which the pod opened; the server's loot check and the client's effect phases
     * both measure age from it.
     */
    private long openedAt;
    /**
     * Set once the item has been handed out or spilled, which blocks any second copy.
     */
    private boolean looted;
    /** Client-side phase detector, so rising-edge sounds fire exactly once. */
    private long lastClientAge = -1;

    public CrashedPodBlockEntity(BlockPos pos, BlockState state) {
        super(ModPods.POD_BE.get(), pos, state);
        // The pose is deterministic for each position, so a pod without a saved pose looks the
        // same every time it loads.
        long h = pos.m_121878_() * 0x9E3779B97F4A7C15L;
        // The unsigned shifts keep the values non-negative, so yaw falls in 0..359 and tilt in
        // 22..35.
        yaw = (h >>> 40) % 360;
        tilt = 22f + ((h >>> 20) % 14);
    }

    public boolean gold() {
        // Returns false if the current state no longer belongs to a CrashedPodBlock.
        return m_58900_().m_60734_() instanceof CrashedPodBlock b && b.gold;
    }

    public float yaw() { return yaw; }
    public float tilt() { return tilt; }
    public boolean isOpen() { return open; }
    public boolean looted() { return looted; }

    public float openProgress(float partial) {
        if (!open || f_58857_ == null) return 0f;
        // Gives the elapsed fraction of the opening window, adding the partial tick for smooth
        // rendering. For example, 25 ticks after opening with partial 0.5 gives 25.5/50 = 0.51;
        // the result is clamped to 0..1.
        return Mth.m_14036_((f_58857_.m_46467_() - openedAt + partial) / (float) OPEN_TIME, 0f, 1f);
    }

    public ItemStack contents() {
        Item item = ForgeRegistries.ITEMS.getValue(
                new ResourceLocation("metromanlives", gold() ? "golden_pod" : "escape_pod"));
        // An unregistered id yields null or air. Both become the empty stack, which interact and
        // spill treat as nothing to give.
        if (item == null || item == Items.f_41852_) return ItemStack.f_41583_;
        return new ItemStack(item);
    }

    void setCrash(float yaw, float tilt) {
        this.yaw = yaw;
        this.tilt = tilt;
        sync();
    }

    boolean interact(Player player) {
        if (f_58857_ == null) return false;
        BlockPos p = worldPosition();
        if (!open) {
            open = true;
            openedAt = f_58857_.m_46467_();
            // First use opens the hatch; the contents can be taken once it has fully opened.
            f_58857_.m_5594_(null, p, SoundEvents.f_11937_, SoundSource.BLOCKS, 1.2f, 0.6f);
            f_58857_.m_5594_(null, p, SoundEvents.f_12012_, SoundSource.BLOCKS, 1.0f, 0.5f);
            f_58857_.m_5594_(null, p, SoundEvents.f_12312_, SoundSource.BLOCKS, 0.8f, 0.6f);
            sync();
            return true;
        }
        // The call fails during the opening window (for example 30 ticks after openedAt, since 30
        // < 50) and after looting, and the block then answers PASS.
        if (looted || f_58857_.m_46467_() - openedAt < OPEN_TIME) return false;

        ItemStack stack = contents();
        if (stack.m_41619_()) return false; // missing item registration: nothing to hand out
        looted = true;
        // If the inventory cannot take the stack, it is dropped at the player instead.
        if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
        f_58857_.m_5594_(null, p, SoundEvents.f_12019_, SoundSource.PLAYERS, 0.8f, 0.8f);
        f_58857_.m_5594_(null, p, SoundEvents.f_144243_, SoundSource.BLOCKS, 1.5f,
                gold() ? 1.2f : 0.7f);
        // The message goes to the action bar (last argument true), with wording and colour chosen
        // by variant.
        player.m_5661_(Component.m_237113_(gold()
                ? "You found Metro Man's pod. Hold the Golden Pod and right-click to take his powers."
                : "You found Megamind's pod. Hold the Escape Pod and right-click to take his powers.")
                    .m_130940_(gold() ? ChatFormatting.GOLD : ChatFormatting.AQUA), true);
        sync();
        return true;
    }

    private BlockPos worldPosition() {
        return f_58858_;
    }

    /** Break before looting: drop the contents. */
    void spill() {
        // Runs on the server only and is skipped once the pod is looted, so a looted pod drops
        // nothing and a repeated removal cannot duplicate the item.
        if (f_58857_ == null || f_58857_.f_46443_ || looted) return;
        looted = true;
        ItemStack stack = contents();
        if (!stack.m_41619_()) {
            Containers.m_18992_(f_58857_, f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 1.0, f_58858_.m_123343_() + 0.5, stack);
        }
    }

    private void sync() {
        m_6596_();
        // Sends a block update with identical old and new state, so clients receive the entity
        // data without any block change.
        if (f_58857_ != null) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }

    /**
     * Client-side opening effects in phases: a rattle while the hatch cracks open, the burst
     * (rising-edge sounds fire here), then a trickle of tinted dust while the pod is unlooted.
     */
    public static void clientTick(Level level, BlockPos pos, BlockState state, CrashedPodBlockEntity be) {
        // Resetting to -1 means the first tick after opening, or after loading an already open
        // pod, has no previous age. The edge checks therefore cannot fire for a phase that has
        // already passed.
        if (!be.open) { be.lastClientAge = -1; return; }
        long age = level.m_46467_() - be.openedAt;
        RandomSource r = level.f_46441_;
        net.minecraft.world.phys.Vec3 c = Vec3.m_82539_(pos).m_82520_(0, 0.9, 0);

        // Phases by age: 0-13 rattle, 14-21 a six-jet burst, 22-69 two jets per tick. After 70
        // ticks only the dust below continues.
        if (age < OPEN_TIME + 20) {
            if (age < RATTLE) {
                // Rattling: puffs from the seal cracks.
                if (r.m_188503_(2) == 0) {
                    level.m_7106_(ParticleTypes.f_175830_, c.f_82479_ + r.m_188583_() * 0.5,
                            c.f_82480_ + r.m_188500_() * 0.5, c.f_82481_ + r.m_188583_() * 0.5,
                            r.m_188583_() * 0.3, 0.2, r.m_188583_() * 0.3);
                }
            } else {
                // The burst: a ring of jets, then a thinner tail.
                int count = age < RATTLE + 8 ? 6 : 2;
                for (int i = 0; i < count; i++) {
                    double a = r.m_188500_() * Math.PI * 2;
                    double sx = Math.cos(a), sz = Math.sin(a);
                    level.m_7106_(age < RATTLE + 8 ? ParticleTypes.f_123796_ : ParticleTypes.f_123759_,
                            c.f_82479_ + sx * 0.7, c.f_82480_ + 0.3, c.f_82481_ + sz * 0.7,
                            sx * 0.25, 0.08 + r.m_188500_() * 0.1, sz * 0.25);
                }
            }

            // Rising-edge sound cues, once per phase change.
            if (be.lastClientAge >= 0 && be.lastClientAge < RATTLE && age >= RATTLE) {
                // Fires only on the tick where age crosses 14, from rattle to burst.
                level.m_7785_(c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_12031_, SoundSource.BLOCKS,
                        1.0f, 0.7f, false);
            }
            // A second cue fires on the tick where age crosses 38, pitched higher for the gold
            // pod.
            if (be.lastClientAge >= 0 && be.lastClientAge < RATTLE + 24 && age >= RATTLE + 24) {
                level.m_7785_(c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11736_, SoundSource.BLOCKS,
                        1.0f, be.gold() ? 1.3f : 0.9f, false);
            }
        }
        // Stored after the checks, so each edge compares against the previous tick's age.
        be.lastClientAge = age;
        // While unlooted: a steady trickle of tinted dust and a few floating motes.
        if (!be.looted && age > RATTLE + 21 && r.m_188503_(3) == 0) {
            // The dust starts at age 36 and sits outside the 70-tick phase window, so it continues
            // until a synced looted flag stops it. Gold pods tint it amber, others blue.
            Vector3f col = be.gold() ? new Vector3f(1f, 0.82f, 0.25f) : new Vector3f(0.25f, 0.6f, 1f);
            level.m_7106_(new DustParticleOptions(col, 1f),
                    c.f_82479_ + r.m_188583_() * 0.25, c.f_82480_ + 0.3 + r.m_188500_() * 0.6,
                    c.f_82481_ + r.m_188583_() * 0.25, 0, 0.05, 0);
            if (r.m_188503_(3) == 0) {
                level.m_7106_(ParticleTypes.f_123810_,
                        c.f_82479_ + r.m_188583_() * 0.2, c.f_82480_ + 0.4, c.f_82481_ + r.m_188583_() * 0.2,
                        0, 0.04, 0);
            }
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128350_("Yaw", yaw);
        tag.m_128350_("Tilt", tilt);
        tag.m_128379_("Open", open);
        tag.m_128356_("OpenedAt", openedAt);
        tag.m_128379_("Looted", looted);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A tag without Yaw keeps the pose the constructor derived from the position; Tilt is read
        // only together with Yaw.
        if (tag.m_128441_("Yaw")) { yaw = tag.m_128457_("Yaw"); tilt = tag.m_128457_("Tilt"); }
        open = tag.m_128471_("Open");
        openedAt = tag.m_128454_("OpenedAt");
        looted = tag.m_128471_("Looted");
    }

    /**
     * The update tag is the full saved data, so the client receives openedAt and looted for
     * clientTick and the renderer.
     */
    @Override public CompoundTag m_5995_() { return m_187482_(); }
    /**
     * The packet built here carries that same update tag whenever sync sends a block update.
     */
    @Override public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    /**
     * The box covers 5 blocks across and 5 blocks high around the pod.
     */
    @Override
    public AABB getRenderBoundingBox() {
        // Room for the tilted capsule and its opening particles.
        return new AABB(f_58858_.m_7918_(-2, -1, -2), f_58858_.m_7918_(3, 4, 3));
    }
}
