/*
 * Runs the server-side timing and visuals for nanobot block effects: a tick-counted task queue, a
 * capped set of block display entities that scale and spin, and particle helpers. dissolve removes
 * a block at once and, after an animation, gives its drops to the player. build reserves a
 * position, animates a growing copy and then places the block or returns the refund. Both chain
 * their steps through later, which serverTick runs at the end of each server tick before ticking
 * NanoSwarm.
 */
package com.dravoro.metromanlives.nano;

import com.dravoro.metromanlives.MetroManLives;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.ItemHandlerHelper;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "metromanlives")
public final class NanoWorks {

    /**
     * Tag put on every display spawned here, so entityJoin can recognise copies restored from a
     * saved chunk.
     */
    static final String DISPLAY_TAG = "mml_nano";
    /**
     * Cap on live effect displays; once reached, spawnDisplay returns null and effects run without
     * a visual, since animate and discard accept null.
     */
    private static final int MAX_DISPLAYS = 96;

    /**
     * Only serverTick touches this list; new tasks wait in ADDED, so a running task that schedules
     * another never changes this list while it is iterated.
     */
    private static final List<Task> TASKS = new ArrayList<>();
    private static final List<Task> ADDED = new ArrayList<>();
    /**
     * Packed position keys with a build pending, added when build is called and removed just
     * before the placement attempt.
     */
    private static final Set<Long> RESERVED = new HashSet<>();
    private static long now;
    private static int displays;

    private NanoWorks() {
    }

    private record Task(long at, Runnable run) {
    }

