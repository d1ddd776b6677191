package com.elneren.wukong.morph.compat;

import com.elneren.wukong.morph.Morph;
import com.elneren.wukong.morph.MorphForm;
import com.elneren.wukong.morph.MorphPowers;
import com.elneren.wukong.morph.MorphSounds;
import com.elneren.wukong.morph.MorphTools;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.IntUnaryOperator;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundAnimatePacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

import vzling.hadean.breathe.ModConfig;
import vzling.hadean.breathe.entity.mob.boss.HadeanBlasterEntity;
import vzling.hadean.breathe.entity.mob.boss.HadeanEnforcerEntity;
import vzling.hadean.breathe.entity.mob.boss.HadeanSmasherEntity;
import vzling.hadean.breathe.entity.mob.monster.ArmoredBeastEntity;
import vzling.hadean.breathe.entity.mob.monster.FlameGuardianEntity;
import vzling.hadean.breathe.entity.mob.monster.FlamedHuskEntity;
import vzling.hadean.breathe.entity.mob.monster.HadeanGhastEntity;
import vzling.hadean.breathe.entity.mob.monster.MiniHadeanGhastEntity;
import vzling.hadean.breathe.entity.projectile.SoulFlashEntity;
import vzling.hadean.breathe.init.ModItem;
import vzling.hadean.breathe.init.ModMobEffect;
import vzling.hadean.breathe.init.ModParticle;
import vzling.lib.entity.mob.boss.BossEntity;
import vzling.lib.entity.mob.boss.ExampleMobEntity;
import vzling.lib.util.CameraUtil;
import vzling.lib.util.EntityUtil;

/**
 * Lets a player morph into the Hadean Breathe and vzling mobs: their powers, damage
 * rules, per-player state and the timed moves those powers run.
 *
 * <p>The powers of the single mobs live in the {@code HadeanBreathe*} classes; this
 * class holds what they share.</p>
 */
final class HadeanBreatheCompat implements CreatureCompat {
    private static final Logger LOG = LogUtils.getLogger();

    /** Attribute modifier ids used by this compat. */
    private static final UUID SLOWED = UUID.fromString("6f2c9a1e-4d3b-4e8a-9c7f-2b1d0e5a8f31");
    private static final UUID OWN_ATTACK = UUID.fromString("b84d1c7a-2e59-4f03-8a6d-51c9e07f3b42");

    /** All of the running moves, per player.*/
    private static final Map<ServerPlayer, List<Move>> MOVES = new WeakHashMap<>();

    /** All of the states, per player.*/
    private static final Map<ServerPlayer, State> STATES = new WeakHashMap<>();

    /** A move this compat is currently running. */
    private static final class Move {
        final String power;
        final int length;
        final Step step;
        @Nullable
        final Runnable end;
        int age;

        Move(String power, int length, Step step, @Nullable Runnable end) {
            this.power = power;
            this.length = length;
            this.step = step;
            this.end = end;
        }
    }

    @FunctionalInterface
    interface Step {
        void run(ServerPlayer player, LivingEntity creature, int age);
    }

    /** The state of the player this handler keeps. */
    static final class State {
        /** Ticks left in which incoming damage is reduced. */
        int reducedDamage;

        /** How long the player has been out of fight. */
        int idle;

        int blockCooldown;

        /** Ticks under water; -1 when outside. */
        int inWater = -1;

        /** Conversion countdown; -1 when no conversion is running. */
        int conversion = -1;

        /** Position the player is held at. */
        @Nullable
        Vec3 anchor;

        /** Whether we changed the player's gravity. */
        boolean tookGravity;
    }

