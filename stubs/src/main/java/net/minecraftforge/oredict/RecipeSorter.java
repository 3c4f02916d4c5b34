// Stand-in for Forge's RecipeSorter: records each recipe class's category.
package net.minecraftforge.oredict;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.item.crafting.IRecipe;

public class RecipeSorter {
    public enum Category { UNKNOWN, SHAPELESS, SHAPED }

    private static final Map<Class<?>, Category> CATEGORIES = new HashMap<Class<?>, Category>();

    public static void register(String name, Class<?> recipe, Category category, String dependencies) {
        CATEGORIES.put(recipe, category);
    }

    public static Category getCategory(IRecipe recipe) {
        // Only the exact class is looked up; Forge also checks superclasses.
        Category category = CATEGORIES.get(recipe.getClass());
        return category == null ? Category.UNKNOWN : category;
    }
}
