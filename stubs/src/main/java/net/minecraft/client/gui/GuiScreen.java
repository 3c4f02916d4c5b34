// Stand-in for Minecraft's GuiScreen: size, buttons, keys and tooltips.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

public class GuiScreen extends Gui {
    /** Whether shift counts as held, as a run sets it. */
    public static boolean shiftDown;

    public Minecraft field_146297_k;
    public FontRenderer field_146289_q;
    @SuppressWarnings("rawtypes")
    protected List field_146292_n = new ArrayList();
    public int field_146294_l;
    public int field_146295_m;

    public void func_146280_a(Minecraft minecraft, int width, int height) {
        field_146297_k = minecraft;
        field_146289_q = minecraft.field_71466_p;
        field_146294_l = width;
        field_146295_m = height;
        field_146292_n.clear();
        func_73866_w_();
    }

    public void func_73866_w_() {}
    public void func_73876_c() {}
    public void func_146281_b() {}
    protected void func_146284_a(GuiButton button) {}

    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        for (Object button : field_146292_n) ((GuiButton) button).func_146112_a(field_146297_k, mouseX, mouseY);
    }

    /**
     * Plays no press sound before the button's action, unlike Minecraft.
     */
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) {
        if (mouseButton != 0) return;
        for (Object button : new ArrayList<Object>(field_146292_n)) {
            if (((GuiButton) button).func_146116_c(field_146297_k, mouseX, mouseY)) func_146284_a((GuiButton) button);
        }
    }

    protected void func_73869_a(char character, int keyCode) {
        if (keyCode == 1) field_146297_k.func_147108_a(null);
    }

    /**
     * Reads the static flag set by a run, where Minecraft polls both shift keys.
     */
    public static boolean func_146272_n() { return shiftDown; }

    /**
     * Records each line at the same point and draws no tooltip box, unlike Minecraft.
     */
    @SuppressWarnings("rawtypes")
    protected void drawHoveringText(List lines, int x, int y, FontRenderer font) {
        for (Object line : lines) font.func_78261_a((String) line, x, y, -1);
    }

    public void mouseClicked(int mouseX, int mouseY, int mouseButton) { func_73864_a(mouseX, mouseY, mouseButton); }
    public void keyTyped(char character, int keyCode) { func_73869_a(character, keyCode); }
}
