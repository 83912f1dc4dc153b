/*
 * Draws a client-side command map of the player's units and turns clicks on it into orders. Each
 * frame the draw override resamples a 72×72 terrain grid when it is stale, then paints that grid,
 * the standing orders in TabletClient.MARKS, every living entity from nearby() and the button
 * column. sx/sy and wx/wz convert between world X/Z and map pixels around the last sampling centre
 * (terrainX, terrainZ). Selection lives in the shared TabletClient.SELECTED set of entity ids,
 * which releases fill and selection() reads when send() ships an order through SchemeNet. The mode
 * field carries multi-click commands: a button arms it, map clicks complete it, and a successful
 * send() returns it to NONE.
 */
package com.dravoro.metromanlives.scheme;

import com.dravoro.metromanlives.megamind.MinionEntity;
import com.dravoro.metromanlives.megamind.SpiderBotEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import org.lwjgl.glfw.GLFW;

/**
 * The command tablet: a map of the area around the player, centred on where the
 * player stands. Click a dot to select that unit or drag a box to select many, then
 * pick a command: follow, guard a point, attack a target, patrol between two points,
 * return, or self-destruct.
 *
 * Units are re-derived from the client world every frame, so dots appear and vanish
 * together with their entities.
 */
public class TabletScreen extends Screen {
    /**
     * Half-widths in blocks of the visible square for each zoom step. zoom indexes this array, so
     * the map spans 2 × range blocks, for example 96 blocks at the starting index 1.
     */
    private static final int[] ZOOMS = {24, 48, 96};
    /**
     * The terrain grid is CELLS × CELLS samples at every zoom, so at range 48 each cell covers 96
     * / 72 ≈ 1.33 blocks, and at range 96 about 2.67.
     */
    private static final int CELLS = 72;
    private static final int CYAN = 0xFF5FD0FF;
    private static final int CYAN_DIM = 0x995FD0FF;
    private static final int PANEL = 0xCC041220;
    private static final int GRID = 0x223FA8FF;
    /**
     * Order matters: pressButton, the active highlight and the red styling all pick buttons by
     * index, with 0 as select-all and 6 as self-destruct.
     */
    private static final String[] BUTTONS =
            {"All", "Follow", "Guard", "Attack", "Patrol", "Return", "Self-destruct"};

    /**
     * In NONE a left-click on the map starts a selection drag. The other modes make the next
     * left-click a target or a point, and PATROL_A hands over to PATROL_B after the first point.
     */
    private enum Mode { NONE, GUARD, ATTACK, PATROL_A, PATROL_B }

    private int zoom = 1;

    // Shaded terrain grid (packed ARGB, row-major), re-sampled periodically and
    // when the player moves too far from its centre.
    private final int[] terrain = new int[CELLS * CELLS];
    /**
     * Starts above the 40-frame limit so the first frame samples terrain; the layout step sets it
     * back to 999 for the same reason.
     */
    private int terrainAge = 999;
    /**
     * World X/Z of the player when the grid was last sampled. Every map conversion centres on
     * this, not on the player's current position.
     */
    private double terrainX, terrainZ;
    private final long opened = System.currentTimeMillis();

    private Mode mode = Mode.NONE;
    /**
     * First patrol point, held between the PATROL_A click and the PATROL_B click that sends both
     * points.
     */
    private BlockPos patrolA = BlockPos.f_121853_;
    /**
     * dragX is -1 while no drag is in progress. A left press on the map in NONE mode stores the
     * press point here, and the release consumes it.
     */
    private int dragX = -1, dragY = -1, mouseNowX, mouseNowY;
    private String status = "";
    /**
     * Time of the last say() call; for 2.5 s after it, the hint line shows status instead of the
     * mode hint.
     */
    private long statusAt;

    // Layout, recomputed on each init from the current screen size.
    private int mapX, mapY, mapSize, panelX, panelY, panelW, panelH, btnX;

    public TabletScreen() {
        super(Component.m_237113_("Command Tablet"));
    }

