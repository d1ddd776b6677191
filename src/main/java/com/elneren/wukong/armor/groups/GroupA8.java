package com.elneren.wukong.armor.groups;

import com.elneren.wukong.armor.ArmorEffect;
import com.elneren.wukong.armor.ArmorEffects;
import com.elneren.wukong.armor.ArmorPiece;
import com.elneren.wukong.armor.ArmorRegistry;
import com.elneren.wukong.armor.ArmorSet;
import com.elneren.wukong.armor.ArmorWear;
import com.elneren.wukong.armor.Element;
import com.elneren.wukong.armor.GameRarity;
import com.elneren.wukong.armor.GameSlot;
import com.elneren.wukong.armor.PerfectDodge;
import com.elneren.wukong.gourd.GourdStats;
import com.elneren.wukong.spell.FormState;
import com.elneren.wukong.spell.SpellData;
import com.elneren.wukong.spell.SpellSync;
import com.elneren.wukong.spell.form.GameForm;

import javax.annotation.Nullable;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.registries.RegistryObject;

/**
 * Group A8: the 不净 set and the 羽士 (centipede) set with their pieces and effects.
 */
public final class GroupA8 {

    // effect and set ids
    public static final String NON_PURE = "non_pure";
    public static final String CENTIPEDE = "centipede";
    public static final String NON_PURE_2 = "non_pure.2";
    public static final String NON_PURE_4 = "non_pure.4";
    public static final String CENTIPEDE_2 = "centipede.2";
    public static final String CENTIPEDE_4 = "centipede.4";
    public static final String GAUNTLETS_POISON = "non_pure_gauntlets.poison";
    public static final String GREAVES_POISON = "non_pure_greaves.poison";
    public static final String GREAVES = "non_pure_greaves";
    public static final String ARMGUARD_POISON = "centipede_spiked_armguard.poison";
    public static final String GAITERS_POISON = "centipede_gaiters_of_transcendence.poison";
    public static final String QIANG_JIN = "centipede_qiang_jin_armor";
    public static final String VENOMOUS_STAND_IN = "armor.wukong.extra.centipede_venomous_armguard";

    /** 沾泥 lasts 12 seconds after a form ends. */
    public static final int MUD_TICKS = 240;
    /** 不净 two-piece: damage taken while muddy is cut by 20%. */
    public static final float MUD_REDUCTION = 0.2f;
    /** 不净 four-piece: might granted per second while muddy. */
    public static final float MUD_MIGHT_PER_SECOND = 1.5f;
    /** 不净 four-piece: might granted on a perfect dodge while muddy. */
    public static final float MUD_DODGE_MIGHT = 0.3f;
    /** 不净泥足: seconds passed to the gourd stamina effect after a form ends. */
    public static final int GREAVES_SECONDS = 10;
    /** 羽士 two-piece: damage multiplier for poison ticks. */
    public static final float POISON_DAMAGE = 0.8f;

    /** 羽士 four-piece: +20% attack damage while poisoned (multiply-total). */
    public static final double POISONED_ATTACK = 0.2;
    /** 羽士戗金甲: +10% attack damage while the after-kill window is open. */
    public static final double KILL_ATTACK = 0.1;
    /** 羽士戗金甲: the after-kill window lasts 20 seconds. */
    public static final int KILL_TICKS = 400;

    /** Persistent marker on the wearer's own summons — their deaths do not count as enemy kills. */
    public static final String SUMMONER = "wukong.summoner";
    /** 不净: game tick until which the entity stays muddy. */
    public static final String MUD_UNTIL = "wukong.a8.mudUntil";
    /** 不净: id of the form that last stained the entity. */
    public static final String MUD_FORM = "wukong.a8.mudForm";

    /** Poison damage without a direct or causing entity, i.e. a poison tick. */
    static boolean poisonTick(LivingEntity wearer, DamageSource source) {
        // A poison hit from a mob or projectile has a causing or direct entity and is excluded.
        // Only sourceless poison damage qualifies.
        return Element.POISON.matches(source, wearer)
                && source.m_7639_() == null && source.m_7640_() == null;
    }

    // ---- 不净套装 ----

    public static final ArmorSet NON_PURE_SET = ArmorRegistry.addSet(ArmorSet.of("non_pure", "不净套装")
            .bonus(2, mud(NON_PURE_2))
            .bonus(4, mudMight(NON_PURE_4)));

    // ---- 羽士套装 ----