    /**
     * Due times are always at least one tick ahead: with now at 100, later(0, r) and later(1, r)
     * both give 101, so r runs at the end of the next tick.
     */
    static void later(int ticks, Runnable run) {
        ADDED.add(new Task(now + Math.max(1, ticks), run));
    }

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        now++;
        TASKS.addAll(ADDED);
        ADDED.clear();
        Iterator<Task> it = TASKS.iterator();
        // Due tasks are collected first and run afterwards, so any task they schedule goes to
        // ADDED and cannot run in this same tick.
        List<Task> due = new ArrayList<>();
        while (it.hasNext()) {
            Task t = it.next();
            if (t.at <= now) {
                due.add(t);
                it.remove();
            }
        }
        for (Task t : due) {
            // A failing task is logged and skipped, so the other due tasks and the swarm tick
            // still run.
            try {
                t.run.run();
            } catch (RuntimeException e) {
                MetroManLives.LOGGER.warn("Nano task failed", e);
            }
        }
        NanoSwarm.tickAll();
    }

    @SubscribeEvent
    public static void serverStopping(ServerStoppingEvent event) {
        // Static state lives on past this server in the same process, so it is reset here; zeroing
        // the display count agrees with entityJoin dropping saved displays on the next load.
        TASKS.clear();
        ADDED.clear();
        RESERVED.clear();
        NanoSwarm.clear();
        UnstableNanobot.clear();
        NanoGauntletItem.clearAll();
        displays = 0;
    }

    // Effect displays are transient; drop any that were saved with a chunk.
    @SubscribeEvent
    public static void entityJoin(EntityJoinLevelEvent event) {
        if (event.loadedFromDisk() && event.getEntity() instanceof Display
                && event.getEntity().m_19880_().contains(DISPLAY_TAG)) {
            event.setCanceled(true);
        }
    }

    /**
     * Writes the display's own data back with the block state, transform and zero interpolation,
     * then tags and adds it. Returns null at the cap or when creating or adding fails, so only
     * added displays are counted.
     */
    static Display.BlockDisplay spawnDisplay(ServerLevel level, BlockPos pos, BlockState state, float scale, float turn) {
        if (displays >= MAX_DISPLAYS) return null;
        Display.BlockDisplay d = EntityType.f_268573_.m_20615_(level);
        if (d == null) return null;
        d.m_7678_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), 0, 0);
        CompoundTag tag = d.m_20240_(new CompoundTag());
        tag.m_128365_("block_state", NbtUtils.m_129202_(state));
        tag.m_128365_("transformation", transform(scale, turn));
        tag.m_128405_("interpolation_duration", 0);
        d.m_20258_(tag);
        d.m_20049_(DISPLAY_TAG);
        if (!level.m_7967_(d)) return null;
        displays++;
        return d;
    }

    /**
     * Interpolates from the current transform to the new scale and turn over duration ticks; null
     * or removed displays are skipped.
     */
    static void animate(Display.BlockDisplay d, float scale, float turn, int duration) {
        if (d == null || d.m_213877_()) return;
        CompoundTag tag = d.m_20240_(new CompoundTag());
        tag.m_128365_("transformation", transform(scale, turn));
        tag.m_128405_("interpolation_duration", duration);
        tag.m_128405_("start_interpolation", 0);
        d.m_20258_(tag);
    }

    /**
     * A null display was never counted, so it changes nothing; otherwise the counter drops but
     * never below zero.
     */
    static void discard(Display.BlockDisplay d) {
        if (d == null) return;
        if (!d.m_213877_()) d.m_146870_();
        displays = Math.max(0, displays - 1);
    }

    // Rotates and scales the block model around the block's centre.
    private static CompoundTag transform(float scale, float turn) {
        // turn is in degrees; the rotation is turn about Y, then half of it about X.
        float rad = turn * 0.017453292f;
        Quaternionf q = new Quaternionf().rotateY(rad).rotateX(rad * 0.5f);
        // Keeps the scaled, rotated cube centred on the block: scale 1 and turn 0 give translation
        // (0, 0, 0), scale 0.05 and turn 0 give (0.475, 0.475, 0.475).
        Vector3f t = q.transform(new Vector3f(0.5f * scale)).negate().add(0.5f, 0.5f, 0.5f);
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("translation", floats(t.x, t.y, t.z));
        tag.m_128365_("left_rotation", floats(q.x, q.y, q.z, q.w));
        tag.m_128365_("scale", floats(scale, scale, scale));
        tag.m_128365_("right_rotation", floats(0, 0, 0, 1));
        return tag;
    }

    private static ListTag floats(float... values) {
        ListTag list = new ListTag();
        for (float value : values) list.add(FloatTag.m_128566_(value));
        return list;
    }

    static Vec3 handPos(Player player, InteractionHand hand) {
        // True for the main hand of a right-handed player or the off hand of a left-handed one;
        // the point is 0.7 ahead of the eyes, 0.38 to that side and 0.32 lower.
        boolean right = (hand == InteractionHand.MAIN_HAND) == (player.m_5737_() == HumanoidArm.RIGHT);
        float yaw = player.m_146908_() * 0.017453292f;
        Vec3 side = new Vec3(-Mth.m_14089_(yaw), 0, -Mth.m_14031_(yaw)).m_82490_(right ? 0.38 : -0.38);
        return player.m_146892_()
                .m_82549_(player.m_20154_().m_82490_(0.7))
                .m_82549_(side)
                .m_82520_(0, -0.32, 0);
    }

    /**
     * With count 0 the offset acts as the particle's motion, so each particle starts within 0.075
     * of from and heads for a point within spread/2 of to.
     */
    static void stream(ServerLevel level, ParticleOptions type, Vec3 from, Vec3 to, int n, double spread) {
        RandomSource r = level.f_46441_;
        for (int i = 0; i < n; i++) {
            double sx = from.f_82479_ + (r.m_188500_() - 0.5) * 0.15;
            double sy = from.f_82480_ + (r.m_188500_() - 0.5) * 0.15;
            double sz = from.f_82481_ + (r.m_188500_() - 0.5) * 0.15;
            double tx = to.f_82479_ + (r.m_188500_() - 0.5) * spread;
            double ty = to.f_82480_ + (r.m_188500_() - 0.5) * spread;
            double tz = to.f_82481_ + (r.m_188500_() - 0.5) * spread;
            level.m_8767_(type, sx, sy, sz, 0, tx - sx, ty - sy, tz - sz, 1.0);
        }
    }

    static void crawl(ServerLevel level, ParticleOptions type, BlockPos pos, int n) {
        RandomSource r = level.f_46441_;
        for (int i = 0; i < n; i++) {
            double[] p = surfacePoint(r);
            double x = pos.m_123341_() + p[0];
            double y = pos.m_123342_() + p[1];
            double z = pos.m_123343_() + p[2];
            level.m_8767_(type, x, y, z, 0,
                    (r.m_188500_() - 0.5) * 0.3, (r.m_188500_() - 0.5) * 0.3, (r.m_188500_() - 0.5) * 0.3,
                    1.0);
        }
    }

    /**
     * A Gaussian direction is normalised and scaled to a speed of 0.4 to 1.0 times reach; the 0.01
     * floor stops a near-zero vector from dividing by zero.
     */
    static void burst(ServerLevel level, ParticleOptions type, BlockPos pos, int n, double reach) {
        RandomSource r = level.f_46441_;
        Vec3 c = Vec3.m_82512_(pos);
        for (int i = 0; i < n; i++) {
            double dx = r.m_188583_(), dy = r.m_188583_(), dz = r.m_188583_();
            double len = Math.max(0.01, Math.sqrt(dx * dx + dy * dy + dz * dz));
            double d = reach * (0.4 + 0.6 * r.m_188500_()) / len;
            level.m_8767_(type, c.f_82479_, c.f_82480_, c.f_82481_, 0, dx * d, dy * d, dz * d, 1.0);
        }
    }

    // Random point just outside one face of a unit block.
    private static double[] surfacePoint(RandomSource r) {
        double a = r.m_188500_(), b = r.m_188500_();
        // Sits 0.03 outside the low or high face, and each of the three axes has a one-in-three
        // chance of taking that value.
        double s = r.m_188503_(2) == 0 ? -0.03 : 1.03;
        return switch (r.m_188503_(3)) {
            case 0 -> new double[]{s, a, b};
            case 1 -> new double[]{a, s, b};
            default -> new double[]{a, b, s};
        };
    }

    static boolean edible(ServerLevel level, BlockPos pos, BlockState state, float maxHardness) {
        if (state.m_60795_() || state.m_60734_() instanceof LiquidBlock) return false;
        float hardness = state.m_60800_(level, pos);
        // Negative hardness, which unbreakable blocks use, always fails.
        return hardness >= 0 && hardness <= maxHardness;
    }

    static boolean mayBreak(ServerLevel level, BlockPos pos, BlockState state, Player player) {
        if (!level.m_7966_(player, pos)) return false;
        // The post returns true when a listener cancels the break, which then blocks it.
        return !MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player));
    }

    static void dissolve(ServerLevel level, BlockPos pos, Player player, InteractionHand hand) {
        BlockState state = level.m_8055_(pos);
        BlockEntity be = level.m_7702_(pos);
        ItemStack tool = new ItemStack(Items.f_42395_);
        // Drops are computed as if mined with this fixed tool stack.
        List<ItemStack> drops = new ArrayList<>(Block.m_49874_(state, level, pos, be, player, tool));
        if (be instanceof Container c) {
            for (int i = 0; i < c.m_6643_(); i++) {
                ItemStack s = c.m_8020_(i);
                if (!s.m_41619_()) drops.add(s.m_41777_());
            }
            // Emptied after copying so the same items are not also spilled when the block is
            // removed.
            c.m_6211_();
        }
        state.m_222967_(level, pos, tool, true);
        level.m_7471_(pos, false);

        Display.BlockDisplay d = spawnDisplay(level, pos, state, 1.0f, 0f);
        // The display shrinks to nothing while turning 200 degrees between ticks 2 and 11; at tick
        // 11 it is discarded and the drops are handed over.
        later(2, () -> animate(d, 0.0f, 200f, 9));
        crawl(level, NanoParticles.nanite(), pos, 10);
        level.m_5594_(null, pos, SoundEvents.f_215753_, SoundSource.BLOCKS, 0.7f, 1.6f + level.f_46441_.m_188501_() * 0.3f);

        later(11, () -> {
            discard(d);
            // If the player has been removed, the drops fall at the block instead.
            if (player.m_213877_()) {
                for (ItemStack s : drops) Block.m_49840_(level, pos, s);
                return;
            }
            stream(level, NanoParticles.nanite(), Vec3.m_82512_(pos), handPos(player, hand), 8, 0.1);
            for (ItemStack s : drops) ItemHandlerHelper.giveItemToPlayer(player, s);
        });
    }

    static boolean reserved(BlockPos pos) {
        return RESERVED.contains(pos.m_121878_());
    }

    /**
     * Reserves pos at once; after delay ticks a tiny display turned 120 degrees grows to full size
     * over 8 ticks, and at delay+10 the block is placed or refund is returned.
     */
    static void build(ServerLevel level, BlockPos pos, BlockState state, Player player, InteractionHand hand,
                      int delay, ItemStack refund) {
        long key = pos.m_121878_();
        RESERVED.add(key);
        later(delay, () -> {
            stream(level, NanoParticles.nanite(), handPos(player, hand), Vec3.m_82512_(pos), 10, 0.9);
            Display.BlockDisplay d = spawnDisplay(level, pos, state, 0.05f, 120f);
            later(2, () -> animate(d, 1.0f, 0f, 8));
            later(10, () -> {
                discard(d);
                RESERVED.remove(key);
                BlockState here = level.m_8055_(pos);
                // Places only if the current state can be replaced and the new state fits without
                // collision; otherwise a non-empty refund goes back.
                if (here.m_247087_() && level.m_45752_(state, pos, CollisionContext.m_82749_())) {
                    level.m_7731_(pos, state, 3);
                    SoundType st = state.getSoundType(level, pos, player);
                    level.m_5594_(null, pos, st.m_56777_(), SoundSource.BLOCKS,
                            (st.m_56773_() + 1f) / 2f, st.m_56774_() * 0.8f);
                    level.m_5594_(null, pos, SoundEvents.f_144243_, SoundSource.BLOCKS,
                            0.6f, 1.4f + level.f_46441_.m_188501_() * 0.4f);
                    burst(level, NanoParticles.nanite(), pos, 6, 0.8);
                } else if (!refund.m_41619_()) {
                    if (player.m_213877_()) Block.m_49840_(level, pos, refund);
                    else ItemHandlerHelper.giveItemToPlayer(player, refund);
                }
            });
        });
    }
}
