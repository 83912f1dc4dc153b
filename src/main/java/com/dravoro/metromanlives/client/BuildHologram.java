package com.dravoro.metromanlives.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.dravoro.metromanlives.assembler.BasinBlockEntity;
import com.dravoro.metromanlives.assembler.BasinShape;
import com.dravoro.metromanlives.assembler.ModAssembler;
import com.dravoro.metromanlives.station.GarageShape;
import com.dravoro.metromanlives.station.MechStationBlock;
import com.dravoro.metromanlives.station.ModStation;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/**
 * Line-box building guides for the basin and the mech station.
 * <p>
 * <b>PREVIEW</b> (holding the item, aimed at a block): where the piece would go,
 * blue for free cells and red for blocked ones.
 * <p>
 * <b>PROJECTION</b> (after placing): a timed outline of the placed piece, green
 * where it is complete, fading shortly after it is built.
 */
@Mod.EventBusSubscriber(modid = "metromanlives", value = Dist.CLIENT)
public final class BuildHologram {

    /**
     * The projection lasts 1200 ticks, 60 seconds at 20 ticks per second; DONE_TICKS cuts it to 60
     * ticks, 3 seconds, once the piece is complete.
     */
    private static final int PROJECT_TICKS = 1200; // 60s
    private static final int DONE_TICKS = 60;      // 3s once built
    /**
     * Suggested head height above the basin core; it lies inside the 10 to 18 range the post marks
     * and the projection searches.
     */
    private static final int SUGGEST_DY = 14;

    @Nullable private static BlockPos basin;
    @Nullable private static BlockPos station;
    private static long basinUntil;
    private static long stationUntil;

    private BuildHologram() {}

    /** Starts projecting the basin guides at the given position. */
    public static void projectBasin(BlockPos pos) {
        Level level = Minecraft.m_91087_().f_91073_;
        if (level != null) {
            // An immutable copy is stored so a mutable position passed in cannot move the
            // projection later.
            basin = pos.m_7949_();
            // The deadline is in level game time, so it stops advancing while the game time does
            // not.
            basinUntil = level.m_46467_() + PROJECT_TICKS;
        }
    }

    /** Starts projecting the garage box of the station at the given position. */
    public static void projectStation(BlockPos pos) {
        Level level = Minecraft.m_91087_().f_91073_;
        if (level != null) {
            station = pos.m_7949_();
            stationUntil = level.m_46467_() + PROJECT_TICKS;
        }
    }

    /** Line-box drawing in the hologram's colours. */
    private record Ink(PoseStack ps, VertexConsumer vc, float pulse) {
        void box(AABB b, float r, float g, float blue, float a) {
            LevelRenderer.m_109646_(ps, vc, b, r, g, blue, a);
        }
        /**
         * Blue and red pulse between half and full strength of their alpha range; green stays
         * steady to read as finished.
         */
        void blue(AABB b) { box(b, 0.45F, 0.8F, 1F, 0.35F + 0.55F * pulse); }
        void green(AABB b) { box(b, 0.35F, 1F, 0.45F, 0.9F); }
        void red(AABB b) { box(b, 1F, 0.3F, 0.25F, 0.5F + 0.5F * pulse); }
    }

