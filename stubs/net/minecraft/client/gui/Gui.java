/*
 * Stand-in for Minecraft 1.12.2's Gui; the real game provides it. In place of drawing, it records each
 * rectangle where it lands after the current translation.
 */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.GlStateManager;

public class Gui {
    /** Each rectangle drawn: x and y as translated, then textureX, textureY, width and height. */
    public static final List<float[]> drawn = new ArrayList<>();

    /** zLevel */
    protected float field_73735_i;

    /** drawTexturedModalRect */
    public void func_73729_b(int x, int y, int textureX, int textureY, int width, int height) {
        float[] t = GlStateManager.translation();
        drawn.add(new float[]{x + t[0], y + t[1], textureX, textureY, width, height});
    }
}
