package com.elneren.wukong.client.boss.kangjinstar;

import com.elneren.wukong.boss.kangjinstar.KangJinStarDragonBody;
import com.elneren.wukong.boss.kangjinstar.KangJinStarEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.function.Consumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Renders the Kang Jin Star boss: the body, the dragon form, and the
 * procedural lightning, orbs and javelins of its attacks. Every effect reads
 * its clock from the entity's current action and action age.
 */
public class KangJinStarRenderer extends MobRenderer<KangJinStarEntity, KangJinStarModel> {
    public static final ResourceLocation TEXTURE = tex("body");
    public static final ResourceLocation TEXTURE_WHITE = tex("body_white");
    private static final RenderType EYES = RenderType.m_110488_(tex("glow"));
    private static final ResourceLocation LOONG = tex("loong");
    private static final RenderType LOONG_GLOW = RenderType.m_110488_(tex("loong_glow"));
    private static final ResourceLocation SWIRL = ResourceLocation.withDefaultNamespace(
            "textures/entity/creeper/creeper_armor.png");
    /**
     * Both the scale hook and modelPoint use this value, so effects stay on the drawn body
     * whenever it changes.
     */
    public static final float SCALE = 0.5F;
    private static final float BODY_SCALE = 1.5F;
    private static final float HEAD_SCALE = 2.0F;
    private static final int FULL_BRIGHT = 0xF000F0;

    private final KangJinStarDragonModel loong;

