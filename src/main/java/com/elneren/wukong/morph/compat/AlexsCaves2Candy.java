/*
 * Server-side abilities and per-tick behaviour for the player forms built from the Alex's Caves
 * candy creatures. AlexsCaves2State holds each form's counters, targets and timers, and
 * AlexsCaves2Looks flags such as 256 and 512 hold the pose the player shows. Ability methods such
 * as spin, lunge, gumball, charge, fish, hex and steal set up that state or schedule work through
 * state.after. Each returns 0 on its refusal paths and a positive tick count otherwise. tick then
 * advances whichever phase the state marks as active, and strike handles plain melee hits. reset
 * removes the speed modifier, drops the held fish and kills remaining minions when a form ends.
 */
package com.elneren.wukong.morph.compat;

import com.github.alexmodguy.alexscaves.AlexsCaves;
import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.alexmodguy.alexscaves.server.entity.ai.GingerbreadManStealGoal;
import com.github.alexmodguy.alexscaves.server.entity.item.GumballEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.SpinningPeppermintEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.SugarStaffHexEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.CandicornEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.CaniacEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.CaramelCubeEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GingerbreadManEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GumWormEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GumbeeperEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GummyBearEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.LicowitchEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.SweetishFishEntity;
import com.github.alexmodguy.alexscaves.server.entity.util.GummyColors;
import com.github.alexmodguy.alexscaves.server.entity.util.PossessedByLicowitch;
import com.github.alexmodguy.alexscaves.server.item.ACItemRegistry;
import com.github.alexmodguy.alexscaves.server.message.WorldEventMessage;
import com.github.alexmodguy.alexscaves.server.misc.ACMath;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.elneren.wukong.morph.MorphTools;

import java.util.Locale;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;

/** The Alex's Caves candy creatures (caniac, gumbeeper, candicorn, caramel cube, gum worm,
 *  gummy bear, gingerbread man, licowitch) and their abilities. These hang off the main
 *  {@link AlexsCaves2Compat}; this class owns the per-form bookkeeping they need. */
final class AlexsCaves2Candy {

    /** The candicorn charge modifier's stable id, so a re-instated charge won't stack. */
    private static final UUID CHARGE_SPEED = UUID.fromString("5d0c2a7e-91b4-4c3f-8e6a-2b7d14c9f0a3");

    // -- Caniac: spinning arms ----------------------------------------------------------------

    /** Toggle the spinning arms on or off. */
    static int spin(ServerPlayer player, AlexsCaves2State state) {
        // Each call flips the mode. Turning it on zeroes the wind-up speed and clears secondArm,
        // so only the right arm turns until it has passed half a turn again. Turning it off leaves
        // the angles as they are.
        state.spinning = !state.spinning;
        if (state.spinning) {
            state.spinSpeed = 0;
            state.secondArm = false;
        }
        final boolean on = state.spinning;
        // The flag is copied into a local so the lambda stores the value chosen at this toggle;
        // look flag 256 then mirrors the spinning mode.
        AlexsCaves2Compat.look(player, look -> AlexsCaves2Looks.with(look, 256, on));
        return 10;
    }

    /** Wind up the arms and saw nearby enemies as each arm comes round. */
    private static void spinTick(ServerPlayer player, LivingEntity caniac, AlexsCaves2State state) {
        // The speed ramps up by 5 each tick and stops at 30, so starting from 0 it reads 5, 10,
        // 15, 20, 25 and then 30 on the sixth tick.
        state.spinSpeed = Math.min(30, state.spinSpeed + 5);
        // The post-decrement lets the sound play only once the counter has gone below zero, and
        // the counter is then rearmed to a random 5 to 14 ticks.
        if (state.swingSoundIn-- < 0) {
            state.swingSoundIn = 5 + player.m_217043_().m_188503_(10);
            AlexsCaves2Compat.sound(player, ACSoundRegistry.CANIAC_SWING, 1.0F, AlexsCaves2Compat.pitch(player));
        }
        state.rightArm += state.spinSpeed;
        // The left arm joins once the right arm is past 180 within a turn. If the right arm starts
        // at 0, it sums 5, 15, 30, 50, 75, 105, 135, 165 and reaches 195 on the ninth tick, which
        // sets secondArm. Nothing here clears secondArm again.
        if (state.rightArm % 360.0F > 180.0F) {
            state.secondArm = true;
        }
        if (state.secondArm) {
            state.leftArm += state.spinSpeed;
        }
        // Damage comes from the creature's attack attribute, not the player's, so the form's own
        // stats decide how hard the arms hit.
        final float damage = (float) caniac.m_21133_(Attributes.f_22281_);
        // Each arm's angle, passed through Mth.m_14177_ and taken modulo 180, must exceed 75. This
        // can hold on several ticks in a row, so both arms may sweep in the same tick.
        if (Mth.m_14177_(state.leftArm) % 180.0F > 75.0F) {
            armSwing(player, true, damage);
        }
        if (Mth.m_14177_(state.rightArm) % 180.0F > 75.0F) {
            armSwing(player, false, damage);
        }
    }

    /** One arm sweep: hits everything around the arm's reach, sometimes harder. */
    private static void armSwing(ServerPlayer player, boolean leftSide, float damage) {
        // There is a 10% crit chance: damage 6 becomes 9, and knockback rises from 0.1 to 1.0.
        final boolean crit = player.m_217043_().m_188501_() < 0.1F;
        final float blow = crit ? damage * 1.5F : damage;
        final double knockback = crit ? 1.0 : 0.1;
        // The arm point sits 0.75 to the left or right, 1 block up and 1.25 forward, rotated by
        // the player's yaw in radians, so it follows the way the player faces.
        final Vec3 arm = player.m_20182_().m_82549_(
                new Vec3(leftSide ? 0.75 : -0.75, 1.0, 1.25).m_82524_(-player.m_146908_() * ((float) Math.PI / 180F)));
        // The search uses a 1-block box around the arm point. It leaves out other caniacs, and any
        // player for whom either of the two flag checks m_7500_ or m_5833_ is true.
        for (final LivingEntity near : player.m_9236_().m_6443_(LivingEntity.class, new AABB(arm, arm).m_82400_(1.0),
                e -> MorphTools.canHit(player, e) && !(e instanceof CaniacEntity)
                        && (!(e instanceof Player other) || (!other.m_7500_() && !other.m_5833_())))) {
            // A second distance cap of 3.15 from the player limits reach even inside the box.
            // Knockback applies only when MorphTools.hurt reports the hit landed.
            if (near.m_20270_(player) < 3.15F && MorphTools.hurt(player, near, blow)) {
                AlexsCaves2Compat.push(near, knockback, player.m_20185_() - near.m_20185_(),
                        player.m_20189_() - near.m_20189_());
            }
        }
    }

