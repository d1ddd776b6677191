package com.elneren.wukong.client.gourd;

import com.elneren.wukong.gourd.Gourd;
import com.elneren.wukong.gourd.GourdConfig;
import com.elneren.wukong.gourd.GourdData;
import com.elneren.wukong.gourd.Sips;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.gui.overlay.ForgeGui;

/**
 * The wine indicator above the hotbar: a flask whose wine level follows the
 * sips left in the counted gourd, with an optional sip count and one marker
 * per soak.
 *
 * The flask art (hud.png, with the vapours in {@code hud_wisps.png}) is drawn
 * in layers and the wine layer is cropped in code between the neck opening
 * ({@link #WINE_TOP}) and the interior floor ({@link #WINE_BOTTOM}).
 */
public final class GourdHud {

    private static final ResourceLocation HUD = ResourceLocation.fromNamespaceAndPath("wukong", "textures/gui/gourd/hud.png");
    private static final ResourceLocation WISPS = ResourceLocation.fromNamespaceAndPath("wukong", "textures/gui/gourd/hud_wisps.png");

    // The 64x96 frame art; coordinates below are in its pixels, drawn at SCALE.
    private static final int FRAME_W = 64;
    private static final int FRAME_H = 96;
    /** Neck opening, flask-texture px — where the wine meets the throat. */
    private static final int WINE_TOP = 16;
    /** Interior floor, flask-texture px. */
    private static final int WINE_BOTTOM = 89;
    private static final float SCALE = 0.42f;
    /** Eased fill: the bar glides between levels instead of jumping; negative while hidden. */
    private static float shown = -1f;
    private static long lastNanos;
    private static Gourd lastGourd;

    public static void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int width, int height) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // These returns leave the eased level and clock alone, so the gauge resumes where it was.
        if (player == null || minecraft.f_91066_.f_92062_ || player.m_5833_() || !GourdConfig.hud()) {
            return;
        }
        ItemStack counted = Sips.counted(player);
        Gourd gourd = Gourd.of(counted);
        if (gourd == null) {
            // A negative level marks the gauge hidden, so its next appearance snaps to the level
            // instead of easing from a stale one.
            shown = -1f;
            return;
        }

        GourdData data = GourdData.client();
        int left = data.sipsIn(gourd);
        // Fraction of a full gourd, e.g. 3 sips left of 8 gives 0.375.
        float target = (float) left / gourd.sips();
        // Instant when the gauge is appearing or the gourd changes; eased
        // otherwise, with a frame-rate-independent exponential approach.
        long now = System.nanoTime();
        // The first frame counts as 1 s and longer gaps are capped at 1 s. At 60 fps this gives
        // 0.0167 s, and the gauge closes about 14% of the gap (1 − e^−0.15).
        float seconds = lastNanos == 0 ? 1f : Math.min(1f, (now - lastNanos) / 1e9f);
        lastNanos = now;
        if (shown < 0 || gourd != lastGourd) {
            shown = target;
        } else {
            shown += (target - shown) * (1f - (float) Math.exp(-seconds * 9f));
            // Snaps once within 0.002, so the level settles exactly instead of approaching
            // forever.
            if (Math.abs(target - shown) < 0.002f) {
                shown = target;
            }
        }
        lastGourd = gourd;

        // 64 × 0.42 rounds to 27 and 96 × 0.42 rounds to 40 screen pixels.
        int drawnW = Math.round(FRAME_W * SCALE);
        int drawnH = Math.round(FRAME_H * SCALE);
        int x = 4 + GourdConfig.hudX();
        // The configured offsets move the gauge right and up from a 4 px left and 2 px bottom
        // margin.
        int y = height - drawnH - 2 - GourdConfig.hudY(); // bottom-left corner
        RenderSystem.enableBlend();

        // Layers, back to front: vapours, flask, wine cropped to the fill
        // level, glass strokes on top; all drawn scaled down from the frame art.
        smooth(HUD);
        // Inside this pose, blit coordinates are frame-art pixels.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x, y, 0f);
        graphics.m_280168_().m_85841_(SCALE, SCALE, 1f);

        // Vapours first, BEHIND the glass.
        smooth(WISPS);
        graphics.m_280163_(WISPS, 0, 0, 0, 0, 128, 96, 128, 96); // 2 frames of 64x96

        // hud.png is four 64-px columns: flask at u=64, wine at 128, glass at 192.
        graphics.m_280163_(HUD, 0, 0, 64, 0, FRAME_W, FRAME_H, 256, 96);
        // The wine: its frame cropped from the current level down.
        int level = Math.round(WINE_BOTTOM - (WINE_BOTTOM - WINE_TOP) * Mth.m_14036_(shown, 0f, 1f));
        if (level < WINE_BOTTOM) {
            // The wine rows are drawn from the same v as their y, so the cropped wine stays
            // aligned with the flask.
            graphics.m_280163_(HUD, 0, level, 128, level, FRAME_W, FRAME_H - level, 256, 96);
        }
        // Glass strokes stamped over the wine.
        graphics.m_280163_(HUD, 0, 0, 192, 0, FRAME_W, FRAME_H, 256, 96);
        graphics.m_280168_().m_85849_();

        // One 2px marker per soak record, bottom-up.
        for (int i = 0; i < data.soaks.size(); i++) {
            int dx = x + 3;
            int dy = y + drawnH - 9 - i * 4;
            graphics.m_280509_(dx, dy, dx + 2, dy + 2, 0xFFF4F0E6);
        }
        if (GourdConfig.hudNumber()) {
            String count = String.valueOf(left);
            // The count sits at the frame's right edge and turns grey at zero.
            graphics.m_280056_(minecraft.f_91062_, count, x + drawnW - 1, y + drawnH - 11,
                    left > 0 ? 0xFFF4F0E6 : 0xFF9A9088, true);
        }
        RenderSystem.disableBlend();
    }

    /** Switches the texture to linear (smooth) filtering, without mipmaps. */
    static void smooth(ResourceLocation texture) {
        // This changes the shared texture object, so every other use of it is filtered too.
        Minecraft.m_91087_().m_91097_().m_118506_(texture).m_117960_(true, false);
    }

    private GourdHud() {}
}
