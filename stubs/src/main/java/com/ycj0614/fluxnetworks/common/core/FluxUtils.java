// Stand-in for the host energy mod's utilities: the UUID meaning "no owner".
package com.ycj0614.fluxnetworks.common.core;

import java.util.UUID;

public class FluxUtils {
    public static final UUID UUID_DEFAULT = new UUID(0L, 0L);
}