    @Override
    protected void m_7856_() {
        // The map side is the smaller of f_96544_ − 70, f_96543_ − 200 and 300, floored at 120.
        // For example, 480 and 270 give mapSize 200, a 340 × 244 panel at (70, 13), the map at
        // (82, 43) and buttons at x = 296.
        mapSize = Math.min(f_96544_ - 70, Math.min(f_96543_ - 200, 300));
        mapSize = Math.max(120, mapSize);
        panelW = mapSize + 140;
        panelH = mapSize + 44;
        panelX = (f_96543_ - panelW) / 2;
        panelY = (f_96544_ - panelH) / 2;
        mapX = panelX + 12;
        mapY = panelY + 30;
        btnX = mapX + mapSize + 14;
        terrainAge = 999; // sample next frame
    }

    // The game keeps running while the tablet is open.
    @Override
    public boolean m_7043_() {
        return false;
    }

    private int range() {
        return ZOOMS[zoom];
    }

    private Player me() {
        return Minecraft.m_91087_().f_91074_;
    }

    // ---------- map <-> world ----------

    private void sampleTerrain() {
        // Samples each cell centre in two passes. The first records the surface height and a base
        // colour; the second shades by slope against the northern cell and recolours into one
        // palette. Cells over unloaded chunks get a fixed colour and the MIN_VALUE height marker,
        // which both the second pass and the neighbour lookup skip. While level or player is null
        // the method returns early and keeps the old grid and centre.
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        Player p = me();
        if (level == null || p == null) return;
        terrainX = p.m_20185_();
        terrainZ = p.m_20189_();
        double r = range();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        int[] heights = new int[CELLS * CELLS];
        for (int j = 0; j < CELLS; j++) {
            for (int i = 0; i < CELLS; i++) {
                // Cell centres: with r = 48, cell i = 0 samples terrainX − 48 + 0.5 × 96 / 72 ≈
                // terrainX − 47.33, and i = 71 samples about terrainX + 47.33, each floored to a
                // block column.
                int x = Mth.m_14107_(terrainX - r + (i + 0.5) * (2 * r) / CELLS);
                int z = Mth.m_14107_(terrainZ - r + (j + 0.5) * (2 * r) / CELLS);
                int idx = j * CELLS + i;
                // x >> 4 and z >> 4 are chunk coordinates, so cells over chunks the client hasn't
                // loaded get the fixed colour and are never queried.
                if (!level.m_7232_(x >> 4, z >> 4)) {
                    heights[idx] = Integer.MIN_VALUE;
                    terrain[idx] = 0xFF02060C;
                    continue;
                }
                // The heightmap gives the first Y above the surface, so minus one is the top block
                // itself.
                int y = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
                heights[idx] = y;
                BlockState s = level.m_8055_(m.m_122178_(x, y, z));
                int col;
                // Blocks whose fluid state isn't empty get a fixed water colour instead of their
                // map colour.
                if (!s.m_60819_().m_76178_()) {
                    col = 0x1A3F8F;
                } else {
                    MapColor mc = s.m_284242_(level, m);
                    col = mc == MapColor.f_283808_ ? 0x101820 : mc.f_283871_;
                }
                terrain[idx] = col;
            }
        }
        // Luminance + slope shading (compared with the cell to the north), and a blue
        // cast so the terrain reads as part of the same hologram as everything else.
        for (int j = 0; j < CELLS; j++) {
            for (int i = 0; i < CELLS; i++) {
                int idx = j * CELLS + i;
                if (heights[idx] == Integer.MIN_VALUE) continue;
                int c = terrain[idx];
                // Weighted luminance (0.3/0.59/0.11) of the base colour, in 0..1. Only this
                // brightness carries forward, because the recolouring below discards hue.
                float lum = (0.3f * ((c >> 16) & 255) + 0.59f * ((c >> 8) & 255) + 0.11f * (c & 255)) / 255f;
                // The top row, and cells whose northern neighbour is unloaded, compare with
                // themselves, which gives a neutral shade of 1.
                int north = j > 0 && heights[idx - CELLS] != Integer.MIN_VALUE ? heights[idx - CELLS] : heights[idx];
                // Each block of rise over the northern cell adds 12%, clamped to 0.6..1.35. A
                // 2-block rise gives 1.24, 3 or more caps at 1.35, and a 4-block drop gives 0.52,
                // which is raised to 0.6.
                float shade = Mth.m_14036_(1f + (heights[idx] - north) * 0.12f, 0.6f, 1.35f);
                lum = Mth.m_14036_(lum * shade, 0f, 1f);
                // Channels scale linearly with lum, from (10, 40, 70) at 0 up to (70, 180, 240) at
                // 1.
                int rr = (int) (10 + lum * 60), gg = (int) (40 + lum * 140), bb = (int) (70 + lum * 170);
                terrain[idx] = 0xFF000000 | (rr << 16) | (gg << 8) | bb;
            }
        }
        // Restarts the frame counter that the draw step checks to trigger the next resample.
        terrainAge = 0;
    }

