/*
 * Shared helpers for the terramity morph specials: damage type keys, the move counter packed into
 * the player's look value, block breaking behind the griefing checks, picking targets, summoning,
 * and the expanding ground wave. The wave is scheduled through TerramityMoves.goOn. Each tick it
 * draws a ring, and each ring uses waveBlock for the blocks and hurt for the foes. Target
 * selection prefers the foe remembered by MorphTools and falls back to aiming. The arrival flag
 * lives in the player's persistent data, so arriving and leave must be paired for the flag to work
 * again.
 */
package com.elneren.wukong.morph.compat;

import com.elneren.wukong.morph.MorphTools;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.mcreator.terramity.configuration.TerramityBossHealthConfigConfiguration;
import net.mcreator.terramity.init.TerramityModBlocks;
import net.mcreator.terramity.init.TerramityModMobEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The small shared vocabulary for the terramity specials: damage types, move display, blocks, targets and summons.
 */
final class TerramityKit {

    /** The terramity energy damage type. */
    static final ResourceKey<DamageType> ENERGY = key("energy");
    /** The terramity blood boiling damage type. */
    static final ResourceKey<DamageType> BLOOD_BOILING = key("blood_boiling");
    /** The terramity black hole damage type. */
    static final ResourceKey<DamageType> BLACK_HOLE = key("black_hole_damage");

    /** Move ids shown in the low bits of the look value. */
    static final int PHASE_MOVE = 1;
    /**
     * Each id must fit in the lowest four bits, because showMove puts the counter from bit 4
     * upwards; ids 1 to 6 fit.
     */
    static final int TRANSFORMATION_MOVE = 2;
    static final int JUMP_MOVE = 3;
    static final int TELEPORT_MOVE = 4;
    static final int SPAWN_MOVE = 5;
    static final int DEATH_MOVE = 6;
    /** The phase skin bit, above the move bits. */
    static final int PHASE_LOOK = 0x01000000;

    /**
     * Covers the 4-bit move id and the 20-bit counter above it, which leaves PHASE_LOOK outside.
     */
    private static final int MOVE_BITS = 0x00FFFFFF;

    /** Persistent flag set on arrival, cleared by leave. */
    private static final String ARRIVED = "wukong.tm_arrived";

    private TerramityKit() {}

    /** True only the first time after arriving; sets the flag. */
    static boolean arriving(ServerPlayer player) {
        // Reads the flag first, so repeated calls before leave all return false.
        if (player.getPersistentData().m_128471_(ARRIVED))
            return false;
        player.getPersistentData().m_128379_(ARRIVED, true);
        return true;
    }

    /** Clears the arrival flag, so the next arrival counts again. */
    static void leave(ServerPlayer player) {
        player.getPersistentData().m_128473_(ARRIVED);
    }

    /** Shows a move: bumps the counter in the look value, sets the move id and clears the bits above the move bits. */
    static void showMove(ServerPlayer player, int move) {
        // The counter is bumped on every call, so showing the same move twice still changes the
        // look value.
        int look = MorphTools.look(player);
        // Worked example: look 0x01000035 masked gives 0x35, shifted gives 3, plus one gives 4.
        // The final mask wraps a counter of 0xFFFFF back to 0.
        int count = (((look & MOVE_BITS) >>> 4) + 1) & 0xFFFFF;
        // With count 4 and move 2 this writes 0x42. The phase bit and everything else above the
        // move bits are dropped, because only count and move are used.
        MorphTools.setLook(player, (count << 4) | move);
    }

    /** The phase skin: the look bit goes up, cleared again by the next showMove. */
    static void showPhaseSkin(ServerPlayer player) {
        // OR keeps the current counter and move id, so the skin stacks on whatever move is
        // showing.
        MorphTools.setLook(player, MorphTools.look(player) | PHASE_LOOK);
    }

    /** A lightning bolt as a visual only, it cannot strike. */
    static void visualBolt(ServerLevel level, double x, double y, double z) {
        // The created bolt can be null, and then nothing is spawned.
        LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
        if (bolt != null) {
            bolt.m_20219_(Vec3.m_82539_(BlockPos.m_274561_(x, y, z)));
            bolt.m_20874_(true);
            level.m_7967_(bolt);
        }
    }

