package com.dravoro.metromanlives;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import com.dravoro.metromanlives.chronicle.ModChronicle;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Groups the mod's items into sub-tabs hanging off the main MetroMan Lives tab.
 *
 * <p>The tab an item lands in is decided by which list its registered path appears in, and the order
 * within a tab follows that list ({@link #order}). Items are pulled out of the main tab and shown in
 * the sub-tabs instead; METRO items, items of other namespaces and unlisted paths matched by no list
 * stay behind only if they are METRO — our unlisted ids go to MEGAMIND, foreign ones stay in the main
 * tab. Each sub-tab also shows the main tab's display items.
 */
public final class ModTabs {
    /**
     * Static holder; never instantiated.
     */
    private ModTabs() {}

    /** The groups. METRO ⇒ keep in the main tab. */
    enum Cat { METRO, MEGAMIND, COPPER, ENGINEER, MISC }

    // ---- Ordering: every owned item, listed in the order it should read in its category ----

    private static final List<String> METRO = List.of(
            "mmtunic", "mmpants", "mmboots", "first_cape", "guitar", "key_to_the_city", "golden_pod", "metroman_pod",
            "mmjuice", "mmdandruff", "potato2", "infuser", "filled_infuser", "heart_of_justice",
            "ingot_of_justice", "metropoliton_ingot", "cracked_metropoliton_ingot", "fused_metropoliton_ingot",
            "metropoliton_fabric");

    /**
     * category() never checks this list. Any of our ids not in METRO, COPPER, ENGINEER or MISC
     * files under MEGAMIND, whether or not it is listed here. This list only sets the order within
     * the tab.
     */
    private static final List<String> MEGAMIND_ORDER = List.of(
            // Armour
            "megamind_head", "megamind_suit", "megamind_pants", "megamind_boots",
            "tighten_mask", "tighten_suit", "tighten_pants", "tighten_boots",
            "warsuit_helmet", "warsuit_chestplate", "warsuit_leggings", "warsuit_boots",
            // Gadgets, brainbots and spider bots
            "de_gun", "forget_me_stick", "holo_watch", "dehydrated_cube",
            "invisible_car_keys", "command_tablet", "megamind_invitation", "minion_fishbowl", "titan_serum",
            "escape_pod", "megamind_pod",
            "brainbot", "brainbot_hatchery",
            "scout_spider_bot", "web_spider_bot", "razor_spider_bot", "boom_spider_bot", "duster_spider_bot",
            "copper_spider_bot",
            // reanimation table + controller, then spawn eggs
            "reanimation_table", "reanimen_controller", "reanimen_standard_spawn_egg",
            "reanimen_tighten_spawn_egg", "reanimen_engineer_spawn_egg", "reanimen_mastermind_spawn_egg",
            // Mech parts
            "folded_copper_mech", "copper_mech_core", "mech_station", "mech_chassis", "mech_dome", "mech_arms",
            "mech_legs", "mech_grip_actuators", "mech_slam_servos",
            // Mech arms, pods, then components
            "mech_lazer_arm", "mech_cannon_arm", "mech_drill_arm", "mech_duster_arm", "mech_grapple_arm",
            "mech_shield_arm", "mech_tesla_arm",
            "mech_darts_pod", "mech_mortar_pod", "mech_smoke_pod",
            "drone_core", "thruster_core", "servo_motor",
            "targeting_computer", "lazer_emitter",
            // Satellites, death ray and lair
            "megamind_satellite", "relay_satellite", "mega_satellite", "mega_relay_satellite",
            "megamind_glasses", "satellite_core", "solar_wing",
            "satellite_launch_pad", "satellite_uplink",
            "death_ray_console", "death_ray_telescope", "solar_focus_lens",
            "lair_core", "lair_chair", "lair_door", "lair_light", "lair_screen",
            "titan_core", "titan_spawn_egg",
            "ingot_of_villainy", "megamind_fabric", "tighten_fabric");
    /**
     * category() checks METRO first, so a path that is in METRO and also in this list or a later
     * one stays in the main tab.
     */
    private static final List<String> COPPER = List.of(
            // Bombs
            "copper_grenade", "copper_gas_grenade", "copper_bomb", "compressed_copper_bomb",
            // Dart gun + its dart types
            "copper_dart_gun", "copper_dart", "compressed_copper_dart", "super_compressed_copper_dart",
            // Traps
            "net_launcher", "copper_net", "compressed_copper_net", "super_compressed_copper_net",
            "dust_net", "shock_net", "anchor_net",
            "copper_net_snare", "compressed_net_snare",
            "copper_cage_trap", "compressed_cage_trap", "super_compressed_cage_trap",
            "gas_cage_trap", "cage_capsule", "cage_dropper",
            "dust_sprayer",
            // Power scaling
            "copper_cell", "compressed_copper_cell", "super_compressed_copper_cell", "super_duper_copper_cell",
            // Components
            "copper_dynamo", "copper_heart", "copper_circuit", "copper_dust",
            // Materials
            "copper_shard", "patina_ingot", "cracked_patina_ingot", "fused_patina_ingot", "patina_plating",
            "copper_bars", "compressed_copper_bars", "super_compressed_copper_bars",
            "compressed_copper_block", "super_compressed_copper_block", "super_duper_compressed_copper_block");

    private static final List<String> ENGINEER = List.of(
            // Injectors
            "engineer_nanite_injector", "nanite_injector", "unstable_nanite_injector",
            // Gauntlets
            "nano_gauntlet_mk1", "nano_gauntlet_mk2", "nano_gauntlet_mk3",
            // Charges + canisters
            "nano_swarm_charge", "grey_goo_canister", "unstable_nanite_canister", "nanite_kill_switch",
            // Remote control
            "puppet_earpiece", "dampener_dart");

    private static final List<String> MISC = List.of(
            // Interactive blocks, then decor
            "assembly_basin", "spinner_head",
            "statue_marble", "statue_gold",
            "exhibit_case", "lore_plaque",
            "gilded_tile", "vault_door", "vault_wall", "vault_seal",
            // Curio
            "spray_can");

    private static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, "metromanlives");
    /**
     * This key is for the main tab registered below. sort() acts only on this tab's contents
     * event.
     */
    private static final ResourceKey<CreativeModeTab> MML_TAB = ResourceKey.m_135785_(
            Registries.f_279569_, new ResourceLocation("metromanlives", "metromanlives"));
    /** The main tab: the package listeners fill it, and sort() splits it into the sub-tabs. */
    public static final RegistryObject<CreativeModeTab> MAIN = TABS.register("metromanlives",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.metromanlives"))
                    .m_257737_(() -> new ItemStack(ModChronicle.KEY_TO_THE_CITY.get()))
                    .m_257652_());

    /** items to move out of the main tab, bucketed per sub-tab category (METRO is never keyed). */
    private static final Map<Cat, List<ItemStack>> MOVED = new EnumMap<>(Cat.class);

    /** Each sub-tab sorts after the previous one, starting after the main tab. Each has an icon and a
     *  title key to translate. */
    public static final RegistryObject<CreativeModeTab> MEGAMIND = tab("megamind", Cat.MEGAMIND,
            "de_gun", MML_TAB);
    public static final RegistryObject<CreativeModeTab> COPPER_TAB = tab("copper", Cat.COPPER,
            "copper_grenade", MEGAMIND.getKey());
    public static final RegistryObject<CreativeModeTab> ENGINEER_TAB = tab("engineer", Cat.ENGINEER,
            "nano_gauntlet_mk3", COPPER_TAB.getKey());
    public static final RegistryObject<CreativeModeTab> MISC_TAB = tab("misc", Cat.MISC,
            "assembly_basin", ENGINEER_TAB.getKey());

    private static RegistryObject<CreativeModeTab> tab(String name, Cat cat, String icon,
                                                        ResourceKey<CreativeModeTab> after) {
        return TABS.register(name, () -> CreativeModeTab.builder()
                .m_257941_(Component.m_237115_("itemGroup.metromanlives." + name))
                .withTabsBefore(after)
                .m_257737_(() -> {
                    // An unknown icon path resolves to an empty stack, and a fallback vanilla item
                    // is shown in its place.
                    var s = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(
                            new ResourceLocation("metromanlives", icon)));
                    return s.m_41619_() ? new ItemStack(Items.f_151052_) : s;
                })
                .m_257501_((params, out) -> {
                    // Build the main tab first so MOVED is filled by its contents event.
                    var mml = BuiltInRegistries.f_279662_.m_6246_(MML_TAB);
                    if (mml != null) mml.m_269498_(params);
                    // A category with no items shows only an empty list.
                    out.m_246601_(MOVED.getOrDefault(cat, List.of()));
                })
                .m_257652_());
    }

    public static void register(IEventBus modBus) {
        TABS.register(modBus);
        // LOWEST → runs after the other subscribers, so the contents are complete by the time we split
        // and sort them.
        modBus.addListener(EventPriority.LOWEST, ModTabs::sort);
    }

    // ---- sort: split+order into the categories ----

    private static List<String> order(Cat cat) {
        // The switch is exhaustive over Cat, so any new constant needs a case here or this will
        // not compile.
        return switch (cat) {
            case METRO -> METRO;
            case MEGAMIND -> MEGAMIND_ORDER;
            case COPPER -> COPPER;
            case ENGINEER -> ENGINEER;
            case MISC -> MISC;
        };
    }

    /**
     * Returns null for any other namespace, so foreign items never match a list and always stay in
     * the main tab.
     */
    private static String path(ItemStack s) {
        var k = BuiltInRegistries.f_257033_.m_7981_(s.m_41720_());
        return MetroManLives.MOD_ID.equals(k.m_135827_()) ? k.m_135815_() : null;
    }

    /** The category an item belongs in — METRO (stay in the main tab, also for items that aren't ours)
     *  or a sub-tab category. Our unlisted ids file under MEGAMIND. */
    private static Cat category(ItemStack s) {
        var p = path(s);
        if (p == null) return Cat.METRO;
        if (METRO.contains(p)) return Cat.METRO;
        if (COPPER.contains(p)) return Cat.COPPER;
        if (ENGINEER.contains(p)) return Cat.ENGINEER;
        if (MISC.contains(p)) return Cat.MISC;
        return Cat.MEGAMIND;
    }

    private static int rank(Cat cat, ItemStack s) {
        var p = path(s);
        // Unlisted paths rank MAX_VALUE and sort last. List.sort is stable, so they keep their
        // incoming relative order.
        int i = p == null ? -1 : order(cat).indexOf(p);
        return i < 0 ? Integer.MAX_VALUE : i;
    }

    private static void sort(BuildCreativeModeTabContentsEvent event) {
        // This listener hears every tab's event, including vanilla ones; only the main tab is
        // split.
        if (!event.getTabKey().equals(MML_TAB)) return;
        // MOVED is cleared first so that repeated builds of the main tab do not append duplicates.
        MOVED.clear();
        // Take every entry out; METRO ones are re-added in order below, the rest go to their sub-tab.
        var all = new ArrayList<Map.Entry<ItemStack, CreativeModeTab.TabVisibility>>();
        // The entries are copied before removal so the collection being iterated is not modified
        // mid-loop.
        for (var e : event.getEntries()) all.add(Map.entry(e.getKey(), e.getValue()));
        all.forEach(e -> event.getEntries().remove(e.getKey()));

        var metro = new ArrayList<Map.Entry<ItemStack, CreativeModeTab.TabVisibility>>();
        for (var e : all) {
            var cat = category(e.getKey());
            // Only METRO entries keep their visibility value. Moved items are stored as bare
            // stacks.
            if (cat == Cat.METRO) metro.add(e);                                       // -> main tab
            else MOVED.computeIfAbsent(cat, k -> new ArrayList<>()).add(e.getKey()); // -> its sub-tab
        }

        // Main tab: METRO items in list order, unlisted last.
        metro.sort(Comparator.comparingInt(e -> rank(Cat.METRO, e.getKey())));
        // The METRO items are re-added with the visibility they arrived with.
        metro.forEach(e -> event.m_246267_(e.getKey(), e.getValue()));

        // Each sub-tab: its own items in its list order.
        MOVED.forEach((cat, items) -> items.sort(Comparator.comparingInt(s -> rank(cat, s))));
    }
}
