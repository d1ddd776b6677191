/*
 * Runs a morphed player's creature powers on the server: it maps a form to a list of named powers,
 * runs the one bound to a key slot, and records the cooldown it returns per slot. Per-player
 * timers and allies live in a lazily made State, kept in a weak map and removed by reset; tick
 * must run each game tick to advance dashes, fuses, boosts, charges and other multi-tick effects.
 * One puppet creature per level and type is moved onto the player so its own attacks, sounds and
 * shots can be borrowed. While a puppet shoots or a silverfish call breaks blocks, static fields
 * mark the call so onJoin can hand what spawns to the player. Forge event handlers cover
 * bare-handed melee, incoming damage, targeting by summons, dismounting, explosions, logout and
 * level unload.
 */
package com.elneren.wukong.morph;

import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.ErlangEntity;
import com.elneren.wukong.entity.HairCloneEntity;
import com.elneren.wukong.entity.RockSolidEntity;
import com.elneren.wukong.entity.XiaotianEntity;
import com.elneren.wukong.item.Immobilize;
import com.elneren.wukong.item.RuyiJinguBangItem;
import com.elneren.wukong.morph.compat.MorphCompat;
import com.elneren.wukong.network.WukongNetwork;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.IntPredicate;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundGameEventPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.InstrumentTags;
import net.minecraft.tags.StructureTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Dolphin;
import net.minecraft.world.entity.animal.Fox;
import net.minecraft.world.entity.animal.FrogVariant;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.MushroomCow;
import net.minecraft.world.entity.animal.Ocelot;
import net.minecraft.world.entity.animal.Panda;
import net.minecraft.world.entity.animal.Parrot;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.PolarBear;
import net.minecraft.world.entity.animal.Pufferfish;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.animal.Squid;
import net.minecraft.world.entity.animal.Turtle;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.animal.goat.Goat;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.animal.horse.Donkey;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.animal.horse.Llama;
import net.minecraft.world.entity.animal.horse.Mule;
import net.minecraft.world.entity.animal.horse.SkeletonHorse;
import net.minecraft.world.entity.animal.horse.ZombieHorse;
import net.minecraft.world.entity.animal.sniffer.Sniffer;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.CrossbowAttackMob;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.monster.Illusioner;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Strider;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.DragonFireball;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ShulkerBullet;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.InstrumentItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.CarrotBlock;
import net.minecraft.world.level.block.CaveVines;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.InfestedBlock;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.TurtleEggBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;

/// What a morphed player can do: the form's powers on the number keys, and striking as the creature.
@Mod.EventBusSubscriber(modid = "wukong")
public final class MorphPowers {
    /// Power slots a player can use.
    public static final int SLOTS = 16;
    /**
     * Power keys per page; pages, keySlot and panelSlots all cut the slot list into runs of this
     * length, so the 16 slots make at most four pages.
     */
    public static final int KEYS = 4;
    /// How long (ticks) the wither's charge builds before it blasts.
    public static final int WITHER_CHARGE = 40;
    /// Persistent-data key naming the player who summoned a mob.
    private static final String SUMMONER = "wukong.summoner";

    /// Persistent-data key holding the ticks left of the zombie villager's cure.
    private static final String CURE = "wukong.cure";

    /// Speed modifier of the pig and strider boost.
    private static final UUID BOOST = UUID.fromString("6b2e9d14-3c7f-4a58-b1e0-9f4d2c8a7e55");
    /// Armour of the shulker's closed shell.
    private static final UUID SHELL = UUID.fromString("7E0292F2-9434-48D5-A29F-9583AF7DF27F");

    /**
     * Gets the warnings written when a power or a puppet's shot throws, so a failure is logged
     * instead of stopping the caller.
     */
    private static final Logger LOG = LogUtils.getLogger();

    /// One creature per level and type, standing in for a form to borrow its attacks, sounds and shots.
    private static final Map<ServerLevel, Map<EntityType<?>, LivingEntity>> PUPPETS = new WeakHashMap<>();

    /// A stand-in target for ranged powers fired with nothing aimed at.
    private static final Map<ServerLevel, ArmorStand> MARKS = new WeakHashMap<>();

    /// What each morphed player's powers remember; dropped on reset.
    private static final Map<Player, State> STATES = new WeakHashMap<>();

    /// The sounds a parrot can imitate.
    private static final SoundEvent[] IMITATIONS = {SoundEvents.f_12598_, SoundEvents.f_12423_, SoundEvents.f_11837_,
            SoundEvents.f_12432_, SoundEvents.f_11850_, SoundEvents.f_11919_, SoundEvents.f_11701_,
            SoundEvents.f_12549_, SoundEvents.f_12227_, SoundEvents.f_12388_, SoundEvents.f_12307_,
            SoundEvents.f_215769_};

    /// The puppet shooting right now, and the player it shoots for (see [#onJoin]).
    @Nullable
    private static LivingEntity shooting;
    /**
     * Set only inside shootAs and asShooter, together with shooting, and cleared in their finally
     * blocks, so onJoin changes ownership only for entities that join during that one call.
     */
    @Nullable
    private static Player shooter;
    /// The player whose silverfish call is waking infested blocks right now.
    @Nullable
    private static ServerPlayer calling;

    /// What a morph remembers.
    private static final class State {
        /// Each power slot's ready time.
        final long[] readyAt = new long[SLOTS];
        /// When the next bare-handed strike is allowed.
        long strikeReadyAt;
        /// Ticks until the witch's potion is drunk, and which one.
        int drink;
        /**
         * The potion picked when the drink starts; drunk applies it on the tick that brings drink
         * to 0.
         */
        @Nullable
        Potion drinking;
        /// Ticks left of the wither's charge.
        int charge;
        /// Everything summoned or enlisted.
        final List<Mob> allies = new ArrayList<>();
        /// Creeper's countdown to the bang, in ticks. `-1` is not lit.
        int fuse = -1;
        /// Ticks left of a dash or pounce.
        int dash;
        /// Ticks left of Erlang's lunge, and what it deals on contact.
        int lunge;
        /**
         * Computed once when the lunge starts and used on every contact tick of that lunge.
         */
        float lungeDamage;
        /// Ticks left of the dragon's charge.
        int dragonCharge;
        /**
         * Ticks until the warden's roar sound; tick plays it on the step that takes this to 0.
         */
        int roarIn;
        /**
         * Tick counter of the panda roll: 0 means not rolling, the power sets 1, and pandaRoll
         * advances it until it resets it to 0 after 32.
         */
        int roll;
        /**
         * Horizontal push worked out on the roll's first tick and put back on every later tick
         * that is not a hop.
         */
        Vec3 rollDelta = Vec3.f_82478_;
        /**
         * Ticks left of the panda's bamboo munch; tick plays a sound every fifth tick and clears
         * look bit 0 when it reaches 0, and getUp zeroes it.
         */
        int munching;
        /**
         * Ticks elapsed in the current boost, compared against boostTotal by boostTick.
         */
        int boostTime;
        /**
         * Length of the current boost in ticks, 140 to 980; 0 means no boost, which is what tick
         * tests before calling boostTick.
         */
        int boostTotal;
        /**
         * Ticks until the berry held in the fox's mouth (look value 2) is eaten; a value of 0 or
         * less makes creatureWays draw a new delay first.
         */
        int berryEatIn;
        /**
         * Ticks since a long jump began, or -1 when none is running; longJumpTick ends it on
         * landing or after 100 ticks.
         */
        int longJump = -1;
        /**
         * Whether the running long jump is a goat's; it picks the landing sound.
         */
        boolean goatJump;
        /**
         * Set by the wolf branch of creatureWays and cleared, with a shake sound, once the player
         * is on the ground after it.
         */
        boolean wet;
        /**
         * The position seen on the previous guardian tick, compared against the current one to set
         * moving.
         */
        Vec3 lastPos = Vec3.f_82478_;
        /**
         * Whether the guardian form moved more than 0.01 blocks (squared distance over 0.0001)
         * since the last tick; only a still guardian pricks those who strike it.
         */
        boolean moving;
        /**
         * Game time until which the shulker shell stays open after a shot; 0 means it has never
         * opened, which keeps the first switch to shut silent.
         */
        long shellOpenUntil;
        /**
         * The shell state last applied, so the armour modifier and sound change only when the
         * state flips.
         */
        boolean shellShut;
        /// Who a dash or lunge has already hit.
        final Set<UUID> dashHit = new HashSet<>();
        /**
         * Ticks left of the sniffer's dig, or -1 when idle; tick shows particles every sixth tick
         * and drops a seed item when it falls below 0.
         */
        int dig = -1;
        /**
         * Game time until which safeFromFall reports true; jumps, dashes, pounces, leaps and the
         * lunge set it 60 or 80 ticks ahead.
         */
        long safeFallUntil;
        /// The dragon's recent yaw and height, for where its body and tail trail.
        final double[][] dragonPast = new double[64][2];
        /**
         * Index of the newest entry in dragonPast; it stays -1 until the first DragonParts.of
         * call, which then fills every entry with the current yaw and height.
         */
        int dragonAt = -1;
        /// The wither's per-head timers and targets.
        final int[] headWait = {10, 20};
        /**
         * Each side head's current target, kept across ticks; witherHeads replaces it when it
         * dies, changes level, moves more than 30 blocks off or goes out of sight.
         */
        final LivingEntity[] headTarget = new LivingEntity[2];
        /// Counts up towards the next ambient sound.
        int idleTime = -80;
    }

    /**
     * Creates the player's State on first use; tick, safeFromFall and onAttacked use get instead,
     * so they never create one just by asking.
     */
    static State state(Player player) {
        return STATES.computeIfAbsent(player, p -> new State());
    }

    /// The creature standing in for a form, made once per level.
    @Nullable
    public static LivingEntity puppet(ServerLevel level, EntityType<?> type) {
        // The inner map is per level because each puppet is created in a level; onLevelUnload
        // drops a whole level's map.
        Map<EntityType<?>, LivingEntity> puppets = PUPPETS.computeIfAbsent(level, l -> new HashMap<>());
        // containsKey rather than a null check, so a type MorphForm.create cannot build is cached
        // as null and not tried again on every call.
        if (!puppets.containsKey(type)) {
            LivingEntity creature = MorphForm.create(type, level);
            if (creature != null) {
                creature.f_19794_ = true;
            }
            puppets.put(type, creature);
        }
        return puppets.get(type);
    }

    /// The puppet, placed where the player is and moving as they move.
    @Nullable
    private static LivingEntity asPlayer(ServerPlayer player, EntityType<?> type) {
        // Copies the player's position, facing, body and head rotation, motion and ground flag
        // onto the shared puppet, so whatever it does next starts from the player; each call
        // overwrites the last, since one puppet serves every player in the level with that form.
        LivingEntity creature = puppet(player.m_284548_(), type);
        if (creature != null) {
            creature.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
            creature.m_5616_(player.m_6080_());
            creature.m_5618_(player.m_146908_());
            creature.m_20256_(player.m_20184_());
            creature.m_6853_(player.m_20096_());
        }
        return creature;
    }

    /// Ends a morph's powers: drops what it carries, lets its vexes fade and removes its modifiers.
    static void reset(ServerPlayer player) {
        // Runs before the State is removed; it reads only the form and look from Morph and clears
        // the look after dropping.
        dropCarried(player);
        if (player.m_20202_() instanceof ErlangEntity stand && stand.isStandIn()) {
            stand.release();
        }
        // Removing the State also drops every running timer, so no fuse, charge or dash of the old
        // form fires on a later tick.
        State state = STATES.remove(player);
        if (state != null) {
            for (Mob ally : state.allies) {
                // Only live vexes get a short 20 to 59 tick life; other allies, such as enlisted
                // zombies and silverfish, stay but no longer get orders, since alliesFight reads
                // the removed State.
                if (ally instanceof Vex vex && vex.m_6084_()) {
                    vex.m_33987_(20 + player.m_217043_().m_188503_(40));
                }
            }
        }
        // An amount of 0 removes the speed boost and shell armour whichever form set them.
        modify(player, Attributes.f_22279_, BOOST, 0.0);
        modify(player, Attributes.f_22284_, SHELL, 0.0);
        // Clears the stored cure countdown so a later zombie villager form starts uncured.
        player.getPersistentData().m_128473_(CURE);
        MorphCompat.reset(player);
    }

    /// Set a modifier, or remove it when the amount is 0.
    private static void modify(ServerPlayer player, Attribute attribute, UUID id, double amount) {
        // A player without the attribute is left unchanged.
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance == null) return;

        // The shell adds armour; everything else scales what is there.
        AttributeModifier.Operation operation = attribute == Attributes.f_22284_
                ? AttributeModifier.Operation.ADDITION : AttributeModifier.Operation.MULTIPLY_TOTAL;

        // A modifier already holding the same amount is left alone, so the shell and boost updates
        // do no remove-and-add work when nothing changed; asking for 0 when none exists falls
        // through and adds nothing.
        AttributeModifier current = instance.m_22111_(id);
        if (current != null && current.m_22218_() == amount) return;

