/*
 * Turns a player who has morphed into one of two sniffer bosses into a caster of timed attacks.
 * knows and powers pick the power list by creature type. use checks that no other power of that
 * form, no transformation and no entrance is running, and only then starts a move. Each move
 * registers a per-tick callback with TerramityMoves.go, whose end callback undoes any setup. tick
 * and arrive drive the aura and the ultra entrance. transform and struckByLightning handle phase
 * two and the switch to the ultra form. Per-player state lives in three static weak-keyed
 * collections that reset clears.
 */
package com.elneren.wukong.morph.compat;

import com.elneren.wukong.morph.MorphForm;
import com.elneren.wukong.morph.MorphTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.mcreator.terramity.entity.FinalKamehamehaEntity;
import net.mcreator.terramity.entity.GalickGunEntity;
import net.mcreator.terramity.entity.SnifferKamehamehaEntity;
import net.mcreator.terramity.entity.SuperSnifferEntity;
import net.mcreator.terramity.entity.UltraSnifferEntity;
import net.mcreator.terramity.init.TerramityModEntities;
import net.mcreator.terramity.init.TerramityModMobEffects;
import net.mcreator.terramity.init.TerramityModParticleTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Holds no instance fields, so the single GROUP instance serves every player through the static
 * collections below.
 */
final class TerramityBossesB implements TerramityGroup {

    static final TerramityGroup GROUP = new TerramityBossesB();

    /**
     * Each power key is matched in use's switch and is also the move name handed to
     * TerramityMoves, which is how going() can tell that the power is running.
     */
    private static final String SUPER_KAMEHAMEHA = "tm_super_kamehameha";
    private static final String SUPER_UPPERCUT = "tm_super_uppercut";
    private static final String SUPER_DASH = "tm_super_dash";
    private static final String SUPER_STOMP = "tm_super_stomp";
    private static final String SUPER_SLAM = "tm_super_slam";
    private static final String SUPER_TELEPORT = "tm_super_teleport";
    private static final String SUPER_TELEPORT_SLAM = "tm_super_teleport_slam";
    private static final String SUPER_SPIRIT_BOMB = "tm_super_spirit_bomb";

    private static final String ULTRA_GALICK = "tm_ultra_galick";
    private static final String ULTRA_UPPERCUT = "tm_ultra_uppercut";
    private static final String ULTRA_DASH = "tm_ultra_dash";
    private static final String ULTRA_SLAM = "tm_ultra_slam";
    private static final String ULTRA_TELEPORT_SLAM = "tm_ultra_teleport_slam";
    private static final String ULTRA_FLIP = "tm_ultra_flip";
    private static final String ULTRA_COUNTER = "tm_ultra_counter";
    private static final String ULTRA_FINAL = "tm_ultra_final_kamehameha";
    /**
     * Used as a move name. While a move with this name runs, use refuses every power of both
     * forms.
     */
    static final String TRANSFORMATION = "tm_sniffer_transformation";
    /**
     * Not in ULTRA_POWERS, so use can never start it. Only arrive starts a move with this name,
     * and use refuses all powers while it runs.
     */
    private static final String ULTRA_SPAWN = "tm_ultra_spawn";
    private static final String ULTRA_STOMP = "tm_ultra_stomp";
    private static final String ULTRA_TELEPORT = "tm_ultra_teleport";

    /**
     * The list doubles as the gate in use: a power must be a member, and no member may be running.
     */
    private static final List<String> SUPER_POWERS = List.of(SUPER_KAMEHAMEHA, SUPER_UPPERCUT, SUPER_DASH, SUPER_STOMP,
            SUPER_SLAM, SUPER_TELEPORT, SUPER_TELEPORT_SLAM, SUPER_SPIRIT_BOMB);

    private static final List<String> ULTRA_POWERS = List.of(ULTRA_GALICK, ULTRA_UPPERCUT, ULTRA_DASH, ULTRA_SLAM,
            ULTRA_TELEPORT_SLAM, ULTRA_FLIP, ULTRA_COUNTER, ULTRA_FINAL, ULTRA_STOMP, ULTRA_TELEPORT);

    /**
     * Swapped in as the form's health by adjust, chosen by creature type.
     */
    private static final double SUPER_HEALTH = 550.0;
    private static final double ULTRA_HEALTH = 900.0;

    /**
     * Weak keys let a player's entries drop once nothing else holds the player object. reset
     * removes them explicitly as well.
     */
    private static final Set<ServerPlayer> PHASE_TWO = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Marks an ultra transformation that is between its first stomp (age 34) and its phase change
     * (age 105). The end callback clears it if the move stops early.
     */
    private static final Set<ServerPlayer> SPAWNING = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Counts tick calls per player since the last reset, and drives the periodic aura sounds and
     * bolts.
     */
    private static final Map<ServerPlayer, Integer> AGES = new WeakHashMap<>();

    @Override
    public boolean knows(LivingEntity creature) {
        return creature instanceof SuperSnifferEntity || creature instanceof UltraSnifferEntity;
    }

    @Override
    public List<String> powers(LivingEntity creature) {
        // The ultra check comes first. Any creature that is neither type gets an empty list, so
        // use returns 0 for it.
        if (creature instanceof UltraSnifferEntity) return ULTRA_POWERS;
        return creature instanceof SuperSnifferEntity ? SUPER_POWERS : List.of();
    }

    @Override
    public int use(String power, ServerPlayer player, LivingEntity creature) {
        List<String> powers = powers(creature);
        // Allows one move at a time per player. Helper moves started under TerramityKit.named
        // names are not in the list, so they do not block a new power.
        if (powers.contains(power) && powers.stream().allMatch(one -> !TerramityMoves.going(player, one))
                && !TerramityMoves.going(player, TRANSFORMATION) && !TerramityMoves.going(player, ULTRA_SPAWN)) {
            // Returns the builder's number, or 0 when a power is refused. With &&
            // short-circuiting, a player outside phase two sees only the phase hint, never the
            // health hint.
            return switch (power) {
                case SUPER_KAMEHAMEHA -> superKamehameha(player);
                case SUPER_UPPERCUT -> uppercut(player, SUPER_UPPERCUT, 25.0F);
                case SUPER_DASH -> superDash(player);
                case SUPER_STOMP -> stomp(player, SUPER_STOMP, false);
                case ULTRA_STOMP -> stomp(player, ULTRA_STOMP, true);
                case ULTRA_TELEPORT -> teleport(player, ULTRA_TELEPORT, 32, 9);
                case SUPER_SLAM -> superSlam(player);
                case SUPER_TELEPORT -> teleport(player, SUPER_TELEPORT, 42, 24);
                case SUPER_TELEPORT_SLAM -> secondPhase(player) ? superTeleportSlam(player) : 0;
                // lowHealth is checked only after secondPhase passes. For example, with a maximum
                // of 550 the spirit bomb needs current health below 181.5.
                case SUPER_SPIRIT_BOMB -> secondPhase(player) && lowHealth(player) ? spiritBomb(player) : 0;
                case ULTRA_GALICK -> ultraGalick(player);
                case ULTRA_UPPERCUT -> uppercut(player, ULTRA_UPPERCUT, 130.0F);
                case ULTRA_DASH -> ultraDash(player);
                case ULTRA_SLAM -> ultraSlam(player);
                case ULTRA_TELEPORT_SLAM -> ultraTeleportSlam(player);
                case ULTRA_FLIP -> secondPhase(player) ? flip(player) : 0;
                case ULTRA_COUNTER -> secondPhase(player) ? counter(player) : 0;
                case ULTRA_FINAL -> secondPhase(player) && lowHealth(player) ? finalKamehameha(player) : 0;
                default -> 0;
            };
        }
        return 0;
    }

