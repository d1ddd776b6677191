package com.elneren.wukong.client.morph;

import com.elneren.wukong.morph.MorphPowers;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Fox;
import net.minecraft.world.entity.animal.Panda;
import net.minecraft.world.entity.animal.Parrot;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.entity.animal.goat.Goat;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

import org.slf4j.Logger;

/**
 * Copies a transformed player's state onto the creature that stands for them.
 *
 * <p>Much of what a creature shows is its tracked data, or a {@code protected} member, which no
 * other class can reach. We reach those by name through Forge's mappings, resolve each name once
 * and fail quietly: if one is gone, that one detail stops updating, and nothing else.
 */
final class MorphLooks {

    private static final Logger LOG = LogUtils.getLogger();

    /** Private members already resolved, by name. */
    private static final Map<String, Object> HIDDEN = new HashMap<>();

    /** Names already reported missing, so a broken game costs one warning, not one a tick. */
    private static final Set<String> MISSING = new HashSet<>();

    /** The jukebox a parrot seems to be listening to, found no more than once a second. */
    private static final Map<UUID, BlockPos> JUKEBOXES = new HashMap<>();

    /** Show the player's current state on the creature that stands for them. */
    static void show(LivingEntity creature, Player player, int bits) {
        if (creature instanceof EnderMan enderman) {
            // A value of 0 carries nothing; any other value is handed to Block as it is.
            enderman.m_32521_(bits == 0 ? null : Block.m_49803_(bits));
        } else if (creature instanceof Sheep sheep) {
            sheep.m_29878_(MorphPowers.isShorn(bits));
            DyeColor colour = MorphPowers.dyedColour(bits);
            // Without a dye colour the sheep is shown white.
            sheep.m_29855_(colour == null ? DyeColor.WHITE : colour);
        } else if (creature instanceof SnowGolem golem) {
            // True only when no bits are set.
            golem.m_29936_(bits == 0);
        } else if (creature instanceof Camel camel) {
            // Bit 0 means sitting; the camel is only changed when its state differs.
            boolean sat = (bits & 1) != 0;
            if (sat != camel.m_264103_()) {
                if (sat) {
                    camel.m_245138_();
                } else {
                    camel.m_246761_();
                }
            }
        } else if (creature instanceof TamableAnimal pet && MorphPowers.restBits(creature) != 0) {
            pet.m_21837_((bits & 1) != 0);
            if (pet instanceof Cat cat) {
                cat.m_28181_((bits & 2) != 0);
            }
        } else if (creature instanceof Fox fox) {
            // Bit 0 goes to the method, and bit 1 puts something in the fox's mouth.
            call(fox, Fox.class, "m_28626_", (bits & 1) != 0);
            // Carrying something in its mouth is an item in its main hand on a Fox.
            hold(fox, (bits & 2) != 0 ? Items.f_42780_ : null);
        } else if (creature instanceof Bat bat) {
            bat.m_27456_(bits != 0);
        } else if (creature instanceof Bee bee) {
            call(bee, Bee.class, "m_27919_", bits != 0);
        } else if (creature instanceof Panda panda) {
            // Eating shows as the item in its hand plus the panda's eating flags.
            boolean eating = (bits & 1) != 0;
            if (eating) {
                hold(panda, Items.f_41911_);
                panda.m_29208_(true);
                if (!panda.m_29152_()) {
                    panda.m_29216_(true);
                }
            } else if (panda.m_21205_().m_150930_(Items.f_41911_)) {
                // Only take the item away again if it is the one given above.
                hold(panda, null);
                panda.m_29208_(false);
                panda.m_29216_(false);
            }
        } else if (creature instanceof Goat goat) {
            set(goat, Goat.class, "f_218750_", (bits & 1) == 0);
            set(goat, Goat.class, "f_218751_", (bits & 2) == 0);
        } else if (creature instanceof ZombieVillager zombie) {
            set(zombie, ZombieVillager.class, "f_34359_", bits != 0);
        }
        // This is a separate check, so it also runs after the pet branch above.
        if (creature instanceof Wolf wolf) {
            // Play the wolf's event 8 when the player is out of the water and on the ground,
            // unless the wolf is already doing so.
            boolean owned = wolf.m_30426_() && !player.m_20071_() && player.m_20096_()
                    && !Boolean.TRUE.equals(read(wolf, Wolf.class, "f_30364_"));
            if (owned) {
                wolf.m_7822_((byte) 8);
            }
        }
        if (creature instanceof Guardian guardian) {
            // Set whenever the player moved since the last tick.
            call(guardian, Guardian.class, "m_32861_",
                    player.m_20182_().m_82531_(player.f_19854_, player.f_19855_, player.f_19856_) > 0.0001);
        }
    }

