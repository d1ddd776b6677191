/*
 * Connects a set of cave and candy creature classes to the morph system: it decides which
 * creatures it knows, lists each one's power ids, and sends power use, strikes and ticks on to the
 * AlexsCaves2Abyssal, AlexsCaves2Forlorn and AlexsCaves2Candy helpers. Per-player state is kept in
 * a static weak map; state() creates it lazily and replaces it when the player changes level. The
 * first create() call registers five static Forge listeners. These cancel hits, react to hurt,
 * jump and lightning, and turn falls into the creature's own fall damage. Static helpers for the
 * look value, pushing, targeting and the sparing mark are shared with the helper classes.
 */
package com.elneren.wukong.morph.compat;

import com.github.alexmodguy.alexscaves.server.entity.item.GumballEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.InkBombEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.SpinningPeppermintEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.SugarStaffHexEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.WaterBoltEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.WaveEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.CandicornEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.CaniacEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.CaramelCubeEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.CorrodentEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.DeepOneBaseEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.DeepOneKnightEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.DeepOneMageEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.ForsakenEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GingerbreadManEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GloomothEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GossamerWormEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GumWormEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GumbeeperEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GummyBearEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.HullbreakerEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.LanternfishEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.LicowitchEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.MineGuardianEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.SeaPigEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.SweetishFishEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TripodfishEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.UnderzealotEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.VesperEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.WatcherEntity;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;
import com.elneren.wukong.item.Immobilize;
import com.elneren.wukong.morph.Morph;
import com.elneren.wukong.morph.MorphForm;
import com.elneren.wukong.morph.MorphPowers;
import com.elneren.wukong.morph.MorphTools;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.IntUnaryOperator;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityStruckByLightningEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

/**
 * Every field that matters is static, so all instances share one per-player map, one sparing mark
 * and one set of listeners.
 */
final class AlexsCaves2Compat implements CreatureCompat {

    /**
     * Used only at debug level by setFloat and at warn level when the fall-damage method cannot be
     * found.
     */
    private static final Logger LOG = LogUtils.getLogger();

    /**
     * Keyed weakly by player object; reset() removes an entry and state() overwrites it when the
     * level differs.
     */
    private static final Map<ServerPlayer, AlexsCaves2State> STATES = new WeakHashMap<>();

    /**
     * The player whose blast is running in {@link #sparingFriends}; its hits on what the
     * player may not hit are cancelled.
     */
    @Nullable
    private static ServerPlayer sparing;

    /**
     * Guards create() so the five listeners are added to the Forge bus at most once, however many
     * instances are made.
     */
    private static boolean listening;