    private float sx(double wx) {
        // Linear world-to-pixel map: terrainX − range lands on mapX and terrainX + range on mapX +
        // mapSize. With range 48 and mapSize 300, a point 12 blocks east of the centre lands (60 /
        // 96) × 300 = 187.5 px in.
        return (float) (mapX + (wx - terrainX + range()) / (2 * range()) * mapSize);
    }

    private float sy(double wz) {
        return (float) (mapY + (wz - terrainZ + range()) / (2 * range()) * mapSize);
    }

    private double wx(double sx) {
        // Inverse of sx, so wx(sx(v)) gives back v as long as terrainX, range and the layout are
        // unchanged.
        return terrainX - range() + ((sx - mapX) / mapSize) * (2 * range());
    }

    private double wz(double sy) {
        return terrainZ - range() + ((sy - mapY) / mapSize) * (2 * range());
    }

    private boolean onMap(double x, double y) {
        // Half-open bounds, matching the pixel area the terrain cells fill.
        return x >= mapX && x < mapX + mapSize && y >= mapY && y < mapY + mapSize;
    }

    /** Ground point under a map pixel (surface, or the player's own level when well below it). */
    private BlockPos groundAt(double mx, double my) {
        // Y comes from the MOTION_BLOCKING_NO_LEAVES heightmap; 64 is used when there is no level.
        int x = Mth.m_14107_(wx(mx));
        int z = Mth.m_14107_(wz(my));
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        int y = level == null ? 64 : level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        Player p = me();
        // Together the two tests mean the player is more than 6 blocks below that height. In that
        // case the player's floored Y is used, so a surface at 70 and a player at 60 gives Y 60.
        if (p != null && p.m_20186_() < y - 4 && Math.abs(p.m_20186_() - y) > 6) y = Mth.m_14107_(p.m_20186_());
        return new BlockPos(x, y, z);
    }

    // ---------- units (re-derived every frame) ----------

    private List<Entity> nearby() {
        // The box spans ±range around the sampling centre horizontally and ±64 blocks around the
        // player's Y, so it matches the drawn area even after the player drifts off-centre. It
        // keeps living, alive entities other than the player, and the list is empty while level or
        // player is null.
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        Player p = me();
        if (level == null || p == null) return List.of();
        double r = range();
        return level.m_6249_((Entity) null,
                new AABB(terrainX - r, p.m_20186_() - 64, terrainZ - r, terrainX + r, p.m_20186_() + 64, terrainZ + r),
                e -> e instanceof LivingEntity && e.m_6084_() && e != p);
    }

    private List<Entity> units() {
        // The subset of nearby() that TabletClient.isMine accepts. It is recomputed on every call,
        // so one frame can scan the world several times.
        List<Entity> out = new ArrayList<>();
        for (Entity e : nearby()) {
            if (TabletClient.isMine(e, me())) out.add(e);
        }
        return out;
    }

    private static int dotColor(Entity e, Player me) {
        // The Player test comes first and wins over the later tests. A result of 0 means the
        // entity isn't drawn and enemyNear can't target it.
        if (e instanceof Player) return 0xFFFFD54A;
        if (e instanceof AbstractVillager) return 0xFF6BE08A;
        if (e instanceof Enemy || BotOrders.isUnit(e) || e instanceof MegaBrainbotEntity) return 0xFFFF4A4A;
        return 0;
    }

