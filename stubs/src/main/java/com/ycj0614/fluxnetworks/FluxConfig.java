// Stand-in for the host energy mod's configuration, at its defaults.
package com.ycj0614.fluxnetworks;

public class FluxConfig {
    /** GregTech tier a plug takes; tier 3 is 512 V. */
    public static int defaultPlugMaxInputTier = 3;
    public static int defaultPointTier = 3;
    public static int defaultPointAmperage = 2;
    /** Ticks of packets a point keeps buffered for narrow receivers. */
    public static int pointBufferTicks = 20;
    /** Per-tick transfer limit of a new connector. */
    public static long defaultLimit = 800000L;
}
