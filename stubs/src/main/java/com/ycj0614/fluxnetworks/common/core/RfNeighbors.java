// Stand-in for the host energy mod's RF neighbour helpers on CoFH receivers and providers.
package com.ycj0614.fluxnetworks.common.core;

import cofh.api.energy.IEnergyProvider;
import cofh.api.energy.IEnergyReceiver;

import net.minecraft.tileentity.TileEntity;
import net.minecraftforge.common.util.ForgeDirection;

public class RfNeighbors {
    public static boolean accepts(TileEntity tile, ForgeDirection side) {
        return tile instanceof IEnergyReceiver && ((IEnergyReceiver) tile).canConnectEnergy(side);
    }

    public static int pull(TileEntity tile, ForgeDirection side, int maximum) {
        if (!(tile instanceof IEnergyProvider) || !((IEnergyProvider) tile).canConnectEnergy(side)) return 0;
        return Math.max(0, Math.min(maximum, ((IEnergyProvider) tile).extractEnergy(side, maximum, false)));
    }

    public static int push(TileEntity tile, ForgeDirection side, int offer) {
        if (!accepts(tile, side)) return 0;
        return Math.max(0, Math.min(offer, ((IEnergyReceiver) tile).receiveEnergy(side, offer, false)));
    }
}
