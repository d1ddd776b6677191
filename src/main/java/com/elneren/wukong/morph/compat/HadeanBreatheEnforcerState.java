/*
 * Runs the enforcer morph's boss-like behaviour on the server, all through timed actions started
 * with HadeanBreatheCompat.start and the packed look value from HadeanBreatheLook. The per-tick
 * routine tick counts down the block cooldown, cancels skills under vertigo, starts the phase
 * change once health drops to half, and gives slow healing while dying. The damage hook attacked
 * returns true when the morph is powered or turning, dodges, or blocks the blow from the front,
 * and may start a dodge or block in response. Dodge and block write a reaction code into the look
 * value and clear it again in their end callbacks, while block also sets state.blockCooldown.
 */
package com.elneren.wukong.morph.compat;

import com.elneren.wukong.morph.MorphTools;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import vzling.hadean.breathe.init.ModItem;
import vzling.hadean.breathe.init.ModParticle;
import vzling.lib.particle.HorizontalRippleParticleOptions;
import vzling.lib.particle.TrailParticleOptions;
import vzling.lib.particle.VerticalRippleParticleOptions;
import vzling.lib.util.CameraUtil;
import vzling.lib.util.EntityUtil;
import vzling.lib.util.ParticleUtil;
import vzling.lib.util.VecUtil;

/** Skills and animation state of the Hadean Breathe enforcer morph. */
final class HadeanBreatheEnforcerState {
    /**
     * Action keys for HadeanBreatheCompat; the PHASE window of 160 used by turning matches the
     * hold period in turn, one tick short of its 161-tick action.
     */
    static final String PHASE = "hb_enforcer_phase";
    static final String DODGE = "hb_enforcer_dodge";
    static final String BLOCK = "hb_enforcer_block";

    private HadeanBreatheEnforcerState() {}

    /**
     * PHASE_TWO is set at age 60 of the phase change and nothing here clears it, so together with
     * the turning check it keeps the phase change from starting twice.
     */
    static boolean phaseTwo(ServerPlayer player) {
        return (MorphTools.look(player) & HadeanBreatheLook.PHASE_TWO) != 0;
    }

