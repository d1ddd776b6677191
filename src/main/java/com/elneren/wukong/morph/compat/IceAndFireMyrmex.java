/*
 * Gives a player in a myrmex body its caste's powers and melee. powers lists the names a caste
 * offers; use sends a name to sting, grab, hide or layEgg and returns 0 when nothing happened;
 * strike handles a melee hit; hurt ends hiding and may drop a hold; reset removes the hiding speed
 * modifier. Timed effects run as named IceAndFireCompat tasks ("sting", "grab", "hold", "egg",
 * "slash"). State kept across calls lives in the MorphTools look bits HIDDEN and HOLDING and in a
 * speed modifier keyed by the HIDDEN UUID.
 */
package com.elneren.wukong.morph.compat;

import com.github.alexthe666.iceandfire.IafConfig;
import com.github.alexthe666.iceandfire.entity.EntityMyrmexBase;
import com.github.alexthe666.iceandfire.entity.EntityMyrmexEgg;
import com.github.alexthe666.iceandfire.entity.EntityMyrmexQueen;
import com.github.alexthe666.iceandfire.entity.EntityMyrmexRoyal;
import com.github.alexthe666.iceandfire.entity.EntityMyrmexSentinel;
import com.github.alexthe666.iceandfire.entity.EntityMyrmexSwarmer;
import com.github.alexthe666.iceandfire.entity.IafEntityRegistry;
import com.github.alexthe666.iceandfire.misc.IafSoundRegistry;
import com.elneren.wukong.morph.MorphTools;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The ant castes as powers instead of AI. Sentinel: sting, grab, hide.
 * Queen: sting, lay egg. Others: sting.
 *
 * <p>Hide needs ground under the feet; it zeroes movement speed with an
 * attribute modifier and sets a look bit. Grab holds the target in front
 * of the player and bites it over time.
 */
final class IceAndFireMyrmex {

    /**
     * Id of the speed modifier hide adds; unhide and reset remove by this id, so all three must
     * use the same value.
     */
    private static final UUID HIDDEN = UUID.fromString("0f3c7b52-8e14-4d6a-9c2e-5a71b9d4e3f8");

    private IceAndFireMyrmex() {
    }

    /**
     * Sentinel and queen are checked first; every other caste, royal and swarmer included, offers
     * only iaf_sting. use checks the caste again, so a name from another caste does nothing.
     */
    static List<String> powers(EntityMyrmexBase myrmex) {
        if (myrmex instanceof EntityMyrmexSentinel) {
            return List.of("iaf_sting", "iaf_grab", "iaf_hide");
        }
        if (myrmex instanceof EntityMyrmexQueen) {
            return List.of("iaf_sting", "iaf_lay_egg");
        }
        return List.of("iaf_sting");
    }

    static int use(String power, ServerPlayer player, EntityMyrmexBase myrmex) {
        // hide is left out here so that using it while hidden reaches hide's own toggle instead of
        // being undone first.
        if (!power.equals("iaf_hide")) {
            unhide(player); // everything breaks cover
        }

        // Unknown names and powers used by the wrong caste return 0; the others return a positive
        // number of their own.
        return switch (power) {
            case "iaf_sting" -> sting(player, myrmex);
            case "iaf_grab" -> myrmex instanceof EntityMyrmexSentinel ? grab(player, myrmex) : 0;
            case "iaf_hide" -> myrmex instanceof EntityMyrmexSentinel ? hide(player) : 0;
            case "iaf_lay_egg" -> myrmex instanceof EntityMyrmexQueen ? layEgg(player, myrmex) : 0;
            default -> 0;
        };
    }

