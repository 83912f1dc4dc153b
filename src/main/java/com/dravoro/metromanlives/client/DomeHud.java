package com.dravoro.metromanlives.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.dravoro.metromanlives.darts.ModDarts;
import com.dravoro.metromanlives.mech.CopperMechEntity;
import com.dravoro.metromanlives.mech.MechUpgrades;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;

import org.joml.Matrix4f;

/**
 * The cockpit HUD: flat panels drawn in world space around the inside of the mech's
 * dome. Everything is drawn at full brightness so it stays readable in the dark.
 */
final class DomeHud
{
    /** Distance from the dome centre to each panel. */
    private static final float R = 0.45f;

    private static final float EYE_RISE = 0.70f;

    /** One text pixel in blocks. */
    private static final float S = 0.002f;

    /** Panel backing and text colours; text colours are RGB, alpha is added on draw. */
    private static final int PLATE = 0x70000000;
    private static final int AMBER = 0xFFE07A;
    private static final int DIM = 0xD8BC78;
    private static final int RED = 0xFF4A3A;
    private static final int CYAN = 0x9FE8FF;

    /** Battery level last frame, for the charging gain. -1 until first seen. */
    private static int lastCharge = -1;
    /** Countdown while the "+sun" marker is shown. */
    private static int charging;
    /** Tick count seen last frame, so the countdown drops once per tick. */
    private static int lastTick;

    private DomeHud() {}

