/*
 * Shows a searchable list of entities decoded from a string, previews the selected entity type,
 * and sends the chosen entry's UUID to the server. The constructor parses everything into
 * allEntries once. init lays out the panel and wires the search box, whose every change rebuilds
 * filtered and resets scrolling. The IScrollBar state (scrollOffset, listStartIndex) decides which
 * seven rows are drawn and clickable. selectedIndex indexes filtered, not allEntries, so every
 * rebuild resets it to -1, and rendering, preview and confirm all check it first.
 */
package com.syvidor.client;

import com.syvidor.network.LooterPackets;

import dev.architectury.networking.NetworkManager;

import io.github.manasmods.tensura.client.screen.templates.IScrollBar;
import io.github.manasmods.tensura.util.client.RenderHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public final class LooterScreen extends Screen implements IScrollBar {
    /**
     * The panel art occupies the top-left 233 by 140 pixels of this sheet. The confirm button's
     * hover sprite sits directly below it, at v=140.
     */
    private static final ResourceLocation BACKGROUND =
            ResourceLocation.fromNamespaceAndPath("tensura", "textures/gui/skill_creation/skill_creation.png");
    private static final ResourceLocation ABILITY_BAR =
            ResourceLocation.fromNamespaceAndPath("tensura", "textures/gui/ability_button.png");

    private static final int IMG_W = 233;
    private static final int IMG_H = 140;
    /**
     * UVs are divided by the full 256 by 256 sheet size, not by the panel size.
     */
    private static final int BACKGROUND_TEXTURE_W = 256;
    private static final int BACKGROUND_TEXTURE_H = 256;

    /**
     * One list row. The id is what gets sent to the server, and entityId, the full registry id, is
     * used to create the preview entity.
     */
    private record EntityEntry(UUID id, String entityId, String shortId, Component name, double ep, double mp, double shp) {
    }

    /**
     * Filled only by parseEntries. Filtering always builds a new list from it, so it is never
     * reordered.
     */
    private final List<EntityEntry> allEntries = new ArrayList<>();
    private List<EntityEntry> filtered = new ArrayList<>();

    // IScrollBar state
    private float scrollOffset = 0f;
    /**
     * Set and read through the IScrollBar methods below.
     */
    private boolean scrolling = false;
    private int listStartIndex = 0;

    /**
     * -1 means nothing is selected, which hides the preview and the confirm button.
     */
    private int selectedIndex = -1;
    private EditBox searchField;
    /**
     * Kept across init calls, so a resize does not lose the search text.
     */
    private String nameFilter = "";

    private int leftPos;
    private int topPos;

    /**
     * Only one preview entity is cached, keyed by its registry id, so a new entity is not created
     * every frame.
     */
    private LivingEntity cachedEntity;
    private String cachedEntityId;

    public LooterScreen(String encodedEntries) {
        super(Component.translatable("syvidor.skill.looter"));
        parseEntries(encodedEntries);
        filtered = new ArrayList<>(allEntries);
    }

    private void parseEntries(String encodedEntries) {
        if (encodedEntries == null || encodedEntries.isBlank()) {
            return;
        }

        // Entries are separated by ';' and fields by ','. Limit 5 leaves any extra commas inside
        // the fifth field, which then parses as 0. Example: "uuid,minecraft:zombie,12.5,3" gives
        // ep 12.5, mp 3 and shp 0. Blank segments and entries with fewer than two fields, a bad
        // UUID or an unregistered type are skipped.
        for (String encoded : encodedEntries.split(";", -1)) {
            String[] parts = encoded.split(",", 5);
            if (parts.length < 2) {
                continue;
            }
            try {
                UUID id = UUID.fromString(parts[0]);
                ResourceLocation entityId = ResourceLocation.tryParse(parts[1]);
                if (entityId == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(entityId)) {
                    continue;
                }
                double ep = parseNumber(parts, 2);
                double mp = parseNumber(parts, 3);
                double shp = parseNumber(parts, 4);
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(entityId);
                String stringId = entityId.toString();
                allEntries.add(new EntityEntry(id, stringId, entityId.getPath(), type.getDescription(), ep, mp, shp));
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /**
     * A missing, blank, non-numeric, NaN, infinite or negative value becomes 0. For example "-4"
     * gives 0 and "1e3" gives 1000.
     */
    private static double parseNumber(String[] parts, int index) {
        if (index >= parts.length || parts[index].isBlank()) {
            return 0.0D;
        }
        try {
            double value = Double.parseDouble(parts[index]);
            return Double.isFinite(value) && value >= 0.0D ? value : 0.0D;
        } catch (NumberFormatException ignored) {
            return 0.0D;
        }
    }

    @Override
    protected void init() {
        super.init();
        // Centres the panel. A 427-wide screen gives leftPos (427 - 233) / 2 = 97.
        leftPos = (this.width - IMG_W) / 2;
        topPos = (this.height - IMG_H) / 2;
        this.scrollOffset = 0f;
        this.listStartIndex = 0;

        searchField = new EditBox(this.font, leftPos + 19, topPos + 27, 79, 9, Component.empty());
        searchField.setBordered(false);
        searchField.setMaxLength(64);
        // A resize keeps the typed search, which still filters the list.
        searchField.setValue(this.nameFilter);
        // Runs on every edit. Scrolling jumps to the top because the old start index may be past
        // the end of a shorter list.
        searchField.setResponder(value -> {
            this.nameFilter = value;
            this.setScrollOffset(0f);
            this.setListStartIndex(0);
            updateFiltered();
        });
        this.addRenderableWidget(searchField);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // The panel is drawn after super.render, covering the search box super already drew. That
        // is why the box is rendered again below.
        graphics.blit(BACKGROUND, leftPos, topPos, 0, 0, IMG_W, IMG_H, BACKGROUND_TEXTURE_W, BACKGROUND_TEXTURE_H);

        // Title
        RenderHelper.drawCenteredText(graphics, font, this.title, leftPos + 56, topPos + 5, 0xFFFFFF, false);

        // Search field render (its own bg is part of skill_creation.png)
        searchField.render(graphics, mouseX, mouseY, partialTick);

        // List entries
        int lastVisible = Math.min(listStartIndex + getScrollBarRenderCount(), filtered.size());
        // Example: with 10 matches and listStartIndex 3, rows 3 through 9 are drawn, seven in all.
        renderListRows(graphics, mouseX, mouseY, lastVisible);

        renderScrollBar(graphics, mouseX, mouseY);

        renderRightPanel(graphics);

        renderConfirmButton(graphics, mouseX, mouseY);
    }

    private void renderListRows(GuiGraphics graphics, int mouseX, int mouseY, int lastVisible) {
        for (int i = listStartIndex; i < lastVisible; i++) {
            int x = leftPos + 6;
            // Rows are 89 pixels wide and 13 tall from topPos + 43. Seven rows fill 7 × 13 = 91
            // pixels, which matches getScrollBarTotalSpace.
            int y = topPos + 43 + (i - listStartIndex) * 13;
            boolean hovered = mouseX >= x && mouseX < x + 89 && mouseY >= y && mouseY < y + 13;
            boolean selected = i == selectedIndex;
            // ability_button.png: top half (no hover/selected) at v=0..13, bottom half (hover/selected) at v=13..26
            graphics.blit(ABILITY_BAR, x, y, 0, (hovered || selected) ? 13 : 0, 89, 13, 89, 26);

            EntityEntry entry = filtered.get(i);
            MutableComponent name = entry.name().copy();
            int color = selected ? 0xFFFF00 : 0xFFFFFF;
            // Long names are shortened to fit the row, and the full name appears as a tooltip.
            RenderHelper.drawShortenedTextWithTooltip(graphics, font, name, name, x, y, 3, 3, 88, 13,
                    mouseX, mouseY, color, true, this);
        }
    }

    private void renderRightPanel(GuiGraphics graphics) {
        if (selectedIndex < 0 || selectedIndex >= filtered.size()) {
            return;
        }
        EntityEntry entry = filtered.get(selectedIndex);
        LivingEntity entity = getOrCreateEntity(entry.entityId());
        if (entity == null) {
            return;
        }

        float size = Math.max(entity.getBbWidth(), entity.getBbHeight());
        // Fits the entity's larger bounding dimension to about 20 pixels. A size of 2 gives scale
        // 10, 0.5 is clamped to 18, and 30 is clamped to 1. A zero size falls back to scale 1.
        float scale = size <= 0f ? 1f : Mth.clamp(20f / size, 1f, 18f);
        RenderHelper.renderEntityInInventoryFollowsMouse(graphics,
                leftPos + 146f, topPos + 4f,
                leftPos + 196f, topPos + 42f,
                scale,
                leftPos + 171f, topPos + 23f,
                false,
                entity);
    }

    private void renderConfirmButton(GuiGraphics graphics, int mouseX, int mouseY) {
        if (selectedIndex < 0) {
            return;
        }
        // This box must match the click test in mouseClicked. When not hovered, the button is
        // simply part of the panel art.
        int x = leftPos + 162;
        int y = topPos + 116;
        boolean hovered = mouseX >= x && mouseX < x + 20 && mouseY >= y && mouseY < y + 20;
        if (!hovered) {
            return;
        }

        // The hover sprite sits below the main panel in skill_creation.png.
        graphics.blit(BACKGROUND, x, y, 0, IMG_H, 20, 20, BACKGROUND_TEXTURE_W, BACKGROUND_TEXTURE_H);
        setTooltipForNextRenderPass(Component.translatable("syvidor.skill.looter.summon"));
    }

    private LivingEntity getOrCreateEntity(String entityId) {
        // The cache is reused only for the same registry id. Creating an entity requires a loaded
        // level.
        if (entityId.equals(cachedEntityId) && cachedEntity != null) {
            return cachedEntity;
        }
        if (Minecraft.getInstance().level == null) {
            return null;
        }
        try {
            ResourceLocation id = ResourceLocation.parse(entityId);
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(id);
            if (type == null) {
                return null;
            }
            // Non-living types and parse or creation errors return null and leave the cache
            // unchanged, so the preview is simply skipped.
            Entity entity = type.create(Minecraft.getInstance().level);
            if (!(entity instanceof LivingEntity living)) {
                return null;
            }
            cachedEntity = living;
            cachedEntityId = entityId;
            return living;
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The scrollbar gets the click first. A click outside the search box unfocuses it but
        // continues to the other checks.
        if (clickedScrollBar(mouseX, mouseY)) {
            return true;
        }
        if (searchField != null && !searchField.isHovered()) {
            searchField.setFocused(false);
        }
        if (selectedIndex >= 0 && mouseX >= leftPos + 162 && mouseX < leftPos + 182
                && mouseY >= topPos + 116 && mouseY < topPos + 136) {
            confirmSelection();
            return true;
        }
        int lastVisible = Math.min(listStartIndex + getScrollBarRenderCount(), filtered.size());
        // Uses the same geometry as renderListRows, so i is an index into filtered.
        for (int i = listStartIndex; i < lastVisible; i++) {
            int x = leftPos + 6;
            int y = topPos + 43 + (i - listStartIndex) * 13;
            if (mouseX >= x && mouseX < x + 89 && mouseY >= y && mouseY < y + 13) {
                Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
                selectedIndex = i;
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private void confirmSelection() {
        if (selectedIndex < 0 || selectedIndex >= filtered.size()) {
            return;
        }
        EntityEntry entry = filtered.get(selectedIndex);
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
        // Only the entry's UUID string is sent, and the screen closes right after.
        NetworkManager.sendToServer(new LooterPackets.SelectShadowPayload(entry.id().toString()));
        this.onClose();
    }

    private void updateFiltered() {
        if (nameFilter == null || nameFilter.isBlank()) {
            filtered = new ArrayList<>(allEntries);
            this.selectedIndex = -1;
            return;
        }
        // Case-insensitive substring match on the translated display name. For example "zom"
        // matches "Zombie Villager".
        Predicate<EntityEntry> predicate = entry -> entry.name().getString().toLowerCase(Locale.ROOT)
                .contains(nameFilter.toLowerCase(Locale.ROOT));
        filtered = new ArrayList<>(allEntries.stream().filter(predicate).toList());
        this.selectedIndex = -1;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // The wheel scrolls the list first, and only unused scrolls reach the parent.
        return scrolledScrollBar(deltaY) || super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return draggedScrollBar(mouseY) || super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // While the search box has focus, every key except Escape (256) is consumed, so typing
        // does not trigger game keybinds, and Escape can still close the screen.
        if (searchField != null && searchField.keyPressed(keyCode, scanCode, modifiers)) {
            return true;
        }
        if (searchField != null && searchField.isFocused() && searchField.isVisible() && keyCode != 256) {
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the screen is open.
        return false;
    }

    @Override
    public int getScrollBarX() {
        // The scrollbar sits just right of the 89-pixel rows, with its top aligned to the first
        // row.
        return leftPos + 98;
    }

    @Override
    public int getScrollBarY() {
        return topPos + 43;
    }

    @Override
    public int getScrollBarTotalSpace() {
        return 91;
    }

    @Override
    public int getScrollBarListSize() {
        return filtered.size();
    }

    @Override
    public int getScrollBarRenderCount() {
        return 7;
    }

    @Override
    public float getScrollOffset() {
        return scrollOffset;
    }

    @Override
    public void setScrollOffset(float value) {
        this.scrollOffset = value;
    }

    @Override
    public boolean isScrolling() {
        return scrolling;
    }

    @Override
    public void setScrolling(boolean value) {
        this.scrolling = value;
    }

    @Override
    public int getListStartIndex() {
        return listStartIndex;
    }

    @Override
    public void setListStartIndex(int value) {
        this.listStartIndex = value;
    }
}
