/*
 * Shows one assembling recipe in JEI as a 150 by 104 panel. The result sits in the centre and each
 * input entry goes on a circle around it. setRecipe builds the slots and asks pos for the ring
 * coordinates, while draw adds a tinted square behind the result and two text lines along the
 * bottom. TYPE ties this category to the plugin's recipe, catalyst and click-area registrations.
 */
package com.dravoro.metromanlives.assembler.jei;

import com.dravoro.metromanlives.assembler.AssemblingRecipe;
import com.dravoro.metromanlives.assembler.ModAssembler;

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

public class AssemblingCategory implements IRecipeCategory<AssemblingRecipe> {

    public static final RecipeType<AssemblingRecipe> TYPE =
            RecipeType.create("metromanlives", "assembling", AssemblingRecipe.class);

    private static final int W = 150;
    private static final int H = 104;
    private static final int CX = 75;
    private static final int CY = 48;
    /**
     * CX and CY are the centre point of the result slot, and RING is the radius in pixels of the
     * input circle.
     */
    private static final int RING = 36;

    private final IDrawable icon;

    public AssemblingCategory(IGuiHelper gui) {
        this.icon = gui.createDrawableItemStack(new ItemStack(ModAssembler.BASIN_ITEM.get()));
    }

    @Override public RecipeType<AssemblingRecipe> getRecipeType() { return TYPE; }
    @Override public Component getTitle() { return Component.m_237113_("Assembler"); }
    @Override public int getWidth() { return W; }
    @Override public int getHeight() { return H; }
    @Override public IDrawable getIcon() { return icon; }

    // Top-left corner of input slot i of n, spaced evenly on a ring around the output slot
    private static int[] pos(int i, int n) {
        // Angles start at -90 degrees, so entry 0 sits straight above the centre, and the rest
        // follow clockwise on screen. With n = 4, i = 0 gives (67, 4) and i = 1 gives (round(75 +
        // 36) - 8, 48 - 8) = (103, 40). Math.max keeps n = 0 from dividing by zero, and the -8
        // centres a 16-pixel slot on the point.
        double a = Math.toRadians(-90.0 + i * 360.0 / Math.max(n, 1));
        return new int[]{(int) Math.round(CX + Math.cos(a) * RING) - 8,
                (int) Math.round(CY + Math.sin(a) * RING) - 8};
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, AssemblingRecipe recipe, IFocusGroup focuses) {
        List<AssemblingRecipe.Entry> entries = recipe.entries();
        for (int i = 0; i < entries.size(); i++) {
            AssemblingRecipe.Entry e = entries.get(i);
            List<ItemStack> stacks = new ArrayList<>();
            // Every stack the ingredient lists becomes one alternative for the slot, carrying the
            // entry's count so the slot shows how many are needed.
            for (ItemStack s : e.ingredient().m_43908_()) {
                ItemStack c = s.m_41777_();
                c.m_41764_(e.count());
                stacks.add(c);
            }
            int[] p = pos(i, entries.size());
            builder.addSlot(RecipeIngredientRole.INPUT, p[0], p[1]).addItemStacks(stacks).setStandardSlotBackground();
        }
        builder.addSlot(RecipeIngredientRole.OUTPUT, CX - 8, CY - 8)
                .addItemStack(recipe.result())
                .setOutputSlotBackground();
    }

    @Override
    public void draw(AssemblingRecipe recipe, IRecipeSlotsView slots, GuiGraphics g, double mouseX, double mouseY) {
        g.m_280509_(CX - 13, CY - 13, CX + 13, CY + 13, 0x40E8B730);
        // time() is divided by 20 and rounded, so 50 becomes 2.5 and shows as 3s.
        String time = "Spin: " + Math.round(recipe.time() / 20.0f) + "s";
        Font font = Minecraft.m_91087_().f_91062_;
        g.m_280056_(font, time, W - font.m_92895_(time) - 2, H - 10, 0xFF8C6A1C, false);
        g.m_280056_(font, "Assembly Basin", 2, H - 10, 0xFF606060, false);
    }
}
