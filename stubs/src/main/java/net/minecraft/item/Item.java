// Stand-in for Minecraft's Item, with the block-to-item lookup.
package net.minecraft.item;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.entity.player.EntityPlayer;

public class Item {
    private static final Map<Block, Item> BLOCK_ITEMS = new IdentityHashMap<Block, Item>();
    private static final List<Item> ORDER = new ArrayList<Item>();

    /**
     * Finds only blocks given to registerBlockItem; Minecraft instead looks up the item registry.
     */
    public static Item func_150898_a(Block block) {
        return BLOCK_ITEMS.get(block);
    }

    public static void registerBlockItem(Block block, Item item) {
        BLOCK_ITEMS.put(block, item);
        ORDER.add(item);
    }

    /** The items of registered blocks, in registration order. */
    public static List<Item> blockItems() {
        return ORDER;
    }

    @SuppressWarnings("rawtypes")
    public void func_77624_a(ItemStack stack, EntityPlayer player, List tooltip, boolean advanced) {}
}