    static void render(PoseStack ps, MultiBufferSource buf, CopperMechEntity mech, CopperMechModel model)
    {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // Nothing to draw without a player, or with the GUI hidden.
        if (player == null || mc.f_91066_.f_92062_)
        {
            return;
        }

        Font font = mc.f_91062_;
        int t = player.f_19797_;
        // Toggles every 5 ticks: ticks 0-4 are on and 5-9 are off. All blinking elements share
        // this phase.
        boolean flash = t / 5 % 2 == 0;

        ps.m_85836_();
        model.intoDome(ps);
        ps.m_252880_(0f, -0.04375f, 0f);

        // A rise in charge since last frame shows "+sun" for a while; a drop clears it.
        int charge = mech.getCharge();
        int max = mech.getMaxCharge();
        // lastCharge and charging are static, so they are shared by whatever mech is rendered. On
        // the first frame nothing is compared.
        if (lastCharge >= 0 && charge != lastCharge)
        {
            // The countdown drops once on each tick whose count is even, however many frames
            // that tick renders.
            charging = charge > lastCharge ? 12 : 0;
        }
        else if (charging > 0 && t != lastTick && t % 2 == 0)
        {
            charging--;
        }
        lastCharge = charge;
        lastTick = t;
        // A zero maximum shows an empty battery instead of dividing by zero.
        float frac = max > 0 ? (float) charge / max : 0f;

        // --- Battery ---
        {
            // Each panel() pushes a pose that its block pops. The pop at the end of render()
            // matches the push before intoDome().
            Matrix4f m = panel(ps, -30f, -22f);
            rect(buf, m, -44f, -15f, 44f, 30f, PLATE);

            text(font, buf, m, "BATTERY", -40f, -12f, DIM);

            int seg = 10;
            for (int i = 0; i < seg; i++)
            {
                float x0 = -40 + i * 8;
                // This is the fill of segment i. With frac 0.35, segment 3 gets 0.5 (half full),
                // and segment 4 gets -0.5 and is skipped.
                float part = Math.min(1f, frac * seg - i);
                int rgb = segmentColor(i, seg);
                rect(buf, m, x0, 0f, x0 + 7f, 6f, 0x50000000 | rgb);
                if (part > 0f)
                {
                    // Any partly filled segment shows at least one pixel. It flashes red below
                    // 15%.
                    rect(buf, m, x0, 0f, x0 + Math.max(1f, 7f * part), 6f,
                        frac < 0.15f && flash ? (0xF0000000 | RED) : (0xE0000000 | rgb));
                }
            }
            text(font, buf, m, Math.round(frac * 100f) + "%" + (charging > 0 ? "  +sun" : ""),
                -40f, 9f, frac < 0.15f ? RED : AMBER);
            text(font, buf, m, mech.getUpgrades().batteryName(), -40f, 19f, DIM);
            ps.m_85849_();
        }

        // --- Weapon: the selected mount and what is fitted to it ---
        {
            Matrix4f m = panel(ps, 30f, -22f);
            rect(buf, m, -44f, -15f, 44f, 33f, PLATE);

            String key = MechClient.WEAPON_KEY.m_90863_().getString();
            int sel = mech.getWeapon();
            int w = mech.armIn(sel);
            // sel 0 is fists, 1 the right arm, 2 the left arm, and anything else the pod. w
            // indexes what is fitted to that mount.
            String side = sel == 1 ? "R ARM" : sel == 2 ? "L ARM" : "POD";
            text(font, buf, m, "WEAPON [" + key + "]", -40f, -12f, DIM);
            if (sel == 0)
            {
                text(font, buf, m, "FISTS", -40f, 0f, AMBER);
            }
            else if (sel == 3)
            {
                // Same split as an arm: the mount and what is loaded, not one combined name.
                weaponTitle(font, buf, m, side, MechUpgrades.POD_NAMES[w].toUpperCase(), AMBER);
                String sub;
                if (w == 1)
                {
                    // One pip per loaded dart, in the dart tier's colour.
                    int darts = mech.getDarts();
                    // Eight pips are always drawn. Those beyond the loaded count show in a dim
                    // colour.
                    for (int i = 0; i < 8; i++)
                    {
                        rect(buf, m, -40 + i * 10, 11f, -40 + i * 10 + 7, 15f,
                            i < darts ? (0xE0000000 | ModDarts.TIER_COLORS[mech.getDartTier()]) : 0x50806040);
                    }
                    if (mech.lockTarget() != null)
                    {
                        text(font, buf, m, "LOCKED", -40f, 18f, flash ? RED : AMBER);
                    }
                    else
                    {
                        text(font, buf, m, "SEARCHING", -40f, 18f, DIM);
                    }
                }
                else if (w == 2)
                {
                    sub = "COPPER GRENADES";
                    text(font, buf, m, sub, -40f, 11f, DIM);
                }
                else
                {
                    text(font, buf, m, "COPPER DUST SCREEN", -40f, 11f, DIM);
                }
            }
            else if (w == 1)
            {
                weaponTitle(font, buf, m, side, "COPPER DUSTER", AMBER);
                // A full tank is 800 units of dust. The bar and percentage scale from that.
                float tank = mech.getDust() / 800f;
                rect(buf, m, -40f, 11f, 40f, 15f, 0x50B8793A);
                rect(buf, m, -40f, 11f, -40f + 80f * tank, 15f, 0xE0B8793A);
                text(font, buf, m, "TANK " + Math.round(tank * 100f) + "%", -40f, 18f, DIM);
            }
            else if (w == 2)
            {
                weaponTitle(font, buf, m, side, "LAZER", RED);
                String state = mech.isFiring() ? "FIRING" : "READY";
                text(font, buf, m, state, -40f, 11f, mech.isFiring() && flash ? RED : DIM);
            }
            else if (w == 4)
            {
                weaponTitle(font, buf, m, side, "GRAPPLE CLAW", AMBER);
                int state = mech.getHookState();
                String hook = state == 0 ? "READY" : state == 1 ? "FIRING"
                    : state == 2 ? "HOOKED: HOLD TO REEL" : "GOT ONE";
                text(font, buf, m, hook, -40f, 11f, state >= 2 ? CYAN : DIM);
                if (state > 0)
                {
                    // The hook's distance from the mech is truncated to whole metres.
                    text(font, buf, m, (int) mech.hookPos(0f).m_82554_(mech.m_20182_()) + " m", -40f, 22f, DIM);
                }
            }
            else if (w == 5)
            {
                weaponTitle(font, buf, m, side, "TESLA COIL", CYAN);
                String state = mech.isFiring() ? "ARCING" : "CHARGED";
                text(font, buf, m, state, -40f, 11f, mech.isFiring() && flash ? CYAN : DIM);
            }
            else if (w == 6)
            {
                weaponTitle(font, buf, m, side, "COPPER DRILL", AMBER);
                String state = mech.isFiring() ? "DRILLING" : "READY";
                text(font, buf, m, state, -40f, 11f, DIM);
            }
            else if (w == 7)
            {
                weaponTitle(font, buf, m, side, "RIOT SHIELD", AMBER);
                text(font, buf, m, "FRONT COVERED", -40f, 11f, DIM);
                text(font, buf, m, "TRIGGER: BASH", -40f, 22f, DIM);
            }
            else
            {
                weaponTitle(font, buf, m, side, MechUpgrades.ARM_NAMES[w].toUpperCase(), AMBER);
                text(font, buf, m, "COPPER INGOT SLUGS", -40f, 11f, DIM);
            }
            ps.m_85849_();
        }

        // --- Armor and faults ---
        {
            Matrix4f m = panel(ps, 0f, -30f);
            rect(buf, m, -49f, -14f, 49f, 8f, PLATE);

            // Current health as a fraction of maximum. The colour is green above half, amber above
            // a quarter, and red below.
            float hp = mech.m_21223_() / mech.m_21233_();
            int col = hp > 0.5f ? 0x7CE07A : (hp > 0.25f ? 0xFFC23D : RED);
            center(font, buf, m, "ARMOR", -11f, DIM);
            rect(buf, m, -45f, 0f, 45f, 4f, 0x50000000 | col);
            rect(buf, m, -45f, 0f, -45f + 90f * hp, 4f, 0xE0000000 | col);

            // Up to three fault lines; the third summarises any overflow.
            List<String> breaks = mech.battle.hudLines();
            for (int i = 0; i < Math.min(3, breaks.size()); i++)
            {
                String line = breaks.get(i);
                if (i == 2 && breaks.size() > 3)
                {
                    // The third slot counts everything not shown. For example, 5 faults show two
                    // lines and then "+3 MORE FAULTS".
                    line = "+" + (breaks.size() - 2) + " MORE FAULTS";
                }
                // Each line gets its own backing band.
                rect(buf, m, -49f, 8 + i * 10, 49f, 18 + i * 10, PLATE);
                // The first line flashes.
                center(font, buf, m, line, 9 + i * 10, i == 0 && flash ? RED : AMBER);
            }
            ps.m_85849_();
        }

        // --- Warnings ---
        {
            Matrix4f m = panel(ps, 0f, 21f);
            // Each warning shown moves the next one down by 11 units, so only active warnings take
            // up space.
            int y = 0;

            if (mech.isPoweredDown())
            {
                center(font, buf, m, "POWER LOW - SYSTEMS OFFLINE", y, flash ? RED : AMBER);
                y += 11;
            }
            else if (frac < 0.15f)
            {
                center(font, buf, m, "LOW BATTERY", y, flash ? RED : AMBER);
                y += 11;
            }
            if (mech.submerged())
            {
                int air = mech.airReserve();
                if (mech.scrubbing())
                {
                    center(font, buf, m, "UNDERWATER - O2 SCRUBBERS ON", y, CYAN);
                }
                else if (air > 0)
                {
                    // Air is counted in ticks and rounded up to whole seconds: 21 ticks shows 2s,
                    // and 20 shows 1s.
                    center(font, buf, m, "NO POWER - O2 TANK " + ((air + 19) / 20) + "s", y,
                        flash ? RED : AMBER);
                }
                else
                {
                    center(font, buf, m, "OUT OF AIR - SURFACE NOW", y, flash ? RED : AMBER);
                }
                y += 11;
            }
            if (mech.isFlying())
            {
                center(font, buf, m, "FLIGHT  ALT " + (int) Math.floor(mech.m_20186_()), y, CYAN);
                y += 11;
            }
            if (mech.slowWalk)
            {
                center(font, buf, m, "SLOW WALK", y, DIM);
                y += 11;
            }
            if (mech.headlightsOn())
            {
                center(font, buf, m, "LAMPS ON", y, DIM);
                y += 11;
            }
            // Thundering, and rain reaches the top of the mech.
            BlockPos sky = BlockPos.m_274561_(mech.m_20185_(), mech.m_20191_().f_82292_, mech.m_20189_());
            // Both checks must hold: the world is thundering, and the block at the top of the
            // mech's box is open to rain.
            if (mech.m_9236_().m_46470_() && mech.m_9236_().m_46758_(sky))
            {
                center(font, buf, m, "STORM: LIGHTNING DRAWN TO COPPER", y, flash ? CYAN : DIM);
            }
            ps.m_85849_();
        }

        ps.m_85849_();
    }

