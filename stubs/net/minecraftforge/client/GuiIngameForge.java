/*
 * Stand-in for Forge's GuiIngameForge, drawing one rectangle for each HUD element that Raisy's default
 * entries name; the real game provides it.
 */
package net.minecraftforge.client;

import net.minecraft.client.gui.GuiIngame;
import net.minecraft.client.gui.ScaledResolution;

/**
 * The named render methods draw one fixed rectangle regardless of player state, unlike Forge,
 * which draws icons according to health, armor, food or air.
 */
public class GuiIngameForge extends GuiIngame {
    @Override
    protected void func_180479_a(ScaledResolution res, float partialTicks) {
        super.func_180479_a(res, partialTicks);
    }

    protected void renderHealth(int width, int height) {
        func_73729_b(width / 2 - 91, height - 39, 16, 0, 9, 9);
    }

    protected void renderArmor(int width, int height) {
        func_73729_b(width / 2 - 91, height - 49, 34, 9, 9, 9);
    }

    protected void renderFood(int width, int height) {
        func_73729_b(width / 2 + 82, height - 39, 16, 27, 9, 9);
    }

    protected void renderHealthMount(int width, int height) {
        func_73729_b(width / 2 + 82, height - 39, 52, 9, 9, 9);
    }

    protected void renderAir(int width, int height) {
        func_73729_b(width / 2 + 82, height - 49, 16, 18, 9, 9);
    }

    protected void renderJumpBar(int width, int height) {
        func_73729_b(width / 2 - 91, height - 29, 0, 84, 182, 5);
    }

    protected void renderExperience(int width, int height) {
        func_73729_b(width / 2 - 91, height - 29, 0, 64, 182, 5);
    }

    protected void renderToolHighlight(ScaledResolution res) {
        func_73729_b(res.func_78326_a() / 2 - 30, res.func_78328_b() - 59, 0, 0, 60, 9);
    }
}
