package com.dravoro.metromanlives.assembler;

import com.dravoro.metromanlives.compat.Kinetics;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/** The spinner head's block entity. It holds only client-side animation state: the basin below is
 *  looked up by position every tick and the turn rate follows that basin's charge. */
public class SpinnerHeadBlockEntity extends BlockEntity {

    /** Turn angle in degrees, client-side only; wrapped back once it passes 3600. */
    public float angle;
    /**
     * Angle from the previous tick, kept for interpolating between ticks.
     */
    public float prevAngle;

    /** Basin found on the last tick, or null if none. */
    @Nullable private BasinBlockEntity basin;

    public SpinnerHeadBlockEntity(BlockPos pos, BlockState state) {
        super(ModAssembler.SPINNER_HEAD_BE.get(), pos, state);
    }

    @Nullable
    public BasinBlockEntity basin() {
        return basin;
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, SpinnerHeadBlockEntity be) {
        // Cleared every tick, so a broken or unformed basin unlinks the head on the very next
        // tick.
        be.basin = null;
        // Checks distances 10 to 18 straight down, nearest first, and keeps the first match.
        for (int dy = 10; dy <= 18; dy++) {
            // Only a formed basin that expects its head at exactly this height counts.
            if (level.m_7702_(pos.m_6625_(dy)) instanceof BasinBlockEntity b
                && b.formed() && b.headDy() == dy) {
                be.basin = b;
                break;
            }
        }

        float speed;
        if (be.basin == null) {
            speed = 0;
        } else if (be.basin.running()) {
            // Spin-up follows the square of the charge.
            float f = be.basin.charge(0);
            // Degrees per tick: charge 0 gives 3 and full charge 1 gives 48, so a charge of 0.5
            // gives 14.25.
            speed = 3 + 45 * f * f;
        } else {
            speed = 0.6f;
        }
        // A turning shaft can drive the hub faster while a basin is linked.
        float rpm = Kinetics.shaftRpm(level, pos);
        if (be.basin != null && rpm > 0) {
            // A shaft at 100 rpm gives 30 degrees per tick; the faster of the two rates wins.
            speed = Math.max(speed, rpm * 0.3f);
        }
        be.prevAngle = be.angle;
        be.angle += speed;
        // Both angles shift by the same amount, 3600 = 10 turns, so their difference and the drawn
        // pose stay the same.
        if (be.angle > 3600) {
            be.angle -= 3600;
            be.prevAngle -= 3600;
        }
    }

    /**
     * Box spans 18 blocks down, the largest head-to-basin distance, and a 2-block margin on each
     * side.
     */
    @Override
    public AABB getRenderBoundingBox() {
        // Reaches down towards the basin below, with margin.
        return new AABB(f_58858_.m_7918_(-2, -18, -2), f_58858_.m_7918_(3, 1, 3));
    }
}
