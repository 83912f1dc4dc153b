/*
 * Adds JEI information pages for the Assembly Basin, Spinner Head and Mech Station, and, when
 * Create is loaded, for the copper dynamo and dust sprayer. JEI finds the class through its plugin
 * annotation, identifies it by getPluginUid and then calls registerRecipes. registerRecipes hands
 * each item and its page texts to info, which wraps every page as a literal text component and
 * registers them together against one stack of that item.
 */
package com.dravoro.metromanlives.compat;

import com.dravoro.metromanlives.assembler.ModAssembler;
import com.dravoro.metromanlives.station.ModStation;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registers JEI ingredient info pages for the mod's machines and tools. The Create-only items
 * get their pages only when Create is loaded.
 */
@JeiPlugin
public class MmlJeiInfo implements IModPlugin {
    /**
     * Fixed id returned by getPluginUid; JEI tells plugins apart by it, so it has to stay constant
     * and unique.
     */
    private static final ResourceLocation UID = new ResourceLocation("metromanlives", "info");

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerRecipes(IRecipeRegistration reg) {
        // Each string after the item becomes one page of that item's info panel, in argument
        // order.
        info(reg, ModAssembler.BASIN_ITEM.get(),
                "The Assembly Basin is a round golden table on a glass ramp. Placing it needs a "
                        + "clear circle about 7 blocks across; the table in the middle is 3 x 3 and 2 tall.",
                "It only works with a Spinner Head hanging 10 to 18 blocks straight above its "
                        + "centre, under a ceiling block, with open air between.",
                "Hold the Basin to see a hologram of the space it takes. Right-click an unbuilt "
                        + "Basin to project where the Spinner Head and its ceiling go. Load "
                        + "ingredients, then start it from its screen or with redstone.",
                "With Create: turn the Spinner Head with a shaft and it spins up twice as fast.");

        info(reg, ModAssembler.SPINNER_HEAD_ITEM.get(),
                "Place it on the underside of a ceiling block, 10 to 18 blocks straight above an "
                        + "Assembly Basin. Its gears hang about 7 blocks down.",
                "With Jade, looking at it tells you whether the height is right.");

        // String.format without a locale groups digits by the JVM default locale, so 1000000 shows
        // as 1,000,000 under an English locale.
        info(reg, ModStation.STATION_ITEM.get(),
                "The Mech Station builds itself into a 5 x 5 x 5 walk-in garage. Place it where "
                        + "the doors go: the garage runs 5 blocks back, away from you. Hold it to "
                        + "see a hologram of the space; red cells are in the way.",
                "It stores up to " + String.format("%,d", 1000000) + " FE, filled by "
                        + "FE cables on any side, furnace fuel, redstone, or lightning on its rod.",
                "Park a mech on the tracks out front and climb out: the garage tows it in, takes "
                        + "it apart, repairs it and rolls it back out. Sneak + right-click with an "
                        + "empty hand to call it out.");

        // The dynamo is looked up by id, and only when Create is loaded, so without Create nothing
        // here touches it.
        if (ModList.get().isLoaded("create")) {
            Item dynamo = ForgeRegistries.ITEMS.getValue(
                    new ResourceLocation("metromanlives", "copper_dynamo"));
            // A lookup by id can yield null or the Items constant compared here; either way no
            // page is added.
            if (dynamo != null && dynamo != Items.f_41852_) {
                info(reg, dynamo,
                        "Turns Create rotation into FE: 2 FE per tick for every RPM (512 FE/t at "
                                + "256 RPM), taking 4 stress per RPM.",
                        "It pushes its power into anything next to it that takes FE, like the Mech "
                                + "Station's garage.");
            }
        }

        // The sprayer is looked up whether or not Create is loaded, but its page describes use
        // with a Create Deployer, so it is added only when Create is present.
        Item sprayer = ForgeRegistries.ITEMS.getValue(
                new ResourceLocation("metromanlives", "dust_sprayer"));
        if (sprayer != null && sprayer != Items.f_41852_ && ModList.get().isLoaded("create")) {
            info(reg, sprayer,
                    "A Create Deployer holding a loaded Dust Sprayer sprays a cloud each time it "
                            + "activates: an automatic dust turret. Refill the tank by hand.");
        }
    }

    /**
     * Builds one Component per page, keeping their order, and attaches the array to a one-count
     * stack of the item.
     */
    private static void info(IRecipeRegistration reg, Item item, String... pages) {
        Component[] lines = new Component[pages.length];
        for (int i = 0; i < pages.length; i++) {
            lines[i] = Component.m_237113_(pages[i]);
        }
        reg.addIngredientInfo(new ItemStack(item), VanillaTypes.ITEM_STACK, lines);
    }
}