    static CreatureCompat create() {
        HadeanBreatheCompat compat = new HadeanBreatheCompat();
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, false,
                LivingAttackEvent.class, HadeanBreatheCompat::onAttacked);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false,
                LivingHurtEvent.class, HadeanBreatheCompat::onHurt);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false,
                LivingDeathEvent.class, HadeanBreatheCompat::onDeath);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false,
                TickEvent.LevelTickEvent.class, HadeanBreatheCompat::onLevelTick);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false,
                MobEffectEvent.Applicable.class, HadeanBreatheCompat::onEffect);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false,
                LivingKnockBackEvent.class, HadeanBreatheCompat::onKnockBack);
        return compat;
    }

    // ---- CreatureCompat --------------------------------------------------------------

    @Override
    public boolean knows(LivingEntity creature) {
        return creature instanceof HadeanEnforcerEntity
                || creature instanceof HadeanSmasherEntity
                || creature instanceof HadeanBlasterEntity
                || creature instanceof ArmoredBeastEntity
                || creature instanceof FlameGuardianEntity
                || creature instanceof FlamedHuskEntity
                || creature instanceof HadeanGhastEntity
                || creature instanceof MiniHadeanGhastEntity
                || creature instanceof ExampleMobEntity;
    }

    @Override
    public List<String> powers(LivingEntity creature) {
        if (creature instanceof HadeanEnforcerEntity enforcer) {
            return enforcer.getPhase() == 2 ? HadeanBreatheEnforcer.PHASE_TWO : HadeanBreatheEnforcer.PHASE_ONE;
        }
        if (creature instanceof HadeanSmasherEntity) return HadeanBreatheSmasher.POWERS;
        if (creature instanceof ArmoredBeastEntity) return HadeanBreatheMonsters.BEAST_POWERS;
        if (creature instanceof FlameGuardianEntity) return HadeanBreatheMonsters.GUARD_POWERS;
        // The mini ghast is tested before the ghast; swapping them changes the result only if one
        // type extends the other.
        if (creature instanceof MiniHadeanGhastEntity) return HadeanBreatheGhasts.MINI_POWERS;
        if (creature instanceof HadeanGhastEntity)     return HadeanBreatheGhasts.GHAST_POWERS;
        if (creature instanceof ExampleMobEntity) return HadeanBreatheVzling.POWERS;
        if (creature instanceof FlamedHuskEntity) return HUSK_POWERS;
        return List.of();
    }

    @Override
    public List<String> powers(LivingEntity creature, ServerPlayer player) {
        if (creature instanceof HadeanEnforcerEntity) {
            // The enforcer's phase is read from the player's state here, not from the entity.
            return HadeanBreatheEnforcerState.phaseTwo(player) ? HadeanBreatheEnforcer.PHASE_TWO : HadeanBreatheEnforcer.PHASE_ONE;
        }
        return this.powers(creature);
    }

    private static final List<String> HUSK_POWERS = List.of("break_door", "reinforcements");

    @Override
    public int use(String power, ServerPlayer player, LivingEntity creature) {
        if (creature instanceof HadeanEnforcerEntity) {
            if (!HadeanBreatheEnforcerState.canUseSkill(player)) {
                MorphTools.hint(player, "hadean_busy");
                return 0;
            }
            return HadeanBreatheEnforcer.ALL.contains(power)
                    ? HadeanBreatheEnforcer.use(power, player, creature)
                    : HadeanBreatheEnforcer.usePhaseTwoOnly(power, player, creature);
        }
        if (creature instanceof HadeanSmasherEntity) return HadeanBreatheSmasher.use(power, player, creature);
        if (creature instanceof ExampleMobEntity) {
            // No powers while the phase change runs.
            if (doing(player, "vz_example_phase", Integer.MAX_VALUE)) {
                MorphTools.hint(player, "hadean_busy");
                return 0;
            }
            return HadeanBreatheVzling.use(power, player, creature);
        }
        // Ghast powers are picked by name; everything else, husk powers included, goes to the
        // monsters.
        if (HadeanBreatheGhasts.MINI_POWERS.contains(power) || HadeanBreatheGhasts.GHAST_POWERS.contains(power)) {
            return HadeanBreatheGhasts.use(power, player, creature);
        }
        return HadeanBreatheMonsters.use(power, player, creature);
    }

    @Override
    public void tick(ServerPlayer player, LivingEntity creature) {
        State state = state(player);
        // The reduction window counts down once per morph tick, before the form's own tick.
        if (state.reducedDamage > 0) state.reducedDamage--;

        if (creature instanceof HadeanEnforcerEntity) {
            HadeanBreatheEnforcerState.tick(player, state);
        } else if (creature instanceof HadeanSmasherEntity || creature instanceof HadeanBlasterEntity) {
            waitHeal(player, state);
        } else if (creature instanceof ExampleMobEntity) {
            HadeanBreatheVzling.tick(player);
        } else if (creature instanceof FlamedHuskEntity) {
            convertUnderWater(player, state);
        }

        List<Move> moves = MOVES.get(player);
        if (moves == null || moves.isEmpty()) return; // nothing moving, nothing to do

        // Over a copy, because a step or an end can stop another move.
        for (Move move : new ArrayList<>(moves)) {
            if (!moves.contains(move)) continue; // stopped by another move

            try {
                move.step.run(player, creature, move.age);
            }
            catch (RuntimeException e) {
                // A failing move is ended instead of breaking the tick.
                LOG.warn("Wukong: a transformed player's {} lost its {}", creature.m_6095_(), move.power, e);
                // Setting the age to the length makes this move end further down in this same
                // tick, so its end still runs and undoes its changes.
                move.age = move.length;
            }

            if (!moves.contains(move)) continue; // its own step ended it
            move.age++;
            if (move.age >= move.length) {
                // The move is removed before its end runs, so an end that calls stop, start or age
                // no longer sees this move.
                moves.remove(move);

                if (move.end != null) move.end.run();
            }
        }

        if (moves.isEmpty()) MOVES.remove(player);
    }

    @Override
    public void reset(ServerPlayer player) {
        // The list is taken out of the map before any end runs, so an end that calls stop or busy
        // finds nothing left and no end runs twice.
        List<Move> moves = MOVES.remove(player);

        if (moves != null) {
            for (Move move : moves) if (move.end != null) move.end.run();
        }

        // Undo whatever the moves changed on the player.
        slow(player, false);
        release(player);
        HadeanBreatheVzling.forget(player);
        // The state goes last because release reads it to give back the gravity it took.
        STATES.remove(player);
    }

    // The bosses ignore fire and falls, the monsters only fire, and the ghast flies.
    @Override
    public MorphForm adjust(MorphForm form, LivingEntity creature) {
        if (creature instanceof HadeanEnforcerEntity
                || creature instanceof HadeanSmasherEntity
                || creature instanceof HadeanBlasterEntity
                || creature instanceof ExampleMobEntity) {
            return form.withFireImmunity(true).withNoFallDamage(true);
        }
        if (creature instanceof ArmoredBeastEntity || creature instanceof FlameGuardianEntity
                || creature instanceof FlamedHuskEntity) {
            return form.withFireImmunity(true);
        }
        if (creature instanceof HadeanGhastEntity) {
            return form.withFlight(true, 1.0F);
        }
        return form;
    }

    @Override
    public void prepare(LivingEntity creature) {
        if (creature instanceof HadeanSmasherEntity) {
            HadeanBreatheSmasher.prepare(creature);
        } else if (creature instanceof ExampleMobEntity) {
            HadeanBreatheVzling.prepare(creature);
        } else if (creature instanceof FlameGuardianEntity) {
            creature.m_21008_(InteractionHand.MAIN_HAND,
                    ModItem.GUARDIAN_GREATSWORD.get().m_7968_());
        } else if (creature instanceof HadeanBlasterEntity) {
            creature.m_8061_(EquipmentSlot.MAINHAND, ModItem.FURY.get().m_7968_());
        }
        // Apply the attribute modifiers of everything the creature is equipped with.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = creature.m_6844_(slot);
            if (!stack.m_41619_()) creature.m_21204_().m_22178_(stack.m_41638_(slot));
        }
    }

    @Override
    public boolean strike(ServerPlayer player, LivingEntity creature, LivingEntity target) {
        AttributeInstance attack = creature.m_21051_(Attributes.f_22281_);
        if (attack == null) return false;

        if (!(creature instanceof Mob mob)) return false;

        // The player's effects are added to the creature's attack as a temporary modifier.
        double more = attack(player, creature) - attack.m_22135_();
        // Returns false without attacking when the player's effects change nothing, within 1e-9.
        if (Math.abs(more) < 1.0E-9) return false;

        // Any leftover modifier is removed before adding, so a second strike never finds one with
        // the same id already present.
        attack.m_22120_(OWN_ATTACK);
        attack.m_22118_(new AttributeModifier(OWN_ATTACK, "Wukong: the player's own", more,
                AttributeModifier.Operation.ADDITION));

        try {
            // The creature's attack cry, unless the attack made a sound of its own.
            if (!MorphSounds.soundsWhile(player, () -> mob.m_7327_(target))) {
                MorphSounds.attackCry(player, creature);
            }
        }
        finally {
            // Removed in finally, so the player's effects count only for this one attack, even
            // when it throws.
            attack.m_22120_(OWN_ATTACK);
        }
        // The target turns on the player, not on the puppet.
        if (target.m_6084_()) {
            target.m_6703_(player);
            // Only a foe that was aiming at the puppet is turned; a foe aiming elsewhere keeps its
            // target.
            if (target instanceof Mob foe && foe.m_5448_() == creature) foe.m_6710_(player);
        }
        return true;
    }

    // ---- The thing at hand -----------------------------------------------------------

    @Nullable
    static LivingEntity formOf(LivingEntity entity) {
        if (!(entity instanceof ServerPlayer player)) return null;

        EntityType<?> type = Morph.formOf(player);
        if (type == null) return null;

        String namespace = EntityType.m_20613_(type).m_135827_();
        if (!"hadean_breathe".equals(namespace) && !"vzling".equals(namespace)) return null;

        return MorphPowers.puppet(player.m_284548_(), type);
    }

    // ---- Events ----------------------------------------------------------------------

    private static boolean forcing;

    private static void onAttacked(LivingAttackEvent event) {
        LivingEntity form = event.getEntity().m_9236_().m_5776_() ? null : formOf(event.getEntity());
        if (form == null) return;
        ServerPlayer player = (ServerPlayer) event.getEntity();
        DamageSource source = event.getSource();
        boolean refused;

        if (form instanceof HadeanEnforcerEntity) {
            refused = source.m_269533_(DamageTypeTags.f_268415_)
                    || HadeanBreatheEnforcerState.attacked(player, source, event.getAmount());
        } else if (form instanceof HadeanSmasherEntity) {
            refused = source.m_269533_(DamageTypeTags.f_268415_)
                    || source.m_269533_(DamageTypeTags.f_268524_)
                    || HadeanBreatheSmasher.blocked(player, source);
        } else if (form instanceof HadeanBlasterEntity) {
            refused = source.m_269533_(DamageTypeTags.f_268415_) || source.m_269533_(DamageTypeTags.f_268524_);
        } else if (form instanceof ExampleMobEntity) {
            // Untouchable while the phase change runs.
            refused = source.m_269533_(DamageTypeTags.f_268415_)
                    || (!source.m_269533_(DamageTypeTags.f_268738_)
                    && doing(player, "vz_example_phase", Integer.MAX_VALUE));
        } else if (form instanceof HadeanGhastEntity) {
            // Untouchable during the start of the barrage.
            refused = !source.m_269533_(DamageTypeTags.f_268738_)
                    && doing(player, "hb_ghast_barrage", 60);
        } else {
            refused = false;
        }

        if (refused) event.setCanceled(true);
    }

    private static void onHurt(LivingHurtEvent event) {
        LivingEntity form = event.getEntity().m_9236_().m_5776_() ? null : formOf(event.getEntity());
        // Sources with this tag skip every reduction below.
        if (form == null || event.getSource().m_269533_(DamageTypeTags.f_268738_)) return;
        ServerPlayer player = (ServerPlayer) event.getEntity();
        float amount = event.getAmount();

        if (form instanceof HadeanGhastEntity) {
            // The ghast is only capped at 10; it has no reduction window.
            if (amount > 10.0F) event.setAmount(10.0F);
            return;
        }

        float cap;
        int time;
        // The damage is capped, and reduced while an earlier hit is still recent.
        if (form instanceof HadeanEnforcerEntity) {
            if (HadeanBreatheEnforcerState.dying(player)) {
                // While the enforcer is dying, a hit loses a quarter before the window and cap.
                amount *= 0.75F;
            }
            cap = config(() -> HadeanBreathConfig.enforcerCap(), 12.0F);
            // The configured time is a double and is cut to whole ticks.
            time = (int) config(() -> HadeanBreathConfig.enforcerTime(), 25.0F);
        } else if (form instanceof HadeanSmasherEntity) {
            cap = config(() -> HadeanBreathConfig.smasherCap(), 12.0F);
            time = (int) config(() -> HadeanBreathConfig.smasherTime(), 25.0F);
        } else if (form instanceof HadeanBlasterEntity) {
            cap = 12.0F;
            time = 25;
        } else if (form instanceof ExampleMobEntity) {
            cap = 20.0F;
            time = 20;
        } else {
            return;
        }

        State state = state(player);
        // While an earlier hit is recent, damage falls in proportion to the ticks left in the
        // window. With time 25 and 10 ticks left, a hit of 20 becomes 20 × (1 − 10/25) = 12. A hit
        // on the very tick the window opened is scaled by 0 and does nothing. The time > 0 test
        // guards the division.
        if (time > 0 && state.reducedDamage > 0) amount *= 1.0F - (float) state.reducedDamage / (float) time;
        // The cap is applied after the reduction, so a reduced hit can still be cut further.
        amount = Math.min(amount, cap);
        event.setAmount(amount);
        // The window reopens only on a hit that still does damage, so a hit reduced to 0 does not
        // stretch the protection.
        if (time > 0 && amount > 0.0F) {
            state.reducedDamage = time;
        }
    }

    /**
     * Reads a value from the Hadean Breathe config, falling back when it can't be read.
     */
    private static float config(Supplier<Double> value, float fallback) {
        try {
            // Any runtime failure, including a null value, falls back to the given default.
            return value.get().floatValue();
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static final class HadeanBreathConfig {
        static double enforcerCap() {
            return ModConfig.COMMON_CONFIG.hadeanEnforcerDamageCap.get();
        }

        static double enforcerTime() {
            return ModConfig.COMMON_CONFIG.hadeanEnforcerDamageTime.get();
        }

        static double smasherCap() {
            return ModConfig.COMMON_CONFIG.hadeanSmasherDamageCap.get();
        }

        static double smasherTime() {
            return ModConfig.COMMON_CONFIG.hadeanSmasherDamageTime.get();
        }
    }

    private static void onDeath(LivingDeathEvent event) {
        LivingEntity form = event.getEntity().m_9236_().m_5776_() ? null : formOf(event.getEntity());
        if (form == null) return;
        ServerPlayer player = (ServerPlayer) event.getEntity();

        if (form instanceof HadeanGhastEntity) {
            HadeanBreatheGhasts.deathBlast(player);
        } else if (form instanceof HadeanEnforcerEntity) {
            HadeanBreatheEnforcerState.deathBlast(player);
        }
    }

    // A boss form refuses harmful effects, unless they are forced on it.
    private static void onEffect(MobEffectEvent.Applicable event) {
        // forcing is set only by forceVertigo, so a vertigo forced on a boss form is not refused
        // here.
        if (forcing || event.getEntity().m_9236_().m_5776_()) return;

        if (!event.getEffectInstance().m_19544_().m_19486_()
                && formOf(event.getEntity()) instanceof BossEntity) {
            event.setResult(Event.Result.DENY);
        }
    }

    /**
     * A player in a boss form takes no knockback.
     */
    private static void onKnockBack(LivingKnockBackEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;

        if (formOf(event.getEntity()) instanceof BossEntity) event.setCanceled(true);
    }

    // ---- Shared state ----------------------------------------------------------------

    static boolean doing(ServerPlayer player, String power, int until) {
        // True while a move with that power has run fewer than until ticks; Integer.MAX_VALUE
        // means for as long as the move runs.
        return age(player, power) >= 0 && age(player, power) < until;
    }

    static int age(ServerPlayer player, String power) {
        List<Move> moves = MOVES.get(player);
        if (moves == null) return -1;

        // Only the first move with this power counts; -1 when the player runs none.
        for (Move move : moves) if (move.power.equals(power)) return move.age;
        return -1;
    }

    /** Whether the player still has a move running. */
    static boolean busy(ServerPlayer player) {
        List<Move> moves = MOVES.get(player);
        return moves != null && !moves.isEmpty();
    }

    /**
     * A soul flash that homes in on its foe.
     */
    private record Flash(ServerPlayer owner, SoulFlashEntity flash, @Nullable LivingEntity foe) {
    }

    /**
     * Shared by all levels and players; reset does not clear it.
     */
    private static final List<Flash> FLASHES = new ArrayList<>();

    /** Work to run at a later game time. */
    private record Later(ServerLevel level, long at, Runnable what) {
    }

    private static final List<Later> LATER = new ArrayList<>();

    /** Runs something the given number of ticks from now. */
    static void later(ServerLevel level, int ticks, Runnable what) {
        LATER.add(new Later(level, level.m_46467_() + ticks, what));
    }

    static void flash(ServerPlayer player, SoulFlashEntity flash, @Nullable LivingEntity foe) {
        FLASHES.add(new Flash(player, flash, foe));
    }

    private static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.level.m_5776_()) return;
        if (!LATER.isEmpty()) {
            long now = event.level.m_46467_();
            for (Later later : new ArrayList<>(LATER)) {
                // LATER is shared by all levels; an entry runs only at the end of its own level's
                // tick, by that level's game time. With a delay of 0 it runs at the end of the
                // current tick.
                if (later.level() == event.level && now >= later.at()) {
                    // Removed before it runs, so a run that throws is not retried, and a run that
                    // schedules more work only adds to the live list, not the copy being walked.
                    LATER.remove(later);
                    later.what().run();
                }
            }
        }

        if (FLASHES.isEmpty()) return;
        FLASHES.removeIf(f -> {
            SoulFlashEntity flash = f.flash();
            // Flashes in other levels stay listed and are checked when their own level ticks.
            if (flash.m_9236_() != event.level) return false; // handled when its own level ticks
            LivingEntity foe = f.foe();
            // A flash with no foe is never steered and stays listed until the flash itself is
            // removed.
            if (flash.m_213877_() || foe == null) {
                return flash.m_213877_();
            }
            if (!foe.m_6084_() || foe.m_9236_() != flash.m_9236_()) {
                return true;
            }
            if (flash.m_20191_().m_82381_(foe.m_20191_())) {
                foe.f_19802_ = 0;
                // A flash hits for 5 and adds 80 ticks of Hadean fire only when the hit went
                // through; the flash is removed either way.
                if (foe.m_6469_(flash.m_269291_().m_269299_(flash, f.owner()), 5.0F)) {
                    foe.m_7292_(new MobEffectInstance(ModMobEffect.HADEAN_FIRE.get(), 80, 0, false, false));
                }
                Level flashLevel = flash.m_9236_();
                if (flashLevel instanceof ServerLevel level) {
                    level.m_8767_(ModParticle.SOUL_SPARK.get(), flash.m_20185_(), flash.m_20186_()
                            + flash.m_20206_() * 0.5, flash.m_20189_(), 10, 0.5, 0.5, 0.5, 0.5);
                }
                flash.m_216990_(SoundEvents.f_11897_);
                flash.m_146870_();
                return true;
            }
            // After its first second, steer the flash toward the foe.
            if (flash.f_19797_ > 20) {
                // The direction is taken again each tick and the velocity set to it, so FLASH_TURN
                // is the flash's speed in blocks per tick, not a turning rate.
                flash.m_20256_(foe.m_20182_().m_82546_(flash.m_20182_()).m_82541_().m_82490_(FLASH_TURN));
            }
            return false;
        });
    }

    /**
     * Speed of a homing flash.
     */
    private static final double FLASH_TURN = 0.25;

    /**
     * Begins a move that runs for the given number of ticks.
     *
     * @param cooldown added after the move's length
     * @param end run when the move ends or is stopped
     * @return the total cooldown, or {@code 0} when another move is still running
     */
    static int start(ServerPlayer player, String power, int length, int cooldown, Step step, @Nullable Runnable end) {
        // A player runs at most one move at a time. computeIfAbsent can leave an empty list in the
        // map; busy and tick both treat that as no move.
        List<Move> moves = MOVES.computeIfAbsent(player, p -> new ArrayList<>());
        if (!moves.isEmpty()) {
            MorphTools.hint(player, "hadean_busy");
            return 0;
        }

        moves.add(new Move(power, length, step, end));
        // 0 means refused, so callers must not start a cooldown on it.
        return length + cooldown;
    }

    /** Cuts a move short, running its end. */
    static void stop(ServerPlayer player, String power) {
        List<Move> moves = MOVES.get(player);
        if (moves == null) return;

        // Over a copy, because an end may stop or start moves. Every move with that power is
        // removed and ended.
        for (Move move : new ArrayList<>(moves)) {
            if (move.power.equals(power)) {
                moves.remove(move);
                if (move.end != null) move.end.run();
            }
        }
    }

    /** Stops every move of the player except {@code keep}. */
    static void stopAllBut(ServerPlayer player, @Nullable String keep) {
        List<Move> moves = MOVES.get(player);
        if (moves == null) return;

        for (Move move : new ArrayList<>(moves)) {
            // A null keep matches no power, so every move is stopped.
            if (!move.power.equals(keep)) stop(player, move.power);
        }
    }

    static State state(ServerPlayer player) {
        return STATES.computeIfAbsent(player, p -> new State());
    }

    // ---- Healing ------------------------------------------------------------

    /**
     * Heals the player once they have been out of fight long enough.
     */
    static void waitHeal(ServerPlayer player, State state) {
        if (MorphTools.foe(player) == null) {
            // The idle count stops at 600; after that the player heals 5 on every tick where their
            // tick count is a multiple of 20, so about once a second. Any foe sets the count back
            // to 0.
            if (state.idle < 600) state.idle++;
            else if (player.f_19797_ % 20 == 0) player.m_5634_(5.0F);
        } else {
            state.idle = 0;
        }
    }

    // ---- The Husk converts --------------------------------------------------

    /**
     * A Husk that stays under water long enough converts into a zombie.
     */
    private static void convertUnderWater(ServerPlayer player, State state) {
        // Once the countdown has started it runs out even if the player leaves the water; the
        // water count is not updated meanwhile.
        if (state.conversion >= 0) {
            state.conversion--;

            if (state.conversion < 0) {
                // Both counters go back to their idle values, so a new conversion needs another
                // full stay under water.
                state.conversion = -1;
                state.inWater = -1;

                if (MorphTools.become(player, EntityType.f_20458_) && !player.m_20067_()) {
                    player.m_9236_().m_5898_(null, 1041, player.m_20183_(), 0); // sound
                }
            }
        } else {
            // Counted from the eyes, not the feet.
            if (eyeInWater(player)) {
                // The count starts at -1 outside, so 601 ticks with the eyes in water reach 600
                // and start a 300-tick countdown; the change comes on the 301st tick after that.
                state.inWater++;
                if (state.inWater >= 600) state.conversion = 300;
            } else {
                state.inWater = -1;
            }
        }
    }

    static boolean eyeInWater(ServerPlayer player) {
        // Water counts only while this point, a little below the eyes, is under the fluid's
        // surface in its block, not merely inside a water block.
        double eye = player.m_20188_() - 0.11111111;
        BlockPos at = BlockPos.m_274561_(player.m_20185_(), eye, player.m_20189_());
        FluidState fluid = player.m_9236_().m_6425_(at);
        return fluid.m_205070_(FluidTags.f_13131_)
                && eye < at.m_123342_() + fluid.m_76155_(player.m_9236_(), at);
    }

    // ---- Fighting as the thing -------------------------------------------------------

    /**
     * The creature's attack with the player's effects applied.
     */
    static double attack(ServerPlayer player, LivingEntity creature) {
        double added = creature.m_21133_(Attributes.f_22281_);

        if (creature instanceof HadeanEnforcerEntity && HadeanBreatheEnforcerState.phaseTwo(player)) {
            // The ember bonus counts as an addition, so the base and total multipliers also scale
            // it.
            added += HadeanBreatheEnforcerState.emberAttack();
        }

        // The player's effect modifiers: additions, base multipliers and total multipliers.
        double ofBase = 0.0;
        double ofTotal = 1.0;

        for (MobEffectInstance effect : player.m_21220_()) {
            AttributeModifier modifier = effect.m_19544_().m_19485_().get(Attributes.f_22281_);
            if (modifier == null) continue;
            double amount = effect.m_19544_().m_7048_(effect.m_19564_(), modifier);

            switch (modifier.m_22217_()) {
                case ADDITION -> added += amount;
                case MULTIPLY_BASE -> ofBase += amount;
                case MULTIPLY_TOTAL -> ofTotal *= 1.0 + amount;
            }
        }
        // Additions come first, then base multipliers on that sum, then total multipliers one
        // after another. Attack 10 with +3 added, 0.5 base and 0.2 total: (13 + 13 × 0.5) × 1.2 =
        // 23.4, then clamped to the attribute's range.
        double value = (added + added * ofBase) * ofTotal;

        return Attributes.f_22281_.m_6740_(value);
    }

    /** The horizontal direction the player faces.*/
    static Vec3 forward(ServerPlayer player) {
        return Vec3.m_82498_(0.0F, player.m_146908_());
    }

    /** The nearest foe within reach. */
    @Nullable
    static LivingEntity nearest(ServerPlayer player, double reach) {
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;

        for (LivingEntity foe : MorphTools.around(player, reach)) {
            double distance = foe.m_20280_(player);
            // Strict comparison: on equal distance the first foe found wins. Null when nothing is
            // around.
            if (distance < bestDistance) {
                bestDistance = distance;
                best = foe;
            }
        }
        return best;
    }

    /** Whether a living target is within range of the player. */
    static boolean inRange(ServerPlayer player, LivingEntity target, double range) {
        return target.m_6084_()
                // Range plus half of both widths.
                && player.m_20270_(target) <= range + player.m_20205_() * 0.5 + target.m_20205_() * 0.5;
    }

    /**
     * The player's current foe if in range, otherwise what the player looks at.
     */
    @Nullable
    static LivingEntity target(ServerPlayer player, double range) {
        LivingEntity foe = MorphTools.foe(player);
        if (foe != null && inRange(player, foe, range)) return foe;

        // Looks one block further than the range, then applies the width-aware range test to what
        // it finds.
        LivingEntity seen = MorphTools.target(player, range + 1.0);
        return seen != null && inRange(player, seen, range) ? seen : null;
    }

    /** The player's current foe if in range, otherwise the nearest one.*/
    @Nullable
    static LivingEntity quietTarget(ServerPlayer player, double range) {
        LivingEntity foe = MorphTools.foe(player);
        return foe != null && inRange(player, foe, range) ? foe : nearest(player, range);
    }

    /** Everything in the box the player may hit. */
    static List<LivingEntity> foesIn(ServerPlayer player, AABB box) {
        return player.m_9236_().m_6443_(LivingEntity.class, box, foe -> foe != player && MorphTools.canHit(player, foe));
    }

    /**
     * Hits the target with the creature's attack plus a bonus, healing the player on a hit.
     */
    static boolean blow(ServerPlayer player, LivingEntity creature, LivingEntity target, float bonus, float heal) {
        boolean hit = MorphTools.hurt(player, target, (float) attack(player, creature) + bonus);
        if (hit) player.m_5634_(heal);
        return hit;
    }

    /**
     * Hits the target through its protections, healing the player on a hit.
     *
     * @param scale a fraction of the creature's attack
     */
    static boolean forcedBlow(ServerPlayer player, LivingEntity creature, LivingEntity target, float scale, float heal) {
        // Scale 0.5 with an attack of 12 deals 6.
        float damage = (float) attack(player, creature) * scale;
        target.m_6598_(player);
        player.m_21335_(target);

        boolean hit = EntityUtil.forceHurt(target, player.m_269291_().m_269075_(player), damage);
        if (hit) player.m_5634_(heal);

        return hit;
    }

    /** Pushes the player forward horizontally. */
    static void lunge(ServerPlayer player, double speed) {
        Vec3 ahead = forward(player).m_82490_(speed);
        // Vertical motion is set to 0, so a lunge also stops a fall or jump.
        player.m_20334_(ahead.f_82479_, 0.0, ahead.f_82481_);
        player.f_19864_ = true;
    }

    /** Sets the player's motion. */
    static void move(ServerPlayer player, Vec3 motion) {
        player.m_20256_(motion);
        player.f_19864_ = true;
    }

    /**
     * Knocks the victim away from the player.
     */
    static void knockAway(ServerPlayer player, LivingEntity victim, double strength) {
        EntityUtil.knockback(victim, strength, player.m_20185_() - victim.m_20185_(), player.m_20189_() - victim.m_20189_());
        victim.f_19864_ = true;
    }

    /** Stops the victim's motion. */
    static void still(LivingEntity victim) {
        victim.m_20256_(Vec3.f_82478_);
        victim.f_19864_ = true;
    }

    /** Gives vertigo for the given ticks, if the effect exists. */
    static void vertigo(LivingEntity victim, int ticks) {
        MobEffect vertigo = vertigoEffect();
        if (vertigo != null) victim.m_7292_(new MobEffectInstance(vertigo, ticks, 0, false, false));
    }

    /**
     * Vertigo on the things that refuse ordinary effects ({@link EntityUtil#forceAddEffect}).
     */
    static void forceVertigo(LivingEntity victim, int ticks) {
        MobEffect vertigo = vertigoEffect();
        if (vertigo == null) return;

        // While forcing is set, onEffect lets harmful effects through. The finally resets it even
        // when adding throws; it is a single static flag, so it holds only while this call runs.
        forcing = true;
        try {
            EntityUtil.forceAddEffect(victim, new MobEffectInstance(vertigo, ticks, 0, false, false));
        }
        finally {
            forcing = false;
        }
    }

    /** Vertigo that builds up with each application. */
    static void vertigoStacking(LivingEntity victim) {
        MobEffect vertigo = vertigoEffect();
        if (vertigo == null) return;

        MobEffectInstance now = victim.m_21124_(vertigo);
        // The first application lasts 20 ticks; each later one sets it to what is left plus 5, so
        // 12 ticks left become 17.
        victim.m_7292_(new MobEffectInstance(vertigo, now == null ? 20 : now.m_19557_() + 5, 0, false, false));
    }

    /**
     * Gives Hadean fire for the given ticks.
     */
    static void hadeanFire(LivingEntity victim, int ticks) {
        victim.m_7292_(new MobEffectInstance(ModMobEffect.HADEAN_FIRE.get(), ticks, 0, false, false));
    }

    /** Sets the victim on fire, never shortening a longer fire. */
    static void burn(LivingEntity victim, int ticks) {
        victim.m_7311_(Math.max(victim.m_20094_(), ticks));
    }

    static void crit(ServerPlayer player, LivingEntity victim) {
        player.m_284548_().m_7726_().m_8394_(victim, new ClientboundAnimatePacket(victim, 4));
    }

    static void soundAt(LivingEntity victim, SoundEvent sound) {
        victim.m_9236_().m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                sound, victim.m_5720_(), 1.0F, 1.0F);
    }

    static void shake(ServerPlayer player, float magnitude, int duration) {
        CameraUtil.sendCameraShakePacket(player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), 32.0, magnitude, duration);
    }

    // With a count of 0 the offsets are the particle's velocity.
    static void particle(ServerPlayer player, ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz, double speed) {
        player.m_284548_().m_8767_(particle, x, y, z, 0, dx, dy, dz, speed);
    }

    /**
     * Particles that start around the player and move toward the player's middle.
     */
    static void gather(ServerPlayer player, ParticleOptions particle, int count, double spread, double speed) {
        for (int i = 0; i < count; i++) {
            // Each offset lies within half the spread on either side of the player's middle; the
            // velocity is the negative offset, so the particles head to the middle.
            double x = (player.m_217043_().m_188500_() - 0.5) * spread;
            double y = (player.m_217043_().m_188500_() - 0.5) * spread;
            double z = (player.m_217043_().m_188500_() - 0.5) * spread;
            particle(player, particle,
                    player.m_20185_() + x, player.m_20186_() + player.m_20206_() / 2.0 + y, player.m_20189_() + z,
                    -x, -y, -z, speed);
        }
    }

    /** Moves the player and resets the fall distance. */
    static void teleport(ServerPlayer player, double x, double y, double z) {
        player.m_6021_(x, y, z);
        player.m_183634_();
    }

    /**
     * Holds the player in place without gravity until released.
     */
    static void hold(ServerPlayer player, Vec3 at) {
        State state = state(player);
        state.anchor = at;
        // Gravity is taken only from a player who had it, and tookGravity records that, so release
        // never gives gravity to a player who had none before.
        if (!player.m_20068_()) {
            player.m_20242_(true);
            state.tookGravity = true;
        }
        // The player is moved only when more than 0.01 blocks off the anchor (squared distance
        // above 1e-4).
        if (player.m_20182_().m_82557_(at) > 1.0E-4) {
            player.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
        }
        player.m_20256_(Vec3.f_82478_);
        player.f_19864_ = true;

        player.m_183634_();
    }

    /** Lets the player go, and gives back the gravity we took, if we took it. */
    static void release(ServerPlayer player) {
        // Reads the map directly so releasing a player with no state does not create one.
        State state = STATES.get(player);
        if (state == null) return;
        state.anchor = null;
        if (state.tookGravity) {
            player.m_20242_(false);
            state.tookGravity = false;
        }
    }

    /**
     * Breaks the soft blocks around the player's feet, when griefing is allowed.
     */
    static void breakAround(ServerPlayer player) {
        if (!MorphTools.griefing(player)) return;
        ServerLevel level = player.m_284548_();
        BlockPos feet = player.m_20183_();

        // A 5 × 2 × 5 box: two blocks to each side and the feet and head layers. Blocks with
        // hardness from 0 to 3, inclusive, are broken; negative hardness is skipped.
        for (BlockPos pos : BlockPos.m_121940_(feet.m_7918_(-2, 0, -2), feet.m_7918_(2, 1, 2))) {
            BlockState state = level.m_8055_(pos);
            float hardness = state.m_60800_(level, pos);
            if (!state.m_60795_() && hardness >= 0.0F && hardness <= 3.0F && MorphTools.breakable(level, player, pos)) {
                // The iterated position is reused by the loop, so a fixed copy is passed.
                level.m_46953_(pos.m_7949_(), false, player);
            }
        }
    }

    /**
     * Whether a hit arrives from in front of the player and can be blocked.
     */
    static boolean frontBlow(ServerPlayer player, DamageSource source) {
        // Sources with this tag, and arrows whose m_36796_ is above zero, are never treated as a
        // front blow.
        if (source.m_269533_(DamageTypeTags.f_276146_)) return false;
        if (source.m_7640_() instanceof AbstractArrow arrow && arrow.m_36796_() > 0) return false;

        Vec3 from = source.m_7270_();
        // A source with no position never counts as from the front.
        if (from == null) return false;

        Vec3 view = player.m_20252_(1.0F);
        // Flattened to the horizontal; the hit counts as from the front when this direction points
        // against the view.
        Vec3 toward = from.m_82505_(player.m_20182_());
        toward = new Vec3(toward.f_82479_, 0.0, toward.f_82481_).m_82541_();

        return toward.m_82526_(view) < 0.0;
    }

    /** Changes the player's look value, when it changes.*/
    static void look(ServerPlayer player, IntUnaryOperator change) {
        int before = MorphTools.look(player);
        int after = change.applyAsInt(before);

        if (after != before) MorphTools.setLook(player, after);
    }

    /**
     * Slows the player by a quarter, or removes that slowing.
     */
    static void slow(ServerPlayer player, boolean slowed) {
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed == null) return;

        // Removed first, so repeated calls never stack; slowed speed is the total × 0.75.
        speed.m_22120_(SLOWED);
        if (slowed) speed.m_22118_(new AttributeModifier(SLOWED, "Wukong: Hadean slow", -0.25, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    // ---- Vertigo -------------------------------------------------------------------

    /**
     * The vertigo effect, looked up by name.
     */
    @Nullable
    static MobEffect vertigoEffect() {
        // Looked up on each call; null when the effect is not registered, and the callers then do
        // nothing.
        return ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("vzling", "vertigo"));
    }

    static boolean hasVertigo(LivingEntity entity) {
        MobEffect vertigo = vertigoEffect();
        return vertigo != null && entity.m_21023_(vertigo);
    }

    /** Whether the entity is the player or something the player may not hit. */
    static boolean ownedBy(ServerPlayer player, Entity entity) {
        // The player counts as owning itself and anything it may not hit.
        return entity == player
                || (entity instanceof LivingEntity living && !MorphTools.canHit(player, living));
    }
}
