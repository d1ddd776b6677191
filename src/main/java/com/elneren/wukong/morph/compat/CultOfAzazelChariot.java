/*
 * Runs the Azazel morph's own powers and reactions for a player. Each power starts a timed run
 * through CultOfAzazelCompat.go whose per-tick callback gets the run's age and returns true to
 * keep going; the method returns the run length in ticks, or 0 when it needs a foe and none is
 * found. Per-player state for the hit-counted defence, the reached health phase and the placed
 * prison blocks lives in weak maps, and reset drops all of it and removes any standing prison.
 * tick advances the health phases and spreads anxiety, warded answers whether an incoming hit is
 * blocked, and struck counts hits toward a defence power.
 */
package com.elneren.wukong.morph.compat;

import com.benji.netherman.ModSounds;
import com.benji.netherman.NetherExp;
import com.benji.netherman.config.AzazelConfig;
import com.benji.netherman.entity.BelieverEntity;
import com.benji.netherman.entity.GuardianEntity;
import com.elneren.wukong.morph.MorphTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Azazel's own powers: fangs, lasers, midas, prison, pray and summon, plus
 * the damage ward, the hit-counted defence trigger and the health phases
 * at 1/2 and 1/4 health.
 */
final class CultOfAzazelChariot {

    /**
     * Run length shared by fangs and lasers; their callbacks return age < 119, so a run ends on
     * the tick whose age is 119.
     */
    private static final int ARROW_ATTACK = 120;
    private static final int MIDAS_TICKS = 120;
    private static final int PRAY_TICKS = 180;
    private static final int SUMMON_TICKS = 120;

    /**
     * Power ids used as keys for go and root; busy checks running ids from
     * CultOfAzazelBosses.DIVINE_POWERS in the same way.
     */
    static final String FANGS = "azazel_fangs";
    static final String LASERS = "azazel_lasers";
    static final String MIDAS = "azazel_midas";
    static final String PRISON = "azazel_prison";
    static final String PRAY = "azazel_pray";
    static final String SUMMON = "azazel_summon";

    /**
     * hits counts qualifying hits since the last trigger; a threshold of -1 means no target count
     * has been drawn yet.
     */
    private static final class Shield { int hits; int threshold = -1; }
    /**
     * Weak keys let an entry vanish once its player object is no longer referenced elsewhere, so
     * these maps hold no players alive.
     */
    private static final Map<ServerPlayer, Shield> SHIELDS = new WeakHashMap<>();
    // 0 = none, 1 = at or below half health, 2 = at or below a quarter
    private static final Map<ServerPlayer, Integer> PHASES = new WeakHashMap<>();
    // the prison's placed blocks, so they can be removed again
    private static final Map<ServerPlayer, List<BlockPos>> PRISONS = new WeakHashMap<>();

    /**
     * Removing the prison list before clearing it means a running prison callback can no longer
     * remove a newer entry, since its remove(player, cell) only matches its own list.
     */
    static void reset(ServerPlayer player) {
        SHIELDS.remove(player);
        PHASES.remove(player);
        List<BlockPos> prison = PRISONS.remove(player);
        if (prison != null) clearPrison(player.m_284548_(), prison);
    }

    // === Timed attacks ===

