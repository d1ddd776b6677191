package com.elneren.wukong.client.weapon;

import com.elneren.wukong.item.RuyiJinguBangItem;
import com.elneren.wukong.spell.SpellSync;
import com.elneren.wukong.weapon.Focus;
import com.elneren.wukong.weapon.StaffWeaponItem;
import com.elneren.wukong.weapon.Stance;
import com.elneren.wukong.weapon.WeaponConfig;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.AttackIndicatorStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.Item;
import net.minecraftforge.client.gui.overlay.ForgeGui;

import org.joml.Matrix4f;

/** The weapon card beside the hotbar — a dark disc with the focus gauge
 *  along its left side, four point sockets on its rim, and the current
 *  stance's silhouette at its centre. Shown only for staff weapons and
 *  the Ruyi, and hidden behind any screen but chat. */
public final class FocusHud {
    /** One silhouette texture per stance. */
    private static final ResourceLocation[] SILHOUETTES = new ResourceLocation[Stance.values().length];

    static {
        for (Stance s : Stance.values()) {
            SILHOUETTES[s.ordinal()] = ResourceLocation.fromNamespaceAndPath(
                    "wukong", "textures/gui/weapon/stance_" + s.id() + ".png");
        }
    }

    /** The gauge runs clockwise up the left side of the disc, from 250° to 110°. */
    private static final float GAUGE_FROM = 250F;
    /**
     * The span is -140°, so sweeps run toward decreasing angles. crescent takes the absolute span
     * for its step count.
     */
    private static final float GAUGE_TO = 110F;
    /** The four sockets' angles in degrees. */
    private static final float[] SOCKETS = {275, 305, 335, 5};

    /**
     * These are 24-bit colours with no alpha. argb() supplies the alpha wherever they are used.
     */
    private static final int ORB_BODY = 0xF2C460;
    private static final int ORB_CORE = 0xFFF0C8;
    private static final int ORB_CHARGE_BODY = 0xB8903C;
    private static final int ORB_CHARGE_CORE = 0xE0C078;