    private static int sting(ServerPlayer player, EntityMyrmexBase myrmex) {
        // Read once and captured by the delayed tasks below, so later hits use this value.
        float blow = (float) myrmex.m_21133_(Attributes.f_22281_);

        // Sentinel: two stings, each with a sound and poison
        if (myrmex instanceof EntityMyrmexSentinel) {
            LivingEntity target = IceAndFireCompat.inReach(player, 18);
            if (target == null) {
                return 0;
            }
            // A 17-tick task: sounds at ages 0 and 10, hits at 6 and 16, each only if the target
            // is still within 18 and the hurt lands, followed by poison for 100 ticks at amplifier
            // 3.
            IceAndFireCompat.go(player, "sting", 17, age -> {
                if (age == 0 || age == 10) {
                    stingSound(player);
                }
                if ((age == 6 || age == 16) && IceAndFireCompat.stillThere(player, target, 18)
                    && MorphTools.hurt(player, target, blow)) {
                    target.m_147207_(new MobEffectInstance(MobEffects.f_19614_, 100, 3), player);
                }
                return player.m_6084_();
            }, null);
            return 25;
        }

        // Swarmer: one delayed sting with a short poison
        if (myrmex instanceof EntityMyrmexSwarmer) {
            LivingEntity target = IceAndFireCompat.inReach(player, 25);
            if (target == null) {
                return 0;
            }
            // Lands 6 ticks later; (int) blow * 2 truncates before doubling, so blow 3.7 deals 6.
            IceAndFireCompat.later(player, "sting", 6, () -> {
                if (!IceAndFireCompat.stillThere(player, target, 25)) {
                    return;
                }
                if (MorphTools.hurt(player, target, (int) blow * 2)) {
                    target.m_147207_(new MobEffectInstance(MobEffects.f_19614_, 70, 1), player);
                }
            });
            return 20;
        }

        // Queen/royal: a wind-up, then the sting. Bounds are checked again
        // when it lands.
        if (myrmex instanceof EntityMyrmexRoyal || myrmex instanceof EntityMyrmexQueen) {
            // Unlike sentinel and swarmer, reach here scales with the player's width.
            LivingEntity target = IceAndFireCompat.inReach(player, reach(player, myrmex));
            if (target == null) {
                return 0;
            }
            boolean queen = myrmex instanceof EntityMyrmexQueen;
            stingSound(player);
            IceAndFireCompat.later(player, "sting", 6, () -> {
                // The landing check uses bounds instead of reach, so the hit happens only if the
                // target's box still meets the player's box grown by 1 + scale × 0.65.
                if (!target.m_6084_() || !MorphTools.canHit(player, target)
                    || !bounds(player, myrmex).m_82381_(target.m_20191_())) {
                    return;
                }
                if (MorphTools.hurt(player, target, (int) blow * 2)) {
                    // The queen's poison is stronger
                    target.m_147207_(queen
                        ? new MobEffectInstance(MobEffects.f_19614_, 200, 2)
                        : new MobEffectInstance(MobEffects.f_19614_, 70, 1), player);
                    // The queen's sting also throws the target back
                    if (queen) {
                        // Flat offset from player to target; when it is near zero a vector from
                        // the player's yaw is used, since a zero offset has no direction to
                        // normalize.
                        Vec3 away = new Vec3(target.m_20185_() - player.m_20185_(), 0,
                            target.m_20189_() - player.m_20189_());
                        away = away.m_82556_() < 1.0E-4 ? Vec3.m_82498_(0, player.m_146908_()) : away.m_82541_();
                        target.f_19812_ = true;
                        // Keeps half the horizontal motion, then adds 4 along that direction and 1
                        // upward, plus 0.4 more when m_20096_ is true.
                        target.m_20256_(target.m_20184_().m_82542_(0.5, 1.0, 0.5)
                            .m_82520_(away.f_82479_ * 4.0, 1.0, away.f_82481_ * 4.0));
                        if (target.m_20096_()) {
                            target.m_20256_(target.m_20184_().m_82520_(0, 0.4, 0));
                        }
                        target.f_19864_ = true;
                    }
                }
            });
            return 20;
        }

        // Other castes: a single sting with poison
        LivingEntity target = IceAndFireCompat.inReach(player, reach(player, myrmex));
        if (target == null) {
            return 0;
        }
        if (MorphTools.hurt(player, target, blow)) {
            stingSound(player);
            target.m_147207_(new MobEffectInstance(MobEffects.f_19614_, 200, 2), player);
        }
        return 20;
    }

