// Stand-in for the host energy mod's plug block.
package com.ycj0614.fluxnetworks.common.block;

import com.ycj0614.fluxnetworks.common.tileentity.TileFluxPlug;

import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;

public class BlockFluxPlug extends BlockFluxCore {
    @Override
    public TileEntity createTileEntity(World world, int metadata) {
        return new TileFluxPlug();
    }
}
