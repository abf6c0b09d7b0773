/*
 * Stand-in for Minecraft 1.12.2's ITextComponent, the type a chat message is sent as; the real game provides it.
 */
package net.minecraft.util.text;

public interface ITextComponent {
}
