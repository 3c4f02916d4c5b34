// Stand-in for the host energy mod's main class: its instance, proxy and connector screens.
package com.ycj0614.fluxnetworks;

import com.ycj0614.fluxnetworks.client.gui.basic.GuiTabCore;
import com.ycj0614.fluxnetworks.client.gui.tab.GuiTabDetailedSelection;
import com.ycj0614.fluxnetworks.common.CommonProxy;
import com.ycj0614.fluxnetworks.common.tileentity.TileFluxCore;

import cpw.mods.fml.common.network.IGuiHandler;
import cpw.mods.fml.common.network.NetworkRegistry;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;

public class FluxNetworks {
    public static final FluxNetworks instance = new FluxNetworks();
    public static final CommonProxy proxy = new CommonProxy();

    static {
        NetworkRegistry.INSTANCE.registerGuiHandler(instance, new IGuiHandler() {
            @Override
            public Object getServerGuiElement(int id, EntityPlayer player, World world, int x, int y, int z) {
                TileEntity tile = world.func_147438_o(x, y, z);
                return tile instanceof TileFluxCore ? ((TileFluxCore) tile).createFluxContainer(player) : null;
            }

            @Override
            public Object getClientGuiElement(int id, EntityPlayer player, World world, int x, int y, int z) {
                TileEntity tile = world.func_147438_o(x, y, z);
                if (!(tile instanceof TileFluxCore)) return null;
                // Without a home tab of its own, a connector opens on the network selection.
                GuiTabCore home = GuiTabCore.createHome(player, (TileFluxCore) tile);
                return home != null ? home : new GuiTabDetailedSelection(player, (TileFluxCore) tile);
            }
        });
    }
}
