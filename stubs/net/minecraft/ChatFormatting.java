// Stand-in for Minecraft's chat formatting codes: the text colours the mod uses, with their RGB values.
package net.minecraft;

public enum ChatFormatting {
    GREEN('a', 0x55FF55),
    RED('c', 0xFF5555),
    GOLD('6', 0xFFAA00);

    private final char code;
    private final Integer color;

    ChatFormatting(char code, Integer color) { this.code = code; this.color = color; }

    public Integer getColor() { return color; }
    @Override public String toString() { return "\u00a7" + code; }
}
