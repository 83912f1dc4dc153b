/*
 * Drives the client-side serum visuals and sounds from the tables and timers that SerumNet fills
 * from packets. Each client tick drains toggle key presses into server requests. It then eases a
 * per-player displayed level in SHOWN toward the level implied by that player's look, stepping
 * differently while a swell or wither animation runs, and spawns matching particles. Render hooks
 * read the same animation table to scale a swelling player's pose, and they pair each push with a
 * pop through SCALED. Camera, overlay and heartbeat code read the local player's dependence and
 * the overdose window, and logout clears this shared state.
 */
package com.dravoro.metromanlives.serum;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Client-side Titan Serum effects: the look toggle key, eased withered-look levels,
 * swell/wither particles, the swell render scale, withdrawal heartbeat and camera wobble,
 * and the overdose overlay and camera shake.
 */
@Mod.EventBusSubscriber(modid = "metromanlives", value = Dist.CLIENT)
public final class SerumClient {
    private SerumClient() {}

    /** Toggles the withered look; bound to U by default. */
    public static final KeyMapping KEY = new KeyMapping("key.metromanlives.withered_look",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, 85, "key.categories.metromanlives");

    /** Swell/wither animation durations in ms. */
    private static final long SWELL_MS = 1600, WITHER_MS = 3000;

    /** Eased-back display depressions (so the wither doesn't snap off). */
    private static final Map<UUID, float[]> SHOWN = new HashMap<>(); // {current, previous tick}
    /** Players we pushed the render scale for this frame (push/pop must balance). */
    private static final Set<UUID> SCALED = new HashSet<>();

    /**
     * Counts ticks since the last heartbeat sound and is reset to zero each time one plays.
     */
    private static int heartbeat;

