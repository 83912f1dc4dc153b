package com.dravoro.metromanlives.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.dravoro.metromanlives.MetroManLives;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.PlayerItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

/**
 * Client-side rendering for the Metroman Suit.
 *
 * <p>While the suit is on, the player's armor layer is hidden ({@link HideArmor}) and
 * the held-item layer is replaced by {@link SuitHands}, which draws held items pushed
 * out past the hand. A spyglass in use and empty hands draw as in vanilla.
 */
@Mod.EventBusSubscriber(modid = "metromanlives", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class SuitRender {
    /**
     * Palladium power id and ability key passed to isEnabled; both must match the power's
     * definition or the call reports the suit as off.
     */
    private static final ResourceLocation POWER =
            new ResourceLocation("metromanlives", "the_savoir_of_metrosity");
    private static final String SUIT = "Metroman Suit";

    /** Offsets of a held item from the hand pivot, in model pixels (1/16 block). */
    private static final float HAND_OUT = 2.8F;
    private static final float HAND_DOWN = 5.0F;

    /**
     * Palladium's {@code AbilityUtil.isEnabled}, looked up by reflection on first use.
     */
    private static Method isEnabled;
    /**
     * Set on the first failed lookup or call and never cleared, so later frames skip reflection
     * and stop logging the same error.
     */
    private static boolean lookupFailed;

    private SuitRender() {
    }

    /** Whether the suit is on. If the Palladium lookup fails once, the suit counts as off from then on. */
    public static boolean suitOn(LivingEntity entity) {
        if (lookupFailed) {
            return false;
        }
        try {
            // The method is resolved once and cached; a missing class or method falls into the
            // catch and turns the suit off for good.
            if (isEnabled == null) {
                Class<?> util = Class.forName("net.threetag.palladium.power.ability.AbilityUtil");
                isEnabled = util.getMethod("isEnabled", LivingEntity.class, ResourceLocation.class, String.class);
            }
            // The cast fails on a null or non-Boolean result; that ClassCastException or
            // NullPointerException is a RuntimeException and is handled like a failed lookup.
            return (Boolean) isEnabled.invoke(null, entity, POWER, SUIT);
        } catch (ReflectiveOperationException | RuntimeException e) {
            lookupFailed = true;
            MetroManLives.LOGGER.error("[SuitRender] Can't ask Palladium whether the Metroman Suit is on;"
                    + " armor and held items draw normally", e);
            return false;
        }
    }

    /**
     * Swap the armor and hand layers on every player skin renderer, default and slim alike.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        for (String skin : event.getSkins()) {
            PlayerRenderer renderer = event.getSkin(skin);
            if (renderer != null) {
                swapLayers(renderer);
            }
        }
    }

    /**
     * Replaces layers of exactly the vanilla armor and held-item classes; subclasses
     * and other layers stay put.
     */
    private static void swapLayers(PlayerRenderer renderer) {
        // Reads the renderer's private layer list by its field name; the list is changed in place,
        // so the swap affects every render made by this renderer.
        var layers = ObfuscationReflectionHelper
                .<List<RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>>, LivingEntityRenderer>
                        getPrivateValue(LivingEntityRenderer.class, renderer, "f_115291_");
        // A missing list leaves this renderer untouched instead of failing the whole event.
        if (layers == null) {
            return;
        }
        for (int i = 0; i < layers.size(); i++) {
            RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> layer = layers.get(i);
            // Exact class match rather than instanceof, so layers that subclass the vanilla ones
            // keep their own behaviour.
            if (layer.getClass() == HumanoidArmorLayer.class) {
                layers.set(i, new HideArmor(renderer, layer));
            } else if (layer.getClass() == PlayerItemInHandLayer.class) {
                // The vanilla held-item layer is dropped, not wrapped; SuitHands falls back to the
                // inherited drawing itself.
                layers.set(i, new SuitHands(renderer));
            }
        }
    }

    /**
     * Wraps the armor layer and skips it while the suit is on.
     */
    private static final class HideArmor extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        private final RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> armor;

        HideArmor(PlayerRenderer parent, RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> armor) {
            super(parent);
            this.armor = armor;
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                           float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                           float netHeadYaw, float headPitch) {
            // Armor is skipped entirely while the suit is on; when the suit lookup has failed,
            // armor always draws.
            if (!suitOn(player)) {
                armor.m_6494_(pose, buffers, light, player, limbSwing, limbSwingAmount, partialTick,
                        ageInTicks, netHeadYaw, headPitch);
            }
        }
    }

    /** While the suit is on, draws held items moved out from the hand; otherwise draws as vanilla. */
    private static final class SuitHands extends PlayerItemInHandLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        SuitHands(PlayerRenderer parent) {
            // Takes the item-in-hand renderer from the running client, so this layer can only be
            // built once the client instance exists.
            super(parent, Minecraft.m_91087_().m_91290_().m_234586_());
        }

        @Override
        protected void m_117184_(LivingEntity entity, ItemStack stack, ItemDisplayContext context,
                                 HumanoidArm arm, PoseStack pose, MultiBufferSource buffers, int light) {
            // A spyglass counts only while it is the item in use and no use ticks remain; such a
            // stack draws at the vanilla spot.
            boolean spyglass = stack.m_150930_(Items.f_151059_)
                    && entity.m_21211_() == stack
                    && entity.f_20913_ == 0;
            // Empty stacks return early so the suit transform never runs for nothing held.
            if (stack.m_41619_() || spyglass || !suitOn(entity)) {
                super.m_117184_(entity, stack, context, arm, pose, buffers, light);
                return;
            }

            boolean left = arm == HumanoidArm.LEFT;
            // Pushed before the hand translate and popped after drawing, so the offsets never
            // reach later layers.
            pose.m_85836_();
            // Move to the hand pivot of the player model
            this.m_117386_().m_6002_(arm, pose);
            // Shift out from the hand, then orient the item as the vanilla hand layer does
            pose.m_252880_((left ? HAND_OUT : -HAND_OUT) / 16.0F, HAND_DOWN / 16.0F, 0.0F);
            // These two rotations and the following shift match the vanilla hand layer so the item
            // keeps its usual orientation.
            pose.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
            pose.m_252781_(Axis.f_252436_.m_252977_(180.0F));
            // Side sign mirrors the item for the left hand; one model pixel is 1/16 = 0.0625
            // blocks.
            pose.m_252880_((left ? -1 : 1) / 16.0F, 0.125F, -0.625F);
            Minecraft.m_91087_().m_91290_().m_234586_()
                    .m_269530_(entity, stack, context, left, pose, buffers, light);
            pose.m_85849_();
        }
    }
}
