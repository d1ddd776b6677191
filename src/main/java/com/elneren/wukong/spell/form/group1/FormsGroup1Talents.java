package com.elneren.wukong.spell.form.group1;

import com.elneren.wukong.spell.FormState;
import com.elneren.wukong.spell.GameSpells;
import com.elneren.wukong.spell.SpellData;
import com.elneren.wukong.spell.SpellSync;
import com.elneren.wukong.spell.SpellUnlocks;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The persistent effects of the first form group, driven by player ticks and kills.
 *
 * <ul>
 * <li><b>Cold Edge.</b> With Ebon Flow unlocked, a new cooldown on an alteration spell
 *     started outside a form is shortened by 10%.
 * <li><b>Red Eye.</b> With Umbral Abyss unlocked, every enemy the player kills adds a stacking,
 *     capped attack bonus that lapses after a minute without a kill.
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class FormsGroup1Talents {

    /** Cold Edge: ten percent off a cooldown started outside a form. */
    public static final float COLD_EDGE = 0.90f;

    /** Attack bonus per Red Eye stack. */
    public static final float RED_EYE_STACK = 0.005f;

    /**
     * 20 stacks × 0.005 caps the bonus at 10%.
     */
    public static final int RED_EYE_MAX = 20;

    /** A minute without a kill clears Red Eye. */
    public static final int RED_EYE_TICKS = 20 * 60;

    public static final float SNOW_VEIL = 0.04f;

    /**
     * Fixed, so the same modifier can be found and replaced on every kill and removed when it
     * lapses.
     */
    private static final UUID RED_EYE = UUID.fromString("3f6a2c81-9b47-4e1d-8a52-7c0e4d9b6f13");
    /**
     * The spell id is appended, giving one key per spell.
     */
    private static final String COLD_EDGE_SEEN = "wukong.coldEdgeSeen.";
    private static final String RED_EYE_STACKS = "wukong.redEyeStacks";
    private static final String RED_EYE_UNTIL = "wukong.redEyeUntil";

    private FormsGroup1Talents() {
    }

    /**
     * Only these spells get Cold Edge.
     */
    private static final GameSpells[] ALTERATION = {GameSpells.CLOUD_STEP, GameSpells.ROCK_SOLID};

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, on the server only.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        tick(player);
    }

    public static void tick(ServerPlayer player) {
        coldEdge(player);
        redEyeFade(player);
    }

    // ---------------------------------------------------------------- cold edge

    /**
     * Detect a cooldown on an alteration spell that has not been seen yet and, outside a form
     * with Ebon Flow unlocked, shorten it. The seen value is stored so each cooldown is only
     * handled once.
     */
    private static void coldEdge(ServerPlayer player) {
        long now = player.m_9236_().m_46467_();
        CompoundTag tag = player.getPersistentData();
        boolean underForm = FormState.get(player) != null;
        for (GameSpells spell : ALTERATION) {
            long readyAt = SpellData.readyAt(player, spell);
            String key = COLD_EDGE_SEEN + spell.id();
            // Skips when there is no cooldown, or when the stored value matches. A shaved cooldown
            // stores its new end, so it is never shaved twice.
            if (readyAt <= now || readyAt == tag.m_128454_(key)) {
                continue;
            }
            // Recorded anyway, so a cooldown begun inside a form is not shaved after leaving it.
            if (underForm || !SpellUnlocks.has(player, GameSpells.EBON_FLOW)) {
                // Remember the cooldown without shortening it.
                tag.m_128356_(key, readyAt);
                continue;
            }
            // Example: 200 ticks left becomes 180, rounded to the nearest tick.
            long shaved = now + Math.round((readyAt - now) * (double) COLD_EDGE);
            SpellData.setReadyAt(player, spell, shaved);
            tag.m_128356_(key, shaved);
            // A sync is sent only when a cooldown changed.
            SpellSync.send(player);
        }
    }

    // ----------------------------------------------------------------- red eye

    /** Any enemy this caster slays adds a stack — in any form, or out of one. */
    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        // Only Enemy kills count, never the player itself.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player) || !(dead instanceof Enemy)
                || dead == player || !SpellUnlocks.has(player, GameSpells.UMBRAL_ABYSS)) {
            return;
        }
        CompoundTag tag = player.getPersistentData();
        long now = player.m_9236_().m_46467_();
        // An expired streak restarts, so the first kill after a lapse gives 1 stack.
        int stacks = tag.m_128454_(RED_EYE_UNTIL) > now ? tag.m_128451_(RED_EYE_STACKS) : 0;
        stacks = Math.min(RED_EYE_MAX, stacks + 1);
        tag.m_128405_(RED_EYE_STACKS, stacks);
        // Every kill renews the full minute.
        tag.m_128356_(RED_EYE_UNTIL, now + RED_EYE_TICKS);

        AttributeInstance attack = player.m_21051_(Attributes.f_22281_);
        if (attack != null) {
            // Removed first so the same UUID can be added again with the new amount.
            attack.m_22120_(RED_EYE);
            // Multiplies total attack: 7 stacks give ×1.035.
            attack.m_22118_(new AttributeModifier(RED_EYE, "Wukong: Red Eye",
                    stacks * RED_EYE_STACK, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    /** Removes the Red Eye bonus on the first tick after it has lapsed. */
    private static void redEyeFade(ServerPlayer player) {
        AttributeInstance attack = player.m_21051_(Attributes.f_22281_);
        // The timestamp is only checked while the modifier is present.
        if (attack == null || attack.m_22111_(RED_EYE) == null) {
            return;
        }
        CompoundTag tag = player.getPersistentData();
        if (tag.m_128454_(RED_EYE_UNTIL) <= player.m_9236_().m_46467_()) {
            attack.m_22120_(RED_EYE);
            tag.m_128405_(RED_EYE_STACKS, 0);
        }
    }

    /**
     * Reads the tag, so it returns 0 as soon as the time passes, even before redEyeFade has run.
     */
    public static int redEyeStacks(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        return tag.m_128454_(RED_EYE_UNTIL) > player.m_9236_().m_46467_() ? tag.m_128451_(RED_EYE_STACKS) : 0;
    }

}
