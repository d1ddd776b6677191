package com.elneren.wukong.boss.langliguhhbaw;

import com.elneren.wukong.spell.form.FormLogic;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** The infamous shock: while shocked, hits land for more, and it crackles visibly. */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LangLiGuhhBawShock {
    public static final String SHOCKED_UNTIL = "wukong.langShockedUntil";

    /** Is this mob currently shocked? Compares the stored end time with the level's game time. */
    public static boolean isShocked(LivingEntity entity) {
        // The shock is stored as an absolute game-time end tick in the entity's persistent data,
        // so nothing has to count it down each tick.
        return entity.getPersistentData().m_128454_(SHOCKED_UNTIL) > entity.m_9236_().m_46467_();
    }

    /** Shock a mob for the given ticks (refreshing any existing shock). Thunder-immune targets never
     *  feel it. */
    public static void shock(LivingEntity victim, int ticks) {
        // When shockedSeconds is set to 0, the tick count is 0 and no one is ever shocked.
        if (ticks <= 0 || FormLogic.thunderImmune(victim)) return;
        // This overwrites the end tick rather than adding to it. With 40 ticks left, shock(120)
        // ends 120 ticks from now, not 160, and a shorter shock can cut an existing one short.
        victim.getPersistentData().m_128356_(SHOCKED_UNTIL, victim.m_9236_().m_46467_() + ticks);
        // The particles only spawn on a server level, but the player message is sent on either
        // side.
        if (victim.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_175830_, victim.m_20185_(), victim.m_20227_(0.5D), victim.m_20189_(),
                    40, 0.4D, 0.7D, 0.4D, 0.4D);
            sl.m_8767_(ParticleTypes.f_123747_, victim.m_20185_(), victim.m_20227_(0.5D), victim.m_20189_(),
                    1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
        if (victim instanceof Player p) p.m_5661_(Component.m_237115_("message.wukong.lang_li_guhh_baw.shocked").m_130940_(ChatFormatting.YELLOW), true);
    }

    /** While shocked: a crackle of sparks every few ticks. */
    public static void crackle(ServerLevel level, LivingEntity victim) {
        // Sparks appear every third tick of the victim's own age.
        if (victim.f_19797_ % 3 != 0) return;
        level.m_8767_(ParticleTypes.f_175830_, victim.m_20185_(), victim.m_20227_(0.5D), victim.m_20189_(),
                4, 0.35D, 0.6D, 0.35D, 0.15D);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        // The multiplier is applied once, on the server.
        if (victim.m_9236_().f_46443_) return;
        // Immunity is checked again when the hit lands, so a victim who became immune after being
        // shocked takes no extra damage.
        if (!isShocked(victim) || FormLogic.thunderImmune(victim)) return;
        // For example, 10 damage with the default 1.25 becomes 12.5. HIGH priority means
        // normal-priority handlers already see the raised amount.
        event.setAmount(event.getAmount() * (float) LangLiGuhhBawConfig.shockedDamageTaken());
    }

    private LangLiGuhhBawShock() {}
}
