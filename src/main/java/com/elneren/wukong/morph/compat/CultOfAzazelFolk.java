/*
 * Drives the Cult of Azazel folk skills for a morphed player: the Ghastly's root pollinating and
 * nesting, a believer's praying, a believer's death, and the doctor's timed sickness. The two
 * block-changing skills first need MorphTools.griefing and scan the blocks around the player. Both
 * timed actions are handed to CultOfAzazelCompat.go as named tasks whose callback gets the task's
 * age and keeps it running while it returns true. Looks are switched through
 * CultOfAzazelTown.look. The only state kept here is each doctor's countdown, which reset clears.
 */
package com.elneren.wukong.morph.compat;

import com.benji.netherman.NetherExp;
import com.benji.netherman.entity.AzazelEntity;
import com.benji.netherman.entity.BelieverEntity;
import com.benji.netherman.entity.StatueEntity;
import com.elneren.wukong.morph.Morph;
import com.elneren.wukong.morph.MorphTools;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * The Cult of Azazel's folk: the Ghastly's pollinating and nesting, believers praying to an Azazel, and the doctor
 * who makes believers sick.
 */
final class CultOfAzazelFolk {

    /**
     * Task name passed to CultOfAzazelCompat.go for the hover that ends in eating or planting.
     */
    static final String POLLINATE = "azazel_ghastly_pollinate";

    static final String NEST = "azazel_ghastly_nest";

    /**
     * Tick counts: HOVER is the pollinate task's length, and its callback acts once, at age HOVER
     * - 1 = 39.
     */
    private static final int HOVER = 40;
    private static final int POLLINATE_WAIT = 200;
    private static final int EAT_TICKS = 60;
    private static final int NEST_WAIT = 100;
    private static final int SICKNESS_EVERY = 2400;
    private static final int SICKNESS_FIRST = 1200;

    /** ticks until each doctor next spreads sickness. */
    private static final Map<ServerPlayer, Integer> SICKNESS = new WeakHashMap<>();

    /**
     * Dropping the entry makes the next doctor call start over from SICKNESS_FIRST.
     */
    static void reset(ServerPlayer player) {
        SICKNESS.remove(player);
    }

    // Ghastly Pollinate: find roots nearby, hover, then either eat them or plant 2-3 more of them around.
    static int pollinate(ServerPlayer player) {
        if (!MorphTools.griefing(player)) {
            return 0;
        }
        ServerLevel level = player.m_284548_();
        BlockPos roots = null;
        BlockPos at = player.m_20183_();
        // Scans a 17 x 9 x 17 box from its (-8, -4, -8) corner and stops at the first match, so
        // the roots picked are the first in scan order, not the nearest.
        for (int x = -8; x <= 8 && roots == null; x++) {
            for (int y = -4; y <= 4 && roots == null; y++) {
                for (int z = -8; z <= 8 && roots == null; z++) {
                    if (isRoots(level.m_8055_(at.m_7918_(x, y, z)).m_60734_())) {
                        roots = at.m_7918_(x, y, z);
                    }
                }
            }
        }
        if (roots == null) {
            return 0;   // no roots nearby
        }
        BlockPos target = roots;
        // The roots are checked again when the hover ends; if they were broken meanwhile, the
        // callback returns false and nothing is eaten or planted.
        CultOfAzazelCompat.go(player, POLLINATE, HOVER, age -> {
            if (age == HOVER - 1) {
                Block block = level.m_8055_(target).m_60734_();
                if (!isRoots(block)) {
                    return false;
                }
                // A coin flip: eat the roots and break them without drops, or plant copies of the
                // same block around them.
                if (player.m_217043_().m_188499_()) {
                    eat(player);
                    level.m_46961_(target, false);
                } else {
                    level.m_8767_(ParticleTypes.f_123784_, target.m_123341_() + 0.5, target.m_123342_() + 0.5,
                            target.m_123343_() + 0.5, 20, 0.5, 0.5, 0.5, 0.0);
                    // Plants 2 or 3, with at most 10 random tries at offsets -2..2 across and
                    // -1..1 up, each needing an empty spot that passes the check on the block
                    // beneath; unlucky rolls can plant fewer.
                    int toPlant = 2 + player.m_217043_().m_188503_(2);
                    for (int i = 0; i < 10 && toPlant > 0; i++) {
                        BlockPos p = target.m_7918_(player.m_217043_().m_188503_(5) - 2,
                                player.m_217043_().m_188503_(3) - 1, player.m_217043_().m_188503_(5) - 2);
                        if (level.m_46859_(p) && level.m_8055_(p.m_7495_()).m_60804_(level, p.m_7495_())) {
                            level.m_46597_(p, block.m_49966_());
                            toPlant--;
                        }
                    }
                }
            }
            return true;
        });
        return HOVER + POLLINATE_WAIT;
    }

