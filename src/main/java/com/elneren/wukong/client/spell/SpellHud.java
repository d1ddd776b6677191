package com.elneren.wukong.client.spell;

import com.elneren.wukong.client.spell.azuredome.AzureDomeHud;
import com.elneren.wukong.spell.GameSpells;
import com.elneren.wukong.spell.SpellCategory;
import com.elneren.wukong.spell.SpellNetwork;
import com.elneren.wukong.spell.SpellSync;
import com.elneren.wukong.spell.form.GameForm;

import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The spell HUD.
 *
 * <p><b>Free mode</b> shows four hex slots in a diamond, one per spell category, each with
 * its keycap, a cooldown (or might) overlay and a centre mark for the hold modifier or the
 * bound state.</p>
 *
 * <p><b>Form mode</b> hides the vanilla status overlays and shows the form's emblem, health
 * and might bars, optional move hints, the focus segments, the detransform slot and the
 * form's spell slot.</p>
 */
@Mod.EventBusSubscriber(modid = "wukong", value = Dist.CLIENT)
public final class SpellHud {

    /** Vanilla overlays hidden while in a form. */
    private static final Set<ResourceLocation> HIDDEN_IN_FORM = Set.of(
            VanillaGuiOverlay.PLAYER_HEALTH.id(),
            VanillaGuiOverlay.ARMOR_LEVEL.id(),
            VanillaGuiOverlay.FOOD_LEVEL.id(),
            VanillaGuiOverlay.EXPERIENCE_BAR.id(),
            VanillaGuiOverlay.HOTBAR.id(),
            VanillaGuiOverlay.MOUNT_HEALTH.id(),
            VanillaGuiOverlay.JUMP_BAR.id(),
            VanillaGuiOverlay.ITEM_NAME.id());
    /**
     * These colours leave the top byte zero; the bars and fills elsewhere in this file pass their
     * alpha in it.
     */
    private static final int WHITE = 0x00F2EEE6;
    private static final int GREY = 0x00A8A298;

    /** Cancels the listed vanilla overlays while the player is in a form. */
    @SubscribeEvent
    public static void onOverlay(RenderGuiOverlayEvent.Pre event) {
        // Checked on every overlay event, so the vanilla overlays come back on the first frame
        // after leaving a form.
        if (!SpellSync.Client.inForm()) return;
        if (HIDDEN_IN_FORM.contains(event.getOverlay().id())) event.setCanceled(true);
    }

