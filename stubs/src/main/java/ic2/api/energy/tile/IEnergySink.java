// Stand-in for IC2's energy sink: EU demanded, tier and injected packets.
package ic2.api.energy.tile;

import net.minecraft.tileentity.TileEntity;
import net.minecraftforge.common.util.ForgeDirection;

public interface IEnergySink extends IEnergyTile {
    boolean acceptsEnergyFrom(TileEntity emitter, ForgeDirection side);

    double getDemandedEnergy();

    int getSinkTier();

    double injectEnergy(ForgeDirection side, double amount, double voltage);
}