    @Override
    public void reset(ServerPlayer player) {
        // Clears only the stored flags and counter. Moves already registered with TerramityMoves
        // are not cancelled here.
        PHASE_TWO.remove(player);
        SPAWNING.remove(player);
        AGES.remove(player);
    }

    @Override
    public void tick(ServerPlayer player, LivingEntity creature) {
        // Returns before counting, so the age counter stops while m_6084_ is false.
        if (!player.m_6084_()) return;
        // merge stores 1 on a player's first tick and adds 1 after that, giving a running age.
        int age = AGES.merge(player, 1, Integer::sum);
        boolean ultra = creature instanceof UltraSnifferEntity;
        boolean second = inPhaseTwo(player);
        // A super sniffer in phase one gets no aura at all.
        if (!ultra && !second) return;
        ServerLevel level = player.m_284548_();
        RandomSource random = player.m_217043_();
        // ultra != second is true only for a super in phase two or an ultra in phase one. An ultra
        // in phase two gets no aura sound.
        if (age % 16 == 0 && ultra != second) {
            TerramitySounds.play(player, player.m_20182_(), "terramity:super_sniffer_aura", SoundSource.NEUTRAL, 2.0F, 1.0F, 1.0F);
        }
        // Every 90 ticks a bolt lands up to 96 blocks away on each horizontal axis. It is 3 blocks
        // lower for the ultra form.
        if (age % 90 == 0) {
            TerramityKit.visualBolt(level, player.m_20185_() + Mth.m_216263_(random, -96.0, 96.0),
                    player.m_20186_() - (ultra ? 3.0 : 0.0), player.m_20189_() + Mth.m_216263_(random, -96.0, 96.0));
        }
        // During the entrance or a transformation's spawning window the ultra skips the glint
        // particles, but the sound and bolt above have already run.
        if (ultra && spawning(player)) return;
        // A super reaches this line only in phase two and uses HOLY_GLINT. An ultra uses
        // SHINY_GLINT in phase two and ULTRA_GLINT before it.
        TerramityKit.particles(player, !ultra ? TerramityModParticleTypes.HOLY_GLINT.get()
                : second ? TerramityModParticleTypes.SHINY_GLINT.get() : TerramityModParticleTypes.ULTRA_GLINT.get(),
                player.m_20185_(), player.m_20186_() + 4.0, player.m_20189_(), 2, 1.0, 0.3, 1.0, Mth.m_216263_(random, 0.075, 0.15));
    }

    private static boolean spawning(ServerPlayer player) {
        return inEntrance(player) || SPAWNING.contains(player);
    }

