package com.dravoro.metromanlives.serum;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.dravoro.metromanlives.megamind.MegamindNet;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import org.lwjgl.opengl.GL11;

/**
 * Builds withered versions of a player's real skin, one texture per decay
 * stage: greyed and darkened colours, sunken face, ribs and limbs, and
 * hair grown on the hat layer.
 */
final class WitheredSkin {

    /** Decay stages beyond the plain skin. */
    static final int STAGES = 10;

    private static final Map<ResourceLocation, ResourceLocation[]> CACHE = new HashMap<>();
    private static int counter;

    /** Source image and its pixel scale, valid only during a build. */
    private static NativeImage img;
    private static int scale;

    /**
     * The withered skin for {@code stage} (1..10), or null if the skin
     * texture has an unsupported size. Built once per skin and stage and
     * cached.
     */
    static ResourceLocation of(ResourceLocation skin, int stage) {
        // Index 0 is never filled, so each skin gets an 11-slot array and stages 1..10 index it
        // directly. A stage outside 0..10 throws here.
        ResourceLocation[] stages = CACHE.computeIfAbsent(skin, k -> new ResourceLocation[STAGES + 1]);
        if (stages[stage] != null) return stages[stage];
        AbstractTexture tex = Minecraft.m_91087_().m_91097_().m_118506_(skin);
        // The size queries and the download below read whatever texture is bound, so this bind
        // must come first.
        RenderSystem.bindTexture(tex.m_117963_());
        int w = GlStateManager._getTexLevelParameter(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_WIDTH);
        int h = GlStateManager._getTexLevelParameter(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_HEIGHT);
        // Only whole multiples of 64 wide are accepted, so w / 64 gives an integer scale, e.g.
        // 128x128 is scale 2.
        if (w < 64 || h < 32 || w > 1024 || h > 1024 || w % 64 != 0) return null;
        NativeImage img = new NativeImage(w, h, false);
        // Reads level 0 of the bound skin into the new image. Every stage starts again from the
        // original pixels, not from an earlier stage.
        img.m_85045_(0, false);
        // Severity is stage / 10, e.g. stage 3 gives k = 0.3. Square skins are treated as the
        // modern layout. The skin's hash seeds the hair, so every stage of one skin uses the same
        // hair noise.
        wither(img, w / 64, h == w, stage / (float) STAGES, skin.hashCode());
        // The counter gives each built texture its own name, because one skin can have up to ten
        // registered stages.
        ResourceLocation out = new ResourceLocation("metromanlives", "withered_skin_" + (counter++));
        Minecraft.m_91087_().m_91097_().m_118495_(out, new DynamicTexture(img));
        stages[stage] = out;
        return out;
    }

    /**
     * Greys and darkens the skin image in place with severity {@code k}
     * (0 fresh, 1 fully withered), shades sunken features and grows hair
     * on the hat and jacket layers.
     *
     * @param image the skin being worked on, at {@code scale} pixels per
     *              original texel
     * @param modern 64x64-style skin with limb overlays
     * @param seed varies hair growth between skins
     */
    private static void wither(NativeImage image, int scale, boolean modern, float k, int seed) {
        // The shade, lighten, grow and hairColour helpers read these fields. They must be set
        // before hairColour runs.
        WitheredSkin.img = image;
        WitheredSkin.scale = scale;
        int w = image.m_84982_();
        int h = image.m_85084_();
        // The hair colour is sampled here, before step 1 greys the image, so it comes from the
        // original top-of-head colours.
        int hair = hairColour(k);

        // 1. Grey and darken every painted texel, skin tones more strongly
        //    than the rest.
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
            int c = image.m_84985_(x, y);
            // Fully transparent texels stay transparent, which keeps unused overlay areas empty.
            if (c >>> 24 == 0) continue;
            image.m_84988_(x, y, skinTone(c) ? ashen(c, k) : faded(c, k));
        }

        // 2. Sunken face: shadows across the lower face and down the
        //    edges of the sides of the head.
        for (int x = 9; x <= 14; x++) {
            if (x == 11 || x == 12) continue;
            shade(x, 13, 0.35f * k, true);
        }
        shade(8, 13, 0.3f * k, true); shade(8, 14, 0.3f * k, true);
        shade(15, 13, 0.3f * k, true); shade(15, 14, 0.3f * k, true);
        for (int y = 9; y < 16; y++) { shade(7, y, 0.2f * k, true); shade(16, y, 0.2f * k, true); }

