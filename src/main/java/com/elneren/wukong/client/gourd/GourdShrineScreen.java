/*
 * Client screen opened at a shrine block. It runs in one of three modes: upgrading a gourd the
 * player carries, buying or claiming store entries, or choosing the drink and its soaks. Setup
 * adds the tabs and the mode's buttons; each render pass rebuilds the carried gourds and shown
 * store entries from live client data, checks the stored selections against them, and updates the
 * action button's state. Clicks and arrow keys move the selection. Changes leave only as network
 * messages carrying the shrine position, and this class never edits the client data it reads.
 */
package com.elneren.wukong.client.gourd;

import com.elneren.wukong.gourd.Gourd;
import com.elneren.wukong.gourd.GourdBrew;
import com.elneren.wukong.gourd.GourdData;
import com.elneren.wukong.gourd.GourdNetwork;
import com.elneren.wukong.gourd.GourdRarity;
import com.elneren.wukong.gourd.GourdRegistry;
import com.elneren.wukong.gourd.GourdShrine;
import com.elneren.wukong.gourd.GourdStore;
import com.elneren.wukong.gourd.GourdUpgrades;
import com.elneren.wukong.gourd.Sips;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The shrine screen: upgrading carried gourds, buying from the store, and choosing the brew.
 * One screen with three modes, switched by the shrine tabs.
 */
public class GourdShrineScreen extends Screen {

    /**
     * Each mode holds the tab id handed to ShrineTabs and the glyph texture drawn faintly behind
     * the whole screen.
     */
    public enum Mode {
        UPGRADE("upgrade_gourds", "glyph_upgrade"),
        STORE("store", "glyph_store"),
        BREW("brew", "glyph_brew");

        final String tab;
        final ResourceLocation glyph;

        Mode(String tab, String glyph) {
            this.tab = tab;
            // Resolves to a PNG under the wukong namespace, so "glyph_store" becomes
            // wukong:textures/gui/gourd/glyph_store.png.
            this.glyph = tex(glyph);
        }
    }

    /**
     * These colours are plain RGB with an empty alpha byte; fills OR in an alpha such as
     * 0xFF000000 where they need one.
     */
    private static final int GOLD = 0xFFD860;
    private static final int PALE = 0xE8DCC0;
    private static final int GREY = 0x8A8478;
    private static final int GREEN = 0x8FCB7C;
    private static final int RED = 0xE06048;
    /**
     * Unlike the colours above, this one has its alpha built in, so the full-screen backdrop stays
     * translucent.
     */
    private static final int DARK = 0xC8080706;
    private static final ResourceLocation STILL_LIFE = tex("still_life");
    private static final ResourceLocation SLOT = tex("slot");
    private static final ResourceLocation ARROW = tex("arrow");
    /**
     * Alpha used to tint the mode glyph so it shows only faintly behind the content.
     */
    private static final float GLYPH_ALPHA = 0.09F;

    private final BlockPos shrine;
    /**
     * Boss list passed in at open; defeated() falls back to it whenever the synced client list is
     * empty.
     */
    private final List<String> defeated;
    private final Mode mode;

    /**
     * The current selections. Setup fills them only while they are null, so a selection survives
     * when the widgets are rebuilt.
     */
    private @Nullable Gourd pickedGourd;
    private @Nullable GourdStore.Entry pickedEntry;
    /**
     * The mode's main button: upgrade, buy or claim, or remove-soak in brew mode. Each render pass
     * sets its active flag.
     */
    private Button action;
    /**
     * Toggled by the replace button or showDrinks(). pickerTop is written while the picker is
     * drawn and read by the click handler, so picker clicks depend on an earlier render.
     */
    private boolean choosingDrink;
    private int pickerTop;

    private GourdShrineScreen(BlockPos shrine, List<String> defeated, Mode mode) {
        super(Component.m_237115_("gui.wukong.shrine.title"));
        this.shrine = shrine;
        this.defeated = defeated;
        this.mode = mode;
    }

    /**
     * Hands a task to the client. The task sets the screen only when a local player exists, so the
     * screen is never built without one.
     */
    public static void open(BlockPos shrine, List<String> defeated, Mode mode) {
        Minecraft mc = Minecraft.m_91087_();
        mc.m_6937_(() -> {
            if (mc.f_91074_ != null) mc.m_91152_(new GourdShrineScreen(shrine, defeated, mode));
        });
    }

    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("wukong",
                "textures/gui/gourd/" + name + ".png");
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * An empty synced list cannot be told apart from one that has not arrived yet, so the list
     * given at open is used in that case.
     */
    private List<String> defeated() {
        List<String> fresh = GourdData.clientDefeated();
        return fresh.isEmpty() ? defeated : fresh;
    }

