// Stand-in for the host energy mod's GregTech helper: voltage 8 x 4^tier.
package com.ycj0614.fluxnetworks.common.core;

public class GTEnergy {
    public static long voltage(int tier) {
        return 8L << (2 * Math.max(0, Math.min(tier, 29)));
    }
}
