// Stand-in for the host energy mod's point block.
package com.ycj0614.fluxnetworks.common.block;

public class BlockFluxPoint extends BlockFluxCore {
    /** Picks the model texture of a state; there is no renderer here. */
    public void setModelTexture(int state, String texture) {}
}
