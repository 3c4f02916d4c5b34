// Stand-in for the host energy mod's connector item renderer; nothing is drawn here.
package com.ycj0614.fluxnetworks.client.render;

import net.minecraftforge.client.IItemRenderer;

public class ItemFluxDeviceRenderer implements IItemRenderer {
    public static final ItemFluxDeviceRenderer INSTANCE = new ItemFluxDeviceRenderer();
}
