/*
 * Runs the server side of a charged staff attack in two phases. release reads the player's
 * StaffState, turns stored Focus plus charge into a point count, spends the Focus, records a
 * Pending blow due a few ticks later, moves the player and starts the item cooldown. land, reached
 * directly or through landNow, later turns that Pending into hits using the stance's own hit
 * shape, calling blow once per target, then plays the stance's effects and notifies the relic,
 * staff-effect and group hooks. The point count sets the delay, reach, radius, knockback, particle
 * counts and pitch. A pillar release also opens a fall-protection window in StaffState, which
 * tickSafeDrop or forgiveFall closes.
 */
package com.elneren.wukong.weapon;

import com.elneren.wukong.armor.groups.GroupA13;
import com.elneren.wukong.armor.groups.GroupA7;
import com.elneren.wukong.armor.groups.GroupA9;
import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.item.RuyiJinguBangItem;
import com.elneren.wukong.relic.RelicEffects;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Heavy staff attacks: charging, release, and the delayed landing of each
 * stance (SMASH, PILLAR, THRUST).
 */
public final class Heavy {

    /** Cooldown ticks added after every landing. */
    public static final int RECOVERY_TICKS = 14;

    /** Windup an uncharged release still has to wait out, less the ticks charged. */
    public static final int UNCHARGED_WINDUP = 6;
    /** Extra cooldown for an uncharged heavy attack. */
    public static final int UNCHARGED_RECOVERY = 20;

    /** How long after a pillar release fall damage is cleared, in ticks. */
    public static final int SAFE_DROP_TICKS = 100;

    /** Ticks between release and impact. */
    public static int landDelay(Stance stance, int points) {
        // Only SMASH depends on points: an uncharged smash lands in 4 ticks and a charged one in
        // 5; PILLAR and THRUST are fixed.
        return switch (stance) {
            case SMASH -> points >= 1 ? 5 : 4;
            case PILLAR -> 5;
            case THRUST -> 2;
        };
    }

    /** Like {@link #landDelay(Stance, int)}, but an uncharged release also waits out the rest of the windup. */
    public static int landDelay(Stance stance, int points, int chargeTicks) {
        // Example: SMASH, 0 points, 2 charge ticks gives 4 + max(0, 6 - 2) = 8 ticks; with 10
        // charge ticks the max keeps the extra at 0, so 4 ticks. Any charged release skips the
        // windup term.
        int forced = landDelay(stance, points);
        if (points == 0) {
            forced += Math.max(0, UNCHARGED_WINDUP - chargeTicks);
        }
        return forced;
    }

    /** Locked for the whole swing and the recovery after it; an uncharged heavy recovers longer. */
    public static int cooldown(int points, int delay) {
        // The delay is counted inside the cooldown, so it runs from release and covers the wait
        // before impact. Example: 0 points with delay 8 gives 8 + 14 + 20 = 42 ticks; 2 points
        // with delay 5 gives 19.
        return delay + RECOVERY_TICKS + (points == 0 ? UNCHARGED_RECOVERY : 0);
    }

    /** How far the strike reaches ahead of the player. */
    public static double reach(Stance stance, int points) {
        return switch (stance) {
            // SMASH switches formulas at 3 points: 2 points gives 2.6 + 1.0 = 3.6, while 3 points
            // jumps to 3.2 + 2.55 = 5.75 rather than the 4.1 the lower formula would give, and 4
            // points gives 6.6.
            case SMASH -> points >= 3 ? 3.2 + 0.85 * points : 2.6 + 0.5 * points;
            case PILLAR -> 2.2 + 0.55 * points;
            case THRUST -> 3.5 + 1.25 * points;
        };
    }

    /**
     * Where a smash drops, measured ahead along the aim line.
     */
    public static double smashStrikeAhead(int points) {
        double reach = reach(Stance.SMASH, points);
        // Below 3 points the drop is capped close to the player: 0 points gives min(2.6, 1.6) =
        // 1.6 and 2 points gives min(3.6, 2.3) = 2.3. From 3 points it sits 0.3 short of full
        // reach, 5.45 at 3 points.
        return points >= 3 ? reach - 0.3 : Math.min(reach, 1.6 + 0.35 * points);
    }