    /** Let a parrot or an allay react to a jukebox near the player. */
    static void beforeTick(LivingEntity creature, Player player) {
        if (!(creature instanceof Parrot) && !(creature instanceof Allay)) {
            return;
        }
        // Searched once every 20 ticks, or when the player has no entry. A null result is kept
        // too, so with no jukebox the search still waits for the next second.
        if (player.f_19797_ % 20 == 0 || !JUKEBOXES.containsKey(player.m_20148_())) {
            JUKEBOXES.put(player.m_20148_(), MorphPowers.jukeboxNear(player.m_9236_(), player.m_20182_(),
                    creature instanceof Parrot ? 3.46 : 10, false));
        }
        BlockPos jukebox = JUKEBOXES.get(player.m_20148_());

        if (creature instanceof Parrot parrot) {
            // Without a jukebox the parrot is given the player's position instead.
            parrot.m_6818_(jukebox == null ? player.m_20183_() : jukebox, jukebox != null);
        } else {
            set(creature, Allay.class, "f_238627_", jukebox != null);
        }
    }

    /** Forget the player's jukebox. */
    static void forget(UUID playerId) {
        JUKEBOXES.remove(playerId);
    }

    /** Put an item, or nothing, in the creature's main hand, unless it already holds it. */
    private static void hold(LivingEntity creature, @javax.annotation.Nullable Item wanted) {
        ItemStack hand = creature.m_21205_();
        // When nothing is wanted, an empty hand already counts as holding it.
        boolean already = wanted == null ? hand.m_41619_() : hand.m_150930_(wanted);
        if (!already) {
            creature.m_8061_(EquipmentSlot.MAINHAND,
                    wanted == null ? ItemStack.f_41583_ : new ItemStack(wanted));
        }
    }

    /** Call a {@code boolean} method of the creature's own, quietly, by its obfuscated name. */
    private static void call(LivingEntity creature, Class<?> owner, String srg, boolean value) {
        // Cached by name only, so the same name under two owners shares one entry.
        Object resolved = hidden(srg, () -> ObfuscationReflectionHelper.findMethod(owner, srg, boolean.class));
        // Missing or unresolved members give null here and are skipped.
        if (resolved instanceof Method method) {
            try {
                method.invoke(creature, value);
            } catch (ReflectiveOperationException | RuntimeException e) {
                lost(srg, e);
            }
        }
    }

    /** Set a {@code boolean} to the {@code EntityDataAccessor} the creature keeps it in. */
    private static void set(LivingEntity creature, Class<?> owner, String srg, boolean value) {
        // The accessor is a static field, so no instance is given.
        Object resolved = hidden(srg, () -> ObfuscationReflectionHelper.getPrivateValue(owner, null, srg));
        if (resolved instanceof EntityDataAccessor<?> rawKey) {
            try {
                @SuppressWarnings("unchecked")
                EntityDataAccessor<Boolean> key = (EntityDataAccessor<Boolean>) rawKey;
                // Written only when the value differs.
                if (!Boolean.valueOf(value).equals(creature.m_20088_().m_135370_(key))) {
                    creature.m_20088_().m_135381_(key, value);
                }
            } catch (RuntimeException e) {
                lost(srg, e);
            }
        }
    }

    /** Read a field of the creature by name; {@code null} if it can't be read. */
    @Nullable
    private static Object read(LivingEntity creature, Class<?> owner, String srg) {
        Object resolved = hidden(srg, () -> ObfuscationReflectionHelper.findField(owner, srg));
        if (resolved instanceof java.lang.reflect.Field field) {
            try {
                return field.get(creature);
            } catch (ReflectiveOperationException | RuntimeException e) {
                lost(srg, e);
            }
        }
        return null;
    }

    /** Resolve a private member once, tolerating its loss. */
    @Nullable
    private static Object hidden(String srg, java.util.function.Supplier<Object> find) {
        // A name reported missing is never looked up again.
        if (MISSING.contains(srg)) {
            return null;
        }
        Object resolved = HIDDEN.get(srg);
        // A null result is stored but looked up again next time, since it reads as not yet
        // resolved.
        if (resolved == null) {
            try {
                resolved = find.get();
                HIDDEN.put(srg, resolved);
            } catch (RuntimeException e) {
                lost(srg, e);
            }
        }
        return resolved;
    }

    private static void lost(String srg, Exception cause) {
        // Only the first failure for a name is logged.
        if (MISSING.add(srg)) {
            LOG.warn("Wukong: a transformed player's creature can't show {}", srg, cause);
        }
    }

    private MorphLooks() {
    }
}
