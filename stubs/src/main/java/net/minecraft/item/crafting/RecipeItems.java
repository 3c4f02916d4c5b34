// Stand-in helper for Minecraft's recipes: whether a grid stack fits a recipe stack.
package net.minecraft.item.crafting;

import net.minecraft.item.ItemStack;

final class RecipeItems {
    private RecipeItems() {}

    static boolean fits(ItemStack wanted, ItemStack given) {
        if (wanted == null || given == null) return wanted == given;
        return wanted.func_77973_b() == given.func_77973_b()
                && (wanted.func_77960_j() == 32767 || wanted.func_77960_j() == given.func_77960_j());
    }
}