        // 3. Collarbones and ribs on the front of the body, with a waist
        //    line; modern skins get the ribs on the jacket layer too.
        if (k >= 0.2f) {
            // Body marks ramp up faster than k. At k = 0.2, hk = 0.12. At k = 1, (0.9 * 1.2) =
            // 1.08 is capped to 1.
            float hk = Math.min(1f, (k - 0.1f) * 1.2f);
            for (int x = 21; x <= 26; x++) {
                if (x == 23 || x == 24) continue;
                shade(x, 21, 0.35f * hk, false);                // collarbones
            }
            for (int f = 0; f < 4; f++) {
                int y = 23 + f * 2;
                // The lower two ribs appear only from k = 0.5.
                if (f >= 2 && k < 0.5f) break;
                for (int x = 20; x <= 27; x++) {
                    if (x == 23 || x == 24) continue;
                    shade(x, y, 0.4f * hk, false);              // rib
                    lighten(x, y - 1, 0.12f * hk);             // highlight above the rib
                    // Sixteen rows down is the same spot on the jacket overlay.
                    if (modern) shade(x, y + 16, 0.3f * hk, false); // jacket layer
                }
            }
            for (int x = 21; x <= 26; x++) shade(x, 30, 0.2f * hk, true); // waist
        }

        // 4. Thin limbs: darker edges down the front of each arm and leg,
        //    and a mark across the middle.
        int[][] limbs = modern
            ? new int[][]{{44, 20}, {36, 52}, {4, 20}, {20, 52}}
            : new int[][]{{44, 20}, {4, 20}};
        for (int[] L : limbs) {
            for (int y = L[1]; y < L[1] + 12; y++) {
                shade(L[0], y, 0.25f * k, true);       // one edge
                shade(L[0] + 3, y, 0.25f * k, true);   // other edge
            }
            shade(L[0] + 1, L[1] + 5, 0.2f * k, true);
            shade(L[0] + 2, L[1] + 5, 0.2f * k, true);
        }

