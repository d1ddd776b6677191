/*
 * Draws a held staff item in the world for nearby players during the after-entities render stage,
 * plus a glow when the charge has two or more points. For each player, line() picks a segment from
 * the player's heavy attack or charge state in StaffClient. onRender moves its ends to
 * camera-relative coordinates, then staff() and fire() draw it into one shared buffer source,
 * which is flushed once if anything was drawn. staff() reads the item model up to four times while
 * changing the static piece value, which piece() exposes, and leaves it at 0 when done. fireLine()
 * gives the same glow segment, but places one in front of the eyes for the cases where line()
 * returns nothing when seen from inside.
 */
package com.elneren.wukong.client.weapon;

import com.elneren.wukong.weapon.Heavy;
import com.elneren.wukong.weapon.StaffWeaponItem;
import com.elneren.wukong.weapon.Stance;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * World-space staff: drawn along the line its current attack or charge takes, stretched to that
 * line's length and thickness.
 *
 * When the item model provides separate end and shaft pieces and the line is long enough, the two
 * ends are drawn at their own size and only the shaft between them is stretched. Lines with two or
 * more points also get a layered glow along them.
 */
@Mod.EventBusSubscriber(modid = "wukong", value = Dist.CLIENT)
public final class StaffWorldRenderer {

    /** The model is 3 blocks long along its local Y axis; the piece transforms reference that. */
    public static final float MODEL_LENGTH = 3.0F;

    /** One end piece as a fraction of the whole model's length. */
    public static final float END_FRACTION = 29.0F / 120.0F;

    /** Lines longer than this many model lengths are drawn with separate end pieces. */
    private static final float SPLIT_OVER = 1.15F;

    /* glow colour by charge points */
    private static final int[] FIRE = {0, 0, 0xFFB830, 0xFF9420, 0xFF6E10};
    /**
     * Mixed 30% into the core colour to make the innermost, brightest beam in fire().
     */
    private static final int WHITE = 0xFFFFFF;

    /**
     * Read through piece() while staff() draws: 0 whole, 1 end, 2 shaft, 3 tip. Every path through
     * staff() sets it back to 0, and its first model lookup relies on that.
     */
    private static float piece;

    private StaffWorldRenderer() {
    }

    /** @param from tail (held end) in world space; @param to tip (striking end) in world space. */
    public record Line(Vec3 from, Vec3 to, float thickness, int points) {
        public Vec3 along() {
            // Normalised direction from tail to tip. staff() does not use it; it derives its own
            // direction from the span after ruling out spans under 0.05.
            return to.m_82546_(from).m_82541_();
        }

        public double length() {
            // Straight-line distance between the two ends.
            return to.m_82554_(from);
        }
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        // Drawing only at the after-entities stage means each staff is drawn once per frame,
        // alongside entities.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }
        var mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        float pt = event.getPartialTick();
        // The camera position is subtracted from every line end below, so all vertices go in
        // camera-relative.
        var cam = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        // Tracks whether anything was queued, so the buffer source is flushed only when needed.
        boolean drew = false;

        for (Player player : mc.f_91073_.m_6907_()) {
            var held = player.m_21205_();
            if (!(held.m_41720_() instanceof StaffWeaponItem) || player.m_20145_()) {
                continue;
            }
            // Squared-distance check: players more than 96 blocks from the camera are skipped.
            if (player.m_20318_(pt).m_82557_(cam) > 96 * 96) {
                continue;
            }
            Line line = line(player, pt);
            if (line == null) {
                continue;
            }
            Vec3 a = line.from().m_82546_(cam);
            Vec3 b = line.to().m_82546_(cam);

            staff(pose, buffers, player, held, a, b, line.thickness());
            // The glow needs at least two points. Its time is game time plus the partial tick, so
            // the pulse moves smoothly between ticks.
            if (line.points() >= 2) {
                fire(pose, buffers, a, b, line.points(), line.thickness(),
                        mc.f_91073_.m_46467_() + pt);
            }
            drew = true;
        }
        if (drew) {
            buffers.m_109911_();
        }
    }

    /* ---- the staff's line ---- */