    /** Start a lunge at the targeted foe within 12 blocks. */
    static int lunge(ServerPlayer player, AlexsCaves2State state) {
        // The lunge needs a target within 12 blocks. Without one it returns 0 and leaves the lunge
        // state untouched.
        final LivingEntity target = MorphTools.target(player, 12.0);
        if (target == null) {
            return 0;
        }
        // lunge set to 0 starts the sequence, and tick treats any negative value as idle.
        // lungeMotion is zeroed so the first leap frame carries no leftover motion from an earlier
        // lunge.
        state.lunge = 0;
        state.lungeTarget = target;
        state.lungeMotion = Vec3.f_82478_;
        return CaniacEntity.ANIMATION_LUNGE.getDuration();
    }

    /** Drive the lunge frame by frame: the leap toward the target, then pulling it in and striking. */
    private static void lungeTick(ServerPlayer player, AlexsCaves2State state) {
        // The post-increment reads the current frame and advances the counter, so the first call
        // handles frame 0.
        final int tick = state.lunge++;
        final LivingEntity target = state.lungeTarget;
        // The attack sound plays on frame 10, just before the leap frames 11 to 13.
        if (tick == 10) {
            AlexsCaves2Compat.sound(player, ACSoundRegistry.CANIAC_ATTACK, 1.0F, AlexsCaves2Compat.pitch(player));
        }
        // With no valid target (dead, or in another level), frames still advance so the lunge
        // times out and clears below.
        if (target != null && target.m_6084_() && target.m_9236_() == player.m_9236_()) {
            final double distance = player.m_20270_(target);
            // From frame 16 on, a target within 10 is pulled in each frame. Its velocity keeps 30%
            // of its own and adds 10% of the offset toward the player.
            if (tick > 15) {
                if (distance < 10.0) {
                    target.m_20256_(target.m_20184_().m_82490_(0.3)
                            .m_82549_(player.m_20182_().m_82546_(target.m_20182_()).m_82490_(0.1)));
                    // The two flags f_19812_ and f_19864_ are set after each velocity change, here
                    // on the target and below on the player.
                    target.f_19812_ = true;
                    target.f_19864_ = true;
                    // The strike window is frames 20 to 22. The target must pass the player's
                    // m_142582_ check and be closer than 3.5, so up to three 3-damage hits can
                    // land.
                    if (tick > 19 && tick <= 22 && player.m_142582_(target) && distance < 3.5) {
                        MorphTools.hurt(player, target, 3.0F);
                    }
                }
            } else if (tick > 10 && tick <= 13) {
                final Vec3 toward = target.m_20182_().m_82546_(player.m_20182_()).m_82541_();
                state.lungeMotion = new Vec3(state.lungeMotion.f_82479_ * 0.91, (state.lungeMotion.f_82480_ - 0.08) * 0.98,
                        state.lungeMotion.f_82481_ * 0.91)
                        .m_82549_(toward.m_82490_(1.3)).m_82520_(0.0, 0.35, 0.0);
                player.m_20256_(state.lungeMotion);
                player.f_19812_ = true;
                player.f_19864_ = true;
            }
        }
        // This end check runs after the increment, so the last frame handled is duration minus 1.
        // Resetting to -1 also drops the target reference.
        if (state.lunge >= CaniacEntity.ANIMATION_LUNGE.getDuration()) {
            state.lunge = -1;
            state.lungeTarget = null;
        }
    }

    // -- Gumbeeper: gumball launcher ---------------------------------------------------------

    /** Fire a gumball at the foe in sight, or three spread ones when charged. Six shots empty the
     *  launcher; a charged volley only uses one up now and then. */
    static int gumball(ServerPlayer player, LivingEntity gumbeeper) {
        // The look value doubles as storage: AlexsCaves2Looks.number holds how many shots the
        // launcher has used.
        final int look = MorphTools.look(player);
        final int used = AlexsCaves2Looks.number(look);
        // At 6 used shots the launcher is empty. It fires nothing, shows a hint and returns 0 with
        // no state changed.
        if (used >= 6) {
            MorphTools.hint(player, "ac_gumbeeper_empty");
            return 0;
        }
        final boolean charged = AlexsCaves2Looks.is(look, 256);
        final ServerLevel level = player.m_284548_();
        final float yaw = player.m_146908_() * ((float) Math.PI / 180F);
        // The muzzle sits 0.3 up and 0.4 forward of the player's position, rotated by yaw.
        final Vec3 from = new Vec3(0.0, 0.3, 0.4).m_82524_(-yaw).m_82549_(player.m_20182_());
        // aim at the target in sight, else wherever the gaze lands
        final LivingEntity target = AlexsCaves2Compat.inSight(player, 16.0);
        // A target in sight within 16 is aimed at 0.6 of its height; otherwise the aim point is
        // where the gaze lands within 32.
        final Vec3 aim = target != null
                ? new Vec3(target.m_20185_(), target.m_20227_(0.6), target.m_20189_())
                : MorphTools.aimPoint(player, 32.0);
        // A charged launcher, shown by look flag 256, adds 2 damage and fires three balls instead
        // of one.
        final float damage = (float) gumbeeper.m_21133_(Attributes.f_22281_) + (charged ? 2.0F : 0.0F);
        final int shots = charged ? 3 : 1;
        AlexsCaves2Compat.sound(player, ACSoundRegistry.GUMBALL_LAUNCH, 1.0F, AlexsCaves2Compat.pitch(player));
        for (int i = 0; i < shots; i++) {
            final GumballEntity ball = new GumballEntity(level, player);
            ball.m_146884_(from);
            Vec3 at = aim;
            // For three shots, shots / 2 is 1, so ball 1 flies at the aim point and balls 0 and 2
            // aim 3 blocks to either side along the player's yaw.
            if (charged && i != shots / 2) {
                at = at.m_82549_(new Vec3(i < shots / 2 ? 3.0 : -3.0, 0.0, 0.0).m_82524_(-yaw));
            }
            final double dx = at.f_82479_ - from.f_82479_;
            final double dy = at.f_82480_ - from.f_82480_;
            final double dz = at.f_82481_ - from.f_82481_;
            // The vertical aim is lifted by 20% of the horizontal distance to arc the shot: 10
            // blocks away adds 2 to dy. Spread is 14 minus four times the value from
            // level.m_46791_().m_19028_().
            ball.m_6686_(dx, dy + Math.sqrt(dx * dx + dz * dz) * 0.2, dz, 1.2F, 14 - level.m_46791_().m_19028_() * 4);
            level.m_7967_(ball);
            // Bounce limit and damage are set on each ball right after it is added to the level.
            if (charged) {
                ball.setMaximumBounces(10);
            }
            ball.setDamage(damage);
        }
        MorphTools.sound(player, SoundEvents.f_11773_, 1.0F, player.m_217043_().m_188501_() * 0.4F + 0.8F);
        // An uncharged shot always uses up one of the six. A charged volley does so only when the
        // roll is under 0.33.
        if (!charged || player.m_217043_().m_188501_() < 0.33F) {
            AlexsCaves2Compat.look(player, before -> AlexsCaves2Looks.withNumber(before, used + 1));
        }
        return 20;
    }

