// Stand-in for LWJGL's Keyboard: the key codes; there is no keyboard to read.
package org.lwjgl.input;

public class Keyboard {
    public static final int KEY_ESCAPE = 1;
    public static final int KEY_RETURN = 28;
    public static final int KEY_NUMPADENTER = 156;

    public static void enableRepeatEvents(boolean enable) {}
}
