package sonar.fluxnetworks.api.energy;

import java.util.Objects;

import net.minecraft.nbt.NBTTagCompound;

/**
 * A small, mutable energy store that keeps every accepted value in {@link BigNumber}.
 */
public final class BigNumberEnergyBuffer implements IBigNumberEnergyStorage {

    private final BigNumber capacity;
    private final Runnable onChanged;
    /**
     * Starts at zero, and readFromNBT replaces a negative decoded value with zero.
     */
    private BigNumber stored = BigNumber.valueOf(0L);

    /**
     * Creates a capacity-limited buffer.
     *
     * @param capacity exact capacity; must be positive
     * @param onChanged save callback, which may be a no-op but must not be {@code null}
     */
    public BigNumberEnergyBuffer(BigNumber capacity, Runnable onChanged) {
        this(Objects.requireNonNull(capacity, "capacity"), onChanged, true);
    }

    /**
     * Creates a buffer without any capacity cap.
     *
     * @param onChanged save callback, which may be a no-op but must not be {@code null}
     */
    public static BigNumberEnergyBuffer unbounded(Runnable onChanged) {
        return new BigNumberEnergyBuffer(null, onChanged, false);
    }

    private BigNumberEnergyBuffer(BigNumber capacity, Runnable onChanged, boolean bounded) {
        if (bounded && capacity.signum() <= 0) {
            throw new IllegalArgumentException("Capacity must be positive");
        }
        // A null capacity marks an unbounded buffer; every capacity check tests for null first.
        this.capacity = bounded ? capacity.deepCopy() : null;
        this.onChanged = Objects.requireNonNull(onChanged, "onChanged");
    }

    @Override
    public BigNumber receiveEnergy(BigNumber maximum, boolean simulate) {
        Insertion insertion = quoteInsertion(maximum);
        if (insertion == null) {
            return zero();
        }
        if (!simulate) {
            update(insertion.balance);
        }
        return insertion.accepted;
    }

    private Insertion quoteInsertion(BigNumber maximum) {
        // Null, zero or negative offers, and a full bounded buffer, accept nothing.
        if (maximum == null || maximum.signum() <= 0 || capacity != null && stored.compareTo(capacity) >= 0) {
            return null;
        }

        BigNumber accepted = capacity == null ? maximum.deepCopy() : maximum.quote(capacity);
        // A non-empty buffer rejects the whole offer when stored and accepted fail the precision
        // check, so nothing partial is added.
        if (!stored.isZero() && !BigNumber.isWithinPrecision(stored, accepted)) {
            return null;
        }
        BigNumber next = stored.deepCopy().add(accepted);

        if (capacity != null && next.compareTo(capacity) > 0) {
            // Only the exactly representable last remaining increment is allowed to clamp. If
            // either side of the subtraction is rounded, the edge would risk truncating energy.
            if (!BigNumber.isWithinPrecision(capacity, stored)) {
                return null;
            }
            accepted = capacity.deepCopy().subtract(stored);
            if (accepted.signum() <= 0 || accepted.compareTo(maximum) > 0
                    || !BigNumber.isWithinPrecision(stored, accepted)) {
                return null;
            }
            next = stored.deepCopy().add(accepted);
            // The clamp must land exactly on capacity; any other sum rejects the insert.
            if (next.compareTo(capacity) != 0) {
                return null;
            }
        }

        return new Insertion(accepted, next);
    }

    @Override
    public BigNumber extractEnergy(BigNumber maximum, boolean simulate) {
        BigNumber next = stored.deepCopy();
        // The extraction runs on next, not stored, so a simulated call changes nothing. Only a
        // positive removal triggers onChanged.
        BigNumber removed = next.extract(maximum);
        if (!simulate && removed.signum() > 0) {
            update(next);
        }
        return removed;
    }

    /**
     * Atomically transfers at most {@code maximum} energy after reserving a representable amount in
     * the destination. The source is untouched if either buffer lacks precision for an exact edge.
     */
    public BigNumber transferTo(BigNumberEnergyBuffer target, BigNumber maximum) {
        Objects.requireNonNull(target, "target");
        // With target == this, the target assignment would overwrite the extraction and create
        // energy.
        if (target == this) {
            return zero();
        }

        // The source and target are quoted first, and then exactly the accepted amount is
        // extracted. Both balances are assigned only after every check passes, so any failure
        // leaves both buffers unchanged.
        BigNumber offered = extractEnergy(maximum, true);
        Insertion insertion = target.quoteInsertion(offered);
        if (insertion == null) {
            return zero();
        }

        BigNumber next = stored.deepCopy();
        BigNumber removed = next.extract(insertion.accepted);
        // If the source cannot give up exactly the accepted amount, nothing moves.
        if (removed.signum() <= 0 || removed.compareTo(insertion.accepted) != 0) {
            return zero();
        }

        stored = next;
        target.stored = insertion.balance;
        // Callbacks run only after both balances hold their new values.
        onChanged.run();
        target.onChanged.run();
        return removed;
    }

    private void update(BigNumber next) {
        stored = next;
        onChanged.run();
    }

    @Override
    public BigNumber getEnergyStored() {
        return stored.deepCopy();
    }

    @Override
    public boolean canExtract() {
        return true;
    }

    @Override
    public boolean canReceive() {
        return true;
    }

    public NBTTagCompound writeToNBT() {
        return stored.toTag();
    }

    public void readFromNBT(NBTTagCompound tag) {
        BigNumber decoded = BigNumber.fromTag(tag);
        stored = decoded.signum() < 0 ? zero() : decoded;
    }

    private static BigNumber zero() {
        return BigNumber.valueOf(0L);
    }

    private static final class Insertion {
        private final BigNumber accepted;
        private final BigNumber balance;

        private Insertion(BigNumber accepted, BigNumber balance) {
            this.accepted = accepted;
            this.balance = balance;
        }
    }
}
