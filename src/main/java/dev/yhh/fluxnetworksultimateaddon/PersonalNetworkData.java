/*
 * Keeps one shared energy account per player UUID in saved data attached to dimension 0, so every
 * personal interface with the same owner sees the same balance. Amounts are BigInteger with no
 * upper bound and become long values only on the way out, capped at the long that was requested or
 * at Long.MAX_VALUE. Callers get the instance through get, deposit with receive and withdraw with
 * extract. Each real change calls func_76185_a, and accounts are saved as decimal strings keyed by
 * UUID.
 */
package dev.yhh.fluxnetworksultimateaddon;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.WorldSavedData;
import net.minecraft.world.WorldServer;
import net.minecraft.world.storage.MapStorage;
import net.minecraftforge.common.DimensionManager;
import net.minecraftforge.common.util.Constants;

public final class PersonalNetworkData extends WorldSavedData {
    private static final String DATA_NAME = "fluxnetworks_ultimate_addon_personal_networks";
    private static final BigInteger LONG_LIMIT = BigInteger.valueOf(Long.MAX_VALUE);

    private final Map<UUID, Account> accounts = new HashMap<>();

    public PersonalNetworkData(String name) { super(name); }

    /**
     * Returns null when dimension 0 has no world, when its field_72995_K flag is set, or when it
     * has no field_72988_C storage. With create false a missing record also gives null; with
     * create true a new record is made and stored under DATA_NAME.
     */
    static PersonalNetworkData get(boolean create) {
        WorldServer world = DimensionManager.getWorld(0);
        if (world == null || world.field_72995_K || world.field_72988_C == null) return null;
        MapStorage storage = world.field_72988_C;
        PersonalNetworkData data = (PersonalNetworkData) storage.func_75742_a(PersonalNetworkData.class, DATA_NAME);
        if (data == null && create) {
            data = new PersonalNetworkData(DATA_NAME);
            storage.func_75745_a(DATA_NAME, data);
        }
        return data;
    }

    /**
     * Accepts min(requested, limit), so requested 500 with limit 200 credits 200 to both balance
     * and totalInput. A null owner or a non-positive amount gives 0, and a simulated call returns
     * the amount without creating an account or changing anything.
     */
    long receive(UUID owner, long requested, long limit, boolean simulate) {
        long accepted = Math.min(requested, limit);
        if (owner == null || accepted <= 0) return 0;
        if (!simulate) {
            Account account = accounts.computeIfAbsent(owner, ignored -> new Account());
            BigInteger amount = BigInteger.valueOf(accepted);
            account.balance = account.balance.add(amount);
            account.totalInput = account.totalInput.add(amount);
            func_76185_a();
        }
        return accepted;
    }

    long extract(UUID owner, long requested, long limit, boolean simulate) {
        Account account = accounts.get(owner);
        long allowed = Math.min(requested, limit);
        if (account == null || allowed <= 0) return 0;
        // The balance caps the amount a second time: balance 50, requested 100 and limit 80 give
        // 50. The amount never exceeds allowed, which is a long, so longValueExact cannot throw.
        BigInteger amount = account.balance.min(BigInteger.valueOf(allowed));
        if (!simulate && amount.signum() > 0) {
            account.balance = account.balance.subtract(amount);
            account.totalOutput = account.totalOutput.add(amount);
            func_76185_a();
        }
        return amount.longValueExact();
    }

    BigInteger getBalance(UUID owner) {
        Account account = accounts.get(owner);
        return account == null ? BigInteger.ZERO : account.balance;
    }

    /**
     * Capping at Long.MAX_VALUE keeps longValueExact from throwing; a balance of 2^70 reads as
     * Long.MAX_VALUE.
     */
    long getLongBalance(UUID owner) {
        return getBalance(owner).min(LONG_LIMIT).longValueExact();
    }

    @Override public void func_76184_a(NBTTagCompound tag) {
        accounts.clear();
        NBTTagCompound list = tag.func_74775_l("accounts");
        // Entries that are not compounds are skipped, and a key that is not a UUID string makes
        // UUID.fromString throw, which drops only that account.
        for (Object key : list.func_150296_c()) {
            String rawId = (String) key;
            if (!list.func_150297_b(rawId, Constants.NBT.TAG_COMPOUND)) continue;
            try {
                NBTTagCompound accountTag = list.func_74775_l(rawId);
                Account account = new Account();
                account.balance = readAmount(accountTag, "balance");
                account.totalInput = readAmount(accountTag, "total_input");
                account.totalOutput = readAmount(accountTag, "total_output");
                accounts.put(UUID.fromString(rawId), account);
            } catch (IllegalArgumentException ignored) {
                // Ignore a corrupt NBT entry without aborting world load.
            }
        }
    }

    @Override public void func_76187_b(NBTTagCompound tag) {
        NBTTagCompound list = new NBTTagCompound();
        accounts.forEach((uuid, account) -> {
            NBTTagCompound accountTag = new NBTTagCompound();
            // Decimal strings keep amounts beyond the long range, which an NBT long could not
            // hold.
            accountTag.func_74778_a("balance", account.balance.toString());
            accountTag.func_74778_a("total_input", account.totalInput.toString());
            accountTag.func_74778_a("total_output", account.totalOutput.toString());
            list.func_74782_a(uuid.toString(), accountTag);
        });
        tag.func_74782_a("accounts", list);
    }

    /**
     * Text that does not parse as an integer reads as zero and negative values are raised to zero,
     * so loaded amounts are never negative.
     */
    private static BigInteger readAmount(NBTTagCompound tag, String key) {
        try { return new BigInteger(tag.func_74779_i(key)).max(BigInteger.ZERO); }
        catch (NumberFormatException error) { return BigInteger.ZERO; }
    }

    private static final class Account {
        private BigInteger balance = BigInteger.ZERO;
        private BigInteger totalInput = BigInteger.ZERO;
        private BigInteger totalOutput = BigInteger.ZERO;
    }
}
