// Stand-in for Minecraft's mutable chat component: text (literal, or a translation key with its arguments), style, siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) { this.text = text; this.key = key; this.args = args; }

    public String getKey() { return key; }
    public Object[] getArgs() { return args; }

    public MutableComponent append(String s) { return append(Component.literal(s)); }
    public MutableComponent append(Component c) { siblings.add(c); return this; }
    public MutableComponent setStyle(Style s) { style = s; return this; }
    public MutableComponent withStyle(UnaryOperator<Style> op) { style = op.apply(style); return this; }
    /**
     * Stores any formatting as the color, where Minecraft sets bold, italic and similar flags, and
     * RESET clears the style.
     */
    public MutableComponent withStyle(ChatFormatting f) { style = style.withColor(f); return this; }

    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return siblings; }
    public MutableComponent plainCopy() { return new MutableComponent(text, key, args); }
    @Override public MutableComponent copy() { MutableComponent c = plainCopy().setStyle(style); c.siblings.addAll(siblings); return c; }
    /**
     * Uses the key itself and leaves the args out, where Minecraft looks the key up in the current
     * language and fills them in.
     */
    @Override public String getString() {
        StringBuilder b = new StringBuilder(key != null ? key : text);
        for (Component s : siblings) b.append(s.getString());
        return b.toString();
    }
    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(c.text, text) && Objects.equals(c.key, key)
                && Arrays.equals(c.args, args) && c.style.equals(style) && c.siblings.equals(siblings);
    }
    @Override public int hashCode() { return Objects.hash(text, key, Arrays.hashCode(args), style, siblings); }
    @Override public String toString() { return key != null ? "translation{key='" + key + "', args=" + Arrays.toString(args) + "}" : "literal{" + text + "}"; }
}
