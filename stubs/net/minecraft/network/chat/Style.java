// Stand-in for Minecraft's chat style: color, click event and font.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

/**
 * Keeps no bold, italic or hover data, unlike Minecraft's style.
 */
public record Style(ChatFormatting color, ClickEvent clickEvent, ResourceLocation font) {
    public static final Style EMPTY = new Style(null, null, null);
    public ChatFormatting getColor() { return color; }
    public ClickEvent getClickEvent() { return clickEvent; }
    public ResourceLocation getFont() { return font; }
    public Style withColor(ChatFormatting c) { return new Style(c, clickEvent, font); }
    public Style withClickEvent(ClickEvent e) { return new Style(color, e, font); }
    public Style withFont(ResourceLocation f) { return new Style(color, clickEvent, f); }
}
