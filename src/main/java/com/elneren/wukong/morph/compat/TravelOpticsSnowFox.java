/*
 * Runs a snow fox form for a morphed player from another mod: other players can pet the fox, and
 * the fox's call plays a timed scene that ends with a boss spawn. Two weak maps of per-player tick
 * counters hold the state. `use` starts a call and `onInteract` starts a petting clip, and each
 * refuses while the other is running. `tick` must be called once per tick for the player; it
 * advances both counters, freezes horizontal movement while either runs, and ends the form once
 * the call finishes. `cancel` clears both.
 */
package com.elneren.wukong.morph.compat;

import com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.ZaevorathBossEntity;
import com.gametechbc.traveloptics.entity.visual.TOScreenShakeEntity;
import com.gametechbc.traveloptics.entity.visual.end_portal_visual.EndPortalVisualEntity;
import com.gametechbc.traveloptics.init.TravelopticsEntities;
import com.gametechbc.traveloptics.init.TravelopticsMessages;
import com.gametechbc.traveloptics.init.TravelopticsSounds;
import com.gametechbc.traveloptics.particle.animated_star.AnimatedStarNatureParticleOptions;
import com.gametechbc.traveloptics.util.TravelopticsImpactFramePresets;
import com.gametechbc.traveloptics.util.TravelopticsParticleHelper;
import com.elneren.wukong.morph.Morph;
import com.elneren.wukong.morph.MorphTools;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.capabilities.magic.MagicManager;
import io.redspace.ironsspellbooks.util.ParticleHelper;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * The <em>Travel&amp;Optics</em> snow fox form: other players can pet it, and its call summons
 * the Zaevorath boss through an end portal, ending the form.
 */
final class TravelOpticsSnowFox {
    static final String CALL = "to_snow_fox_call";

    /**
     * The last tick of the call timeline; `tick` ends the form on the tick after it, 181.
     */
    static final int SEQUENCE = 180;
    /** The last tick of each petting clip, indexed by phase. */
    static final int[] PET_TICKS = {0, 75, 35, 22};

    /**
     * Maps each player to the number of call ticks played so far. Weak keys let a player who is
     * gone drop out without a `cancel`.
     */
    private static final Map<ServerPlayer, Integer> CALLING = new WeakHashMap<>();
    /**
     * Maps each player to the current tick of their petting clip; the clip index itself lives in
     * the look phase, not here.
     */
    private static final Map<ServerPlayer, Integer> PETTED = new WeakHashMap<>();

    /**
     * True only when the player's current form has the registry id `traveloptics:snow_fox`; with
     * no form, this is false.
     */
    private static boolean isFox(ServerPlayer player) {
        EntityType<?> type = Morph.formOf(player);
        if (type == null) {
            return false;
        }
        ResourceLocation id = EntityType.m_20613_(type);
        return "traveloptics".equals(id.m_135827_()) && "snow_fox".equals(id.m_135815_());
    }

    static boolean petted(ServerPlayer player) {
        return PETTED.containsKey(player);
    }

    /**
     * Refuses with 0 while a call or a petting clip is running. Otherwise it starts the counter at
     * 0 and returns 181, the number of `tick` calls after which the call ends.
     */
    static int use(ServerPlayer player) {
        if (CALLING.containsKey(player) || PETTED.containsKey(player)) {
            return 0;
        }
        CALLING.put(player, 0);
        return SEQUENCE + 1;
    }

    /**
     * Drops both counters without resetting the look phase or despawning anything the call already
     * spawned.
     */
    static void cancel(ServerPlayer player) {
        CALLING.remove(player);
        PETTED.remove(player);
    }

