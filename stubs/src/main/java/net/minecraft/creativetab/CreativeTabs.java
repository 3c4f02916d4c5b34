// Stand-in for Minecraft's creative tabs: lists the items of the blocks placed on a tab.
package net.minecraft.creativetab;

import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;

public class CreativeTabs {
    public CreativeTabs(String label) {
    }

    /** Fills the list with every stack the tab shows. */
    @SuppressWarnings("rawtypes")
    public void func_78018_a(List list) {
        // Looks only at block items, where Minecraft lists every item placed on the tab.
        for (Item item : Item.blockItems()) {
            Block block = ((ItemBlock) item).field_150939_a;
            if (block.func_149708_J() == this) block.func_149666_a(item, this, list);
        }
    }
}
