// Stand-in for the host energy mod's connector container: usable while the tile stands in reach.
package com.ycj0614.fluxnetworks.common.core;

import com.ycj0614.fluxnetworks.api.network.INetworkConnector;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.Container;
import net.minecraft.tileentity.TileEntity;

public class ContainerCore extends Container {
    private final INetworkConnector connector;

    public ContainerCore(EntityPlayer player, INetworkConnector connector) {
        this.connector = connector;
    }

    @Override
    public boolean func_75145_c(EntityPlayer player) {
        if (!(connector instanceof TileEntity)) return true;
        TileEntity tile = (TileEntity) connector;
        return !tile.func_145837_r() && player.field_70170_p == tile.func_145831_w()
                && player.func_70092_e(tile.field_145851_c + 0.5, tile.field_145848_d + 0.5, tile.field_145849_e + 0.5) <= 64;
    }
}
