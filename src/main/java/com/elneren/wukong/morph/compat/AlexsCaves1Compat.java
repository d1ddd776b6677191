/*
 * Morph powers for Alex's Caves creatures: `powers` names the moves each creature offers, and
 * `use`, `strike` and `tick` route the call to `AlexsCaves1Magnetic`, then
 * `AlexsCaves1Primordial`, with `AlexsCaves1Toxic` taking whatever the first two do not claim.
 * Each player has one `State`, created on first access and kept in a weak map; a move runs from
 * `State.start` until `tick` sees its age reach its length, or until `end` is called. While a move
 * is set, `use` refuses new moves, and `reset` drops the state and removes any leftover Nucleeper.
 * The static helpers cover shared needs: player-relative coordinates, optional sounds, area
 * damage, scaring mobs and clearing mob aggression.
 */
package com.elneren.wukong.morph.compat;

import com.github.alexmodguy.alexscaves.server.entity.living.AtlatitanEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.BoundroidEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.BoundroidWinchEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.BrainiacEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.FerrouslimeEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GammaroachEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GrottoceratopsEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.LuxtructosaurusEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.MagnetronEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.NotorEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.NucleeperEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.RadgillEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.RaycatEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.RelicheirusEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.SubterranodonEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TeletorEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TremorsaurusEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TremorzillaEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TrilocarisEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.VallumraptorEntity;
import com.github.alexmodguy.alexscaves.server.misc.ACTagRegistry;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;
import com.elneren.wukong.morph.MorphForm;
import com.elneren.wukong.morph.MorphTools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.registries.RegistryObject;

/**
 * Alex's Caves 生物的变身招式，按磁场部、原始部、毒物部分派。
 */
public final class AlexsCaves1Compat implements CreatureCompat {

    /**
     * Power ids: `powers` hands these strings out and `use` receives them back, so renaming one
     * changes the key the rest of the morph system sees.
     */
    public static final String TELETOR_STRIKE = "ac_teletor_strike";

    public static final String MAGNETRON_FORM = "ac_magnetron_form";

    public static final String MAGNETRON_SLAM = "ac_magnetron_slam";

    public static final String BOUNDROID_SLAM = "ac_boundroid_slam";

    public static final String NOTOR_SCAN = "ac_notor_scan";

    public static final String NOTOR_HOLOGRAM = "ac_notor_hologram";

    public static final String VALLUMRAPTOR_LEAP = "ac_vallumraptor_leap";

    public static final String VALLUMRAPTOR_HIDE = "ac_vallumraptor_hide";

    public static final String GROTTOCERATOPS_TAIL = "ac_grottoceratops_tail";

    public static final String GROTTOCERATOPS_GRAZE = "ac_grottoceratops_graze";

    public static final String TREMORSAURUS_ROAR = "ac_tremorsaurus_roar";

    public static final String TREMORSAURUS_SHAKE = "ac_tremorsaurus_shake";

    public static final String RELICHEIRUS_PUSH = "ac_relicheirus_push_tree";

    public static final String RELICHEIRUS_EAT = "ac_relicheirus_eat";

    public static final String LUXTRUCTOSAURUS_STOMP = "ac_luxtructosaurus_stomp";

    public static final String LUXTRUCTOSAURUS_ROAR = "ac_luxtructosaurus_roar";

    public static final String LUXTRUCTOSAURUS_FLAMES = "ac_luxtructosaurus_flames";

    public static final String ATLATITAN_STOMP = "ac_atlatitan_stomp";

    public static final String ATLATITAN_WHIP = "ac_atlatitan_whip";

    public static final String NUCLEEPER_FUSE = "ac_nucleeper_fuse";

    public static final String RADGILL_LEAP = "ac_radgill_leap";

    public static final String BRAINIAC_THROW = "ac_brainiac_throw";

    public static final String BRAINIAC_TONGUE = "ac_brainiac_tongue";

    public static final String BRAINIAC_DRINK = "ac_brainiac_drink";

    public static final String GAMMAROACH_SPRAY = "ac_gammaroach_spray";

    public static final String RAYCAT_ABSORB = "ac_raycat_absorb";

    public static final String TREMORZILLA_BEAM = "ac_tremorzilla_beam";

    public static final String TREMORZILLA_ROAR = "ac_tremorzilla_roar";

