package com.elneren.wukong.spell.form.group1;

import com.elneren.wukong.spell.FormState;
import com.elneren.wukong.spell.form.FormHits;
import com.elneren.wukong.spell.form.FormLogic;
import com.elneren.wukong.spell.form.FormRuntime;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Shared helpers for the form implementations: facing, movement, hits, sounds and focus.
 */
public final class FormKit {

    /** Scale from a game multiplier to the mod's value. */
    public static final float GAME_TO_MOD = 0.93333334F;

    /**
     * Example: 30 gives 28 and 15 gives 14.
     */
    public static float game(float gameTicks) {
        return gameTicks * GAME_TO_MOD;
    }

    private FormKit() {
    }

    /** The player's yaw as a direction on the ground plane. */
    public static Vec3 flatLook(ServerPlayer player) {
        // Pitch is zero, so the result is flat and of unit length.
        return Vec3.m_82498_(0.0f, player.m_146908_());
    }

    public static float yawOf(Vec3 dir) {
        // Inverse of flatLook. (0,0,1) gives 0 degrees and (-1,0,0) gives 90.
        return (float) Math.toDegrees(Math.atan2(-dir.f_82479_, dir.f_82481_));
    }

    /**
     * The direction the caster is <em>heading</em>: the movement keys relative to the gaze,
     * flattened to the ground plane. With no keys held, {@code heading} is returned instead.
     *
     * @param forward forward axis: positive forward, negative backward
     * @param strafe  strafe axis: positive to the player's left, negative to the right
     */
    public static Vec3 keysWay(ServerPlayer player, float forward, float strafe, Vec3 heading) {
        Vec3 look = flatLook(player);
        // Minecraft's left on the ground plane.
        Vec3 left = new Vec3(look.f_82481_, 0.0, -look.f_82479_);
        Vec3 way = look.m_82490_(forward).m_82549_(left.m_82490_(strafe));
        // A length below 0.01 counts as no keys held. Normalising keeps diagonal input from being
        // faster.
        return way.m_82556_() < 1e-4 ? heading : way.m_82541_();
    }

    public static void push(ServerPlayer player, Vec3 velocity) {
        player.m_20256_(velocity);
        // Marks the velocity to be sent to the client, which moves players itself.
        player.f_19864_ = true;
    }

    /** Bring a runner to a stop along the ground plane, keeping gravity. */
    public static void stop(ServerPlayer player) {
        Vec3 v = player.m_20184_();
        // Only acts above 0.1 blocks per tick of horizontal speed, so a player already standing
        // still is not re-marked every tick.
        if (v.m_165925_() > 0.01) {
            player.m_20334_(0.0, v.f_82480_, 0.0);
            player.f_19864_ = true;
        }
    }

    /**
     * The nearest living foe ahead of the caster within range and within the cone of
     * {@code maxEdgeDeg} degrees around {@code way}, measured on the ground plane.
     */
    @Nullable
    public static LivingEntity foeAhead(ServerPlayer player, Vec3 way, double range, double maxEdgeDeg) {
        Vec3 origin = player.m_20182_();
        // Compared against the dot product of unit vectors, so way must be flat and of unit
        // length. 45 degrees gives about 0.707.
        double kos = Math.cos(Math.toRadians(maxEdgeDeg));
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        // The box reaches 4 blocks up and down. Range is then checked on the ground plane only.
        for (LivingEntity e : player.m_9236_().m_6443_(LivingEntity.class,
                player.m_20191_().m_82377_(range, 4.0, range),
                foe -> FormHits.foe(player, foe))) {
            Vec3 to = e.m_20182_().m_82546_(origin);
            Vec3 flat = new Vec3(to.f_82479_, 0.0, to.f_82481_);
            double d = flat.m_82553_();
            // The square box's corners lie beyond range and are dropped here.
            if (d > range) {
                continue;
            }
            // A foe closer than 0.3 has no reliable bearing and counts whatever its angle.
            if (d > 0.3 && flat.m_82541_().m_82526_(way) < kos) {
                continue;
            }
            if (d < bestD) {
                bestD = d;
                best = e;
            }
        }
        return best;
    }

    /** The furthest one may travel along {@code dir} before a wall, or the whole stride if none. */
    public static double clearAhead(ServerPlayer player, Vec3 from, Vec3 dir, double stride) {
        // The ray is cast 0.6 up and the result is cut 0.6 short of the hit, floored at zero. A
        // wall 2.0 away gives 1.4.
        Vec3 eye = from.m_82520_(0.0, 0.6, 0.0);
        BlockHitResult wall = player.m_9236_().m_45547_(new ClipContext(eye,
                eye.m_82549_(dir.m_82490_(stride)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (wall.m_6662_() != HitResult.Type.MISS) {
            return Math.max(0.0, eye.m_82554_(wall.m_82450_()) - 0.6);
        }
        return stride;
    }

    /**
     * Ground under a point: the highest free spot on a solid block from two above to six below it,
     * or {@code null} if there is none.
     */
    @Nullable
    public static Vec3 groundAt(ServerLevel level, Vec3 at) {
        // The +0.5 rounds the height to the nearest block: 64.4 and 63.6 both give base 64.
        BlockPos base = BlockPos.m_274561_(at.f_82479_, at.f_82480_ + 0.5, at.f_82481_);
        // Scanned from the top down, so the first match is the highest. The result's y is the
        // block's bottom, not the input y.
        for (int dy = 2; dy >= -6; dy--) {
            BlockPos feet = base.m_6630_(dy);
            BlockState under = level.m_8055_(feet.m_7495_());
            // Solid means a non-empty collision shape below and an empty one at the feet.
            if (!under.m_60812_(level, feet.m_7495_()).m_83281_()
                    && level.m_8055_(feet).m_60812_(level, feet).m_83281_()) {
                return new Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
            }
        }
        return null;
    }

    /** Damage the hostiles in an arc ahead; convenience over {@link FormHits#arc}. */
    public static int arc(ServerPlayer player, FormRuntime run, Vec3 dir, double range,
                          double maxEdge, float damage) {
        // Returns FormHits.arc's result with no per-hit action.
        return FormHits.arc(player, run, dir, range, maxEdge, damage, e -> {
        });
    }

    /** Damage the hostiles within reach of a segment; convenience over {@link FormHits#along}. */
    public static int along(ServerPlayer player, FormRuntime run, Vec3 a, Vec3 b, double reach, float damage) {
        return FormHits.along(player, run, a, b, reach, damage, e -> {
        });
    }

    public static void sound(ServerPlayer player, SoundEvent event, float volume, float pitch) {
        // A null player means the caster hears the sound too.
        player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                event, SoundSource.PLAYERS, volume, pitch);
    }

    public static void swing(ServerPlayer player, float pitch) {
        // Adds a random 0 to 0.15 to the pitch.
        sound(player, SoundEvents.f_12317_, 0.9f, pitch + player.m_217043_().m_188501_() * 0.15f);
    }

    /** Current focus, or zero outside a form. */
    public static float focus(ServerPlayer player) {
        FormState form = FormState.get(player);
        return form == null ? 0.0f : form.focus();
    }

    /** Set absolute focus — {@code addFocus} takes deltas. */
    public static void setFocus(ServerPlayer player, float target) {
        // The delta is taken from the focus read at this moment.
        FormLogic.addFocus(player, target - focus(player));
    }

    /** Re-show the form state to the player. */
    public static void refreshLook(ServerPlayer player) {
        FormLogic.show(player, -1, 0, 0, Float.NaN);
    }
}
