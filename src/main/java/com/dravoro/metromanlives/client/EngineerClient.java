/*
 * Drives the client side of the Engineer power, and each client tick does four things. It advances
 * per-player Form tweens from the synced power toggles and thrust levels. It spawns nanite
 * particles while any tween is mid-transition. It polls Up/Down to send thrust steps to the
 * server. It swaps Engineer players' skins for metal-tinted copies. FORMS is keyed by the player's
 * integer id and shared with pose() and form(); previous-tick fields let lerp blend values with a
 * partial tick. Skin swapping writes into each PlayerInfo's texture map, keeping real skins in
 * ORIGINAL for restoring, and logout clears this state.
 */
package com.dravoro.metromanlives.client;

import com.mojang.authlib.minecraft.MinecraftProfileTexture;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.dravoro.metromanlives.engineer.EngNet;
import com.dravoro.metromanlives.engineer.EngPower;
import com.dravoro.metromanlives.engineer.ModEngineer;
import com.dravoro.metromanlives.nano.ModNano;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RenderArmEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;

/**
 * Client-only: spawns swarm particles around a transforming Engineer,
 * tweens 0..1 form amounts for rendering, and applies a metal tint
 * to the skin of Engineer players.
 */
public final class EngineerClient {
    private EngineerClient() {}

    /** Animation pose names returned by {@link #pose}. */
    public static final String POSE_CANNON = "engineer_cannon";
    public static final String POSE_REACH = "engineer_reach";
    public static final String POSE_THRUST = "engineer_thrust";

    /**
     * Per-player tween state, updated once per unpaused tick in tickForms. Each field ending in 0
     * holds the previous tick's value, copied just before the update, so a caller can blend with
     * lerp(partial, armor0, armor).
     */
    static final class Form {
        /**
         * Each amount runs 0..1 and moves through approach().
         */
        float armor, cannon, saws;
        float armor0, cannon0, saws0;
        /**
         * These mirror the enabled toggles directly, with no tweening, and decide pose().
         */
        boolean cannonOn, smotherOn;
        /** Smoothed thruster amount: 0 when off; otherwise heading toward 0.15..1. */
        float thrust, thrust0;
        /** Blends toward 1 while thrust is above 60%, back to 0 otherwise. */
        float merge, merge0;
        /** Jet visibility: rises while thrusters are on, falls faster when they go off. */
        float jet, jet0;
    }

    static final Map<Integer, Form> FORMS = new HashMap<>();

    static Form form(int id) { return FORMS.get(id); }

    /** The pose a player is currently in, for the animator. */
    public static String pose(AbstractClientPlayer p) {
        // Cannon wins over smother, which wins over thrust. The thrust pose needs merge above 0.5,
        // which at 1/8 per tick takes 5 ticks above 60 percent (4 steps give exactly 0.5).
        Form f = FORMS.get(p.m_19879_());
        if (f == null) return null;
        if (f.cannonOn) return POSE_CANNON;
        if (f.smotherOn) return POSE_REACH;
        return f.merge > 0.5f ? POSE_THRUST : null;
    }

    // Up/Down key repeat for thrust adjustment
    private static final int KEY_UP = GLFW.GLFW_KEY_UP;
    private static final int KEY_DOWN = GLFW.GLFW_KEY_DOWN;
    /**
     * Holding one key sends a step on the first tick and then waits until 8 ticks have passed.
     * After that it sends every 2 ticks, so heldTicks 0, 8, 10, 12 and so on send.
     */
    private static final int REPEAT_DELAY = 8;
    private static final int REPEAT_EVERY = 2;
    /**
     * Counts consecutive ticks with exactly one key held; it resets on release, when both keys are
     * held, or when thrusters are unavailable.
     */
    private static int heldTicks;

    // ---- lifecycle

