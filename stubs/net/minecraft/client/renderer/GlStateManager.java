/*
 * Stand-in for Minecraft 1.12.2's GlStateManager; the real game provides it. In place of OpenGL's matrix
 * stack it keeps a stack of translations, whose current value the stand-in Gui draws with.
 */
package net.minecraft.client.renderer;

import java.util.ArrayDeque;
import java.util.Deque;

public class GlStateManager {
    private static final Deque<float[]> stack = new ArrayDeque<>();
    private static float[] current = new float[3];

    /** pushMatrix */
    public static void func_179094_E() {
        stack.push(current.clone());
    }

    /** translate */
    public static void func_179109_b(float x, float y, float z) {
        current[0] += x;
        current[1] += y;
        current[2] += z;
    }

    /** popMatrix; throws when nothing was pushed */
    public static void func_179121_F() {
        current = stack.pop();
    }

    public static float[] translation() {
        return current.clone();
    }
}
