// Stand-in for FML's GameRegistry: blocks, their items, tile ids and recipes by name.
package cpw.mods.fml.common.registry;

import cpw.mods.fml.common.Loader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.CraftingManager;
import net.minecraft.item.crafting.IRecipe;
import net.minecraft.item.crafting.ShapelessRecipes;
import net.minecraft.tileentity.TileEntity;

public class GameRegistry {
    public enum Type { BLOCK, ITEM }

    private static final Map<String, Block> BLOCKS = new HashMap<String, Block>();
    private static final Map<String, Item> ITEMS = new HashMap<String, Item>();

    public static Block registerBlock(Block block, Class<? extends ItemBlock> itemClass, String name) {
        String id = Loader.activeModId() + ":" + name;
        if (BLOCKS.containsKey(id)) throw new IllegalArgumentException("Duplicate block name " + id);
        ItemBlock item;
        try {
            // A null item class fails here with a NullPointerException, whereas FML registers the
            // block with no item; and where the item constructor fails, FML logs the error and
            // throws its LoaderException rather than the IllegalArgumentException thrown below.
            item = itemClass.getConstructor(Block.class).newInstance(block);
        } catch (ReflectiveOperationException failure) {
            throw new IllegalArgumentException("Cannot create the item for " + id, failure);
        }
        BLOCKS.put(id, block);
        ITEMS.put(id, item);
        Item.registerBlockItem(block, item);
        return block;
    }

    public static void registerItem(Item item, String name) {
        ITEMS.put(Loader.activeModId() + ":" + name, item);
    }

    public static void registerTileEntity(Class<? extends TileEntity> tileClass, String id) {
        TileEntity.addMapping(tileClass, id);
    }

    public static void addShapelessRecipe(ItemStack output, Object... ingredients) {
        List<ItemStack> stacks = new ArrayList<ItemStack>();
        for (Object ingredient : ingredients) {
            if (ingredient instanceof ItemStack) stacks.add(((ItemStack) ingredient).func_77946_l());
            else if (ingredient instanceof Item) stacks.add(new ItemStack((Item) ingredient));
            else if (ingredient instanceof Block) stacks.add(new ItemStack((Block) ingredient));
            else throw new IllegalArgumentException("Invalid shapeless recipe ingredient " + ingredient);
        }
        addRecipe(new ShapelessRecipes(output, stacks));
    }

    public static void addRecipe(IRecipe recipe) {
        CraftingManager.func_77594_a().func_77592_b().add(recipe);
    }

    public static Block findBlock(String modId, String name) {
        return (Block) find(Type.BLOCK, modId + ":" + name);
    }

    public static Item findItem(String modId, String name) {
        return (Item) find(Type.ITEM, modId + ":" + name);
    }

    public static Object find(Type type, String id) {
        return type == Type.BLOCK ? BLOCKS.get(id) : ITEMS.get(id);
    }

    /** Points an old name at a block or item, as a remapped missing mapping does. */
    public static void alias(Type type, String id, Object target) {
        if (type == Type.BLOCK) BLOCKS.put(id, (Block) target);
        else ITEMS.put(id, (Item) target);
    }
}