    public static final String TREMORZILLA_TAIL = "ac_tremorzilla_tail";

    /** 每个玩家的出招状态。 */
    static final class State {
        /**
         * Name of the running move; null means idle, which is all `busy` checks.
         */
        @Nullable
        String move;
        /**
         * Ticks since `start`; `tick` increases it only while a move is set.
         */
        int age;
        /**
         * Tick limit for the move; when it is 0 or less, `tick` never ends the move on its own.
         */
        int length;
        int variant;
        @Nullable
        LivingEntity target;
        @Nullable
        Vec3 aim;
        @Nullable
        BlockPos spot;
        /**
         * UUIDs of entities already hit by the current move; cleared on both `start` and `end`.
         */
        final Set<UUID> struck = new HashSet<>();
        int counter;
        int wait;
        float amount;
        double reach;
        boolean flag;
        /** 延迟结算的咬击目标，在 tick 中到时结算。 */
        @Nullable
        LivingEntity biteTarget;
        /**
         * Countdown that is decremented before it is tested, so a value of 3 settles the bite on
         * the third tick after it is set.
         */
        int biteIn;
        float biteDamage;
        /**
         * Range the bitten target must still be within when the bite settles; the distance must be
         * strictly less.
         */
        double biteReach;
        int blows;
        int enragedFor;

        boolean formed;

        final List<BlockState> body = new ArrayList<>();
        boolean bodyTaken;
        @Nullable
        UUID scanned;
        @Nullable
        Vec3 lastPos;
        double walked;
        boolean leftFoot;
        /** 重置时需要移除的 Nucleeper。 */
        @Nullable
        NucleeperEntity siren;

        /**
         * Resets only the per-move scratch fields; the bite fields, `enragedFor`, `formed`,
         * `body`, `scanned`, `lastPos`, `walked` and `siren` are left alone, so they carry over
         * from one move to the next.
         */
        void start(String move, int length) {
            this.move = move;
            this.length = length;
            this.age = 0;
            this.variant = 0;
            this.target = null;
            this.aim = null;
            this.spot = null;
            this.struck.clear();
            this.counter = 0;
            this.wait = 0;
            this.amount = 0;
            this.reach = 0;
            this.flag = false;
        }

        /**
         * Leaves `age`, `length`, `counter` and the other numbers stale; the next `start` resets
         * them.
         */
        void end() {
            this.move = null;
            this.target = null;
            this.aim = null;
            this.spot = null;
            this.struck.clear();
        }

        boolean busy() {
            return this.move != null;
        }
    }

    /**
     * Weak keys let an entry go once its ServerPlayer is no longer strongly referenced elsewhere;
     * `reset` also removes entries explicitly.
     */
    private static final Map<ServerPlayer, State> STATES = new WeakHashMap<>();

    /**
     * Each call registers another `AlexsCaves1Guard` on the Forge event bus, so repeated calls
     * stack guards.
     */
    static CreatureCompat create() {
        AlexsCaves1Compat compat = new AlexsCaves1Compat();
        MinecraftForge.EVENT_BUS.register(new AlexsCaves1Guard());
        return compat;
    }

    /** 取玩家的状态，没有则新建。 */
    static State state(ServerPlayer player) {
        // Creates the state lazily on first access; `stateIfAny` is for callers that must not
        // create one.
        return STATES.computeIfAbsent(player, p -> new State());
    }

    /** 取玩家已有的状态，没有则为 null。 */
    @Nullable
    static State stateIfAny(ServerPlayer player) {
        return STATES.get(player);
    }

    @Override
    public boolean knows(LivingEntity creature) {
        // True if any of the three group helpers recognises the creature.
        return AlexsCaves1Magnetic.knows(creature)
                || AlexsCaves1Primordial.knows(creature)
                || AlexsCaves1Toxic.knows(creature);
    }