    @Nullable
    public static Line line(Player player, float pt) {
        // An active heavy attack takes precedence over a charge, and each is resolved by stance.
        // Returns null when the item is not a staff, when the heavy attack's age reaches 9, or
        // when no attack or charge is under way. Seen from inside, it also returns null for the
        // smash swing and the smash and thrust charges.
        if (!(player.m_21205_().m_41720_() instanceof StaffWeaponItem)) {
            return null;
        }
        // The name inTheAir holds the seenFromInside result. It drops exactly the cases that
        // fireLine() instead places before the eyes.
        boolean inTheAir = StaffClient.seenFromInside(player);

        StaffClient.Look heavy = StaffClient.heavy(player, pt);
        if (heavy != null) {
            float age = StaffClient.heavyAge(player, heavy, pt);
            if (age >= 9.0F) {
                return null;
            }
            return switch (StaffClient.heavyStance(heavy)) {
                case SMASH -> inTheAir ? null : smashSwing(player, heavy, age, pt);
                case PILLAR -> pillarSwing(player, heavy, age, pt);
                case THRUST -> thrust(player, heavy, age, pt);
            };
        }

        if (StaffClient.isCharging(player)) {
            // Charge points come from the player's focus plus the focus being charged.
            int points = StaffClient.points(player, StaffClient.focusOf(player)
                    + StaffClient.chargeFocus(player));
            return switch (StaffClient.stance(player)) {
                case SMASH -> inTheAir ? null : smashCharge(player, pt, points);
                case PILLAR -> perch(player, pt, points);
                case THRUST -> inTheAir ? null : thrustCharge(player, pt, points);
            };
        }
        return null;
    }

    /**
     * The line the glow follows, or null when there is none. Seen from inside, the smash swing and
     * the smash and thrust charges are placed in front of the eyes instead.
     */
    @Nullable
    public static Line fireLine(Player player, float pt) {
        // A world-space line takes precedence when there is one, but with fewer than two points it
        // gets no glow.
        Line held = line(player, pt);
        if (held != null) {
            return held.points() >= 2 ? held : null;
        }
        if (!StaffClient.seenFromInside(player)
                || !(player.m_21205_().m_41720_() instanceof StaffWeaponItem)) {
            return null;
        }
        Vec3 eye = player.m_20299_(pt);
        Vec3 forward = player.m_20252_(pt);
        // Yaw plus 90 degrees gives the horizontal right vector. side mirrors the sideways offsets
        // for a left main arm.
        Vec3 right = Vec3.m_82498_(0.0F, player.m_5675_(pt) + 90.0F);
        Vec3 up = new Vec3(0, 1, 0);
        float side = player.m_5737_() == HumanoidArm.RIGHT ? 1.0F : -1.0F;

        /* smash swing in first person: from the side of the view down and ahead */
        StaffClient.Look look = StaffClient.heavy(player, pt);
        if (look != null && StaffClient.heavyStance(look) == Stance.SMASH) {
            int points = StaffClient.heavyPoints(look);
            if (points < 2
                    || StaffClient.heavyAge(player, look, pt) >= 9.0F) {
                return null;
            }
            // travel ramps from 0 to 1 as age goes from 1 to 4. At age 2.5 it is 0.5, which puts
            // the tip 0.1 to the side, 2.25 ahead and 0.325 below the eyes.
            float travel = Mth.m_14036_((StaffClient.heavyAge(player, look, pt) - 1.0F) / 3.0F,
                    0.0F, 1.0F);
            Vec3 a = eye.m_82549_(right.m_82490_(0.45 * side)).m_82549_(forward.m_82490_(1.2))
                    .m_82549_(up.m_82490_(-0.3));
            Vec3 b = eye.m_82549_(right.m_82490_(Mth.m_14139_(travel, -0.1, 0.3) * side))
                    .m_82549_(forward.m_82490_(Mth.m_14139_(travel, 1.7, 2.8)))
                    .m_82549_(up.m_82490_(Mth.m_14139_(travel, 0.55, -1.2)));
            return new Line(a, b, 1.0F, points);
        }
        if (!StaffClient.isCharging(player)) {
            return null;
        }
        int points = StaffClient.points(player,
                StaffClient.focusOf(player) + StaffClient.chargeFocus(player));
        if (points < 2) {
            return null;
        }
        float charge = Mth.m_14036_((player.m_21252_() + pt) / 12.0F, 0.0F, 1.0F);
        return switch (StaffClient.stance(player)) {
            case SMASH -> {
                Vec3 a = eye.m_82549_(right.m_82490_(0.5 * side)).m_82549_(forward.m_82490_(1.15))
                        .m_82549_(up.m_82490_(-0.25));
                Vec3 b = eye.m_82549_(right.m_82490_(-0.2 * side)).m_82549_(forward.m_82490_(1.5))
                        .m_82549_(up.m_82490_(0.45 + 0.1 * charge));
                yield new Line(a, b, 1.0F, points);
            }
            case THRUST -> {
                Vec3 top = eye.m_82549_(right.m_82490_(0.35 * side))
                        .m_82549_(forward.m_82490_(1.0 - 0.2 * charge))
                        .m_82549_(up.m_82490_(-0.4));
                yield new Line(top, top.m_82549_(forward.m_82490_(1.8)).m_82549_(up.m_82490_(-0.1)),
                        1.0F, points);
            }
            // Pillar charges get no eye-level glow line.
            default -> null;
        };
    }

