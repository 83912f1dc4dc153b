// Stand-in for Minecraft 1.20.1's RecipeManager (host): only the members this mod calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private Map<ResourceLocation, Recipe<?>> byName;

    public RecipeManager() {
    }

    public static Recipe<?> m_44045_(ResourceLocation id, JsonObject json) {
        if (!json.has("type")) throw new JsonSyntaxException("Missing type, expected to find a string");
        String type = json.get("type").getAsString();
        RecipeSerializer<?> serializer = BuiltInRegistries.f_256769_.m_7745_(new ResourceLocation(type));
        if (serializer == null) throw new JsonSyntaxException("Invalid or unsupported recipe type '" + type + "'");
        return serializer.m_6729_(id, json);
    }

    public void m_44024_(Iterable<Recipe<?>> recipes) {
        Map<ResourceLocation, Recipe<?>> map = new LinkedHashMap<>();
        for (Recipe<?> recipe : recipes) {
            if (map.put(recipe.m_6423_(), recipe) != null) throw new IllegalStateException("Duplicate recipe ignored with ID " + recipe.m_6423_());
        }
        this.byName = map;
    }

    private Map<ResourceLocation, Recipe<?>> recipes() {
        if (byName == null) {
            Map<ResourceLocation, Recipe<?>> map = new LinkedHashMap<>();
            for (Map.Entry<ResourceLocation, JsonObject> e : readRecipeFiles().entrySet()) {
                try {
                    map.put(e.getKey(), m_44045_(e.getKey(), e.getValue()));
                } catch (RuntimeException ignored) {
                    // A recipe that fails to parse is skipped, as the game does on reload.
                }
            }
            byName = map;
        }
        return byName;
    }

    public Collection<Recipe<?>> m_44051_() {
        return Collections.unmodifiableCollection(recipes().values());
    }

    public Optional<? extends Recipe<?>> m_44043_(ResourceLocation id) {
        return Optional.ofNullable(recipes().get(id));
    }

    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> List<T> m_44013_(RecipeType<T> type) {
        List<T> out = new ArrayList<>();
        for (Recipe<?> recipe : recipes().values()) if (recipe.m_6671_() == type) out.add((T) recipe);
        return out;
    }

    public <C extends Container, T extends Recipe<C>> Optional<T> m_44015_(RecipeType<T> type, C container, Level level) {
        for (T recipe : m_44013_(type)) if (recipe.m_5818_(container, level)) return Optional.of(recipe);
        return Optional.empty();
    }

    /**
     * An I/O or URI failure ends the whole scan and keeps only what was read so far, and a file
     * that read cannot parse is left out silently, where the game logs each file it cannot parse.
     */
    private static Map<ResourceLocation, JsonObject> readRecipeFiles() {
        Map<ResourceLocation, JsonObject> out = new LinkedHashMap<>();
        try {
            Enumeration<URL> roots = RecipeManager.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    Path base = Paths.get(root.toURI());
                    try (Stream<Path> namespaces = Files.list(base)) {
                        for (Path ns : namespaces.toList()) {
                            Path dir = ns.resolve("recipes");
                            if (!Files.isDirectory(dir)) continue;
                            try (Stream<Path> files = Files.walk(dir)) {
                                for (Path f : files.filter(p -> p.toString().endsWith(".json")).toList()) {
                                    String rel = dir.relativize(f).toString().replace('\\', '/');
                                    JsonObject json = read(f.toUri().toURL());
                                    if (json != null) out.put(new ResourceLocation(ns.getFileName().toString(), rel.substring(0, rel.length() - 5)), json);
                                }
                            }
                        }
                    }
                } else if ("jar".equals(root.getProtocol())) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    String prefix = root.toString().substring(0, root.toString().indexOf("!/") + 2);
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        String name = e.nextElement().getName();
                        String[] parts = name.split("/", 4);
                        if (parts.length == 4 && parts[0].equals("data") && parts[2].equals("recipes") && name.endsWith(".json")) {
                            JsonObject json = read(new URL(prefix + name));
                            if (json != null) out.put(new ResourceLocation(parts[1], parts[3].substring(0, parts[3].length() - 5)), json);
                        }
                    }
                }
            }
        } catch (Exception e) {
            return out;
        }
        return out;
    }

    private static JsonObject read(URL url) {
        try (InputStream in = url.openStream(); Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }
}