    /**
     * Only ADDITION attack-damage modifiers of the default EMBER stack in the main hand are
     * summed; other operations are skipped. For example, additive modifiers of 5 and 3 give 8.
     */
    static double emberAttack() {
        double damage = 0.0;
        for (AttributeModifier modifier : ModItem.EMBER.get().m_7968_()
                .m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22281_)) {
            if (modifier.m_22217_() != AttributeModifier.Operation.ADDITION) continue;
            damage += modifier.m_22218_();
        }
        return damage;
    }

    static boolean turning(ServerPlayer player) {
        return HadeanBreatheCompat.doing(player, PHASE, 160);
    }

    /**
     * A quarter of maximum health counts as dying. For example, with a maximum of 40 this is true
     * at 10 or less.
     */
    static boolean dying(ServerPlayer player) {
        return player.m_21223_() <= player.m_21233_() * 0.25F;
    }

    static boolean canUseSkill(ServerPlayer player) {
        return !turning(player) && !HadeanBreatheCompat.hasVertigo(player);
    }

    /**
     * Powered while any of three skill actions is inside its active window by age, for example a
     * summon aged 20 through 649.
     */
    static boolean powered(ServerPlayer player) {
        int summon = HadeanBreatheCompat.age(player, "hb_enforcer_summon");
        int charge = HadeanBreatheCompat.age(player, "hb_enforcer_charge");
        int spin = HadeanBreatheCompat.age(player, "hb_enforcer_spin");
        return (summon >= 20 && summon < 650) || (charge >= 40 && charge < 115)
                || (spin >= 20 && spin < 122);
    }

    static void tick(ServerPlayer player, HadeanBreatheCompat.State state) {
        // The cooldown stops at zero, and attacked only starts a block when it is exactly zero.
        if (state.blockCooldown > 0) {
            state.blockCooldown--;
        }
        // Vertigo interrupts every skill except the phase change.
        if (HadeanBreatheCompat.hasVertigo(player) && HadeanBreatheCompat.busy(player)) {
            HadeanBreatheCompat.stopAllBut(player, PHASE);
        }
        // Half health starts the phase change, for example at 20 or less of 40. The phaseTwo and
        // turning guards keep it from restarting during or after the change.
        if (!phaseTwo(player) && !turning(player) && player.m_21223_() <= player.m_21233_() / 2.0F) {
            turn(player);
        }
        // Healing waits are skipped for the whole phase change.
        if (!turning(player)) {
            HadeanBreatheCompat.waitHeal(player, state);
        }
        // Every 60th tick of the player's tick counter, a dying morph heals one point.
        if (dying(player) && player.f_19797_ % 60 == 0) {
            player.m_5634_(1.0F);
        }
    }

    private static void turn(ServerPlayer player) {
        HadeanBreatheCompat.stopAllBut(player, null);
        // The position is captured once so that hold pins the player to where the change began,
        // for its first 160 ticks.
        Vec3 spot = player.m_20182_();
        HadeanBreatheCompat.look(player,
                look -> look | HadeanBreatheLook.TURNING);
        HadeanBreatheCompat.start(player, PHASE, 161, 0, (actor, creature, age) -> {
            if (age < 160) HadeanBreatheCompat.hold(actor, spot);
            if (age == 12) MorphTools.sound(actor, SoundEvents.f_12557_, 1.0F, 1.0F);
            // Phase two takes effect partway through, at age 60, while TURNING is still set.
            if (age == 60) {
                HadeanBreatheCompat.look(actor,
                        look -> look | HadeanBreatheLook.PHASE_TWO);
                MorphTools.sound(actor, SoundEvents.f_11880_, 1.0F, 1.0F);
                HadeanBreatheCompat.shake(actor, 4.0F, 10);
            }
            if (age == 85 || age == 90 || age == 103) {
                MorphTools.sound(actor, SoundEvents.f_12009_, 0.5F,
                        Mth.m_216267_(actor.m_217043_(), 0.7F, 0.9F));
            }
            // Gathering trail particles run for 17 ticks, from age 103 through 119.
            if (age >= 103 && age < 120) {
                HadeanBreatheCompat.gather(actor, new TrailParticleOptions(135, 18, 34, 10, 0.25F),
                        2, 6.0, 0.1);
            }
            // At age 125 the shockwave knocks back every foe in a box grown by 16 blocks, skipping
            // foes for which m_5833_ is true and players for which m_7500_ is true.
            if (age == 125) {
                for (LivingEntity foe : HadeanBreatheCompat
                        .foesIn(actor, actor.m_20191_().m_82400_(16.0))) {
                    if (foe.m_5833_() || foe instanceof Player other && other.m_7500_()) continue;
                    EntityUtil.knockback(foe, 2.0, actor.m_20185_() - foe.m_20185_(),
                            actor.m_20189_() - foe.m_20189_());
                    foe.f_19864_ = true;
                }
                MorphTools.sound(actor, SoundEvents.f_12563_, 1.0F, 1.0F);
                MorphTools.sound(actor, SoundEvents.f_12554_, 1.0F, 1.0F);
                HadeanBreatheCompat.shake(actor, 8.0F, 20);
                CameraUtil.sendCameraZoomPacket(actor.m_9236_(), actor.m_20185_(), actor.m_20186_(),
                        actor.m_20189_(), 32.0, 1.25F, 2, -0.2F, 40, 1.0F);
                ParticleUtil.sendSphereParticles(actor.m_284548_(),
                        ModParticle.FLAMESOUL.get(), actor.m_20185_(),
                        actor.m_20186_() + actor.m_20206_() / 2.0, actor.m_20189_(), 0.0, 1024,
                        0.75);
            }
        }, () -> {
            // The end callback releases the hold and clears only TURNING, so PHASE_TWO survives.
            HadeanBreatheCompat.release(player);
            HadeanBreatheCompat.look(player,
                    look -> look & ~HadeanBreatheLook.TURNING);
        });
    }

    static boolean attacked(ServerPlayer player, DamageSource source, float amount) {
        // This tag check comes first, so sources carrying it are never ignored, dodged or blocked
        // here.
        if (source.m_269533_(DamageTypeTags.f_268738_)) return false;
        if (source.m_269533_(DamageTypeTags.f_268549_) || source.m_269533_(DamageTypeTags.f_268745_)
                || powered(player) || turning(player)) {
            return true;
        }

        Entity attacker = source.m_7639_();
        // A reaction needs a real attacker other than the player, no running action, and no phase
        // change or vertigo.
        if (attacker != null && attacker != player && !HadeanBreatheCompat.busy(player)
                && canUseSkill(player) && (attacker instanceof LivingEntity
                || MorphTools.foe(player) != null)) {
            boolean dying = dying(player);
            float chance = 0.0F;
            // The first-checked tag gives a dodge chance of 0.5, or 0.75 when dying. A direct
            // source equal to the attacker gives 0.1, or 0.25 when dying, and any other source
            // gives 0. For example, a dying morph that rolls 0.2 against 0.25 dodges.
            if (source.m_269533_(DamageTypeTags.f_268524_)) {
                chance = dying ? 0.75F : 0.5F;
            } else if (source.m_7640_() == attacker) {
                chance = dying ? 0.25F : 0.1F;
            }
            if (player.m_217043_().m_188501_() < chance) {
                dodge(player);
                return true;
            }
            // A failed dodge starts a block only when the cooldown has run out.
            if (HadeanBreatheCompat.state(player).blockCooldown == 0) {
                block(player);
            }
        }
        // The blow is blocked only within the BLOCK window of 28, only if its amount is positive,
        // and only if frontBlow is true. A block started just above can therefore catch this same
        // blow.
        if (HadeanBreatheCompat.doing(player, BLOCK, 28) && amount > 0.0F
                && HadeanBreatheCompat.frontBlow(player, source)) {
            blocked(player, source, amount);
            return true;
        }
        return false;
    }

    private static void dodge(ServerPlayer player) {
        // kind 0, 1 or 2 maps to BACK_DODGE, LEFT_DODGE or RIGHT_DODGE as the reaction code.
        int kind = player.m_217043_().m_188503_(3);
        HadeanBreatheCompat.look(player,
                look -> HadeanBreatheLook.withReaction(look,
                        HadeanBreatheLook.BACK_DODGE + kind));
        HadeanBreatheCompat.start(player, DODGE, 21, 0, (actor, creature, age) -> {
            // The movement is applied once, at age 1. The rest of the 21 ticks only keeps the
            // action running.
            if (age != 1) return;
            Vec3 away = Vec3.m_82498_(0.0F, actor.m_146908_());
            // Kind 0 moves along the reversed yaw vector at full length. Kinds 1 and 2 use half
            // length with a sideways offset of plus or minus 0.5, and every dodge adds a 0.25
            // upward push.
            Vec3 move = switch (kind) {
                case 0 -> away.m_82548_();
                case 1 -> VecUtil.offsetSide(away.m_82490_(0.5), actor.m_146908_(), 0.5);
                default -> VecUtil.offsetSide(away.m_82490_(0.5), actor.m_146908_(), -0.5);
            };
            HadeanBreatheCompat.move(actor, new Vec3(move.f_82479_, 0.25, move.f_82481_));
            MorphTools.sound(actor, SoundEvents.f_11735_, 1.0F, 1.0F);
        }, () -> HadeanBreatheCompat.look(player,
                look -> HadeanBreatheLook.withReaction(look, 0)));
    }

    private static void block(ServerPlayer player) {
        HadeanBreatheCompat.look(player,
                look -> HadeanBreatheLook.withReaction(look, HadeanBreatheLook.BLOCK));
        HadeanBreatheCompat.start(player, BLOCK, 36, 0, (actor, creature, age) -> {
        }, () -> {
            // The cooldown of 200 is set when the 36-tick block ends, not when it starts, so tick
            // counts it down from there.
            HadeanBreatheCompat.state(player).blockCooldown = 200;
            HadeanBreatheCompat.look(player,
                    look -> HadeanBreatheLook.withReaction(look, 0));
        });
    }

    private static void blocked(ServerPlayer player, DamageSource source, float amount) {
        MorphTools.sound(player, SoundEvents.f_11669_, 1.0F,
                Mth.m_216267_(player.m_217043_(), 0.7F, 0.9F));
        // Particles appear one block ahead of the player at mid-height, facing along the negated
        // yaw.
        Vec3 mark = VecUtil.offsetForward(
                player.m_20182_().m_82520_(0.0, player.m_20206_() / 2.0, 0.0), 0.0F,
                player.m_146908_(), 1.0);
        HadeanBreatheCompat.particle(player,
                new VerticalRippleParticleOptions(0.0F, -player.m_146908_(), 0.0F, 1.0F, 10),
                mark.f_82479_, mark.f_82480_, mark.f_82481_, 0.0, 0.0, 0.0, 1.0);
        // A counter happens only in phase two and only when the direct source is the attacker
        // itself and that attacker can be hit. It reflects half the amount and heals 3, so a
        // blocked 10 sends back 5.
        if (phaseTwo(player) && HadeanBreatheCompat.age(player, BLOCK) > 0
                && source.m_7640_() == source.m_7639_()
                && source.m_7639_() instanceof LivingEntity attacker
                && MorphTools.canHit(player, attacker)) {
            MorphTools.hurt(player, attacker, amount * 0.5F);
            player.m_5634_(3.0F);
        }
        // XOR flips BLOCKED on each block, so back-to-back blocks still change the look value.
        HadeanBreatheCompat.look(player, look -> look ^ HadeanBreatheLook.BLOCKED);
    }

    /**
     * The position is captured now. There is a 90-tick shake at once, and 120 ticks later a
     * stronger shake, a power 8 explosion and a ripple happen at that spot.
     */
    static void deathBlast(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 spot = player.m_20182_();
        CameraUtil.sendCameraShakePacket(level, spot.f_82479_, spot.f_82480_, spot.f_82481_, 32.0,
                2.0F, 90);
        HadeanBreatheCompat.later(level, 120, () -> {
            CameraUtil.sendCameraShakePacket(level, spot.f_82479_, spot.f_82480_, spot.f_82481_,
                    32.0, 12.0F, 15);
            level.m_254849_(player, spot.f_82479_, spot.f_82480_, spot.f_82481_, 8.0F,
                    Level.ExplosionInteraction.MOB);
            level.m_8767_(new HorizontalRippleParticleOptions(1.0F, 10), spot.f_82479_,
                    spot.f_82480_, spot.f_82481_, 0, 0.0, 0.0, 0.0, 0.0);
        });
    }
}
