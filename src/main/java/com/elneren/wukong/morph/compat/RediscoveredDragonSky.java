package com.elneren.wukong.morph.compat;

import com.legacy.rediscovered.capability.entity.RainCapability;
import com.legacy.rediscovered.client.RediscoveredSounds;
import com.legacy.rediscovered.client.particles.LightningBoltData;
import com.legacy.rediscovered.entity.dragon.DragonPylonEntity;
import com.legacy.rediscovered.entity.dragon.PylonBurstEntity;
import com.legacy.rediscovered.network.PacketHandler;
import com.legacy.rediscovered.network.s_to_c.SetLocalRainPacket;
import com.elneren.wukong.morph.MorphTools;
import com.mojang.logging.LogUtils;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

import org.slf4j.Logger;

/**
 * The red dragon's sky: the pylon shield, the pylon bursts that home on whatever it is
 * fighting while the shield holds, and the storm and cloud lightning overhead once it is down.
 */
final class RediscoveredDragonSky {

    private static final Logger LOG = LogUtils.getLogger();

    // shield & shedding
    /** look bit: the pylon shield holds. */
    static final int SHIELDED = 1;
    /** Ticks of shield a nearby pylon tops up. */
    static final int PYLON_TIME = 20;
    /** Horizontal reach of the pylon search. */
    static final double PYLON_REACH_ACROSS = 70;
    /** Vertical reach of the pylon search. */
    static final double PYLON_REACH_UP = 80;
    /** Ticks before the first shed of bursts. */
    static final int FIRST_BURSTS = 60;
    /** Blocks from the player's feet that the bursts spawn at. */
    static final float BURST_RING = 3.5f;
    /** Outward push of a new burst. */
    static final float BURST_OUT = 0.15f;
    static final float BURST_UP = 0.28f;
    /** Random extra upward speed of a new burst. */
    static final float BURST_UP_SPREAD = 0.05f;
    static final float BURST_SPEED_SPREAD = 0.05f;

    /** Volume of the shedding sound. */
    static final float SHED_VOLUME = 5;
    /** Volume of the shield-down sound. */
    static final float SHIELD_DOWN_VOLUME = 20;

    // the burst projectile
    /** Ticks a new burst flies before it starts homing. */
    static final int BURST_FRESH = 60;
    /** Per tick damping of a homing burst's speed. */
    static final double BURST_DAMPING = 0.9;
    static final double BURST_PULL = 0.04;
    /** Blocks from the target at which a burst blows up. */
    static final double BURST_REACH = 6;
    static final double BURST_BLAST = 5;
    /** Reach within which a burst picks a nearer foe. */
    static final double BURST_RETARGET = 30;
    static final float BURST_DAMAGE = 8;

    // the storm
    /** Horizontal reach of the storm and of the foe search. */
    static final int STORM_REACH = 160;
    /** Ticks between rain updates. */
    static final int STORM_EVERY = 10;
    /** Range of the rain packet. */
    static final int RAIN_PACKET_RANGE = 500;
    /** Height of the lightning particles. */
    static final double LIGHTNING_HEIGHT = 250;
    /** 1 in N chance of a bolt each tick. */
    static final int BOLT_CHANCE = 100;
    static final int BOLT_VOLLEY = 60;
    static final int BOLT_VOLLEY_EVERY = 10;
    /** Spread of a bolt around the player. */
    static final int BOLT_SPREAD = 80;
    /** Lowest surface height a bolt strikes. */
    static final int BOLT_GROUND = 10;

    private static final Map<ServerPlayer, int[]> SHIELDS = new WeakHashMap<>();

    private RediscoveredDragonSky() {
    }

    /**
     * Ticks of shield left; 0 when the shield is down.
     */
    static int pylonTime(ServerPlayer player) {
        int[] shield = SHIELDS.get(player);
        return shield == null ? 0 : shield[0];
    }

    static boolean shielded(ServerPlayer player) {
        return pylonTime(player) > 0;
    }

    /**
     * A pylon nearby keeps the shield up; while it holds, bursts are shed at the foe every
     * ten to fourteen seconds. Once it is down, the lightning and the storm take over.
     */
    static void tick(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // Slots: [0] shield ticks left, [1] ticks until the next shed, [2] volley ticks left. A
        // new entry starts with the shield down and the first shed 60 ticks off.
        int[] shield = SHIELDS.computeIfAbsent(player, unused -> new int[]{0, FIRST_BURSTS, 0});

        // A pylon resets the shield to 20 every tick, so the shield lasts about 20 ticks after the
        // last pylon leaves reach or dies.
        if (pylonNear(player))
            shield[0] = PYLON_TIME;

        if (shield[0] > 0) {
            shield[0]--;

            // Checked after the decrement, so this runs once per break, the tick before the shield
            // reaches 0. While a pylon keeps it at 20 it never gets down to 1.
            if (shield[0] == 1) { // the moment it breaks
                shield[2] = BOLT_VOLLEY; // lightning volleys follow
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), RediscoveredSounds.ENTITY_RED_DRAGON_SHIELD_DOWN, SoundSource.HOSTILE, SHIELD_DOWN_VOLUME, 1);
            }