    /** After a short delay, burst into a spray of gumballs. A charged gumbeeper fires more of them,
     *  bouncing and harder. */
    static int burst(ServerPlayer player, LivingEntity gumbeeper, AlexsCaves2State state) {
        // Everything runs after a 20-tick delay, so the charged flag, damage and position are read
        // when the burst fires, not when it is triggered.
        state.after(20, () -> {
            final ServerLevel level = player.m_284548_();
            final RandomSource random = player.m_217043_();
            final boolean charged = AlexsCaves2Looks.is(MorphTools.look(player), 256);
            final float damage = (float) gumbeeper.m_21133_(Attributes.f_22281_) + (charged ? 2.0F : 0.0F);
            // Uncharged gives 15 to 19 balls; charged gives 30 to 34.
            final int count = (charged ? 30 : 15) + random.m_188503_(5);
            for (int i = 0; i < count; i++) {
                final GumballEntity ball = new GumballEntity(level, player);
                // The height is 0.7 to 1.2 above the player's feet. x and z come from
                // player.m_20208_(0.3) and player.m_20262_(0.3).
                ball.m_146884_(new Vec3(player.m_20208_(0.3), player.m_20186_() + 0.7 + random.m_188501_() * 0.5F,
                        player.m_20262_(0.3)));
                // The raw y component runs from -0.25 to 0.75, so most balls head upward. The
                // direction is normalised and then scaled to a speed of 0.75 to 1.0.
                ball.m_20256_(new Vec3(random.m_188501_() - 0.5F, random.m_188501_() - 0.25F,
                        random.m_188501_() - 0.5F).m_82541_()
                        .m_82490_(random.m_188501_() * 0.25F + 0.75F));
                level.m_7967_(ball);
                if (charged) {
                    ball.setMaximumBounces(10);
                }
                ball.setDamage(damage);
            }
            AlexsCaves2Compat.sound(player, ACSoundRegistry.GUMBEEPER_EXPLODE, 1.0F,
                    AlexsCaves2Compat.pitch(player));
        });
        return 100;
    }

    // -- Candicorn: charge & leap ------------------------------------------------------------

    /** Charge forward, ramming everything in the way. The charge ends when its timer runs out, when
     *  the player stands still for a while, or when they run into a wall. */
    static int charge(ServerPlayer player, AlexsCaves2State state) {
        // The charge lasts at most 100 ticks, counted down in chargeTick. lastPos gives the first
        // stillness check a baseline.
        state.charge = 100;
        state.chargeStill = 0;
        state.lastPos = player.m_20182_();
        AlexsCaves2Compat.look(player, look -> AlexsCaves2Looks.with(look, 256, true));
        // The speed boost is applied at once and lifted again by stopCharge or reset.
        chargeSpeed(player, true);
        AlexsCaves2Compat.sound(player, ACSoundRegistry.CANDICORN_CHARGE_START, 1.0F,
                AlexsCaves2Compat.pitch(player));
        return 200;
    }

