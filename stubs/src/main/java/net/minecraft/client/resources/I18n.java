// Stand-in for Minecraft's client I18n, which reads the same language table.
package net.minecraft.client.resources;

import net.minecraft.util.StatCollector;

public class I18n {
    public static String func_135052_a(String key, Object... arguments) {
        return StatCollector.func_74837_a(key, arguments);
    }
}
