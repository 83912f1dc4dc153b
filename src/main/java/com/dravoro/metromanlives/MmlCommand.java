/*
 * Builds the /mml command tree and its testkit handler, which turns the hard-coded KITS table into
 * ready-made storage boxes. KITS is filled once in the static initializer. The register method
 * reads its keys to build the area suggestions, and testkit resolves each entry against the Forge
 * item registry at run time, so an id that does not resolve is reported instead of failing the
 * command. Each area's resolved stacks are packed 27 per box, stored as block-entity data on the
 * box item, and handed to the calling player. Other systems contribute their own subcommand nodes,
 * which are attached under the same root.
 */
package com.dravoro.metromanlives;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.dravoro.metromanlives.chronicle.Reputation;
import com.dravoro.metromanlives.hero.Identity;
import com.dravoro.metromanlives.museum.MuseumCommand;
import com.dravoro.metromanlives.safety.WorldSafety;
import com.dravoro.metromanlives.scheme.SchemeCommand;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The {@code /mml} admin command (op level 2).
 *
 * <ul>
 *   <li>{@code /mml testkit <area>} — hand the caller a storage box pre-loaded with that area's test
 *       loadout, split over several boxes only if it overflows; {@code all} gives every area.</li>
 *   <li>Subcommands from Reputation, WorldSafety, Identity, MuseumCommand and SchemeCommand.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "metromanlives")
public final class MmlCommand {
    private MmlCommand() {}

    /**
     * Test kits per area: {@code id} is an item id (no namespace = {@code metromanlives:});
     * {@code *N} sets the count and defaults to 1.
     */
    private static final Map<String, String[]> KITS = new LinkedHashMap<>();

