/*
 * Loads the assembler's JEI plugin into an in-process JEI host and checks what the host records:
 * the first registered category's title and id, the slots that category lays out for the golden
 * pod recipe, and the catalysts listed for the category. Play.game() is called first so that the
 * shared game, with its registries and recipes, exists before the plugin reads them.
 */
package com.dravoro.metromanlives.assembler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravoro.metromanlives.Play;
import com.dravoro.metromanlives.assembler.jei.AssemblerJeiPlugin;
import com.dravoro.metromanlives.assembler.jei.AssemblingCategory;
import com.dravoro.metromanlives.titan.ModTitan;

import java.util.List;

import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.host.JeiHost;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class AssemblerJeiTest {
    @Test
    void jeiShowsTheAssemblingRecipesOnARingWithTheirCatalysts() {
        Play.game();
        JeiHost jei = new JeiHost();
        jei.load(new AssemblerJeiPlugin());
        // Index 0 assumes this category is the first one the plugin registers; if it is not, the
        // cast fails.
        AssemblingCategory category = (AssemblingCategory) jei.categories.get(0);
        assertEquals("Assembler", category.getTitle().getString());
        assertEquals(new ResourceLocation("metromanlives", "assembling"), category.getRecipeType().getUid());

        // The recipe is picked by id rather than by position, so other assembling recipes in the
        // list do not affect the test. orElseThrow fails it if the golden pod is absent.
        AssemblingRecipe pod = (AssemblingRecipe) jei.recipes.get(AssemblingCategory.TYPE).stream()
                .filter(r -> ((AssemblingRecipe) r).m_6423_().equals(new ResourceLocation("metromanlives", "golden_pod")))
                .findFirst().orElseThrow();
        List<JeiHost.Slot> slots = JeiHost.layout(category, pod);
        assertEquals(3, slots.size());
        // Each input slot is read by its first displayed stack: one titan core, then four gold
        // blocks.
        ItemStack core = slots.get(0).stacks().get(0), gold = slots.get(1).stacks().get(0);
        assertTrue(core.m_150930_(ModTitan.TITAN_CORE.get()) && core.m_41613_() == 1);
        assertTrue(gold.m_150930_(ForgeRegistries.ITEMS.getValue(new ResourceLocation("gold_block"))) && gold.m_41613_() == 4);
        assertEquals(RecipeIngredientRole.OUTPUT, slots.get(2).role());
        assertTrue(slots.get(2).stacks().get(0).m_150930_(ForgeRegistries.ITEMS.getValue(new ResourceLocation("metromanlives", "golden_pod"))));

        // Catalyst order is checked: the basin item is listed first and the spinner head item
        // second.
        List<ItemStack> catalysts = jei.catalysts.get(AssemblingCategory.TYPE);
        assertTrue(catalysts.get(0).m_150930_(ModAssembler.BASIN_ITEM.get()));
        assertTrue(catalysts.get(1).m_150930_(ModAssembler.SPINNER_HEAD_ITEM.get()));
    }
}