    /** Between the two hands, in front of the body on the main-arm side. */
    static Vec3 hands(Player player, float pt) {
        // Uses yaw alone, so the point ignores pitch. For a 1.8-tall player the hands sit about
        // 1.12 above the feet, 0.35 ahead and 0.18 toward the main arm.
        Vec3 forward = Vec3.m_82498_(0.0F, player.m_5675_(pt));
        Vec3 right = Vec3.m_82498_(0.0F, player.m_5675_(pt) + 90.0F);
        float side = player.m_5737_() == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        return player.m_20318_(pt).m_82520_(0.0, player.m_20206_() * 0.62, 0.0)
                .m_82549_(forward.m_82490_(0.35)).m_82549_(right.m_82490_(0.18 * side));
    }

    private static Vec3 pitched(Vec3 horizontal, float degrees) {
        // Expects a horizontal unit vector, and the result stays unit length. 90 degrees points
        // straight up; above 90 the horizontal part flips, so 125 leans back over the head.
        return horizontal.m_82490_(Math.cos(Math.toRadians(degrees)))
                .m_82520_(0.0, Math.sin(Math.toRadians(degrees)), 0.0);
    }

    private static Line smashCharge(Player player, float pt, int points) {
        float charge = Mth.m_14036_((player.m_21252_() + pt) / 12.0F, 0.0F, 1.0F);
        Vec3 hands = hands(player, pt).m_82520_(0.0, 0.25, 0.0);
        Vec3 lift = Vec3.m_82498_(0.0F, player.m_5675_(pt));
        // Elevation rises from 112 to 125 degrees as the charge fills, raising the staff back
        // overhead. Once full, a sine sway of up to 1.2 degrees keeps it moving.
        float elevation = Mth.m_14179_(charge, 112.0F, 125.0F);
        if (charge >= 1.0F) {
            elevation += Mth.m_14031_((player.f_19797_ + pt) * 2.1F) * 1.2F;   // held ready
        }
        Vec3 along = pitched(lift, elevation);
        // Two points give 2.4 blocks, and each point above two adds 0.4, so three points give 2.8.
        // Thickness adds 0.08 per point past one, so three points give 1.16.
        double length = points >= 3 ? 2.4 + 0.4 * (points - 2) : 2.4;
        // The tail sits 0.45 behind the hands and the tip length - 0.45 ahead, so the whole line
        // measures exactly length.
        return new Line(hands.m_82546_(along.m_82490_(0.45)),
                hands.m_82549_(along.m_82490_(length - 0.45)), 1.0F + 0.08F * Math.max(0, points - 1), points);
    }

