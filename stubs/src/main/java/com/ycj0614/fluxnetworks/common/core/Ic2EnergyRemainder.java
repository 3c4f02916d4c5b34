// Stand-in for the host energy mod's IC2 remainder: whole EU are credited or debited through the
// callback and the fraction of an EU is kept and saved.
package com.ycj0614.fluxnetworks.common.core;

import java.util.function.LongConsumer;

import net.minecraft.nbt.NBTTagCompound;

public class Ic2EnergyRemainder {
    /** EU received but not yet credited, below one. */
    private double input;
    /** EU already debited but not yet drawn, below one. */
    private double output;

    public double demand(long room) {
        return Math.max(0D, room - input);
    }

    /** Takes what fits in room and returns the EU refused. */
    public double inject(long room, double amount, LongConsumer credit) {
        if (!(amount > 0D) || Double.isInfinite(amount)) return amount;
        double accepted = Math.min(amount, demand(room));
        double total = input + accepted;
        long whole = (long) Math.floor(total);
        if (whole > 0L) credit.accept(whole);
        input = total - whole;
        return amount - accepted;
    }

    public double offer(long room) {
        return room + output;
    }

    /** The whole EU, at most reserved, that must be debited for this draw. */
    public long draw(long reserved, double drawn) {
        if (drawn <= output) {
            output -= drawn;
            return 0L;
        }
        long eu = Math.min(reserved, (long) Math.ceil(drawn - output));
        output = Math.max(0D, output + eu - drawn);
        return eu;
    }

    public void write(NBTTagCompound tag) {
        tag.func_74780_a("ic2Input", input);
        tag.func_74780_a("ic2Output", output);
    }

    public void read(NBTTagCompound tag) {
        input = fraction(tag.func_74769_h("ic2Input"));
        output = fraction(tag.func_74769_h("ic2Output"));
    }

    private static double fraction(double value) {
        return value >= 0D && value < 1D ? value : 0D;
    }
}
