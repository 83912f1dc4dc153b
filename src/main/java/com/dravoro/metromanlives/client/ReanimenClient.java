/*
 * Client-side hooks. The nested Setup class registers renderers for the reanimen, the saw and the
 * table's block entity on the mod bus. onRenderLevel draws a route for the positions stored in a
 * held controller: glowing pillars at each point, joined by flat ribbons. Point coordinates are
 * made camera-relative, and all vertices go into one buffer of a single render type that is
 * flushed at the end of the method. SawRenderer builds its blade from two textured discs and a hub
 * ring using a shared BoxDraw.
 */
package com.dravoro.metromanlives.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.dravoro.metromanlives.reanimen.ModReanimen;
import com.dravoro.metromanlives.reanimen.ReanimenControllerItem;
import com.dravoro.metromanlives.reanimen.ReanimenSawEntity;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/** Client-only hooks. */
@Mod.EventBusSubscriber(modid = "metromanlives", value = Dist.CLIENT)
public final class ReanimenClient {

    private ReanimenClient() {}

    @Mod.EventBusSubscriber(modid = "metromanlives", bus = Mod.EventBusSubscriber.Bus.MOD,
            value = Dist.CLIENT)
    public static final class Setup {
        private Setup() {}

        @SubscribeEvent
        public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(ModReanimen.REANIMEN.get(), ReanimenRenderer::new);
            event.registerEntityRenderer(ModReanimen.SAW.get(), SawRenderer::new);
            event.registerBlockEntityRenderer(ModReanimen.TABLE_BE.get(),
                    ReanimationTableRenderer::new);
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Drawn at a single stage only; without this check the route would be emitted once for
        // every stage event.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        // Only drawn while a controller is held, in either hand.
        ItemStack held = mc.f_91074_.m_21205_().m_150930_(ModReanimen.CONTROLLER.get())
                ? mc.f_91074_.m_21205_()
                : mc.f_91074_.m_21206_().m_150930_(ModReanimen.CONTROLLER.get())
                        ? mc.f_91074_.m_21206_() : ItemStack.f_41583_;
        // The main hand is checked first, so its controller's route wins when both hands hold one.
        if (held.m_41619_()) return;
        List<BlockPos> pts = ReanimenControllerItem.points(held);
        if (pts.isEmpty()) return;

        Vec3 cam = event.getCamera().m_90583_();
        MultiBufferSource.BufferSource buf = mc.m_91269_().m_110104_();
        VertexConsumer vc = buf.m_6299_(RenderType.m_110502_());
        Matrix4f m = event.getPoseStack().m_85850_().m_252922_();
        float t = (mc.f_91073_.m_46467_() % 24000L) + event.getPartialTick();

        Vec3 prev = null;
        for (int i = 0; i < pts.size(); i++) {
            // Subtracting the camera position gives coordinates relative to the camera, which the
            // pose matrix expects.
            Vec3 p = Vec3.m_82539_(pts.get(i)).m_82546_(cam);
            // Adding the index offsets each pillar's phase, so the pulse ripples along the route;
            // alpha stays between 0.2 and 0.8.
            float pulse = 0.5F + 0.3F * (float) Math.sin(t * 0.2F + i);
            // A tall narrow beam, then a wide squat one forming a glowing base at the same point.
            pillar(vc, m, p, 0.12F, 2.2F, 0.30F, 1.0F, 0.45F, pulse);
            pillar(vc, m, p, 0.45F, 0.08F, 0.30F, 1.0F, 0.45F, pulse * 0.8F);
            if (prev != null) {
                // Ribbons are raised 0.15 so they run just above the pillar bases rather than at
                // ground level.
                line(vc, m, prev.m_82520_(0, 0.15, 0), p.m_82520_(0, 0.15, 0), 0.06F, 0.3F, 1.0F, 0.45F, 0.6F);
            }
            prev = p;
        }
        // Ends the batch for this render type so the queued vertices are drawn this frame.
        buf.m_109912_(RenderType.m_110502_());
    }

