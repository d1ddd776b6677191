package com.elneren.wukong.client.boss.zhubajie;

import com.elneren.wukong.boss.zhubajie.ZhuBajieEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Picks the texture and size per form and layers the glowing eyes and sheen;
 * also draws the rake trail, the tornado, the submerged wake, the tar body of
 * the fluid form and the qi form's motes and eyes.
 */
public class ZhuBajieRenderer extends MobRenderer<ZhuBajieEntity, ZhuBajieForms> {

    public static final ResourceLocation HUMAN_TEX = ZhuBajieArt.tex("human");
    public static final ResourceLocation BOAR_TEX = ZhuBajieArt.tex("boar");
    public static final ResourceLocation CATFISH_TEX = ZhuBajieArt.tex("catfish");
    public static final ResourceLocation RHINO_TEX = ZhuBajieArt.tex("rhino");

    /** Full-bright eye overlays. */
    private static final RenderType HUMAN_EYES = RenderType.m_110488_(ZhuBajieArt.tex("human_eyes"));
    private static final RenderType HUMAN_EYES_CRACKED = RenderType.m_110488_(ZhuBajieArt.tex("human_eyes_cracks"));
    private static final RenderType BOAR_EYES = RenderType.m_110488_(ZhuBajieArt.tex("boar_eyes"));

    /** Sheen overlays for the armored forms. */
    static final RenderType CATFISH_SHEEN = RenderType.m_110488_(ZhuBajieArt.tex("catfish_sheen"));
    static final RenderType RHINO_SHEEN = RenderType.m_110488_(ZhuBajieArt.tex("rhino_sheen"));
    static final float SHEEN = 0.32f;

    public static final float HUMAN_SCALE = 1.45f;
    public static final float BOAR_SCALE = 2.0f;
    public static final float CATFISH_SCALE = 4.0f;
    public static final float RHINO_SCALE = 2.0f;

    // ── Rake trail and glow ──
    private static final float TRAIL_KEEP = 4.0f;
    private static final int RED_QI = 0xF0501C;
    private static final int RED_CORE = 0xFFB070;

    /**
     * Weak keys let a trail go once its entity is no longer referenced, with no explicit removal.
     */
    private final Map<ZhuBajieEntity, ZhuBajieArt.Trail> trails = new WeakHashMap<>();

