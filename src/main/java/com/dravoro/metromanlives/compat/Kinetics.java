package com.dravoro.metromanlives.compat;

/**
 * The bridge to Create shafts. Reports no rotation unless another source is installed.
 */
public final class Kinetics {

    public interface Source {
        /** The RPM at this position, 0 when there is no shaft. */
        float rpm(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos);
    }

    /** Always zero until replaced. */
    static Source source = (level, pos) -> 0f;

    private Kinetics() {}

    /** 0 means no shaft or a stopped one. */
    public static float shaftRpm(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos) {
        // Callers treat any value of 0 or below as no rotation.
        return source.rpm(level, pos);
    }
}