    @Override
    public List<String> powers(LivingEntity creature) {
        // Ferrouslime, Subterranodon, Trilocaris and Boundroid winch get no powers here, though
        // `adjust` still changes their form; any unrecognised creature gets an empty list.
        if (creature instanceof TeletorEntity) return List.of(TELETOR_STRIKE);
        if (creature instanceof MagnetronEntity) return List.of(MAGNETRON_FORM, MAGNETRON_SLAM);
        if (creature instanceof BoundroidEntity) return List.of(BOUNDROID_SLAM);
        if (creature instanceof NotorEntity) return List.of(NOTOR_SCAN, NOTOR_HOLOGRAM);
        if (creature instanceof VallumraptorEntity) return List.of(VALLUMRAPTOR_LEAP, VALLUMRAPTOR_HIDE);
        if (creature instanceof GrottoceratopsEntity) return List.of(GROTTOCERATOPS_TAIL, GROTTOCERATOPS_GRAZE);
        if (creature instanceof TremorsaurusEntity) return List.of(TREMORSAURUS_ROAR, TREMORSAURUS_SHAKE);
        if (creature instanceof RelicheirusEntity) return List.of(RELICHEIRUS_PUSH, RELICHEIRUS_EAT);
        if (creature instanceof LuxtructosaurusEntity)
            return List.of(LUXTRUCTOSAURUS_STOMP, LUXTRUCTOSAURUS_ROAR, LUXTRUCTOSAURUS_FLAMES);
        if (creature instanceof AtlatitanEntity) return List.of(ATLATITAN_STOMP, ATLATITAN_WHIP);
        if (creature instanceof NucleeperEntity) return List.of(NUCLEEPER_FUSE);
        if (creature instanceof RadgillEntity) return List.of(RADGILL_LEAP);
        if (creature instanceof BrainiacEntity) return List.of(BRAINIAC_THROW, BRAINIAC_TONGUE, BRAINIAC_DRINK);
        if (creature instanceof GammaroachEntity) return List.of(GAMMAROACH_SPRAY);
        if (creature instanceof RaycatEntity) return List.of(RAYCAT_ABSORB);
        if (creature instanceof TremorzillaEntity) return List.of(TREMORZILLA_BEAM, TREMORZILLA_ROAR, TREMORZILLA_TAIL);
        return List.of();
    }

    @Override
    public int use(String power, ServerPlayer player, LivingEntity creature) {
        // Refuses with a hint and a return of 0 while another move is running; otherwise the group
        // helper's return value is passed through.
        State state = state(player);
        if (state.busy()) {
            MorphTools.hint(player, "ac1_busy");
            return 0;
        }
        if (AlexsCaves1Magnetic.knows(creature)) return AlexsCaves1Magnetic.use(power, player, creature, state);
        if (AlexsCaves1Primordial.knows(creature)) return AlexsCaves1Primordial.use(power, player, creature, state);
        // Toxic is the fallback, so it receives every creature the other two do not know.
        return AlexsCaves1Toxic.use(power, player, creature, state);
    }

    @Override
    public boolean strike(ServerPlayer player, LivingEntity creature, LivingEntity target) {
        // No busy check here; the group helper decides whether a strike is allowed during a move.
        State state = state(player);
        if (AlexsCaves1Magnetic.knows(creature)) return AlexsCaves1Magnetic.strike(player, creature, target, state);
        if (AlexsCaves1Primordial.knows(creature)) return AlexsCaves1Primordial.strike(player, creature, target, state);
        return AlexsCaves1Toxic.strike(player, creature, target, state);
    }

    @Override
    public void tick(ServerPlayer player, LivingEntity creature) {
        State state = state(player);
        // Age rises before the group helper runs, so on the first tick after `start` the helper
        // sees age 1; the final check then ends the move once age reaches `length`.
        if (state.move != null) state.age++;
        // 到时结算延迟的咬击。
        if (state.biteTarget != null && --state.biteIn <= 0) {
            LivingEntity bitten = state.biteTarget;
            state.biteTarget = null;
            // The target must still pass `m_6084_`, be within `biteReach` and pass
            // `MorphTools.canHit`; otherwise the bite is dropped silently.
            if (bitten.m_6084_() && player.m_20270_(bitten) < state.biteReach && MorphTools.canHit(player, bitten)) {
                // Zeroing this timer lets the delayed damage land even if the target was hurt
                // moments earlier.
                bitten.f_19802_ = 0;
                MorphTools.hurt(player, bitten, state.biteDamage);
            }
        }
        // Same dispatch order as `use` and `strike`, so a creature known to two helpers always
        // goes to the first.
        if (AlexsCaves1Magnetic.knows(creature)) AlexsCaves1Magnetic.tick(player, creature, state);
        else if (AlexsCaves1Primordial.knows(creature)) AlexsCaves1Primordial.tick(player, creature, state);
        else AlexsCaves1Toxic.tick(player, creature, state);
        // 招式时长已满则结束。
        if (state.move != null && state.length > 0 && state.age >= state.length) state.end();
    }