    public ZhuBajieRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new ZhuBajieForms(ctx), 1.0f);
        m_115326_(new EyesLayer(this));
    }

    @Override public ResourceLocation m_5478_(ZhuBajieEntity boss) {
        // Forms: 1 boar, 2 catfish, 3 rhino, 4 tar. Any other value draws as human.
        return switch (boss.getForm()) {
            case 1 -> BOAR_TEX;
            case 2 -> CATFISH_TEX;
            case 3 -> RHINO_TEX;
            case 4 -> ZhuBajieArt.TAR;
            default -> HUMAN_TEX;
        };
    }

    public static float scaleOf(int form) {
        return switch (form) {
            case 1 -> BOAR_SCALE;
            case 2 -> CATFISH_SCALE;
            case 3 -> RHINO_SCALE;
            default -> HUMAN_SCALE; // every other form uses the human size
        };
    }

    @Override protected void m_7546_(ZhuBajieEntity boss, PoseStack pose, float partialTick) {
        float s = scaleOf(boss.getForm());
        pose.m_85841_(s, s, s);
    }

    /** Death flip angle. */
    @Override protected float m_6441_(ZhuBajieEntity boss) {
        return 90f;
    }

    @Override public void m_7392_(ZhuBajieEntity boss, float yaw, float partialTick, PoseStack pose,
                                  MultiBufferSource buffers, int light) {
        float age = boss.actionAge(partialTick);
        int form = boss.getForm();
        // Shadow size per form.
        f_114477_ = switch (form) {
            case 1 -> 1.8f;
            case 2 -> 3.2f;
            case 3 -> 1.5f;
            case 4 -> 1.4f;
            default -> 0.9f;
        };
        // Tick count plus partialTick gives a continuous clock for every effect below.
        float time = boss.f_19797_ + partialTick;

        // Checked before submerged and form 4, so qi wins over both. The trail is cleared so the
        // rake does not reconnect to old points when the rig returns.
        if (boss.isQi(age)) { // Qi form — the rig is not drawn at all
            trail(boss).clear();
            f_114477_ = 0f;
            qi(boss, partialTick, pose, buffers, time);
            return;
        }
        if (boss.isSubmerged(age)) {
            f_114477_ = 0f; // under the surface: no shadow
            wake(boss, partialTick, pose, buffers, time, light);
            return;
        }
        if (form == 4) {
            fluid(boss, partialTick, pose, buffers, time, light, age);
            return;
        }

        super.m_7392_(boss, yaw, partialTick, pose, buffers, light);
        // Only the living human form carries the rake. This runs only while f_20919_ is not
        // positive.
        if (boss.f_20919_ <= 0 && form == 0) {
            rake(boss, partialTick, pose, buffers, time, age);
            // This window matches the fade bounds in whirlwind().
            if (boss.getAction() == 11 && age > 24 && age < 66) {
                whirlwind(boss, pose, buffers, time, age);
            }
        } else {
            // Cleared in every other case, so a later swing starts with no stale segment.
            trail(boss).clear();
        }
    }

    private ZhuBajieArt.Trail trail(ZhuBajieEntity boss) {
        return trails.computeIfAbsent(boss, b -> new ZhuBajieArt.Trail());
    }

    /**
     * The transform from model space to entity space:
     * rot(180−yaw)·scale(−s,−s,s), plus the model's 1.5 vertical offset.
     */
    private static Matrix4f toEntity(ZhuBajieEntity boss, float partialTick) {
        // Interpolated between ticks, so the trail points match the model as drawn this frame.
        float yaw = Mth.m_14189_(partialTick, boss.f_20884_, boss.f_20883_);
        float s = scaleOf(boss.getForm());
        PoseStack p = new PoseStack();
        p.m_252781_(Axis.f_252436_.m_252977_(180.0f - yaw));
        // Negative x and y flip the model's axes into entity space. s is the per-form scale, so
        // the points follow the drawn size.
        p.m_85841_(-s, -s, s);
        p.m_252880_(0, -1.501f, 0);
        return p.m_85850_().m_252922_();
    }

    /**
     * The rake's swing trail while a clip swings it, and in fight two a glow at
     * the rake head during action 5. The planted rake uses its ground bone.
     */
    private void rake(ZhuBajieEntity boss, float partialTick, PoseStack pose,
                      MultiBufferSource buffers, float time, float age) {
        ZhuBajieModel<ZhuBajieEntity> human = f_115290_.human;
        int action = boss.getAction();
        ZhuBajieArt.Trail trail = trail(boss);
        boolean planted = ZhuBajieHumanClips.rakePlanted(action, age);
        String part = planted ? "rake_ground_head" : "rake_head";
        Matrix4f p2e = toEntity(boss, partialTick);
        // Offsets are along the chosen rake bone: +7 for the tip, -1.5 for the grip.
        Vector3f tip = p2e.transformPosition(human.pointOn(part, 0, +7, -1)); // the working tip
        Vector3f grip = p2e.transformPosition(human.pointOn(part, 0, -1.5f, -1)); // inner end of the head
        // The interpolated position, so the anchor sits where the entity is drawn this frame.
        Vec3 anchor = new Vec3(Mth.m_14139_(partialTick, boss.f_19790_, boss.m_20185_()),
                Mth.m_14139_(partialTick, boss.f_19791_, boss.m_20186_()),
                Mth.m_14139_(partialTick, boss.f_19792_, boss.m_20189_()));
        Matrix4f m = pose.m_85850_().m_252922_();
        boolean fight2 = boss.isFightTwo();
        // Only in fight two, during action 5, at ages strictly between 8 and 36.
        boolean gale = fight2 && action == 5 && age > 8 && age < 36;
        boolean swinging = ZhuBajieHumanClips.swinging(action, age);

        if (swinging) {
            // Trail points are kept in world space, relative to the boss's position.
            trail.add(time, anchor.m_82520_(tip.x, tip.y, tip.z), anchor.m_82520_(grip.x, grip.y, grip.z), TRAIL_KEEP);
            // Two passes: a tinted body, then a glow on top. The gale raises the body's alpha from
            // 0.55 to 0.7.
            trail.draw(m, buffers.m_6299_(ZhuBajieArt.TINT), anchor, time, TRAIL_KEEP, 0xC02810, gale ? 0.7f : 0.55f);
            trail.draw(m, buffers.m_6299_(ZhuBajieArt.GLOW), anchor, time, TRAIL_KEEP, RED_QI, 0.85f);
        } else {
            trail.clear();
        }

        if (gale) { // flickering glow at the rake head
            Vector3f[] right = ZhuBajieArt.facingCamera(f_114476_.f_114358_.m_90590_(), f_114476_.f_114358_.m_90589_());
            // Ranges from 0.7 to 1.0.
            float flicker = 0.85f + 0.15f * Mth.m_14031_(time * 1.4f);
            Vector3f at = p2e.transformPosition(human.pointOn(part, 0, +2, -1));
            VertexConsumer glow = buffers.m_6299_(ZhuBajieArt.GLOW);
            ZhuBajieArt.glow(m, glow, at, right[0], right[1], 0.75f, RED_QI, 0.7f * flicker);
            ZhuBajieArt.glow(m, glow, at, right[0], right[1], 0.35f, RED_CORE, 0.6f * flicker);
        }
    }

    /**
     * The tornado: translucent bands spiraling around the boss, fading in and
     * out at the ends of its window.
     */
    private static void whirlwind(ZhuBajieEntity boss, PoseStack pose, MultiBufferSource buffers,
                                  float time, float age) {
        // Fades in over ages 24–30 and out over 60–66. Age 27 gives 0.5.
        float fade = Mth.m_14036_((age - 24f) / 6f, 0, 1) * Mth.m_14036_((66f - age) / 6f, 0, 1);
        if (fade <= 0) return;
        Matrix4f m = pose.m_85850_().m_252922_();
        VertexConsumer vc = buffers.m_6299_(ZhuBajieArt.TINT);
        // Seven bands 0.5 high make 3.5 in all. The radius grows from 1.1 at the base to 2.57 at
        // the top.
        int layers = 7, segments = 20;
        for (int l = 0; l < layers; l++) {
            float y0 = l * 0.5f, y1 = y0 + 0.5f;
            float r0 = 1.1f + y0 * 0.42f, r1 = 1.1f + y1 * 0.42f;
            // Higher bands spin slightly faster and start 0.7 rad apart, so their streaks do not
            // line up.
            float spin = time * (0.55f + l * 0.04f) + l * 0.7f;
            for (int s = 0; s < segments; s++) {
                float a0 = spin + 6.2831855f * s / segments;
                float a1 = spin + 6.2831855f * (s + 1) / segments;
                float pulse = 0.5f + 0.5f * Mth.m_14031_(s * 2.3f + l * 1.7f);
                // Higher bands are fainter. The top band (l = 6) keeps about 57%.
                float alpha = fade * 0.32f * pulse * (1f - l / (float) layers * 0.5f);
                int tint = (s + l) % 3 == 0 ? 0xD8D0C0 : 0x9A8E7A; // light streaks, darker body
                ZhuBajieArt.vertex(vc, m, Mth.m_14089_(a0) * r0, y0, Mth.m_14031_(a0) * r0, tint, alpha);
                // The trailing corners take 40% alpha, giving each segment a gradient.
                ZhuBajieArt.vertex(vc, m, Mth.m_14089_(a1) * r0, y0, Mth.m_14031_(a1) * r0, tint, alpha * 0.4f);
                // The upper edge is shifted 0.3 rad, which twists each band.
                ZhuBajieArt.vertex(vc, m, Mth.m_14089_(a1 + 0.3f) * r1, y1, Mth.m_14031_(a1 + 0.3f) * r1, tint, alpha * 0.4f);
                ZhuBajieArt.vertex(vc, m, Mth.m_14089_(a0 + 0.3f) * r1, y1, Mth.m_14031_(a0 + 0.3f) * r1, tint, alpha);
            }
        }
    }

    /**
     * The qi form: dark motes circling the body, plus a pair of glowing eyes.
     */
    private void qi(ZhuBajieEntity boss, float partialTick, PoseStack pose, MultiBufferSource buffers, float time) {
        Vector3f[] right = ZhuBajieArt.facingCamera(f_114476_.f_114358_.m_90590_(), f_114476_.f_114358_.m_90589_());
        Matrix4f m = pose.m_85850_().m_252922_();
        VertexConsumer tint = buffers.m_6299_(ZhuBajieArt.TINT);
        for (int i = 0; i < 9; i++) { // motes circling and bobbing
            float ph = time * 0.3f + i * 2.1f;
            // Radii cycle through 0.35, 0.6 and 0.85.
            float rad = 0.35f + 0.25f * (i % 3);
            Vector3f p = new Vector3f(Mth.m_14089_(ph) * rad, 1.2f + Mth.m_14031_(ph * 1.3f + i) * 0.45f,
                    Mth.m_14031_(ph) * rad);
            ZhuBajieArt.glow(m, tint, p, right[0], right[1], 0.9f + 0.25f * (i % 4),
                    i % 2 == 0 ? 0x0A0808 : 0x1E1416, 0.55f);
        }
        // The eyes, placed ahead of the body along its yaw.
        float yaw = Mth.m_14189_(partialTick, boss.f_20884_, boss.f_20883_) * 0.017453292f;
        Vector3f fwd = new Vector3f(-Mth.m_14031_(yaw), 0, Mth.m_14089_(yaw));
        // Perpendicular to fwd in the horizontal plane.
        Vector3f side = new Vector3f(Mth.m_14089_(yaw), 0, Mth.m_14031_(yaw));
        VertexConsumer glow = buffers.m_6299_(ZhuBajieArt.GLOW);
        for (int e = -1; e <= 1; e += 2) {
            // e = -1 and +1 place the eyes 0.22 to each side, 0.7 ahead and 1.45 up.
            Vector3f eye = new Vector3f(fwd).mul(0.7f).add(new Vector3f(side).mul(0.22f * e)).add(0, 1.45f, 0);
            ZhuBajieArt.glow(m, glow, eye, right[0], right[1], 0.22f, 0xFF2010, 0.95f);
            ZhuBajieArt.glow(m, glow, eye, right[0], right[1], 0.09f, 0xFFC0A0, 0.9f);
        }
    }

    /** The submerged wake: a flat tar lump at the surface with ripples trailing behind. */
    private void wake(ZhuBajieEntity boss, float partialTick, PoseStack pose, MultiBufferSource buffers, float time, int light) {
        float yaw = Mth.m_14189_(partialTick, boss.f_20884_, boss.f_20883_);
        // Two pushes: the outer one holds the yaw for the ripples, the inner one adds the lump's
        // lift. Both pops must stay paired with them.
        pose.m_85836_();
        pose.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        pose.m_85836_();
        pose.m_252880_(0, 0.02f, 0);
        ZhuBajieArt.tarLump(pose.m_85850_(), buffers, 2.3f, 0.5f, 4.4f, time, 0.8f, light, 1.7f);
        pose.m_85849_();

        // Four V-shaped ripples drifting back and widening.
        Matrix4f m = pose.m_85850_().m_252922_();
        VertexConsumer vc = buffers.m_6299_(ZhuBajieArt.TINT);
        for (int w = 0; w < 4; w++) {
            // Wraps from 0 to 1 about every 8.3 ticks. The four ripples run a quarter of a cycle
            // apart.
            float phase = (time * 0.12f + w * 0.25f) % 1f; // 0 = at the boss, 1 = faded
            // Over one cycle a ripple moves from 1 to 7 back, widens from 1.2 to 4.2, and fades
            // from 0.45 to 0.
            float back = -1f - phase * 6f;
            float spread = 1.2f + phase * 3f;
            float alpha = 0.45f * (1f - phase);
            for (int side = -1; side <= 1; side += 2) {
                float inX = side * (spread - 0.6f);
                float outX = side * spread;
                // The inner edge is opaque and the outer edge transparent, so each ripple fades
                // outward.
                ZhuBajieArt.vertex(vc, m, inX, 0.06f, back + 0.7f, 0x8A8E94, alpha);
                ZhuBajieArt.vertex(vc, m, outX, 0.06f, back + 0.7f, 0x8A8E94, 0f);
                ZhuBajieArt.vertex(vc, m, outX + side * 0.6f, 0.06f, back - 0.9f, 0x8A8E94, 0f);
                ZhuBajieArt.vertex(vc, m, inX + side * 0.6f, 0.06f, back - 0.9f, 0x8A8E94, alpha);
            }
        }
        pose.m_85849_();
    }

    /**
     * The fluid form: a tar lump with a smaller second lump on it. During the
     * surge (action 53) it stretches out, and it swells as the surge begins.
     */
    private void fluid(ZhuBajieEntity boss, float partialTick, PoseStack pose, MultiBufferSource buffers,
                       float time, int light, float age) {
        float yaw = Mth.m_14189_(partialTick, boss.f_20884_, boss.f_20883_);
        boolean surge = boss.getAction() == 53 && age > 7 && age < 25;
        // Swells from 1 to 1.25 over ages 0–8; age 4 gives 1.125. Ages just above 7 up to 8 are
        // both stretched and swelling.
        float grow = boss.getAction() == 53 && age <= 8 ? 1f + age / 8f * 0.25f : 1f;
        float lx = (surge ? 1.3f : 1.5f) * grow;
        float ly = (surge ? 0.75f : 0.95f) * grow;
        float lz = (surge ? 2.8f : 1.8f) * grow;

        pose.m_85836_();
        pose.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        pose.m_252880_(0, ly * 0.85f, 0); // the lump's belly against the ground
        ZhuBajieArt.tarLump(pose.m_85850_(), buffers, lx, ly, lz, time, 1f, light, 0.4f);

        // This translation adds to the first one, so the second lump sits relative to the first
        // lump.
        pose.m_252880_(0.6f, ly * 0.3f, lz * 0.35f);
        ZhuBajieArt.tarLump(pose.m_85850_(), buffers, lx * 0.5f, ly * 0.7f, lz * 0.45f, time, 1f, light, 2.9f);
        pose.m_85849_();
    }

    /**
     * Full-bright pulsing eyes for the human and boar forms, fading out while
     * dying, and a sheen pass for the catfish and rhino forms. Other forms get
     * nothing.
     */
    private static class EyesLayer extends RenderLayer<ZhuBajieEntity, ZhuBajieForms> {
        EyesLayer(RenderLayerParent<ZhuBajieEntity, ZhuBajieForms> parent) { super(parent); }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, ZhuBajieEntity boss,
                            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                            float netHeadYaw, float headPitch) {
            int form = boss.getForm();
            // Catfish and rhino draw only the sheen. Form 4 and any other form get no layer.
            if (form == 2 || form == 3) {
                // The sheen pass at a fixed 32% brightness.
                ((ZhuBajieForms) m_117386_()).m_7695_(pose,
                        buffers.m_6299_(form == 2 ? CATFISH_SHEEN : RHINO_SHEEN),
                        0xF00000, OverlayTexture.f_118083_, SHEEN, SHEEN, SHEEN, 1f);
                return;
            }
            if (form != 0 && form != 1) return;
            // Ranges from 0.7 to 1.0.
            float pulse = 0.85f + 0.15f * Mth.m_14031_(ageInTicks * 0.35f);
            // Fades linearly while dying: at 10 the pulse halves, and from 20 on it is 0.
            if (boss.f_20919_ > 0) pulse *= Math.max(0f, 1f - boss.f_20919_ / 20f);
            // Fight two uses the cracked eyes.
            RenderType eyes = form == 1 ? BOAR_EYES
                    : boss.isFightTwo() ? HUMAN_EYES_CRACKED : HUMAN_EYES;
            ((ZhuBajieForms) m_117386_()).m_7695_(pose, buffers.m_6299_(eyes),
                    0xF00000, OverlayTexture.f_118083_, pulse, pulse, pulse, 1f);
        }
    }
}