    public static void render(ForgeGui gui, GuiGraphics g, float partial, int w, int h) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) {
            return;
        }
        if (mc.f_91066_.f_92062_ || !WeaponConfig.hud()) {
            return;
        }
        // hidden behind every screen except chat
        if (mc.f_91080_ != null && !(mc.f_91080_ instanceof ChatScreen)) {
            return;
        }
        Item held = player.m_21205_().m_41720_();
        if (!(held instanceof StaffWeaponItem) && !(held instanceof RuyiJinguBangItem)) {
            return; // only staff weapons and the Ruyi get the card
        }
        if (inForm()) {
            return; // no card while in a spell form
        }

        // Right of the hotbar, sized with the screen height.
        float r = Mth.m_14036_(h * 0.052F, 11F, 18F);
        // w / 2 + 91 is the hotbar's right edge. A 10 px gap follows, then the radius to reach the
        // centre. The radius is clamped to 11..18, so h = 300 gives 15.6.
        float cx = w / 2F + 91 + 10 + r;
        // The shift only applies when the off hand actually holds something.
        if (player.m_5737_() == HumanoidArm.LEFT && !player.m_21206_().m_41619_()) {
            cx += 29; // left-handers carry the off hand on the right
        }
        // the hotbar attack indicator sits just right of the hotbar
        if (mc.f_91066_.m_232120_().m_231551_() == AttackIndicatorStatus.HOTBAR) {
            cx += 22;
        }
        // Keeps the disc's bottom edge 8 px above the screen's bottom.
        float cy = h - r - 8F;
        draw(g, mc, player, cx, cy, r, partial);
    }

    public static void draw(GuiGraphics g, Minecraft mc, LocalPlayer player,
                            float cx, float cy, float r, float partial) {
        float real = StaffClient.focus();
        float charge = StaffClient.chargeFocus(player);
        float total = real + charge;
        // Points count the charged focus too, so the ready glow and gold tint can show before the
        // focus is earned.
        int points = StaffClient.points(player, total);
        boolean ripe = StaffClient.fourthLit(player);
        // With no level loaded, the animation time starts from zero.
        long t = mc.f_91073_ == null ? 0 : mc.f_91073_.m_46467_();
        float time = t + partial;
        // The Ruyi always shows the SMASH silhouette and no stance name.
        boolean ruyi = player.m_21205_().m_41720_() instanceof RuyiJinguBangItem;
        Stance stance = ruyi ? Stance.SMASH : StaffClient.stance(player);
        float req = Focus.max();

        g.m_280262_();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);
        Matrix4f m = g.m_280168_().m_85850_().m_252922_();

        // —— base disc ——
        disc(m, cx, cy, r, 0xE61A1714);
        // a faint rim
        arc(m, cx, cy, r - 0.7F, 1.2F, 0, 360, 0xB0C8B890);

        // Ready (four points) — a slow golden breath around the whole disc.
        if (points >= 4) {
            float breathe = 0.55F + 0.25F * Mth.m_14031_(time * 0.25F);
            arc(m, cx, cy, r + 1.8F, 2.6F, 0, 360, argb(0.6F * breathe, 0xF6D27A));
        }

        // —— the focus gauge around the ring: earned focus drawn over the
        // part that is still only charged ——
        float gr = r + 4.2F;
        float gt = Math.max(2.8F, r * 0.26F);
        // Fills are fractions of Focus.max() clamped to 0..1. Earned focus is drawn after the
        // charged part so it covers it.
        float fillAll = Mth.m_14036_(total / req, 0, 1);
        float fillReal = Mth.m_14036_(real / req, 0, 1);
        // the gauge track
        crescent(m, cx, cy, gr, gt + 1.8F, GAUGE_FROM, GAUGE_TO, 1F, 0x8C100C08);
        crescent(m, cx, cy, gr, gt * 0.9F, GAUGE_FROM, GAUGE_TO, 1F, 0x50443E34);
        // a soft glow under the fill
        if (fillAll > 0) {
            crescent(m, cx, cy, gr, gt * 2.1F, GAUGE_FROM, GAUGE_TO, fillAll,
                    fillReal >= fillAll ? 0x30F4F0E8 : 0x30F0D890);
        }
        // the charged part not yet earned
        if (fillAll > fillReal) {
            crescent(m, cx, cy, gr, gt, GAUGE_FROM, GAUGE_TO, fillAll, 0xD8E8C878);
        }
        // the earned focus
        if (fillReal > 0) {
            crescent(m, cx, cy, gr, gt, GAUGE_FROM, GAUGE_TO, fillReal, 0xF4F2EEE6);
        }
        // a bright bead at the gauge's tip
        if (fillAll > 0.02F) {
            // The tip angle is interpolated from 250°, so fillAll 0.5 gives 250 - 70 = 180°, the
            // disc's left side.
            double a = Math.toRadians(GAUGE_FROM + (GAUGE_TO - GAUGE_FROM) * fillAll);
            float ex = cx + (float) Math.cos(a) * gr;
            // Minus sine because screen y grows downward.
            float ey = cy - (float) Math.sin(a) * gr;
            // The bead is largest mid-gauge and shrinks to 0.3 of the thickness at the ends,
            // matching the taper.
            float cap = gt * (0.3F + 0.7F * Mth.m_14031_((float) Math.PI * fillAll));
            disc(m, ex, ey, cap * 1.6F, 0x40FFFFFF);
            disc(m, ex, ey, cap * 0.8F, 0x90FFFFFF);
        }

        // —— four sockets mapped onto the disc's own circumference ——
        float rs = Math.max(2.4F, r * 0.2F);
        // The config value is clamped to 1..4 to stay within the four SOCKETS angles.
        int n = Math.max(1, Math.min(4, WeaponConfig.focusPoints()));
        for (int i = 0; i < n; i++) {
            double a = Math.toRadians(SOCKETS[i]);
            float sx = cx + (float) Math.cos(a) * r;
            float sy = cy - (float) Math.sin(a) * r;
            float from = Focus.threshold(i);
            float size = Focus.POINT_SIZES[i];
            // This is each point's own fill. With real 30, threshold 20 and size 25 it gives 0.4.
            float pointReal = Mth.m_14036_((real - from) / size, 0, 1);
            float pointAll = Mth.m_14036_((total - from) / size, 0, 1);
            // a dark socket with a faint rim
            disc(m, sx, sy, rs + 0.9F, 0xFF14110E);
            arc(m, sx, sy, rs + 0.35F, 1.0F, 0, 360, 0xA8C8B890);

            // Once fourthLit holds, this branch wins over the fill state. The bead still grows
            // from 0.55 to full size with pointReal.
            if (i == 3 && ripe) {
                // ready — a real glowing bead
                float rr = rs * (0.55F + 0.45F * pointReal);
                disc(m, sx, sy, rr * 2.2F, argb(0.20F, ORB_BODY));
                disc(m, sx, sy, rr * 1.55F, argb(0.32F, ORB_BODY));
                disc(m, sx, sy, rr, argb(1.0F, ORB_BODY));
                disc(m, sx - rr * 0.28F, sy - rr * 0.30F, rr * 0.46F, argb(1.0F, ORB_CORE));
            } else if (pointAll >= 1.0F) {
                // full: bright when earned, dimmer while only charged
                boolean held = pointReal >= 1.0F;
                int body = held ? ORB_BODY : ORB_CHARGE_BODY;
                int core = held ? ORB_CORE : ORB_CHARGE_CORE;
                float br = held ? 1.0F : 0.85F;
                disc(m, sx, sy, rs * 2.2F, argb(0.2F * br, body));
                disc(m, sx, sy, rs * 1.55F, argb(0.32F * br, body));
                disc(m, sx, sy, rs, argb(br, body));
                disc(m, sx - rs * 0.28F, sy - rs * 0.30F, rs * 0.46F, argb(br, core));
            } else if (pointAll > 0) {
                // partly filled: a bead growing with the fill
                float alpha = 0.8F;
                if (i == 3 && !keepsFourth(player)) {
                    // without the Ruyi the filling fourth point flickers
                    alpha = 0.45F + 0.35F * Mth.m_14031_(time * 0.9F);
                }
                float rr = rs * (0.3F + 0.7F * pointAll);
                // A brighter body once any of this point is earned, not just charged.
                int body = (pointReal > 0 ? 0xC89A40 : 0x9A7A38);
                disc(m, sx, sy, rr, argb(alpha, body));
                // Beads too small for a visible highlight skip the core.
                if (rr > 1.4F) {
                    disc(m, sx - rr * 0.3F, sy - rr * 0.3F, rr * 0.4F,
                            argb(alpha, 0xE8C878));
                }
            }
        }

        RenderSystem.disableBlend();

        // The stance silhouette, centred on the disc and lifted slightly.
        float s = r * 2.0F;
        RenderSystem.enableBlend();
        if (points >= 4) {
            // a touch of gold once all four points are ready
            RenderSystem.setShaderColor(1F, 0.86F, 0.5F, 1F);
        } else {
            RenderSystem.setShaderColor(0.95F, 0.94F, 0.90F, 0.95F);
        }
        // The 64×64 texture is drawn into an s×s square lifted by 12% of the radius.
        g.m_280411_(SILHOUETTES[stance.ordinal()], Math.round(cx - s / 2F), Math.round(cy - s / 2F - r * 0.12F),
                Math.round(s), Math.round(s), 0, 0, 64, 64, 64, 64);
        // The shader colour persists, so it is reset before anything else draws.
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
        RenderSystem.disableBlend();
        // The stance name shows beside the card after a stance change,
        // holding for 40 ticks and fading out over 10. Skipped for the Ruyi.
        float shown = time - StaffClient.stanceShownAt();
        if (!ruyi && shown >= 0 && shown < 50) {
            // Full for 40 ticks, then linear to zero. shown = 45 gives 0.5.
            float life = shown < 40 ? 1F : 1F - (shown - 40F) / 10F;
            Component name = stance.title();
            int w = mc.f_91062_.m_92852_(name);
            int col = argb(life, 0xF2E6C8);
            // Once alpha falls to 8 or below, nothing is drawn for the rest of the fade.
            if ((col >>> 24) > 0x08) {
                int tx = Math.round(cx + r + 6);
                int ty = Math.round(cy - 4);
                g.m_280509_(tx - 3, ty - 3, tx + w + 3, ty + 11, argb(life * 0.6F, 0x0A0806));
                g.m_280614_(mc.f_91062_, name, tx, ty, col, true);
            }
        }
    }

    /** Holding the Ruyi keeps the filling fourth point steady. */
    private static boolean keepsFourth(LocalPlayer player) {
        return player.m_21205_().m_41720_() instanceof RuyiJinguBangItem;
    }

    /** Whether the player is in a spell form; false if that can't be read. */
    private static boolean inForm() {
        try {
            return SpellSync.Client.inForm();
        } catch (Throwable unexpected) {
            return false;
        }
    }

    /** Clamped alpha over a 24-bit rgb. */
    private static int argb(float alpha, int rgb) {
        // Out-of-range alphas clamp, so 1.2 gives 255 and -0.1 gives 0.
        int a = Mth.m_14045_(Math.round(alpha * 255F), 0, 255);
        return (a << 24) | (rgb & 0xFFFFFF);
    }

    private static void disc(Matrix4f m, float cx, float cy, float r, int color) {
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        // The centre vertex keeps full alpha and the rim drops to 92%, for a faint edge fade.
        buf.m_166779_(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.f_85815_);
        float[] c = rgba(color);
        buf.m_252986_(m, cx, cy, 0).m_85950_(c[0], c[1], c[2], c[3]).m_5752_();
        int steps = 40;
        // steps + 1 rim vertices, so the last one repeats the first and closes the fan.
        for (int i = 0; i <= steps; i++) {
            double a = -i * 6.2831855F / steps; // clockwise screen
            buf.m_252986_(m, (float) (cx + Math.cos(a) * r), (float) (cy + Math.sin(a) * r), 0)
                    .m_85950_(c[0], c[1], c[2], c[3] * 0.92F).m_5752_();
        }
        BufferUploader.m_231202_(buf.m_231175_());
    }

    private static void arc(Matrix4f m, float cx, float cy, float r, float thick,
                            float fromDeg, float toDeg, int color) {
        // Sweeps under half a degree draw nothing.
        if (Math.abs(toDeg - fromDeg) < 0.5F) {
            return;
        }
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        buf.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);
        float[] c = rgba(color);
        // One segment per 4°, at least 3, so a full ring uses 90.
        int steps = Math.max(3, (int) (Math.abs(toDeg - fromDeg) / 4F));
        float inner = r - thick / 2F;
        float outer = r + thick / 2F;
        for (int i = 0; i <= steps; i++) {
            double a = Math.toRadians(fromDeg + (toDeg - fromDeg) * i / steps);
            float cos = (float) Math.cos(a);
            float sin = (float) -Math.sin(a); // deg→screen: y down
            buf.m_252986_(m, cx + cos * outer, cy + sin * outer, 0).m_85950_(c[0], c[1], c[2], c[3]).m_5752_();
            buf.m_252986_(m, cx + cos * inner, cy + sin * inner, 0).m_85950_(c[0], c[1], c[2], c[3]).m_5752_();
        }
        // Triangle winding flips with sweep direction, so culling is off only for this draw.
        RenderSystem.disableCull();
        BufferUploader.m_231202_(buf.m_231175_());
        RenderSystem.enableCull();
    }

    /** The ring gauge: like {@link #arc} but the ribbon's width follows a
     *  sine across the fill, so both ends taper to a point. */
    private static void crescent(Matrix4f m, float cx, float cy, float r, float thick,
                                 float fromDeg, float toDeg, float fill, int color) {
        float span = (toDeg - fromDeg) * Mth.m_14036_(fill, 0, 1);
        if (Math.abs(span) < 0.5F) {
            return;
        }
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        buf.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);
        float[] c = rgba(color);
        // One segment per 3°, at least 4, so the full 140° gauge uses 46.
        int steps = Math.max(4, (int) (Math.abs(span) / 3F));
        for (int i = 0; i <= steps; i++) {
            float along = (float) i / steps;          // 0..1 along the sweep
            float whole = along * Mth.m_14036_(fill, 0, 1);
            // The taper follows the position on the whole gauge, not on the drawn part. At fill
            // 0.5 the tip is still full width, and only a full gauge narrows at both ends.
            float width = thick * (0.22F + 0.78F * Mth.m_14031_((float) Math.PI * whole));
            double a = Math.toRadians(fromDeg + span * along);
            float cos = (float) Math.cos(a);
            float sin = (float) -Math.sin(a);
            float inner = r - width / 2F;
            float outer = r + width / 2F;
            buf.m_252986_(m, cx + cos * outer, cy + sin * outer, 0).m_85950_(c[0], c[1], c[2], c[3]).m_5752_();
            buf.m_252986_(m, cx + cos * inner, cy + sin * inner, 0).m_85950_(c[0], c[1], c[2], c[3]).m_5752_();
        }
        RenderSystem.disableCull();
        BufferUploader.m_231202_(buf.m_231175_());
        RenderSystem.enableCull();
    }

    private static float[] rgba(int argb) {
        // Unpacks to 0..1 floats in r, g, b, a order. The alpha comes from the top byte.
        return new float[]{
                ((argb >> 16) & 0xFF) / 255F, ((argb >> 8) & 0xFF) / 255F,
                (argb & 0xFF) / 255F, ((argb >>> 24) & 0xFF) / 255F};
    }

    private FocusHud() {
    }
}
