/*
 * Runs the active abilities, melee strikes and per-tick upkeep of five creature bodies. strike and
 * tick pick the body with instanceof checks. Each int-returning ability gives a length in ticks,
 * or zero when it does nothing, and keeps its counters and targets in the shared AlexsCaves2State.
 * tick then advances those counters for the matching body on every tick. Several moves set a look
 * flag when they start and leave it to tick, or to a later step, to clear. Delayed work is queued
 * through state.after with a tick delay, and each queued task checks its conditions again when it
 * runs.
 */
package com.elneren.wukong.morph.compat;

import com.github.alexmodguy.alexscaves.server.entity.living.CorrodentEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.ForsakenEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.UnderzealotEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.VesperEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.WatcherEntity;
import com.github.alexmodguy.alexscaves.server.misc.ACDamageTypes;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACTagRegistry;
import com.elneren.wukong.morph.MorphTools;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.stats.Stats;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.registries.RegistryObject;

/**
 * Abilities, strikes and per-tick upkeep for the Forlorn bodies of {@link AlexsCaves2Compat}:
 * the Underzealot, Watcher, Corrodent, Vesper and Forsaken.
 */
final class AlexsCaves2Forlorn {

    /**
     * Length of both the dig-down and the surfacing phase. A burrow runs DIG_TICKS, then
     * emergeAfter ticks buried, then DIG_TICKS again.
     */
    private static final int DIG_TICKS = 14;

    // ----- the Underzealot -- a burrow --------------------------------------

    static int burrow(ServerPlayer player, LivingEntity creature, AlexsCaves2State state) {
        // Only an Underzealot body can burrow, and not while one is running. burrowTick sets
        // burrow back to -1 when it finishes, so a negative value means idle.
        if (!(creature instanceof UnderzealotEntity underzealot) || state.burrow >= 0) {
            return 0;
        }
        if (!player.m_20096_()) {
            MorphTools.hint(player, "need_ground");
            return 0;
        }
        // With a creature in sight within 32, the emergence search centres on that creature's
        // block. Otherwise it centres on the block at MorphTools.aimPoint for 16.
        LivingEntity in = AlexsCaves2Compat.inSight(player, 32.0);
        BlockPos start = in != null
                ? in.m_20183_()
                : BlockPos.m_274446_(MorphTools.aimPoint(player, 16.0));
        // The search radius is 15 around a sighted creature and 10 otherwise. The result is only
        // used on the tick the player surfaces.
        state.emergeAt = underzealot.findReemergePos(start, in != null ? 15 : 10);
        // Time spent buried is a base of 20 with a creature in sight, or 40 without, plus a random
        // part bounded by 60.
        state.emergeAfter = (in != null ? 20 : 40) + player.m_217043_().m_188503_(60);
        // Counting starts at 0, and burrowAt records where the dig began. burrowTick pins the
        // player there until it may switch burrowAt to the emergence spot.
        state.burrow = 0;
        state.burrowAt = player.m_20182_();
        AlexsCaves2Compat.look(player, look -> AlexsCaves2Looks.with(look, 256, true));
        AlexsCaves2Compat.sound(player, ACSoundRegistry.UNDERZEALOT_DIG, 1.0F,
                AlexsCaves2Compat.pitch(player));
        // The returned length covers the whole timeline. For example, emergeAfter 50 gives 14 + 50
        // + 14 = 78 ticks.
        return DIG_TICKS + state.emergeAfter + DIG_TICKS;
    }

    /**
     * True from count 0 through DIG_TICKS + emergeAfter - 1, which covers digging down and lying
     * buried. False while idle at -1 and during surfacing.
     */
    static boolean isBuried(AlexsCaves2State state) {
        return state.burrow >= 0 && state.burrow < DIG_TICKS + state.emergeAfter;
    }

