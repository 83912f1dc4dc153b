package com.dravoro.metromanlives.engineer;

import com.dravoro.metromanlives.safety.WorldSafety;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * A wave fired from the cannon. It moves forward on a square grid of lanes that narrows towards
 * the end of its range, breaking the blocks in its path; a lane stops at the first block it
 * cannot break.
 */
@Mod.EventBusSubscriber(modid = "metromanlives")
public final class CannonWave {

    /**
     * Nine offsets per axis give 9 x 9 = 81 lanes. tick ends the wave once all 81 are blocked.
     */
    private static final float[] LANES = {-2.0F, -1.5F, -1.0F, -0.5F, 0.0F, 0.5F, 1.0F, 1.5F, 2.0F};
    /**
     * This is just above the outermost offset of 2.0, so every lane is open at the muzzle.
     */
    private static final float HALF_WIDTH = 2.25F;
    private static final float SPEED = 0.75F;
    private static final float PROBE_STEP = 0.25F;
    private static final float DROP_CHANCE = 0.25F;

    private static final TagKey<Block> PROOF =
            TagKey.m_203882_(Registries.f_256747_,
                    new ResourceLocation("metromanlives", "clap_proof"));
    private static final List<CannonWave> WAVES = new ArrayList<>();

    private final ServerLevel level;
    private final Player actor;
    private final WorldSafety.Guard guard;
    private final Vec3 origin;
    private final Vec3 dir;
    private final Vec3 right;
    private final Vec3 up;
    private final float range;
    /** Lanes stopped by a block the wave could not break, keyed as i * 31 + j. */
    private final Set<Long> blocked = new HashSet<>();
    /** Result of the first contact per block position: true if the wave passes it. */
    private final Map<Long, Boolean> done = new HashMap<>();
    private float progress;
    private int age;

    private CannonWave(ServerPlayer player, Vec3 origin, Vec3 dir, float range) {
        this.level = player.m_284548_();
        this.actor = WorldSafety.actor(level, player);
        this.guard = WorldSafety.guard(level, player);
        this.origin = origin;
        this.dir = dir;
        // The sideways axis is dir crossed with world up. A near-vertical shot makes it almost
        // zero, so the player's yaw supplies the axis instead.
        Vec3 side = dir.m_82537_(new Vec3(0, 1, 0));
        if (side.m_82556_() < 1.0E-6) {
            float yaw = player.m_146908_() * (float) (Math.PI / 180.0);
            side = new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw));
        }
        this.right = side.m_82541_();
        // Together with dir and right, this forms the frame that point() builds positions from.
        this.up = right.m_82537_(dir).m_82541_();
        this.range = range;
    }

    static void fire(ServerPlayer player, Vec3 origin, Vec3 dir, float range) {
        // No wave is created at all when WorldSafety.explosiveGrief returns false for this level.
        if (!WorldSafety.explosiveGrief(player.m_284548_())) return;
        WAVES.add(new CannonWave(player, origin, dir.m_82541_(), range));
    }

    private Vec3 point(float t, float across, float up) {
        return origin.m_82549_(dir.m_82490_(t)).m_82549_(right.m_82490_(across)).m_82549_(this.up.m_82490_(up));
    }

    /** Advances one game tick. False once the wave reached its range or every lane is blocked. */
    private boolean tick() {
        age++;
        float next = Math.min(range, progress + SPEED);
        // Probe in sub-steps so the wave cannot skip over a thin wall.
        for (float t = progress; t <= next; t += PROBE_STEP) {
            probe(t);
        }
        // Stepping past next avoids probing it again on the following tick. Example: from 0,
        // probes run at 0, 0.25, 0.5 and 0.75, then progress becomes 1.0, so the front moves one
        // block per tick rather than SPEED.
        progress = next + PROBE_STEP;

        // Particles and sound at the wave front.
        Vec3 visible = point(Math.min(progress, range), 0, 0);
        if (age % 2 == 0) {
            level.m_8767_(ParticleTypes.f_235902_,
                    visible.f_82479_, visible.f_82480_, visible.f_82481_, 1, 0, 0, 0, 0);
        }
        if (age % 3 == 0) {
            level.m_6263_(null, visible.f_82479_, visible.f_82480_, visible.f_82481_,
                    SoundEvents.f_11913_, SoundSource.PLAYERS, 0.5F, 1.6F);
        }
        return progress < range && blocked.size() < LANES.length * LANES.length;
    }

    /** Probes every open lane inside the cross-section, which narrows linearly over the range. */
    private void probe(float t) {
        // Example: with range 20 and t 10, this gives 1.125, so only lanes with both offsets
        // within 1.0 stay. At t = range, no lane is probed.
        float maxWidth = HALF_WIDTH * (1.0F - t / range);
        for (int ui = 0; ui < LANES.length; ui++) {
            for (int vi = 0; vi < LANES.length; vi++) {
                float u = LANES[ui];
                float v = LANES[vi];
                if (Math.max(Math.abs(u), Math.abs(v)) >= maxWidth) continue;
                // 31 exceeds the largest index 8, so every index pair gets its own key.
                long lane = ui * 31L + vi;
                // A lane stays blocked for the rest of the wave, even if later points along it are
                // air.
                if (!blocked.contains(lane) && !hit(point(t, u, v))) {
                    blocked.add(lane);
                }
            }
        }
    }

    /** Breaks the block at the point if allowed. True if the wave passes it. */
    private boolean hit(Vec3 point) {
        BlockPos pos = BlockPos.m_274446_(point);
        long key = pos.m_121878_();
        // Results are cached per block, so several lanes through one block break or test it only
        // once. A block that stops one lane stops every lane that reaches it.
        Boolean known = done.get(key);
        if (known != null) return known;
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) {
            done.put(key, true);
            return true;
        }
        // A negative destroy speed marks an unbreakable block. Those blocks, clap_proof blocks and
        // positions the guard rejects all stop the lane.
        if (!(state.m_60800_(level, pos) < 0.0F)
                && !state.m_204336_(PROOF) && guard.column(pos.m_123341_(), pos.m_123342_(), pos.m_123343_())) {
            // Liquids are replaced with air directly, so they give no drop.
            if (state.m_60734_() instanceof LiquidBlock) {
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            } else {
                // One in four broken blocks drops its items.
                boolean dropped = level.f_46441_.m_188501_() < DROP_CHANCE;
                level.m_46953_(pos, dropped, actor);
                // A waterlogged block leaves its fluid behind after destroyBlock, so that fluid is
                // cleared as well.
                if (!level.m_8055_(pos).m_60819_().m_76178_()) {
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                }
            }
            level.m_8767_(ParticleTypes.f_123759_,
                    pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 3, 0.3, 0.3, 0.3, 0.03);
            done.put(key, true);
            return true;
        }
        done.put(key, false);
        return false;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Waves from every level share this list and advance once per server tick, at the end
        // phase.
        if (event.phase != TickEvent.Phase.END || WAVES.isEmpty()) return;
        Iterator<CannonWave> it = WAVES.iterator();
        while (it.hasNext()) {
            // Removal goes through the iterator because tick decides during the loop that a wave
            // is done.
            if (!it.next().tick()) it.remove();
        }
    }
}