    @Override
    public void reset(ServerPlayer player) {
        // Removing first means `state` may be null, and `AlexsCaves1Magnetic.reset` is called with
        // it either way.
        State state = STATES.remove(player);
        AlexsCaves1Magnetic.reset(player, state);
        if (state != null && state.siren != null) {
            // The siren is untriggered before `m_146870_` is called on it, so it is taken away
            // rather than left primed.
            state.siren.setTriggered(false);
            state.siren.m_146870_();
        }
    }

    @Override
    public void prepare(LivingEntity creature) {
        // Clears any running Citadel animation so the disguise starts from a neutral pose.
        if (creature instanceof IAnimatedEntity animated) {
            animated.setAnimation(IAnimatedEntity.NO_ANIMATION);
        }
        if (creature instanceof FerrouslimeEntity) {
            creature.m_6210_();
        }
        if (creature instanceof TremorzillaEntity tz) {
            // Starts a Tremorzilla disguise with its charge set to 1000.
            tz.setCharge(1000);
        }
    }

    @Override
    public MorphForm adjust(MorphForm form, LivingEntity creature) {
        // First match wins; Tremorzilla gets both water movement and fire immunity in a single
        // chain.
        if (creature instanceof TeletorEntity) return form.withFlight(true, 1.0f);
        if (creature instanceof NotorEntity) return form.withFlight(true, 1.0f);
        if (creature instanceof FerrouslimeEntity) return form.withFlight(true, 1.0f).withNoFallDamage(true);
        if (creature instanceof SubterranodonEntity) return form.withFlight(true, 1.0f);
        // Magnetron is given flight false but no fall damage, unlike the other magnetic fliers.
        if (creature instanceof MagnetronEntity) return form.withFlight(false, 1.0f).withNoFallDamage(true);
        if (creature instanceof BoundroidEntity) return form.withNoFallDamage(true);
        if (creature instanceof BoundroidWinchEntity) return form.withNoFallDamage(true);
        if (creature instanceof TrilocarisEntity) return form.withWater(true, true);
        if (creature instanceof RadgillEntity) return form.withWater(true, true);
        if (creature instanceof TremorzillaEntity) return form.withWater(true, true).withFireImmunity(true);
        if (creature instanceof LuxtructosaurusEntity) return form.withFireImmunity(true);
        return form;
    }

    /** 以玩家朝向为准的相对坐标换算为世界坐标。 */
    static Vec3 local(Player player, double right, double up, double forward, float yaw) {
        // Converts yaw from degrees to radians, rotates the offset about the vertical axis by
        // minus that angle, then adds the player position. Example: yaw 90 and forward 2 rotate
        // (0,0,2) to (-2,0,0), two blocks toward negative X.
        Vec3 offset = new Vec3(right, up, forward);
        return player.m_20182_().m_82549_(offset.m_82524_(-yaw * 0.017453292F));
    }

    /** 按玩家当前朝向换算。 */
    static Vec3 local(Player player, double right, double up, double forward) {
        return local(player, right, up, forward, player.m_146908_());
    }

    /** 音效已注册时才播放。 */
    static void sound(Player player, RegistryObject<SoundEvent> sound, float volume, float pitch) {
        // Skips silently when the sound is not present in its registry.
        if (sound.isPresent()) MorphTools.sound(player, sound.get(), volume, pitch);
    }

    /** 读取 mobGriefing 游戏规则。 */
    static boolean griefingQuiet(ServerPlayer player) {
        // Returns the mobGriefing rule value itself: true when the rule is on.
        return player.m_284548_().m_46469_().m_46207_(GameRules.f_46132_);
    }

    /** 仅在不同时才设置视角。 */
    static void look(ServerPlayer player, int look) {
        // Compares with the current look first, so an unchanged value is never set again.
        if (MorphTools.look(player) != look) MorphTools.setLook(player, look);
    }