    /** A four-sided beam from a point, fading to nothing towards the sky. */
    private static void pillar(VertexConsumer vc, Matrix4f m, Vec3 at, float w, float h,
                               float r, float g, float b, float a) {
        float x = (float) at.f_82479_, y = (float) at.f_82480_, z = (float) at.f_82481_;
        // Each row holds one face's two corner offsets (x0, z0, x1, z1), walking around a square
        // of half-width w.
        float[][] sides = {{-w, -w, w, -w}, {w, -w, w, w}, {w, w, -w, w}, {-w, w, -w, -w}};
        // Each face is drawn twice (reversed) so the beam reads from both sides.
        for (float[] s : sides) {
            for (int wind = 0; wind < 2; wind++) {
                float x0 = x + s[wind == 0 ? 0 : 2], z0 = z + s[wind == 0 ? 1 : 3];
                float x1 = x + s[wind == 0 ? 2 : 0], z1 = z + s[wind == 0 ? 3 : 1];
                vc.m_252986_(m, x0, y, z0).m_85950_(r, g, b, a).m_5752_();
                vc.m_252986_(m, x1, y, z1).m_85950_(r, g, b, a).m_5752_();
                // The top corners get alpha 0 while the bottom corners keep a, so each face fades
                // out with height.
                vc.m_252986_(m, x1, y + h, z1).m_85950_(r, g, b, 0F).m_5752_();
                vc.m_252986_(m, x0, y + h, z0).m_85950_(r, g, b, 0F).m_5752_();
            }
        }
    }

    /** A thin flat ribbon between two points, drawn from both sides. */
    private static void line(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b,
                             float w, float r, float g, float bl, float alpha) {
        Vec3 d = b.m_82546_(a);
        // The segment direction rotated 90 degrees about the vertical axis, so the ribbon lies
        // flat.
        Vec3 side = new Vec3(-d.f_82481_, 0, d.f_82479_);
        // A vertical or zero-length segment has no horizontal direction, so a fixed x offset of w
        // replaces normalising a near-zero vector.
        side = side.m_82556_() < 1.0e-6 ? new Vec3(w, 0, 0) : side.m_82541_().m_82490_(w);
        Vec3[] q = {a.m_82549_(side), b.m_82549_(side), b.m_82546_(side), a.m_82546_(side)};
        for (int wind = 0; wind < 2; wind++) {
            for (int k = 0; k < 4; k++) {
                // The second pass visits the corners in reverse, so the ribbon is also seen from
                // behind.
                Vec3 p = q[wind == 0 ? k : 3 - k];
                vc.m_252986_(m, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                        .m_85950_(r, g, bl, alpha).m_5752_();
            }
        }
    }

    /** A spinning circular saw blade. */
    static final class SawRenderer extends EntityRenderer<ReanimenSawEntity> {
        private static final BoxDraw DRAW = new BoxDraw(16.0F);

        SawRenderer(EntityRendererProvider.Context ctx) {
            super(ctx);
        }

        @Override
        public void m_7392_(ReanimenSawEntity e, float yaw, float partial, PoseStack ps,
                           MultiBufferSource buf, int light) {
            ps.m_85836_();
            // Scaled to pixel units, flipped, and wobbling a few degrees.
            float spin = (e.f_19797_ + partial) * 0.9F;
            ps.m_85841_(0.0625F, 0.0625F, 0.0625F);
            ps.m_252781_(Axis.f_252529_.m_252977_(180.0F));
            ps.m_252781_(Axis.f_252403_.m_252977_(8.0F * (float) Math.sin((e.f_19797_ + partial) * 0.3F)));

            VertexConsumer vc = buf.m_6299_(RenderType.m_110458_(InventoryMenu.f_39692_));
            // 15728880 is the maximum packed light, so the blade is lit fully regardless of the
            // light argument.
            DRAW.begin(vc, ps, 15728880).overlay(OverlayTexture.f_118083_)
                    .tint(0xE6E9EF, 1.0F);
            // Two stacked discs, slightly offset, give the blade depth.
            DRAW.disc(0, 0, 0, 7.0F, 0.0F, 20, spin, BoxDraw.sprite("minecraft:block/stonecutter_saw"));
            // The second disc sits 0.01 deeper and is rotated 0.1 further, giving the blade
            // visible depth.
            DRAW.disc(0, 0, 0, 7.0F, 0.01F, 20, spin + 0.1F, BoxDraw.sprite("minecraft:block/stonecutter_saw"));
            // The dark hub at the centre.
            DRAW.tint(0x202228, 1.0F);
            DRAW.ring(0, 0, 0, 1.8F, -0.8F, 0.8F, 10, BoxDraw.sprite("minecraft:block/netherite_block"));
            ps.m_85849_();
            // Called after the pop so the base renderer sees the untransformed pose.
            super.m_7392_(e, yaw, partial, ps, buf, light);
        }

        @Override
        public ResourceLocation m_5478_(ReanimenSawEntity e) {
            // The block atlas, matching the render type the blade sprites are drawn with.
            return InventoryMenu.f_39692_;
        }
    }
}
