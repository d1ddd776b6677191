package com.elneren.wukong.client.spell;

import com.elneren.wukong.spell.GameSpells;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * Named handles and drawing helpers for the HUD art ({@code textures/gui/spells/*.png}):
 * spell hexagons, the banner, the header's cloud emblem, mouse buttons, the clock, the
 * mist backdrop, and the set-spells row accents.
 *
 * <p>Draws go through {@link #draw} (position plus size) and the hex-specific wrappers
 * that convert a hexagon's circumradius into sprite bounds. Textures without an entry in
 * {@link #SIZES} are taken to be 128×128.
 */
public final class SpellArt {
    /**
     * Every texture lives here in the "wukong" namespace; size() depends on each name ending in
     * ".png", which tex() always appends.
     */
    private static final String DIR = "textures/gui/spells/";

    public static final ResourceLocation HEX = tex("hex");
    public static final ResourceLocation HEX_HUD = tex("hex_hud");
    public static final ResourceLocation HEX_SELECTED = tex("hex_selected");
    public static final ResourceLocation HEX_GOLD = tex("hex_gold");
    public static final ResourceLocation HEX_MASK = tex("hex_mask");
    public static final ResourceLocation HEX_EMPTY = tex("hex_empty");
    public static final ResourceLocation BANNER = tex("banner");
    public static final ResourceLocation BACKDROP = tex("backdrop");
    public static final ResourceLocation CLOUD = tex("cloud_emblem");
    public static final ResourceLocation MOUSE_LEFT = tex("mouse_left");
    public static final ResourceLocation MOUSE_RIGHT = tex("mouse_right");
    public static final ResourceLocation CLOCK = tex("clock");
    public static final ResourceLocation MIST = tex("mist");
    public static final ResourceLocation ROW = tex("row_decor");
    public static final ResourceLocation GLYPH_JIN = tex("glyph_jin");
    public static final ResourceLocation GLYPH_DING = tex("glyph_ding");
    /**
     * This sits under icons/, so size() looks it up as "detransform". That key is not in SIZES, so
     * it is drawn as 128×128.
     */
    public static final ResourceLocation DETRANSFORM = tex("icons/detransform");

    // Image dimensions keyed by file name (without extension).
    private static final Map<String, int[]> SIZES = new HashMap<>();

    static {
        // Keys must equal the last path segment without ".png", because that is what size() looks
        // up. A misspelt key silently falls back to 128×128.
        SIZES.put("banner", new int[]{512, 64});
        SIZES.put("backdrop", new int[]{640, 360});
        SIZES.put("cloud_emblem", new int[]{128, 64});
        SIZES.put("mouse_left", new int[]{32, 40});
        SIZES.put("mouse_right", new int[]{32, 40});
        SIZES.put("clock", new int[]{32, 32});
        SIZES.put("mist", new int[]{64, 64});
        SIZES.put("row_decor", new int[]{512, 160});
    }

    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("wukong", DIR + name + ".png");
    }

    /**
     * Spell icons resolve to icons/<id>.png and take their size from the id alone.
     */
    public static ResourceLocation icon(GameSpells spell) {
        return tex("icons/" + spell.id());
    }

    private static int[] size(ResourceLocation texture) {
        String path = texture.m_135815_();
        // Drops the directory and the 4-character ".png" suffix, e.g.
        // "textures/gui/spells/banner.png" gives "banner".
        String name = path.substring(path.lastIndexOf('/') + 1, path.length() - 4);
        return SIZES.getOrDefault(name, new int[]{128, 128});
    }

    /**
     * Draws a whole texture into the rect at {@code (x,y)} of size {@code w×h},
     * bilinearly filtered, tinted and alpha-blended. Nothing is drawn when the alpha
     * or either size is not positive.
     */
    public static void draw(GuiGraphics g, ResourceLocation texture, float x, float y,
                            float w, float h, float r, float gd, float b, float alpha) {
        // Returns before any render state is touched, so an early exit never leaves a tint behind.
        if (alpha <= 0 || w <= 0 || h <= 0) {
            return;
        }
        int[] size = size(texture);
        // Filtering is switched before the blit so the scaled sprite is sampled smoothly.
        smooth(texture);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(r, gd, b, alpha);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0);
        // Maps the image's own size onto w×h, e.g. the 512×64 banner into 256×32 scales by 0.5.
        // The blit below uses the same size for region and texture, so the whole image always
        // fills the rect.
        g.m_280168_().m_85841_(w / size[0], h / size[1], 1);
        g.m_280163_(texture, 0, 0, 0, 0, size[0], size[1], size[0], size[1]);
        g.m_280168_().m_85849_();
        // The shader colour is global state; it is reset to white so later draws are not tinted.
        RenderSystem.setShaderColor(1, 1, 1, 1);
    }

    public static void draw(GuiGraphics g, ResourceLocation texture, float x, float y,
                            float w, float h, float alpha) {
        draw(g, texture, x, y, w, h, 1, 1, 1, alpha);
    }

    /** Textures already switched to bilinear filtering, with the instance they were switched on. */
    private static final Map<ResourceLocation, AbstractTexture> SMOOTHED = new HashMap<>();

    private static void smooth(ResourceLocation texture) {
        AbstractTexture tex =
                Minecraft.m_91087_().m_91097_().m_118506_(texture);
        // Compared by identity, so a different texture object under the same location gets
        // switched again.
        if (SMOOTHED.get(texture) != tex) {
            tex.m_117960_(true, false);
            SMOOTHED.put(texture, tex);
        }
    }

    /** Draws a hexagon texture at a centre with circumradius {@code r} (GUI px). */
    public static void hex(GuiGraphics g, ResourceLocation hex, float cx, float cy,
                           float r, float alpha) {
        // Treats the hexagon as reaching 60 px of the sprite's 64 px half-size, e.g. r = 30 gives
        // k = 32, a 64×64 rect. Keep this in step with hexTinted.
        float k = r * 64f / 60f;
        draw(g, hex, cx - k, cy - k, k * 2, k * 2, alpha);
    }

    public static void hexTinted(GuiGraphics g, ResourceLocation hex, float cx, float cy,
                                 float r, float tr, float tg, float tb, float alpha) {
        float k = r * 64f / 60f;
        draw(g, hex, cx - k, cy - k, k * 2, k * 2, tr, tg, tb, alpha);
    }

    /**
     * Draws the spell's icon centred in a disc of radius {@code r}: smaller for forms,
     * slightly inset for the rest.
     */
    public static void icon(GuiGraphics g, GameSpells spell, float cx, float cy, float r,
                            float tr, float tg, float tb, float alpha) {
        // These factors must match iconHalf, or layout based on it drifts from what is drawn.
        float half = r * (spell.isForm() ? 0.86f : 0.94f);
        draw(g, icon(spell), cx - half, cy - half, half * 2, half * 2, tr, tg, tb, alpha);
    }

    /**
     * Half-width of a pointy-top hexagon at vertical distance {@code dy} from its
     * centre, circumradius {@code r}.
     */
    public static float halfWidth(float r, float dy) {
        // For |dy| up to r/2 the vertical flat sides give a constant 0.866·r. Beyond that the
        // width shrinks linearly to 0 at |dy| = r. Both pieces meet at r/2, e.g. r = 10, dy = 7
        // gives 3·1.732 ≈ 5.2.
        float hs = 0.866f * r;
        float ady = Math.abs(dy);
        if (ady <= r * 0.5f) {
            return hs;
        }
        return Math.max(0, (r - ady) * 1.732f); // slope 60°: √3
    }

    /**
     * Cooling fill of a pointy-top hexagon (circumradius {@code r}, centre {@code cx,cy}),
     * covering bottom-up with {@code done} in {@code [0, 1]}. The part below the surface is
     * drawn from a tinted {@link #HEX_MASK} (with the icon darkened on top, if given)
     * through a scissor rect, and a light line marks the surface until the fill is done.
     */
    public static void cooling(GuiGraphics g, float cx, float cy, float r, float done,
                               @Nullable ResourceLocation icon, float iconR) {
        // The fill uses the inset 0.94·r mask. The crest runs from cy + k at done = 0 to cy − k at
        // done = 1, e.g. cy = 100, k = 20, done = 0.25 gives crest 110.
        float k = r * 0.94f;
        float crest = cy + k - done * k * 2;
        if (done > 0) {
            // The scissor takes whole pixels; the crest is later moved to this floored edge so the
            // surface line sits on the clip boundary.
            int y0 = (int) Math.floor(crest);
            g.m_280588_((int) Math.floor(cx - r), y0,
                    (int) Math.ceil(cx + r), (int) Math.ceil(cy + r + 1));
            hexTinted(g, HEX_MASK, cx, cy, k, 0.85f, 0.83f, 0.8f, 0.78f);
            if (icon != null) {
                draw(g, icon, cx - iconR, cy - iconR, iconR * 2, iconR * 2, 0.13f, 0.12f, 0.11f, 1f);
            }
            // Must pair with the scissor above; the icon is clipped by the same rect.
            g.m_280618_();
            crest = y0;
        }
        float hw = halfWidth(k, crest - cy);
        // Skipped near the tips, where the hexagon is under a pixel wide, and once the fill is
        // complete.
        if (hw > 0.5f && done < 0.999f) {
            fill(g, cx - hw, crest - 0.5f, cx + hw, crest + 0.5f, 0xf8f6f2ec);
        }
    }

    /** An active form's self-ghost: dark veil over a faint icon — "in use", not "no". */
    public static void inUse(GuiGraphics g, float cx, float cy, float r,
                             ResourceLocation icon, float iconR) {
        hexTinted(g, HEX_MASK, cx, cy, r * 0.94f, 0.16f, 0.14f, 0.12f, 0.3f);
        draw(g, icon, cx - iconR, cy - iconR, iconR * 2, iconR * 2, 1, 1, 1, 0.32f);
    }

    /** Half-width of {@link #icon} for {@code spell} at disc radius {@code r}. */
    public static float iconHalf(GameSpells spell, float r) {
        return r * (spell.isForm() ? 0.86f : 0.94f);
    }

    /**
     * Snaps a GUI-pixel size to whole device pixels (at least one), so thin features
     * stay crisp at any GUI scale.
     */
    public static float snap(float guiPx) {
        double scale = Minecraft.m_91087_().m_91268_().m_85449_();
        // A non-positive scale cannot be divided by, so the size is returned as is.
        if (scale <= 0) {
            return guiPx;
        }
        // For example, at scale 3 a 0.5 px size rounds to 2 device px, giving 0.667 GUI px.
        // Nothing snaps below one device pixel.
        return (float) (Math.max(1, Math.round(guiPx * scale)) / scale);
    }

    /** One device pixel, in GUI coordinates — the "hairline" for divider drawing. */
    public static float smallest() {
        double scale = Minecraft.m_91087_().m_91268_().m_85449_();
        return scale <= 0 ? 0.5f : (float) (1 / scale);
    }

    /**
     * Draws a key label on a light cap with clipped corners, centred on {@code cx,cy},
     * the label in dark ink. Returns the cap width for row layout.
     */
    public static float keycap(GuiGraphics g, Font font, String label, float cx, float cy, float scale) {
        float tw = font.m_92895_(label) * scale;
        // The width is never less than the height, so short labels get square caps.
        float w = Math.max(tw + 4, 9 * scale + 2);
        float h = 9 * scale + 2;
        float x0 = cx - w / 2;
        float y0 = cy - h / 2;
        // Two overlapping fills, each inset 0.5 on one axis, leave the four 0.5×0.5 corners bare.
        // The middle is covered twice.
        fill(g, x0 + 0.5f, y0, x0 + w - 0.5f, y0 + h, 0xf0e8e4da);
        fill(g, x0, y0 + 0.5f, x0 + w, y0 + h - 0.5f, 0xf0e8e4da);
        text(g, font, Component.m_237113_(label), cx - tw / 2, y0 + 1 + scale * 0.5f, scale, 0x2a2622, false);
        return w;
    }

    // Fills a fractional rect by scaling a 100×100 fill onto it.
    public static void fill(GuiGraphics g, float x0, float y0, float x1, float y1, int argb) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x0, y0, 0);
        // The int fill cannot take fractions; scaling a fixed 100×100 fill lets fractional
        // positions and sizes show.
        g.m_280168_().m_85841_((x1 - x0) / 100, (y1 - y0) / 100, 1);
        g.m_280509_(0, 0, 100, 100, argb);
        g.m_280168_().m_85849_();
    }

    /** Draws text at a scale, its top-left corner at {@code (x,y)} in GUI coordinates. */
    public static void text(GuiGraphics g, Font font, Component text, float x, float y,
                            float scale, int color, boolean shadow) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0);
        g.m_280168_().m_85841_(scale, scale, 1);
        g.m_280614_(font, text, 0, 0, color, shadow);
        g.m_280168_().m_85849_();
    }

    /** Same, for an already-split line. */
    public static void text(GuiGraphics g, Font font, FormattedCharSequence text, float x,
                            float y, float scale, int color, boolean shadow) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0);
        g.m_280168_().m_85841_(scale, scale, 1);
        g.m_280649_(font, text, 0, 0, color, shadow);
        g.m_280168_().m_85849_();
    }

    /** Centres {@code text} on {@code cx}, top at {@code y}. */
    public static void centered(GuiGraphics g, Font font, Component text, float cx, float y,
                                float scale, int color, boolean shadow) {
        // The width is measured unscaled, so it is multiplied by the scale before halving.
        text(g, font, text, cx - font.m_92852_(text) * scale / 2, y, scale, color, shadow);
    }

    private SpellArt() {
    }
}
