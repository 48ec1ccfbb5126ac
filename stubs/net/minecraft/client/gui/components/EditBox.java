// Stand-in for Minecraft's text field: value, cursor, max length, focus and a change responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private boolean bordered = true;
    private boolean isEditable = true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) { super(x, y, width, height, message); this.font = font; }

    public void setBordered(boolean bordered) { this.bordered = bordered; }
    public boolean isBordered() { return bordered; }
    public void setEditable(boolean editable) { this.isEditable = editable; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public String getValue() { return value; }
    public int getCursorPosition() { return cursorPos; }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) changeValue(value.substring(0, maxLength), maxLength);
    }

    public void setValue(String text) { String v = text.length() > maxLength ? text.substring(0, maxLength) : text; changeValue(v, v.length()); }

    public void insertText(String text) {
        StringBuilder filtered = new StringBuilder();
        // Drops only control characters and DEL; Minecraft's text filter also drops the section
        // sign, which this stub keeps.
        text.codePoints().filter(c -> c >= 32 && c != 127).forEach(filtered::appendCodePoint);
        int room = maxLength - value.length();
        String insert = filtered.length() > room ? filtered.substring(0, Math.max(0, room)) : filtered.toString();
        changeValue(value.substring(0, cursorPos) + insert + value.substring(cursorPos), cursorPos + insert.length());
    }

    private void changeValue(String newValue, int newCursor) {
        boolean changed = !newValue.equals(value);
        value = newValue;
        cursorPos = Math.max(0, Math.min(newCursor, value.length()));
        if (changed && responder != null) responder.accept(value);
    }

    private boolean canConsumeInput() { return isVisible() && isFocused() && isEditable; }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        // Handles only single-character delete, arrows, Home and End; unlike Minecraft there is no
        // selection, no word-wise Ctrl movement and no copy, cut, paste or select-all.
        switch (keyCode) {
            case 259 -> { if (cursorPos > 0) changeValue(value.substring(0, cursorPos - 1) + value.substring(cursorPos), cursorPos - 1); }
            case 261 -> { if (cursorPos < value.length()) changeValue(value.substring(0, cursorPos) + value.substring(cursorPos + 1), cursorPos); }
            case 262 -> cursorPos = Math.min(value.length(), cursorPos + 1);
            case 263 -> cursorPos = Math.max(0, cursorPos - 1);
            case 268 -> cursorPos = 0;
            case 269 -> cursorPos = value.length();
            default -> { return false; }
        }
        return true;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput() || codePoint < 32 || codePoint == 127) return false;
        insertText(Character.toString(codePoint));
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!isVisible()) return false;
        boolean inside = mouseX >= getX() && mouseX < getX() + width && mouseY >= getY() && mouseY < getY() + height;
        // Puts the cursor at the end, where Minecraft places it at the clicked character.
        if (inside) cursorPos = value.length();
        return inside;
    }

    @Override protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}
}
