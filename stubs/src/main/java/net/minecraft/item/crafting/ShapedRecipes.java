// Stand-in for Minecraft's shaped recipe: a pattern placed anywhere in the 3x3 grid.
package net.minecraft.item.crafting;

import net.minecraft.inventory.InventoryCrafting;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class ShapedRecipes implements IRecipe {
    public final int field_77576_b;
    public final int field_77577_c;
    public final ItemStack[] field_77574_d;
    private final ItemStack output;

    public ShapedRecipes(int width, int height, ItemStack[] items, ItemStack output) {
        this.field_77576_b = width;
        this.field_77577_c = height;
        this.field_77574_d = items;
        this.output = output;
    }

    @Override
    public boolean func_77569_a(InventoryCrafting grid, World world) {
        for (int left = 0; left <= 3 - field_77576_b; left++) {
            for (int top = 0; top <= 3 - field_77577_c; top++) {
                // Tries each offset unmirrored only; Minecraft also tries the pattern flipped left
                // to right.
                if (matchesAt(grid, left, top)) return true;
            }
        }
        return false;
    }

    private boolean matchesAt(InventoryCrafting grid, int left, int top) {
        for (int column = 0; column < 3; column++) {
            for (int row = 0; row < 3; row++) {
                int x = column - left;
                int y = row - top;
                ItemStack wanted = x >= 0 && y >= 0 && x < field_77576_b && y < field_77577_c
                        ? field_77574_d[x + y * field_77576_b] : null;
                if (!RecipeItems.fits(wanted, grid.func_70463_b(column, row))) return false;
            }
        }
        return true;
    }

    @Override public ItemStack func_77572_b(InventoryCrafting grid) { return output.func_77946_l(); }
}
