/*
 * Stand-in for Minecraft 1.12.2's ICommandSender, with only what Raisy calls; the real game provides it.
 */
package net.minecraft.command;

import net.minecraft.util.text.ITextComponent;

public interface ICommandSender {
    /** sendMessage */
    void func_145747_a(ITextComponent component);
}
