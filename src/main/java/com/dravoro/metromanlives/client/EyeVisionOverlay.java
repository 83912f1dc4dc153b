package com.dravoro.metromanlives.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.ForgeGui;

import org.joml.Matrix4f;

/**
 * Eye-vision screen overlay: tints the scene with the current mode's colour grade,
 * draws the ghost-world layer, an optional fog fill and a vignette, all eased in and
 * out with the active mode.
 */
public final class EyeVisionOverlay {

    private static final ResourceLocation VIGNETTE =
            new ResourceLocation("metromanlives", "textures/misc/eye_vignette.png");

    // Colour grade per mode index (0 = off).
    private static final float[][] GRADE = {
            {1f, 1f, 1f},
            {0.50f, 0.60f, 0.74f},
            {1.00f, 0.84f, 0.42f},
            {1.00f, 0.42f, 0.36f},
    };
    /**
     * Eased toward 1 while a mode is active and toward 0 when off; snapped to exactly 0 once below
     * 0.005 so the overlay stops drawing.
     */
    private static float strength = 0f;       // smoothed on/off
    /**
     * Only pulled toward a grade while a mode is active, so when the mode goes off the last grade
     * is kept and fades out by strength alone.
     */
    private static final float[] color = {1f, 1f, 1f}; // smoothed per-mode grade
    private static long lastFrameNs = 0;

    private EyeVisionOverlay() {}

    public static void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int width, int height) {
        XrayDebug.refresh();
        int mode = EyeVision.mode();
        // Real frame dt from wall-clock; ~12/s exponential ease on push and drop.
        long now = System.nanoTime();
        // The first frame gets dt 0 so there is no jump from a zero timestamp; dt is capped at 0.1
        // s so a stall cannot overshoot the ease.
        float dt = lastFrameNs == 0 ? 0f : Math.min(0.1f, (now - lastFrameNs) / 1_000_000_000f);
        lastFrameNs = now;
        // Frame-rate independent step: at 60 fps dt is about 0.0167, giving an ease of about 0.18;
        // at the 0.1 s cap it is about 0.70.
        float ease = 1f - (float) Math.exp(-dt * 12f);
        float targetStrength = mode == 0 ? 0f : 1f;
        strength += (targetStrength - strength) * ease;
        if (mode != 0) {
            // Mode is used directly as the row index, so it must stay within 0 to 3 or this
            // throws.
            float[] target = GRADE[mode];
            for (int i = 0; i < 3; i++) color[i] += (target[i] - color[i]) * ease;
        }
        // GhostWorld is told it is idle on every frame the overlay is skipped, and the render
        // state here is left untouched.
        if (strength < 0.005f) { strength = 0f; GhostWorld.idle(); return; }
        Matrix4f matrix = graphics.m_280168_().m_85850_().m_252922_();

        // Depth off so the overlay draws over the 3D world.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();

        // Multiply the scene by the grade, blended toward white by strength.
        float r = 1f + (color[0] - 1f) * strength;
        float g = 1f + (color[1] - 1f) * strength;
        float b = 1f + (color[2] - 1f) * strength;
        colorQuad(matrix, width, height, r, g, b, 1f, /*multiply*/true);

        GhostWorld.render(strength, mode, color, matrix, width, height);

        // The depth and blend state is set again because GhostWorld.render may have changed it.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();

        // Translucent grey fog fill, scaled by the configured fog and the overlay strength.
        float fog = EyeVision.fog() * strength;
        if (fog > 0.001f) {
            // The alpha tops out at 0.85 of the fog value, so the scene always shows through
            // partly.
            colorQuad(matrix, width, height, 0.55f, 0.58f, 0.60f, fog * 0.85f, /*multiply*/false);
        }

        // Vignette texture over the whole screen, faded by strength.
        RenderSystem.setShaderTexture(0, VIGNETTE);
        RenderSystem.setShaderColor(1f, 1f, 1f, strength);

        BufferBuilder buf = Tesselator.m_85913_().m_85915_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        // The V coordinates here run opposite to those in drawTexture, which maps V=0 to the
        // bottom edge.
        buf.m_252986_(matrix, 0, height, 0).m_7421_(0f, 1f).m_5752_();
        buf.m_252986_(matrix, width, height, 0).m_7421_(1f, 1f).m_5752_();
        buf.m_252986_(matrix, width, 0, 0).m_7421_(1f, 0f).m_5752_();
        buf.m_252986_(matrix, 0, 0, 0).m_7421_(0f, 0f).m_5752_();
        ShaderInstance texShader = GameRenderer.m_172817_();
        applyShader(texShader);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        BufferUploader.m_231209_(buf.m_231175_());
        texShader.m_173362_();

        // Restore default render state.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();

        // This runs only on frames where the overlay was actually drawn.
        XrayDebug.maybeScreenshot();
    }

    // Flat-colour screen quad: `multiply` uses DST_COLOR·0 (darken toward black via
    // dest); otherwise a standard translucent blend of the colour over the scene.
    private static void colorQuad(Matrix4f matrix, int width, int height, float r, float g, float b, float a, boolean multiply) {
        BufferBuilder buf = Tesselator.m_85913_().m_85915_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        buf.m_252986_(matrix, 0, height, 0).m_85950_(r, g, b, a).m_5752_();
        buf.m_252986_(matrix, width, height, 0).m_85950_(r, g, b, a).m_5752_();
        buf.m_252986_(matrix, width, 0, 0).m_85950_(r, g, b, a).m_5752_();
        buf.m_252986_(matrix, 0, 0, 0).m_85950_(r, g, b, a).m_5752_();
        ShaderInstance shader = GameRenderer.m_172811_();
        applyShader(shader);
        RenderSystem.enableBlend();
        if (multiply) {
            // Result equals source times destination, so the scene is darkened per channel by the
            // grade.
            RenderSystem.blendFunc(GlStateManager.SourceFactor.DST_COLOR, GlStateManager.DestFactor.ZERO);
        } else {
            RenderSystem.defaultBlendFunc();
        }
        BufferUploader.m_231209_(buf.m_231175_());
        shader.m_173362_();
    }

    /** Full-screen blit of the bound texture with default blend and depth test off. */
    static void drawTexture(Matrix4f matrix, int width, int height) {
        BufferBuilder buf = Tesselator.m_85913_().m_85915_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        buf.m_252986_(matrix, 0, height, 0).m_7421_(0f, 0f).m_5752_();
        buf.m_252986_(matrix, width, height, 0).m_7421_(1f, 0f).m_5752_();
        buf.m_252986_(matrix, width, 0, 0).m_7421_(1f, 1f).m_5752_();
        buf.m_252986_(matrix, 0, 0, 0).m_7421_(0f, 1f).m_5752_();
        ShaderInstance texShader = GameRenderer.m_172817_();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        applyShader(texShader);
        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        BufferUploader.m_231209_(buf.m_231175_());
        texShader.m_173362_();
    }

    static void applyShader(ShaderInstance shader) {
        // All twelve sampler slots are pushed from RenderSystem because the shader is applied by
        // hand instead of through RenderSystem.setShader.
        for (int i = 0; i < 12; ++i) {
            shader.m_173350_("Sampler" + i, RenderSystem.getShaderTexture(i));
        }
        if (shader.f_173308_ != null) shader.f_173308_.m_5679_(RenderSystem.getModelViewMatrix());
        if (shader.f_173309_ != null) shader.f_173309_.m_5679_(RenderSystem.getProjectionMatrix());
        if (shader.f_173312_ != null) shader.f_173312_.m_5941_(RenderSystem.getShaderColor());
        shader.m_173363_();
    }
}
