// Stand-in for Forge's client registry of item renderers.
package net.minecraftforge.client;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.item.Item;

public class MinecraftForgeClient {
    private static final Map<Item, IItemRenderer> RENDERERS = new IdentityHashMap<Item, IItemRenderer>();

    public static void registerItemRenderer(Item item, IItemRenderer renderer) {
        RENDERERS.put(item, renderer);
    }

    /**
     * Forge's takes a stack and a render type.
     */
    public static IItemRenderer getItemRenderer(Item item) {
        return RENDERERS.get(item);
    }
}
