package com.dravoro.metromanlives.metro;

import com.dravoro.metromanlives.MetroManLives;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Ease;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

/**
 * Thin wrapper over Player Animation Lib. Exactly one named pose plays on each
 * player at a time; show(null) stops it. Repeated calls with the same pose are
 * ignored, so callers can call it every tick.
 */
public final class MetroAnims {

    public static final String BREATH_INHALE = "super_breath_inhale";
    public static final String BREATH_BLOW = "super_breath_blow";
    public static final String COUGH = "super_breath_cough";
    public static final String CARRY = "carry_overhead";
    public static final String THROW = "carry_throw";
    public static final String GUITAR_HOLD = "guitar_hold";
    public static final String GUITAR_STRUM = "guitar_strum";

    /**
     * Weak keys let a player who leaves or respawns as a new object drop out of both maps without
     * explicit cleanup; the two maps are read and written only from the tick that calls show().
     */
    private static final Map<AbstractClientPlayer, ModifierLayer<IAnimation>> LAYERS = new WeakHashMap<>();
    private static final Map<AbstractClientPlayer, String> PLAYING = new WeakHashMap<>();
    /**
     * Once set, this is never cleared, so every later show() call returns at once until the game
     * restarts.
     */
    private static boolean failed;

    private MetroAnims() {
    }

    /**
     * Returns the last requested pose name, which may be a name whose animation was missing and so
     * never played.
     */
    public static String current(AbstractClientPlayer p) {
        return PLAYING.get(p);
    }

    /** Plays the named pose on the player, or stops any pose when the name is null. */
    public static void show(AbstractClientPlayer p, String name, int fadeTicks) {
        // Dedupe on the requested name, not on what is visibly playing: a null request on a player
        // with no entry matches and returns here.
        if (failed || Objects.equals(PLAYING.get(p), name)) {
            return;
        }
        try {
            ModifierLayer<IAnimation> layer = LAYERS.get(p);
            // Stopping needs no layer if none was ever created.
            if (layer == null) {
                if (name == null) {
                    return;
                }

                // The player's own pose layer, created on first use.
                layer = new ModifierLayer<>();
                // Priority 1200 places this layer relative to other mods' layers on the same
                // player; the layer is created once and reused for every later pose.
                PlayerAnimationAccess.getPlayerAnimLayer(p).addAnimLayer(1200, layer);
                LAYERS.put(p, layer);
            }

            KeyframeAnimationPlayer animation = null;
            if (name != null) {
                // A missing animation is logged once and remembered, so it is not looked up again.
                KeyframeAnimation data = PlayerAnimationRegistry.getAnimation(
                        new ResourceLocation("metromanlives", name));
                if (data == null) {
                    MetroManLives.LOGGER.warn("[MetroAnims] No player animation metromanlives:{}", name);
                    // Recording the name makes the dedupe check above swallow further requests for
                    // it, so the warning appears once per player until the pose changes.
                    PLAYING.put(p, name);
                    return;
                }
                animation = new KeyframeAnimationPlayer(data);
            }

            // A null animation fades the current pose out; a zero or negative fade is raised to 1
            // tick.
            layer.replaceAnimationWithFade(AbstractFadeModifier.standardFadeIn(Math.max(1, fadeTicks),
                    Ease.INOUTSINE), animation);
            if (name == null) {
                // Removing the entry means a later null request matches null and is skipped.
                PLAYING.remove(p);
            } else {
                PLAYING.put(p, name);
            }
        } catch (Throwable t) {
            // Any failure of the library turns poses off for the rest of the session.
            failed = true;
            MetroManLives.LOGGER.error("[MetroAnims] player-animation-lib call failed; Metro Man poses are off for this session", t);
        }
    }

    /** True when the player has no active pose. */
    public static boolean finished(AbstractClientPlayer p) {
        ModifierLayer<IAnimation> layer = LAYERS.get(p);
        // A layer whose animation ended on its own reports inactive even though PLAYING still
        // names the pose.
        return layer == null || !layer.isActive();
    }
}
