/*
 * Connects the station to JEI, which finds this class through @JeiPlugin and calls its register
 * methods. It adds StationCategory, fills it with the station recipes from the client level's
 * recipe manager, marks the station item as the catalyst, and links a click area on StationScreen
 * to the category.
 */
package com.dravoro.metromanlives.station;

import com.dravoro.metromanlives.client.StationScreen;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

@JeiPlugin
public class StationJeiPlugin implements IModPlugin {

    /**
     * JEI uses this id to identify the plugin; it shares its path with the station's registry
     * entries.
     */
    private static final ResourceLocation UID = new ResourceLocation("metromanlives", "mech_station");

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(new StationCategory(registration.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Recipes come from the client world, so when no level is loaded nothing is registered for
        // the category.
        var level = Minecraft.m_91087_().f_91073_;
        if (level != null) {
            registration.addRecipes(StationCategory.TYPE,
                    StationRecipe.sorted(level.m_7465_()));
        }
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // The station item is listed as the catalyst, so looking up its uses in JEI opens this
        // category.
        registration.addRecipeCatalyst(new ItemStack(ModStation.STATION_ITEM.get()),
                StationCategory.TYPE);
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // Clicking this area of the station screen opens its recipes.
        registration.addRecipeClickArea(StationScreen.class, 4, 2, 70, 12,
                StationCategory.TYPE);
    }
}