    /** Draws the form HUD or the free-mode diamond each frame. */
    public static void render(ForgeGui gui, GuiGraphics g, float partialTick, int width, int height) {
        // Nothing is drawn while any of these hold, including before the first sync arrives or
        // when the server has no spells.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_ || mc.f_91066_.f_92063_
                || mc.f_91080_ != null || SpellSync.Client.last == null
                || !SpellClient.serverHasSpells(mc)) {
            return;
        }
        if (SpellSync.Client.inForm()) {
            renderForm(g, mc.f_91062_, width, height);
        } else {
            renderDiamond(g, mc.f_91062_, width, height);
        }
    }

    /** Free-mode slot radius, scaled with the screen height. */
    static float radius(int height) {
        // Never below 8: height 480 gives 11.04, while height 200 gives 4.6 and is raised to 8.
        return Math.max(8.0F, height * 0.023F);
    }

    static void renderDiamond(GuiGraphics g, Font font, int width, int height) {
        float r = radius(height);
        float half = r * 1.7F; // horizontal half-span
        float vert = r * 1.95F; // vertical half-span
        // Anchored to the right edge so the diamond's right slot stays about 12 units inside the
        // screen.
        float cx = width - 12.0F - r * 2.6F;
        float cy = height * 0.72F;

        // Diamond: left Mysticism, top Alteration, bottom Strand, right Transformation.
        float[][] at = {{cx - half, cy}, {cx, cy - vert}, {cx, cy + vert}, {cx + half, cy}};
        // Must stay in step with the positions in at[]; the keycap offsets below assume index 0 is
        // left and index 1 is top.
        int[] order = {SpellCategory.MYSTICISM.slot(), SpellCategory.ALTERATION.slot(),
                SpellCategory.STRAND.slot(), SpellCategory.TRANSFORMATION.slot()};

        boolean bound = SpellSync.Client.bound();
        for (int i = 0; i < 4; i++) {
            SpellCategory category = SpellCategory.ofSlot(order[i]);
            slot(g, font, category, at[i][0], at[i][1], r, bound);
        }

        // Keycaps sit at a corner of each slot: bottom-left for the left slot, top-right
        // for the top slot, bottom-right for the others.
        float keyScale = keyScale(r);
        for (int i = 0; i < 4; i++) {
            String label = SpellKeys.label(order[i]);
            // Index 0 (left) puts its keycap to the left, every other slot to the right.
            float lx = at[i][0] + (i == 0 ? -r * 1.0F : r * 1.0F);
            // Index 1 (top) puts its keycap above, every other slot below.
            float ly = at[i][1] + (i == 1 ? -r * 0.85F : r * 0.85F);
            SpellArt.keycap(g, font, label, lx, ly, keyScale);
        }

        // Centre: the bound glyph while bound, otherwise the hold-modifier keycap.
        String modifier = SpellKeys.modifierLabel();
        if (bound) {
            float s = r * 0.7F;
            SpellArt.draw(g, SpellArt.GLYPH_JIN, cx - s, cy - s, s * 2, s * 2, 1.0F);
        } else if (!modifier.isEmpty()) {
            SpellArt.keycap(g, font, modifier, cx, cy, keyScale);
        }
    }

    /**
     * Keycap scale: the smallest legible scale times a whole multiple that grows with the
     * radius and the GUI scale.
     */
    static float keyScale(float r) {
        // Never below one multiple: r 9 at GUI scale 2 gives round(1.0) = 1, and r 18 at GUI scale
        // 4 gives round(4.0) = 4.
        return SpellArt.smallest() * Math.max(1.0F,
                Math.round(r / 9.0F * (float) Minecraft.m_91087_().m_91268_().m_85449_() / 2.0F));
    }

    /** One slot: the spell icon with its cooldown or might overlay, darkened while bound. */
    static void slot(GuiGraphics g, Font font, SpellCategory category, float cx, float cy,
                     float r, boolean bound) {
        GameSpells spell = SpellSync.Client.equipped(category);
        if (spell == null) {
            SpellArt.hex(g, SpellArt.HEX_EMPTY, cx, cy, r, 0.85F);
            return;
        }

        // Forms fill by might, other spells by cooldown.
        float done;
        if (spell.isForm()) {
            // Max is floored at 1 so a zero max cannot divide by zero.
            float max = Math.max(1.0F, SpellSync.Client.mightMax(spell));
            done = SpellSync.Client.might(spell) / max;
        } else {
            int total = SpellSync.Client.cooldownTotal(spell);
            int left = SpellSync.Client.cooldownLeft(spell);
            // No total counts as ready. With total 100 and 25 left, done is 0.75.
            done = total <= 0 ? 1.0F : 1.0F - (float) left / (float) total;
        }

        float iconR = SpellArt.iconHalf(spell, r * 0.8F);
        ResourceLocation icon = SpellArt.icon(spell);
        // Cloud Step's active mist shows the in-use state instead.
        boolean mist = spell == GameSpells.CLOUD_STEP
                && SpellSync.Client.mistLeft() > 0;
        // Returns before the chamber is drawn, so the bound mask and the cooldown overlay are
        // skipped while mist is active.
        if (mist) {
            SpellArt.inUse(g, cx, cy, r, icon, iconR);
            return;
        }

        // Chamber and icon first; the bound mask or the cooldown overlay goes on top.
        SpellArt.hex(g, SpellArt.HEX_HUD, cx, cy, r, 1.0F);
        // The 0.999 threshold absorbs float rounding so a finished cooldown still counts as ready.
        boolean ready = done >= 0.999F;
        // Dimmed while cooling or bound, full brightness only when ready and free.
        float shade = ready && !bound ? 1.0F : 0.78F;
        SpellArt.draw(g, icon, cx - iconR, cy - iconR, iconR * 2, iconR * 2, shade, shade, shade, 1.0F);

        if (bound) {
            // Spells are bound: darken the slot.
            SpellArt.hexTinted(g, SpellArt.HEX_MASK, cx, cy, r * 0.94F, 0.0F, 0.0F, 0.0F, 0.45F);
        } else if (!ready) {
            SpellArt.cooling(g, cx, cy, r, Mth.m_14036_(done, 0.0F, 1.0F), icon, iconR);
        }
    }

    /**
     * The form HUD: emblem, health and might bars, move hints, focus segments, the
     * detransform slot and the form's spell slot.
     */
    static void renderForm(GuiGraphics g, Font font, int width, int height) {
        SpellNetwork.Sync sync = SpellSync.Client.last;
        GameSpells spell = GameSpells.byOrdinal(sync.form());
        GameForm form = GameForm.of(spell);
        // An unknown form draws nothing at all, not even the emblem.
        if (form == null) return;

        float emblemH = Math.max(14.0F, height * 0.06F);
        float emblemW = emblemH * 2.0F;
        float ex = 8.0F;
        float ey = height - emblemH - 8.0F;
        // The same cloud emblem for every form.
        SpellArt.draw(g, SpellArt.CLOUD, ex, ey, emblemW, emblemH, 0.95F);

        float bx = ex + emblemW * 0.92F;
        float bw = Math.min(90.0F, width * 0.14F);
        float hy = ey + emblemH * 0.42F;

        // Form health, empty when no max health is synced.
        float health = sync.formMaxHealth() <= 0.0F
                ? 0.0F : Mth.m_14036_(sync.formHealth() / sync.formMaxHealth(), 0.0F, 1.0F);
        bar(g, bx, hy, bw, 3.5F, health, 0xFFEDEAE4, 0xFF8A8478);
        float might = SpellSync.Client.might(spell) / Math.max(1.0F, SpellSync.Client.mightMax(spell));
        bar(g, bx, hy + 5.5F, bw * 0.62F, 2.2F, Mth.m_14036_(might, 0.0F, 1.0F), 0xFFE0B860, 0xFF9A7A38);

        // Move hints come as name/description pairs; each row starts with a mouse icon
        // or a keycap for its input.
        if (sync.hints()) {
            java.util.List<Component> hints = form.moves().hints();
            float nameScale = SpellArt.snap(0.8F);
            float lineScale = SpellArt.snap(0.75F);
            float capScale = SpellArt.snap(0.55F);
            float y = height * 0.42F;
            // Stepping by two while i + 1 is in range drops a trailing name that has no
            // description.
            for (int i = 0; i + 1 < hints.size(); i += 2) {
                float iconH = 8.0F;
                // 0 and 1 are the left and right mouse buttons; other values name a key binding.
                int hintKey = form.moves().hintKey(i / 2);
                float textX;
                if (hintKey == 0 || hintKey == 1) {
                    SpellArt.draw(g, hintKey == 0
                            ? SpellArt.MOUSE_LEFT : SpellArt.MOUSE_RIGHT,
                            10.0F, y - 1.0F, iconH * 0.8F, iconH, 0.95F);
                    textX = 21.0F;
                } else {
                    Options options = Minecraft.m_91087_().f_91066_;
                    // 4 and 5 show the mod's own cast keys; 3 and any other value show two of the
                    // vanilla option bindings.
                    String key = switch (hintKey) {
                        case 4 -> SpellKeys.CAST_MYSTICISM.m_90863_().getString();
                        case 5 -> SpellKeys.CAST_TRANSFORMATION.m_90863_().getString();
                        case 3 -> options.f_92090_.m_90863_().getString();
                        default -> options.f_92089_.m_90863_().getString();
                    };
                    // The cap is at least as wide as a single glyph cap. At scale 0.5, a 6-wide
                    // name gives max(7, 6.5) = 7.
                    float kw = Math.max(font.m_92895_(key) * capScale + 4.0F, 9.0F * capScale + 2.0F);
                    SpellArt.keycap(g, font, key, 9.0F + kw / 2.0F, y + 9.0F * nameScale / 2.0F - 0.5F, capScale);
                    textX = 9.0F + kw + 4.0F;
                }
                SpellArt.text(g, font, hints.get(i), textX, y, nameScale, WHITE, true);
                // The description wraps under the name, with a marker on its first line.
                java.util.List<FormattedCharSequence> lines = font.m_92923_(hints.get(i + 1),
                        (int) (Math.min(220.0F, width * 0.36F) / lineScale));
                float ly = y + 9.0F * nameScale + 2.0F;
                for (int k = 0; k < lines.size(); k++) {
                    if (k == 0) SpellArt.fill(g, 13.0F, ly + 1.5F, 14.5F, ly + 3.0F, 0xFFA8A298);
                    SpellArt.text(g, font, lines.get(k),
                            18.0F, ly, lineScale, GREY, true);
                    ly += 9.0F * lineScale + 1.0F;
                }
                // Each pair starts below the previous one's last description line, so tall
                // descriptions push later hints down.
                y = ly + 6.0F;
            }
        }

        // Detransform slot at the right end of the bottom row.
        float r = Math.max(6.0F, height * 0.024F);
        // About r times the square root of 3, the spacing of adjacent hex slots.
        float step = r * 1.732F;
        float y = height * 0.8F;
        float right = width - 12.0F - r;
        float dtx = right;
        float keyScale = keyScale(r * 1.15F);
        SpellArt.hex(g, SpellArt.HEX_HUD, dtx, y, r * 1.15F, 1.0F);
        float s = r * 0.95F;
        SpellArt.draw(g, SpellArt.DETRANSFORM, dtx - s, y - s, s * 2, s * 2, 1.0F);
        // Its keycap, the transformation cast key, sits below the slot.
        SpellArt.keycap(g, font, SpellKeys.label(SpellCategory.TRANSFORMATION.slot()),
                dtx, y + r * 1.15F + 4.5F * keyScale + 3.0F, keyScale);

        // Focus segments run right to left. Look flag 8 rings full segments (not for Azure
        // Dome); Azure Dome tints full segments red once all focus is full.
        SpellNetwork.Look ownLook = minecraftPlayerLook();
        int lookFlags = ownLook == null ? 0 : ownLook.flags();
        boolean formState = spell != GameSpells.AZURE_DOME
                && (lookFlags & 8) != 0;
        // The 0.001 tolerance lets float focus that is marginally short of max still count as
        // full.
        boolean allFull = spell == GameSpells.AZURE_DOME && sync.focus() >= sync.focusMax() - 0.001F;
        float x = dtx - r * 1.15F - step * 0.6F;
        // Segment i covers focus from segmentEnd(i - 1) to segmentEnd(i). With ends 30 and 60 and
        // focus 45, segment 1 is half full.
        for (int i = form.focusSegments() - 1; i >= 0; i--) {
            float from = i == 0 ? 0.0F : form.segmentEnd(i - 1);
            float per = form.segmentEnd(i) - from;
            // A segment with zero or negative width stays empty rather than dividing by zero.
            float fill = per <= 0.0F ? 0.0F : Mth.m_14036_((sync.focus() - from) / per, 0.0F, 1.0F);
            if (fill >= 0.999F) {
                if (formState) SpellArt.hexTinted(g, SpellArt.HEX_MASK, x, y, r * 1.02F, 0.55F, 0.85F, 1.0F, 0.95F);
                SpellArt.hex(g, SpellArt.HEX_HUD, x, y, r, 1.0F);
                if (allFull) SpellArt.hexTinted(g, SpellArt.HEX_MASK, x, y, r * 0.84F, 0.88F, 0.29F, 0.23F, 0.92F);
                else SpellArt.hexTinted(g, SpellArt.HEX_MASK, x, y, r * 0.84F, 0.86F, 0.88F, 0.9F, 0.9F);
            } else {
                SpellArt.hex(g, SpellArt.HEX_EMPTY, x, y, r, 0.9F);
                if (fill > 0.0F) SpellArt.cooling(g, x, y, r * 0.9F, fill, null, 0.0F);
            }
            // After the loop, x lies one step left of the leftmost segment; the spell slot below
            // is placed from it, so it must come after this loop.
            x -= step;
        }
        // Ashen Slumber shows its fire level, read from bits 5-6 of the look flags.
        if (spell == GameSpells.ASHEN_SLUMBER) {
            // The mask yields 0 to 3; 0 shows nothing.
            int fireLevel = (lookFlags >> 5) & 3;
            if (fireLevel > 0) SpellArt.text(g, font, Component.m_237110_(
                            "hud.wukong.ashen_slumber.fire_level", fireLevel),
                    dtx - r * 4.2F, y + r * 1.5F, SpellArt.snap(0.8F), 0xFFE04040, true);
        }
        if (spell == GameSpells.AZURE_DOME) {
            AzureDomeHud.spells(g, font, width, height, sync);
        } else if (form.moves().hasSpell()) {
            float sx = x - r * 0.2F;
            SpellArt.hex(g, SpellArt.HEX_HUD, sx, y, r * 1.15F, 1.0F);
            // The move may carry its own icon, else the form's icon is used; both stay dim
            // until focus covers the move.
            ResourceLocation own = form.moves().spellIcon(lookFlags);
            // The 0.001 tolerance keeps float rounding from dimming a move whose cost is exactly
            // met.
            float shade = sync.focus() + 0.001F >= form.moves().spellFocus(lookFlags) ? 1.0F : 0.42F;
            if (own != null) {
                float half = r * 0.9F;
                SpellArt.draw(g, own, sx - half, y - half, half * 2, half * 2, shade, shade, shade, 1.0F);
            } else {
                SpellArt.icon(g, spell, sx, y, r * 0.9F, shade, shade, shade, 1.0F);
            }
            // Cast with the mysticism key.
            SpellArt.keycap(g, font, SpellKeys.label(SpellCategory.MYSTICISM.slot()),
                    sx, y + r * 1.15F + 4.5F * keyScale + 3.0F, keyScale);
        }
    }

    /** The local player's synced look, if one has arrived. */
    @Nullable
    private static SpellNetwork.Look minecraftPlayerLook() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91074_ == null ? null : SpellSync.Client.LOOKS.get(mc.f_91074_.m_20148_());
    }

    /** A stat bar: dark track, the colour fill, a darker lower band. */
    private static void bar(GuiGraphics g, float x, float y, float w, float h,
                            float fill, int color, int shade) {
        // The track reaches 0.5 past each edge and is drawn even when fill is zero.
        SpellArt.fill(g, x - 0.5F, y - 0.5F, x + w + 0.5F, y + h + 0.5F, 0x90000000);
        if (fill > 0.0F) {
            // The lower 35% is overdrawn with the shade colour; fill is expected in 0 to 1.
            SpellArt.fill(g, x, y, x + w * fill, y + h, color);
            SpellArt.fill(g, x, y + h * 0.65F, x + w * fill, y + h, shade);
        }
    }

    private SpellHud() {
    }
}
