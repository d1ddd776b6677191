package com.elneren.wukong.item;

import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.entity.RuyiPillarEntity;
import com.elneren.wukong.relic.RelicEffects;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

/**
 * The Thunder Pillar power: raises a pillar on a configurable cooldown.
 */
public final class ThunderPillar {
    /** Name of the power's trigger key mapping. */
    public static final String KEY_MAPPING = "key.wukong.thunder_pillar";
    /** Cooldown clock: the game time at which the power is ready again. */
    public static final String READY_AT = "wukong.thunderPillarReadyAt";

    private ThunderPillar() {}

    /**
     * A key press, validated on the server: raises the pillar if the power is learned, the player
     * isn't riding and the cooldown has run out.
     */
    public static void activate(ServerPlayer player) {
        // These refusals are silent and leave the cooldown untouched.
        if (!player.m_6084_() || player.m_5833_() || Immobilize.isBound(player)
                || RuyiPillarEntity.isBusy(player)) {
            return; // unable to act: no charge, no cooldown
        }
        if (!SagePowers.check(player, SagePowers.Power.THUNDER_PILLAR)) {
            return;
        }
        // The swing uses the hand holding the staff, or the main hand if there is none.
        InteractionHand hand = HairClones.staffHand(player) != null
                ? HairClones.staffHand(player)
                : InteractionHand.MAIN_HAND;
        if (player.m_20159_()) {
            // No pillar while riding; no cooldown is spent.
            player.m_5661_(Component.m_237115_("message.wukong.thunder.riding")
                    .m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        ServerLevel level = player.m_284548_();
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        int cooldown = WukongConfig.ticks(WukongConfig.THUNDER_COOLDOWN);
        // An absent key reads as 0, so the power starts ready. The min caps the wait at one full
        // cooldown, even if the stored time lies further ahead. The message rounds up to whole
        // seconds: 30 ticks shows (30 + 19) / 20 = 2.
        long remaining = Math.min(persisted.m_128454_(READY_AT) - level.m_46467_(), cooldown);
        if (remaining > 0) {
            player.m_5661_(Component.m_237110_("message.wukong.thunder.cooldown",
                    (remaining + 19) / 20).m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        // The cooldown and the swing only apply if the pillar was actually raised.
        if (RuyiPillarEntity.pillar(level, player)) {
            persisted.m_128356_(READY_AT, level.m_46467_() + cooldown);
            // Put back explicitly, because a freshly created compound is not attached to the
            // persistent data.
            player.getPersistentData().m_128365_("PlayerPersisted", persisted);
            player.m_21011_(hand, true);
            RelicEffects.castSpell(player);
            player.m_5661_(Component.m_237115_("message.wukong.thunder.go")
                    .m_130940_(ChatFormatting.GOLD), true);
        }
    }

}
