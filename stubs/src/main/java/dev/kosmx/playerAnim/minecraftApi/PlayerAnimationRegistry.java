// Stand-in for playerAnimator's PlayerAnimationRegistry (host): only the members this mod calls.
package dev.kosmx.playerAnim.minecraftApi;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import net.minecraft.resources.ResourceLocation;

/** Animations are read from assets/<namespace>/player_animation/<path>.json, keyed by their "name". */
public final class PlayerAnimationRegistry {
    private static final Map<ResourceLocation, KeyframeAnimation> ANIMATIONS = new HashMap<>();

    private PlayerAnimationRegistry() {}

    public static KeyframeAnimation getAnimation(ResourceLocation id) {
        return ANIMATIONS.computeIfAbsent(id, PlayerAnimationRegistry::load);
    }

    /**
     * Parses only name, endTick and isLoop from a classpath file on the first request;
     * playerAnimator instead loads every animation, keyframes included, from resource packs when
     * resources are reloaded.
     */
    private static KeyframeAnimation load(ResourceLocation id) {
        String path = "assets/" + id.m_135827_() + "/player_animation/" + id.m_135815_() + ".json";
        try (InputStream in = PlayerAnimationRegistry.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return null;
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject emote = json.has("emote") ? json.getAsJsonObject("emote") : new JsonObject();
            int end = emote.has("endTick") ? emote.get("endTick").getAsInt() : 0;
            boolean loop = emote.has("isLoop") && emote.get("isLoop").getAsBoolean();
            String name = json.has("name") ? json.get("name").getAsString() : id.m_135815_();
            return name.equals(id.m_135815_()) ? new KeyframeAnimation(name, end, loop) : null;
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