        // 5. Hair on the hat layer: a beard along the jaw and sides, hair
        //    down the back and sides of the head, a thin fringe, and on
        //    modern skins long hair over the back of the jacket.
        //    All growth is noise-based so it fills in unevenly.
        if (k >= 0.2f) {
            // At k = 0.2, gk is about 0.11. At k = 1, gk is 1.
            float gk = (k - 0.1f) / 0.9f; // 0..1 across the grown stages
            // Beard along the bottom of the face, thinner at the mouth.
            for (int x = 40; x <= 47; x++) {
                grow(x, 15, hair, gk * 1.3f, seed);
                grow(x, 14, hair, x == 43 || x == 44 ? gk * 0.6f : gk * 1.1f, seed);
                if (x <= 41 || x >= 46) { grow(x, 13, hair, gk * 0.8f, seed); grow(x, 12, hair, gk * 0.35f, seed); }
            }
            grow(42, 13, hair, gk * 0.5f, seed); grow(45, 13, hair, gk * 0.5f, seed);
            // Beard continuing onto the sides of the head.
            for (int y = 12; y <= 15; y++) for (int d = 0; d < 3; d++) {
                grow(39 - d, y, hair, gk * (1.1f - d * 0.3f) * (y >= 14 ? 1f : 0.6f), seed); // right side
                grow(48 + d, y, hair, gk * (1.1f - d * 0.3f) * (y >= 14 ? 1f : 0.6f), seed); // left side
            }
            int src = 8;
            // At k = 0.2 the hair hangs round(2.67) = 3 rows down. At k = 1 it hangs 8 rows.
            int drop = Math.round(2 + gk * 6); // how far down the back it hangs
            for (int y = src; y < src + drop; y++) for (int x = 56; x <= 63; x++)
                grow(x, y, hair, 1.2f - (y - src) * 0.06f, seed); // back
            // Hair down the sides of the head, towards the back.
            for (int y = src; y < src + drop; y++) for (int d = 0; d < 4; d++) {
                grow(32 + d, y, hair, (1.1f - d * 0.2f) * gk * 1.2f, seed);
                grow(55 - d, y, hair, (1.1f - d * 0.2f) * gk * 1.2f, seed);
            }
            // Thin fringe along the top of the face.
            for (int x = 40; x <= 47; x++) {
                grow(x, src, hair, gk * 0.45f, seed);
            }
            if (modern && gk > 0.5f) {
                // Long hair hanging over the back of the jacket.
                int len = Math.round((gk - 0.5f) * 8);
                for (int x = 33; x <= 38; x++) for (int y = 36; y < 36 + len; y++)
                    grow(x, y, hair, 1f - (y - 36) * 0.18f, seed);
            }
        }
    }

    /**
     * The colour of the grown hair: the average non-skin colour on top of
     * the head if enough of it shows, otherwise a neutral brown, greyed
     * further with severity and slightly darkened.
     */
    private static int hairColour(float k) {
        // Sample the top-of-head region (texels 8..15 across, rows 0..7).
        long r = 0, g = 0, b = 0, n = 0;
        for (int y = 0; y < 8; y++) for (int x = 8; x < 16; x++) {
            int c = img.m_84985_(x * scale, y * scale);
            // Only mostly opaque texels that are not skin-toned are counted as hair.
            if (c >>> 24 < 200 || skinTone(c)) continue;
            r += c & 0xFF; g += (c >> 8) & 0xFF; b += (c >> 16) & 0xFF; n++;
        }
        float hr = 0.36f, hg = 0.31f, hb = 0.26f; // neutral if no hair shows
        // The sample counts as hair only if more than 8 of the 64 sampled texels qualify. Fewer
        // than that keeps the neutral brown.
        if (n > 8) { hr = r / (255f * n); hg = g / (255f * n); hb = b / (255f * n); }
        // Age the hair toward grey with severity.
        float grey = (hr + hg + hb) / 3f;
        float white = 0.35f * k;
        hr += (grey * 1.05f - hr) * white;
        hg += (grey * 1.05f - hg) * white;
        hb += (grey * 1.05f - hb) * white;
        float shade = 0.92f;
        int alpha = 0xFF000000;
        // Packed with red in the low byte and blue in bits 16..23, matching how every pixel is
        // read here.
        return alpha | (clamp(hb * shade) << 16) | (clamp(hg * shade) << 8) | clamp(hr * shade);
    }

    /**
     * Loose skin-tone test: red-dominant, moderately saturated and not
     * too dark.
     */
    static boolean skinTone(int abgr) {
        float r = (abgr & 0xFF) / 255f, g = ((abgr >> 8) & 0xFF) / 255f, b = ((abgr >> 16) & 0xFF) / 255f;
        float max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        float sat = max == 0 ? 0 : (max - min) / max;
        // These checks make red the maximum and g >= b. Since sat >= 0.12 also means max > min,
        // the hue formula below never divides by zero and falls in 0..60 degrees.
        if (max != r || g < b || sat < 0.12f || sat > 0.8f || max < 0.28f) return false;
        // Hues from red up to orange count as skin.
        float hue = 60f * (g - b) / (max - min);
        return hue <= 45f;
    }

    /** An ashen, greyed and darkened take on a skin tone. */
    private static int ashen(int c, float k) {
        float r = (c & 0xFF) / 255f, g = ((c >> 8) & 0xFF) / 255f, b = ((c >> 16) & 0xFF) / 255f;
        // Luma weights, so the pixel fades toward its perceived brightness rather than a plain
        // average.
        float lum = 0.3f * r + 0.59f * g + 0.11f * b;
        float pale = 0.8f * k;
        float dark = 1f - 0.22f * k;
        // At k = 1 a skin tone moves 80% of the way toward grey and is then scaled to 78%
        // brightness.
        r = (r + (lum * 0.97f - r) * pale) * dark;
        g = (g + (lum * 0.99f - g) * pale) * dark;
        b = (b + (lum * 0.98f - b) * pale) * dark;
        // Alpha is carried over unchanged, so overlay transparency survives the recolouring.
        return (c & 0xFF000000) | (clamp(b) << 16) | (clamp(g) << 8) | clamp(r);
    }

    /** Milder desaturation and darkening for non-skin pixels. */
    private static int faded(int c, float k) {
        float r = (c & 0xFF) / 255f, g = ((c >> 8) & 0xFF) / 255f, b = ((c >> 16) & 0xFF) / 255f;
        float lum = 0.3f * r + 0.59f * g + 0.11f * b;
        float fade = 0.45f * k;
        float dark = 1f - 0.15f * k;
        r = (r + (lum - r) * fade) * dark;
        g = (g + (lum - g) * fade) * dark;
        b = (b + (lum - b) * fade) * dark;
        return (c & 0xFF000000) | (clamp(b) << 16) | (clamp(g) << 8) | clamp(r);
    }

    private static int clamp(float v) {
        // Converts a 0..1 channel to 0..255 with rounding and clamping. For example, 1.08 gives
        // 255 and -0.1 gives 0.
        return Math.max(0, Math.min(255, Math.round(v * 255f)));
    }

    /**
     * Darkens the painted texels covering one original-texel cell,
     * optionally only those that are skin-toned or greyish.
     */
    private static void shade(int x, int y, float amount, boolean skinOnly) {
        if (amount <= 0f) return;
        // One original texel covers scale x scale image pixels, so a 128-wide skin darkens a 2x2
        // block per call.
        for (int sy = 0; sy < scale; sy++) for (int sx = 0; sx < scale; sx++) {
            int px = x * scale + sx, py = y * scale + sy;
            if (px >= img.m_84982_() || py >= img.m_85084_()) continue;
            int c = img.m_84985_(px, py);
            if (c >>> 24 == 0) continue;
            // The darkening is capped at 80%, so a shaded pixel keeps at least 20% of its
            // brightness however the amounts add up.
            float f = 1f - Math.min(0.8f, amount);
            // With skinOnly, clothing colours are left alone and only skin and grey-ish pixels are
            // shaded.
            if (skinOnly && !greyish(c) && !skinTone(c)) continue;
            img.m_84988_(px, py, (c & 0xFF000000)
                | (clamp(((c >> 16) & 0xFF) / 255f * f) << 16)
                | (clamp(((c >> 8) & 0xFF) / 255f * f) << 8)
                | clamp((c & 0xFF) / 255f * f));
        }
    }

    /** Not too dark, low-saturation pixels. */
    private static boolean greyish(int c) {
        int r = c & 0xFF, g = (c >> 8) & 0xFF, b = (c >> 16) & 0xFF;
        int max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        return max > 50 && max - min < 40;
    }

    /** Brightens the skin-toned or greyish texels of one cell. */
    private static void lighten(int x, int y, float amount) {
        for (int sy = 0; sy < scale; sy++) for (int sx = 0; sx < scale; sx++) {
            int px = x * scale + sx, py = y * scale + sy;
            if (px >= img.m_84982_() || py >= img.m_85084_()) continue;
            int c = img.m_84985_(px, py);
            if (c >>> 24 == 0 || !greyish(c) && !skinTone(c)) continue;
            // There is no cap here. Channels past 255 are clamped, so bright pixels saturate.
            float f = 1f + amount;
            img.m_84988_(px, py, (c & 0xFF000000)
                | (clamp(((c >> 16) & 0xFF) / 255f * f) << 16)
                | (clamp(((c >> 8) & 0xFF) / 255f * f) << 8)
                | clamp((c & 0xFF) / 255f * f));
        }
    }

    /** Grows hair onto part of a cell, only where little is painted yet. */
    private static void grow(int x, int y, int hair, float chance, int seed) {
        if (chance <= 0f) return;
        for (int sy = 0; sy < scale; sy++) for (int sx = 0; sx < scale; sx++) {
            int px = x * scale + sx, py = y * scale + sy;
            if (px >= img.m_84982_() || py >= img.m_85084_()) continue;
            // Hair only fills empty or faint pixels, so texels already painted on the overlay stay
            // as they are.
            if (img.m_84985_(px, py) >>> 24 > 100) continue; // keep mostly opaque texels
            // Deterministic per-texel noise, stable across builds.
            int hSeed = (px * 73856093) ^ (py * 19349663) ^ seed;
            hSeed ^= hSeed >>> 13; hSeed *= 0x5bd1e995; hSeed ^= hSeed >>> 15;
            float noise = (hSeed & 0xFFFF) / 65535f;
            // The chance is scaled by 0.85, so a chance of about 1.18 or more fills every eligible
            // pixel.
            if (noise >= chance * 0.85f) continue;
            // The upper hash bits vary each hair pixel's brightness between 0.85 and 1.15 of the
            // base colour.
            float shade = 0.85f + 0.3f * ((hSeed >>> 16 & 0xFF) / 255f);
            int c = 0xFF000000
                | (clamp(((hair >> 16) & 0xFF) / 255f * shade) << 16)
                | (clamp(((hair >> 8) & 0xFF) / 255f * shade) << 8)
                | clamp((hair & 0xFF) / 255f * shade);
            img.m_84988_(px, py, c);
        }
    }

    /**
     * Draws the withered skin over a player under the serum, cross-fading
     * between neighbouring stages, and a glow shell while the glow lasts.
     * Skipped for invisible or disguised players.
     */
    static final class Layer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

        Layer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                           float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                           float netHeadYaw, float headPitch) {
            if (player.m_20145_() || MegamindNet.look(player.m_20148_()) != 0
                    || MegamindNet.DISGUISES.containsKey(player.m_20148_())) return;
            float level = SerumClient.level(player.m_20148_(), partialTick);
            float glow = SerumClient.glow(player.m_20148_());
            if (level <= 0.001f && glow <= 0f) return;
            PlayerModel<AbstractClientPlayer> model = m_117386_();
            ResourceLocation skin = player.m_108560_();
            int overlay = LivingEntityRenderer.m_115338_(player, 0f);
            if (level > 0.001f) {
                // Show the hat layer, which carries the grown hair,
                // whenever the head is shown.
                boolean outer = model.f_102809_.f_104207_;
                // The hat part takes the head's visibility for this draw. The original value is
                // restored after both passes.
                model.f_102809_.f_104207_ = model.f_102808_.f_104207_;
                float stage = level * WitheredSkin.STAGES;
                // Example: level 0.35 gives stage 3.5, so lo = 3 and frac = 0.5. Stage 3 is drawn
                // opaque and stage 4 at half alpha over it.
                int lo = (int) Math.floor(stage);
                float frac = stage - lo;
                // A level of 1 or more pins the stage at 10 with no blend.
                if (lo >= WitheredSkin.STAGES) { lo = WitheredSkin.STAGES; frac = 0f; }
                // When lo is 0, only the fading-in stage 1 is drawn, over the plain skin.
                if (lo > 0) {
                    ResourceLocation tex = WitheredSkin.of(skin, lo);
                    if (tex != null) {
                        VertexConsumer vc = buffers.m_6299_(RenderType.m_110473_(tex));
                        model.m_7695_(pose, vc, light, overlay, 1f, 1f, 1f, 1f);
                    }
                }
                // Blends under 2% are skipped as not worth a second pass.
                if (frac > 0.02f && lo < WitheredSkin.STAGES) {
                    ResourceLocation tex = WitheredSkin.of(skin, lo + 1);
                    if (tex != null) {
                        VertexConsumer vc = buffers.m_6299_(RenderType.m_110473_(tex));
                        model.m_7695_(pose, vc, light, overlay, 1f, 1f, 1f, frac);
                    }
                }
                model.f_102809_.f_104207_ = outer;
            }
            if (glow > 0f) {
                VertexConsumer vc = buffers.m_6299_(RenderType.m_234338_(skin));
                // 0xF000F0 is full block and sky light, so the shell is not darkened by
                // surrounding light.
                model.m_7695_(pose, vc, 0xF000F0, OverlayTexture.f_118083_, 1f, 0.82f, 0.3f, glow * 0.75f);
                // A second, slightly larger shell that swells further as
                // the glow fades.
                float swell = 1.02f + 0.1f * (1f - glow);
                pose.m_85836_();
                // Scaling happens about a point 0.75 up rather than the model origin. The height
                // grows by only 60% of the width swell, e.g. glow 0.5 gives 1.07 across and 1.042
                // up.
                pose.m_85837_(0, 0.75, 0);
                pose.m_85841_(swell, 1f + (swell - 1f) * 0.6f, swell);
                pose.m_85837_(0, -0.75, 0);
                model.m_7695_(pose, vc, 0xF000F0, OverlayTexture.f_118083_, 1f, 0.9f, 0.45f, glow * 0.35f);
                pose.m_85849_();
            }
        }
    }
}
