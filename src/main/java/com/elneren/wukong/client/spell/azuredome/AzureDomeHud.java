package com.elneren.wukong.client.spell.azuredome;

import com.elneren.wukong.client.spell.SpellArt;
import com.elneren.wukong.client.spell.SpellKeys;
import com.elneren.wukong.spell.GameSpells;
import com.elneren.wukong.spell.SpellCategory;
import com.elneren.wukong.spell.SpellNetwork;
import com.elneren.wukong.spell.SpellSync;
import com.elneren.wukong.spell.form.azuredome.AzureDome;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * HUD for the azure dome form: three spell hexes around the dome icon, each
 * showing whether its spell is active, cooling down or waiting, with pips for
 * the focus segments it costs.
 */
public final class AzureDomeHud {

    /** Tick at which each wait flag was last seen switching on. */
    private static final long[] WAIT_FROM = new long[5];
    /**
     * Bit masks of the five wait flags; index i pairs with WAIT_FROM[i] and with the wait index in
     * slot (ICE_BATH 0 to PLUCK 4).
     */
    private static final int[] WAITS = {2048, 4096, 8192, 16384, 32768};
    /**
     * Flags from the previous frame, used to catch off-to-on switches; starting at 0 means a flag
     * already set on the first frame counts as switching on then.
     */
    private static int lastFlags;

    /** Three hexes around the dome icon: mysticism (left), alteration (up), strand (down); the dome sits right. */
    public static void spells(GuiGraphics g, Font font, int width, int height, SpellNetwork.Sync sync) {
        var mc = Minecraft.m_91087_();
        // With no player or no look the flags read 0, which also clears lastFlags so the next set
        // flag restarts its timer.
        SpellNetwork.Look look = mc.f_91074_ == null ? null : SpellSync.Client.LOOKS.get(mc.f_91074_.m_20148_());
        int flags = look == null ? 0 : look.flags();
        long ticks = SpellSync.Client.ticks;
        for (int i = 0; i < WAITS.length; i++) {
            // Only an off-to-on change stamps the tick; while a flag stays set its start tick is
            // kept and progress keeps growing.
            if ((flags & WAITS[i]) != 0 && (lastFlags & WAITS[i]) == 0) WAIT_FROM[i] = ticks;
        }
        lastFlags = flags;

        // Hex radius never drops below 8; height 480 gives 11.04.
        float r = Math.max(8f, height * 0.023f);
        float spread = r * 1.7f, drop = r * 1.95f;
        float cx = width - 12f - r * 2.6f, cy = height * 0.58f;
        // keycaps scale with the hex and the GUI scale, rounded to a whole multiple of at least one
        var window = mc.m_91268_();
        // Math.round yields a whole number, floored at 1: r 9 at scale 2 gives 1, r 18 at scale 3
        // gives 3.
        float keyScale = SpellArt.smallest() * Math.max(1f, Math.round(r / 9f * (float) window.m_85449_() / 2f));

        // Index order must match `order` below and the keycap offsets: 0 left, 1 up, 2 down.
        float[][] at = {
                {cx - spread, cy}, {cx, cy - drop}, {cx, cy + drop},
        };
        SpellCategory[] order = {SpellCategory.MYSTICISM, SpellCategory.ALTERATION, SpellCategory.STRAND};
        for (int i = 0; i < 3; i++) {
            slot(g, font, order[i], at[i][0], at[i][1], r, flags, sync.focus(), ticks, keyScale);
            // The top hex's keycap goes above it, the others below; the left one's key sits left,
            // the others right.
            float ly = at[i][1] + (i == 1 ? -r * 0.85f : r * 0.85f);
            SpellArt.keycap(g, font, SpellKeys.label(order[i].slot()), at[i][0] + (i == 0 ? -r : r), ly, keyScale);
        }

        // the dome form itself, always drawn as in use
        float wr = SpellArt.iconHalf(GameSpells.AZURE_DOME, r * 0.8f);
        SpellArt.inUse(g, cx + spread, cy, r, SpellArt.icon(GameSpells.AZURE_DOME), wr);
        String mod = SpellKeys.modifierLabel();
        if (!mod.isEmpty()) SpellArt.keycap(g, font, mod, cx, cy, keyScale);
    }

