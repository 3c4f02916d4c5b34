// Stand-in for GregTech's energy connection: packets of a voltage, counted in amperes.
package gregtech.api.interfaces.tileentity;

import net.minecraftforge.common.util.ForgeDirection;

public interface IEnergyConnected {
    long injectEnergyUnits(ForgeDirection side, long voltage, long amperage);

    boolean inputEnergyFrom(ForgeDirection side);

    boolean outputsEnergyTo(ForgeDirection side);
}
