/*
 * Provides small tile entities that behave like other mods' energy machines: an RF source, an RF
 * sink, a long sink, an exact sink and a GregTech consumer. Tests place them next to the addon's
 * plugs and points and read their public fields to see how much moved. Each one counts only its
 * own totals and takes no notice of the side it is called from.
 */
package dev.yhh.fluxnetworksultimateaddon;

import cofh.api.energy.IEnergyProvider;
import cofh.api.energy.IEnergyReceiver;

import gregtech.api.interfaces.tileentity.IEnergyConnected;

import net.minecraft.tileentity.TileEntity;
import net.minecraftforge.common.util.ForgeDirection;

import sonar.fluxnetworks.api.energy.BigNumber;
import sonar.fluxnetworks.api.energy.BigNumberEnergyBuffer;
import sonar.fluxnetworks.api.energy.IBigNumberEnergyStorage;
import sonar.fluxnetworks.api.energy.IFNEnergyStorage;

/** Other mods' machines, as neighbours of the mod's devices. */
final class Machines {
    private Machines() {}

    static final class RfSource extends TileEntity implements IEnergyProvider {
        /**
         * Holds the RF still to give; a real extraction lowers it, so 4000 is gone after takes
         * adding up to 4000.
         */
        int rf;

        RfSource(int rf) { this.rf = rf; }

        @Override public boolean canConnectEnergy(ForgeDirection side) { return true; }

        @Override public int extractEnergy(ForgeDirection side, int maximum, boolean simulate) {
            // Returns the lesser of what is left and what is asked, and only a real call takes it
            // away.
            int taken = Math.min(rf, maximum);
            if (!simulate) rf -= taken;
            return taken;
        }
    }

    static final class RfSink extends TileEntity implements IEnergyReceiver {
        /**
         * Running total of real receipts; there is no capacity, so every call can take up to
         * perCall again.
         */
        long received;
        final int perCall;

        RfSink(int perCall) { this.perCall = perCall; }

        @Override public boolean canConnectEnergy(ForgeDirection side) { return true; }

        @Override public int receiveEnergy(ForgeDirection side, int maximum, boolean simulate) {
            int taken = Math.min(perCall, maximum);
            if (!simulate) received += taken;
            return taken;
        }
    }

    /** Takes whole units up to what is left of its capacity. */
    static final class LongSink extends TileEntity implements IFNEnergyStorage {
        long stored;
        final long capacity;

        LongSink(long capacity) { this.capacity = capacity; }

        @Override public long receiveEnergyL(long maximum, boolean simulate) {
            // The room left is capacity - stored, and the outer max keeps it from going below 0.
            // With capacity 800, stored 600 and 1000 offered, 200 is taken.
            long taken = Math.max(0L, Math.min(maximum, capacity - stored));
            if (!simulate) stored += taken;
            return taken;
        }

        /**
         * Always refuses extraction and reports 0.
         */
        @Override public long extractEnergyL(long maximum, boolean simulate) { return 0L; }
        @Override public long getEnergyStoredL() { return stored; }
        @Override public long getMaxEnergyStoredL() { return capacity; }
        @Override public boolean canReceive() { return true; }
        @Override public boolean canExtract() { return false; }
    }

    /** Takes exact amounts up to its capacity. */
    static class ExactSink extends TileEntity implements IBigNumberEnergyStorage {
        final BigNumberEnergyBuffer buffer;

        /**
         * The buffer's callback does nothing; all amounts and the capacity come from
         * BigNumberEnergyBuffer.
         */
        ExactSink(BigNumber capacity) { buffer = new BigNumberEnergyBuffer(capacity, () -> { }); }

        @Override public BigNumber receiveEnergy(BigNumber maximum, boolean simulate) { return buffer.receiveEnergy(maximum, simulate); }
        /**
         * Never gives energy back, returning a new zero each time.
         */
        @Override public BigNumber extractEnergy(BigNumber maximum, boolean simulate) { return BigNumber.valueOf(0L); }
        @Override public BigNumber getEnergyStored() { return buffer.getEnergyStored(); }
        @Override public boolean canReceive() { return true; }
        @Override public boolean canExtract() { return false; }
    }

    /** A GregTech machine taking up to a number of packets a tick. */
    static final class GtMachine extends TileEntity implements IEnergyConnected {
        long energy;
        long lastVoltage;
        final long maximumAmperage;

        GtMachine(long maximumAmperage) { this.maximumAmperage = maximumAmperage; }

        @Override public long injectEnergyUnits(ForgeDirection side, long voltage, long amperage) {
            // Takes whole packets up to maximumAmperage, with no limit on voltage. At 512 V with 2
            // packets offered and a limit of 1, it takes 1 packet and gains 512.
            long taken = Math.min(amperage, maximumAmperage);
            energy += voltage * taken;
            // Remembers only the voltage of the latest call.
            lastVoltage = voltage;
            return taken;
        }

        @Override public boolean inputEnergyFrom(ForgeDirection side) { return true; }
        @Override public boolean outputsEnergyTo(ForgeDirection side) { return false; }
    }
}
