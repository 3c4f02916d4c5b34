/*
 * Moves a BigNumber amount of energy into up to six per-side targets. wholeUnits and rfUnits wrap
 * long-based Primitive targets as Exact ones: wholeUnits passes amounts one to one, and rfUnits
 * counts four RF per unit. dispatch walks the six sides from a rotating start index. It first
 * offers energy to exact targets, then offers the rest to primitive targets on sides that have no
 * exact target. Each target is asked in simulate mode first and then given only what it quoted;
 * with preview set, the quotes are totalled and nothing is really sent.
 */
package dev.yhh.fluxnetworksultimateaddon;

import java.math.BigDecimal;

import sonar.fluxnetworks.api.energy.BigNumber;

final class TestEngineOutput {

    interface Primitive {
        long receive(long amount, boolean simulate);
    }

    interface Exact {
        BigNumber receive(BigNumber amount, boolean simulate);
    }

    static Exact wholeUnits(Primitive target) {
        return (amount, simulate) -> {
            long limit = amount.quoteChunk(Long.MAX_VALUE);
            // The target's answer is clamped between 0 and the offered limit, so a reply above the
            // offer or below zero can't inflate the total. The target isn't called when the limit
            // is 0.
            return BigNumber.valueOf(limit == 0 ? 0 : Math.max(0, Math.min(limit, target.receive(limit, simulate))));
        };
    }

    // The target counts in RF; four RF make one unit here.
    static Exact rfUnits(Primitive target) {
        // Integer.MAX_VALUE RF expressed in units: 2147483647 / 4 = 536870911.75.
        BigNumber maxEu = fromRf(Integer.MAX_VALUE);
        return (amount, simulate) -> {
            // After quote with maxEu, the offer is multiplied by 4 to get RF. Example: 2.5 units
            // become a limit of 10 RF.
            long limit = amount.quote(maxEu).multiplySmallInteger(4).quoteChunk(Integer.MAX_VALUE);
            long accepted = limit == 0 ? 0 : Math.max(0, Math.min(limit, target.receive(limit, simulate)));
            return fromRf(accepted);
        };
    }

    private static BigNumber fromRf(long rf) {
        // Division by 4 always ends in a finite decimal, so BigDecimal.divide needs no rounding
        // mode. Example: 10 RF becomes "2.5".
        return BigNumber.scientific(BigDecimal.valueOf(rf).divide(BigDecimal.valueOf(4)).toPlainString(), "0");
    }

    static BigNumber dispatch(
            BigNumber amount,
            int start,
            Exact[] exact,
            Exact[] primitive,
            boolean preview
    ) {
        BigNumber result = new BigNumber(0L);
        BigNumber remaining = amount.deepCopy();
        // floorMod keeps negative starts in range. Example: start -1 becomes 5, giving the order
        // 5, 0, 1, 2, 3, 4. Both arrays need at least six entries.
        start = Math.floorMod(start, 6);

        // Stops early once nothing remains; null sides are skipped.
        for (int offset = 0; offset < 6 && remaining.signum() > 0; offset++) {
            Exact target = exact[(start + offset) % 6];
            if (target == null) {
                continue;
            }
            BigNumber quote = accepted(remaining, target.receive(remaining.deepCopy(), true));
            if (quote.signum() <= 0) {
                continue;
            }
            BigNumber moved = preview ? quote : accepted(quote, target.receive(quote.deepCopy(), false));
            remaining.subtract(moved);
            result.add(moved);
        }
        // Primitive targets are only used on sides without an exact target.
        if (primitive != null && remaining.signum() > 0) {
            remaining = remaining.quote(BigNumber.valueOf(Long.MAX_VALUE));
            for (int offset = 0; offset < 6 && remaining.signum() > 0; offset++) {
                int side = (start + offset) % 6;
                Exact target = primitive[side];
                // A side that has an exact target is skipped here even if that target accepted
                // nothing.
                if (target == null || exact[side] != null) {
                    continue;
                }
                BigNumber quote = accepted(remaining, target.receive(remaining.deepCopy(), true));
                if (quote.signum() <= 0) {
                    continue;
                }
                BigNumber moved = preview ? quote : accepted(quote, target.receive(quote.deepCopy(), false));
                remaining.subtract(moved);
                result.add(moved);
            }
            return result;
        }
        return result;
    }

    /**
     * A null, zero or negative reply counts as nothing moved; otherwise the reply goes through
     * quote against the offered maximum.
     */
    private static BigNumber accepted(BigNumber maximum, BigNumber actual) {
        return actual == null || actual.signum() <= 0 ? new BigNumber(0L) :
                maximum.quote(actual);
    }

    private TestEngineOutput() {
    }
}