    /** Swings from overhead down to the spot the smash lands on. */
    private static Line smashSwing(Player player, StaffClient.Look look, float age, float pt) {
        int points = StaffClient.heavyPoints(look);
        Vec3 hands = hands(player, pt).m_82520_(0.0, 0.25, 0.0);
        Vec3 lift = Vec3.m_82498_(0.0F, player.m_5675_(pt));

        /* where the staff points at impact: down at the spot the smash will land */
        double ahead = Heavy.smashStrikeAhead(points);
        // Ground is either the player's y or 0.6 below it. The aim point is 0.05 above that
        // ground, at the strike distance ahead.
        double ground = player.m_20096_() ? player.m_20186_() : player.m_20186_() - 0.6;
        Vec3 aim = player.m_20318_(pt).m_82549_(lift.m_82490_(ahead));
        Vec3 toGround = new Vec3(aim.f_82479_, ground + 0.05, aim.f_82481_).m_82546_(hands);
        // The angle to the landing spot is negated, so a target below the hands gives a negative
        // elevation and the swing ends tilted down toward it.
        float impact = (float) -Math.toDegrees(Math.atan2(-toGround.f_82480_,
                Math.sqrt(toGround.f_82479_ * toGround.f_82479_ + toGround.f_82481_ * toGround.f_82481_)));

        // Smoothstep over age 1 to 4. Before age 1 the staff holds overhead at 125 degrees; at age
        // 2.5, t is 0.5 and the elevation is halfway to the impact angle.
        float t = Mth.m_14036_((age - 1.0F) / 3.0F, 0.0F, 1.0F);
        t = t * t * (3.0F - 2.0F * t);
        float elevation = Mth.m_14179_(t, 125.0F, impact);
        Vec3 along = pitched(lift, elevation);
        double length = Heavy.smashLength(points, toGround.m_82553_());
        // Three points give 1 + 0.3 + 0.15 = 1.45, because the extra 0.15 starts at three points.
        float thickness = 1.0F + 0.1F * points + (points >= 3 ? 0.15F : 0.0F);
        return new Line(hands.m_82546_(along.m_82490_(0.45)),
                hands.m_82549_(along.m_82490_(length - 0.45)), thickness, points);
    }

    private static Line thrustCharge(Player player, float pt, int points) {
        float charge = Mth.m_14036_((player.m_21252_() + pt) / 12.0F, 0.0F, 1.0F);
        // Looking down is capped at 10 degrees and then halved, so the thrust tilts down at most 5
        // degrees. Looking up is not capped by this min.
        float pitch = Math.min(10.0F, player.m_5686_(pt));
        Vec3 along = Vec3.m_82498_(pitch * 0.5F, player.m_5675_(pt));
        // The line slides back by up to 0.35 as the charge fills. It always spans 2.5 blocks: 0.9
        // behind the hands and 1.6 ahead.
        Vec3 hands = hands(player, pt).m_82520_(0.0, -0.15, 0.0).m_82546_(along.m_82490_(0.35 * charge));
        return new Line(hands.m_82546_(along.m_82490_(0.9)),
                hands.m_82549_(along.m_82490_(1.6)), 1.0F, points);
    }

    private static Line perch(Player player, float pt, int points) {
        Vec3 at = player.m_20318_(pt);
        // The tail stands 0.05 below the perch base and the tip 0.35 above the player's position,
        // 0.18 ahead, so the staff stands upright beneath the player.
        double top = StaffClient.perchBase(player);
        if (Double.isNaN(top)) {
            top = at.f_82480_ - 1.0;   // no perch base known: one block down
        }
        Vec3 ahead = Vec3.m_82498_(0.0F, player.m_5675_(pt));
        Vec3 tip = at.m_82549_(ahead.m_82490_(0.18));
        return new Line(new Vec3(tip.f_82479_, top - 0.05, tip.f_82481_),
                tip.m_82520_(0.0, 0.35, 0.0), 1.0F, points);
    }

