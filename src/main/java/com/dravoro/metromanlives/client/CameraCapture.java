package com.dravoro.metromanlives.client;

import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Keeps the camera of the current frame — projection, view, position and look
 * vector — as captured from the level render stages, for other client code.
 */
@Mod.EventBusSubscriber(modid = "metromanlives", value = Dist.CLIENT)
public final class CameraCapture {

    /** Matrices as the world was drawn with them. */
    static final Matrix4f projection = new Matrix4f();
    /**
     * Both matrices are copied with set, so callers read stable values until the next capture.
     */
    static final Matrix4f view = new Matrix4f();
    /** The camera position. */
    static Vec3 position = Vec3.f_82478_;
    /** Unit vector of the camera's look direction. */
    static final Vector3f look = new Vector3f(0, 0, 1);

    private CameraCapture() {}

    // -------------------------------------------------------------- frame gate

    /** The {@link #frame} the {@link #projection} was last written on. */
    static long capturedFrame = -1;
    /** This frame's ordinal. */
    static long frame;
    /** Render-stage events seen so far. */
    static int stageEvents;

    /**
     * Whether this frame's matrices were captured; advances to the next frame.
     */
    static boolean freshThisFrame() {
        // Each call advances the frame, so it should be called once per frame; otherwise later
        // calls report stale.
        boolean fresh = capturedFrame == frame;
        frame++;
        return fresh;
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        RenderLevelStageEvent.Stage stage = event.getStage();
        stageEvents++;
        // Only these stages capture the camera; every event is still counted in stageEvents.
        if (stage != RenderLevelStageEvent.Stage.AFTER_SKY
                && stage != RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS
                && stage != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
        projection.set(event.getProjectionMatrix());
        view.set(event.getPoseStack().m_85850_().m_252922_());
        position = event.getCamera().m_90583_();
        look.set(event.getCamera().m_253058_());
        // Later stages in one frame overwrite earlier ones, so the last of the three stages wins.
        capturedFrame = frame;
        // Scene depth is captured once the level is fully drawn, only while eye vision is on.
        if (stage == RenderLevelStageEvent.Stage.AFTER_LEVEL && EyeVision.mode() != 0) {
            SceneDepth.capture(frame);
        }
    }
}
