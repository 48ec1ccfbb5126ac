// Stand-in for Tensura's scroll bar template: scroll offset and first visible row from clicks, wheel and drags.
package io.github.manasmods.tensura.client.screen.templates;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

public interface IScrollBar {
    int SCROLL_BAR_WIDTH = 12;
    int SCROLL_BAR_HEIGHT = 15;

    int getScrollBarX();
    int getScrollBarY();
    int getScrollBarTotalSpace();
    int getScrollBarListSize();
    int getScrollBarRenderCount();
    float getScrollOffset();
    void setScrollOffset(float value);
    boolean isScrolling();
    void setScrolling(boolean value);
    int getListStartIndex();
    void setListStartIndex(int value);

    default boolean canScroll() { return getScrollBarListSize() > getScrollBarRenderCount(); }

    /**
     * Draws nothing in this stub, while Tensura's scroll bar template renders the bar on screen.
     */
    default void renderScrollBar(GuiGraphics graphics, int mouseX, int mouseY) {}

    default void applyScrollOffset(float offset) {
        setScrollOffset(Mth.clamp(offset, 0.0F, 1.0F));
        int hidden = Math.max(0, getScrollBarListSize() - getScrollBarRenderCount());
        setListStartIndex((int) (getScrollOffset() * hidden + 0.5F));
    }

    default boolean clickedScrollBar(double mouseX, double mouseY) {
        setScrolling(false);
        if (!canScroll() || mouseX < getScrollBarX() || mouseX >= getScrollBarX() + SCROLL_BAR_WIDTH
                || mouseY < getScrollBarY() || mouseY >= getScrollBarY() + getScrollBarTotalSpace()) return false;
        setScrolling(true);
        return draggedScrollBar(mouseY);
    }

    default boolean scrolledScrollBar(double delta) {
        if (!canScroll()) return false;
        int hidden = getScrollBarListSize() - getScrollBarRenderCount();
        applyScrollOffset((float) (getScrollOffset() - delta / hidden));
        return true;
    }

    default boolean draggedScrollBar(double mouseY) {
        if (!isScrolling() || !canScroll()) return false;
        float travel = Math.max(1, getScrollBarTotalSpace() - SCROLL_BAR_HEIGHT);
        applyScrollOffset(((float) mouseY - getScrollBarY() - SCROLL_BAR_HEIGHT / 2.0F) / travel);
        return true;
    }
}