    private static Line pillarSwing(Player player, StaffClient.Look look, float age, float pt) {
        int points = StaffClient.heavyPoints(look);
        Vec3 base = hands(player, pt);
        Vec3 sight = Vec3.m_82498_(0.0F, player.m_5675_(pt));
        // Seen from inside, the base moves 0.5 forward, 0.45 toward the main arm and 0.2 down.
        if (StaffClient.seenFromInside(player)) {
            Vec3 side = Vec3.m_82498_(0.0F, player.m_5675_(pt) + 90.0F);
            base = base.m_82549_(sight.m_82490_(0.5))
                    .m_82549_(side.m_82490_(player.m_5737_() == HumanoidArm.RIGHT ? 0.45 : -0.45))
                    .m_82520_(0.0, -0.2, 0.0);
        }
        /* aim at the ground ahead, at the stance's reach */
        double ahead = Heavy.reach(Stance.PILLAR, points);
        // With no perch base known, the ground is taken as 2 below the player.
        double ground = Double.isNaN(StaffClient.perchBase(player)) ? player.m_20186_() - 2.0
                : StaffClient.perchBase(player);
        Vec3 aim = player.m_20318_(pt).m_82549_(sight.m_82490_(ahead));
        aim = new Vec3(aim.f_82479_, ground + 0.1, aim.f_82481_);
        Vec3 toGround = aim.m_82546_(base);
        // The staff is at least 2.4 long; otherwise it reaches 0.3 past the aim point.
        double reach = Math.max(2.4, toGround.m_82553_() + 0.3);
        // The angle is positive when the aim is below the base. The slam runs toward its negative,
        // so the swing ends pointing down.
        float impact = (float) Math.toDegrees(Math.atan2(-toGround.f_82480_,
                Math.sqrt(toGround.f_82479_ * toGround.f_82479_ + toGround.f_82481_ * toGround.f_82481_)));
        // raise takes the staff from 45 to 95 degrees over age 0 to 1.5. After that, slam eases in
        // quadratically over three more units; at age 3 it is 0.25, a quarter of the way down from
        // 95.
        float raise = Mth.m_14036_(age / 1.5F, 0.0F, 1.0F);
        float slam = Mth.m_14036_((age - 1.5F) / 3.0F, 0.0F, 1.0F);
        slam *= slam;
        /* raised first, then slammed down to the ground */
        float elevation = age < 1.5F
                ? Mth.m_14179_(raise, 45.0F, 95.0F)
                : Mth.m_14179_(slam, 95.0F, -impact);
        Vec3 lift = pitched(sight, elevation);
        return new Line(base.m_82546_(lift.m_82490_(0.6)),
                base.m_82549_(lift.m_82490_(reach - 0.6)), 1.0F + 0.12F * points, points);
    }

    private static Line thrust(Player player, StaffClient.Look look, float age, float pt) {
        int points = StaffClient.heavyPoints(look);
        Vec3 along = player.m_20252_(pt);
        Vec3 hands = hands(player, pt).m_82520_(0.0, 0.15, 0.0);
        double reach = Heavy.reach(Stance.THRUST, points);
        // The length extends from 1.6 to reach + 0.4 over age 0 to 2 and holds. It then retracts
        // to 1.6 between age 5 and 8.5, and is halfway back at age 6.75.
        float out = Mth.m_14036_(age / 2.0F, 0.0F, 1.0F);
        float back = Mth.m_14036_((age - 5.0F) / 3.5F, 0.0F, 1.0F);
        double length = Mth.m_14139_(out, 1.6, reach + 0.4);
        length = Mth.m_14139_(back, length, 1.6);
        return new Line(hands.m_82546_(along.m_82490_(0.7)), hands.m_82549_(along.m_82490_(length - 0.7)),
                1.0F + 0.1F * points, points);
    }

    /* ---- the model itself ---- */

