/*
 * Hooks the assembling recipes into JEI. It registers the category that lays out a recipe and
 * fills it with the recipes that BasinBlockEntity.sortedRecipes returns from the client world's
 * recipe manager. It also marks the basin and spinner head items as catalysts and lets a strip of
 * BasinScreen open the category. JEI calls each hook during its own setup.
 */
package com.dravoro.metromanlives.assembler.jei;

import com.dravoro.metromanlives.assembler.BasinBlockEntity;
import com.dravoro.metromanlives.assembler.ModAssembler;
import com.dravoro.metromanlives.client.BasinScreen;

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
public class AssemblerJeiPlugin implements IModPlugin {
    private static final ResourceLocation UID = new ResourceLocation("metromanlives", "assembler");

    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(new AssemblingCategory(registration.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Recipes come from the client's current level. When f_91073_ is null, nothing is added
        // and the category stays empty for that registration pass.
        if (Minecraft.m_91087_().f_91073_ != null) {
            registration.addRecipes(AssemblingCategory.TYPE, BasinBlockEntity.sortedRecipes(Minecraft.m_91087_().f_91073_.m_7465_()));
        }
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        registration.addRecipeCatalyst(new ItemStack(ModAssembler.BASIN_ITEM.get()), AssemblingCategory.TYPE);
        registration.addRecipeCatalyst(new ItemStack(ModAssembler.SPINNER_HEAD_ITEM.get()), AssemblingCategory.TYPE);
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // Clicking the 100 by 12 area at (92, 122) of BasinScreen opens this recipe type.
        registration.addRecipeClickArea(BasinScreen.class, 92, 122, 100, 12, AssemblingCategory.TYPE);
    }
}