    /**
     * Length of a smash, always long enough to reach a little past the strike.
     */
    public static double smashLength(int points, double gripToStrike) {
        if (points >= 3) {
            // Example: 3 points with gripToStrike 5.0 gives max(6.0, 5.45) = 6.0; the 0.45 term
            // wins only when the grip-to-strike distance is larger.
            return Math.max(2.4 + 1.2 * points, gripToStrike + 0.45);
        }
        // Example: 1 point with gripToStrike 2.3 gives max(2.4, 2.75) = 2.75, so the floor of 2.4
        // applies only to short distances.
        return Math.max(2.4, gripToStrike + 0.45);
    }

    /**
     * Height a perch lifts you to: a step per point, plus a share of the
     * progress through the current point.
     */
    public static double perchHeight(float focus) {
        // The size index is capped at 3, so four or more points still divide by the fourth entry
        // of POINT_SIZES instead of running past it.
        float size = Focus.POINT_SIZES[Math.min(3, Focus.pointsOf(focus))];
        float prev = Focus.threshold(Focus.pointsOf(focus));
        float frac = (focus - prev) / size;
        // Example: one full point and frac 0.5 gives 1.3 + 0.55 + 0.175 = 2.025. The 0.0 and 1.0
        // passed with frac keep the third term between 0 and 0.35.
        return 1.3 + 0.55 * Focus.pointsOf(focus) + 0.35 * Mth.m_14036_(frac, 0.0F, 1.0F);
    }

    /**
     * Points a release is worth: the stored Focus plus what the charge adds.
     */
    public static int pointsFor(Stance stance, float realFocus, int chargeTicks) {
        // Charge is added through Focus.withCharge at the stance's per-tick rate, so the same
        // number of charge ticks can be worth different points in different stances.
        float realized = Focus.withCharge(realFocus, stance.chargePerTick() * chargeTicks);
        return Focus.pointsOf(realized);
    }

