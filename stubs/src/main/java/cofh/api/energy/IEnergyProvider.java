// Stand-in for CoFH's RF provider.
package cofh.api.energy;

import net.minecraftforge.common.util.ForgeDirection;

public interface IEnergyProvider extends IEnergyConnection {
    /**
     * CoFH's provider also declares getEnergyStored and getMaxEnergyStored for a side; this one
     * leaves them out.
     */
    int extractEnergy(ForgeDirection side, int maximum, boolean simulate);
}
