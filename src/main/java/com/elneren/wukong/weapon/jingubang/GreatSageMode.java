/*
 * Turns on a damage bonus and damage reduction for a player who is alive, in the fifth chapter of
 * the journey dimension, wearing the four water-curtain pieces and holding the staff. isActive is
 * checked afresh on every hurt event, so the multipliers follow the player's state at once.
 * Separately, every ten ticks the player tick records the current state in persisted data, shows a
 * message only when it changes, and emits golden dust while active.
 */
package com.elneren.wukong.weapon.jingubang;

import com.elneren.wukong.armor.HeavensEqual;
import com.elneren.wukong.boss.brokenshell.BrokenShellEntity;
import com.elneren.wukong.journey.JourneyLayout;
import com.elneren.wukong.journey.JourneyRegistry;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * 「大圣」模式。
 *
 * <p>在花果山章节内穿齐水帘四件、手持金箍棒时自动生效:造成的伤害 ×1.25,
 * 受到的伤害 ×0.75。
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class GreatSageMode {

    /** 本人造成的伤害倍率。 */
    public static final float DAMAGE_DEALT = 1.25f;
    /** 受到的伤害倍率。 */
    public static final float DAMAGE_TAKEN = 0.75f;

    /** 模式是否生效——存于玩家持久化数据。 */
    public static final String ON = "wukong.w6.greatSageMode";

    /**
     * Golden-yellow dust particles at size 1.1, used for the aura.
     */
    private static final DustParticleOptions AURA =
            new DustParticleOptions(new Vector3f(1f, 0.8f, 0.25f), 1.1F);

    private GreatSageMode() {}

    /** 是否在旅途维度的花果山章节内。 */
    public static boolean inMountHuaguo(Player player) {
        int x = player.m_146903_(), z = player.m_146907_();
        // The chapter is found from the block x coordinate alone, after the position is confirmed
        // to lie inside the journey layout.
        return player.m_9236_().m_46472_() == JourneyRegistry.LEVEL
                && !JourneyLayout.isOutside(x, z)
                && JourneyLayout.chapterAt(x) == 5;
    }

    /** 模式是否生效:活着、在花果山、穿齐水帘四件、手持金箍棒——任一缺失即断。 */
    public static boolean isActive(Player player) {
        return player.m_6084_()
                && inMountHuaguo(player)
                && WaterCurtain.wearsFourPieces(player)
                && HeavensEqual.holdsJingubang(player);
    }

    /** 破壳的二段形态不受大圣模式的增减伤。 */
    private static boolean isShellsSecondLife(Entity entity) {
        return entity instanceof BrokenShellEntity shell
                && shell.isSecondLife();
    }

    /** 本人造成的伤害提高、受到的伤害降低。 */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        Entity attacker = event.getSource().m_7639_();
        // Self-inflicted damage gets no bonus; the victim must also not be a broken shell in its
        // second life.
        if (attacker instanceof Player player && attacker != event.getEntity()
                && isActive(player) && !isShellsSecondLife(event.getEntity())) {
            event.setAmount(event.getAmount() * DAMAGE_DEALT);
        }
        // This runs after the dealt check, so a hit between two active players is scaled twice: 8
        // becomes 8 × 1.25 × 0.75 = 7.5.
        if (event.getEntity() instanceof Player victim && isActive(victim)
                && !isShellsSecondLife(attacker)) {
            event.setAmount(event.getAmount() * DAMAGE_TAKEN);
        }
    }

    /** 每半秒检查一次:状态变化时存入持久化数据并提示,生效时冒一缕金光。 */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per ten ticks, on the end phase and only for server players.
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player) || player.f_19797_ % 10 != 3) {
            return;
        }
        boolean active = isActive(player);
        // The read can return a fresh tag that is not yet attached when none is stored, so the tag
        // is written back after changing it.
        CompoundTag data = player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
        // A missing flag reads as false, so a player who is already active on the first check also
        // gets the on message.
        if (active != data.m_128471_(ON)) {
            data.m_128379_(ON, active);
            player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, data);
            player.m_5661_(Component.m_237115_(active
                    ? "message.wukong.w6.great_sage_mode.on"
                    : "message.wukong.w6.great_sage_mode.off").m_130940_(ChatFormatting.GOLD), true);
        }
        if (active) {
            ServerLevel level = player.m_284548_();
            level.m_8767_(AURA, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                    4, 0.35, 0.6, 0.35, 0.0);
        }
    }

}
