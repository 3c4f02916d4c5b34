// Stand-in for the host energy mod's blocks, registered under its id.
package com.ycj0614.fluxnetworks.common.registry;

import com.ycj0614.fluxnetworks.common.block.BlockFluxCore;
import com.ycj0614.fluxnetworks.common.block.BlockFluxPlug;
import com.ycj0614.fluxnetworks.common.block.BlockFluxPoint;
import com.ycj0614.fluxnetworks.common.block.BlockFluxStorage;
import com.ycj0614.fluxnetworks.common.item.ItemFluxConnector;
import com.ycj0614.fluxnetworks.common.tileentity.TileFluxPlug;
import com.ycj0614.fluxnetworks.common.tileentity.TileFluxPoint;

import cpw.mods.fml.common.Loader;
import cpw.mods.fml.common.registry.GameRegistry;

import net.minecraft.block.Block;

public class RegistryBlocks {
    public static final Block FLUX_PLUG = register("flux_plug", new BlockFluxPlug());
    public static final Block FLUX_POINT = register("flux_point", new BlockFluxPoint());
    public static final Block FLUX_CONTROLLER = register("flux_controller", new BlockFluxCore());
    public static final Block FLUX_STORAGE_3 = register("herculean_flux_storage", new BlockFluxStorage("herculean_flux_storage", 3));

    static {
        GameRegistry.registerTileEntity(TileFluxPlug.class, "fluxnetworks:flux_plug");
        GameRegistry.registerTileEntity(TileFluxPoint.class, "fluxnetworks:flux_point");
    }

    private static Block register(String name, Block block) {
        Loader.runAs("fluxnetworks", () -> GameRegistry.registerBlock(block.func_149663_c("fluxnetworks." + name), ItemFluxConnector.class, name));
        return block;
    }
}
