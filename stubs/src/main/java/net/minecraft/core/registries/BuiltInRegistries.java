// Stand-in for Minecraft 1.20.1's BuiltInRegistries (host): only the members this mod calls.
package net.minecraft.core.registries;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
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
import java.util.Enumeration;
import java.util.List;
import java.util.function.Supplier;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public final class BuiltInRegistries {
    public static final Registry<Registry<?>> f_257047_ = new MappedRegistry<>(ResourceKey.m_135788_(new ResourceLocation("minecraft", "root")));

    public static final DefaultedRegistry<Block> f_256975_ = registerDefaulted(Registries.f_256747_, "air", () -> Blocks.f_50016_);
    public static final DefaultedRegistry<Item> f_257033_ = registerDefaulted(Registries.f_256913_, "air", () -> Items.f_41852_);
    public static final DefaultedRegistry<EntityType<?>> f_256780_ = registerDefaulted(Registries.f_256939_, "pig", () -> EntityType.f_20510_);
    public static final Registry<BlockEntityType<?>> f_257049_ = register(key("block_entity_type"));
    public static final Registry<Attribute> f_256951_ = register(key("attribute"));
    public static final Registry<MenuType<?>> f_256818_ = register(key("menu"));
    public static final Registry<ParticleType<?>> f_257034_ = register(key("particle_type"));
    public static final Registry<RecipeSerializer<?>> f_256769_ = register(key("recipe_serializer"));
    public static final Registry<RecipeType<?>> f_256990_ = register(key("recipe_type"));
    public static final Registry<SoundEvent> f_256894_ = register(key("sound_event"));
    public static final Registry<MobEffect> f_256974_ = register(key("mob_effect"));
    public static final Registry<CreativeModeTab> f_279662_ = register(Registries.f_279569_);
    public static final Registry<StructureType<?>> f_256763_ = register(Registries.f_256938_);
    public static final Registry<StructurePieceType> f_257014_ = register(Registries.f_256786_);
    public static final Registry<PoiType> f_256941_ = register(Registries.f_256805_);

    private BuiltInRegistries() {}

    private static <T> ResourceKey<Registry<T>> key(String name) {
        return ResourceKey.m_135788_(new ResourceLocation("minecraft", name));
    }

    private static <T> Registry<T> register(ResourceKey<? extends Registry<T>> key) {
        MappedRegistry<T> registry = new MappedRegistry<>(key);
        Registry.m_122961_(f_257047_, key.m_135782_(), registry);
        return registry;
    }

    private static <T> DefaultedRegistry<T> registerDefaulted(ResourceKey<? extends Registry<T>> key, String defaultKey, Supplier<T> defaultValue) {
        DefaultedMappedRegistry<T> registry = new DefaultedMappedRegistry<>(defaultKey, key, defaultValue);
        Registry.m_122961_(f_257047_, key.m_135782_(), registry);
        return registry;
    }

    private static final String[][] VANILLA_DAMAGE_TYPES = {
            {"in_fire", "inFire", "0.1"}, {"lightning_bolt", "lightningBolt", "0.1"}, {"on_fire", "onFire", "0.0"},
            {"lava", "lava", "0.1"}, {"hot_floor", "hotFloor", "0.1"}, {"in_wall", "inWall", "0.0"},
            {"cramming", "cramming", "0.0"}, {"drown", "drown", "0.0"}, {"starve", "starve", "0.0"},
            {"cactus", "cactus", "0.1"}, {"fall", "fall", "0.0"}, {"fly_into_wall", "flyIntoWall", "0.0"},
            {"fell_out_of_world", "outOfWorld", "0.0"}, {"generic", "generic", "0.0"}, {"magic", "magic", "0.0"},
            {"wither", "wither", "0.0"}, {"dragon_breath", "dragonBreath", "0.0"}, {"dry_out", "dryout", "0.1"},
            {"sweet_berry_bush", "sweetBerryBush", "0.1"}, {"freeze", "freeze", "0.0"},
            {"stalagmite", "stalagmite", "0.0"}, {"falling_block", "fallingBlock", "0.1"},
            {"falling_anvil", "anvil", "0.1"}, {"falling_stalactite", "fallingStalactite", "0.1"},
            {"sting", "sting", "0.1"}, {"mob_attack", "mob", "0.1"}, {"mob_attack_no_aggro", "mob", "0.1"},
            {"player_attack", "player", "0.1"}, {"arrow", "arrow", "0.1"}, {"trident", "trident", "0.1"},
            {"mob_projectile", "mob", "0.1"}, {"fireworks", "fireworks", "0.1"}, {"fireball", "fireball", "0.1"},
            {"unattributed_fireball", "onFire", "0.1"}, {"wither_skull", "witherSkull", "0.1"},
            {"thrown", "thrown", "0.1"}, {"indirect_magic", "indirectMagic", "0.0"}, {"thorns", "thorns", "0.1"},
            {"explosion", "explosion", "0.1"}, {"player_explosion", "explosion.player", "0.1"},
            {"sonic_boom", "sonic_boom", "0.0"}, {"bad_respawn_point", "badRespawnPoint", "0.1"},
            {"outside_border", "outsideBorder", "0.0"}, {"generic_kill", "genericKill", "0.0"}};

    private static final String[][] VANILLA_DAMAGE_TYPE_TAGS = {
            {"is_fire", "in_fire", "on_fire", "lava", "hot_floor", "unattributed_fireball", "fireball"},
            {"bypasses_invulnerability", "fell_out_of_world", "generic_kill"}};

    static {
        // Minecraft keeps damage types in a data-driven registry loaded with the world's data
        // packs, not in this class; here they are built at class load and put in the root
        // registry.
        MappedRegistry<DamageType> damageTypes = new MappedRegistry<>(Registries.f_268580_);
        bootstrapDamageTypes(damageTypes);
        Registry.m_122961_(f_257047_, Registries.f_268580_.m_135782_(), damageTypes);
    }

    /**
     * Built-in rows go in first, so a data-pack file with the same id then rebinds that entry
     * through MappedRegistry.register; files lacking message_id are skipped and a missing
     * exhaustion becomes 0.
     */
    private static void bootstrapDamageTypes(MappedRegistry<DamageType> registry) {
        for (String[] t : VANILLA_DAMAGE_TYPES) {
            Registry.m_122961_(registry, new ResourceLocation("minecraft", t[0]), new DamageType(t[1], Float.parseFloat(t[2])));
        }
        for (String[] data : findDataFiles("damage_type")) {
            JsonObject json = readJson(data[2]);
            if (json == null || !json.has("message_id")) continue;
            float exhaustion = json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0.0F;
            Registry.m_122961_(registry, new ResourceLocation(data[0], data[1]), new DamageType(json.get("message_id").getAsString(), exhaustion));
        }
        // Only these two hard-coded tags are bound here; each listed id found in the registry gets
        // the tag appended, and absent ids are skipped.
        for (String[] tag : VANILLA_DAMAGE_TYPE_TAGS) {
            TagKey<DamageType> key = TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", tag[0]));
            for (int i = 1; i < tag.length; i++) {
                ResourceKey<DamageType> member = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", tag[i]));
                registry.m_203636_(member).ifPresent(ref -> {
                    List<TagKey<DamageType>> tags = new ArrayList<>(ref.m_203616_().toList());
                    tags.add(key);
                    ref.m_205769_(tags);
                });
            }
        }
    }

    /** Binds the tags of the data packs (data/<ns>/tags/<dir>/*.json) to the registry's entries, as a server's data load does. */
    public static <T> void bindDataTags(Registry<T> registry, String dir) {
        // Files for the same tag id from every root are merged and a replace flag is never read,
        // whereas Minecraft's tag loading honours replace; object entries contribute only their
        // id.
        java.util.Map<ResourceLocation, List<String>> values = new java.util.HashMap<>();
        for (String[] data : findDataFiles("tags/" + dir)) {
            JsonObject json = readJson(data[2]);
            if (json == null || !json.has("values")) continue;
            List<String> list = values.computeIfAbsent(new ResourceLocation(data[0], data[1]), k -> new ArrayList<>());
            for (com.google.gson.JsonElement v : json.getAsJsonArray("values"))
                list.add(v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString());
        }
        for (ResourceLocation tag : values.keySet()) {
            TagKey<T> key = TagKey.m_203882_(registry.m_123023_(), tag);
            for (ResourceLocation id : tagMembers(values, tag, new java.util.HashSet<>())) {
                registry.m_203636_(ResourceKey.m_135785_(registry.m_123023_(), id)).ifPresent(ref -> {
                    List<TagKey<T>> tags = new ArrayList<>(ref.m_203616_().toList());
                    if (!tags.contains(key)) tags.add(key);
                    ref.m_205769_(tags);
                });
            }
        }
    }

    /**
     * The seen set is shared across the recursion, so a cycle such as #a listing #b listing #a
     * ends instead of recursing forever; references to unknown tags yield nothing.
     */
    private static java.util.Set<ResourceLocation> tagMembers(java.util.Map<ResourceLocation, List<String>> values, ResourceLocation tag, java.util.Set<ResourceLocation> seen) {
        java.util.Set<ResourceLocation> out = new java.util.LinkedHashSet<>();
        if (!seen.add(tag)) return out;
        for (String v : values.getOrDefault(tag, List.of())) {
            if (v.startsWith("#")) out.addAll(tagMembers(values, new ResourceLocation(v.substring(1)), seen));
            else out.add(new ResourceLocation(v));
        }
        return out;
    }

    /**
     * Each result is {namespace, path without .json, URL}; for dir tags/damage_type the jar entry
     * data/minecraft/tags/damage_type/is_fire.json gives {minecraft, is_fire, jar URL}. An
     * exception ends the scan and returns what was found so far.
     */
    private static List<String[]> findDataFiles(String dir) {
        List<String[]> out = new ArrayList<>();
        try {
            Enumeration<URL> roots = BuiltInRegistries.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    Path base = Paths.get(root.toURI());
                    try (Stream<Path> namespaces = Files.list(base)) {
                        for (Path ns : namespaces.toList()) {
                            Path d = ns.resolve(dir);
                            if (!Files.isDirectory(d)) continue;
                            try (Stream<Path> files = Files.walk(d)) {
                                for (Path f : files.filter(p -> p.toString().endsWith(".json")).toList()) {
                                    String rel = d.relativize(f).toString().replace('\\', '/');
                                    out.add(new String[]{ns.getFileName().toString(), rel.substring(0, rel.length() - 5), f.toUri().toString()});
                                }
                            }
                        }
                    }
                } else if ("jar".equals(root.getProtocol())) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    String jarUrl = root.toString().substring(0, root.toString().indexOf("!/") + 2);
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        String name = e.nextElement().getName();
                        String[] parts = name.split("/", 4);
                        if (parts.length == 4 && parts[0].equals("data") && (parts[2] + "/" + parts[3]).startsWith(dir + "/") && name.endsWith(".json")) {
                            String rel = (parts[2] + "/" + parts[3]).substring(dir.length() + 1);
                            out.add(new String[]{parts[1], rel.substring(0, rel.length() - 5), jarUrl + name});
                        }
                    }
                }
            }
        } catch (Exception e) {
            return out;
        }
        return out;
    }

    private static JsonObject readJson(String url) {
        try (InputStream in = new URL(url).openStream(); Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
