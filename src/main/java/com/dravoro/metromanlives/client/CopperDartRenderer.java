package com.dravoro.metromanlives.client;

import com.dravoro.metromanlives.darts.CopperDartEntity;

import net.minecraft.client.renderer.entity.ArrowRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * The copper dart is drawn like an arrow; only the texture differs
 * (one texture per tier).
 */
public final class CopperDartRenderer extends ArrowRenderer<CopperDartEntity> {

    /** Indexed by {@link CopperDartEntity#getTier()}. */
    private static final ResourceLocation[] TEXTURES = {
            new ResourceLocation("metromanlives", "textures/entity/copper_dart.png"),
            new ResourceLocation("metromanlives", "textures/entity/compressed_copper_dart.png"),
            new ResourceLocation("metromanlives", "textures/entity/super_compressed_copper_dart.png"),
    };

    public CopperDartRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(CopperDartEntity dart) {
        // The dampener dart (tier 3) has no texture of its own and is drawn as the top tier.
        return TEXTURES[Math.min(dart.getTier(), TEXTURES.length - 1)];
    }
}