    /**
     * Builds a list of random tick numbers between first and last. Duplicates are possible, and
     * each copy later fires its own bolt.
     */
    private static int[] boltTicks(RandomSource random, int low, int high, int first, int last) {
        List<Integer> ticks = new ArrayList<>();
        for (int i = 0; i < Mth.m_216271_(random, low, high); i++) ticks.add(Mth.m_216271_(random, first, last));
        return ticks.stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * Fires one bolt for every list entry equal to age. Each bolt gets its own random horizontal
     * offset of up to 96 around at, at at's height.
     */
    private static void bolts(ServerPlayer player, int[] ticks, int age, Vec3 at) {
        RandomSource random = player.m_217043_();
        for (int tick : ticks) {
            if (tick == age) {
                TerramityKit.visualBolt(player.m_284548_(), at.f_82479_ + Mth.m_216263_(random, -96.0, 96.0),
                        at.f_82480_, at.f_82481_ + Mth.m_216263_(random, -96.0, 96.0));
            }
        }
    }

    @Override
    public void arrive(ServerPlayer player, LivingEntity creature) {
        // Only the ultra form has an entrance. A super arrives with no effect.
        if (!(creature instanceof UltraSnifferEntity)) return;
        ServerLevel level = player.m_284548_();
        Vec3 at = player.m_20182_();
        RandomSource random = player.m_217043_();
        // The steps before the move zero velocity and set m_20242_(true), holding the player in
        // place until age 160 releases it.
        TerramityKit.showMove(player, 5);
        TerramitySounds.cue(player, ULTRA_SPAWN);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 2, 0));
        player.m_20256_(Vec3.f_82478_);
        player.f_19864_ = true;
        player.m_20242_(true);
        // The nearby list is fixed at arrival and reused at age 161. Players who come within range
        // later get neither the title nor the trembling.
        List<ServerPlayer> near = level.m_6443_(ServerPlayer.class, new AABB(at, at).m_82400_(24.0), p -> true);
        for (ServerPlayer one : near) {
            // The title goes to every nearby player, the morphed one included, but only the others
            // get the tremor. The tremor lasts 161 ticks, which matches the age at which trembling
            // follows.
            one.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(Component.m_237113_("\u00A7b\u00A7l\u00A7oUltra Sniffer")));
            if (one != player) one.m_7292_(new MobEffectInstance(TerramityModMobEffects.TREMOR.get(), 161, 0, true, false));
        }
        // Between 20 and 26 bolts on ticks 1 to 220. The move length of 221 is one more than the
        // latest possible bolt tick.
        int[] bolts = boltTicks(random, 20, 26, 1, 220);
        TerramityMoves.go(player, ULTRA_SPAWN, 221, age -> {
            bolts(player, bolts, age, at);
            // At 160 the player is released and driven down at -40. At 161 the others still alive
            // tremble. At 163 a living player stomps 5 blocks below the arrival point.
            if (age == 160) {
                player.m_20242_(false);
                player.m_20334_(0.0, -40.0, 0.0);
                player.f_19864_ = true;
            } else if (age == 161) {
                for (ServerPlayer one : near) {
                    if (one != player && one.m_6084_()) one.m_7292_(new MobEffectInstance(TerramityModMobEffects.TREMBLING.get(), 35, 0, true, false));
                }
            } else if (age == 163 && player.m_6084_()) {
                stompEffect(player, at.f_82479_, at.f_82480_ - 5.0, at.f_82481_, true);
            }
            return true;
        }, () -> player.m_20242_(false));
    }

    static boolean inEntrance(ServerPlayer player) {
        return TerramityMoves.going(player, ULTRA_SPAWN);
    }

    static boolean inPhaseTwo(ServerPlayer player) {
        return PHASE_TWO.contains(player);
    }

    /**
     * Sends the phase hint before refusing, so the player learns why a power did nothing.
     */
    private static boolean secondPhase(ServerPlayer player) {
        if (!inPhaseTwo(player)) {
            MorphTools.hint(player, "tm_phase_two");
            return false;
        }
        return true;
    }

    private static boolean lowHealth(ServerPlayer player) {
        // The threshold is a third of the maximum: with a maximum of 900, current health must be
        // below 297.
        if (player.m_21223_() >= player.m_21233_() * 0.33F) {
            MorphTools.hint(player, "tm_low_health");
            return false;
        }
        return true;
    }

    /**
     * Returns false without side effects if the player is already in phase two or already
     * transforming. Otherwise it starts the moves and returns true.
     */
    static boolean transform(ServerPlayer player, boolean ultra) {
        if (inPhaseTwo(player) || TerramityMoves.going(player, TRANSFORMATION)) return false;
        TerramityKit.showMove(player, 2);
        TerramitySounds.cue(player, ultra ? "tm_ultra_transformation" : "tm_super_transformation");
        player.m_21153_(1.0F);
        // The effect added here and the one added at phase change are removed by the move's end
        // callback, which runs however the move ends: at its last tick, 180 for ultra and 210 for
        // super, or earlier.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, -1, 255, true, false));
        Vec3 at = player.m_20182_();
        // The ultra form gets 25 to 30 bolts over ticks 40 to 380, and the super form 12 to 15
        // over ticks 40 to 150.
        int[] bolts = ultra ? boltTicks(player.m_217043_(), 25, 30, 40, 380)
                : boltTicks(player.m_217043_(), 12, 15, 40, 150);
        // The bolts run on a separately named move, so for the ultra form they keep falling until
        // tick 380, long after the 181-tick transformation ends.
        TerramityMoves.go(player, TerramityKit.named(TRANSFORMATION + "_bolts"), (ultra ? 380 : 150) + 1, age -> {
            bolts(player, bolts, age, at);
            return true;
        }, null);
        if (ultra) {
            // Ultra timeline. At 34, SPAWNING starts and a stomp hits the start point. At 45 comes
            // a tremor shake and a 30-block lift. At 95 the phase effect and skin are applied and
            // the player blinks beside a living foe, then is lifted 30 more. At 103 comes the
            // plunge. At 105 phase two begins.
            TerramityMoves.go(player, TRANSFORMATION, 181, age -> {
                if (age == 34) {
                    SPAWNING.add(player);
                    stompEffect(player, at.f_82479_, at.f_82480_, at.f_82481_, true);
                } else if (age == 45) {
                    TerramityKit.shakePlayers(player, at, 18.0, TerramityModMobEffects.TREMOR.get(), 50);
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 50, 0, true, false));
                    player.m_20242_(true);
                    // Raises the player from the current position, so the 30 blocks add to
                    // wherever the player stands at age 45.
                    player.m_6021_(player.m_20185_(), player.m_20186_() + 30.0, player.m_20189_());
                } else if (age == 95) {
                    player.m_21195_(MobEffects.f_19609_);
                    player.m_20242_(false);
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19601_, -1, 4, true, false));
                    TerramityKit.showPhaseSkin(player);
                    LivingEntity foe = MorphTools.foe(player);
                    if (foe != null && foe.m_6084_()) TerramityKit.blinkBeside(player, foe);
                    // The lift comes after the blink, so the player rises 30 blocks above the foe
                    // before the plunge at age 103.
                    player.m_6021_(player.m_20185_(), player.m_20186_() + 30.0, player.m_20189_());
                } else if (age == 103) {
                    player.m_20334_(0.0, -40.0, 0.0);
                    player.f_19864_ = true;
                } else if (age == 105) {
                    PHASE_TWO.add(player);
                    SPAWNING.remove(player);
                    TerramityKit.shakePlayers(player, at, 18.0, TerramityModMobEffects.TREMBLING.get(), 30);
                    // Strikes at the point captured when the transformation began, not where the
                    // player landed after the blink.
                    stompEffect(player, at.f_82479_, at.f_82480_, at.f_82481_, true);
                }
                return true;
            }, () -> {
                // Clears SPAWNING here too, because a move that ends before age 105 never reaches
                // the removal above.
                player.m_20242_(false);
                SPAWNING.remove(player);
                player.m_21195_(MobEffects.f_19601_);
                player.m_21195_(MobEffects.f_19606_);
            });
            return true;
        }
        TerramityMoves.go(player, TRANSFORMATION, 211, age -> {
            // Glints burst at 76, 108 and 162, with 25 particles on the last and 15 on the others.
            if (age == 76 || age == 108 || age == 162) {
                TerramityKit.particles(player, TerramityModParticleTypes.HOLY_GLINT.get(), player.m_20185_(), player.m_20186_() + 3.3,
                        player.m_20189_(), age == 162 ? 25 : 15, 0.3, 0.3, 0.1, Mth.m_216263_(player.m_217043_(), 0.3, 0.4));
            }
            if (age == 40) {
                // A 142-tick tremor starting at age 40 runs until about age 182, past the phase
                // change at 162.
                TerramityKit.shakePlayers(player, at, 18.0, TerramityModMobEffects.TREMOR.get(), 142);
            } else if (age == 162) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19601_, -1, 4, true, false));
                TerramityKit.shakePlayers(player, at, 18.0, TerramityModMobEffects.TREMBLING.get(), 30);
                PHASE_TWO.add(player);
                TerramityKit.showPhaseSkin(player);
            } else if (age == 192) {
                LivingEntity foe = MorphTools.foe(player);
                if (foe != null && foe.m_6084_()) TerramityKit.blinkBeside(player, foe);
                else player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 6, 0, true, false));
            }
            return true;
        }, () -> {
            player.m_21195_(MobEffects.f_19601_);
            player.m_21195_(MobEffects.f_19606_);
        });
        return true;
    }

    static void struckByLightning(ServerPlayer player) {
        // Needs phase two and health at or below a tenth of the maximum: with a maximum of 550,
        // that is 55 or less.
        if (inPhaseTwo(player) && player.m_21223_() <= player.m_21233_() * 0.1F) {
            Vec3 at = player.m_20182_();
            // Moves the player 5 blocks above the old spot only when the form change succeeds.
            if (MorphTools.become(player, TerramityModEntities.ULTRA_SNIFFER.get())) player.m_6021_(at.f_82479_, at.f_82480_ + 5.0, at.f_82481_);
        }
    }

    private static int superKamehameha(ServerPlayer player) {
        // A one-slot array lets the lambdas replace the ray entity, which a plain local captured
        // by a lambda could not.
        Entity[] ray = new Entity[1];
        TerramityMoves.go(player, SUPER_KAMEHAMEHA, 190, age -> {
            // Spawned at age 70 only if the player passes m_6084_. From then on, keep is called
            // every tick with the current slot, which may be null.
            if (age == 70 && player.m_6084_()) ray[0] = ray(player, TerramityModEntities.SNIFFER_KAMEHAMEHA.get(), 22.0);
            else if (age == 131) {
                rayEnd(ray[0], 22.0);
                ray[0] = null;
            }
            TerramityLooks.keep(ray[0]);
            // Hits every third tick from 73 to 130, which is 20 hits of 8 damage along the beam.
            if (age >= 73 && age <= 130 && (age - 73) % 3 == 0) beam(player, 4, 8.0F, 2.0, 2.0F);
            return true;
        }, () -> TerramityLooks.end(ray[0]));
        return 195;
    }

    @Nullable
    private static Entity ray(ServerPlayer player, EntityType<?> type, double maxLife) {
        Entity ray = TerramityLooks.spawn(player, type, player.m_20182_().m_82520_(0.0, 3.0, 0.0), true, false,
                look -> look.getPersistentData().m_128347_("lifeTime", -5.0));
        if (ray != null) {
            ray.getPersistentData().m_128359_("owner", player.m_20149_());
            ray.getPersistentData().m_128347_("maxLifeTime", maxLife);
            // Only the three known ray types get their DATA_shouldSynchroRot flag set. Any other
            // type is left as spawned.
            if (ray instanceof SnifferKamehamehaEntity kamehameha) kamehameha.m_20088_().m_135381_(SnifferKamehamehaEntity.DATA_shouldSynchroRot, true);
            else if (ray instanceof GalickGunEntity galick) galick.m_20088_().m_135381_(GalickGunEntity.DATA_shouldSynchroRot, true);
            else if (ray instanceof FinalKamehamehaEntity last) last.m_20088_().m_135381_(FinalKamehamehaEntity.DATA_shouldSynchroRot, true);
        }
        return ray;
    }

    /**
     * Writes lifeTime equal to the maxLife given at spawn. Callers pass the same value to both
     * methods.
     */
    private static void rayEnd(@Nullable Entity ray, double maxLife) {
        TerramityLooks.letEnd(ray, look -> look.getPersistentData().m_128347_("lifeTime", maxLife));
    }

    private static int ultraGalick(ServerPlayer player) {
        player.m_20242_(true);
        Entity[] ray = new Entity[1];
        // Ray from 80 to 120. Damage every third tick from 83 to 119 gives 13 hits of 25. At 145
        // the player is released and driven down. At 147 a slam follows if grounded.
        TerramityMoves.go(player, ULTRA_GALICK, 178, age -> {
            if (age == 80 && player.m_6084_()) ray[0] = ray(player, TerramityModEntities.GALICK_GUN.get(), 15.0);
            else if (age == 120) {
                rayEnd(ray[0], 15.0);
                ray[0] = null;
            }
            TerramityLooks.keep(ray[0]);
            if (age == 16) {
                player.m_20334_(0.0, 0.05, 0.0);
                player.f_19864_ = true;
            } else if (age == 145) {
                player.m_20242_(false);
                player.m_20334_(0.0, -40.0, 0.0);
                player.f_19864_ = true;
            } else if (age == 147 && grounded(player)) {
                slamEffect(player, player.m_20185_(), player.m_20186_(), player.m_20189_(), true);
            }
            if (age >= 83 && age <= 119 && (age - 83) % 3 == 0) beam(player, 6, 25.0F, 3.0, 2.0F);
            // Dash damage lands on even ages 145 to 174, which is 15 hits of 105 while falling and
            // after landing.
            if (age >= 145 && age < 175 && age % 2 == 0) dashHurt(player, 105.0F);
            return true;
        }, () -> {
            player.m_20242_(false);
            TerramityLooks.end(ray[0]);
        });
        return 178;
    }

    private static int uppercut(ServerPlayer player, String power, float damage) {
        // At age 9 the push is 1.7 times the look direction, with a small lift. At 12 every
        // hittable entity in a 2.5 box is hurt, and its vertical motion is set to 2.0 while its
        // horizontal motion is kept.
        TerramityMoves.go(player, power, 28, age -> {
            if (age == 9) {
                Vec3 look = player.m_20154_();
                player.m_20334_(look.f_82479_ * 1.7, 0.1, look.f_82481_ * 1.7);
                player.f_19864_ = true;
            } else if (age == 12) {
                for (LivingEntity victim : victims(player, player.m_20182_(), 2.5)) {
                    MorphTools.hurt(player, victim, damage);
                    Vec3 motion = victim.m_20184_();
                    victim.m_20334_(motion.f_82479_, 2.0, motion.f_82481_);
                    victim.f_19864_ = true;
                }
            }
            return true;
        }, null);
        return 33;
    }

    private static int superDash(ServerPlayer player) {
        player.m_20242_(true);
        // Aims at age 30 rather than at start, so a foe that moves during the windup is tracked.
        // Dash damage lands on even ages 30 to 52, which is 12 hits.
        TerramityMoves.go(player, SUPER_DASH, 60, age -> {
            if (age == 30) {
                Vec3 aim = aim(player);
                player.m_20334_(aim.f_82479_ * 2.0, 0.1, aim.f_82481_ * 2.0);
                player.f_19864_ = true;
            } else if (age == 53) player.m_20242_(false);
            if (age >= 30 && age < 53 && age % 2 == 0) dashHurt(player, 36.0F);
            return true;
        }, () -> player.m_20242_(false));
        return 70;
    }

    private static int ultraDash(ServerPlayer player) {
        player.m_20242_(true);
        TerramityMoves.go(player, ULTRA_DASH, 77, age -> {
            if (age == 29) {
                LivingEntity foe = MorphTools.foe(player);
                // Only the height changes: the player is put 3 above the foe's level, with
                // horizontal position kept.
                if (foe != null) player.m_6021_(player.m_20185_(), foe.m_20186_() + 3.0, player.m_20189_());
            } else if (age == 31) {
                LivingEntity foe = MorphTools.foe(player);
                // The foe is looked up again and may now be null. The velocity is a quarter of the
                // gap, so a foe 20 blocks away gives 5 blocks per tick. Without a foe, the player
                // moves at twice the look direction.
                Vec3 motion = foe == null ? player.m_20154_().m_82490_(2.0) : foe.m_20182_().m_82546_(player.m_20182_()).m_82490_(0.25);
                player.m_20256_(motion);
                player.f_19864_ = true;
            } else if (age == 58) {
                player.m_20242_(false);
                // Keeps 40% of the remaining velocity on release, so the dash eases off rather
                // than stopping dead.
                player.m_20256_(player.m_20184_().m_82542_(0.4, 0.4, 0.4));
                player.f_19864_ = true;
            }
            if (age >= 31 && age < 58 && age % 2 == 0) dashHurt(player, 105.0F);
            return true;
        }, () -> player.m_20242_(false));
        return 82;
    }

    private static int stomp(ServerPlayer player, String power, boolean ultra) {
        // Height is captured at start, so the stomp lands at the starting level even if the
        // player's height changes before age 26.
        double y = player.m_20186_();
        player.m_20256_(Vec3.f_82478_);
        player.f_19864_ = true;
        player.m_20242_(true);
        TerramityMoves.go(player, power, 40, age -> {
            if (age == 26 && player.m_6084_()) {
                // The wave centres one block ahead along the look direction, using that block's
                // horizontal coordinates.
                BlockPos ahead = TerramityKit.lookBlock(player, 1.0, ClipContext.Block.OUTLINE);
                stompEffect(player, ahead.m_123341_(), y, ahead.m_123343_(), ultra);
            }
            return true;
        }, () -> player.m_20242_(false));
        return 40;
    }

    private static int superSlam(ServerPlayer player) {
        Vec3 at = player.m_20182_();
        player.m_20256_(Vec3.f_82478_);
        player.f_19864_ = true;
        player.m_20242_(true);
        // Two stages. At 44 a slam wave hits one block ahead. At 53 everything in a 3.5 box around
        // the start point takes 30 damage and trembles.
        TerramityMoves.go(player, SUPER_SLAM, 80, age -> {
            if (age == 44 && player.m_6084_()) {
                BlockPos ahead = TerramityKit.lookBlock(player, 1.0, ClipContext.Block.OUTLINE);
                slamEffect(player, ahead.m_123341_(), at.f_82480_, ahead.m_123343_(), false);
            } else if (age == 53 && player.m_6084_()) {
                for (LivingEntity foe : TerramityKit.box(player, at, 3.5)) TerramityKit.hurt(player, foe, DamageTypes.f_268565_, 30.0F);
                TerramityKit.tremble(player, at, 50);
            }
            return true;
        }, () -> player.m_20242_(false));
        return 80;
    }

    private static int ultraSlam(ServerPlayer player) {
        Vec3 at = player.m_20182_();
        player.m_20256_(Vec3.f_82478_);
        player.f_19864_ = true;
        player.m_20242_(true);
        TerramityMoves.go(player, ULTRA_SLAM, 57, age -> {
            if (age == 25 && player.m_6084_()) {
                BlockPos ahead = TerramityKit.lookBlock(player, 1.0, ClipContext.Block.OUTLINE);
                slamEffect(player, ahead.m_123341_(), at.f_82480_, ahead.m_123343_(), true);
            } else if (age == 33 && player.m_6084_()) {
                for (LivingEntity foe : TerramityKit.box(player, at, 4.0)) TerramityKit.hurt(player, foe, DamageTypes.f_268565_, 100.0F);
                RandomSource random = player.m_217043_();
                // Phase two swaps the smoke to BOMB_SMOKE, dropped 120 times around a height
                // within 3 of the start.
                TerramityKit.particles(player, inPhaseTwo(player) ? TerramityModParticleTypes.BOMB_SMOKE.get()
                        : TerramityModParticleTypes.BLUE_ENERGY_SMOKE.get(), at.f_82479_, at.f_82480_ + Mth.m_216263_(random, -3.0, 3.0),
                        at.f_82481_, 120, 2.3, 0.0, 2.3, Mth.m_216263_(random, 0.5, 0.7));
                TerramityKit.tremble(player, at, 50);
            }
            return true;
        }, () -> player.m_20242_(false));
        return 57;
    }

    /**
     * lock is both the move length and the return value, and at is the age of the blink. For
     * example, the ultra form blinks at 9 in a 32-tick move. The foe is captured once, and use
     * gets 0 when there is none.
     */
    private static int teleport(ServerPlayer player, String power, int lock, int at) {
        LivingEntity foe = TerramityKit.foe(player);
        if (foe == null) return 0;
        TerramityMoves.go(player, power, lock, age -> {
            // Checks m_6084_ and canHit at blink time, so a foe that dies or becomes unhittable
            // during the windup is not reached.
            if (age == at && foe.m_6084_() && MorphTools.canHit(player, foe)) TerramityKit.blinkBeside(player, foe);
            return true;
        }, null);
        return lock;
    }

    private static int superTeleportSlam(ServerPlayer player) {
        LivingEntity foe = TerramityKit.foe(player);
        if (foe == null) return 0;
        player.m_20242_(true);
        // At 24 the player goes 14 above the foe. At 55 m_20242_ is released to fall. At 75 a slam
        // follows if grounded. At 87 the player blinks beside the foe. Dash damage lands on even
        // ages 55 to 86, which is 16 hits.
        TerramityMoves.go(player, SUPER_TELEPORT_SLAM, 96, age -> {
            if (age == 24 && foe.m_6084_()) {
                player.m_6021_(foe.m_20185_(), foe.m_20186_() + 14.0, foe.m_20189_());
            } else if (age == 55) {
                player.m_20242_(false);
            } else if (age == 75 && grounded(player)) {
                slamEffect(player, player.m_20185_(), player.m_20186_(), player.m_20189_(), false);
            } else if (age == 87 && foe.m_6084_() && MorphTools.canHit(player, foe)) {
                TerramityKit.blinkBeside(player, foe);
            }
            if (age >= 55 && age < 87 && age % 2 == 0) dashHurt(player, 36.0F);
            return true;
        }, () -> player.m_20242_(false));
        return 100;
    }

    private static int ultraTeleportSlam(ServerPlayer player) {
        LivingEntity foe = TerramityKit.foe(player);
        if (foe == null) return 0;
        player.m_20242_(true);
        // At 10 the player goes 12 above the foe with a 30-tick effect. At 43 the player is
        // released and plunges at -40. At 44 a slam follows if grounded.
        TerramityMoves.go(player, ULTRA_TELEPORT_SLAM, 70, age -> {
            if (age == 10 && foe.m_6084_()) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 30, 0, true, false));
                player.m_6021_(foe.m_20185_(), foe.m_20186_() + 12.0, foe.m_20189_());
            } else if (age == 43) {
                player.m_20242_(false);
                player.m_20334_(0.0, -40.0, 0.0);
                player.f_19864_ = true;
            } else if (age == 44 && grounded(player)) {
                slamEffect(player, player.m_20185_(), player.m_20186_(), player.m_20189_(), true);
            }
            return true;
        }, () -> player.m_20242_(false));
        // A separate move keeps dealing dash damage after the slam lands.
        TerramityMoves.go(player, TerramityKit.named(ULTRA_TELEPORT_SLAM), 88, age -> {
            // Even ages 43 to 86 give 22 hits of 105. The 88-tick length outlasts the 70-tick main
            // move.
            if (age >= 43 && age < 87 && age % 2 == 0) dashHurt(player, 105.0F);
            return true;
        }, null);
        // The returned 76 differs from both move lengths, 70 and 88.
        return 76;
    }

    private static int spiritBomb(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // bomb[0] is the position, bomb[1] the velocity once thrown
        Vec3[] bomb = new Vec3[2];
        // Shares the bomb's age with the spawn callback, which copies it into the drawn entity
        // capped at 130.
        int[] clock = new int[1];
        Entity[] drawn = new Entity[1];
        // At 25 the player rises 11 blocks with a random horizontal shift of up to 10. At 40 the
        // bomb appears 28 blocks higher. At 228 the player is released and blinks to the foe.
        TerramityMoves.go(player, SUPER_SPIRIT_BOMB, 245, age -> {
            if (age == 25) {
                RandomSource random = player.m_217043_();
                player.m_20242_(true);
                player.m_6021_(player.m_20185_() + Mth.m_216263_(random, -10.0, 10.0), player.m_20186_() + 11.0,
                        player.m_20189_() + Mth.m_216263_(random, -10.0, 10.0));
            } else if (age == 40) {
                BlockPos at = BlockPos.m_274561_(player.m_20185_(), player.m_20186_() + 28.0, player.m_20189_());
                // Snaps the bomb to the centre of its block on both horizontal axes.
                bomb[0] = new Vec3(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
                bomb[1] = Vec3.f_82478_;
                drawn[0] = TerramityLooks.spawn(player, TerramityModEntities.SPIRIT_BOMB.get(), bomb[0], true, true,
                        each -> each.f_19797_ = Math.min(clock[0], 130));
                if (drawn[0] != null) drawn[0].getPersistentData().m_128359_("owner", player.m_20149_());
            } else if (age == 228) {
                player.m_20242_(false);
                LivingEntity foe = MorphTools.foe(player);
                if (foe != null && foe.m_6084_()) TerramityKit.blinkBeside(player, foe);
            }
            if (bomb[0] != null && age > 40) {
                // life counts from the bomb's creation. It is thrown at life 140 (age 180) and
                // bursts at life 180 (age 220).
                int life = age - 40;
                if (life == 140) {
                    Vec3 look = player.m_20154_();
                    // The throw follows the look direction, at twice its horizontal parts and 0.8
                    // of its vertical part.
                    bomb[1] = new Vec3(look.f_82479_ * 2.0, look.f_82480_ * 0.8, look.f_82481_ * 2.0);
                }
                if (life > 140) {
                    Vec3 to = bomb[0].m_82549_(bomb[1]);
                    // Advances only if the straight path to the next point meets no block
                    // collider. Fluids are ignored.
                    if (level.m_45547_(new ClipContext(bomb[0], to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
                            player)).m_6662_() == HitResult.Type.MISS) {
                        bomb[0] = to;
                        // Drag and gravity per step. For example, a velocity of (2, 0.8, 0)
                        // becomes (1.82, 0.7056, 0).
                        bomb[1] = new Vec3(bomb[1].f_82479_ * 0.91, (bomb[1].f_82480_ - 0.08) * 0.98, bomb[1].f_82481_ * 0.91);
                    } else {
                        // A blocked step zeroes velocity, so the bomb stays put at the wall until
                        // it bursts.
                        bomb[1] = Vec3.f_82478_;
                    }
                }
                // Blasts on every fourth life from 140 to 180, which is 11 blasts whether or not
                // the bomb has stopped.
                if (life >= 140 && life <= 180 && life % 4 == 0) spiritBlast(player, bomb[0]);
                clock[0] = life;
                TerramityLooks.move(drawn[0], bomb[0]);
                // Clearing bomb[0] stops the block above from running on later ticks, and the
                // drawn entity is ended only once.
                if (life >= 180) {
                    level.m_8767_(TerramityModParticleTypes.BLUE_ENERGY_SMOKE.get(), bomb[0].f_82479_, bomb[0].f_82480_, bomb[0].f_82481_,
                            500, 7.0, 7.0, 7.0, 0.5);
                    TerramityLooks.end(drawn[0]);
                    drawn[0] = null;
                    bomb[0] = null;
                }
            }
            return true;
        }, () -> {
            player.m_20242_(false);
            TerramityLooks.end(drawn[0]);
        });
        return 245;
    }

    private static void spiritBlast(ServerPlayer player, Vec3 at) {
        // The test uses the point of each entity's box nearest the centre, so large entities that
        // overlap the radius of 15.5 are hit even when their centre lies outside it.
        for (LivingEntity foe : player.m_9236_().m_6443_(LivingEntity.class, new AABB(at, at).m_82400_(15.5),
                e -> MorphTools.canHit(player, e) && closest(e.m_20191_(), at).m_82554_(at) <= 15.5)) {
            // Reset to 0 before the hit, as in beam and strike, so the repeated blasts are not
            // absorbed.
            foe.f_19802_ = 0;
            TerramityKit.hurt(player, foe, TerramityKit.ENERGY, 30.0F);
        }
        if (TerramityKit.griefing(player)) {
            ServerLevel level = player.m_284548_();
            BlockPos centre = BlockPos.m_274446_(at);
            for (BlockPos pos : BlockPos.m_121940_(centre.m_7918_(-15, -15, -15), centre.m_7918_(15, 15, 15))) {
                double dx = pos.m_123341_() - centre.m_123341_();
                double dy = pos.m_123342_() - centre.m_123342_();
                double dz = pos.m_123343_() - centre.m_123343_();
                // only blocks inside a sphere of radius 15
                if ((dx * dx + dy * dy + dz * dz) / 225.0 > 1.0) continue;
                BlockState state = level.m_8055_(pos);
                float hardness = state.m_60800_(level, pos);
                // Skips blocks that fail m_60795_, blocks with negative hardness and blocks harder
                // than 8, and defers to MorphTools.breakable for protection.
                if (!state.m_60795_() && hardness >= 0.0F && hardness <= 8.0F && MorphTools.breakable(level, player, pos)) {
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }
    }

    /**
     * Builds the point of box nearest to to by bounding each of to's components within the box's
     * two corners on that axis.
     */
    private static Vec3 closest(AABB box, Vec3 to) {
        return new Vec3(Mth.m_14008_(to.f_82479_, box.f_82288_, box.f_82291_), Mth.m_14008_(to.f_82480_, box.f_82289_, box.f_82292_),
                Mth.m_14008_(to.f_82481_, box.f_82290_, box.f_82293_));
    }

    private static int flip(ServerPlayer player) {
        LivingEntity foe = TerramityKit.foe(player);
        if (foe == null) return 0;
        Vec3 start = player.m_20182_();
        player.m_20242_(true);
        // At 33 the player moves to where the foe's view meets a block within 4.5. At 37 the
        // player faces the foe. At 54 eight delayed strikes are set. At 122 and 123 the player
        // returns to the start point.
        TerramityMoves.go(player, ULTRA_FLIP, 140, age -> {
            if (age == 33 && foe.m_6084_()) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 4, 0, true, false));
                BlockPos before = foeView(foe, 4.5);
                player.m_6021_(before.m_123341_(), foe.m_20186_(), before.m_123343_());
            } else if (age == 37 && foe.m_6084_()) {
                face(player, foe);
            } else if (age == 54) {
                RandomSource random = player.m_217043_();
                for (int i = 0; i < 8; i++) {
                    // Each of the three axes is rolled from its own look-block sample at a
                    // separate random distance, so the strikes scatter around the point ahead.
                    BlockPos x = TerramityKit.lookBlock(player, Mth.m_216263_(random, 3.5, 4.5), ClipContext.Block.OUTLINE);
                    BlockPos y = TerramityKit.lookBlock(player, Mth.m_216263_(random, 3.5, 4.5), ClipContext.Block.OUTLINE);
                    BlockPos z = TerramityKit.lookBlock(player, Mth.m_216263_(random, 3.5, 4.5), ClipContext.Block.OUTLINE);
                    strike(player, new Vec3(x.m_123341_() + Mth.m_216263_(random, -1.0, 1.0), y.m_123342_() + Mth.m_216263_(random, -4.5, -1.5),
                            z.m_123343_() + Mth.m_216263_(random, -1.0, 1.0)));
                }
            } else if (age == 122) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 3, 0, true, false));
            } else if (age == 123) {
                player.m_6021_(start.f_82479_, start.f_82480_, start.f_82481_);
                player.m_20242_(false);
            }
            return true;
        }, () -> player.m_20242_(false));
        return 145;
    }

    private static int counter(ServerPlayer player) {
        LivingEntity foe = TerramityKit.foe(player);
        if (foe == null) return 0;
        double y = player.m_20186_();
        TerramityMoves.go(player, ULTRA_COUNTER, 80, age -> {
            if (age == 9 && foe.m_6084_()) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 26, 0, true, false));
                // A negative distance traces backwards from the foe's view, placing the player
                // about 4 blocks behind the foe.
                BlockPos behind = foeView(foe, -4.0);
                player.m_6021_(behind.m_123341_(), foe.m_20186_(), behind.m_123343_());
            } else if (age == 40) {
                RandomSource random = player.m_217043_();
                for (int i = 0; i < 10; i++) {
                    BlockPos x = TerramityKit.lookBlock(player, Mth.m_216263_(random, 4.0, 5.0), ClipContext.Block.OUTLINE);
                    BlockPos z = TerramityKit.lookBlock(player, Mth.m_216263_(random, 4.0, 5.0), ClipContext.Block.OUTLINE);
                    // Strike heights come from the player's height at the start of the move, 1 to
                    // 2.5 above it.
                    strike(player, new Vec3(x.m_123341_() + Mth.m_216263_(random, -1.0, 1.0), y + Mth.m_216263_(random, 1.0, 2.5),
                            z.m_123343_() + Mth.m_216263_(random, -1.0, 1.0)));
                }
            }
            return true;
        }, null);
        return 80;
    }

    private static void strike(ServerPlayer player, Vec3 at) {
        // Each strike waits 18 to 25 ticks on its own named timer, so strikes from one volley land
        // at staggered times.
        int delay = Mth.m_216271_(player.m_217043_(), 18, 25);
        TerramityMoves.later(player, TerramityKit.named("tm_ultra_strike"), delay, () -> {
            TerramityKit.particles(player, TerramityModParticleTypes.HOLY_GLINT.get(), at.f_82479_, at.f_82480_, at.f_82481_,
                    Mth.m_216271_(player.m_217043_(), 5, 7), 0.02, 0.02, 0.02, 0.4);
            // Hurts everything in a 1-block box around the point for 90 damage, resetting f_19802_
            // first so several strikes in a row all land.
            for (LivingEntity foe : TerramityKit.box(player, at, 1.0)) {
                foe.f_19802_ = 0;
                TerramityKit.hurt(player, foe, DamageTypes.f_268566_, 90.0F);
            }
        });
    }

    private static int finalKamehameha(ServerPlayer player) {
        player.m_20242_(true);
        Entity[] ray = new Entity[1];
        // At 16 comes a slight lift, and at 146 velocity is zeroed. The ray runs from 220 to 350,
        // and at 430 m_20242_ is released. Beam damage every third tick from 223 to 349 gives 43
        // hits of 32.
        TerramityMoves.go(player, ULTRA_FINAL, 480, age -> {
            if (age == 220 && player.m_6084_()) ray[0] = ray(player, TerramityModEntities.FINAL_KAMEHAMEHA.get(), 45.0);
            else if (age == 350) {
                rayEnd(ray[0], 45.0);
                ray[0] = null;
            }
            TerramityLooks.keep(ray[0]);
            if (age == 16) {
                player.m_20334_(0.0, 0.02, 0.0);
                player.f_19864_ = true;
            } else if (age == 146) {
                player.m_20256_(Vec3.f_82478_);
                player.f_19864_ = true;
            } else if (age == 430) player.m_20242_(false);
            if (age >= 223 && age <= 349 && (age - 223) % 3 == 0) beam(player, 4, 32.0F, 4.0, 5.0F);
            return true;
        }, () -> {
            player.m_20242_(false);
            TerramityLooks.end(ray[0]);
        });
        return 480;
    }

    private static void beam(ServerPlayer player, int every, float damage, double box, float explosion) {
        ServerLevel level = player.m_284548_();
        Vec3 look = player.m_20154_();
        // The mouth sits 3 blocks ahead of the player horizontally, raised by m_20205_.
        Vec3 mouth = new Vec3(player.m_20185_() + look.f_82479_ * 3.0, player.m_20186_() + player.m_20205_(), player.m_20189_() + look.f_82481_ * 3.0);
        int count = 0;
        boolean solid = false;
        // walk along the look direction until a solid block is hit, at most 150 steps
        while (!solid && count <= 150) {
            count++;
            solid = solid(level, mouth.m_82549_(look.m_82490_(count)));
        }
        // For example, a solid block at step 10 gives reach 12, so with every 4, hit boxes sit at
        // steps 4, 8 and 12. With no solid block the loop stops at count 151, giving reach 153.
        int reach = count + 2;
        for (int step = every; step <= reach; step += every) {
            for (LivingEntity victim : victims(player, mouth.m_82549_(look.m_82490_(step)), box)) {
                victim.f_19802_ = 0;
                MorphTools.hurt(player, victim, damage);
            }
        }
        RandomSource random = player.m_217043_();
        for (int step = 1; step <= reach; step++) {
            Vec3 at = mouth.m_82549_(look.m_82490_(step));
            level.m_8767_(TerramityModParticleTypes.KAMEHAMEHA_PARTICLE.get(), at.f_82479_, at.f_82480_, at.f_82481_, 4, 0.0, 0.0, 0.0, Mth.m_216263_(random, 0.1, 0.25));
        }
        // Smoke and the explosion sit 2 steps past reach, which is 4 past the first solid block.
        Vec3 end = mouth.m_82549_(look.m_82490_(reach + 2.0));
        level.m_8767_(TerramityModParticleTypes.BLUE_ENERGY_SMOKE.get(), end.f_82479_, end.f_82480_, end.f_82481_, 3, 1.0, 1.0, 1.0, Mth.m_216263_(random, 0.1, 0.25));
        // Explodes only when the game rule read through m_46207_ is on. Damage and particles above
        // are applied either way.
        if (level.m_46469_().m_46207_(GameRules.f_46132_)) {
            Vec3 tip = mouth.m_82549_(look.m_82490_(reach + 2.0));
            level.m_254849_(player, tip.f_82479_, tip.f_82480_, tip.f_82481_, explosion, Level.ExplosionInteraction.MOB);
        }
    }

    private static void stompEffect(ServerPlayer player, double x, double y, double z, boolean ultra) {
        // The ultra form gets a longer tremble (35 against 30) and a wave of radius 9 and 125
        // damage, against 6 and 35 for the super form.
        TerramityKit.tremble(player, new Vec3(x, y, z), ultra ? 35 : 30);
        // The centre is the block one below the given height, so the wave starts in the ground
        // under the feet.
        BlockPos centre = new BlockPos((int) x, (int) y - 1, (int) z);
        if (ultra) TerramityKit.wave(player, centre, 9, 125.0F, 1, DamageTypes.f_268566_);
        else TerramityKit.wave(player, centre, 6, 35.0F, 2, DamageTypes.f_268671_);
    }

    private static void slamEffect(ServerPlayer player, double x, double y, double z, boolean ultra) {
        // Same shape as stompEffect but with a wider wave: 13 and 130 damage for the ultra form,
        // against 10 and 35 for the super form.
        TerramityKit.tremble(player, new Vec3(x, y, z), ultra ? 35 : 30);
        BlockPos centre = new BlockPos((int) x, (int) y - 1, (int) z);
        if (ultra) TerramityKit.wave(player, centre, 13, 130.0F, 1, DamageTypes.f_268566_);
        else TerramityKit.wave(player, centre, 10, 35.0F, 2, DamageTypes.f_268671_);
    }

    private static boolean grounded(ServerPlayer player) {
        Level level = player.m_9236_();
        // Checks the positions 1 and 2 blocks below, so a player hovering just above the ground
        // still counts as grounded.
        return !level.m_46859_(BlockPos.m_274561_(player.m_20185_(), player.m_20186_() - 1.0, player.m_20189_()))
                || !level.m_46859_(BlockPos.m_274561_(player.m_20185_(), player.m_20186_() - 2.0, player.m_20189_()));
    }

    private static BlockPos foeView(LivingEntity foe, double distance) {
        Vec3 eye = foe.m_146892_();
        // Clips from the foe's eye along its view vector for the given distance and returns the
        // block position where the clip ends. A negative distance points behind the foe.
        Vec3 end = eye.m_82549_(foe.m_20252_(1.0F).m_82490_(distance));
        return foe.m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, foe)).m_82425_();
    }

    private static void face(ServerPlayer player, LivingEntity foe) {
        Vec3 to = foe.m_20182_().m_82546_(player.m_146892_());
        // Yaw and pitch come from the vector between the player's eye and the foe's position. They
        // are sent through f_8906_ so the client turns too, then stored on the player.
        float yaw = (float) (Mth.m_14136_(to.f_82481_, to.f_82479_) * 57.2957763671875) - 90.0F;
        float pitch = (float) -(Mth.m_14136_(to.f_82480_, Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_)) * 57.2957763671875);
        player.f_8906_.m_9774_(player.m_20185_(), player.m_20186_(), player.m_20189_(), yaw, pitch);
        player.m_5616_(yaw);
    }

    private static void dashHurt(ServerPlayer player, float damage) {
        // Hits everything canHit accepts within 2.5 of the player's position, each for the given
        // damage.
        for (LivingEntity victim : victims(player, player.m_20182_(), 2.5)) MorphTools.hurt(player, victim, damage);
    }

    private static Vec3 aim(ServerPlayer player) {
        LivingEntity foe = MorphTools.foe(player);
        // With a foe, returns the unit vector from the player's eye to the foe's eye. Otherwise it
        // returns the look vector.
        return foe == null ? player.m_20154_() : foe.m_146892_().m_82546_(player.m_146892_()).m_82541_();
    }

    private static List<LivingEntity> victims(ServerPlayer player, Vec3 at, double box) {
        // m_82400_ grows the zero-size box by box on every side, so the search region is a cube of
        // side twice box.
        return player.m_284548_().m_6443_(LivingEntity.class, new AABB(at, at).m_82400_(box),
                e -> MorphTools.canHit(player, e));
    }

    private static boolean solid(ServerLevel level, Vec3 at) {
        BlockState state = level.m_8055_(BlockPos.m_274446_(at));
        // Liquids count as passable, so beams pass through water and lava to the next non-liquid
        // block.
        return !state.m_60795_() && !(state.m_60734_() instanceof LiquidBlock);
    }

    @Override
    public MorphForm adjust(MorphForm form, LivingEntity creature) {
        // Only the health depends on type. Fire immunity and no fall damage are forced for both
        // forms.
        double health = creature instanceof UltraSnifferEntity ? ULTRA_HEALTH : SUPER_HEALTH;
        return withHealth(form, health).withFireImmunity(true).withNoFallDamage(true);
    }

    private static MorphForm withHealth(MorphForm form, double health) {
        // Copies every component in MorphForm's constructor order, changing only health. If
        // MorphForm gains a field, this call must be updated to match.
        return new MorphForm(form.type(), form.width(), form.height(), form.eyeHeight(), form.scale(), health, form.attackDamage(),
                form.armor(), form.knockbackResistance(), form.speedFactor(), form.flies(), form.flySpeed(), form.breathesWater(),
                form.swimmer(), form.fireImmune(), form.climbs(), form.noFallDamage(), form.slowFalls(), form.jumpBoost(),
                form.nightVision(), form.lavaWalker(), form.snowTrail());
    }
}
