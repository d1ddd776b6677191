package com.elneren.wukong.client.boss.brokenshell;

import com.elneren.wukong.boss.brokenshell.BrokenShellCutscene;
import com.elneren.wukong.boss.brokenshell.BrokenShellEntity;
import com.elneren.wukong.boss.brokenshell.BrokenShellIntroFx;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.function.DoubleUnaryOperator;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The intro cutscene's world effects, drawn after the weather stage: the
 * cocoon, the storm at the flash, the sparks, the flying staff and the crack
 * where the staff is planted.
 */
@Mod.EventBusSubscriber(modid = "wukong", value = Dist.CLIENT)
public final class BrokenShellIntroArt {

    private BrokenShellIntroArt() {
    }

    /** Samples of the flight path behind the staff, and the ticks between them. */
    private static final int TRAIL_SAMPLES = 30;
    private static final float TRAIL_STEP = 1.0F;

    /** Half the staff's length. */
    private static final float STAFF_HALF = 2.2275002F;

    private static final int GOLD = 0xFFC23D;
    private static final int PALE = 0xFFF0C0;
    private static final int HOT = 0xFFE9A8;
    private static final int DEEP_GOLD = 0xFFA820;
    private static final int BOLT_GOLD = 0xF2A51C;

    /** A new bolt is born every this many ticks. */
    private static final int BOLT_EVERY = 1;
    /** Ticks each bolt is visible. */
    private static final int BOLT_LIFE = 4;

    /** Rays thrown out of the chest at the flash. */
    private static final int RAYS = 18;
    /** Ticks the rays take to fade. */
    private static final float RAYS_FOR = 26.0F;

    /** Own buffers for everything drawn here, flushed at the end of the pass. */
    private static MultiBufferSource.BufferSource art;

    private static MultiBufferSource.BufferSource art() {
        if (art == null) {
            // Built once and reused. Types without their own builder share the 1 KB fallback.
            Map<RenderType, BufferBuilder> fixed = new LinkedHashMap<>();
            fixed.put(RenderType.m_110458_(BrokenShellCocoon.ROCK),
                    new BufferBuilder(64 * 1024));
            fixed.put(RenderType.m_110458_(BrokenShellRenderer.TEXTURE),
                    new BufferBuilder(8 * 1024));
            fixed.put(Glow.CORE, new BufferBuilder(64 * 1024));
            fixed.put(Glow.GLOW, new BufferBuilder(128 * 1024));
            art = MultiBufferSource.m_109900_(fixed, new BufferBuilder(1024));
        }
        return art;
    }

    /**
     * Routes the glow render types into this class's late buffers and
     * everything else to the given source.
     */
    static MultiBufferSource lateLight(MultiBufferSource level) {
        MultiBufferSource.BufferSource late = art();
        // Matched by identity, so only the exact Glow.GLOW and Glow.CORE instances go to the late
        // buffers. Every other type is drawn through the given source.
        return type -> type == Glow.GLOW || type == Glow.CORE ? late.m_6299_(type) : level.m_6299_(type);
    }

    // ==================== rendering ====================

