/*
 * Turns the speed of the attached Create network into Forge Energy held in a capped buffer, and
 * pushes that energy into neighbouring blocks that expose an energy capability. tick() splits by
 * side: when f_46443_ is set it only spawns sparks, and otherwise it generates, stores and
 * distributes energy. Other code reaches the buffer only through getCapability, and the buffer is
 * saved and synced through write and read.
 */
package com.dravoro.metromanlives.compat;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.EnergyStorage;
import net.minecraftforge.energy.IEnergyStorage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * BlockEntity for the Copper Dynamo. Powered kinetically, it converts Create
 * rotation into Forge Energy — {@link #FE_PER_RPM} FE/t for every RPM of the
 * input shaft, pushed out to any FE machines it touches (e.g. a Mech Station).
 */
public class CopperDynamoBlockEntity extends KineticBlockEntity {

    /** Forge Energy produced per RPM of input rotation. */
    public static final int FE_PER_RPM = 2;

    static final int BUFFER = 20_000;

    private final Buffer energy = new Buffer();
    /**
     * One shared wrapper is handed to every caller of getCapability, so invalidateCaps must
     * invalidate it; after that, neighbours stop holding it once the block is removed.
     */
    private final LazyOptional<IEnergyStorage> energyCap =
            LazyOptional.of(() -> energy);

    /** FE generated this tick (server side). */
    private int lastMade;

    public CopperDynamoBlockEntity(BlockEntityType<?> type, BlockPos pos,
                                   BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void tick() {
        super.tick();
        if (f_58857_ == null) return;

        float rpm = Math.abs(this.getSpeed());

        if (this.f_58857_.f_46443_) {
            sparks(rpm);
            return;
        }

        // Nothing is made while the shaft is stopped or overstressed. Otherwise rpm times
        // FE_PER_RPM is rounded: 64 RPM gives 128 FE per tick, and 0.75 RPM gives 2.
        this.lastMade = (rpm > 0 && !this.isOverStressed())
                ? Math.round(rpm * FE_PER_RPM) : 0;
        if (this.lastMade > 0) {
            this.energy.add(this.lastMade);
            this.m_6596_();
        }

        if (this.energy.getEnergyStored() <= 0) return;
        // Neighbours are offered energy in Direction.values() order, so earlier directions are
        // filled first, and later ones may get nothing once the buffer empties.
        for (Direction d : Direction.values()) {
            BlockEntity n = this.f_58857_.m_7702_(this.f_58858_.m_121945_(d));
            // Other dynamos are skipped, so dynamos never pass energy back and forth between each
            // other.
            if (n == null || n instanceof CopperDynamoBlockEntity) continue;
            n.getCapability(ForgeCapabilities.ENERGY, d.m_122424_())
                    .ifPresent(storage -> {
                        // Offers everything stored for real, not simulated, and removes only what
                        // the neighbour accepted.
                        int sent = storage.receiveEnergy(
                                this.energy.getEnergyStored(), false);
                        if (sent > 0) this.energy.extractEnergy(sent, false);
                    });
            if (this.energy.getEnergyStored() <= 0) break;
        }
    }

    private void sparks(float rpm) {
        if (rpm <= 0 || isOverStressed()) return;
        RandomSource r = this.f_58857_.f_46441_;
        // The spawn chance per tick grows with speed and is capped at 0.9: 32 RPM gives 0.2, and
        // 144 RPM or more gives 0.9.
        if (r.m_188501_() >= Math.min(0.9f, rpm / 160f)) return;
        Direction.Axis axis = this.m_58900_().m_61143_(CopperDynamoBlock.AXIS);
        double angle = r.m_188500_() * Math.PI * 2;
        double rad = 0.36;
        // Picks a random point on a circle of radius 0.36 around the shaft, offset up to 0.25
        // either way along it; the next lines place that point according to the shaft axis.
        double radialX = Math.cos(angle) * rad, radialZ = Math.sin(angle) * rad;
        double axial = (r.m_188500_() - 0.5) * 0.5;
        double x = this.f_58858_.m_123341_() + 0.5 + (axis == Direction.Axis.X ? axial : radialX);
        double y = this.f_58858_.m_123342_() + 0.5 + (axis == Direction.Axis.Y ? axial
                : (axis == Direction.Axis.X ? radialX : radialZ));
        double z = this.f_58858_.m_123343_() + 0.5 + (axis == Direction.Axis.Z ? axial : radialZ);
        this.f_58857_.m_7106_(ParticleTypes.f_175830_, x, y, z,
                radialX * 0.4, radialZ * 0.4, axial * 0.4);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean addToGoggleTooltip(List<Component> tooltip,
                                      boolean isPlayerSneaking) {
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        tooltip.add(Component.m_237113_("    Copper Dynamo")
                .m_130940_(ChatFormatting.GOLD));
        // Shows the rate from the current speed alone, not lastMade, so the overstress check in
        // tick() is not applied here.
        tooltip.add(Component.m_237113_("    " + Math.round(
                        Math.abs(this.getSpeed()) * FE_PER_RPM) + " FE/t")
                .m_130940_(ChatFormatting.AQUA));
        return true;
    }

    @Override
    protected void write(CompoundTag tag, boolean clientPacket) {
        super.write(tag, clientPacket);
        // Also written for client packets, so clients receive the stored amount.
        tag.m_128405_("Energy", this.energy.getEnergyStored());
    }

    @Override
    protected void read(CompoundTag tag, boolean clientPacket) {
        super.read(tag, clientPacket);
        // set clamps the value into 0 to BUFFER, so a saved value outside that range can neither
        // overfill the buffer nor go negative.
        this.energy.set(tag.m_128451_("Energy"));
    }

    @Override
    @NotNull
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap,
                                             @Nullable Direction side) {
        if (cap == ForgeCapabilities.ENERGY) return this.energyCap.cast();
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        this.energyCap.invalidate();
    }

    public int stored() {
        return this.energy.getEnergyStored();
    }

    /** FE buffer the dynamo fills and pushes out to machines. */
    static final class Buffer extends EnergyStorage {
        Buffer() {
            // A receive limit of 0 makes receiveEnergy from outside accept nothing, so add() is
            // the only way in, while extraction is allowed up to BUFFER per call.
            super(BUFFER, 0, BUFFER);
        }

        void add(int n) {
            this.energy = Math.min(this.capacity, this.energy + n);
        }

        void set(int n) {
            this.energy = Math.max(0, Math.min(this.capacity, n));
        }
    }
}
