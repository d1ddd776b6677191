package com.elneren.wukong.boss.brokenshell;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * While a broken shell is breaking out, live players within {@link #RANGE} of it are
 * shielded from attacks (except those that bypass invulnerability), and
 * {@link #tend} keeps their air topped up.
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BrokenShellWatchers {
    private BrokenShellWatchers() {}

    public static final double RANGE = 48.0;

    /** A live shell in its breakout action, before its breakout age reaches 800. */
    public static boolean breakingOut(BrokenShellEntity boss) {
        // The action value and the 800 age limit are taken as given; when either fails, the
        // shielding stops.
        return boss.m_6084_()
                && boss.getAction() == 1
                && boss.breakoutAge(0.0F) < 800.0F;
    }

    /** Is this live player within {@link #RANGE} of a shell that is breaking out? */
    public static boolean watching(Player player) {
        if (!player.m_6084_()) return false;
        for (BrokenShellEntity boss : player.m_9236_().m_45976_(BrokenShellEntity.class,
                player.m_20191_().m_82400_(RANGE))) {
            if (breakingOut(boss) && boss.m_20270_(player) <= RANGE) return true;
        }
        return false;
    }

    /** Refills the air of every live player within {@link #RANGE} of the boss. */
    static void tend(ServerLevel level, BrokenShellEntity boss) {
        // This scans every player in the level, not a box, and refills air to the maximum each
        // call.
        for (ServerPlayer viewer : level.m_6907_()) {
            if (viewer.m_6084_() && boss.m_20270_(viewer) <= RANGE) {
                viewer.m_20301_(viewer.m_6062_());
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onAttacked(LivingAttackEvent event) {
        // Only server-side attacks on players are cancelled.
        if (!(event.getEntity() instanceof Player player) || player.m_9236_().f_46443_) return;
        // Damage that bypasses invulnerability always goes through, even while shielded.
        if (event.getSource().m_269533_(DamageTypeTags.f_268738_)) return;
        if (watching(player)) {
            event.setCanceled(true);
        }
    }
}
