/*
 * Recolours players client-side and draws Megamind disguises and morph holograms. Each client
 * tick, a skin map inside PlayerInfo, found once by reflection, gets each player's skin swapped
 * for a blue copy while blue is wanted, and back afterwards. The render Layer draws a disguise or
 * blue skin over the player, plus a fading hologram while a morph runs. The arm handler does the
 * same for the first-person arm and cancels vanilla's arm only after drawing it. Blue copies, real
 * skins and the two disguise models are static state shared by all these paths and live on the
 * client thread.
 */
package com.dravoro.metromanlives.megamind;

import com.mojang.authlib.minecraft.MinecraftProfileTexture;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.dravoro.metromanlives.MetroManLives;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderArmEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import org.lwjgl.opengl.GL11;

@Mod.EventBusSubscriber(modid = "metromanlives", value = Dist.CLIENT)
public final class BlueSkin {

    /**
     * Maps each source skin to its registered blue copy, so each skin is recoloured only once; its
     * values are how blue copies are recognised.
     */
    private static final Map<ResourceLocation, ResourceLocation> CACHE = new HashMap<>();
    /**
     * Gives each new blue texture a distinct name suffix; it only increases.
     */
    private static int counter;

    /* Duration of the morph effect, in milliseconds. */
    private static final long MORPH_MS = 1200;

    private BlueSkin() {
    }

    /* Skin texture of the player's current disguise, or null when the player
       is not disguised or is invisible. */
    static ResourceLocation disguiseSkin(AbstractClientPlayer p) {
        // The disguise table is keyed by the player's UUID.
        MegamindNet.Disguise d = MegamindNet.DISGUISES.get(p.m_20148_());
        if (d == null || p.m_20145_()) return null;
        // Kinds 1, 2 and 4 use fixed textures; kind 3 copies another player's skin; any other kind
        // means no disguise.
        return switch (d.kind()) {
            case 1 -> HoloWatchScreen.BERNARD;
            case 2 -> HoloWatchScreen.METRO_MAN;
            case 3 -> {
                // The copied player's skin comes from the connection's player info when present;
                // otherwise DefaultPlayerSkin gives one for the target id, so kind 3 yields a
                // texture even for unknown targets.
                var info = Minecraft.m_91087_().m_91403_() == null ? null
                        : Minecraft.m_91087_().m_91403_().m_104949_(d.target());
                yield info != null ? info.m_105337_() : DefaultPlayerSkin.m_118627_(d.target());
            }
            case 4 -> HoloWatchScreen.WARDEN;
            default -> null;
        };
    }

    /**
     * Used by the Layer to draw a kind-2 disguise in two passes.
     */
    private static boolean ownHead(AbstractClientPlayer p) {
        MegamindNet.Disguise d = MegamindNet.DISGUISES.get(p.m_20148_());
        return d != null && d.kind() == 2; // Metro Man disguise keeps the player's own head
    }

    /**
     * Toggles only the head and its overlay part; the Layer pairs it with showBody so that each
     * pass draws exactly one group.
     */
    private static void showHead(PlayerModel<?> m, boolean show) {
        m.f_102808_.f_104207_ = show;
        m.f_102809_.f_104207_ = show;
    }

    /**
     * Toggles the torso, both arms and both legs, each with its overlay part.
     */
    private static void showBody(PlayerModel<?> m, boolean show) {
        m.f_102810_.f_104207_ = show;
        m.f_103378_.f_104207_ = show;
        m.f_102812_.f_104207_ = show;
        m.f_103374_.f_104207_ = show;
        m.f_102811_.f_104207_ = show;
        m.f_103375_.f_104207_ = show;
        m.f_102814_.f_104207_ = show;
        m.f_103376_.f_104207_ = show;
        m.f_102813_.f_104207_ = show;
        m.f_103377_.f_104207_ = show;
    }

    /** Whether a copied-player disguise uses the slim (Alex) model. */
    static boolean disguiseSlim(AbstractClientPlayer p) {
        MegamindNet.Disguise d = MegamindNet.DISGUISES.get(p.m_20148_());
        // Only kind 3 can be slim; fixed-texture disguises always use the wide model.
        if (d == null || d.kind() != 3) return false;
        var info = Minecraft.m_91087_().m_91403_() == null ? null
                : Minecraft.m_91087_().m_91403_().m_104949_(d.target());
        // The model name is looked up the same way as the skin in disguiseSkin, with the same
        // fallback.
        return "slim".equals(info != null ? info.m_105336_() : DefaultPlayerSkin.m_118629_(d.target()));
    }