    /**
     * Another player interacting with a snow fox form: while it is being petted they are told so,
     * and a crouching player starts a petting clip unless the fox is calling.
     */
    @SubscribeEvent
    public void onInteract(PlayerInteractEvent.EntityInteract event) {
        // Only main-hand interactions count, since the event also fires for the off hand. The
        // target must be a server player currently in fox form.
        if (!(event.getTarget() instanceof ServerPlayer fox) || event.getHand() != InteractionHand.MAIN_HAND
                || !isFox(fox)) {
            return;
        }
        Player petter = event.getEntity();
        // An ongoing clip is reported to any petter, crouching or not, and the event is still
        // consumed below.
        if (PETTED.containsKey(fox)) {
            petter.m_5661_(Component.m_237113_("Petting..."), true);
        } else if (CALLING.containsKey(fox) || !petter.m_6047_()) {
            return;
        } else {
            PETTED.put(fox, 0);
            // One of the three petting clips, picked at random, is played through the look phase.
            MorphTools.setLook(fox, TravelOpticsPhase.withPhase(
                    MorphTools.look(fox), 1 + fox.m_217043_().m_188503_(3)));
        }
        // Reached both when reporting and when starting a clip, so the petter's normal interaction
        // does not also fire.
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    /** Advances the petting clip and its sounds, and resets the phase once the clip is over. */
    private static void petTick(ServerPlayer player, int time) {
        // The phase picks the clip: 1 to 3 are the clips, and 0 means none.
        int phase = TravelOpticsPhase.phase(MorphTools.look(player));
        // The range check runs before the array read, so a bad phase never indexes past
        // `PET_TICKS`. For example, phase 2 stops once time reaches 36, after 35 played ticks;
        // slot 0 is never used as a limit.
        if (phase < 1 || phase > 3 || time > PET_TICKS[phase]) {
            PETTED.remove(player);
            MorphTools.setLook(player, TravelOpticsPhase.withPhase(MorphTools.look(player), 0));
            return;
        }
        // Stores the time only after the end check, so the entry holds the last tick that was
        // played.
        PETTED.put(player, time);
        // Each clip has its own sound ticks: clip 1 at 10, 30 and 55; clip 2 at 5 and 20; clip 3
        // at 5 and 15. Any other tick makes no sound.
        SoundEvent call = switch (phase) {
            case 1 -> time == 10 || time == 55 ? SoundEvents.f_11944_
                     : time == 30 ? SoundEvents.f_11943_ : null;
            case 2 -> time == 5 ? SoundEvents.f_11943_
                     : time == 20 ? SoundEvents.f_11951_ : null;
            default -> time == 5 ? SoundEvents.f_11951_
                     : time == 15 ? SoundEvents.f_11944_ : null;
        };
        if (call != null) {
            MorphTools.sound(player, call, 1.5F, 1.0F);
        }
    }

    /**
     * Petting and calling are handled one after the other rather than as alternatives. The two
     * entry points keep them from running together.
     */
    static void tick(ServerPlayer player) {
        Integer pet = PETTED.get(player);
        if (pet != null) {
            // A petted creature does not walk away.
            player.m_20334_(0.0D, player.m_20184_().f_82480_, 0.0D);
            player.f_19864_ = true;
            // The stored time starts at 0, so the first clip tick passed on is 1.
            petTick(player, pet + 1);
        }
        Integer time = CALLING.get(player);
        if (time == null) {
            return;
        }
        // The counter is incremented before `sequence`, so the timeline sees 1 on the first tick
        // and 181 on the last. No step matches 181.
        time++;
        CALLING.put(player, time);
        player.m_20334_(0.0D, player.m_20184_().f_82480_, 0.0D);
        player.f_19864_ = true;
        sequence(player, time);
        // On the tick after the timeline, the form leaves blood bursts and fog and is removed. The
        // entry is cleared before `become`, so nothing replays the call.
        if (time > SEQUENCE) {
            ServerLevel level = player.m_284548_();
            Vec3 pos = player.m_20182_();
            MagicManager.spawnParticles(level, ParticleHelper.BLOOD,
                    pos.f_82479_, pos.f_82480_ + 0.5D, pos.f_82481_, 80, 2.0D, 0.5D, 2.0D, 0.35D, false);
            MagicManager.spawnParticles(level, TravelopticsParticleHelper.BLOOD_FOG,
                    pos.f_82479_, pos.f_82480_ + 0.1D, pos.f_82481_, 20, 2.5D, 0.0D, 3.5D, 0.1D, false);
            MagicManager.spawnParticles(level, ParticleHelper.BLOOD,
                    pos.f_82479_, pos.f_82480_ + 0.5D, pos.f_82481_, 80, 0.3D, 0.3D, 0.3D, 0.35D, false);
            CALLING.remove(player);
            MorphTools.become(player, null);
        }
    }

    /** The call's timeline: growls and shakes, the end portal, then the boss and its impact frame. */
    private static void sequence(ServerPlayer player, int time) {
        ServerLevel level = player.m_284548_();
        if (time == 1) {
            // Positional sounds are played 15 blocks above the player, roughly where the portal
            // appears later.
            level.m_5594_(null, player.m_20183_().m_6630_(15),
                    TravelopticsSounds.ZAEVORATH_SHORT_GROWL_TENSE.get(), player.m_5720_(), 3.0F, 1.0F);
            TOScreenShakeEntity.createScreenShake(level, player.m_20182_(), 32.0F, 0.02F, 15, 0, 60, false);
            TravelopticsMessages.sendChromaticAberrationToRange(player, player.m_20182_(),
                    32.0F, 1.0F, 100, 80, 20, false);
        }
        if (time == 15 || time == 40 || time == 65) {
            MorphTools.sound(player, SoundEvents.f_11944_, 4.0F, 1.0F);
        }
        if (time == 120) {
            MorphTools.sound(player, SoundEvents.f_11951_, 4.0F, 1.0F);
        }
        if (time == 130) {
            // The portal opens 23 blocks overhead with radius 24 and lasts 120, so it outlives the
            // form, which ends 51 ticks later.
            EndPortalVisualEntity portal = new EndPortalVisualEntity(
                    TravelopticsEntities.END_PORTAL_VISUAL.get(), level);
            portal.m_6034_(player.m_20185_(), player.m_20186_() + 23.0D, player.m_20189_());
            portal.setRadius(24.0F);
            portal.setDuration(120);
            portal.setColor(9342401);
            portal.setOwner(player);
            level.m_7967_(portal);
            level.m_5594_(null, player.m_20183_().m_6630_(15),
                    SoundEvents.f_11860_, player.m_5720_(), 3.0F, 1.0F);
            TOScreenShakeEntity.createScreenShake(level, player.m_20182_().m_82520_(0.0D, 10.0D, 0.0D),
                    64.0F, 0.025F, 15, 0, 10, false);
            TravelopticsMessages.sendLetterboxToRange(player, 20, 150, 20, 0.12F, 64.0D);
        }
        if (time == 150) {
            MorphTools.sound(player, SoundEvents.f_11943_, 4.0F, 1.0F);
            level.m_5594_(null, player.m_20183_().m_6630_(15),
                    TravelopticsSounds.ZAEVORATH_VERY_SHORT_GROWL.get(), player.m_5720_(), 4.0F, 1.0F);
        }
        if (time == 170) {
            // The boss is scaled by the number of players within 32 blocks.
            ZaevorathBossEntity boss = new ZaevorathBossEntity(
                    TravelopticsEntities.ZAEVORATH_BOSS.get(), level);
            boss.m_146884_(player.m_20182_());
            boss.m_146922_(player.m_146908_());
            boss.setStoredYRot(player.m_146908_());
            // Finalizing the spawn before adding the bonus modifiers keeps its setup from
            // overwriting them.
            boss.m_6518_(level, level.m_6436_(boss.m_20183_()),
                    MobSpawnType.TRIGGERED, null, null);
            // Counts players in the boss's bounding box grown by 32 in every direction, so the
            // zone is a box, not a sphere. The calling player stands at the boss's spot and is
            // usually counted; the floor of 1 keeps the bonus at zero otherwise.
            int players = Math.max(level.m_45976_(Player.class,
                    boss.m_20191_().m_82400_(32.0D)).size(), 1);
            // The bonuses add to base values per extra player. With 3 players, for example, health
            // gains 0.5 × 2 = +100%, damage +50% and spell resist +20%.
            boss.m_21204_().m_22146_(Attributes.f_22276_).m_22125_(
                    new AttributeModifier("Gank Health Bonus", 0.5D * (players - 1),
                            AttributeModifier.Operation.MULTIPLY_BASE));
            // Health is refilled after only the health modifier, so the boss starts at its raised
            // maximum instead of its old one.
            boss.m_21153_(boss.m_21233_());
            boss.m_21204_().m_22146_(Attributes.f_22281_).m_22125_(
                    new AttributeModifier("Gank Damage Bonus", 0.25D * (players - 1),
                            AttributeModifier.Operation.MULTIPLY_BASE));
            boss.m_21204_().m_22146_(AttributeRegistry.SPELL_RESIST.get()).m_22125_(
                    new AttributeModifier("Gank Spell Resist Bonus", 0.1D * (players - 1),
                            AttributeModifier.Operation.MULTIPLY_BASE));
            boss.m_21530_();
            level.m_7967_(boss);
            // The spawn animation and colour are started after the boss is added to the level.
            boss.triggerSpawnAnimation();
            boss.setTimedLunarColor(40, 20);
        }
        if (time == 175) {
            TravelopticsMessages.sendImpactFrameToRange(player, 64.0F,
                    TravelopticsImpactFramePresets.sequence(
                            TravelopticsImpactFramePresets.NATURE_SHADOWS,
                            TravelopticsImpactFramePresets.NATURE_TONES));
            MagicManager.spawnParticles(level, new AnimatedStarNatureParticleOptions(12.5F, 7),
                    player.m_20185_(), player.m_20186_() + 10.0D, player.m_20189_(), 1, 0, 0, 0, 0, true);
        }
        // The final sound plays on the timeline's last tick, one tick before the form is removed.
        if (time == SEQUENCE) {
            // 60% the fox sound, 40% the Wilhelm scream.
            if (player.m_217043_().m_188501_() < 0.6F) {
                MorphTools.sound(player, SoundEvents.f_11949_, 6.0F, 1.0F);
            } else {
                MorphTools.sound(player, TravelopticsSounds.WILHELM_SCREAM.get(), 3.0F, 1.0F);
            }
        }
    }
}
