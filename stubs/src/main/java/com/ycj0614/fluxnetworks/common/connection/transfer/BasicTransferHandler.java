// Stand-in for the host energy mod's plain transfer handler: a long buffer up to the limit.
package com.ycj0614.fluxnetworks.common.connection.transfer;

import com.ycj0614.fluxnetworks.api.network.ITransferHandler;
import com.ycj0614.fluxnetworks.api.tiles.IFluxConnector;
import com.ycj0614.fluxnetworks.api.utils.NBTType;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraftforge.common.util.ForgeDirection;

public abstract class BasicTransferHandler<T extends IFluxConnector> implements ITransferHandler {
    protected final T device;
    protected long buffer;
    /** What came in from outside in the last cycle, less what went out. */
    protected long change;
    private long received;

    public BasicTransferHandler(T device) {
        this.device = device;
    }

    /** The cycle's change is what came in from outside since the last cycle started, less what went out. */
    @Override public void onCycleStart() {
        change = received;
        received = 0L;
    }
    @Override public void onCycleEnd() {}
    @Override public long getBuffer() { return buffer; }
    @Override public long getChange() { return change; }

    /** Room up to the limit, plus what the device asks beyond it; plugs ask for nothing. */
    @Override
    public long getRequest() {
        if (device.getConnectionType().isPlug()) return 0L;
        long room = Math.max(0L, device.getLogicLimit() - buffer);
        long extra = getAdditionalNetworkRequest();
        return room > Long.MAX_VALUE - extra ? Long.MAX_VALUE : room + extra;
    }

    public long getAdditionalNetworkRequest() { return 0L; }

    @Override public void addToBuffer(long amount) { buffer += amount; }

    @Override
    public long removeFromBuffer(long amount) {
        long removed = Math.max(0L, Math.min(amount, buffer));
        buffer -= removed;
        return removed;
    }

    /** A plug takes energy from outside up to its limit. */
    @Override
    public long receiveFromSupplier(long amount, ForgeDirection side, boolean simulate) {
        if (!device.getConnectionType().isPlug()) return 0L;
        long accepted = Math.max(0L, Math.min(amount, device.getLogicLimit() - buffer));
        if (!simulate) {
            buffer += accepted;
            received += accepted;
        }
        return accepted;
    }

    /** Takes what went out of the network from the buffer. */
    protected void sendOut(long amount) {
        buffer -= amount;
        received -= amount;
    }

    @Override public void updateTransfers(ForgeDirection... faces) {}
    @Override public void reset() {
        change = 0L;
        received = 0L;
    }
    @Override public void writeCustomNBT(NBTTagCompound tag, NBTType type) { tag.func_74772_a("buffer", buffer); }
    @Override public void readCustomNBT(NBTTagCompound tag, NBTType type) { buffer = tag.func_74763_f("buffer"); }
}