    private static int grab(ServerPlayer player, EntityMyrmexBase sentinel) {
        // Using grab during a hold releases it; the stop ends the hold task, whose callback clears
        // HOLDING.
        if (IceAndFireCompat.going(player, "hold")) {
            IceAndFireCompat.stop(player, "hold"); // let go
            return 0;
        }
        LivingEntity target = IceAndFireCompat.inReach(player, reach(player, sentinel));
        if (target == null) {
            return 0;
        }
        // Targets 2 or wider are refused with a hint.
        if (target.m_20205_() >= 2) {
            MorphTools.hint(player, "iaf_too_big");
            return 0;
        }
        float blow = (float) sentinel.m_21133_(Attributes.f_22281_);

        IceAndFireCompat.later(player, "grab", 7, () -> {
            if (!target.m_6084_() || !MorphTools.canHit(player, target)
                || !bounds(player, sentinel).m_82381_(target.m_20191_())) {
                return;
            }

            stingSound(player);
            // (int) blow / 2 is whole-number division: blow 7.5 gives 3.
            MorphTools.hurt(player, target, (int) blow / 2);

            target.m_8127_(); // the target dismounts whatever it rides
            // HOLDING is set before the hold starts and cleared by the task's end callback,
            // however the hold ends.
            MorphTools.setLook(player, MorphTools.look(player) | IceAndFireLooks.HOLDING);

            // The hold has no practical time limit; it ends when this callback returns false (dead
            // player or target, or different levels) or when grab or hurt stops it.
            IceAndFireCompat.go(player, "hold", Integer.MAX_VALUE, age -> {
                if (!player.m_6084_() || !target.m_6084_() || target.m_9236_() != player.m_9236_()) {
                    return false;
                }
                // Turns yaw degrees into radians; the target goes 1.25 blocks out along the facing
                // direction, 0.35 above the player.
                float yaw = player.m_146908_() * 0.017453292F;
                double x = player.m_20185_() - Mth.m_14031_(yaw) * 1.25;
                double z = player.m_20189_() + Mth.m_14089_(yaw) * 1.25;
                IceAndFireBeasts.hold(target, x, player.m_20186_() + 0.35, z);
                // A bite every ten ticks
                if (age % 10 == 5) {
                    MorphTools.sound(player, IafSoundRegistry.MYRMEX_BITE, player.m_20205_(), 1.0f);
                    MorphTools.hurt(player, target, (int) blow / 6);
                }
                return true; // held until let go
            }, () -> MorphTools.setLook(player, MorphTools.look(player) & ~IceAndFireLooks.HOLDING));
        });
        return 15;
    }