    /** Whether this fight is allowed to touch blocks: the terramity config and the mobGriefing rule must both allow it. */
    static boolean smashes(ServerPlayer player) {
        // The config value is checked first, so the game rule is only read when terramity allows
        // griefing.
        return (Boolean) TerramityBossHealthConfigConfiguration.MOB_GRIEFING.get() && griefing(player);
    }

    /** Breaks the block with its drops, if the player may break it. */
    static boolean smash(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.m_284548_();
        // Blocks that MorphTools.breakable refuses stay untouched, and the method returns false
        // without dropping anything.
        if (!MorphTools.breakable(level, player, pos))
            return false;
        // Drops are worked out from the state read before removal. Doing it after removal would
        // read the emptied position.
        Block.m_49892_(level.m_8055_(pos), level, pos, null);
        // The result is that of the removal call, so true only if the block was actually removed.
        return level.m_46961_(pos, false);
    }

    private static ResourceKey<DamageType> key(String path) {
        // All three keys live in the terramity namespace.
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("terramity", path));
    }

    // Keeps two runs of one special from sharing a name.
    private static long serial;

    /**
     * The static counter is shared by every player and every power and goes up before use, so the
     * first name is "wave#1", then "wave#2", and so on.
     */
    static String named(String power) {
        return power + "#" + (++serial);
    }

    /** A damage source credited to the player; the direct entity is the player unless given. */
    static DamageSource source(ServerPlayer player, ResourceKey<DamageType> type, @Nullable Entity direct) {
        // The causing entity is always the player. Only the direct entity changes, and a null
        // direct falls back to the player.
        return new DamageSource(player.m_9236_().m_9598_().m_175515_(Registries.f_268580_).m_246971_(type), direct == null ? player : direct, player);
    }

    /** Hurt a living thing with the given damage type, credited to the player. */
    static boolean hurt(ServerPlayer player, LivingEntity target, ResourceKey<DamageType> type, float amount) {
        // The target's attacker and the player's last-hurt target are both set before the damage
        // lands.
        target.m_6598_(player);
        player.m_21335_(target);
        // Returns the damage call's result, so false when the hit was not taken.
        return target.m_6469_(source(player, type, null), amount);
    }

    /** Every living thing in a box around the centre that the player may hit. */
    static List<LivingEntity> box(ServerPlayer player, Vec3 centre, double half) {
        // A zero-size box at the centre is grown by half on every side. For example, half 3 gives
        // a 6-block cube.
        return player.m_9236_().m_6443_(LivingEntity.class, new AABB(centre, centre).m_82400_(half), other -> MorphTools.canHit(player, other));
    }

    /** The block the player's look hits within the distance. */
    static BlockPos lookBlock(ServerPlayer player, double distance, ClipContext.Block shape) {
        Vec3 eye = player.m_146892_();
        // The ray runs from the eye along the look direction for the given distance. Fluids are
        // ignored, so a ray through water stops only at blocks.
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(distance));
        return player.m_9236_().m_45547_(new ClipContext(eye, end, shape, ClipContext.Fluid.NONE, player)).m_82425_();
    }

    /** Gives every other player within reach the effect. */
    static void shakePlayers(ServerPlayer player, Vec3 at, double reach, MobEffect effect, int ticks) {
        // The user is excluded by identity, so every other player in the cube of side 2·reach gets
        // the effect.
        for (Player near : player.m_9236_()
                .m_6443_(Player.class, new AABB(at, at).m_82400_(reach), other -> other != player))
            near.m_7292_(new MobEffectInstance(effect, ticks, 0, true, false));
    }

    /** The trembling effect on other players within 24 blocks. */
    static void tremble(ServerPlayer player, Vec3 at, int ticks) {
        shakePlayers(player, at, 24.0, (MobEffect) TerramityModMobEffects.TREMBLING.get(), ticks);
    }

    /** An expanding ring, one block further every perRadius ticks, hurting and tossing up whoever it crosses. */
    static void wave(ServerPlayer player, BlockPos centre, int maxRadius, float damage, int perRadius, ResourceKey<DamageType> type) {
        // The duration is maxRadius·perRadius+1, so the last tick still reaches the last ring. For
        // example, maxRadius 5 and perRadius 2 give 11 ticks, with rings at ages 4, 6, 8 and 10
        // for radii 2 to 5.
        TerramityMoves.goOn(player, named("wave"), maxRadius * perRadius + 1, age -> {
            if (age > 0 && age % perRadius == 0) {
                int radius = age / perRadius;
                // Radius 0 and radius 1 are skipped, so the ring never hits the space right around
                // the centre.
                if (radius >= 2 && radius <= maxRadius)
                    ring(player, centre, radius, damage, type);
            }
            // Returning true on every tick keeps the move running until its duration ends.
            return true;
        }, null);
    }

    private static void ring(ServerPlayer player, BlockPos centre, int radius, float damage, ResourceKey<DamageType> type) {
        // Collected in a set, so whoever is on the ring is hurt once however many of its blocks they touch.
        Set<LivingEntity> touched = new LinkedHashSet<>();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                double distance = Math.sqrt(dx * dx + dz * dz);
                // Keeps a band one block wide. For radius 3, offset (2,2) at 2.83 and (3,0) at 3
                // are kept, while (1,1) at 1.41 is skipped.
                if (distance < radius - 0.5 || distance > radius + 0.5)
                    continue;
                // Every ring block is at the centre's height; higher or lower ground is not
                // followed.
                waveBlock(player, centre.m_7918_(dx, 0, dz));
                touched.addAll(player.m_9236_().m_6443_(LivingEntity.class,
                        new AABB(centre.m_7918_(dx, 0, dz)).m_82400_(0.5), other -> MorphTools.canHit(player, other)));
            }
        }
        for (LivingEntity foe : touched) {
            hurt(player, foe, type, damage);
            Vec3 motion = foe.m_20184_();
            // Horizontal motion is kept, and only the vertical part is replaced with an upward
            // 0.8.
            foe.m_20334_(motion.f_82479_, 0.8, motion.f_82481_);
            foe.f_19864_ = true;
        }
    }

    /** Sends particles through the player's level. */
    static void particles(ServerPlayer player, ParticleOptions type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        player.m_284548_().m_8767_(type, x, y, z, count, dx, dy, dz, speed);
    }

    /** One block of a wave: a particle, then the block jumps up as a falling block when griefing is allowed. */
    static void waveBlock(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.m_284548_();
        // The particle is sent even when the block itself is left alone below.
        level.m_8767_(ParticleTypes.f_123766_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.1, pos.m_123343_() + 0.5, 0, 0, 0, 0, 1);
        BlockState state = level.m_8055_(pos);
        // Air, water and anything with a block entity stay put.
        if (state.m_60795_() || state.m_60713_(Blocks.f_49990_) || level.m_7702_(pos) != null)
            return;
        // Griefing is checked after the cheap state tests, and each block also needs the player's
        // break permission.
        if (!smashes(player) || !MorphTools.breakable(level, player, pos))
            return;
        FallingBlockEntity jump = FallingBlockEntity.m_201971_(level, pos, state);
        // The falling block is raised 0.4 above the block's own height and then given a small
        // upward push.
        jump.m_6034_(jump.m_20185_(), pos.m_123342_() + 0.4, jump.m_20189_());
        jump.m_20334_(0.0, 0.2, 0.0);
    }

    /** The remembered foe if alive, hittable and within 64 blocks, else the one aimed at within 32. */
    @Nullable
    static LivingEntity foe(ServerPlayer player) {
        LivingEntity foe = MorphTools.foe(player);
        // The remembered foe is only kept while it is alive, still hittable and at most 64 blocks
        // from the player. Otherwise the aimed target within 32 blocks is used, which may be null.
        if (foe != null && foe.m_6084_() && MorphTools.canHit(player, foe) && foe.m_20270_(player) <= 64.0)
            return foe;
        return MorphTools.target(player, 32.0);
    }

    /** Like foe, but stand-ins are left out; the nearest one along the aim wins. */
    @Nullable
    static LivingEntity quietFoe(ServerPlayer player) {
        LivingEntity foe = MorphTools.foe(player);
        if (foe != null && foe.m_6084_() && MorphTools.canHit(player, foe)
                && foe.m_20270_(player) <= 64.0 && !TerramityStandIns.isStandIn(foe))
            return foe;
        Vec3 eye = player.m_146892_();
        // Of the entities within 0.3 of the aim line, the one with the smallest squared distance
        // to the eye wins. If there are none, the result is null.
        return (LivingEntity) MorphTools.along(player, eye, MorphTools.aimPoint(player, 32.0), 0.3).stream()
                .filter(other -> !TerramityStandIns.isStandIn(other))
                .min(Comparator.comparingDouble(other -> other.m_20182_().m_82557_(eye)))
                .orElse(null);
    }

    /**
     * Teleports beside the foe, trying up to 250 random spots for a standable one, then resets the fall distance and
     * turns the player invisible for a few ticks.
     */
    static void blinkBeside(ServerPlayer player, LivingEntity foe) {
        ServerLevel level = player.m_284548_();
        RandomSource random = player.m_217043_();
        Vec3 spot = beside(foe, random);
        // After 250 failed tries, the last spot tried is used anyway, so the teleport always
        // happens even if no spot is standable.
        for (int tries = 0; tries < 250 && !standable(level, spot); tries++)
            spot = beside(foe, random);
        player.m_6021_(spot.f_82479_, spot.f_82480_, spot.f_82481_);
        player.m_183634_();
        // Lasts 6 ticks, ambient, with the visible flag off.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 6, 0, true, false));
    }

    private static Vec3 beside(LivingEntity foe, RandomSource random) {
        // One of four diagonal corners, 1.5 blocks off on both axes at the foe's height. For
        // example, a foe at (10, 64, 10) can give (8.5, 64, 11.5).
        double dx = random.m_188499_() ? 1.5 : -1.5;
        double dz = random.m_188499_() ? 1.5 : -1.5;
        return new Vec3(foe.m_20185_() - dx, foe.m_20186_(), foe.m_20189_() - dz);
    }

    /** A non-solid spot over a solid block, and not in stygian blood. */
    static boolean standable(ServerLevel level, Vec3 spot) {
        BlockPos feet = BlockPos.m_274446_(spot);
        // Only the block below and the feet block are checked; the block at head height is not.
        return level.m_8055_(feet.m_7495_()).m_60815_()
                && !level.m_8055_(feet).m_60815_()
                && !level.m_8055_(feet).m_60713_((Block) TerramityModBlocks.STYGIAN_BLOOD.get());
    }

    /** Spawns a mob of the type, facing yaw and standing still, on the player's side; anything that is not a mob is discarded. */
    @Nullable
    static Mob summon(ServerPlayer player, EntityType<?> type, BlockPos pos, float yaw) {
        // The type is spawned as a summoned mob at pos, in the player's level.
        Entity spawned = type.m_262496_(player.m_284548_(), pos, MobSpawnType.MOB_SUMMONED);
        if (spawned instanceof Mob mob) {
            // Yaw is set on the body, the head and the entity itself, so the mob faces the same
            // way everywhere, and its motion is then zeroed.
            mob.m_146922_(yaw);
            mob.m_5618_(yaw);
            mob.m_5616_(yaw);
            mob.m_20256_(Vec3.f_82478_);
            MorphTools.enlist(player, mob);
            return mob;
        }
        // A spawned entity that is not a Mob is removed at once, and null is returned just as when
        // the spawn failed.
        if (spawned != null)
            spawned.m_146870_();
        return null;
    }

    /** The mobGriefing game rule. */
    static boolean griefing(ServerPlayer player) {
        return player.m_284548_().m_46469_().m_46207_(GameRules.f_46132_);
    }

    /** A modifiable list of everything hittable within reach of a point. */
    static List<LivingEntity> foesNear(ServerPlayer player, Vec3 at, double reach) {
        // A copy, so callers can sort or remove from it without touching the list box returned.
        return new ArrayList<>(box(player, at, reach));
    }
}
