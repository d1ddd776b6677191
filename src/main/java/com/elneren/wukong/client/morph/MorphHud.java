/*
 * Keeps a cooldown record for each power slot and draws a panel listing the current form's powers.
 * `used` stores, per slot, the game tick at which the power is ready again and the cooldown's full
 * length; `clear` drops both maps. `render` reads those maps each frame. It stops early when there
 * is no player, no level, no morphed creature, or when either of two option flags is set. It
 * builds one row per slot on the current page, sizes the panel to its widest line, then draws the
 * background, title, optional page line and rows.
 */
package com.elneren.wukong.client.morph;

import com.elneren.wukong.client.ClientForgeEvents;
import com.elneren.wukong.morph.Morph;
import com.elneren.wukong.morph.MorphPowers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.gui.overlay.ForgeGui;

/**
 * Draws the current form's powers with their keys, and a cooldown meter under each power in use.
 */
public final class MorphHud {

    private static final int GOLD = 0xFFD860;
    private static final int READY = 0xFFFFFF;
    private static final int WAITING = 0x8A8A8A;
    private static final int BACKGROUND = 0x90101018;
    /**
     * Height in pixels of one power row; the title and the page line each take ROW - 3.
     */
    private static final int ROW = 14;

    /** The game time at which each power slot is ready again. */
    private static final Map<Integer, Long> READY_AT = new HashMap<>();

    /** How long each slot's cooldown is, for the meter underneath to measure the time left against. */
    private static final Map<Integer, Integer> WAIT = new HashMap<>();