    @Override
    protected void m_7856_() {
        // Tabs go in first, using the screen width, before the mode's own buttons.
        ShrineTabs.install(shrine, defeated, mode.tab, w -> m_142416_(w), f_96543_);

        switch (mode) {
            case UPGRADE -> {
                action = m_142416_(Button.m_253074_(
                        Component.m_237115_("gui.wukong.gourd.upgrade.button"),
                        b -> upgradePicked()).m_252987_(cardCenter() - 50, cardBottom() - 24, 100, 20).m_253136_());
                // The selection is only seeded while empty, so a selection made earlier or set
                // through pick() is kept.
                if (pickedGourd == null) {
                    List<Gourd> carried = carried();
                    // Prefer a gourd that can still be upgraded; otherwise the last one carried.
                    pickedGourd = carried.isEmpty() ? null : carried.get(carried.size() - 1);
                    for (Gourd gourd : carried) {
                        if (GourdUpgrades.from(gourd) != null) {
                            pickedGourd = gourd;
                            break;
                        }
                    }
                }
            }
            case STORE -> {
                action = m_142416_(Button.m_253074_(
                        Component.m_237115_("gui.wukong.gourd.store.buy"),
                        b -> buyPicked()).m_252987_(cardCenter() - 50, cardBottom() - 24, 100, 20).m_253136_());
                // Seeds the first visible entry. When nothing is unlocked the selection stays
                // null.
                if (pickedEntry == null && !shown().isEmpty()) pickedEntry = shown().get(0);
            }
            case BREW -> {
                // The three brew buttons share the card's bottom line. They are laid right to
                // left, 70 wide with 6 px gaps, at offsets 70, 146 and 222 from the right edge.
                int y = f_96544_ - 28;
                int rightEdge = f_96543_ - 16;
                m_142416_(Button.m_253074_(
                                Component.m_237115_("gui.wukong.gourd.brew.return"),
                                b -> ShrineTabs.tabs().get(0).opener().open(shrine, defeated))
                        .m_252987_(rightEdge - 70, y, 70, 20).m_253136_());
                action = m_142416_(Button.m_253074_(
                                Component.m_237115_("gui.wukong.gourd.brew.remove"),
                                b -> removeSoak())
                        .m_252987_(rightEdge - 146, y, 70, 20).m_253136_());
                // Replace adds no action of its own; it only shows or hides the drink picker list.
                m_142416_(Button.m_253074_(
                                Component.m_237115_("gui.wukong.gourd.brew.replace"),
                                b -> choosingDrink = !choosingDrink)
                        .m_252987_(rightEdge - 222, y, 70, 20).m_253136_());
            }
        }
    }

    /**
     * Layout for an example width of 480: the left column runs 26 to 226, the card 244 to 454 with
     * its centre at 349. On narrow screens leftX is held at 16 and cardRight at 14 px from the
     * edge.
     */
    private int contentTop() {
        return 52;
    }

    private int leftX() {
        return Math.max(16, f_96543_ / 2 - 214);
    }

    private int leftRight() {
        return f_96543_ / 2 - 14;
    }

    private int cardLeft() {
        return f_96543_ / 2 + 4;
    }

    private int cardRight() {
        return Math.min(f_96543_ - 14, f_96543_ / 2 + 214);
    }

    private int cardCenter() {
        return (cardLeft() + cardRight()) / 2;
    }

    /**
     * Same y as the brew buttons, so the upgrade and buy buttons (placed 24 above it) sit inside
     * the card's bottom edge.
     */
    private int cardBottom() {
        return f_96544_ - 28;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        m_280273_(g);

        // Dark backdrop with the faint glyph of the current mode.
        g.m_280509_(0, 0, f_96543_, f_96544_, DARK);
        drawGlyph(g);

        g.m_280653_(f_96547_, f_96539_.m_6881_().m_130940_(ChatFormatting.BOLD), f_96543_ / 2, 10, GOLD);

        switch (mode) {
            case UPGRADE -> renderUpgrade(g, mouseX, mouseY);
            case STORE -> renderStore(g, mouseX, mouseY);
            case BREW -> renderBrew(g, mouseX, mouseY);
        }

        super.m_88315_(g, mouseX, mouseY, partial);

        if (mode == Mode.STORE) renderStoreTooltip(g, mouseX, mouseY);
    }

    /**
     * One faint glyph behind everything, so the mode you are in still shows.
     */
    private void drawGlyph(GuiGraphics g) {
        // The glyph is a square 62% of the screen height, shifted left by an eighth of its size
        // and starting 20% down. At height 240 that is 149 px square at x -18, y 48.
        int h = Math.round(f_96544_ * 0.62F);
        int w = h;
        GourdHud.smooth(mode.glyph);
        RenderSystem.enableBlend();
        // The shader colour is reset at once after the draw, or every later draw would be faded to
        // the glyph's alpha.
        g.m_280246_(1F, 1F, 1F, GLYPH_ALPHA);
        g.m_280411_(mode.glyph, -w / 8, Math.round(f_96544_ * 0.20F), w, h, 0, 0, 128, 128, 128, 128);
        g.m_280246_(1F, 1F, 1F, 1F);
        RenderSystem.disableBlend();
    }

