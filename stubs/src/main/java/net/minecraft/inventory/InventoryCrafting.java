// Stand-in for Minecraft's crafting grid.
package net.minecraft.inventory;

import net.minecraft.item.ItemStack;

public class InventoryCrafting {
    private final ItemStack[] stacks;
    private final int width;

    public InventoryCrafting(Container container, int width, int height) {
        this.stacks = new ItemStack[width * height];
        this.width = width;
    }

    public int func_70302_i_() { return stacks.length; }
    public ItemStack func_70301_a(int slot) { return slot >= 0 && slot < stacks.length ? stacks[slot] : null; }
    /**
     * Tells the container nothing, where Minecraft calls its crafting-changed hook.
     */
    public void func_70299_a(int slot, ItemStack stack) { stacks[slot] = stack; }

    public ItemStack func_70463_b(int row, int column) {
        return row >= 0 && row < width ? func_70301_a(row + column * width) : null;
    }
}
