// Stand-in for the host energy mod's connection filter.
package com.ycj0614.fluxnetworks.api.network;

public enum FluxLogicType {
    ANY
}