    /**
     * Runs each tick while charge is above 0. It rams everything near the horn, then checks the
     * end conditions: timer out, stood still too long, or pressed into a wall.
     */
    private static void chargeTick(ServerPlayer player, AlexsCaves2State state) {
        state.charge--;
        // The horn point is 1 block ahead of the player along the facing direction.
        final Vec3 horn = player.m_20182_().m_82549_(AlexsCaves2Compat.facing(player, 1.0));
        // The search uses a 3.5-block box around the player. It leaves out other candicorns and
        // any entity for which e.m_20365_(player) is true.
        for (final LivingEntity near : player.m_9236_().m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(3.5),
                e -> MorphTools.canHit(player, e) && !(e instanceof CandicornEntity) && !e.m_20365_(player))) {
            // The value from near.m_20238_(horn) is compared against 7.0 here and then used in the
            // damage.
            final float distance = (float) near.m_20238_(horn);
            if (distance < 7.0F) {
                // Damage falls as the value rises: 0 gives 14 and 3 gives 11. Inside the cutoff it
                // never drops below 7.
                MorphTools.hurt(player, near, 7.0F + (7.0F - distance));
                AlexsCaves2Compat.push(near, 2.0, horn.f_82479_ - near.m_20185_(), horn.f_82481_ - near.m_20189_());
            }
        }
        // Only horizontal travel since the last tick counts. Under 0.1 adds to the still counter,
        // and any real movement resets it.
        final double moved = player.m_20182_().m_82546_(state.lastPos).m_165924_();
        state.lastPos = player.m_20182_();
        state.chargeStill = moved < 0.1 ? state.chargeStill + 1 : 0;
        // The charge ends on the 21st straight still tick, when the timer reaches 0, or when
        // touchingWall reports a wall.
        if (state.charge <= 0 || state.chargeStill > 20 || touchingWall(player)) {
            stopCharge(player, state);
        }
    }

    /** Wind the charge down: drop the speed and the charging pose. */
    private static void stopCharge(ServerPlayer player, AlexsCaves2State state) {
        // Zeroing charge stops tick from calling chargeTick even when the charge ended early on a
        // wall or stillness.
        state.charge = 0;
        AlexsCaves2Compat.look(player, look -> AlexsCaves2Looks.with(look, 256, false));
        chargeSpeed(player, false);
    }

    /** Add or lift the candicorn's charge speed boost. */
    private static void chargeSpeed(ServerPlayer player, boolean on) {
        // A player without this attribute instance is left alone.
        final AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed == null) {
            return;
        }
        // The modifier is always removed by its fixed id first, so turning the boost on twice
        // still leaves only one copy.
        speed.m_22120_(CHARGE_SPEED);
        if (on) {
            // MULTIPLY_TOTAL at 0.5 multiplies the final speed by 1.5, so 0.1 becomes 0.15.
            speed.m_22118_(new AttributeModifier(CHARGE_SPEED, "Wukong: candicorn charge", 0.5,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    /** True when the player's body is pressed into a solid wall. */
    private static boolean touchingWall(Player player) {
        // The box is the player's width plus 0.1, reaching 0.05 past each side, so a block right
        // beside the body is caught.
        final float width = player.m_20205_() + 0.1F;
        // The box is only 1.0E-6 tall and centred on player.m_146892_(), so only blocks crossing
        // that one level are tested.
        final AABB box = AABB.m_165882_(player.m_146892_(), width, 1.0E-6, width);
        return BlockPos.m_121921_(box).anyMatch(pos -> {
            final BlockState block = player.m_9236_().m_8055_(pos);
            // A block counts when it passes both state checks and its shape, moved to the block's
            // position, overlaps the box under BooleanOp.f_82689_.
            return !block.m_60795_() && block.m_60828_(player.m_9236_(), pos) && Shapes.m_83157_(
                    block.m_60812_(player.m_9236_(), pos).m_83216_(pos.m_123341_(), pos.m_123342_(),
                            pos.m_123343_()),
                    Shapes.m_83064_(box), BooleanOp.f_82689_);
        });
    }

    /** Hop up and forward from the ground. */
    static int candicornLeap(ServerPlayer player) {
        // Refused with a hint and 0 when the m_20096_ check fails; no motion is added.
        if (!player.m_20096_()) {
            MorphTools.hint(player, "need_ground");
            return 0;
        }
        // Adds one block of facing direction plus 1.2 upward to the current velocity, rather than
        // replacing it.
        player.m_20256_(player.m_20184_().m_82549_(AlexsCaves2Compat.facing(player, 1.0)).m_82520_(0.0, 1.2, 0.0));
        player.f_19864_ = true;
        return 20;
    }

    // -- Gum worm: leaping & chomping ---------------------------------------------------------

    /** Leap toward the foe in sight, or the aimed point, biting on the way. */
    static int gumWormLeap(ServerPlayer player, AlexsCaves2State state) {
        // A living target found now is followed; otherwise the leap heads for a fixed point. Both
        // look up to 48 blocks.
        final LivingEntity target = AlexsCaves2Compat.inSight(player, 48.0);
        state.gumLeapTarget = target;
        state.gumLeapAt = target != null ? target.m_20182_() : MorphTools.aimPoint(player, 48.0);
        state.gumLeap = 0;
        // Each leap gets its own random rise length of 15 to 22 ticks and height factor of 0.2 to
        // 0.4.
        state.gumLeapMax = 15 + player.m_217043_().m_188503_(8);
        state.gumLeapHeight = 0.2F + player.m_217043_().m_188501_() * 0.2F;
        AlexsCaves2Compat.look(player, look -> AlexsCaves2Looks.with(look, 256, true));
        AlexsCaves2Compat.sound(player, ACSoundRegistry.GUM_WORM_DIG_STOP, 3.0F, AlexsCaves2Compat.pitch(player));
        return 100;
    }

    /** Drive the gum worm's leap: an arc up and over toward the mark, biting what it passes; the
     *  leap ends on landing, in water, or after a time limit. Hitting the target ends the rise. */
    private static void gumLeapTick(ServerPlayer player, LivingEntity worm, AlexsCaves2State state) {
        final LivingEntity target = state.gumLeapTarget;
        // The rise phase lasts while the counter is below gumLeapMax. The goal is the live
        // target's current position, or the stored point once the target is gone.
        if (state.gumLeap < state.gumLeapMax) {
            state.gumLeap++;
            final Vec3 at = target != null && target.m_6084_() ? target.m_20182_() : state.gumLeapAt;
            // Upward push shrinks linearly to 0 over the rise. With max 20 and height 0.3, tick 1
            // gives 0.95 × 8 × 0.3 = 2.28, and tick 20 gives 0.
            final float up = (1.0F - (float) state.gumLeap / state.gumLeapMax) * 8.0F * state.gumLeapHeight;
            // Velocity keeps only 10% of its old value and adds 10% of the remaining offset, so
            // the path keeps bending toward the mark.
            player.m_20256_(player.m_20184_().m_82490_(0.1)
                    .m_82549_(at.m_82546_(player.m_20182_()).m_82490_(0.1))
                    .m_82520_(0.0, up, 0.0));
            player.f_19864_ = true;
            player.m_183634_();
        } else if (player.m_20096_() || player.m_20069_() || ++state.gumLeap > state.gumLeapMax + 200) {
            state.gumLeap = -1;
            state.gumLeapTarget = null;
            AlexsCaves2Compat.look(player, look -> AlexsCaves2Looks.with(look, 256, false));
            return;
        }
        // Biting with reach 3 happens on every leap tick, rising or falling. Hitting the main
        // target jumps the counter to gumLeapMax so the next tick starts the fall phase.
        if (mouthBite(player, worm, state, 3.0, target)) {
            state.gumLeap = Math.max(state.gumLeap, state.gumLeapMax);
        }
    }

    /** Hold the mouth open for a while, biting anything that comes close. */
    static int chomp(ServerPlayer player, AlexsCaves2State state) {
        // mouthOpen counts down in tick, which bites with reach 1 each tick and clears look flag
        // 512 when it reaches 0.
        state.mouthOpen = 40;
        AlexsCaves2Compat.look(player, look -> AlexsCaves2Looks.with(look, 512, true));
        attackNoise(player, state);
        return 40;
    }

    /** One gum-worm bite: hit each body within reach of the mouth.
     *  Returns whether the given main target was among them. */
    private static boolean mouthBite(ServerPlayer player, LivingEntity worm, AlexsCaves2State state, double reach,
            @Nullable LivingEntity main) {
        // Damage comes from the worm creature's attack attribute.
        final float damage = (float) worm.m_21133_(Attributes.f_22281_);
        boolean hitMain = false;
        // Leaves out other gum worms and any player for whom m_7500_ or m_5833_ is true.
        for (final LivingEntity near : player.m_9236_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(reach),
                e -> MorphTools.canHit(player, e) && !(e instanceof GumWormEntity)
                        && (!(e instanceof Player other) || (!other.m_7500_() && !other.m_5833_())))) {
            if (MorphTools.hurt(player, near, damage)) {
                AlexsCaves2Compat.push(near, 2.0, player.m_20185_() - near.m_20185_(),
                        player.m_20189_() - near.m_20189_());
            }
            // The main target is marked as hit even if MorphTools.hurt returned false, as long as
            // it was inside the reach box.
            if (near == main) {
                hitMain = true;
            }
        }
        // With main null, as in the chomp tick, this never plays the noise.
        if (hitMain) {
            attackNoise(player, state);
        }
        return hitMain;
    }

    /** The attack noise, at most once every 70 ticks. */
    private static void attackNoise(ServerPlayer player, AlexsCaves2State state) {
        // attackNoiseWait is counted down once per tick in tick, so the sound repeats no sooner
        // than 70 ticks apart.
        if (state.attackNoiseWait <= 0) {
            AlexsCaves2Compat.sound(player, ACSoundRegistry.GUM_WORM_ATTACK, 3.0F, AlexsCaves2Compat.pitch(player));
            state.attackNoiseWait = 70;
        }
    }

    // -- Gummy bear: fishing ------------------------------------------------------------------

    /** Leap at a sweetish fish of the bear's colour in sight; one caught close enough is carried
     *  ({@link #holdFish}). */
    static int fish(ServerPlayer player, AlexsCaves2State state) {
        // Only one fish can be held at a time. holdFish clears heldFish when the fish is let go.
        if (state.heldFish != null) {
            return 0; // already holding one
        }
        // the bear only hunts its own colour
        final GummyColors colour = colourOf(player);
        // The search reaches only 5 blocks and accepts only living sweetish fish whose gummy
        // colour matches colourOf(player).
        final LivingEntity fish = AlexsCaves2Compat.inSight(player, 5.0,
                e -> e instanceof SweetishFishEntity sweetish
                        && sweetish.getGummyColor() == colour && e.m_6084_());
        if (fish == null) {
            // The hint gets the colour's translation key, made from the enum name in lower case
            // under Locale.ROOT, so the result does not depend on the server locale.
            MorphTools.hint(player, "ac_gummy_bear_fish",
                    Component.m_237115_("color.minecraft." + colour.name().toLowerCase(Locale.ROOT)));
            return 0;
        }
        // Nine callbacks are scheduled, one for each tick from 16 to 24. Each captures its own
        // tick number as at, because the loop variable itself cannot be captured.
        for (int tick = 16; tick <= 24; tick++) {
            final int at = tick;
            state.after(tick, () -> {
                // Every callback first stops if the fish has died or one is already held, so after
                // a catch the remaining callbacks do nothing.
                if (!fish.m_6084_() || state.heldFish != null) {
                    return;
                }
                // Tick 16 adds the 0.3 upward hop. Ticks 16 to 20 also steer toward the fish.
                if (at == 16) {
                    player.m_20256_(player.m_20184_().m_82520_(0.0, 0.3, 0.0));
                }
                // The offset is normalised only when longer than 1, so a near fish gets a gentler
                // nudge. Either way it is scaled by 0.3.
                if (at <= 20) {
                    final Vec3 toward = fish.m_20182_().m_82546_(player.m_20182_());
                    player.m_20256_(player.m_20184_()
                            .m_82549_((toward.m_82553_() > 1.0 ? toward.m_82541_() : toward).m_82490_(0.3)));
                    player.f_19864_ = true;
                }
                // A catch counts from tick 17 on, within 1.5 blocks. It sets heldFish, which tick
                // then passes to holdFish, and raises look flag 256.
                if (at > 16 && fish.m_20270_(player) < 1.5F) {
                    state.heldFish = fish;
                    AlexsCaves2Compat.look(player, look -> AlexsCaves2Looks.with(look, 256, true));
                }
            });
        }
        return GummyBearEntity.ANIMATION_FISH.getDuration();
    }

    /** The gummy colour a player's bear hunts, derived from the UUID rather than stored. */
    static GummyColors colourOf(Player player) {
        // Index comes from AlexsCaves2Looks.variety over the player's UUID and the enum length, so
        // a given player always gets the same colour.
        final GummyColors[] colours = GummyColors.values();
        return colours[AlexsCaves2Looks.variety(player.m_20148_(), colours.length)];
    }

    /** Carry the held fish in front of the player, now and then biting it; let go when it dies,
     *  leaves the level or falls too far behind. */
    private static void holdFish(ServerPlayer player, AlexsCaves2State state) {
        final LivingEntity fish = state.heldFish;
        // The fish is let go when it is null or dead, in another level, or 10 or more blocks away.
        // Look flag 256 is then cleared.
        if (fish == null || !fish.m_6084_() || fish.m_9236_() != player.m_9236_() || fish.m_20270_(player) >= 10.0F) {
            state.heldFish = null;
            AlexsCaves2Compat.look(player, look -> AlexsCaves2Looks.with(look, 256, false));
            return;
        }
        // The paws point is 0.25 above and 0.5 ahead of player.m_146892_(), rotated by yaw.
        final Vec3 paws = player.m_146892_().m_82549_(new Vec3(0.0, 0.25, 0.5)
                .m_82524_(-player.m_146908_() * ((float) Math.PI / 180F)));
        // Velocity is set to the full gap, so the fish closes it within a single tick.
        fish.m_20256_(paws.m_82546_(fish.m_20182_()));
        fish.f_19812_ = true;
        fish.m_183634_();
        // All four rotation setters are given 0 each tick while the fish is held.
        fish.m_146922_(0.0F);
        fish.m_5618_(0.0F);
        fish.m_5616_(0.0F);
        fish.m_146926_(0.0F);
        fish.m_20301_(40); // top up its air while out of water
        // Every 15th player tick, a coin flip chooses a 0 or 1 damage bite.
        if (player.f_19797_ % 15 == 0) {
            MorphTools.hurt(player, fish, player.m_217043_().m_188499_() ? 0.0F : 1.0F);
        }
    }

    // -- Licowitch: spells --------------------------------------------------------------------

    /** Cast three peppermints from the staff toward the foe in sight, either spinning or straight. */
    static int peppermints(ServerPlayer player, AlexsCaves2State state) {
        // busyUntil covers the spell animation, and eatTick will not start a meal before it.
        state.busyUntil = state.age + LicowitchEntity.ANIMATION_SPELL_0.getDuration();
        // The cast fires 18 ticks later. Target, spinning mode and staff position are all chosen
        // then.
        state.after(18, () -> {
            final ServerLevel level = player.m_284548_();
            final boolean spinning = player.m_217043_().m_188499_();
            final LivingEntity target = AlexsCaves2Compat.inSight(player, 10.0);
            // With a target, yaw comes from the x and z offsets via Mth.m_14136_, converted to
            // degrees and negated; otherwise the player's own yaw is used.
            final float yaw = target == null ? player.m_146908_()
                    : -(float) (Mth.m_14136_(target.m_20185_() - player.m_20185_(),
                            target.m_20189_() - player.m_20189_()) * (180F / (float) Math.PI));
            // The staff point sits 0.18 toward the arm picked by m_5737_, and 1.625 up and
            // forward, rotated by yaw.
            final Vec3 staff = player.m_20182_().m_82549_(new Vec3(
                    player.m_5737_() == HumanoidArm.LEFT ? 0.18 : -0.18, 1.625, 1.625)
                    .m_82524_(-player.m_146908_() * ((float) Math.PI / 180F)));
            // Three mints are created. An entity type that returns null is skipped without failing
            // the rest.
            for (int i = 0; i < 3; i++) {
                final SpinningPeppermintEntity mint =
                        ACEntityRegistry.SPINNING_PEPPERMINT.get().m_20615_(level);
                if (mint != null) {
                    mint.m_146884_(staff);
                    mint.setStraight(!spinning);
                    // Headings fan out by 30 degrees: i = 0, 1 and 2 give -30, 0 and +30 around
                    // 180 + yaw.
                    mint.m_146922_(180.0F + yaw + (i - 1) * 30);
                    mint.setSpinSpeed(spinning ? 12.0F : 8.0F);
                    mint.setSpinRadius(3.5F);
                    mint.setOwner(player);
                    // Start angles of 0, 120 and 240 space the three mints evenly around the spin
                    // circle.
                    mint.setStartAngle(i * 120.0F);
                    level.m_7967_(mint);
                }
            }
            AlexsCaves2Compat.sound(player, ACSoundRegistry.LICOWITCH_CAST_PEPPERMINT, 0.3F,
                    0.9F + player.m_217043_().m_188501_() * 0.2F);
        });
        return 80;
    }

    /** Rise up and cast: either summon a possessed minion near the target, or send a sugar hex
     *  along the ground toward it. */
    static int hex(ServerPlayer player, LivingEntity witch, AlexsCaves2State state) {
        // Needs an actual LicowitchEntity, since the summon step calls its
        // createRandomPossessedMob.
        if (!(witch instanceof LicowitchEntity licowitch)) {
            return 0;
        }
        // The player is busy for the whole spell animation, and one movement callback is scheduled
        // for each of its ticks, at delays 1 to length.
        final int length = LicowitchEntity.ANIMATION_SPELL_1.getDuration();
        state.busyUntil = state.age + length;
        // Yaw is fixed here, so the backward drift keeps its direction for the whole spell even if
        // the player turns.
        final float yaw = player.m_146908_() * ((float) Math.PI / 180F);
        for (int tick = 0; tick < length; tick++) {
            final int at = tick;
            state.after(tick + 1, () -> {
                // rise, hang, then settle
                final float up = at < 10 ? 0.2F : (at > 40 ? -0.2F : 0.0F);
                final double back = at > 40 ? 0.0 : 0.1;
                // Velocity is replaced, not added to, so each tick's motion is exactly this value.
                player.m_20256_(new Vec3(0.0, up, 0.0).m_82549_(new Vec3(0.0, 0.0, -back).m_82524_(-yaw)));
                player.f_19864_ = true;
                player.m_183634_();
            });
        }
        // The spell lands at tick 36, while the player is hanging.
        state.after(36, () -> {
            final ServerLevel level = player.m_284548_();
            // target and minions are judged at the moment of the cast
            final LivingEntity target = AlexsCaves2Compat.inSight(player, 16.0);
            // Dead minions are pruned first, so the cap of 3 counts only living ones.
            state.summoned.removeIf(mob -> !mob.m_6084_());
            // A minion is tried only below the cap and on a coin flip. Otherwise, or when no spot
            // is found, the code falls through to the hex.
            final boolean minion = state.summoned.size() < 3 && player.m_217043_().m_188499_();
            if (minion) {
                // Spots are searched within 10 blocks of the target, or of the player when no
                // target is in sight.
                final Vec3 spot = summonSpot(player, target != null ? target : player, 10);
                if (spot != null) {
                    final Mob summoned = licowitch.createRandomPossessedMob();
                    summoned.m_6518_(level, level.m_6436_(BlockPos.m_274446_(spot)),
                            MobSpawnType.MOB_SUMMONED, null, null);
                    // Minions that implement PossessedByLicowitch record the player's entity id.
                    if (summoned instanceof PossessedByLicowitch possessed) {
                        possessed.setPossessedByLicowitchId(player.m_19879_());
                    }
                    summoned.m_146884_(spot);
                    level.m_7967_(summoned);
                    // Each minion is enlisted for the player and tracked in state.summoned, which
                    // reset uses to kill any still alive.
                    MorphTools.enlist(player, summoned);
                    state.summoned.add(summoned);
                    // Sends event 7 to all clients at the spot, with each coordinate cast to int.
                    AlexsCaves.sendMSGToAll(new WorldEventMessage(7,
                            (int) spot.f_82479_, (int) spot.f_82480_, (int) spot.f_82481_));
                    AlexsCaves2Compat.sound(player, ACSoundRegistry.LICOWITCH_CAST_SUMMON, 0.3F,
                            0.9F + player.m_217043_().m_188501_() * 0.2F);
                    // A successful summon returns here, so a cast never both summons and sends a
                    // hex.
                    return;
                }
            }
            // Ground below the player's m_146892_() point is where the hex starts. The target's
            // ground height, or the aim point's, sets its y.
            final Vec3 ground = ACMath.getGroundBelowPosition(level, player.m_146892_());
            final Vec3 there = ACMath.getGroundBelowPosition(level,
                    target != null ? target.m_146892_() : MorphTools.aimPoint(player, 16.0));
            final SugarStaffHexEntity hex = ACEntityRegistry.SUGAR_STAFF_HEX.get().m_20615_(level);
            if (hex != null) {
                hex.setOwner(player);
                // The hex starts at the player's ground x and z but at the destination's ground y.
                hex.m_6034_(ground.f_82479_, there.f_82480_, ground.f_82481_);
                // Velocity is a quarter of the horizontal offset with y zeroed: an offset of (8,
                // 3, -4) gives (2, 0, -1).
                hex.m_20256_(there.m_82546_(ground).m_82542_(0.25, 0.0, 0.25));
                level.m_7967_(hex);
                AlexsCaves2Compat.sound(player, ACSoundRegistry.LICOWITCH_CAST_HEX, 0.3F,
                        0.9F + player.m_217043_().m_188501_() * 0.2F);
            }
        });
        return 200;
    }

    /** A random ground spot near {@code around} that it can see, or null if none is found. */
    @Nullable
    private static Vec3 summonSpot(ServerPlayer player, LivingEntity around, int range) {
        // Up to 15 random tries are made, and the first spot that passes the sight check wins.
        final RandomSource random = player.m_217043_();
        for (int i = 0; i < 15; i++) {
            // Horizontal offsets are random between -range and range - 1, which is -10 to 9 for
            // range 10. The height starts m_20192_() plus 0 to 3 above.
            final Vec3 high = around.m_20182_().m_82520_(
                    random.m_188503_(range * 2) - range, around.m_20192_() + random.m_188503_(4),
                    random.m_188503_(range * 2) - range);
            final Vec3 ground = ACMath.getGroundBelowPosition(around.m_9236_(), high);
            // The ray runs from around's m_146892_() point to 1 block above the ground spot,
            // against block colliders only, ignoring fluids.
            final BlockHitResult sight = around.m_9236_().m_45547_(new ClipContext(around.m_146892_(),
                    ground.m_82520_(0.0, 1.0, 0.0), ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, around));
            if (sight.m_6662_() == HitResult.Type.MISS) {
                return ground;
            }
        }
        // Null after 15 failed tries, and hex then sends a sugar hex instead.
        return null;
    }

    /** Throw a hunger potion at the foe in sight, or straight ahead. */
    static int hungerPotion(ServerPlayer player, AlexsCaves2State state) {
        // busyUntil covers the throw animation, so eatTick waits out the throw.
        state.busyUntil = state.age + LicowitchEntity.ANIMATION_SWING_RIGHT.getDuration();
        // The throw happens 6 ticks later, and the target is chosen then.
        state.after(6, () -> {
            final ServerLevel level = player.m_284548_();
            final ThrownPotion potion = new ThrownPotion(level, player);
            potion.m_37446_(LicowitchEntity.hungerPotion.m_41777_());
            final LivingEntity target = AlexsCaves2Compat.inSight(player, 10.0);
            if (target != null) {
                // The potion leads the target by one tick of its x and z velocity, aims at its
                // m_20188_() height minus 1.1, and arcs up by 20% of the horizontal distance.
                final Vec3 moving = target.m_20184_();
                final double dx = target.m_20185_() + moving.f_82479_ - player.m_20185_();
                final double dy = target.m_20188_() - 1.1 - player.m_20186_();
                final double dz = target.m_20189_() + moving.f_82481_ - player.m_20189_();
                potion.m_6686_(dx, dy + Math.sqrt(dx * dx + dz * dz) * 0.2, dz, 0.75F, 8.0F);
            } else {
                // With no target, the potion is thrown along the player's rotation, with -20 added
                // to the pitch, at the same speed and spread.
                potion.m_37251_(player, player.m_146909_(), player.m_146908_(), -20.0F, 0.75F, 8.0F);
            }
            MorphTools.sound(player, SoundEvents.f_12553_, 1.0F, 0.8F + player.m_217043_().m_188501_() * 0.4F);
            level.m_7967_(potion);
        });
        return 100;
    }

    /** While hurt and idle, now and then start eating, which heals 5 health partway through. */
    private static void eatTick(ServerPlayer player, AlexsCaves2State state) {
        // eatWait runs down every tick, including during a meal, so the 200-tick gap between
        // starts includes the meal itself.
        if (state.eatWait > 0) {
            state.eatWait--;
        }
        // eat at -1 means not eating; 0 or more counts meal ticks.
        if (state.eat >= 0) {
            final int tick = ++state.eat;
            // Chewing sounds play on every 4th tick from 12 to 88, at volume 0.5 or 1.0.
            if (tick > 10 && tick < 90 && tick % 4 == 0) {
                MorphTools.sound(player, SoundEvents.f_11912_, 0.5F + 0.5F * player.m_217043_().m_188503_(2),
                        AlexsCaves2Compat.pitch(player));
            }
            // The 5-point heal happens on tick 90 only; a meal stopped earlier by stopEating gives
            // nothing.
            if (tick == 90) {
                player.m_5634_(5.0F);
            }
            // The meal ends once its tick reaches the eat animation's duration.
            if (tick >= LicowitchEntity.ANIMATION_EAT.getDuration()) {
                stopEating(player, state);
            }
        } else if (player.m_21223_() < player.m_21233_() && state.age >= state.busyUntil
                && player.f_19797_ % 20 == 8 && state.eatWait == 0) {
            // A meal starts only while health is below max, busyUntil has passed, eatWait is 0,
            // and the player tick count modulo 20 is 8, which is once a second.
            state.eat = 0;
            state.eatWait = 200;
            AlexsCaves2Compat.look(player, look -> AlexsCaves2Looks.with(look, 256, true));
        }
    }

    /** Stop eating, if eating. */
    static void stopEating(ServerPlayer player, AlexsCaves2State state) {
        // Calling this while not eating changes nothing.
        if (state.eat >= 0) {
            state.eat = -1;
            AlexsCaves2Compat.look(player, look -> AlexsCaves2Looks.with(look, 256, false));
        }
    }

    // -- Gingerbread man: steal --------------------------------------------------------------

    /** Snatch one item from the stealable thing the player looks at and hand it across. */
    static int steal(ServerPlayer player, LivingEntity gingerbread, AlexsCaves2State state) {
        // Needs a GingerbreadManEntity, whose steal goal does the taking.
        if (!(gingerbread instanceof GingerbreadManEntity thief)) {
            return 0;
        }
        // Reach is the player's entity reach, and blocks cut the search short in lookedAt.
        final Entity victim = lookedAt(player, player.getEntityReach());
        // A living victim must also pass MorphTools.canHit. Non-living holders of a stealable
        // inventory are checked only for the inventory.
        if (victim == null || !GingerbreadManStealGoal.hasStealableInventory(victim)
                || (victim instanceof LivingEntity living && !MorphTools.canHit(player, living))) {
            MorphTools.hint(player, "ac_gingerbread_steal");
            return 0;
        }
        // The theft happens 8 ticks later and is skipped if the victim is no longer alive by then.
        state.after(8, () -> {
            if (!victim.m_6084_()) {
                return;
            }
            // A new steal goal is built just to take one stack from the victim.
            final ItemStack stolen = new GingerbreadManStealGoal(thief).stealOneFrom(victim);
            // The drop fallback runs only when the stolen stack passes the m_41619_ check and the
            // inventory add returns false.
            if (!stolen.m_41619_() && !player.m_150109_().m_36054_(stolen)) {
                // no room: drop it instead
                player.m_36176_(stolen, false);
            }
        });
        return 120;
    }

    /** The entity the player's gaze settles on within reach; the first solid block cuts the
     *  search short. */
    @Nullable
    private static Entity lookedAt(ServerPlayer player, double reach) {
        // end first lies a full reach along the view vector.
        final Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(reach));
        final BlockHitResult wall = player.m_9236_().m_45547_(
                new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // A block hit moves end to the hit location, so the entity search below stops at that
        // block.
        if (wall.m_6662_() != HitResult.Type.MISS) {
            end = wall.m_82450_(); // blocked: nothing beyond it is the target
        }
        // The entity search sweeps the player's box along the path, inflated by 1. The limit is
        // eye.m_82557_(end) from the possibly shortened end. It excludes the player itself and
        // entities flagged by m_5833_, and requires m_6087_.
        final EntityHitResult hit = ProjectileUtil.m_37287_(player, eye, end,
                player.m_20191_().m_82369_(end.m_82546_(eye)).m_82400_(1.0),
                e -> !e.m_5833_() && e.m_6087_() && e != player, eye.m_82557_(end));
        return hit == null ? null : hit.m_82443_();
    }

    // -- Gingerbread man: losing limbs --------------------------------------------------------

    /** Maybe lose a leg or arm when struck, sometimes dropping gingerbread crumbs; once a leg is
     *  gone, only arms can be lost. */
    static void loseLimb(ServerPlayer player) {
        // Each lost limb is a separate look flag taken from AlexsCaves2Looks.LOST_LIMBS.
        final int look = MorphTools.look(player);
        final RandomSource random = player.m_217043_();
        // Legs are at indices 2 and 3; bothLegs holds only while neither leg flag is set.
        final boolean bothLegs = !AlexsCaves2Looks.is(look, AlexsCaves2Looks.LOST_LIMBS[2])
                && !AlexsCaves2Looks.is(look, AlexsCaves2Looks.LOST_LIMBS[3]);
        int limb = -1;
        // With both legs, the odds are 1/2 a leg, 1/4 an arm and 1/4 nothing. Once a leg is gone,
        // the odds are 1/2 an arm and 1/2 nothing.
        if (bothLegs && random.m_188499_()) {
            limb = 2 + random.m_188503_(2); // a leg (2) or the other leg (3)
        } else if (random.m_188503_(2) == 0) {
            limb = random.m_188503_(2);     // an arm (0) or the other arm (1)
        }
        // Picking a limb that is already lost does nothing at all, so no crumbs drop either.
        if (limb < 0 || AlexsCaves2Looks.is(look, AlexsCaves2Looks.LOST_LIMBS[limb])) {
            return;
        }
        final int lost = AlexsCaves2Looks.LOST_LIMBS[limb];
        AlexsCaves2Compat.look(player, before -> AlexsCaves2Looks.with(before, lost, true));
        // Crumbs drop on a coin flip, only when a new limb was lost.
        if (random.m_188503_(2) == 0) {
            player.m_19983_(new ItemStack(ACItemRegistry.GINGERBREAD_CRUMBS.get()));
        }
    }

    // -- Strike dispatch / per-tick --------------------------------------------------------------

    /** Strike an enemy as the given living AC form. Returns whether the form has a strike at all. */
    static boolean strike(ServerPlayer player, LivingEntity creature, LivingEntity target, AlexsCaves2State state) {
        // Damage for every form comes from the creature's attack attribute.
        final float damage = (float) creature.m_21133_(Attributes.f_22281_);
        // The caniac uses the same 10% crit as armSwing: 1.5× damage and knockback of 1.0 instead
        // of 0.1.
        if (creature instanceof CaniacEntity) {
            AlexsCaves2Compat.sound(player, ACSoundRegistry.CANIAC_SWING, 1.0F, AlexsCaves2Compat.pitch(player));
            final boolean crit = player.m_217043_().m_188501_() < 0.1F;
            if (MorphTools.hurt(player, target, crit ? damage * 1.5F : damage)) {
                AlexsCaves2Compat.push(target, crit ? 1.0 : 0.1, player.m_20185_() - target.m_20185_(),
                        player.m_20189_() - target.m_20189_());
            }
        } else if (creature instanceof CandicornEntity) {
            if (MorphTools.hurt(player, target, damage)) {
                AlexsCaves2Compat.push(target, 0.6, player.m_20185_() - target.m_20185_(),
                        player.m_20189_() - target.m_20189_());
            }
        } else if (creature instanceof CaramelCubeEntity) {
            AlexsCaves2Compat.sound(player, ACSoundRegistry.CARAMEL_CUBE_ATTACK, 1.0F,
                    AlexsCaves2Compat.pitch(player));
            MorphTools.hurt(player, target, damage);
        } else if (creature instanceof GumWormEntity) {
            mouthBite(player, creature, state, 1.0, target);
        } else if (creature instanceof GummyBearEntity) {
            // one of two swipes, with a second hit shortly after if the target is still in reach
            final int blow = player.m_217043_().m_188503_(2);
            AlexsCaves2Compat.look(player, look -> AlexsCaves2Looks.withBlow(look, blow));
            MorphTools.hurt(player, target, damage);
            // The second hit needs the target alive, passing the player's m_142582_ check, and
            // closer than both widths plus 1.
            state.after(blow == 0 ? 12 : 10, () -> {
                if (target.m_6084_() && player.m_142582_(target)
                        && player.m_20270_(target) < player.m_20205_() + target.m_20205_() + 1.0F) {
                    MorphTools.hurt(player, target, damage);
                }
            });
        } else if (creature instanceof GingerbreadManEntity) {
            if (MorphTools.hurt(player, target, damage)) {
                AlexsCaves2Compat.sound(player, ACSoundRegistry.GINGERBREAD_MAN_ATTACK, 1.0F,
                        AlexsCaves2Compat.pitch(player));
            }
        } else {
            // Forms without a melee strike here return false so the caller can fall back.
            return false;
        }
        return true;
    }

    /** Per-tick consequences of the AC forms. */
    static void tick(ServerPlayer player, LivingEntity creature, AlexsCaves2State state) {
        // The attack-noise cooldown counts down for every form, not only the gum worm.
        if (state.attackNoiseWait > 0) {
            state.attackNoiseWait--;
        }
        if (creature instanceof CaniacEntity) {
            // A running lunge takes over from spinning; the arms pause until lunge returns to -1.
            if (state.lunge >= 0) {
                lungeTick(player, state);
            } else if (state.spinning) {
                spinTick(player, creature, state);
            }
        } else if (creature instanceof GumbeeperEntity) {
            // charged: heal slowly
            if (AlexsCaves2Looks.is(MorphTools.look(player), 256) && player.f_19797_ % 150 == 0) {
                // A charged gumbeeper, with flag 256, heals 1 point every 150 player ticks.
                player.m_5634_(1.0F);
            }
        } else if (creature instanceof CandicornEntity) {
            // chargeTick runs only while the timer is above 0, and stopCharge zeroes it.
            if (state.charge > 0) {
                chargeTick(player, state);
            }
        } else if (creature instanceof CaramelCubeEntity) {
            // The caramel cube runs its landing check every tick, because the check tracks the
            // jump across ticks.
            landingTick(player, creature, state);
        } else if (creature instanceof GumWormEntity) {
            if (state.gumLeap >= 0) {
                gumLeapTick(player, creature, state);
            }
            // While the mouth is open, the worm bites with reach 1 each tick with no main target,
            // so these bites never play the attack noise.
            if (state.mouthOpen > 0) {
                mouthBite(player, creature, state, 1.0, null);
                // Pre-decrement clears look flag 512 on the tick the counter reaches 0.
                if (--state.mouthOpen == 0) {
                    AlexsCaves2Compat.look(player, look -> AlexsCaves2Looks.with(look, 512, false));
                }
            }
        } else if (creature instanceof GummyBearEntity) {
            if (state.heldFish != null) {
                holdFish(player, state);
            }
        } else if (creature instanceof LicowitchEntity) {
            // The licowitch always runs its eating logic, which decides for itself whether to
            // start, continue or wait.
            eatTick(player, state);
        }
    }

    /** Caramel cube: landing after a jump hurts everything close by, with a short cooldown. */
    private static void landingTick(ServerPlayer player, LivingEntity cube, AlexsCaves2State state) {
        // Cooldown counts down whether or not a jump is in progress.
        if (state.landingWait > 0) {
            state.landingWait--;
        }
        // Nothing happens until state.jumped is set, and this method only ever clears it.
        if (!state.jumped) {
            return;
        }
        // Being off the ground marks the jump airborne. Only a later grounded tick after that
        // counts as a landing, so a jump flag raised while still standing does not trigger at
        // once.
        if (!player.m_20096_()) {
            state.airborne = true;
            return;
        }
        if (!state.airborne) {
            return;
        }
        // Both flags reset on landing even during cooldown, so one landing never fires twice.
        state.jumped = false;
        state.airborne = false;
        if (state.landingWait > 0) {
            return;
        }
        final float damage = (float) cube.m_21133_(Attributes.f_22281_);
        boolean struck = false;
        // Targets must be closer than both widths plus 0.25. The box, inflated by the player's
        // width plus 1, only narrows the candidates.
        for (final LivingEntity near : player.m_9236_().m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(player.m_20205_() + 1.0),
                e -> MorphTools.canHit(player, e)
                        && e.m_20270_(player) < player.m_20205_() + 0.25F + e.m_20205_())) {
            MorphTools.hurt(player, near, damage);
            struck = true;
        }
        // The 5-tick cooldown starts only when something was actually struck.
        if (struck) {
            state.landingWait = 5;
            AlexsCaves2Compat.sound(player, ACSoundRegistry.CARAMEL_CUBE_ATTACK, 1.0F,
                    AlexsCaves2Compat.pitch(player));
        }
    }

    /** Clear form leftovers as a form ends: the charge speed, the held fish and any minions. */
    static void reset(ServerPlayer player, AlexsCaves2State state) {
        // Lifting the charge speed runs whether or not a charge was active, since removal by id is
        // harmless when the modifier is absent.
        chargeSpeed(player, false);
        state.heldFish = null;
        // kill the licowitch's remaining minions
        for (final Mob summoned : state.summoned) {
            // Each living minion takes 300 damage from the source built by
            // m_269291_().m_269425_(), and the list is then emptied.
            if (summoned.m_6084_()) {
                summoned.m_6469_(summoned.m_269291_().m_269425_(), 300.0F);
            }
        }
        state.summoned.clear();
    }

    /**
     * The private constructor keeps this static holder from being instantiated.
     */
    private AlexsCaves2Candy() {
    }
}
