package com.dravoro.metromanlives.client;

import com.dravoro.metromanlives.darts.ModDarts;
import com.dravoro.metromanlives.mech.CopperMechEntity;
import com.dravoro.metromanlives.mech.MechUpgrades;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Charge gauge for the copper mech: a sun icon, a 10-segment bar recoloured
 * copper -> gold along its length, a numeric %, and a flashing danger border
 * when nearly spent and flying. Shown only while riding the mech outside
 * first person, together with the weapon line and the air status underwater.
 */
@Mod.EventBusSubscriber(modid = "metromanlives", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class MechChargeGauge {
    private MechChargeGauge() {}

    private static final int SEGMENTS = 10;
    private static final int SEG_W = 10, SEG_H = 6, GAP = 1;

    // Client-side animation: highlight the sun icon for a while after the charge rises.
    private static int lastCharge = -1;
    private static int charging;
    private static long lastStep;

    @SubscribeEvent
    public static void registerOverlay(RegisterGuiOverlaysEvent e) {
        // Drawn in the bottom-left, clear of the vanilla air bubbles (right-aligned).
        e.registerAbove(VanillaGuiOverlay.HOTBAR.id(), "mech_charge", MechChargeGauge::render);
    }

    /** Copper -> gold across segments 1..SEGMENTS. */
    private static int segmentColor(int i) {
        // Maps segment 1 to t=0 and segment 10 to t=1; the divisor 9 matches SEGMENTS-1.
        float t = (i - 1) / 9f;
        int r = 0xFF;
        int g = (int) (0x7A + (0xE0 - 0x7A) * t);
        int b = (int) (0x1E + (0x4A - 0x1E) * t);
        return (r << 16) | (g << 8) | b;
    }

    public static void render(ForgeGui gui, GuiGraphics g, float partialTick, int w, int h) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91066_.f_92062_ || mc.f_91074_ == null) {
            // lastCharge is reset whenever the gauge is hidden, so returning to it does not count
            // the change as charging.
            lastCharge = -1;
            return;
        }
        if (!(mc.f_91074_.m_20202_() instanceof CopperMechEntity mech)) {
            lastCharge = -1;
            return;
        }
        if (mc.f_91066_.m_92176_().m_90612_()) {
            // Hidden in first person.
            lastCharge = -1;
            return;
        }

        // Animation state: detect a rising charge to highlight the sun, decay every other tick.
        int charge = mech.getCharge();
        // A charge rise sets a 10-step highlight that lasts about 20 ticks; any drop clears it.
        // The -1 guard skips the first frame after the gauge was hidden.
        long step = mc.f_91073_ != null ? mc.f_91073_.m_46467_() / 2 : lastStep;
        if (lastCharge >= 0 && charge != lastCharge) charging = charge > lastCharge ? 10 : 0;
        else if (charging > 0 && step != lastStep) charging--;
        lastCharge = charge;
        lastStep = step;

        // The fill fraction is not clamped here; for example 37 of 100 gives lit 3.7, three full
        // segments and a 7-pixel fourth.
        float frac = (float) charge / mech.getMaxCharge();
        int x0 = 6, y0 = h - 58;
        int sunW = 9;
        int barX = x0 + sunW;                           // bar starts right of the sun
        int barW = SEGMENTS * (SEG_W + GAP);
        int barH = SEG_H;

        // Backing plate: just the bar, wrapped snugly around it.
        g.m_280509_(x0 - 2, y0 - 2, barX + barW + 1, y0 + barH + 2, 0x90000000);

        // Sun icon (brighter while charging), sitting on the bar's left end.
        int sun = charging > 0 ? 0xFFFFD84A : 0xFF7A6A3A;
        g.m_280509_(x0 + 1, y0 + 1, x0 + 6, y0 + 5, sun);
        g.m_280509_(x0 + 2, y0, x0 + 5, y0 + 6, sun);
        g.m_280509_(x0, y0 + 2, x0 + 7, y0 + 4, sun);

        // Segmented fill: partially fill the current segment for a smooth bar.
        float lit = frac * SEGMENTS;
        for (int i = 1; i <= SEGMENTS; i++) {
            int sx = barX + (i - 1) * (SEG_W + GAP);
            int col = segmentColor(i);
            g.m_280509_(sx, y0, sx + SEG_W, y0 + barH, 0x40000000 | col); // unfilled track
            float part = Math.min(1f, lit - (i - 1));
            if (part > 0) {
                // Any positive part draws at least one pixel, so a nearly empty segment is still
                // visible.
                int fillW = Math.max(1, Math.round(SEG_W * part));
                g.m_280509_(sx, y0, sx + fillW, y0 + barH, 0xFF000000 | col);
            }
        }

        // Danger: flashing red border around the bar when nearly spent while flying.
        if (frac < 0.15f && mech.isFlying() && (mc.f_91074_.f_19797_ / 4) % 2 == 0) {
            int border = 0xFFFF3A2A;
            int right = barX + barW - 1;
            g.m_280509_(barX - 1, y0 - 1, right + 1, y0, border);                 // top
            g.m_280509_(barX - 1, y0 + barH, right + 1, y0 + barH + 1, border);   // bottom
            g.m_280509_(barX - 1, y0, barX, y0 + barH, border);                   // left
            g.m_280509_(right, y0, right + 1, y0 + barH, border);                 // right
        }

        String pct = Math.round(frac * 100) + "%";
        g.m_280056_(mc.f_91062_, pct, barX + barW + 4, y0 - 1, 0xFFE07A, true);

        weaponLine(g, mc, mech, x0 - 2, y0 - 13);
        if (mech.submerged()) {
            // Air status above the weapon line while submerged.
            int air = mech.airReserve();
            boolean flash = (mc.f_91074_.f_19797_ / 5) % 2 == 0;
            String status = mech.scrubbing() ? "O2 scrubbers on"
                    : air > 0 ? "No power - O2 tank " + ((air + 19) / 20) + "s"
                    : "Out of air - surface now";
            int color = mech.scrubbing() ? 0x9FE8FF
                    : flash ? 0xFF3A2A : 0xFFC23D;
            g.m_280056_(mc.f_91062_, status, x0, y0 - 25, color, true);
        }
    }

    /** Weapon-summary line above the charge bar. */
    private static void weaponLine(GuiGraphics g, Minecraft mc, CopperMechEntity mech,
                                   int x, int y) {
        String key = MechClient.WEAPON_KEY.m_90863_().getString();
        int w = mech.getWeapon();
        String text;
        int color = 0xFFC23D;
        int type = mech.armIn(w);
        if (w == 0) {
            text = "[" + key + "] Weapons";
            color = 0xA0A0A0;
        } else if (w == 3 && type == 1) {
            // The pod is the fitted launcher: ammo, the loaded tier, and lock state.
            text = "[" + key + "] Darts  " + mech.getDarts() + "/8"
                    + (mech.getDarts() > 0 ? "  "
                    + ModDarts.TIER_NAMES[mech.getDartTier()].replace(" Copper Dart", "")
                    .replace("Copper Dart", "Copper") : "");
            if (mech.lockTarget() != null) {
                text += "   LOCKED";
                color = (mc.f_91074_.f_19797_ / 3) % 2 == 0 ? 0xFF3A2A : 0xFFC23D;
            }
        } else if (w == 3) {
            text = "[" + key + "] " + MechUpgrades.POD_NAMES[type];
        } else if (type == 1) {
            // Dust is shown as a percentage of 800; the integer multiply happens before the
            // divide, so it rounds down.
            text = "[" + key + "] Copper Duster  " + mech.getDust() * 100
                    / 800 + "%";
        } else if (type == 2) {
            text = "[" + key + "] LAZER  (solar)";
            color = 0xFF5A3D;
        } else if (type == 5) {
            text = "[" + key + "] Tesla Coil";
            color = 0x9FE8FF;
        } else if (type == 4
                && mech.getHookState() == 2) {
            text = "[" + key + "] Grapple Claw  hooked: hold to reel";
        } else {
            text = "[" + key + "] " + MechUpgrades.ARM_NAMES[type];
        }
        g.m_280056_(mc.f_91062_, text, x + 2, y, color, true);
    }
}
