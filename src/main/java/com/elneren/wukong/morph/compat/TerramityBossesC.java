package com.elneren.wukong.morph.compat;

import com.elneren.wukong.morph.Morph;
import com.elneren.wukong.morph.MorphForm;
import com.elneren.wukong.morph.MorphTools;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.mcreator.terramity.entity.EnchanterMerlinEntity;
import net.mcreator.terramity.entity.GundalfEntity;
import net.mcreator.terramity.entity.SorceressCirceEntity;
import net.mcreator.terramity.init.TerramityModBlocks;
import net.mcreator.terramity.init.TerramityModEntities;
import net.mcreator.terramity.init.TerramityModMobEffects;
import net.mcreator.terramity.init.TerramityModParticleTypes;
import net.mcreator.terramity.procedures.ThreeByThreeBreakProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Terramity bosses: Enchanter Merlin, Sorceress Circe and Archmage Gundalf.
 */
final class TerramityBossesC implements TerramityGroup {

    /**
     * The single shared instance; the class keeps no per-instance state, since its defeat records
     * and shots live in static maps or in move callbacks.
     */
    static final TerramityGroup GROUP = new TerramityBossesC();

    // ------------------------------------------------------------------------------------------
    // The moves
    // ------------------------------------------------------------------------------------------

    private static final String CAST = "tm_merlin_cast";
    /**
     * Each id names a power for `use` and also the running move started for it, so `busy` can look
     * for the same strings in `TerramityMoves`.
     */
    private static final String MERLIN_TELEPORT = "tm_merlin_teleport";
    private static final String MERLIN_BUFF = "tm_merlin_buff";
    private static final String SOULS = "tm_circe_souls";
    private static final String PULL = "tm_circe_pull";
    private static final String CIRCE_SUMMON = "tm_circe_summon";
    private static final String SHOTGUN = "tm_gundalf_shotgun";
    private static final String GUNDALF_TELEPORT = "tm_gundalf_teleport";
    private static final String SPIN = "tm_gundalf_spin";
    private static final String GUNDALF_SLAM = "tm_gundalf_slam";
    private static final String GALE = "tm_gundalf_gale";
    private static final String SNIPER = "tm_gundalf_sniper";
    private static final String TRANSMUTE = "tm_gundalf_transmute";
    private static final String GUNDALF_SUMMON = "tm_gundalf_summon";
    private static final String FIRE = "tm_gundalf_fire";
    private static final String GUNDALF_BUFF = "tm_gundalf_buff";
    private static final String BOMB = "tm_gundalf_bomb";
    private static final String GUNDALF_SPAWN = "tm_gundalf_spawn";

    // Health of each boss form.
    private static final double MERLIN_HEALTH = 700;
    /**
     * `adjust` gives Circe's value to any creature that is neither Gundalf nor Merlin.
     */
    private static final double CIRCE_HEALTH = 700;
    private static final double GUNDALF_HEALTH = 1000;
    /**
     * Range in blocks used to pick a target or an aim point for teleports, the pull and aimed
     * shots.
     */
    private static final double REACH = 32;
    private static final int SHOT_LIFE = 1200;
    /**
     * Horizontal knockback applied to a victim by `shotHits`, along the shot's flat direction.
     */
    private static final double PUSH = 0.6;

    // Blocks Gundalf may transmute, and blocks spared when the arena is cleared for him.
    private static final TagKey<Block> TRANSMUTABLE = TagKey.m_203882_(Registries.f_256747_,
            new ResourceLocation("terramity", "transmutable"));
    /**
     * Blocks in this tag are left standing by `clearForGundalf`; `TRANSMUTABLE` marks what
     * `transmuteGround` may change.
     */
    private static final TagKey<Block> WIZARDS_SAFE = TagKey.m_203882_(Registries.f_256747_,
            new ResourceLocation("terramity", "wizards_safe"));

    // Merlin and Circe players who are down, waiting for the other one to fall too.
    private static final Map<ServerPlayer, Defeat> DEFEATED = new WeakHashMap<>();

    // ------------------------------------------------------------------------------------------
    // Powers
    // ------------------------------------------------------------------------------------------

    @Override
    public boolean knows(LivingEntity creature) {
        // Only these three entity classes are handled by this group; `powers` and `adjust` branch
        // on the same three checks.
        return creature instanceof EnchanterMerlinEntity || creature instanceof SorceressCirceEntity
                || creature instanceof GundalfEntity;
    }

    @Override
    public List<String> powers(LivingEntity creature) {
        // The order of each list does not matter to `use`, which only tests membership; an unknown
        // creature gets an empty list, so every power is refused for it.
        if (creature instanceof EnchanterMerlinEntity) return List.of(CAST, MERLIN_TELEPORT, MERLIN_BUFF);
        if (creature instanceof SorceressCirceEntity) return List.of(SOULS, PULL, CIRCE_SUMMON);
        if (creature instanceof GundalfEntity) {
            return List.of(SHOTGUN, GUNDALF_TELEPORT, SPIN, GUNDALF_SLAM, GALE, SNIPER, TRANSMUTE,
                    GUNDALF_SUMMON, FIRE, GUNDALF_BUFF, BOMB);
        }
        return List.of();
    }

    @Override
    public int use(String power, ServerPlayer player, LivingEntity creature) {
        // A return of 0 means nothing was started: the power is foreign to this creature, a move
        // of this creature or the Gundalf arrival is still running, or the player is down in the
        // defeat cycle.
        if (!powers(creature).contains(power) || busy(player, creature) || defeated(player)) return 0;
        return switch (power) {
            // Merlin's cast picks one random spell, plays a sound that fits its kind at tick 15,
            // and flies it alone through `volley`, while the player stays locked for 20 ticks.
            case CAST -> hold(player, CAST, 20, 15, () -> {
                Shot spell = spell(player);
                Vec3 at = player.m_20182_();
                String sound = switch (spell.kind) {
                    case LIGHTNING -> "terramity:zap";
                    case FIREBALL -> "item.firecharge.use";
                    case ENDERSWAP -> "entity.ender_pearl.throw";
                    default -> "block.glass.break";
                };
                TerramitySounds.play(player, at, sound, SoundSource.NEUTRAL, 0.5f, 1.1f, 1.1f);
                volley(player, CAST, List.of(spell));
            });
            // Merlin hides at tick 10 for 10 ticks and lands beside the target at tick 13; Gundalf
            // hides at 35 for 7 ticks and moves at 37, so he is hidden across the jump.
            case MERLIN_TELEPORT -> teleport(player, MERLIN_TELEPORT, 20, 10, 10, 13);
            case MERLIN_BUFF -> hold(player, MERLIN_BUFF, 40, 20, () -> wizardBuff(player, MorphTools.foe(player)));
            case SOULS -> hold(player, SOULS, 33, 14, () -> souls(player));
            case PULL -> pull(player);
            case CIRCE_SUMMON -> hold(player, CIRCE_SUMMON, 36, 18, () -> circeSummons(player));
            case SHOTGUN -> hold(player, SHOTGUN, 70, 30, () -> volley(player, SHOTGUN, pellets(player)));
            case GUNDALF_TELEPORT -> teleport(player, GUNDALF_TELEPORT, 42, 35, 7, 37);
            case SPIN -> spin(player);
            case GUNDALF_SLAM -> slam(player);
            case GALE -> gale(player);
            case SNIPER -> sniper(player);
            case TRANSMUTE -> transmute(player);
            case GUNDALF_SUMMON -> hold(player, GUNDALF_SUMMON, 36, 30, () -> gatmancers(player));
            case FIRE -> fire(player);
            // A null foe means no nearby mob is skipped, unlike Merlin's buff, which leaves out
            // the current foe.
            case GUNDALF_BUFF -> hold(player, GUNDALF_BUFF, 38, 37, () -> wizardBuff(player, null));
            case BOMB -> hold(player, BOMB, 34, 20, () -> volley(player, BOMB, bombFlowers(player)));
            default -> 0;
        };
    }