    // ---------- drawing ----------

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // Closes the screen if the player is gone and refreshes terrain when stale. It then draws
        // back to front: backdrop and panel, terrain and grid, order marks, entity dots, player
        // arrow, sweep, drag box, cursor ring, then buttons and text.
        mouseNowX = mouseX;
        mouseNowY = mouseY;
        Player p = me();
        if (p == null) {
            m_7379_();
            return;
        }
        // Resamples once 41 frames have passed since the last sample (the post-increment compares
        // the old count), or once the player is more than a quarter range from the centre, for
        // example 12 blocks at range 48.
        if (terrainAge++ > 40 || Math.abs(p.m_20185_() - terrainX) > range() * 0.25
                || Math.abs(p.m_20189_() - terrainZ) > range() * 0.25) {
            sampleTerrain();
        }
        // open goes from 0 to 1 over the first 380 ms, and ease = 1 − (1 − open)² slows it toward
        // the end, so open 0.5 gives 0.75.
        float open = Mth.m_14036_((System.currentTimeMillis() - opened) / 380f, 0f, 1f);
        float ease = 1f - (1f - open) * (1f - open);
        long now = System.currentTimeMillis();
        // True for one 90 ms slot in every 47, about 4.2 s apart; during that slot the panel is
        // filled with a different alpha.
        boolean flicker = (now / 90) % 47 == 0;

        g.m_280509_(0, 0, f_96543_, f_96544_, 0x66000814);
        int cy = panelY + panelH / 2;
        // Half-height of a band centred on the panel's middle row that grows from 1 px to the full
        // panel as ease rises. This band goes to g.m_280588_ here and, intersected with the map
        // square, before the marks.
        int halfH = Math.max(1, (int) (panelH / 2f * ease));
        g.m_280588_(panelX - 2, cy - halfH, panelX + panelW + 2, cy + halfH);
        g.m_280509_(panelX, panelY, panelX + panelW, panelY + panelH, flicker ? 0x99041220 : PANEL);
        frame(g, panelX, panelY, panelW, panelH, CYAN);
        g.m_280056_(f_96547_, "MEGAMIND // COMMAND TABLET", panelX + 12, panelY + 10, CYAN, false);
        String zoomText = "RANGE " + range() + "m";
        g.m_280056_(f_96547_, zoomText, mapX + mapSize - f_96547_.m_92895_(zoomText), panelY + 10, CYAN_DIM, false);

        // The map: shaded terrain, one cell = a few pixels.
        float cell = mapSize / (float) CELLS;
        // Cell edges are rounded from a float cell size, so neighbouring cells share edges without
        // gaps. mapSize 200 gives 2.78 px cells, drawn 2 or 3 px wide.
        for (int j = 0; j < CELLS; j++) {
            int y0 = mapY + Math.round(j * cell), y1 = mapY + Math.round((j + 1) * cell);
            for (int i = 0; i < CELLS; i++) {
                int x0 = mapX + Math.round(i * cell), x1 = mapX + Math.round((i + 1) * cell);
                g.m_280509_(x0, y0, x1, y1, terrain[j * CELLS + i]);
            }
        }
        // Seven lines split the map into eight equal parts in each direction.
        for (int k = 1; k < 8; k++) {
            int gx = mapX + k * mapSize / 8, gy = mapY + k * mapSize / 8;
            g.m_280509_(gx, mapY, gx + 1, mapY + mapSize, GRID);
            g.m_280509_(mapX, gy, mapX + mapSize, gy + 1, GRID);
        }
        frame(g, mapX - 1, mapY - 1, mapSize + 2, mapSize + 2, CYAN_DIM);

        // Standing orders.
        g.m_280588_(mapX, Math.max(mapY, cy - halfH), mapX + mapSize, Math.min(mapY + mapSize, cy + halfH));
        // Marks are keyed by entity id, and a mark whose unit the client can't find is skipped.
        // Block positions get +0.5 so lines end at block centres.
        for (Map.Entry<Integer, TabletClient.Mark> e : TabletClient.MARKS.entrySet()) {
            Entity u = Minecraft.m_91087_().f_91073_.m_6815_(e.getKey());
            if (u == null) continue;
            TabletClient.Mark m = e.getValue();
            switch (m.order()) {
                case GUARD -> {
                    dashed(g, sx(u.m_20185_()), sy(u.m_20189_()), sx(m.a().m_123341_() + 0.5), sy(m.a().m_123343_() + 0.5), 0xCC5FD0FF, now);
                    ring(g, sx(m.a().m_123341_() + 0.5), sy(m.a().m_123343_() + 0.5), 4, CYAN);
                }
                case PATROL -> {
                    dashed(g, sx(m.a().m_123341_() + 0.5), sy(m.a().m_123343_() + 0.5), sx(m.b().m_123341_() + 0.5), sy(m.b().m_123343_() + 0.5), 0xCC8F9BFF, now);
                    ring(g, sx(m.a().m_123341_() + 0.5), sy(m.a().m_123343_() + 0.5), 3, 0xFF8F9BFF);
                    ring(g, sx(m.b().m_123341_() + 0.5), sy(m.b().m_123343_() + 0.5), 3, 0xFF8F9BFF);
                }
                case ATTACK -> {
                    // Attack lines are drawn only while the client also knows the target entity.
                    Entity t = Minecraft.m_91087_().f_91073_.m_6815_(m.target());
                    if (t != null) dashed(g, sx(u.m_20185_()), sy(u.m_20189_()), sx(t.m_20185_()), sy(t.m_20189_()), 0xCCFF5A4A, now);
                }
                default -> {
                }
            }
        }