    /**
     * Attacks are handled at HIGH priority and falls at LOW, so onFall runs after normal and
     * higher handlers; the false argument means no listener receives events already cancelled.
     */
    static CreatureCompat create() {
        if (!listening) {
            listening = true;
            MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, false, LivingAttackEvent.class, AlexsCaves2Compat::onAttacked);
            MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LivingHurtEvent.class, AlexsCaves2Compat::onHurt);
            MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LivingEvent.LivingJumpEvent.class, AlexsCaves2Compat::onJump);
            MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, EntityStruckByLightningEvent.class, AlexsCaves2Compat::onLightning);
            MinecraftForge.EVENT_BUS.addListener(EventPriority.LOW, false, LivingFallEvent.class, AlexsCaves2Compat::onFall);
        }
        return new AlexsCaves2Compat();
    }

    /**
     * Delegates to ours, so this instance and the static listeners (through formOf) agree on which
     * creatures belong here.
     */
    @Override
    public boolean knows(LivingEntity creature) {
        return ours(creature);
    }

    /**
     * Knights and mages are not listed, so they count only through DeepOneBaseEntity; being
     * instanceof tests, subclasses of any listed type match too.
     */
    private static boolean ours(LivingEntity creature) {
        return creature instanceof LanternfishEntity
            || creature instanceof SeaPigEntity
            || creature instanceof HullbreakerEntity
            || creature instanceof GossamerWormEntity
            || creature instanceof TripodfishEntity
            || creature instanceof DeepOneBaseEntity
            || creature instanceof MineGuardianEntity
            || creature instanceof GloomothEntity
            || creature instanceof UnderzealotEntity
            || creature instanceof WatcherEntity
            || creature instanceof CorrodentEntity
            || creature instanceof VesperEntity
            || creature instanceof ForsakenEntity
            || creature instanceof SweetishFishEntity
            || creature instanceof CaniacEntity
            || creature instanceof GumbeeperEntity
            || creature instanceof CandicornEntity
            || creature instanceof CaramelCubeEntity
            || creature instanceof GumWormEntity
            || creature instanceof GummyBearEntity
            || creature instanceof LicowitchEntity
            || creature instanceof GingerbreadManEntity;
    }

    /**
     * Order matters: the knight and mage cases come before DeepOneBaseEntity so they get their own
     * lists. Known creatures not listed here, such as the lanternfish, watcher or caramel cube,
     * get an empty list. Each id must have a matching case in use.
     */
    @Override
    public List<String> powers(LivingEntity creature) {
        if (creature instanceof SeaPigEntity) return List.of("ac_sea_pig_digest");
        if (creature instanceof HullbreakerEntity) return List.of("ac_hullbreaker_bash", "ac_hullbreaker_bite");
        if (creature instanceof DeepOneKnightEntity) return List.of("ac_deep_one_knight_trident", "ac_deep_one_ink_bomb", "ac_deep_one_barter");
        if (creature instanceof DeepOneMageEntity) return List.of("ac_deep_one_mage_water_bolt", "ac_deep_one_mage_waves", "ac_deep_one_mage_spin");
        if (creature instanceof DeepOneBaseEntity) return List.of("ac_deep_one_ink_bomb", "ac_deep_one_barter");
        if (creature instanceof MineGuardianEntity) return List.of("ac_mine_guardian_explode", "ac_mine_guardian_scan");
        if (creature instanceof UnderzealotEntity) return List.of("ac_underzealot_burrow", "ac_underzealot_break_light");
        if (creature instanceof VesperEntity) return List.of("ac_vesper_swoop", "ac_vesper_hang");
        if (creature instanceof ForsakenEntity) return List.of("ac_forsaken_sonic", "ac_forsaken_sonic_blast", "ac_forsaken_leap");
        if (creature instanceof CaniacEntity) return List.of("ac_caniac_spin", "ac_caniac_lunge");
        if (creature instanceof GumbeeperEntity) return List.of("ac_gumbeeper_gumball", "ac_gumbeeper_burst");
        if (creature instanceof CandicornEntity) return List.of("ac_candicorn_charge", "ac_candicorn_leap");
        if (creature instanceof GumWormEntity) return List.of("ac_gum_worm_leap", "ac_gum_worm_chomp");
        if (creature instanceof GummyBearEntity) return List.of("ac_gummy_bear_fish");
        if (creature instanceof LicowitchEntity) return List.of("ac_licowitch_peppermint", "ac_licowitch_hex", "ac_licowitch_potion");
        if (creature instanceof GingerbreadManEntity) return List.of("ac_gingerbread_man_steal");
        return List.of();
    }

    /**
     * The result is the cooldown; an id with no case gives 0. Bash and bite share one hullbreaker
     * handler and the two mage spells share another, each told apart by its boolean.
     */
    @Override
    public int use(String power, ServerPlayer player, LivingEntity creature) {
        AlexsCaves2State state = state(player);
        int cooldown = switch (power) {
            case "ac_sea_pig_digest" -> AlexsCaves2Abyssal.digest(player, creature, state);
            case "ac_hullbreaker_bash" -> AlexsCaves2Abyssal.hullbreakerAttack(player, creature, state, true);
            case "ac_hullbreaker_bite" -> AlexsCaves2Abyssal.hullbreakerAttack(player, creature, state, false);
            case "ac_deep_one_ink_bomb" -> AlexsCaves2Abyssal.inkBomb(player, state);
            case "ac_deep_one_barter" -> AlexsCaves2Abyssal.barter(player, creature, state);
            case "ac_deep_one_knight_trident" -> AlexsCaves2Abyssal.throwTrident(player, state);
            case "ac_deep_one_mage_water_bolt" -> AlexsCaves2Abyssal.mageMagic(player, state, false);
            case "ac_deep_one_mage_waves" -> AlexsCaves2Abyssal.mageMagic(player, state, true);
            case "ac_deep_one_mage_spin" -> AlexsCaves2Abyssal.mageSpin(player, creature, state);
            case "ac_mine_guardian_explode" -> AlexsCaves2Abyssal.mineExplode(player, state);
            case "ac_mine_guardian_scan" -> AlexsCaves2Abyssal.mineScan(player, state);
            case "ac_underzealot_burrow" -> AlexsCaves2Forlorn.burrow(player, creature, state);
            case "ac_underzealot_break_light" -> AlexsCaves2Forlorn.breakLight(player, state);
            case "ac_vesper_swoop" -> AlexsCaves2Forlorn.swoop(player, state);
            case "ac_vesper_hang" -> AlexsCaves2Forlorn.hang(player, creature);
            case "ac_forsaken_sonic" -> AlexsCaves2Forlorn.sonic(player, state);
            case "ac_forsaken_sonic_blast" -> AlexsCaves2Forlorn.sonicBlast(player, creature, state);
            case "ac_forsaken_leap" -> AlexsCaves2Forlorn.leap(player, state);
            case "ac_caniac_spin" -> AlexsCaves2Candy.spin(player, state);
            case "ac_caniac_lunge" -> AlexsCaves2Candy.lunge(player, state);
            case "ac_gumbeeper_gumball" -> AlexsCaves2Candy.gumball(player, creature);
            case "ac_gumbeeper_burst" -> AlexsCaves2Candy.burst(player, creature, state);
            case "ac_candicorn_charge" -> AlexsCaves2Candy.charge(player, state);
            case "ac_candicorn_leap" -> AlexsCaves2Candy.candicornLeap(player);
            case "ac_gum_worm_leap" -> AlexsCaves2Candy.gumWormLeap(player, state);
            case "ac_gum_worm_chomp" -> AlexsCaves2Candy.chomp(player, state);
            case "ac_gummy_bear_fish" -> AlexsCaves2Candy.fish(player, state);
            case "ac_licowitch_peppermint" -> AlexsCaves2Candy.peppermints(player, state);
            case "ac_licowitch_hex" -> AlexsCaves2Candy.hex(player, creature, state);
            case "ac_licowitch_potion" -> AlexsCaves2Candy.hungerPotion(player, state);
            case "ac_gingerbread_man_steal" -> AlexsCaves2Candy.steal(player, creature, state);
            default -> 0;
        };
        // Only a power that returned a positive cooldown calls stopEating; a zero result, as from
        // an unknown id, leaves the state untouched.
        if (cooldown > 0) {
            AlexsCaves2Candy.stopEating(player, state);
        }
        return cooldown;
    }

    /**
     * The mage is tested in the flat-damage group before the DeepOneBaseEntity branch, so mages
     * deal 1.0 while knights and other deep ones go to the abyssal helper.
     */
    @Override
    public boolean strike(ServerPlayer player, LivingEntity creature, LivingEntity target) {
        // These forms only deal a light hit.
        if (creature instanceof LanternfishEntity
            || creature instanceof SeaPigEntity
            || creature instanceof GossamerWormEntity
            || creature instanceof TripodfishEntity
            || creature instanceof SweetishFishEntity
            || creature instanceof GloomothEntity
            || creature instanceof MineGuardianEntity
            || creature instanceof DeepOneMageEntity
            || creature instanceof GumbeeperEntity
            || creature instanceof LicowitchEntity) {
            MorphTools.hurt(player, target, 1.0F);
            return true;
        }
        if (creature instanceof HullbreakerEntity || creature instanceof DeepOneBaseEntity) {
            return AlexsCaves2Abyssal.strike(player, creature, target);
        }
        if (creature instanceof UnderzealotEntity
            || creature instanceof WatcherEntity
            || creature instanceof CorrodentEntity
            || creature instanceof VesperEntity
            || creature instanceof ForsakenEntity) {
            return AlexsCaves2Forlorn.strike(player, creature, target, state(player));
        }
        // Catches every creature not matched above, such as the caniac, candicorn, caramel cube,
        // gum worm, gummy bear and gingerbread man, with the player's state.
        return AlexsCaves2Candy.strike(player, creature, target, state(player));
    }

    /**
     * Forms outside the three groups, such as the lanternfish or corrodent, still get the age
     * count and runDue each tick. runDue comes before the group tick on every live tick.
     */
    @Override
    public void tick(ServerPlayer player, LivingEntity creature) {
        AlexsCaves2State state = state(player);
        state.age++;
        // age has already advanced; when m_6084_ is false the state is only marked with
        // forgetLater, and neither runDue nor any group tick runs.
        if (!player.m_6084_()) {
            state.forgetLater();
            return;
        }
        state.runDue();
        if (creature instanceof MineGuardianEntity) {
            AlexsCaves2Abyssal.mineGuardianTick(player, state);
        } else if (creature instanceof UnderzealotEntity
            || creature instanceof WatcherEntity
            || creature instanceof VesperEntity
            || creature instanceof ForsakenEntity) {
            AlexsCaves2Forlorn.tick(player, creature, state);
        } else if (creature instanceof CaniacEntity
            || creature instanceof GumbeeperEntity
            || creature instanceof CandicornEntity
            || creature instanceof CaramelCubeEntity
            || creature instanceof GumWormEntity
            || creature instanceof GummyBearEntity
            || creature instanceof LicowitchEntity) {
            AlexsCaves2Candy.tick(player, creature, state);
        }
    }

    /**
     * Removing the entry means the next state() call builds a fresh state; the candy helper gets
     * the removed one, and nothing runs when there was none.
     */
    @Override
    public void reset(ServerPlayer player) {
        AlexsCaves2State state = STATES.remove(player);
        if (state != null) {
            AlexsCaves2Candy.reset(player, state);
        }
    }

    /**
     * Any IAnimatedEntity is set back to NO_ANIMATION first. After that at most one type-specific
     * change applies, since the branches form an else-if chain.
     */
    @Override
    public void prepare(LivingEntity creature) {
        if (creature instanceof IAnimatedEntity animated) {
            animated.setAnimation(IAnimatedEntity.NO_ANIMATION);
        }
        if (creature instanceof DeepOneKnightEntity knight && knight.m_21205_().m_41619_()) {
            // An empty-handed knight gets a trident, with its attribute modifiers.
            ItemStack trident = new ItemStack(Items.f_42713_);
            knight.m_8061_(EquipmentSlot.MAINHAND, trident);
            knight.m_21204_().m_22178_(trident.m_41638_(EquipmentSlot.MAINHAND));
        } else if (creature instanceof UnderzealotEntity) {
            // Start unburied; these fields have no setter.
            setFloat(UnderzealotEntity.class, creature, "buriedProgress", 0F);
            // setFloat only logs a failure at debug level, so prepare still finishes if a field is
            // missing.
            setFloat(UnderzealotEntity.class, creature, "prevBuriedProgress", 0F);
        } else if (creature instanceof CandicornEntity candicorn) {
            // Not possessed by any licowitch.
            candicorn.setPossessedByLicowitchId(-1);
        } else if (creature instanceof CaramelCubeEntity cube) {
            // Sets the slime size to 2 with the flag true, whatever size the puppet had.
            cube.setSlimeSize(2, true);
        } else if (creature instanceof TripodfishEntity tripodfish) {
            tripodfish.setStanding(false);
        }
    }

    /**
     * The first matching branch wins: a mage gets water and flight, while other deep ones and mine
     * guardians get water only. Unmatched creatures return form as given.
     */
    @Override
    public MorphForm adjust(MorphForm form, LivingEntity creature) {
        if (creature instanceof DeepOneMageEntity) return form.withWater(true, true).withFlight(true, 1.0F);
        if (creature instanceof DeepOneBaseEntity || creature instanceof MineGuardianEntity) {
            return form.withWater(true, true);
        }
        if (creature instanceof GloomothEntity || creature instanceof VesperEntity || creature instanceof WatcherEntity) {
            return form.withFlight(true, 1.0F);
        }
        // The copy passes every component unchanged except the seventeenth, noFallDamage, set to
        // true. A component added to MorphForm must be added to this copy and the next one too.
        if (creature instanceof ForsakenEntity || creature instanceof GumWormEntity) {
            // No fall damage.
            return new MorphForm(form.type(), form.width(), form.height(), form.eyeHeight(),
                form.scale(), form.maxHealth(), form.attackDamage(), form.armor(),
                form.knockbackResistance(), form.speedFactor(), form.flies(), form.flySpeed(),
                form.breathesWater(), form.swimmer(), form.fireImmune(), form.climbs(),
                true, form.slowFalls(), form.jumpBoost(), form.nightVision(),
                form.lavaWalker(), form.snowTrail());
        }
        // Same full copy, changing only the nineteenth argument, jumpBoost, to 2 whatever the form
        // had.
        if (creature instanceof CaramelCubeEntity) {
            // Jump boost 2.
            return new MorphForm(form.type(), form.width(), form.height(), form.eyeHeight(),
                form.scale(), form.maxHealth(), form.attackDamage(), form.armor(),
                form.knockbackResistance(), form.speedFactor(), form.flies(), form.flySpeed(),
                form.breathesWater(), form.swimmer(), form.fireImmune(), form.climbs(),
                form.noFallDamage(), form.slowFalls(), 2, form.nightVision(),
                form.lavaWalker(), form.snowTrail());
        }
        return form;
    }

    /**
     * Every power, strike and tick path comes here. settle runs only right after a new state is
     * stored, so look bits above the low byte are cleared whenever state starts afresh.
     */
    static AlexsCaves2State state(ServerPlayer player) {
        AlexsCaves2State state = STATES.get(player);
        if (state == null || state.level != player.m_9236_()) {
            // A fresh state whenever the player has none or is in another level.
            state = new AlexsCaves2State(player.m_9236_());
            STATES.put(player, state);
            settle(player);
        }
        return state;
    }

    /**
     * Clears the look bits above the low byte, except for the forms that keep them.
     */
    private static void settle(ServerPlayer player) {
        // Nothing is cleared when the player has no form that ours accepts, or is a gingerbread
        // man, gumbeeper or vesper.
        LivingEntity creature = formOf(player);
        if (creature == null
            || creature instanceof GingerbreadManEntity
            || creature instanceof GumbeeperEntity
            || creature instanceof VesperEntity) {
            return;
        }
        // Example: a look of 0x1234 becomes 0x34; a look already at or below 0xFF is left as it
        // is.
        look(player, look -> look & 0xFF);
    }

    /**
     * Applies {@code change} to the player's look value, storing it only when it changed.
     */
    static void look(ServerPlayer player, IntUnaryOperator change) {
        // Reads once and writes at most once; a change that gives back the same value, such as
        // masking 0x34 with 0xFF, skips setLook.
        int before = MorphTools.look(player);
        int after = change.applyAsInt(before);
        if (after != before) {
            MorphTools.setLook(player, after);
        }
    }

    /**
     * The RegistryObject is resolved at call time, so the sound must already be registered when
     * this runs.
     */
    static void sound(ServerPlayer player, RegistryObject<SoundEvent> sound, float volume, float pitch) {
        MorphTools.sound(player, sound.get(), volume, pitch);
    }

    static float pitch(Player player) {
        // The difference of two draws from m_188501_ is scaled by 0.2 and centred on 1.0; draws of
        // 0.7 and 0.2 give 1.0 + 0.5 * 0.2 = 1.1.
        return 1.0F + (player.m_217043_().m_188501_() - player.m_217043_().m_188501_()) * 0.2F;
    }

    /**
     * The first target in sight within {@code range} that the player may hit.
     */
    @Nullable
    static LivingEntity inSight(ServerPlayer player, double range) {
        // Returns the first entry of Immobilize.findTargets that MorphTools.canHit accepts, so
        // which target wins depends on findTargets' order; null when none qualify.
        for (LivingEntity seen : Immobilize.findTargets(player, range)) {
            if (MorphTools.canHit(player, seen)) return seen;
        }
        return null;
    }

    /**
     * The same scan with the caller's test in place of canHit, so hit permission is checked only
     * if wanted does it.
     */
    @Nullable
    static LivingEntity inSight(ServerPlayer player, double range, Predicate<LivingEntity> wanted) {
        for (LivingEntity seen : Immobilize.findTargets(player, range)) {
            if (wanted.test(seen)) return seen;
        }
        return null;
    }

    /**
     * Hurts {@code target} and, if {@code knockback} is positive, pushes it away from the player.
     */
    static boolean blow(ServerPlayer player, LivingEntity target, float damage, double knockback) {
        // The push happens even when hurt returns false. push receives player minus target in x
        // and z: a player at x 10 and a target at x 7 give x 3.
        boolean hurt = MorphTools.hurt(player, target, damage);
        if (knockback > 0.0) {
            push(target, knockback, player.m_20185_() - target.m_20185_(), player.m_20189_() - target.m_20189_());
        }
        return hurt;
    }

    /**
     * blow and pushAlong both end here, so every push from these helpers marks the target's
     * f_19864_.
     */
    static void push(LivingEntity target, double strength, double x, double z) {
        target.m_147240_(strength, x, z);
        target.f_19864_ = true; // or the client is told nothing moved it
    }

    /**
     * Pushes {@code target} along the player's facing turned by {@code angle} degrees.
     */
    static void pushAlong(ServerPlayer player, LivingEntity target, double strength, float angle) {
        // 0.017453292 is pi/180, turning degrees to radians, and the vector is (sin yaw, -cos
        // yaw). Example: facing 0 with angle 90 gives yaw pi/2, so x is 1 and z is about 0.
        float yaw = (player.m_146908_() + angle) * 0.017453292F;
        push(target, strength, Math.sin(yaw), -Math.cos(yaw));
    }

    /** A horizontal vector of {@code length} in the direction the player faces. */
    static Vec3 facing(Player player, double length) {
        // Rotates (0, 0, length) by the negative yaw in radians; at yaw 0 the result stays (0, 0,
        // length), and y is always 0.
        return new Vec3(0, 0, length).m_82524_(-player.m_146908_() * 0.017453292F);
    }

    @Nullable
    static InteractionHand handHolding(Player player, Predicate<ItemStack> wanted) {
        // Hands are tried in InteractionHand.values() order, main hand first, so the main hand
        // wins when both match; null when neither does.
        for (InteractionHand hand : InteractionHand.values()) {
            if (wanted.test(player.m_21120_(hand))) return hand;
        }
        return null;
    }

    static void useUp(Player player, InteractionHand hand) {
        // The stack in that hand shrinks by one only when the f_35937_ flag of m_150110_ is false.
        if (!player.m_150110_().f_35937_) {
            player.m_21120_(hand).m_41774_(1);
        }
    }

    static boolean griefing(ServerPlayer player) {
        // Reads the boolean rule GameRules.f_46132_ from the player's level.
        return player.m_284548_().m_46469_().m_46207_(GameRules.f_46132_);
    }

    /**
     * The previous mark is saved and restored, so nested calls give back the outer player, and
     * finally restores it even if the blast throws. While it runs, onAttacked cancels this
     * player's hits on victims that MorphTools.canHit rejects.
     */
    static void sparingFriends(ServerPlayer player, Runnable blast) {
        ServerPlayer before = sparing;
        sparing = player;
        try {
            blast.run();
        } finally {
            sparing = before;
        }
    }

    /**
     * Sets a private float field by reflection; a failure is logged and ignored.
     */
    private static void setFloat(Class<?> owner, Object creature, String name, float value) {
        try {
            // getDeclaredField looks only at owner, not its superclasses, so the field must be
            // declared on that exact class.
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.setFloat(creature, value);
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOG.debug("Wukong: can't set {} on a {}", name, owner.getSimpleName(), e);
        }
    }

    /**
     * The puppet creature of the player's form, if the form is one of this mod's creatures.
     */
    @Nullable
    private static LivingEntity formOf(ServerPlayer player) {
        // Morph gives the form's type, MorphPowers turns it into the puppet for the player's
        // level, and ours filters it. Every listener therefore ignores players morphed into other
        // creatures.
        EntityType<?> type = Morph.formOf(player);
        LivingEntity creature = type == null ? null : MorphPowers.puppet(player.m_284548_(), type);
        return creature != null && ours(creature) ? creature : null;
    }

    /**
     * Whether {@code entity} is one of the projectiles these forms shoot.
     */
    private static boolean isOursProjectile(@Nullable Entity entity) {
        // A null entity gives false, since instanceof fails on null.
        return entity instanceof WaveEntity
            || entity instanceof WaterBoltEntity
            || entity instanceof SpinningPeppermintEntity
            || entity instanceof SugarStaffHexEntity
            || entity instanceof GumballEntity
            || entity instanceof InkBombEntity;
    }

    /**
     * Cancels hits from a sparing blast or our projectiles on what the attacker may not hit,
     * and attacks on a transformed player that its creature would be immune to.
     */
    private static void onAttacked(LivingAttackEvent event) {
        LivingEntity victim = event.getEntity();
        // Returns at once when the victim's level reports m_5776_.
        if (victim.m_9236_().m_5776_()) return;
        DamageSource source = event.getSource();
        // Cancels when the attacker is the player marked by sparingFriends, or when the source's
        // m_7640_ entity is a listed projectile and the attacker is in one of these forms. Either
        // way, only if canHit refuses the victim. Hits on oneself never cancel here.
        if (source.m_7639_() instanceof ServerPlayer attacker && attacker != victim
            && (attacker == sparing || (isOursProjectile(source.m_7640_()) && formOf(attacker) != null))
            && !MorphTools.canHit(attacker, victim)) {
            event.setCanceled(true);
            return;
        }
        if (victim instanceof ServerPlayer player) {
            LivingEntity creature = formOf(player);
            if (creature == null) return;
            // get rather than state(), so a player with no state yet is never treated as buried
            // and no state is created by an attack.
            AlexsCaves2State state = STATES.get(player);
            if (creature instanceof UnderzealotEntity && state != null && AlexsCaves2Forlorn.isBuried(state)
                && !source.m_269533_(DamageTypeTags.f_268738_)) {
                // A buried underzealot only takes damage that bypasses invulnerability.
                event.setCanceled(true);
                return;
            }
            // The puppet's m_6673_ decides, not the player's. A runtime exception from it is
            // swallowed and the attack goes ahead.
            try {
                if (creature.m_6673_(source)) event.setCanceled(true);
            } catch (RuntimeException ignored) {
            }
        }
    }

    private static void onHurt(LivingHurtEvent event) {
        // Each hurt of at least 1.0 to a player in gingerbread-man form calls loseLimb once; 0.5
        // damage does not.
        if (event.getEntity() instanceof ServerPlayer player && event.getAmount() >= 1.0F
            && formOf(player) instanceof GingerbreadManEntity) {
            AlexsCaves2Candy.loseLimb(player);
        }
    }

    private static void onJump(LivingEvent.LivingJumpEvent event) {
        // Uses state(), so a jump can create the state and trigger settle before the flag is set.
        if (event.getEntity() instanceof ServerPlayer player && formOf(player) instanceof CaramelCubeEntity) {
            state(player).jumped = true;
        }
    }

    private static void onLightning(EntityStruckByLightningEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && formOf(player) instanceof GumbeeperEntity) {
            // Passes mask 1 << 8, value 256, with true to AlexsCaves2Looks.with. That bit lies
            // above the low byte, and settle leaves it alone for gumbeepers.
            look(player, look -> AlexsCaves2Looks.with(look, 1 << 8, true));
        }
    }

    @Nullable
    private static Method fallDamage;
    private static boolean lookedForFallDamage;

    /**
     * Only candicorn, caramel cube, corrodent and licowitch forms are changed; every other fall
     * passes through as it came.
     */
    private static void onFall(LivingFallEvent event) {
        if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer player)) return;
        LivingEntity creature = formOf(player);
        if (creature instanceof CandicornEntity || creature instanceof CaramelCubeEntity
            || creature instanceof CorrodentEntity || creature instanceof LicowitchEntity) {
            if (fallDamage == null && !lookedForFallDamage) {
                lookedForFallDamage = true;
                try {
                    fallDamage = ObfuscationReflectionHelper.findMethod(LivingEntity.class, "m_5639_", float.class, float.class);
                } catch (RuntimeException e) {
                    LOG.warn("Wukong: transformed players fall as players do", e);
                }
            }
            if (fallDamage == null) return;
            int damage;
            try {
                // The creature's own fall damage for this fall.
                damage = (Integer) fallDamage.invoke(creature, event.getDistance(), event.getDamageMultiplier());
            } catch (ReflectiveOperationException | RuntimeException e) {
                return;
            }
            // Zero or less cancels the fall outright, with the distance also set to 0.
            if (damage <= 0) {
                event.setDistance(0);
                event.setCanceled(true);
                return;
            }
            // A distance that the player's own fall rules, Jump Boost included, turn back into that damage.
            MobEffectInstance jump = player.m_21124_(MobEffects.f_19603_);
            // Example: damage 4 with no jump effect gives distance 7; with a jump effect whose
            // m_19564_ is 1 it gives 4 + 3 + 2 = 9. The multiplier is reset to 1.0 so it cannot
            // scale that damage again.
            event.setDistance(damage + 3.0F + (jump == null ? 0 : jump.m_19564_() + 1.0F));
            event.setDamageMultiplier(1.0F);
        }
    }

}
