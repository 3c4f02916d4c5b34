// Stand-in for the host energy mod's storage marker.
package com.ycj0614.fluxnetworks.api.tiles;

public interface IFluxStorage extends IFluxConnector {
}