    public static void staff(PoseStack pose, MultiBufferSource buffers, Player holder,
                             ItemStack stack, Vec3 aWorld, Vec3 bWorld, float thickness) {
        // Both ends are camera-relative. A short line, or an item whose piece lookups give the
        // whole model, gets one model stretched over the whole span. Otherwise the end and tip
        // pieces are drawn at their own size and the shaft fills the gap.
        Vec3 span = bWorld.m_82546_(aWorld);
        double length = span.m_82553_();
        if (length < 0.05) {
            return;
        }
        Vec3 along = span.m_82490_(1.0 / length);
        var mc = Minecraft.m_91087_();

        // Adding the camera position back gives the world-space midpoint, used only to sample
        // light there.
        Vec3 centre = aWorld.m_82549_(span.m_82490_(0.5)).m_82549_(mc.f_91063_.m_109153_().m_90583_());
        int light = LevelRenderer.m_109541_(mc.f_91073_, BlockPos.m_274446_(centre));
        ItemRenderer items = mc.m_91291_();

        /* each piece value may resolve to its own model; identical models mean the pack has no
         * separate pieces */
        BakedModel whole = items.m_174264_(stack, mc.f_91073_, null, 0);
        piece = 1.0F;
        BakedModel end = items.m_174264_(stack, mc.f_91073_, null, 0);
        piece = 2.0F;
        BakedModel shaft = items.m_174264_(stack, mc.f_91073_, null, 0);
        piece = 3.0F;
        BakedModel tip = items.m_174264_(stack, mc.f_91073_, null, 0);
        /* without a tip model of its own, the far end reuses the end piece */
        float tipPiece = tip != whole && tip != end && tip != shaft ? 3.0F : 1.0F;
        piece = 0.0F;

        // At thickness 1 an end piece is 3 × 29/120 ≈ 0.725 long. Splitting also needs the line
        // longer than 3.45 and longer than two ends plus 0.5; at thickness 1 that second bound is
        // only 1.95, so 3.45 decides.
        float endLength = MODEL_LENGTH * END_FRACTION * thickness;
        boolean splits = end != whole && shaft != whole && length > MODEL_LENGTH * SPLIT_OVER
                && length > 2.0 * endLength + 0.5;

        if (!splits) {
            stretched(pose, buffers, holder, stack, aWorld, along, length, thickness, light);
            return;
        }
        piece = 1.0F;
        pose.m_85836_();
        pose.m_85837_(aWorld.f_82479_, aWorld.f_82480_, aWorld.f_82481_);
        // Rotates model +Y onto the line direction. The uniform scale keeps the end piece
        // undistorted.
        pose.m_252781_(new Quaternionf().rotationTo(0.0F, 1.0F, 0.0F,
                (float) along.f_82479_, (float) along.f_82480_, (float) along.f_82481_));
        pose.m_85841_(thickness, thickness, thickness);
        // Shifts half a model length along the line in scaled units, which is 1.5 × thickness from
        // the anchor.
        pose.m_252880_(0.0F, MODEL_LENGTH * 0.5F, 0.0F);
        items.m_269128_(stack, ItemDisplayContext.NONE, light, OverlayTexture.f_118083_,
                pose, buffers, mc.f_91073_, holder.m_19879_());
        pose.m_85849_();

        /* the far end: flipped half a turn so it points back along the staff */
        piece = tipPiece;
        pose.m_85836_();
        pose.m_85837_(bWorld.f_82479_, bWorld.f_82480_, bWorld.f_82481_);
        pose.m_252781_(new Quaternionf().rotationTo(0.0F, 1.0F, 0.0F,
                (float) along.f_82479_, (float) along.f_82480_, (float) along.f_82481_));
        pose.m_85841_(thickness, thickness, thickness);
        pose.m_252781_(Axis.f_252529_.m_252977_(180.0F));
        // After the flip, this shift runs from the tip back toward the tail.
        pose.m_252880_(0.0F, MODEL_LENGTH * 0.5F, 0.0F);
        items.m_269128_(stack, ItemDisplayContext.NONE, light, OverlayTexture.f_118083_,
                pose, buffers, mc.f_91073_, holder.m_19879_());
        pose.m_85849_();

        piece = 2.0F;
        // The shaft starts one end length in from the tail and is two end lengths shorter, so it
        // stops where the tip piece begins.
        stretched(pose, buffers, holder, stack, aWorld.m_82549_(along.m_82490_(endLength)), along,
                length - 2.0 * endLength, thickness, light);
        // Reset so that piece() reads 0 outside this method.
        piece = 0.0F;
    }

    /** One middle piece, stretched evenly along its line. `piece` must already be set. */
    private static void stretched(PoseStack pose, MultiBufferSource buffers, Player holder,
                                  ItemStack stack, Vec3 at, Vec3 along, double length,
                                  float thickness, int light) {
        pose.m_85836_();
        pose.m_85837_(at.f_82479_, at.f_82480_, at.f_82481_);
        pose.m_252781_(new Quaternionf().rotationTo(0.0F, 1.0F, 0.0F,
                (float) along.f_82479_, (float) along.f_82480_, (float) along.f_82481_));
        // Y is scaled by length / 3, so the 1.5-unit shift becomes length / 2. For a 6-block line
        // the scale is 2 and the model's origin sits 3 blocks along, at the midpoint.
        pose.m_85841_(thickness, (float) length / MODEL_LENGTH, thickness);
        pose.m_252880_(0.0F, MODEL_LENGTH * 0.5F, 0.0F);
        Minecraft.m_91087_().m_91291_().m_269128_(stack,
                ItemDisplayContext.NONE, light, OverlayTexture.f_118083_, pose, buffers,
                Minecraft.m_91087_().f_91073_, holder.m_19879_());
        pose.m_85849_();
    }

