package com.elneren.wukong.morph.compat;

import com.gametechbc.traveloptics.api.utils.TOGeneralUtils;
import com.gametechbc.traveloptics.entity.mobs.confluct.ConfluctAcidEntity;
import com.gametechbc.traveloptics.entity.mobs.confluct.abomination_beam.AbominationBeamEntity;
import com.gametechbc.traveloptics.init.TravelopticsEntities;
import com.gametechbc.traveloptics.init.TravelopticsSounds;
import com.elneren.wukong.morph.MorphTools;

import io.redspace.ironsspellbooks.capabilities.magic.MagicManager;
import io.redspace.ironsspellbooks.particle.BlastwaveParticleOptions;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Confluct's moves for the Confluct form.
 *
 * <ul>
 *   <li>{@code to_confluct_claws}: two cuts, then a blink onto the target and a slam that hits
 *       everything around the player.</li>
 *   <li>{@code to_confluct_beam}: an Abomination Beam that follows the player's aim.</li>
 *   <li>{@code to_confluct_reposition}: a backwards slide that hands straight off into the beam.</li>
 *   <li>{@code to_confluct_spin}: a long whirl that keeps hitting around the player and drifts
 *       towards the target.</li>
 * </ul>
 *
 * Damage is {@code attack x a share + target's max health x a share}, with lifesteal unless the
 * target is blocking.
 */
final class TravelOpticsConfluct {
    static final String CLAWS = "to_confluct_claws";
    static final String BEAM = "to_confluct_beam";
    static final String SPIN = "to_confluct_spin";
    static final String REPOSITION = "to_confluct_reposition";

    /** Extra ticks added to every move's length. */
    static final int INTERVAL = 20;

    static final int CLAWS_TICKS = 65;
    static final int BEAM_TICKS = 115;
    static final int SPIN_TICKS = 215;
    static final int REPOSITION_TICKS = 25;
    private static final int BITE_ONE = 50;
    private static final int BITE_TWO = 90;

    /** how far behind the target the blink lands, and how close counts for a bite */
    private static final double BITE_RANGE = 2.0;

    private static final float BEAM_LIFESTEAL = 0.15f;

    private static final float CLAWS_DAMAGE = 0.25f, CLAWS_HEALTH = 0.1f, CLAWS_LIFESTEAL = 0.15f;

    private static final float BEAM_DAMAGE = 0.25f, BEAM_HEALTH = 0.05f;
    private static final float SPIN_DAMAGE = 0.2f, SPIN_HEALTH = 0.15f, SPIN_LIFESTEAL = 0.25f;

    private record Box(double width, double height, double forward, double forwardOffset,
            double sideOffset, double upOffset) {}

    /**
     * SWIPE's centre sits 1.5 ahead and 1.5 up. With depth 5.5 and height 3 it spans 1.25 behind
     * to 4.25 ahead, from the feet to 3 above. WHIRL is a 5 by 5 square centred on the player,
     * from the feet to 4 above.
     */
    private static final Box SWIPE = new Box(2.75, 3, 5.5, 1.5, 0, 1.5);
    private static final Box WHIRL = new Box(5, 4, 5, 0, 0, 2);

    private static final class Attack {
        final String power;
        final float attack;
        final int element;
        int tick;
        @Nullable AbominationBeamEntity beam;

        Attack(String power, float attack, int element) {
            this.power = power;
            this.attack = attack;
            this.element = element;
        }

        /**
         * Any name not listed, including unknown ones passed to use, gets the spin's length, just
         * as tick runs it as a spin.
         */
        int length() {
            return switch (power) {
                case CLAWS -> CLAWS_TICKS;
                case REPOSITION -> REPOSITION_TICKS;
                case BEAM -> BEAM_TICKS;
                default -> SPIN_TICKS;
            };
        }
    }

    /**
     * One running move per player. Entries are weakly keyed, so a player object that is no longer
     * referenced elsewhere drops out without a cancel.
     */
    private static final Map<ServerPlayer, Attack> ATTACKS = new WeakHashMap<>();

    private TravelOpticsConfluct() {}

    static boolean knows(LivingEntity creature) {
        return creature instanceof ConfluctAcidEntity;
    }

    static List<String> powers() {
        return List.of(CLAWS, BEAM, SPIN, REPOSITION);
    }

    /** @return the ticks the move takes plus {@link #INTERVAL}, or 0 while another move runs */
    static int use(String power, ServerPlayer player, LivingEntity creature) {
        // A refused call leaves the running move untouched.
        if (busy(player)) {
            return 0;
        }
        // A creature that is not a Confluct gets element 0, which colours like the default.
        int element = creature instanceof ConfluctAcidEntity confluct
                ? confluct.getElement().ordinal() : 0;
        // The attack value is read once here, so later changes to the creature do not alter a
        // running move. Strike reads it fresh each call instead.
        Attack attack = new Attack(power, (float) creature.m_21133_(Attributes.f_22281_), element);
        ATTACKS.put(player, attack);
        // the backflip hands off to the beam, so its time covers the beam as well
        int instant = REPOSITION.equals(power) ? BEAM_TICKS : 0;
        // For example, claws gives 65 + 20 = 85 ticks, and the backflip gives 25 + 115 + 20 = 160.
        return attack.length() + instant + INTERVAL;
    }

    static boolean busy(ServerPlayer player) {
        return ATTACKS.containsKey(player);
    }

    /** One cut. */
    static void strike(ServerPlayer player, LivingEntity creature, LivingEntity target) {
        MorphTools.sound(player, TravelopticsSounds.CONFLUCT_SWIPE_MECHANICAL.get(), 2, 1);
        blow(player, target, (float) creature.m_21133_(Attributes.f_22281_),
                CLAWS_DAMAGE, CLAWS_HEALTH, CLAWS_LIFESTEAL);
    }

    static void tick(ServerPlayer player) {
        Attack attack = ATTACKS.get(player);
        if (attack == null) {
            return;
        }
        attack.tick++;
        switch (attack.power) {
            case CLAWS -> claws(player, attack);
            case REPOSITION -> reposition(player, attack);
            case BEAM -> beam(player, attack);
            default -> spin(player, attack);
        }
        // The tick is raised before the move runs, so a move sees ticks 1 to length and is gone
        // after its last tick.
        if (attack.tick >= attack.length()) {
            if (REPOSITION.equals(attack.power)) {
                // the backflip is an opener, not a move: the beam starts the instant it lands
                ATTACKS.put(player, new Attack(BEAM, attack.attack, attack.element));
            } else {
                ATTACKS.remove(player);
            }
        }
    }

    /** Drops the running move and removes its beam, if one is still alive. */
    static void cancel(ServerPlayer player) {
        // Removing first stops tick from driving the move. The beam is discarded only while still
        // alive.
        Attack attack = ATTACKS.remove(player);
        if (attack != null && attack.beam != null && attack.beam.m_6084_()) {
            attack.beam.m_146870_();
        }
    }

    private static void claws(ServerPlayer player, Attack attack) {
        int t = attack.tick;
        // two cuts
        if (t == 12 || t == 26) {
            MorphTools.sound(player, TravelopticsSounds.CONFLUCT_SWIPE_MECHANICAL.get(), 2, 1);
        }
        if (t == 14 || t == 28) {
            lunge(player, flatLook(player).m_82490_(0.55));
        }
        if (t == 16 || t == 30) {
            for (LivingEntity target : inBox(player, SWIPE)) {
                blow(player, target, attack.attack, CLAWS_DAMAGE, CLAWS_HEALTH, CLAWS_LIFESTEAL);
            }
        }
        // blink to just in front of the target, on the player's side of it
        if (t == 40) {
            MorphTools.sound(player, TravelopticsSounds.SPECTRAL_BLINK_SUCCESS.get(), 2, 1);
            LivingEntity target = MorphTools.foe(player);
            if (target != null) {
                // The flat look has no vertical part, so the landing keeps the target's height and
                // sits 2 blocks short of it along the player's heading.
                Vec3 landing = target.m_20182_().m_82546_(flatLook(player).m_82490_(BITE_RANGE));
                player.m_6021_(landing.f_82479_, landing.f_82480_, landing.f_82481_);
            }
        }
        // hold still on the ground plane until the slam
        if (t >= 40 && t <= 58) {
            player.m_20334_(0, player.m_20184_().f_82480_, 0);
            player.f_19864_ = true;
        }
        if (t == 43) {
            MorphTools.sound(player, TravelopticsSounds.BOSS_ATTACK_WARNING.get(), 2, 1);
        }
        // the slam
        if (t == 58) {
            ServerLevel level = player.m_284548_();
            // The box is 13 blocks square, from one block below the feet to 6.5 above. Targets
            // below the feet pass the height check below because their difference is negative.
            AABB acid = new AABB(player.m_20185_() - 6.5, player.m_20186_() - 1, player.m_20189_() - 6.5,
                    player.m_20185_() + 6.5, player.m_20186_() + 6.5, player.m_20189_() + 6.5);
            for (LivingEntity target : level.m_6443_(LivingEntity.class, acid,
                    entity -> entity != player && entity.m_6084_() && MorphTools.canHit(player, entity))) {
                // only what stands about level with the player, not what is above it
                if (target.m_20186_() - player.m_20186_() < 0.45) {
                    blow(player, target, attack.attack, CLAWS_DAMAGE, CLAWS_HEALTH, CLAWS_LIFESTEAL);
                }
            }
            // Pitch is random between 0.8 and 1.1.
            MorphTools.sound(player, SoundEvents.f_11913_, 2, 0.8f + player.m_217043_().m_188501_() * 0.3f);
            MagicManager.spawnParticles(level, new BlastwaveParticleOptions(color(attack.element),
                            6.5f), player.m_20185_(), player.m_20186_() + 0.165, player.m_20189_(), 1,
                    0, 0, 0, 0, true);
        }
    }

    private static void beam(ServerPlayer player, Attack attack) {
        int t = attack.tick;
        if (t == 1) {
            MorphTools.sound(player, TravelopticsSounds.CONFLUCT_LASER_CHARGE.get(), 3, 1);
        }
        if (t == 30) {
            Vec3 eye = player.m_146892_();
            // The beam spawns at tick 30 from the eye. Bites follow at 50 and 90, both before the
            // move ends at 115.
            AbominationBeamEntity shot = new AbominationBeamEntity(TravelopticsEntities.ABOMINATION_BEAM.get(),
                    player.m_284548_(), player, eye.f_82479_, eye.f_82480_, eye.f_82481_,
                    yaw(player), pitch(player),
                    40, 90, attack.attack * BEAM_DAMAGE, 5, attack.element);
            player.m_284548_().m_7967_(shot);
            attack.beam = shot;
        }
        if (t == BITE_ONE) {
            MorphTools.sound(player, TravelopticsSounds.CONFLUCT_LASER_SHOOT.get(), 3, 1);
        }
        // a bite on a target standing right next to the player
        if (t == BITE_ONE || t == BITE_TWO) {
            LivingEntity target = MorphTools.foe(player);
            // A squared distance of 4 is 2 blocks, the same as BITE_RANGE.
            if (target != null && target.m_6084_()
                    && player.m_20275_(target.m_20185_(), target.m_20186_(), target.m_20189_()) <= 4) {
                blow(player, target, attack.attack, BEAM_DAMAGE, BEAM_HEALTH, BEAM_LIFESTEAL);
            }
        }
        // the beam follows the player's position and aim
        AbominationBeamEntity shot = attack.beam;
        // The beam is moved to eye height less 0.06 every tick. Once it dies it is no longer
        // touched.
        if (shot != null && shot.m_6084_()) {
            shot.setYaw(yaw(player));
            shot.setPitch(pitch(player));
            shot.m_6034_(player.m_20185_(), player.m_20186_() + player.m_20192_() - 0.06, player.m_20189_());
        }
    }

    private static void reposition(ServerPlayer player, Attack attack) {
        int t = attack.tick;
        if (t == 5) {
            MorphTools.sound(player, TravelopticsSounds.SPECTRAL_BLINK_SUCCESS.get(), 2, 1);
        }
        // slide backwards from the head's facing, speeding up as it goes
        if (t >= 5 && t <= 16) {
            Vec3 facing = Vec3.m_82498_(0, player.m_6080_());
            // The facing is built with zero pitch, so it is already flat. Its negation points
            // straight back.
            Vec3 away = new Vec3(-facing.f_82479_, 0, -facing.f_82481_).m_82541_();
            // Speed rises linearly from 0.6 at tick 5 to 1.15 at tick 16. At tick 10 it is 0.6 +
            // 5/11 × 0.55 ≈ 0.85.
            double speed = 0.6 + (t - 5) / 11.0 * 0.55;
            lunge(player, away.m_82490_(speed));
        }
        // stop the slide
        if (t == 21) {
            // Ticks 17 to 20 set no velocity, so the slide coasts until this stop.
            lunge(player, Vec3.f_82478_);
        }
    }

    private static void spin(ServerPlayer player, Attack attack) {
        int t = attack.tick;
        if (t == 15) {
            lunge(player, Vec3.m_82498_(0, player.m_6080_()).m_82490_(0.5));
        }
        // Within 45 to 185 this plays at ticks 80, 120 and 160.
        if (t >= 45 && t <= 185 && t % 40 == 0) {
            MorphTools.sound(player, TravelopticsSounds.CONFLUCT_SWIPE_MECHANICAL.get(), 2, 0.8f + player.m_217043_().m_188501_() * 1.2f);
        }
        // Hits fall every 5 ticks from 45 to 185, 29 in all. Each lands because blow clears hurt
        // immunity.
        if (t >= 45 && t <= 185 && t % 5 == 0) {
            for (LivingEntity target : inBox(player, WHIRL)) {
                blow(player, target, attack.attack, SPIN_DAMAGE, SPIN_HEALTH, SPIN_LIFESTEAL);
            }
        }
        // drift towards the target while whirling
        if (t >= 55 && t <= 175) {
            LivingEntity target = MorphTools.foe(player);
            if (target != null) {
                Vec3 toward = target.m_20182_().m_82546_(player.m_20182_());
                // Guards against normalising a near-zero vector when standing on the target.
                if (toward.m_82556_() > 1.0E-6) {
                    // This replaces horizontal velocity every tick from 55 to 175, overriding the
                    // lunge given at tick 15.
                    lunge(player, toward.m_82541_().m_82490_(0.2));
                }
            }
        }
        if (t == 186) {
            MorphTools.sound(player, TravelopticsSounds.SPECTRAL_BLINK_SUCCESS.get(), 2, 1);
        }
    }

    /**
     * Confluct's blow: a share of its attack plus a share of the target's maximum health, with
     * lifesteal unless the target is blocking. The target's hurt immunity is cleared afterwards.
     */
    private static void blow(ServerPlayer player, LivingEntity target, float attack, float attackShare,
            float healthShare, float lifesteal) {
        // With attack 10 and max health 40, a claw does 10 × 0.25 + 40 × 0.1 = 6.5 and heals 6.5 ×
        // 0.15 ≈ 0.98. The heal comes before the hurt call, whatever that call then does.
        float damage = attack * attackShare + target.m_21233_() * healthShare;
        if (!TOGeneralUtils.isPlayerActuallyBlocking(target, player)) {
            float heal = damage * lifesteal;
            // Zero or negative damage heals nothing.
            if (heal > 0) {
                player.m_5634_(heal);
            }
        }
        MorphTools.hurt(player, target, damage);
        // lets the next hit land at once
        target.f_19802_ = 0;
    }

    /** Living targets inside a box set in front of the player and turned with its flat facing. */
    private static List<LivingEntity> inBox(ServerPlayer player, Box box) {
        Vec3 forward = flatLook(player);
        // to the player's right
        Vec3 right = forward.m_82537_(new Vec3(0, 1, 0)).m_82541_();
        Vec3 middle = player.m_20182_().m_82549_(forward.m_82490_(box.forwardOffset()))
                .m_82549_(right.m_82490_(box.sideOffset())).m_82520_(0, box.upOffset(), 0);
        // the box is an oriented rectangle in the ground plane; a square around its footprint
        // gathers candidates, and every candidate is then measured against the turned box
        double reach = Math.sqrt(box.forward() * box.forward() + box.width() * box.width()) / 2;
        AABB broad = new AABB(middle.f_82479_ - reach, middle.f_82480_ - box.height() / 2, middle.f_82481_ - reach,
                middle.f_82479_ + reach, middle.f_82480_ + box.height() / 2, middle.f_82481_ + reach);
        // Only the feet, mid-height and top points are tested. A target counts if any one of them
        // is inside, so a tall entity whose feet are under the box is still caught.
        return player.m_9236_().m_6443_(LivingEntity.class, broad, entity ->
                entity != player && entity.m_6084_() && MorphTools.canHit(player, entity)
                        && (inside(entity.m_20182_(), middle, forward, right, box)
                        || inside(entity.m_20182_().m_82520_(0, entity.m_20206_() / 2, 0), middle, forward, right, box)
                        || inside(entity.m_20182_().m_82520_(0, entity.m_20206_(), 0), middle, forward, right, box)));
    }

    private static boolean inside(Vec3 point, Vec3 middle, Vec3 forward, Vec3 right, Box box) {
        Vec3 local = point.m_82546_(middle);
        // Forward and right are unit length and at right angles, so these dot products are
        // distances along the box's own axes.
        return Math.abs(local.m_82526_(forward)) <= box.forward() / 2
                && Math.abs(local.m_82526_(right)) <= box.width() / 2
                && Math.abs(local.f_82480_) <= box.height() / 2;
    }

    /** Looking straight up or down gives no flat direction; the body facing does. */
    private static Vec3 flatLook(ServerPlayer player) {
        Vec3 look = player.m_20154_();
        Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
        // The threshold applies to the squared length.
        return flat.m_82556_() < 1.0E-6 ? Vec3.m_82498_(0, player.m_146908_()) : flat.m_82541_();
    }

    /** Keeps the player's vertical velocity. */
    private static void lunge(ServerPlayer player, Vec3 motion) {
        // Only horizontal velocity is replaced, so gravity and jumps carry on.
        player.m_20334_(motion.f_82479_, player.m_20184_().f_82480_, motion.f_82481_);
        player.f_19864_ = true;
    }

    private static float yaw(ServerPlayer player) {
        // The head yaw is shifted by 90 degrees and converted to radians. Yaw 0 gives π/2.
        return (float) ((player.m_6080_() + 90) * Math.PI / 180.0);
    }

    private static float pitch(ServerPlayer player) {
        // The sign of the pitch is flipped before converting to radians.
        return (float) (-player.m_146909_() * Math.PI / 180.0);
    }

    private static Vector3f color(int element) {
        // Only elements 1 and 2 get their own colour; 0 and any other value share the default.
        int hex = switch (element) {
            case 1 -> 0xff871d;
            case 2 -> 0x76d3f6;
            default -> 0x73d700;
        };
        return TOGeneralUtils.hexToVector3f(hex);
    }
}
