/*
 * Runs a player's Azazel human-form boss moveset. Each power starts a timed action through
 * CultOfAzazelCompat.go, keyed by one of the string ids below; the lambda gets the action's age
 * each tick and returns whether to keep going. Per-player state in SELVES tracks damage taken and
 * health thresholds, so tick can force a roar, quakes or a defence. warded decides which incoming
 * hits are ignored or dodged, and feeds the damage tally that tick reads. reset drops that state
 * and undoes the PRAEMIUM effect that tick spreads to nearby players.
 */
package com.elneren.wukong.morph.compat;

import com.benji.netherman.ModSounds;
import com.benji.netherman.NetherExp;
import com.benji.netherman.config.AzazelConfig;
import com.benji.netherman.entity.AzazelEarthquakeEntity;
import com.elneren.wukong.morph.MorphTools;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class CultOfAzazelThrone {

    /**
     * Action ids used as keys for go, going, root and useOwn; immune, held and busy test which of
     * them are running.
     */
    static final String PUSH = "azazel_human_push";
    static final String SPLASH = "azazel_human_splash";
    static final String SPIKES = "azazel_human_spikes";
    static final String ORBIT = "azazel_human_orbit";
    static final String BURST = "azazel_human_burst";
    static final String DEFENCE = "azazel_human_defence";
    static final String CHARGE = "azazel_human_charge";
    static final String JUMP = "azazel_human_jump";
    static final String QUAKE = "azazel_human_quake";
    static final String GUARD = "azazel_human_guard";
    static final String STUN = "azazel_human_stun";
    static final String DODGE = "azazel_human_dodge";
    static final String PHASE = "azazel_human_phase";

    private static final int LONG_RANGE_WAIT = 100;
    private static final int DEFEND_COOLDOWN = 2400;
    private static final int DEFEND_TICKS = 100;
    private static final float DEFEND_AFTER = 25.0F;

    /**
     * Mutable per-player state, created lazily by self and dropped by reset.
     */
    private static final class Self {
        /**
         * Sum of counted hit amounts from warded. It is zeroed once damageTimer has run out, or
         * when defence starts.
         */
        float damageTaken;
        /**
         * Set to 40 on each counted hit and decremented by tick, so damageTaken only builds up
         * from hits less than 40 ticks apart.
         */
        int damageTimer;
        /**
         * Goes 0 to 3 as health falls past 70%, 50% and 10%, so each forced quake fires once per
         * threshold.
         */
        int crackStage;
        /**
         * Latched true the first time health reaches 30% or less, so the roar is forced only once
         * until reset.
         */
        boolean phased;
        // Queue to force specific abilities (Roar/Quake)
        int forced; // 0=None, 4=Quake Pending, 5=Roar Pending
    }

    /**
     * Weak keys let a player's entry go away once nothing else references that player.
     */
    private static final Map<ServerPlayer, Self> SELVES = new WeakHashMap<>();
    /**
     * Maps each morphed player to the other players who were given PRAEMIUM by tick, so reset can
     * remove it from exactly those players.
     */
    private static final Map<ServerPlayer, Set<ServerPlayer>> HEARD = new WeakHashMap<>();

    private static Self self(ServerPlayer player) {
        return SELVES.computeIfAbsent(player, p -> new Self());
    }

    /**
     * Dropping Self re-arms the crack stages and the roar for the next use of this form.
     */
    static void reset(ServerPlayer player) {
        SELVES.remove(player);
        Set<ServerPlayer> heard = HEARD.remove(player);
        if (heard != null) {
            for (ServerPlayer other : heard) {
                other.m_21195_(NetherExp.PRAEMIUM.get());
            }
        }
    }

    /**
     * Returns 0 without starting anything when there is no foe or target. Otherwise it starts a
     * 60-tick action and returns 160.
     */
    static int splash(ServerPlayer player) {
        LivingEntity foe = CultOfAzazelCompat.foeOrTarget(player);
        if (foe == null) return 0;
        CultOfAzazelCompat.go(player, SPLASH, 60, age -> {
            // Three throws, with SWING_2 on the middle one. The target is looked up again on each
            // throw, so it can switch or vanish mid-action.
            if (age == 9 || age == 19 || age == 29) {
                SoundEvent swing = age == 19 ? ModSounds.SWING_2.get() : ModSounds.SWING_1.get();
                MorphTools.sound(player, swing, 2.0F, 0.8F + player.m_217043_().m_188501_() * 0.4F);
                LivingEntity target = CultOfAzazelCompat.foeOrTarget(player);
                if (target != null) {
                    CultOfAzazelOwn.Splash splash = new CultOfAzazelOwn.Splash(player.m_9236_(), player);
                    Vec3 look = player.m_20154_();
                    // Spawned 2 blocks ahead along the horizontal look direction and 3 blocks up,
                    // then aimed along the gap from that spot to the target.
                    splash.m_6034_(player.m_20185_() + look.f_82479_ * 2.0, player.m_20186_() + 3.0, player.m_20189_() + look.f_82481_ * 2.0);
                    splash.m_6686_(target.m_20185_() - splash.m_20185_(), target.m_20227_(0.5) - splash.m_20186_(), target.m_20189_() - splash.m_20189_(), 1.5F, 0.0F);
                    player.m_9236_().m_7967_(splash);
                }
            }
            // Returning age < length-1 keeps the action alive for every age from 0 through 59, the
            // same pattern the other actions use.
            return age < 59;
        });
        return 160;
    }

    static int spikes(ServerPlayer player) {
        LivingEntity target = CultOfAzazelCompat.foeOrTarget(player);
        if (target == null) return 0;
        // pattern is 1 to 4. Patterns 1 and 2 centre on the player, and 3 and 4 centre on the
        // target's X/Z captured now, so the spikes land where the target stood at cast time.
        int pattern = player.m_217043_().m_188503_(4) + 1;
        double x = (pattern <= 2) ? player.m_20185_() : target.m_20185_();
        double z = (pattern <= 2) ? player.m_20189_() : target.m_20189_();
        CultOfAzazelCompat.go(player, SPIKES, 50, age -> {
            if (age == 9) {
                MorphTools.sound(player, ModSounds.DODGE.get(), 2.0F, 0.8F);
                if (pattern == 1) {
                    for(int i=1; i<=15; i++) {
                        // Cross with 15-block arms on each side: 60 spikes.
                        spike(player, x+i, z); spike(player, x-i, z);
                        spike(player, x, z+i); spike(player, x, z-i);
                    }
                } else if (pattern == 4) {
                    border(player, x, z, 10);
                } else {
                    // Square of side 2r+1: pattern 2 gives 5x5 = 25 spikes, pattern 3 gives 3x3 =
                    // 9.
                    int r = pattern == 2 ? 2 : 1;
                    for(int dx=-r; dx<=r; dx++)
                        for(int dz=-r; dz<=r; dz++) spike(player, x+dx, z+dz);
                }
            } else if (pattern == 4 && (age == 29 || age == 39 || age == 49)) {
                // A shrinking ring every 10 ticks. The age-49 ring still spawns, because spawning
                // comes before the return of false.
                border(player, x, z, age == 29 ? 8 : age == 39 ? 5 : 3);
            }
            return age < 49;
        });
        return 150;
    }

    /**
     * Places spikes only on the outer edge of a square of side 2*(size/2)+1, which is 4*(side-1)
     * spikes. Sizes 10, 8, 5 and 3 give sides 11, 9, 5 and 3, so 40, 32, 16 and 8 spikes; integer
     * division makes size 5 and size 4 look the same.
     */
    private static void border(ServerPlayer player, double x, double z, int size) {
        int half = size / 2;
        for(int dx=-half; dx<=half; dx++) {
            for(int dz=-half; dz<=half; dz++) {
                if (Math.abs(dx) == half || Math.abs(dz) == half) {
                    spike(player, x+dx, z+dz);
                }
            }
        }
    }

    private static void spike(ServerPlayer player, double x, double z) {
        CultOfAzazelOwn.Spike s = new CultOfAzazelOwn.Spike(player.m_9236_(), player);
        // Y always comes from the player, even when X/Z are centred on the target.
        s.m_6034_(x, player.m_20186_(), z);
        player.m_9236_().m_7967_(s);
    }

    static int orbit(ServerPlayer player) {
        CultOfAzazelCompat.go(player, ORBIT, 50, age -> {
            if (age == 9) {
                MorphTools.sound(player, ModSounds.DODGE.get(), 2.0F, 0.8F);
                // 4 angles (0, 90, 180, 270) times radii 1 to 15 gives 60 mode-1 spikes. Each is
                // tied to this player by entity id with its own radius and angle.
                for(int i=0; i<360; i+=90) {
                    for(int r=1; r<=15; r++) {
                        CultOfAzazelOwn.FlyingSpike s = new CultOfAzazelOwn.FlyingSpike(player.m_9236_(), player);
                        s.setMode(1);
                        s.setPivotId(player.m_19879_());
                        s.setOrbitRadius(r);
                        s.setOrbitAngle(i);
                        s.m_6034_(player.m_20185_(), player.m_20186_() + 0.5, player.m_20189_());
                        player.m_9236_().m_7967_(s);
                    }
                }
            }
            return age < 49;
        });
        return 150;
    }

    static int burst(ServerPlayer player) {
        CultOfAzazelCompat.go(player, BURST, 50, age -> {
            // Three volleys 5 ticks apart, each with 8 mode-0 spikes at 45-degree steps. That is
            // 24 spikes in all.
            if (age == 9 || age == 14 || age == 19) {
                MorphTools.sound(player, ModSounds.SWING_1.get(), 2.0F, 1.2F);
                for(int i=0; i<360; i+=45) {
                    double rad = Math.toRadians(i);
                    double dx = Math.cos(rad);
                    double dz = Math.sin(rad);
                    CultOfAzazelOwn.FlyingSpike s = new CultOfAzazelOwn.FlyingSpike(player.m_9236_(), player);
                    s.setMode(0);
                    // Each spike starts 2 blocks out along its own unit direction and 1 block up,
                    // then flies outward flat along that direction.
                    s.m_6034_(player.m_20185_() + dx*2, player.m_20186_() + 1.0, player.m_20189_() + dz*2);
                    s.m_6686_(dx, 0, dz, 0.8F, 0.0F);
                    player.m_9236_().m_7967_(s);
                }
            }
            return age < 49;
        });
        return 150;
    }

    static int push(ServerPlayer player) {
        grunt(player);
        // Grunts at once. The thrust with configured damage and knockback lands at age 7 of a
        // 24-tick action.
        CultOfAzazelCompat.go(player, PUSH, 24, age -> {
            if (age == 7) {
                MorphTools.sound(player, ModSounds.SWING_1.get(), 2.0F, 1.0F);
                CultOfAzazelBosses.thrust(player,
                        AzazelConfig.HUMAN_SPEAR_MID_PUSH_DAMAGE.get().floatValue(),
                        AzazelConfig.HUMAN_SPEAR_MID_PUSH_KNOCKBACK.get(), false);
            }
            return age < 23;
        });
        return 24;
    }

    static void grunt(ServerPlayer player) {
        SoundEvent[] pool = {
            ModSounds.GRUNT_1.get(), ModSounds.GRUNT_3.get(), ModSounds.GRUNT_4.get(),
            ModSounds.GRUNT_5.get(), ModSounds.GRUNT_6.get(), ModSounds.GRUNT_7.get()
        };
        // Picks one of six grunts at random, with pitch between 0.9 and 1.1.
        SoundEvent sound = pool[player.m_217043_().m_188503_(pool.length)];
        MorphTools.sound(player, sound, 2.0F, 0.9F + player.m_217043_().m_188501_() * 0.2F);
    }

    static int defence(ServerPlayer player) {
        player.m_5634_(100.0F);
        Self self = self(player);
        // Clearing the tally keeps tick's 25-damage check from asking for another defence as soon
        // as this one ends.
        self.damageTaken = 0.0F; 
        CultOfAzazelCompat.go(player, DEFENCE, 100, age -> {
            // True at ages 9, 19 … 99, so 10 particle bursts. While DEFENCE runs, immune is true
            // and warded absorbs hits.
            if ((age + 1) % 10 == 0) {
                player.m_284548_().m_8767_(ParticleTypes.f_123809_,
                        player.m_20185_(), player.m_20186_() + 2.0, player.m_20189_(), 10, 1.5, 1.5, 1.5, 0.1);
            }
            return age < 99;
        });
        return 2400;
    }

    static int charge(ServerPlayer player) {
        LivingEntity target = CultOfAzazelCompat.foeOrTarget(player);
        if (target == null) return 0;
        // Unit direction to the target, fixed at the start. The charge runs in a straight line and
        // does not follow a target that moves.
        Vec3 v = target.m_20182_().m_82546_(player.m_20182_()).m_82541_();
        double force = AzazelConfig.HUMAN_CHARGE_KNOCKBACK.get();
        CultOfAzazelCompat.go(player, CHARGE, 60, age -> {
            int left = 59 - age;
            CultOfAzazelMore.chargeStep(player);
            // Horizontal speed is reset to 0.8 along v every tick, while vertical speed is kept so
            // gravity still applies.
            player.m_20334_(v.f_82479_ * 0.8, player.m_20184_().f_82480_, v.f_82481_ * 0.8);
            player.f_19864_ = true;
            for (LivingEntity foe : CultOfAzazelCompat.foesIn(player, 1.5)) {
                foe.m_20334_(v.f_82479_ * force, 0.2, v.f_82481_ * force);
                foe.f_19864_ = true;
                // left % 5 == 0 at ages 4, 9 … 59, so a foe that stays in the 1.5 radius can take
                // up to 12 hits of 30.
                if (left % 5 == 0) {
                    MorphTools.hurt(player, foe, 30.0F);
                }
            }
            // Tests the box 1.5 blocks further along v. A horizontal collision flag or a blocked
            // box ends the charge in a stomp and a stun.
            AABB nextBox = player.m_20191_().m_82386_(v.f_82479_ * 1.5, 0, v.f_82481_ * 1.5);
            if (!player.f_19862_ && player.m_9236_().m_45756_(player, nextBox)) {
                // When the path stays clear until left is 0, this returns false with no stun.
                return left > 0;
            }
            MorphTools.sound(player, ModSounds.STOMP.get(), 3.0F, 1.0F);
            player.m_20256_(Vec3.f_82478_);
            player.f_19864_ = true;
            stun(player);
            return false;
        });
        return 60;
    }

    /**
     * Roots the player and sets look bit 256 for 90 ticks, then clears both on the final age. STUN
     * counts for held and busy but not for immune.
     */
    private static void stun(ServerPlayer player) {
        CultOfAzazelCompat.root(player, STUN, true);
        CultOfAzazelTown.look(player, 256, true);
        CultOfAzazelCompat.go(player, STUN, 90, age -> {
            boolean on = age < 89;
            if (!on) {
                CultOfAzazelCompat.root(player, STUN, false);
                CultOfAzazelTown.look(player, 256, false);
            }
            return on;
        });
    }

    static int jump(ServerPlayer player) {
        LivingEntity target = CultOfAzazelCompat.foeOrTarget(player);
        if (target == null) return 0;
        // Launch speed is 1.5 horizontally toward the target and 1.2 upward, applied once before
        // the action starts.
        Vec3 v = target.m_20182_().m_82546_(player.m_20182_()).m_82541_().m_82490_(1.5);
        player.m_20334_(v.f_82479_, 1.2, v.f_82481_);
        player.f_19864_ = true;
        
        CultOfAzazelTown.look(player, 1024, true);

        CultOfAzazelCompat.go(player, JUMP, 43, age -> {
            int left = 42 - age;
            // For ages 0 to 12 (left >= 30) the action keeps going even on the ground, so the
            // launch tick is not read as a landing. After that it ends on touching ground, or at
            // age 42.
            if (left > 0 && (!player.m_20096_() || left >= 30)) return true;
            
            MorphTools.sound(player, ModSounds.STOMP.get(), 3.0F, 0.8F);
            for (LivingEntity foe : CultOfAzazelCompat.foesIn(player, 20.0)) {
                // Every foe within 20 blocks is thrown up at 1.5 and keeps its horizontal speed.
                foe.m_20334_(foe.m_20184_().f_82479_, 1.5D, foe.m_20184_().f_82481_);
                foe.f_19864_ = true;
            }
            CultOfAzazelTown.look(player, 1024, false);
            return false;
        });
        return 43;
    }

    static int guard(ServerPlayer player) {
        LivingEntity target = CultOfAzazelCompat.foeOrTarget(player);
        // Refused, returning 0, with no target, during any HUMAN_POWERS action, or when already
        // within the stop radius.
        if (target == null || attacking(player) || arrived(player, target)) return 0;
        CultOfAzazelTown.look(player, 1 << 22, true);
        // Has no real time limit. It ends only when the target fails the alive check, leaves the
        // level, or is reached; tick also clears look bit 1<<22 once GUARD stops.
        CultOfAzazelCompat.go(player, GUARD, Integer.MAX_VALUE, age -> {
            boolean chase = target.m_6084_() && target.m_9236_() == player.m_9236_() && !arrived(player, target);
            if (!chase) CultOfAzazelTown.look(player, 1 << 22, false);
            return chase;
        });
        return 1;
    }

    /**
     * Compares squared distance with the squared radius to avoid a square root: a radius of 4
     * means within 16 squared blocks.
     */
    private static boolean arrived(ServerPlayer player, LivingEntity target) {
        double range = AzazelConfig.HUMAN_MOVEMENT_STOP_RADIUS.get();
        return player.m_20280_(target) <= range * range;
    }

    static boolean guarded(ServerPlayer player) {
        return CultOfAzazelCompat.going(player, GUARD);
    }

    static int quake(ServerPlayer player) {
        // Returns 0 when griefing is off. tick uses the same check to drop a pending forced quake.
        if (!MorphTools.griefing(player)) {
            return 0;
        }
        CultOfAzazelCompat.go(player, QUAKE, 38, age -> {
            if (age == 14) {
                MorphTools.sound(player, ModSounds.STOMP.get(), 3.0F, 0.8F);
                MorphTools.sound(player, ModSounds.GRUNT_8.get(), 2.5F, 1.0F);
                // Built from the registered type and null-checked before being placed at the
                // player and added with this player as owner.
                AzazelEarthquakeEntity quake = (AzazelEarthquakeEntity) ((EntityType<?>) NetherExp.EARTHQUAKE_ENTITY.get())
                        .m_20615_(player.m_9236_());
                if (quake != null) {
                    quake.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    player.m_9236_().m_7967_(CultOfAzazelOwn.own(quake, player));
                }
            }
            return age < 37;
        });
        return 38;
    }

    /**
     * GUARD, CHARGE, JUMP, DEFENCE and PHASE make warded absorb every hit that gets past its two
     * exempt damage types.
     */
    static boolean immune(ServerPlayer player) {
        return CultOfAzazelCompat.going(player, GUARD)
                || CultOfAzazelCompat.going(player, CHARGE)
                || CultOfAzazelCompat.going(player, JUMP)
                || CultOfAzazelCompat.going(player, DEFENCE)
                || CultOfAzazelCompat.going(player, PHASE);
    }

    static boolean held(ServerPlayer player) {
        return CultOfAzazelCompat.going(player, STUN)
                || CultOfAzazelCompat.going(player, PHASE)
                || CultOfAzazelCompat.going(player, GUARD);
    }

    private static boolean attacking(ServerPlayer player) {
        for (String id : CultOfAzazelBosses.HUMAN_POWERS) {
            if (CultOfAzazelCompat.going(player, id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any HUMAN_POWERS action, a stun, a dodge or a roar phase blocks the forced abilities in
     * tick.
     */
    static boolean busy(ServerPlayer player) {
        return attacking(player)
                || CultOfAzazelCompat.going(player, STUN)
                || CultOfAzazelCompat.going(player, DODGE)
                || CultOfAzazelCompat.going(player, PHASE);
    }

    /**
     * A true return means the hit is warded. The two listed damage types are never warded.
     */
    static boolean warded(ServerPlayer player, DamageSource source, float amount) {
        if (source.m_276093_(DamageTypes.f_268724_) || source.m_276093_(DamageTypes.f_286979_)) {
            return false;
        }
        ServerLevel level = player.m_284548_();
        if (immune(player)) {
            // The dodge sound and particles play only when the source's m_7639_ is non-null. The
            // hit is absorbed either way.
            if (source.m_7639_() != null) {
                MorphTools.sound(player, ModSounds.DODGE.get(), 1.0F, 0.8F + player.m_217043_().m_188501_() * 0.4F);
                level.m_8767_(ParticleTypes.f_123797_,
                        player.m_20185_(), player.m_20186_() + 3.5, player.m_20189_(), 10, 0.5, 0.5, 0.5, 0.1);
            }
            return true;
        }
        // A 25% chance to dodge a hit when not immune. Dodged hits do not add to damageTaken.
        if (player.m_217043_().m_188501_() < 0.25F) {
            dodge(player);
            return true;
        }
        Self self = self(player);
        // For example, three 10-point hits each within 40 ticks of the last reach 30 >= 25, so the
        // next non-busy tick asks for DEFENCE.
        self.damageTaken += amount;
        self.damageTimer = 40; 
        return false;
    }

    private static void dodge(ServerPlayer player) {
        MorphTools.sound(player, ModSounds.DODGE.get(), 1.0F, 0.8F + player.m_217043_().m_188501_() * 0.4F);
        player.m_284548_().m_8767_(ParticleTypes.f_123766_,
                player.m_20185_(), player.m_20186_() + 1.5, player.m_20189_(), 5, 0.5, 0.5, 0.5, 0.05);

        // Toggles look bit 512: it is set if it was clear and cleared if it was set.
        boolean flip = (MorphTools.look(player) & 512) == 0;
        CultOfAzazelTown.look(player, 512, flip);

        CultOfAzazelCompat.go(player, DODGE, 40, age -> {
            if (age == 20) {
                MorphTools.sound(player, ModSounds.LAUGH.get(), 2.0F, 1.0F);
            }
            return age < 39;
        });
    }

    static void tick(ServerPlayer player) {
        Self self = self(player);
        if (!guarded(player)) {
            CultOfAzazelTown.look(player, 1 << 22, false);
        }

        // The tally is cleared on the first tick after the 40-tick window has counted down to 0.
        if (self.damageTimer > 0) self.damageTimer--; else self.damageTaken = 0.0F;
        // Thresholds are read only while nothing is forced, and at most one fires per tick. The
        // 30% roar is checked before the crack stages, so at 25% health with stage 0 the roar
        // comes first and stage 1 follows on a later tick.
        if (self.forced == 0) {
            float pct = player.m_21223_() / player.m_21233_();
            if (pct <= 0.3F && !self.phased) { self.phased = true; self.forced = 5; }
            else if (pct <= 0.7F && self.crackStage == 0) { self.crackStage = 1; self.forced = 4; }
            else if (pct <= 0.5F && self.crackStage == 1) { self.crackStage = 2; self.forced = 4; }
            else if (pct <= 0.1F && self.crackStage == 2) { self.crackStage = 3; self.forced = 4; }
        }

        if (!busy(player)) {
            if (self.forced == 5) {
                self.forced = 0;
                roar(player);
            } else if (self.forced == 4) {
                // Stays at 4 and is retried on each non-busy tick until useOwn reports success or
                // griefing is off.
                if (CultOfAzazelCompat.useOwn(player, CultOfAzazelBosses.HUMAN_POWERS, QUAKE) || !MorphTools.griefing(player)) {
                    self.forced = 0;
                }
            } else if (self.damageTaken >= 25.0F) {
                CultOfAzazelCompat.useOwn(player, CultOfAzazelBosses.HUMAN_POWERS, DEFENCE);
            }
        }

        // Every 20 game ticks while a foe exists, other players within 100 blocks get PRAEMIUM
        // with duration -1 and are recorded for reset.
        if (player.m_9236_().m_46467_() % 20L == 0L && MorphTools.foe(player) != null) {
            Set<ServerPlayer> heard = HEARD.computeIfAbsent(player, p -> Collections.newSetFromMap(new WeakHashMap<>()));
            for (ServerPlayer other : player.m_9236_().m_6443_(
                    ServerPlayer.class, player.m_20191_().m_82400_(100.0), p -> p != player)) {
                other.m_7292_(new MobEffectInstance((MobEffect) NetherExp.PRAEMIUM.get(), -1, 0, false, false, true));
                heard.add(other);
            }
        }
    }

    /**
     * Roots the player under PHASE for 180 ticks, with ring particles 8 blocks out for ages 0 to
     * 148. PHASE counts for immune, held and busy, so hits are absorbed the whole time.
     */
    private static void roar(ServerPlayer player) {
        MorphTools.sound(player, ModSounds.ROAR.get(), 4.0F, 1.0F);
        CultOfAzazelTown.look(player, 128, true);
        CultOfAzazelCompat.root(player, PHASE, true);
        CultOfAzazelCompat.go(player, PHASE, 180, age -> {
            if (age < 149) {
                ServerLevel level = player.m_284548_();
                for (int i = 0; i < 15; i++) {
                    double angle = player.m_217043_().m_188500_() * 2.0 * Math.PI;
                    double speed = 0.5 + player.m_217043_().m_188500_() * 0.3;
                    level.m_8767_(ParticleTypes.f_123755_, player.m_20185_() + Math.cos(angle) * 8.0,
                            player.m_20186_() + 0.1, player.m_20189_() + Math.sin(angle) * 8.0, 0, 0.0, speed, 0.0, 1.0);
                }
            }
            boolean on = age < 179;
            if (!on) {
                CultOfAzazelCompat.root(player, PHASE, false);
            }
            return on;
        });
    }

    private CultOfAzazelThrone() {
    }
}
