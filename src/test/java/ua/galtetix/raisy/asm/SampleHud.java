package ua.galtetix.raisy.asm;

import net.minecraft.client.gui.Gui;

/**
 * A mod's HUD class for the transformer's rules, a method for each entry: draws A (x 0), sets zLevel,
 * draws B (x 1), returns if early, else draws C (x 2).
 */
public class SampleHud extends Gui {
    public void head(boolean early) { func_73729_b(0, 0, 0, 0, 1, 1); field_73735_i = 1; func_73729_b(1, 0, 0, 0, 1, 1); if (early) return; func_73729_b(2, 0, 0, 0, 1, 1); }
    public void returnBy(boolean early) { func_73729_b(0, 0, 0, 0, 1, 1); field_73735_i = 1; func_73729_b(1, 0, 0, 0, 1, 1); if (early) return; func_73729_b(2, 0, 0, 0, 1, 1); }
    public void tailBy(boolean early) { func_73729_b(0, 0, 0, 0, 1, 1); field_73735_i = 1; func_73729_b(1, 0, 0, 0, 1, 1); if (early) return; func_73729_b(2, 0, 0, 0, 1, 1); }
    public void opcodeAfter(boolean early) { func_73729_b(0, 0, 0, 0, 1, 1); field_73735_i = 1; func_73729_b(1, 0, 0, 0, 1, 1); if (early) return; func_73729_b(2, 0, 0, 0, 1, 1); }
    public void invokeBefore(boolean early) { func_73729_b(0, 0, 0, 0, 1, 1); field_73735_i = 1; func_73729_b(1, 0, 0, 0, 1, 1); if (early) return; func_73729_b(2, 0, 0, 0, 1, 1); }
    public void invokeAfter(boolean early) { func_73729_b(0, 0, 0, 0, 1, 1); field_73735_i = 1; func_73729_b(1, 0, 0, 0, 1, 1); if (early) return; func_73729_b(2, 0, 0, 0, 1, 1); }
    public void invokeReturn(boolean early) { func_73729_b(0, 0, 0, 0, 1, 1); field_73735_i = 1; func_73729_b(1, 0, 0, 0, 1, 1); if (early) return; func_73729_b(2, 0, 0, 0, 1, 1); }
    public void invokeReturnSpaced(boolean early) { func_73729_b(0, 0, 0, 0, 1, 1); field_73735_i = 1; func_73729_b(1, 0, 0, 0, 1, 1); if (early) return; func_73729_b(2, 0, 0, 0, 1, 1); }
    public void fieldDesc(boolean early) { func_73729_b(0, 0, 0, 0, 1, 1); field_73735_i = 1; func_73729_b(1, 0, 0, 0, 1, 1); if (early) return; func_73729_b(2, 0, 0, 0, 1, 1); }
    public void fieldNoDesc(boolean early) { func_73729_b(0, 0, 0, 0, 1, 1); field_73735_i = 1; func_73729_b(1, 0, 0, 0, 1, 1); if (early) return; func_73729_b(2, 0, 0, 0, 1, 1); }
    public void popReturnOrdinal(boolean early) { func_73729_b(0, 0, 0, 0, 1, 1); field_73735_i = 1; func_73729_b(1, 0, 0, 0, 1, 1); if (early) return; func_73729_b(2, 0, 0, 0, 1, 1); }
    public void popInvokeOrdinal(boolean early) { func_73729_b(0, 0, 0, 0, 1, 1); field_73735_i = 1; func_73729_b(1, 0, 0, 0, 1, 1); if (early) return; func_73729_b(2, 0, 0, 0, 1, 1); }
    public void popInvokeAll(boolean early) { func_73729_b(0, 0, 0, 0, 1, 1); field_73735_i = 1; func_73729_b(1, 0, 0, 0, 1, 1); if (early) return; func_73729_b(2, 0, 0, 0, 1, 1); }
    public void popOpcodeAfter(boolean early) { func_73729_b(0, 0, 0, 0, 1, 1); field_73735_i = 1; func_73729_b(1, 0, 0, 0, 1, 1); if (early) return; func_73729_b(2, 0, 0, 0, 1, 1); }
    public void popOpcodeAllAfter(boolean early) { func_73729_b(0, 0, 0, 0, 1, 1); field_73735_i = 1; func_73729_b(1, 0, 0, 0, 1, 1); if (early) return; func_73729_b(2, 0, 0, 0, 1, 1); }
    public void popOpcodeBefore(boolean early) { func_73729_b(0, 0, 0, 0, 1, 1); field_73735_i = 1; func_73729_b(1, 0, 0, 0, 1, 1); if (early) return; func_73729_b(2, 0, 0, 0, 1, 1); }
    public void popFieldAfter(boolean early) { func_73729_b(0, 0, 0, 0, 1, 1); field_73735_i = 1; func_73729_b(1, 0, 0, 0, 1, 1); if (early) return; func_73729_b(2, 0, 0, 0, 1, 1); }
    public void popFieldBefore(boolean early) { func_73729_b(0, 0, 0, 0, 1, 1); field_73735_i = 1; func_73729_b(1, 0, 0, 0, 1, 1); if (early) return; func_73729_b(2, 0, 0, 0, 1, 1); }
    public void popWithoutPush(boolean early) { func_73729_b(0, 0, 0, 0, 1, 1); field_73735_i = 1; func_73729_b(1, 0, 0, 0, 1, 1); if (early) return; func_73729_b(2, 0, 0, 0, 1, 1); }
    public void override(boolean early) { func_73729_b(0, 0, 0, 0, 1, 1); field_73735_i = 1; func_73729_b(1, 0, 0, 0, 1, 1); if (early) return; func_73729_b(2, 0, 0, 0, 1, 1); }
    public void missingTarget(boolean early) { func_73729_b(0, 0, 0, 0, 1, 1); field_73735_i = 1; func_73729_b(1, 0, 0, 0, 1, 1); if (early) return; func_73729_b(2, 0, 0, 0, 1, 1); }
}
