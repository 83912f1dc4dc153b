/*
 * Draws flat-coloured silhouettes of nearby players, hostile mobs, and container or vehicle
 * entities so they show through walls. render classifies each entity against the XrayFilters flags
 * and runs the normal entity renderer into a MultiBufferSource. That source sends solid quad
 * layers to the shared Silhouette and everything else to a discard Silhouette. The Silhouette
 * keeps only positions and writes them, with the colour chosen for the current entity, into one
 * static BufferBuilder. That buffer is then drawn in a single pass with depth testing off and
 * additive blending. debugInfo reports the counters left by the latest render call, so all of this
 * static state belongs to one caller at a time.
 */
package com.dravoro.metromanlives.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.dravoro.metromanlives.MetroManLives;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.entity.vehicle.ContainerEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

final class EntityHighlights {

    private EntityHighlights() {}

    /**
     * One builder is reused for every frame and receives the silhouettes of all entities in a
     * frame.
     */
    private static final BufferBuilder buffer = new BufferBuilder(262144);
    private static final Silhouette silhouette = new Silhouette();

    /**
     * The out field of this instance is never assigned, so every vertex sent to it is dropped.
     */
    private static final VertexConsumer discard = new Silhouette();

    private static int lastCandidates, lastDrawn, lastFailed;
    private static String lastError = "none";
    private static int errorsLogged;

    /**
     * Builds one status line from the counters of the last render call; the vertex count includes
     * padding vertices.
     */
    static String debugInfo() {
        return "candidates=" + lastCandidates + " drawn=" + lastDrawn + " failed=" + lastFailed
                + " vertices=" + silhouette.vertices
                + " filters(players=" + XrayFilters.players + ", hostiles=" + XrayFilters.hostiles + ")"
                + " lastError=" + lastError;
    }

