// Stand-in for Minecraft's chat component.
package net.minecraft.util;

public interface IChatComponent {
    String func_150260_c();
}