    /** The view captured at the entity stage, reused for the late pass. */
    private static final Matrix4f ENTITY_VIEW = new Matrix4f();
    private static final Matrix3f ENTITY_NORMAL = new Matrix3f();
    private static final Matrix4f ENTITY_MODEL_VIEW = new Matrix4f();
    private static boolean entityView;
    private static final float CRACK_GONE = 788.0F;
    private static final float CRACK_FADE = 740.0F;

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            // Copied into static matrices so later changes to the event's stack do not move them.
            ENTITY_VIEW.set(event.getPoseStack().m_85850_().m_252922_());
            ENTITY_NORMAL.set(event.getPoseStack().m_85850_().m_252943_());
            ENTITY_MODEL_VIEW.set(RenderSystem.getModelViewMatrix());
            entityView = true;
            return;
        }
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) return;

        Minecraft mc = Minecraft.m_91087_();
        // Draw with the model-view the entity stage had
        PoseStack modelView = RenderSystem.getModelViewStack();
        // Pushed here and popped in the finally, so later stages get their model-view back even if
        // drawing throws.
        modelView.m_85836_();
        if (entityView) {
            modelView.m_85850_().m_252922_().set(ENTITY_MODEL_VIEW);
            RenderSystem.applyModelViewMatrix();
        }
        boolean fabulous = Minecraft.m_91085_();
        // In fabulous mode one target is bound before drawing and the level renderer's weather
        // target is bound again after it. That target is skipped when null.
        if (fabulous) mc.m_91385_().m_83947_(false);
        try {
            drawLate(event);
        } finally {
            if (fabulous) {
                RenderTarget weather = mc.f_91060_.m_109831_();
                if (weather != null) weather.m_83947_(false);
            }
            modelView.m_85849_();
            RenderSystem.applyModelViewMatrix();
            // Cleared so the next late pass draws only after a fresh entity-stage capture.
            entityView = false;
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clears the staff renderer's per-boss state when leaving a server.
        BrokenShellStaffRenderer.forgetAll();
    }

    private static void drawLate(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        // Even with no level or no entity-stage capture this frame, the late buffers get the same
        // end-of-pass call, because lateLight may have queued into them.
        if (mc.f_91073_ == null || !entityView) {
            RenderSystem.depthMask(true);
            art().m_109911_();
            // The depth mask is put back to the value of Minecraft.m_91085_(), the same flag read
            // as fabulous in onRender.
            RenderSystem.depthMask(Minecraft.m_91085_());
            return;
        }
        float partial = event.getPartialTick();
        Camera camera = event.getCamera();
        Vec3 cam = camera.m_90583_();

        PoseStack pose = new PoseStack();
        pose.m_85850_().m_252922_().set(ENTITY_VIEW);
        pose.m_85850_().m_252943_().set(ENTITY_NORMAL);

        MultiBufferSource.BufferSource buffers = art();
        for (BrokenShellEntity boss : mc.f_91073_.m_6443_(BrokenShellEntity.class,
                new AABB(cam, cam).m_82400_(200.0), b -> b.getAction() == 1)) {
            float age = boss.actionAge(partial);
            // Skips ticks outside the 0–800 intro window and bosses beyond 180 blocks, compared
            // squared. The query box is wider, at 200.
            if (age < 0 || age >= 800.0F
                    || boss.m_20275_(cam.f_82479_, cam.f_82480_, cam.f_82481_) > 180.0 * 180.0) continue;
            // The renderer's model is shared, and every point read (crust, heart, held frame,
            // staff ends) re-poses it first through poseAt. Reading a model point without its own
            // poseAt gets whatever tick was posed last.
            BrokenShellModel<BrokenShellEntity> model = modelOf(mc, boss);
            if (model == null) continue;

            Vec3 feet = feet(boss, partial);
            float yaw = Mth.m_14189_(partial, boss.f_20884_, boss.f_20883_);
            Vec3 chest = feet.m_82520_(0.0, BrokenShellCutscene.rise(age) + 1.45, 0.0);

            pose.m_85836_();
            // Drawing is relative to the camera, so world positions can be passed straight in.
            // Popped at the end of each boss.
            pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
            if (age < 266.0F) {
                Map<BrokenShellCocoon.Rock, Vec3> homes = crustHomes(boss, model, feet, yaw, partial, age);
                BrokenShellCocoon.draw(pose, buffers, mc.f_91073_, feet, age, homes::get, cam, chest);
            }
            Matrix4f matrix = pose.m_85850_().m_252922_();

            storm(matrix, buffers, feet, chest, cam, age);
            riseArcs(matrix, buffers, chest, cam, age);
            air(matrix, buffers, boss, model, feet, yaw, partial, chest, cam, age);
            if (BrokenShellIntroFx.flying(age)) {
                flight(pose, buffers, mc, model, boss, feet, yaw, partial, age, cam);
            }
            // The window opens at 659, but crack returns early until 660, so the first tick draws
            // nothing.
            if (age >= 659.0F && age < CRACK_GONE) {
                // Cracks spread from the planted staff end; the depth is how
                // far the lower end now sits below the feet.
                Vec3 low = lowerEnd(boss, model, feet, yaw, partial, age);
                // The cracks stay centred on the end as it was at tick 660, while depth follows
                // the current lower end.
                crack(matrix, buffers, plantedEnd(boss, model, feet, yaw, partial), feet.f_82480_, age, cam,
                        feet.f_82480_ - low.f_82480_);
            }

            pose.m_85849_();
        }
        RenderSystem.depthMask(true);
        buffers.m_109911_();
        RenderSystem.depthMask(Minecraft.m_91085_());
    }

    private static Vec3 feet(BrokenShellEntity boss, float partial) {
        return new Vec3(Mth.m_14139_(partial, boss.f_19854_, boss.m_20185_()),
                Mth.m_14139_(partial, boss.f_19855_, boss.m_20186_()),
                Mth.m_14139_(partial, boss.f_19856_, boss.m_20189_()));
    }

    private static BrokenShellModel<BrokenShellEntity> modelOf(Minecraft mc, BrokenShellEntity boss) {
        EntityRenderer<? super BrokenShellEntity> renderer = mc.m_91290_().m_114382_(boss);
        if (renderer instanceof BrokenShellRenderer broken) {
            return (BrokenShellModel<BrokenShellEntity>) broken.m_7200_();
        }
        return null;
    }

    /**
     * A model-space point to the world, through the same turn, lean, scale and
     * rise the renderer applies to the model.
     */
    static Vec3 toWorld(Vec3 model, Vec3 feet, float yaw, float age) {
        // Must match the 1.2 staff scale in flight, or the drawn staff drifts off the computed
        // ends.
        float s = 1.2f;
        Matrix4f m = new Matrix4f().rotationY((float) Math.toRadians(180.0F - yaw));
        float lean = BrokenShellCutscene.lean(age);
        if (lean != 0.0F) {
            m.translate(0.0F, 1.5F, 0.0F).rotateX((float) Math.toRadians(lean)).translate(0.0F, -1.5F, 0.0F);
        }
        // The renderer's scaling and its lift off the floor
        m.scale(-s, -s, s).translate(0.0F, -1.501F, 0.0F);
        Vector3f p = m.transformPosition(new Vector3f((float) model.f_82479_, (float) model.f_82480_,
                (float) model.f_82481_));
        // Rise is added after the transform, so yaw and lean never move it sideways.
        return feet.m_82520_(p.x, p.y + BrokenShellCutscene.rise(age), p.z);
    }

    /** Poses the model as the intro clip has it at the given tick. */
    private static void poseAt(BrokenShellEntity boss, BrokenShellModel<BrokenShellEntity> model,
                               float partial, float at) {
        model.partialTick = partial;
        model.standing = BrokenShellRenderer.standing(boss);
        model.poseClip(1, at, boss.f_19797_ + partial, true);
    }

    /** Where each cocoon rock sits on the posed body. */
    private static Map<BrokenShellCocoon.Rock, Vec3> crustHomes(BrokenShellEntity boss,
                                                                BrokenShellModel<BrokenShellEntity> model,
                                                                Vec3 feet, float yaw, float partial, float age) {
        // Rocks are pinned to the pose at the BURST start, and age is clamped to that tick. From
        // then on the homes stay fixed even as the body moves on.
        float at = Math.min(age, BrokenShellCutscene.Beat.BURST.start);
        poseAt(boss, model, partial, at);
        Map<BrokenShellCocoon.Rock, Vec3> homes = new IdentityHashMap<>();
        for (BrokenShellCocoon.Rock rock : BrokenShellCocoon.ROCKS) {
            // The clamped tick is also passed to toWorld, so lean and rise are read at the same
            // moment as the pose.
            homes.put(rock, toWorld(model.partPoint(rock.part(), rock.x(), rock.y(), rock.z()), feet, yaw, at));
        }
        return homes;
    }

    /**
     * Where the staff's two ends are at an age, as the renderer draws them.
     * Null when the boss has no model to read them from.
     */
    public static Vec3[] staffEndsAt(BrokenShellEntity boss, float age) {
        BrokenShellModel<BrokenShellEntity> model = modelOf(Minecraft.m_91087_(), boss);
        if (model == null) return null;
        // Partial 0 with the entity's current position and the yaw field f_20883_, not the values
        // interpolated in drawLate. The shared model is left posed at this age.
        poseAt(boss, model, 0.0F, age);
        Vec3[] ends = model.staffEnds();
        return new Vec3[]{toWorld(ends[0], boss.m_20182_(), boss.f_20883_, age),
                toWorld(ends[1], boss.m_20182_(), boss.f_20883_, age)};
    }

    public static Vec3[] heldStaffAsDrawn(BrokenShellEntity boss) {
        BrokenShellModel<BrokenShellEntity> model = modelOf(Minecraft.m_91087_(), boss);
        if (model == null) return null;
        // This does not call poseAt, so the ends come from the model's current pose. Tick 0 is
        // passed to toWorld for lean and rise.
        Vec3[] ends = model.staffEnds();
        // The third entry carries the staff's length in its x
        return new Vec3[]{toWorld(ends[0], boss.m_20182_(), boss.f_20883_, 0.0F),
                toWorld(ends[1], boss.m_20182_(), boss.f_20883_, 0.0F),
                new Vec3(model.staffLength(), 0.0, 0.0)};
    }

    /** The lower staff end at the tick the staff is planted. */
    private static Vec3 plantedEnd(BrokenShellEntity boss, BrokenShellModel<BrokenShellEntity> model,
                                   Vec3 feet, float yaw, float partial) {
        return lowerEnd(boss, model, feet, yaw, partial, 660.0F);
    }

    /** Whichever staff end is lower at the given age. */
    private static Vec3 lowerEnd(BrokenShellEntity boss, BrokenShellModel<BrokenShellEntity> model,
                                 Vec3 feet, float yaw, float partial, float age) {
        poseAt(boss, model, partial, age);
        Vec3[] ends = model.staffEnds();
        Vec3 tipA = toWorld(ends[0], feet, yaw, age);
        Vec3 tipB = toWorld(ends[1], feet, yaw, age);
        return tipA.f_82480_ < tipB.f_82480_ ? tipA : tipB;
    }

    /**
     * The staff as held at the end of the flight: where the grip is, which way
     * the staff lies, and the turn that seats it.
     */
    private record Held(Vec3 grip, Vec3 along, org.joml.Quaternionf turn) {
    }

    private static Held heldFrame(BrokenShellEntity boss, BrokenShellModel<BrokenShellEntity> model,
                                  Vec3 feet, float yaw, float partial) {
        // 428 is the catch tick. flight's shown clamp and flyingStaffMiddle's clamp use the same
        // number and must stay equal to it.
        float at = 428.0F;
        poseAt(boss, model, partial, at);
        PoseStack stack = new PoseStack();
        model.toStaff(stack);
        Matrix4f m = stack.m_85850_().m_252922_();
        Vec3 origin = toWorld(point(m, 0.0F, 0.0F, 0.0F), feet, yaw, at);
        Vec3 x = toWorld(point(m, 0.25F, 0.0F, 0.0F), feet, yaw, at).m_82546_(origin).m_82541_();
        Vec3 y = toWorld(point(m, 0.0F, 0.25F, 0.0F), feet, yaw, at).m_82546_(origin).m_82541_();
        // Re-orthogonalise the axes after the world transform
        Vec3 z = x.m_82537_(y).m_82541_();
        y = z.m_82537_(x).m_82541_();
        // JOML takes these nine values column by column, so the turn carries the local x, y, z
        // axes onto the world axes above.
        Quaternionf turn = new Quaternionf().setFromNormalized(new Matrix3f(
                (float) x.f_82479_, (float) x.f_82480_, (float) x.f_82481_,
                (float) y.f_82479_, (float) y.f_82480_, (float) y.f_82481_,
                (float) z.f_82479_, (float) z.f_82480_, (float) z.f_82481_));
        // The length axis is local -y, matching the (0,-1,0) read off turnNow in flight.
        return new Held(origin, y.m_82490_(-1.0), turn);
    }

    /** A point through a matrix. */
    private static Vec3 point(Matrix4f m, float x, float y, float z) {
        Vector3f p = m.transformPosition(new Vector3f(x, y, z));
        return new Vec3(p.x, p.y, p.z);
    }

    /** The direction of the flight path at a tick, or the held axis where it has none. */
    private static Vec3 tangentAt(Vec3 start, Vec3 control, Held held, float t) {
        // Central difference over ±0.25 ticks. When the path has no length there, as at rest, the
        // held axis stands in.
        Vec3 d = BrokenShellIntroFx.staffMiddle(start, control, held.grip(), t + 0.25F)
                .m_82546_(BrokenShellIntroFx.staffMiddle(start, control, held.grip(), t - 0.25F));
        return d.m_82556_() < 1.0E-10 ? held.along() : d.m_82541_();
    }

    /** Rotated about a unit axis. */
    private static Vec3 turned(Vec3 v, Vec3 axis, float degrees) {
        Vector3f r = new org.joml.Quaternionf().rotationAxis((float) Math.toRadians(degrees),
                (float) axis.f_82479_, (float) axis.f_82480_, (float) axis.f_82481_)
                .transform(new Vector3f((float) v.f_82479_, (float) v.f_82480_, (float) v.f_82481_));
        return new Vec3(r.x, r.y, r.z);
    }

    /** How far the staff has settled into the held turn, eased from 0 to 1. */
    private static float holdTurn(float t) {
        // 0 until flight progress reaches 0.86, 1 at 1.0, then smoothstepped. Progress 0.93 gives
        // 0.5, which eases to 0.5.
        float turn = Mth.m_14036_((BrokenShellIntroFx.flightProgress(t) - 0.86F) / 0.14F, 0.0F, 1.0F);
        return turn * turn * (3.0F - 2.0F * turn);
    }

    /**
     * The tangent with its component along the view removed, spun about the
     * view by the given degrees.
     */
    private static Vec3 across(Vec3 mid, Vec3 tangent, Vec3 eye, float spin) {
        Vec3 view = mid.m_82546_(eye);
        // If the eye sits on the middle, the tangent itself is used as the view. Each later
        // fallback covers a tangent, then a vertical, parallel to the view.
        view = view.m_82556_() < 1.0E-8 ? tangent : view.m_82541_();
        Vec3 flat = tangent.m_82546_(view.m_82490_(tangent.m_82526_(view)));
        if (flat.m_82556_() < 1.0E-6) flat = new Vec3(0.0, 1.0, 0.0).m_82546_(view.m_82490_(view.f_82480_));
        if (flat.m_82556_() < 1.0E-6) flat = Glow.sides(view)[0];
        return turned(flat.m_82541_(), view, spin);
    }

    /**
     * The staff's orientation at a tick: the held turn rotated onto the
     * spinning length axis, blended back into the held turn as it settles.
     */
    private static org.joml.Quaternionf flyingTurn(Vec3 start, Vec3 control, Held held, float t, Vec3 eye) {
        Vec3 mid = BrokenShellIntroFx.staffMiddle(start, control, held.grip(), t);
        Vec3 length = across(mid, tangentAt(start, control, held, t), eye, BrokenShellIntroFx.staffSpin(t));
        // First seat the staff in the held turn, then swing its length axis onto the spun,
        // view-flattened tangent.
        org.joml.Quaternionf pin = new org.joml.Quaternionf()
                .rotationTo(new Vector3f((float) held.along().f_82479_, (float) held.along().f_82480_,
                                (float) held.along().f_82481_),
                        new Vector3f((float) length.f_82479_, (float) length.f_82480_, (float) length.f_82481_))
                .mul(held.turn());
        // At holdTurn 1 the result equals the held turn exactly, so the staff lands seated in the
        // hand with no snap.
        return pin.slerp(new org.joml.Quaternionf(held.turn()), holdTurn(t));
    }

    /**
     * Where the staff's middle is at an age during the flight. Null when the
     * boss has no model to read it from.
     */
    public static Vec3 flyingStaffMiddle(BrokenShellEntity boss, float age) {
        BrokenShellModel<BrokenShellEntity> model = modelOf(Minecraft.m_91087_(), boss);
        if (model == null) return null;
        Vec3 feet = boss.m_20182_();
        Held held = heldFrame(boss, model, feet, boss.f_20883_, 0.0F);
        Vec3 start = BrokenShellIntroFx.staffStart(feet, boss.m_146908_());
        Vec3 control = BrokenShellIntroFx.staffControl(start, held.grip());
        float t = Mth.m_14036_(age, BrokenShellIntroFx.FLIGHT_START, 428.0F);
        return BrokenShellIntroFx.staffMiddle(start, control, held.grip(), t);
    }

    /**
     * Where the head is at an age, as the renderer draws it. Null when the
     * boss has no model to read it from.
     */
    public static Vec3 headAt(BrokenShellEntity boss, float age) {
        BrokenShellModel<BrokenShellEntity> model = modelOf(Minecraft.m_91087_(), boss);
        if (model == null) return null;
        poseAt(boss, model, 0.0F, age);
        return toWorld(model.partPoint("head", 0.0F, -4.0F, 0.0F), boss.m_20182_(), boss.f_20883_, age);
    }

    /**
     * The staff in the air: its trail, sparks, spin ghosts and end glints, the
     * gather at the grip before the catch, and the staff model itself.
     */
    private static void flight(PoseStack pose, MultiBufferSource buffers, Minecraft mc,
                               BrokenShellModel<BrokenShellEntity> model, BrokenShellEntity boss,
                               Vec3 feet, float yaw, float partial, float age, Vec3 eye) {
        Held held = heldFrame(boss, model, feet, yaw, partial);
        Vec3 start = BrokenShellIntroFx.staffStart(feet, boss.m_146908_());
        Vec3 control = BrokenShellIntroFx.staffControl(start, held.grip());
        // After the catch tick the staff stays at the grip while flying() may still be true.
        float shown = Math.min(age, 428.0F);
        Vec3 mid = BrokenShellIntroFx.staffMiddle(start, control, held.grip(), shown);
        org.joml.Quaternionf turnNow = flyingTurn(start, control, held, shown, eye);
        // The staff's length axis, read off its orientation
        Vector3f d = turnNow.transform(new Vector3f(0.0F, -1.0F, 0.0F));
        Vec3 dir = new Vec3(d.x, d.y, d.z);
        float holding = holdTurn(shown);

        // The staff model is lit by the block at its middle.
        int light = LevelRenderer.m_109541_(mc.f_91073_, BlockPos.m_274446_(mid));

        Matrix4f world = pose.m_85850_().m_252922_();
        VertexConsumer glow = buffers.m_6299_(Glow.GLOW);
        VertexConsumer core = buffers.m_6299_(Glow.CORE);

        // How far the staff still is from the grip, 0 to 1
        float far = (float) Mth.m_14008_(mid.m_82554_(held.grip()) / 20.0, 0.0, 1.0);

        // The trail: samples of the path going backward from now
        int samples = 0;
        Vec3[] tail = new Vec3[TRAIL_SAMPLES + 1];
        for (int k = 0; k <= TRAIL_SAMPLES; k++) {
            float at = shown - k * TRAIL_STEP;
            // Samples stop at the flight start, so tail holds samples entries from now backward
            // with no gaps. A strip needs at least two.
            if (at < BrokenShellIntroFx.FLIGHT_START) break;
            tail[k] = BrokenShellIntroFx.staffMiddle(start, control, held.grip(), at);
            samples++;
        }
        if (samples >= 2) {
            Vec3[] line = java.util.Arrays.copyOf(tail, samples);
            float[] wide = new float[samples];
            float[] body = new float[samples];
            float[] thread = new float[samples];
            float[] threadW = new float[samples];
            float[] halo = new float[samples];
            float[] haloW = new float[samples];
            float size = 0.28F + 0.42F * far;
            float fadeOut = 1.0F - 0.6F * holding;
            for (int k = 0; k < samples; k++) {
                // f is scaled by TRAIL_SAMPLES, not by samples, so a short trail early in the
                // flight keeps its near-staff brightness instead of being stretched.
                float f = k / (float) TRAIL_SAMPLES;
                float lens = Glow.lens(line[k], eye, 1.2, 3.0);
                float left = 1.0F - f;
                // Fades in at the staff and out at the trail's end
                float head = Math.min(1.0F, k / 1.6F) * Math.min(1.0F, (samples - 1 - k) / 4.0F);
                wide[k] = size * (0.35F + 0.65F * left) * (0.5F + 0.5F * Math.min(1.0F, k / 2.0F));
                body[k] = 0.95F * (float) Math.pow(left, 1.1) * lens * fadeOut * head;
                threadW[k] = size * 0.32F * left;
                thread[k] = 0.95F * left * lens * fadeOut * head;
                haloW[k] = wide[k] * 2.6F;
                halo[k] = 0.22F * left * lens * fadeOut * (0.4F + 0.6F * far) * head;
            }
            Glow.strip(world, core, eye, line, wide, body, 0xF0A020);
            Glow.strip(world, core, eye, line, threadW, thread, 0xFFE39A);
            Glow.strip(world, glow, eye, line, haloW, halo, 0xFFB030);
        }

        // Sparks shed along the flight path
        BrokenShellSparks.stream(world, glow, eye, age, BrokenShellIntroFx.FLIGHT_START,
                422.0F, 2.5F, 14.0F, boss.m_19879_() * 389L + 7L,
                (r, born) -> {
                    Vec3 o = BrokenShellIntroFx.staffMiddle(start, control, held.grip(), born)
                            .m_82520_((r.nextDouble() - 0.5) * 0.5, (r.nextDouble() - 0.5) * 0.5,
                                    (r.nextDouble() - 0.5) * 0.5);
                    return new Vec3[]{o, new Vec3(r.nextGaussian() * 0.03, r.nextDouble() * 0.03, r.nextGaussian() * 0.03)};
                },
                0.94, 0.003, 0.05F, 0.9F);

        // Ghosts of the staff at recent spin angles, drawn only when it has
        // turned far enough since then
        Vec3 tangent = tangentAt(start, control, held, shown);
        for (int k = 1; k <= 3; k++) {
            // A ghost is drawn only when the spin k·0.45 ticks ago exceeds the current spin by at
            // least 4 degrees.
            float then = BrokenShellIntroFx.staffSpin(Math.max(BrokenShellIntroFx.FLIGHT_START, shown - k * 0.45F));
            float sweep = then - BrokenShellIntroFx.staffSpin(shown);
            if (sweep < 4.0F) continue;
            Vec3 ghost = across(mid, tangent, eye, then);
            float ghostAlpha = (k == 1 ? 0.55F : k == 2 ? 0.34F : 0.18F) * (1.0F - holding)
                    * Glow.lens(mid, eye, 1.2, 3.0);
            Glow.ribbon(world, core, eye, mid.m_82546_(ghost.m_82490_(STAFF_HALF * 0.98F)),
                    mid.m_82549_(ghost.m_82490_(STAFF_HALF * 0.98F)), 0.15F + 0.12F * far, 0.15F + 0.12F * far,
                    0xEE9A1C, ghostAlpha, ghostAlpha);
        }

        // A glow along the staff's body, set slightly behind it, and a glint at each end
        Vec3 front = mid.m_82549_(dir.m_82490_(STAFF_HALF));
        Vec3 back = mid.m_82546_(dir.m_82490_(STAFF_HALF));
        float lensMid = Glow.lens(mid, eye, 1.0, 2.6);
        Vec3 haze = Glow.behind(mid, eye, 0.1).m_82546_(mid);
        Glow.ribbon(world, core, eye, back.m_82549_(haze), front.m_82549_(haze), 0.3F, 0.3F,
                0xFFB43A, 0.28F * lensMid, 0.28F * lensMid);
        Glow.glint(world, glow, eye, front, (0.2F + 0.4F * far) * lensMid, 0xFFC870, 0.7F);
        Glow.glint(world, glow, eye, back, (0.16F + 0.28F * far) * lensMid, 0xFFB850, 0.55F);

        // The grip lights up just before the catch
        float gather = Math.min(1.0F, (age - 424.0F) / 4.0F);
        if (gather > 0.0F) {
            Vec3 lit = Glow.behind(held.grip(), eye, 0.15);
            Glow.flare(world, buffers.m_6299_(Glow.CORE), eye, lit, 0.12F + 0.22F * gather, 0xFFAE2A, 0.45F * gather);
            Glow.flare(world, glow, eye, lit, 0.1F + 0.16F * gather, 0xFFD070, 0.6F * gather);
            Glow.glint(world, glow, eye, lit, 0.25F + 0.6F * gather, 0xFFE8B0, 0.9F * gather);
            float gatherAge = age - 426.5F;
            BrokenShellSparks.burst(world, glow, eye, held.grip(), gatherAge * 2.0F, 8,
                    1705L, 0.12, 6.0F, held.along(), 0.026F, 0.9F);
        }

        // The staff model itself
        pose.m_85836_();
        pose.m_85837_(mid.f_82479_, mid.f_82480_, mid.f_82481_);
        pose.m_252781_(turnNow);
        pose.m_85841_(1.2F, 1.2F, 1.2F);
        model.renderStaffAlone(pose, buffers.m_6299_(RenderType.m_110458_(BrokenShellRenderer.TEXTURE)),
                light, OverlayTexture.f_118083_, 1.35F, 1.0F, 1.0F, 1.0F, 1.0F);
        pose.m_85849_();
    }

    private static Vec3 heart(BrokenShellEntity boss, BrokenShellModel<BrokenShellEntity> model,
                              Vec3 feet, float yaw, float partial, float age) {
        poseAt(boss, model, partial, age);
        return toWorld(model.partPoint("chest", 0.0f, -7.2f, -4.4f), feet, yaw, age);
    }

    // ==================== the air ====================

    /**
     * The dust around him, the seep and burst of sparks from his chest, the
     * halo and sparks after the flash, and the sparks circling him from the
     * reveal to the plant.
     */
    private static void air(Matrix4f matrix, MultiBufferSource buffers, BrokenShellEntity boss,
                            BrokenShellModel<BrokenShellEntity> model, Vec3 feet, float yaw, float partial,
                            Vec3 chest, Vec3 eye, float age) {
        float seep = BrokenShellCutscene.Beat.SEEP.start;
        float burst = BrokenShellCutscene.Beat.BURST.start;
        // The flash tick is repeated in storm, so both must agree. The plant tick 660 is likewise
        // repeated in plantedEnd and crack.
        float flash = 152.0F;
        float storm = BrokenShellCutscene.Beat.STORM.start;
        float rise = BrokenShellCutscene.Beat.RISE.start;
        float staff = BrokenShellCutscene.Beat.STAFF.start;
        long seed = boss.m_19879_() * 977L;

        if (age < storm + 10.0F) {
            // Dust fades from 4 ticks before the flash to 10 ticks after the storm starts.
            float amount = 0.62F * (1.0F - Glow.smooth(flash - 4.0F, storm + 10.0F, age));
            BrokenShellSparks.dust(matrix, buffers.m_6299_(Glow.CORE), eye, feet, age, 110, seed,
                    7.0, 0.15, 4.4, 0xD8C29E, amount);
        }

        VertexConsumer glow = buffers.m_6299_(Glow.GLOW);
        Vec3 forward = Vec3.m_82498_(0.0F, yaw);

        // Sparks seeping out of the chest, then bursting from it
        if (age >= seep && age < flash + 16.0F) {
            // After the flash the source stays where the heart was at the flash.
            Vec3 heart = heart(boss, model, feet, yaw, partial, Math.min(age, flash));
            BrokenShellSparks.stream(matrix, glow, eye, age, seep, flash, 0.9F, 14.0F, seed + 1,
                    (r, born) -> {
                        Vec3 o = heart.m_82520_((r.nextDouble() - 0.5) * 0.35, (r.nextDouble() - 0.5) * 0.45, (r.nextDouble() - 0.5) * 0.2);
                        Vec3 v = forward.m_82490_(0.05 + r.nextDouble() * 0.06)
                                .m_82520_(r.nextGaussian() * 0.04, 0.02 + r.nextDouble() * 0.05, r.nextGaussian() * 0.04);
                        return new Vec3[]{o, v};
                    }, 0.9, 0.004, 0.022F, 0.9F);
            BrokenShellSparks.stream(matrix, glow, eye, age, burst, flash, 3.0F, 16.0F, seed + 2,
                    (r, born) -> {
                        Vec3 out = new Vec3(r.nextGaussian(), r.nextGaussian() * 0.6, r.nextGaussian()).m_82541_();
                        return new Vec3[]{heart.m_82549_(out.m_82490_(0.3)), out.m_82490_(0.18 + r.nextDouble() * 0.16)};
                    }, 0.88, 0.006, 0.03F, 1.0F);
        }

        // After the flash: a halo at the chest, sparks thrown off it, then
        // sparks drifting up around him as he rises
        if (age >= flash && age < staff + 20.0F) {
            // Ramps in over 10 ticks after the flash, then fades from 30 ticks before the staff
            // beat to 10 after it.
            float halo = Glow.smooth(flash, flash + 10.0F, age) * (1.0F - Glow.smooth(staff - 30.0F, staff + 10.0F, age));
            Glow.flare(matrix, glow, eye, chest, 2.4F, 0xFFB030, 0.3F * halo);
            Glow.flare(matrix, glow, eye, chest, 1.2F, 0xFFD27A, 0.22F * halo);
            BrokenShellSparks.stream(matrix, glow, eye, age, flash + 4.0F, rise, 1.6F, 16.0F, seed + 3,
                    (r, born) -> {
                        Vec3 out = new Vec3(r.nextGaussian(), r.nextGaussian() * 0.8, r.nextGaussian()).m_82541_();
                        // Spawned around the chest height at its birth tick, so sparks trail the
                        // rise.
                        Vec3 c = feet.m_82520_(0, BrokenShellCutscene.rise(born) + 1.45, 0);
                        return new Vec3[]{c.m_82549_(out.m_82542_(0.5, 1.0, 0.5)), out.m_82490_(0.07 + r.nextDouble() * 0.06)};
                    }, 0.93, 0.0, 0.026F, 0.9F);
            BrokenShellSparks.stream(matrix, glow, eye, age, rise, staff, 2.2F, 22.0F, seed + 4,
                    (r, born) -> {
                        double angle = r.nextDouble() * Math.PI * 2;
                        double radius = 0.7 + r.nextDouble() * 0.6;
                        Vec3 c = feet.m_82520_(0, BrokenShellCutscene.rise(born) + 0.2 + r.nextDouble() * 2.6, 0);
                        Vec3 o = c.m_82520_(Math.cos(angle) * radius, 0, Math.sin(angle) * radius);
                        // The sideways start velocity is tangent to the circle, plus a lift.
                        Vec3 v = new Vec3(-Math.sin(angle) * 0.05, 0.035 + r.nextDouble() * 0.04, Math.cos(angle) * 0.05);
                        return new Vec3[]{o, v};
                    }, 0.97, -0.0006, 0.024F, 0.85F);
        }

        // Sparks rising around him from the reveal until the staff is planted
        float reveal = BrokenShellCutscene.Beat.REVEAL.start;
        float plant = 660.0F;
        if (age >= reveal && age < plant + 20.0F) {
            BrokenShellSparks.stream(matrix, glow, eye, age, reveal, plant, 0.7F, 16.0F, seed + 5,
                    (r, born) -> {
                        double angle = r.nextDouble() * Math.PI * 2;
                        Vec3 c = feet.m_82520_(0, BrokenShellCutscene.rise(born) + 0.3 + r.nextDouble() * 1.4, 0);
                        Vec3 o = c.m_82520_(Math.cos(angle) * 1.0, 0, Math.sin(angle) * 1.0);
                        return new Vec3[]{o, new Vec3(Math.cos(angle) * 0.03, 0.03 + r.nextDouble() * 0.03, Math.sin(angle) * 0.03)};
                    }, 0.95, 0.0, 0.024F, 0.8F);
        }
    }

    // ==================== the storm ====================

    /**
     * From the flash until shortly after the rise: rays out of the chest that
     * grow and fade, a glint at the chest, and short-lived bolts.
     */
    private static void storm(Matrix4f matrix, MultiBufferSource buffers, Vec3 feet, Vec3 chest,
                              Vec3 cam, float age) {
        float flash = 152.0F;
        if (age < flash || age >= BrokenShellCutscene.Beat.RISE.start + 6) return;
        Vec3 toCamera = cam.m_82546_(chest);
        // The fallback covers a camera sitting on the chest.
        toCamera = toCamera.m_82556_() < 1.0E-6 ? new Vec3(0, 0, 1) : toCamera.m_82541_();

        // 1 at the flash, 0 at 26 ticks after it. Tick 165 gives 0.5.
        float rays = 1.0F - (age - flash) / RAYS_FOR;
        if (rays > 0.0F) {
            // A fixed seed gives the same 18 rays on every frame. Adding, removing or reordering
            // random draws in this loop reshapes every ray after it.
            Random random = new Random(61861L);
            VertexConsumer glow = buffers.m_6299_(Glow.GLOW);
            VertexConsumer core = buffers.m_6299_(Glow.CORE);
            // The rays grow to full length over the first ticks
            float grow = Mth.m_14036_((age - flash) / 6.0F, 0.0F, 1.0F);
            for (int i = 0; i < RAYS; i++) {
                Vec3 dir = awayFrom(new Vec3(random.nextGaussian(), random.nextGaussian() * 0.8, random.nextGaussian()).m_82541_(), toCamera);
                // Kept off the line to the camera
                dir = offFace(dir, chest.m_82546_(cam));
                // 5 to 10 blocks, starting at 40% and reaching full length 6 ticks after the
                // flash.
                double length = (5.0 + random.nextDouble() * 5.0) * (0.4 + 0.6 * grow);
                Vec3 from = chest.m_82549_(dir.m_82490_(0.45));
                Vec3 end = chest.m_82549_(dir.m_82490_(length));
                Glow.ribbon(matrix, glow, cam, from, end, 0.26F, 0.05F,
                        PALE, 0.5F * rays, 0.0F);
                Glow.ribbon(matrix, core, cam, from, end, 0.06F, 0.01F,
                        BOLT_GOLD, 0.85F * rays, 0.0F);
            }
            Vec3 lamp = chest.m_82492_(0.0, 0.15, 0.0);
            Glow.glint(matrix, glow, cam,
                    lamp,
                    1.1F * rays + 0.35F, PALE, 0.85F * rays);
        }

        // Bolts: one born every BOLT_EVERY ticks, each living BOLT_LIFE ticks,
        // seeded by its birth so it keeps its shape while it lives
        int newest = (int) Math.floor(age / BOLT_EVERY);
        // Bolts are keyed by their birth tick b, and this checks the newest BOLT_LIFE + 1 of them.
        // With BOLT_EVERY 1 and BOLT_LIFE 4, at age 160.5 it tries b = 160..156 with lives
        // 0.5..4.5, and the last one fails the life test below.
        for (int b = newest; b > newest - BOLT_LIFE - 1; b--) {
            float born = b * BOLT_EVERY;
            float life = age - born;
            if (born < flash || life < 0 || life >= BOLT_LIFE) continue;
            // The seed comes from the birth index alone, so a bolt keeps the same shape on every
            // frame it is drawn, and the random calls below must stay in this order.
            Random random = new Random(721269L + b * 7919L);
            Vec3 dir = awayFrom(new Vec3(random.nextGaussian(), random.nextGaussian() * 0.7, random.nextGaussian()).m_82541_(), toCamera);
            double length = 3.0 + random.nextDouble() * 3.0;
            Vec3 from = chest.m_82549_(dir.m_82490_(0.3));
            Vec3 to = chest.m_82549_(dir.m_82490_(length));
            // Kept above the floor
            if (to.f_82480_ < feet.f_82480_ + 0.10) to = new Vec3(to.f_82479_, feet.f_82480_ + 0.10, to.f_82481_);
            float alpha = (1.0F - life / BOLT_LIFE) * (0.75F + 0.25F * random.nextFloat());
            // All bolts fade out over the last 14 ticks before RISE + 6.
            alpha *= Mth.m_14036_((BrokenShellCutscene.Beat.RISE.start + 6 - age) / 14.0F, 0.0F, 1.0F);
            bolt(matrix, buffers, cam, random, from, to, alpha, 0.09F);
        }
    }

    /**
     * A direction pushed out of the cone above the view's centre: anything
     * pointing up within 32 degrees of it is turned to the cone's edge.
     */
    private static Vec3 offFace(Vec3 dir, Vec3 view) {
        if (view.m_82556_() < 1.0E-8) return dir;
        Vec3 v = view.m_82541_();
        // The screen's own frame
        Vec3 right = v.m_82537_(new Vec3(0, 1, 0));
        // Looking straight up or down gives no screen frame, so the direction is kept.
        if (right.m_82556_() < 1.0E-8) return dir;
        right = right.m_82541_();
        Vec3 up = right.m_82537_(v).m_82541_();
        double u = dir.m_82526_(up);
        double r = dir.m_82526_(right);
        double d = dir.m_82526_(v);
        double angle = Math.atan2(r, u);
        double limit = Math.toRadians(32.0);
        // Directions pointing down on screen, or already 32 degrees or more from up, are returned
        // unchanged.
        if (u <= 0.0 || Math.abs(angle) >= limit) return dir;
        double m = Math.hypot(u, r);
        double a = angle < 0.0 ? -limit : limit;
        // Keeps the on-screen length and the depth part d, swinging only the screen angle to the
        // cone edge. An angle of 10 degrees becomes 32.
        return up.m_82490_(m * Math.cos(a)).m_82549_(right.m_82490_(m * Math.sin(a))).m_82549_(v.m_82490_(d)).m_82541_();
    }

    /** A direction mirrored away from the camera when it points too much toward it. */
    private static Vec3 awayFrom(Vec3 dir, Vec3 toCamera) {
        double dot = dir.m_82526_(toCamera);
        // Reflects across the plane facing the camera when within 60 degrees of it. A dot of 0.8
        // becomes −0.8. toCamera must be a unit vector.
        if (dot > 0.5) return dir.m_82546_(toCamera.m_82490_(2.0 * dot)).m_82541_();
        return dir;
    }

    /** Small arcs around the chest while he rises, one every three ticks. */
    private static void riseArcs(Matrix4f matrix, MultiBufferSource buffers, Vec3 chest, Vec3 eye, float age) {
        float from = BrokenShellCutscene.Beat.RISE.start;
        float to = BrokenShellCutscene.Beat.STAFF.start + 10;
        if (age < from || age >= to) return;
        // One arc every 3 ticks living 4, so at most two overlap, and only the newest two births
        // are checked.
        int newest = (int) Math.floor(age / 3.0F);
        for (int b = newest; b > newest - 2; b--) {
            float life = age - b * 3.0F;
            if (life < 0.0F || life >= 4.0F || b * 3.0F < from) continue;
            Random random = new Random(42181L + b * 104729L);
            Vec3 start = chest.m_82520_((random.nextDouble() - 0.5) * 1.1, (random.nextDouble() - 0.5) * 2.4,
                    (random.nextDouble() - 0.5) * 1.1);
            Vec3 out = new Vec3(random.nextGaussian(), random.nextGaussian(), random.nextGaussian()).m_82541_()
                    .m_82490_(0.8 + random.nextDouble() * 0.8);
            float alpha = (1.0F - life / 4.0F) * Mth.m_14036_((to - age) / 10.0F, 0.0F, 1.0F);
            bolt(matrix, buffers, eye, random, start, start.m_82549_(out), alpha * 0.9F, 0.035F);
        }
    }

    /**
     * A jagged bolt from one point to another, with a short forked twig off
     * its third segment.
     */
    private static void bolt(Matrix4f matrix, MultiBufferSource buffers, Vec3 eye,
                             Random random, Vec3 from, Vec3 to, float alpha, float width) {
        int segments = 9;
        Vec3 path = to.m_82546_(from);
        double length = path.m_82553_();
        if (length < 1.0E-4) return;
        Vec3[] sides = Glow.sides(path.m_82541_());

        Vec3[] line = new Vec3[segments + 1];
        line[0] = from;
        for (int i = 1; i <= segments; i++) {
            Vec3 next = from.m_82549_(path.m_82490_((double) i / segments));
            // Both ends stay on the straight line. Only the inner joints jitter, by up to 6% of
            // the length on each side axis.
            if (i < segments) {
                double jag = length * 0.06;
                next = next.m_82549_(sides[0].m_82490_((random.nextDouble() - 0.5) * 2 * jag))
                        .m_82549_(sides[1].m_82490_((random.nextDouble() - 0.5) * 2 * jag));
            }
            line[i] = next;
        }
        drawBolt(matrix, buffers, eye, line, alpha, width);

        // The twig leaves from the end of the third segment, 35% as long as the bolt, and its tip
        // is not jittered.
        Vec3 fork = line[3];
        Vec3 branch = path.m_82541_()
                .m_82549_(sides[0].m_82490_(random.nextDouble() - 0.5))
                .m_82549_(sides[1].m_82490_(random.nextDouble() - 0.5))
                .m_82541_().m_82490_(length * 0.35);
        Vec3[] twig = new Vec3[5];
        twig[0] = fork;
        for (int i = 1; i < twig.length; i++) {
            twig[i] = fork.m_82549_(branch.m_82490_((double) i / (twig.length - 1)));
            if (i < twig.length - 1) {
                twig[i] = twig[i].m_82549_(sides[0].m_82490_((random.nextDouble() - 0.5) * length * 0.06))
                        .m_82549_(sides[1].m_82490_((random.nextDouble() - 0.5) * length * 0.06));
            }
        }
        drawBolt(matrix, buffers, eye, twig, alpha * 0.7F, width * 0.6F);
    }

    /** One bolt: a wide glow, a coloured core, and a bright channel down its middle. */
    private static void drawBolt(Matrix4f matrix, MultiBufferSource buffers, Vec3 eye,
                                 Vec3[] line, float alpha, float width) {
        // Width tapers toward the tip; alpha holds until near the tip, then drops
        DoubleUnaryOperator thin = f -> width * (1.0 - 0.6 * f);
        // Past 85% of the way, the alpha drops linearly to 0.3 of its value at the tip. At f = 1
        // that is alpha · 0.45 · 0.3.
        DoubleUnaryOperator fade = f -> alpha * (1.0 - 0.55 * f)
                * (f > 0.85 ? (1.0 - f) / 0.15 * 0.7 + 0.3 : 1.0);
        Glow.strip(matrix, buffers.m_6299_(Glow.GLOW), eye, line,
                f -> 7.0 * thin.applyAsDouble(f), f -> 0.3 * fade.applyAsDouble(f), GOLD);
        Glow.strip(matrix, buffers.m_6299_(Glow.CORE), eye, line,
                f -> 2.2 * thin.applyAsDouble(f), f -> 0.95 * fade.applyAsDouble(f), BOLT_GOLD);
        Glow.strip(matrix, buffers.m_6299_(Glow.CORE), eye, line,
                f -> 0.8 * thin.applyAsDouble(f), fade, 0xFFF8E0);
    }

    // ==================== the crack ====================

    /** A flat quad lying along the floor from one point to another. */
    private static void flat(Matrix4f matrix, VertexConsumer consumer, Vec3 from, Vec3 to, float width, int color,
                             float alphaFrom, float alphaTo) {
        Vec3 path = to.m_82546_(from);
        if (path.m_82556_() < 1.0E-8) return;
        // The side is path × up, so it lies flat only for horizontal paths like the crack
        // segments.
        Vec3 side = path.m_82537_(new Vec3(0.0, 1.0, 0.0)).m_82541_().m_82490_(width * 0.5);
        Glow.quad(matrix, consumer, from.m_82546_(side), from.m_82549_(side), to.m_82549_(side), to.m_82546_(side),
                color, alphaFrom, alphaFrom, alphaTo, alphaTo);
    }

    /**
     * Cracks in the floor around the planted staff end, with a glow, a shock
     * ring over the first ticks and a burst of sparks. The heat dims once the
     * staff end has not sunk into the floor.
     */
    private static void crack(Matrix4f matrix, MultiBufferSource buffers, Vec3 foot, double groundY, float age,
                              Vec3 eye, double depth) {
        float since = age - 660.0F;
        if (since < 0.0F || age >= CRACK_GONE) return;
        // The first frame (since 0) starts at 0.4, easing to 0.64, and the cracks are full length
        // by since 1.8.
        float grow = Mth.m_14036_((since + 1.2F) / 3.0F, 0.0F, 1.0F);
        grow = 1.0F - (1.0F - grow) * (1.0F - grow);
        float gone = 1.0F - Glow.smooth(CRACK_FADE, CRACK_GONE, age);
        // Full for the first 4 ticks. After that it rises with how deep the lower end sits,
        // reaching full at 0.25 below the feet.
        float held = since < 4.0F ? 1.0F : Glow.smooth(0.0, 0.25, depth);
        // 1 up to 4 ticks after the plant, then falls linearly to 0.3 at 44. Tick 24 gives 0.65.
        float hot = (0.3F + 0.7F * Mth.m_14036_(1.0F - (since - 4.0F) / 40.0F, 0.0F, 1.0F)) * gone * held;
        VertexConsumer dark = buffers.m_6299_(Glow.CORE);
        VertexConsumer glow = buffers.m_6299_(Glow.GLOW);
        // Lifted 0.03 so the quads lie just above the floor's surface rather than in it.
        Vec3 centre = new Vec3(foot.f_82479_, groundY + 0.03, foot.f_82481_);
        // A fixed seed keeps the crack pattern the same each frame. Grow only scales the lengths,
        // so the cracks lengthen along their paths rather than reshuffling.
        Random random = new Random(805575L);
        int cracks = 10;
        for (int i = 0; i < cracks; i++) {
            // Evenly spaced slots with up to 0.6 of a slot's jitter, so neighbouring cracks stay
            // in angular order.
            double angle = (i + random.nextDouble() * 0.6) / cracks * Math.PI * 2;
            double length = (1.0 + random.nextDouble() * 1.2) * grow;
            Vec3 previous = centre;
            int segments = 5;
            double heading = angle;
            for (int s = 1; s <= segments; s++) {
                heading += (random.nextDouble() - 0.5) * 0.7;
                double step = length / segments;
                Vec3 next = previous.m_82520_(Math.cos(heading) * step, 0.0, Math.sin(heading) * step);
                float f = 1.0F - (float) s / segments;
                float w = 0.05F + 0.09F * f;
                flat(matrix, dark, previous, next, w, 0x1A0C06, 0.9F * gone, 0.9F * gone * (0.4F + 0.6F * f));
                flat(matrix, glow, previous, next, w * 2.6F, DEEP_GOLD, 0.85F * hot * (f + 0.2F), 0.85F * hot * f);
                previous = next;
            }
        }
        Glow.flare(matrix, glow, eye, centre.m_82520_(0.0, 0.12, 0.0), 0.35F + 0.45F * hot, GOLD, 0.65F * hot);
        // A ring spreading out over the first ticks
        if (since < 12.0F) {
            float k = since / 12.0F;
            // The radius grows with the square root: 0.3 at the plant, 1.6 a quarter of the way
            // through, 2.9 at 12 ticks.
            double radius = 0.3 + 2.6 * Math.sqrt(k);
            float alpha = 0.65F * (1.0F - k);
            int segments = 32;
            for (int i = 0; i < segments; i++) {
                double a0 = i * Math.PI * 2 / segments;
                double a1 = (i + 1) * Math.PI * 2 / segments;
                flat(matrix, glow, centre.m_82520_(Math.cos(a0) * radius, 0.0, Math.sin(a0) * radius),
                        centre.m_82520_(Math.cos(a1) * radius, 0.0, Math.sin(a1) * radius), 0.16F, 0xFFC050, alpha,
                        alpha);
            }
        }
        BrokenShellSparks.burst(matrix, glow, eye, centre.m_82520_(0.0, 0.1, 0.0), since, 26, 37191L, 0.26, 16.0F,
                new Vec3(0.0, 1.0, 0.0), 0.03F, 1.0F);
    }
}
