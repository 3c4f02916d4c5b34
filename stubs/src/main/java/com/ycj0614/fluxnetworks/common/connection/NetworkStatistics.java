// Stand-in for the host energy mod's network statistics: long totals, and an energy extension
// that captures, formats, writes and reads them exactly.
package com.ycj0614.fluxnetworks.common.connection;

import com.ycj0614.fluxnetworks.api.network.IFluxNetwork;

import net.minecraft.nbt.NBTTagCompound;

public class NetworkStatistics {
    public enum Metric { INPUT, OUTPUT, BUFFER, ENERGY }

    public interface EnergyExtension {
        EnergySnapshot capture(IFluxNetwork network);

        EnergySnapshot read(NBTTagCompound tag);

        String unit();
    }

    public interface EnergySnapshot {
        long saturated(Metric metric);

        String format(Metric metric);

        void write(NBTTagCompound tag);
    }

    private static final String[] LONG_KEYS = {"l1", "l2", "l3", "l4"};
    private static EnergyExtension extension;

    private final IFluxNetwork network;
    private final long[] values = new long[LONG_KEYS.length];
    private EnergySnapshot snapshot;

    public NetworkStatistics(IFluxNetwork network) {
        this.network = network;
    }

    public static void registerEnergyExtension(EnergyExtension energyExtension) {
        extension = energyExtension;
    }

    /** Captures the network's totals through the extension. */
    public void update() {
        if (extension == null) return;
        snapshot = extension.capture(network);
        for (Metric metric : Metric.values()) values[metric.ordinal()] = snapshot.saturated(metric);
    }

    public long get(Metric metric) {
        return values[metric.ordinal()];
    }

    public String format(Metric metric) {
        if (snapshot != null) return snapshot.format(metric);
        return values[metric.ordinal()] + " " + (extension == null ? "FE" : extension.unit());
    }

    public void writeNBT(NBTTagCompound tag) {
        for (int i = 0; i < LONG_KEYS.length; i++) tag.func_74772_a(LONG_KEYS[i], values[i]);
        if (snapshot != null) snapshot.write(tag);
    }

    public void readNBT(NBTTagCompound tag) {
        for (int i = 0; i < LONG_KEYS.length; i++) values[i] = tag.func_74763_f(LONG_KEYS[i]);
        snapshot = extension == null ? null : extension.read(tag);
    }
}