    /** Advances the dig: holds the player in place while buried, then surfaces. */
    private static void burrowTick(ServerPlayer player, AlexsCaves2State state) {
        // Because of the pre-increment, the first tick after burrow() sees t = 1.
        int t = ++state.burrow;
        // Fires once, on the tick the buried phase ends. With emergeAfter 50 that is t = 64.
        if (t == DIG_TICKS + state.emergeAfter) {
            // Surface at the emergence spot if there is room, otherwise where the dig began.
            Vec3 out = Vec3.m_82539_(state.emergeAt);
            // The player's box, shifted by the offset from the current position to the emergence
            // spot, is tested with m_45756_. Only when that test passes does burrowAt move to the
            // spot.
            if (player.m_9236_().m_45756_(player,
                    player.m_20191_().m_82383_(out.m_82546_(player.m_20182_())))) {
                state.burrowAt = out;
            }
            // Teleports to burrowAt, which is either the emergence spot or still the dig start.
            player.m_6021_(state.burrowAt.f_82479_, state.burrowAt.f_82480_, state.burrowAt.f_82481_);
            player.m_183634_();
            // Clears the 256 look flag that burrow() set, on the same tick as the teleport.
            AlexsCaves2Compat.look(player, look -> AlexsCaves2Looks.with(look, 256, false));
            AlexsCaves2Compat.sound(player, ACSoundRegistry.UNDERZEALOT_DIG, 1.0F,
                    AlexsCaves2Compat.pitch(player));
        } else if (player.m_20182_().m_82557_(state.burrowAt) > 0.01) {
            player.m_6021_(state.burrowAt.f_82479_, state.burrowAt.f_82480_, state.burrowAt.f_82481_);
        }
        player.m_20256_(Vec3.f_82478_);
        // The burrow ends DIG_TICKS after surfacing. With emergeAfter 50 it ends at t = 78,
        // matching burrow()'s returned length. Resetting to -1 lets burrow() start again and lets
        // strike() hit.
        if (t >= 2 * DIG_TICKS + state.emergeAfter) {
            state.burrow = -1;
        }
    }

    /** Breaks the light source the player looks at after a short delay; only while mob
     *  griefing is on. */
    static int breakLight(ServerPlayer player, AlexsCaves2State state) {
        // With griefing off this returns 0 without showing a hint.
        if (!MorphTools.griefing(player)) {
            return 0;
        }
        BlockHitResult hit = MorphTools.lookedAtBlock(player, player.getBlockReach());
        ServerLevel level = player.m_284548_();
        // A miss and a block outside UNDERZEALOT_LIGHT_SOURCES both show the same hint and start
        // nothing.
        if (hit.m_6662_() == HitResult.Type.MISS
                || !level.m_8055_(hit.m_82425_())
                        .m_204336_(ACTagRegistry.UNDERZEALOT_LIGHT_SOURCES)) {
            MorphTools.hint(player, "ac_underzealot_light");
            return 0;
        }
        // The position is captured now, so the delayed break aims at this block even if the player
        // looks away.
        BlockPos block = hit.m_82425_();
        // Checked again when the delay runs out, in case the block changed meanwhile.
        state.after(10, () -> {
            // If either the tag or MorphTools.breakable fails when the task runs, nothing breaks.
            // The animation length returned below is used either way.
            if (level.m_8055_(block).m_204336_(ACTagRegistry.UNDERZEALOT_LIGHT_SOURCES)
                    && MorphTools.breakable(level, player, block)) {
                level.m_46953_(block, true, player);
            }
        });
        // The returned length is the break-torch animation's length, separate from the 10-tick
        // delay.
        return UnderzealotEntity.ANIMATION_BREAKTORCH.getDuration();
    }

    // ----- the Vesper -- a swoop --------------------------------------------

    static int swoop(ServerPlayer player, AlexsCaves2State state) {
        // No swoop starts while grounded is still counting down from a blocked bite.
        if (state.grounded > 0) {
            MorphTools.hint(player, "ac_vesper_grounded");
            return 0;
        }
        // Needs a target from MorphTools.target within 20. Without one this returns 0 and shows no
        // hint.
        LivingEntity target = MorphTools.target(player, 20.0);
        if (target == null) {
            return 0;
        }
        // Clears look flag 256, which hang() and tick() treat as hanging for this body, before the
        // swoop starts.
        AlexsCaves2Compat.look(player, look -> AlexsCaves2Looks.with(look, 256, false));
        // The swoop lasts at most 60 ticks, counted down in swoopTick. A swoopBite of -1 means the
        // target has not yet been within reach.
        state.swoop = 60;
        state.swoopBite = -1;
        state.swoopTarget = target;
        // Take off if the player is allowed to fly.
        if (player.m_150110_().f_35936_ && !player.m_150110_().f_35935_) {
            player.m_150110_().f_35935_ = true;
            player.m_6885_();
        }
        AlexsCaves2Compat.sound(player, ACSoundRegistry.VESPER_SCREAM, 3.0F,
                AlexsCaves2Compat.pitch(player));
        // Matches the 60-tick swoop counter.
        return 60;
    }