    static {
        // Insertion order into this LinkedHashMap sets the order of the suggestions, of the area
        // list in the error message, and of the boxes handed out for all. For example,
        // "copper_dart*16" becomes id metromanlives:copper_dart with count 16, while
        // "minecraft:milk_bucket" keeps its namespace and gets count 1.
        KITS.put("copper", new String[]{
                // The Copper Bombs
                "copper_grenade*8", "copper_gas_grenade*8", "copper_bomb*4",
                "compressed_copper_bomb*4",
                // The Dart Launcher
                "copper_dart_gun", "copper_dart*16", "compressed_copper_dart*16", "super_compressed_copper_dart*16",
                // The Dust Sprayer
                "dust_sprayer", "copper_dust*32",
                "minecraft:milk_bucket"});
        KITS.put("traps", new String[]{
                // Net Launcher + nets
                "net_launcher", "copper_net*8", "compressed_copper_net*8", "super_compressed_copper_net*8",
                "shock_net*8", "dust_net*8", "anchor_net*8", "copper_net_snare*4", "compressed_net_snare*4",
                // Cage Dropper + cages
                "copper_cage_trap*2", "compressed_cage_trap*2", "super_compressed_cage_trap*2",
                "gas_cage_trap*2", "cage_dropper*2",
                "cage_capsule*8",
                "minecraft:shears"});
        KITS.put("mech", new String[]{
                // Building the Copper Mech
                "copper_mech_core", "mech_station", "copper_cell", "compressed_copper_cell",
                "super_compressed_copper_cell", "super_duper_copper_cell",
                // Arms
                "mech_cannon_arm", "mech_grapple_arm", "mech_tesla_arm", "mech_drill_arm",
                "mech_shield_arm", "mech_duster_arm", "mech_lazer_arm",
                // Pods
                "mech_darts_pod", "mech_mortar_pod", "mech_smoke_pod",
                "patina_plating*16", "copper_dust*32", "copper_dart*16", "minecraft:coal_block*16",
                "minecraft:lightning_rod"});
        KITS.put("megamind", new String[]{
                "escape_pod", "de_gun", "dehydrated_cube", "brainbot*12", "forget_me_stick",
                "minion_fishbowl", "invisible_car_keys",
                "titan_serum*4", "holo_watch",
                // Spider-Bots
                "scout_spider_bot*3", "razor_spider_bot*3", "web_spider_bot*3",
                "copper_spider_bot*3", "boom_spider_bot*3", "duster_spider_bot*3", "infuser"});
        KITS.put("nano", new String[]{
                // Gauntlets
                "nano_gauntlet_mk1", "nano_gauntlet_mk2", "nano_gauntlet_mk3",
                // Nanite charges
                "nano_swarm_charge*8", "grey_goo_canister*8", "unstable_nanite_canister*4",
                // The kill switch
                "nanite_kill_switch",
                // Materials
                "minecraft:stone*64", "minecraft:oak_planks*64"});
        KITS.put("engineer", new String[]{
                "unstable_nanite_injector",
                "nanite_injector",
                "engineer_nanite_injector",
                "puppet_earpiece", "dampener_dart*16", "copper_dart_gun", "infuser", "nanite_kill_switch"});
        KITS.put("satellites", new String[]{
                "megamind_satellite*3", "satellite_launch_pad", "satellite_uplink",
                "lair_core", "solar_wing*2",
                "satellite_core", "relay_satellite*2", "mega_satellite", "mega_relay_satellite",
                "megamind_glasses"});
        KITS.put("metroman", new String[]{
                "golden_pod", "filled_infuser", "infuser", "mmjuice*4",
                "compressed_copper_block*4", "super_compressed_copper_block*2", "super_duper_compressed_copper_block",
                "minecraft:copper_block*4", "minecraft:raw_copper*8",
                "minecraft:milk_bucket"});
        KITS.put("assembler", new String[]{
                // Basic kit
                "assembly_basin", "spinner_head",
                // Circuits
                "copper_circuit*8", "palladium:quartz_circuit*8", "palladium:lead_circuit*8",
                "fsang:iron_circuit*8", "fsang:golden_circuit*8"});
        KITS.put("titan", new String[]{
                "titan_spawn_egg", "titan_serum*4",
                "minecraft:villager_spawn_egg*2",
                "copper_dart_gun", "copper_dart*16", "compressed_copper_dart*16", "super_compressed_copper_dart*16",
                "dust_sprayer", "copper_dust*16", "net_launcher", "copper_net*8",
                "titan_core"});
        KITS.put("scheme", new String[]{
                "megamind_invitation", "command_tablet",
                // Lair
                "brainbot_hatchery", "lair_core", "lair_chair", "lair_screen*8", "lair_light*16", "lair_door*9",
                "brainbot*12",
                // The spider bots
                "copper_spider_bot*3", "boom_spider_bot*3",
                "duster_spider_bot*3",
                "minecraft:copper_ingot*32", "minecraft:redstone*16"});
        // Listing the same id twice, as with minecraft:copper_block*64 here, yields two separate
        // stacks that fill two slots.
        KITS.put("deathray", new String[]{
                "death_ray_telescope", "death_ray_console",
                "solar_focus_lens",
                // Building blocks
                "minecraft:copper_block*64", "compressed_copper_block*32", "minecraft:glass*16",
                "minecraft:copper_block*64"});
        KITS.put("reanimen", new String[]{
                "reanimation_table", "reanimen_controller",
                // Spawn eggs
                "reanimen_standard_spawn_egg", "reanimen_mastermind_spawn_egg",
                "minecraft:rotten_flesh*64", "minecraft:bone*8", "copper_circuit*2",
                "minecraft:iron_chestplate", "titan_serum", "palladium:quartz_circuit*2",
                "unstable_nanite_injector", "minecraft:stonecutter*2", "ingot_of_villainy", "minecraft:lever"});
    }