    private static boolean isRoots(Block block) {
        return block == Blocks.f_50654_ || block == Blocks.f_50693_;
    }

    private static void eat(ServerPlayer player) {
        CultOfAzazelTown.look(player, CultOfAzazelLooks.GHASTLY_EATING, true);
        // The callback returns true for ages 0 to 58; at age 59 it clears the eating look and
        // returns false, ending the task.
        CultOfAzazelCompat.go(player, "azazel_ghastly_eat", EAT_TICKS, age -> {
            boolean on = age < EAT_TICKS - 1;
            if (!on) {
                CultOfAzazelTown.look(player, CultOfAzazelLooks.GHASTLY_EATING, false);
            }
            return on;
        });
    }

    // Ghastly Nest: turn an exposed stem nearby into a nest, unless a nest is already close.
    static int nest(ServerPlayer player) {
        // No nest is made while the eating task is still running.
        if (!CultOfAzazelCompat.going(player, "azazel_ghastly_eat") && MorphTools.griefing(player)) {
            ServerLevel level = player.m_284548_();
            BlockPos at = player.m_20183_();
            if (nestNear(level, at)) {
                return 0;   // a nest is already close
            }
            BlockPos stem = null;
            // Walks a 41 x 21 x 41 box (35,301 positions) for a stem block with at least one of
            // its six neighbours empty.
            for (BlockPos pos : BlockPos.m_121940_(at.m_7918_(-20, -10, -20), at.m_7918_(20, 10, 20))) {
                if (level.m_8055_(pos).m_60713_(Blocks.f_50695_)) {
                    for (Direction dir : Direction.values()) {
                        if (level.m_46859_(pos.m_121945_(dir))) {
                            // The positions from this iteration are reused as it walks, so the
                            // found one is copied before the loop moves on.
                            stem = pos.m_7949_();
                            break;
                        }
                    }
                }
                if (stem != null) {
                    break;
                }
            }
            if (stem == null) {
                return 0;   // nothing to hang a nest on
            }
            level.m_46597_(stem, NetherExp.GHASTLY_NEST.get().m_49966_());
            level.m_5594_(null, stem, SoundEvents.f_12115_, SoundSource.BLOCKS, 1.0F, 0.8F);
            level.m_5594_(null, stem, SoundEvents.f_12392_, SoundSource.BLOCKS, 1.0F, 0.6F);
            level.m_8767_(ParticleTypes.f_123784_, stem.m_123341_() + 0.5, stem.m_123342_() + 0.5,
                    stem.m_123343_() + 0.5, 40, 0.6, 0.6, 0.6, 0.1);
            level.m_8767_(ParticleTypes.f_123755_, stem.m_123341_() + 0.5, stem.m_123342_() + 0.5,
                    stem.m_123343_() + 0.5, 10, 0.3, 0.3, 0.3, 0.05);
            return NEST_WAIT;
        }
        return 0;
    }