        // Every living thing in range as a dot; units of mine as framed square pips.
        for (Entity e : nearby()) {
            float x = sx(e.m_20185_()), y = sy(e.m_20189_());
            if (TabletClient.isMine(e, p)) {
                boolean sel = TabletClient.SELECTED.contains(e.m_19879_());
                // Size by type: 4 for MinionEntity, 2 for SpiderBotEntity, 3 otherwise. An outer
                // square of col, an inner fill and a 3×3 centre of col give the framed look.
                int r = e instanceof MinionEntity ? 4 : e instanceof SpiderBotEntity ? 2 : 3;
                int col = e instanceof MinionEntity ? 0xFF7CF5D0 : e instanceof SpiderBotEntity ? 0xFFB08CFF : 0xFF7FD8FF;
                g.m_280509_((int) x - r, (int) y - r, (int) x + r + 1, (int) y + r + 1, col);
                g.m_280509_((int) x - r + 1, (int) y - r + 1, (int) x + r, (int) y + r, 0xFF06223A);
                g.m_280509_((int) x - 1, (int) y - 1, (int) x + 2, (int) y + 2, col);
                if (sel) {
                    // The selection ring's radius pulses between r + 2 and r + 4 with a sine
                    // period of about 0.94 s.
                    int pr = r + 2 + (int) (2 * (0.5 + 0.5 * Math.sin(now / 150.0)));
                    ring(g, x, y, pr, 0xFFFFFFFF);
                }
            } else {
                int col = dotColor(e, p);
                // Entities that aren't units and have dotColor 0 are left off the map entirely.
                if (col != 0) g.m_280509_((int) x - 1, (int) y - 1, (int) x + 2, (int) y + 2, col);
            }
        }

        // The player: a short white line pointing the way they face.
        float px = sx(p.m_20185_()), py = sy(p.m_20189_());
        // Yaw becomes radians, and (−sin, cos) is the facing direction on the X/Z plane, so six
        // 3×3 squares run from the player's dot the way they face.
        double yaw = Math.toRadians(p.m_146908_());
        for (int k = 0; k < 6; k++) {
            int ax = Math.round(px - (float) Math.sin(yaw) * k), ay = Math.round(py + (float) Math.cos(yaw) * k);
            g.m_280509_(ax - 1, ay - 1, ax + 2, ay + 2, 0xFFFFFFFF);
        }
        // Slow scanning sweep.
        int sweep = mapY + (int) (((now - opened) / 12.0) % mapSize);
        g.m_280509_(mapX, sweep, mapX + mapSize, sweep + 1, 0x665FD0FF);
        g.m_280509_(mapX, sweep - 6, mapX + mapSize, sweep, 0x115FD0FF);

        // Rubber-band selection box in screen space.
        if (dragX >= 0 && mode == Mode.NONE) {
            int x0 = Math.min(dragX, mouseX), x1 = Math.max(dragX, mouseX);
            int y0 = Math.min(dragY, mouseY), y1 = Math.max(dragY, mouseY);
            g.m_280509_(x0, y0, x1, y1, 0x225FD0FF);
            frame(g, x0, y0, x1 - x0, y1 - y0, CYAN);
        }

        // Mode cursor hint.
        if (mode != Mode.NONE && onMap(mouseX, mouseY)) {
            // The ring is red in ATTACK mode and cyan while picking a point.
            ring(g, mouseX, mouseY, 5 + (int) (2 * Math.sin(now / 120.0)), mode == Mode.ATTACK ? 0xFFFF5A4A : CYAN);
        }

