package com.elneren.wukong.morph;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Dolphin;
import net.minecraft.world.entity.animal.Fox;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.MushroomCow;
import net.minecraft.world.entity.animal.Panda;
import net.minecraft.world.entity.animal.Parrot;
import net.minecraft.world.entity.animal.PolarBear;
import net.minecraft.world.entity.animal.Pufferfish;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.animal.goat.Goat;
import net.minecraft.world.entity.animal.horse.Donkey;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.animal.horse.Llama;
import net.minecraft.world.entity.animal.horse.Mule;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Strider;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.Zoglin;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.PlayLevelSoundEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * What a transformed player <b>sounds</b> like.
 *
 * <p>Hurt, death, step and eating sounds played at a transformed player are swapped for the form's own,
 * asked of a puppet of that form ({@code VOICES} on the client, the shared puppet on the server).
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class MorphSounds {
  private static final Logger LOG = LogUtils.getLogger();
  /**
   * Holds the puppets of one client level at a time; a new level drops the old one's. Only
   * the client side fills it; a server level always asks MorphPowers for its shared puppet.
   */
  private static final Map<Level, Map<EntityType<?>, LivingEntity>> VOICES = new WeakHashMap<>();
  /**
   * Forms whose hurt, death or step lookup once failed. Nothing removes them, so from then on
   * those sounds stay the player's own.
   */
  private static final Set<EntityType<?>> MUTE = new HashSet<>();
  @Nullable private static Method hurtSound;
  @Nullable private static Method deathSound;
  @Nullable private static Method soundVolume;
  /**
   * The lookup is tried only once, even if it fails. If one method is found and a later one is
   * not, lookMethods stays false for good.
   */
  private static boolean looked;
  /** Set while the puppet's step runs, so its sound is caught instead of played. */
  private static boolean capturing;
  /**
   * The last sound the puppet played during one captured step; a later sound in the same step
   * replaces an earlier one.
   */
  @Nullable private static Voice captured;
  @Nullable private static Method stepSound;
  private static boolean lookedForStep;

  /**
   * A null sound means the event is cancelled: the form makes no sound at all.
   */
  public record Voice(@Nullable SoundEvent sound, float volume, float pitch) {}

  /** The vanilla player hurt sounds. */
  private static final Set<ResourceLocation> PLAYER_HURT_IDS =
      Set.of(
          SoundEvents.f_12323_.m_11660_(),
          SoundEvents.f_12324_.m_11660_(),
          SoundEvents.f_12273_.m_11660_(),
          SoundEvents.f_144205_.m_11660_(),
          SoundEvents.f_12274_.m_11660_());

  /**
   * What {@code sound}, played at {@code at}, becomes for a transformed player there; {@code null} to
   * leave it as it is.
   */
  @Nullable
  public static Voice voiceFor(Level level, ResourceLocation sound, Vec3 at) {
    // voiceFor is public, so it keeps the same guard onSound keeps: while capturing, the puppet's
    // sounds are never rewritten.
    if (capturing) return null; // a sound the puppet makes while its step is being captured
    // Steps and eating are checked before hurt and death. Eating never consults MUTE or the
    // reflected methods.
    if (isStep(sound)) return stepFor(level, at);
    if (isEating(sound)) return eatFor(level, at, sound);
    boolean hurt = PLAYER_HURT_IDS.contains(sound);
    boolean death = SoundEvents.f_12322_.m_11660_().equals(sound);
    if (!hurt && !death) return null; // not ours to touch
    Player player = playerAt(level, at);
    var type = player == null ? null : Morph.formOf(player);
    var creature = type == null ? null : voice(level, type);
    // lookMethods runs only once a form's puppet exists, so a player who never transforms never
    // triggers the lookup.
    if (creature == null || !lookMethods() || MUTE.contains(type)) return null; // the real sound, untouched
    try {
      var own =
          (SoundEvent)
              (hurt
                  ? hurtSound.invoke(creature, level.m_269111_().m_269264_())
                  : deathSound.invoke(creature));
      // The cast unboxes the reflected volume, so a null result throws here and mutes the form
      // like any other failure.
      return new Voice(own, (float) soundVolume.invoke(creature), creature.m_6100_());
    } catch (ReflectiveOperationException | RuntimeException e) {
      LOG.warn("Wukong: a transformed player can't sound like a {}", EntityType.m_20613_(type), e);
      MUTE.add(type);
      return null; // warned once, not every time
    }
  }

  /** A {@code block.X.step} sound. */
  private static boolean isStep(ResourceLocation sound) {
    // Only the path is read, so a block.X.step sound from any namespace counts.
    return sound.m_135815_().startsWith("block.") && sound.m_135815_().endsWith(".step");
  }

  /**
   * How the form steps. The puppet's own step ({@code m_7355_}) is run and its sound captured; a step that
   * makes no sound yields a silent voice, so the step is <b>cancelled</b> rather than let through as the
   * player's own.
   */
  @Nullable
  private static Voice stepFor(Level level, Vec3 at) {
    Player player = playerAt(level, at);
    var type = player == null ? null : Morph.formOf(player);
    var creature = type == null ? null : voice(level, type);
    if (creature == null || MUTE.contains(type) || !lookStep()) return null;
    // For example, feet at y = 64.0 give 63.8, which falls in block 63, the one underfoot.
    var under = BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.2, at.f_82481_); // the block the player is stood on
    capturing = true;
    // Reset before every step, so an earlier step's sound can't be taken for this one.
    captured = null;
    try {
      // Any AtPosition sound event fired during this call reaches onSound while capturing is set,
      // and is caught there.
      stepSound.invoke(creature, under, level.m_8055_(under));
    } catch (ReflectiveOperationException | RuntimeException e) {
      LOG.warn("Wukong: a transformed player can't step like a {}", EntityType.m_20613_(type), e);
      MUTE.add(type);
      return null; // warned once, not every step
    } finally {
      // Cleared even when the step throws; otherwise every later sound would be swallowed.
      capturing = false;
    }
    return captured != null ? captured : new Voice(null, 0f, 1f); // mimed, or silent
  }

  private static boolean lookStep() {
    if (!lookedForStep) {
      lookedForStep = true;
      try {
        stepSound =
            net.minecraftforge.fml.util.ObfuscationReflectionHelper.findMethod(
                Entity.class, "m_7355_", BlockPos.class, BlockState.class);
      } catch (RuntimeException e) {
        LOG.warn("Wukong: transformed players will step like players", e);
      }
    }
    return stepSound != null;
  }

  private static boolean isEating(ResourceLocation sound) {
    return sound.equals(SoundEvents.f_11912_.m_11660_())
        || isDrinking(sound)
        || sound.equals(SoundEvents.f_12321_.m_11660_());
  }

  private static boolean isDrinking(ResourceLocation sound) {
    return sound.equals(SoundEvents.f_11911_.m_11660_())
        || sound.equals(SoundEvents.f_11970_.m_11660_());
  }

  /**
   * How the form eats or drinks what the player is using; {@code null} to leave the sound as it is when the
   * form has no sound of its own for it.
   */
  @Nullable
  private static Voice eatFor(Level level, Vec3 at, ResourceLocation sound) {
    Player player = playerAt(level, at);
    var type = player == null ? null : Morph.formOf(player);
    var creature = type == null ? null : voice(level, type);
    if (creature == null) return null;
    // The player can't be null here, because a puppet exists only when a form was found for a
    // player.
    ItemStack food = player.m_21211_();
    SoundEvent own = isDrinking(sound) ? drinkingSound(creature, food) : eatingSound(creature, food);
    if (own == null) return null;
    RandomSource random = player.m_217043_();
    return new Voice(
        own,
        0.5F + 0.5F * random.m_188503_(2),
        (random.m_188501_() - random.m_188501_()) * 0.2F + 1.0F);
  }

  /**
   * The form's eating sound for {@code food}: its own, if it differs from the item's, else a known one for
   * the forms listed here; {@code null} for the rest.
   */
  @Nullable
  private static SoundEvent eatingSound(LivingEntity creature, ItemStack food) {
    SoundEvent own = creature.m_7866_(food);
    // Compared by identity. A form that just gives back the item's own sound falls through to the
    // list below.
    if (own != null && own != food.m_41616_()) return own; // a form is allowed one of its own
    // The first match wins, so a creature that passes several checks gets the earlier sound.
    if (creature instanceof Donkey) return SoundEvents.f_11813_;
    if (creature instanceof Mule) return SoundEvents.f_12080_;
    if (creature instanceof Llama) return SoundEvents.f_12096_;
    if (creature instanceof Camel) return SoundEvents.f_243713_;
    if (creature instanceof Horse) return SoundEvents.f_11976_;
    if (creature instanceof Panda) return SoundEvents.f_12181_;
    if (creature instanceof Strider) return SoundEvents.f_12465_;
    if (creature instanceof Cat) return SoundEvents.f_11788_;
    if (creature instanceof Parrot) return SoundEvents.f_12190_;
    if (creature instanceof Frog) return SoundEvents.f_215692_;
    if (creature instanceof Dolphin) return SoundEvents.f_11803_;
    if (creature instanceof MushroomCow) return SoundEvents.f_12072_;
    return null;
  }

  /** How a form drinks, when it has a way to. */
  @Nullable
  private static SoundEvent drinkingSound(LivingEntity creature, ItemStack drink) {
    if (creature instanceof Witch) return SoundEvents.f_12551_;
    if (creature instanceof WanderingTrader) {
      return drink.m_150930_(Items.f_42455_)
          ? SoundEvents.f_12585_
          : SoundEvents.f_12586_;
    }
    return null;
  }

  /** Where the strike watched by {@link #soundsWhile} is taken from. */
  private static Vec3 watchedAt = Vec3.f_82478_;

  /** Runs {@code strike} and tells whether any sound was played at the player's position meanwhile. */
  public static boolean soundsWhile(Player player, Runnable strike) {
    // Only one watch at a time. A nested call clears watching when it returns, which ends the
    // outer watch early.
    watching = true;
    heard = false;
    // The position is read once, before the strike. Sounds at a spot the strike moves the player
    // to are not counted.
    watchedAt = player.m_20182_();
    try {
      strike.run();
    } finally {
      watching = false;
    }
    return heard;
  }

  /** Set while {@link #soundsWhile} watches, and whether it heard a sound. */
  private static boolean watching;
  private static boolean heard;

  /** The vanilla attack sound of the form, or {@code null} for the forms not listed here. */
  @Nullable
  public static SoundEvent attackSound(LivingEntity creature) {
    // The first match wins.
    if (creature instanceof IronGolem) return SoundEvents.f_12057_;
    if (creature instanceof Ravager) return SoundEvents.f_12357_;
    if (creature instanceof Hoglin) return SoundEvents.f_11958_;
    if (creature instanceof Zoglin) return SoundEvents.f_12594_;
    if (creature instanceof Warden) return SoundEvents.f_215778_;
    if (creature instanceof PolarBear) return SoundEvents.f_12285_;
    if (creature instanceof Bee) return SoundEvents.f_11692_;
    if (creature instanceof Phantom) return SoundEvents.f_12228_;
    if (creature instanceof Goat goat)
      return goat.m_149397_() ? SoundEvents.f_144150_ : SoundEvents.f_144170_;
    if (creature instanceof Axolotl) return SoundEvents.f_144061_;
    if (creature instanceof Fox) return SoundEvents.f_11945_;
    if (creature instanceof Panda) return SoundEvents.f_12187_;
    if (creature instanceof Dolphin) return SoundEvents.f_11801_;
    if (creature instanceof Slime) return SoundEvents.f_12384_;
    if (creature instanceof Rabbit) return SoundEvents.f_12298_;
    if (creature instanceof Pufferfish) return SoundEvents.f_12295_;
    return null;
  }

  /** Plays the form's attack sound at the player — nothing, for a form without one. */
  public static void attackCry(Player player, LivingEntity creature) {
    SoundEvent sound = attackSound(creature);
    if (sound != null) {
      player
          .m_9236_()
          .m_6263_(
              null,
              player.m_20185_(),
              player.m_20186_(),
              player.m_20189_(),
              sound,
              player.m_5720_(),
              creature instanceof Warden ? 10 : 1,
              creature.m_6100_()); // the form's own pitch
    }
  }

  @SubscribeEvent
  public static void onSound(PlayLevelSoundEvent.AtPosition event) {
    // Checked before the capturing branch, so a puppet's captured step sound at the player also
    // counts as heard.
    if (watching && event.getPosition().m_82557_(watchedAt) < 0.25) heard = true;
    if (capturing) {
      if (event.getSound() != null) {
        captured =
            new Voice(
                event.getSound().m_203334_(), event.getNewVolume(), event.getNewPitch());
      }
      // Cancelled even when the event has no sound, so nothing the puppet does is heard during the
      // capture.
      event.setCanceled(true); // the puppet's own sound is only captured, never played
      return;
    }
    var sound = event.getSound();
    Voice voice =
        sound == null
            ? null
            : voiceFor(event.getLevel(), sound.m_203334_().m_11660_(), event.getPosition());
    if (voice == null) return;
    if (voice.sound() == null) {
      event.setCanceled(true); // the form makes no sound here
      return;
    }
    // The form's SoundEvent is looked up in the built-in registry to get the form the event holds.
    event.setSound(BuiltInRegistries.f_256894_.m_263177_(voice.sound()));
    event.setNewVolume(voice.volume());
    event.setNewPitch(voice.pitch());
  }

  /** The player standing exactly at {@code at}, if any. */
  @Nullable
  private static Player playerAt(Level level, Vec3 at) {
    for (var player :
        level.m_45976_(Player.class, new AABB(at, at).m_82400_(0.05))) {
      if (player.m_20182_().m_82557_(at) < 0.0001) return player;
    }
    return null;
  }

  @Nullable
  private static LivingEntity voice(Level level, EntityType<?> type) {
    if (level instanceof ServerLevel server) return MorphPowers.puppet(server, type);
    if (!VOICES.containsKey(level)) VOICES.clear(); // the client has one level at a time
    var voices = VOICES.computeIfAbsent(level, l -> new HashMap<>());
    // containsKey rather than a null check, so a form that can't be made is cached as null and
    // never retried.
    if (!voices.containsKey(type)) voices.put(type, MorphForm.create(type, level));
    return voices.get(type);
  }

  private static boolean lookMethods() {
    if (!looked) {
      looked = true;
      try {
        hurtSound =
            net.minecraftforge.fml.util.ObfuscationReflectionHelper.findMethod(
                net.minecraft.world.entity.LivingEntity.class,
                "m_7975_",
                net.minecraft.world.damagesource.DamageSource.class);
        deathSound =
            net.minecraftforge.fml.util.ObfuscationReflectionHelper.findMethod(
                net.minecraft.world.entity.LivingEntity.class, "m_5592_");
        soundVolume =
            net.minecraftforge.fml.util.ObfuscationReflectionHelper.findMethod(
                net.minecraft.world.entity.LivingEntity.class, "m_6121_");
      } catch (RuntimeException e) {
        LOG.warn("Wukong: transformed players will sound like players", e);
      }
    }
    // All three are needed. With any one missing, hurt and death sounds are left as the player's.
    return hurtSound != null && deathSound != null && soundVolume != null;
  }

  private MorphSounds() {}
}
