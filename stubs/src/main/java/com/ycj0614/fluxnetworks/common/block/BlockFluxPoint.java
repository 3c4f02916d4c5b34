// Stand-in for the host energy mod's point block.
package com.ycj0614.fluxnetworks.common.block;

import com.ycj0614.fluxnetworks.common.tileentity.TileFluxPoint;

import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;

public class BlockFluxPoint extends BlockFluxCore {
    @Override
    public TileEntity createTileEntity(World world, int metadata) {
        return new TileFluxPoint();
    }
    /** Picks the model texture of a state; there is no renderer here. */
    public void setModelTexture(int state, String texture) {}
}
