package com.elneren.wukong.morph.compat;

import com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.projectiles.aqua_quake_beam.AquaQuakeBeamEntity;
import com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.projectiles.catalytic_beam.CatalyticBeamEntity;
import com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.projectiles.catalytic_eruption_beam.CatalyticEruptionBeamEntity;
import com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.projectiles.radioactive_tree.RadioactiveTreeEntity;
import com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.projectiles.waning_moon.WaningMoonEntity;
import com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.projectiles.zaevorath_head.ZaevorathHeadEntity;
import com.gametechbc.traveloptics.entity.projectiles.supernova.dying_star.DyingStarEntity;
import com.elneren.wukong.morph.MorphTools;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;

/**
 * Stand-in entities that act for a morphed player, so that a boss's own code can run through a
 * real creature of its kind. What the stand-in spawns, damages or heals is handed over to the
 * player it stands for, and the stand-in itself cannot be hurt.
 */
public final class TravelOpticsStandIn {
    private static final Logger LOG = LogUtils.getLogger();

    private static final Map<ServerPlayer, LivingEntity> STANDS = new WeakHashMap<>();
    private static final Map<LivingEntity, ServerPlayer> PLAYERS = new WeakHashMap<>();
    /** Damage sources whose attacker has already been switched to the player, and that player. */
    private static final Map<DamageSource, ServerPlayer> SWAPPED = new WeakHashMap<>();

    /**
     * Entities that stay owned by the stand-in: projectiles of these classes keep their owner,
     * and only their network-id owner data is pointed at the player.
     */
    private static final Set<Class<?>> KEEP = Set.of(
            CatalyticBeamEntity.class, CatalyticEruptionBeamEntity.class,
            AquaQuakeBeamEntity.class, RadioactiveTreeEntity.class, WaningMoonEntity.class,
            DyingStarEntity.class, ZaevorathHeadEntity.class);

    /** Reflective owner fields and data accessors, found once per entity class. */
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, List<EntityDataAccessor<?>>> DATA = new ConcurrentHashMap<>();

    /** Set while damage taken by a stand-in is passed on to its player. */
    static boolean forwarding;

    TravelOpticsStandIn() {
    }

    /**
     * The player's stand-in of the given kind: the one they already have, or a new one if it is
     * missing, of another kind, or in another level than the player.
     */
    static <T extends LivingEntity> T of(ServerPlayer player, Class<T> kind,
                                         Function<ServerPlayer, T> make) {
        LivingEntity stand = STANDS.get(player);
        if (!kind.isInstance(stand) || stand.m_9236_() != player.m_9236_()) {
            if (stand != null) {
                PLAYERS.remove(stand);
            }
            stand = make.apply(player);
            stand.f_19794_ = true;
            STANDS.put(player, stand);
            PLAYERS.put(stand, player);
        }
        return kind.cast(stand);
    }

    /** The player's current stand-in if it exists, without creating one. */
    @Nullable
    public static LivingEntity existing(ServerPlayer player) {
        return STANDS.get(player);
    }

    /** Forgets the player's stand-in. */
    static void drop(ServerPlayer player) {
        LivingEntity stand = STANDS.remove(player);
        if (stand != null) {
            PLAYERS.remove(stand);
        }
    }

    /** The player whose stand-in the entity is, if it is one. */
    static @Nullable ServerPlayer playerOf(@Nullable Entity entity) {
        return entity instanceof LivingEntity living ? PLAYERS.get(living) : null;
    }

    /** Moves and turns the stand-in to match the player, then aims it at the target. */
    static void sync(ServerPlayer player, LivingEntity stand, @Nullable LivingEntity target) {
        stand.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        stand.f_19854_ = player.f_19854_;
        stand.f_19855_ = player.f_19855_;
        stand.f_19856_ = player.f_19856_;
        stand.m_146922_(player.m_146908_());
        stand.m_146926_(player.m_146909_());
        stand.f_19859_ = player.f_19859_;
        stand.f_19860_ = player.f_19860_;
        stand.m_5616_(player.m_6080_());
        stand.f_20886_ = player.f_20886_;
        stand.m_5618_(player.m_146908_());
        stand.f_20884_ = player.f_20884_;
        stand.m_6853_(player.m_20096_());
        stand.f_19797_ = player.f_19797_;
        // The target is only set when it changes, not again on every sync.
        if (stand instanceof Mob mob && mob.m_5448_() != target) {
            mob.m_6710_(target);
        }
    }