    public static final ArmorSet CENTIPEDE_SET = ArmorRegistry.addSet(ArmorSet.of("centipede", "羽士套装")
            .standIn(VENOMOUS_STAND_IN, GroupA8::wearsVenomousArmguard, GameSlot.ARMS)
            .bonus(2, ArmorEffects.damageTaken(CENTIPEDE_2, POISON_DAMAGE, GroupA8::poisonTick))
            .bonus(4, ArmorEffects.attributeWhen(CENTIPEDE_4, Attributes.f_22281_,
                    POISONED_ATTACK, AttributeModifier.Operation.MULTIPLY_TOTAL,
                    wearer -> wearer.m_21023_(MobEffects.f_19614_))));

    // ---- 不净 pieces ----

    public static final RegistryObject<Item> NON_PURE_BROKEN_MASK = ArmorRegistry.add(ArmorPiece.of(
            "non_pure_broken_mask", GameSlot.HEAD, GameRarity.LEGENDARY, 40)
            .group("A8").set("non_pure").chinese("不净残面").sound(ArmorPiece.Sound.IRON));
    public static final RegistryObject<Item> NON_PURE_ARMOR = ArmorRegistry.add(ArmorPiece.of(
            "non_pure_armor_of_coiling_loong", GameSlot.BODY, GameRarity.LEGENDARY, 79)
            .group("A8").set("non_pure").chinese("不净盘龙甲").sound(ArmorPiece.Sound.HEAVY));
    public static final RegistryObject<Item> NON_PURE_GAUNTLETS = ArmorRegistry.add(ArmorPiece.of(
            "non_pure_gauntlets", GameSlot.ARMS, GameRarity.LEGENDARY, 32)
            .group("A8").set("non_pure").chinese("不净护釬").sound(ArmorPiece.Sound.IRON)
            .effect(ArmorEffects.resist(GAUNTLETS_POISON, Element.POISON, 4.0)));
    public static final RegistryObject<Item> NON_PURE_GREAVES = ArmorRegistry.add(ArmorPiece.of(
            "non_pure_greaves", GameSlot.LEGS, GameRarity.LEGENDARY, 48)
            .group("A8").set("non_pure").chinese("不净泥足").sound(ArmorPiece.Sound.IRON)
            .effect(ArmorEffects.resist(GREAVES_POISON, Element.POISON, 4.0),
                    tirelessAfterForm(GREAVES)));

    // ---- 羽士 pieces ----

    public static final RegistryObject<Item> CENTIPEDE_HAT = ArmorRegistry.add(ArmorPiece.of(
            "centipede_hat_of_transcendence", GameSlot.HEAD, GameRarity.LEGENDARY, 43)
            .group("A8").set("centipede").chinese("羽士云笠").sound(ArmorPiece.Sound.LEATHER));
    public static final RegistryObject<Item> CENTIPEDE_ARMOR = ArmorRegistry.add(ArmorPiece.of(
            "centipede_qiang_jin_armor", GameSlot.BODY, GameRarity.LEGENDARY, 86)
            .group("A8").set("centipede").chinese("羽士戗金甲").sound(ArmorPiece.Sound.CHAIN)
            .effect(afterEnemyKill(QIANG_JIN)));
    public static final RegistryObject<Item> CENTIPEDE_ARMGUARD = ArmorRegistry.add(ArmorPiece.of(
            "centipede_spiked_armguard", GameSlot.ARMS, GameRarity.LEGENDARY, 35)
            .group("A8").set("centipede").chinese("羽士刺釬").sound(ArmorPiece.Sound.LEATHER)
            .effect(ArmorEffects.resist(ARMGUARD_POISON, Element.POISON, 5.0)));
    public static final RegistryObject<Item> CENTIPEDE_GAITERS = ArmorRegistry.add(ArmorPiece.of(
            "centipede_gaiters_of_transcendence", GameSlot.LEGS, GameRarity.LEGENDARY, 48)
            .group("A8").set("centipede").chinese("羽士护腿").sound(ArmorPiece.Sound.LEATHER)
            .effect(ArmorEffects.resist(GAITERS_POISON, Element.POISON, 4.0)));

    /** Forces class initialisation so the sets and pieces above get registered. */
    public static void define() {
        // Registry fields initialise on class load.
    }

    // =================================================================
    // stand-in predicate
    // =================================================================

    /** Whether the entity wears the registered venomous armguard piece. */
    public static boolean wearsVenomousArmguard(LivingEntity entity) {
        ArmorPiece venom = ArmorRegistry.piece("venomous_armguard");
        return venom != null && ArmorWear.wears(entity, venom);
    }

