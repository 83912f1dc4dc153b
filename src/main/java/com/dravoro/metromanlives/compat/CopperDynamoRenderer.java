/*
 * Draws the separately loaded rotor model at each dynamo, turned by an angle derived from world
 * time and shaft speed, so it spins at a rate proportional to RPM. The model is looked up by ROTOR
 * every frame, which works only after CreateCompatClient has registered it as an additional model.
 */
package com.dravoro.metromanlives.compat;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.model.data.ModelData;

/**
 * Renders the rotor model `metromanlives:block/copper_dynamo_rotor`, spun
 * about the shaft axis. The model is registered via
 * ModelEvent.RegisterAdditional.
 */
public class CopperDynamoRenderer implements BlockEntityRenderer<CopperDynamoBlockEntity> {

    static final ResourceLocation ROTOR =
            new ResourceLocation("metromanlives", "block/copper_dynamo_rotor");

    /**
     * Nothing from the context is kept; the model is looked up at render time instead.
     */
    public CopperDynamoRenderer(BlockEntityRendererProvider.Context ctx) { }

    @Override
    public void m_6922_(CopperDynamoBlockEntity be, float partial, PoseStack ps,
                        MultiBufferSource buffers, int light, int overlay) {
        if (be.m_58904_() == null) return;

        BakedModel model = Minecraft.m_91087_().m_91304_().getModel(ROTOR);

        Direction.Axis axis = be.m_58900_().m_61143_(CopperDynamoBlock.AXIS);
        float time = (be.m_58904_().m_46467_() % 24000L) + partial;
        // The angle grows by 0.3 degrees per tick per RPM: at 32 RPM and time 100 that is 960,
        // which wraps to 240. A negative speed gives negative angles, so the rotor turns the other
        // way.
        float deg = (time * be.getSpeed() * 0.3f) % 360.0f;

        ps.m_85836_();
        // Spin about the axis through the block centre: translate to the
        // centre, rotate, then translate back to the corner.
        ps.m_85837_(0.5, 0.5, 0.5);
        // X and Z shafts get a fixed 90-degree turn before the spin so the rotor lines up with the
        // shaft; Y shafts need none.
        if (axis == Direction.Axis.X) {
            ps.m_252781_(Axis.f_252403_.m_252977_(90.0f));
        } else if (axis == Direction.Axis.Z) {
            ps.m_252781_(Axis.f_252529_.m_252977_(90.0f));
        }
        ps.m_252781_(Axis.f_252436_.m_252977_(deg));
        ps.m_85837_(-0.5, -0.5, -0.5);

        Minecraft.m_91087_().m_91289_().m_110937_().renderModel(
                ps.m_85850_(),
                buffers.m_6299_(RenderType.m_110463_()),
                be.m_58900_(),
                model,
                1.0f, 1.0f, 1.0f, // tint
                light,
                overlay,
                ModelData.EMPTY,
                RenderType.m_110463_());

        ps.m_85849_();
    }
}