    /**
     * A weapon line: the weapon name on the left, the mount at the right edge.
     */
    private static void weaponTitle(Font font, MultiBufferSource buf, Matrix4f m, String side, String name, int colour)
    {
        text(font, buf, m, name, -40f, 0f, colour);
        // The mount name is right-aligned so it ends at x = 40.
        text(font, buf, m, side, 40 - font.m_92895_(side), 0f, DIM);
    }

    /**
     * Pushes a pose turned by the given yaw and pitch, moved out to the panel distance
     * and scaled to text pixels with x mirrored, and returns its matrix. Caller pops.
     */
    private static Matrix4f panel(PoseStack ps, float yawDeg, float pitchDeg)
    {
        ps.m_85836_();
        ps.m_252781_(Axis.f_252436_.m_252977_(yawDeg));
        ps.m_252781_(Axis.f_252529_.m_252977_(-pitchDeg));
        ps.m_252880_(0f, 0f, -R);
        // The negative x scale mirrors the panel so text reads the right way from inside the dome.
        // One unit equals one text pixel, 0.002 blocks.
        ps.m_85841_(-S, S, S);
        return ps.m_85850_().m_252922_();
    }

    private static void text(Font font, MultiBufferSource buf, Matrix4f m, String s, float x, float y, int color)
    {
        // Text alpha is forced opaque. 0xF000F0 is full light, so the panel ignores world
        // lighting.
        font.m_271703_(s, x, y, 0xFF000000 | color, true, m,
            buf, Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
    }

    private static void center(Font font, MultiBufferSource buf, Matrix4f m, String s, float y, int color)
    {
        text(font, buf, m, s, -font.m_92895_(s) / 2f, y, color);
    }

    /**
     * A filled quad in the panel's plane.
     */
    private static void rect(MultiBufferSource buf, Matrix4f m, float x0, float y0, float x1, float y1, int argb)
    {
        // The unsigned shift keeps alpha in 0..255 even when the top bit is set.
        int a = argb >>> 24;
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        int light = 0xF000F0;

        VertexConsumer vc = buf.m_6299_(RenderType.m_269508_());
        vc.m_252986_(m, x0, y0, 0f).m_6122_(r, g, b, a).m_85969_(light).m_5752_();
        vc.m_252986_(m, x0, y1, 0f).m_6122_(r, g, b, a).m_85969_(light).m_5752_();
        vc.m_252986_(m, x1, y1, 0f).m_6122_(r, g, b, a).m_85969_(light).m_5752_();
        vc.m_252986_(m, x1, y0, 0f).m_6122_(r, g, b, a).m_85969_(light).m_5752_();

        // Reverse winding too, so the quad shows from either side.
        vc.m_252986_(m, x1, y0, 0f).m_6122_(r, g, b, a).m_85969_(light).m_5752_();
        vc.m_252986_(m, x1, y1, 0f).m_6122_(r, g, b, a).m_85969_(light).m_5752_();
        vc.m_252986_(m, x0, y1, 0f).m_6122_(r, g, b, a).m_85969_(light).m_5752_();
        vc.m_252986_(m, x0, y0, 0f).m_6122_(r, g, b, a).m_85969_(light).m_5752_();
    }

    private static int segmentColor(int i, int n)
    {
        // Needs n > 1. Colours run from (FF, 7A, 1E) at segment 0 to (FF, E0, 4A) at the last
        // segment.
        float f = (float) i / (n - 1);
        int r = 0xFF;
        int g = (int) (0x7A + (0xE0 - 0x7A) * f);
        int b = (int) (0x1E + (0x4A - 0x1E) * f);
        return r << 16 | g << 8 | b;
    }
}
