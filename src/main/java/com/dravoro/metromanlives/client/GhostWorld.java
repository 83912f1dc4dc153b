package com.dravoro.metromanlives.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.dravoro.metromanlives.MetroManLives;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.Tags;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

/**
 * The x-ray pass of Eye Vision. About once a second it collects the ores (and chests and barrels)
 * within reach of the camera, and marks copper, the one thing Metro Man cannot see through, in
 * {@link CopperVolume}. Every frame it draws those blocks through walls with the xray_ghost shader
 * (Sampler0 block atlas, Sampler1 copper volume, Sampler2 scene depth, VolumeOrigin, ScreenSize),
 * then the entity silhouettes.
 */
final class GhostWorld {
    private GhostWorld() {}

    /** The xray_ghost core shader, handed over once loaded. */
    static ShaderInstance shader;

    private static final TagKey<Block> COPPER =
            BlockTags.create(new ResourceLocation("metromanlives", "copper_any"));
    private static final BoxDraw DRAW = new BoxDraw(1f);

    /** A block shown through walls, in its own texture. */
    private record Ghost(int x, int y, int z, TextureAtlasSprite sprite) {}

    private static final List<Ghost> GHOSTS = new ArrayList<>();
    /** Game time of the last scan, or -1 for none. */
    private static long scannedAt = -1;
    private static BlockPos scannedFrom = BlockPos.f_121853_;
    private static int copper;
    /** Set while GL objects are held, so idle() frees them once. */
    private static boolean active;
    private static long loggedMs;

    /** Eye Vision is off: drop the ghosts and release the GL objects. */
    static void idle() {
        if (!active) return;
        active = false;
        GHOSTS.clear();
        scannedAt = -1;
        CopperVolume.free();
        SceneDepth.free();
    }

    static void render(float strength, int mode, float[] color, Matrix4f guiPose, int width, int height) {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        // The world pass needs this frame's camera; only x-ray mode sees through walls.
        if (!CameraCapture.freshThisFrame() || level == null || mode != EyeVision.XRAY) return;
        XrayFilters.ensureLoaded();
        active = true;
        Vec3 cam = CameraCapture.position;
        // Reach grows with the power's intensity, up to the copper volume's half size.
        int reach = 16 + (int) (32 * EyeVision.intensity());

        BlockPos centre = BlockPos.m_274446_(cam);
        // Rescanned once a second, or at once after moving 8 blocks.
        if (scannedAt < 0 || Math.abs(level.m_46467_() - scannedAt) >= 20 || centre.m_123331_(scannedFrom) > 64) {
            scan(mc, level, centre, reach);
            scannedAt = level.m_46467_();
            scannedFrom = centre;
        }

        if (shader != null && !GHOSTS.isEmpty()) {
            drawGhosts(mc, cam, strength, color);
        }
        EntityHighlights.render(cam, reach, strength, CameraCapture.view, CameraCapture.projection);

        // Debug views: 1 shows the copper volume, 2 the captured scene depth.
        int tex = XrayDebug.view == 1 ? CopperVolume.textureId() : XrayDebug.view == 2 ? SceneDepth.textureId() : -1;
        if (tex != -1) {
            RenderSystem.setShaderTexture(0, tex);
            EyeVisionOverlay.drawTexture(guiPose, width, height);
        }
        if (XrayDebug.log && System.currentTimeMillis() - loggedMs >= 1000) {
            loggedMs = System.currentTimeMillis();
            MetroManLives.LOGGER.info("[EyeVision] ghosts={} copper={} reach={} centreDepth={} {}",
                    GHOSTS.size(), copper, reach, SceneDepth.centerDepth(), EntityHighlights.debugInfo());
        }
    }

    private static void scan(Minecraft mc, ClientLevel level, BlockPos centre, int reach) {
        GHOSTS.clear();
        copper = 0;
        CopperVolume.begin(centre.m_123341_() - CopperVolume.SIZE / 2, centre.m_123342_() - CopperVolume.SIZE / 2,
                centre.m_123343_() - CopperVolume.SIZE / 2);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = -reach; x <= reach; x++) {
            for (int y = -reach; y <= reach; y++) {
                for (int z = -reach; z <= reach; z++) {
                    p.m_122178_(centre.m_123341_() + x, centre.m_123342_() + y, centre.m_123343_() + z);
                    BlockState s = level.m_8055_(p);
                    if (s.m_60795_()) continue;
                    if (s.m_204336_(COPPER)) {
                        CopperVolume.mark(p.m_123341_(), p.m_123342_(), p.m_123343_());
                        copper++;
                    } else if ((XrayFilters.ores && s.m_204336_(Tags.Blocks.ORES))
                            || (XrayFilters.containers && s.m_155947_() && level.m_7702_(p) instanceof Container)) {
                        GHOSTS.add(new Ghost(p.m_123341_(), p.m_123342_(), p.m_123343_(),
                                mc.m_91289_().m_110907_().m_110882_(s)));
                    }
                }
            }
        }
        CopperVolume.upload();
    }

    private static void drawGhosts(Minecraft mc, Vec3 cam, float strength, float[] color) {
        BufferBuilder buf = Tesselator.m_85913_().m_85915_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85811_);
        DRAW.begin(buf, new PoseStack(), 0xF000F0);
        DRAW.tint(1f, 1f, 1f, 1f);
        for (Ghost g : GHOSTS) {
            // Camera-relative, so far from the origin the floats keep their precision.
            float x = (float) (g.x - cam.f_82479_), y = (float) (g.y - cam.f_82480_), z = (float) (g.z - cam.f_82481_);
            DRAW.box(x, y, z, x + 1, y + 1, z + 1, g.sprite);
        }

        RenderSystem.setShaderTexture(0, TextureAtlas.f_118259_);
        shader.m_173350_("Sampler0", RenderSystem.getShaderTexture(0));
        shader.m_173350_("Sampler1", CopperVolume.textureId());
        shader.m_173350_("Sampler2", SceneDepth.textureId());
        if (shader.f_173308_ != null) shader.f_173308_.m_5679_(CameraCapture.view);
        if (shader.f_173309_ != null) shader.f_173309_.m_5679_(CameraCapture.projection);
        if (shader.f_173312_ != null) shader.f_173312_.m_5805_(color[0], color[1], color[2], 0.7f * strength);
        Uniform origin = shader.m_173348_("VolumeOrigin");
        if (origin != null) origin.m_5889_((float) (CopperVolume.originX - cam.f_82479_),
                (float) (CopperVolume.originY - cam.f_82480_), (float) (CopperVolume.originZ - cam.f_82481_));
        Uniform screen = shader.m_173348_("ScreenSize");
        if (screen != null) screen.m_7971_(mc.m_91385_().f_83915_, mc.m_91385_().f_83916_);
        shader.m_173363_();
        // Through walls, added on top of the scene.
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDepthMask(false);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE,
                GlStateManager.SourceFactor.ZERO, GlStateManager.DestFactor.ONE);
        BufferUploader.m_231209_(buf.m_231175_());
        shader.m_173362_();
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
    }
}