    /**
     * The form the player just turned back from: server-side, no current
     * {@link FormState}, a form id remembered from the previous tick and a
     * living player. The remembered id is replaced every tick, so this fires
     * on the first wearer tick after a form ends.
     */
    @Nullable
    static GameForm turnedBack(LivingEntity wearer, ArmorEffect.State state) {
        // Client-side and non-player wearers return before extra is touched, so their state never
        // records a form.
        if (!(wearer instanceof ServerPlayer player)) return null;
        FormState now = FormState.get(player);
        String was = state.extra instanceof String id ? id : null;
        // The previous id must be read into was before this overwrite. Because extra is rewritten
        // every tick, was is non-null only on the tick right after a form was active, so the
        // turn-back fires once per form.
        state.extra = now == null ? null : now.form().id();
        // extra is cleared even when the player is dead, so a form that ends in death never fires
        // later.
        return now == null && was != null && player.m_6084_() ? GameForm.byId(was) : null;
    }

    // =================================================================
    // 不净 — 沾泥
    // =================================================================

    /** When this entity's current 沾泥 ends. */
    public static long mudUntil(LivingEntity entity) {
        return entity.getPersistentData().m_128454_(MUD_UNTIL);
    }

    /** Whether the entity is still 沾泥. */
    public static boolean muddy(LivingEntity entity) {
        // A missing MUD_UNTIL reads as 0, so an entity that was never stained is never muddy.
        return entity.m_9236_().m_46467_() < mudUntil(entity);
    }

    /** The form that last stained this entity, or null before any. */
    @Nullable
    public static GameForm mudForm(LivingEntity entity) {
        String id = entity.getPersistentData().m_128461_(MUD_FORM);
        // A missing MUD_FORM reads as an empty string, which is treated as "no form yet".
        return id.isEmpty() ? null : GameForm.byId(id);
    }

