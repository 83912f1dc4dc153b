// Stand-in for JEI's runtime (host): runs a plug-in's registration and keeps what it is given.
package mezz.jei.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class JeiHost implements IRecipeCategoryRegistration, IRecipeRegistration, IRecipeCatalystRegistration,
        IGuiHandlerRegistration, IJeiHelpers, IGuiHelper {

    public record ClickArea(Class<?> screen, int x, int y, int width, int height, List<RecipeType<?>> types) {}
    public record Slot(RecipeIngredientRole role, int x, int y, List<ItemStack> stacks) {}

    public final List<IRecipeCategory<?>> categories = new ArrayList<>();
    public final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    public final Map<Object, List<Component>> info = new LinkedHashMap<>();
    public final Map<RecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();
    public final List<ClickArea> clickAreas = new ArrayList<>();

    /** Calls the plug-in's registration steps in JEI's order. */
    public void load(IModPlugin plugin) {
        plugin.registerCategories(this);
        plugin.registerRecipes(this);
        plugin.registerRecipeCatalysts(this);
        plugin.registerGuiHandlers(this);
    }

    /** Lays out one recipe through its category and returns the slots it set. */
    public static <T> List<Slot> layout(IRecipeCategory<T> category, T recipe) {
        List<Slot> slots = new ArrayList<>();
        // Background setters do nothing and the focus group passed below is empty; each slot keeps
        // only its role, position and stacks, in call order.
        IRecipeLayoutBuilder builder = (role, x, y) -> {
            Slot slot = new Slot(role, x, y, new ArrayList<>());
            slots.add(slot);
            return new IRecipeSlotBuilder() {
                public IRecipeSlotBuilder addItemStacks(List<ItemStack> stacks) { slot.stacks().addAll(stacks); return this; }
                public IRecipeSlotBuilder addItemStack(ItemStack stack) { slot.stacks().add(stack); return this; }
                public IRecipeSlotBuilder setStandardSlotBackground() { return this; }
                public IRecipeSlotBuilder setOutputSlotBackground() { return this; }
            };
        };
        category.setRecipe(builder, recipe, new mezz.jei.api.recipe.IFocusGroup() {});
        return slots;
    }

    @Override public void addRecipeCategories(IRecipeCategory<?>... added) { categories.addAll(Arrays.asList(added)); }
    @Override public IJeiHelpers getJeiHelpers() { return this; }
    @Override public IGuiHelper getGuiHelper() { return this; }

    @Override
    public IDrawable createDrawableItemStack(ItemStack stack) {
        // Only sizes the stack as 16 by 16; nothing here draws it.
        return new IDrawable() {
            public int getWidth() { return 16; }
            public int getHeight() { return 16; }
        };
    }

    @Override
    public <T> void addRecipes(RecipeType<T> recipeType, List<T> added) {
        recipes.computeIfAbsent(recipeType, k -> new ArrayList<>()).addAll(added);
    }

    @Override
    public <T> void addIngredientInfo(T ingredient, IIngredientType<T> type, Component... lines) {
        // Ignores the ingredient type and keys lines by the ingredient object itself, so two
        // equal-looking ItemStacks, which compare by identity, get separate lists.
        info.computeIfAbsent(ingredient, k -> new ArrayList<>()).addAll(Arrays.asList(lines));
    }

    @Override
    public void addRecipeCatalyst(ItemStack ingredient, RecipeType<?>... types) {
        for (RecipeType<?> t : types) catalysts.computeIfAbsent(t, k -> new ArrayList<>()).add(ingredient);
    }

    @Override
    public <T extends net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<?>> void addRecipeClickArea(
            Class<? extends T> screen, int x, int y, int width, int height, RecipeType<?>... types) {
        clickAreas.add(new ClickArea(screen, x, y, width, height, List.of(types)));
    }
}