    private static void slot(GuiGraphics g, Font font, SpellCategory cat,
                             float cx, float cy, float r, int flags, float focus, long ticks, float keyScale) {
        GameSpells s = SpellSync.Client.equipped(cat);
        AzureDome.Mind mind = AzureDome.Mind.of(s);
        // Nothing equipped, no mind, NONE or not learned all draw an empty hex with no pips.
        if (s == null || mind == null || mind == AzureDome.Mind.NONE || !SpellSync.Client.learned(s)) {
            SpellArt.hex(g, SpellArt.HEX_EMPTY, cx, cy, r, 0.85f);
            return;
        }
        ResourceLocation icon = SpellArt.icon(s);
        float ir = SpellArt.iconHalf(s, r * 0.8f);
        float[] tint = tint(mind);
        // Lit bits are separate from the WAITS bits; STRAND has no lit bit and is never drawn as
        // in use here.
        boolean lit = switch (mind) {
            case ICE_BATH -> (flags & 8) != 0;
            case FIRE_BATH -> (flags & 0x10) != 0;
            case ROCK_SOLID -> (flags & 0x20) != 0;
            case CLOUD_STEP -> (flags & 0x40) != 0;
            case PLUCK -> (flags & 0x400) != 0;
            default -> false;
        };
        if (lit) {
            SpellArt.inUse(g, cx, cy, r, icon, ir);
            pips(g, cx, cy, r, mind, focus);
            return;
        }
        float frac = 1f;
        if (mind == AzureDome.Mind.STRAND) {
            // strand uses its real cooldown
            int total = SpellSync.Client.cooldownTotal(s);
            int left = SpellSync.Client.cooldownLeft(s);
            // A total of zero or less counts as ready; total 100 with 25 left gives 0.75.
            frac = total <= 0 ? 1f : 1f - left / (float) total;
        } else {
            // Must stay in step with WAITS order.
            int wait = switch (mind) {
                case ICE_BATH -> 0;
                case FIRE_BATH -> 1;
                case ROCK_SOLID -> 2;
                case CLOUD_STEP -> 3;
                case PLUCK -> 4;
                default -> -1;
            };
            // A mind whose wait flag is clear stays at 1; Math.max keeps a zero cooldown from
            // dividing by zero. Cooldown 40, 10 ticks in gives 0.25.
            if (wait >= 0 && (flags & WAITS[wait]) != 0) {
                // progress since the wait flag switched on, kept just short of full
                frac = Mth.m_14036_((ticks - WAIT_FROM[wait]) / (float) Math.max(1, mind.cooldown()), 0f, 0.99f);
            }
        }
        boolean aff = AzureDome.segments(focus) >= mind.segments;
        // dim the icon by tint while cooling or unaffordable
        float dim = frac >= 0.999f && aff ? 1f : 0.55f;
        SpellArt.hex(g, SpellArt.HEX_HUD, cx, cy, r, 1f);
        SpellArt.draw(g, icon, cx - ir, cy - ir, ir * 2, ir * 2,
                tint[0] * dim, tint[1] * dim, tint[2] * dim, 1f);
        // Waits top out at 0.99, so a waiting slot always shows the overlay.
        if (frac < 0.999f) SpellArt.cooling(g, cx, cy, r, frac, icon, ir);
        pips(g, cx, cy, r, mind, focus);
    }

    /** Cost pips under the card: filled + gilt when the segments are there. */
    private static void pips(GuiGraphics g, float cx, float cy, float r, AzureDome.Mind mind, float focus) {
        int n = mind.segments;
        // A cost of zero draws no pips.
        if (n <= 0) return;
        boolean aff = AzureDome.segments(focus) >= n;
        // Floors keep pips visible on small hexes: r 8 gives size 3 and gap 4.
        float s = Math.max(3f, r * 0.3f), gap = Math.max(4f, r * 0.45f);
        // Centres the row; 3 pips at gap 4 start 4 left of cx.
        float x0 = cx - gap * (n - 1) * 0.5f, py = cy + r * 0.78f + s * 0.5f;
        for (int i = 0; i < n; i++) {
            float px = x0 + i * gap;
            // One-pixel dark border behind each pip.
            SpellArt.fill(g, px - s * 0.5f - 1, py - s * 0.5f - 1, px + s * 0.5f + 1, py + s * 0.5f + 1, 0xC0000000);
            SpellArt.fill(g, px - s * 0.5f, py - s * 0.5f, px + s * 0.5f, py + s * 0.5f,
                    aff ? 0xFFE8C478 : 0xFF6E6A62);
            if (aff) SpellArt.fill(g, px - s * 0.5f, py - s * 0.5f, px + s * 0.5f, py - s * 0.5f + Math.max(1f, s * 0.3f), 0xFFFFF0C8);
        }
    }

    /** Icon tint per mind; the rest stay full colour. */
    private static float[] tint(AzureDome.Mind mind) {
        // STRAND and CLOUD_STEP fall to the default and stay untinted.
        return switch (mind) {
            case ICE_BATH -> new float[]{0.72f, 0.9f, 1f};
            case FIRE_BATH -> new float[]{1f, 0.66f, 0.4f};
            case ROCK_SOLID -> new float[]{1f, 0.88f, 0.55f};
            case PLUCK -> new float[]{0.92f, 0.86f, 0.74f};
            default -> new float[]{1f, 1f, 1f};
        };
    }

    private AzureDomeHud() {
    }
}