    /** 对半径内可攻击的生物造成伤害并击退，返回是否命中。 */
    static boolean hurtAround(ServerPlayer player, Vec3 origin, double radius, float damage,
                              double knockback, boolean fire, boolean shieldBash) {
        // The query box is a cube of half-width `radius`, and the filter then keeps only entities
        // whose squared distance from `origin` is within `radius * radius`. Example: with radius
        // 3, an entity 3 blocks out along each axis sits in the box at about 5.2 blocks and is
        // excluded.
        boolean any = false;
        for (LivingEntity entity : player.m_9236_().m_6443_(LivingEntity.class,
                new AABB(origin, origin).m_82400_(radius),
                e -> MorphTools.canHit(player, e) && e.m_6084_() && e.m_20238_(origin) <= radius * radius)) {
            // A blocking player hit with shieldBash on has `m_36384_(true)` called before the
            // damage is applied.
            if (shieldBash && entity instanceof Player shielding && shielding.m_21254_()) {
                shielding.m_36384_(true);
            }
            // Fire, knockback and the velocity flag apply only to entities that `MorphTools.hurt`
            // reports as hurt.
            if (MorphTools.hurt(player, entity, damage)) {
                any = true;
                if (fire) entity.m_20254_(10);
                // Passing origin minus entity position makes the knockback push the entity away
                // from `origin`.
                entity.m_147240_(knockback, origin.f_82479_ - entity.m_20185_(), origin.f_82481_ - entity.m_20189_());
                // Marks the velocity change so the knockback reaches clients.
                entity.f_19864_ = true;
            }
        }
        return any;
    }

    /** 驱散周围生物，使其逃离玩家。 */
    static void scare(ServerPlayer player, State state, double horizontal, double vertical,
                      int fleeRadius, boolean weaken, int tick) {
        // Forces a new path every `tick` ages, so `tick` must be non-zero. Example: with tick 20,
        // navigation is stopped at ages 0, 20, 40 and so on.
        boolean repath = state.age % tick == 0;
        for (LivingEntity entity : player.m_9236_().m_6443_(LivingEntity.class,
                player.m_20191_().m_82377_(horizontal, vertical, horizontal),
                e -> MorphTools.canHit(player, e)
                        && !e.m_6095_().m_204039_(ACTagRegistry.RESISTS_TREMORSAURUS_ROAR))) {
            // Only pathfinding mobs flee; a tamable mob for which `m_21825_` is true keeps its
            // path, though it can still be weakened below.
            if (entity instanceof PathfinderMob mob
                    && (!(mob instanceof TamableAnimal tamable) || !tamable.m_21825_())) {
                mob.m_6710_(null);
                mob.m_6703_(null);
                if (mob.m_20096_()) {
                    // Horizontal jitter of up to ±0.05 per axis, added after horizontal speed is
                    // scaled to 70%, so grounded mobs appear to shake.
                    Vec3 shake = new Vec3(player.m_217043_().m_188501_() - 0.5f, 0,
                            player.m_217043_().m_188501_() - 0.5f).m_82490_(0.1);
                    mob.m_20256_(mob.m_20184_().m_82542_(0.7, 1, 0.7).m_82549_(shake));
                }
                if (repath) mob.m_21573_().m_26573_();
                // Once the mob's navigation reports done, it picks a land spot up to `fleeRadius`
                // away horizontally and 7 vertically, away from the player, and heads there at
                // speed 2.0; a null result leaves the mob idle.
                if (mob.m_21573_().m_26571_()) {
                    Vec3 away = LandRandomPos.m_148521_(mob, fleeRadius, 7, player.m_20182_());
                    if (away != null) mob.m_21573_().m_26519_(away.f_82479_, away.f_82480_, away.f_82481_, 2.0);
                }
            }
            if (weaken) {
                // Applied for 200 ticks (10 seconds) at level I, with the player as the source.
                entity.m_147207_(new MobEffectInstance(MobEffects.f_19613_, 200, 0, true, true), player);
            }
        }
    }

    /** 清除怪物的攻击目标与仇恨。 */
    static void forget(Mob mob) {
        // Clears the mob's target and the two other remembered-entity fields so it stops pursuing
        // the player.
        mob.m_6710_(null);
        mob.m_6703_(null);
        mob.m_21335_(null);
    }
}