    /**
     * Translating before scaling keeps x and y as the unscaled top-left corner. A 16 px item at
     * scale 2.5 covers 40 px, which is why callers subtract 20 to centre it.
     */
    private void bigItem(GuiGraphics g, ItemStack stack, int x, int y, float scale) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0);
        g.m_280168_().m_85841_(scale, scale, 1);
        g.m_280480_(stack, 0, 0);
        g.m_280168_().m_85849_();
    }

    /**
     * Fills the card, fades a 40 px band from the rarity tint to transparent, then draws a solid
     * rarity line on top and a faint pale line at the bottom. rarity is expected as RGB with no
     * alpha.
     */
    private void card(GuiGraphics g, int x, int y, int r, int b, int rarity) {
        g.m_280509_(x, y, r, b, 0xE0141210);
        g.m_280024_(x, y, r, y + 40, 0x90000000 | (rarity & 0xFFFFFF), rarity & 0xFFFFFF);
        g.m_280509_(x, y, r, y + 1, 0xFF000000 | rarity);
        g.m_280509_(x, b - 1, r, b, 0x60000000 | PALE);
    }

    private void heading(GuiGraphics g, Component text, int x, int y, int r) {
        g.m_280614_(f_96547_, text, x, y, 0xE0B070, false);
        g.m_280509_(x, y + 10, r, y + 11, 0x50000000 | PALE);
    }

    /**
     * Draws text at three-quarter size, centred on x; the half-width offset is applied inside the
     * scaled space, so it stays centred after scaling.
     */
    private void small(GuiGraphics g, Component text, int x, int y, int color) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0);
        g.m_280168_().m_85841_(0.75F, 0.75F, 1);
        g.m_280614_(f_96547_, text, -f_96547_.m_92852_(text) / 2, 0, color, false);
        g.m_280168_().m_85849_();
    }

    /**
     * Wraps to the left column's width and bottom-aligns on cardBottom: three lines start 30 px
     * above it.
     */
    private void hint(GuiGraphics g, Component text) {
        List<FormattedCharSequence> lines = f_96547_.m_92923_(text, leftRight() - leftX());
        int y = cardBottom() - lines.size() * 10;
        for (FormattedCharSequence line : lines) {
            g.m_280649_(f_96547_, line, leftX(), y, GREY, false);
            y += 10;
        }
    }

    /**
     * Returns the y below the last line, at 10 px per line, so callers can stack blocks. Empty
     * text returns y unchanged.
     */
    private int wrap(GuiGraphics g, Component text, int x, int y, int width, int color) {
        for (FormattedCharSequence line : f_96547_.m_92923_(text, width)) {
            g.m_280649_(f_96547_, line, x, y, color, false);
            y += 10;
        }
        return y;
    }

    // Left hand: what you carry.

    private List<Gourd> carried() {
        // The outer loop walks Gourd.values(), so the list follows that order, not slot order, and
        // each gourd appears at most once. Display copies are skipped.
        List<Gourd> found = new ArrayList<>();
        if (f_96541_.f_91074_ == null) return found;
        Inventory inv = f_96541_.f_91074_.m_150109_();
        for (Gourd gourd : Gourd.values()) {
            for (int i = 0; i < inv.m_6643_(); i++) {
                ItemStack stack = inv.m_8020_(i);
                if (Gourd.of(stack) == gourd && !Sips.isDisplayCopy(stack)) {
                    found.add(gourd);
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Sums stack sizes over every inventory slot, so vines split across several stacks count
     * together.
     */
    private int vines() {
        if (f_96541_.f_91074_ == null) return 0;
        int count = 0;
        for (int i = 0; i < f_96541_.f_91074_.m_150109_().m_6643_(); i++) {
            ItemStack stack = f_96541_.f_91074_.m_150109_().m_8020_(i);
            if (stack.m_150930_(GourdRegistry.LUOJIA_FRAGRANT_VINE.get())) count += stack.m_41613_();
        }
        return count;
    }

    private void renderUpgrade(GuiGraphics g, int mouseX, int mouseY) {
        int top = contentTop();
        int left = leftX();
        int right = leftRight();

        heading(g, Component.m_237115_("gui.wukong.gourd.upgrade.yours"), left, top, right);

        List<Gourd> carried = carried();
        // Drops a selection the player no longer carries, for example after an upgrade replaced
        // it, and falls back to the first carried gourd.
        if (pickedGourd != null && !carried.contains(pickedGourd)) {
            pickedGourd = carried.isEmpty() ? null : carried.get(0);
        }
        GourdData data = GourdData.client();
        // Only the gourd Sips.counted reports gets the current-of-max sips line; the other rows
        // show just their capacity.
        Gourd counts = f_96541_.f_91074_ == null ? null : Gourd.of(Sips.counted(f_96541_.f_91074_));

        int y = top + 16;
        for (Gourd gourd : carried) {
            // Rows are 22 px tall on a 24 px step starting 16 below the top. The click handler
            // repeats this geometry, so the two must change together.
            boolean hover = mouseX >= left && mouseX < right && mouseY >= y && mouseY < y + 22;
            if (gourd == pickedGourd) {
                g.m_280509_(left, y, right, y + 22, 0x803A2C12);
                g.m_280509_(left, y, left + 2, y + 22, 0xFFD8B04A);
            } else if (hover) {
                g.m_280509_(left, y, right, y + 22, 0x30FFFFFF);
            }
            g.m_280480_(new ItemStack(gourd.item()), left + 5, y + 3);
            g.m_280614_(f_96547_, Component.m_237115_(gourd.langKey()), left + 25, y + 3,
                    gourd.rarity().color(), false);
            g.m_280614_(f_96547_, gourd == counts
                            ? Component.m_237110_("gui.wukong.gourd.sips_of", data.sipsIn(gourd), gourd.sips())
                            : Component.m_237110_("gui.wukong.gourd.sips", gourd.sips()),
                    left + 25, y + 12, GREY, false);
            if (GourdUpgrades.from(gourd) != null) {
                g.m_280056_(f_96547_, "\u2191", right - 10, y + 7, GOLD, false);
            }
            y += 24;
        }
        if (carried.isEmpty()) {
            wrap(g, Component.m_237115_("gui.wukong.gourd.upgrade.none_carried"), left + 4, y + 4,
                    right - left - 8, GREY);
        }

        // Right hand: the upgrade card for the picked gourd.
        int cl = cardLeft();
        int cr = cardRight();
        int ct = top;
        // The card takes the target rarity when an upgrade exists, else the gourd's own rarity,
        // else common when nothing is picked.
        GourdUpgrades.Upgrade upgrade = pickedGourd == null ? null : GourdUpgrades.from(pickedGourd);
        card(g, cl, ct, cr, cardBottom(), upgrade != null ? upgrade.to().rarity().color()
                : pickedGourd != null ? pickedGourd.rarity().color() : GourdRarity.COMMON.color());

        g.m_280614_(f_96547_, Component.m_237115_("gui.wukong.gourd.upgrade.title"), cl + 8, ct + 6, PALE, false);

        boolean can = false;
        if (pickedGourd == null) {
            wrap(g, Component.m_237115_("gui.wukong.gourd.upgrade.pick"), cl + 8, ct + 24,
                    cr - cl - 16, GREY);
        } else if (upgrade == null) {
            bigItem(g, new ItemStack(pickedGourd.item()), cardCenter() - 20, ct + 20, 2.5F);
            g.m_280653_(f_96547_, Component.m_237115_(pickedGourd.langKey()), cardCenter(), ct + 64, PALE);
            small(g, pickedGourd.rarity().label(), cardCenter(), ct + 74, pickedGourd.rarity().color());
            // With no upgrade available, SUPREME and JADE_GUANYIN get the "best" text and every
            // other gourd gets "never".
            wrap(g, Component.m_237115_(pickedGourd == Gourd.SUPREME
                            || pickedGourd == Gourd.JADE_GUANYIN
                            ? "gui.wukong.gourd.upgrade.best" : "gui.wukong.gourd.upgrade.never"),
                    cl + 10, ct + 80, cr - cl - 20, GREY);
        } else {
            // Before, after, and what the upgrade costs.
            int third = (cr - cl) / 4;
            int ax = cl + third;
            int bx = cr - third;
            bigItem(g, new ItemStack(upgrade.from().item()), ax - 20, ct + 19, 2.5F);
            bigItem(g, new ItemStack(upgrade.to().item()), bx - 20, ct + 19, 2.5F);
            g.m_280411_(ARROW, cardCenter() - 12, ct + 31, 24, 16, 0, 0, 24, 16, 24, 16);
            g.m_280653_(f_96547_, Component.m_237115_(upgrade.from().langKey()), ax, ct + 62, PALE);
            g.m_280653_(f_96547_, Component.m_237115_(upgrade.to().langKey()), bx, ct + 62, PALE);
            small(g, upgrade.from().rarity().label(), ax, ct + 72, upgrade.from().rarity().color());
            small(g, upgrade.to().rarity().label(), bx, ct + 72, upgrade.to().rarity().color());
            g.m_280653_(f_96547_, Component.m_237110_("gui.wukong.gourd.sips",
                    upgrade.from().sips()), ax, ct + 81, GREY);
            g.m_280653_(f_96547_, Component.m_237110_("gui.wukong.gourd.sips",
                    upgrade.to().sips()), bx, ct + 81, GREEN);

            int ry = ct + 96;
            heading(g, Component.m_237115_("gui.wukong.gourd.upgrade.needs"), cl + 10, ry, cr - 10);
            ry += 16;

            boolean enoughVines = true;
            // The vine line appears only when the upgrade needs vines. Its colour shows whether
            // the inventory count reaches the need.
            if (upgrade.vines() > 0) {
                int have = vines();
                enoughVines = have >= upgrade.vines();
                g.m_280480_(new ItemStack(GourdRegistry.LUOJIA_FRAGRANT_VINE.get()), cl + 10, ry - 4);
                wrap(g, Component.m_237110_("gui.wukong.gourd.upgrade.vines", upgrade.vines(), have),
                        cl + 30, ry, cr - cl - 40, enoughVines ? GREEN : RED);
                ry += 18;
            }
            boolean gateOpen = true;
            // A gate is a boss id that must appear in the defeated list before the upgrade can be
            // done.
            if (upgrade.gate() != null) {
                gateOpen = defeated().contains(upgrade.gate());
                ry = wrap(g, Component.m_237115_("gui.wukong.gourd.upgrade.supreme_gate"), cl + 10, ry,
                        cr - cl - 20, gateOpen ? GREEN : RED);
                Component fire = Component.m_237115_("gui.wukong.gourd.upgrade.supreme_fire");
                // The fire note is drawn only if all its wrapped lines end above cardBottom - 28,
                // so it never runs into the button; otherwise it is left out.
                if (ry + 2 + f_96547_.m_92923_(fire, cr - cl - 20).size() * 10 < cardBottom() - 28) {
                    ry = wrap(g, fire, cl + 10, ry + 2, cr - cl - 20, GREY);
                }
            }
            can = enoughVines && gateOpen;
        }
        // The button is hidden when there is no upgrade and shown but inactive while vines or the
        // gate are missing.
        action.f_93624_ = upgrade != null;
        action.f_93623_ = can;

        hint(g, Component.m_237115_("gui.wukong.gourd.upgrade.hint"));
    }

    private void upgradePicked() {
        if (pickedGourd != null) {
            // Sends only the shrine position and gourd id; the screen changes nothing locally and
            // shows the result once the client data and inventory update.
            GourdNetwork.CHANNEL.sendToServer(new GourdNetwork.ShrineUpgrade(shrine, pickedGourd.id()));
        }
    }

    // Store.

    private static final int CELL = 30;
    private static final int CELL_HEIGHT = 40;
    private static final int COLUMNS = 4;

    private int cellX(int index) {
        return leftX() + 4 + (index % COLUMNS) * (CELL + 8);
    }

    private int cellY(int index) {
        return contentTop() + 18 + (index / COLUMNS) * (CELL_HEIGHT + 4);
    }

    private int emeralds() {
        return f_96541_.f_91074_ == null ? 0 : GourdShrine.emeralds(f_96541_.f_91074_.m_150109_());
    }

    /**
     * Keeps store order and drops entries whose unlock check fails against the defeated bosses. It
     * is rebuilt on every call, so indexes match whenever render, click and key code call it in
     * the same state.
     */
    private List<GourdStore.Entry> shown() {
        List<String> beaten = defeated();
        List<GourdStore.Entry> shown = new ArrayList<>();
        for (GourdStore.Entry entry : GourdStore.entries()) {
            if (entry.unlocked(beaten)) shown.add(entry);
        }
        return shown;
    }

    private void renderStore(GuiGraphics g, int mouseX, int mouseY) {
        int top = contentTop();
        heading(g, Component.m_237115_("gui.wukong.gourd.store.title"), leftX(), top, leftRight());

        // Emeralds in the inventory, shown top right.
        int have = emeralds();
        String wallet = String.valueOf(have);
        // Right-aligns the emerald count 18 px from the screen edge, with a half-size emerald 14
        // px to its left.
        int wx = f_96543_ - 18 - f_96547_.m_92895_(wallet);
        bigItem(g, new ItemStack(Items.f_42616_), wx - 14, 8, 0.75F);
        g.m_280056_(f_96547_, wallet, wx, 10, PALE, true);

        GourdData data = GourdData.client();
        List<GourdStore.Entry> entries = shown();
        // Moves the selection off an entry that is no longer shown, or clears it when the list is
        // empty.
        if (pickedEntry != null && !entries.contains(pickedEntry)) {
            pickedEntry = entries.isEmpty() ? null : entries.get(0);
        }

        for (int i = 0; i < entries.size(); i++) {
            GourdStore.Entry entry = entries.get(i);
            int x = cellX(i);
            int y = cellY(i);
            boolean unlocked = true;
            // Remaining stock for this entry, read from client data; zero or less counts as sold
            // out.
            int left = entry.left(data);
            boolean hover = mouseX >= x && mouseX < x + CELL
                    && mouseY >= y && mouseY < y + CELL_HEIGHT;

            g.m_280411_(SLOT, x, y, CELL, CELL, 0, 0, 32, 32, 32, 32);
            if (entry == pickedEntry) {
                // The selected cell gets a gold underline and a one-pixel pale frame just outside
                // the slot.
                g.m_280509_(x, y + CELL, x + CELL, y + CELL + 1, 0xFFD8B04A);
                g.m_280509_(x - 1, y - 1, x + CELL + 1, y, 0xFF000000 | PALE);
                g.m_280509_(x - 1, y + CELL, x + CELL + 1, y + CELL + 1, 0xFF000000 | PALE);
                g.m_280509_(x - 1, y, x, y + CELL, 0xFF000000 | PALE);
                g.m_280509_(x + CELL, y, x + CELL + 1, y + CELL, 0xFF000000 | PALE);
            } else if (hover) {
                g.m_280509_(x, y, x + CELL, y + CELL, 0x30FFFFFF);
            }

            ItemStack stack = entry.item().get();
            bigItem(g, stack, x + 3, y + 3, 1.5F);
            Gourd gourd = Gourd.of(stack);
            if (gourd != null) {
                g.m_280509_(x + 2, y + CELL - 3, x + CELL - 2, y + CELL - 2, 0xFF000000 | gourd.rarity().color());
            }
            g.m_280168_().m_85836_();
            // Raised in z so the dimming fill and the stock count draw over the item icon drawn
            // just before.
            g.m_280168_().m_252880_(0, 0, 260);
            if (!unlocked || left <= 0) {
                g.m_280509_(x, y, x + CELL, y + CELL, 0xB0101010);
            }
            g.m_280056_(f_96547_, String.valueOf(left), x + 2, y + 2,
                    left > 0 ? PALE : RED, true);
            g.m_280168_().m_85849_();

            if (!unlocked) {
                small(g, Component.m_237115_("gui.wukong.gourd.store.locked_short"), x + CELL / 2, y + CELL + 3, GREY);
            } else if (left <= 0) {
                small(g, Component.m_237115_("gui.wukong.gourd.store.sold_out"), x + CELL / 2, y + CELL + 3, GREY);
            } else if (entry.gift()) {
                small(g, Component.m_237115_("gui.wukong.gourd.store.free"), x + CELL / 2, y + CELL + 3, GOLD);
            } else {
                String price = String.valueOf(entry.emeralds());
                // Centres the price text plus its 9 px emerald: the icon is 8 px at half scale,
                // plus a 1 px gap.
                int px = x + CELL / 2 - (f_96547_.m_92895_(price) + 9) / 2;
                bigItem(g, new ItemStack(Items.f_42616_), px, y + CELL + 2, 0.5F);
                g.m_280056_(f_96547_, price, px + 9, y + CELL + 3,
                        have >= entry.emeralds() ? PALE : RED, false);
            }
        }

        // Shown only when some entries are filtered out. It sits under the last row; Math.max
        // keeps the row index at 0 when nothing is shown.
        if (entries.size() < GourdStore.entries().size()) {
            int below = cellY(Math.max(0, entries.size() - 1)) + CELL_HEIGHT + 6;
            wrap(g, Component.m_237115_("gui.wukong.gourd.store.more"), leftX() + 4, below,
                    leftRight() - leftX() - 8, 0x6A665E);
        }

        int cl = cardLeft();
        int cr = cardRight();
        boolean can = false;
        if (pickedEntry != null) {
            ItemStack stack = pickedEntry.item().get();
            Gourd gourd = Gourd.of(stack);
            // Items that are not gourds get a fixed tan card colour.
            int rarity = gourd != null ? gourd.rarity().color() : 0xB09060;
            card(g, cl, top, cr, cardBottom(), rarity);

            int y = top + 6;
            if (gourd != null) {
                g.m_280614_(f_96547_, gourd.rarity().label(), cl + 8, y, rarity, false);
                y += 12;
            }
            y = wrap(g, Component.m_237115_(stack.m_41778_()).m_130940_(ChatFormatting.BOLD),
                    cl + 8, y, cr - cl - 60, PALE) + 4;
            if (gourd != null) {
                g.m_280411_(tex("sip"), cl + 8, y - 1, 8, 10, 0, 0, 8, 10, 8, 10);
                g.m_280056_(f_96547_, String.valueOf(gourd.sips()), cl + 20, y, PALE, false);
                y += 14;
            }
            bigItem(g, stack, cr - 44, top + 8, 2.25F);

            // A gourd uses its per-id effect key when it has an effect, or the plain text
            // otherwise; any other item uses the vine tooltip key.
            Component text = gourd != null ? Component.m_237115_(gourd.hasEffect()
                    ? "gourd.wukong." + gourd.id() + ".effect" : "gui.wukong.gourd.plain")
                    : Component.m_237115_("tooltip.wukong.luojia_fragrant_vine");
            // Starts no higher than top + 50 so the description clears the large icon.
            y = wrap(g, text, cl + 10, Math.max(y + 2, top + 50), cr - cl - 20, PALE) + 6;

            boolean unlocked = pickedEntry.unlocked(defeated());
            int left = pickedEntry.left(GourdData.client());
            if (!unlocked) {
                y = wrap(g, Component.m_237110_("gui.wukong.gourd.store.unlock",
                        gates(pickedEntry)), cl + 10, y, cr - cl - 20, RED) + 4;
            }

            // The price bar sits 40 above the card bottom, above the buy button, and is skipped
            // for gifts.
            int py = cardBottom() - 40;
            if (!pickedEntry.gift()) {
                g.m_280509_(cl + 8, py - 2, cr - 8, py + 11, 0x40000000);
                bigItem(g, new ItemStack(Items.f_42616_), cl + 12, py, 0.5F);
                g.m_280614_(f_96547_, Component.m_237115_("gui.wukong.gourd.store.emeralds"),
                        cl + 24, py + 1, GREY, false);
                String sum = have + " / " + pickedEntry.emeralds();
                g.m_280056_(f_96547_, sum, cr - 12 - f_96547_.m_92895_(sum), py + 1,
                        have >= pickedEntry.emeralds() ? PALE : RED, false);
            }
            // The emerald check applies to gifts too, using the entry's emerald value.
            can = unlocked && left > 0 && have >= pickedEntry.emeralds();
            action.m_93666_(Component.m_237115_(pickedEntry.gift()
                    ? "gui.wukong.gourd.store.claim" : "gui.wukong.gourd.store.buy"));
        } else {
            card(g, cl, top, cr, cardBottom(), 0xB09060);
        }
        // Set outside the branch so the button is inactive whenever nothing is selected.
        action.f_93623_ = can;

        hint(g, Component.m_237115_("gui.wukong.gourd.store.hint"));
    }

    /**
     * Joins the gate names with commas. "*" becomes the all-bosses text; other ids are parsed and
     * looked up as entity types, and the raw string is shown when no type is found.
     */
    private Component gates(GourdStore.Entry entry) {
        MutableComponent names = Component.m_237119_();
        boolean first = true;
        for (String gate : entry.gates()) {
            if (!first) names.m_130946_(", ");
            first = false;
            if ("*".equals(gate)) {
                names.m_7220_(Component.m_237115_("gui.wukong.gourd.store.all_bosses"));
            } else {
                EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.m_135820_(gate));
                names.m_7220_(type == null ? Component.m_237113_(gate) : type.m_20676_());
            }
        }
        return names;
    }

    /**
     * Hover here covers only the 30 px slot, while clicks also accept the price label below it.
     */
    private void renderStoreTooltip(GuiGraphics g, int mouseX, int mouseY) {
        List<GourdStore.Entry> entries = shown();
        for (int i = 0; i < entries.size(); i++) {
            int x = cellX(i);
            int y = cellY(i);
            if (mouseX >= x && mouseX < x + CELL && mouseY >= y && mouseY < y + CELL) {
                g.m_280153_(f_96547_, entries.get(i).item().get(), mouseX, mouseY);
            }
        }
    }

    private void buyPicked() {
        if (pickedEntry != null) {
            GourdNetwork.CHANNEL.sendToServer(new GourdNetwork.ShrineBuy(shrine, pickedEntry.id()));
        }
    }

    // Brew.

    private void renderBrew(GuiGraphics g, int mouseX, int mouseY) {
        GourdData data = GourdData.client();
        // drinkOrDefault is used so a missing or unknown drink id still gives a drink to draw.
        GourdBrew.Drink drink = GourdBrew.drinkOrDefault(data.drink);

        int top = contentTop();
        int left = leftX();

        // --- The scene ---
        // The right half shows the still life with the current drink's vessel in it.
        int split = f_96543_ / 2 + 10;
        int sl = split;
        int sr = f_96543_ - 8;
        int st = top - 4;
        int sb = f_96544_ - 34;
        int sw = sr - sl;
        int sh = sb - st;

        // Scale the image to cover the box, centre it and clip what overflows.
        float fit = Math.max(sw / 320f, sh / 200f);
        // Everything drawn until the scissor is released at the end of the scene is clipped to the
        // scene box.
        g.m_280588_(sl, st, sr, sb);
        int iw = Math.round(320 * fit);
        int ih = Math.round(200 * fit);
        GourdHud.smooth(STILL_LIFE);
        g.m_280411_(STILL_LIFE, sl + (sw - iw) / 2, st + (sh - ih) / 2, iw, ih, 0, 0, 320, 200, 320, 200);

        // The vessel of the current drink, standing in the scene.
        int vessel = Math.min(sh * 6 / 10, sw / 2);
        g.m_280411_(drink.icon(), sl + sw * 62 / 100 - vessel / 2, st + sh * 78 / 100 - vessel,
                vessel, vessel, 0, 0, 32, 32, 32, 32);
        g.m_280618_();

        // --- The business ---

        g.m_280614_(f_96547_, Component.m_237115_("gui.wukong.gourd.brew.header"), left, top, PALE, false);

        // The drink, and how much it heals.
        int cy = top + 18;
        // Measured at the same width as the wrap below so the card grows with the heal text; both
        // widths must stay equal.
        int textLines = f_96547_.m_92923_(Component.m_237110_("gui.wukong.gourd.brew.heals",
                Mth.m_14143_(drink.healPct() * 100 + 0.5F)), split - left - 70).size();
        // At least 40 px so the 36 px icon slot always fits.
        int cardHeight = Math.max(40, 22 + textLines * 10);
        g.m_280509_(left, cy, split - 18, cy + cardHeight, 0x50000000);
        g.m_280411_(SLOT, left + 2, cy + 2, 36, 36, 0, 0, 32, 32, 32, 32);
        g.m_280411_(drink.icon(), left + 4, cy + 4, 32, 32, 0, 0, 32, 32, 32, 32);
        g.m_280509_(left + 2, cy + 37, left + 38, cy + 38, 0xFF000000 | drink.rarity().color());
        g.m_280614_(f_96547_, Component.m_237115_(drink.langKey()).m_130940_(ChatFormatting.BOLD),
                left + 46, cy + 4, PALE, false);
        g.m_280509_(left + 46, cy + 14, split - 24, cy + 15, 0x50000000 | PALE);
        wrap(g, Component.m_237110_("gui.wukong.gourd.brew.heals",
                Mth.m_14143_(drink.healPct() * 100 + 0.5F)), left + 46, cy + 19, split - left - 70, PALE);

        // --- The soaks ---

        int sy = cy + cardHeight + 12;
        heading(g, Component.m_237115_("gui.wukong.gourd.brew.soaks"), left, sy, split - 18);
        sy += 16;
        // One row per slot of the current drink. Every row uses the height of the wrapped "later"
        // text, so filled and empty rows line up.
        for (int slot = 0; slot < drink.soakSlots(); slot++) {
            int rowHeight = Math.max(32, 16 + f_96547_.m_92923_(Component.m_237115_("gui.wukong.gourd.brew.soaks_later"), split - left - 60).size() * 10);
            g.m_280509_(left, sy, split - 18, sy + rowHeight, 0x40000000);
            g.m_280411_(SLOT, left + 2, sy + 2, 28, 28, 0, 0, 32, 32, 32, 32);
            if (slot < data.soaks.size()) {
                // When the soak id is unknown the icon is skipped, but the name is still looked up
                // from the id.
                GourdBrew.Soak soak = GourdBrew.soak(data.soaks.get(slot));
                if (soak != null) {
                    g.m_280411_(soak.icon(), left + 4, sy + 4, 24, 24, 0, 0, 16, 16, 16, 16);
                }
                g.m_280614_(f_96547_, Component.m_237115_("soak.wukong." + data.soaks.get(slot)),
                        left + 38, sy + 4, PALE, false);
            } else {
                g.m_280614_(f_96547_, Component.m_237115_("gui.wukong.gourd.brew.empty_slot"),
                        left + 38, sy + 4, GREY, false);
                wrap(g, Component.m_237115_("gui.wukong.gourd.brew.soaks_later"), left + 38, sy + 15, split - left - 60, 0x6A665E);
            }
            sy += rowHeight + 4;
        }

        // --- The choice ---

        action.f_93623_ = !data.soaks.isEmpty();
        if (choosingDrink) {
            int py = sy + 4;
            heading(g, Component.m_237115_("gui.wukong.gourd.brew.choose"), left, py, split - 18);
            py += 14;
            // Saved for the click handler, which walks the same rows from this y.
            pickerTop = py;
            for (String id : data.drinksKnown) {
                GourdBrew.Drink known = GourdBrew.drink(id);
                // Unknown drink ids take no row; the click handler skips the same ids so row
                // positions stay aligned.
                if (known == null) continue;
                boolean hover = mouseX >= left && mouseX < split - 18 && mouseY >= py && mouseY < py + 18;
                g.m_280509_(left, py, split - 18, py + 18, hover ? 0x60FFFFFF : 0x30000000);
                g.m_280411_(known.icon(), left + 2, py + 1, 16, 16, 0, 0, 32, 32, 32, 32);
                g.m_280614_(f_96547_, Component.m_237115_(known.langKey()), left + 22, py + 5,
                        known.id().equals(data.drink) ? GOLD : PALE, false);
                py += 20;
            }
        }
    }

    /**
     * Drops the last soak from a copy and sends the full new list with the unchanged drink; the
     * local data stays as is until the server answers.
     */
    private void removeSoak() {
        GourdData data = GourdData.client();
        if (data.soaks.isEmpty()) return;
        List<String> soaks = new ArrayList<>(data.soaks);
        soaks.remove(soaks.size() - 1);
        GourdNetwork.CHANNEL.sendToServer(new GourdNetwork.ShrineBrew(shrine, data.drink, soaks));
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Row and cell hits are checked before super and consume the click, so widgets only see
        // clicks that miss them.
        if (mode == Mode.UPGRADE) {
            int y = contentTop() + 16;
            for (Gourd gourd : carried()) {
                if (mouseX >= leftX() && mouseX < leftRight() && mouseY >= y && mouseY < y + 22) {
                    pickedGourd = gourd;
                    return true;
                }
                y += 24;
            }
        } else if (mode == Mode.STORE) {
            List<GourdStore.Entry> entries = shown();
            for (int i = 0; i < entries.size(); i++) {
                int x = cellX(i);
                int y = cellY(i);
                if (mouseX >= x && mouseX < x + CELL && mouseY >= y && mouseY < y + CELL_HEIGHT) {
                    pickedEntry = entries.get(i);
                    return true;
                }
            }
        } else if (mode == Mode.BREW && choosingDrink) {
            GourdData data = GourdData.client();
            int py = pickerTop;
            for (String id : data.drinksKnown) {
                if (GourdBrew.drink(id) == null) continue;
                // width / 2 - 8 equals split - 18 in the renderer, so the hit area matches the
                // drawn rows.
                if (mouseX >= leftX() && mouseX < f_96543_ / 2 - 8 && mouseY >= py && mouseY < py + 18) {
                    List<String> soaks = new ArrayList<>(data.soaks);
                    // Trims soaks from the end to fit the new drink: three soaks with a two-slot
                    // drink keep the first two.
                    int slots = GourdBrew.drinkOrDefault(id).soakSlots();
                    while (soaks.size() > slots) soaks.remove(soaks.size() - 1);
                    GourdNetwork.CHANNEL.sendToServer(new GourdNetwork.ShrineBrew(shrine, id, soaks));
                    choosingDrink = false;
                    return true;
                }
                py += 20;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (mode == Mode.STORE && pickedEntry != null && !shown().isEmpty()) {
            List<GourdStore.Entry> entries = shown();
            // An entry not in the list gives -1, which is treated as index 0.
            int at = Math.max(0, entries.indexOf(pickedEntry));
            int step = switch (key) {    // GLFW_KEY_LEFT / RIGHT / DOWN / UP
                case 263 -> -1;
                case 262 -> 1;
                case 264 -> COLUMNS;
                case 265 -> -COLUMNS;
                default -> 0;
            };
            if (step != 0) {
                // The move is clamped, not wrapped: with six entries at index 5, down gives 9 and
                // is held at 5.
                pickedEntry = entries.get(Mth.m_14045_(at + step, 0, entries.size() - 1));
                return true;
            }
        }
        if (mode == Mode.UPGRADE && (key == 264 || key == 265)) {
            List<Gourd> carried = carried();
            if (!carried.isEmpty()) {
                // With no carried selection, indexOf gives -1, so down goes to 0 and up to -2,
                // also clamped to 0.
                int at = Mth.m_14045_(carried.indexOf(pickedGourd) + (key == 264 ? 1 : -1), 0, carried.size() - 1);
                pickedGourd = carried.get(at);
                return true;
            }
        }
        return super.m_7933_(key, scanCode, modifiers);
    }

    /** Opens the drink picker. */
    public void showDrinks() {
        choosingDrink = true;
    }

    /** Selects the store entry and the gourd with this id, where they exist. */
    public void pick(String id) {
        GourdStore.Entry entry = GourdStore.byId(id);
        if (entry != null && shown().contains(entry)) pickedEntry = entry;
        Gourd gourd = Gourd.byId(id);
        if (gourd != null) pickedGourd = gourd;
    }
}