    @Mod.EventBusSubscriber(modid = "metromanlives", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Setup {
        private Setup() {}

        @SubscribeEvent
        public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(ModEngineer.BLADE.get(), NaniteBladeRenderer::new);
            event.registerEntityRenderer(ModEngineer.SPHERE.get(), NaniteSphereRenderer::new);
        }

        @SubscribeEvent
        public static void layers(EntityRenderersEvent.AddLayers event) {
            for (String skin : event.getSkins()) {
                var rr = event.getSkin(skin);
                // The pattern match skips any skin renderer that is not a PlayerRenderer.
                if (rr instanceof PlayerRenderer r) r.m_115326_(new EngineerLayer(r));
            }
            // Runs once per AddLayers event, after every player renderer has its layer.
            EngineerLayer.reset();
        }

        @SubscribeEvent
        public static void overlays(RegisterGuiOverlaysEvent event) {
            // Both overlays draw above all others; thrustHud below draws the thrust readout.
            event.registerAboveAll("engineer_static", EngFx::render);
            event.registerAboveAll("engineer_thrusters", EngineerClient::thrustHud);
        }
    }

    @Mod.EventBusSubscriber(modid = "metromanlives", value = Dist.CLIENT)
    public static final class Events {
        private Events() {}

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // EngFx ticks before the phase and level checks, so it sees both phases and ticks with
            // no level loaded.
            EngFx.tick(event);
            Minecraft mc = Minecraft.m_91087_();
            if (event.phase != TickEvent.Phase.END || mc.f_91073_ == null) {
                return;
            }
            // Tweens and key repeat freeze while paused, so heldTicks does not advance either.
            if (!mc.m_91104_()) {
                tickForms(mc);
                thrustKeys(mc);
            }
            // still unwind silver skins while paused
            swapSkins(mc);
        }

        /** Renders the Engineer arm in first person unless another handler already canceled the event. */
        @SubscribeEvent(priority = EventPriority.LOW)
        public static void onRenderArm(RenderArmEvent event) {
            if (event.isCanceled()) return;
            EngineerLayer.renderArm(event);
        }