    static void render(Vec3 cam, float range, float strength, Matrix4f view, Matrix4f proj) {
        // Counters reset before any early return, so a frame that draws nothing reports zeros.
        lastCandidates = lastDrawn = lastFailed = 0;
        silhouette.vertices = 0;
        // With every entity filter off, the buffer is never begun and nothing is drawn.
        if (!(XrayFilters.players || XrayFilters.hostiles || XrayFilters.containers)) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        float partial = mc.m_91296_();
        EntityRenderDispatcher dispatcher = mc.m_91290_();
        Entity self = mc.m_91288_();
        // Comparing squared distances avoids a square root; for example, a range of 32 gives 1024.
        double rangeSq = range * range;

        // Silhouette writes only a position and a colour for each vertex.
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        // out stays set between frames, so silhouette must only receive vertices while the buffer
        // is begun.
        silhouette.out = buffer;

        // Only solid quad layers become silhouettes; shadows, text, lines and effect layers are dropped.
        MultiBufferSource source = type -> {
            // Non-quad layers would break the four-vertex grouping that padQuad relies on.
            if (type.m_173186_() != VertexFormat.Mode.QUADS) return discard;
            // The name is the text between the first '[' and the next ':'; for
            // "x[entity_shadow:y]" it becomes "entity_shadow" and is dropped. Without a '[', the
            // whole string is matched.
            String s = type.toString();
            int lb = s.indexOf('[');
            int col = s.indexOf(':', lb + 1);
            if (lb >= 0 && col > lb) s = s.substring(lb + 1, col);
            if (s.contains("shadow") || s.startsWith("text") || s.contains("lines")
                    || s.contains("leash") || s.contains("glint") || s.contains("beam")) {
                return discard;
            }
            return silhouette;
        };

        // The dispatcher flag is saved, cleared for the loop, and restored once every entity has
        // been drawn.
        boolean hitboxes = dispatcher.m_114377_();
        dispatcher.m_114468_(false);
        PoseStack pose = new PoseStack();
        int count = 0;
        for (Entity e : mc.f_91073_.m_104735_()) {
            if (e == self || e.m_5833_()) continue;
            // The checks run in a fixed order: player, then Enemy, then ContainerEntity, then
            // minecart or boat. An entity that is both a ContainerEntity and a minecart counts as
            // storage, not as a vehicle.
            boolean isPlayer = e instanceof Player;
            boolean isHostile = !isPlayer && e instanceof Enemy;
            boolean isStorage = !isPlayer && !isHostile && e instanceof ContainerEntity;
            boolean isVehicle = !isPlayer && !isHostile && !isStorage
                    && (e instanceof AbstractMinecart || e instanceof Boat);
            // Vehicles obey the containers filter but keep their own paler colour.
            isStorage |= isVehicle;
            if (isPlayer && !XrayFilters.players) continue;
            if (isHostile && !XrayFilters.hostiles) continue;
            if (isStorage && !XrayFilters.containers) continue;
            if (!(isPlayer || isHostile || isStorage)) continue;

            // The position is taken at the partial tick and made relative to the camera, which is
            // what the dispatcher is given.
            double x = Mth.m_14139_(partial, e.f_19854_, e.m_20185_()) - cam.f_82479_;
            double y = Mth.m_14139_(partial, e.f_19855_, e.m_20186_()) - cam.f_82480_;
            double z = Mth.m_14139_(partial, e.f_19856_, e.m_20189_()) - cam.f_82481_;
            if (x * x + y * y + z * z > rangeSq) continue;

            // The colour is set before rendering, so every vertex of this entity uses it.
            if (isPlayer) silhouette.setColor(0.31f, 0.66f, 1.0f);
            else if (isVehicle) silhouette.setColor(1.0f, 0.90f, 0.62f);
            else if (isStorage) silhouette.setColor(1.0f, 0.78f, 0.30f);
            else silhouette.setColor(1.0f, 0.25f, 0.22f);

            float yaw = Mth.m_14179_(partial, e.f_19859_, e.m_146908_());
            // Candidates are counted before the render attempt, so candidates equals drawn plus
            // failed.
            lastCandidates++;
            try {
                // The light value has no effect on the output, because Silhouette keeps only
                // positions.
                dispatcher.m_114384_(e, x, y, z, yaw, partial, pose, source, 0xF000F0);
                count++;
            } catch (Throwable t) {
                // A throw can leave entries on the old pose stack, so the next entity gets a fresh
                // one.
                pose = new PoseStack();
                lastFailed++;
                lastError = e.m_6095_().m_147048_() + ": " + t;
                // errorsLogged is never reset, so only the first five failures in a session are
                // logged; lastError keeps only the latest one.
                if (errorsLogged++ < 5) {
                    MetroManLives.LOGGER.warn("[EyeVision] couldn't outline {}", e, t);
                }
            }
            // Padding runs after failures too, so half-written quads never shift the next entity's
            // vertices.
            silhouette.padQuad();
        }
        lastDrawn = count;
        dispatcher.m_114468_(hitboxes);

        BufferBuilder.RenderedBuffer rendered = buffer.m_231168_();
        // When every render failed, any padded leftovers are released without being drawn.
        if (rendered == null || count == 0) {
            if (rendered != null) rendered.m_231200_();
            return;
        }

        ShaderInstance shader = GameRenderer.m_172811_();
        // Each uniform is set only if the shader has it. Alpha is 0.55 × strength, so a strength
        // of 0.5 gives 0.275.
        if (shader.f_173308_ != null) shader.f_173308_.m_5679_(view);
        if (shader.f_173309_ != null) shader.f_173309_.m_5679_(proj);
        if (shader.f_173312_ != null) shader.f_173312_.m_5805_(1f, 1f, 1f, 0.55f * strength);
        shader.m_173363_();
        // Drawn through walls with additive blending.
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDepthMask(false);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        // Colour is added weighted by alpha, and the ZERO/ONE alpha factors leave the destination
        // alpha unchanged.
        RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE,
                GlStateManager.SourceFactor.ZERO, GlStateManager.DestFactor.ONE);
        BufferUploader.m_231209_(rendered);
        shader.m_173362_();
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
    }

    // Keeps only positions from the entity renderer and gives every vertex one flat colour.
    private static final class Silhouette implements VertexConsumer {
        /**
         * When out is null, every write is ignored.
         */
        BufferBuilder out;
        /**
         * Counts every vertex written, including padding; render resets it each frame.
         */
        int vertices;
        float r = 1f, g = 1f, b = 1f;

        void setColor(float r, float g, float b) {
            this.r = r;
            this.g = g;
            this.b = b;
        }

        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            // Positions are forwarded at once; the colour follows when the vertex is ended.
            if (out != null) out.m_5483_(x, y, z);
            return this;
        }

        /**
         * Colour, texture, overlay, light and normal data from the renderer are dropped.
         */
        @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
        @Override public VertexConsumer m_7421_(float u, float v) { return this; }
        @Override public VertexConsumer m_7122_(int u, int v) { return this; }
        @Override public VertexConsumer m_7120_(int u, int v) { return this; }
        @Override public VertexConsumer m_5601_(float x, float y, float z) { return this; }

        @Override
        public void m_5752_() {
            if (out != null) {
                // Every real vertex is fully opaque with the entity colour; its visible strength
                // comes from the shader alpha.
                out.m_85950_(r, g, b, 1f);
                out.m_5752_();
                vertices++;
            }
        }

        // Fills an unfinished quad with invisible vertices so the next entity starts on a quad boundary.
        void padQuad() {
            // For example, an entity that wrote 6 vertices gets 2 padding vertices at the origin.
            // Their alpha of 0 adds nothing under the SRC_ALPHA blending.
            while (out != null && vertices % 4 != 0) {
                out.m_5483_(0.0, 0.0, 0.0);
                out.m_85950_(0f, 0f, 0f, 0f);
                out.m_5752_();
                vertices++;
            }
        }

        /**
         * These are no-ops; the colour always comes from setColor.
         */
        @Override public void m_7404_(int r, int g, int b, int a) {}
        @Override public void m_141991_() {}
    }
}
