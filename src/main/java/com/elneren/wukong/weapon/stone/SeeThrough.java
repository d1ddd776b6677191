package com.elneren.wukong.weapon.stone;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.item.RuyiJinguBangItem;
import com.elneren.wukong.weapon.StaffCombat;
import com.elneren.wukong.weapon.Stance;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The foresight window.
 *
 * <p>{@link #open} starts a short window of {@link #WINDOW_TICKS} ticks after a
 * landed strike with at least one point in any stance but the pillar. While it
 * is open, the next blow from a living attacker the wielder can strike is
 * cancelled, the window is spent, and the wielder's staff effect, if it is a
 * {@link Hook}, is told which stance opened the window.
 *
 * <p>The blow is caught on {@link LivingAttackEvent} at
 * {@link EventPriority#HIGH}. The window state lives in the player's persistent
 * data.
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class SeeThrough {

    /** The foresight window: ~0.4s. */
    public static final int WINDOW_TICKS = 8;

    /**
     * These keys live in the player's persistent data. Renaming one orphans any window already
     * stored.
     */
    static final String OPENED_AT = "wukong.w5.seeWindowAt";
    static final String OPENED_STANCE = "wukong.w5.seeWindowStance";
    static final String USED = "wukong.w5.seeWindowUsed";

    private SeeThrough() {}

    /** Implemented by staff effects that act when the window stops a blow. */
    public interface Hook {
        /** A blow was foreseen and cancelled; {@code stance} is the one that opened the window. */
        void seenThrough(ServerPlayer wielder, Stance stance, LivingEntity attacker);
    }

    /**
     * Open the foresight window off a landed strike with at least one point,
     * unless in the pillar stance. Re-opening restarts the window.
     */
    public static void open(ServerPlayer owner, Stance stance, int points) {
        // Re-opening also clears USED, so a spent window comes back with a fresh 8 ticks.
        if (stance == Stance.PILLAR || points < 1) return;
        CompoundTag data = owner.getPersistentData();
        data.m_128356_(OPENED_AT, owner.m_9236_().m_46467_());
        // The stance is stored by ordinal, so reordering Stance changes what a stored window
        // means.
        data.m_128405_(OPENED_STANCE, stance.ordinal());
        data.m_128379_(USED, false);
    }

    /** The stance that opened the current window, or {@code null} if no window is open. */
    @Nullable
    public static Stance window(ServerPlayer owner) {
        CompoundTag data = owner.getPersistentData();
        long opened = data.m_128454_(OPENED_AT);
        // A missing key reads as 0, which counts as never opened.
        if (opened == 0L || data.m_128471_(USED)) return null;
        long age = owner.m_9236_().m_46467_() - opened;
        // If the window opened at T, a blow at T+7 is caught and one at T+8 is not. A stored time
        // ahead of the clock counts as closed.
        if (age < 0 || age >= WINDOW_TICKS) return null;
        return Stance.byOrdinal(data.m_128451_(OPENED_STANCE));
    }

    // ---------------------------------------------------------------

    /**
     * Cancels a blow from a living attacker while the window is open and the
     * wielder's effect is a {@link Hook}, then spends the window.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onAttacked(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer owner)) return;
        // A blow already cancelled at a higher priority is left alone and does not spend the
        // window.
        if (event.isCanceled()) return;
        DamageSource source = event.getSource();
        // Sources carrying this tag are never foreseen.
        if (source.m_269533_(DamageTypeTags.f_268738_)) return;
        if (!(source.m_7639_() instanceof LivingEntity attacker) || attacker == owner) return;
        if (!RuyiJinguBangItem.canStrike(owner, attacker)) return;
        if (!(StaffCombat.effectOf(owner) instanceof Hook hook)) return;

        // The window is checked after every other gate, so a blow that fails a gate leaves the
        // window open.
        Stance foreseen = window(owner);
        if (foreseen == null) return;

        event.setCanceled(true);
        // The window is spent before the hook runs, so a second blow in the same tick is not
        // caught again.
        owner.getPersistentData().m_128379_(USED, true);
        looks(owner, attacker);
        hook.seenThrough(owner, foreseen, attacker);
    }

    /** Light, particles and sounds around the wielder, pointed at the attacker. */
    private static void looks(ServerPlayer owner, LivingEntity attacker) {
        ServerLevel level = owner.m_284548_();
        Vec3 eye = owner.m_20182_().m_82520_(0.0, 1.0, 0.0);
        Vec3 toward = attacker.m_20182_().m_82546_(owner.m_20182_());
        // If the attacker stands on the wielder's spot, the burst points straight up.
        Vec3 on = toward.m_82556_() < 1.0E-4 ? new Vec3(0.0, 1.0, 0.0) : toward.m_82541_();

        DivineLightEntity.dome(level, eye, 1.1, 0xFFE4F0, 6);
        DivineLightEntity.burst(level, eye, on, 1.5, 0xFFE4F0, 0.12F, 8);
        DivineLightEntity.ring(level, owner.m_20182_().m_82520_(0.0, 0.1, 0.0), new Vec3(0.0, 1.0, 0.0), 1.4, 0xE4F0FF, 0.08F, 8);

        level.m_8767_(ParticleTypes.f_123810_, eye.f_82479_, eye.f_82480_, eye.f_82481_, 16, 0.35, 0.6, 0.35, 0.08);
        level.m_8767_(ParticleTypes.f_123797_, eye.f_82479_ + on.f_82479_ * 0.6, eye.f_82480_ + 0.2, eye.f_82481_ + on.f_82481_ * 0.6,
                10, 0.2, 0.3, 0.2, 0.3);

        level.m_6263_(null, eye.f_82479_, eye.f_82480_, eye.f_82481_, SoundEvents.f_144243_, SoundSource.PLAYERS, 1.4F, 1.3F);
        level.m_6263_(null, eye.f_82479_, eye.f_82480_, eye.f_82481_, SoundEvents.f_12315_, SoundSource.PLAYERS, 1.0F, 1.4F);
    }
}
