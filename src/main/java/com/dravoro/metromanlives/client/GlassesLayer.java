/*
 * Draws the glasses item on a player's head while it is worn in a curio slot. On the AddLayers
 * event, one layer is attached to each player skin renderer. Each render call then moves the pose
 * stack onto the model's head and renders a glasses stack with the head display context.
 */
package com.dravoro.metromanlives.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.dravoro.metromanlives.Curio;
import com.dravoro.metromanlives.satellite.ModSatellite;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "metromanlives", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class GlassesLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    public GlassesLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @SubscribeEvent
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        for (String skin : event.getSkins()) {
            PlayerRenderer r = event.getSkin(skin);
            // Null renderers are skipped.
            if (r != null) {
                r.m_115326_(new GlassesLayer(r));
            }
        }
    }

    @Override
    public void m_6494_(PoseStack ps, MultiBufferSource buf, int light,
                        AbstractClientPlayer p, float limbSwing, float limbSwingAmount,
                        float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        Item g = ModSatellite.GLASSES.get();

        // Skips players for whom m_20145_() is true, players already wearing the glasses in the
        // head slot so nothing draws twice, and players without them in a curio slot.
        if (p.m_20145_() || p.m_6844_(EquipmentSlot.HEAD).m_150930_(g) || !Curio.wearing(p, g)) {
            return;
        }

        // The push and the pop at the end bracket the head transform, so later layers see an
        // unchanged stack.
        ps.m_85836_();
        // Follows the model head's position and rotation, then applies CustomHeadLayer's head-item
        // transform.
        m_117386_().m_5585_().m_104299_(ps);
        CustomHeadLayer.m_174483_(ps, false);
        // Renders a fresh single-item stack each frame, so the worn stack's own data is not used.
        Minecraft.m_91087_().m_91290_().m_234586_().m_269530_(
                p,
                new ItemStack(g),
                ItemDisplayContext.HEAD,
                false,
                ps,
                buf,
                light
        );
        ps.m_85849_();
    }
}