    private static PlayerModel<AbstractClientPlayer> wideModel, slimModel;

    /**
     * Each of the two models is built on first request and then reused, so the Layer and the arm
     * code share the same instances and each sees pose changes left by the other.
     */
    static PlayerModel<AbstractClientPlayer> disguiseModel(boolean slim) {
        if (slim) {
            if (slimModel == null) slimModel = new PlayerModel<>(
                    Minecraft.m_91087_().m_167973_().m_171103_(ModelLayers.f_171166_), true);
            return slimModel;
        }
        if (wideModel == null) wideModel = new PlayerModel<>(
                Minecraft.m_91087_().m_167973_().m_171103_(ModelLayers.f_171162_), false);
        return wideModel;
    }

    /** The disguise model, posed like the parent model, with every part visible. */
    private static PlayerModel<AbstractClientPlayer> posed(
            PlayerModel<AbstractClientPlayer> parent, boolean slim) {
        // The shared model is reposed on every call, so the returned instance is valid only until
        // the next call.
        var m = disguiseModel(slim);
        parent.m_102872_(m);
        // Each overlay part is matched to its base part again after the pose is taken from the
        // parent.
        m.f_102809_.m_104315_(m.f_102808_);
        m.f_103378_.m_104315_(m.f_102810_);
        m.f_103374_.m_104315_(m.f_102812_);
        m.f_103375_.m_104315_(m.f_102811_);
        m.f_103376_.m_104315_(m.f_102814_);
        m.f_103377_.m_104315_(m.f_102813_);
        // A kind-2 draw may have hidden parts, so visibility is reset to all visible here.
        showHead(m, true);
        showBody(m, true);
        return m;
    }

    private static final Map<UUID, ResourceLocation> ORIGINAL = new HashMap<>(); // uuid -> real skin
    private static Field textureMap; // PlayerInfo's texture map

