// Stand-in for Minecraft's Container: window id, watching players and the per-tick hooks.
package net.minecraft.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayer;

public abstract class Container {
    public int field_75152_c;
    @SuppressWarnings("rawtypes")
    protected List field_75149_d = new ArrayList();

    public abstract boolean func_75145_c(EntityPlayer player);

    public void func_75142_b() {}

    @SuppressWarnings("unchecked")
    public void addWatcher(EntityPlayer player) {
        if (!field_75149_d.contains(player)) field_75149_d.add(player);
    }

    /**
     * Only stops watching, where Minecraft instead drops any stack the player held on the cursor.
     */
    public void func_75134_a(EntityPlayer player) {
        field_75149_d.remove(player);
    }
}
