// Stand-in for Minecraft's shapeless recipe: the ingredients in any slots and order.
package net.minecraft.item.crafting;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.inventory.InventoryCrafting;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class ShapelessRecipes implements IRecipe {
    private final ItemStack output;
    private final List<ItemStack> ingredients;

    public ShapelessRecipes(ItemStack output, List<ItemStack> ingredients) {
        this.output = output;
        this.ingredients = ingredients;
    }

    @Override
    public boolean func_77569_a(InventoryCrafting grid, World world) {
        List<ItemStack> left = new ArrayList<ItemStack>(ingredients);
        for (int slot = 0; slot < grid.func_70302_i_(); slot++) {
            ItemStack given = grid.func_70301_a(slot);
            if (given == null) continue;
            boolean found = false;
            for (Iterator<ItemStack> it = left.iterator(); it.hasNext() && !found; ) {
                if (RecipeItems.fits(it.next(), given)) {
                    it.remove();
                    found = true;
                }
            }
            if (!found) return false;
        }
        return left.isEmpty();
    }

    @Override public ItemStack func_77572_b(InventoryCrafting grid) { return output.func_77946_l(); }
}