    /** One block cell, slightly inflated. */
    private static AABB cell(BlockPos p) {
        // Inflated by 0.02 so the lines are not hidden inside the faces of a block filling the
        // same cell.
        return new AABB(p).m_82406_(0.02D);
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        // Drawn after translucent blocks so the lines are not covered by water or glass drawn
        // later.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        Minecraft mc = Minecraft.m_91087_();
        Level level = mc.f_91073_;
        Player player = mc.f_91074_;
        if (level == null || player == null) return;

        long now = level.m_46467_();
        // Partial tick keeps the pulse smooth between ticks; 0.16 rad per tick gives a period of
        // about 39 ticks, and the result stays in 0 to 1.
        float pulse = 0.5F + 0.5F * (float) Math.sin((now + (double) event.getPartialTick()) * 0.16D);
        Item held = player.m_21205_().m_41720_();
        Item off = player.m_21206_().m_41720_();
        boolean holdBasin = held == ModAssembler.BASIN_ITEM.get() || off == ModAssembler.BASIN_ITEM.get();
        boolean holdStation = held == ModStation.STATION_ITEM.get() || off == ModStation.STATION_ITEM.get();
        // Nothing to preview or project, so skip the buffer and pose setup.
        if (!holdBasin && !holdStation && basin == null && station == null) return;

        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        PoseStack ps = event.getPoseStack();
        Vec3 cam = event.getCamera().m_90583_();
        ps.m_85836_();
        // Boxes are in world coordinates, so the pose is shifted by the camera position to make
        // them camera-relative.
        ps.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        Ink ink = new Ink(ps, buffers.m_6299_(RenderType.m_110504_()), pulse);

        // PREVIEW: the piece you are holding, laid where it would go — in the
        // clicked block if that is replaceable, otherwise against the clicked face.
        if ((holdBasin || holdStation) && mc.f_91077_ instanceof BlockHitResult hit
                && hit.m_6662_() == HitResult.Type.BLOCK) {
            BlockPos at = hit.m_82425_();
            // Mirrors placement: a non-replaceable clicked block means the piece goes in the
            // neighbour on the clicked face.
            if (!level.m_8055_(at).m_247087_()) at = at.m_121945_(hit.m_82434_());
            if (holdBasin) previewBasin(level, at, ink);
            else previewStation(level, at, player.m_6350_().m_122424_(), ink);
        }

        // PROJECTION: the placed pieces, until they expire or are removed.
        if (basin != null && !projectBasin(level, now, ink)) basin = null;
        // Each projection clears its own field when it ends, so the other may keep running.
        if (station != null && !projectStation(level, now, ink)) station = null;

        // Pop before flushing so the pose stack is balanced even though the buffer is drawn after.
        ps.m_85849_();
        // Flushes the lines batch now, so they appear this stage instead of waiting for a later
        // end of batch.
        buffers.m_109912_(RenderType.m_110504_());
    }

    /** The outline of the spinner head at the given position. */
    private static AABB headBox(BlockPos head) {
        return new AABB(head.m_123341_() + 0.125, head.m_123342_() + 0.25, head.m_123343_() + 0.125,
                head.m_123341_() + 0.875, head.m_123342_() + 1.0, head.m_123343_() + 0.875);
    }

    /** A thin post over the heights the head may be placed at. */
    private static AABB rangePost(BlockPos core) {
        // Post is centred in the core column, 0.16 wide, from 10 up to the top of the 18th block
        // above it, matching the head search range.
        double cx = core.m_123341_() + 0.5D;
        double cz = core.m_123343_() + 0.5D;
        return new AABB(cx - 0.08D, core.m_123342_() + 10, cz - 0.08D, cx + 0.08D,
                core.m_123342_() + 18 + 1, cz + 0.08D);
    }

    private static void previewBasin(Level level, BlockPos core, Ink ink) {
        for (int i = 0; i < BasinShape.cells(); i++) {
            BlockPos p = core.m_121955_(BasinShape.offset(i));
            if (level.m_8055_(p).m_247087_() && level.m_46739_(p)) ink.blue(cell(p));
            else ink.red(cell(p));
        }
        ink.blue(rangePost(core));
        // Without a placed head the preview always suggests SUGGEST_DY above the core.
        ink.blue(headBox(core.m_6630_(SUGGEST_DY))); // suggested head height
    }

    /** Draws the basin projection; false once it has expired or the basin is gone. */
    private static boolean projectBasin(Level level, long now, Ink ink) {
        BlockPos core = basin;
        // Ends when the block entity is gone or replaced, or when the deadline has passed.
        if (!(level.m_7702_(core) instanceof BasinBlockEntity be) || now > basinUntil) return false;
        if (be.formed()) {
            // Only shortens the deadline; a projection already closer to its end keeps it.
            if (basinUntil - now > DONE_TICKS) basinUntil = now + DONE_TICKS; // done: fade out soon
            // The head, the block above it and the shaft down to the basin.
            BlockPos head = core.m_6630_(be.headDy());
            ink.green(headBox(head));
            ink.green(cell(head.m_7494_()));
            // The shaft runs from near the top of the basin up to the bottom edge of the head box.
            ink.green(new AABB(core.m_123341_() + 0.42, core.m_123342_() + 1.875F, core.m_123343_() + 0.42,
                    core.m_123341_() + 0.58, head.m_123342_() + 0.25, core.m_123343_() + 0.58));
            return true;
        }
        // Use a spinner head that is already placed in range; otherwise suggest the default height.
        int headDy = -1;
        // The lowest spinner head in the range wins, because the loop stops at the first match.
        for (int dy = 10; dy <= 18; dy++) {
            if (level.m_8055_(core.m_6630_(dy)).m_60713_(ModAssembler.SPINNER_HEAD.get())) { headDy = dy; break; }
        }
        // headDy stays -1 when none is found; any found value is at least 10, so the positive test
        // is enough.
        int dy = headDy > 0 ? headDy : SUGGEST_DY;
        BlockPos head = core.m_6630_(dy);
        ink.blue(rangePost(core));
        if (headDy > 0) ink.green(headBox(head)); else ink.blue(headBox(head));
        BlockPos ceiling = head.m_7494_();
        // The cell above the head shows green only when its underside is sturdy.
        if (Block.m_49863_(level, ceiling, Direction.DOWN)) ink.green(cell(ceiling));
        else ink.blue(cell(ceiling));
        // Mark anything with collision in the shaft between basin and head.
        for (int y = 2; y < dy; y++) {
            BlockPos p = core.m_6630_(y);
            BlockState state = level.m_8055_(p);
            if (!state.m_60812_(level, p).m_83281_()) ink.red(cell(p));
        }
        return true;
    }

