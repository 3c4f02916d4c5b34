/*
 * Defines a 3x3 shaped recipe whose nine slots all hold the given ingredient, and which merges the
 * stored energy of the inputs into the result. When crafted, it sums the numeric "energy" entry
 * from each input's FluxData tag. It copies the listed configuration keys from the first such
 * input in slot order, then writes the total to the result both as a long and as a BigNumber tag.
 */
package dev.yhh.fluxnetworksultimateaddon;

import net.minecraft.inventory.InventoryCrafting;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.ShapedRecipes;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraftforge.common.util.Constants;

import sonar.fluxnetworks.api.energy.BigNumber;

final class UltimateStorageRecipe extends ShapedRecipes {
    // Configuration entries carried over from the first storage in the grid.
     private static final String[] CONFIG_KEYS = {
             "networkID",
             "customName",
             "priority",
             "surgeMode",
             "limit",
             "disableLimit"};

    UltimateStorageRecipe(ItemStack result, ItemStack ingredient) {
        // The pattern is three wide and three high, one ingredient per slot.
        super(3, 3, fullGrid(ingredient), result);
    }

    private static ItemStack[] fullGrid(ItemStack ingredient) {
        ItemStack[] ingredients = new ItemStack[9];
        for (int slot = 0; slot < ingredients.length; slot++) {
            // every slot gets its own copy of the ingredient
            ingredients[slot] = ingredient.func_77946_l();
        }
        return ingredients;
    }

    @Override
    public ItemStack func_77572_b(InventoryCrafting crafting) {
        ItemStack result = super.func_77572_b(crafting);
        NBTTagCompound firstStorage = null;
        BigNumber total = BigNumber.valueOf(0L);

        // Slots that are null, have a field_77994_a of zero or less, or fail func_77942_o are
        // skipped.
        for (int slot = 0; slot < crafting.func_70302_i_(); slot++) {
            ItemStack input = crafting.func_70301_a(slot);
            if (input == null ||
                    input.field_77994_a <= 0 ||
                    !input.func_77942_o()) {
                continue;
            }
            NBTTagCompound data = input.func_77978_p().func_74775_l("FluxData");
            // Only inputs whose FluxData has a numeric "energy" entry count toward the total or
            // can supply the configuration. For example, slots holding 100, 200 and 300 give a
            // total of 600.
            if (!data.func_150297_b("energy", Constants.NBT.TAG_ANY_NUMERIC)) {
                continue;
            }
            if (firstStorage == null) {
                firstStorage = data;
            }
            total.addEnergy(data.func_74763_f("energy"));
        }
        if (firstStorage == null) {
            // When no input carries energy, the result from the superclass is returned without any
            // FluxData.
            return result;
        }

        NBTTagCompound data = new NBTTagCompound();
        for (String key : CONFIG_KEYS) {
            // Keys missing from the first storage stay missing from the result.
            if (firstStorage.func_74764_b(key)) {
                data.func_74782_a(key, firstStorage.func_74781_a(key).func_74737_b());
            }
        }
        // The long "energy" entry is kept next to the exact combined balance.
        data.func_74772_a("energy", total.getEnergyStoredLong());
        data.func_74782_a("ultimateEnergy", total.toTag());
        result.func_77983_a("FluxData", data);
        return result;
    }
}
