/*
 * Shows a wheel of five relics around the Freed Mind and a side panel for the selected relic with
 * its holder, gift and three perk rows. Each render first runs drawPanel without graphics to
 * measure its height and find a scale that fits, then draws it scaled about its top-left corner.
 * drawPanel stores perk row bounds in unscaled layout coordinates, and the click handler maps the
 * mouse into that space, so perk clicks rely on a prior render. A perk click only sends a
 * RelicChoose packet; the shown perk is always read from RelicData.
 */
package com.elneren.wukong.client.relic;

import com.elneren.wukong.client.ClientForgeEvents;
import com.elneren.wukong.network.WukongNetwork;
import com.elneren.wukong.relic.Relic;
import com.elneren.wukong.relic.RelicData;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The relic screen: five relics laid out on a wheel around the Freed Mind in the centre, and a
 * panel on the right describing the selected relic, who holds it, and its perk choice.
 */
public class RelicScreen extends Screen {

    private static final int GOLD = 0xFFD860;
    private static final int PALE = 0xE8DCC0;
    private static final int GREY = 0x8A8478;
    private static final int DARK = 0xB0080808;

    /**
     * Slot order on the wheel: index 0 sits at the top and later indices follow clockwise, 72
     * degrees apart.
     */
    private static final Relic[] WHEEL = {
            Relic.CRAVING_EYES, Relic.FUMING_EARS, Relic.HUBRIS_NOSE,
            Relic.ENVIOUS_TONGUE, Relic.GRIEVED_BODY
    };

    /**
     * Translation keys naming where an uncarried relic is found, looked up by the selected relic's
     * ordinal, so the order must follow Relic's declaration order with an entry for every relic
     * that can be selected.
     */
    private static final String[] HOLDERS = {
            "entity.wukong.black_bear_guai", "entity.wukong.yellow_wind_sage",
            "entity.wukong.yellowbrow", "entity.wukong.hundred_eyed_daoist_master",
            "entity.wukong.red_boy", "entity.wukong.great_sage_broken_shell"
    };

    /**
     * Relic shown in the panel and outlined in gold; changed by openSoon, wheel clicks and the
     * arrow keys.
     */
    private Relic selected = Relic.CRAVING_EYES;

    /** Perk row bounds in panel layout coordinates, written while drawing and read on click. */
    private final int[] perkTop = new int[3];
    private final int[] perkBottom = new int[3];
    private int panelLeft;
    private int panelRight;
    private int panelTop;
    /**
     * Scale used for the panel in the last render, 1.0 before it; clicks divide by it to undo the
     * scaling.
     */
    private float panelScale = 1.0F;

    public RelicScreen() {
        super(Component.m_237115_("gui.wukong.relics.title"));
    }

    /** Opens the screen on the client thread, preselecting the newest carried relic without a perk. */
    public static void openSoon() {
        Minecraft mc = Minecraft.m_91087_();
        // The check runs inside the scheduled task, so it sees the screen state at that moment:
        // the screen opens only when nothing else is open or when replacing another RelicScreen.
        mc.m_6937_(() -> {
            if (mc.f_91074_ != null && (mc.f_91080_ == null || mc.f_91080_ instanceof RelicScreen)) {
                RelicScreen screen = new RelicScreen();
                Relic newest = newestCarried(mc.f_91074_);
                if (newest != null) {
                    screen.selected = newest;
                }
                mc.m_91152_(screen);
            }
        });
    }

    /** The last relic (in declaration order) that is carried and has no perk chosen yet. */
    private static Relic newestCarried(net.minecraft.world.entity.player.Player player) {
        Relic found = null;
        for (Relic relic : Relic.values()) {
            // A negative perk means none chosen; later matches overwrite earlier ones, and if none
            // match the default Craving Eyes selection stays.
            if (RelicData.has(player, relic) && RelicData.perk(player, relic) < 0) {
                found = relic;
            }
        }
        return found;
    }

    /** The game keeps running while this screen is open. */
    @Override
    public boolean m_7043_() {
        return false;
    }

    private int wheelX() {
        // Wheel centre x at 27% of the width, e.g. 108 on a 400-wide screen, leaving the right
        // side for the panel that starts at 52%.
        return (int) (f_96543_ * 0.27F);
    }

    private int wheelY() {
        return f_96544_ / 2 + 6;
    }

    private int wheelRadius() {
        // 30% of the height capped at 92, e.g. 72 for a height of 240; the cap takes effect from a
        // height of 307 up.
        return Math.min((int) (f_96544_ * 0.30F), 92);
    }

