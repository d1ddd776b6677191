package com.elneren.wukong.client.gourd;

import com.elneren.wukong.client.shrine.KeeperShrineScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Horizontal top tab bar shared by the shrine screens (bosses / upgrades / brew / store): a row of
 * icon + label buttons; the current screen's tab is marked and not clickable. Switching re-opens
 * the target screen at the same shrine. Further tabs can be registered via {@link #add} or
 * {@link #addAfter}; the bar is laid out anew on every install.
 */
public final class ShrineTabs {
    public static final int TOP = 24;   // screen-y of the tab bar
    public static final int HEIGHT = 16;

    public static final String BOSSES = "bosses";
    public static final String UPGRADE = "upgrade_gourds";
    public static final String STORE = "store";
    public static final String BREW = "brew";

    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("wukong", "textures/gui/gourd/" + name + ".png");
    }

    /** Opens the shrine screen owning a given tab, for the given shrine with its defeated bosses. */
    @FunctionalInterface
    public interface Opener {
        void open(BlockPos shrine, java.util.List<String> defeated);
    }

    /** One tab: stable id, label lang key, icon, and how to open it. */
    public record Tab(String id, String label, ResourceLocation icon, Opener opener) {
    }

    /**
     * Copied into an ArrayList because List.of is immutable and add/addAfter change this list.
     */
    private static final List<Tab> TABS = new ArrayList<>(List.of(
            new Tab(BOSSES, "gui.wukong.shrine.tab.bosses", tex("tab_bosses"), KeeperShrineScreen::open),
            new Tab(UPGRADE, "gui.wukong.shrine.tab.upgrade_gourds", tex("tab_upgrade"),
                    (pos, def) -> GourdShrineScreen.open(pos, def, GourdShrineScreen.Mode.UPGRADE)),
            new Tab(BREW, "gui.wukong.shrine.tab.brew", tex("tab_brew"),
                    (pos, def) -> GourdShrineScreen.open(pos, def, GourdShrineScreen.Mode.BREW)),
            new Tab(STORE, "gui.wukong.shrine.tab.store", tex("tab_store"),
                    (pos, def) -> GourdShrineScreen.open(pos, def, GourdShrineScreen.Mode.STORE))
    ));

    /** Appends a tab (or replaces one with the same id). */
    public static void add(Tab tab) {
        // Dropping any tab with the same id first keeps ids unique; a replaced tab moves to the
        // end.
        TABS.removeIf(t -> t.id().equals(tab.id()));
        TABS.add(tab);
    }

    /** Inserts a tab directly AFTER the tab with the given id (or appends if not found). */
    public static void addAfter(String afterId, Tab tab) {
        // Removal runs before the search, so an afterId equal to the tab's own id is no longer
        // found and the tab is appended.
        TABS.removeIf(t -> t.id().equals(tab.id()));
        for (int i = 0; i < TABS.size(); i++) {
            if (TABS.get(i).id().equals(afterId)) {
                TABS.add(i + 1, tab);
                return;
            }
        }
        TABS.add(tab);
    }

    public static List<Tab> tabs() {
        // Read-only view of the live list, so tabs added later show up in it.
        return Collections.unmodifiableList(TABS);
    }

    private static final ResourceLocation BRUSH = tex("brush");

    /** Lays out and adds all tab buttons centered on the GUI; selectedId is the current screen's tab. */
    public static void install(BlockPos shrine, java.util.List<String> defeated, String selectedId,
                               Consumer<AbstractWidget> adder, int guiWidth) {
        Font font = Minecraft.m_91087_().f_91062_;
        int gap = 6;
        // Starts at minus one gap so n tabs add only n-1 gaps; widths 60, 70 and 80 give 210 + 2*6
        // = 222.
        int total = -gap;
        for (Tab t : TABS) total += width(font, t) + gap;
        // Centres the row; with guiWidth 400 and total 222 the first tab starts at x = 200 - 111 =
        // 89.
        int x = guiWidth / 2 - total / 2;
        for (Tab t : TABS) {
            int w = width(font, t);
            adder.accept(new TabButton(x, TOP, w, HEIGHT, t, t.id().equals(selectedId), shrine, defeated));
            x += w + gap;
        }
    }

    private static int width(Font font, Tab t) {
        // 20 px covers the icon column, since the icon sits at +2 and the label at +20, plus 8 px
        // right padding; a 40 px label gives 68.
        return 20 + font.m_92852_(Component.m_237115_(t.label())) + 8;
    }

    private static final class TabButton extends AbstractButton {
        private final Tab tab;
        private final boolean selected;
        private final BlockPos shrine;
        private final List<String> defeated;

        TabButton(int x, int y, int w, int h, Tab tab, boolean selected, BlockPos shrine, List<String> defeated) {
            super(x, y, w, h, Component.m_237115_(tab.label()));
            this.tab = tab;
            this.selected = selected;
            this.shrine = shrine;
            this.defeated = defeated;
        }

        @Override
        public void m_5691_() {
            // The current screen's tab does nothing when pressed.
            if (!selected) tab.opener().open(shrine, defeated);
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float pt) {
            Font font = Minecraft.m_91087_().f_91062_;
            int bx = m_252754_(), by = m_252907_();
            // active tab = brush-stroke backdrop; otherwise a thin underline on hover.
            if (selected) {
                GourdHud.smooth(BRUSH);
                // The backdrop spans 4 px past each side of the button.
                g.m_280411_(BRUSH, bx - 4, by, f_93618_ + 8, f_93619_, 0.0F, 0.0F, 128, 20, 128, 20);
            } else if (m_198029_()) {
                g.m_280509_(bx, by + f_93619_ - 2, bx + f_93618_, by + f_93619_ - 1, 0x80E8DCC0);
            }
            // 16x16 icon
            g.m_280411_(tab.icon(), bx + 2, by, 16, 16, 0.0F, 0.0F, 16, 16, 16, 16);
            // vertically centered label; active = dark ink, hover = white, otherwise warm cream
            int textColor = selected ? 0x1A1410 : (m_198029_() ? 0xFFFFFF : 0xE8DCC0);
            // With HEIGHT 16 the label sits 4 px down; shadow is off only on the selected tab.
            g.m_280614_(font, m_6035_(), bx + 20, by + (f_93619_ - 8) / 2, textColor, !selected);
        }

        @Override
        protected void m_168797_(NarrationElementOutput output) {
            m_168802_(output);
        }
    }

    private ShrineTabs() {
    }
}
