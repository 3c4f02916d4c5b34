// Stand-in for the host energy mod's tile checks: energy-capable neighbours and the blacklist.
package com.ycj0614.fluxnetworks.common.handler;

import cofh.api.energy.IEnergyConnection;

import com.ycj0614.fluxnetworks.api.tiles.IFluxConnector;

import gregtech.api.interfaces.tileentity.IEnergyConnected;

import ic2.api.energy.tile.IEnergyTile;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.tileentity.TileEntity;

public class TileEntityHandler {
    /** Tile classes the configuration keeps energy away from. */
    public static final Set<Class<?>> blacklist = new HashSet<Class<?>>();

    public static boolean isBlacklisted(TileEntity tile) {
        return tile != null && blacklist.contains(tile.getClass());
    }

    public static boolean canConnectEnergy(TileEntity tile) {
        return tile != null && !(tile instanceof IFluxConnector) && !isBlacklisted(tile)
                && (tile instanceof IEnergyConnection || tile instanceof IEnergyTile || tile instanceof IEnergyConnected);
    }
}