    private int slotX(int i) {
        // The angle starts at -π/2 so slot 0 is straight above the centre; slot 1 lands at -18
        // degrees, up and to the right, since screen y grows downward.
        double a = -Math.PI / 2 + i * 2 * Math.PI / WHEEL.length;
        return wheelX() + (int) Math.round(Math.cos(a) * wheelRadius());
    }

    private int slotY(int i) {
        double a = -Math.PI / 2 + i * 2 * Math.PI / WHEEL.length;
        return wheelY() + (int) Math.round(Math.sin(a) * wheelRadius());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Default background first, then a translucent dark wash over the whole screen.
        m_280273_(graphics);
        graphics.m_280509_(0, 0, f_96543_, f_96544_, DARK);
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            return;
        }
        Font f = f_96547_;
        graphics.m_280653_(f, f_96539_.m_6881_().m_130940_(ChatFormatting.BOLD),
                wheelX(), 14, GOLD);

        // The wheel: two concentric dotted rings.
        int cx = wheelX();
        int cy = wheelY();
        int r = wheelRadius();
        // 90 one-pixel dots per ring, 4 degrees apart; the inner ring sits at 45% of the radius
        // and is fainter.
        for (int i = 0; i < 90; i++) {
            double a = 2 * Math.PI * i / 90;
            int px = cx + (int) Math.round(Math.cos(a) * r);
            int py = cy + (int) Math.round(Math.sin(a) * r);
            graphics.m_280509_(px, py, px + 1, py + 1, 0x80B8963A);
            int qx = cx + (int) Math.round(Math.cos(a) * r * 0.45);
            int qy = cy + (int) Math.round(Math.sin(a) * r * 0.45);
            graphics.m_280509_(qx, qy, qx + 1, qy + 1, 0x60B8963A);
        }
        for (int i = 0; i < WHEEL.length; i++) {
            // Ring slots are drawn at twice item size, a 40 px box; the centre relic at three
            // times, a 60 px box.
            drawRelic(graphics, player, WHEEL[i], slotX(i), slotY(i), 2.0F, mouseX, mouseY);
        }
        drawRelic(graphics, player, Relic.FREED_MIND, cx, cy, 3.0F, mouseX, mouseY);