    /** Starts a heavy attack; the blow itself lands after {@link #landDelay}. */
    public static void release(ServerPlayer player, ItemStack stack, int chargeTicks) {
        StaffState state = StaffState.of(player);
        // Only one heavy attack can be in flight: while a Pending exists, further releases are
        // ignored, as are releases with a stack whose item is not a staff.
        if (state.pending != null || !(stack.m_41720_() instanceof StaffWeaponItem staff)) {
            return;
        }
        Stance stance = state.stance;
        // A lit fourth point overrides the computed value and always yields 4 points.
        int points = state.fourthLit ? 4 : pointsFor(stance, state.focus, chargeTicks);
        // Focus is spent and charge points zeroed before the Pending is built; the point count is
        // already fixed in the local variable, so the spending cannot change this blow.
        Focus.spendAll(player);
        state.chargePoints = 0;

        int delay = landDelay(stance, points, chargeTicks);
        Vec3 look = player.m_20154_();
        // The Pending holds the tick the blow is due (current game time plus delay), the look
        // direction at release, the stack and the player's height as a float. land later reads
        // this look and stack, not the player's current ones.
        state.pending = new StaffState.Pending(stance, points, player.m_9236_().m_46467_() + delay, look,
                stack.m_41777_(), (float) player.m_20186_());

        state.spinTicks = 0;

        // Movement uses the flattened aim, so looking steeply up or down still sends the player
        // horizontally.
        Vec3 flat = flat(look, player.m_146908_());
        switch (stance) {
            case SMASH -> {
                // A charged smash leaps forward and up.
                if (points >= 1) {
                    // Example: 2 points gives horizontal speed 0.56 and upward 0.42. An uncharged
                    // smash gives no movement.
                    player.m_20256_(flat.m_82490_(0.32 + 0.12 * points).m_82520_(0, 0.34 + 0.04 * points, 0));
                    player.f_19864_ = true;
                }
            }
            case PILLAR -> {
                player.m_20256_(flat.m_82490_(0.25).m_82520_(0, 0.10, 0));
                player.f_19864_ = true;
                // Fall damage is forgiven until the player lands or SAFE_DROP_TICKS pass.
                player.f_19789_ = 0f;
                // Game time is stored as the start of the window; tickSafeDrop and forgiveFall
                // treat a start of 0 as no active window.
                state.safeDropFrom = player.m_9236_().m_46467_();
                state.safeDropUntil = state.safeDropFrom + SAFE_DROP_TICKS;
            }
            // Example: 4 points gives a forward push of 0.65.
            case THRUST -> push(player, flat.m_82490_(0.25 + 0.10 * points));
        }

        // Applied to the staff item, so the swing, the wait for impact and the recovery all block
        // the next use.
        player.m_36335_().m_41524_(staff, cooldown(points, delay));
        player.m_36334_();
        player.m_36399_(0.4F + 0.3F * points);
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12317_, SoundSource.PLAYERS, 1.0F, 0.7F - 0.05F * points);
        if (points >= 3) {
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12517_, SoundSource.PLAYERS, 0.8F, 1.2F);
        }
        // The heavy message goes out before the state sync, so receivers get the stance and points
        // before the cleared pending state arrives.
        WeaponNetwork.heavy(player, stance, points);
        WeaponNetwork.sync(player, state, false);
    }

    /** Lands the pending heavy attack right away, if there is one. */
    public static List<LivingEntity> landNow(ServerPlayer player) {
        StaffState state = StaffState.of(player);
        StaffState.Pending heavy = state.pending;
        if (heavy == null) {
            return List.of();
        }
        // The Pending is cleared before land runs, so landing twice from a nested or repeated call
        // is not possible.
        state.pending = null;
        return land(player, heavy);
    }

    /** Keeps clearing fall distance until the player lands, the protection expires or the player dies. */
    static void tickSafeDrop(ServerPlayer player, StaffState state) {
        // A start of 0 is the no-window value, so nothing is checked or reset when no pillar drop
        // is active.
        if (state.safeDropFrom == 0) {
            return;
        }
        long now = player.m_9236_().m_46467_();
        // The start tick plus one must already have passed before a landing counts, so a player
        // who is still standing where the release happened does not end the protection at once.
        // Any one of the four state checks then counts as a landing.
        boolean usefulLanding = now > state.safeDropFrom + 1
                && (player.m_20096_() || player.m_20069_() || player.m_20159_()
                        || player.m_150110_().f_35935_);
        // Ending resets both fields to 0; otherwise the fall distance is reset again on this tick.
        if (usefulLanding || now > state.safeDropUntil || !player.m_6084_()) {
            state.safeDropFrom = 0;
            state.safeDropUntil = 0;
            return;
        }
        player.f_19789_ = 0f;
    }

    /** Ends the pillar's fall protection and clears the fall; returns whether protection was active. */
    static boolean forgiveFall(ServerPlayer player, StaffState state) {
        // Returns false and leaves the fall distance as it is when no window is open; otherwise it
        // closes the window at once and resets the fall.
        if (state.safeDropFrom == 0) {
            return false;
        }
        state.safeDropFrom = 0;
        state.safeDropUntil = 0;
        player.f_19789_ = 0f;
        return true;
    }

    /**
     * The blow: strikes the targets of a pending heavy attack and plays its effects.
     * Runs on the server only.
     */
    static List<LivingEntity> land(ServerPlayer player, StaffState.Pending heavy) {
        ServerLevel level = player.m_284548_();
        Stance stance = heavy.stance();
        int pts = heavy.points();
        // The staff comes from the stack saved at release; if that stack no longer holds a staff,
        // no effect applies and blow skips staff-only steps.
        StaffWeaponItem staff = heavy.staff().m_41720_() instanceof StaffWeaponItem item ? item : null;
        StaffEffect effect = staff == null ? StaffEffect.NONE : staff.effect();

        float base = (float) player.m_21133_(Attributes.f_22281_);
        // When the main hand no longer holds a staff, the saved staff's hitDamage replaces the
        // attribute value, so switching items during the delay does not change the blow's base.
        if (!(player.m_21205_().m_41720_() instanceof StaffWeaponItem)) {
            base = staff == null ? base : staff.hitDamage();
        }
        // Five factors multiply: base, stance multiplier for the points, the configured heavy
        // multiplier, and the effect's heavy and stance multipliers. Per-target enchantment bonus
        // and crits are added later in blow.
        float damage = base * stance.multiplier(pts) * WeaponConfig.heavyDamageMultiplier()
                * effect.heavyMultiplier(player, stance, pts) * effect.stanceMultiplier(player, stance);

        // The flattened aim from release time is used, not where the player is looking now.
        Vec3 dir = flat(heavy.look(), player.m_146908_());
        List<LivingEntity> hit = new ArrayList<>();
        Vec3 impact;

        switch (stance) {
            case SMASH -> {
                double reach = reach(stance, pts);
                // Example: 2 points gives reach 3.6 and a half-width of 1.6 across the aim, each
                // widened by half the target's width.
                double radius = 1.1 + 0.25 * pts;
                Vec3 eye = player.m_20182_();
                // The impact point is dropped to the ground at the strike distance; it only places
                // effects and is not used in the hit test.
                impact = ground(level, eye.m_82549_(dir.m_82490_(smashStrikeAhead(pts))));
                Vec3 across = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
                for (LivingEntity e : level.m_6443_(LivingEntity.class,
                        player.m_20191_().m_82377_(reach + 1, 2.5, reach + 1),
                        e -> RuyiJinguBangItem.canStrike(player, e))) {
                    // Targets are sorted by their projection onto dir (forward) and onto its
                    // perpendicular (sideways), relative to the m_20182_ position, not the
                    // m_146892_ point used by the thrust.
                    Vec3 rel = e.m_20182_().m_82546_(eye);
                    double fwd = rel.m_82526_(dir);
                    double side = Math.abs(rel.m_82526_(across));
                    // blow comes last in the condition, so it runs only for targets inside the hit
                    // box; knockback is 0.45 + 0.2 per point and lift jumps from 0.1 to 0.35 at 4
                    // points.
                    if (fwd >= -0.5 && fwd <= reach + e.m_20205_() / 2.0
                            && side <= radius + e.m_20205_() / 2.0 && rel.f_82480_ > -2.0 && rel.f_82480_ < 2.5
                            && blow(player, staff, heavy.staff(), stance, e, damage, pts, dir,
                                    0.45 + 0.2 * pts, pts >= 4 ? 0.35 : 0.1)) {
                        hit.add(e);
                    }
                }
                smashLooks(level, player, impact, dir, pts);
            }
            case PILLAR -> {
                double reach = reach(stance, pts);
                // Example: 2 points gives reach 3.3 ahead and a hit radius of 2.7 around the
                // grounded impact.
                double radius = 1.8 + 0.45 * pts;
                impact = ground(level, player.m_20182_().m_82549_(dir.m_82490_(reach)));
                for (LivingEntity e : level.m_6443_(LivingEntity.class,
                        new AABB(impact, impact).m_82377_(radius + 1, 3, radius + 1),
                        e -> RuyiJinguBangItem.canStrike(player, e))) {
                    Vec3 rel = e.m_20182_().m_82546_(impact);
                    // Hits fall inside a circle on the horizontal plane, widened by half the
                    // target's width, and a height band strictly between 2 below and 3 above the
                    // impact.
                    if (rel.f_82479_ * rel.f_82479_ + rel.f_82481_ * rel.f_82481_
                            > (radius + e.m_20205_() / 2.0) * (radius + e.m_20205_() / 2.0)
                            || rel.f_82480_ <= -2 || rel.f_82480_ >= 3) {
                        continue;
                    }
                    // Knocked straight out from the impact point.
                    Vec3 away = new Vec3(rel.f_82479_, 0, rel.f_82481_).m_82556_() < 1.0e-4 ? dir
                            : new Vec3(rel.f_82479_, 0, rel.f_82481_).m_82541_();
                    // Knockback is 0.5 + 0.2 per point with a fixed lift of 0.15.
                    if (blow(player, staff, heavy.staff(), stance, e, damage, pts, away, 0.5 + 0.2 * pts, 0.15)) {
                        hit.add(e);
                    }
                }
                pillarLooks(level, player, impact, dir, pts, radius);
            }
            default -> {
                // A thrust is a ray from the eye along the aim, cut short by blocks.
                Vec3 aimed = heavy.look();
                Vec3 eye = player.m_146892_();
                double reach = reach(stance, pts);
                BlockHitResult wall = level.m_45547_(new ClipContext(
                        eye, eye.m_82549_(aimed.m_82490_(reach)), ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, player));
                if (wall.m_6662_() != HitResult.Type.MISS) {
                    // When a block is hit, reach shrinks to the distance to that point, so targets
                    // behind walls are not reached.
                    reach = wall.m_82450_().m_82554_(eye);
                }
                Vec3 end = eye.m_82549_(aimed.m_82490_(reach));
                double width = 0.5 + 0.10 * pts;
                // The broad query box is inflated by width + 1 to catch candidates; the exact test
                // follows with each target's own box.
                for (LivingEntity e : level.m_6443_(LivingEntity.class,
                        new AABB(eye, end).m_82400_(width + 1),
                        e -> RuyiJinguBangItem.canStrike(player, e))) {
                    // Each target's box is grown by the thrust width (0.9 at 4 points) and kept if
                    // the segment crosses it or the eye is already inside it.
                    AABB box = e.m_20191_().m_82400_(width);
                    var clip = box.m_82371_(eye, end);
                    if (!box.m_82390_(eye) && clip.isEmpty()) {
                        continue;
                    }
                    // Knockback still uses the flattened dir, so it stays horizontal even on an
                    // aimed-down thrust.
                    if (blow(player, staff, heavy.staff(), stance, e, damage, pts, dir,
                            0.6 + 0.25 * pts, 0.05)) {
                        hit.add(e);
                    }
                }
                // For the thrust the impact is the end of the clipped ray, which also anchors the
                // relic and effect hooks below.
                impact = end;
                thrustLooks(level, player, eye, end, aimed, pts);
            }
        }

        // Heavy attacks of three points or more count as a powerful move for relics.
        if (pts >= 3) {
            // Only the first target hit is passed, or null when nothing was hit; the impact point
            // is passed either way.
            RelicEffects.powerfulMove(player, hit.isEmpty() ? null : hit.get(0), impact);
        }

        // Hooks run after all blows, with the full hit list; this includes an empty list when
        // nothing was struck.
        effect.onHeavy(player, stance, pts, impact, hit);
        GroupA9.heavyLanded(player, stance, pts, hit);
        GroupA13.heavyLanded(player, pts, hit);
        return hit;
    }

    /** Deals one heavy hit; returns false if the target took no damage. */
    private static boolean blow(ServerPlayer player, StaffWeaponItem staff, ItemStack stack, Stance stance,
                                LivingEntity target, float damage, int pts, Vec3 dir, double kb, double lift) {
        if (staff != null) {
            // The effect's pre-blow hook runs before damage is computed, and runs even if the hurt
            // call later fails.
            staff.effect().beforeHeavyBlow(player, stance, pts, target);
        }
        // Example order: damage plus the enchantment bonus for this target's type, then times
        // jumpHeavy, then times critDamage on a crit.
        float dealt = damage + EnchantmentHelper.m_44833_(stack, target.m_6336_());
        dealt *= GroupA7.jumpHeavy(player);
        // Crits are rolled only when a staff is known, so a blow without a staff never crits.
        if (staff != null && StaffCombat.rollCrit(player, staff)) {
            dealt *= WeaponConfig.critDamage();
            player.m_284548_().m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20227_(0.6),
                    target.m_20189_(), 14, 0.3, 0.4, 0.3, 0.3);
        }
        if (pts >= 1) {
            // Charged blows ignore the target's hurt cooldown.
            target.f_19802_ = 0;
        }
        // The enchantment level is read before the hurt call; fire is set only if damage went
        // through, for 4 ticks per level.
        int ticks = EnchantmentHelper.m_44843_(Enchantments.f_44981_, stack);
        // A false result ends the blow: no fire, knockback, lift or final player call, and the
        // target is left out of the hit list.
        if (!target.m_6469_(player.m_269291_().m_269075_(player), dealt)) {
            return false;
        }
        if (ticks > 0) {
            target.m_20254_(ticks * 4);
        }
        // The knockback call gets dir with both horizontal parts negated.
        target.m_147240_(kb, -dir.f_82479_, -dir.f_82481_);
        // Lift is added to the target's current motion instead of replacing it.
        if (lift > 0) {
            target.m_20256_(target.m_20184_().m_82520_(0, lift, 0));
            target.f_19864_ = true;
        }
        player.m_21335_(target);
        return true;
    }

    /**
     * Shared by charge-point effects and the thrust beam.
     */
    public static final DustParticleOptions GOLD_DUST =
            new DustParticleOptions(new Vector3f(1.0F, 0.75F, 0.25F), 0.9F);

    /**
     * Effects for reaching a new charge point: a burst of light and gold dust
     * every time, plus glow particles and a chime from two points on.
     */
    static void chargePointReached(ServerPlayer player, int points) {
        ServerLevel level = player.m_284548_();
        Vec3 up = new Vec3(0, 1, 0);
        Vec3 body = player.m_20182_().m_82520_(0, 0.9, 0);
        // The color switches once, at 3 points; the burst radius grows by 0.4 per point.
        int hex = points >= 3 ? 0xFFB01E : 0xFFC23D;
        DivineLightEntity.burst(level, body, up, 1.1 + 0.4 * points, hex, 0.09F + 0.02F * points, 7);
        // Example: 2 points gives 14 gold dust particles.
        level.m_8767_(GOLD_DUST, body.f_82479_, body.f_82480_, body.f_82481_, 6 + 4 * points, 0.4, 0.5, 0.4, 0.02);
        if (points >= 2) {
            level.m_8767_(ParticleTypes.f_175834_, body.f_82479_, body.f_82480_ + 0.2, body.f_82481_,
                    4 + 3 * points, 0.35, 0.45, 0.35, 0.02);
            level.m_6263_(null, body.f_82479_, body.f_82480_, body.f_82481_, SoundEvents.f_11874_,
                    SoundSource.PLAYERS, 0.35F + 0.08F * points, 1.5F - 0.1F * points);
        }
        // This sound plays at every point, with pitch rising 0.15 per point.
        level.m_6263_(null, body.f_82479_, body.f_82480_, body.f_82481_, SoundEvents.f_11871_,
                SoundSource.PLAYERS, 0.5F, 0.8F + 0.15F * points);
    }

    // ---- looks: a strike has to be legible from across the screen ----

    private static void smashLooks(ServerLevel level, ServerPlayer player, Vec3 impact, Vec3 dir, int points) {
        // Effects build in tiers: the base set always plays, then more is added at 2, 3 and 4
        // points, each tier on top of the ones below.
        dust(level, impact, 18 + 10 * points, 0.4 + 0.25 * points);
        level.m_8767_(ParticleTypes.f_123797_, impact.f_82479_, impact.f_82480_ + 0.3, impact.f_82481_,
                10 + 4 * points, 0.6, 0.2, 0.6, 0.3);
        level.m_8767_(ParticleTypes.f_123766_, impact.f_82479_, impact.f_82480_ + 0.6, impact.f_82481_,
                1, 0, 0, 0, 0);
        Vec3 up = new Vec3(0, 1, 0);
        if (points >= 2) {
            DivineLightEntity.burst(level, impact.m_82520_(0, 0.15, 0), up, 1.4 + 0.6 * points, 0xFFC23D, 0.16F, 9);
        }
        if (points >= 3) {
            level.m_8767_(ParticleTypes.f_123813_, impact.f_82479_, impact.f_82480_ + 0.4, impact.f_82481_,
                    1, 0, 0, 0, 0);
            DivineLightEntity.ring(level, impact.m_82520_(0, 0.1, 0), up, 1.2 + 0.5 * points, 0xFFEDB0, 0.12F, 12);
            level.m_6263_(null, impact.f_82479_, impact.f_82480_, impact.f_82481_, SoundEvents.f_11913_,
                    SoundSource.PLAYERS, 0.5F, 1.3F);
        }
        if (points >= 4) {
            level.m_8767_(ParticleTypes.f_123747_, impact.f_82479_, impact.f_82480_ + 0.6, impact.f_82481_,
                    1, 0, 0, 0, 0);
            // The star faces back toward the player, along the reversed dir.
            DivineLightEntity.star(level, impact.m_82520_(0, 0.7, 0), dir.m_82490_(-1), 3.0, 0xFFC23D, 10);
        }
        level.m_6263_(null, impact.f_82479_, impact.f_82480_, impact.f_82481_, SoundEvents.f_12316_,
                SoundSource.PLAYERS, 1.0F, 0.8F);
        level.m_6263_(null, impact.f_82479_, impact.f_82480_, impact.f_82481_,
                points >= 2 ? SoundEvents.f_11668_ : SoundEvents.f_12314_, SoundSource.PLAYERS, 0.5F, 0.7F);
    }

    private static void pillarLooks(ServerLevel level, ServerPlayer player, Vec3 impact, Vec3 dir, int points, double radius) {
        // Example: radius 2.7 at 2 points puts the eight particles below on a circle of radius
        // 1.89 around the impact.
        dust(level, impact, 14 + 8 * points, 0.4 + 0.2 * points);
        for (int i = 0; i < 8; i++) {
            // The angle steps by a full turn divided by 8, one particle every 45 degrees.
            double a = i * 6.2831855F / 8.0;
            level.m_8767_(ParticleTypes.f_123766_, impact.f_82479_ + Math.cos(a) * radius * 0.7,
                    impact.f_82480_ + 0.5, impact.f_82481_ + Math.sin(a) * radius * 0.7, 1, 0, 0, 0, 0);
        }
        Vec3 up = new Vec3(0, 1, 0);
        if (points >= 2) {
            // From 2 points a ring is drawn at the hit radius, showing the area that was struck.
            DivineLightEntity.ring(level, impact.m_82520_(0, 0.12, 0), up, radius, 0xFFC23D, 0.14F, 10);
        }
        if (points >= 3) {
            DivineLightEntity.burst(level, impact.m_82520_(0, 0.2, 0), up, radius + 1.0, 0xFFEDB0, 0.12F, 10);
            level.m_6263_(null, impact.f_82479_, impact.f_82480_, impact.f_82481_, SoundEvents.f_11913_,
                    SoundSource.PLAYERS, 0.4F, 1.4F);
        }
        if (points >= 4) {
            level.m_8767_(ParticleTypes.f_123747_, impact.f_82479_, impact.f_82480_ + 0.5, impact.f_82481_,
                    1, 0, 0, 0, 0);
            DivineLightEntity.star(level, impact.m_82520_(0, 0.5, 0), up, 2.6, 0xFFC23D, 10);
        }
        level.m_6263_(null, impact.f_82479_, impact.f_82480_, impact.f_82481_, SoundEvents.f_12316_,
                SoundSource.PLAYERS, 1.0F, 0.7F);
        level.m_6263_(null, impact.f_82479_, impact.f_82480_, impact.f_82481_, SoundEvents.f_11668_,
                SoundSource.PLAYERS, 0.4F, 0.6F);
    }

    private static void thrustLooks(ServerLevel level, ServerPlayer player, Vec3 eye, Vec3 end, Vec3 aim, int points) {
        // The beam starts a little ahead of and below the eye, near the hand.
        Vec3 from = eye.m_82549_(aim.m_82490_(0.8)).m_82520_(0, -0.3, 0);
        // About two particles per block: a 4.3 block beam gives 9 steps and, with the inclusive
        // loop, 10 particles. The max(1, steps) keeps the fraction from being 0 / 0 when the beam
        // has zero length.
        int steps = (int) Math.ceil(from.m_82554_(end) * 2);
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.m_165921_(end, (double) i / Math.max(1, steps));
            level.m_8767_(ParticleTypes.f_123797_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.05, 0.05, 0.05, 0.05);
        }
        level.m_8767_(ParticleTypes.f_123797_, end.f_82479_, end.f_82480_, end.f_82481_,
                12 + 4 * points, 0.2, 0.2, 0.2, 0.4);
        if (points >= 2) {
            DivineLightEntity.beam(level, from, end, 0xFFB01E, 0.07F + 0.035F * points, 7);
            // Embers scattered at random along the beam.
            int dust = 8 + 6 * points;
            for (int i = 0; i < dust; i++) {
                // Each ember sits at a random fraction of the way along the beam, from the
                // player's random source.
                Vec3 p = from.m_165921_(end, player.m_217043_().m_188500_());
                level.m_8767_(ParticleTypes.f_175834_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.06, 0.06, 0.06, 0.01);
            }
            level.m_8767_(GOLD_DUST, end.f_82479_, end.f_82480_, end.f_82481_, 4 + 3 * points, 0.15, 0.15, 0.15, 0.02);
            level.m_8767_(ParticleTypes.f_175834_, end.f_82479_, end.f_82480_, end.f_82481_,
                    4 + 2 * points, 0.2, 0.2, 0.2, 0.03);
        }
        if (points >= 3) {
            DivineLightEntity.burst(level, end, aim, 0.8 + 0.3 * points, 0xFFEDB0, 0.10F, 8);
        }
        if (points >= 4) {
            level.m_8767_(ParticleTypes.f_123747_, end.f_82479_, end.f_82480_, end.f_82481_, 1, 0, 0, 0, 0);
        }
        // The first sound plays at the player and the second at the beam's end.
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12520_, SoundSource.PLAYERS, 1.0F, 0.9F);
        level.m_6263_(null, end.f_82479_, end.f_82480_, end.f_82481_, SoundEvents.f_12316_,
                SoundSource.PLAYERS, 0.9F, 1.1F);
    }

    private static void dust(ServerLevel level, Vec3 at, int count, double spread) {
        // The block sampled is half a block below the point, the one a grounded impact rests on.
        BlockState under = level.m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_));
        // Block-debris particles are skipped when the sampled state reports m_60795_; the second
        // particle burst plays regardless.
        if (!under.m_60795_()) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, under),
                    at.f_82479_, at.f_82480_ + 0.1, at.f_82481_, count, spread, 0.1, spread, 0.15);
        }
        // Integer division: a count of 28 gives 9 of these particles.
        level.m_8767_(ParticleTypes.f_123759_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, count / 3,
                spread * 0.6, 0.05, spread * 0.6, 0.02);
    }

    /**
     * Drops the strike point onto the block surface under it, searching from
     * 1.5 blocks above down to 6 below; keeps the point if nothing is hit.
     */
    static Vec3 ground(ServerLevel level, Vec3 at) {
        Vec3 top = at.m_82520_(0, 1.5, 0);
        // The ray runs 7.5 blocks, ignores fluids and has no entity context, so water surfaces do
        // not stop it.
        BlockHitResult down = level.m_45547_(new ClipContext(
                top, top.m_82520_(0, -7.5, 0), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, null));
        // A miss keeps the original point, so an impact over a deep drop stays in the air.
        return down.m_6662_() == HitResult.Type.BLOCK ? down.m_82450_() : at;
    }

    /** Horizontal unit direction of the aim, or of the yaw when aiming straight up or down. */
    static Vec3 flat(Vec3 aim, float yaw) {
        Vec3 flat = new Vec3(aim.f_82479_, 0, aim.f_82481_);
        // A squared length below 1.0e-4 (under 0.01 long) counts as straight up or down and falls
        // back to the yaw direction; otherwise the horizontal part is normalized.
        return flat.m_82556_() < 1.0e-4 ? Vec3.m_82498_(0, yaw) : flat.m_82541_();
    }

    private static void push(ServerPlayer player, Vec3 velocity) {
        // The set motion is sent to the client by the flag on the next line, like the other
        // movement in this class.
        player.m_20256_(velocity);
        player.f_19864_ = true;
    }

    /**
     * Only static members are used, so no instances are made.
     */
    private Heavy() {
    }
}