            // The shed countdown only runs while shielded. With no foe it stays at or below 0, so
            // a shed is tried every tick until a foe turns up.
            if (--shield[1] <= 0) {
                LivingEntity foe = foe(player);
                if (foe != null) {
                    shed(player, foe);
                    // 200 to 280 ticks.
                    shield[1] = (10 + player.m_217043_().m_188503_(5)) * 20; // every ten to fourteen seconds
                }
            }
        } else {
            lightning(level, player, shield);
            storm(level, player);
        }

        int look = shield[0] > 0 ? SHIELDED : 0;
        if (MorphTools.look(player) != look)
            MorphTools.setLook(player, look);
    }

    /**
     * The shield takes the blow while it holds, unless the damage type is tagged to get past it.
     */
    static boolean wards(ServerPlayer player, DamageSource source) {
        return shielded(player) && !source.m_269533_(DamageTypeTags.f_268738_);
    }

    /**
     * Drops the player's shield state.
     */
    static void forget(ServerPlayer player) {
        SHIELDS.remove(player);
    }

    private static boolean pylonNear(ServerPlayer player) {
        // The box grows by 70 on each side across and 80 up and down.
        AABB reach = player.m_20191_().m_82377_(PYLON_REACH_ACROSS, PYLON_REACH_UP, PYLON_REACH_ACROSS);
        return !player.m_9236_()
                .m_6443_(DragonPylonEntity.class, reach,
                        pylon -> pylon.m_6084_() && pylon.getAttachedDragonUUID().isEmpty()).isEmpty();
    }

    /**
     * The foe the bursts hunt: the morph's own foe if it is within the storm's reach,
     * or failing that the nearest enemy within it.
     */
    @Nullable
    static LivingEntity foe(ServerPlayer player) {
        LivingEntity hit = MorphTools.foe(player);
        // The morph's own foe is kept even when it is not an Enemy, as long as it is horizontally
        // within reach.
        if (hit != null && horizontallyWithin(hit, player.m_20182_(), STORM_REACH))
            return hit;

        // Grown by the level's height so the whole column is searched; the real cut is the
        // horizontal circle.
        AABB reach = player.m_20191_().m_82377_(STORM_REACH, player.m_9236_().m_141928_(), STORM_REACH);
        return player.m_9236_()
                .m_6443_(LivingEntity.class, reach,
                        entity -> entity instanceof Enemy && entity.m_6084_() && MorphTools.canHit(player, entity)
                                && horizontallyWithin(entity, player.m_20182_(), STORM_REACH))
                .stream()
                .min(Comparator.comparingDouble(entity -> entity.m_20280_(player)))
                .orElse(null);
    }

    /**
     * Whether the entity is within the given blocks of the centre, ignoring height.
     */
    private static boolean horizontallyWithin(Entity entity, Vec3 center, double blocks) {
        double dx = entity.m_20185_() - center.f_82479_;
        double dz = entity.m_20189_() - center.f_82481_;
        // Squares are compared to avoid a square root; a point exactly at the edge counts as
        // outside.
        return dx * dx + dz * dz < blocks * blocks;
    }

    /**
     * Three or four bursts rise around the player's feet at random angles and hunt the foe;
     * each blows up after twelve to sixteen seconds at the latest.
     */
    static void shed(ServerPlayer player, LivingEntity foe) {
        ServerLevel level = player.m_284548_();
        RandomSource random = player.m_217043_();
        int count = 3 + random.m_188503_(2);
        Vec3 at = player.m_20182_();

        for (int i = 0; i < count; i++) {
            float angle = random.m_188501_() * 360;
            double x = BURST_RING * Math.cos(angle), z = BURST_RING * Math.sin(angle);
            Vec3 spot = at.m_82520_(x, 0, z);

            Burst burst = new Burst(level, player, foe);
            burst.m_6034_(spot.f_82479_, spot.f_82480_, spot.f_82481_);
            // pushed outward from the player's feet and always up
            double inX = at.f_82479_ - spot.f_82479_, inZ = at.f_82481_ - spot.f_82481_;
            // inX and inZ point inward, so negating them pushes outward. For x = 3.5 the outward
            // speed is 3.5 * 0.15 = 0.525 blocks per tick.
            burst.m_20334_(inX * -BURST_OUT, BURST_UP + random.m_188501_() * BURST_UP_SPREAD, inZ * -BURST_OUT);
            level.m_7967_(burst);

            // 240 to 320 ticks.
            burst.timeUntilBlast = (12 + random.m_188503_(5)) * 20; // twelve to sixteen seconds
            burst.speedAddition = random.m_188501_() * BURST_SPEED_SPREAD; // extra homing speed
        }

        // Pitch is 0.5 to 0.6.
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                RediscoveredSounds.ENTITY_RED_DRAGON_SHED_BURSTS, SoundSource.HOSTILE,
                SHED_VOLUME, 0.5f + random.m_188501_() * 0.1f);
    }

    /**
     * Visual lightning around the player: now and then at random, and in volleys right
     * after the shield went down.
     */
    private static void lightning(ServerLevel level, ServerPlayer player, int[] shield) {
        RandomSource random = player.m_217043_();
        // && binds tighter than ||. A bolt falls on every tick with game time ending in 9 while a
        // volley lasts, which is 6 bolts over 60 ticks, or else on a 1 in 100 chance.
        if (shield[2] > 0 && level.m_46467_() % BOLT_VOLLEY_EVERY == BOLT_VOLLEY_EVERY - 1 || random.m_188503_(BOLT_CHANCE) == 0) {
            // Each offset is the difference of two draws from 0 to 79, so it runs from -79 to 79
            // and clusters near the player.
            BlockPos spot = player.m_20183_().m_7918_(random.m_188503_(BOLT_SPREAD) - random.m_188503_(BOLT_SPREAD), 0, random.m_188503_(BOLT_SPREAD) - random.m_188503_(BOLT_SPREAD));
            int height = level.m_6924_(Heightmap.Types.WORLD_SURFACE, spot.m_123341_(), spot.m_123343_());
            if (height > BOLT_GROUND) {
                LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
                if (bolt != null) {
                    // Visual only, so the bolt does no damage and starts no fire.
                    bolt.m_20874_(true);
                    bolt.m_6034_(spot.m_123341_(), height, spot.m_123343_());
                    level.m_7967_(bolt);
                }
            }
        }
        // The volley only counts down here, while the shield is down.
        if (shield[2] > 0) shield[2]--;
    }

    /**
     * Lightning particles over the player for every player near, and local rain on whatever
     * within reach stands under open sky.
     */
    private static void storm(ServerLevel level, ServerPlayer player) {
        BlockPos center = player.m_20183_();
        Vec3 here = player.m_20182_();

        for (ServerPlayer watcher : level.m_6907_()) {
            // One or two particles for each watcher within reach, spread 200 across and 10 up.
            if (horizontallyWithin(watcher, here, STORM_REACH))
                level.m_8624_(watcher, new LightningBoltData(player.m_217043_()), true, center.m_123341_(), LIGHTNING_HEIGHT, center.m_123343_(), player.m_217043_().m_188503_(2) + 1, 200, 10, 200, 0);
        }

        long time = level.m_46467_();
        // Particles go out every tick, rain only every 10th tick.
        if (time % STORM_EVERY != 0)
            return;

        AABB reach = player.m_20191_().m_82377_(STORM_REACH, level.m_141928_(), STORM_REACH);
        List<Entity> under = level.m_6249_((Entity) null, reach, entity -> horizontallyWithin(entity, here, STORM_REACH));
        for (Entity entity : under) {
            BlockPos pos = entity.m_20183_();
            if (level.m_45527_(pos)) {
                // The rain time is stamped with the current game time.
                RainCapability.ifPresent(entity, rain -> rain.setRainTime(time));
                PacketHandler.sendToClients(new SetLocalRainPacket(entity.m_19879_()), level, pos, RAIN_PACKET_RANGE);
            }
        }
    }

    /**
     * A pylon burst that hunts the player's foes and spares whatever the player may not hit.
     */
    static final class Burst extends PylonBurstEntity {

        /**
         * Null when the lookup failed; the tick then falls back.
         */
        @Nullable
        private static final MethodHandle PROJECTILE_TICK = projectileTick();

        private final ServerPlayer owner;
        private @Nullable LivingEntity target;

        Burst(ServerLevel level, ServerPlayer owner, @Nullable LivingEntity target) {
            super(level, owner, target);
            this.owner = owner;
            this.target = target;
        }

        /**
         * A handle on Projectile's own tick, found by its SRG name so that it resolves in
         * production too.
         */
        @Nullable
        private static MethodHandle projectileTick() {
            try {
                // Resolves the runtime name of the tick method, so the lookup works under either
                // naming.
                String tick = ObfuscationReflectionHelper.findMethod(Entity.class, "m_8119_").getName();
                // findSpecial binds Projectile's own implementation without virtual dispatch,
                // skipping PylonBurstEntity's override. A private lookup in Projectile is needed
                // for the special call to be allowed.
                return MethodHandles
                        .privateLookupIn(Projectile.class, MethodHandles.lookup())
                        .findSpecial(Projectile.class, tick, MethodType.methodType(void.class), Projectile.class);
            } catch (ReflectiveOperationException | RuntimeException e) {
                LOG.warn("Wukong: a red dragon's pylon bursts tick without their projectile's tick", e);
                return null;
            }
        }

        /**
         * Runs Projectile's tick, skipping the pylon burst's own.
         * Falls back to the base entity tick if the handle could not be found.
         */
        private void tickAsProjectile() {
            if (PROJECTILE_TICK == null) {
                m_6075_();
                return;
            }
            try {
                // invokeExact needs the exact type (Projectile)void, so the cast is required.
                PROJECTILE_TICK.invokeExact((Projectile) this);
            } catch (RuntimeException | Error e) {
                // Unchecked throwables pass through unchanged; checked ones are wrapped.
                throw e;
            } catch (Throwable e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * The foe the burst is homing on.
         */
        @Nullable
        LivingEntity target() {
            return target;
        }

        public boolean m_142391_() {
            return false;
        }

        @Override
        public void m_8119_() {
            tickAsProjectile();
            if (m_9236_() instanceof ServerLevel level) {
                // A nearer foe within reach takes over the mark.
                LivingEntity nearer = level.m_6443_(LivingEntity.class, m_20191_().m_82400_(RediscoveredDragonSky.BURST_RETARGET),
                        entity -> entity.m_6084_() && m_20270_(entity) <= RediscoveredDragonSky.BURST_RETARGET && (entity instanceof Enemy || entity == target) && MorphTools.canHit(owner, entity))
                        .stream()
                        .min(Comparator.comparingDouble(this::m_20280_))
                        .orElse(null);

                // With no candidate in reach, the old target is kept.
                if (nearer != null) target = nearer;
                if (target != null && target.m_6084_()) {
                    // Each burst starts homing at its own staggered time.
                    boolean fresh = this.f_19797_ < BURST_FRESH + m_20148_().hashCode() % 5 * 5;

                    // Once homing: damp the speed and pull toward the target.
                    if (!fresh)
                        m_20256_(m_20184_().m_82490_(BURST_DAMPING).m_82549_(target.m_20182_().m_82546_(m_20182_()).m_82541_().m_82490_(BURST_PULL + speedAddition)));

                    // Within 6 blocks the burst blows up, hitting every living thing within 5
                    // blocks that the owner may hit.
                    if (m_20270_(target) <= BURST_REACH) {
                        playExplosionEffect(level);
                        for (Entity entity : level.m_6249_(this, m_20191_().m_82400_(BURST_BLAST), EntitySelector.f_20403_.and(EntitySelector.f_20406_))) {
                            if (entity instanceof LivingEntity living && MorphTools.canHit(owner, living))
                                m_6532_(new EntityHitResult(living));
                        }
                        m_146870_();
                    }
                }

                // Whatever the burst runs into on its way is hit as well.
                HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
                // A cancelled Forge impact event skips the hit.
                if (hit.m_6662_() != HitResult.Type.MISS && !ForgeEventFactory.onProjectileImpact(this, hit))
                    m_6532_(hit);

                // When the timer runs out the burst only shows the blast and is removed, with no
                // damage.
                if (timeUntilBlast > 0)
                    timeUntilBlast--;
                else {
                    playExplosionEffect(level);
                    m_146870_();
                }
            }

            // Movement runs on both sides and sets the position directly, without collision.
            m_20101_();
            Vec3 movement = m_20184_();
            m_6034_(m_20185_() + movement.f_82479_, m_20186_() + movement.f_82480_, m_20189_() + movement.f_82481_);
            // Turns the burst halfway toward its direction of motion each tick.
            ProjectileUtil.m_37284_(this, 0.5f);
        }

        // Living things only if the owner may hit them.
        @Override
        protected boolean m_5603_(Entity target) {
            // Non-living things pass on the parent's test alone.
            return super.m_5603_(target)
                    && (!(target instanceof LivingEntity living) || MorphTools.canHit(owner, living));
        }
    }
}