    // ======================================================= STATION (mech garage)

    /** The bounding box of all garage cells. */
    private static AABB garageBounds(BlockPos core, Direction facing) {
        AABB box = null;
        // The garage has 125 cells, indexed for GarageShape.offset, and the box is their union, so
        // it is never null.
        for (int i = 0; i < 125; i++) {
            AABB c = new AABB(core.m_121955_(GarageShape.offset(i, facing)));
            box = box == null ? c : box.m_82367_(c);
        }
        return box;
    }

    /** The doorway opening at the front of the garage. */
    private static AABB doorway(BlockPos core, Direction facing) {
        return GarageShape.box(core, facing, -1.5, 1.5, -0.5, -0.45, 0, 4);
    }

    /** Marks and counts the garage cells that cannot be built into. */
    private static int blocked(Level level, BlockPos core, Direction facing, Ink ink) {
        int n = 0;
        for (int i = 0; i < 125; i++) {
            // Cell 2 is skipped and is neither marked nor counted.
            if (i == 2) continue;
            BlockPos p = core.m_121955_(GarageShape.offset(i, facing));
            // A cell is blocked if it is outside the build limits or holds a block that cannot be
            // replaced.
            if (!level.m_46739_(p) || !level.m_8055_(p).m_247087_()) {
                ink.red(cell(p));
                n++;
            }
        }
        return n;
    }

    /** PREVIEW: GREEN if the whole garage is free, BLUE otherwise. The doorway always shows. */
    private static void previewStation(Level level, BlockPos core, Direction facing, Ink ink) {
        boolean coreFree = level.m_8055_(core).m_247087_();
        // The core is tested apart from the garage cells, and only in the preview.
        if (!coreFree) ink.red(cell(core));
        int n = blocked(level, core, facing, ink);
        AABB all = garageBounds(core, facing).m_82406_(0.01D);
        if (n == 0 && coreFree) ink.green(all);
        else ink.blue(all);
        // The doorway is drawn in fixed orange at full strength, whether or not the garage is
        // free.
        ink.box(doorway(core, facing), 1F, 0.76F, 0.23F, 0.9F);
    }

    /** Draws the station projection; false once it has expired or the station is gone. */
    private static boolean projectStation(Level level, long now, Ink ink) {
        BlockPos core = station;
        BlockState st = level.m_8055_(core);
        // Ends when the station block is gone or the deadline has passed.
        if (!st.m_60713_(ModStation.STATION.get()) || now > stationUntil) return false;
        Direction facing = st.m_61143_(MechStationBlock.FACING);
        AABB all = garageBounds(core, facing).m_82406_(0.01D);
        if (st.m_61143_(MechStationBlock.GARAGE)) {
            if (stationUntil - now > DONE_TICKS) stationUntil = now + DONE_TICKS; // garage built: fade out soon
            ink.green(all);
            return true;
        }
        // Blocked cells are marked red by the count itself, on top of the overall box.
        if (blocked(level, core, facing, ink) == 0) {
            ink.green(all); // nothing in the way
        } else {
            ink.blue(all);
        }
        ink.box(doorway(core, facing), 1F, 0.76F, 0.23F, 0.9F);
        return true;
    }

}
