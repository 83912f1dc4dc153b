// Stand-in for Minecraft 1.20.1's ServerAdvancementManager (host): only the members this mod calls.
package net.minecraft.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerAdvancementManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServerAdvancementManager.class);
    private final Map<ResourceLocation, Optional<Advancement>> advancements = new HashMap<>();

    @Nullable
    public Advancement m_136041_(ResourceLocation id) {
        // Reads an advancement from the classpath on first request and caches the result, a miss
        // included, where the game builds every advancement when data loads.
        Optional<Advancement> known = advancements.get(id);
        if (known == null) {
            known = Optional.ofNullable(load(id));
            advancements.put(id, known);
        }
        return known.orElse(null);
    }

    @Nullable
    private Advancement load(ResourceLocation id) {
        String path = "data/" + id.m_135827_() + "/advancements/" + id.m_135815_() + ".json";
        InputStream in = ServerAdvancementManager.class.getClassLoader().getResourceAsStream(path);
        if (in == null) return null;
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            Advancement parent = null;
            // A parent that fails to load leaves this advancement as a root here, where the game
            // drops an advancement whose parent is missing.
            if (json.has("parent")) parent = m_136041_(new ResourceLocation(json.get("parent").getAsString()));
            Set<String> criteria = new LinkedHashSet<>(json.getAsJsonObject("criteria").keySet());
            String[][] requirements;
            if (json.has("requirements")) {
                JsonArray outer = json.getAsJsonArray("requirements");
                requirements = new String[outer.size()][];
                for (int i = 0; i < requirements.length; i++) {
                    JsonArray inner = outer.get(i).getAsJsonArray();
                    requirements[i] = new String[inner.size()];
                    for (int j = 0; j < inner.size(); j++) requirements[i][j] = inner.get(j).getAsString();
                }
            } else {
                requirements = new String[criteria.size()][];
                int i = 0;
                for (String c : criteria) requirements[i++] = new String[]{c};
            }
            return new Advancement(id, parent, criteria, requirements);
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Parsing error loading advancement {}", id, e);
            return null;
        }
    }
}