    /**
     * Runs on each RegisterCommandsEvent, and the tree is rebuilt from KITS every time, so a new
     * area key shows up in suggestions and is accepted by testkit with no other change.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // "all" is appended only to the suggestion list, not to KITS, and testkit treats it as a
        // keyword. Suggestions do not restrict input, so any other word still reaches testkit and
        // is rejected there.
        List<String> areas = new ArrayList<>(KITS.keySet());
        areas.add("all");

        // The requires predicate sits on the root literal, so it gates testkit and every nested
        // subcommand alike.
        event.getDispatcher().register(
                Commands.m_82127_("mml")
                        .requires(s -> s.m_6761_(2))
                        .then(Commands.m_82127_("testkit")
                                .then(Commands.m_82129_("area", StringArgumentType.word())
                                        .suggests((c, b) -> SharedSuggestionProvider.m_82970_(areas, b))
                                        .executes(MmlCommand::testkit)))
                // Other systems' subcommands nest under /mml too.
                .then(Reputation.command())
                .then(WorldSafety.command())
                .then(Identity.command())
                .then(MuseumCommand.command())
                .then(SchemeCommand.raid())
                .then(SchemeCommand.lair()));
    }

    /** Fill a fresh box with the area's kit and hand it over; split only if it overflows. */
    private static int testkit(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().m_81375_();
        String area = StringArgumentType.getString(c, "area");
        // Built before validation; for an unknown area this single-element list is never used,
        // because the check below returns first.
        List<String> names = area.equals("all") ? new ArrayList<>(KITS.keySet()) : List.of(area);
        if (!area.equals("all") && !KITS.containsKey(area)) {
            c.getSource().m_81352_(Component.m_237113_(
                    "No test kit called '" + area + "'. Try: " + String.join(", ", KITS.keySet()) + ", all"));
            // Zero is the command result for an unknown area; success returns the number of boxes
            // given.
            return 0;
        }

        // boxes totals across all areas. missing gathers ids across all areas once per occurrence,
        // so with all an id that sits in several kits (palladium:quartz_circuit is in both
        // assembler and reanimen) can be listed more than once.
        int boxes = 0;
        List<String> missing = new ArrayList<>();
        for (String name : names) {
            List<ItemStack> stacks = new ArrayList<>();
            for (String entry : KITS.get(name)) {
                String[] parts = entry.split("\\*");
                // Only ids without a colon get the metromanlives namespace. Anything containing a
                // colon passes through unchanged, so entries for other mods resolve against those
                // mods.
                String id = parts[0].contains(":") ? parts[0] : "metromanlives:" + parts[0];
                Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(id));
                // A null lookup, or the Items constant checked here, counts as not found. The id
                // is recorded and the entry skipped, so one absent item does not abort the rest of
                // the kit.
                if (item == null || item == Items.f_41852_) { missing.add(id); continue; }
                // The count is parsed only after the lookup succeeds; non-numeric text after the
                // asterisk would throw NumberFormatException out of the command.
                int count = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
                // Math.min caps the requested count at the per-item value read from the item. For
                // example, *64 on an item reporting 16 gives one stack of 16, not several stacks.
                stacks.add(new ItemStack(item, Math.min(count, item.m_41459_())));
            }
            // A box has 27 slots; spill into as many boxes as the loadout needs.
            int start = 0;
            int part = 1;
            // If every entry of an area was missing, stacks is empty, this loop does not run, and
            // that area yields no box.
            while (start < stacks.size()) {
                NonNullList<ItemStack> slots = NonNullList.m_122780_(27, ItemStack.f_41583_);
                // Copies the window from start up to start+27, clipped to the list end, into slots
                // 0 to 26. For example, 30 stacks give a first box holding stacks 0–26 and a
                // second box holding stacks 27–29 in slots 0–2; the other slots keep the constant
                // empty stack.
                for (int i = start; i < Math.min(start + 27, stacks.size()); i++) {
                    slots.set(i - start, stacks.get(i));
                }
                CompoundTag tag = new CompoundTag();
                // The serialized slots go under BlockEntityTag, the key Minecraft reads to restore
                // a block entity's contents when the item is placed, so the placed box opens
                // already filled.
                ContainerHelper.m_18973_(tag, slots);
                ItemStack box = new ItemStack(Items.f_42267_);
                box.m_41700_("BlockEntityTag", tag);
                // The part number is added only when the area needs more than one box. A single
                // box reads "Test kit: mech", while an overflowing area gives "Test kit: <area>
                // 1", "Test kit: <area> 2" and so on.
                box.m_41714_(Component.m_237113_("Test kit: " + name + (stacks.size() > 27 ? " " + part : "")));
                // When the first inventory call returns false, the box is passed to the second
                // call instead; boxes counts it either way.
                if (!player.m_150109_().m_36054_(box)) player.m_36176_(box, false);
                boxes++;
                start += 27;
                part++;
            }
        }
        // Copied into an effectively final local because the feedback lambda cannot capture boxes,
        // which the loop reassigns.
        int given = boxes;
        c.getSource().m_288197_(() -> Component.m_237113_("Gave " + given + " test kit box(es)."), false);
        // The skipped-id report is a separate message, sent only when something was missing. The
        // boxes already given are kept.
        if (!missing.isEmpty()) {
            c.getSource().m_288197_(
                    () -> Component.m_237113_("Not found (skipped): " + String.join(", ", missing)), false);
        }
        // The command result is the box count, which can be zero for a known area whose items were
        // all missing.
        return boxes;
    }
}