    /** Steers the player at the swoop target and bites once it has been close enough. */
    private static void swoopTick(ServerPlayer player, LivingEntity vesper,
                                  AlexsCaves2State state) {
        LivingEntity target = state.swoopTarget;
        // The swoop ends when the counter runs out, when the target is null or fails m_6084_, when
        // it is in another level, or when it is beyond 32.
        if (--state.swoop <= 0 || target == null || !target.m_6084_()
                || target.m_9236_() != player.m_9236_() || player.m_20270_(target) > 32.0F) {
            state.swoop = 0;
            state.swoopTarget = null;
            return;
        }
        // The bite lands 8 ticks after first coming within reach.
        double reach = player.m_20205_() + target.m_20205_() + 0.5;
        double range = player.m_20270_(target);
        // Arms the bite once, on the first tick within reach, and sets the next-strike look.
        if (state.swoopBite < 0 && range < reach) {
            state.swoopBite = 0;
            AlexsCaves2Compat.look(player, AlexsCaves2Looks::withNextStrike);
        }
        // swoopBite reaches 1 on the arming tick itself, so the bite check comes on the eighth
        // tick counting that one. The swoop ends then whether the bite lands or not. The bite
        // needs m_142582_ and a range under reach + 0.5. For example, two m_20205_ values of 0.6
        // give reach 1.7 and a limit of 2.2.
        if (state.swoopBite >= 0 && ++state.swoopBite >= 8) {
            if (player.m_142582_(target) && range < reach + 0.5) {
                vesperBite(player, vesper, target, state);
            }
            state.swoop = 0;
            state.swoopTarget = null;
            return;
        }
        // Aims from the player's mid-height to the target's mid-height, using half of each
        // m_20206_ value.
        Vec3 toward = target.m_20182_()
                .m_82520_(0.0D, target.m_20206_() * 0.5, 0.0D)
                .m_82546_(player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.5, 0.0D));
        // Speed is half of toward's m_82553_ value, capped at 0.8. A value of 1 gives 0.5, and 1.6
        // or more gives the full 0.8.
        double speed = Math.min(0.8D, toward.m_82553_() * 0.5D);
        player.m_20256_(toward.m_82541_().m_82490_(speed));
        // The same flag is set by leap() after it changes the player's motion.
        player.f_19864_ = true;
        player.m_183634_();
    }

    private static void vesperBite(ServerPlayer player, LivingEntity vesper, LivingEntity target,
                                   AlexsCaves2State state) {
        // Blocking is read before the hurt call, so the shield branch reflects the target's state
        // at the moment of the bite.
        boolean blocking = target.m_21254_();
        // Bite damage is the worn creature's own m_21133_ attack value, shared with strike().
        float damage = (float) vesper.m_21133_(Attributes.f_22281_);
        MorphTools.hurt(player, target, damage);
        // A blocked bite wears the shield and grounds the Vesper for a while.
        if (blocking) {
            if (target instanceof Player holder) {
                // Only a Player holder has a shield worn down. The wear uses m_22115_ of the
                // attack attribute, not the m_21133_ value used for the hurt.
                damageShield(holder, (float) vesper.m_21051_(Attributes.f_22281_)
                        .m_22115_());
            }
            // Grounding lasts 60 ticks plus a random part bounded by 40. tick() counts it down and
            // switches flight off meanwhile.
            state.grounded = 60 + player.m_217043_().m_188503_(40);
        }
    }

    /** Wears down the shield the holder is blocking with, breaking it once used up. */
    private static void damageShield(Player holder, float damage) {
        ItemStack stack = holder.m_21211_();
        // Does nothing unless the item in use supports SHIELD_BLOCK. Past this point the use stat
        // is recorded even for hits too light to wear the shield.
        if (!stack.canPerformAction(ToolActions.SHIELD_BLOCK)) {
            return;
        }
        holder.m_36246_(Stats.f_12982_.m_12902_(stack.m_41720_()));
        // Below 3 damage the shield takes no wear. Otherwise the wear is 1 plus Mth.m_14143_ of
        // the damage.
        if (damage >= 3.0F) {
            // The hand is captured before wear, so the break callback and the slot cleanup both
            // refer to the hand that held the shield.
            InteractionHand hand = holder.m_7655_();
            int amount = 1 + Mth.m_14143_(damage);
            stack.m_41622_(amount, holder, player -> {
                player.m_21190_(hand);
                ForgeEventFactory.onPlayerDestroyItem(holder, stack, hand);
            });
            // When the stack ends up empty, the matching equipment slot is set to
            // ItemStack.f_41583_, and a sound plays at pitch 0.8 plus 0.4 times a random value.
            if (stack.m_41619_()) {
                holder.m_8061_(hand == InteractionHand.MAIN_HAND
                                ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND,
                        ItemStack.f_41583_);
                holder.m_5496_(SoundEvents.f_12347_, 0.8F,
                        0.8F + holder.m_217043_().m_188501_() * 0.4F);
            }
        }
    }

    /** Toggles hanging from the ceiling: lets go if already hanging, otherwise clings to a
     *  ceiling within reach above the head. */
    static int hang(ServerPlayer player, LivingEntity creature) {
        // Look flag 256 doubles as the hanging state, so using this while hanging lets go and
        // still returns 10.
        if (AlexsCaves2Looks.is(MorphTools.look(player), 256)) {
            AlexsCaves2Compat.look(player, l -> AlexsCaves2Looks.with(l, 256, false));
            return 10;
        }
        // Clinging needs a real VesperEntity for canHangFrom. Any other body gets 0.
        if (!(creature instanceof VesperEntity vesper)) {
            return 0;
        }
        // Search the block just above the head, then one higher.
        ServerLevel level = player.m_284548_();
        for (int gap = 0; gap <= 1; gap++) {
            // Probes at the player's x and z, 0.1 and then 1.1 above the f_82292_ edge of the box.
            BlockPos ceiling = BlockPos.m_274561_(player.m_20185_(),
                    player.m_20191_().f_82292_ + 0.1 + gap, player.m_20189_());
            if (!vesper.canHangFrom(ceiling, level.m_8055_(ceiling))) {
                continue;
            }
            // The target y is the ceiling block's y minus the player's m_20206_ value. For
            // example, a ceiling at 70 and a value of 1.8 give 68.2.
            double y = ceiling.m_123342_() - player.m_20206_();
            // The moved box is tested after a 1.0E-4 change by m_82406_. A failure here stops the
            // search with a hint instead of trying the next gap.
            if (!level.m_45756_(player,
                    player.m_20191_().m_82386_(0.0D, y - player.m_20186_(), 0.0D).m_82406_(1.0E-4D))) {
                MorphTools.hint(player, "ac_vesper_ceiling");
                return 0;
            }
            player.m_6021_(player.m_20185_(), y, player.m_20189_());
            player.m_20256_(Vec3.f_82478_);
            // The same flight switch as in swoop().
            if (player.m_150110_().f_35936_ && !player.m_150110_().f_35935_) {
                player.m_150110_().f_35935_ = true;
                player.m_6885_();
            }
            AlexsCaves2Compat.look(player, l -> AlexsCaves2Looks.with(l, 256, true));
            return 10;
        }
        // Reached when neither probe finds a block that canHangFrom accepts.
        MorphTools.hint(player, "ac_vesper_ceiling");
        return 0;
    }

    // ----- the Forsaken -- a sonic scream ------------------------------------

    /** Locks onto a target for the sonic attack. */
    static int sonic(ServerPlayer player, AlexsCaves2State state) {
        // The target search reaches 64, well past the swoop's 20.
        LivingEntity target = MorphTools.target(player, 64.0);
        if (target == null) {
            return 0;
        }
        // A sonic of 0 starts the animation counter that sonicTick advances. A sonicIn of 0 means
        // no boom is pending.
        state.sonic = 0;
        state.sonicIn = 0;
        state.sonicTarget = target;
        AlexsCaves2Compat.sound(player, ACSoundRegistry.FORSAKEN_SCREECH, 2.5F,
                AlexsCaves2Compat.pitch(player));
        // The sonic animation's length is also the bound at which sonicTick stops counting.
        return ForsakenEntity.ANIMATION_SONIC_ATTACK.getDuration();
    }

    private static void sonicTick(ServerPlayer player, ForsakenEntity forsaken,
                                  AlexsCaves2State state) {
        LivingEntity locked = state.sonicTarget;
        // Nothing runs without a locked target. The target is dropped once the counter and any
        // pending boom are both finished.
        if (locked == null) {
            return;
        }
        // Counts a pending boom down. On the tick it reaches 0, the boom hits only if the target
        // still passes m_6084_, m_142582_ and canHit; otherwise that boom is lost.
        if (state.sonicIn > 0 && --state.sonicIn == 0
                && locked.m_6084_() && player.m_142582_(locked)
                && MorphTools.canHit(player, locked)) {
            locked.m_6469_(ACDamageTypes.causeForsakenSonicBoomDamage(player.m_9236_().m_9598_(), player),
                    forsaken.getSonicDamageAgainst(locked));
            AlexsCaves2Compat.pushAlong(player, locked, 1.0D, 0.0F);
        }
        if (state.sonic >= 0) {
            // Fire between ticks 10 and 30; the boom lands after a delay growing with distance.
            if (state.sonic >= 10 && state.sonic <= 30 && state.sonicIn <= 0
                    && locked.m_6084_()) {
                // The delay is Mth.m_14167_ of 0.2 times m_20270_ to the target. A boom that lands
                // clears sonicIn, so while sonic is still within 10 to 30 the next one can be
                // armed on the same tick, and a target can be hit several times.
                state.sonicIn = Mth.m_14167_(player.m_20270_(locked) * 0.2F);
            }
            // After passing the animation length the counter parks at -1 until sonic() runs again.
            if (++state.sonic > ForsakenEntity.ANIMATION_SONIC_ATTACK.getDuration()) {
                state.sonic = -1;
            }
        }
        if (state.sonic < 0 && state.sonicIn <= 0) {
            state.sonicTarget = null;
        }
    }

    /** The sonic blast: hurts everything hittable within 14 blocks, several times over. */
    static int sonicBlast(ServerPlayer player, LivingEntity creature,
                          AlexsCaves2State state) {
        // Needs a ForsakenEntity for getSonicDamageAgainst.
        if (!(creature instanceof ForsakenEntity forsaken)) {
            return 0;
        }
        AlexsCaves2Compat.sound(player, ACSoundRegistry.FORSAKEN_AOE, 2.5F,
                AlexsCaves2Compat.pitch(player));
        // A damaging ring every fifth tick from 10 to 30.
        for (int tick = 10; tick <= 30; tick += 5) {
            // Five rings at 10, 15, 20, 25 and 30 ticks. Each ring queries the area again when it
            // runs, so foes that arrive later are hit too.
            state.after(tick, () -> {
                // The box reaches 16 sideways and 8 vertically, and the 14-block m_20270_ check
                // trims it. Entity types in FORSAKEN_IGNORES are spared.
                for (LivingEntity hit : player.m_9236_().m_6443_(LivingEntity.class,
                        player.m_20191_().m_82377_(16.0, 8.0, 16.0),
                        e -> MorphTools.canHit(player, e)
                                && e.m_20270_(player) <= 14.0F
                                && !e.m_6095_().m_204039_(ACTagRegistry.FORSAKEN_IGNORES))) {
                    // Each ring deals 65% of the per-target sonic damage, rounded up. For example,
                    // 10 gives 6.5, which becomes 7.
                    hit.m_6469_(ACDamageTypes.causeForsakenSonicBoomDamage(player.m_9236_().m_9598_(), player),
                            (float) Math.ceil(forsaken.getSonicDamageAgainst(hit) * 0.65F));
                }
            });
        }
        return ForsakenEntity.ANIMATION_SONIC_BLAST.getDuration();
    }

    /** Leaps toward the aimed spot once the crouch before the jump is over. */
    static int leap(ServerPlayer player, AlexsCaves2State state) {
        // The leap must start with m_20096_ true, and the queued jump checks it again after the
        // 8-tick crouch.
        if (!player.m_20096_()) {
            MorphTools.hint(player, "need_ground");
            return 0;
        }
        // The aimed block is fixed now, and the jump later heads for its centre.
        BlockPos spot = BlockPos.m_274446_(MorphTools.aimPoint(player, 24.0));
        state.after(8, () -> {
            if (!player.m_20096_()) {
                return;
            }
            // Horizontal offset to the spot's centre. Height is left out here.
            Vec3 toward = new Vec3(spot.m_123341_() + 0.5 - player.m_20185_(), 0.0,
                    spot.m_123343_() + 0.5 - player.m_20189_());
            // A near-zero offset skips scaling. Otherwise it is scaled by 0.155 and combined with
            // 0.2 times m_20184_. For example, a 10-block offset gives 1.55 before that carry.
            if (toward.m_82556_() > 1.0E-7) {
                toward = toward.m_82490_(0.155).m_82549_(player.m_20184_().m_82490_(0.2));
            }
            // The upward part is 0.2 plus 0.3 times the horizontal m_82553_ value, so longer leaps
            // rise more. For example, 1.55 gives about 0.67.
            player.m_20334_(toward.f_82479_, 0.2 + toward.m_82553_() * 0.3, toward.f_82481_);
            player.f_19864_ = true;
            // tick() reads leaping and leapTicks to end the leap and clear the look.
            state.leaping = true;
            state.leapTicks = 0;
            // Shown until landing; cleared in tick.
            AlexsCaves2Compat.look(player, look -> AlexsCaves2Looks.with(look, 256, true));
            AlexsCaves2Compat.sound(player, ACSoundRegistry.FORSAKEN_LEAP, 2.5F,
                    AlexsCaves2Compat.pitch(player));
        });
        // Returns the crouch animation's length, which starts at the same time as the 8-tick
        // delay.
        return ForsakenEntity.ANIMATION_PREPARE_JUMP.getDuration();
    }

    // ----- the Forsaken -- the ways it follows the player -------------------

    /**
     * Heals slowly in the dark at low health, and every 20 ticks breaks out of the blocks it is
     * stuck in, griefing permitting.
     */
    private static void forsakenWays(ServerPlayer player, AlexsCaves2State state) {
        ServerLevel level = player.m_284548_();
        // Darkness only counts while m_21223_ is below half of m_21233_. At half or above it
        // resets to 0.
        if (player.m_21223_() < player.m_21233_() * 0.5f) {
            BlockPos above = player.m_20183_().m_7494_();
            // Light is the greater of the BLOCK layer and m_46803_, both taken at the block above
            // the feet.
            int light = Math.max(level.m_45517_(LightLayer.BLOCK, above),
                    level.m_46803_(above));
            // Darkness lingers for 30 ticks after leaving low light.
            if (light <= 4) {
                state.darkness = 30;
            } else if (state.darkness > 0) {
                state.darkness--;
            }
            // Heals 1 on ticks where f_19797_ is a multiple of 30, so at most once every 30 ticks.
            if (state.darkness > 0 && player.f_19797_ % 30 == 0) {
                player.m_5634_(1.0F);
            }
        } else {
            state.darkness = 0;
        }
        boolean dark = state.darkness > 0;
        // Look flag 512 mirrors the darkness state on every tick, including after a reset.
        AlexsCaves2Compat.look(player, look -> AlexsCaves2Looks.with(look, 512, dark));

        // Needs wallBreakIn above 0 to run at all. Each time it counts down to 0 while m_5830_
        // holds, it is set back to 20.
        if (player.m_5830_() && state.wallBreakIn > 0 && --state.wallBreakIn == 0) {
            state.wallBreakIn = 20;
            if (AlexsCaves2Compat.griefing(player)) {
                boolean broke = false;
                BlockPos feet = player.m_20183_();
                // Covers x and z from -1 to 1 and y from 0 to 3 around the feet, which is 36
                // positions.
                for (BlockPos pos : BlockPos.m_121940_(
                        feet.m_7918_(-1, 0, -1), feet.m_7918_(1, 3, 1))) {
                    BlockState block = level.m_8055_(pos);
                    // A block breaks only if it passes all five checks, the Forge destroy event
                    // included.
                    if (!block.m_60795_()
                            && block.canEntityDestroy(level, pos, player)
                            && !block.m_204336_(ACTagRegistry.UNMOVEABLE)
                            && MorphTools.breakable(level, player, pos)
                            && ForgeEventFactory.onEntityDestroyBlock(player, pos, block)) {
                        broke |= level.m_46953_(pos, true, player);
                    }
                }
                // The level event plays at most once, however many blocks broke.
                if (broke) {
                    level.m_5898_(null, 1022, feet, 0);
                }
            }
        }
    }

    // ----- every other body's attack ----------------------------------------

    /**
     * Plays the body's melee attack on the target: claw swings for the Underzealot and the
     * Watcher, a heavier hit for the Corrodent, a bite for the Vesper and one of four moves for
     * the Forsaken. A buried Underzealot strikes nothing. Always returns true.
     */
    static boolean strike(ServerPlayer player, LivingEntity creature, LivingEntity target,
                          AlexsCaves2State state) {
        // Damage is the creature's own attack value, scaled per body below.
        float damage = (float) creature.m_21133_(Attributes.f_22281_);
        if (creature instanceof UnderzealotEntity) {
            // A burrowing Underzealot returns true without hitting, whether digging, buried or
            // surfacing.
            if (state.burrow >= 0) {
                return true;
            }
            clawBlow(player, target, damage, 0.5, ACSoundRegistry.UNDERZEALOT_ATTACK);
        } else if (creature instanceof WatcherEntity) {
            clawBlow(player, target, damage, 0.5, ACSoundRegistry.WATCHER_ATTACK);
        } else if (creature instanceof CorrodentEntity) {
            AlexsCaves2Compat.sound(player, ACSoundRegistry.CORRODENT_ATTACK, 1.0F,
                    AlexsCaves2Compat.pitch(player));
            // The Corrodent deals 1.5 times the damage with 0.65 knockback and changes no look.
            AlexsCaves2Compat.blow(player, target, damage * 1.5F, 0.6499999999999999);
        } else if (creature instanceof VesperEntity) {
            vesperBite(player, creature, target, state);
        } else if (creature instanceof ForsakenEntity) {
            forsakenBlow(player, target, damage);
        }
        // True for every body, including any that none of the branches match.
        return true;
    }

    /** A claw swing with a randomly picked hand, shared by the Underzealot and the Watcher. */
    private static void clawBlow(ServerPlayer player, LivingEntity target, float damage,
                                 double knockback, RegistryObject<SoundEvent> cry) {
        // The random 0 or 1 picks the claw's hand for the look.
        int left = player.m_217043_().m_188503_(2);
        AlexsCaves2Compat.look(player, look -> AlexsCaves2Looks.withBlow(look, left));
        AlexsCaves2Compat.sound(player, cry, 1.0F, AlexsCaves2Compat.pitch(player));
        AlexsCaves2Compat.blow(player, target, damage, knockback);
    }

    /** One of the Forsaken's four moves, picked at random. */
    private static void forsakenBlow(ServerPlayer player, LivingEntity target, float damage) {
        // Roll 0 gives move 0, the bite, and roll 2 gives move 3, the smash. Roll 1 gives move 1
        // or 2, the two slashes. So the bite and the smash each have a third of the chance, and
        // each slash a sixth.
        int roll = player.m_217043_().m_188503_(3);
        int idle = roll == 0 ? 0 : roll == 2 ? 3 : 1 + player.m_217043_().m_188503_(2);
        // The move number doubles as the look index passed to withBlow.
        AlexsCaves2Compat.look(player, look -> AlexsCaves2Looks.withBlow(look, idle));
        if (idle == 0) {
            // Bite: pushes the target along if it was hurt.
            AlexsCaves2Compat.sound(player, ACSoundRegistry.FORSAKEN_BITE, 2.5F,
                    AlexsCaves2Compat.pitch(player));
            if (MorphTools.hurt(player, target, damage)) {
                AlexsCaves2Compat.pushAlong(player, target, 0.5D, 0.0F);
            }
            return;
        }
        if (idle == 3) {
            // Smash: hurts the foes around a point ahead and throws the grounded ones up.
            Vec3 smash = player.m_20182_().m_82549_(AlexsCaves2Compat.facing(player, 3.5));
            boolean hit = false;
            // Searches a box 8 wide and 5 tall around the point 3.5 ahead. Foes must also be
            // within 4 of that point (squared 16), pass m_142582_, and be closer than both
            // m_20205_ values plus 3.
            for (LivingEntity foe : player.m_9236_().m_6443_(LivingEntity.class,
                    new AABB(smash.f_82479_ - 4.0, smash.f_82480_ - 2.0, smash.f_82481_ - 4.0,
                            smash.f_82479_ + 4.0, smash.f_82480_ + 3.0, smash.f_82481_ + 4.0),
                    e -> MorphTools.canHit(player, e) && e.m_20238_(smash) <= 16.0
                            && !e.m_6095_().m_204039_(ACTagRegistry.FORSAKEN_IGNORES)
                            && player.m_142582_(e)
                            && player.m_20270_(e) < player.m_20205_()
                            + e.m_20205_() + 3.0F)) {
                // Only foes that were hurt and pass m_20096_ get the 0.5 upward push, and only
                // they count toward the sound.
                if (MorphTools.hurt(player, foe, damage * 0.8F) && foe.m_20096_()) {
                    foe.m_20256_(foe.m_20184_().m_82520_(0.0, 0.5, 0.0));
                    foe.f_19864_ = true;
                    hit = true;
                }
            }
            // The grab sound plays once for the whole smash, not once per foe.
            if (hit) {
                AlexsCaves2Compat.sound(player, ACSoundRegistry.FORSAKEN_GRAB, 2.5F,
                        AlexsCaves2Compat.pitch(player));
            }
            return;
        }
        // Slash: knocks the target sideways, left or right, farther when it lands.
        double reach = 0.5D;
        if (MorphTools.hurt(player, target, damage * 0.8F)) {
            reach = 3.0D;
            AlexsCaves2Compat.sound(player, ACSoundRegistry.FORSAKEN_GRAB, 2.5F,
                    AlexsCaves2Compat.pitch(player));
        }
        // Move 1 pushes at 90 degrees and move 2 at -90.
        AlexsCaves2Compat.pushAlong(player, target, reach, idle == 1 ? 90.0F : -90.0F);
    }

    // ----- the body's own timeline ------------------------------------------

    /**
     * Per-tick upkeep for whichever of these bodies the player wears.
     */
    static void tick(ServerPlayer player, LivingEntity creature, AlexsCaves2State state) {
        if (creature instanceof UnderzealotEntity) {
            if (state.burrow >= 0) {
                // burrowTick runs only while a burrow is in progress, from count 0 up to its reset
                // to -1.
                burrowTick(player, state);
            }
        } else if (creature instanceof WatcherEntity) {
            // The Watcher's 256 look flag follows f_35935_ every tick.
            boolean shade = player.m_150110_().f_35935_;
            AlexsCaves2Compat.look(player, look -> AlexsCaves2Looks.with(look, 256, shade));
        } else if (creature instanceof VesperEntity vesper) {
            if (state.swoop > 0) {
                // Advances the swoop before grounding is applied, so a bite blocked this tick
                // grounds the player on the same tick.
                swoopTick(player, creature, state);
            }
            if (state.grounded > 0) {
                state.grounded--;
                // No flying while grounded.
                if (player.m_150110_().f_35935_) {
                    player.m_150110_().f_35935_ = false;
                    player.m_6885_();
                }
            }
            // Let go once there is nothing left to hang from.
            if (AlexsCaves2Looks.is(MorphTools.look(player), 256)) {
                // The same probe as hang()'s first gap, 0.1 above the f_82292_ edge of the box.
                BlockPos above = BlockPos.m_274561_(player.m_20185_(),
                        player.m_20191_().f_82292_ + 0.1, player.m_20189_());
                if (!vesper.canHangFrom(above, player.m_9236_().m_8055_(above))) {
                    AlexsCaves2Compat.look(player,
                            look -> AlexsCaves2Looks.with(look, 256, false));
                }
            }
        } else if (creature instanceof ForsakenEntity forsaken) {
            // sonicTick runs every tick and returns at once when no target is locked.
            sonicTick(player, forsaken, state);
            if (state.leaping) {
                state.leapTicks++;
                // Ground contact during the first 5 ticks does not end the leap. After 200 ticks
                // it ends regardless.
                if ((state.leapTicks > 5 && player.m_20096_())
                        || state.leapTicks > 200) {
                    state.leaping = false;
                    AlexsCaves2Compat.look(player,
                            look -> AlexsCaves2Looks.with(look, 256, false));
                }
            }
            // Runs every tick for this body, after the sonic and leap upkeep.
            forsakenWays(player, state);
        }
    }

    /**
     * Holds only static methods and is never instantiated.
     */
    private AlexsCaves2Forlorn() {}
}
