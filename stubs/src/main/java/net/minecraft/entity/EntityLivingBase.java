// Stand-in for Minecraft's living entity: what it holds.
package net.minecraft.entity;

import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public abstract class EntityLivingBase extends Entity {
    protected EntityLivingBase(World world) {
        super(world);
    }

    /**
     * Always null here, where Minecraft leaves this to each subclass.
     */
    public ItemStack func_70694_bm() {
        return null;
    }
}
