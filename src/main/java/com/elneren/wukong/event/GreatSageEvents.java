package com.elneren.wukong.event;

import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.client.ClientEffects;
import com.elneren.wukong.entity.ErlangEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.registry.ModItems;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The Great Sage armor set: wearing all four pieces grants bonuses.
 *
 * Each effect is a short {@value #EFFECT_DURATION}-tick instance refreshed by the tick
 * handler while the full set is worn, and removed once it is not. Each bonus has its own
 * toggle in {@link WukongConfig}.
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class GreatSageEvents {

    /**
     * Only the four armor slots count, never the hands, so what the player holds neither makes nor
     * breaks the set.
     */
    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    /** How long a bonus effect lasts. */
    private static final int EFFECT_DURATION = 400;
    /** Refresh the effect once less than this is left on it. */
    private static final int REFRESH_BELOW = EFFECT_DURATION - 140;

    /** Golden Eyes ping cadence, in ticks. */
    private static final int GOLDEN_EYES_INTERVAL = 20;

    /** Golden Body's extra hearts, as a max-health modifier id we alone manage. */
    private static final UUID GOLDEN_BODY_HEARTS =
            UUID.fromString("5e1f2a3b-7c4d-4e8f-9a0b-1c2d3e4f5a6b");

    /** True when every armor slot holds a Great Sage piece. */
    public static boolean hasFullSet(LivingEntity entity) {
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            if (!ModItems.isGreatSageArmor(entity.m_6844_(slot).m_41720_())) return false;
        }
        return true;
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Player ticks fire in a START and an END phase. Acting on END only keeps each bonus from
        // being applied twice per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        boolean wearing = hasFullSet(player);

        // Effects, max health and the reveal are handled on the server. The client branch only
        // draws particles.
        if (event.side.isServer()) {
            // Every bonus is evaluated even when the set is off, so setBonus can strip its own
            // effect once the set breaks or its toggle is turned off.
            setBonus(player, wearing, MobEffects.f_19600_, 0, WukongConfig.SET_STRENGTH);
            setBonus(player, wearing, MobEffects.f_19596_, 0, WukongConfig.SET_SPEED);
            // Amplifier 1 is level II. The other bonuses run at level I.
            setBonus(player, wearing, MobEffects.f_19603_, 1, WukongConfig.SET_JUMP);
            setBonus(player, wearing, MobEffects.f_19607_, 0, WukongConfig.SET_FIRE_IMMUNITY);
            setBonus(player, wearing, MobEffects.f_19611_, 0, WukongConfig.SET_GOLDEN_EYES);
            setBonus(player, wearing, MobEffects.f_19605_, 0, WukongConfig.SET_REGENERATION);

            // Passing 0 when the set is off removes the modifier. Calling this every tick is cheap
            // because it returns early when nothing changed.
            goldenBodyHearts(player, wearing ? WukongConfig.SET_EXTRA_HEARTS.get() : 0);

            // Golden Eyes: once a second, enemies within range glow briefly.
            if (wearing && WukongConfig.SET_GOLDEN_EYES.get() && player.f_19797_ % GOLDEN_EYES_INTERVAL == 0) {
                revealEnemies(player);
            }
        } else if (wearing) {
            // The set's particles, drawn on the client
            ClientEffects.greatSageMotes(player);
        }
    }

    /**
     * Golden Body: extra max health while the set is worn, dropped as soon as it is not.
     */
    private static void goldenBodyHearts(Player player, int hearts) {
        AttributeInstance health = player.m_21051_(Attributes.f_22276_);
        if (health == null) return;
        // An existing modifier under our id is replaced rather than stacked, so the bonus never
        // adds up over ticks.
        AttributeModifier current = health.m_22111_(GOLDEN_BODY_HEARTS);
        // Each heart is two health points: 3 hearts give +6.0 max health.
        double wanted = hearts * 2.0;
        // No modifier and nothing wanted, or the same amount already applied: the attribute is
        // left untouched.
        if (current == null ? wanted == 0 : current.m_22218_() == wanted) return;
        if (current != null) health.m_22120_(GOLDEN_BODY_HEARTS);
        // A count of 0 or below leaves the modifier removed and adds nothing.
        if (wanted > 0) {
            health.m_22125_(new AttributeModifier(GOLDEN_BODY_HEARTS,
                    "Great Sage golden body", wanted, AttributeModifier.Operation.ADDITION));
        }
        // Losing the set must not leave the player holding more health than the new maximum
        if (player.m_21223_() > player.m_21233_()) player.m_21153_(player.m_21233_());
    }

    /**
     * Only mobs implementing Enemy are marked. Passive mobs are never lit up.
     */
    private static void revealEnemies(Player player) {
        double range = WukongConfig.GOLDEN_EYES_RANGE.get();
        for (Mob mob : player.m_9236_().m_6443_(Mob.class,
                player.m_20191_().m_82400_(range), m -> m instanceof Enemy && m.m_6084_())) {
            // The effect is ambient and has no particles. At 30 ticks it fades within a second and
            // a half of the enemy leaving range.
            mob.m_147207_(new MobEffectInstance(MobEffects.f_19619_, 30, 0, true, false), player);
        }
    }

    /** No fall damage while the full set is worn. */
    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (WukongConfig.SET_NO_FALL_DAMAGE.get() && hasFullSet(event.getEntity())) {
            event.setDamageMultiplier(0f);
        }
    }

    /**
     * Fall-type damage is also refused outright while the full set is worn.
     */
    @SubscribeEvent
    public static void onAttacked(LivingAttackEvent event) {
        // Damage without the fall tag is left to onHurt. Both fall handlers share the same toggle.
        if (!event.getSource().m_269533_(DamageTypeTags.f_268549_)) return;
        if (WukongConfig.SET_NO_FALL_DAMAGE.get() && hasFullSet(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /**
     * Indestructible: a player in the full set takes no damage, except damage that bypasses
     * invulnerability and, where the config allows it, damage from Erlang's side or from
     * the chapter bosses.
     */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        // Only players are protected here. Other entities wearing the full set still take damage.
        if (!(event.getEntity() instanceof Player wearer) || !hasFullSet(wearer)) return;
        DamageSource source = event.getSource();
        // Tagged damage always gets through, even with the protection switched on.
        if (WukongConfig.SET_INDESTRUCTIBLE.get()
                && !source.m_269533_(DamageTypeTags.f_268738_)
                // Toggles that let Erlang and the bosses pierce the protection
                && !(WukongConfig.ERLANG_PIERCES_INDESTRUCTIBLE.get() && ErlangEntity.isErlangsSide(source.m_7639_()))
                && !(WukongConfig.BOSSES_PIERCE_INDESTRUCTIBLE.get() && ChapterBossEntity.isBossSide(source.m_7639_()))) {
            event.setCanceled(true);
        }
    }

    /**
     * Holds a short effect at {@code amplifier} while the set is whole, and lifts it the
     * moment it is not. Only effects that look like ours (ambient, without particles, and
     * no longer than {@value #EFFECT_DURATION} ticks) are removed.
     */
    private static void setBonus(Player player, boolean wearing, MobEffect effect, int amplifier,
                                 ForgeConfigSpec.BooleanValue toggle) {
        MobEffectInstance current = player.m_21124_(effect);
        if (wearing && toggle.get()) {
            // The effect is reapplied when it is missing, weaker than ours, or running low (see
            // REFRESH_BELOW). A weaker or shorter copy from elsewhere is overridden this way.
            if (current == null || current.m_19564_() < amplifier || current.m_267633_(REFRESH_BELOW - 1)) {
                // Ambient and without particles, so the removal test below recognises it as ours.
                player.m_7292_(new MobEffectInstance(effect, EFFECT_DURATION, amplifier, true, false, true));
            }
        } else if (current != null && current.m_19571_() && !current.m_19572_()
                && current.m_19557_() <= EFFECT_DURATION) {
            // Ours: it goes, and any effect it was hiding underneath comes back.
            CompoundTag stashed = new CompoundTag();
            // The instance is written out first, so any effect it was hiding can be restored after
            // the removal below would otherwise discard it.
            current.m_19555_(stashed);
            player.m_21195_(effect);
            if (stashed.m_128425_("HiddenEffect", Tag.TAG_COMPOUND)) {
                MobEffectInstance hidden = MobEffectInstance.m_19560_(stashed.m_128469_("HiddenEffect"));
                // Loading can yield no effect, and then nothing is re-added.
                if (hidden != null) player.m_7292_(hidden);
            }
        }
    }

    private GreatSageEvents() {}
}
