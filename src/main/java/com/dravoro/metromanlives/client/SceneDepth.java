package com.dravoro.metromanlives.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * A captured copy of the world's depth buffer, for effects that need to know
 * what lies between the camera and the scene.
 *
 * The capture blits the main target's depth into a target of our own, which
 * can then be bound as a texture or read back directly.
 */
final class SceneDepth {

    private SceneDepth() {}

    /** Captured depth of the scene, or null before the first capture. */
    private static TextureTarget target;
    /** Frame number of the last capture, or -1 if there is none. */
    static long capturedFrame = -1;

    /** Copy the main target's depth into our own target right now. */
    static void capture(long frame) {
        // GL calls below are only valid on the render thread.
        RenderSystem.assertOnRenderThread();
        RenderTarget main = Minecraft.m_91087_().m_91385_();
        if (target == null) {
            // Created with a depth attachment, at the main target's size.
            target = new TextureTarget(main.f_83915_, main.f_83916_, true, Minecraft.f_91002_);
        } else if (target.f_83915_ != main.f_83915_ || target.f_83916_ != main.f_83916_) {
            // Resized when the window changes, so the blit below copies pixel for pixel.
            target.m_83941_(main.f_83915_, main.f_83916_, Minecraft.f_91002_);
        }
        // Current bindings are saved and restored after, so whatever is drawing next keeps its
        // framebuffers.
        int prevDraw = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        int prevRead = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, main.f_83920_);
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, target.f_83920_);
        // Depth only — color has no business being here.
        GlStateManager._glBlitFrameBuffer(0, 0, main.f_83915_, main.f_83916_,
                0, 0, target.f_83915_, target.f_83916_,
                GL11.GL_DEPTH_BUFFER_BIT, GL11.GL_NEAREST);
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, prevRead);
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, prevDraw);
        // Updated only after a successful blit, so callers can tell whether this frame's depth is
        // ready.
        capturedFrame = frame;
    }

    /** Non-linear depth at the centre of the captured frame, or -1 before the
     *  first capture. */
    static float centerDepth() {
        if (target == null) return -1f;
        // Only the read binding is changed here, so only it is restored.
        int prevRead = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, target.f_83920_);
        float[] out = new float[1];
        // Reads the single centre pixel, for example (960, 540) on a 1920x1080 target; this stalls
        // until the GPU finishes.
        GL11.glReadPixels(target.f_83915_ / 2, target.f_83916_ / 2, 1, 1,
                GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT, out);
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, prevRead);
        return out[0];
    }

    /** GL texture name for binding, or -1 before the first capture. */
    static int textureId() {
        return target == null ? -1 : target.m_83980_();
    }

    /** Release the GL objects. */
    static void free() {
        if (target != null) {
            target.m_83930_();
            target = null;
        }
        // Reset together with the target so a later caller does not trust a stale frame number.
        capturedFrame = -1;
    }
}