        g.m_280618_();

        // Buttons.
        int by = mapY;
        for (int i = 0; i < BUTTONS.length; i++) {
            // Buttons are 112 × 20, spaced 30 px after the first and 24 px after the rest. The
            // click handler repeats the same stepping, so the two must change together.
            boolean hover = mouseX >= btnX && mouseX < btnX + 112 && mouseY >= by && mouseY < by + 20;
            boolean active = (i == 2 && mode == Mode.GUARD) || (i == 3 && mode == Mode.ATTACK)
                    || (i == 4 && (mode == Mode.PATROL_A || mode == Mode.PATROL_B));
            g.m_280509_(btnX, by, btnX + 112, by + 20, active ? 0x885FD0FF : (hover ? 0x445FD0FF : 0x22000000));
            frame(g, btnX, by, 112, 20, i == 6 ? 0xFFFF7A5A : (hover || active ? CYAN : CYAN_DIM));
            g.m_280056_(f_96547_, BUTTONS[i], btnX + 8, by + 6, i == 6 ? 0xFFFF9A7A : CYAN, false);
            by += i == 0 ? 30 : 24;
        }
        // The selected count is the raw size of TabletClient.SELECTED and can include ids no
        // longer in range, while the total counts live units.
        int nUnits = units().size();
        g.m_280056_(f_96547_, TabletClient.SELECTED.size() + " / " + nUnits + " selected", btnX, by + 6, CYAN_DIM, false);

        // A status message overrides the mode hint or help line for 2.5 s.
        String hint = now - statusAt < 2500 ? status : switch (mode) {
            case GUARD -> "Click where they should stand guard";
            case ATTACK -> "Click a red or yellow dot to attack";
            case PATROL_A -> "Click the first patrol point";
            case PATROL_B -> "Click the second patrol point";
            default -> "Drag to select. Right-click: guard here / attack. Wheel: zoom";
        };
        g.m_280056_(f_96547_, hint, mapX, mapY + mapSize + 6, CYAN, false);
        g.m_280618_();

