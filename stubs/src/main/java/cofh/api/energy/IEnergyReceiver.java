// Stand-in for CoFH's RF receiver.
package cofh.api.energy;

import net.minecraftforge.common.util.ForgeDirection;

public interface IEnergyReceiver extends IEnergyConnection {
    /**
     * CoFH's receiver also declares getEnergyStored and getMaxEnergyStored for a side; this one
     * leaves them out.
     */
    int receiveEnergy(ForgeDirection side, int maximum, boolean simulate);
}
