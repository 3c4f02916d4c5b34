// Stand-in for the host energy mod's RF port: 4 RF make 1 EU; whole EU are credited or debited
// through the callback and the RF left over is kept and saved.
package com.ycj0614.fluxnetworks.common.core;

import java.util.function.IntUnaryOperator;
import java.util.function.LongConsumer;

import net.minecraft.nbt.NBTTagCompound;

public class LegacyRfPort {
    private int inputRf;
    private int outputRf;

    private static int toInt(long value) {
        return (int) Math.max(0L, Math.min(Integer.MAX_VALUE, value));
    }

    private static long rf(long eu) {
        return eu > Long.MAX_VALUE / 4L ? Long.MAX_VALUE : eu * 4L;
    }

    /** RF that may come in while the whole EU they make fit in room. */
    public int inputQuote(long room, int maximum) {
        return toInt(Math.min(maximum, rf(room) - inputRf));
    }

    public int receive(long room, int maximum, boolean simulate, LongConsumer credit) {
        int accepted = inputQuote(room, maximum);
        if (!simulate && accepted > 0) {
            long total = inputRf + (long) accepted;
            if (total >= 4L) credit.accept(total / 4L);
            inputRf = (int) (total % 4L);
        }
        return accepted;
    }

    public int storedInputRf(long storedEu) {
        long stored = rf(storedEu);
        return toInt(stored > Long.MAX_VALUE - inputRf ? Long.MAX_VALUE : stored + inputRf);
    }

    /** RF that may go out from room whole EU and the RF already paid for. */
    public int outputQuote(long room, int maximum) {
        long available = rf(room);
        return toInt(Math.min(maximum, available > Long.MAX_VALUE - outputRf ? Long.MAX_VALUE : available + outputRf));
    }

    public int send(long room, int maximum, IntUnaryOperator push, LongConsumer debit) {
        int offer = outputQuote(room, maximum);
        if (offer == 0) return 0;
        int accepted = Math.max(0, Math.min(offer, push.applyAsInt(offer)));
        if (accepted <= outputRf) {
            outputRf -= accepted;
        } else if (accepted > 0) {
            long needed = accepted - (long) outputRf;
            long eu = (needed + 3L) / 4L;
            debit.accept(eu);
            outputRf = (int) (eu * 4L - needed);
        }
        return accepted;
    }

    public void write(NBTTagCompound tag) {
        tag.func_74768_a("rfInput", inputRf);
        tag.func_74768_a("rfOutput", outputRf);
    }

    public void read(NBTTagCompound tag) {
        inputRf = Math.max(0, Math.min(3, tag.func_74762_e("rfInput")));
        outputRf = Math.max(0, Math.min(3, tag.func_74762_e("rfOutput")));
    }
}