        // The old modifier goes first so the new amount replaces it under the same id; a 0 amount
        // stops after the removal.
        instance.m_22120_(id);
        if (amount != 0.0) {
            instance.m_22118_(new AttributeModifier(id, "Wukong: creature power", amount, operation));
        }
    }

    /// An enderman drops the block it carries.
    static void dropCarried(ServerPlayer player) {
        // For an enderman form the look holds a number made from the carried block's default
        // state, 0 meaning empty-handed; other forms use the look for other flags, hence the
        // puppet type check.
        int carried = Morph.lookOf(player);
        EntityType<?> type = Morph.formOf(player);
        if (carried != 0 && type != null && puppet(player.m_284548_(), type) instanceof EnderMan) {
            // The number is turned back into a block and dropped as that block's item, then the
            // look is cleared so the block can't be dropped twice.
            player.m_19998_(Block.m_49803_(carried).m_60734_());
            Morph.setLook(player, 0);
        }
    }

    /// Drop what you carry on death.
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Only server players have a State and a look to drop.
        if (event.getEntity() instanceof ServerPlayer player) {
            dropCarried(player);
        }
    }

    /// Whether a recent jump or dash still spares this morph fall damage.
    public static boolean safeFromFall(Player player) {
        // Uses get, not state, so asking never creates a State for a player who has none.
        State state = STATES.get(player);
        return state != null && state.safeFallUntil > player.m_9236_().m_46467_();
    }

    /// Melee as the form: a held weapon hits as usual, a bare hand strikes with the creature's own attack.
    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        // Only a morphed player hitting a living thing is handled here; every other attack is left
        // to the game.
        Player player = event.getEntity();
        EntityType<?> type = Morph.formOf(player);
        if (type == null || !(event.getTarget() instanceof LivingEntity target)) return;
        // A bound or rock-solid player returns without cancelling, so their attack goes ahead as
        // the game's own.
        if (Immobilize.isBound(player) || RockSolidEntity.of(player) != null) return;

        // With a weapon the game's hit stands; the server only tells clients about the strike and
        // plays the creature's attack cry.
        if (holdsWeapon(player)) {
            if (player instanceof ServerPlayer serverPlayer) {
                struck(serverPlayer);
                LivingEntity creature = puppet(serverPlayer.m_284548_(), type);
                if (creature != null) MorphSounds.attackCry(player, creature);
            }
            return;
        }
        // Cancelled on both sides so the bare-handed punch never lands; on the server the
        // creature's attack takes its place.
        event.setCanceled(true);
        if (!(player instanceof ServerPlayer serverPlayer)) return;

        State state = state(player);
        long now = player.m_9236_().m_46467_();
        // Bare-handed strikes are limited to one per 10 ticks: a strike at game time 100 blocks
        // further ones until 110, and a click in between is still cancelled above, so it does
        // nothing at all.
        if (now < state.strikeReadyAt) return;
        state.strikeReadyAt = now + 10L;

        strike(serverPlayer, type, target);
        struck(serverPlayer);
    }

    /// Tells the tracking clients about the strike.
    private static void struck(ServerPlayer player) {
        // Sent to the player and to everyone tracking them, carrying only the player's UUID.
        WukongNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new WukongNetwork.MorphStrike(player.m_20148_()));
    }

    /// Whether the main hand holds something with attack damage.
    private static boolean holdsWeapon(Player player) {
        // Reads the main-hand stack's attribute modifiers for the main-hand slot; an empty hand or
        // a plain item has no attack damage entry and counts as bare.
        return !player.m_21205_().m_41638_(EquipmentSlot.MAINHAND)
                .get(Attributes.f_22281_).isEmpty();
    }

    /// Strike with the creature's own attack.
    static void strike(ServerPlayer player, EntityType<?> type, LivingEntity target) {
        // Places the puppet at the player first, so its attack is made from the player's position
        // and facing.
        LivingEntity creature = asPlayer(player, type);

        target.m_6598_(player);
        player.m_21335_(target);

        // An addon strike that handles this creature replaces everything below.
        if (creature != null && MorphCompat.strike(player, creature, target)) {
            return;
        }

        // Only a puppet with an attack damage attribute strikes as itself; the value read here is
        // used for the plain hits below.
        if (creature != null && creature.m_21204_().m_22171_(Attributes.f_22281_)) {
            float damage = (float) creature.m_21133_(Attributes.f_22281_);
            try {
                if (creature instanceof Mob mob) {
                    // A mob attacks through its own melee code inside MorphSounds.soundsWhile;
                    // when that returns false, the generic attack cry is played instead.
                    if (!MorphSounds.soundsWhile(player, () -> mob.m_7327_(target))) {
                        MorphSounds.attackCry(player, creature);
                    }
                } else {
                    // A puppet that is not a mob has no melee routine to borrow, so the target
                    // takes a player attack of the puppet's damage.
                    target.m_6469_(player.m_269291_().m_269075_(player), damage);
                }
            } catch (RuntimeException e) {
                // Some attacks fail when made by a puppet; hit plainly instead.
                target.m_6469_(player.m_269291_().m_269075_(player), damage);
            }
            // A target that survives is set on the player, and a mob whose target became the
            // puppet during the borrowed attack is pointed at the player instead.
            if (target.m_6084_()) {
                target.m_6703_(player);
                if (target instanceof Mob mob && mob.m_5448_() == creature) mob.m_6710_(player);
            }
            return;
        }
        // A missing puppet, or one without attack damage, gives a fixed 1 damage player attack.
        target.m_6469_(player.m_269291_().m_269075_(player), 1.0F);
    }

    /// Is this thing fair game?
    static boolean canHit(Player player, LivingEntity target) {
        // The shared filter for area powers, dashes, beams, summons and foes: it rules out the
        // player, anything RuyiJinguBangItem.canStrike forbids, hair clones sparing the player,
        // mobs tagged with this player as summoner, other players unless the player's check
        // against them passes, and armour stands, so the shot mark is never hit.
        return target != player
                && RuyiJinguBangItem.canStrike(player, target)
                && !(target instanceof HairCloneEntity clone && clone.isSparedBy(player))
                && !player.m_20148_().equals(summonerOf(target))
                && (!(target instanceof Player other) || player.m_7099_(other))
                && !(target instanceof ArmorStand);
    }

    /// Use the first power.
    public static void use(ServerPlayer player) {
        // The default key uses slot 0.
        use(player, 0);
    }

    /// How many pages of [#KEYS] powers a form with `count` powers has; at least one.
    public static int pages(int count) {
        // Rounds up: 5 powers give (5 + 3) / 4 = 2 pages; 0 powers give 0, lifted to 1 so nextPage
        // never takes a remainder by zero.
        return Math.max(1, (count + KEYS - 1) / KEYS);
    }

    /// The page after `page`, back to the first after the last.
    public static int nextPage(int page, int count) {
        // With 5 powers, page 1 wraps to (1 + 1) % 2 = 0.
        return (page + 1) % pages(count);
    }

    /// The slot a power key reaches on a page; with `shift`, the one on the next page if the form has it.
    public static int keySlot(int page, int key, boolean shift, int slots) {
        // Shift reaches the same key on the next page only when that slot exists: page 0, key 1, 6
        // slots gives 5; page 0, key 2, 6 slots gives 6, which is past the end, so it falls back
        // to slot 2.
        int next = nextPage(page, slots) * KEYS + key;
        return shift && next < slots ? next : page * KEYS + key;
    }

    /// The slots a power panel shows on a page: the page's own, then every other slot that is `cooling`.
    public static List<Integer> panelSlots(int page, int count, IntPredicate cooling) {
        List<Integer> slots = new ArrayList<>();
        // The page's own slots, cut off at count: page 1 of 6 slots gives 4 and 5.
        for (int slot = page * KEYS; slot < Math.min(count, page * KEYS + KEYS); slot++) slots.add(slot);
        // Then every cooling slot not yet listed, in slot order, so a cooldown started from
        // another page stays on the panel: with slot 2 cooling, page 1 of 6 shows 4, 5, 2.
        for (int slot = 0; slot < count; slot++) {
            if (!slots.contains(slot) && cooling.test(slot)) slots.add(slot);
        }
        return slots;
    }

    /// The game time from which the power in a slot is ready again.
    public static long readyAt(ServerPlayer player, int slot) {
        // Creates the State if missing, so an unused slot reads 0 and is ready at once.
        return state(player).readyAt[slot];
    }

    /// Use the power in a slot.
    public static void use(ServerPlayer player, int slot) {
        // Unmorphed, out-of-range slot, dead, bound or mid-ultimate: these silent returns set no
        // cooldown.
        EntityType<?> type = Morph.formOf(player);
        MorphForm form = Morph.form(player);
        if (type == null || form == null || slot < 0 || slot >= SLOTS
                || !player.m_6084_() || Immobilize.isBound(player) || inUltimate(player)) return;
        // The puppet is moved onto the player before the power runs, so powers that use it act
        // from the player's place.
        LivingEntity creature = asPlayer(player, type);
        if (creature == null) return;

        // An addon's player-aware list wins; otherwise powers gives the addon's creature list or
        // the built-in one, and slot numbers follow that list's order.
        List<String> known = MorphCompat.powers(creature, player);
        List<String> powers = known != null ? known : powers(creature, form);
        // A key past the end of the list only shows a hint; the message names at most three
        // powers, so a list of four or more still gets the three-name message.
        if (slot >= powers.size()) {
            // No power in this slot: say which ones the form has.
            Component message = powers.isEmpty()
                    ? Component.m_237110_("message.wukong.morph.no_power", type.m_20676_())
                    : powers.size() == 1
                    ? Component.m_237110_("message.wukong.morph.only_one", type.m_20676_(), powerName(powers.get(0), player))
                    : powers.size() == 2
                    ? Component.m_237110_("message.wukong.morph.only_two", type.m_20676_(), powerName(powers.get(0), player), powerName(powers.get(1), player))
                    : Component.m_237110_("message.wukong.morph.only_three", type.m_20676_(), powerName(powers.get(0), player), powerName(powers.get(1), player), powerName(powers.get(2), player));
            player.m_5661_(message.m_6881_().m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        String power = powers.get(slot);

        State state = state(player);
        long now = player.m_9236_().m_46467_();
        // A cooling slot shows the seconds left, rounded up: 21 ticks left gives (21 + 19) / 20 =
        // 2.
        if (now < state.readyAt[slot]) {
            player.m_5661_(Component.m_237110_("message.wukong.morph.power_cooldown", powerName(power, player),
                    (state.readyAt[slot] - now + 19L) / 20L).m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        // Any other power gets a resting creature up first.
        if ((Morph.lookOf(player) & restBits(creature)) != 0 && !restsOrRises(power)) {
            // A resting look is cleared before any other power; the four rest toggles are left out
            // because they handle resting themselves, so pressing one doesn't stand up and sit
            // again in one press.
            getUp(player, creature, state);
        }

        int cooldown;
        try {
            // run returns the cooldown in ticks, 0 or less when the power didn't happen.
            cooldown = run(power, player, creature, state);
        } catch (RuntimeException e) {
            LOG.warn("Wukong: the power {} of {} failed", power, EntityType.m_20613_(type), e);
            cooldown = pounce(player, state, SoundEvents.f_12317_);
        }
        // Nothing is recorded or sent for a power that didn't happen.
        if (cooldown <= 0) return;

        // The cooldown is kept per slot, not per power name, and tracking clients get the slot and
        // length for their panels.
        state.readyAt[slot] = now + cooldown;
        if (creature instanceof Mob mob) mob.m_21561_(true);
        WukongNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new WukongNetwork.MorphPowerUsed(player.m_20148_(), slot, cooldown));
    }

    /// The powers a creature has: an addon's list if it knows the creature, else the lists below.
    public static List<String> powers(LivingEntity creature, @Nullable MorphForm form) {
        // Addons are asked first, so an addon can replace the lists for a vanilla creature too.
        List<String> known = MorphCompat.powers(creature);
        if (known != null) return known;

        // The chain is order-dependent: a subclass must be tested before its parent, as
        // MushroomCow before Cow, ElderGuardian before Guardian, ZombieVillager before Zombie and
        // the named horses before AbstractHorse; moving a line can hand a creature the wrong list.
        if (creature instanceof Creeper) return List.of("blast");
        if (creature instanceof EnderMan) return List.of("teleport", "carry");
        if (creature instanceof Ghast) return List.of("fireball");
        if (creature instanceof Blaze) return List.of("fireballs");
        if (creature instanceof EnderDragon) return List.of("dragon_fireball", "dragon_breath", "dragon_charge");
        if (creature instanceof Shulker) return List.of("shulker_bullet", "shulker_teleport");
        if (creature instanceof Evoker) return List.of("fangs", "fang_ring", "vexes");
        if (creature instanceof ElderGuardian) return List.of("beam", "elder_curse");
        if (creature instanceof Guardian) return List.of("beam");
        if (creature instanceof Warden) return List.of("sonic_boom", "sniff", "warden_roar");
        if (creature instanceof Ravager) return List.of("roar");
        if (creature instanceof IronGolem) return List.of("slam", "repair", "poppy");
        // The four ultimates take slots 0 to 3 and fill the first page; eye beam, lunge and roar
        // sit on the second.
        if (creature instanceof ErlangEntity) return List.of("giant_spear_strike", "heavenly_beams", "supreme_bladestorm", "red_lightning_finisher", "eye_beam", "erlang_lunge", "erlang_roar");
        if (creature instanceof Squid) return List.of("ink");
        if (creature instanceof Pufferfish) return List.of("puff_up");
        if (creature instanceof Chicken) return List.of("egg");
        if (creature instanceof Sheep) return List.of("eat_grass", "shear_wool", "dye");
        if (creature instanceof MushroomCow) return List.of("milk", "stew", "shear_mooshroom");
        if (creature instanceof Cow) return List.of("milk");
        if (creature instanceof Allay) return List.of("gather", "duplicate");
        if (creature instanceof Frog) return List.of("tongue", "long_jump", "frogspawn");
        if (creature instanceof Axolotl) return List.of("play_dead");
        if (creature instanceof WanderingTrader) return List.of("invisibility", "drink_milk");
        if (creature instanceof Sniffer) return List.of("dig", "scent");
        if (creature instanceof Turtle) return List.of("lay_eggs");
        if (creature instanceof Panda) return List.of("sneeze", "roll", "eat_bamboo");
        if (creature instanceof Parrot) return List.of("imitate", "sit");
        if (creature instanceof Cat) return List.of("hiss", "sit", "lie_down");
        if (creature instanceof Ocelot) return List.of("hiss");
        if (creature instanceof Wolf) return List.of("sit");
        if (creature instanceof Bee) return List.of("pollinate", "nectar", "swarm");
        if (creature instanceof Illusioner) return List.of("blindness", "mirror");
        if (creature instanceof Piglin) return List.of("barter", "crossbow", "dance");
        if (creature instanceof Llama) return List.of("spit", "feed_llama");
        if (creature instanceof Camel) return List.of("dash", "feed_camel", "sit");
        // Listed before the generic AbstractHorse line, which would give these only jump.
        if (creature instanceof Horse || creature instanceof Donkey || creature instanceof Mule) return List.of("jump", "feed", "rear");
        if (creature instanceof SkeletonHorse || creature instanceof ZombieHorse) return List.of("jump", "rear");
        if (creature instanceof Rabbit) return List.of("jump", "raid_carrots");
        // The Slime test also takes magma cubes, and AbstractHorse catches every horse kind not
        // named above.
        if (creature instanceof Slime || creature instanceof AbstractHorse) return List.of("jump");
        if (creature instanceof Goat) return List.of("ram", "milk", "long_jump");
        if (creature instanceof Phantom) return List.of("swoop");
        if (creature instanceof Vex) return List.of("charge");
        if (creature instanceof Dolphin) return List.of("leap", "treasure", "grace");
        if (creature instanceof XiaotianEntity) return List.of("rush", "pounce");
        if (creature instanceof Fox) return List.of("pounce", "berries", "sleep");
        if (creature instanceof Spider) return List.of("pounce");
        if (creature instanceof ZombifiedPiglin) return List.of("horde");
        if (creature instanceof ZombieVillager) return List.of("break_door", "reinforcements", "cure");
        // Drowned is a Zombie too, but is kept out here so it reaches its trident line further
        // down.
        if (creature instanceof Zombie && !(creature instanceof Drowned)) return List.of("break_door", "reinforcements");
        if (creature instanceof Vindicator) return List.of("break_door");
        if (creature instanceof Pig) return List.of("boost");
        if (creature instanceof Strider) return List.of("boost_fungus");
        if (creature instanceof Bat) return List.of("hang");
        if (creature instanceof PolarBear) return List.of("warn");
        if (creature instanceof Silverfish) return List.of("infest", "call_friends");
        // Interface checks come late so the creatures named above keep their own lists; any other
        // crossbow user gets the crossbow power.
        if (creature instanceof CrossbowAttackMob) return List.of("crossbow");
        if (creature instanceof Witch) return List.of("throw_potion", "drink_potion");
        if (creature instanceof WitherBoss) return List.of("wither_skull", "blue_skull", "wither_blast");
        if (creature instanceof SnowGolem) return List.of("snowball", "shear_pumpkin");
        if (creature instanceof Drowned) return List.of("trident");
        // Any remaining ranged mob fires its own ranged attack through shootAs; other vanilla
        // creatures then get an empty list, and modded ones a swoop or pounce.
        if (creature instanceof RangedAttackMob) return List.of("shoot");
        // Other vanilla creatures have no power.
        if (isMinecrafts(creature)) return List.of();

        // Modded creatures: swoop if they fly, pounce if they don't.
        return List.of(form != null && form.flies() ? "swoop" : "pounce");
    }

    /// The power's name as shown to the player.
    public static Component powerName(String power, Player player) {
        // The form's small state number from Morph, read here to name toggles.
        int look = Morph.lookOf(player);
        // Carrying a block, "carry" becomes putting that block down.
        if (power.equals("carry") && look != 0) return Component.m_237110_("power.wukong.put_down", Block.m_49803_(look).m_60734_().m_49954_());
        // Toggles are named for what pressing them will do, read from the look.
        String key = switch (power) {
            // Bit 0 (value 1) marks sitting for sit and sleeping for sleep, bit 1 (value 2) lying
            // down; the cat uses both, which is why restBits gives it 1 | 2.
            case "sit" -> (look & 1) != 0 ? "stand_up" : power;
            case "lie_down" -> (look & 2) != 0 ? "get_up" : power;
            case "sleep" -> (look & 1) != 0 ? "wake_up" : power;
            // Hang, nectar and cure count any non-zero look as the on state.
            case "hang" -> look != 0 ? "let_go" : power;
            case "nectar" -> look != 0 ? "honey" : power;
            case "cure" -> look != 0 ? "curing" : power;
            default -> power;
        };
        // Every key is looked up under the power.wukong. prefix, so an addon power needs its
        // translation under that prefix too.
        return Component.m_237115_("power.wukong." + key);
    }

    /// The look bits that mean the creature is resting.
    public static int restBits(@Nullable LivingEntity creature) {
        // Cat: bit 0 sitting, bit 1 lying. Each other form listed below rests on bit 0 alone, and
        // any unlisted form gets 0, so callers masking with it do nothing.
        if (creature instanceof Cat) return 1 | 2;
        if (creature instanceof Camel || creature instanceof Fox || creature instanceof Bat
                || creature instanceof Panda || creature instanceof Wolf || creature instanceof Parrot) return 1;
        return 0;
    }

    /// Powers that handle resting themselves.
    private static boolean restsOrRises(String power) {
        // These four toggles set or clear the rest bits themselves, so use must not get the
        // creature up before running them.
        return power.equals("sit") || power.equals("lie_down") || power.equals("sleep") || power.equals("hang");
    }

    /// Use the power. Returns its cooldown in ticks, or 0 when it could not be used.
    private static int run(String power, ServerPlayer player, LivingEntity creature, State state) {
        // Each case yields the cooldown in ticks: fixed powers always yield their number,
        // conditional ones yield 0 when their helper reports failure, and a few return their
        // helper's own number (ultimates, boosts, cure, dashes, pounce and jump).
        ServerLevel level = player.m_284548_();
        Vec3 look = player.m_20154_();
        return switch (power) {
            // Only lights the fuse: tick sets off the explosion after it runs down, with smoke
            // meanwhile, and the 100-tick cooldown outlasts the fuse.
            case "blast" -> { state.fuse = 30; sound(player, SoundEvents.f_11837_, 1.0F, 0.5F); yield 100; }
            case "teleport" -> teleport(player) ? 20 : 0;
            case "carry" -> carry(level, player) ? 10 : 0;
            case "fireball" -> {
                sound(player, SoundEvents.f_11924_, 1.0F, 1.0F);
                sound(player, SoundEvents.f_11923_, 1.0F, 1.0F);
                launch(level, player, new LargeFireball(level, player, look.f_82479_, look.f_82480_, look.f_82481_, 1), look);
                yield 20;
            }
            case "fireballs" -> {
                sound(player, SoundEvents.f_11705_, 1.0F, 1.0F);
                // Three small fireballs, each with every axis of its aim shifted by random noise
                // times 0.08, so they spread a little.
                for (int k = 0; k < 3; k++) {
                    double spread = 0.08;
                    SmallFireball ball = new SmallFireball(level, player, look.f_82479_ + player.m_217043_().m_188583_() * spread,
                            look.f_82480_ + player.m_217043_().m_188583_() * spread,
                            look.f_82481_ + player.m_217043_().m_188583_() * spread);
                    launch(level, player, ball, look);
                }
                yield 20;
            }
            case "dragon_fireball" -> {
                sound(player, SoundEvents.f_11896_, 2.0F, 1.0F);
                launch(level, player, new DragonFireball(level, player, look.f_82479_, look.f_82480_, look.f_82481_), look);
                yield 40;
            }
            case "dragon_breath" -> { dragonBreath(level, player, look); yield 200; }
            // Twenty ticks of forced motion: tick sets the player's motion to 1.5 along the
            // current look each tick.
            case "dragon_charge" -> { state.dragonCharge = 20; sound(player, SoundEvents.f_11893_, 5.0F, 0.8F); sound(player, SoundEvents.f_11894_, 3.0F, 1.0F); yield 100; }
            case "shulker_bullet" -> {
                // Needs a target within 24 blocks; target has already shown the no-target hint
                // when this yields 0.
                LivingEntity target = target(player, 24.0);
                if (target == null) yield 0;
                sound(player, SoundEvents.f_12417_, 2.0F, 1.0F);
                ShulkerBullet bullet = new ShulkerBullet(level, player, target, Direction.Axis.Y);
                bullet.m_6034_(player.m_20185_(), player.m_20188_(), player.m_20189_());
                level.m_7967_(bullet);
                // The shell opens to shoot.
                state.shellOpenUntil = level.m_46467_() + 40L;
                yield 30;
            }
            case "shulker_teleport" -> shulkerTeleport(level, player) ? 40 : 0;
            case "fangs" -> { fangs(level, player); sound(player, SoundEvents.f_11862_, 1.0F, 1.0F); yield 50; }
            case "fang_ring" -> { fangRing(level, player); sound(player, SoundEvents.f_11867_, 1.0F, 1.0F); sound(player, SoundEvents.f_11862_, 1.0F, 1.0F); yield 50; }
            case "vexes" -> summonVexes(level, player, state) ? 340 : 0;
            // The elder guardian form hits for 8, a plain guardian for 6.
            case "beam" -> beam(player, creature instanceof ElderGuardian ? 8.0F : 6.0F) ? 40 : 0;
            case "elder_curse" -> elderCurse(level, player) ? 600 : 0;
            case "sonic_boom" -> { sonicBoom(level, player, look); yield 60; }
            case "sniff" -> { sniff(level, player); yield 120; }
            // Only schedules the roar sound 25 ticks later; the roar has no other effect here.
            case "warden_roar" -> { state.roarIn = 25; yield 100; }
            // Roar reaches 4.5 blocks for 6 damage with a strong sideways throw (1.5) and little
            // lift (0.3); slam reaches 3.5 for 7 to 14 damage with a weak throw and a high lift
            // (0.7).
            case "roar" -> { shove(level, player, 4.5, 6.0F, 1.5, 0.3, SoundEvents.f_12363_); yield 60; }
            case "slam" -> { shove(level, player, 3.5, 7.0F + player.m_217043_().m_188503_(8), 0.4, 0.7, SoundEvents.f_12057_); yield 40; }
            case "repair" -> repair(player) ? 20 : 0;
            // Only shows a message, yet still costs the 100-tick cooldown.
            case "poppy" -> { player.m_5661_(Component.m_237115_("message.wukong.morph.poppy").m_130940_(ChatFormatting.GRAY), true); yield 100; }
            // The ultimates return ultimate's own cooldown, at least 20 ticks, or 0 when
            // ErlangEntity turns the move down.
            case "giant_spear_strike" -> ultimate(player, 0);
            case "heavenly_beams" -> ultimate(player, 1);
            case "supreme_bladestorm" -> ultimate(player, 2);
            case "red_lightning_finisher" -> ultimate(player, 3);
            case "eye_beam" -> { eyeBeam(level, player, look); yield 80; }
            case "erlang_lunge" -> erlangLunge(level, player, creature, state) ? 40 : 0;
            case "erlang_roar" -> { erlangRoar(level, player); yield 200; }
            // The glowing variant is chosen by the puppet's exact entity type, not by its class.
            case "ink" -> { ink(level, player, creature.m_6095_() == EntityType.f_147034_); yield 60; }
            case "puff_up" -> {
                // Every hittable thing within 3 blocks gets the effect for 120 ticks at amplifier
                // 1.
                for (LivingEntity near : around(player, 3.0)) {
                    near.m_147207_(new MobEffectInstance(MobEffects.f_19614_, 120, 1), player);
                }
                sound(player, SoundEvents.f_12291_, 1.0F, 1.0F);
                yield 80;
            }
            case "egg" -> {
                player.m_19998_(Items.f_42521_);
                sound(player, SoundEvents.f_11752_, 1.0F, (player.m_217043_().m_188501_() - player.m_217043_().m_188501_()) * 0.2F + 1.0F);
                yield 100;
            }
            case "eat_grass" -> { yield eatGrass(level, player) ? 60 : 0; }
            case "shear_wool" -> shearWool(player, creature) ? 20 : 0;
            case "dye" -> dye(player, creature) ? 10 : 0;
            case "shear_pumpkin" -> shearPumpkin(player) ? 20 : 0;
            // Cows and goats both fill a bucket and differ only in sound; fill shows the hint when
            // no empty bucket is held.
            case "milk" -> fill(player, Items.f_42446_, Items.f_42455_,
                    creature instanceof Goat ? SoundEvents.f_144168_ : SoundEvents.f_11833_, "message.wukong.morph.need_bucket") ? 20 : 0;
            case "stew" -> fill(player, Items.f_42399_, Items.f_42400_, SoundEvents.f_12073_, "message.wukong.morph.need_bowl") ? 20 : 0;
            // Always yields 0: shearing changes the form itself, so no cooldown or packet is
            // recorded for the slot.
            case "shear_mooshroom" -> { shearMooshroom(level, player, creature); yield 0; }
            case "gather" -> {
                // Moves every item entity within 16 blocks of the player's box to just above the
                // player's feet.
                for (ItemEntity item : level.m_45976_(ItemEntity.class, player.m_20191_().m_82400_(16.0))) {
                    item.m_6021_(player.m_20185_(), player.m_20186_() + 0.3, player.m_20189_());
                }
                sound(player, SoundEvents.f_215677_, 1.0F, 1.0F);
                yield 60;
            }
            // Only a frog puppet can use the tongue; any other creature yields 0.
            case "tongue" -> creature instanceof Frog frog && eatWithTongue(level, player, frog) ? 30 : 0;
            // A goat's long jump cools 600 ticks, a frog's 100.
            case "long_jump" -> longJump(player, state, creature instanceof Goat) ? (creature instanceof Goat ? 600 : 100) : 0;
            case "frogspawn" -> layFrogspawn(level, player) ? 1200 : 0;
            case "duplicate" -> duplicateAllay(level, player) ? 6000 : 0;
            // Starts the roll at tick 1; tick runs pandaRoll until it ends itself.
            case "roll" -> { state.roll = 1; yield 40; }
            case "eat_bamboo" -> { yield eatBamboo(player, state) ? 120 : 0; }
            // rest returns true both when lying down and when getting up, so each toggle costs 10
            // ticks either way.
            case "sit" -> { yield rest(player, creature, 1) ? 10 : 0; }
            case "lie_down" -> { yield rest(player, creature, 2) ? 10 : 0; }
            case "sleep" -> { yield rest(player, creature, 1) ? 10 : 0; }
            case "hang" -> { yield hang(level, player, creature, state) ? 10 : 0; }
            case "berries" -> { yield pickBerries(level, player, state) ? 20 : 0; }
            case "nectar" -> { yield nectar(level, player) ? 20 : 0; }
            // Bees are gathered from 48 blocks with no cry, zombified piglins from 35 with one.
            case "swarm" -> { yield callTheSwarm(level, player, Bee.class, 48.0, null) ? 100 : 0; }
            case "horde" -> { yield callTheSwarm(level, player, ZombifiedPiglin.class, 35.0, SoundEvents.f_12611_) ? 100 : 0; }
            // Three power names share one handler; feed picks foods, hints and sounds from the
            // creature.
            case "feed", "feed_llama", "feed_camel" -> { yield feed(level, player, creature) ? 10 : 0; }
            case "rear" -> {
                // Skeleton and zombie horses rear with no sound but still pay the 30-tick
                // cooldown.
                SoundEvent angry = creature instanceof Horse ? SoundEvents.f_11972_ : creature instanceof Donkey ? SoundEvents.f_11810_
                        : creature instanceof Mule ? SoundEvents.f_12077_ : null;
                if (angry != null) sound(player, angry, 1.0F, 1.0F);
                yield 30;
            }
            case "raid_carrots" -> { yield raidCarrots(level, player) ? 40 : 0; }
            // The carrot stick loses 7 durability per boost, the fungus stick 1; the cooldown is
            // the boost's own length.
            case "boost" -> boost(player, state, Items.f_42684_, 7);
            case "boost_fungus" -> boost(player, state, Items.f_42685_, 1);
            case "grace" -> { yield grace(level, player) ? 100 : 0; }
            case "warn" -> { sound(player, SoundEvents.f_12285_, 1.0F, 1.0F); yield 40; }
            case "scent" -> { sound(player, SoundEvents.f_271121_, 1.0F, 1.0F); yield 80; }
            case "infest" -> { yield infest(level, player) ? 20 : 0; }
            case "call_friends" -> { yield callFriends(level, player, state) ? 100 : 0; }
            case "reinforcements" -> { yield reinforcements(level, player, state) ? 400 : 0; }
            // The cooldown equals the cure's length, 3600 to 6000 ticks, or 0 when it can't start.
            case "cure" -> cure(player, state);
            case "dance" -> { sound(player, SoundEvents.f_12241_, 1.0F, 1.0F); yield 200; }
            case "play_dead" -> { playDead(level, player); yield 400; }
            case "invisibility" -> { player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 600, 0)); sound(player, SoundEvents.f_12586_, 1.0F, 1.0F); yield 600; }
            case "drink_milk" -> { player.curePotionEffects(new ItemStack(Items.f_42455_)); sound(player, SoundEvents.f_12585_, 1.0F, 1.0F); yield 200; }
            // The dig itself runs 40 ticks in tick and ends with a seed item.
            case "dig" -> { state.dig = 40; sound(player, SoundEvents.f_271438_, 1.0F, 1.0F); yield 400; }
            case "lay_eggs" -> { yield layEggs(level, player) ? 1200 : 0; }
            case "sneeze" -> { player.m_19998_(Items.f_42518_); sound(player, SoundEvents.f_12178_, 1.0F, 1.0F); yield 200; }
            // One of the imitation sounds, picked at random and played at pitch 1.7.
            case "imitate" -> { sound(player, IMITATIONS[player.m_217043_().m_188503_(IMITATIONS.length)], 1.0F, 1.7F); yield 40; }
            case "hiss" -> { hiss(level, player); yield 100; }
            case "pollinate" -> { yield pollinate(level, player) ? 200 : 0; }
            case "blindness" -> { yield blindnessSpell(player) ? 180 : 0; }
            case "mirror" -> { mirrorSpell(player); yield 340; }
            case "barter" -> { yield barter(level, player, creature) ? 40 : 0; }
            case "crossbow" -> { crossbow(level, player, look); yield 25; }
            // Spit cools 40 ticks and the other shots 20; both yield 0 if the puppet is no ranged
            // mob or its shot throws.
            case "spit" -> { yield creature instanceof RangedAttackMob ranged && shootAs(level, player, creature, ranged) ? 40 : 0; }
            case "throw_potion", "snowball", "trident", "wither_skull", "shoot" -> { yield creature instanceof RangedAttackMob ranged && shootAs(level, player, creature, ranged) ? 20 : 0; }
            case "drink_potion" -> { witchDrink(player, state); yield 60; }
            case "blue_skull" -> { blueSkull(level, player, look); yield 100; }
            // The charge itself runs down in `tick`.
            case "wither_blast" -> { state.charge = WITHER_CHARGE; yield 600; }
            // The sound follows the puppet's class, with MagmaCube tested before its parent Slime.
            case "jump" -> jump(player, state, creature instanceof MagmaCube ? SoundEvents.f_12111_
                    : creature instanceof Slime ? SoundEvents.f_12387_
                    : creature instanceof AbstractHorse ? SoundEvents.f_11979_ : SoundEvents.f_12354_);
            case "ram" -> dash(player, state, 1.4, SoundEvents.f_144167_);
            case "dash" -> dash(player, state, 1.6, SoundEvents.f_244538_);
            case "swoop" -> creature instanceof Phantom ? dash(player, state, 1.8, SoundEvents.f_12232_) : dash(player, state, 1.5, SoundEvents.f_12230_);
            case "charge" -> dash(player, state, 1.6, SoundEvents.f_12500_);
            case "rush" -> dash(player, state, 1.6, SoundEvents.f_12619_);
            case "leap" -> { yield leap(player, state) ? 30 : 0; }
            case "treasure" -> { yield findTreasure(level, player) ? 200 : 0; }
            // The fallback pounce in use plays the same default sound as the last choice here.
            case "pounce" -> pounce(player, state, creature instanceof Fox ? SoundEvents.f_11943_ : creature instanceof Spider ? SoundEvents.f_12432_ : SoundEvents.f_12317_);
            case "break_door" -> { yield breakDoor(level, player) ? 40 : 0; }
            // Anything the addons registered — see `MorphCompat`.
            default -> MorphCompat.use(power, player, creature);
        };
    }

    /// Starts a projectile just in front of the player's eyes.
    private static void launch(ServerLevel level, Player player, Projectile projectile, Vec3 look) {
        // Starts 0.8 of the player's width out along the look, but at least 1 block, from just
        // below eye height, so the projectile begins clear of the shooter: a form 2.5 wide starts
        // it 2 blocks out.
        double out = Math.max(1.0, player.m_20205_() * 0.8);
        projectile.m_6034_(player.m_20185_() + look.f_82479_ * out, player.m_20188_() - 0.1 + look.f_82480_ * out,
                player.m_20189_() + look.f_82481_ * out);
        level.m_7967_(projectile);
    }

    /// Fires the creature's own ranged attack, with the player as the shooter (see [#onJoin]).
    private static boolean shootAs(ServerLevel level, ServerPlayer player, LivingEntity creature, RangedAttackMob ranged) {
        // With nothing aimed at, the ranged attack is aimed at the level's mark armour stand
        // placed where the look ray ends, since the creature's attack needs a target.
        LivingEntity target = target(player, 32.0);
        if (target == null) target = mark(level, player);
        // Set right before the call so onJoin can recognise what this puppet spawns during it.
        shooting = creature;
        shooter = player;
        try {
            ranged.m_6504_(target, 1.0F);
            return true;
        } catch (RuntimeException e) {
            LOG.warn("Wukong: {} couldn't shoot", EntityType.m_20613_(creature.m_6095_()), e);
            return false;
        } finally {
            // Cleared in finally so an exception can't leave later spawns being handed to this
            // player.
            shooting = null;
            shooter = null;
        }
    }

    /// Hands what a puppet shoots, and the silverfish a call wakes, over to the player behind them.
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // While callFriends breaks infested blocks, each silverfish that joins is enlisted for the
        // calling player; nothing else is handled on that path.
        if (calling != null && event.getEntity() instanceof Silverfish friend) {
            enlist(calling, state(calling), friend);
            return;
        }
        if (shooting != null && shooter != null) {
            Entity entity = event.getEntity();
            // Only projectiles owned by the puppet now shooting change hands; an arrow's pickup
            // rule is saved before the owner change and put back after it.
            if (entity instanceof Projectile projectile && projectile.m_19749_() == shooting) {
                // Changing the owner would change who may pick the arrow up; keep it as it was.
                AbstractArrow.Pickup pickup = projectile instanceof AbstractArrow arrow ? arrow.f_36705_ : null;
                projectile.m_5602_(shooter);
                if (projectile instanceof AbstractArrow shotArrow && pickup != null) {
                    shotArrow.f_36705_ = pickup;
                }
            } else if (entity instanceof EvokerFangs fangs && fangs.m_19749_() == shooting) {
                // Evoker fangs made by the puppet get the player as owner as well.
                fangs.m_36938_(shooter);
            } else if (entity instanceof AreaEffectCloud cloud && cloud.m_19749_() == shooting) {
                // So does a lingering cloud the puppet's attack leaves behind.
                cloud.m_19718_(shooter);
            }
        }
    }

    /// A crossbow bolt that can't be picked up.
    private static void crossbow(ServerLevel level, Player player, Vec3 look) {
        // Built from an arrow stack with the player as shooter, so it needs no handover in onJoin,
        // and it can't be picked up.
        AbstractArrow arrow = ((ArrowItem) Items.f_42412_).m_6394_(level, new ItemStack(Items.f_42412_), player);
        arrow.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
        arrow.m_36793_(true);
        // Fired along the look at speed 3.15 with inaccuracy 1.0.
        arrow.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, 3.15F, 1.0F);
        level.m_7967_(arrow);
        sound(player, SoundEvents.f_11847_, 1.0F, 1.0F);
    }

    /// The enderman's teleport to where the player looks.
    private static boolean teleport(ServerPlayer player) {
        // Casts 32 blocks along the look against colliders, ignoring fluids.
        Level level = player.m_9236_();
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(32.0));
        BlockHitResult hit = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));

        // On a hit the goal is the block next to the struck face, on a miss the ray's end.
        Vec3 to = hit.m_6662_() == HitResult.Type.MISS ? end : Vec3.m_82539_(hit.m_82425_().m_121945_(hit.m_82434_()));
        Vec3 spot = null;
        // From the place you meant to go, down to somewhere you'd fit.
        for (int down = 0; down <= 8 && spot == null; down++) {
            // Steps down 0 to 8 blocks from the goal and moves the player's box there; a spot
            // counts when the box fits but would not fit half a block lower, meaning there is
            // ground just under it.
            Vec3 at = to.m_82492_(0.0, down, 0.0);
            AABB box = player.m_20191_().m_82383_(at.m_82546_(player.m_20182_()));
            // Room to stand, with ground right under it.
            if (level.m_45756_(player, box) && !level.m_45756_(player, box.m_82386_(0.0, -0.5, 0.0))) {
                spot = at;
            }
        }
        // No spot in the 9 steps: the power yields 0 and costs no cooldown.
        if (spot == null) return false;

        ServerLevel serverLevel = player.m_284548_();
        // Particles and sound at both ends: at the old place before moving and at the new one
        // after.
        serverLevel.m_8767_(ParticleTypes.f_123760_, player.m_20185_(), player.m_20227_(0.5), player.m_20189_(), 40, 0.3, 0.6, 0.3, 0.5);
        sound(player, SoundEvents.f_11852_, 1.0F, 1.0F);
        player.m_6021_(spot.f_82479_, spot.f_82480_, spot.f_82481_);
        player.m_183634_();
        serverLevel.m_8767_(ParticleTypes.f_123760_, spot.f_82479_, spot.f_82480_ + 1.0, spot.f_82481_, 40, 0.3, 0.6, 0.3, 0.5);
        sound(player, SoundEvents.f_11852_, 1.0F, 1.0F);
        return true;
    }

    /// A line of evoker fangs running the way the player faces.
    private static void fangs(ServerLevel level, Player player) {
        // The yaw in radians gives the forward step (-sin, cos); 16 fangs go out at 1.25, 2.5, up
        // to 20 blocks ahead, the i-th delayed by i ticks so the line ripples outward.
        float yaw = player.m_146908_() * 0.017453292F;
        double dx = -Mth.m_14031_(yaw), dz = Mth.m_14089_(yaw);
        for (int i = 0; i < 16; i++) {
            double reach = 1.25 * (i + 1);
            fang(level, player, player.m_20185_() + dx * reach, player.m_20189_() + dz * reach,
                    player.m_20186_() - 4.0, player.m_20186_() + 1.0, player.m_146908_() * 0.017453292F, i);
        }
    }

    /// A fang on the first solid ground between `maxY` and `minY`, or none.
    private static void fang(ServerLevel level, Player owner, double x, double z, double minY, double maxY, float yaw, int delay) {
        // Starts at maxY and walks down one block at a time until the block below has a sturdy top
        // face, giving up past floor(minY) - 1: with the player at y 64 it tries 65 down to 59.
        BlockPos pos = BlockPos.m_274561_(x, maxY, z);
        double top = 0.0;
        do {
            BlockPos below = pos.m_7495_();
            if (level.m_8055_(below).m_60783_(level, below, Direction.UP)) {
                // When the spot itself holds a block with a shape, the fang sits on that shape's
                // top, so it rises onto slabs and similar blocks.
                if (!level.m_46859_(pos)) {
                    VoxelShape shape = level.m_8055_(pos).m_60812_(level, pos);
                    if (!shape.m_83281_()) top = shape.m_83297_(Direction.Axis.Y);
                }
                // Spawned at the found height with the given yaw and delay, owned by the player.
                level.m_7967_(new EvokerFangs(level, x, pos.m_123342_() + top, z, yaw, delay, owner));
                return;
            }
            pos = pos.m_7495_();
        } while (pos.m_123342_() >= Mth.m_14107_(minY) - 1);
    }

    /// A guardian's beam at the target.
    private static boolean beam(ServerPlayer player, float damage) {
        // Needs a target within 16 blocks; the beam is drawn from just under the eyes to the
        // target's middle.
        LivingEntity target = target(player, 16.0);
        if (target == null) return false;
        DivineLightEntity.beam(player.m_9236_(), player.m_146892_().m_82492_(0.0, 0.2, 0.0),
                target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0),
                0xE4F0FF, 0.1F, 8);
        // Damage source built from the player as both cause and direct source.
        target.m_6469_(player.m_269291_().m_269104_(player, player), damage);
        sound(player, SoundEvents.f_12001_, 1.0F, 1.0F);
        return true;
    }

    /// The warden's sonic boom: a 16-block line that hits through everything.
    private static void sonicBoom(ServerLevel level, ServerPlayer player, Vec3 look) {
        // Particles at 1 to 15 blocks along the look from just below the eyes.
        Vec3 from = player.m_146892_().m_82492_(0.0, 0.3, 0.0);
        for (int i = 1; i <= 15; i++) {
            Vec3 at = from.m_82549_(look.m_82490_(i));
            level.m_8767_(ParticleTypes.f_235902_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        }
        sound(player, SoundEvents.f_215771_, 3.0F, 1.0F);

        // Candidates come from the box around the 16-block segment grown by 1.5, then are filtered
        // by the line test below.
        Vec3 to = from.m_82549_(look.m_82490_(16.0));
        for (LivingEntity target : level.m_6443_(LivingEntity.class,
                new AABB(from, to).m_82400_(1.5), e -> canHit(player, e))) {
            // Only what lies ahead and close to the line.
            Vec3 middle = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0);
            // along is the target middle's projection on the look; a negative value means behind
            // the player.
            double along = middle.m_82546_(from).m_82526_(look);
            // Skipped when behind, or when its middle lies further from the line than 1.5 plus
            // half its width: a mob 0.6 wide must be within 1.8 blocks.
            if (along < 0.0 || middle.m_82554_(from.m_82549_(look.m_82490_(along))) > 1.5 + target.m_20205_() * 0.5) continue;
            // Pushed only when the damage actually landed.
            if (target.m_6469_(level.m_269111_().m_269285_(player), 10.0F)) {
                // The push is scaled by one minus the target's value of the attribute read here,
                // so a value of 1 cancels it and 0.5 halves the 2.5 sideways and 0.5 upward push.
                double resist = 1.0 - target.m_21133_(Attributes.f_22278_);
                target.m_5997_(look.f_82479_ * 2.5 * resist, 0.5 * resist, look.f_82481_ * 2.5 * resist);
                target.f_19864_ = true;
            }
        }
    }

    /// Hurts and throws back everything around the player.
    private static void shove(ServerLevel level, ServerPlayer player, double reach, float damage, double back, double up, SoundEvent sound) {
        // Only targets actually hurt are pushed and lifted.
        for (LivingEntity target : around(player, reach)) {
            if (target.m_6469_(player.m_269291_().m_269075_(player), damage)) {
                Vec3 away = new Vec3(target.m_20185_() - player.m_20185_(), 0.0, target.m_20189_() - player.m_20189_());
                // A target at the player's exact x and z (squared length under 0.0001) has no
                // direction and gets no sideways push, only the lift.
                if (away.m_82556_() > 0.0001) {
                    away = away.m_82541_();
                    target.m_147240_(back, -away.f_82479_, -away.f_82481_);
                }
                target.m_20256_(target.m_20184_().m_82520_(0.0, up, 0.0));
                target.f_19864_ = true;
            }
        }
        // Twenty particles sent with a count of 0 and a direction per angle, 18 degrees apart, so
        // they fan out in a ring.
        for (int i = 0; i < 20; i++) {
            double angle = i * 6.2831855F / 20.0F;
            level.m_8767_(ParticleTypes.f_123759_, player.m_20185_(), player.m_20186_() + 0.2, player.m_20189_(),
                    0, Math.cos(angle), 0.0, Math.sin(angle), 0.3);
        }
        sound(player, sound, 1.5F, 1.0F);
    }

    /// One of Erlang's ultimates, at the target if there is one and at the ground the player aims at.
    private static int ultimate(ServerPlayer player, int move) {
        // The target is what Immobilize finds within 40 blocks, else the recent foe, and may stay
        // null.
        LivingEntity target = Immobilize.findTarget(player, 40.0);
        if (target == null) target = foe(player);
        // The aim point is then dropped onto the ground: a ray from half a block above it to 24
        // blocks below, so aiming into the air strikes the floor beneath, when there is one within
        // reach.
        Vec3 aim = MorphTools.aimPoint(player, 32.0);
        BlockHitResult ground = player.m_9236_().m_45547_(new ClipContext(aim.m_82520_(0.0, 0.5, 0.0), aim.m_82492_(0.0, 24.0, 0.0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (ground.m_6662_() != HitResult.Type.MISS) aim = ground.m_82450_();

        // A refused ultimate costs nothing; otherwise the configured cooldown applies, never below
        // 20 ticks.
        if (!ErlangEntity.ultimateFor(player, move, target, aim)) return 0;
        return Math.max(20, WukongConfig.ticks(WukongConfig.MORPH_ERLANG_ULTIMATE_COOLDOWN));
    }

    /// Whether the player is riding Erlang's stand-in through an ultimate.
    public static boolean inUltimate(Player player) {
        return player.m_20202_() instanceof ErlangEntity stand && stand.isStandIn();
    }

    /// No getting off the stand-in while it holds you.
    @SubscribeEvent
    public static void onDismount(EntityMountEvent event) {
        if (event.isDismounting() && !event.getEntityMounting().m_9236_().f_46443_
                && event.getEntityBeingMounted() instanceof ErlangEntity stand
                && stand.holds(event.getEntityMounting())) {
            event.setCanceled(true);
        }
    }

    /// Untouchable during an ultimate.
    @SubscribeEvent
    public static void onUltimateAttacked(LivingAttackEvent event) {
        // Damage carrying the tag tested here still passes; all other damage to a player
        // mid-ultimate is cancelled.
        if (event.getEntity() instanceof ServerPlayer player && inUltimate(player)
                && !event.getSource().m_269533_(DamageTypeTags.f_268738_)) {
            event.setCanceled(true);
        }
    }

    /// Logging out releases the stand-in.
    @SubscribeEvent
    public static void onLogOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // The same release reset does, so a player who logs out is not left held.
        if (event.getEntity().m_20202_() instanceof ErlangEntity stand && stand.isStandIn()) stand.release();
    }

    /// A burning beam from the eyes, up to the first wall.
    private static void eyeBeam(ServerLevel level, ServerPlayer player, Vec3 look) {
        // The beam starts a little above the eyes and runs 24 blocks or to the first collider
        // block.
        Vec3 from = player.m_146892_().m_82520_(0.0, 0.15, 0.0);
        BlockHitResult wall = level.m_45547_(new ClipContext(from, from.m_82549_(look.m_82490_(24.0)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        Vec3 to = wall.m_6662_() == HitResult.Type.MISS ? from.m_82549_(look.m_82490_(24.0)) : wall.m_82450_();
        DivineLightEntity.lance(level, from, to, 0xFFC23D, 0.5F, 16);
        // Each target's middle is projected onto the beam and clamped to its length, so one near
        // either end is measured to the nearest end point.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(from, to).m_82400_(1.0), e -> canHit(player, e))) {
            Vec3 middle = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0);
            double along = Mth.m_14008_(middle.m_82546_(from).m_82526_(look), 0.0, from.m_82554_(to));
            // Within 1 plus half its width of the beam, the target takes 18 damage and is set
            // burning with the value 4.
            if (middle.m_82554_(from.m_82549_(look.m_82490_(along))) < 1.0 + target.m_20205_() * 0.5) {
                target.m_6469_(player.m_269291_().m_269104_(player, player), 18.0F);
                target.m_20254_(4);
            }
        }
        sound(player, SoundEvents.f_11739_, 1.5F, 0.6F);
        sound(player, SoundEvents.f_11705_, 1.2F, 0.5F);
    }

    /// A flat lunge forward that hits whatever it runs through (see [#erlangLungeTick]).
    private static boolean erlangLunge(ServerLevel level, ServerPlayer player, LivingEntity creature, State state) {
        // Horizontal look only; looking straight up or down leaves no direction and the lunge
        // fails with no cooldown.
        Vec3 ahead = player.m_20154_().m_82542_(1.0, 0.0, 1.0);
        if (ahead.m_82556_() < 0.0001) return false;
        ahead = ahead.m_82541_();

        // 1.6 forward, plus 0.2 up when starting from the ground.
        player.m_20256_(ahead.m_82490_(1.6).m_82520_(0.0, player.m_20096_() ? 0.2 : 0.0, 0.0));
        player.f_19864_ = true;
        // Twelve ticks of contact checks in tick.
        state.lunge = 12;
        // 1.25x the form's melee damage.
        state.lungeDamage = (float) (creature.m_21133_(Attributes.f_22281_) * 1.25);
        // Cleared so every foe can be hit once in this new lunge.
        state.dashHit.clear();
        // Fall damage spared for 60 ticks.
        state.safeFallUntil = player.m_9236_().m_46467_() + 60L;
        sound(player, SoundEvents.f_12361_, 2.0F, 0.6F);
        sound(player, SoundEvents.f_12317_, 1.0F, 0.8F);
        return true;
    }

    /// Each tick of the lunge hits every foe touched, once each.
    private static void erlangLungeTick(ServerLevel level, ServerPlayer player, State state) {
        // Push direction is the player's current horizontal motion; with no motion a hit lands
        // without a push.
        Vec3 ahead = player.m_20184_().m_82542_(1.0, 0.0, 1.0);
        // The player's box grown by 0.8; add returns false for a UUID already hit, which skips the
        // damage, so each foe is hurt once per lunge.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(0.8), e -> canHit(player, e))) {
            if (state.dashHit.add(target.m_20148_()) && target.m_6469_(player.m_269291_().m_269075_(player), state.lungeDamage)) {
                player.m_21335_(target);
                if (ahead.m_82556_() > 0.0001) {
                    ahead = ahead.m_82541_();
                    target.m_147240_(1.5, -ahead.f_82479_, -ahead.f_82481_);
                }
            }
        }
        level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20227_(0.3), player.m_20189_(), 2, 0.2, 0.1, 0.2, 0.0);
    }

    /// Throws back and hurts everything within six blocks.
    private static void erlangRoar(ServerLevel level, ServerPlayer player) {
        // Every hittable thing within 6 blocks is pushed away with strength 2 along its
        // unnormalised offset, then hurt for 6.
        for (LivingEntity target : around(player, 6.0)) {
            Vec3 away = target.m_20182_().m_82546_(player.m_20182_());
            target.m_147240_(2.0, -away.f_82479_, -away.f_82481_);
            target.m_6469_(player.m_269291_().m_269075_(player), 6.0F);
        }
        // Thirty-two particles on a ring of radius 3 near the player's feet.
        for (int i = 0; i < 32; i++) {
            double angle = i * 6.2831855F / 32.0F;
            level.m_8767_(ParticleTypes.f_175828_, player.m_20185_() + Math.cos(angle) * 3.0, player.m_20227_(0.2),
                    player.m_20189_() + Math.sin(angle) * 3.0, 1, 0.0, 0.0, 0.0, 0.0);
        }
        sound(player, SoundEvents.f_11894_, 3.0F, 1.3F);
    }

    /// A cloud of ink, and a push backwards.
    private static void ink(ServerLevel level, ServerPlayer player, boolean glow) {
        // The glow squid form swaps the particles and sound.
        level.m_8767_(glow ? ParticleTypes.f_175826_ : ParticleTypes.f_123765_,
                player.m_20185_(), player.m_20227_(0.5), player.m_20189_(), 60, 0.6, 0.6, 0.6, 0.1);
        sound(player, glow ? SoundEvents.f_144162_ : SoundEvents.f_12441_, 1.0F, 1.0F);
        // Thrown back from where you look, harder in water.
        Vec3 away = player.m_20154_().m_82490_(player.m_20069_() ? -1.2 : -0.5);
        // Replaces the current motion with a push backwards along the look, 1.2 in water and 0.5
        // out of it.
        player.m_20256_(away);
        player.f_19864_ = true;
    }

    /// Fills an empty container held in either hand.
    private static boolean fill(ServerPlayer player, Item empty, Item full, SoundEvent sound, String hint) {
        // Either hand may hold the empty container.
        InteractionHand hand = handHolding(player, empty);
        if (hand == null) {
            player.m_5661_(Component.m_237115_(hint).m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        // The hand's stack is replaced with what ItemUtils returns for one filled item.
        player.m_21008_(hand, ItemUtils.m_41817_(player.m_21120_(hand), player, new ItemStack(full), false));
        sound(player, sound, 1.0F, 1.0F);
        return true;
    }

    /// Whether the sheep has been shorn: bit 0 of the look.
    public static boolean isShorn(int look) {
        // Bit 0 set means shorn; the dye colour lives in the bits above.
        return (look & 1) != 0;
    }

    /// The dye the wool was given, stored above bit 0 of the look, or null.
    @Nullable
    public static DyeColor dyedColour(int look) {
        // The stored value is colour id plus one, so 0 means undyed: look 0 or 1 gives null, look
        // 5 gives (5 >> 1) - 1 = 1.
        int colour = (look >> 1) - 1;
        return colour < 0 ? null : DyeColor.m_41053_(colour);
    }

    /**
     * The dyed colour first, then the sheep puppet's own colour, then white for a puppet that is
     * not a sheep.
     */
    private static DyeColor woolColour(ServerPlayer player, LivingEntity creature) {
        DyeColor dyed = dyedColour(Morph.lookOf(player));
        return dyed != null ? dyed : creature instanceof Sheep sheep ? sheep.m_29874_() : DyeColor.WHITE;
    }

    /// Shears your own wool off.
    private static boolean shearWool(ServerPlayer player, LivingEntity creature) {
        if (isShorn(Morph.lookOf(player))) {
            player.m_5661_(Component.m_237115_("message.wukong.morph.no_wool").m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        InteractionHand hand = handHolding(player, Items.f_42574_);
        if (hand == null) {
            player.m_5661_(Component.m_237115_("message.wukong.morph.need_shears").m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        DyeColor color = woolColour(player, creature);
        // The wool item is found by building its registry name from the colour's name plus _wool.
        Item wool = BuiltInRegistries.f_257033_.m_7745_(ResourceLocation.fromNamespaceAndPath("minecraft", color.m_41065_() + "_wool"));
        // Drops 1 to 3 wool items, each nudged a little at random.
        int count = 1 + player.m_217043_().m_188503_(3);
        for (int i = 0; i < count; i++) {
            ItemEntity item = player.m_20000_(wool, 1);
            if (item != null) {
                item.m_20256_(item.m_20184_().m_82520_(
                        (player.m_217043_().m_188501_() - player.m_217043_().m_188501_()) * 0.1F,
                        player.m_217043_().m_188501_() * 0.05F,
                        (player.m_217043_().m_188501_() - player.m_217043_().m_188501_()) * 0.1F));
            }
        }
        // One durability off the shears, with a break callback for that hand.
        player.m_21120_(hand).m_41622_(1, player, p -> p.m_21190_(hand));
        sound(player, SoundEvents.f_12344_, 1.0F, 1.0F);
        player.m_9236_().m_220400_(player, GameEvent.f_157781_, player.m_20182_());
        // Sets bit 0 only, keeping the dye bits, so wool that grows back keeps its colour.
        Morph.setLook(player, Morph.lookOf(player) | 1);
        return true;
    }

    /// Dyes your own wool with a dye held in either hand.
    private static boolean dye(ServerPlayer player, LivingEntity creature) {
        InteractionHand hand = null;
        // The first hand holding any dye, main hand checked first.
        for (InteractionHand each : InteractionHand.values()) {
            if (player.m_21120_(each).m_41720_() instanceof DyeItem) {
                hand = each;
                break;
            }
        }
        if (hand == null) {
            player.m_5661_(Component.m_237115_("message.wukong.morph.need_dye").m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        int look = Morph.lookOf(player);
        DyeColor colour = ((DyeItem) player.m_21120_(hand).m_41720_()).m_41089_();
        // The dye is only used up once the wool is present and a different colour.
        if (isShorn(look)) {
            player.m_5661_(Component.m_237115_("message.wukong.morph.no_wool").m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        if (colour == woolColour(player, creature)) {
            player.m_5661_(Component.m_237115_("message.wukong.morph.same_colour").m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        if (!player.m_150110_().f_35937_) player.m_21120_(hand).m_41774_(1);
        sound(player, SoundEvents.f_144133_, 1.0F, 1.0F);
        // Keeps bit 0 and stores colour id + 1 above it: colour id 3 on a shorn sheep gives 1 | (4
        // << 1) = 9.
        Morph.setLook(player, (look & 1) | ((colour.m_41060_() + 1) << 1));
        return true;
    }

    /// Shears the snow golem's pumpkin off.
    private static boolean shearPumpkin(ServerPlayer player) {
        // Any non-zero look means the pumpkin is already off.
        if (Morph.lookOf(player) != 0) {
            player.m_5661_(Component.m_237115_("message.wukong.morph.no_pumpkin").m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        InteractionHand hand = handHolding(player, Items.f_42574_);
        if (hand == null) {
            player.m_5661_(Component.m_237115_("message.wukong.morph.need_shears").m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        sound(player, SoundEvents.f_12480_, 1.0F, 1.0F);
        // The pumpkin item drops 1.7 blocks up.
        player.m_5552_(new ItemStack(Items.f_42047_), 1.7F);
        player.m_21120_(hand).m_41622_(1, player, p -> p.m_21190_(hand));
        player.m_9236_().m_220400_(player, GameEvent.f_157781_, player.m_20182_());
        // Look 1 is the snow golem's no-pumpkin state.
        Morph.setLook(player, 1);
        return true;
    }

    /// Shearing turns a mooshroom back into a cow and drops its mushrooms.
    private static void shearMooshroom(ServerLevel level, ServerPlayer player, LivingEntity creature) {
        InteractionHand hand = handHolding(player, Items.f_42574_);
        if (hand == null) {
            player.m_5661_(Component.m_237115_("message.wukong.morph.need_shears").m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        // The mushroom block comes from the mooshroom puppet's variant, with a fixed block for any
        // other puppet.
        Block mushroom = creature instanceof MushroomCow cow ? cow.m_28554_().m_28969_().m_60734_() : Blocks.f_50073_;
        // The form change must succeed before any mushroom drops or the shears wear.
        if (!Morph.become(player, EntityType.f_20557_)) return;
        level.m_8767_(ParticleTypes.f_123813_, player.m_20185_(), player.m_20227_(0.5), player.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
        sound(player, SoundEvents.f_12075_, 1.0F, 1.0F);
        for (int i = 0; i < 5; i++) {
            // Five separate mushroom items at mid height.
            level.m_7967_(new ItemEntity(level, player.m_20185_(), player.m_20227_(1.0), player.m_20189_(), new ItemStack(mushroom)));
        }
        player.m_21120_(hand).m_41622_(1, player, p -> p.m_21190_(hand));
    }

    /**
     * Main hand first; null when neither hand holds the item, which callers turn into a hint.
     */
    @Nullable
    private static InteractionHand handHolding(Player player, Item item) {
        for (InteractionHand hand : InteractionHand.values()) {
            if (player.m_21120_(hand).m_150930_(item)) return hand;
        }
        return null;
    }

    /// Pick up the block you are looking at, or put down the one you are carrying.
    private static boolean carry(ServerLevel level, ServerPlayer player) {
        // Needs the same game rule that griefing tests, with its own message.
        if (!level.m_46469_().m_46207_(GameRules.f_46132_)) {
            player.m_5661_(Component.m_237115_("message.wukong.morph.no_griefing").m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        Vec3 eye = player.m_146892_();
        // Reach 4.5 against outline shapes, fluids ignored.
        BlockHitResult hit = level.m_45547_(new ClipContext(eye, eye.m_82549_(player.m_20154_().m_82490_(4.5)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        int carried = Morph.lookOf(player);
        if (hit.m_6662_() == HitResult.Type.MISS) {
            player.m_5661_(Component.m_237115_(
                    carried == 0 ? "message.wukong.morph.cant_carry" : "message.wukong.morph.cant_put_down").m_130940_(ChatFormatting.GRAY), true);
            return false;
        }

        if (carried == 0) {
            // Only what an enderman may hold.
            BlockPos pos = hit.m_82425_();
            // The block must carry the tag tested here and the player must be allowed to edit at
            // that spot.
            BlockState block = level.m_8055_(pos);
            if (!block.m_204336_(BlockTags.f_13046_) || !level.m_7966_(player, pos)) {
                player.m_5661_(Component.m_237115_("message.wukong.morph.cant_carry").m_130940_(ChatFormatting.GRAY), true);
                return false;
            }
            // The block is removed, a game event is raised, and the look stores a number made from
            // its block's default state, so properties such as facing are not kept.
            level.m_7471_(pos, false);
            level.m_220407_(GameEvent.f_157794_, pos, GameEvent.Context.m_223719_(player, block));
            Morph.setLook(player, Block.m_49956_(block.m_60734_().m_49966_()));
            return true;
        }

        // Putting down: the struck block itself when it passes the replace test repeated below,
        // else its neighbour on the struck face.
        BlockPos pos = level.m_8055_(hit.m_82425_()).m_247087_() ? hit.m_82425_() : hit.m_82425_().m_121945_(hit.m_82434_());
        // The carried state is adjusted to the spot before the checks below.
        BlockState block = Block.m_49931_(Block.m_49803_(carried), level, pos);
        // Any failing check gives the cant_put_down hint and no cooldown.
        if (!level.m_8055_(pos).m_247087_() || !block.m_60710_(level, pos)
                || !level.m_45752_(block, pos, CollisionContext.m_82749_()) || !level.m_7966_(player, pos)) {
            player.m_5661_(Component.m_237115_("message.wukong.morph.cant_put_down").m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        level.m_7731_(pos, block, 3);
        level.m_220407_(GameEvent.f_157797_, pos, GameEvent.Context.m_223719_(player, block));
        // Cleared so the next press picks a block up again.
        Morph.setLook(player, 0);
        return true;
    }

    /// The dragon's breath: a lingering cloud on the ground ahead.
    private static void dragonBreath(ServerLevel level, ServerPlayer player, Vec3 look) {
        // Always level, ahead of the player.
        Vec3 ahead = look.m_82542_(1.0, 0.0, 1.0);
        // Looking straight up or down leaves no horizontal look, so the direction is taken from
        // the yaw.
        ahead = ahead.m_82556_() < 0.0001 ? new Vec3(-Mth.m_14031_(player.m_146908_() * 0.017453292F), 0.0,
                Mth.m_14089_(player.m_146908_() * 0.017453292F)) : ahead.m_82541_();
        // The cloud centre goes 5.5 blocks plus half the form's width ahead.
        double reach = 5.5 + player.m_20205_() * 0.5;
        double x = player.m_20185_() + ahead.f_82479_ * reach;
        double z = player.m_20189_() + ahead.f_82481_ * reach;
        // On the ground in front of you, wherever that is.
        BlockPos.MutableBlockPos pos = BlockPos.m_274561_(x, player.m_20186_(), z).m_122032_();
        // Drops through up to 32 empty blocks below the spot.
        for (int down = 0; down < 32 && level.m_46859_(pos); down++) pos.m_122173_(Direction.DOWN);
        // Still empty after the search: the cloud stays at the player's height; otherwise it sits
        // on top of the block found.
        double y = level.m_46859_(pos) ? player.m_20186_() : pos.m_123342_() + 1.0;

        AreaEffectCloud cloud = new AreaEffectCloud(level, x, y, z);
        // Owned by the player, radius 5, 200 ticks long, carrying one effect.
        cloud.m_19718_(player);
        cloud.m_19712_(5.0F);
        cloud.m_19734_(200);
        cloud.m_19724_(ParticleTypes.f_123799_);
        cloud.m_19716_(new MobEffectInstance(MobEffects.f_19602_));
        level.m_7967_(cloud);

        // A trail of breath from the mouth to the cloud.
        Vec3 from = player.m_146892_();
        // The trail ends half a block above the cloud.
        Vec3 to = new Vec3(x, y + 0.5, z);
        // Eight puffs at eighths of the way from the eyes to the cloud.
        for (int i = 1; i <= 8; i++) {
            Vec3 at = from.m_165921_(to, i / 8.0);
            level.m_8767_(ParticleTypes.f_123799_, at.f_82479_, at.f_82480_, at.f_82481_, 6, 0.3, 0.3, 0.3, 0.01);
        }
        sound(player, SoundEvents.f_11894_, 2.5F, 0.8F + player.m_217043_().m_188501_() * 0.3F);
    }

    /// A shulker's random hop to somewhere within eight blocks.
    private static boolean shulkerTeleport(ServerLevel level, ServerPlayer player) {
        BlockPos from = player.m_20183_();
        for (int i = 0; i < 32; i++) {
            // Up to 32 random offsets inside the 17 × 17 × 17 cube around the player's block.
            BlockPos to = from.m_7918_(Mth.m_216287_(player.m_217043_(), -8, 8),
                    Mth.m_216287_(player.m_217043_(), -8, 8),
                    Mth.m_216287_(player.m_217043_(), -8, 8));
            Vec3 at = Vec3.m_82539_(to);
            // A spot counts when its squared distance is over 4 (more than 2 blocks off), it is
            // above the level's bottom and inside the border, and the box fits with ground half a
            // block below and no liquid inside.
            AABB box = player.m_20191_().m_82383_(at.m_82546_(player.m_20182_()));
            // Dry room to stand, on ground, inside the border and not right next to where you were.
            if (to.m_123331_(from) > 4.0 && to.m_123342_() > level.m_141937_()
                    && level.m_6857_().m_61937_(to)
                    && level.m_45756_(player, box)
                    && !level.m_45756_(player, box.m_82386_(0.0, -0.5, 0.0))
                    && !level.m_46855_(box)) {
                player.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
                player.m_183634_();
                level.m_220407_(GameEvent.f_238175_, to, GameEvent.Context.m_223717_(player));
                sound(player, SoundEvents.f_12418_, 1.0F, 1.0F);
                return true;
            }
        }
        // All 32 tries failed, so no cooldown is set.
        player.m_5661_(Component.m_237115_("message.wukong.morph.nowhere_to_go").m_130940_(ChatFormatting.GRAY), true);
        return false;
    }

    /// Evoker fangs in two rings around the player.
    private static void fangRing(ServerLevel level, Player player) {
        Vec3 look = player.m_20154_();
        // The look's angle in the horizontal plane; both rings start from it.
        float facing = (float) Mth.m_14136_(look.f_82481_, look.f_82479_);
        double minY = player.m_20186_() - 4.0, maxY = player.m_20186_() + 1.0;
        double out = player.m_20205_() * 0.5;
        // Five fangs 72 degrees apart at 1.5 blocks plus half the width, with no delay.
        for (int i = 0; i < 5; i++) {
            float angle = facing + i * 3.1415927F * 0.4F;
            fang(level, player, player.m_20185_() + Mth.m_14089_(angle) * (1.5 + out), player.m_20189_() + Mth.m_14031_(angle) * (1.5 + out), minY, maxY, angle, 0);
        }
        // Then eight fangs 45 degrees apart at 2.5 blocks plus half the width, turned by a further
        // 72 degrees and delayed 3 ticks.
        for (int i = 0; i < 8; i++) {
            float angle = facing + i * 3.1415927F * 2.0F / 8.0F + 1.2566371F;
            fang(level, player, player.m_20185_() + Mth.m_14089_(angle) * (2.5 + out), player.m_20189_() + Mth.m_14031_(angle) * (2.5 + out), minY, maxY, angle, 3);
        }
    }

    /// Three vexes at a time, up to eight alive.
    private static boolean summonVexes(ServerLevel level, ServerPlayer player, State state) {
        // Dead allies are pruned first; the limit counts live vexes only and is checked before the
        // three new ones are made.
        state.allies.removeIf(ally -> !ally.m_6084_());
        if (state.allies.stream().filter(ally -> ally instanceof Vex).count() >= 8) {
            player.m_5661_(Component.m_237115_("message.wukong.morph.enough_vexes").m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        for (int i = 0; i < 3; i++) {
            // Each vex appears up to 2 blocks off on x and z, one block up.
            BlockPos at = player.m_20183_().m_7918_(-2 + player.m_217043_().m_188503_(5), 1, -2 + player.m_217043_().m_188503_(5));
            Vex vex = EntityType.f_20491_.m_20615_(level);
            if (vex == null) continue;
            vex.m_20035_(at, 0.0F, 0.0F);
            vex.m_6518_(level, level.m_6436_(at), MobSpawnType.MOB_SUMMONED, null, null);
            // The summoner tag keeps canHit and onChangeTarget from turning the vex on the player
            // or their other summons.
            vex.getPersistentData().m_128362_(SUMMONER, player.m_20148_());
            vex.m_34033_(at);
            // Given a limited life of 20 × (30 to 119) ticks.
            vex.m_33987_(20 * (30 + player.m_217043_().m_188503_(90)));
            level.m_47205_(vex);
            level.m_220407_(GameEvent.f_157810_, at, GameEvent.Context.m_223717_(player));
            // Tracked as an ally so alliesFight steers it and reset shortens it.
            state.allies.add(vex);
        }
        sound(player, SoundEvents.f_11868_, 1.0F, 1.0F);
        sound(player, SoundEvents.f_11862_, 1.0F, 1.0F);
        return true;
    }

    /// Keeps the allies near and on the player's foe.
    private static void alliesFight(ServerPlayer player, State state) {
        // Dead allies and allies in another level are dropped every tick.
        state.allies.removeIf(ally -> !ally.m_6084_() || ally.m_9236_() != player.m_9236_());
        // Orders go out only on every tenth tick of the player's age.
        if (player.f_19797_ % 10 != 0) return;

        LivingEntity foe = foe(player);
        for (Mob ally : state.allies) {
            // Vexes are anchored two blocks above the player.
            if (ally instanceof Vex vex) vex.m_34033_(player.m_20183_().m_6630_(2));
            // A mob is retargeted only when the foe changed, and keeps its own target when there
            // is no foe.
            if (foe != null && ally.m_5448_() != foe) ally.m_6710_(foe);
        }
    }

    /// Whatever the player hit in the last 10 seconds within 32 blocks, else whatever last hit them.
    @Nullable
    static LivingEntity foe(ServerPlayer player) {
        // First the last thing the player hurt, if alive, hurt within the last 200 ticks (10
        // seconds), within 32 blocks (squared 1024) and still allowed by canHit.
        LivingEntity struck = player.m_21214_();
        if (struck != null && struck.m_6084_()
                && player.f_19797_ - player.m_21215_() < 200
                && struck.m_20280_(player) < 32.0 * 32.0
                && canHit(player, struck)) return struck;

        // Else the last thing that hurt the player, if alive and allowed; no time or distance
        // limit applies to it.
        LivingEntity striker = player.m_21188_();
        return striker != null && striker.m_6084_() && canHit(player, striker) ? striker : null;
    }

    /// The player who summoned this mob, if any.
    @Nullable
    private static UUID summonerOf(Entity entity) {
        // Only mobs carrying the key count; the tag holds the summoner's UUID.
        return entity instanceof Mob && entity.getPersistentData().m_128403_(SUMMONER)
                ? entity.getPersistentData().m_128342_(SUMMONER) : null;
    }

    /// Makes a mob fight for the player.
    static void enlist(ServerPlayer player, Mob ally) {
        enlist(player, state(player), ally);
    }

    /// Runs a shot with the player standing in as its shooter (see [#onJoin]).
    static void asShooter(ServerPlayer player, LivingEntity creature, Runnable shot) {
        // The same handover shootAs does, for callers that fire the shot themselves.
        shooting = creature;
        shooter = player;
        try {
            shot.run();
        } finally {
            shooting = null;
            shooter = null;
        }
    }

    /**
     * Tags the mob, tracks it and, when a foe exists, sets it on that foe at once instead of
     * waiting up to 10 ticks for alliesFight.
     */
    static void enlist(ServerPlayer player, State state, Mob ally) {
        ally.getPersistentData().m_128362_(SUMMONER, player.m_20148_());
        state.allies.add(ally);
        LivingEntity foe = foe(player);
        if (foe != null) ally.m_6710_(foe);
    }

    /// A summoned mob never turns on its summoner, the summoner's other mobs, or anyone the summoner may not hit.
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        // Applies only to mobs tagged with a summoner and to a real new target.
        UUID summoner = summonerOf(event.getEntity());
        LivingEntity target = event.getNewTarget();
        if (summoner == null || target == null) return;

        // Null when the summoner is not in this level, which leaves only the first two checks.
        Player player = event.getEntity().m_9236_().m_46003_(summoner);
        // Refused when the target is the summoner, another mob of the same summoner, or anything
        // canHit rules out for that summoner.
        if (target.m_20148_().equals(summoner) || summoner.equals(summonerOf(target))
                || player != null && !canHit(player, target)) {
            event.setCanceled(true);
        }
    }

    /// The warden's sniff: everything hittable nearby glows.
    private static void sniff(ServerLevel level, ServerPlayer player) {
        // Everything hittable within 24 blocks gets the effect for 200 ticks, with both display
        // flags off.
        for (LivingEntity near : level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(24.0), e -> canHit(player, e))) {
            near.m_147207_(new MobEffectInstance(MobEffects.f_19619_, 200, 0, false, false), player);
        }
        sound(player, SoundEvents.f_215770_, 5.0F, 1.0F);
    }

    /// An iron golem mends itself with an iron ingot.
    private static boolean repair(ServerPlayer player) {
        // Needs an iron ingot in either hand and missing health; it heals 25.
        InteractionHand hand = handHolding(player, Items.f_42416_);
        if (hand == null) {
            player.m_5661_(Component.m_237115_("message.wukong.morph.need_iron").m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        if (player.m_21223_() >= player.m_21233_()) {
            player.m_5661_(Component.m_237115_("message.wukong.morph.not_hurt").m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        player.m_5634_(25.0F);
        if (!player.m_150110_().f_35937_) player.m_21120_(hand).m_41774_(1);
        sound(player, SoundEvents.f_12009_, 1.0F, 1.0F + (player.m_217043_().m_188501_() - player.m_217043_().m_188501_()) * 0.2F);
        return true;
    }

    /// A dolphin shows the way to the nearest treasure structure.
    private static boolean findTreasure(ServerLevel level, ServerPlayer player) {
        if (!player.m_20069_()) {
            player.m_5661_(Component.m_237115_("message.wukong.morph.treasure_water").m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        // Searches for the nearest structure in the tag, with 50 as the search radius and false as
        // the last flag.
        BlockPos treasure = level.m_215011_(StructureTags.f_215883_, player.m_20183_(), 50, false);
        if (treasure == null) {
            player.m_5661_(Component.m_237115_("message.wukong.morph.no_treasure").m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        // Horizontal direction and whole-block distance to the structure's centre column; standing
        // right over it gives a zero vector, so the trail collapses onto the eyes.
        Vec3 way = new Vec3(treasure.m_123341_() + 0.5 - player.m_20185_(), 0.0, treasure.m_123343_() + 0.5 - player.m_20189_());
        int distance = (int) way.m_82553_();
        way = way.m_82556_() < 0.0001 ? Vec3.f_82478_ : way.m_82541_();

        // A trail only this player sees.
        Vec3 from = player.m_146892_();
        // Twelve markers one block apart, sent to this player only, with the force flag on.
        for (int i = 1; i <= 12; i++) {
            Vec3 at = from.m_82549_(way.m_82490_(i));
            level.m_8624_(player, ParticleTypes.f_123776_, true, at.f_82479_, at.f_82480_, at.f_82481_, 10, 0.15, 0.15, 0.15, 0.0);
        }
        level.m_8767_(ParticleTypes.f_123748_, player.m_20185_(), player.m_20227_(0.5), player.m_20189_(), 8, 0.6, 0.4, 0.6, 0.0);
        sound(player, SoundEvents.f_11806_, 1.0F, 1.0F);
        player.m_5661_(Component.m_237110_("message.wukong.morph.treasure", distance).m_130940_(ChatFormatting.AQUA), true);
        return true;
    }

    /// The potion a witch would drink in the player's situation.
    public static Potion witchPotion(Player player) {
        // Checked in order: in water without the first effect, then burning without the second,
        // then missing health; otherwise a default potion.
        if (player.m_204029_(FluidTags.f_13131_) && !player.m_21023_(MobEffects.f_19608_)) return Potions.f_43621_;
        if (player.m_6060_() && !player.m_21023_(MobEffects.f_19607_)) return Potions.f_43610_;
        if (player.m_21223_() < player.m_21233_()) return Potions.f_43623_;
        return Potions.f_43612_;
    }

    private static void witchDrink(ServerPlayer player, State state) {
        // The potion is picked now from the player's situation; drunk applies it 32 ticks later.
        state.drinking = witchPotion(player);
        state.drink = 32;
        sound(player, SoundEvents.f_12551_, 1.0F, 0.8F + player.m_217043_().m_188501_() * 0.4F);
    }

    private static void drunk(ServerPlayer player, Potion potion) {
        // Instant effects take hold once at full strength; the others are added as copies, so the
        // potion's own instances aren't shared.
        for (MobEffectInstance effect : potion.m_43488_()) {
            if (effect.m_19544_().m_8093_()) {
                effect.m_19544_().m_19461_(player, player, player, effect.m_19564_(), 1.0);
            } else {
                player.m_7292_(new MobEffectInstance(effect));
            }
        }
    }

    /// A blue wither skull.
    private static void blueSkull(ServerLevel level, ServerPlayer player, Vec3 look) {
        // Launched like the other shots, with the flag that makes it the blue kind.
        WitherSkull skull = new WitherSkull(level, player, look.f_82479_, look.f_82480_, look.f_82481_);
        skull.m_37629_(true);
        launch(level, player, skull, look);
        if (!player.m_20067_()) level.m_5898_(null, 1024, player.m_20183_(), 0);
    }

    /// The wither's charge heals while it builds, then blasts.
    private static void witherCharge(ServerLevel level, ServerPlayer player, State state) {
        // Heals 10 on every tenth tick while charging: over the 40-tick charge that is 4 heals, 40
        // health.
        if (player.f_19797_ % 10 == 0) player.m_5634_(10.0F);
        // The blast comes on the tick the charge reaches 0, size 7 at eye height with fire off.
        if (--state.charge == 0) {
            level.m_255391_(player, player.m_20185_(), player.m_20188_(), player.m_20189_(), 7.0F, false, Level.ExplosionInteraction.MOB);
            sound(player, SoundEvents.f_12563_, 4.0F, 1.0F);
        }
    }

    /// How forms fend off attacks.
    @SubscribeEvent
    public static void onAttacked(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        State state = STATES.get(player);
        DamageSource source = event.getSource();
        // A charging wither can't be hurt.
        if (state != null && state.charge > 0 && !source.m_269533_(DamageTypeTags.f_268738_)) {
            // While a wither charge runs, damage without the tag tested above is cancelled.
            event.setCanceled(true);
            return;
        }
        // The puppet is looked up, not moved, just to know the form's class.
        EntityType<?> type = Morph.formOf(player);
        LivingEntity creature = type == null ? null : puppet(player.m_284548_(), type);
        // An enderman dodges by teleporting.
        if (creature instanceof EnderMan && source.m_269533_(DamageTypeTags.f_268524_)) {
            // Damage carrying the tag tested above is cancelled and the player teleports away at
            // random.
            event.setCanceled(true);
            dodge(player);
        // A shut shulker shell stops arrows.
        } else if (creature instanceof Shulker && state != null && state.shellShut
                && source.m_7640_() instanceof AbstractArrow) {
            // Stops only arrows, and only while the shell is shut.
            event.setCanceled(true);
        // A guardian at rest pricks what strikes it.
        } else if (creature instanceof Guardian && state != null && !state.moving
                && source.m_7640_() instanceof LivingEntity striker
                && !source.m_269533_(DamageTypeTags.f_268640_) && !source.m_276093_(DamageTypes.f_268440_)) {
            // A still guardian returns 2 damage to a living striker, except for damage with the
            // tag and type checked above.
            striker.m_6469_(player.m_269291_().m_269374_(player), 2.0F);
        }
    }

    /// Being hurt gets a resting creature up.
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        // Skipped while the other morph damage handler is dealing its own damage, so that doesn't
        // get a resting form up.
        if (!(event.getEntity() instanceof ServerPlayer player) || MorphWeakness.hurting) return;
        EntityType<?> type = Morph.formOf(player);
        LivingEntity creature = type == null ? null : puppet(player.m_284548_(), type);
        if (creature != null && (Morph.lookOf(player) & restBits(creature)) != 0) {
            getUp(player, creature, state(player));
        }
    }

    /// A frog eats a small slime: a slime ball, or a froglight from a magma cube.
    private static boolean eatWithTongue(ServerLevel level, ServerPlayer player, Frog frog) {
        LivingEntity target = Immobilize.findTarget(player, 10.0);
        // Only the smallest slimes fit.
        if (target instanceof Slime slime && slime.m_33632_() == 1) {
            // The target within 10 blocks must be a slime of size 1.
            Vec3 at = slime.m_20182_();
            sound(player, SoundEvents.f_215697_, 1.5F, 1.0F);
            sound(player, SoundEvents.f_215692_, 1.0F, 1.0F);
            slime.m_146870_();
            if (slime instanceof MagmaCube) {
                // The froglight item depends on the frog puppet's variant, the third choice taking
                // any other.
                FrogVariant kind = frog.m_28554_();
                ItemStack light = new ItemStack(kind == FrogVariant.f_218186_ ? Items.f_220222_
                        : kind == FrogVariant.f_218187_ ? Items.f_220221_ : Items.f_220220_);
                level.m_7967_(new ItemEntity(level, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, light));
            } else {
                level.m_7967_(new ItemEntity(level, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, new ItemStack(Items.f_42518_)));
            }
            return true;
        }
        player.m_5661_(Component.m_237115_("message.wukong.morph.frog_food").m_130940_(ChatFormatting.GRAY), true);
        return false;
    }

    /// Turtle eggs, laid on sand.
    private static boolean layEggs(ServerLevel level, ServerPlayer player) {
        BlockPos at = player.m_20183_();
        // Needs an empty block at the feet that the turtle egg block's own check accepts.
        if (level.m_8055_(at).m_60795_() && TurtleEggBlock.m_57762_(level, at)) {
            // Places 1 to 4 eggs.
            level.m_7731_(at, Blocks.f_50578_.m_49966_().m_61124_(TurtleEggBlock.f_57754_, 1 + player.m_217043_().m_188503_(4)), 3);
            sound(player, SoundEvents.f_12486_, 0.3F, 0.9F + player.m_217043_().m_188501_() * 0.2F);
            return true;
        }
        player.m_5661_(Component.m_237115_("message.wukong.morph.need_sand").m_130940_(ChatFormatting.GRAY), true);
        return false;
    }

    /// Grows up to ten nearby crops by a stage.
    private static boolean pollinate(ServerLevel level, ServerPlayer player) {
        int grown = 0;
        // Scans an 11 × 6 × 11 box (x and z from -5 to 5, y from -3 to 2) in BlockPos order,
        // growing at most 10 crops.
        for (BlockPos pos : BlockPos.m_121940_(player.m_20183_().m_7918_(-5, -3, -5), player.m_20183_().m_7918_(5, 2, 5))) {
            BlockState crop = level.m_8055_(pos);
            if (!crop.m_204336_(BlockTags.f_13074_)) continue;
            // Only tagged blocks that accept bone meal now; crop blocks get exactly one age step,
            // others run their bone meal growth once.
            if (!(crop.m_60734_() instanceof BonemealableBlock growable) || !growable.m_7370_(level, pos, crop, false)) continue;
            if (crop.m_60734_() instanceof CropBlock plant) level.m_46597_(pos, plant.m_52289_(plant.m_52305_(crop) + 1));
            else growable.m_214148_(level, level.f_46441_, pos.m_7949_(), crop);
            level.m_46796_(2005, pos, 0);
            // Stops at ten crops grown.
            if (++grown >= 10) break;
        }
        if (grown == 0) {
            player.m_5661_(Component.m_237115_("message.wukong.morph.no_crops").m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        sound(player, SoundEvents.f_11693_, 1.0F, 1.0F);
        return true;
    }

    /// The illusioner blinds the target.
    private static boolean blindnessSpell(ServerPlayer player) {
        LivingEntity target = target(player, 24.0);
        if (target == null) return false;
        // The effect lasts 400 ticks.
        target.m_147207_(new MobEffectInstance(MobEffects.f_19610_, 400, 0), player);
        sound(player, SoundEvents.f_12053_, 1.0F, 1.0F);
        sound(player, SoundEvents.f_12049_, 1.0F, 1.0F);
        return true;
    }

    private static void mirrorSpell(ServerPlayer player) {
        // The player gets the effect for 1200 ticks.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 1200, 0));
        sound(player, SoundEvents.f_12054_, 1.0F, 1.0F);
        sound(player, SoundEvents.f_12052_, 1.0F, 1.0F);
        sound(player, SoundEvents.f_12049_, 1.0F, 1.0F);
    }

    /// The elder guardian's curse on other players within 50 blocks.
    private static boolean elderCurse(ServerLevel level, ServerPlayer player) {
        // Other players within 50 blocks that the player's check allows, leaving out two kinds
        // tested on each.
        List<ServerPlayer> cursed = level.m_8795_(p -> p != player
                && p.m_20280_(player) < 50.0 * 50.0 && player.m_7099_(p) && !p.m_7500_() && !p.m_5833_());
        if (cursed.isEmpty()) {
            player.m_5661_(Component.m_237115_("message.wukong.morph.no_one_to_curse").m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        for (ServerPlayer other : cursed) {
            // 6000 ticks at amplifier 2, plus a game event packet sent to each cursed client.
            other.m_147207_(new MobEffectInstance(MobEffects.f_19599_, 6000, 2), player);
            other.f_8906_.m_9829_(new ClientboundGameEventPacket(ClientboundGameEventPacket.f_132163_, 1.0F));
        }
        sound(player, SoundEvents.f_11880_, 1.0F, 1.0F);
        return true;
    }

    /// The warden darkens other players within 20 blocks, every six seconds.
    private static void wardenDarkness(ServerLevel level, ServerPlayer player) {
        // Every 120 ticks other players within 20 blocks get 260 ticks of the effect, which runs
        // past the next pulse so it doesn't lapse.
        if (player.f_19797_ % 120 != 0) return;
        for (ServerPlayer other : level.m_8795_(p -> p != player
                && p.m_20280_(player) < 20.0 * 20.0 && player.m_7099_(p) && !p.m_7500_())) {
            other.m_147207_(new MobEffectInstance(MobEffects.f_216964_, 260, 0, false, false), player);
        }
    }

    /// A piglin trades a gold ingot for a roll of its bartering loot.
    private static boolean barter(ServerLevel level, ServerPlayer player, LivingEntity piglin) {
        // One gold ingot per roll.
        InteractionHand hand = handHolding(player, Items.f_42417_);
        if (hand == null) {
            player.m_5661_(Component.m_237115_("message.wukong.morph.need_gold").m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        if (!player.m_150110_().f_35937_) player.m_21120_(hand).m_41774_(1);
        // The loot table is rolled with the piglin puppet as the entity, and every stack rolled is
        // given out at the player.
        LootTable table = level.m_7654_().m_278653_().m_278676_(BuiltInLootTables.f_78738_);
        for (ItemStack loot : table.m_287195_(new LootParams.Builder(level)
                .m_287286_(LootContextParams.f_81455_, piglin)
                .m_287235_(LootContextParamSets.f_81417_))) {
            player.m_19983_(loot);
        }
        sound(player, SoundEvents.f_12238_, 1.0F, 1.0F);
        return true;
    }

    /// A dolphin's leap out of the water.
    private static boolean leap(ServerPlayer player, State state) {
        // Only in water; then 0.9 forward and 1.0 up, with fall damage spared for 60 ticks.
        if (!player.m_20069_()) {
            player.m_5661_(Component.m_237115_("message.wukong.morph.need_water").m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        Vec3 ahead = player.m_20154_().m_82542_(1.0, 0.0, 1.0);
        ahead = ahead.m_82556_() < 0.0001 ? Vec3.f_82478_ : ahead.m_82541_();
        player.m_20256_(ahead.m_82490_(0.9).m_82520_(0.0, 1.0, 0.0));
        player.f_19864_ = true;
        state.safeFallUntil = player.m_9236_().m_46467_() + 60L;
        sound(player, SoundEvents.f_11805_, 1.0F, 1.0F);
        return true;
    }

    /// Breaks the door looked at, when mob griefing allows; otherwise only bangs on it.
    private static boolean breakDoor(ServerLevel level, ServerPlayer player) {
        Vec3 eye = player.m_146892_();
        BlockHitResult hit = level.m_45547_(new ClipContext(eye, eye.m_82549_(player.m_20154_().m_82490_(3.0)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        // Reach 3 against outline shapes; a miss or an untagged block gives the hint.
        BlockPos pos = hit.m_82425_();
        if (hit.m_6662_() == HitResult.Type.MISS || !level.m_8055_(pos).m_204336_(BlockTags.f_13095_)) {
            player.m_5661_(Component.m_237115_("message.wukong.morph.need_door").m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        // The first level event plays either way; the door is only broken, followed by two more
        // events, when the game rule allows.
        level.m_46796_(1019, pos, 0);
        if (level.m_46469_().m_46207_(GameRules.f_46132_)) {
            level.m_46953_(pos, false, player);
            level.m_46796_(1021, pos, 0);
            level.m_46796_(2001, pos, Block.m_49956_(level.m_8055_(pos)));
        }
        return true;
    }

    /// A grey hint in the action bar.
    static void hint(ServerPlayer player, String key, Object... args) {
        // Every hint key gets the message.wukong.morph. prefix.
        player.m_5661_(Component.m_237110_("message.wukong.morph." + key, args).m_130940_(ChatFormatting.GRAY), true);
    }

    /// Whether mob griefing is on; says so when it isn't.
    static boolean griefing(ServerLevel level, ServerPlayer player) {
        if (level.m_46469_().m_46207_(GameRules.f_46132_)) return true;
        hint(player, "no_griefing_any");
        return false;
    }

    /// The block the player is looking at, within reach.
    static BlockHitResult lookedAtBlock(Level level, Player player, double reach) {
        Vec3 eye = player.m_146892_();
        return level.m_45547_(new ClipContext(eye, eye.m_82549_(player.m_20154_().m_82490_(reach)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
    }

    /// A jukebox near the position, playing or (if `playing` is false) holding a record.
    @Nullable
    public static BlockPos jukeboxNear(Level level, Vec3 at, double radius, boolean playing) {
        // Walks every chunk the square of the radius touches and each block entity in it, skipping
        // chunks not loaded; the first match in chunk order wins, not the nearest.
        for (int cx = SectionPos.m_235865_(at.f_82479_ - radius); cx <= SectionPos.m_235865_(at.f_82479_ + radius); cx++) {
            for (int cz = SectionPos.m_235865_(at.f_82481_ - radius); cz <= SectionPos.m_235865_(at.f_82481_ + radius); cz++) {
                if (!level.m_7232_(cx, cz)) continue;
                for (BlockEntity entity : level.m_6325_(cx, cz).m_62954_().values()) {
                    if (!(entity instanceof JukeboxBlockEntity jukebox)) continue;
                    // Distance is tested against each jukebox's block position.
                    if (!entity.m_58899_().m_203195_(at, radius)) continue;
                    // With playing the jukebox entity is asked; otherwise the block state must
                    // have the property and it must be true.
                    if (playing ? !jukebox.m_272025_()
                            : !(entity.m_58900_().m_61138_(JukeboxBlock.f_54254_)
                                && entity.m_58900_().m_61143_(JukeboxBlock.f_54254_))) continue;
                    return entity.m_58899_();
                }
            }
        }
        return null;
    }

    /// A long jump from the ground, a goat's or a frog's.
    private static boolean longJump(ServerPlayer player, State state, boolean goat) {
        // Only from the ground.
        if (!player.m_20096_()) {
            hint(player, "need_ground");
            return false;
        }
        Vec3 ahead = player.m_20154_().m_82542_(1.0, 0.0, 1.0);
        ahead = ahead.m_82556_() < 0.0001 ? Vec3.f_82478_ : ahead.m_82541_();
        // A goat goes 0.5 forward and 0.75 up, a frog 0.53 and 0.5.
        player.m_20256_(ahead.m_82490_(goat ? 0.5 : 0.53).m_82520_(0.0, goat ? 0.75 : 0.5, 0.0));
        player.f_19864_ = true;
        // Setting 0 starts longJumpTick's counter, and fall damage is spared for 80 ticks.
        state.longJump = 0;
        state.goatJump = goat;
        state.safeFallUntil = player.m_9236_().m_46467_() + 80L;
        sound(player, goat ? SoundEvents.f_144167_ : SoundEvents.f_215695_, 1.0F, 1.0F);
        return true;
    }

    private static void longJumpTick(ServerPlayer player, State state) {
        // The first two ticks skip the ground test, since the player is still on the ground at
        // launch; after that landing, or 100 ticks, ends the jump.
        if ((++state.longJump > 2 && player.m_20096_()) || state.longJump > 100) {
            state.longJump = -1;
            // Landing stops the run.
            player.m_20256_(player.m_20184_().m_82542_(0.1, 1.0, 0.1));
            player.f_19864_ = true;
            sound(player, state.goatJump ? SoundEvents.f_144151_ : SoundEvents.f_215696_, 2.0F, 1.0F);
        }
    }

    /// Frogspawn on open water beside the block the player stands on.
    private static boolean layFrogspawn(ServerLevel level, ServerPlayer player) {
        BlockPos under = player.m_20183_().m_7495_();
        // Only while standing on ground and not in water.
        if (player.m_20096_() && !player.m_20069_()) {
            for (Direction side : Direction.Plane.HORIZONTAL) {
                BlockPos water = under.m_121945_(side);
                // The first horizontal neighbour of the block underfoot whose shape test passes,
                // holds water and has air above gets frogspawn on top.
                if (level.m_8055_(water).m_60812_(level, water).m_83263_(Direction.UP).m_83281_()
                        && level.m_6425_(water).m_192917_(Fluids.f_76193_)
                        && level.m_8055_(water.m_7494_()).m_60795_()) {
                    level.m_7731_(water.m_7494_(), Blocks.f_220862_.m_49966_(), 3);
                    level.m_220407_(GameEvent.f_157797_, water.m_7494_(), GameEvent.Context.m_223717_(player));
                    level.m_5594_(null, water.m_7494_(), SoundEvents.f_215694_, SoundSource.BLOCKS, 1.0F, 1.0F);
                    return true;
                }
            }
        }
        hint(player, "need_water_edge");
        return false;
    }

    /// An allay duplicates for a shard, while dancing near a playing jukebox.
    private static boolean duplicateAllay(ServerLevel level, ServerPlayer player) {
        // Needs an amethyst shard in either hand and a jukebox playing within 10 blocks.
        InteractionHand hand = handHolding(player, Items.f_151049_);
        if (hand == null) {
            hint(player, "need_shard");
            return false;
        }
        if (jukeboxNear(level, player.m_20182_(), 10.0, true) == null) {
            hint(player, "not_dancing");
            return false;
        }
        Allay allay = EntityType.f_217014_.m_20615_(level);
        if (allay == null) return false;
        // The new allay spawns at the player, facing their yaw.
        allay.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), 0.0F);
        allay.m_21530_();
        level.m_7967_(allay);
        if (!player.m_150110_().f_35937_) player.m_21120_(hand).m_41774_(1);
        level.m_8767_(ParticleTypes.f_123750_, player.m_20185_(), player.m_20227_(0.8), player.m_20189_(), 3, 0.3, 0.3, 0.3, 0.0);
        sound(player, SoundEvents.f_144243_, 2.0F, 1.0F);
        return true;
    }

    /// A panda munches a held bamboo for five seconds.
    private static boolean eatBamboo(ServerPlayer player, State state) {
        // Uses one bamboo and starts 100 ticks of munching with look bit 0 set; tick clears the
        // bit when munching ends.
        InteractionHand hand = handHolding(player, Items.f_41911_);
        if (hand == null) {
            hint(player, "need_bamboo");
            return false;
        }
        if (!player.m_150110_().f_35937_) player.m_21120_(hand).m_41774_(1);
        state.munching = 100;
        Morph.setLook(player, 1);
        return true;
    }

    /// Sit or lie down, or get up if already so.
    private static boolean rest(ServerPlayer player, LivingEntity creature, int bit) {
        int look = Morph.lookOf(player);
        // Pressing a toggle whose bit is already set gets up instead.
        if ((look & bit) != 0) {
            getUp(player, creature, state(player));
            return true;
        }
        if (!player.m_20096_()) {
            hint(player, "need_ground");
            return false;
        }
        // One resting pose at a time.
        Morph.setLook(player, (look & ~restBits(creature)) | bit);
        // Clears any other rest bit and sets this one: a lying cat (2) that sits becomes 1.
        if (creature instanceof Camel) sound(player, SoundEvents.f_244086_, 1.0F, 1.0F);
        return true;
    }

    /**
     * Clears only the form's rest bits, so other look bits such as a fox's berry (2) survive; it
     * also stops any munching.
     */
    private static void getUp(ServerPlayer player, LivingEntity creature, State state) {
        int look = Morph.lookOf(player);
        int rest = restBits(creature);
        if ((look & rest) == 0) return;
        Morph.setLook(player, look & ~rest);
        state.munching = 0;
        if (creature instanceof Camel) sound(player, SoundEvents.f_244044_, 1.0F, 1.0F);
        else if (creature instanceof Bat) player.m_9236_().m_5898_(null, 1025, player.m_20183_(), 0);
    }

    /// A bat hangs from the ceiling just above, or lets go.
    private static boolean hang(ServerLevel level, ServerPlayer player, LivingEntity creature, State state) {
        // Any look means hanging, so the press lets go.
        if (Morph.lookOf(player) != 0) {
            getUp(player, creature, state);
            return true;
        }
        // The ceiling may be up to a block above the head.
        for (int up = 0; up <= 1; up++) {
            // Tries the block just above the head, then one higher, moving the box so its top
            // meets that block's underside; it must fit there, shrunk by a hair.
            BlockPos ceiling = BlockPos.m_274561_(player.m_20185_(), player.m_20191_().f_82292_ + 0.05 + up, player.m_20189_());
            if (!level.m_8055_(ceiling).m_60796_(level, ceiling)) continue;
            double y = ceiling.m_123342_() - player.m_20206_();
            if (level.m_45756_(player, player.m_20191_().m_82386_(0.0, y - player.m_20186_(), 0.0).m_82406_(0.0001))) {
                player.m_6021_(player.m_20185_(), y, player.m_20189_());
                player.m_20256_(Vec3.f_82478_);
                // Flying keeps the player up there.
                if (player.m_150110_().f_35936_ && !player.m_150110_().f_35935_) {
                    // A player who may fly is switched to flying and the change is sent, which
                    // keeps them up there.
                    player.m_150110_().f_35935_ = true;
                    player.m_6885_();
                }
                Morph.setLook(player, 1);
                return true;
            }
            // The loop ends at the first solid block above, fitting or not; only an open block
            // just above the head lets it try one higher.
            break;
        }
        hint(player, "no_ceiling");
        return false;
    }

    /// Whether there is still a ceiling to hang from.
    private static boolean stillHangs(ServerLevel level, ServerPlayer player) {
        // Checks only the block just above the head; creatureWays asks every tick for a hanging
        // bat and gets it up when this fails.
        BlockPos ceiling = BlockPos.m_274561_(player.m_20185_(), player.m_20191_().f_82292_ + 0.05, player.m_20189_());
        return level.m_8055_(ceiling).m_60796_(level, ceiling);
    }

    /// A fox picks sweet berries or glow berries, keeping one in its mouth.
    private static boolean pickBerries(ServerLevel level, ServerPlayer player, State state) {
        // Needs the game rule; griefing shows its own hint otherwise.
        if (!griefing(level, player)) return false;
        BlockHitResult hit = lookedAtBlock(level, player, 4.5);
        BlockPos pos = hit.m_82425_();
        BlockState bush = level.m_8055_(pos);
        // A bush must be age 2 or more.
        if (hit.m_6662_() != HitResult.Type.MISS && bush.m_60713_(Blocks.f_50685_) && bush.m_61143_(SweetBerryBushBlock.f_57244_) >= 2) {
            int age = bush.m_61143_(SweetBerryBushBlock.f_57244_);
            // 1 or 2 berries, plus 1 at age 3: age 3 with a roll of 1 gives 3.
            int count = 1 + level.f_46441_.m_188503_(2) + (age == 3 ? 1 : 0);
            int look = Morph.lookOf(player);
            // One berry goes in the mouth, to be eaten later.
            if ((look & 2) == 0) {
                // When the mouth is empty one berry goes into it, so 3 picked drops 2.
                count--;
                state.berryEatIn = 560 + player.m_217043_().m_188503_(40);
                Morph.setLook(player, look | 2);
            }
            if (count > 0) Block.m_49840_(level, pos, new ItemStack(Items.f_42780_, count));
            sound(player, SoundEvents.f_12457_, 1.0F, 1.0F);
            // The bush goes back to age 1 either way.
            level.m_7731_(pos, bush.m_61124_(SweetBerryBushBlock.f_57244_, 1), 2);
            return true;
        }
        if (hit.m_6662_() != HitResult.Type.MISS && CaveVines.m_152951_(bush)) {
            // Cave vines are picked through CaveVines' own helper.
            CaveVines.m_269473_(player, bush, level, pos);
            return true;
        }
        hint(player, "no_berries");
        return false;
    }

    /// The fox eats the berry in its mouth.
    private static void eatBerry(ServerLevel level, ServerPlayer player) {
        // Clears bit 1 only, then feeds 2 hunger with 0.1 saturation.
        Morph.setLook(player, Morph.lookOf(player) & ~2);
        Vec3 mouth = player.m_146892_().m_82549_(player.m_20154_().m_82490_(0.4));
        level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42780_)),
                mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 6, 0.1, 0.1, 0.1, 0.05);
        sound(player, SoundEvents.f_11947_, 1.0F, 1.0F);
        player.m_36324_().m_38707_(2, 0.1F);
    }

    /// Gather nectar from a flower, then bring it to a beehive as honey.
    private static boolean nectar(ServerLevel level, ServerPlayer player) {
        BlockHitResult hit = lookedAtBlock(level, player, 4.5);
        boolean aimed = hit.m_6662_() != HitResult.Type.MISS;

        // Look 0 means no nectar yet: first a flower, aimed at or in the 3 × 3 × 3 box around the
        // feet.
        if (Morph.lookOf(player) == 0) {
            BlockPos flower = null;
            if (aimed && level.m_8055_(hit.m_82425_()).m_204336_(BlockTags.f_13041_)) flower = hit.m_82425_();
            else {
                for (BlockPos near : BlockPos.m_121940_(player.m_20183_().m_7918_(-1, -1, -1), player.m_20183_().m_7918_(1, 1, 1))) {
                    if (level.m_8055_(near).m_204336_(BlockTags.f_13041_)) {
                        flower = near.m_7949_();
                        break;
                    }
                }
            }
            if (flower == null) {
                hint(player, "no_flower");
                return false;
            }
            level.m_8767_(ParticleTypes.f_123782_, flower.m_123341_() + 0.5, flower.m_123342_() + 0.7, flower.m_123343_() + 0.5, 6, 0.25, 0.2, 0.25, 0.0);
            sound(player, SoundEvents.f_11693_, 1.0F, 1.0F);
            // Look 1 marks nectar carried; the next press brings it to a hive.
            Morph.setLook(player, 1);
            return true;
        }

        // Honey needs the hive looked at directly; the nearby search is only for flowers.
        BlockPos hive = aimed && level.m_8055_(hit.m_82425_()).m_204336_(BlockTags.f_13072_) ? hit.m_82425_() : null;
        if (hive == null) {
            hint(player, "no_hive");
            return false;
        }
        BlockState block = level.m_8055_(hive);
        // The honey level rises by 1, or by 2 on a 1 in 100 roll, capped at 5; at 5 the hive is
        // full.
        int honey = block.m_61143_(BeehiveBlock.f_49564_);
        if (honey >= 5) {
            hint(player, "hive_full");
            return false;
        }
        level.m_46597_(hive, block.m_61124_(BeehiveBlock.f_49564_, Math.min(5, honey + (level.f_46441_.m_188503_(100) == 0 ? 2 : 1))));
        level.m_5594_(null, hive, SoundEvents.f_11695_, SoundSource.BLOCKS, 1.0F, 1.0F);
        level.m_5594_(null, hive, SoundEvents.f_11698_, SoundSource.BLOCKS, 1.0F, 1.0F);
        Morph.setLook(player, 0);
        return true;
    }

    /// Sets idle creatures of a kind nearby on the player's target.
    private static <T extends Mob> boolean callTheSwarm(ServerLevel level, ServerPlayer player, Class<T> kind, double range, @Nullable SoundEvent cry) {
        // The target is what is aimed at within 32 blocks, else the foe.
        LivingEntity target = Immobilize.findTarget(player, 32.0);
        if (target == null) target = foe(player);
        if (target == null) {
            hint(player, "no_target");
            return false;
        }
        final LivingEntity foe = target;
        // Helpers come from a box range wide and 10 high; each must be alive, idle (no target),
        // not the target itself and not allied to it.
        List<T> friends = level.m_6443_(kind, AABB.m_82333_(player.m_20182_()).m_82377_(range, 10.0, range),
                friend -> friend != foe && friend.m_6084_() && friend.m_5448_() == null && !friend.m_7307_(foe));
        if (friends.isEmpty()) {
            hint(player, kind == Bee.class ? "no_bees" : "no_horde");
            return false;
        }
        for (T friend : friends) friend.m_6710_(foe);
        if (cry != null) sound(player, cry, 2.0F, 1.8F);
        return true;
    }

    /// How much a food heals the mount, or 0 if it doesn't eat it.
    private static float horseFood(LivingEntity creature, ItemStack food) {
        // A camel eats one food, a llama two, other mounts several, tested in order.
        if (creature instanceof Camel) return food.m_150930_(Items.f_41982_) ? 2.0F : 0.0F;
        if (creature instanceof Llama) {
            return food.m_150930_(Items.f_42405_) ? 2.0F
                    : food.m_150930_(Items.f_42129_) ? 10.0F : 0.0F;
        }
        return food.m_150930_(Items.f_42405_) ? 2.0F
                : food.m_150930_(Items.f_42501_) ? 1.0F
                : food.m_150930_(Items.f_42129_) ? 20.0F
                : food.m_150930_(Items.f_42410_) ? 3.0F
                : food.m_150930_(Items.f_42677_) ? 4.0F
                : food.m_150930_(Items.f_42436_) || food.m_150930_(Items.f_42437_) ? 10.0F : 0.0F;
    }

    private static boolean feed(ServerLevel level, ServerPlayer player, LivingEntity creature) {
        InteractionHand hand = null;
        float heal = 0.0F;
        // Main hand first; the first hand holding an edible food wins.
        for (InteractionHand each : InteractionHand.values()) {
            heal = horseFood(creature, player.m_21120_(each));
            if (heal > 0.0F) {
                hand = each;
                break;
            }
        }
        if (hand == null) {
            hint(player, creature instanceof Camel ? "need_cactus"
                    : creature instanceof Llama ? "need_llama_food" : "need_horse_food");
            return false;
        }
        // At full health nothing is eaten.
        if (player.m_21223_() >= player.m_21233_()) {
            hint(player, "not_hurt");
            return false;
        }
        player.m_5634_(heal);
        if (!player.m_150110_().f_35937_) player.m_21120_(hand).m_41774_(1);
        SoundEvent eat = creature instanceof Camel ? SoundEvents.f_243713_
                : creature instanceof Llama ? SoundEvents.f_12096_
                : creature instanceof Donkey ? SoundEvents.f_11813_
                : creature instanceof Mule ? SoundEvents.f_12080_ : SoundEvents.f_11976_;
        sound(player, eat, 1.0F, 1.0F + (player.m_217043_().m_188501_() - player.m_217043_().m_188501_()) * 0.2F);
        level.m_220400_(player, GameEvent.f_157806_, player.m_20182_());
        return true;
    }

    /// A rabbit nibbles a ripe carrot crop back a stage.
    private static boolean raidCarrots(ServerLevel level, ServerPlayer player) {
        if (!griefing(level, player)) return false;
        BlockHitResult hit = lookedAtBlock(level, player, 4.5);
        // The crop looked at first, then the one underfoot.
        for (BlockPos pos : (hit.m_6662_() != HitResult.Type.MISS
                ? List.of(hit.m_82425_(), player.m_20183_())
                : List.of(player.m_20183_()))) {
            // The looked-at crop first, then the one at the feet; it must pass the carrot block's
            // test and sit on the block type checked below.
            BlockState crop = level.m_8055_(pos);
            if (crop.m_60734_() instanceof CarrotBlock carrots && carrots.m_52307_(crop)
                    && level.m_8055_(pos.m_7495_()).m_60713_(Blocks.f_50093_)) {
                // The crop goes back one age and the player gets 3 food.
                level.m_7731_(pos, carrots.m_52289_(carrots.m_52305_(crop) - 1), 2);
                level.m_46796_(2001, pos, Block.m_49956_(crop));
                player.m_36324_().m_38707_(3, 0.6F);
                return true;
            }
        }
        hint(player, "no_carrots");
        return false;
    }

    /// The pig's or strider's boost from a held stick, which wears it down.
    private static int boost(ServerPlayer player, State state, Item stick, int cost) {
        InteractionHand hand = handHolding(player, stick);
        if (hand == null) {
            hint(player, stick == Items.f_42684_ ? "need_carrot_stick" : "need_fungus_stick");
            return 0;
        }
        // Boost length 140 to 980 ticks (140 plus 0 to 840).
        state.boostTotal = 140 + player.m_217043_().m_188503_(841);
        state.boostTime = 0;
        ItemStack held = player.m_21120_(hand);
        // Copied before the damage, since a used-up stick's data can't be read afterwards.
        CompoundTag tag = held.m_41783_() == null ? null : held.m_41783_().m_6426_();
        held.m_41622_(cost, player, p -> p.m_21190_(hand));
        // A used-up stick leaves a fishing rod, keeping the stick's other tags.
        if (held.m_41619_()) {
            // A used-up stick leaves a fishing rod carrying the old tags without Damage.
            ItemStack rod = new ItemStack(Items.f_42523_);
            if (tag != null) {
                tag.m_128473_("Damage");
                rod.m_41751_(tag);
            }
            player.m_21008_(hand, rod);
        }
        // The cooldown equals the boost length, so boosts can't overlap.
        return state.boostTotal;
    }

    private static void boostTick(ServerPlayer player, State state) {
        // Past the total the modifier is removed and boostTotal zeroed, so tick stops calling.
        if (++state.boostTime > state.boostTotal) {
            state.boostTotal = 0;
            modify(player, Attributes.f_22279_, BOOST, 0.0);
            return;
        }
        // The speed rises and falls over the boost, updated every fourth tick.
        if (state.boostTime % 4 == 1) {
            // Every fourth tick from 1 the multiplier is 1.15 × sin(π × time / total): 0 at the
            // start, 1.15 at halfway, near 0 at the end; with a total of 200, tick 101 gives about
            // 1.15.
            modify(player, Attributes.f_22279_, BOOST, 1.15 * Mth.m_14031_((float) state.boostTime / state.boostTotal * 3.1415927F));
        }
    }

    /// Dolphin's grace for other players swimming nearby.
    private static boolean grace(ServerLevel level, ServerPlayer player) {
        // Other swimming players within 10 blocks, leaving out one kind tested.
        List<ServerPlayer> swimmers = level.m_8795_(p -> p != player && p.m_6069_() && p.m_20280_(player) < 10.0 * 10.0 && !p.m_5833_());
        if (swimmers.isEmpty()) {
            hint(player, "no_swimmers");
            return false;
        }
        // The effect lasts 100 ticks.
        for (ServerPlayer other : swimmers) other.m_147207_(new MobEffectInstance(MobEffects.f_19593_, 100), player);
        sound(player, SoundEvents.f_11806_, 1.0F, 1.0F);
        return true;
    }

    /// A silverfish hides in the block looked at.
    private static boolean infest(ServerLevel level, ServerPlayer player) {
        if (!griefing(level, player)) return false;
        BlockHitResult hit = lookedAtBlock(level, player, 4.5);
        BlockPos pos = hit.m_82425_();
        BlockState host = level.m_8055_(pos);
        // The block looked at must be one InfestedBlock accepts and one the player may edit; it is
        // swapped for its infested form.
        if (hit.m_6662_() == HitResult.Type.MISS || !InfestedBlock.m_54195_(host) || !level.m_7966_(player, pos)) {
            hint(player, "cant_infest");
            return false;
        }
        level.m_7731_(pos, InfestedBlock.m_153430_(host), 3);
        Vec3 at = hit.m_82450_();
        level.m_8767_(ParticleTypes.f_123759_, at.f_82479_, at.f_82480_, at.f_82481_, 20, 0.3, 0.3, 0.3, 0.02);
        sound(player, SoundEvents.f_12419_, 1.0F, 1.0F);
        return true;
    }

    /// Wakes infested blocks nearby, nearest first, each time with an even chance of stopping.
    /// With mob griefing on they break and their silverfish join the player (see [#onJoin]);
    /// otherwise they just turn back into plain blocks.
    private static boolean callFriends(ServerLevel level, ServerPlayer player, State state) {
        BlockPos at = player.m_20183_();
        // Read once: with the rule the blocks break, without it they turn back into plain blocks.
        boolean griefing = level.m_46469_().m_46207_(GameRules.f_46132_);
        int found = 0;
        // Offsets run 0, 1, -1, 2, -2, ...
        search: for (int dy = 0; dy <= 5 && dy >= -5; dy = (dy <= 0 ? 1 : 0) - dy) {
            // The step (d <= 0 ? 1 : 0) - d gives 0, 1, -1, 2, -2 and ends once a bound is passed,
            // so y covers -5 to 5 and x and z -10 to 10, nearest first along each axis.
            for (int dx = 0; dx <= 10 && dx >= -10; dx = (dx <= 0 ? 1 : 0) - dx) {
                for (int dz = 0; dz <= 10 && dz >= -10; dz = (dz <= 0 ? 1 : 0) - dz) {
                    BlockPos pos = at.m_7918_(dx, dy, dz);
                    BlockState block = level.m_8055_(pos);
                    if (block.m_60734_() instanceof InfestedBlock infested) {
                        found++;
                        if (griefing) {
                            // calling is set only around this one break, so onJoin enlists the
                            // silverfish it spawns and nothing else.
                            calling = player;
                            try {
                                level.m_46953_(pos, true, player);
                            } finally {
                                calling = null;
                            }
                        } else level.m_7731_(pos, infested.m_153432_(block), 3);
                        // After each block a coin flip may end the whole search, so a call wakes
                        // two blocks on average when enough are near.
                        if (player.m_217043_().m_188499_()) break search;
                    }
                }
            }
        }
        if (found == 0) {
            hint(player, "no_infested");
            return false;
        }
        sound(player, SoundEvents.f_12421_, 1.0F, 1.0F);
        return true;
    }

    /// Calls a zombie to fight beside the player, up to four.
    private static boolean reinforcements(ServerLevel level, ServerPlayer player, State state) {
        // No zombies in peaceful; at most 4 live zombie allies.
        if (level.m_46791_() == Difficulty.PEACEFUL) {
            hint(player, "peaceful");
            return false;
        }
        state.allies.removeIf(ally -> !ally.m_6084_());
        if (state.allies.stream().filter(ally -> ally.m_6095_() == EntityType.f_20501_).count() >= 4) {
            hint(player, "enough_zombies");
            return false;
        }
        Zombie zombie = EntityType.f_20501_.m_20615_(level);
        if (zombie == null) return false;
        RandomSource random = player.m_217043_();
        // Up to 50 tries; each axis is 2 to 6 times -1, 0 or 1, so an offset is 0 or 2 to 6
        // blocks, and both zero is skipped.
        for (int i = 0; i < 50; i++) {
            int dx = Mth.m_216271_(random, 2, 6) * Mth.m_216271_(random, -1, 1);
            int dz = Mth.m_216271_(random, 2, 6) * Mth.m_216271_(random, -1, 1);
            if (dx == 0 && dz == 0) continue;
            BlockPos pos = player.m_20183_().m_7918_(dx, Mth.m_216271_(random, -1, 1), dz);
            // The spot must suit ground spawning, and the zombie's box must pass the level's
            // checks there and hold no liquid.
            if (!NaturalSpawner.m_47051_(SpawnPlacements.Type.ON_GROUND, level, pos, EntityType.f_20501_)) continue;
            zombie.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
            if (!level.m_45784_(zombie) || !level.m_45786_(zombie) || level.m_46855_(zombie.m_20191_())) continue;
            zombie.m_6518_(level, level.m_6436_(pos), MobSpawnType.REINFORCEMENT, null, null);
            level.m_47205_(zombie);
            // Enlisted so it fights the player's foe at once, then it plays its ambient sound.
            enlist(player, state, zombie);
            zombie.m_8032_();
            return true;
        }
        hint(player, "no_room_zombie");
        return false;
    }

    /// A zombie villager under weakness starts its cure with a golden apple.
    private static int cure(ServerPlayer player, State state) {
        // Already curing: yields 0.
        if (Morph.lookOf(player) != 0) return 0;
        InteractionHand hand = handHolding(player, Items.f_42436_);
        if (hand == null) {
            hint(player, "need_golden_apple");
            return 0;
        }
        if (!player.m_21023_(MobEffects.f_19613_)) {
            hint(player, "need_weakness");
            return 0;
        }
        if (!player.m_150110_().f_35937_) player.m_21120_(hand).m_41774_(1);
        // Cure length 3600 to 6000 ticks, stored in persistent data for cureTick and also applied
        // as an effect of the same length.
        int time = 3600 + player.m_217043_().m_188503_(2401);
        player.m_21195_(MobEffects.f_19613_);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, time, 0));
        player.getPersistentData().m_128405_(CURE, time);
        Morph.setLook(player, 1);
        sound(player, SoundEvents.f_12644_, 1.0F + player.m_217043_().m_188501_(), player.m_217043_().m_188501_() * 0.7F + 0.3F);
        return time;
    }

    /// Counts the cure down; iron bars and beds nearby speed it up. At the end the player becomes a villager.
    private static void cureTick(ServerLevel level, ServerPlayer player) {
        // No countdown left, or none started, clears the look.
        int left = player.getPersistentData().m_128451_(CURE);
        if (left <= 0) {
            Morph.setLook(player, 0);
            return;
        }
        int progress = 1;
        // On about 1 tick in 100 the 8 × 8 × 8 box (-4 to 3) is scanned.
        if (player.m_217043_().m_188501_() < 0.01F) {
            int helps = 0;
            for (BlockPos near : BlockPos.m_121940_(player.m_20183_().m_7918_(-4, -4, -4), player.m_20183_().m_7918_(3, 3, 3))) {
                BlockState block = level.m_8055_(near);
                if (block.m_60713_(Blocks.f_50183_) || block.m_60734_() instanceof BedBlock) {
                    // Up to 14 matching blocks each add 1 with a 30% chance: 10 blocks add 3 on
                    // average.
                    if (helps++ < 14 && player.m_217043_().m_188501_() < 0.3F) progress++;
                }
            }
        }
        left -= progress;
        if (left > 0) {
            player.getPersistentData().m_128405_(CURE, left);
            return;
        }
        BlockPos at = player.m_20183_();
        // On a successful change the effects are swapped; if the change fails the countdown is set
        // to 20 ticks and tried again.
        if (Morph.become(player, EntityType.f_20492_)) {
            player.m_21195_(MobEffects.f_19600_);
            player.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 200, 0));
            level.m_5898_(null, 1027, at, 0);
        } else {
            // Couldn't change; try again in a second.
            player.getPersistentData().m_128405_(CURE, 20);
        }
    }

    /// An enderman's random teleport away.
    private static void dodge(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        RandomSource random = player.m_217043_();
        for (int i = 0; i < 64; i++) {
            // Up to 64 tries at random points within 32 blocks sideways and 32 up or down.
            double x = player.m_20185_() + (random.m_188500_() - 0.5) * 64.0;
            double z = player.m_20189_() + (random.m_188500_() - 0.5) * 64.0;
            BlockPos.MutableBlockPos pos = BlockPos.m_274561_(x, player.m_20186_() + random.m_188503_(64) - 32.0, z).m_122032_();
            // Down to the first solid block.
            while (pos.m_123342_() > level.m_141937_() && !level.m_8055_(pos).m_280555_()) pos.m_122173_(Direction.DOWN);
            // After walking down to the first block passing the solid test, water there rejects
            // the spot.
            BlockState ground = level.m_8055_(pos);
            if (!ground.m_280555_() || ground.m_60819_().m_205070_(FluidTags.f_13131_)) continue;

            Vec3 from = player.m_20182_();
            // The teleport call makes the final fit check; on success the sound and event play at
            // both places.
            if (player.m_20984_(x, pos.m_123342_() + 1.0, z, true)) {
                level.m_214171_(GameEvent.f_238175_, from, GameEvent.Context.m_223717_(player));
                level.m_6263_(null, from.f_82479_, from.f_82480_, from.f_82481_, SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0F, 1.0F);
                sound(player, SoundEvents.f_11852_, 1.0F, 1.0F);
                player.m_183634_();
                return;
            }
        }
    }

    /// Whether the creature is a vanilla one.
    private static boolean isMinecrafts(LivingEntity creature) {
        // Decided by the registry key's namespace, so every unlisted vanilla creature gets an
        // empty power list.
        return "minecraft".equals(EntityType.m_20613_(creature.m_6095_()).m_135827_());
    }

    /// A sheep eats the grass it stands on, healing and growing its wool back.
    private static boolean eatGrass(ServerLevel level, ServerPlayer player) {
        BlockPos below = player.m_20183_().m_7495_();
        // Needs the grass block under the feet.
        if (!level.m_8055_(below).m_60713_(Blocks.f_50440_)) {
            player.m_5661_(Component.m_237115_("message.wukong.morph.no_grass").m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        // With the game rule the grass turns into the other block; without it the sheep still
        // heals and feeds.
        if (level.m_46469_().m_46207_(GameRules.f_46132_)) {
            level.m_46796_(2001, below, Block.m_49956_(Blocks.f_50440_.m_49966_()));
            level.m_7731_(below, Blocks.f_50493_.m_49966_(), 2);
        }
        // Heals 2 and feeds 2 hunger with 0.3 saturation.
        player.m_5634_(2.0F);
        player.m_36324_().m_38707_(2, 0.3F);
        // Eating grass grows the wool back.
        if (isShorn(Morph.lookOf(player))) Morph.setLook(player, Morph.lookOf(player) & ~1);
        sound(player, SoundEvents.f_12341_, 1.0F, 1.0F);
        sound(player, SoundEvents.f_11912_, 1.0F, 1.0F);
        return true;
    }

    /// An axolotl plays dead: it regenerates, and mobs hunting it lose interest.
    private static void playDead(ServerLevel level, ServerPlayer player) {
        // The effect for 200 ticks at amplifier 1.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, 1));
        // Every mob within 16 blocks targeting the player drops its target.
        for (Mob mob : level.m_6443_(Mob.class, player.m_20191_().m_82400_(16.0), hunter -> hunter.m_5448_() == player)) {
            mob.m_6710_(null);
        }
        sound(player, SoundEvents.f_144063_, 1.0F, 0.8F);
    }

    /// Creepers and phantoms shy away from a cat's hiss.
    private static void hiss(ServerLevel level, ServerPlayer player) {
        // Only creepers and phantoms within 10 blocks are affected.
        for (Mob mob : level.m_6443_(Mob.class, player.m_20191_().m_82400_(10.0),
                near -> near instanceof Creeper || near instanceof Phantom)) {
            Vec3 away = mob.m_20182_().m_82546_(player.m_20182_()).m_82542_(1.0, 0.0, 1.0);
            if (away.m_82556_() > 0.0001) {
                away = away.m_82541_();
                // Pushed straight away from the player with strength 1.5.
                mob.m_147240_(1.5, -away.f_82479_, -away.f_82481_);
                mob.f_19864_ = true;
            }
            // A mob hunting the player loses that target.
            if (mob.m_5448_() == player) mob.m_6710_(null);
        }
        sound(player, SoundEvents.f_11789_, 1.5F, 1.0F);
    }

    /// A dash the way the player looks, striking what it runs into.
    private static int dash(ServerPlayer player, State state, double speed, SoundEvent sound) {
        Vec3 look = player.m_20154_();
        // Along the full look, vertical included, times the speed, plus 0.2 up from the ground.
        player.m_20256_(look.m_82490_(speed).m_82520_(0.0, player.m_20096_() ? 0.2 : 0.0, 0.0));
        player.f_19864_ = true;
        // Ten dash ticks in tick strike each touched thing once; fall damage is spared for 60
        // ticks and the cooldown is 30.
        state.dash = 10;
        state.dashHit.clear();
        state.safeFallUntil = player.m_9236_().m_46467_() + 60L;
        sound(player, sound, 1.0F, 1.0F);
        return 30;
    }

    /// A leap forward, striking what it lands on.
    private static int pounce(ServerPlayer player, State state, SoundEvent sound) {
        Vec3 ahead = player.m_20154_().m_82542_(1.0, 0.0, 1.0);
        ahead = ahead.m_82556_() < 0.0001 ? Vec3.f_82478_ : ahead.m_82541_();
        // Horizontal only: 1.0 forward and 0.55 up, then 14 dash ticks and a 20-tick cooldown.
        player.m_20256_(ahead.m_82490_(1.0).m_82520_(0.0, 0.55, 0.0));
        player.f_19864_ = true;
        state.dash = 14;
        state.dashHit.clear();
        state.safeFallUntil = player.m_9236_().m_46467_() + 60L;
        sound(player, sound, 1.0F, 1.0F);
        return 20;
    }

    /// A high jump.
    private static int jump(ServerPlayer player, State state, SoundEvent sound) {
        Vec3 ahead = player.m_20154_().m_82542_(1.0, 0.0, 1.0);
        ahead = ahead.m_82556_() < 0.0001 ? Vec3.f_82478_ : ahead.m_82541_();
        // 0.5 forward and 1.15 up, with fall damage spared for 80 ticks.
        player.m_20256_(ahead.m_82490_(0.5).m_82520_(0.0, 1.15, 0.0));
        player.f_19864_ = true;
        state.safeFallUntil = player.m_9236_().m_46467_() + 80L;
        sound(player, sound, 1.0F, 1.0F);
        return 20;
    }

    /// Runs the form's powers for one tick.
    static void tick(ServerPlayer player, MorphForm form) {
        ServerLevel level = player.m_284548_();
        LivingEntity creature = puppet(level, form.type());
        // Per-form effects run first and may create the State through state().
        if (creature instanceof EnderDragon) dragonBody(level, player);
        else if (creature instanceof WitherBoss) witherHeads(level, player, state(player), form);
        else if (creature instanceof Warden) wardenDarkness(level, player);
        MorphWeakness.tick(player, form, creature);
        if (creature != null) MorphCompat.tick(player, creature);
        int look = Morph.lookOf(player);
        // creatureWays runs only for forms with something to watch: shulkers, guardians and wolves
        // always, foxes, bats and zombie villagers only with a non-zero look.
        if (creature instanceof Shulker || creature instanceof Guardian || creature instanceof Wolf
                || creature instanceof Fox && look != 0 || creature instanceof Bat && look != 0
                || creature instanceof ZombieVillager && look != 0) {
            creatureWays(level, player, creature, state(player), look);
        }
        // Uses get: a player with no State yet skips every timer below.
        State state = STATES.get(player);
        if (state == null) return;

        // The warden's roar sounds a moment after the key.
        if (state.roarIn > 0 && --state.roarIn == 0) sound(player, SoundEvents.f_215769_, 3.0F, 1.0F);

        // The dragon charge sets motion to 1.5 along the look each tick.
        if (state.dragonCharge > 0) {
            state.dragonCharge--;
            player.m_20256_(player.m_20154_().m_82490_(1.5));
            player.f_19864_ = true;
        }
        if (state.roll > 0) pandaRoll(player, state);
        if (state.munching > 0) {
            // A munching sound every fifth tick.
            if (state.munching % 5 == 0) {
                sound(player, SoundEvents.f_12181_, 0.5F + 0.5F * player.m_217043_().m_188503_(2),
                        (player.m_217043_().m_188501_() - player.m_217043_().m_188501_()) * 0.2F + 1.0F);
            }
            // Clears bit 0 only when munching ends.
            if (--state.munching == 0 && (look & 1) != 0) Morph.setLook(player, look & ~1);
        }
        if (state.boostTotal > 0) boostTick(player, state);
        if (state.longJump >= 0) longJumpTick(player, state);
        // drink reaches 0 once; drinking stays set, but drink > 0 keeps it from applying again.
        if (state.drink > 0 && --state.drink == 0 && state.drinking != null) drunk(player, state.drinking);
        if (state.charge > 0) witherCharge(level, player, state);
        if (!state.allies.isEmpty()) alliesFight(player, state);
        // The creeper's fuse: smoke while it burns, then the bang.
        if (state.fuse >= 0 && --state.fuse < 0) {
            // The fuse counts down from 30 and bangs on the step that makes it negative, about 31
            // ticks after lighting, with power 3 at mid height.
            level.m_254849_(player, player.m_20185_(), player.m_20227_(0.5), player.m_20189_(), 3.0F, Level.ExplosionInteraction.MOB);
        } else if (state.fuse >= 0 && state.fuse % 5 == 0) {
            // Smoke whenever the new fuse value is a multiple of 5.
            level.m_8767_(ParticleTypes.f_123762_, player.m_20185_(), player.m_20227_(1.0), player.m_20189_(), 4, 0.3, 0.3, 0.3, 0.0);
        }
        // Each dash tick strikes every newly touched target with the form's attack and pushes it
        // along the player's motion.
        if (state.dash > 0) {
            state.dash--;
            for (LivingEntity target : level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(0.4), e -> canHit(player, e))) {
                if (state.dashHit.add(target.m_20148_())) {
                    strike(player, form.type(), target);
                    Vec3 push = player.m_20184_().m_82542_(1.0, 0.0, 1.0);
                    if (push.m_82556_() > 0.0001) {
                        push = push.m_82541_();
                        target.m_147240_(1.0, -push.f_82479_, -push.f_82481_);
                    }
                    // The one form type tested here also plays a sound on each hit.
                    if (form.type() == EntityType.f_147035_) sound(player, SoundEvents.f_144170_, 1.0F, 1.0F);
                }
            }
            // A goat that has hit nobody yet checks for a block ahead.
            if (creature instanceof Goat && state.dashHit.isEmpty()) ramIntoBlock(level, player, state);
        }
        if (state.lunge > 0) {
            state.lunge--;
            erlangLungeTick(level, player, state);
        }
        // The sniffer digs, then finds a seed.
        if (state.dig >= 0) {
            // Particles of the block underfoot every sixth tick.
            if (state.dig % 6 == 0) {
                BlockState ground = level.m_8055_(player.m_20183_().m_7495_());
                if (!ground.m_60795_()) {
                    level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                            player.m_20185_(), player.m_20186_() + 0.1, player.m_20189_(), 8, 0.4, 0.05, 0.4, 0.05);
                }
            }
            // When the dig runs out one of two seed items drops at random.
            if (--state.dig < 0) {
                player.m_19998_(player.m_217043_().m_188499_() ? Items.f_271133_ : Items.f_276594_);
                sound(player, SoundEvents.f_271330_, 1.0F, 1.0F);
            }
        }
    }

    /// What some creatures do on their own: the shulker's shell, the guardian's stillness,
    /// the wet wolf's shake, the fox's berry, the bat's hold and the zombie villager's cure.
    private static void creatureWays(ServerLevel level, ServerPlayer player, LivingEntity creature, State state, int look) {
        if (creature instanceof Shulker) {
            // Shut whenever the open time has passed; shut adds 20 armour.
            boolean shut = level.m_46467_() >= state.shellOpenUntil;
            if (shut != state.shellShut) {
                state.shellShut = shut;
                modify(player, Attributes.f_22284_, SHELL, shut ? 20.0 : 0.0);
                // Silent the first time, when the shell has never been opened.
                if (state.shellOpenUntil != 0L) {
                    // Silent on the first switch, when the shell has never been opened.
                    sound(player, shut ? SoundEvents.f_12412_ : SoundEvents.f_12416_, 1.0F, 1.0F);
                }
            }
        } else if (creature instanceof Guardian) {
            // Movement is judged per tick against the last position.
            state.moving = player.m_20182_().m_82557_(state.lastPos) > 0.0001;
            state.lastPos = player.m_20182_();
        } else if (creature instanceof Wolf) {
            // Water or rain, as tested here, marks the wolf wet.
            if (player.m_20071_()) {
                state.wet = true;
            } else if (state.wet && player.m_20096_()) {
                // The shake plays once the wet wolf is on the ground.
                state.wet = false;
                sound(player, SoundEvents.f_12623_, 0.4F,
                        (player.m_217043_().m_188501_() - player.m_217043_().m_188501_()) * 0.2F + 1.0F);
            }
        } else if (creature instanceof Fox) {
            // Only while a berry is held; a timer of 0 or less is refilled with 560 to 599 first,
            // otherwise the countdown ends in eating.
            if ((look & 2) != 0) {
                if (state.berryEatIn <= 0) {
                    state.berryEatIn = 560 + player.m_217043_().m_188503_(40);
                } else if (--state.berryEatIn == 0) {
                    eatBerry(level, player);
                }
            }
        } else if (creature instanceof Bat) {
            // A bat whose ceiling is gone gets up.
            if (!stillHangs(level, player)) getUp(player, creature, state);
        } else if (creature instanceof ZombieVillager) {
            // The cure counts down only while the look is set.
            cureTick(level, player);
        }
    }

    /// A goat ramming a horn-snapping block loses a horn, which drops.
    private static void ramIntoBlock(ServerLevel level, ServerPlayer player, State state) {
        Vec3 ahead = player.m_20154_().m_82542_(1.0, 0.0, 1.0);
        if (ahead.m_82556_() < 0.0001) return;

        // A point half the width plus 0.3 ahead; that block or the one above must carry the tag.
        BlockPos pos = BlockPos.m_274446_(player.m_20182_().m_82549_(ahead.m_82541_().m_82490_(player.m_20205_() * 0.5 + 0.3)));
        if (!level.m_8055_(pos).m_204336_(BlockTags.f_215832_)
                && !level.m_8055_(pos.m_7494_()).m_204336_(BlockTags.f_215832_)) return;

        // Hitting such a block ends the dash.
        state.dash = 0;
        sound(player, SoundEvents.f_144170_, 1.0F, 1.0F);
        int look = Morph.lookOf(player);
        // Bits 0 and 1 mark the lost left and right horns.
        boolean left = (look & 1) == 0, right = (look & 2) == 0;
        // Bit 0 marks the left horn lost, bit 1 the right; with both gone only the sound plays.
        if (!(left || right)) return;
        // With both horns present one is picked at random.
        int lost = (left && right) ? (player.m_217043_().m_188499_() ? 1 : 2)
                : (left ? 1 : 2);
        Morph.setLook(player, look | lost);

        // The horn's sound is fixed per player.
        ItemStack horn = new ItemStack(Items.f_220219_);
        // Seeded by the UUID's hash, so every horn this player drops is the same instrument.
        InstrumentItem.m_220110_(horn, InstrumentTags.f_215856_, RandomSource.m_216335_(player.m_20148_().hashCode()));
        ItemEntity item = new ItemEntity(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), horn);
        item.m_20334_(player.m_217043_().m_188583_() * 0.2, 0.3 + player.m_217043_().m_188500_() * 0.4,
                player.m_217043_().m_188583_() * 0.2);
        level.m_7967_(item);
        sound(player, SoundEvents.f_215698_, 1.0F, 1.0F);
    }

    /// The panda's roll: a push forward, rolling on with hops at ticks 7, 15 and 23, over after 32.
    private static void pandaRoll(ServerPlayer player, State state) {
        // at is the value before the increment: at 1 the push is 0.2 along the facing plus 0.27
        // up.
        int at = state.roll++;
        Vec3 motion = player.m_20184_();
        if (at == 1) {
            float yaw = player.m_146908_() * 0.017453292F;
            state.rollDelta = new Vec3(motion.f_82479_ - Mth.m_14031_(yaw) * 0.2, 0.0, motion.f_82481_ + Mth.m_14089_(yaw) * 0.2);
            player.m_20256_(state.rollDelta.m_82520_(0.0, 0.27, 0.0));
        } else if (at == 7 || at == 15 || at == 23) {
            // At ticks 7, 15 and 23 the horizontal motion stops and the player hops 0.27 if on the
            // ground.
            player.m_20334_(0.0, player.m_20096_() ? 0.27 : motion.f_82480_, 0.0);
        } else {
            // Every other tick keeps the roll's horizontal push and the current vertical motion.
            player.m_20334_(state.rollDelta.f_82479_, motion.f_82480_, state.rollDelta.f_82481_);
        }
        player.f_19864_ = true;
        // Ends after tick 32.
        if (at >= 32) state.roll = 0;
    }

    /// Where the dragon's body parts are, laid out around the player like the ender dragon's.
    private record DragonParts(AABB head, AABB neck, AABB body, AABB wing1, AABB wing2, AABB[] tail) {
        /**
         * The wings are stretched for their flap; the player's own box is not one of the parts.
         */
        AABB[] all() {
            return new AABB[] { head, neck, body, flapping(wing1), flapping(wing2), tail[0], tail[1], tail[2] };
        }

        /// A wing's box stretched over the sweep of its flap.
        private static AABB flapping(AABB wing) {
            // A wing box stretched 2 down and 1 up.
            return new AABB(wing.f_82288_, wing.f_82289_ - 2.0, wing.f_82290_,
                    wing.f_82291_, wing.f_82292_ + 1.0, wing.f_82293_);
        }

        static DragonParts of(Player player, State state) {
            // The dragon faces away from the player's yaw.
            float dragonYaw = player.m_146908_() + 180.0F;
            // On the first call every history entry is filled with the current yaw and height, so
            // the tail doesn't trail from zeros.
            if (state.dragonAt < 0) {
                for (double[] past : state.dragonPast) {
                    past[0] = dragonYaw;
                    past[1] = player.m_20186_();
                }
            }
            // & 63 wraps the newest index around the 64-entry ring.
            state.dragonAt = (state.dragonAt + 1) & 63;
            state.dragonPast[state.dragonAt][0] = dragonYaw;
            state.dragonPast[state.dragonAt][1] = player.m_20186_();

            // Now and 5 ticks ago.
            double[] now = past(state, 0);
            double[] earlier = past(state, 5);

            // The body tilts with the climb or dive.
            float tilt = (float) (earlier[1] - past(state, 10)[1]) * 10.0F * 0.017453292F;
            // Tilt from the height change between 5 and 10 ticks ago, 10 degrees per block:
            // climbing 1 block gives 10 degrees.
            float up = Mth.m_14089_(tilt), rise = Mth.m_14031_(tilt);
            float yaw = dragonYaw * 0.017453292F;
            float sin = Mth.m_14031_(yaw), cos = Mth.m_14089_(yaw);
            // How far the player rose in the last 5 ticks.
            float headDrop = (float) (earlier[1] - now[1]);

            // The head sits at the player; the rest trails behind it.
            Vec3 head = new Vec3(sin * 6.5F * up, headDrop + rise * 6.5F, -cos * 6.5F * up);
            // origin is set so that origin plus head lands at the player's middle.
            Vec3 origin = player.m_20182_().m_82520_(0.0, player.m_20206_() * 0.5 - 0.5, 0.0).m_82546_(head);

            AABB[] tail = new AABB[3];
            // Three tail boxes at 2, 4 and 6 blocks past 1.5, each swung by the yaw change from 5
            // ticks ago to 12, 14 and 16 ticks ago.
            for (int i = 0; i < 3; i++) {
                double[] then = past(state, 12 + i * 2);
                float swing = yaw + (float) Mth.m_14175_(then[0] - earlier[0]) * 0.017453292F;
                float far = (i + 1) * 2.0F;
                tail[i] = part(origin.m_82520_(
                        -(sin * 1.5F + Mth.m_14031_(swing) * far) * up,
                        (then[1] - earlier[1]) - (far + 1.5F) * rise + 1.5,
                        (cos * 1.5F + Mth.m_14089_(swing) * far) * up), 2.0, 2.0);
            }
            // Neck 5.5 ahead of origin, body 0.5 ahead, wings 4.5 to each side and 2 up.
            return new DragonParts(
                    part(origin.m_82549_(head), 1.0, 1.0),
                    part(origin.m_82520_(sin * 5.5F * up, headDrop + rise * 5.5F, -cos * 5.5F * up), 3.0, 3.0),
                    part(origin.m_82520_(sin * 0.5F, 0.0, -cos * 0.5F), 5.0, 3.0),
                    part(origin.m_82520_(cos * 4.5F, 2.0, sin * 4.5F), 4.0, 2.0),
                    part(origin.m_82520_(cos * -4.5F, 2.0, sin * -4.5F), 4.0, 2.0),
                    tail);
        }

        private static double[] past(State state, int ticksAgo) {
            // Wraps the index: newest at 2 with 5 ticks ago gives (2 - 5) & 63 = 61.
            return state.dragonPast[(state.dragonAt - ticksAgo) & 63];
        }

        /// A part's hitbox, `width` across and `size` tall.
        private static AABB part(Vec3 at, double width, double size) {
            // The box's bottom sits at the point's height, centred on x and z.
            return new AABB(at.f_82479_ - width / 2, at.f_82480_, at.f_82481_ - width / 2, at.f_82479_ + width / 2, at.f_82480_ + size, at.f_82481_ + width / 2);
        }
    }

    /// The dragon's body: it smashes blocks, its wings fling and its jaws and neck bite.
    private static void dragonBody(ServerLevel level, ServerPlayer player) {
        DragonParts dragon = DragonParts.of(player, state(player));

        // Blocks are only smashed when the game rule allows.
        if (level.m_46469_().m_46207_(GameRules.f_46132_)) {
            Vec3 motion = player.m_20184_();
            // Nothing under the feet unless diving.
            double floor = player.m_150110_().f_35935_ && motion.f_82480_ < -0.05
                    ? player.m_20186_() + motion.f_82480_ * 3.0
                    : player.m_20186_() + 0.01;
            // The player's box grown by 0.6 and stretched by 3 ticks of motion, plus each part, is
            // cleared above the floor; the floor is just above the feet unless the flying flag is
            // set and falling faster than 0.05, then it drops to 3 ticks of fall ahead.
            boolean smashed = smash(level, player, player.m_20191_().m_82400_(0.6).m_82369_(motion.m_82490_(3.0)), floor);
            for (AABB part : dragon.all()) smashed |= smash(level, player, part, floor);
            // One level event near the body's centre, jittered at random.
            if (smashed) {
                Vec3 at = dragon.body().m_82399_();
                level.m_46796_(2008, BlockPos.m_274561_(at.f_82479_ + player.m_217043_().m_188583_() * 3.0, at.f_82480_,
                        at.f_82481_ + player.m_217043_().m_188583_() * 3.0), 0);
            }
        }

        if (player.f_20916_ > 0) return;
        Vec3 middle = dragon.body().m_82399_();
        for (AABB wing : new AABB[] { dragon.wing1(), dragon.wing2() }) {
            // Each wing's box, grown 4 sideways and 2 up and down and shifted 2 down, flings what
            // is in it.
            for (LivingEntity target : level.m_6443_(LivingEntity.class, wing.m_82377_(4.0, 2.0, 4.0).m_82386_(0.0, -2.0, 0.0),
                    e -> canHit(player, e))) {
                double dx = target.m_20185_() - middle.f_82479_, dz = target.m_20189_() - middle.f_82481_;
                // The offset is divided by the squared distance, at least 0.1: a target 2 blocks
                // off on x gets 2 / 4 × 4 = 2 outward.
                double distance = Math.max(dx * dx + dz * dz, 0.1);
                target.m_5997_(dx / distance * 4.0, 0.2, dz / distance * 4.0);
                target.f_19864_ = true;
                // Hurt for 5 only when the timestamp tested is more than 2 ticks older than the
                // target's age.
                if (target.m_21213_() < target.f_19797_ - 2) {
                    target.m_6469_(player.m_269291_().m_269075_(player), 5.0F);
                }
            }
        }

        // The player's box and the neck, both grown by 1, bite for 10.
        for (AABB part : new AABB[] { player.m_20191_().m_82400_(1.0), dragon.neck().m_82400_(1.0) }) {
            for (LivingEntity target : level.m_6443_(LivingEntity.class, part, e -> canHit(player, e))) {
                target.m_6469_(player.m_269291_().m_269075_(player), 10.0F);
            }
        }
    }

    /// Removes the blocks in the box above the floor, except tagged ones and those the player may not break.
    private static boolean smash(ServerLevel level, Player player, AABB box, double floor) {
        boolean smashed = false;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // The integer block range of the box, starting at the floor.
        for (int x = Mth.m_14107_(box.f_82288_); x < Mth.m_14165_(box.f_82291_); x++) {
            for (int y = Mth.m_14107_(Math.max(box.f_82289_, floor)); y < Mth.m_14165_(box.f_82292_); y++) {
                for (int z = Mth.m_14107_(box.f_82290_); z < Mth.m_14165_(box.f_82293_); z++) {
                    pos.m_122178_(x, y, z);
                    BlockState block = level.m_8055_(pos);
                    // Skips air, two tags, and any block the Forge hook says the player may not
                    // break.
                    if (block.m_60795_() || block.m_204336_(BlockTags.f_215822_) || block.m_204336_(BlockTags.f_13069_)) continue;
                    if (!ForgeHooks.canEntityDestroy(level, pos, player)) continue;
                    smashed |= level.m_7471_(pos, false);
                }
            }
        }
        return smashed;
    }

    /// The wither's side heads pick targets and fire skulls; the wither also slowly heals.
    private static void witherHeads(ServerLevel level, ServerPlayer player, State state, MorphForm form) {
        // Heals 1 every 20 ticks.
        if (player.f_19797_ % 20 == 0) player.m_5634_(1.0F);
        for (int i = 0; i < 2; i++) {
            // Each head counts down on its own.
            if (--state.headWait[i] > 0) continue;
            LivingEntity target = state.headTarget[i];
            // A dead target, one in another level, more than 30 blocks off (squared 900) or out of
            // sight is replaced.
            if (target == null || !target.m_6084_() || target.m_9236_() != level
                    || target.m_20280_(player) > 900.0 || !player.m_142582_(target)) {
                target = witherTarget(level, player, state.headTarget[1 - i]);
                state.headTarget[i] = target;
            }
            // No target: try again in 10 ticks.
            if (target == null) {
                state.headWait[i] = 10;
                continue;
            }
            // One skull in twenty is blue.
            witherSkull(level, player, i + 1, target, form, player.m_217043_().m_188501_() < 0.05F);
            // After a shot the head waits 20 to 29 ticks.
            state.headWait[i] = 20 + player.m_217043_().m_188503_(10);
        }
    }

    /// The nearest visible living thing that isn't undead, preferring monsters and avoiding the other head's target.
    @Nullable
    public static LivingEntity witherTarget(Level level, Player player, @Nullable LivingEntity other) {
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        // The box is 20 blocks sideways and 8 up and down; candidates must be alive, not the
        // excluded mob type, pass the check after it, canHit, and be in sight.
        for (LivingEntity candidate : level.m_6443_(LivingEntity.class, player.m_20191_().m_82377_(20.0, 8.0, 20.0),
                e -> e.m_6084_() && e.m_6336_() != MobType.f_21641_ && e.m_5789_() && canHit(player, e) && player.m_142582_(e))) {
            // Squared distance halved for monsters and quadrupled for the other head's target: a
            // monster 10 blocks off scores 50 and beats another creature 8 blocks off at 64.
            double distance = candidate.m_20280_(player) * (candidate instanceof Enemy ? 0.5 : 1.0)
                    * (candidate == other ? 4.0 : 1.0);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = candidate;
            }
        }
        return best;
    }

    /// One skull, out from the head that is firing it.
    private static void witherSkull(ServerLevel level, Player player, int head, LivingEntity target,
                                    MorphForm form, boolean blue) {
        // Head 1 sits at the body yaw, head 2 turned 180 degrees.
        float angle = (player.f_20883_ + 180.0F * (head - 1)) * 0.017453292F;
        // 1.3 × scale to the side and 2.2 × scale up, so scaled forms fire from their own heads.
        double x = player.m_20185_() + Mth.m_14089_(angle) * 1.3 * form.scale();
        double y = player.m_20186_() + 2.2 * form.scale();
        double z = player.m_20189_() + Mth.m_14031_(angle) * 1.3 * form.scale();

        WitherSkull skull = new WitherSkull(level, player, target.m_20185_() - x,
                target.m_20186_() + target.m_20192_() * 0.5 - y, target.m_20189_() - z);
        // The owner is set again to the player after construction.
        skull.m_5602_(player);
        if (blue) skull.m_37629_(true);
        skull.m_20343_(x, y, z);
        level.m_7967_(skull);
        if (!player.m_20067_()) level.m_5898_(null, 1024, player.m_20183_(), 0);
    }

    /// Plays the form's ambient sound now and then, at the creature's own pace.
    static void idleSound(ServerPlayer player, MorphForm form) {
        // Only mob puppets have ambient sounds.
        if (!(puppet(player.m_284548_(), form.type()) instanceof Mob creature) || !player.m_6084_()) return;
        State state = state(player);
        // A roll of 0 to 999 must be below idleTime, which climbs each tick; starting at -80 means
        // no sound for the first 80 ticks.
        if (player.m_217043_().m_188503_(1000) >= state.idleTime++) return;
        // After a sound it restarts at minus the creature's ambient interval.
        state.idleTime = -creature.m_8100_();
        // Moves the puppet to the player so the sound plays there.
        asPlayer(player, form.type());
        try {
            // The puppet plays its ambient sound.
            creature.m_8032_();
        } catch (RuntimeException ignored) {
            // Some creatures can't make their sound as a puppet.
        }
    }

    /// A level going away takes its puppets and mark with it.
    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Drops the level's puppets and mark map entries as soon as the level unloads.
        if (event.getLevel() instanceof ServerLevel level) {
            PUPPETS.remove(level);
            MARKS.remove(level);
        }
    }

    /// A morph's own explosion doesn't hurt it.
    @SubscribeEvent
    public static void onExplode(ExplosionEvent.Detonate event) {
        LivingEntity source = event.getExplosion().m_252906_();
        // The morphed player who set off the explosion is taken out of those it pushes and hurts.
        if (source instanceof Player player && Morph.isMorphed(player)) event.getAffectedEntities().remove(player);
    }

    /// What the player is aiming at; says so when nothing.
    @Nullable
    static LivingEntity target(ServerPlayer player, double range) {
        // Immobilize's search, plus the no_target hint when it finds nothing.
        LivingEntity target = Immobilize.findTarget(player, range);
        if (target == null) {
            player.m_5661_(Component.m_237115_("message.wukong.morph.no_target").m_130940_(ChatFormatting.GRAY), true);
        }
        return target;
    }

    /// The stand-in target, moved to where the player is aiming.
    private static LivingEntity mark(ServerLevel level, Player player) {
        // One armour stand per level, kept in MARKS.
        ArmorStand mark = MARKS.computeIfAbsent(level, l -> new ArmorStand(EntityType.f_20529_, l));
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(32.0));
        BlockHitResult hit = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        Vec3 aim = hit.m_6662_() == HitResult.Type.MISS ? end : hit.m_82450_();
        // Placed where the 32-block look ray ends, lowered by a third of its height.
        mark.m_7678_(aim.f_82479_, aim.f_82480_ - mark.m_20206_() / 3.0, aim.f_82481_, 0.0F, 0.0F);
        return mark;
    }

    /// Everything hittable within reach of the player.
    static List<LivingEntity> around(ServerPlayer player, double reach) {
        // The box grown by reach, then each target's distance to the player must be within reach
        // plus half its width.
        return player.m_9236_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(reach),
                e -> canHit(player, e) && e.m_20270_(player) <= reach + e.m_20205_() * 0.5);
    }

    /// A sound at the player, heard by everyone near.
    static void sound(Player player, SoundEvent sound, float volume, float pitch) {
        // No player is left out, so the morph hears the sound too.
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), sound,
                SoundSource.PLAYERS, volume, pitch);
    }

    /**
     * Holds static members only; never constructed.
     */
    private MorphPowers() {}
}