    /**
     * Records that the power in {@code slot} was used and now cools down for {@code cooldown} ticks.
     */
    static void used(int slot, int cooldown) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || slot < 0) {
            return;
        }
        // The ready time is absolute game time, so it survives frames without ticking down: at
        // time 1000 with a 60-tick cooldown the slot is ready at 1060.
        READY_AT.put(slot, minecraft.f_91073_.m_46467_() + cooldown);
        WAIT.put(slot, cooldown);
    }

    /** Forgets all cooldowns. */
    static void clear() {
        READY_AT.clear();
        WAIT.clear();
    }

    /**
     * `left` is the ticks still to wait and `cooldown` the full length, so the meter can show
     * their ratio.
     */
    private record Row(Component key, Component name, int left, int cooldown) {}

    public static void render(
            ForgeGui gui, GuiGraphics graphics, float partialTick, int width, int height) {
        Minecraft minecraft = Minecraft.m_91087_();
        Player player = minecraft.f_91074_;
        if (player == null
                || minecraft.f_91073_ == null
                || minecraft.f_91066_.f_92063_
                || minecraft.f_91066_.f_92062_) {
            return;
        }
        EntityType<?> type = Morph.formOf(player);
        LivingEntity creature = type == null ? null : MorphClient.creatureOf(player);
        if (creature == null) {
            return;
        }
        Font font = minecraft.f_91062_;
        long now = minecraft.f_91073_.m_46467_();
        List<String> powers = MorphPowers.powers(creature, Morph.form(player));
        int count = powers.size();
        int pages = MorphPowers.pages(count);
        int page = MorphClient.page(player);
        /* The slots shown on this page; the first onKeys of them are measured as the key group. */
        List<Integer> slots =
                MorphPowers.panelSlots(page, count, index -> READY_AT.getOrDefault(index, 0L) > now);
        // The same query, with no slot cooling down, gives the size of the key group. Rows with an
        // index below `onKeys` share `keyWidth`, and the rest share `otherWidth`.
        int onKeys = MorphPowers.panelSlots(page, count, index -> false).size();
        List<Row> rows = new ArrayList<>();
        for (int slot : slots) {
            // Clamped at zero, so an expired cooldown shows as ready rather than negative.
            int left = (int) Math.max(0, READY_AT.getOrDefault(slot, 0L) - now);
            rows.add(new Row(
                    ClientForgeEvents.powerKeyName(slot),
                    MorphPowers.powerName(powers.get(slot), player),
                    left,
                    WAIT.getOrDefault(slot, 0)));
        }
        Component title = type.m_20676_();
        Component none = Component.m_237115_("gui.wukong.morph.no_power");
        Component pageLine = pages > 1
                ? Component.m_237110_(
                        "gui.wukong.morph.page", page + 1, pages,
                        ClientForgeEvents.MOB_POWER_PAGE_KEY.m_90863_(),
                        MorphPowers.nextPage(page, count) + 1)
                : null;
        // The page line appears only with two or more pages, and then adds ROW - 3 pixels of
        // height.
        int pageHeight = pageLine == null ? 0 : ROW - 3;

        /* Each group's key boxes are as wide as its widest key name. */
        int keyWidth = 11;
        int otherWidth = 11;
        for (int i = 0; i < rows.size(); i++) {
            // Adds 3 pixels of padding on each side of the key name; a box is never narrower than
            // 11.
            int slotWidth = font.m_92852_(rows.get(i).key()) + 6;
            if (i < onKeys) {
                keyWidth = Math.max(keyWidth, slotWidth);
            } else {
                otherWidth = Math.max(otherWidth, slotWidth);
            }
        }
        int inner = font.m_92852_(title);
        if (pageLine != null) {
            inner = Math.max(inner, font.m_92852_(pageLine));
        }
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            // A row's width is its key box, a 5-pixel gap and the name, plus a 4-pixel gap and the
            // seconds text while it waits.
            inner = Math.max(
                    inner,
                    (i < onKeys ? keyWidth : otherWidth) + 5
                            + font.m_92852_(row.name())
                            + (row.left() > 0 ? font.m_92895_(seconds(row.left())) + 4 : 0));
        }
        if (rows.isEmpty()) {
            inner = Math.max(inner, font.m_92852_(none));
        }

        int x = 6;
        int y = 6;
        // At least one row is counted so the "no power" line fits. For example, two rows and no
        // page line give a bottom of 6 + 11 + 0 + 28 = 45.
        int bottom = y + (ROW - 3) + pageHeight + Math.max(1, rows.size()) * ROW;
        // The background reaches 4 pixels past the content on the left, top and right.
        graphics.m_280509_(x - 4, y - 4, x + inner + 4, bottom, BACKGROUND);
        graphics.m_280430_(font, title, x, y, GOLD);
        if (pageLine != null) {
            graphics.m_280430_(font, pageLine, x, y + (ROW - 3), 0xC0C0C0);
        }
        if (rows.isEmpty()) {
            graphics.m_280430_(font, none, x, y + (ROW - 1) + pageHeight, WAITING);
            return;
        }
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            // The first row starts ROW - 2 below the title, so a row at index i sits at 18 +
            // pageHeight + 14i.
            int top = y + (ROW - 2) + pageHeight + i * ROW;
            boolean waiting = row.left() > 0;
            int cap = i < onKeys ? keyWidth : otherWidth;
            /* The key box is grey while the power cools down. */
            graphics.m_280509_(x, top, x + cap, top + 11, waiting ? 0xFF505050 : 0xFFB8963A);
            graphics.m_280509_(x + 1, top + 1, x + cap - 1, top + 10, 0xFF202028);
            // The key text is centred in its box.
            graphics.m_280653_(font, row.key(), x + cap / 2, top + 2, waiting ? WAITING : GOLD);
            int nameX = x + cap + 5;
            graphics.m_280430_(font, row.name(), nameX, top + 2, waiting ? WAITING : READY);
            if (waiting) {
                int nameWidth = font.m_92852_(row.name());
                graphics.m_280488_(font, seconds(row.left()), nameX + nameWidth + 4, top + 2, 0xC0C0C0);
                int full = nameWidth;
                // The gold part shrinks as the wait runs out. With a name 40 pixels wide and 30 of
                // 60 ticks left, it is 20 pixels. A zero cooldown gives no bar instead of dividing
                // by zero.
                int part = row.cooldown() <= 0 ? 0 : (int) ((float) full * row.left() / row.cooldown());
                graphics.m_280509_(nameX, top + 11, nameX + full, top + 12, 0x60FFFFFF);
                graphics.m_280509_(nameX, top + 11, nameX + part, top + 12, 0xFFB8963A);
            }
        }
    }

    private static String seconds(int ticks) {
        // Rounds up to whole seconds at 20 ticks each: 21 ticks show as "2s", and 1 to 20 ticks
        // show as "1s".
        return ((ticks + 19) / 20) + "s";
    }

    private MorphHud() {}
}
