/*
 * Stand-in for Minecraft 1.12.2's ScaledResolution: a fixed 320 x 240 screen; the real game provides it.
 */
package net.minecraft.client.gui;

public class ScaledResolution {
    /** getScaledWidth */
    public int func_78326_a() {
        return 320;
    }

    /** getScaledHeight */
    public int func_78328_b() {
        return 240;
    }
}
