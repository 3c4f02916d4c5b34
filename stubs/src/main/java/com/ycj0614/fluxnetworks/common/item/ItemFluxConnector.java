// Stand-in for the host energy mod's connector item.
package com.ycj0614.fluxnetworks.common.item;

import net.minecraft.block.Block;
import net.minecraft.item.ItemBlock;

public class ItemFluxConnector extends ItemBlock {
    public ItemFluxConnector(Block block) {
        super(block);
    }
}
