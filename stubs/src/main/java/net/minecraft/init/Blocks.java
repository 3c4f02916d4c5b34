// Stand-in for Minecraft's vanilla blocks that the mod's recipes name.
package net.minecraft.init;

import cpw.mods.fml.common.Loader;
import cpw.mods.fml.common.registry.GameRegistry;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.item.ItemBlock;

public class Blocks {
    /**
     * A plain block with none of the vanilla ender chest's behaviour.
     */
    public static final Block field_150477_bB = register("ender_chest", new Block(Material.field_151576_e) {});

    private static Block register(final String name, final Block block) {
        Loader.runAs("minecraft", new Runnable() {
            @Override public void run() { GameRegistry.registerBlock(block.func_149663_c(name), ItemBlock.class, name); }
        });
        return block;
    }
}