    /**
     * Listens on the mod event bus, where renderer layers, key mappings and overlays are
     * registered during startup.
     */
    @Mod.EventBusSubscriber(modid = "metromanlives", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Setup {
        private Setup() {}

        /** Add the withered skin layer to the player renderers. */
        @SubscribeEvent(priority = EventPriority.LOW)
        public static void layers(EntityRenderersEvent.AddLayers event) {
            // Each player skin renderer gets its own layer instance; a renderer returned for a
            // skin that is not a PlayerRenderer is skipped.
            for (String skin : event.getSkins()) {
                var renderer = event.getSkin(skin);
                if (renderer instanceof PlayerRenderer pr) {
                    pr.m_115326_(new WitheredSkin.Layer((RenderLayerParent) pr));
                }
            }
        }

        @SubscribeEvent
        public static void keys(RegisterKeyMappingsEvent event) {
            event.register(SerumClient.KEY);
        }

        /** The overdose overlay. */
        @SubscribeEvent
        public static void overlays(RegisterGuiOverlaysEvent event) {
            // renderOverdose is called every frame above the other overlays and returns at once
            // outside an overdose window.
            event.registerAboveAll("serum_overdose", SerumClient::renderOverdose);
        }
    }

    // --- Shared read-out API (render layers) ----------------------------------------------

    private static long[] anim(UUID id) {
        // Returns the raw {kind, start ms} pair or null; an entry older than its kind's duration
        // is removed here on read, so lookups double as cleanup.
        long[] a = SerumNet.ANIMS.get(id);
        if (a == null) return null;
        long len = a[0] == SerumNet.ANIM_SWELL ? SWELL_MS : WITHER_MS;
        if (System.currentTimeMillis() - a[1] > len) {
            SerumNet.ANIMS.remove(id); // lazy cleanup
            return null;
        }
        return a;
    }

    /**
     * Gives the fraction of the running animation elapsed, or -1 when none runs or it is of the
     * other kind. Example: a swell started 800 ms ago gives 800 / 1600 = 0.5, and values stay at
     * about 1 or below because anim() drops older entries.
     */
    private static float progress(UUID id, byte kind) {
        long[] a = anim(id);
        if (a == null || a[0] != kind) return -1;
        long len = kind == SerumNet.ANIM_SWELL ? SWELL_MS : WITHER_MS;
        return (float) (System.currentTimeMillis() - a[1]) / len;
    }

    /** Displayed depression 0..1, lerped between the two most recent ticks. */
    static float level(UUID id, float partial) {
        // Unknown players read as zero; otherwise the partial tick blends from the previous value
        // toward the current one.
        float[] s = SHOWN.get(id);
        return s == null ? 0 : Mth.m_14179_(partial, s[1], s[0]);
    }

    /** Glow strength 0..1 over the swell: ramps up quickly, then fades out. */
    static float glow(UUID id) {
        // Example: t = 0.075 gives 0.5 on the way up, t = 0.15 peaks at 1, and t = 0.575 gives 1 -
        // 0.425 / 0.85 = 0.5 on the way down, reaching 0 at t = 1.
        float t = progress(id, SerumNet.ANIM_SWELL);
        if (t < 0) return 0;
        return t < 0.15f ? t / 0.15f : 1 - (t - 0.15f) / 0.85f;
    }

    // --- Tick: depression easing, particles, withdrawal audio ------------------------------

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, in the end phase only.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();

        // The loop drains every queued press, but a toggle request is sent only while the player
        // field is set and the other checked field is null; presses made otherwise are discarded.
        while (KEY.m_90859_()) {
            if (mc.f_91074_ != null && mc.f_91080_ == null) SerumNet.sendToggle();
        }

        var level = mc.f_91073_;
        // Key handling above has already run; without a level, or when the second check holds,
        // SHOWN stays frozen and nothing below runs.
        if (level == null || mc.m_91104_()) return;
        // A player keeps its SHOWN entry until it has no look entry and its shown value has
        // reached zero, so a cleared look still fades out first.
        SHOWN.keySet().removeIf(id -> !SerumNet.LOOKS.containsKey(id)
                && SHOWN.get(id)[0] <= 0); // eased to zero with no entry = long gone
        for (AbstractClientPlayer p : level.m_6907_()) {
            UUID id = p.m_20148_();
            SerumNet.Look look = SerumNet.LOOKS.get(id);
            // A missing look means target 0, so a player whose entry was removed eases back down
            // to zero.
            float target = look == null ? 0 : look.target();

            // A player seen for the first time starts at its target in both slots, so it does not
            // fade in from zero.
            float[] shown = SHOWN.computeIfAbsent(id, k -> new float[]{target, target});
            // The starting value is saved as the previous one before any branch changes it, and
            // level() depends on this order.
            shown[1] = shown[0];
            float up = progress(id, SerumNet.ANIM_SWELL);
            float down = progress(id, SerumNet.ANIM_WITHER);
            // At most one of up and down is non-negative, because each player has a single
            // animation entry.
            if (up >= 0) {
                shown[0] = Math.max(target, shown[0] - 0.06f); // drop quickly toward the dosed level
                // Bursts follow the player's own counter, so they fire on every second value of
                // it: three dust particles plus one more.
                if (p.f_19797_ % 2 == 0) {
                    for (int i = 0; i < 3; i++) {
                        level.m_7106_(
                                new DustParticleOptions(new Vector3f(1.0f, 0.82f, 0.3f), 1.2f),
                                p.m_20208_(0.8), p.m_20187_(), p.m_20262_(0.8),
                                0, 0.05, 0);
                    }
                    level.m_7106_(ParticleTypes.f_123810_, p.m_20208_(0.6),
                            p.m_20186_() + p.m_20206_() * 0.5, p.m_20262_(0.6), 0, 0.08, 0);
                }
            } else if (down >= 0) {
                // Rises toward the target by at least 0.004 per tick without passing it. Example:
                // target 0.5 steps 0.01 per tick and reaches it from zero in 50 ticks, while
                // target 0.1 steps 0.004 and takes 25.
                shown[0] = Math.min(target, shown[0]
                        + Math.max(0.004f, target / 50f));
                if (p.f_19797_ % 3 == 0) {
                    level.m_7106_(ParticleTypes.f_123783_, p.m_20208_(0.6), p.m_20187_(), p.m_20262_(0.6),
                            0, 0, 0);
                    level.m_7106_(
                            new DustParticleOptions(new Vector3f(0.45f, 0.45f, 0.42f), 0.9f),
                            p.m_20208_(0.6), p.m_20187_(), p.m_20262_(0.6), 0, -0.02, 0);
                }
            } else {
                shown[0] += Mth.m_14036_(target - shown[0], -0.03f, 0.01f); // slowly ease toward the target
            }
        }

        // The heartbeat runs only after easing, so it is skipped whenever the level check above
        // returned early.
        withdrawalSounds(mc);
    }

    // --- Rendering: swollen bones ----------------------------------------------------------

    @SubscribeEvent
    public static void onRenderPre(RenderPlayerEvent.Pre event) {
        UUID id = event.getEntity().m_20148_();
        float t = progress(id, SerumNet.ANIM_SWELL);
        // Only the first 60% of the swell, 960 ms, scales the model; otherwise nothing is pushed
        // and SCALED gets no entry for this player.
        if (t < 0 || t > 0.6f) return;
        // Example: t = 0.3 is halfway through the scaled part and gives the peak pulse of 0.10, so
        // the scale is 1.10 wide, 1.04 tall and 1.10 deep.
        float pulse = Mth.m_14031_(t / 0.6f * 3.1415927f) * 0.10f; // up and back down
        event.getPoseStack().m_85836_();
        event.getPoseStack().m_85841_(1 + pulse, 1 + pulse * 0.4f, 1 + pulse);
        // Added after the push so that onRenderPost pops exactly once.
        SCALED.add(id);
    }

    @SubscribeEvent
    public static void onRenderPost(RenderPlayerEvent.Post event) {
        // remove returns true only when Pre pushed for this player, which keeps pushes and pops
        // balanced.
        if (SCALED.remove(event.getEntity().m_20148_())) event.getPoseStack().m_85849_();
    }

    // --- Withdrawal and overdose -----------------------------------------------------------