    @SuppressWarnings("unchecked")
    private static Map<MinecraftProfileTexture.Type, ResourceLocation> textures(PlayerInfo info) {
        // The search runs at most once, even when it finds nothing; later calls just reuse the
        // outcome.
        if (!textureMapChecked) {
            textureMapChecked = true;
            // find the field by type, not by name: the first Map field of PlayerInfo
            for (Field f : PlayerInfo.class.getDeclaredFields()) {
                if (Map.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    textureMap = f;
                    break;
                }
            }
        }
        // Without a Map field, every call returns null and the tick skips every player.
        if (textureMap == null) return null;
        try {
            return (Map<MinecraftProfileTexture.Type, ResourceLocation>) textureMap.get(info);
        } catch (IllegalAccessException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Set on the first textures call and never cleared.
     */
    private static boolean textureMapChecked;

    /**
     * Scans every cached value, so the cost grows with the number of distinct skins recoloured.
     */
    static boolean isBlueCopy(ResourceLocation skin) {
        return CACHE.containsValue(skin);
    }

    /** Swaps each player's skin in the texture map for its blue copy while
        blue is wanted, and puts the real skin back once it is not. */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        var mc = Minecraft.m_91087_();
        // Runs once per tick, in the END phase only, and only while both a level and a connection
        // exist.
        if (event.phase != TickEvent.Phase.END || mc.f_91073_ == null || mc.m_91403_() == null) return;
        for (AbstractClientPlayer p : mc.f_91073_.m_6907_()) {
            var info = mc.m_91403_().m_104949_(p.m_20148_());
            Map<MinecraftProfileTexture.Type, ResourceLocation> map = info == null ? null : textures(info);
            if (map == null) continue;
            ResourceLocation cur = map.get(MinecraftProfileTexture.Type.SKIN);

            if (wantsBlue(p)) {
                // A skin that is already a blue copy is left alone, so the swap happens once
                // rather than each tick.
                if (cur != null && !isBlueCopy(cur)) {
                    ResourceLocation blue = blueOf(cur);
                    // blueOf returns the input unchanged for textures outside the skin size range;
                    // no swap happens then, and no original is stored.
                    if (!blue.equals(cur)) {
                        // The real skin is stored before being overwritten, so the else branch can
                        // put it back.
                        ORIGINAL.put(p.m_20148_(), cur);
                        map.put(MinecraftProfileTexture.Type.SKIN, blue);
                    }
                }
            } else if (cur != null && isBlueCopy(cur)) {
                // restore the stored real skin; without one, drop the copy
                ResourceLocation real = ORIGINAL.remove(p.m_20148_());
                // The stored entry is removed as it is restored, so a later swap stores a fresh
                // original.
                if (real != null) map.put(MinecraftProfileTexture.Type.SKIN, real);
                else map.remove(MinecraftProfileTexture.Type.SKIN);
            }
        }
    }

    /**
     * Same test as isBlue without its visibility check: look 2 forces plain, 1 forces blue, and
     * otherwise only a chest item registered as metromanlives:megamind_suit turns it on.
     */
    private static boolean wantsBlue(AbstractClientPlayer p) {
        byte look = MegamindNet.look(p.m_20148_());
        if (look == 2) return false;
        if (look == 1) return true;
        var chest = ForgeRegistries.ITEMS.getKey(p.m_6844_(EquipmentSlot.CHEST).m_41720_());
        return chest != null && chest.m_135827_().equals("metromanlives") && chest.m_135815_().equals("megamind_suit");
    }

    /** Whether the player is drawn blue: forced on, or wearing the Megamind
        suit, unless forced off or invisible. */
    static boolean isBlue(AbstractClientPlayer p) {
        byte look = MegamindNet.look(p.m_20148_());
        if (look == 2 || p.m_20145_()) return false; // forced off / unseen
        if (look == 1) return true;                  // forced on
        var chest = ForgeRegistries.ITEMS.getKey(p.m_6844_(EquipmentSlot.CHEST).m_41720_());
        return chest != null && chest.m_135827_().equals("metromanlives") && chest.m_135815_().equals("megamind_suit");
    }

    /** The skin re-coloured blue, registered as its own texture (cached per
        source). Transparent pixels are untouched. */
    static ResourceLocation blueOf(ResourceLocation skin) {
        // An input that is already a blue copy is returned as is, so a copy is never recoloured
        // twice.
        if (CACHE.containsValue(skin)) return skin; // already an output
        ResourceLocation cached = CACHE.get(skin);
        if (cached != null) return cached;

        var mc = Minecraft.m_91087_();
        AbstractTexture tex = mc.m_91097_().m_118506_(skin);
        // The source texture is bound so that its size can be read from GL level 0.
        RenderSystem.bindTexture(tex.m_117963_());
        int w = GlStateManager._getTexLevelParameter(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_WIDTH);
        int h = GlStateManager._getTexLevelParameter(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_HEIGHT);
        // only skin-sized textures are recoloured; anything else is returned as is
        if (w < 64 || h < 32 || w > 1024 || h > 1024) return skin;

        // The accepted range is 64 to 1024 wide and 32 to 1024 high; the loop then passes every
        // pixel through recolor.
        NativeImage img = new NativeImage(w, h, false);
        img.m_85045_(0, false);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) img.m_84988_(x, y, recolor(img.m_84985_(x, y)));
        }
        // The counter suffix keeps each copy's name unique, since the name cannot be derived from
        // the source path.
        ResourceLocation out = new ResourceLocation("metromanlives", "megamind_blue_skin_" + (counter++));
        mc.m_91097_().m_118495_(out, new DynamicTexture(img));
        // Cached under the source, so later calls and isBlueCopy both find this copy.
        CACHE.put(skin, out);
        return out;
    }

    /** Turns red/orange pixels (hue up to 45°) of moderate saturation and
     *  brightness into one blue hue; all other pixels are kept. NativeImage pixels are ABGR. */
    static int recolor(int abgr) {
        // The unsigned shift keeps alpha in 0 to 255 for the repack at the end.
        int a = (abgr >>> 24);
        if (a == 0) return abgr; // transparent stays transparent
        // Red is the low byte and blue bits 16 to 23, the ABGR order from the doc comment.
        float r = (abgr & 0xFF) / 255f, g = ((abgr >> 8) & 0xFF) / 255f, b = ((abgr >> 16) & 0xFF) / 255f;
        float max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        // Saturation is (max minus min) over max. A pixel passing the saturation test thus has max
        // above min, so the hue division below never divides by zero.
        float v = max, s = max == 0 ? 0 : (max - min) / max;
        // red channel highest, green not below blue, not near-grey, not oversaturated, not too dark
        boolean teal = max == r && !(g < b) && s >= 0.12f && s <= 0.80f && v >= 0.28f;
        if (!teal) return abgr;
        // Hue for a red-maximum pixel. For r=200, g=150, b=120: s is 80/200=0.4, v passes, and hue
        // is 60*30/80=22.5, so it is recoloured; r=200, g=180, b=50 gives 52 and is kept.
        float dh = 60f * (g - b) / (max - min);
        if (dh > 45) return abgr;
        // fixed hue 205°, stronger saturation, slightly darker
        s = Math.min(0.75f, s * 1.2f + 0.2f);
        // Continuing the example, s becomes 0.4*1.2+0.2=0.68 and v becomes 200*0.92=184 on the 0
        // to 255 scale.
        v *= 0.92f;
        // hsv (205°, s, v) -> rgb
        float hh = 205f / 60f;
        // 205/60 is about 3.42, so i is 3 and f about 0.42, and the case 3 branch is taken.
        int i = (int) hh; float f = hh - i;
        float p = v * (1 - s), q = v * (1 - s * f), t = v * (1 - s * (1 - f));
        float nr, ng, nb;
        switch (i) {
            case 3 -> { nr = p; ng = q; nb = v; }
            default -> { nr = p; ng = t; nb = v; }
        }
        // For the example, p=184*0.32, about 59; q=184*(1-0.68*0.417), about 132; and blue is
        // v=184, giving (59, 132, 184).
        int rr = Math.round(nr * 255), gg = Math.round(ng * 255), bb = Math.round(nb * 255);
        // Repacked as ABGR with the original alpha, so translucency survives the recolour.
        return (a << 24) | (bb << 16) | (gg << 8) | rr;
    }

    /**
     * Player render layer that draws on top of the parent model with the disguise or blue texture,
     * then the morph hologram.
     */
    static final class Layer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        Layer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack ps,
                            MultiBufferSource buffers, int light,
                            AbstractClientPlayer player, float limbSwing,
                            float limbSwingAmount, float partialTick, float ageInTicks,
                            float netHeadYaw, float headPitch) {
            // This parent model is replaced by the shared disguise model when a disguise applies.
            var m = this.m_117386_();
            int overlay = LivingEntityRenderer.m_115338_(player, 0);
            // A negative value means no morph is running; otherwise it is the morph progress,
            // which the fade formulas here treat as 0 to 1.
            float morph = MegamindNet.morph(player.m_20148_(), MORPH_MS);

            ResourceLocation disguise = disguiseSkin(player);
            ResourceLocation holo;
            if (disguise != null) {
                m = posed(m, disguiseSlim(player));
                // Alpha fades in with the morph: 0.15 at start, 0.575 at 0.5 and 1 once done or
                // when no morph is running.
                float a = morph < 0 ? 1f : 0.15f + 0.85f * morph;
                if (ownHead(player)) {
                    // body from the disguise, head from the player's own skin
                    showHead(m, false);
                    showBody(m, true);
                    m.m_7695_(ps, buffers.m_6299_(RenderType.m_110473_(disguise)), light, overlay, 1, 1, 1, a);
                    showHead(m, true);
                    showBody(m, false);
                    m.m_7695_(ps, buffers.m_6299_(RenderType.m_110473_(player.m_108560_())), light, overlay, 1, 1, 1, a);
                    // The head was left visible, so this restores the all-visible state that posed
                    // set.
                    showBody(m, true);
                } else {
                    m.m_7695_(ps, buffers.m_6299_(RenderType.m_110473_(disguise)), light, overlay, 1, 1, 1, a);
                }
                holo = disguise; // the morph hologram uses the disguise texture too
            } else if (isBlue(player) && !isBlueCopy(player.m_108560_())) {
                holo = blueOf(player.m_108560_());
                m.m_7695_(ps, buffers.m_6299_(RenderType.m_110473_(holo)), light, overlay, 1, 1, 1, 1.0f);
            } else holo = player.m_108560_();
            // The hologram reuses whichever model this pass drew with, so it matches the disguise
            // shape.
            if (morph >= 0) renderHologram(ps, buffers, m, holo, player.m_20148_(), morph);
        }

        /** The morph effect: a flickering blue copy of the model plus a slightly
            enlarged fainter envelope, both fading out as the morph completes. */
        private static void renderHologram(PoseStack ps,
                                           MultiBufferSource buffers,
                                           PlayerModel<AbstractClientPlayer> m,
                                           ResourceLocation tex, UUID id, float morph) {
            // short dropouts in brightness, offset per player
            long now = System.currentTimeMillis();
            // The clock steps every 45 ms; the UUID hash adds an offset of 0 to 7, so players
            // flicker out of step. One step in six dims to a quarter.
            float flicker = ((now / 45) + (id.hashCode() & 7)) % 6 == 0 ? 0.25f : 1f;
            // For morph 0.5 this gives 0.425, or about 0.106 on a dimmed step; at morph 1 the
            // hologram is fully transparent.
            float a = (1f - morph) * 0.85f * flicker;

            // 15728880 is full-bright light
            var vc = buffers.m_6299_(RenderType.m_234338_(tex));
            m.m_7695_(ps, vc, 15728880, OverlayTexture.f_118083_, 0.35f, 0.75f, 1f, a);
            // Grow is 1.03 at the start and end and peaks at 1.08 at morph 0.5; the vertical scale
            // takes half of the extra, for 1.04 at the peak.
            float grow = 1.03f + 0.05f * (float) Math.sin(morph * Math.PI);
            ps.m_85836_();
            // Shifting by 0.75 before scaling and back afterwards centres the scale on that height
            // rather than on the pose origin.
            ps.m_85837_(0.0, 0.75, 0.0);
            ps.m_85841_(grow, 1f + (grow - 1f) * 0.5f, grow);
            ps.m_85837_(0.0, -0.75, 0.0);
            // The push/pop pair keeps the enlarged pose from leaking into later layers.
            m.m_7695_(ps, vc, 15728880, OverlayTexture.f_118083_, 0.45f, 0.85f, 1f, a * 0.4f);
            ps.m_85849_();
        }
    }

    /* First-person arm: when a disguise or blue skin applies, vanilla's arm is
       cancelled and drawn here with that texture; otherwise vanilla draws it. */
    private static boolean armFailed; // only the first failure is logged

    @SubscribeEvent
    public static void onRenderArm(RenderArmEvent event) {
        // A thrown error skips setCanceled, so vanilla still draws its own arm that frame.
        try { renderArm(event); } catch (Throwable e) {
            if (!armFailed) { armFailed = true; MetroManLives.LOGGER.error("Blue skin: first-person arm failed, skipping it", e); }
        }
    }

    private static void renderArm(RenderArmEvent event) {
        AbstractClientPlayer player = event.getPlayer();
        ResourceLocation tex = disguiseSkin(player);
        // A disguise takes priority over blue, and the copy test avoids recolouring a skin the
        // tick already swapped.
        if (tex == null && isBlue(player) && !isBlueCopy(player.m_108560_())) tex = blueOf(player.m_108560_());
        if (tex == null) return; // neither disguised nor blue: leave vanilla's arm

        var dispatcher = Minecraft.m_91087_().m_91290_();
        // Other renderer types are left to vanilla.
        if (!(dispatcher.<AbstractClientPlayer>m_114382_(player) instanceof PlayerRenderer pr)) return;

        // A disguise uses the same shared model as the Layer; blue uses the renderer's own model.
        var model = (disguiseSkin(player) != null)
                ? disguiseModel(disguiseSlim(player)) : pr.m_7200_();
        model.f_102608_ = 0f;
        model.f_102817_ = false;
        model.f_102818_ = 0f;
        model.m_6973_(player, 0f, 0f, 0f, 0f, 0f);

        ModelPart arm, sleeve;
        boolean right = event.getArm() == HumanoidArm.RIGHT;
        if (right) {
            arm = model.f_102811_;
            sleeve = model.f_103375_;
        } else {
            arm = model.f_102812_;
            sleeve = model.f_103374_;
        }
        arm.f_104207_ = true;
        // Disguise sleeves are always drawn; otherwise the player's own sleeve setting decides.
        sleeve.f_104207_ = disguiseSkin(player) != null || player.m_36170_(right
                ? PlayerModelPart.RIGHT_SLEEVE
                : PlayerModelPart.LEFT_SLEEVE);
        arm.f_104203_ = 0f;
        sleeve.f_104203_ = 0f;

        VertexConsumer vc = event.getMultiBufferSource().m_6299_(RenderType.m_110473_(tex));
        arm.m_104301_(event.getPoseStack(), vc, event.getPackedLight(), OverlayTexture.f_118083_);
        if (sleeve.f_104207_) sleeve.m_104301_(event.getPoseStack(), vc, event.getPackedLight(), OverlayTexture.f_118083_);
        // Cancelled only after a successful draw, so vanilla never draws a second arm.
        event.setCanceled(true);
    }

    /** Clears all per-player look, disguise, morph and stored skin state on logout. */
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // CACHE is not cleared here, so blue textures already registered stay usable after the
        // next login.
        MegamindNet.LOOKS.clear();
        MegamindNet.DISGUISES.clear();
        MegamindNet.MORPHS.clear();
        ORIGINAL.clear();
    }
}