    /** Which piece is being drawn right now: 0 whole, 1 end, 2 shaft, 3 tip. */
    public static float piece() {
        return piece;
    }

    /* ---- the wisp ---- */

    /** Layered beams rather than anything shaped like the staff. */
    static void fire(PoseStack pose, MultiBufferSource buffers, Vec3 a, Vec3 b, int points,
                     float thickness, float time) {
        // Points are clamped to 2..4, so the first two colour entries are never read and five or
        // more points use the last one.
        int core = FIRE[Math.max(2, Math.min(4, points))];
        // The product of two sines lies in -1..1, so pulse stays between 0.72 and 1.0.
        float pulse = 0.86F + 0.14F * Mth.m_14031_(time * 1.9F) * Mth.m_14031_(time * 0.7F + 1.3F);
        float intensity = points >= 4 ? 1.15F : points >= 3 ? 1.0F : 0.8F;
        // Thickness counts only up to 1.3. Three points at thickness 1.45 give a radius of (0.15 +
        // 0.045) × 1.3 ≈ 0.254.
        float radius = (0.15F + 0.045F * (points - 2)) * Math.min(thickness, 1.3F);
        Matrix4f pose4 = pose.m_85850_().m_252922_();
        VertexConsumer beams = buffers.m_6299_(RenderType.m_110502_());
        // Three passes share one buffer: a wide faint outer layer, a middle layer, and a narrow
        // core lightened toward white. Each pass is narrower and more opaque than the last.
        beam(pose4, beams, a, b, radius * 2.6F, core, 0.11F * pulse * intensity);
        beam(pose4, beams, a, b, radius * 1.3F, core, 0.26F * pulse * intensity);
        beam(pose4, beams, a, b, radius * 0.45F, mix(core, WHITE, 0.3F), 0.42F * pulse * intensity);
    }

    private static void beam(Matrix4f pose, VertexConsumer buffer, Vec3 a, Vec3 b,
                             float width, int rgb, float alpha) {
        Vec3 along = b.m_82546_(a);
        // Skips lines shorter than 0.001, which have no direction to build the sides from.
        if (along.m_82556_() < 1.0e-6) {
            return;
        }
        along = along.m_82541_();
        // A nearly vertical line uses X as the helper axis, because crossing it with an almost
        // parallel Y would give a near-zero side vector.
        Vec3 up = Math.abs(along.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 sideA = along.m_82537_(up).m_82541_();
        Vec3 sideB = along.m_82537_(sideA).m_82541_();
        // Two flat strips crossed at right angles let the beam read as solid from any direction.
        for (Vec3 side : new Vec3[]{sideA, sideB}) {
            Vec3 off = side.m_82490_(width * 0.5);
            quad(pose, buffer, a.m_82546_(off), a.m_82549_(off), b.m_82549_(off), b.m_82546_(off), rgb, alpha);
        }
    }

    private static void quad(Matrix4f pose, VertexConsumer buffer, Vec3 p0, Vec3 p1, Vec3 p2,
                             Vec3 p3, int rgb, float alpha) {
        float r = ((rgb >> 16) & 0xFF) / 255.0F;
        float g = ((rgb >> 8) & 0xFF) / 255.0F;
        float b = (rgb & 0xFF) / 255.0F;
        // Each quad is sent forwards and then in reverse, so both windings are emitted and the
        // strip shows from either face.
        for (Vec3 p : new Vec3[]{p0, p1, p2, p3, p3, p2, p1, p0}) {
            buffer.m_252986_(pose, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                    .m_85950_(r, g, b, alpha).m_5752_();
        }
    }

    private static int mix(int a, int b, float t) {
        // Per-channel linear blend, truncated to an integer: a channel of 184 mixed 0.3 toward 255
        // gives 205.
        int r = (int) (((a >> 16) & 255) * (1 - t) + ((b >> 16) & 255) * t);
        int g = (int) (((a >> 8) & 255) * (1 - t) + ((b >> 8) & 255) * t);
        int c = (int) ((a & 255) * (1 - t) + (b & 255) * t);
        return (r << 16) | (g << 8) | c;
    }
}
