/*
 * Works out, once per entity type, the body size and abilities a player gets when transforming
 * into that creature, and caches the result. of is the entry point: it checks the two static
 * caches, asks create for a probe entity, which equip fits out with spawn gear through a reflected
 * method, and passes the probe to study, which reads its size, attributes and class to fill every
 * component. MorphCompat.adjust may then change the result before it is stored. Types that can't
 * be probed or studied are remembered, and of returns null for them from then on. The with methods
 * return altered copies, so cached forms are never changed.
 */
package com.elneren.wukong.morph;

import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.morph.compat.MorphCompat;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.tags.EntityTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WallClimberNavigation;
import net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.entity.animal.Fox;
import net.minecraft.world.entity.animal.Ocelot;
import net.minecraft.world.entity.animal.Parrot;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.animal.goat.Goat;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Strider;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

import org.slf4j.Logger;

/**
 * The body and abilities a player takes on when transforming into a creature.
 * Studied from a living copy of the creature once per type, then cached.
 */
public record MorphForm(
        EntityType<?> type,
        float width, float height, float eyeHeight, float scale,
        double maxHealth, double attackDamage, double armor, double knockbackResistance,
        double speedFactor,
        boolean flies, float flySpeed,
        boolean breathesWater, boolean swimmer, boolean fireImmune, boolean climbs,
        boolean noFallDamage, boolean slowFalls, int jumpBoost,
        boolean nightVision, boolean lavaWalker, boolean snowTrail) {

    private static final Logger LOG = LogUtils.getLogger();
    /**
     * Cache of studied forms, written only inside the synchronized of, which also guards
     * NOT_CREATURES since both are plain hash collections.
     */
    private static final Map<EntityType<?>, MorphForm> FORMS = new HashMap<>();

    /** Width and height given to an ender dragon form. */
    public static final float DRAGON_HEAD = 2.0F;
    /** Entity types tried once and found wanting — never built again. */
    private static final Set<EntityType<?>> NOT_CREATURES = new HashSet<>();

    /** The mob method that hands out spawn equipment, looked up once by reflection. */
    @Nullable
    private static Method populate;
    /**
     * Set on the first lookup attempt, even a failed one, so a missing method is searched for only
     * once and equip then returns early every time.
     */
    private static boolean lookedForPopulate;

    /** The form of this kind, studied on first meeting; {@code null} if not a creature. */
    @Nullable
    public static synchronized MorphForm of(EntityType<?> type, Level level) {
        // Known failures are checked first, so a type that failed before is never probed or logged
        // again.
        if (NOT_CREATURES.contains(type)) return null;
        MorphForm form = FORMS.get(type);
        if (form != null) return form;
        // A null probe means the type can't be made or isn't a suitable living creature; recording
        // it keeps later calls cheap.
        LivingEntity probe = create(type, level);
        if (probe == null) {
            NOT_CREATURES.add(type);
            return null;
        }
        // Any runtime failure in study or in the compat adjustment marks the type as not a
        // creature instead of reaching the caller, so one broken creature can't break transforming
        // in general.
        try {
            form = MorphCompat.adjust(study(type, probe), probe);
        } catch (RuntimeException e) {
            LOG.warn("Wukong: can't work out the form of {}", EntityType.m_20613_(type), e);
            NOT_CREATURES.add(type);
            return null;
        }
        // Only forms that came through study and adjust are cached.
        FORMS.put(type, form);
        return form;
    }

    /** A living copy of {@code type} made to be transformed into, or {@code null}. */
    @Nullable
    public static LivingEntity create(EntityType<?> type, Level level) {
        // These two types are refused before any entity is built.
        if (type == EntityType.f_20532_ || type == EntityType.f_20529_) return null;
        try {
            Entity entity = type.m_20615_(level);
            // Non-living entities, players and armor stands are rejected, so of records them as
            // not creatures.
            if (!(entity instanceof LivingEntity living)
                    || living instanceof Player || living instanceof ArmorStand) return null;
            // Gear is added before MorphCompat.prepare, so compat code sees the equipped creature.
            equip(living);
            MorphCompat.prepare(living);
            return living;
        } catch (RuntimeException | LinkageError e) {
            LOG.warn("Wukong: can't make a {} to transform into", EntityType.m_20613_(type), e);
            return null;
        }
    }

    /** Gives a mob the equipment it would get on spawning, and lets that gear count toward its attributes. */
    private static void equip(LivingEntity creature) {
        // Only mobs get spawn gear; other living entities keep whatever they have.
        if (!(creature instanceof Mob mob)) return;
        if (populate == null && !lookedForPopulate) {
            lookedForPopulate = true;
            try {
                populate = ObfuscationReflectionHelper.findMethod(Mob.class, "m_213945_",
                        RandomSource.class, DifficultyInstance.class);
            } catch (RuntimeException e) {
                LOG.warn("Wukong: transformed players won't carry their creature's gear", e);
            }
        }
        if (populate == null) return;
        try {
            // The arguments are the same on every call: a RandomSource made from 72L and a
            // normal-difficulty instance built from zero values.
            populate.invoke(mob, RandomSource.m_216335_(72L),
                    new DifficultyInstance(Difficulty.NORMAL, 0L, 0L, 0.0F));
        } catch (ReflectiveOperationException | RuntimeException e) {
            return;
        }
        // Each non-empty slot's m_41638_(slot) result is fed to m_22178_ on the mob's attributes,
        // so the attribute reads in study include what the gear adds.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = mob.m_6844_(slot);
            if (!stack.m_41619_()) mob.m_21204_().m_22178_(
                    stack.m_41638_(slot));
        }
    }

    private static MorphForm study(EntityType<?> type, LivingEntity creature) {
        // Size and eye height are read for the standing pose, whatever pose the probe is in.
        EntityDimensions size = creature.m_6972_(Pose.STANDING);
        // Keep at least a 0.2 block body even for creatures that report less.
        float width = Math.max(0.2F, size.f_20377_);
        float height = Math.max(0.2F, size.f_20378_);
        // Eye height is taken unscaled here and is scaled and bounded after the scale is known.
        float eye = creature.m_20236_(Pose.STANDING);

        // Scale only shrinks, never enlarges. For example, with limits of 1.0 by 2.0 blocks, a
        // creature 4.0 wide and 1.0 tall gets min(1.0, 0.25, 2.0) = 0.25, becoming 1.0 by 0.25.
        float scale = WukongConfig.MORPH_ORIGINAL_SIZE.get() ? 1.0F
                : Math.min(1.0F, Math.min((float) (WukongConfig.MORPH_MAX_WIDTH.get() / width),
                (float) (WukongConfig.MORPH_MAX_HEIGHT.get() / height)));
        // The dragon ignores the size limits and the original-size setting: it always gets an
        // unscaled DRAGON_HEAD square body with its eye at 1.2.
        if (creature instanceof EnderDragon) {
            scale = 1.0F; width = DRAGON_HEAD; height = DRAGON_HEAD; eye = 1.20F;
        }
        width *= scale; height *= scale;
        // Eye height is kept between 0.1 and the scaled height, so the eye never sits above the
        // body's top.
        eye = Mth.m_14036_(eye * scale, 0.1F, height);

        // Non-mobs have no navigation, so every navigation check below is false for them.
        PathNavigation navigation = creature instanceof Mob mob ? mob.m_21573_() : null;
        // Flight is granted by class, by a flying navigation or by a flying move control; any one
        // of them is enough.
        boolean flies = creature instanceof FlyingMob || creature instanceof FlyingAnimal
                || creature instanceof Bat
                || creature instanceof Blaze
                || creature instanceof Vex
                || creature instanceof WitherBoss || creature instanceof EnderDragon
                || creature instanceof Allay
                || navigation instanceof FlyingPathNavigation
                || creature instanceof Mob mob && mob.m_21566_() instanceof FlyingMoveControl;
        boolean swimmer = creature instanceof WaterAnimal
                || creature instanceof Drowned
                || navigation instanceof WaterBoundPathNavigation
                || navigation instanceof AmphibiousPathNavigation;
        boolean climbs = creature instanceof Spider
                || navigation instanceof WallClimberNavigation;

        // -1 means no jump boost; 0 and above are levels.
        int jumpBoost = -1;
        if (creature instanceof Rabbit) jumpBoost = 2;
        else if (creature instanceof Frog) jumpBoost = 2;
        else if (creature instanceof Slime) jumpBoost = 2;
        else if (creature instanceof AbstractHorse) {
            double jump = value(creature, Attributes.f_22288_, 0.7);
            // Horse jump strength maps to a level: 0.7 gives round(1.8) = 2, and 1.0 gives
            // round(3.6) = 4, the highest level allowed; anything at or below about 0.48 gives 0.
            jumpBoost = (int) Mth.m_14036_(Math.round((jump - 0.4) * 6.0), 0.0F, 4.0F);
        }
        else if (creature instanceof Goat
                || creature instanceof Fox
                || creature instanceof Cat
                || creature instanceof Ocelot
                || creature instanceof Camel) jumpBoost = 1;

        // 1.0 stays for villagers and for fliers other than horses.
        double speed = 1.0;
        if (creature instanceof AbstractHorse) {
            // Horse speed is measured against 0.1 and kept between 1.0 and 2.5, so a speed of
            // 0.225 gives 2.25.
            speed = Mth.m_14008_(value(creature, Attributes.f_22279_, 0.2) / 0.1, 1.0, 2.5);
        } else if (creature instanceof Camel) {
            speed = 1.5;
        } else if (!(creature instanceof AbstractVillager) && !flies) {
            // Other walkers are measured against 0.25 and kept between 0.6 and 1.5: a speed of 0.3
            // gives 1.2, and 0.1 gives 0.4, which is raised to 0.6.
            speed = Mth.m_14008_(value(creature, Attributes.f_22279_, 0.25) / 0.25, 0.6, 1.5);
        }

        // Checked in order, and the first match wins; creatures not named get 1.0.
        float flySpeed = creature instanceof EnderDragon ? 2.5F
                : creature instanceof Phantom ? 2.0F
                : creature instanceof Vex ? 1.6F
                : creature instanceof WitherBoss ? 1.5F
                : creature instanceof Bat
                || creature instanceof Ghast
                || creature instanceof Parrot ? 1.3F : 1.0F;

        // Max health is kept between 2 and 1024. Attack damage is -1 when the creature lacks that
        // attribute, while armor and knockback resistance fall back to 0. Water breathing includes
        // all swimmers, and fliers never take fall damage.
        return new MorphForm(type, width, height, eye, scale,
                Mth.m_14008_(creature.m_21233_(), 2.0, 1024.0),
                creature.m_21204_().m_22171_(Attributes.f_22281_)
                        ? creature.m_21133_(Attributes.f_22281_) : -1.0,
                value(creature, Attributes.f_22284_, 0.0),
                value(creature, Attributes.f_22278_, 0.0),
                speed, flies, flySpeed,
                creature.m_6040_() || swimmer, swimmer,
                type.m_20672_() || creature.m_5825_(),
                climbs, flies || type.m_204039_(EntityTypeTags.f_273841_),
                creature instanceof Chicken,
                jumpBoost,
                type.m_20674_() == MobCategory.MONSTER
                        || creature instanceof Bat
                        || creature instanceof Cat
                        || creature instanceof Ocelot
                        || creature instanceof Fox,
                creature instanceof Strider,
                creature instanceof SnowGolem);
    }

    /** The same form with flight set; a flying form takes no fall damage. */
    public MorphForm withFlight(boolean flies, float flySpeed) {
        // The result takes no fall damage if the form already took none or the new form flies, so
        // this can set that flag but never clear it.
        return new MorphForm(type, width, height, eyeHeight, scale, maxHealth, attackDamage, armor,
                knockbackResistance, speedFactor, flies, flySpeed, breathesWater, swimmer,
                fireImmune, climbs, noFallDamage || flies, slowFalls, jumpBoost,
                nightVision, lavaWalker, snowTrail);
    }

    /** The same form with swimming and water breathing set. */
    public MorphForm withWater(boolean swimmer, boolean breathesWater) {
        // Parameter order is swimmer then breathesWater, the reverse of the record's components;
        // the constructor call puts each value back in its component's place.
        return new MorphForm(type, width, height, eyeHeight, scale, maxHealth, attackDamage, armor,
                knockbackResistance, speedFactor, flies, flySpeed, breathesWater, swimmer,
                fireImmune, climbs, noFallDamage, slowFalls, jumpBoost,
                nightVision, lavaWalker, snowTrail);
    }

    /** The same form with fire immunity set. */
    public MorphForm withFireImmunity(boolean fireImmune) {
        return new MorphForm(type, width, height, eyeHeight, scale, maxHealth, attackDamage, armor,
                knockbackResistance, speedFactor, flies, flySpeed, breathesWater, swimmer,
                fireImmune, climbs, noFallDamage, slowFalls, jumpBoost,
                nightVision, lavaWalker, snowTrail);
    }

    /**
     * Replaces the fall-damage flag alone; unlike withFlight, this can also clear it.
     */
    public MorphForm withNoFallDamage(boolean noFallDamage) {
        return new MorphForm(type, width, height, eyeHeight, scale, maxHealth, attackDamage, armor,
                knockbackResistance, speedFactor, flies, flySpeed, breathesWater, swimmer,
                fireImmune, climbs, noFallDamage, slowFalls, jumpBoost,
                nightVision, lavaWalker, snowTrail);
    }

    /**
     * Only the three dimensions change, and scale keeps the value study computed, so the values
     * passed here are stored as given.
     */
    public MorphForm withSize(float width, float height, float eyeHeight) {
        return new MorphForm(type, width, height, eyeHeight, scale, maxHealth, attackDamage, armor,
                knockbackResistance, speedFactor, flies, flySpeed, breathesWater, swimmer,
                fireImmune, climbs, noFallDamage, slowFalls, jumpBoost,
                nightVision, lavaWalker, snowTrail);
    }

    private static double value(LivingEntity creature, Attribute attribute,
                                double otherwise) {
        // Returns the attribute's value when m_22171_ reports it present on the creature's
        // attributes, else the given fallback, so creatures lacking an attribute still get a
        // usable number.
        return creature.m_21204_().m_22171_(attribute)
                ? creature.m_21133_(attribute) : otherwise;
    }
}
