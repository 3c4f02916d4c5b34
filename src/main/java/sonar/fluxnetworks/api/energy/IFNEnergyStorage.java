package sonar.fluxnetworks.api.energy;

/**
 * Long energy storage: amounts are whole units in a long.
 */
public interface IFNEnergyStorage {
    /**
     * Long counterpart of the exact interface with a capacity getter; LongSink implements it and
     * only changes its store when simulate is false.
     */
    long receiveEnergyL(long maximum, boolean simulate);

    long extractEnergyL(long maximum, boolean simulate);

    long getEnergyStoredL();

    long getMaxEnergyStoredL();

    boolean canReceive();

    boolean canExtract();
}
