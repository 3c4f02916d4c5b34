// Stand-in for Minecraft's Gui base; rectangles are not drawn.
package net.minecraft.client.gui;

public class Gui {
    /**
     * Draws nothing here, unlike Minecraft, which fills the rectangle with the colour.
     */
    public static void func_73734_a(int left, int top, int right, int bottom, int color) {}
}
