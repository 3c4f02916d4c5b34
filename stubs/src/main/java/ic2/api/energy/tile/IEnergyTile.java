// Stand-in for IC2's energy tile marker.
package ic2.api.energy.tile;

public interface IEnergyTile {
}