    // three bursts of fangs scattered around the target
    static int fangs(ServerPlayer player) {
        // The foe is captured once, so every burst lands around that same entity's current
        // position, even if the player's target changes meanwhile.
        LivingEntity foe = CultOfAzazelCompat.foeOrTarget(player);
        if (foe == null) return 0;
        MorphTools.sound(player, ModSounds.ARROW_ATTACK.get(), 1f, 1f);
        CultOfAzazelCompat.go(player, FANGS, ARROW_ATTACK, age -> {
            // Three bursts 20 ticks apart; the remaining 60 ticks of the run do nothing but keep
            // the FANGS id occupied.
            if ((age == 19) || (age == 39)
                    || (age == 59)) {
                if (foe.m_6084_()) {
                    ServerLevel level = player.m_284548_();
                    for (int i = 0; i < 20; i++) {
                        // The (r - 0.5) * 2 offset centres the scatter on the foe, giving 20 fangs
                        // per burst spread over a small square around it.
                        double fx = foe.m_20185_() + (player.m_217043_().m_188500_() - 0.5) * 2;
                        double fz = foe.m_20189_() + (player.m_217043_().m_188500_() - 0.5) * 2;
                        EvokerFangs fang = new EvokerFangs(level, fx, foe.m_20186_(), fz,
                                player.m_217043_().m_188501_() * 360, 0, player);
                        // Each fang is passed through CultOfAzazelOwn.own with the player before
                        // it is added to the level.
                        level.m_7967_(CultOfAzazelOwn.own(fang, player));
                    }
                }
            }
            return age < ARROW_ATTACK - 1;
        });
        return ARROW_ATTACK;
    }

    // a ring of ten lasers around the player
    static int lasers(ServerPlayer player) {
        if (CultOfAzazelCompat.foeOrTarget(player) == null) return 0;
        MorphTools.sound(player, ModSounds.ARROW_ATTACK.get(), 1f, 1f);
        CultOfAzazelCompat.go(player, LASERS, ARROW_ATTACK, age -> {
            if (age == 19) {
                ServerLevel level = player.m_284548_();
                for (int i = 0; i < 10; i++) {
                    // The angle steps by 2π/10 at radius 7: i = 0 sits 7 blocks along +x, i = 5
                    // sits 7 blocks along -x. All ten spawn once, at age 19.
                    double a = Math.PI * 2 * i / 10.0;
                    CultOfAzazelOwn.Laser laser = new CultOfAzazelOwn.Laser(level, player);
                    laser.m_6034_(player.m_20185_() + Math.cos(a) * 7,
                            player.m_20186_(),
                            player.m_20189_() + Math.sin(a) * 7);
                    level.m_7967_(laser);
                }
            }
            return age < ARROW_ATTACK - 1;
        });
        return ARROW_ATTACK;
    }

    // --- Signature ---

    // an expanding fire ring burns foes in its path; players who stay close
    // long enough get a random stack turned to gold
    static int midas(ServerPlayer player) {
        MorphTools.sound(player, SoundEvents.f_11869_, 2f, 1f);
        // Consecutive-tick counts per nearby player, created fresh for each cast, so proximity
        // never carries over between casts.
        Map<UUID, Integer> near = new HashMap<>();
        // The player stays rooted for the whole run; the last tick below releases it.
        CultOfAzazelCompat.root(player, MIDAS, true);
        CultOfAzazelCompat.go(player, MIDAS, MIDAS_TICKS, age -> {
            ServerLevel level = player.m_284548_();
            // The helper units appear once, at age 9, not at the start of the ring.
            if (age == 9) units(player, level);
            // The ring grows linearly: radius = (age + 1) / 4, so 0.25 at age 0, 15 at age 59 and
            // 30 at age 119. The 35-block foe search covers the largest ring plus the 1.5 band.
            double radius = (age + 1) / (double) MIDAS_TICKS * 30.0;
            // the ring's particles
            for (int i = 0; i < 50; i++) {
                double a = player.m_217043_().m_188500_() * Math.PI * 2;
                level.m_8767_(
                        ParticleTypes.f_123744_,
                        player.m_20185_() + Math.cos(a) * radius,
                        player.m_20186_() + 0.2,
                        player.m_20189_() + Math.sin(a) * radius,
                        2, 0.1, 0.1, 0.1, 0.05);
            }
            float fire = AzazelConfig.MIDAS_FIRE_DAMAGE.get().floatValue();
            int goldTime = AzazelConfig.MIDAS_GOLD_TIME.get();
            for (LivingEntity foe : CultOfAzazelCompat.foesIn(player, 35.0)) {
                double d = foe.m_20270_(player);
                // A foe is burned on every tick the ring is within 1.5 of its distance; a foe
                // standing at distance 10 is hit from radius 8.5 (age 33) through 11.5 (age 45),
                // 13 ticks.
                if (Math.abs(d - radius) <= 1.5) {
                    foe.m_6469_(player.m_269291_().m_269387_(), fire);
                    foe.m_20254_(5);
                }
                // Only players among the foes build up gold time: each tick within 6 blocks adds
                // one, stepping out resets to zero, and reaching goldTime turns one stack to gold
                // and starts counting again from zero.
                if (foe instanceof Player p) {
                    if (d <= 6) {
                        int n = near.getOrDefault(p.m_20148_(), 0) + 1;
                        if (n >= goldTime) {
                            gold(player, p);
                            n = 0;
                            level.m_8767_(ParticleTypes.f_175828_,
                                    p.m_20185_(), p.m_20186_() + 1, p.m_20189_(),
                                    15, 0.5, 0.5, 0.5, 0.1);
                            level.m_5594_(null, p.m_20183_(), SoundEvents.f_144243_,
                                    SoundSource.HOSTILE, 1f, 1f);
                        }
                        near.put(p.m_20148_(), n);
                    } else {
                        near.put(p.m_20148_(), 0);
                    }
                }
            }
            // On the final tick the root is released before the run reports that it is done.
            boolean on = age < MIDAS_TICKS - 1;
            if (!on) CultOfAzazelCompat.root(player, MIDAS, false);
            return on;
        });
        return MIDAS_TICKS;
    }