    /**
     * Stain the player: muddy for 12 seconds, remember the form, and play a
     * burst of mud particles with a sound.
     */
    private static void stain(ServerPlayer player, GameForm form) {
        CompoundTag data = player.getPersistentData();
        // Each stain resets the window to now + 240 ticks rather than extending it. MUD_FORM is
        // overwritten, so the latest form is the one that later gains might.
        data.m_128356_(MUD_UNTIL, player.m_9236_().m_46467_() + MUD_TICKS);
        data.m_128359_(MUD_FORM, form.id());

        ServerLevel level = player.m_284548_();
        // 40 mud particles around the body at chest height, spread 0.35 × 0.7 × 0.35.
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                        Blocks.f_220864_.m_49966_()),
                player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
                40, 0.35, 0.7, 0.35, 0.1);
        // The null player argument means the sound is sent to every nearby player, the wearer
        // included.
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_215708_, SoundSource.PLAYERS, 1.2f, 0.7f);
    }

    /**
     * 不净 two-piece: the wearer is stained when a form ends, drips mud
     * particles while muddy, and takes {@link #MUD_REDUCTION} less damage
     * while muddy.
     */
    static ArmorEffect mud(String id) {
        return new ArmorEffects.Basic(id) {
            @Override public void tick(LivingEntity wearer, ArmorEffect.State state) {
                // 1. turned back from a form -> stain the wearer.
                GameForm left = turnedBack(wearer, state);
                // The cast holds because turnedBack returns non-null only for a ServerPlayer.
                if (left != null) stain((ServerPlayer) wearer, left);
                // 2. still muddy -> steady mud drip.
                if (wearer.m_9236_().m_46467_() % 4L == 0L && muddy(wearer)
                        && wearer.m_9236_() instanceof ServerLevel level) {
                    level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                                    Blocks.f_220864_.m_49966_()),
                            wearer.m_20185_(), wearer.m_20186_() + 0.9, wearer.m_20189_(),
                            3, 0.3, 0.55, 0.3, 0.0);
                }
            }

            @Override public void tookDamage(LivingEntity wearer, LivingHurtEvent event,
                                             ArmorEffect.State state) {
                // Applied only while muddy. For example, a 10 damage hit becomes 10 × (1 − 0.2) =
                // 8.
                if (muddy(wearer)) event.setAmount(event.getAmount() * (1f - MUD_REDUCTION));
            }
        };
    }

    /** 不净 four-piece: the 沾泥 state grants form might. */
    static ArmorEffect mudMight(String id) {
        return new MudMight(id);
    }

    /**
     * While 沾泥, grants might to the remembered form over time (every half
     * second) and on each perfect dodge.
     */
    private static final class MudMight extends ArmorEffects.Basic implements PerfectDodge.Hook {
        MudMight(String id) { super(id); }

        @Override public void tick(LivingEntity wearer, ArmorEffect.State state) {
            // Might is only tracked on the server player.
            if (!(wearer instanceof ServerPlayer player)) return;
            if (wearer.m_9236_().m_46467_() % 10L == 0L && muddy(player)) {
                // Runs every 10 ticks, so each grant is 1.5 × 10 / 20 = 0.75 might. Two grants a
                // second add up to MUD_MIGHT_PER_SECOND.
                addMight(player, MUD_MIGHT_PER_SECOND * 10f / 20f);
            }
        }
        @Override public void perfectDodge(Player wearer, ArmorEffect.State state) {
            // Each perfect dodge while muddy adds a flat 0.3, independent of the tick grants.
            if (wearer instanceof ServerPlayer player && muddy(player)) {
                addMight(player, MUD_DODGE_MIGHT);
            }
        }
    }

    /** Add might to the remembered form, only while no form is active and the form is below its maximum. */
    static void addMight(ServerPlayer player, float might) {
        GameForm form = mudForm(player);
        // Might is only granted between forms. A stain from one form feeds it only after the
        // player has turned back.
        if (form == null || FormState.get(player) != null) return;
        float before = SpellData.might(player, form);
        // The cap is checked against the value before adding, so one grant starting just below the
        // maximum still goes through in full.
        if (before >= form.mightMax()) return;
        SpellData.setMight(player, form, before + might);
        // The client sync is sent only when this field is set.
        if (player.f_8906_ != null) SpellSync.send(player);
    }

    // =================================================================
    // 不净泥足 — stamina after a form
    // =================================================================

    /**
     * {@code non_pure_greaves}: when a form ends, applies the gourd's max
     * stamina effect for {@link #GREAVES_SECONDS} seconds.
     */
    static ArmorEffect tirelessAfterForm(String id) {
        return new ArmorEffects.Basic(id) {
            // extra = the id of the form that was active last tick, or null when none was.
            @Override public void tick(LivingEntity wearer, ArmorEffect.State state) {
                if (turnedBack(wearer, state) != null) {
                    // The cast holds because turnedBack returns non-null only for a ServerPlayer.
                    // The stamina effect is applied once per form end.
                    GourdStats.maxStamina((ServerPlayer) wearer, 0, GREAVES_SECONDS);
                }
            }
        };
    }

    // =================================================================
    // 羽士戗金甲 — after-kill attack bonus
    // =================================================================

    /** Whether this mob is one of the wearer's own summons. */
    static boolean ownSummon(LivingEntity wearer, LivingEntity victim) {
        CompoundTag data = victim.getPersistentData();
        // The presence check comes first, so a victim without the marker is never an own summon. A
        // summon of another player does not match either.
        return data.m_128403_(SUMMONER) && data.m_128342_(SUMMONER).equals(wearer.m_20148_());
    }

    /**
     * {@code centipede_qiang_jin_armor}: killing an enemy that is not the
     * wearer's own summon grants +10% attack damage for 20 seconds; further
     * kills refresh the window.
     */
    static ArmorEffect afterEnemyKill(String id) {
        return new ArmorEffects.Basic(id) {
            @Override public void killed(LivingEntity wearer, LivingEntity victim,
                                         ArmorEffect.State state) {
                // Only kills of mobs implementing Enemy count. Animals, players and the wearer's
                // own marked summons do not open the window.
                if (!(victim instanceof Enemy) || ownSummon(wearer, victim)) return;
                // Every counted kill pushes the end of the window to now + 400 ticks (20 seconds
                // at 20 ticks a second).
                state.until = wearer.m_9236_().m_46467_() + KILL_TICKS;
                // The modifier is applied only on the first kill of a window, so repeated kills
                // refresh the time but never stack past +10%.
                if (state.stacks == 0) {
                    state.stacks = 1;
                    ArmorEffects.apply(wearer, id(), Attributes.f_22281_, KILL_ATTACK,
                            AttributeModifier.Operation.MULTIPLY_TOTAL);
                }
            }
            @Override public void tick(LivingEntity wearer, ArmorEffect.State state) {
                // The comparison is strict, so the bonus is removed on the first tick after
                // state.until.
                if (state.stacks == 1 && wearer.m_9236_().m_46467_() > state.until) {
                    state.stacks = 0;
                    ArmorEffects.remove(wearer, id(), Attributes.f_22281_);
                }
            }
            @Override public void stop(LivingEntity wearer, ArmorEffect.State state) {
                // Resetting stacks here lets the next kill after re-equipping apply the modifier
                // again.
                state.stacks = 0;
                ArmorEffects.remove(wearer, id(), Attributes.f_22281_);
            }
        };
    }

    /**
     * Holder of static registrations only, so it is never instantiated.
     */
    private GroupA8() {}
}
