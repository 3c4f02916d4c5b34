// Stand-in for the host energy mod's connector tile with its GregTech side.
package com.ycj0614.fluxnetworks.common.tileentity;

import gregtech.api.interfaces.tileentity.IEnergyConnected;

import net.minecraftforge.common.util.ForgeDirection;

public abstract class TileFluxConnector extends TileFluxCore implements IEnergyConnected {
    /** Whether the tile joins IC2's energy net, which is not rebuilt here. */
    protected boolean hasIc2Port() { return false; }

    @Override public long injectEnergyUnits(ForgeDirection side, long voltage, long amperage) { return 0L; }
    @Override public boolean inputEnergyFrom(ForgeDirection side) { return false; }
    @Override public boolean outputsEnergyTo(ForgeDirection side) { return false; }
}