    private static int hide(ServerPlayer player) {
        // Using hide while hidden toggles it off.
        if ((MorphTools.look(player) & IceAndFireLooks.HIDDEN) != 0) {
            unhide(player);
            return 10;
        }
        if (!player.m_20096_()) {
            MorphTools.hint(player, "need_ground");
            return 0;
        }
        // Hidden: movement speed drops to zero
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        // MULTIPLY_TOTAL with -1.0 multiplies the total by 1 - 1 = 0; the check by id keeps a
        // second hide from adding the modifier twice.
        if (speed != null && speed.m_22111_(HIDDEN) == null) {
            speed.m_22118_(new AttributeModifier(HIDDEN, "Wukong: a sentinel hidden in the ground", -1.0,
                AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        MorphTools.setLook(player, MorphTools.look(player) | IceAndFireLooks.HIDDEN);
        return 10;
    }

    private static void unhide(ServerPlayer player) {
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            speed.m_22120_(HIDDEN);
        }
        // Clears the bit only when set, so no look update is sent when the player was not hidden.
        if ((MorphTools.look(player) & IceAndFireLooks.HIDDEN) != 0) {
            MorphTools.setLook(player, MorphTools.look(player) & ~IceAndFireLooks.HIDDEN);
        }
    }

    private static int layEgg(ServerPlayer player, EntityMyrmexBase queen) {
        ServerLevel level = player.m_284548_();
        // Refused when level.m_46861_ is true at the player's position, with the
        // iaf_egg_underground hint.
        if (level.m_46861_(player.m_20183_())) {
            MorphTools.hint(player, "iaf_egg_underground");
            return 0;
        }
        float yaw = 0.017453292F * player.m_146908_(); // behind the player
        // At yaw 0, bx stays at the player's x (sin π ≈ 0) and bz is 5.25 below the player's z,
        // the opposite side from grab's hold point at z + 1.25.
        double bx = player.m_20185_() - Mth.m_14031_(3.1415927F + yaw) * 5.25F;
        double bz = player.m_20189_() - Mth.m_14089_(yaw) * 5.25F;
        double by = player.m_20186_() + 0.75;
        if (!level.m_46859_(BlockPos.m_274561_(bx, by, bz))) {
            MorphTools.hint(player, "iaf_egg_no_room");
            return 0;
        }

        // The egg appears 10 ticks later at the spot checked now; its jungle flag follows the
        // player's UUID and its caste is random.
        IceAndFireCompat.later(player, "egg", 10, () -> {
            EntityMyrmexEgg egg = new EntityMyrmexEgg(IafEntityRegistry.MYRMEX_EGG.get(), level);
            egg.setJungle(IceAndFireLooks.jungle(player.m_20148_()));
            egg.setMyrmexCaste(EntityMyrmexBase.getRandomCaste(level, player.m_217043_(), true));
            egg.m_7678_(bx, by, bz, 0, 0);
            level.m_7967_(egg);
        });
        // Returns the configured myrmex pregnancy length instead of a fixed number.
        return IafConfig.myrmexPregnantTicks;
    }

    /**
     * Always returns true, whatever the caste.
     */
    static boolean strike(ServerPlayer player, EntityMyrmexBase myrmex, LivingEntity target) {
        unhide(player); // biting breaks cover

        float blow = (float) myrmex.m_21133_(Attributes.f_22281_);
        if (myrmex instanceof EntityMyrmexSentinel) {
            // Sentinel: a bite every five ticks while the target is close
            IceAndFireCompat.go(player, "slash", 21, age -> {
                // Ages 0, 5, 10, 15 and 20 give up to five bites of (int) blow / 4, e.g. 2 each
                // for blow 9.
                if (age % 5 == 0 && target.m_6084_() && bounds(player, myrmex).m_82381_(target.m_20191_())) {
                    MorphTools.sound(player, IafSoundRegistry.MYRMEX_BITE, player.m_20205_(), 1.0f);
                    MorphTools.hurt(player, target, (int) blow / 4);
                }
                return player.m_6084_();
            }, null);
            return true;
        }
        MorphTools.sound(player, IafSoundRegistry.MYRMEX_BITE, player.m_20205_(), 1.0f);
        // Royal/queen hit for the blow rounded down to a whole number
        MorphTools.hurt(player, target, myrmex instanceof EntityMyrmexRoyal || myrmex instanceof EntityMyrmexQueen
            ? (int) blow : blow);
        return true;
    }

    static void hurt(ServerPlayer player) {
        unhide(player);
        // Taking damage may break the hold
        if (IceAndFireCompat.going(player, "hold") && player.m_217043_().m_188499_()) {
            IceAndFireCompat.stop(player, "hold");
        }
    }

    /**
     * Only removes the modifier; the HIDDEN look bit is left as it is.
     */
    static void reset(ServerPlayer player) {
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            speed.m_22120_(HIDDEN);
        }
    }

    private static AABB bounds(ServerPlayer player, EntityMyrmexBase myrmex) {
        // At scale 1 the box grows by 1.65 on every side.
        double out = 1.0 + myrmex.m_6134_() * 0.65; // grows with the body's scale
        return player.m_20191_().m_82400_(out);
    }

    private static double reach(ServerPlayer player, EntityMyrmexBase myrmex) {
        // For width 0.6: r = 1.2, giving 1.44 + 0.6 = 2.04.
        double r = player.m_20205_() * 2.0;
        return r * r + 0.6;
    }

    private static void stingSound(ServerPlayer player) {
        MorphTools.sound(player, IafSoundRegistry.MYRMEX_STING, player.m_20205_(), 0.6f);
    }
}