        // Panel: measure first, then shrink the scale until it fits the screen height.
        panelLeft = (int) (f_96543_ * 0.52F);
        panelRight = f_96543_ - 16;
        // Panel top is 110 px above mid-height but never above 16; room keeps 24 px free at the
        // bottom for the hint line.
        int panelTop0 = Math.max(16, f_96544_ / 2 - 110);
        int room = f_96544_ - 24 - panelTop0;
        float scale = 1.0F;
        // Tries scales from 1.0 down to about 0.5 in 0.05 steps, widening the wrap width as the
        // scale drops so the scaled panel still spans panelLeft to panelRight: a 180 px panel at
        // 0.8 wraps at 225. The first scale whose scaled height fits wins; if none fits, the last
        // one tried is kept.
        for (float s = 1.0F; s >= 0.5F; s -= 0.05F) {
            scale = s;
            int measured = (int) ((panelRight - panelLeft) / s);
            if (drawPanel(null, player, f, -1, -1, panelTop0, measured) * s <= room) {
                break;
            }
        }
        panelScale = scale;
        // Scale about the panel's top-left corner: move it to the origin, scale, move back, so
        // that corner stays put on screen.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(panelLeft, panelTop0, 0);
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        graphics.m_280168_().m_252880_(-panelLeft, -panelTop0, 0);
        // Inverse of that transform for the mouse: at scale 0.5 with panelLeft 208, screen x 258
        // maps to layout x 308, the space drawPanel compares perk rows in.
        int localX = (int) (panelLeft + (mouseX - panelLeft) / scale);
        int localY = (int) (panelTop0 + (mouseY - panelTop0) / scale);
        drawPanel(graphics, player, f, localX, localY, panelTop0, (int) ((panelRight - panelLeft) / scale));
        graphics.m_280168_().m_85849_();
        panelTop = panelTop0;
        graphics.m_280653_(f, Component.m_237115_("gui.wukong.relics.hint"), f_96543_ / 2,
                f_96544_ - 14, GREY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void drawRelic(GuiGraphics graphics, Player player, Relic relic, int cx, int cy,
                           float size, int mouseX, int mouseY) {
        // Box half size is 10 px per unit of size; the 16 px item is scaled by size and centred in
        // it. The 2 px border is gold when selected, lighter on hover, otherwise dark.
        int half = (int) (10.0F * size);
        boolean owned = RelicData.has(player, relic);
        boolean hover = Math.abs(mouseX - cx) <= half && Math.abs(mouseY - cy) <= half;
        int edge = relic == selected ? 0xFFFFD860 : hover ? 0xFFB8963A : 0xFF5A4A2E;
        graphics.m_280509_(cx - half - 2, cy - half - 2, cx + half + 2, cy + half + 2, edge);
        graphics.m_280509_(cx - half, cy - half, cx + half, cy + half, 0xFF1A1612);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(cx - 8.0F * size, cy - 8.0F * size, 0);
        graphics.m_280168_().m_85841_(size, size, 1.0F);
        graphics.m_280480_(new ItemStack(relic.item()), 0, 0);
        graphics.m_280168_().m_85849_();
        if (!owned) {
            // not carried yet: covered with a question mark
            graphics.m_280168_().m_85836_();
            // Raised to z 300 so the cover and its mark draw over the item just rendered.
            graphics.m_280168_().m_252880_(0, 0, 300);
            graphics.m_280509_(cx - half, cy - half, cx + half, cy + half, 0xD0101010);
            graphics.m_280137_(f_96547_, "?", cx, cy - 4, GREY);
            graphics.m_280168_().m_85849_();
        } else if (RelicData.perk(player, relic) < 0
                && !(relic == Relic.FREED_MIND && !RelicData.mindAwake(player))) {
            // a choice is owed and can be made here
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(0, 0, 300);
            graphics.m_280488_(f_96547_, "!", cx + half - 4, cy - half + 1, GOLD);
            graphics.m_280168_().m_85849_();
        }
    }

    /** Returns the panel's height for the given wrap width. With {@code graphics == null} it only
     *  measures; perk row bounds are recorded either way. */
    private int drawPanel(@Nullable GuiGraphics graphics, Player player, Font f,
                          int mouseX, int mouseY, int y0, int wrapWidth) {
        int textWidth = wrapWidth;
        int left = panelLeft;
        int right = left + textWidth;
        int y = y0;
        boolean owned = RelicData.has(player, selected);
        boolean asleep = selected == Relic.FREED_MIND && !RelicData.mindAwake(player);

        // Every draw call is guarded on graphics, so the measuring pass walks the same layout and
        // advances y identically without drawing.
        if (graphics != null) {
            graphics.m_280430_(f, selected.displayName().m_6881_()
                    .m_130940_(ChatFormatting.BOLD), left, y, GOLD);
        }
        y += 12;
        if (graphics != null) {
            graphics.m_280509_(left, y, right, y + 1, 0x80B8963A);
        }
        y += 5;
        for (FormattedCharSequence line : f.m_92923_(
                Component.m_237115_("tooltip.wukong." + selected.id())
                        .m_130940_(ChatFormatting.ITALIC), textWidth)) {
            if (graphics != null) {
                graphics.m_280648_(f, line, left, y, GREY);
            }
            y += 10;
        }
        y += 4;
        if (!owned) {
            for (FormattedCharSequence line : f.m_92923_(Component.m_237110_(
                    "gui.wukong.relics.not_found",
                    Component.m_237115_(HOLDERS[selected.ordinal()])), textWidth)) {
                if (graphics != null) {
                    graphics.m_280648_(f, line, left, y, PALE);
                }
                y += 10;
            }
            y += 6;
        }
        // Gift line, dimmed until the relic is carried.
        for (FormattedCharSequence line : f.m_92923_(Component.m_237110_(
                "gui.wukong.relics.gift",
                Component.m_237115_("relic.wukong." + selected.id() + ".gift")), textWidth)) {
            if (graphics != null) {
                graphics.m_280648_(f, line, left, y, owned ? PALE : GREY);
            }
            y += 10;
        }
        y += 6;

        if (asleep) {
            for (FormattedCharSequence line : f.m_92923_(
                    Component.m_237115_("gui.wukong.relics.asleep"), textWidth)) {
                if (graphics != null) {
                    graphics.m_280648_(f, line, left, y, 0xE07060);
                }
                y += 10;
            }
            y += 4;
        }
        // Negative while no perk is picked, so then no row gets the chosen highlight.
        int chosen = RelicData.perk(player, selected);
        for (int i = 0; i < 3; i++) {
            String key = RelicData.perkKey(selected, i);
            List<FormattedCharSequence> desc = f.m_92923_(
                    Component.m_237115_(key + ".desc"), textWidth - 16);
            int top = y;
            // Row height is 12 for the name, 10 per description line, plus 4: a two-line
            // description gives a 36 px row, and the next row starts 2 px below its bottom.
            int bottom = y + 12 + desc.size() * 10 + 4;
            perkTop[i] = top;
            perkBottom[i] = bottom;
            boolean live = owned && !asleep;
            // Hover needs the relic carried and awake; the band runs from 2 px above top to just
            // before bottom, the same test the click handler uses.
            boolean hover = live && mouseX >= left - 4 && mouseX <= right
                    && mouseY >= top - 2 && mouseY < bottom;
            if (i == chosen) {
                if (graphics != null) {
                    graphics.m_280509_(left - 4, top - 2, right, bottom - 2, 0x50B8963A);
                }
            } else if (hover && graphics != null) {
                graphics.m_280509_(left - 4, top - 2, right, bottom - 2, 0x30FFFFFF);
            }
            int dot = i == chosen ? 0xFFFFD860 : 0xFF5A4A2E;
            if (graphics != null) {
                graphics.m_280509_(left, top + 1, left + 8, top + 9, dot);
            }
            if (graphics != null) {
                graphics.m_280509_(left + 1, top + 2, left + 7, top + 8,
                        i == chosen ? 0xFFFFE9A0 : 0xFF1A1612);
            }
            if (graphics != null) {
                graphics.m_280430_(f, Component.m_237115_(key + ".name"), left + 14, top + 1,
                        live ? (i == chosen ? GOLD : 0xFFFFFF) : GREY);
            }
            int py = top + 13;
            for (FormattedCharSequence line : desc) {
                if (graphics != null) {
                    graphics.m_280648_(f, line, left + 14, py, live ? PALE : GREY);
                }
                py += 10;
            }
            y = bottom + 2;
        }
        // Height in layout units; render multiplies it by the scale to compare with the room.
        return y - y0;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0) {
            return super.m_6375_(mouseX, mouseY, button);
        }
        for (int i = 0; i < WHEEL.length; i++) {
            // Wheel slots take clicks within 22 px of their centre, the 20 px half box plus
            // border; they are tested before the centre, whose limit is 32.
            if (Math.abs(mouseX - slotX(i)) <= 22 && Math.abs(mouseY - slotY(i)) <= 22) {
                selected = WHEEL[i];
                return true;
            }
        }
        if (Math.abs(mouseX - wheelX()) <= 32 && Math.abs(mouseY - wheelY()) <= 32) {
            selected = Relic.FREED_MIND;
            return true;
        }
        Player player = Minecraft.m_91087_().f_91074_;
        // Map the click into the panel's unscaled layout coordinates.
        double ly = panelTop + (mouseY - panelTop) / panelScale;
        // Perk rows respond only for a carried relic, and never for the Freed Mind before it is
        // awake, matching the rule that greys them out.
        if (player != null && mouseX >= panelLeft - 4 && mouseX <= panelRight
                && RelicData.has(player, selected)
                && !(selected == Relic.FREED_MIND && !RelicData.mindAwake(player))) {
            for (int i = 0; i < 3; i++) {
                if (ly >= perkTop[i] - 2 && ly < perkBottom[i]) {
                    // Sends the relic's ordinal and row index to the server; nothing changes
                    // locally, and the panel shows the result once RelicData reports it.
                    WukongNetwork.CHANNEL.sendToServer(
                            new WukongNetwork.RelicChoose(selected.ordinal(), i));
                    Minecraft.m_91087_().m_91106_().m_120367_(
                            SimpleSoundInstance.m_119752_(SoundEvents.f_144243_, 1.4F));
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (ClientForgeEvents.RELICS_KEY.m_90832_(keyCode, scanCode)) {
            m_7379_();
            return true;
        }
        // 262 and 263 are the GLFW Right and Left arrow codes; they step through Relic declaration
        // order, wrapping at both ends.
        if (keyCode == 262 || keyCode == 263) {
            // The Freed Mind counts as position -1, so Right gives index 0 and Left gives -2,
            // which wraps to n-2 for n relics.
            int at = selected == Relic.FREED_MIND ? -1 : selected.ordinal();
            int step = keyCode == 262 ? 1 : -1;
            selected = Relic.values()[net.minecraft.util.Mth.m_14100_(
                    at + step, Relic.values().length)];
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
