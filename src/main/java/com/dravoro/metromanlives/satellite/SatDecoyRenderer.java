/*
 * Draws a decoy as a player model in its owner's skin, choosing the wide or slim model and the
 * texture from the owner's UUID. The skin comes from the client's player entry for that UUID when
 * there is one, else the UUID's default skin. Each frame it sets fixed part angles plus
 * time-driven sways, flips and lowers the model into place, and renders it before calling the base
 * renderer.
 */
package com.dravoro.metromanlives.satellite;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/** The decoy drawn as a player model in its owner's skin, posed as if working a console.
 *  Kept simple (no extra render layers, no cape) — it only has to read as a player. */
public final class SatDecoyRenderer extends EntityRenderer<SatDecoyEntity> {

    private final PlayerModel<LivingEntity> wide;
    private final PlayerModel<LivingEntity> slim;

    public SatDecoyRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.5f;
        this.wide = new PlayerModel<>(ctx.m_174023_(ModelLayers.f_171162_), false);
        this.slim = new PlayerModel<>(ctx.m_174023_(ModelLayers.f_171166_), true);
    }

    /**
     * An owner with no entry from m_104949_, or a null m_91403_, falls back to the UUID's default
     * skin; a decoy with no owner at all gets the plain default.
     */
    private static ResourceLocation skin(SatDecoyEntity e) {
        UUID id = e.owner().orElse(null);
        if (id == null) return DefaultPlayerSkin.m_118626_();
        PlayerInfo info = Minecraft.m_91087_().m_91403_() == null ? null
                : Minecraft.m_91087_().m_91403_().m_104949_(id);
        return info != null ? info.m_105337_() : DefaultPlayerSkin.m_118627_(id);
    }

    /**
     * Follows the same lookup as skin, so the arm width matches the chosen texture; with no owner
     * the wide model is used.
     */
    private static boolean slim(SatDecoyEntity e) {
        UUID id = e.owner().orElse(null);
        PlayerInfo info = id == null || Minecraft.m_91087_().m_91403_() == null ? null
                : Minecraft.m_91087_().m_91403_().m_104949_(id);
        return info != null ? "slim".equals(info.m_105336_())
                : id != null && "slim".equals(DefaultPlayerSkin.m_118629_(id));
    }

    @Override
    public void m_7392_(SatDecoyEntity e, float yaw, float partial, PoseStack ps, MultiBufferSource buf, int light) {
        // Both models are fields reused for every decoy and frame, so each part angle the pose
        // relies on is assigned on every call, zeros included, or values from an earlier frame
        // would persist.
        PlayerModel<LivingEntity> model = slim(e) ? slim : wide;
        float t = e.f_19797_ + partial;
        model.m_8009_(true);
        model.f_102610_ = false;
        model.f_102817_ = false;
        model.f_102609_ = false;

        // The working-the-console idle: head tilted down with a slow side-to-side sway, and
        // both hands bobbing at the same speed but out of phase.
        model.f_102808_.f_104203_ = 0.45f;
        model.f_102808_.f_104204_ = 0.15f * Mth.m_14031_(t * 0.03f);
        model.f_102809_.m_104315_(model.f_102808_);
        // Both arms sit at -0.95 with a 0.05 bob at rate 0.9, the second offset by 1.7 in phase;
        // the head's rate of 0.03 is thirty times slower.
        model.f_102811_.f_104203_ = -0.95f + 0.05f * Mth.m_14031_(t * 0.9f);
        model.f_102812_.f_104203_ = -0.95f + 0.05f * Mth.m_14031_(t * 0.9f + 1.7f);
        // Opposite yaws of -0.25 and 0.25 keep the two arms mirrored.
        model.f_102811_.f_104204_ = -0.25f;
        model.f_102812_.f_104204_ = 0.25f;
        model.f_102811_.f_104205_ = 0;
        model.f_102812_.f_104205_ = 0;
        model.f_103375_.m_104315_(model.f_102811_);
        model.f_103374_.m_104315_(model.f_102812_);
        // A slight lean over the work, legs straight.
        model.f_102810_.f_104203_ = 0.1f;
        model.f_103378_.m_104315_(model.f_102810_);
        model.f_102813_.f_104203_ = 0;
        model.f_102814_.f_104203_ = 0;
        model.f_103377_.m_104315_(model.f_102813_);
        model.f_103376_.m_104315_(model.f_102814_);

        ps.m_85836_();
        ps.m_252781_(Axis.f_252436_.m_252977_(180f - e.m_146908_()));
        ps.m_85841_(-1f, -1f, 1f);
        ps.m_252880_(0, -1.501f, 0); // flip the model upright and stand its feet on the ground
        // The render type is built from skin(e) every frame, so the owner's skin is looked up anew
        // each time the decoy is drawn; colour 1,1,1,1 leaves the texture untinted.
        model.m_7695_(ps, buf.m_6299_(RenderType.m_110473_(skin(e))), light,
                OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
        ps.m_85849_();
        super.m_7392_(e, yaw, partial, ps, buf, light);
    }

    @Override
    public ResourceLocation m_5478_(SatDecoyEntity e) {
        // Same lookup as the model's texture, so both agree.
        return skin(e);
    }
}