    /**
     * Only the first call records the defeat and shows the move; every call keeps the player at
     * one health, so repeated lethal hits while waiting do not end the cycle. It always returns
     * true.
     */
    static boolean defeat(ServerPlayer player) {
        if (!defeated(player)) {
            DEFEATED.put(player, new Defeat());
            TerramityKit.showMove(player, 6);
        }
        // The defeated player is kept alive at one health.
        player.m_21153_(1f);
        return true;
    }

    static boolean defeated(ServerPlayer player) {
        return DEFEATED.containsKey(player);
    }

    // ------------------------------------------------------------------------------------------
    // The defeat cycle
    // ------------------------------------------------------------------------------------------

    // Once both Merlin and Circe are down, stygian particles stream toward the pedestal for a
    // while; then Merlin's player reverts and Circe's player becomes Gundalf above the pedestal.
    private static void waitForTheOther(ServerPlayer player, LivingEntity creature) {
        // The entry is present because `tick` only calls this for defeated players.
        Defeat defeat = DEFEATED.get(player);
        boolean circe = creature instanceof SorceressCirceEntity;
        ServerLevel level = player.m_284548_();
        // Until a downed partner is found, the 64-block search repeats every tick and nothing else
        // happens; once `bothDown` is set, the search is skipped for good.
        if (!defeat.bothDown) {
            for (LivingEntity other : level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(64), e -> e != player)) {
                // A Circe looks for a downed Merlin and a Merlin for a downed Circe; either a mob
                // with its dead flag or a defeated player in that form counts.
                if (circe ? downMerlin(other) : downCirce(other)) {
                    defeat.bothDown = true;
                    // Tell a mob partner that both are down.
                    if (other instanceof EnchanterMerlinEntity merlin) {
                        // A mob partner learns of the double defeat through its own synced data
                        // flag, since it does not read `DEFEATED`.
                        merlin.m_20088_().m_135381_(EnchanterMerlinEntity.DATA_bothDeath, true);
                    } else if (other instanceof SorceressCirceEntity sorceress) {
                        sorceress.m_20088_().m_135381_(SorceressCirceEntity.DATA_bothDead, true);
                    }
                    break;
                }
            }
            if (!defeat.bothDown) return;
        }
        defeat.timer++;
        // The pedestal scan is costly, so it runs once and is cached in the record; it never
        // returns null, so it is not repeated.
        if (defeat.pedestal == null) defeat.pedestal = pedestal(level, player.m_20183_());
        BlockPos at = defeat.pedestal.m_6630_(15);
        // Particles go out on even ticks only, for ticks 2 to 118.
        if ((defeat.timer % 2 == 0) && defeat.timer < 120) {
            Vec3 hearts = player.m_20182_().m_82520_(0, 1.5, 0);
            // The offset from the target to the player, times -0.0425, points from the player
            // toward the spot 15 blocks above the pedestal. With a particle count of zero, these
            // numbers act as the particle's motion, so a player 20 blocks away sends particles at
            // about 0.85 blocks per tick.
            Vec3 pull = new Vec3(hearts.f_82479_ - at.m_123341_(), hearts.f_82480_ - at.m_123342_(), hearts.f_82481_ - at.m_123343_()).m_82490_(-0.0425);
            level.m_8767_((SimpleParticleType) TerramityModParticleTypes.STYGIAN_PARTICLE.get(), hearts.f_82479_, hearts.f_82480_, hearts.f_82481_, 0, pull.f_82479_, pull.f_82480_, pull.f_82481_, 1);
        }
        // The cycle ends after 160 ticks, about 40 ticks after the last particle; removing the
        // entry first lets the player use powers again in the new form.
        if (defeat.timer > 160) {
            DEFEATED.remove(player);
            if (!circe) {
                MorphTools.become(player, null);
                return;
            }
            // Clear the arena and announce Gundalf.
            clearForGundalf(player, at);
            // The title reaches every player within 32 blocks of Circe's player, including that
            // player.
            for (ServerPlayer near : level.m_6443_(ServerPlayer.class, player.m_20191_().m_82400_(32), p -> true)) {
                near.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(Component.m_237113_("\u00a7c\u00a7l\u00a7oArchmage Gundalf")));
            }
            // The player is placed in a block derived from `at`; for a whole-number x of 10, the x
            // offset of -0.5 floors to block 9, and z works the same way.
            Vec3 stand = Vec3.m_82539_(BlockPos.m_274561_(at.m_123341_() - 0.5, at.m_123342_(), at.m_123343_() - 0.5));
            player.m_6021_(stand.f_82479_, stand.f_82480_, stand.f_82481_);
            // Health is refilled only if the change of form succeeded, so a refused morph leaves
            // the player at one health in the Circe form.
            if (MorphTools.become(player, TerramityModEntities.GUNDALF.get())) {
                player.m_21153_(player.m_21233_());
            }
        }
    }

    private static boolean downMerlin(LivingEntity other) {
        // A mob Merlin reports through its dead data flag; a player counts only while defeated and
        // still in the Merlin form.
        return other instanceof EnchanterMerlinEntity merlin ? merlin.m_20088_().m_135370_(EnchanterMerlinEntity.DATA_dead)
                : other instanceof ServerPlayer one && defeated(one) && Morph.formOf(one) == TerramityModEntities.ENCHANTER_MERLIN.get();
    }

    private static boolean downCirce(LivingEntity other) {
        return other instanceof SorceressCirceEntity sorceress ? sorceress.m_20088_().m_135370_(SorceressCirceEntity.DATA_dead)
                : other instanceof ServerPlayer one && defeated(one) && Morph.formOf(one) == TerramityModEntities.SORCERESS_CIRCE.get();
    }

    // The last offering pedestal found nearby, else the given position.
    private static BlockPos pedestal(ServerLevel level, BlockPos near) {
        // If no pedestal is found, the player's own block is used, so the Gundalf spot is 15
        // blocks above the player.
        BlockPos found = near;
        // This scans a cube 127 blocks wide, about two million positions, and tests only loaded
        // ones. A later match in iteration order replaces an earlier one, and the immutable copy
        // is needed because the iterator reuses one mutable position.
        for (BlockPos at : BlockPos.m_121940_(near.m_7918_(-63, -63, -63), near.m_7918_(63, 63, 63))) {
            if (level.m_46749_(at) && level.m_8055_(at).m_60713_(TerramityModBlocks.OFFERING_PEDESTAL.get())) {
                found = at.m_7949_();
            }
        }
        return found;
    }

    // Clears the blocks around the spot, sparing the wizards-safe ones.
    private static void clearForGundalf(ServerPlayer player, BlockPos at) {
        ServerLevel level = player.m_284548_();
        // This is an 11 by 11 by 11 cube centred on the spot where Gundalf will stand.
        for (BlockPos around : BlockPos.m_121940_(at.m_7918_(-5, -5, -5), at.m_7918_(5, 5, 5))) {
            BlockState state = level.m_8055_(around);
            // Air is skipped to save a write; wizards-safe blocks and blocks
            // `MorphTools.breakable` refuses for this player are kept.
            if (state.m_60795_() || state.m_204336_(WIZARDS_SAFE) || !MorphTools.breakable(level, player, around)) continue;
            level.m_7731_(around, Blocks.f_50016_.m_49966_(), 3);
        }
    }

    @Override
    public void reset(ServerPlayer player) {
        // Dropping the record ends any defeat cycle in progress, so `tick` stops calling
        // `waitForTheOther`.
        DEFEATED.remove(player);
    }

    @Override
    public void tick(ServerPlayer player, LivingEntity creature) {
        // While defeated, nothing else in `tick` runs, so a defeated Merlin or Circe never reaches
        // the wall check.
        if (defeated(player) && (creature instanceof EnchanterMerlinEntity || creature instanceof SorceressCirceEntity)) {
            waitForTheOther(player, creature);
            return;
        }
        // Gundalf teleports to his foe when stuck inside a wall.
        if (creature instanceof GundalfEntity && player.m_6084_() && player.m_5830_() && !busy(player, creature)) {
            LivingEntity foe = MorphTools.foe(player);
            if (foe != null && foe.m_6084_() && MorphTools.canHit(player, foe)) {
                TerramityKit.showMove(player, 4);
                TerramitySounds.cue(player, GUNDALF_TELEPORT);
                teleportTo(player, GUNDALF_TELEPORT, foe, 42, 35, 7, 37);
            }
        }
    }

    @Override
    public void arrive(ServerPlayer player, LivingEntity creature) {
        // Only Gundalf has an entrance; the other two forms arrive silently.
        if (!(creature instanceof GundalfEntity)) return;
        Vec3 at = player.m_20182_();
        TerramityKit.showMove(player, 5);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 6, 0));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 3, 0));
        TerramityKit.shakePlayers(player, at, 24, TerramityModMobEffects.TREMBLING.get(), 30);
        TerramitySounds.cue(player, GUNDALF_SPAWN);
        // While this 31-tick move runs, `busy` refuses every power. At age 30 a second shake and a
        // wave follow; the wave's centre is at `(int)(y - 16) - 1`, so for y 64 it sits at block
        // 47, 17 below the arrival.
        TerramityMoves.go(player, GUNDALF_SPAWN, 31, age -> {
            if (age == 30) {
                TerramityKit.shakePlayers(player, at, 24, TerramityModMobEffects.TREMBLING.get(), 30);
                TerramityKit.wave(player, new BlockPos((int) at.f_82479_, (int) (at.f_82480_ - 16) - 1, (int) at.f_82481_), 16, 10, 2, DamageTypes.f_268671_);
            }
            return true;
        }, null);
    }

    @Override
    public MorphForm adjust(MorphForm form, LivingEntity creature) {
        // Only health is replaced, with 1000 for Gundalf and 700 for the other two; every other
        // field of the form is copied unchanged.
        double health = creature instanceof GundalfEntity ? GUNDALF_HEALTH
                : creature instanceof EnchanterMerlinEntity ? MERLIN_HEALTH : CIRCE_HEALTH;
        return new MorphForm(form.type(), form.width(), form.height(), form.eyeHeight(), form.scale(),
                health, form.attackDamage(), form.armor(), form.knockbackResistance(), form.speedFactor(),
                form.flies(), form.flySpeed(), form.breathesWater(), form.swimmer(), form.fireImmune(),
                form.climbs(), form.noFallDamage(), form.slowFalls(), form.jumpBoost(), form.nightVision(),
                form.lavaWalker(), form.snowTrail());
    }

    private boolean busy(ServerPlayer player, LivingEntity creature) {
        // The spawn move counts as busy for any creature, but it only starts for Gundalf in
        // `arrive`. Helper moves started under `TerramityKit.named` ids are not checked, so they
        // may still be running when a new power starts.
        return TerramityMoves.going(player, GUNDALF_SPAWN) || powers(creature).stream().anyMatch(one -> TerramityMoves.going(player, one));
    }

    /**
     * This runs `then` once, when the move's age equals `at`, and keeps the move alive until
     * `lock` ticks pass. It returns `lock`, so callers can hand it straight back from `use`; if
     * `at` is never reached before the move ends, `then` never runs.
     */
    private static int hold(ServerPlayer player, String power, int lock, int at, Runnable then) {
        TerramityMoves.go(player, power, lock, age -> {
            if (age == at) then.run();
            return true;
        }, null);
        return lock;
    }

    // ------------------------------------------------------------------------------------------
    // Shots
    // ------------------------------------------------------------------------------------------

    private static final class Shot {
        /**
         * `kind` is fixed, while `at`, `velocity` and `age` change every tick in `flyOn`. `struck`
         * keeps one shot from hurting the same entity twice. `stuck` marks a lightning shot that
         * has hit a wall and stays there, and `standIn` is the entity moved along to show the
         * shot.
         */
        final Kind kind;
        final Set<LivingEntity> struck = new HashSet<>();
        Vec3 at;
        Vec3 velocity;
        int age;
        boolean stuck;
        @Nullable
        Entity standIn;

        Shot(Kind kind, Vec3 at, Vec3 velocity) {
            this.kind = kind;
            this.at = at;
            this.velocity = velocity;
        }
    }

    private enum Kind {
        LIGHTNING(50, 200, 1.0f, false, 0, TerramityModEntities.LIGHTNING_BOLT),
        ENDERSWAP(50, 160, 0.9f, false, 0, TerramityModEntities.ENDERSWAP_PROJECTILE_PROJECTILE),
        FIREBALL(55, 80, 0.77f, false, 0, TerramityModEntities.FIREBALL_PROJECTILE_PROJECTILE),
        ICE(70, 200, 0.6f, false, 0, TerramityModEntities.ICE_CUBE),
        PELLET(5, 1200, 4f, true, 0, TerramityModEntities.DAEMONIUM_SHOTSHELL_PROJECTILE_PROJECTILE),
        HOLY(10, 1200, 5f, true, 0, TerramityModEntities.HOLY_ROUND_PROJECTILE_PROJECTILE),
        DART(1, 1200, 2f, true, 0, TerramityModEntities.DART),
        SHADOWFLAME(12, 1200, 4f, true, 5, TerramityModEntities.SHADOWFLAME_BULLET_PROJECTILE),
        BOMB(10, 1200, 1f, true, 0, TerramityModEntities.BOMB_FLOWER_GUNDALF);

        final float base;
        final int life;
        final float speed;
        final boolean falls;
        final int pierce;
        final Supplier<? extends EntityType<?>> look;

        Kind(float base, int life, float speed, boolean falls, int pierce, Supplier<? extends EntityType<?>> look) {
            this.base = base;
            this.life = life;
            this.speed = speed;
            this.falls = falls;
            this.pierce = pierce;
            this.look = look;
        }
    }

    private static Shot spell(ServerPlayer player) {
        // Each later kind is rolled only if the earlier rolls fail, so lightning comes 1 time in
        // 4, enderswap 3 in 16, fireball 9 in 64 and ice 27 in 64.
        RandomSource random = player.m_217043_();
        Kind kind = random.m_188503_(4) == 0 ? Kind.LIGHTNING
                : random.m_188503_(4) == 0 ? Kind.ENDERSWAP
                : random.m_188503_(4) == 0 ? Kind.FIREBALL : Kind.ICE;
        Vec3 at = player.m_20182_().m_82520_(0, 1.0, 0);
        // The spell starts one block above the feet. It aims 0.25 above the aim direction before
        // normalising and leaves with no spread.
        return new Shot(kind, at, launch(player, towardAim(player, at).m_82520_(0, 0.25, 0), kind.speed, 0));
    }

    private static List<Shot> pellets(ServerPlayer player) {
        Vec3 at = player.m_20182_().m_82520_(0, 2.35, 0);
        List<Shot> pellets = new ArrayList<>();
        // Eight pellets leave from one point 2.35 above the feet, each with its own random spread;
        // at inaccuracy 25 the spread is about 0.43 on each axis of the normalised direction.
        for (int i = 0; i < 8; i++) {
            pellets.add(new Shot(Kind.PELLET, at, launch(player, towardAim(player, at), 4f, 25)));
        }
        return pellets;
    }

    private static Shot holyRound(ServerPlayer player) {
        Vec3 at = player.m_20182_().m_82520_(0, 2.0, 0);
        return new Shot(Kind.HOLY, at, launch(player, towardAim(player, at), 5f, 5));
    }

    // Toward the centre of the nearest entity in sight, else along the look.
    private static Vec3 towardAim(ServerPlayer player, Vec3 at) {
        LivingEntity foe = lookedAt(player);
        // The vector is not normalised, since `launch` does that; it runs from the launch point to
        // the centre of the foe's box.
        return foe == null ? player.m_20154_() : foe.m_20191_().m_82399_().m_82546_(at);
    }

    @Nullable
    private static LivingEntity lookedAt(ServerPlayer player) {
        Vec3 from = player.m_146892_();
        // Entities within 0.3 of the line from the eyes to the aim point 32 ahead are candidates,
        // and the one nearest the eyes is chosen, or null if there are none.
        return nearest(MorphTools.along(player, from, MorphTools.aimPoint(player, REACH), 0.3), from);
    }

    private static void souls(ServerPlayer player) {
        RandomSource random = player.m_217043_();
        // Particles mark the block looked at within 3 blocks, while the souls start near the aim
        // point 3 ahead, each moved up to half a block on each axis.
        BlockPos aim = TerramityKit.lookBlock(player, 3, ClipContext.Block.OUTLINE);
        TerramityKit.particles(player, (ParticleOptions) TerramityModParticleTypes.STYGIAN_PARTICLE.get(),
                aim.m_123341_(), aim.m_123342_(), aim.m_123343_(), 60, 0.5, 0, 0.5, 0.2);
        Vec3 near = MorphTools.aimPoint(player, 3);
        List<Vec3> starts = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            starts.add(near.m_82520_(jitter(random), jitter(random), jitter(random)));
        }
        TerramitySouls.release(player, SOULS, starts);
    }

    private static void circeSummons(ServerPlayer player) {
        RandomSource random = player.m_217043_();
        for (int i = 0; i < 3; i++) {
            // Each of the three summons is a conjurling or a thunker with even odds. It is placed
            // up to 5 blocks off on x and z at the player's own height, facing the player's yaw.
            EntityType<?> type = random.m_188503_(2) == 1 ? TerramityModEntities.CONJURLING.get()
                    : TerramityModEntities.THUNKER.get();
            BlockPos spot = BlockPos.m_274561_(player.m_20185_() + Mth.m_216271_(random, -5, 5), player.m_20186_(),
                    player.m_20189_() + Mth.m_216271_(random, -5, 5));
            TerramityKit.summon(player, type, spot, player.m_146908_());
        }
    }

    private static final class Defeat {
        /**
         * `bothDown` is set once a downed partner is seen, `timer` counts ticks after that, and
         * `pedestal` caches the scan result.
         */
        boolean bothDown;
        int timer;
        @Nullable BlockPos pedestal;
    }

    // Pulls a distant target to just in front of the player.
    private static int pull(ServerPlayer player) {
        LivingEntity foe = MorphTools.target(player, REACH);
        // The pull is refused, returning 0, when no target is in reach or the target is already
        // within 8 blocks.
        if (foe == null || foe.m_20270_(player) <= 8) return 0;
        return hold(player, PULL, 61, 48, () -> {
            // The target is checked again at tick 48, because it may have died or become
            // unhittable during the wind-up. It lands 2.5 blocks ahead of the player at the
            // player's feet height.
            if (foe.m_6084_() && MorphTools.canHit(player, foe)) {
                Vec3 to = MorphTools.aimPoint(player, 2.5);
                moveTo(foe, to.f_82479_, player.m_20186_(), to.f_82481_);
                foe.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 4, 0));
            }
        });
    }

    // ------------------------------------------------------------------------------------------
    // Teleports
    // ------------------------------------------------------------------------------------------

    private static int teleport(ServerPlayer player, String power, int lock, int hideAt, int hideTicks, int moveAt) {
        LivingEntity foe = MorphTools.target(player, REACH);
        // Without a target in reach, nothing starts and 0 is returned.
        if (foe == null) return 0;
        return teleportTo(player, power, foe, lock, hideAt, hideTicks, moveAt);
    }

    private static int teleportTo(ServerPlayer player, String power, LivingEntity foe, int lock, int hideAt, int hideTicks, int moveAt) {
        // The foe is captured when the move starts, so the move follows that entity even if the
        // player's foe changes later. A foe that is dead or unhittable at `moveAt` leaves the
        // player where they were.
        TerramityMoves.go(player, power, lock, age -> {
            if (age == hideAt) player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, hideTicks, 0, true, false));
            if (age == moveAt && foe.m_6084_() && MorphTools.canHit(player, foe)) {
                Vec3 beside = spotBeside(player, foe);
                player.m_6021_(beside.f_82479_, beside.f_82480_, beside.f_82481_);
                // Fall distance is reset so the jump does not cause fall damage.
                player.m_183634_();
                player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 6, 0, true, false));
            }
            return true;
        }, null);
        return lock;
    }

    // ------------------------------------------------------------------------------------------
    // Close attacks
    // ------------------------------------------------------------------------------------------

    private static int spin(ServerPlayer player) {
        // The 60-tick move under the SPIN id is only a lock for `busy`; the attack itself runs
        // under the named id for 62 ticks.
        TerramityMoves.go(player, SPIN, 60, age -> true, null);
        TerramityMoves.go(player, TerramityKit.named(SPIN), 62, age -> {
            if (age == 36) {
                Vec3 look = player.m_20154_();
                // A dash along the flat look direction starts at age 36; the flag set here is
                // cleared by the end callback, whether the move finishes or is stopped.
                player.m_147244_(true);
                player.m_20334_(look.f_82479_, 0.1, look.f_82481_);
                player.f_19864_ = true;
            }
            // The sweep hits every hittable entity within 3.5 blocks each tick from age 34 to 61,
            // so a foe that stays close is struck many times.
            if (age >= 34 && age <= 61) {
                sweep(player, 70);
                TerramityKit.particles(player, (ParticleOptions) TerramityModParticleTypes.EVIL_GLINT.get(),
                        player.m_20185_(), player.m_20186_(), player.m_20189_(), 5, 2.5, 1.0, 2.5, 0.05);
            }
            // Holy rounds fire every third tick from 36 to 60, which makes nine shots, each with
            // its own volley.
            if (age >= 36 && age <= 60 && (age - 36) % 3 == 0) {
                TerramitySounds.play(player, player.m_20182_().m_82520_(0, 2.0, 0), "terramity:large_pistol_fire",
                        SoundSource.HOSTILE, 5f, 0.9f, 1.1f);
                volley(player, SPIN, List.of(holyRound(player)));
            }
            // Returning false at age 61 ends the move one tick before its 62-tick limit.
            return age < 61;
        }, () -> player.m_147244_(false));
        return 60;
    }

    private static int slam(ServerPlayer player) {
        // The landing spot is the point where the slam started, not where the player comes down.
        Vec3 at = player.m_20182_();
        TerramityMoves.go(player, GUNDALF_SLAM, 100, age -> {
            if (age == 23 && player.m_6084_()) {
                TerramityKit.particles(player, ParticleTypes.f_123764_, player.m_20185_(), player.m_20186_() + 0.25, player.m_20189_(),
                        10, 0.3, 0, 0.3, 0.05);
                Vec3 motion = player.m_20184_();
                player.m_20334_(motion.f_82479_, 1.7, motion.f_82481_);
                player.f_19864_ = true;
            } else if (age == 67 && player.m_6084_()) {
                TerramityKit.tremble(player, at, 30);
                TerramityKit.wave(player, new BlockPos((int) at.f_82479_, (int) at.f_82480_ - 1, (int) at.f_82481_), 30, 50, 2, DamageTypes.f_268671_);
            }
            return true;
        }, null);
        // The value returned to `use` is 110, which is longer than the 100-tick move.
        return 110;
    }

    private static int gale(ServerPlayer player) {
        // `gale` runs for 154 ticks. It dashes at ages 56 and 96 and clears the dash flag at 75
        // and 108, sweeps at 57 to 84 and again at 103, sets slashes from 80 to 106, hides at 150
        // and blinks beside the foe at 153.
        TerramityMoves.go(player, GALE, 154, age -> {
            // A dead player skips all the steps but the move goes on, so the end callback still
            // clears the dash flag.
            if (!player.m_6084_()) return true;
            Vec3 look = player.m_20154_();
            if (age == 56) {
                player.m_147244_(true);
                player.m_20334_(look.f_82479_, 0.1, look.f_82481_);
                player.f_19864_ = true;
            } else if (age == 75 || age == 108) {
                player.m_147244_(false);
            } else if (age == 96) {
                player.m_147244_(true);
                player.m_20334_(look.f_82479_, 0.5, look.f_82481_);
                player.f_19864_ = true;
            } else if (age == 150) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 7, 0, true, false));
            } else if (age == 153) {
                LivingEntity foe = MorphTools.foe(player);
                if (foe != null && foe.m_6084_()) TerramityKit.blinkBeside(player, foe);
            }
            if ((age >= 57 && age <= 84) || age == 103) {
                sweep(player, 60);
                TerramityKit.particles(player, (ParticleOptions) TerramityModParticleTypes.EVIL_GLINT.get(),
                        player.m_20185_(), player.m_20186_(), player.m_20189_(), 3, 2.0, 1.0, 2.0, 0.05);
            }
            if (age == 153) {
                TerramityKit.particles(player, (ParticleOptions) TerramityModParticleTypes.STYGIAN_PARTICLE.get(),
                        player.m_20185_(), player.m_20186_() + 2.0, player.m_20189_(), 64, 0.7, 2.0, 0.7, 0.05);
            }
            // On each even age from 80 to 106, which is 14 times, a random point near the player
            // is marked; 20 to 32 ticks later it hurts anything within 0.625 of that point for 50.
            if (age >= 80 && age <= 106 && age % 2 == 0) {
                RandomSource random = player.m_217043_();
                Vec3 burst = player.m_20182_().m_82520_(Mth.m_216271_(random, -4, 4), Mth.m_216271_(random, -2, 5), Mth.m_216271_(random, -4, 4));
                TerramityKit.particles(player, (ParticleOptions) TerramityModParticleTypes.EVIL_GLINT.get(),
                        burst.f_82479_, burst.f_82480_, burst.f_82481_, 3, 2.5, 1.0, 2.5, 0.05);
                TerramityMoves.later(player, TerramityKit.named(GALE), Mth.m_216271_(random, 20, 32), () -> {
                    for (LivingEntity victim : TerramityKit.box(player, burst, 0.625)) {
                        TerramityKit.hurt(player, victim, DamageTypes.f_268464_, 50);
                    }
                    // The second roll is made only if the first misses, so the slash sounds come 1
                    // in 3, 2 in 9 and 4 in 9.
                    String slash = Mth.m_216271_(random, 1, 3) == 1 ? "terramity:slash1"
                            : Mth.m_216271_(random, 1, 3) == 2 ? "terramity:slash2" : "terramity:slash3";
                    TerramitySounds.play(player, burst, slash, SoundSource.PLAYERS, 4f, 0.95f, 1.10f);
                    TerramityKit.particles(player, (ParticleOptions) TerramityModParticleTypes.SHINY_GLINT.get(),
                            burst.f_82479_, burst.f_82480_, burst.f_82481_, Mth.m_216271_(random, 8, 10), 0.02, 0.02, 0.02, 0.2);
                });
            }
            return true;
        }, () -> player.m_147244_(false));
        return 154;
    }

    // ------------------------------------------------------------------------------------------
    // Gundalf — the sniper, the transmutation and the bombs
    // ------------------------------------------------------------------------------------------

    private static int sniper(ServerPlayer player) {
        // The effect covers the 31-tick wind-up and more, since it lasts 60 ticks.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1, true, false));
        Vec3 at = player.m_20182_();
        return hold(player, SNIPER, 31, 30, () -> {
            RandomSource random = player.m_217043_();
            Vec3 muzzle = new Vec3(player.m_20185_(), player.m_20188_() - 0.1, player.m_20189_());
            // The rolls are made one after another, so a dart comes 1 time in 3, a shadowflame
            // bullet 2 in 9, and the planet buster 4 in 9.
            if (random.m_188503_(3) == 0) {
                TerramitySounds.play(player, player.m_20182_(), "terramity:dart_fire", SoundSource.PLAYERS, 4f, 1f, 1f);
                volley(player, SNIPER, List.of(new Shot(Kind.DART, muzzle, launch(player, towardAim(player, muzzle), 2f, 2))));
            } else if (random.m_188503_(3) == 0) {
                TerramitySounds.play(player, player.m_20182_(), "terramity:antimatter_rifle_fire", SoundSource.PLAYERS, 6f, 1f, 1f);
                volley(player, SNIPER, List.of(new Shot(Kind.SHADOWFLAME, muzzle, launch(player, towardAim(player, muzzle), 4f, 0))));
                TerramityKit.tremble(player, at, 15);
            } else {
                TerramitySounds.play(player, player.m_20182_(), "terramity:planet_buster_fire", SoundSource.PLAYERS, 6f, 1f, 1f);
                planetBuster(player);
                TerramityKit.tremble(player, at, 30);
            }
        }) + 99;
    }

    // A beam along the look, up to 250 blocks, hurting whatever stands in each block it passes.
    private static void planetBuster(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        TerramitySounds.play(player, player.m_20182_(), "terramity:planet_buster_fire", SoundSource.PLAYERS, 7f, 1f, 1f);
        TerramitySounds.play(player, player.m_20182_(), "terramity:blasphemic_rapture_fire", SoundSource.PLAYERS, 1f, 1f, 1f);
        RandomSource random = player.m_217043_();
        BlockPos muzzle = TerramityKit.lookBlock(player, 2, ClipContext.Block.OUTLINE);
        level.m_8767_(ParticleTypes.f_123755_, muzzle.m_123341_(), muzzle.m_123342_(), muzzle.m_123343_(), 35, 0, 0, 0, 0.225);
        // Several distances can give the same block, and this set keeps each block from hurting
        // what stands in it more than once.
        Set<BlockPos> probed = new HashSet<>();
        for (int distance = 1; distance <= 250; distance++) {
            // The block is found with the collider shape, while the particle at the muzzle uses
            // the outline shape.
            BlockPos at = TerramityKit.lookBlock(player, distance, ClipContext.Block.COLLIDER);
            level.m_8767_(ParticleTypes.f_123755_, at.m_123341_(), at.m_123342_(), at.m_123343_(),
                    Mth.m_216271_(random, 3, 5), 0, 0, 0, 0.01);
            level.m_8767_((SimpleParticleType) TerramityModParticleTypes.ANTIMATTER.get(), at.m_123341_(),
                    at.m_123342_(), at.m_123343_(), Mth.m_216271_(random, 3, 5), 0, 0, 0, 0.01);
            if (probed.add(at)) {
                for (LivingEntity foe : TerramityKit.box(player, Vec3.m_82528_(at), 0.5)) {
                    TerramityKit.hurt(player, foe, TerramityKit.BLACK_HOLE, 70);
                }
            }
        }
    }

    private static int transmute(ServerPlayer player) {
        Vec3 at = player.m_20182_();
        LivingEntity foe = TerramityKit.quietFoe(player);
        // The beams are scheduled through `TerramityBossesA` at the ages in the first array and
        // the ages in the second; each hit adds a vulnerability effect for 200 ticks and 30 energy
        // damage.
        TerramityBossesA.beams(player, TerramityKit.named(TRANSMUTE), foe, new int[]{78, 102, 126}, new int[]{106, 130, 154},
                TerramityModEntities.UNHOLY_BEAM.get(), 0, (centre, foes) -> {
                    for (LivingEntity one : foes) {
                        one.m_7292_(new MobEffectInstance(TerramityModMobEffects.VULNERABLE.get(), 200, 0));
                        TerramityKit.hurt(player, one, TerramityKit.ENERGY, 30);
                    }
                });
        // The main 160-tick move lifts the player at 22 without gravity, stops them at 42, changes
        // the ground at 56, restores gravity at 83 and throws bombs at 108 and 115. The end
        // callback restores gravity even if the move is cut short.
        TerramityMoves.go(player, TRANSMUTE, 160, age -> {
            if (!player.m_6084_()) return true;
            if (age == 22) {
                player.m_20242_(true);
                player.m_20334_(0, 1.0, 0);
                player.f_19864_ = true;
                TerramityKit.wave(player, new BlockPos((int) at.f_82479_, (int) at.f_82480_ - 1, (int) at.f_82481_), 8, 20, 2, DamageTypes.f_268671_);
            } else if (age == 42) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 130, 0, true, false));
                player.m_20256_(Vec3.f_82478_);
                player.f_19864_ = true;
            } else if (age == 56) {
                transmuteGround(player, at);
                TerramityKit.tremble(player, at, 30);
            } else if (age == 83) {
                player.m_20242_(false);
            }
            if (age == 108 || age == 115) bombs(player);
            return true;
        }, () -> player.m_20242_(false));
        // A second move under the named id throws two more rounds of bombs at 140 and 147. The
        // value returned is 190, longer than either move.
        TerramityMoves.go(player, TerramityKit.named(TRANSMUTE), 148, age -> {
            if ((age == 140 || age == 147) && player.m_6084_()) bombs(player);
            return true;
        }, null);
        return 190;
    }

    // Turns transmutable ground into stygian blood, and later into one of several stones.
    private static void transmuteGround(ServerPlayer player, Vec3 at) {
        // Nothing changes unless `TerramityKit.griefing` allows it for this player.
        if (!TerramityKit.griefing(player)) return;
        ServerLevel level = player.m_284548_();
        List<BlockPos> changed = new ArrayList<>();
        // This scans 7 layers of 95 by 95 columns, 63,175 positions, around the point where the
        // move started.
        for (int dy = -3; dy <= 3; dy++) {
            for (int dx = -47; dx <= 47; dx++) {
                for (int dz = -47; dz <= 47; dz++) {
                    BlockPos at2 = BlockPos.m_274561_(at.f_82479_ + dx, at.f_82480_ + dy, at.f_82481_ + dz);
                    BlockState state = level.m_8055_(at2);
                    if (!state.m_204336_(TRANSMUTABLE) || !MorphTools.breakable(level, player, at2)) continue;
                    level.m_7731_(at2, keepProperties(state, TerramityModBlocks.STYGIAN_BLOOD.get().m_49966_()), 3);
                    // Only positions changed here are recorded, so the later pass touches nothing
                    // that was not stygian blood at first.
                    changed.add(at2.m_7949_());
                }
            }
        }
        TerramityMoves.later(player, TerramityKit.named(TRANSMUTE), 110, () -> {
            RandomSource random = player.m_217043_();
            for (BlockPos at2 : changed) {
                BlockState now = level.m_8055_(at2);
                // The block is rolled again for each position, so tiles come 1 in 3, brimslag 2 in
                // 9 and the vanilla block 4 in 9. This happens whatever stands there after 110
                // ticks, and only its properties are carried over.
                Block to = random.m_188503_(3) == 0 ? TerramityModBlocks.REINFORCED_BLACKSTONE_TILES.get()
                        : random.m_188503_(3) == 0 ? TerramityModBlocks.BRIMSLAG.get() : Blocks.f_50730_;
                level.m_7731_(at2, keepProperties(now, to.m_49966_()), 3);
            }
        });
    }

    // Copies the properties both states share from one onto the other.
    private static BlockState keepProperties(BlockState from, BlockState to) {
        for (Property<?> property : from.m_61147_()) {
            // Properties are matched by name on the new block's definition, so same-named
            // properties of different types can meet.
            Property mine = to.m_60734_().m_49965_().m_61081_(property.m_61708_());
            if (mine != null) {
                try {
                    // The raw type lets a value from one block's property be offered to another's.
                    // A value the new property does not allow throws, which is caught so that
                    // property is left as it was.
                    to = (BlockState) to.m_61124_(mine, from.m_61143_(property));
                } catch (IllegalArgumentException ignored) {
                    // Kept whatever the new block came with.
                }
            }
        }
        return to;
    }

    private static void bombs(ServerPlayer player) {
        volley(player, TRANSMUTE, bombFlowers(player));
    }

    private static List<Shot> bombFlowers(ServerPlayer player) {
        Vec3 at = player.m_20182_().m_82520_(0, 2.0, 0);
        Vec3 look = player.m_20154_();
        List<Shot> bombs = new ArrayList<>();
        // Adding 20 to the look's y before normalising sends all six bombs almost straight up. A
        // look of (1, 0, 0) gives roughly (0.05, 1.0, 0), and inaccuracy 40 adds about 0.69 of
        // spread on each axis, which scatters them.
        for (int i = 0; i < 6; i++) {
            bombs.add(new Shot(Kind.BOMB, at, launch(player, new Vec3(look.f_82479_, look.f_82480_ + 20, look.f_82481_), 1f, 40)));
        }
        return bombs;
    }

    // ------------------------------------------------------------------------------------------
    // The fire, the wizard's buff and the summons
    // ------------------------------------------------------------------------------------------

    // Fires a holy round at a point above the foe.
    private static int fire(ServerPlayer player) {
        TerramityMoves.go(player, FIRE, 18, age -> {
            // The shot leaves at age 17, aimed from the eyes toward a point 4.2 above the foe's
            // feet, with no spread; without a foe it goes along the look.
            if (age == 17 && player.m_6084_()) {
                LivingEntity foe = TerramityKit.quietFoe(player);
                Vec3 look = foe == null ? player.m_20154_()
                        : new Vec3(foe.m_20185_(), foe.m_20186_() + 4.2, foe.m_20189_()).m_82546_(player.m_146892_());
                Vec3 at = player.m_20182_().m_82520_(0, 1.6, 0);
                volley(player, FIRE, List.of(new Shot(Kind.HOLY, at, launch(player, look, 4f, 0))));
                BlockPos aim = TerramityKit.lookBlock(player, 1, ClipContext.Block.OUTLINE);
                player.m_284548_().m_8767_(ParticleTypes.f_123755_, aim.m_123341_(), aim.m_123342_(), aim.m_123343_(), 5, 0, 0, 0, 0.15);
            }
            return true;
        }, null);
        return 60;
    }

    // Gives the player and nearby mobs, except the foe, one random buff each.
    private static void wizardBuff(ServerPlayer player, @Nullable LivingEntity foe) {
        RandomSource random = player.m_217043_();
        List<LivingEntity> buffed = new ArrayList<>();
        buffed.add(player);
        buffed.addAll(player.m_9236_().m_6443_(Mob.class, player.m_20191_().m_82400_(32),
                mob -> mob.m_6084_() && mob != foe && !TerramityStandIns.isStandIn(mob)));
        for (LivingEntity one : buffed) {
            // Each entity rolls on its own: the first buff comes 1 in 3, the second 2 in 9, the
            // third 4 in 27 and the last 8 in 27.
            if (random.m_188503_(3) == 0) {
                one.m_7292_(new MobEffectInstance(TerramityModMobEffects.AMPED.get(), 400, 0));
            } else if (random.m_188503_(3) == 0) {
                one.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 400, 0));
            } else if (random.m_188503_(3) == 0) {
                one.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 200, 0));
            } else {
                one.m_7292_(new MobEffectInstance(MobEffects.f_19601_, 15, 1));
            }
        }
    }

    // Three gatmancers summoned around the player, the ground broken beneath him.
    private static void gatmancers(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        RandomSource random = player.m_217043_();
        ThreeByThreeBreakProcedure.execute(level, player.m_20185_(), player.m_20186_(), player.m_20189_());
        TerramityKit.particles(player, (ParticleOptions) TerramityModParticleTypes.STYGIAN_PARTICLE.get(),
                player.m_20185_(), player.m_20186_() + 0.1, player.m_20189_(), 20, 2, 0.2, 2, 0.15);
        for (int i = 0; i < 3; i++) {
            Vec3 spot = new Vec3(player.m_20185_() + Mth.m_216271_(random, -5, 5), player.m_20186_() + 1,
                    player.m_20189_() + Mth.m_216271_(random, -5, 5));
            // Up to 250 re-rolls look for a standable spot; if none is found, the last rolled spot
            // is used anyway.
            for (int tries = 0; tries < 250 && !TerramityKit.standable(level, spot); tries++) {
                spot = new Vec3(player.m_20185_() + Mth.m_216271_(random, -5, 5), player.m_20186_() + 1,
                        player.m_20189_() + Mth.m_216271_(random, -5, 5));
            }
            TerramityKit.summon(player, TerramityModEntities.GATMANCER.get(), BlockPos.m_274446_(spot), player.m_146908_());
        }
    }

    // ------------------------------------------------------------------------------------------
    // Shot flight — lightning strikes where it lands and sticks there
    // ------------------------------------------------------------------------------------------

    private static void volley(ServerPlayer player, String power, List<Shot> shots) {
        // The list is copied, so removing finished shots does not touch the caller's list.
        List<Shot> flying = new ArrayList<>(shots);
        for (Shot shot : flying) shot.standIn = TerramityStandIns.spawn(player, shot.kind.look.get(), shot.at, shot.velocity);
        // Runs while any shot is still flying.
        TerramityMoves.go(player, TerramityKit.named(power), 1300, age -> {
            flying.removeIf(shot -> !fly(player, shot));
            return !flying.isEmpty();
        }, () -> flying.forEach(shot -> TerramityStandIns.end(shot.standIn)));
    }

    private static Vec3 launch(ServerPlayer player, Vec3 direction, float speed, float inaccuracy) {
        RandomSource random = player.m_217043_();
        // With inaccuracy 5, the spread is about 0.086 on each axis, added after normalising; the
        // result is then scaled to `speed`, so its length is only roughly `speed`.
        double spread = 0.0172275 * inaccuracy;
        Vec3 aim = direction.m_82541_().m_82520_(random.m_216328_(0, spread), random.m_216328_(0, spread), random.m_216328_(0, spread));
        return aim.m_82490_(speed);
    }

    private static boolean fly(ServerPlayer player, Shot shot) {
        boolean on = flyOn(player, shot);
        if (!on) {
            TerramityStandIns.end(shot.standIn);
            return false;
        }
        TerramityStandIns.follow(shot.standIn, shot.at, shot.stuck ? Vec3.f_82478_ : shot.velocity);
        if (shot.kind == Kind.FIREBALL && !shot.stuck) {
            player.m_284548_().m_8767_(ParticleTypes.f_123744_, shot.at.f_82479_, shot.at.f_82480_, shot.at.f_82481_, 1, 0, 0, 0, 0.1);
        }
        return true;
    }

    private static boolean flyOn(ServerPlayer player, Shot shot) {
        ServerLevel level = player.m_284548_();
        // Age is checked before anything else; a lightning shot that runs out of life strikes
        // where it is, including a stuck one, which strikes a second time.
        if (shot.age >= shot.kind.life) {
            if (shot.kind == Kind.LIGHTNING) zap(level, shot.at);
            return false;
        }
        shot.age++;
        // A stuck shot only ages; it neither moves nor hits.
        if (shot.stuck) return true;
        Vec3 to = shot.at.m_82549_(shot.velocity);
        BlockHitResult wall = level.m_45547_(new ClipContext(shot.at, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        boolean walled = wall.m_6662_() != HitResult.Type.MISS;
        // The step is cut at the wall, so only entities before the wall can be hit.
        if (walled) to = wall.m_82450_();
        Vec3 from = shot.at;
        List<LivingEntity> crossed = new ArrayList<>(MorphTools.along(player, from, to, 0.3));
        // Entities this shot has already struck are skipped, so the same one is never hurt twice
        // by the same shot.
        crossed.removeIf(foe -> shot.struck.contains(foe));
        // Victims are sorted nearest first, so pierce limits cut off the farther ones. With pierce
        // 0, the first hit ends the shot; shadowflame's 5 lets it hurt six entities.
        crossed.sort(Comparator.comparingDouble(foe -> foe.m_20182_().m_82557_(from)));
        for (LivingEntity victim : crossed) {
            shotHits(player, shot, victim, to);
            shot.struck.add(victim);
            // A shot that ends on an entity stops here, before the wall check, so a bomb that hits
            // an entity does not burst.
            if (shot.struck.size() > shot.kind.pierce) return false;
        }
        if (walled) {
            // At a wall, a bomb bursts and a lightning shot strikes and sticks; every other kind
            // simply ends.
            if (shot.kind == Kind.BOMB) {
                burst(player, to);
                return false;
            }
            if (shot.kind == Kind.LIGHTNING) {
                zap(level, to);
                shot.at = to;
                shot.stuck = true;
                return true;
            }
            return false;
        }
        shot.at = to;
        // Drag takes 1 percent of speed each tick, and falling kinds then lose 0.05 of upward
        // speed, so a 4-speed pellet deals less after a long flight.
        shot.velocity = shot.velocity.m_82490_(0.99);
        if (shot.kind.falls) shot.velocity = shot.velocity.m_82492_(0, 0.05, 0);
        return true;
    }

    private static void shotHits(ServerPlayer player, Shot shot, LivingEntity victim, Vec3 at) {
        // Damage is the shot's current speed times its base, rounded up: a 4-speed pellet deals
        // 20, and lightning near speed 1 deals 50.
        float damage = Mth.m_14165_(shot.velocity.m_82553_() * shot.kind.base);
        // If the hurt is refused, there is no push and no extra effect.
        if (!MorphTools.hurt(player, victim, damage)) return;
        Vec3 along = new Vec3(shot.velocity.f_82479_, 0, shot.velocity.f_82481_);
        // The threshold avoids normalising a near-zero flat vector when the shot moves straight up
        // or down.
        if (along.m_82556_() > 1.0E-7) {
            Vec3 push = along.m_82541_().m_82490_(PUSH);
            victim.m_5997_(push.f_82479_, 0.1, push.f_82481_);
        }
        switch (shot.kind) {
            case LIGHTNING -> {
                victim.m_7292_(new MobEffectInstance(TerramityModMobEffects.ELECTRIC_SHOCK_EFFECT.get(), 40, 0));
                zap(player.m_284548_(), at);
            }
            // Clearing the victim's invulnerability timer lets the next pellet or dart in the same
            // volley land as well.
            case PELLET, DART -> victim.f_19802_ = 0;
            case HOLY -> {
                victim.f_19802_ = 0;
                // Against that mob type, a holy round adds a second hit of 10 and six seconds of
                // fire, then clears the timer again.
                if (victim.m_6336_() == MobType.f_21641_) {
                    victim.m_6469_(player.m_269291_().m_269341_(), 10);
                    victim.m_20254_(6);
                    victim.f_19802_ = 0;
                }
            }
            case FIREBALL -> victim.m_20254_(4);
            case ICE -> victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 0));
            case SHADOWFLAME -> {
                victim.f_19802_ = 0;
                victim.m_7292_(new MobEffectInstance(TerramityModMobEffects.NYXIUM_FIRE.get(), 50, 0, false, false));
            }
            default -> {
            }
        }
    }

    private static void burst(ServerPlayer player, Vec3 at) {
        // Entities within 2 blocks take 50 damage first; the explosion that follows has zero power
        // and no block interaction.
        for (LivingEntity foe : TerramityKit.box(player, at, 2)) TerramityKit.hurt(player, foe, DamageTypes.f_268565_, 50);
        player.m_9236_().m_254849_(player, at.f_82479_, at.f_82480_, at.f_82481_, 0, Level.ExplosionInteraction.NONE);
    }

    private static void zap(ServerLevel level, Vec3 at) {
        // The bolt may come back null, in which case nothing spawns; otherwise it is a visual-only
        // bolt.
        LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
        if (bolt != null) {
            bolt.m_6027_(at.f_82479_, at.f_82480_, at.f_82481_);
            bolt.m_20874_(true);
            level.m_7967_(bolt);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Small routines
    // ------------------------------------------------------------------------------------------

    private static void sweep(ServerPlayer player, float damage) {
        Vec3 at = player.m_20182_();
        // The box is built from a single point, so its reach is 3.5 in every direction, and only
        // entities `MorphTools.canHit` allows are taken.
        for (LivingEntity victim : player.m_284548_().m_6443_(LivingEntity.class, new AABB(at, at).m_82400_(3.5), e -> MorphTools.canHit(player, e))) {
            // `strike` uses the player's own attack source, so the victim sees the player as its
            // attacker.
            strike(player, victim, player.m_269291_().m_269333_(player), damage);
        }
    }

    private static double jitter(RandomSource random) {
        // The result is a random offset from -0.5 up to, but not including, 0.5.
        return random.m_188500_() - 0.5;
    }

    private static Vec3 spotBeside(ServerPlayer player, LivingEntity foe) {
        ServerLevel level = player.m_284548_();
        RandomSource random = player.m_217043_();
        Vec3 spot = beside(foe, random);
        // Up to 250 spots are tried; if every one is blocked, the last one rolled is returned
        // anyway.
        for (int tries = 1; tries < 250 && blocked(level, spot); tries++) spot = beside(foe, random);
        return spot;
    }

    private static Vec3 beside(LivingEntity foe, RandomSource random) {
        // The spot is one of the four diagonal corners 1.5 blocks from the foe on both x and z, at
        // the foe's feet height.
        return new Vec3(foe.m_20185_() + (random.m_188499_() ? 1.5 : -1.5), foe.m_20186_(), foe.m_20189_() + (random.m_188499_() ? 1.5 : -1.5));
    }

    private static boolean blocked(ServerLevel level, Vec3 spot) {
        BlockPos feet = BlockPos.m_274446_(spot);
        BlockState at = level.m_8055_(feet);
        // A spot is rejected if the block below is not solid, the feet block is solid, or the feet
        // would stand in stygian blood.
        return !level.m_8055_(feet.m_7495_()).m_280296_() || at.m_280296_() || at.m_60713_(TerramityModBlocks.STYGIAN_BLOOD.get());
    }

    private static void moveTo(LivingEntity foe, double x, double y, double z) {
        // A player is moved through the teleport call, which also places them on their client;
        // other entities have their position set directly.
        if (foe instanceof ServerPlayer other) {
            other.m_6021_(x, y, z);
        } else {
            foe.m_6034_(x, y, z);
        }
    }

    @Nullable
    private static LivingEntity nearest(List<LivingEntity> foes, Vec3 at) {
        // The closest entity by squared distance wins; an empty list gives null.
        return foes.stream().min(Comparator.comparingDouble(foe -> foe.m_20182_().m_82557_(at))).orElse(null);
    }

    private static void strike(ServerPlayer player, LivingEntity victim, DamageSource source, float damage) {
        // The attacker is set on both sides before the damage, so the victim's hurt handling
        // already knows who struck it.
        victim.m_6598_(player);
        player.m_21335_(victim);
        victim.m_6469_(source, damage);
    }
}
