/*
 * Defines the JEI page for station recipes. setRecipe lays out up to eight input slots and one
 * right-hand slot, and draw paints an arrow, the recipe's name and its cost line. TYPE is the key
 * shared with StationJeiPlugin, which registers this category, its recipes, the catalyst and the
 * screen click area under it.
 */
package com.dravoro.metromanlives.station;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * The station's recipe page in JEI.
 *
 * <p>A station recipe shows up to 8 inputs in a 4x2 grid, then either its
 * result ({@link StationRecipe#makeResult}) or, for category 1, an icon of
 * what it fits.
 */
public class StationCategory implements IRecipeCategory<StationRecipe> {

    public static final RecipeType<StationRecipe> TYPE =
            RecipeType.create("metromanlives", "mech_station", StationRecipe.class);

    /**
     * The page is 160 by 66 pixels. The input grid ends at x 74, the right-hand slot sits at x
     * 116, and the text lines at y 42 and 54 all fit inside it.
     */
    private static final int W = 160;
    private static final int H = 66;

    private final IDrawable icon;

    public StationCategory(IGuiHelper gui) {
        this.icon = gui.createDrawableItemStack(new ItemStack(ModStation.STATION_ITEM.get()));
    }

    @Override public RecipeType<StationRecipe> getRecipeType() { return TYPE; }
    @Override public Component getTitle() { return Component.m_237113_("Mech Station"); }
    @Override public int getWidth() { return W; }
    @Override public int getHeight() { return H; }
    @Override public IDrawable getIcon() { return icon; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, StationRecipe recipe, IFocusGroup focuses) {
        // Entries past the eighth are not shown. Each index maps to a column and row; for example,
        // i = 5 gives col 1 and row 1, which places the slot at (20, 20).
        for (int i = 0; i < recipe.entries.size() && i < 8; i++) {
            StationRecipe.Entry entry = recipe.entries.get(i);
            List<ItemStack> stacks = new ArrayList<>();
            // Every stack the ingredient matches is paired with the entry's count, so the single
            // slot cycles through all alternatives and shows the required amount.
            for (ItemStack s : entry.ingredient().m_43908_()) {
                stacks.add(s.m_255036_(entry.count()));
            }
            int col = i % 4;
            int row = i / 4;
            builder.addSlot(RecipeIngredientRole.INPUT, 2 + col * 18, 2 + row * 18)
                    .addItemStacks(stacks)
                    .setStandardSlotBackground();
        }
        // Only BUILD recipes get a real OUTPUT slot. For any other category the RENDER_ONLY role
        // shows the item without JEI treating the recipe as producing it.
        if (recipe.category == StationRecipe.BUILD) {
            builder.addSlot(RecipeIngredientRole.OUTPUT, 116, 11)
                    .addItemStack(recipe.makeResult())
                    .setOutputSlotBackground();
        } else {
            // Not a real output: only shows what the recipe fits.
            builder.addSlot(RecipeIngredientRole.RENDER_ONLY, 116, 11)
                    .addItemStack(recipe.displayIcon())
                    .setOutputSlotBackground();
        }
    }

    @Override
    public void draw(StationRecipe recipe, IRecipeSlotsView slots, GuiGraphics graphics,
                     double mouseX, double mouseY) {
        Font font = Minecraft.m_91087_().f_91062_;
        // The arrow from the inputs to the result.
        graphics.m_280509_(80, 18, 104, 20, 0xFF8C6A1C);     // shaft
        graphics.m_280509_(100, 15, 102, 23, 0xFF8C6A1C);    // head
        graphics.m_280509_(102, 17, 104, 21, 0xFF8C6A1C);

        String name = recipe.displayName().getString();
        // Upgrade recipes read as "Fits <name>" because their slot shows what they fit rather than
        // a product.
        if (recipe.category == StationRecipe.UPGRADE) name = "Fits " + name;
        // The name is trimmed to 156 pixels so it stays within the 160-pixel page with its 2-pixel
        // left margin.
        graphics.m_280056_(font, font.m_92834_(name, 156), 2, 42, 0xFF2C6A61, false);

        // Energy is shown in thousands and time in seconds from ticks, both rounded; for example,
        // energy 25000 and time 100 give "25k FE, 5s".
        String cost = Math.round(recipe.energy / 1000f) + "k FE, " + Math.round(recipe.time / 20f) + "s";
        // A requires value of 0 means the recipe has no prerequisite, so nothing is appended.
        if (recipe.requires != 0) {
            cost += ", needs " + MechStationBlockEntity.requiresText(recipe.requires);
        }
        graphics.m_280056_(font, font.m_92834_(cost, 156), 2, 54, 0xFF606060, false);
    }
}