    /**
     * Scans 61 x 21 x 61 (78,141 positions), larger than the stem search, so a stem is only chosen
     * when no nest is within that range.
     */
    private static boolean nestNear(ServerLevel level, BlockPos center) {
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-30, -10, -30), center.m_7918_(30, 10, 30))) {
            if (level.m_8055_(pos).m_60713_(NetherExp.GHASTLY_NEST.get())) {
                return true;
            }
        }
        return false;
    }

    // As a believer: pray to a nearby Azazel, boss or morphed player, healing it and streaming light at it.
    static void believe(ServerPlayer player) {
        // The praying look is switched on or off every call, so it clears as soon as no Azazel is
        // in reach.
        LivingEntity chariot = chariotNear(player);
        CultOfAzazelTown.look(player, CultOfAzazelLooks.BELIEVER_PRAYING, chariot != null);
        if (chariot == null) {
            return;
        }
        long time = player.m_9236_().m_46467_();
        // With one call per tick, this heals the Azazel 5 every 20 ticks and draws the light every
        // 10.
        if (time % 20 == 0) {
            chariot.m_5634_(5.0F);
        }
        if (time % 10 == 0) {
            dust(player.m_284548_(), player.m_20182_().m_82520_(0, 1, 0), chariot.m_20182_().m_82520_(0, 2, 0));
        }
    }

    @Nullable
    private static LivingEntity chariotNear(ServerPlayer believer) {
        // An Azazel boss within 30 blocks wins; only without one is a living player morphed into
        // Azazel looked for.
        List<AzazelEntity> bosses = believer.m_9236_().m_45976_(AzazelEntity.class,
                believer.m_20191_().m_82400_(30));
        if (!bosses.isEmpty()) {
            return bosses.get(0);
        }
        for (ServerPlayer other : believer.m_9236_().m_6443_(ServerPlayer.class,
                believer.m_20191_().m_82400_(30),
                p -> p != believer && p.m_6084_() && Morph.formOf(p) == NetherExp.AZAZEL.get())) {
            return other;
        }
        return null;
    }

    // As Azazel: every praying believer in reach streams light at us, and we heal while they pray.
    static void prayedTo(ServerPlayer chariot) {
        long time = chariot.m_9236_().m_46467_();
        if (time % 10 != 0) {
            return;
        }
        // A believer counts when its own box grown by 30 reaches the chariot's box; heals stack,
        // so three believers give 15 per 20 ticks.
        for (BelieverEntity believer : chariot.m_9236_().m_6443_(BelieverEntity.class,
                chariot.m_20191_().m_82400_(30),
                b -> b.m_6084_() && b.m_20191_().m_82400_(30).m_82381_(chariot.m_20191_()))) {
            if (time % 20 == 0) {
                chariot.m_5634_(5.0F);
            }
            dust(chariot.m_284548_(), believer.m_20182_().m_82520_(0, 1, 0), chariot.m_20182_().m_82520_(0, 2, 0));
        }
    }

    /**
     * Places one particle per block along the line: for a distance of 7.5 it draws at 0 to 7, 8
     * particles; at distance 0 it draws none.
     */
    private static void dust(ServerLevel level, Vec3 start, Vec3 end) {
        double distance = start.m_82554_(end);
        Vec3 dir = end.m_82546_(start).m_82541_();
        for (double d = 0.0; d < distance; d += 1.0) {
            Vec3 pos = start.m_82549_(dir.m_82490_(d));
            level.m_8767_(DustParticleOptions.f_123656_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.0, 0.0, 0.0,
                    0.0);
        }
    }

    // A believer's death curses its killer and leaves a statue in its place.
    static void believerDied(ServerPlayer believer, @Nullable Player killer) {
        ServerLevel level = believer.m_284548_();
        if (killer != null) {
            // The effect lasts 36000 ticks at the lowest amplifier.
            killer.m_7292_(new MobEffectInstance(MobEffects.f_19594_, 36000, 0));
        }
        level.m_8767_(ParticleTypes.f_123755_, believer.m_20185_(), believer.m_20186_() + 1, believer.m_20189_(), 30,
                0.3, 0.5, 0.3, 0.05);
        StatueEntity statue = NetherExp.STATUE.get().m_20615_(level);
        // The statue is only placed if the entity type produced one; it takes the believer's
        // position and rotation.
        if (statue != null) {
            statue.m_7678_(believer.m_20185_(), believer.m_20186_(), believer.m_20189_(), believer.m_146908_(),
                    believer.m_146909_());
            level.m_7967_(statue);
        }
    }

    // The doctor: after a first delay, and then every SICKNESS_EVERY ticks, a random healthy believer within 15
    // blocks falls sick.
    static void doctor(ServerPlayer player) {
        // Counts down one per call: a new doctor starts at 1200, so the first spreading happens on
        // the 1201st call, and each later one 2401 calls after the last.
        int timer = SICKNESS.getOrDefault(player, SICKNESS_FIRST);
        if (timer > 0) {
            SICKNESS.put(player, timer - 1);
            return;
        }
        // The timer restarts even when no healthy believer is in range, so an empty round still
        // costs a full wait.
        SICKNESS.put(player, SICKNESS_EVERY);
        List<BelieverEntity> healthy = player.m_9236_().m_6443_(BelieverEntity.class,
                player.m_20191_().m_82400_(15), believer -> !believer.isSick());
        if (!healthy.isEmpty()) {
            BelieverEntity victim = healthy.get(player.m_217043_().m_188503_(healthy.size()));
            victim.setSick(true);
            player.m_284548_().m_8767_(ParticleTypes.f_123763_, victim.m_20185_(), victim.m_20186_() + 1,
                    victim.m_20189_(), 15, 0.3, 0.3, 0.3, 0.05);
        }
    }

    private CultOfAzazelFolk() {
    }
}
