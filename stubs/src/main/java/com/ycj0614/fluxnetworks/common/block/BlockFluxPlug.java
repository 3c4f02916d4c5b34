// Stand-in for the host energy mod's plug block.
package com.ycj0614.fluxnetworks.common.block;

public class BlockFluxPlug extends BlockFluxCore {
}