    // a coin flip picks a ring of own units or a ring of guardians,
    // each sized by config
    private static void units(ServerPlayer player, ServerLevel level) {
        // The coin flip picks own Beller units or Guardians; both rings sit 4 blocks out, spaced
        // 2π/count apart, so a count of 4 puts them 90 degrees apart.
        if (player.m_217043_().m_188499_()) {
            int count = AzazelConfig.MIDAS_BOSSUNIT_COUNT.get();
            for (int i = 0; i < count; i++) {
                double a = Math.PI * 2 / Math.max(1, count) * i;
                CultOfAzazelOwn.Beller unit = new CultOfAzazelOwn.Beller(level, player);
                unit.m_6034_(player.m_20185_() + Math.cos(a) * 4, player.m_20186_(),
                        player.m_20189_() + Math.sin(a) * 4);
                level.m_7967_(unit);
                MorphTools.enlist(player, unit);
            }
        } else {
            // Guardians are given the current foe as their target when one exists, and are
            // otherwise spawned without one.
            LivingEntity foe = CultOfAzazelCompat.foeOrTarget(player);
            int count = AzazelConfig.MIDAS_GUARDIAN_COUNT.get();
            for (int i = 0; i < count; i++) {
                double a = Math.PI * 2 / Math.max(1, count) * i;
                GuardianEntity guardian = NetherExp.GUARDIAN.get().m_20615_(level);
                // A null result from the entity type skips that slot, so fewer guardians than
                // configured may appear.
                if (guardian == null) continue;
                guardian.m_7678_(player.m_20185_() + Math.cos(a) * 4, player.m_20186_(),
                        player.m_20189_() + Math.sin(a) * 4, player.m_146908_(), 0);
                if (foe != null) guardian.m_6710_(foe);
                guardian.startSpawning();
                level.m_7967_(guardian);
                MorphTools.enlist(player, guardian);
            }
        }
    }

