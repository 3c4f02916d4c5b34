// Stand-in for IC2's energy source: EU offered, drawn and its tier.
package ic2.api.energy.tile;

import net.minecraft.tileentity.TileEntity;
import net.minecraftforge.common.util.ForgeDirection;

public interface IEnergySource extends IEnergyTile {
    boolean emitsEnergyTo(TileEntity receiver, ForgeDirection side);

    double getOfferedEnergy();

    void drawEnergy(double amount);

    int getSourceTier();
}
