/*
 * Stand-in for Minecraft 1.12.2's TextFormatting, with only the colours Raisy uses; the real game provides it.
 */
package net.minecraft.util.text;

public enum TextFormatting {
    GREEN('a'), RED('c'), YELLOW('e');

    private final String code;

    TextFormatting(char code) {
        this.code = "\u00a7" + code;
    }

    @Override
    public String toString() {
        return code;
    }
}
