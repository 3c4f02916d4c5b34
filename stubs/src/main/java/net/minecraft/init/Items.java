// Stand-in for Minecraft's vanilla items that the mod's recipes name.
package net.minecraft.init;

import cpw.mods.fml.common.Loader;
import cpw.mods.fml.common.registry.GameRegistry;

import net.minecraft.item.Item;

public class Items {
    public static final Item field_151156_bN = register("nether_star", new Item());

    private static Item register(final String name, final Item item) {
        Loader.runAs("minecraft", new Runnable() {
            @Override public void run() { GameRegistry.registerItem(item, name); }
        });
        return item;
    }
}
