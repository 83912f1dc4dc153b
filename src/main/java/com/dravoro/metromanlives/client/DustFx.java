package com.dravoro.metromanlives.client;

import com.dravoro.metromanlives.impact.ImpactNet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client side of the copper dust: the visible cloud, as tinted puffs that mirror the server's
 * (same throw speed, life and size), and the copper fog over the screen of a dusted player.
 */
@Mod.EventBusSubscriber(modid = "metromanlives", value = Dist.CLIENT)
public final class DustFx {
    private DustFx() {}

    private static final RandomSource RANDOM = RandomSource.m_216327_();

    // The server cloud's numbers (DustCloud): puffs per spray, throw speed, life, full puff size.
    private static final int PUFFS = 5;
    private static final double SPEED = 0.58;
    private static final int LIFE = 216;
    private static final float SIZE = 5.1f * 0.85f;

    /** Copper wash colour of the fog. */
    private static final int COPPER = 0x8A5A2E;

    /** Last reported grade: 0 clean, 1 lingering, 2 in the cloud. */
    private static int grade;
    private static boolean choking;
    /** The fog's strength 0..1, eased toward the grade, and last tick's value. */
    private static float fog, fog0;
    /** A cough thickens the fog for a moment. */
    private static float cough;

    public static void onSpray(ImpactNet.Spray s) {
        for (int i = 0; i < PUFFS; i++) {
            // The same ±0.11 jitter per axis as the server's puffs.
            BigSmokeParticle.spawnTinted(s.x, s.y, s.z,
                    s.dx * SPEED + (RANDOM.m_188500_() - 0.5) * 0.22,
                    s.dy * SPEED + (RANDOM.m_188500_() - 0.5) * 0.22,
                    s.dz * SPEED + (RANDOM.m_188500_() - 0.5) * 0.22,
                    SIZE * (0.8f + 0.4f * RANDOM.m_188501_()), LIFE, 0.5f);
        }
    }

    public static void onDust(ImpactNet.Dust d) {
        grade = d.level;
        choking = d.choke;
        if (d.cough) cough = 1f;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || Minecraft.m_91087_().m_91104_()) return;
        fog0 = fog;
        float target = choking ? 0.8f : grade >= 2 ? 0.55f : grade == 1 ? 0.25f : 0f;
        // Thickens and clears over about two seconds.
        fog += (target - fog) * 0.08f;
        cough *= 0.85f;
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        grade = 0;
        choking = false;
        fog = fog0 = cough = 0f;
    }

    /** The "dust_fog" overlay: a copper wash, darker while choking. */
    public static void render(ForgeGui gui, GuiGraphics g, float partialTick, int width, int height) {
        float f = Math.min(1f, Mth.m_14179_(partialTick, fog0, fog) + cough * 0.15f);
        if (f <= 0.01f) return;
        g.m_280509_(0, 0, width, height, ((int) (f * 150) << 24) | COPPER);
        if (choking) {
            g.m_280509_(0, 0, width, height, ((int) (f * 70) << 24));
        }
    }
}
