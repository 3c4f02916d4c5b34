// Stand-in for LWJGL's GL11: a renderer, so there is no context and nothing is drawn.
package org.lwjgl.opengl;

public class GL11 {
    public static final int GL_ZERO = 0;
    public static final int GL_ONE = 1;
    public static final int GL_SRC_ALPHA = 0x0302;
    public static final int GL_ONE_MINUS_SRC_ALPHA = 0x0303;
    public static final int GL_BLEND = 0x0BE2;

    public static void glEnable(int capability) {}
    public static void glColor4f(float red, float green, float blue, float alpha) {}
    public static void glPushMatrix() {}
    public static void glPopMatrix() {}
    public static void glTranslatef(float x, float y, float z) {}
}
