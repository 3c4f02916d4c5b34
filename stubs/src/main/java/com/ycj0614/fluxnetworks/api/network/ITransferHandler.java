// Stand-in for the host energy mod's per-connector transfer handler.
package com.ycj0614.fluxnetworks.api.network;

import com.ycj0614.fluxnetworks.api.utils.NBTType;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraftforge.common.util.ForgeDirection;

public interface ITransferHandler {
    void onCycleStart();

    void onCycleEnd();

    long getBuffer();

    long getRequest();

    long getChange();

    void addToBuffer(long amount);

    long removeFromBuffer(long amount);

    long receiveFromSupplier(long amount, ForgeDirection side, boolean simulate);

    void updateTransfers(ForgeDirection... faces);

    void reset();

    void writeCustomNBT(NBTTagCompound tag, NBTType type);

    void readCustomNBT(NBTTagCompound tag, NBTType type);
}