    public KangJinStarRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new KangJinStarModel(ctx.m_174023_(KangJinStarModel.LAYER)), 0.5F);
        this.loong = new KangJinStarDragonModel(ctx.m_174023_(KangJinStarDragonModel.LAYER));
        this.m_115326_(new GlowLayer(this));
    }

    static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("wukong",
                "textures/entity/kang_jin_star/" + name + ".png");
    }

    @Override public ResourceLocation m_5478_(KangJinStarEntity entity) {
        return entity.isAwakened() ? TEXTURE_WHITE : TEXTURE;
    }

    @Override protected void m_7546_(KangJinStarEntity entity, PoseStack pose, float partialTick) {
        pose.m_85841_(SCALE, SCALE, SCALE);
    }

    /**
     * The 14-tick window outlasts the 12-tick fade-out, so the fading dragon is not culled with
     * the body.
     */
    @Override public boolean m_5523_(KangJinStarEntity entity, Frustum frustum, double x, double y, double z) {
        //the dragon and the form change are drawn even when the entity's own box is culled
        return entity.isDragon() || entity.sinceFormChange(0) < 14
                || super.m_5523_(entity, frustum, x, y, z);
    }

    @Override public void m_7392_(KangJinStarEntity entity, float yaw, float partialTick,
                                 PoseStack pose, MultiBufferSource buffers, int light) {
        boolean dragon = entity.isDragon();
        //the dragon fades in after the change; after changing back it fades out
        //while the body draws again
        float since = entity.sinceFormChange(partialTick);
        if (dragon || (since < 12 && entity.body.ready())) {
            // Dragon: since/8 clamped to 0.2..1, so since 4 gives 0.5. Changing back: 1 -
            // since/12, which reaches 0 exactly when the since < 12 guard stops drawing.
            float mortalFade = dragon ? Mth.m_14036_(since / 8f, 0.2f, 1f) : (1f - since / 12f);
            drawLoong(entity, partialTick, pose, buffers, mortalFade,
                    dragon ? Mth.m_14036_(0.55f + since / 16f, 0.55f, 1f) : 1f);
        }
        if (dragon) {
            // The shadow radius belongs to the renderer and is shared by every boss it draws, so
            // it is set on both paths every frame.
            this.f_114477_ = 0.0F;             //no shadow while the dragon flies
            return;
        }
        this.f_114477_ = 0.5F;
        super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
        if (entity.f_20919_ > 0) return;        //no lightning while dying
        drawLightning(entity, partialTick, pose, buffers);
    }

    @Override protected float m_6441_(KangJinStarEntity entity) {
        return 70f;
    }

    private void drawLightning(KangJinStarEntity e, float pt, PoseStack pose,
                               MultiBufferSource buffers) {
        int action = e.getAction();
        float age = e.actionAge(pt);
        // The seed mixes the entity id, the tick count and the partial tick in thirds. Bolts
        // therefore hold still within a third of a tick and reshuffle up to three times per tick
        // (pt 0.5 gives slice 1). Two bosses never share a pattern.
        RandomSource rng = RandomSource.m_216335_(e.m_19879_() * 31L + e.f_19797_ * 7L + (long) (pt * 3));
        VertexConsumer light = buffers.m_6299_(RenderType.m_110502_());
        Matrix4f m = pose.m_85850_().m_252922_();

        //hand coordinates for the current frame
        Vec3 leftHand = modelPoint(e, pt, ps -> toHand(ps, false), 0, 3.0f, 0);
        Vec3 rightHand = modelPoint(e, pt, ps -> toHand(ps, true), 0, 3.0f, 0);

        //both hands crackle with the shared charge; the right hand may carry more
        float bothCharge = handCharge(action, age);
        // The right hand takes whichever charge is stronger. The left only gets the shared one.
        float charge = Math.max(bothCharge, rightCharge(action, age));
        // Below this threshold a crackle would be nearly invisible, so it is skipped.
        if (charge > 0.02f) handCrackle(pose, light, rng, rightHand, charge);
        if (bothCharge > 0.02f) handCrackle(pose, light, rng, leftHand, bothCharge);

        //bolts rising from the right hand into the sky
        if (action == 14 || action == 13) {
            // Only one frame in three sends a bolt up.
            if (rng.m_188503_(3) == 0) {
                Vec3 sky = rightHand.m_82520_(rng.m_188583_() * 0.4, 3.5 + rng.m_188500_() * 2.0,
                        rng.m_188583_() * 0.4);
                KangJinStarArt.drawBolt(m, light, rng, rightHand, sky, 0.05f, 0.8f);
            }
        }

        //arcs from both hands to a held entity
        int heldId = e.heldId();
        if (heldId >= 0) {
            Entity held = e.m_9236_().m_6815_(heldId);
            if (held != null) {
                // Mid-height of the held entity, relative to the boss, interpolated so the arcs do
                // not lag.
                Vec3 target = held.m_20318_(pt).m_82520_(0, held.m_20206_() * 0.5, 0)
                        .m_82546_(e.m_20318_(pt));
                for (int k = 0; k < 3; k++) {
                    KangJinStarArt.drawBolt(m, light, rng, k % 2 == 0 ? rightHand : leftHand,
                            target.m_82549_(KangJinStarArt.randomUnit(rng).m_82490_(0.3)), 0.05f, 0.9f);
                }
                orb(pose, light, target, 0.9f + 0.15f * rng.m_188501_(), 0.5f);
            }
        }

        //the javelin held along the right arm
        if (action == 27 && age > 6
                || action == 28 || action == 29 && age < 8) {
            Vec3 shoulder = modelPoint(e, pt, ps -> toArm(ps, true), 0, 0, 0);
            Vec3 arm = rightHand.m_82546_(shoulder).m_82541_();
            // At age 6 the javelin starts at 10% length, since the 0.1 floor applies, and is full
            // by age 22.
            float growth = action == 27
                    ? Mth.m_14036_((age - 6) / 16f, 0.1f, 1f) : 1f;
            // arm points from shoulder to hand. This end sits 1.6 back toward the shoulder and
            // spearTail sits 4.2 past the hand, both scaled by growth.
            Vec3 tip = rightHand.m_82546_(arm.m_82490_(1.6 * growth));
            Vec3 spearTail = rightHand.m_82549_(arm.m_82490_(4.2 * growth));
            KangJinStarArt.javelin(m, light, rng, tip, spearTail, 0.2f * growth, 1.0f);
            orb(pose, light, rightHand, 0.7f, 0.7f);
        }

        //chest-based effects: their anchor rides the model's own transforms
        Vec3 chest = modelPoint(e, pt, ps -> {
            // These four parts match the start of toArm's path, so the chest anchor and the arm
            // anchors share a frame.
            KangJinStarModel model = this.f_115290_;
            model.m_142109_().m_104299_(ps);
            model.whole.m_104299_(ps);
            model.body.m_104299_(ps);
            model.chest.m_104299_(ps);
        }, 0, -6.0f, 0);

        if (action == 11) {
            //growing orb
            double radius = KangJinStarEntity.orbRadius(age);
            // A larger shell gets more bolts: radius 2 gives 26.
            sphereAt(pose, light, rng, chest, radius, 0.85f, 14 + (int) (radius * 6));
            orb(pose, light, chest, (float) (0.8 + radius * 0.15), 0.9f);
        } else if (action == 12 && age < 9) {
            if (age < 6) {
                // The shell collapses from 7.3 at age 0 through 4.05 at age 3 to 0.8 at age 6.
                double radius = 6.5 * (1 - age / 6f) + 0.8;
                sphereAt(pose, light, rng, chest, radius, 1.0f, 30);
                orb(pose, light, chest, 1.4f, 1.0f);
            } else {
                // The bloom shrinks from 4 at age 6 to 0 at age 9, matching the age < 9 guard.
                orb(pose, light, chest, 4.0f * (1 - (age - 6) / 3f), 1);   //detonation bloom
            }
        } else if (action == 10 && age > 8) {
            for (int i = 0; i < 3; i++) {
                Vec3 sky = chest.m_82549_(KangJinStarArt.randomUnit(rng).m_82490_(1.2 + rng.m_188500_() * 1.4));
                KangJinStarArt.drawBolt(m, light, rng, chest, sky, 0.04f, 0.8f);
            }
        }
        if (action == 19 || action == 24) {
            //orb and bolts at the chest growing over the charge
            float total = action == 19 ? 26f : 30f;
            // 26 ticks for action 19 matches the end of its hand crackle.
            float t = Mth.m_14036_(age / total, 0, 1);
            orb(pose, light, chest, 0.8f + 2.2f * t, 0.3f + 0.6f * t);
            // Two bolts at the start, six once fully charged.
            for (int i = 0; i < 2 + (int) (t * 4); i++) {
                Vec3 edge = chest.m_82549_(KangJinStarArt.randomUnit(rng).m_82490_(1.5 + t * 2.5));
                KangJinStarArt.drawBolt(m, light, rng, chest, edge, 0.05f, 0.8f);
            }
        }
        if (action == 26 && age < 10) {
            // Size falls from 7 to 1 over ten ticks while alpha falls to 1/6.
            orb(pose, light, chest, 6.0f * (1 - age / 10f) + 1.0f, 1 - age / 12f);
        }
        //awakened sparks leaking from the hide
        if (e.isAwakened() && rng.m_188503_(4) == 0) {
            Vec3 a = chest.m_82520_(rng.m_188583_() * 0.3, rng.m_188583_() * 0.6, rng.m_188583_() * 0.3);
            KangJinStarArt.drawBolt(m, light, rng, a, a.m_82549_(KangJinStarArt.randomUnit(rng).m_82490_(0.8)), 0.03f, 0.7f);
        }
    }

    /** How strongly both hands crackle during an action at the given age. */
    private static float handCharge(int action, float age) {
        return switch (action) {
            case 1 -> age > 40 && age < 54 ? 0.7f : 0;
            // Ramps in over 6 ticks and ends 4 ticks after the tick at index 2 of SWIPE_HITS.
            case 4 -> age < KangJinStarEntity.SWIPE_HITS[2] + 4
                    ? Mth.m_14036_(age / 6f, 0, 1) : 0;
            case 5 -> Mth.m_14036_(age / 8f, 0, 1);
            case 6, 7 -> 1;
            case 8 -> age < 50 ? 1 : 0;
            case 10, 11, 17, 24, 25 -> 0.6f;
            case 19 -> age < 26 ? 0.8f : 0;
            // Ramps in over 6 ticks and ends 20 ticks after the tick at index 3 of SWIPE4_HITS.
            case 32 -> age < KangJinStarEntity.SWIPE4_HITS[3] + 20
                    ? Mth.m_14036_(age / 6f, 0, 1) : 0;
            default -> 0;
        };
    }

    /** Extra charge on the right hand alone during an action at the given age. */
    private static float rightCharge(int action, float age) {
        return switch (action) {
            case 2 -> age > 4 && age < 36 ? 0.8f : 0;
            case 3 -> age > 26 && age < 40 ? 0.9f : 0;
            case 13, 14 -> 0.9f;
            case 16, 18 -> 0.7f;
            case 27, 28 -> 0.9f;
            case 29 -> age < 10 ? 1 : 0;
            default -> 0;
        };
    }

    private void handCrackle(PoseStack pose, VertexConsumer light,
                             RandomSource rng, Vec3 hand, float charge) {
        orb(pose, light, hand, 0.35f + 0.25f * charge, 0.6f * charge);
        Matrix4f m = pose.m_85850_().m_252922_();
        // The bolt count follows the charge: 0.03 gives 1, 0.7 gives 3, 1 gives 4.
        int bolts = 1 + (int) (charge * 3);
        for (int i = 0; i < bolts; i++) {
            Vec3 a = hand.m_82549_(KangJinStarArt.randomUnit(rng).m_82490_(0.3 + rng.m_188500_() * 0.5 * charge));
            KangJinStarArt.drawBolt(m, light, rng, hand, a, 0.03f, charge);
        }
    }

    private void sphereAt(PoseStack pose, VertexConsumer light, RandomSource rng,
                          Vec3 center, double radius, float alpha, int bolts) {
        pose.m_85836_();
        pose.m_85837_(center.f_82479_, center.f_82480_, center.f_82481_);
        // The crackling shell is drawn before the camera rotation, so it keeps world axes. The
        // outline and glow that follow face the camera.
        KangJinStarArt.sphere(pose.m_85850_().m_252922_(), light, rng, radius, alpha, bolts);
        //camera-facing outline and glow over the crackling shell
        pose.m_252781_(this.f_114476_.m_253208_());
        KangJinStarArt.outline(pose.m_85850_().m_252922_(), light, rng, radius, alpha);
        KangJinStarArt.glow(pose.m_85850_().m_252922_(), light, (float) radius * 1.05f, 0x4F86FF, 0.18f * alpha);
        pose.m_85849_();
    }

    /**
     * A white core inside a blue aura. Two camera-facing cards make it read
     * from every angle.
     */
    private void orb(PoseStack pose, VertexConsumer light, Vec3 center,
                     float size, float alpha) {
        pose.m_85836_();
        pose.m_85837_(center.f_82479_, center.f_82480_, center.f_82481_);
        pose.m_252781_(this.f_114476_.m_253208_());
        // The aura is 1.6× size at 0.35 alpha and the core 0.6× size at 0.8 alpha. Both scale with
        // the alpha argument.
        KangJinStarArt.glow(pose.m_85850_().m_252922_(), light, size * 1.6f, 0x8CC4FF, 0.35f * alpha);
        KangJinStarArt.glow(pose.m_85850_().m_252922_(), light, size * 0.6f, 0xF2F8FF, 0.8f * alpha);
        pose.m_85849_();
    }

    /** Applies the model transforms from the root down to the upper arm. */
    private void toArm(PoseStack ps, boolean right) {
        this.f_115290_.m_142109_().m_104299_(ps);
        this.f_115290_.whole.m_104299_(ps);
        this.f_115290_.body.m_104299_(ps);
        this.f_115290_.chest.m_104299_(ps);
        (right ? this.f_115290_.rightArm : this.f_115290_.leftArm).m_104299_(ps);
    }

    private void toHand(PoseStack ps, boolean right) {
        toArm(ps, right);
        (right ? this.f_115290_.rightForearm : this.f_115290_.leftForearm).m_104299_(ps);
        (right ? this.f_115290_.rightHand : this.f_115290_.leftHand).m_104299_(ps);
    }

    /**
     * The entity-relative point of a model-space spot, reproducing the
     * renderer's facing → flip → scale → model-Y = -1.501 sequence before
     * walking the given part path, so effects anchor to what was drawn.
     */
    private Vec3 modelPoint(KangJinStarEntity e, float pt,
                            Consumer<PoseStack> path,
                            float x, float y, float z) {
        PoseStack ps = new PoseStack();
        float yaw = Mth.m_14189_(pt, e.f_20884_, e.f_20883_);
        ps.m_252781_(Axis.f_252436_.m_252977_(180 - yaw));
        ps.m_85841_(-1, -1, 1);
        ps.m_85841_(SCALE, SCALE, SCALE);
        ps.m_252880_(0, -1.501f, 0);
        path.accept(ps);
        // Model units are sixteenths of a block before the part transforms. For example, y 3.0
        // becomes 0.1875 and the chest's -6 becomes -0.375.
        var p = ps.m_85850_().m_252922_().transformPosition(new Vector3f(x / 16, y / 16, z / 16));
        return new Vec3(p.x, p.y, p.z);
    }

    /**
     * The dragon: a head, a coil of links aimed along the tracked body points,
     * two leg pairs and a tail tuft, drawn in three passes; then lightning
     * along the body and the two glowing eyes.
     */
    private void drawLoong(KangJinStarEntity e, float partialTick, PoseStack pose,
                           MultiBufferSource buffers, float alpha, float size) {
        KangJinStarDragonBody body = e.body;
        if (!body.ready()) return;
        Vec3 anchor = e.m_20318_(partialTick);
        // 16 links need 17 tracked points. p[0] is the head.
        int links = 16;
        Vec3[] p = new Vec3[links + 1];
        // Points are made relative to the interpolated position because the pose already sits at
        // the entity.
        for (int i = 0; i <= links; i++) p[i] = body.point(i, partialTick).m_82546_(anchor);

        int action = e.getAction();
        float age = e.actionAge(partialTick);
        float time = e.f_19797_ + partialTick;
        //one full roll of the body early in the action
        float unfurl = action == 22 && age < 28
                ? Mth.m_14036_((age - 4) / 10f, 0, 1) * (float) (Math.PI * 2) : 0;

        //jaw opens wide during these attack windows
        float open = action == 22 && age < 18
                || action == 20 && age > 6 && age < 22
                || action == 21 && age % 30 > 12 && age % 30 < 22
                ? 0.55f : 0.1f;

        for (int pass = 0; pass < 3; pass++) {
            //0: translucent hide   1: glow   2: energy swirl
            VertexConsumer vc = switch (pass) {
                case 0 -> buffers.m_6299_(RenderType.m_110473_(LOONG));
                case 1 -> buffers.m_6299_(LOONG_GLOW);
                default -> buffers.m_6299_(RenderType.m_110436_(SWIRL,
                        (time * 0.012f) % 1f, (time * 0.01f) % 1f));
            };
            float cr = pass == 0 ? 0.96f : (pass == 1 ? 0.70f : 0.15f);
            float cg = pass == 0 ? 0.98f : (pass == 1 ? 0.80f : 0.24f);
            float cb = pass == 0 ? 1.00f : (pass == 1 ? 0.95f : 0.45f);
            //the hide fades by its alpha; the effect passes fade by darkening their colour
            float a = pass == 0 ? 0.62f * alpha : alpha;
            if (pass > 0) { cr *= alpha; cg *= alpha; cb *= alpha; }
            float grow = pass == 2 ? 1.04f : 1f;        //the swirl sits slightly outside the body

            //head
            Vec3 d0 = p[1].m_82546_(p[0]);
            pose.m_85836_();
            orient(pose, p[0], d0, unfurl);
            pose.m_85841_(2f * size * grow, 2f * size * grow, 2f * size * grow);
            // Jaw, whiskers, mane and leg angles live on shared model parts. Each pass writes
            // every one before drawing, so no angle leaks between passes or bosses.
            loong.jaw.f_104203_ = 0.08f + open;
            //whiskers and mane sway over time
            loong.whiskerLeft.f_104204_ = 0.6f + 0.2f * Mth.m_14031_(time * 0.15f);
            loong.whiskerRight.f_104204_ = -0.6f - 0.2f * Mth.m_14031_(time * 0.15f + 0.5f);
            loong.whiskerLeft.f_104203_ = 0.3f + 0.25f * Mth.m_14031_(time * 0.11f + 1.0f);
            loong.whiskerRight.f_104203_ = 0.3f + 0.25f * Mth.m_14031_(time * 0.11f);
            loong.mane.f_104203_ = -0.22f + 0.08f * Mth.m_14031_(time * 0.2f);
            loong.head.m_104306_(pose, vc, FULL_BRIGHT, OverlayTexture.f_118083_, cr, cg, cb, a);
            pose.m_85849_();

            //coil links, head → tail, each aimed from its tracked point to the next
            for (int i = 0; i < links; i++) {
                Vec3 d = p[i + 1].m_82546_(p[i]);
                float wave = KangJinStarDragonBody.thickness(i) * size * grow;
                //the roll fades out toward the tail
                pose.m_85836_();
                // The head link gets the full roll and link 15 only 1/16 of it.
                orient(pose, p[i], d, unfurl * (1f - (float) i / links));
                float bulge = 1.06f * grow;
                pose.m_85836_();
                pose.m_85841_(wave * 1.5f, wave * 1.5f, bulge);
                loong.link.m_104306_(pose, vc, FULL_BRIGHT, OverlayTexture.f_118083_, cr, cg, cb, a);
                pose.m_85849_();
                if (i == 2 || i == 10) {       //two leg pairs
                    for (int s = -1; s <= 1; s += 2) {
                        pose.m_85836_();
                        pose.m_85841_(wave * 1.5f, wave * 1.5f, wave * 1.5f);
                        pose.m_252880_(s * 6f / 16f, 0.25f, 0.5f);
                        // Opposite sides run half a cycle apart, and i offsets the front pair from
                        // the rear one.
                        float phase = Mth.m_14031_(time * 0.25f + i + (s > 0 ? 0 : (float) Math.PI));
                        loong.leg.f_104203_ = 0.9f + 0.45f * phase;
                        loong.leg.f_104205_ = s * -0.5f;
                        loong.legLower.f_104203_ = -0.9f - 0.3f * phase;   //the knee folds with the kick
                        loong.leg.m_104306_(pose, vc, FULL_BRIGHT, OverlayTexture.f_118083_, cr, cg, cb, a);
                        pose.m_85849_();
                    }
                }
                pose.m_85849_();
            }

            //tail tuft, swaying over time
            Vec3 dt = p[links].m_82546_(p[links - 1]);
            pose.m_85836_();
            // The tuft is pulled 0.2 back from the tail point along the last link.
            orient(pose, p[links].m_82546_(dt.m_82541_().m_82490_(0.2)), dt,
                    0.25f * Mth.m_14031_(time * 0.2f));
            // Example: thickness at the tail, times 2.4, times size, times the swirl growth.
            float shrink = KangJinStarDragonBody.thickness(links) * 1.5f * 1.6f * size * grow;
            pose.m_85841_(shrink, shrink, shrink);
            loong.tuft.m_104306_(pose, vc, FULL_BRIGHT, OverlayTexture.f_118083_, cr, cg, cb, a);
            pose.m_85849_();
        }

        //bolts crawling along the body
        VertexConsumer light = buffers.m_6299_(RenderType.m_110502_());
        // Same idea with half-tick slices and other multipliers, so the dragon's bolts never
        // mirror the body lightning of the same frame.
        RandomSource rng = RandomSource.m_216335_(e.m_19879_() * 17L + e.f_19797_ * 3L + (long) (partialTick * 2));
        Matrix4f m = pose.m_85850_().m_252922_();
        for (int i = 0; i < links; i++) {
            // The odds scale with alpha, so a faded dragon crackles less. At full alpha about 5.6
            // arcs appear per frame.
            if (rng.m_188501_() < 0.35f * alpha) {          //arc along a link
                Vec3 j = KangJinStarArt.randomUnit(rng).m_82490_(0.5 * KangJinStarDragonBody.thickness(i));
                KangJinStarArt.drawBolt(m, light, rng, p[i].m_82549_(j), p[i + 1].m_82546_(j), 0.06f,
                        alpha);
            }
        }
        if (rng.m_188501_() < 0.5f) {                      //a longer bolt off the body
            // The bound is exclusive, so this picks points 0 to 15 and never the tail end.
            Vec3 a = p[rng.m_188503_(links)];
            KangJinStarArt.drawBolt(m, light, rng, a,
                    a.m_82549_(KangJinStarArt.randomUnit(rng).m_82490_(2.0 + rng.m_188500_() * 2.5)),
                    0.05f, 0.8f * alpha);
        }

        //the two glowing eyes, placed in world axes from the head's heading
        Vec3 fwd = p[0].m_82546_(p[1]).m_82541_();
        Vec3 side = fwd.m_82537_(new Vec3(0, 1, 0));
        side = side.m_82556_() < 1e-4 ? new Vec3(1, 0, 0) : side.m_82541_();
        Vec3 brow = p[0].m_82549_(fwd.m_82490_(1.25 * size)).m_82520_(0, 0.45 * size, 0);
        if (unfurl == 0) {     //no eyes while the body rolls
            orb(pose, light, brow.m_82549_(side.m_82490_(0.5 * size)), 0.22f, alpha);
            orb(pose, light, brow.m_82546_(side.m_82490_(0.5 * size)), 0.22f, alpha);
        }

    }

    private static void orient(PoseStack pose, Vec3 at, Vec3 d, float spin) {
        pose.m_85837_(at.f_82479_, at.f_82480_, at.f_82481_);
        // A zero-length heading would yield NaN angles, so it falls back to +Z.
        Vec3 dd = d.m_82556_() < 1.0e-6 ? new Vec3(0, 0, 1) : d.m_82541_();
        float yaw = (float) Math.atan2(dd.f_82479_, dd.f_82481_);
        // Rounding can push y just past ±1, where asin returns NaN.
        float pitch = (float) -Math.asin(Mth.m_14008_(dd.f_82480_, -1, 1));
        pose.m_252781_(Axis.f_252436_.m_252961_(yaw));
        pose.m_252781_(Axis.f_252529_.m_252961_(pitch));
        if (spin != 0) pose.m_252781_(Axis.f_252403_.m_252961_(spin));
        pose.m_85841_(-1, -1, 1);       //flip into model space
    }

    /** Pulsing emissive glow, hidden late in the death animation. */
    private static class GlowLayer extends RenderLayer<KangJinStarEntity, KangJinStarModel> {
        GlowLayer(RenderLayerParent<KangJinStarEntity, KangJinStarModel> parent) { super(parent); }

        @Override public void m_6494_(PoseStack pose, MultiBufferSource buffers,
                                     int light, KangJinStarEntity e, float limbSwing, float limbSwingAmount,
                                     float partialTick, float ageInTicks, float headYaw, float headPitch) {
            // The glow stays until the death timer passes 12, then vanishes.
            if (e.f_20919_ > 12) return;
            // The brightness pulses between 0.7 and 1.0.
            float s = 0.85f + 0.15f * Mth.m_14031_(ageInTicks * 0.2f);
            this.m_117386_().m_7695_(pose, buffers.m_6299_(EYES), 0xF00000,
                    OverlayTexture.f_118083_, s, s, s, 1);
        }
    }
}
