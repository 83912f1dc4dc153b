/*
 * On the client, after entities are drawn, renders each SEEN entry that has no loaded
 * SatelliteEntity near its position. It does nothing when there is no world, SEEN is empty, or the
 * last snapshot is older than 10 seconds. Entries farther than NEAR are pulled along their line of
 * sight to NEAR blocks and scaled by the same ratio, so they keep their direction. Drawing goes
 * through SatModel into one shared buffer that is ended once per frame, and SEEN is cleared on
 * logout.
 */
package com.dravoro.metromanlives.satellite;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Draws the satellites from the server snapshot that aren't already loaded as
 *  entities. Far ones are pulled in to NEAR blocks and scaled down so they keep
 *  their direction. */
@Mod.EventBusSubscriber(modid = "metromanlives", value = Dist.CLIENT)
public final class SatSkyRenderer {
    /**
     * Example: a satellite 1400 blocks away is placed 280 blocks out and scaled by 280 / 1400 =
     * 0.2.
     */
    static final double NEAR = 280.0;

    private SatSkyRenderer() {}

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        if (SatSky.SEEN.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        if (System.currentTimeMillis() - SatSky.seenAt > 10_000) return; // data stale
        // Skip satellites that are already rendered as real entities nearby.
        List<Vec3> real = new ArrayList<>();
        for (Entity e : mc.f_91073_.m_104735_())
            if (e instanceof SatelliteEntity) real.add(e.m_20182_());

        Camera cam = event.getCamera();
        Vec3 eye = cam.m_90583_();
        PoseStack ps = event.getPoseStack();
        MultiBufferSource.BufferSource buf = mc.m_91269_().m_110104_();
        // The level time taken modulo 24000, plus the partial tick, drives the spin, wobble and
        // blink below.
        float t = (mc.f_91073_.m_46467_() % 24000L) + event.getPartialTick();

        for (SatSky.Entry s : SatSky.SEEN) {
            Vec3 at = new Vec3(s.x, s.y, s.z);
            boolean drawn = false;
            // The threshold is larger for megasatellites (100) than for others (16), so a bigger
            // entity still suppresses its snapshot copy.
            for (Vec3 r : real) if (r.m_82557_(at) < (s.mega ? 100 : 16)) { drawn = true; break; }
            if (drawn) continue;
            Vec3 rel = at.m_82546_(eye);
            double d = rel.m_82553_();
            float scale = 1f;
            // The offset and the size shrink by the same factor, so the satellite keeps the
            // angular size it would have at NEAR.
            if (d > NEAR) {
                scale = (float) (NEAR / d);
                rel = rel.m_82490_(NEAR / d);
            }
            // Pushed here and popped after drawing, so each satellite's transforms never leak into
            // the next.
            ps.m_85836_();
            ps.m_85837_(rel.f_82479_, rel.f_82480_, rel.f_82481_);
            ps.m_85841_(scale, scale, scale);
            // Per-satellite yaw offset with a slow spin and a slight wobble.
            ps.m_252781_(Axis.f_252436_.m_252977_(s.number * 37 % 360 + t * 0.05f));
            ps.m_252781_(Axis.f_252403_.m_252977_((float) Math.sin(t * 0.02f) * 2f));
            // Blink is on for 10 of every 30 time units.
            boolean blink = ((long) t / 10) % 3 == 0;
            // 15728640 is full-bright light.
            if (s.mega)
                SatModel.mega(ps, buf, 15728640, 1f, blink, s.health, s.jammed,
                        t, s.ready || s.relay ? 1f : 0.3f, s.relay);
            else SatModel.satellite(ps, buf, 15728640, 1f, blink, s.health, s.jammed, t, s.relay);
            // Must pair with the push above.
            ps.m_85849_();
        }
        // Ends the shared buffer once, after every satellite has been queued.
        buf.m_109911_();
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Stops satellites from a previous server being drawn after reconnecting.
        SatSky.SEEN.clear();
    }
}