    private static int localDep(Minecraft mc) {
        if (mc.f_91074_ == null) return 0;
        SerumNet.Look look = SerumNet.LOOKS.get(mc.f_91074_.m_20148_());
        // No player, no look entry or an active look all give zero, which turns off both the
        // heartbeat and the idle camera wobble.
        return look == null || look.active() ? 0 : look.dep(); // an active look counts as zero
    }

    private static boolean overdosing() {
        // overdoseEnd of zero, as set on logout or by a zero-tick packet, always reads as not
        // overdosing.
        return SerumNet.overdoseEnd > System.currentTimeMillis();
    }

    /** A withdrawal heartbeat that gets faster and louder with dependence. */
    private static void withdrawalSounds(Minecraft mc) {
        int dep = localDep(mc);
        if (dep < 8 || overdosing() || mc.f_91074_ == null) return;
        // The interval in ticks shrinks by 3 per dependence point down to 30. Example: dep 8 beats
        // every 66 ticks at volume 0.25 + 0.16 = 0.41, and dep 20 reaches the 30-tick floor at
        // volume 0.65.
        if (++heartbeat >= Math.max(30, 90 - dep * 3)) {
            heartbeat = 0;
            mc.f_91074_.m_5496_(SoundEvents.f_215762_, 0.25f + dep * 0.02f, 1.1f);
        }
    }

    /** Camera shake: a continuous dep-scaled wobble, amped to machine-gun shudders on an OD. */
    @SubscribeEvent
    public static void onCamera(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        // Wall-clock seconds, wrapped every 100 s so the value stays small and float precision
        // holds.
        float t = (System.currentTimeMillis() % 100000) / 1000f;
        if (overdosing()) {
            // machine-gun shudders accelerating as the overdose goes on
            float prog = (float) (System.currentTimeMillis() - SerumNet.overdoseStart) / 8000f;
            // As progress goes from 0 to 1 over 8000 ms, the shudder rate climbs from 6 to 16 and
            // the magnitude from 1.5 to 4.5 degrees.
            float rate = 6.0f + prog * 10.0f;
            // Raising the positive half of the wave to the 8th power leaves short sharp spikes
            // with flat gaps, which become the pitch jolts.
            float shudder = (float) Math.pow(Math.max(0, Mth.m_14031_(t * rate)), 8);
            float mag = 1.5f + prog * 3.0f; // degrees
            event.setRoll(event.getRoll() + Mth.m_14031_(t * 3.1f) * mag);
            event.setPitch(event.getPitch() + shudder * mag * 1.2f);
            event.setYaw(event.getYaw() + Mth.m_14031_(t * 2.3f + 1f) * mag * 0.5f);
            // Returning here keeps the dependence wobble from stacking on the overdose shake.
            return;
        }
        int dep = localDep(mc);
        // Below dependence 3 there is no wobble; above it, the magnitude scales linearly up to 0.7
        // degrees at MAX_DEP.
        if (dep < 3) return;
        float mag = (dep / (float) TitanSerum.MAX_DEP) * 0.7f; // degrees
        event.setRoll(event.getRoll() + (Mth.m_14031_(t * 41f) * 0.5f + Mth.m_14031_(t * 23f + 2f) * 0.5f) * mag);
        event.setYaw(event.getYaw() + Mth.m_14031_(t * 37f + 1f) * mag * 0.4f);
    }

    /** Overdose: a pulsing red hue shift whose heartbeat speeds toward the end. */
    static void renderOverdose(ForgeGui gui,
                               GuiGraphics g, float pt, int w, int h) {
        long now = System.currentTimeMillis();
        if (SerumNet.overdoseEnd <= now) return;
        // Unlike onCamera, progress here is clamped to 0..1.
        float prog = Mth.m_14036_((now - SerumNet.overdoseStart) / 8000f, 0, 1);
        float t = (now % 100000) / 1000f;
        float beat = (float) Math.pow(Math.max(0, Mth.m_14031_(t * (6.0f + prog * 10.0f))), 6);
        // Example: at prog 0.5 with beat 0 the veil alpha is 40 + 30 = 70, and at a full beat it
        // is 140; it is capped at 220 before being shifted into the top byte over the red colour.
        int veil = (int) (40 + 60 * prog + 70 * beat);
        g.m_280509_(0, 0, w, h, (Math.min(220, veil) << 24) | 0x8a0000);
        // The dark bands at top and bottom grow from 12% to 42% of the screen height, for example
        // 57 pixels when h = 480 at prog 0; the two calls swap colour order so the bands mirror
        // each other.
        int edge = (int) (h * (0.12f + 0.30f * prog));
        int alpha = ((int) (150 + 100 * prog)) << 24;
        g.m_280024_(0, 0, w, edge, alpha, 0x000000);
        g.m_280024_(0, h - edge, w, h, 0x000000, alpha);
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clears the client tables and the overdose end time so that state from one server does
        // not carry into the next session.
        SerumNet.LOOKS.clear();
        SerumNet.ANIMS.clear();
        SerumNet.overdoseEnd = 0;
        SHOWN.clear();
        SCALED.clear();
    }
}
