// Stand-in for FML's missing-mappings event: names a save holds that nothing registered.
package cpw.mods.fml.common.event;

import cpw.mods.fml.common.registry.GameRegistry;

import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.item.Item;

public class FMLMissingMappingsEvent {
    private final List<MissingMapping> mappings;

    public FMLMissingMappingsEvent(List<MissingMapping> mappings) {
        this.mappings = mappings;
    }

    /**
     * Returns every mapping to whichever mod asks; FML's get returns only those under the handling
     * mod's id.
     */
    public List<MissingMapping> get() {
        return mappings;
    }

    public static class MissingMapping {
        public final GameRegistry.Type type;
        public final String name;
        private Object target;

        public MissingMapping(GameRegistry.Type type, String name) {
            this.type = type;
            this.name = name;
        }

        public void remap(Block block) {
            if (type != GameRegistry.Type.BLOCK) throw new IllegalArgumentException("Remapping an item name to a block");
            target = block;
        }

        public void remap(Item item) {
            if (type != GameRegistry.Type.ITEM) throw new IllegalArgumentException("Remapping a block name to an item");
            target = item;
        }

        /** The block or item the name now stands for, or null while unmapped. */
        public Object getTarget() {
            return target;
        }
    }
}
