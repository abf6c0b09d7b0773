/*
 * Stand-in for Minecraft 1.12.2's GuiIngame, drawing the hotbar as the game does; the real game provides it.
 */
package net.minecraft.client.gui;

public class GuiIngame extends Gui {
    /** renderHotbar: the bar, then its selected slot */
    protected void func_180479_a(ScaledResolution sr, float partialTicks) {
        int slot = 0;
        int i = sr.func_78326_a() / 2;
        float f = this.field_73735_i;
        this.field_73735_i = -90.0F;
        this.func_73729_b(i - 91, sr.func_78328_b() - 22, 0, 0, 182, 22);
        this.func_73729_b(i - 91 - 1 + slot * 20, sr.func_78328_b() - 22 - 1, 0, 22, 24, 22);
        this.field_73735_i = f;
    }
}
