package com.elneren.wukong.boss.apramanabat;

import com.elneren.wukong.spell.form.FormLogic;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Chill build-up from the bat's frost blows.
 *
 * <p>Each frost blow fills the victim's freeze ticks. When they are full and
 * {@link ApramanaBatConfig#chillBane() Chill Bane} is on, the victim is frozen: heavily slowed,
 * locked out of attacks and item use, and encased in {@link ApramanaBatIceEntity} ice for
 * {@link #FROZEN_TICKS}. After a thaw the victim cannot be frozen again for {@link #GRACE} ticks.
 *
 * <p>All state lives in {@code victim.getPersistentData()}.
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class ApramanaBatChill {

    /** Freeze duration: 2 seconds. */
    public static final int FROZEN_TICKS = 40;
    /** After a thaw the victim can't be re-frozen for 3 seconds. */
    public static final int GRACE = 3 * 20;

    /**
     * Game time at which the freeze ends; a missing key reads as 0, which means not frozen.
     */
    static final String FROZEN_UNTIL = "wukong.apramanaFrozenUntil";
    /**
     * Game time of the last thaw; while missing it reads as 0, so the grace check passes once
     * world time reaches GRACE.
     */
    static final String THAWED_AT = "wukong.apramanaThawedAt";
    /**
     * Thaw checks this amplifier to tell the freeze's slowness from any other slowness.
     */
    private static final int ROOT = 6; // SLOWNESS amplifier while encased

    private ApramanaBatChill() { }

    /**
     * One frost blow lands: builds Chill (clamped a little above the full bar) and freezes the
     * victim when the bar tops out.
     */
    public static void chill(ApramanaBatEntity bat, LivingEntity victim, int chill) {
        // Non-positive chill, a dead or already frozen victim, a frost-immune victim and
        // client-side calls build nothing.
        if (chill <= 0 || !victim.m_6084_() || !victim.m_142079_()
                || isFrozen(victim) || !(victim.m_9236_() instanceof ServerLevel level)
                || FormLogic.frostImmune(victim)) {
            return;
        }
        int max = victim.m_146891_();
        // The bar may overfill by up to 20 ticks: with a bar of 140, at 130 plus 40 chill, fill is
        // min(160, 170) = 160.
        int fill = Math.min(max + 20, victim.m_146888_() + chill);
        victim.m_146917_(fill);
        level.m_8767_(ParticleTypes.f_175821_, victim.m_20185_(), victim.m_20227_(0.5),
                victim.m_20189_(), 8, 0.3, 0.4, 0.3, 0.02);
        // A freeze needs a full bar, Chill Bane on, and at least GRACE ticks since the last thaw.
        if (fill >= max && ApramanaBatConfig.chillBane()
                && level.m_46467_() - victim.getPersistentData().m_128454_(THAWED_AT) >= GRACE) {
            freeze(bat, victim);
        }
    }

    /** Chill full: lock the victim in ice. Server-side, once per freeze. */
    public static void freeze(ApramanaBatEntity bat, LivingEntity victim) {
        // Checked again here so direct callers cannot stack a second freeze or ice on a frozen
        // victim.
        if (!(victim.m_9236_() instanceof ServerLevel level) || isFrozen(victim)
                || FormLogic.frostImmune(victim)) {
            return;
        }
        // Set before the ice spawns, so isFrozen is already true while the rest of the freeze is
        // applied.
        victim.getPersistentData().m_128356_(FROZEN_UNTIL, level.m_46467_() + FROZEN_TICKS);
        victim.m_147207_(new MobEffectInstance(MobEffects.f_19597_, FROZEN_TICKS, ROOT,
                false, false, true), bat);
        // Horizontal motion and any upward motion are cut; falling is kept. The flag makes the new
        // velocity reach the client.
        victim.m_20334_(0.0, Math.min(0.0, victim.m_20184_().f_82480_), 0.0);
        victim.f_19864_ = true;
        victim.m_146917_(victim.m_146891_() + 20); // keep the frost bar full while frozen
        // Ice damage is 6% of the bat's attack damage, e.g. 16 gives 0.96 per hit.
        ApramanaBatIceEntity.encase(level, bat, victim, FROZEN_TICKS,
                (float) (bat.m_21133_(Attributes.f_22281_) * 0.06));
        level.m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                SoundEvents.f_144205_, SoundSource.HOSTILE, 1.4F, 0.8F);
        level.m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                SoundEvents.f_11986_, SoundSource.HOSTILE, 1.4F, 0.6F);
    }

    /** Ice shattered: free the victim. */
    static void thaw(LivingEntity victim) {
        CompoundTag data = victim.getPersistentData();
        // Removing the end time ends the freeze at once, even before FROZEN_TICKS have passed.
        data.m_128473_(FROZEN_UNTIL);
        // Starts the GRACE window checked in chill.
        data.m_128356_(THAWED_AT, victim.m_9236_().m_46467_());
        // Only strip the slowness if it is the freeze's own.
        MobEffectInstance slow = victim.m_21124_(MobEffects.f_19597_);
        if (slow != null && slow.m_19564_() == ROOT) {
            victim.m_21195_(MobEffects.f_19597_);
        }
        // Halves the bar at most: with a bar of 140 and 160 filled, it drops to 70; a lower fill
        // is kept.
        victim.m_146917_(Math.min(victim.m_146888_(), victim.m_146891_() / 2)); // half thaw
    }

    /**
     * Strictly greater, so on the exact end tick the victim already counts as thawed.
     */
    public static boolean isFrozen(LivingEntity entity) {
        return entity.getPersistentData().m_128454_(FROZEN_UNTIL)
                > entity.m_9236_().m_46467_();
    }

    /** Frozen players cannot attack or use items. */
    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        // Server side only; the client's own attack is not stopped here.
        if (!event.getEntity().m_9236_().f_46443_ && isFrozen(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onUse(PlayerInteractEvent.RightClickItem event) {
        if (!event.getEntity().m_9236_().f_46443_ && isFrozen(event.getEntity())) {
            // FAIL plus cancel, so the item use neither runs nor counts as handled.
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
        }
    }
}
