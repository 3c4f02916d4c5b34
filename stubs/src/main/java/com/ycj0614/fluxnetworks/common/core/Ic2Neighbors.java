// Stand-in for the host energy mod's IC2 neighbour helpers.
package com.ycj0614.fluxnetworks.common.core;

import ic2.api.energy.tile.IEnergySink;
import ic2.api.energy.tile.IEnergyTile;

import net.minecraft.tileentity.TileEntity;
import net.minecraftforge.common.util.ForgeDirection;

public class Ic2Neighbors {
    public static boolean usesIc2(TileEntity tile) {
        return tile instanceof IEnergyTile;
    }

    /** Whether source may emit to receiver through its face side. */
    public static boolean isOutputFace(TileEntity source, TileEntity receiver, ForgeDirection side) {
        return receiver instanceof IEnergySink && side != null && side != ForgeDirection.UNKNOWN
                && ((IEnergySink) receiver).acceptsEnergyFrom(source, side.getOpposite());
    }
}
