// Stand-in for Minecraft's font: a fixed width per character, and a record of what it draws.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class FontRenderer {
    public static final int CHAR_WIDTH = 6;
    /** Every string drawn, in order. */
    public final List<String> drawn = new ArrayList<String>();

    /**
     * Every character counts as 6 wide, formatting codes included, where Minecraft measures each
     * glyph and skips § codes.
     */
    public int func_78256_a(String text) { return text.length() * CHAR_WIDTH; }

    public String func_78269_a(String text, int width) {
        return text.substring(0, Math.min(text.length(), Math.max(0, width / CHAR_WIDTH)));
    }

    /** Splits text at spaces into lines no wider than width, breaking words that are wider. */
    public List<String> func_78271_c(String text, int width) {
        List<String> lines = new ArrayList<String>();
        int room = Math.max(1, width / CHAR_WIDTH);
        String rest = text;
        while (rest.length() > room) {
            int cut = rest.lastIndexOf(' ', room);
            if (cut <= 0) cut = room;
            lines.add(rest.substring(0, cut));
            rest = rest.substring(cut).trim();
        }
        lines.add(rest);
        return lines;
    }

    public int func_78276_b(String text, int x, int y, int color) {
        drawn.add(text);
        return x + func_78256_a(text);
    }

    public int func_78261_a(String text, int x, int y, int color) {
        return func_78276_b(text, x, y, color);
    }
}
