// Stand-in for Minecraft's text field: focus by click, typing and backspace at the end.
package net.minecraft.client.gui;

public class GuiTextField extends Gui {
    private final FontRenderer font;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private String text = "";
    private int maxLength = 32;
    private boolean focused;

    public GuiTextField(FontRenderer font, int x, int y, int width, int height) {
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void func_146180_a(String value) {
        text = value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    public String func_146179_b() { return text; }

    public void func_146203_f(int length) {
        maxLength = length;
        if (text.length() > length) text = text.substring(0, length);
    }

    public void func_146195_b(boolean value) { focused = value; }
    public boolean func_146206_l() { return focused; }

    public void func_146192_a(int mouseX, int mouseY, int button) {
        focused = mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Only appends at the end or deletes the last character, where Minecraft edits at the cursor
     * and handles selection, clipboard and arrow keys.
     */
    public boolean func_146201_a(char character, int keyCode) {
        if (!focused) return false;
        if (keyCode == 14) {
            if (!text.isEmpty()) text = text.substring(0, text.length() - 1);
            return true;
        }
        if (character < ' ' || character == 127 || character == '\u00a7') return false;
        if (text.length() < maxLength) text += character;
        return true;
    }

    public void func_146178_a() {}

    public void func_146194_f() { font.func_78276_b(text, x, y, -1); }
}
