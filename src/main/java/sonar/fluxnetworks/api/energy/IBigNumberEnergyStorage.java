/*
 * Declares exact energy operations on BigNumber amounts; the test sinks implement it and change
 * nothing when simulate is true.
 */
package sonar.fluxnetworks.api.energy;

/**
 * Exact energy storage: amounts are {@link BigNumber} values with no upper bound.
 */
public interface IBigNumberEnergyStorage {
    BigNumber receiveEnergy(BigNumber maximum, boolean simulate);

    BigNumber extractEnergy(BigNumber maximum, boolean simulate);

    BigNumber getEnergyStored();

    boolean canReceive();

    boolean canExtract();
}