        @SubscribeEvent
        public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
            // Clears per-session state so ids, UUIDs and thrust values from the old world are not
            // reused after reconnecting. Setting ownPercent to -1 makes thrustHud draw nothing
            // until a new value arrives.
            FORMS.clear();
            ORIGINAL.clear();
            EngNet.COLORS.clear();
            EngNet.THRUST.clear();
            EngNet.ownPercent = -1;
            EngFx.clear();
        }
    }

    // ---- form tick: amounts + swarm particles

    private static float approach(float v, boolean on, float step) {
        // Steps v toward 1 when on or toward 0 when off, clamped to 0..1. For example, armor at
        // 1/18 per tick needs 18 ticks for a full change.
        return on ? Math.min(1f, v + step) : Math.max(0f, v - step);
    }

    private static void tickForms(Minecraft mc) {
        // Drops forms whose id no longer resolves to an entity in the level, so stale ids don't
        // accumulate.
        FORMS.keySet().removeIf(id -> mc.f_91073_.m_6815_(id) == null);
        for (AbstractClientPlayer p : mc.f_91073_.m_6907_()) {
            Form f = FORMS.get(p.m_19879_());
            if (!EngPower.has(p)) {
                if (f == null) continue;
                // A player who lost the power keeps its Form until armor, cannon, saws and jet
                // have all reached 0; thrust and merge are not checked.
                if (f.armor <= 0 && f.cannon <= 0 && f.saws <= 0 && f.jet <= 0) {
                    FORMS.remove(p.m_19879_());
                    continue;
                }
                // fall through so the tweens can fade out
            }
            // A new Engineer gets a Form lazily, with every amount starting at 0.
            if (f == null) FORMS.put(p.m_19879_(), f = new Form());
            // Read again because players without the power fall through from above; for them every
            // toggle counts as off.
            boolean has = EngPower.has(p);
            f.armor0 = f.armor;
            f.cannon0 = f.cannon;
            f.saws0 = f.saws;
            f.cannonOn = has && EngPower.enabled(p, "Arm Cannon");
            f.smotherOn = has && EngPower.enabled(p, "Smother");
            f.armor = approach(f.armor, has && EngPower.enabled(p, "Armor Form"), 1f / 18f);
            // The cannon extends over 14 ticks and retracts faster, over 9.
            f.cannon = approach(f.cannon, f.cannonOn, f.cannonOn ? 1f / 14f : 1f / 9f);
            f.saws = approach(f.saws, has && EngPower.enabled(p, "Saw Arms"), 1f / 10f);

            // thrusters: smooth the synced 1..100 into a visual tier 0..1
            int jets = has ? EngNet.THRUST.getOrDefault(p.m_20148_(), 0) : 0;
            // Snapshots the previous thruster values before updating, as for the form amounts.
            f.thrust0 = f.thrust;
            f.merge0 = f.merge;
            f.jet0 = f.jet;
            // fades out faster than it fades in
            f.jet = approach(f.jet, jets > 0, jets > 0 ? 0.1f : 1f / 7f);
            // The target applies only once the jet is more than 0.7 visible and maps 1..100 onto
            // 0.15..0.9915. For example, 50 gives 0.15 + 0.85*49/100 = 0.5665; otherwise the
            // target is 0.
            float want = jets > 0 && f.jet > 0.7f ? 0.15f + 0.85f * (jets - 1) / 100f : 0f;
            // Closes 25% of the gap per tick when rising and 35% when falling. For example, from 0
            // toward 0.5665 it reaches about 0.1416 after one tick.
            f.thrust += (want - f.thrust) * (want > f.thrust ? 0.25f : 0.35f);
            // Easing alone never reaches 0, so the tail is snapped once the target is 0.
            if (f.thrust < 0.01f && want == 0) f.thrust = 0;
            // Above 60 percent, merge rises fully over 8 ticks.
            f.merge = approach(f.merge, jets > 60, 1f / 8f);

            // Particles spawn only while some amount is strictly between 2% and 98%, that is,
            // mid-transition and not while fully on or off; thrust is not considered.
            boolean animating = (f.armor > 0.02f && f.armor < 0.98f)
                    || (f.cannon > 0.02f && f.cannon < 0.98f)
                    || (f.saws > 0.02f && f.saws < 0.98f)
                    || (f.jet > 0.02f && f.jet < 0.98f);
            if (animating) swarm(mc, p);
        }
    }

    /** A few nanites hovering on the player's bounding volume. */
    private static void swarm(Minecraft mc, AbstractClientPlayer p) {
        // Each call spawns two particles at a random angle and height up to p.m_20206_(). They sit
        // on a ring whose radius is 0.55..0.85 times p.m_20205_() and drift inward at 0.04 while
        // rising slowly.
        var r = p.m_217043_();
        for (int i = 0; i < 2; i++) {
            double a = r.m_188500_() * Math.PI * 2;
            double h = r.m_188500_() * p.m_20206_();
            double rad = p.m_20205_() * (0.55 + r.m_188500_() * 0.3);
            mc.f_91073_.m_7106_(ModNano.NANITE.get(),
                    p.m_20185_() + Math.cos(a) * rad, p.m_20186_() + h, p.m_20189_() + Math.sin(a) * rad,
                    -Math.cos(a) * 0.04, 0.01, -Math.sin(a) * 0.04);
        }
    }

    // ---- Up/Down thrust stepping, sent to the server

    private static void thrustKeys(Minecraft mc) {
        // Stops polling and resets the repeat counter when there is no player, f_91080_ is set,
        // the Engineer power is missing, or the Thrusters tier lookup returns 0.
        if (mc.f_91074_ == null || mc.f_91080_ != null
                || !EngPower.has(mc.f_91074_)
                || EngPower.tier(mc.f_91074_, "Thrusters", 3) == 0) {
            heldTicks = 0;
            return;
        }
        // Reads raw key state from the window handle, so Up and Down are fixed keys rather than
        // key bindings.
        long w = mc.m_91268_().m_85439_();
        boolean up = InputConstants.m_84830_(w, KEY_UP);
        boolean down = InputConstants.m_84830_(w, KEY_DOWN);
        // Both keys or neither count as no input and restart the delay.
        if (up == down) {
            heldTicks = 0;
            return;
        }
        // Sends +1 or -1 per step. For example, a 12-tick hold sends on heldTicks 0, 8 and 10, for
        // 3 steps.
        if (heldTicks == 0 || (heldTicks >= REPEAT_DELAY && (heldTicks - REPEAT_DELAY) % REPEAT_EVERY == 0)) {
            EngNet.sendThrustAdjust(up ? 1 : -1);
        }
        heldTicks++;
    }

    private static void thrustHud(ForgeGui gui, GuiGraphics g, float partial, int width, int height) {
        Minecraft mc = Minecraft.m_91087_();
        // Draws nothing when f_92062_ is set, before the server has sent a percent, or when the
        // player has no thrusters.
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_ || EngNet.ownPercent < 0
                || !EngPower.has(mc.f_91074_)
                || EngPower.tier(mc.f_91074_, "Thrusters", 3) == 0) return;
        int pct = EngNet.ownPercent;
        String label = "Thrusters: ";
        g.m_280056_(mc.f_91062_, label, 6, height - 34, 0xC9CED6, true);
        // The number is placed right after the measured label width and switches colour at 60% or
        // more.
        g.m_280056_(mc.f_91062_, pct + "%", 6 + mc.f_91062_.m_92895_(label), height - 34,
                pct >= 60 ? 0xFFB050 : 0xFFFFFF, true);
    }

    // ---- silver recolouring

    static float lerp(float p, float a0, float a) {
        // Blends from a0 at p=0 to a at p=1; the argument order matches Form's previous-tick and
        // current-tick pairs.
        return Mth.m_14179_(p, a0, a);
    }

    /**
     * Keyed by the skin location, '#' and the hex metal colour, so one tinted copy is built per
     * skin and colour and then reused.
     */
    private static final Map<String, ResourceLocation> CACHE = new HashMap<>();
    /**
     * Records every generated copy so swapSkins can tell whether the skin showing is one of these
     * copies.
     */
    private static final Map<ResourceLocation, Boolean> COPIES = new HashMap<>();
    /** Each player's real skin while a tinted copy is shown in its place. */
    private static final Map<UUID, ResourceLocation> ORIGINAL = new HashMap<>();
    /**
     * Looked up once; textureMapChecked prevents repeated reflection even when no Map field
     * exists.
     */
    private static Field textureMap;
    private static boolean textureMapChecked;
    private static int counter;

    // ---- skin swap

    /** Reflectively reads PlayerInfo's texture map (its first Map field); null if unavailable. */
    private static Map<MinecraftProfileTexture.Type, ResourceLocation> textures(PlayerInfo info) {
        // The first declared field with a Map type is taken, so the result depends on PlayerInfo's
        // declared field order.
        if (!textureMapChecked) {
            textureMapChecked = true;
            for (Field f : PlayerInfo.class.getDeclaredFields()) {
                if (Map.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    textureMap = f;
                    break;
                }
            }
        }
        if (textureMap == null) return null;
        try {
            return (Map<MinecraftProfileTexture.Type, ResourceLocation>) textureMap.get(info);
        } catch (IllegalAccessException | RuntimeException e) {
            return null;
        }
    }

    private static void swapSkins(Minecraft mc) {
        // With m_91403_() null there is no player info to edit.
        if (mc.m_91403_() == null) return;
        for (AbstractClientPlayer p : mc.f_91073_.m_6907_()) {
            PlayerInfo info = mc.m_91403_().m_104949_(p.m_20148_());
            var map = info == null ? null : textures(info);
            if (map == null) continue;
            ResourceLocation cur = map.get(MinecraftProfileTexture.Type.SKIN);
            if (cur == null) continue;
            // True when the skin showing is a tinted copy made by silverOf.
            boolean mine = COPIES.containsKey(cur);
            if (EngPower.has(p)) {
                // For a player already swapped, the real skin comes from ORIGINAL, so a colour
                // change re-tints the real skin rather than a copy.
                ResourceLocation real = mine ? ORIGINAL.get(p.m_20148_()) : cur;
                if (real == null) continue; // no real skin recorded for this copy
                ResourceLocation silver = silverOf(real, EngNet.colors(p.m_20148_())[0]);
                // Writes only when the wanted copy differs from the one showing. A null copy, from
                // an unsupported size, leaves the current skin in place.
                if (silver != null && !silver.equals(cur)) {
                    ORIGINAL.put(p.m_20148_(), real);
                    map.put(MinecraftProfileTexture.Type.SKIN, silver);
                }
            } else if (mine) {
                // ownership ended: restore only when our copy is still showing
                ResourceLocation real = ORIGINAL.remove(p.m_20148_());
                if (real != null) map.put(MinecraftProfileTexture.Type.SKIN, real);
                else map.remove(MinecraftProfileTexture.Type.SKIN);
            }
        }
    }

    /** Copy of a skin texture tinted in the given metal colour; null if its size is unsupported. */
    private static ResourceLocation silverOf(ResourceLocation skin, int metal) {
        String key = skin + "#" + Integer.toHexString(metal);
        ResourceLocation cached = CACHE.get(key);
        if (cached != null) return cached;
        var tex = Minecraft.m_91087_().m_91097_().m_118506_(skin);
        // Binds the skin to read its level-0 width and height from GL.
        RenderSystem.bindTexture(tex.m_117963_());
        int w = GlStateManager._getTexLevelParameter(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_WIDTH);
        int h = GlStateManager._getTexLevelParameter(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_HEIGHT);
        // Accepts widths of 64..1024 and heights of 32..1024. A 128x128 skin passes, while a 32x32
        // one returns null without being cached, so it is retried each tick.
        if (w < 64 || h < 32 || w > 1024 || h > 1024) return null;
        NativeImage img = new NativeImage(w, h, false);
        // Fills img from the bound texture's level 0.
        img.m_85045_(0, false);
        // Maps pixels back to 64-wide coordinates so glint bands keep the same spacing on larger
        // skins; on a 128-wide skin, x=100 becomes 50.
        float scale = 64f / w;
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++)
            img.m_84988_(x, y, metal(img.m_84985_(x, y), x * scale, y * scale, metal));
        // A running counter gives each copy its own location.
        ResourceLocation out = new ResourceLocation("metromanlives", "engineer_silver_skin_" + (counter++));
        Minecraft.m_91087_().m_91097_().m_118495_(out, new DynamicTexture(img));
        CACHE.put(key, out);
        COPIES.put(out, Boolean.TRUE);
        return out;
    }

    /** Recolours one ABGR pixel: luminance-shaded metal colour plus diagonal glint bands. */
    static int metal(int abgr, float x, float y, int metal) {
        int a = abgr >>> 24;
        // Fully transparent pixels are returned unchanged, so the skin's empty areas stay empty.
        if (a == 0) return abgr;
        // Red sits in the low byte because the pixel is ABGR.
        float r = (abgr & 0xFF) / 255f, g = (abgr >> 8 & 0xFF) / 255f, b = (abgr >> 16 & 0xFF) / 255f;
        float lum = 0.30f * r + 0.59f * g + 0.11f * b;
        // Shade v runs from 0.38 for black to 1.0 for white.
        float v = 0.38f + 0.62f * (float) Math.pow(lum, 0.80); // bright base, gentle shading
        // two diagonal glint bands; pow sharpens the highlight into a streak
        float wave = (Mth.m_14031_(x * 0.55f + y * 0.32f) * 0.6f
                + Mth.m_14031_(x * 0.21f - y * 0.47f + 1.3f) * 0.4f);
        // Only positive wave peaks count, and the 6th power narrows them. For example, wave 0.9
        // gives about 0.24, while 0.5 gives about 0.007.
        float sheen = (float) Math.pow(Math.max(0, wave), 6.0) * 0.45f;
        // The metal colour is read as 0xRRGGBB, the opposite byte order to the pixel.
        float mr = (metal >> 16 & 0xFF) / 255f, mg = (metal >> 8 & 0xFF) / 255f, mb = (metal & 0xFF) / 255f;
        // Sheen blends each shaded metal channel toward full white.
        float nr = Mth.m_14179_(sheen, mr * v, 1f), ng = Mth.m_14179_(sheen, mg * v, 1f), nb = Mth.m_14179_(sheen, mb * v, 1f);
        // Reassembles the pixel as ABGR, keeping the original alpha.
        return a << 24 | Math.round(Mth.m_14036_(nb, 0, 1) * 255) << 16
                | Math.round(Mth.m_14036_(ng, 0, 1) * 255) << 8
                | Math.round(Mth.m_14036_(nr, 0, 1) * 255);
    }
}
