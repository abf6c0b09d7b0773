/*
 * Stand-in for Minecraft 1.12.2's TextComponentString; the real game provides it. Its text is what the
 * stand-in chat prints.
 */
package net.minecraft.util.text;

public class TextComponentString implements ITextComponent {
    private final String text;

    public TextComponentString(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