    // turns a random non-empty stack that isn't gold yet into gold of the same count
    private static void gold(ServerPlayer player, Player p) {
        // Collects every candidate slot first so that one can be drawn uniformly; the new stack
        // keeps the old stack's count.
        List<Integer> slots = new ArrayList<>();
        for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
            ItemStack stack = p.m_150109_().m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() != Items.f_151053_) slots.add(i);
        }
        // With nothing to convert the player is left untouched, though the caller still plays its
        // particles and sound.
        if (slots.isEmpty()) return;
        int slot = slots.get(player.m_217043_().m_188503_(slots.size()));
        p.m_150109_().m_6836_(slot, new ItemStack(Items.f_151053_,
                p.m_150109_().m_8020_(slot).m_41613_()));
    }

    // --- Complicated ---

    // a blackstone ring rises around the foe and is removed when the power ends
    static int prison(ServerPlayer player) {
        LivingEntity foe = CultOfAzazelCompat.foeOrTarget(player);
        if (foe == null) return 0;
        // The configured duration is both the run length and the return value, so the cell stays
        // up for as long as the power is reported to last.
        int duration = AzazelConfig.PRISON_DURATION.get();
        BlockPos c = foe.m_20183_();
        List<BlockPos> cell = new ArrayList<>();
        // Only one prison per player is tracked: a cell still standing from an earlier cast is
        // cleared before the new one is built.
        List<BlockPos> before = PRISONS.put(player, cell);
        if (before != null) clearPrison(player.m_284548_(), before);
        MorphTools.sound(player, ModSounds.AZAZEL_IDLE_4.get(), 1.5f, 1f);
        CultOfAzazelCompat.root(player, PRISON, true);
        CultOfAzazelCompat.go(player, PRISON, duration, age -> {
            ServerLevel level = player.m_284548_();
            // time is up: remove the cell
            if (duration - (age + 1) <= 0) {
                clearPrison(level, cell);
                // The two-argument remove only drops the entry if it still points to this cell, so
                // a newer prison stored by a later cast survives.
                PRISONS.remove(player, cell);
                CultOfAzazelCompat.root(player, PRISON, false);
                return false;
            }
            // the cell walls rise
            int radius = AzazelConfig.PRISON_RADIUS.get();
            // Layers are placed when age + 1 is 12, 16, …, 48, which gives rise = (age + 1 - 10) /
            // 4 values of 0 through 9, one layer per step.
            if (age + 1 >= 10 && age + 1 <= 50 && (age + 1) % 4 == 0) {
                int rise = ((age + 1) - 10) / 4;
                int topCap = AzazelConfig.PRISON_MAX_HEIGHT.get();
                for (int x = -radius; x <= radius; x++) {
                    for (int z = -radius; z <= radius; z++) {
                        // A column belongs to the ring when its rounded distance equals the
                        // radius; for radius 3 both (3, 0) and (2, 2), at about 2.83, qualify.
                        if (Math.round(Math.sqrt(x * x + z * z)) != radius) continue;
                        // Each column gets its own height cap, topCap minus 0 to 3 from a fixed
                        // mix of x and z, but never below 3; with topCap 6, (3, 0) gives 93 % 4 =
                        // 1 and a cap of 5.
                        int map = Math.max(3, topCap - Math.abs(x * 31 + z * 17) % 4);
                        if (rise <= map) {
                            BlockPos at = new BlockPos(c.m_123341_() + x, c.m_123342_() + rise, c.m_123343_() + z);
                            // Only positions whose current state passes m_247087_ are filled and
                            // recorded, so blocks already standing there are neither replaced nor
                            // tracked.
                            if (level.m_8055_(at).m_247087_()) {
                                level.m_46597_(at, NetherExp.BLACKSTONE_COLUMN.get().m_49966_());
                                cell.add(at);
                                level.m_8767_(ParticleTypes.f_123789_,
                                        at.m_123341_() + 0.5, at.m_123342_() + 0.5, at.m_123343_() + 0.5,
                                        5, 0.2, 0.2, 0.2, 0.02);
                            }
                        }
                    }
                }
            }
            // the foe climbed above the walls: stack more on top
            if (age + 1 > 50) {
                int base = highest(cell, c);
                if (foe.m_20186_() + 1 > base) {
                    level.m_5594_(null, c, SoundEvents.f_12555_, SoundSource.HOSTILE, 1f, 0.5f);
                    for (int h = 1; h <= 5; h++) {
                        for (int x = -radius; x <= radius; x++) {
                            for (int z = -radius; z <= radius; z++) {
                                if (Math.round(Math.sqrt(x * x + z * z)) != radius) continue;
                                BlockPos at = new BlockPos(c.m_123341_() + x, base + h, c.m_123343_() + z);
                                if (level.m_8055_(at).m_247087_()) {
                                    level.m_46597_(at, NetherExp.GRAND_DOOR_PART.get().m_49966_());
                                    cell.add(at);
                                    level.m_8767_(ParticleTypes.f_123755_,
                                            at.m_123341_() + 0.5, at.m_123342_() + 0.5, at.m_123343_() + 0.5,
                                            2, 0.2, 0.2, 0.2, 0.0);
                                }
                            }
                        }
                    }
                }
            }
            return true;
        });
        return duration;
    }

    /**
     * Returns the y of the highest recorded block, falling back to the centre's y when nothing has
     * been placed yet.
     */
    private static int highest(List<BlockPos> cell, BlockPos c) {
        if (cell.isEmpty()) return c.m_123342_();
        int top = cell.get(0).m_123342_();
        for (BlockPos b : cell) top = Math.max(top, b.m_123342_());
        return top;
    }

    /**
     * Only positions that still hold one of the two prison blocks are set to air, so anything put
     * there since is kept; only the column blocks also fire the level event with their state id.
     */
    private static void clearPrison(ServerLevel level, List<BlockPos> cell) {
        for (BlockPos b : cell) {
            BlockState state = level.m_8055_(b);
            if (state.m_60734_() == NetherExp.BLACKSTONE_COLUMN.get()
                    || state.m_60734_() == NetherExp.GRAND_DOOR_PART.get()) {
                level.m_7731_(b, Blocks.f_50016_.m_49966_(), 3);
                if (state.m_60734_() == NetherExp.BLACKSTONE_COLUMN.get()) {
                    level.m_46796_(2001, b, Block.m_49956_(state));
                }
            }
        }
        // Emptying the list lets the same list be cleared again with no effect.
        cell.clear();
    }

    // a prayer that protects nearby believers and the caster
    static int pray(ServerPlayer player) {
        MorphTools.sound(player, ModSounds.AZAZEL_PRAY.get(), 1f, 1f);
        // Believers inside the player's box inflated by 40 blocks get setProtected(150), and the
        // caster is covered by CultOfAzazelMore.protect.
        for (BelieverEntity believer : player.m_9236_().m_45976_(
                BelieverEntity.class, player.m_20191_().m_82400_(40))) {
            believer.setProtected(150);
        }
        CultOfAzazelMore.protect(player);
        // The run does nothing per tick; it only keeps the PRAY id busy for 180 ticks.
        CultOfAzazelCompat.go(player, PRAY, PRAY_TICKS, age -> age < PRAY_TICKS - 1);
        return PRAY_TICKS;
    }

    // 2 own units or 4 statues around the player
    static int summon(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        MorphTools.sound(player, ModSounds.SPAWN_UNIT.get(), 1f, 1f);
        level.m_8767_(ParticleTypes.f_123755_, player.m_20185_(), player.m_20186_() + 2, player.m_20189_(),
                30, 1.5, 1.5, 1.5, 0.05);
        // A coin flip gives either 2 Bellers or 4 statues, each placed up to 5 blocks off on x and
        // z; no run is started, yet SUMMON_TICKS is still returned.
        boolean units = player.m_217043_().m_188499_();
        for (int i = 0; i < (units ? 2 : 4); i++) {
            Mob group;
            if (units) {
                group = new CultOfAzazelOwn.Beller(level, player);
            } else {
                group = NetherExp.STATUE.get().m_20615_(level);
                if (group == null) continue;
            }
            group.m_6034_(player.m_20185_() + (player.m_217043_().m_188500_() - 0.5) * 10,
                    player.m_20186_(),
                    player.m_20189_() + (player.m_217043_().m_188500_() - 0.5) * 10);
            level.m_7967_(group);
            MorphTools.enlist(player, group);
        }
        return SUMMON_TICKS;
    }

    // --- his reactions ---

    // immune to three damage types; otherwise blocked while defended
    static boolean warded(ServerPlayer player, DamageSource source) {
        // The three damage types are blocked before the defended check, so they are stopped with
        // no sound even when he is not defended.
        if (source.m_276093_(DamageTypes.f_268612_) || source.m_276093_(DamageTypes.f_268659_)
                || source.m_276093_(DamageTypes.f_268613_)) return true;
        if (CultOfAzazelBosses.defended(player)) {
            MorphTools.sound(player, SoundEvents.f_12346_, 1f, 1.5f);
            return true;
        }
        return false;
    }

    // after a random number of hits from living attackers, use a defence power
    static void struck(ServerPlayer player, DamageSource source) {
        // Only hits whose causing entity is living count toward the trigger.
        if (!(source.m_7639_() instanceof LivingEntity)) return;
        Shield shield = SHIELDS.computeIfAbsent(player, p -> new Shield());
        // Sorting the two config values keeps the range valid even if min and max are set the
        // wrong way round; with 3 and 6 the threshold is drawn from 3 to 6.
        int min = Math.min(AzazelConfig.SHIELD_HITS_MIN.get(),
                AzazelConfig.SHIELD_HITS_MAX.get());
        int max = Math.max(AzazelConfig.SHIELD_HITS_MIN.get(),
                AzazelConfig.SHIELD_HITS_MAX.get());
        if (shield.threshold == -1) {
            shield.threshold = min + player.m_217043_().m_188503_(max - min + 1);
        }
        shield.hits++;
        // While a divine power runs the hits keep counting past the threshold, so the defence
        // fires on the first hit after it ends; triggering draws a new threshold.
        if (shield.hits >= shield.threshold && !busy(player)) {
            shield.hits = 0;
            shield.threshold = min + player.m_217043_().m_188503_(max - min + 1);
            CultOfAzazelCompat.useOwn(player, CultOfAzazelBosses.DIVINE_POWERS, "azazel_defence");
        }
    }

    /**
     * True while any id in DIVINE_POWERS has a running go for this player.
     */
    static boolean busy(ServerPlayer player) {
        for (String id : CultOfAzazelBosses.DIVINE_POWERS) {
            if (CultOfAzazelCompat.going(player, id)) return true;
        }
        return false;
    }

    // --- ticking ---

    static void tick(ServerPlayer player) {
        // health phases
        float share = player.m_21223_() / player.m_21233_();
        // Phases only rise: healing never lowers them, and only reset removes them. Dropping
        // straight from full health to a quarter jumps to phase 2 with a single sound.
        int phase = PHASES.getOrDefault(player, 0);
        if (share <= 0.25f && phase < 2) {
            PHASES.put(player, 2);
            MorphTools.sound(player, ModSounds.AZAZEL_PHASE.get(), 1f, 1f);
        } else if (share <= 0.5f && phase < 1) {
            PHASES.put(player, 1);
            MorphTools.sound(player, ModSounds.AZAZEL_PHASE.get(), 1f, 1f);
        }
        phase = PHASES.getOrDefault(player, 0);
        // Called on every tick with both ranges, so each look call receives its current on/off
        // state from the reached phase.
        CultOfAzazelTown.look(player, 32, phase >= 1);
        CultOfAzazelTown.look(player, 64, phase >= 2);

        // while fighting, his presence gives other players nearby anxiety
        if (player.m_9236_().m_46467_() % 20 == 0) {
            if (MorphTools.foe(player) != null) {
                for (ServerPlayer p : player.m_9236_().m_6443_(ServerPlayer.class,
                        player.m_20191_().m_82400_(100), p -> p != player)) {
                    p.m_7292_(new MobEffectInstance(NetherExp.ANXIETY_EFFECT.get(),
                            300, 0, false, false, true));
                }
            }
        }
    }

    /**
     * Only static members; the private constructor keeps the class from being instantiated.
     */
    private CultOfAzazelChariot() {}
}