        // The superclass draws last, so anything it renders goes on top of the tablet.
        super.m_88315_(g, mouseX, mouseY, partial);
    }

    /**
     * Outlines a w × h rectangle with four 1 px strips inside its bounds.
     */
    private static void frame(GuiGraphics g, int x, int y, int w, int h, int col) {
        g.m_280509_(x, y, x + w, y + 1, col);
        g.m_280509_(x, y + h - 1, x + w, y + h, col);
        g.m_280509_(x, y, x + 1, y + h, col);
        g.m_280509_(x + w - 1, y, x + w, y + h, col);
    }

    private static void ring(GuiGraphics g, float cx, float cy, int r, int col) {
        // At least 12 points per ring, and seven per pixel of radius (more than 2π), so rings stay closed.
        int steps = Math.max(12, r * 7);
        for (int i = 0; i < steps; i++) {
            double a = i * Math.PI * 2 / steps;
            int x = Math.round(cx + (float) Math.cos(a) * r), y = Math.round(cy + (float) Math.sin(a) * r);
            g.m_280509_(x, y, x + 1, y + 1, col);
        }
    }

    /** Animated dashed line, drawn pixel by pixel. */
    private static void dashed(GuiGraphics g, float x0, float y0, float x1, float y1, int col, long now) {
        // Steps once per pixel of length and plots 3 of every 6 pixels. off advances by one every
        // 40 ms through 0..5, which shifts the dashes toward the first endpoint. Lines shorter
        // than 1 px draw nothing, and max(1, len) guards the division.
        float len = Mth.m_14116_((x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0));
        int n = (int) len;
        float off = (now / 40) % 6;
        for (int i = 0; i < n; i++) {
            if (((i + off) % 6) < 3) {
                float t = i / Math.max(1f, len);
                int x = Math.round(Mth.m_14179_(t, x0, x1)), y = Math.round(Mth.m_14179_(t, y0, y1));
                g.m_280509_(x, y, x + 1, y + 1, col);
            }
        }
    }

    // ---------- commands ----------

    private void say(String s) {
        // Sets the hint-line override, which shows for 2.5 s from now.
        status = s;
        statusAt = System.currentTimeMillis();
    }

    private void beep(float pitch) {
        // Plays SoundEvents.f_12490_ at the given pitch and volume 0.4. Callers use 0.6 for
        // refusals and higher pitches for accepted actions.
        Minecraft.m_91087_().m_91106_()
                .m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_12490_.m_203334_(), pitch, 0.4f));
    }

    /**
     * Keeps only selected ids still found in units(), in units() order. Ids of units out of range,
     * dead or no longer accepted by isMine are never sent.
     */
    private int[] selection() {
        List<Integer> ids = new ArrayList<>();
        for (Entity e : units()) {
            if (TabletClient.SELECTED.contains(e.m_19879_())) ids.add(e.m_19879_());
        }
        return ids.stream().mapToInt(Integer::intValue).toArray();
    }

    private void send(BotOrders.Order o, BlockPos a, BlockPos b, int target) {
        // An empty selection only shows a message and beeps low, and the mode stays armed so the
        // player can select units and click again. Otherwise the order goes out through
        // SchemeNet.sendOrder, is mirrored locally through TabletClient.ordered, and the mode is
        // reset.
        int[] ids = selection();
        if (ids.length == 0) {
            say("Select some units first");
            beep(0.6f);
            return;
        }
        SchemeNet.sendOrder(o, ids, a, b, target);
        TabletClient.ordered(o, ids, a, b, target);
        beep(1.6f);
        mode = Mode.NONE;
    }

    /** Nearest coloured dot that isn't one of mine, within a click radius of the cursor. */
    private Entity enemyNear(double mx, double my) {
        Entity best = null;
        // Squared pixel distance: only dots strictly within 8 px of the cursor qualify, and on a
        // tie the first one found is kept.
        double bd = 64;
        for (Entity e : nearby()) {
            if (TabletClient.isMine(e, me()) || dotColor(e, me()) == 0) continue;
            double dx = sx(e.m_20185_()) - mx, dy = sy(e.m_20189_()) - my;
            double d = dx * dx + dy * dy;
            if (d < bd) {
                bd = d;
                best = e;
            }
        }
        return best;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Button hits are tested first and only for button 0. Other mouse buttons over the column
        // fall through to the map test, which hands off-map clicks to the superclass.
        int by = mapY;
        for (int i = 0; i < BUTTONS.length; i++) {
            if (button == 0 && mx >= btnX && mx < btnX + 112 && my >= by && my < by + 20) {
                pressButton(i);
                return true;
            }
            by += i == 0 ? 30 : 24;
        }
        if (!onMap(mx, my)) return super.m_6375_(mx, my, button);

        if (button == 1) { // right-click: attack the dot under the cursor, else guard the spot
            // Right-click acts at once whatever the mode, and a successful send also clears any
            // armed mode.
            Entity t = enemyNear(mx, my);
            if (t != null) send(BotOrders.Order.ATTACK, BlockPos.f_121853_, BlockPos.f_121853_, t.m_19879_());
            else send(BotOrders.Order.GUARD, groundAt(mx, my), BlockPos.f_121853_, -1);
            return true;
        }
        // Other mouse buttons on the map are consumed without effect.
        if (button != 0) return true;
        switch (mode) {
            case GUARD -> send(BotOrders.Order.GUARD, groundAt(mx, my), BlockPos.f_121853_, -1);
            case ATTACK -> {
                Entity t = enemyNear(mx, my);
                // A miss leaves ATTACK mode armed for another try.
                if (t == null) {
                    say("No target there");
                    beep(0.6f);
                    return true;
                }
                send(BotOrders.Order.ATTACK, BlockPos.f_121853_, BlockPos.f_121853_, t.m_19879_());
            }
            case PATROL_A -> {
                // The first point is only stored; nothing is sent until the PATROL_B click.
                patrolA = groundAt(mx, my);
                mode = Mode.PATROL_B;
                beep(1.3f);
            }
            case PATROL_B -> send(BotOrders.Order.PATROL, patrolA, groundAt(mx, my), -1);
            default -> {
                // Starts a drag; the selection itself is decided on release.
                dragX = (int) mx;
                dragY = (int) my;
            }
        }
        return true;
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        // Only finishes a drag that started on the map in NONE mode. When m_96638_ is false the
        // old selection is cleared first, so a plain click selects just the nearest unit (or
        // nothing) and a plain drag replaces the selection. When it is true, clicks toggle and
        // boxes add.
        if (button == 0 && dragX >= 0) {
            boolean add = m_96638_();
            if (!add) TabletClient.SELECTED.clear();
            // Movement under 4 px on both axes counts as a click, not a box.
            if (Math.abs(mx - dragX) < 4 && Math.abs(my - dragY) < 4) {
                // A click, not a drag - toggle the nearest of my dots.
                Entity best = null;
                // A squared radius of 49 gives a 7 px pick distance, a little tighter than the 8
                // px used for targets.
                double bd = 49;
                for (Entity e : units()) {
                    double dx = sx(e.m_20185_()) - mx, dy = sy(e.m_20189_()) - my;
                    double d = dx * dx + dy * dy;
                    if (d < bd) {
                        bd = d;
                        best = e;
                    }
                }
                // remove returns false when the id was absent, which turns this into a toggle.
                if (best != null && !TabletClient.SELECTED.remove(best.m_19879_()))
                    TabletClient.SELECTED.add(best.m_19879_());
            } else {
                double x0 = Math.min(mx, dragX), x1 = Math.max(mx, dragX);
                double y0 = Math.min(my, dragY), y1 = Math.max(my, dragY);
                for (Entity e : units()) {
                    float x = sx(e.m_20185_()), y = sy(e.m_20189_());
                    // Unit centres lying exactly on the box edge are included.
                    if (x >= x0 && x <= x1 && y >= y0 && y <= y1) TabletClient.SELECTED.add(e.m_19879_());
                }
            }
            // Cleared on every release path so the box stops drawing.
            dragX = dragY = -1;
            beep(1.9f);
            return true;
        }
        return super.m_6348_(mx, my, button);
    }

    /**
     * Every press beeps first, even when send then refuses. Buttons 2–4 toggle their mode, and
     * pressing the patrol button during either patrol step returns to NONE.
     */
    private void pressButton(int i) {
        beep(1.2f);
        switch (i) {
            case 0 -> {
                // Replaces the selection with every unit currently in range.
                TabletClient.SELECTED.clear();
                units().forEach(e -> TabletClient.SELECTED.add(e.m_19879_()));
            }
            case 1 -> send(BotOrders.Order.FOLLOW, BlockPos.f_121853_, BlockPos.f_121853_, -1);
            case 2 -> mode = mode == Mode.GUARD ? Mode.NONE : Mode.GUARD;
            case 3 -> mode = mode == Mode.ATTACK ? Mode.NONE : Mode.ATTACK;
            case 4 -> mode = (mode == Mode.PATROL_A || mode == Mode.PATROL_B) ? Mode.NONE : Mode.PATROL_A;
            case 5 -> send(BotOrders.Order.RETURN, BlockPos.f_121853_, BlockPos.f_121853_, -1);
            case 6 -> send(BotOrders.Order.SELF_DESTRUCT, BlockPos.f_121853_, BlockPos.f_121853_, -1);
            default -> {
            }
        }
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // A positive delta lowers the index and so the range, which zooms in. The index is clamped
        // to 0..2, and only a change resamples terrain, because the grid depends on range.
        int z = Mth.m_14045_(zoom - (int) Math.signum(delta), 0, ZOOMS.length - 1);
        if (z != zoom) {
            zoom = z;
            sampleTerrain();
            beep(1.5f);
        }
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // Escape first disarms a pending mode; with no mode armed it reaches the superclass.
        if (key == GLFW.GLFW_KEY_ESCAPE && mode != Mode.NONE) {
            mode = Mode.NONE;
            return true;
        }
        if (key == GLFW.GLFW_KEY_A && m_96637_()) { // Ctrl+A: select all units
            pressButton(0);
            return true;
        }
        return super.m_7933_(key, scan, mods);
    }

    @Override
    public void m_7379_() {
        // Also reached from the draw step when the player is null. The call on f_91072_ happens
        // only when it and the player both exist and the player's m_6117_ is true.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && mc.f_91072_ != null && mc.f_91074_.m_6117_()) mc.f_91072_.m_105277_(mc.f_91074_);
        super.m_7379_();
    }
}