    /** Hands projectiles and other spawned entities of a stand-in over to its player. */
    @SubscribeEvent
    public void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_() || PLAYERS.isEmpty()) {
            return;
        }
        Entity entity = event.getEntity();
        if (entity instanceof Projectile projectile) {
            ServerPlayer player = playerOf(projectile.m_19749_());
            if (player != null && !keeps(entity)) {
                projectile.m_5602_(player);
            }
        }
        // Entities of the boss mods carry their owner by reference, UUID or network id.
        boolean ours = entity.getClass().getName().startsWith("com.gametechbc.")
                || entity.getClass().getName().startsWith("com.github.L_Ender.")
                || entity.getClass().getName().startsWith("io.redspace.");
        if (ours) {
            // A reflection failure is logged, and the entity still joins the level.
            try {
                reassign(entity);
            } catch (ReflectiveOperationException | RuntimeException e) {
                LOG.warn("Wukong: couldn't hand {} to the player whose boss made it", entity, e);
            }
        }
    }

    /** Whether the entity's class is one that stays owned by the stand-in. */
    private static boolean keeps(Entity entity) {
        return KEEP.contains(entity.getClass());
    }

    /**
     * Points the entity's owner fields and synced owner data from a stand-in to its player. Kept
     * classes only get their network-id owner data rewritten.
     */
    @SuppressWarnings("unchecked")
    private static void reassign(Entity entity) throws ReflectiveOperationException {
        boolean keep = keeps(entity);
        if (!keep) {
            for (Field field : fields(entity.getClass())) {
                Object value = field.get(entity);
                if (value instanceof LivingEntity living) {
                    ServerPlayer player = PLAYERS.get(living);
                    if (player != null && field.getType().isInstance(player)) {
                        field.set(entity, player);
                    }
                    // A field that held an entity is never also checked as a UUID.
                    continue;
                }
                if (value instanceof UUID uuid) {
                    ServerPlayer player = byUuid(uuid);
                    if (player != null) {
                        field.set(entity, player.m_20148_());
                    }
                }
            }
        }
        // Integer owner data is treated as a network id and rewritten even for kept classes. UUID
        // owner data is rewritten only for classes that are not kept.
        for (EntityDataAccessor<?> accessor : data(entity.getClass())) {
            Object value = entity.m_20088_().m_135370_(accessor);
            if (value instanceof Integer id) {
                ServerPlayer player = byId(id);
                if (player != null) {
                    EntityDataAccessor<Integer> ints = (EntityDataAccessor<Integer>) accessor;
                    entity.m_20088_().m_135381_(ints, player.m_19879_());
                }
                continue;
            }
            if (!keep && value instanceof Optional<?> optional && optional.isPresent()
                    && optional.get() instanceof UUID uuid) {
                ServerPlayer player = byUuid(uuid);
                if (player != null) {
                    EntityDataAccessor<Optional<UUID>> uuids = (EntityDataAccessor<Optional<UUID>>) accessor;
                    entity.m_20088_().m_135381_(uuids, Optional.of(player.m_20148_()));
                }
            }
        }
    }

    /** The player whose stand-in has this UUID. */
    @Nullable
    private static ServerPlayer byUuid(UUID uuid) {
        for (Map.Entry<LivingEntity, ServerPlayer> entry : PLAYERS.entrySet()) {
            if (entry.getKey().m_20148_().equals(uuid)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /** The player whose stand-in has this network id. */
    @Nullable
    private static ServerPlayer byId(int id) {
        for (Map.Entry<LivingEntity, ServerPlayer> entry : PLAYERS.entrySet()) {
            if (entry.getKey().m_19879_() == id) {
                return entry.getValue();
            }
        }
        return null;
    }

    /** The non-static entity- and UUID-typed fields of the class and its non-vanilla superclasses. */
    private static List<Field> fields(Class<?> type) {
        // Cached per class. The walk stops at the first net.minecraft class, so only mod-declared
        // fields are scanned. A field that cannot be opened is logged and left out of the cached
        // list for good.
        return FIELDS.computeIfAbsent(type, key -> {
            List<Field> found = new ArrayList<>();
            for (Class<?> c = key; c != null && !c.getName().startsWith("net.minecraft."); c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())
                            && (Entity.class.isAssignableFrom(field.getType()) || field.getType() == UUID.class)) {
                        try {
                            field.setAccessible(true);
                            found.add(field);
                        } catch (RuntimeException e) {
                            LOG.debug("Wukong: can't reach {}", field, e);
                        }
                    }
                }
            }
            return Collections.unmodifiableList(found);
        });
    }

    /**
     * The static owner-data accessors of the class, matched by name without regard to case. A
     * field named summonerId, for example, contains SUMMONER.
     */
    private static List<EntityDataAccessor<?>> data(Class<?> type) {
        return DATA.computeIfAbsent(type, key -> {
            List<EntityDataAccessor<?>> found = new ArrayList<>();
            for (Class<?> c = key; c != null && !c.getName().startsWith("net.minecraft."); c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    String name = field.getName().toUpperCase(Locale.ROOT);
                    if (Modifier.isStatic(field.getModifiers())
                            && field.getType() == EntityDataAccessor.class
                            && (name.contains("OWNER") || name.contains("CASTER") || name.contains("SUMMONER"))) {
                        try {
                            field.setAccessible(true);
                            found.add((EntityDataAccessor<?>) field.get(null));
                        } catch (ReflectiveOperationException | RuntimeException e) {
                            LOG.debug("Wukong: can't reach {}", field, e);
                        }
                    }
                }
            }
            return Collections.unmodifiableList(found);
        });
    }

    /**
     * Stand-ins take no damage; only a Zaevorath head's hit is passed on to the player. Damage
     * from a stand-in is credited to its player, and cancelled where the player may not hit.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onAttack(LivingAttackEvent event) {
        if (PLAYERS.isEmpty() && SWAPPED.isEmpty()) {
            return;
        }
        LivingEntity victim = event.getEntity();
        DamageSource source = event.getSource();
        ServerPlayer body = PLAYERS.get(victim);
        if (body != null) {
            event.setCanceled(true);
            if (source.m_7640_() instanceof ZaevorathHeadEntity && body.m_6084_()) {
                forwarding = true;
                try {
                    body.m_6469_(source, event.getAmount());
                } finally {
                    forwarding = false;
                }
            }
            return;
        }
        ServerPlayer attacker = SWAPPED.get(source);
        if (attacker == null) {
            attacker = playerOf(source.m_7639_());
        }
        if (attacker == null) {
            return;
        }
        // Damage passed on from the stand-in to its player goes through.
        if (forwarding && victim == attacker) {
            return;
        }
        // Other hits on the player itself, or on targets the player may not hit, are cancelled.
        if (victim != attacker && MorphTools.canHit(attacker, victim)) {
            if (SWAPPED.get(source) == null) {
                swap(source, attacker);
            }
            return;
        }
        event.setCanceled(true);
    }

    /** Replaces the stand-in in the source's entity fields with the player, once per source. */
    private static void swap(DamageSource source, ServerPlayer attacker) {
        LivingEntity stand = STANDS.get(attacker);
        try {
            // Only fields holding the stand-in are rewritten; a projectile in the source stays.
            for (java.lang.reflect.Field field : sourceFields()) {
                if (field.get(source) == stand) {
                    field.set(source, attacker);
                }
            }
            // Recorded only after every field is rewritten. After a failure the source is not
            // recorded, and the next event tries again.
            SWAPPED.put(source, attacker);
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOG.warn("Wukong: couldn't name the player as the attacker of {}", source, e);
        }
    }

    /** The source's entity-typed fields, discovered once and reused. */
    private static java.util.List<java.lang.reflect.Field> sourceFields;

    /**
     * Filled on first use with fields of exactly type Entity. If opening a field throws, the error
     * reaches swap()'s catch, the cache stays null, and the next call retries.
     */
    private static java.util.List<java.lang.reflect.Field> sourceFields() {
        if (sourceFields == null) {
            java.util.List<java.lang.reflect.Field> found = new java.util.ArrayList<>();
            for (java.lang.reflect.Field field : DamageSource.class.getDeclaredFields()) {
                if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())
                        && field.getType() == Entity.class) {
                    field.setAccessible(true);
                    found.add(field);
                }
            }
            sourceFields = found;
        }
        return sourceFields;
    }

    /** A stand-in's projectile passes through its player and anything the player may not hit. */
    @SubscribeEvent
    public void onImpact(ProjectileImpactEvent event) {
        if (PLAYERS.isEmpty()
                || !(event.getRayTraceResult() instanceof EntityHitResult hit)) {
            return;
        }
        ServerPlayer player = playerOf(event.getProjectile().m_19749_());
        // Returning SKIP_ENTITY lets the projectile pass through its player and through anything
        // the player may not hit, instead of stopping there.
        if (player != null && (hit.m_82443_() == player
                || hit.m_82443_() instanceof LivingEntity living && !MorphTools.canHit(player, living))) {
            event.setImpactResult(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY);
            event.setCanceled(true);
        }
    }

    /** Healing a stand-in would get goes to its player instead. */
    @SubscribeEvent
    public void onHeal(LivingHealEvent event) {
        ServerPlayer player = PLAYERS.get(event.getEntity());
        if (player != null) {
            event.setCanceled(true);
            if (player.m_6084_()) {
                player.m_5634_(event.getAmount());
            }
        }
    }
}
