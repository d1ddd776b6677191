/*
 * Registers two armor sets and several armor pieces as this class is initialized, then wires their
 * behaviour through effect hooks. The galeguard 4-piece bonus reacts to a perfect dodge by
 * shortening remaining spell cooldowns through cutCooldowns and then syncing spells to the client.
 * The ochre 3-piece bonus softens damage to hair clones and draws dust around decoys. The snout
 * mask's effect state is filled in by sipLanded, which define() attaches to gourd sips, and its
 * tick then switches attack modifiers on and off by the time since the last sip. Each effect keeps
 * its own memory in ArmorEffect.State, with stacks used as a flag and until as a game-time stamp.
 */
package com.elneren.wukong.armor.groups;

import com.elneren.wukong.armor.ArmorEffect;
import com.elneren.wukong.armor.ArmorEffects;
import com.elneren.wukong.armor.ArmorEvents;
import com.elneren.wukong.armor.ArmorPiece;
import com.elneren.wukong.armor.ArmorRegistry;
import com.elneren.wukong.armor.ArmorSet;
import com.elneren.wukong.armor.Element;
import com.elneren.wukong.armor.GameRarity;
import com.elneren.wukong.armor.GameSlot;
import com.elneren.wukong.armor.PerfectDodge;
import com.elneren.wukong.entity.HairCloneEntity;
import com.elneren.wukong.gourd.Gourd;
import com.elneren.wukong.gourd.Sips;
import com.elneren.wukong.spell.CloudDecoyEntity;
import com.elneren.wukong.spell.GameSpells;
import com.elneren.wukong.spell.SpellData;
import com.elneren.wukong.spell.SpellSync;

import java.util.Map;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.registries.RegistryObject;

import org.joml.Vector3f;

/**
 * 赭黄套装 (ochre) + 藏风套装 (galeguard) + 长嘴脸.
 */
public final class GroupA4 {
    /**
     * Holds only static members; the sets and items are registered when the class is first
     * initialized, not when it is instantiated.
     */
    private GroupA4() {}

    // ---- 装备效果 ID ----
    public static final String OCHRE_ARMGUARD = "ochre_armguard";
    public static final String OCHRE_3 = "ochre.3";
    public static final String GALEGUARD_GREAVES = "galeguard_greaves";
    public static final String GALEGUARD_2 = "galeguard.2";
    public static final String GALEGUARD_4 = "galeguard.4";
    /**
     * sipLanded finds the mask's running effect by comparing against this id, so it must stay
     * equal to the id handed to snoutMask.
     */
    public static final String SNOUT_MASK = "snout_mask";

    // ---- 数字 ----
    /** 藏风 4 件：完美闪避截冷却 20 tick（1 秒） */
    public static final int DODGE_COOLDOWN_CUT = 20;
    /** 藏风 4 件：两次完美闪避的 tick 间距 */
    public static final int DODGE_GAP = 20;
    /** 赭黄 3 件：毫毛分身受到伤害的倍率 */
    public static final double SANDSTORM_TAKEN = 0.8D;
    /** 长嘴脸：饮用后加成的持续 tick */
    public static final int SNOUT_BOOST_TICKS = 300;
    /** 长嘴脸：饮用后开始减益的 tick */
    public static final int SNOUT_DRY_TICKS = 400;
    /** 长嘴脸：加成修正系数 */
    public static final double SNOUT_BOOST = 0.20D;
    /** 长嘴脸：减益修正系数 */
    public static final double SNOUT_PENALTY = -0.40D;

    // ---- 2 套装 ----
    /** 藏风套装 */
    public static final ArmorSet GALEGUARD = ArmorRegistry.addSet(
        ArmorSet.of("galeguard", "藏风套装")
            .bonus(2, ArmorEffects.pending(GALEGUARD_2, "focus"))
            .bonus(4, dodgeCutsCooldowns(GALEGUARD_4)));
    /** 赭黄 3 件：沙尘屏障 */
    public static final ArmorSet OCHRE = ArmorRegistry.addSet(
        ArmorSet.of("ochre", "赭黄套装")
            .bonus(3, sandstorm(OCHRE_3)));

    // ---- 物品 ----
    public static final RegistryObject<Item> GALEGUARD_BEAST_MASK = ArmorRegistry.add(
        ArmorPiece.of("galeguard_beast_mask", GameSlot.HEAD, GameRarity.RARE, 18)
            .group("A4").set("galeguard").chinese("藏风兽面")
            .sound(ArmorPiece.Sound.IRON));
    /**
     * The body piece adds a shock resistance of 4.0 on top of its set membership.
     */
    public static final RegistryObject<Item> GALEGUARD_BEASTMAW_ARMOR = ArmorRegistry.add(
        ArmorPiece.of("galeguard_beastmaw_armor", GameSlot.BODY, GameRarity.RARE, 35)
            .group("A4").set("galeguard").chinese("藏风兽吞铠")
            .sound(ArmorPiece.Sound.CHAIN)
            .effect(ArmorEffects.resist("galeguard_beastmaw_armor.shock", Element.SHOCK, 4.0D)));
    public static final RegistryObject<Item> GALEGUARD_BRACERS = ArmorRegistry.add(
        ArmorPiece.of("galeguard_bracers", GameSlot.ARMS, GameRarity.RARE, 14)
            .group("A4").set("galeguard").chinese("藏风护臂")
            .sound(ArmorPiece.Sound.LEATHER));
    /**
     * The pending effect id here is a literal that matches GALEGUARD_GREAVES.
     */
    public static final RegistryObject<Item> GALEGUARD_GREAVES_ITEM = ArmorRegistry.add(
        ArmorPiece.of("galeguard_greaves", GameSlot.LEGS, GameRarity.RARE, 21)
            .group("A4").set("galeguard").chinese("藏风护腿")
            .sound(ArmorPiece.Sound.CHAIN)
            .effect(ArmorEffects.pending("galeguard_greaves", "mana")));
    public static final RegistryObject<Item> OCHRE_BATTLEROBE = ArmorRegistry.add(
        ArmorPiece.of("ochre_battlerobe", GameSlot.BODY, GameRarity.EPIC, 48)
            .group("A4").set("ochre").chinese("赭黄战袍")
            .sound(ArmorPiece.Sound.CHAIN));
    /**
     * This arm piece carries two effects, a chill resistance of 4.0 and a pending focus effect
     * under OCHRE_ARMGUARD.
     */
    public static final RegistryObject<Item> OCHRE_ARMGUARD_ITEM = ArmorRegistry.add(
        ArmorPiece.of("ochre_armguard", GameSlot.ARMS, GameRarity.EPIC, 19)
            .group("A4").set("ochre").chinese("赭黄臂甲")
            .sound(ArmorPiece.Sound.IRON).effect(
                ArmorEffects.resist("ochre_armguard.chill", Element.CHILL, 4.0D),
                ArmorEffects.pending(OCHRE_ARMGUARD, "focus")));
    public static final RegistryObject<Item> OCHRE_GREAVES = ArmorRegistry.add(
        ArmorPiece.of("ochre_greaves", GameSlot.LEGS, GameRarity.EPIC, 29)
            .group("A4").set("ochre").chinese("赭黄胫甲")
            .sound(ArmorPiece.Sound.LEATHER).effect(
                ArmorEffects.resist("ochre_greaves.chill", Element.CHILL, 3.0D)));
    /**
     * The mask has no set(...) call, so it counts toward no set bonus; its only behaviour is the
     * snoutMask effect.
     */
    public static final RegistryObject<Item> SNOUT_MASK_ITEM = ArmorRegistry.add(
        ArmorPiece.of("snout_mask", GameSlot.HEAD, GameRarity.RARE, 17)
            .group("A4").chinese("长嘴脸")
            .sound(ArmorPiece.Sound.IRON).effect(snoutMask(SNOUT_MASK)));

    /** 主定义语句。 */
    public static void define() {
        // Without this listener the snout mask's stacks stay 0 and its tick never changes any
        // modifier.
        Sips.listen(GroupA4::sipLanded);
    }

    // =========================================================================
    // 藏风 4 件：完美闪避截冷却
    // =========================================================================

    static ArmorEffect dodgeCutsCooldowns(String id) {
        // Each call builds a fresh DodgeCut that carries the given id.
        return new DodgeCut(id);
    }

    public static final class DodgeCut extends ArmorEffects.Basic implements PerfectDodge.Hook {
        DodgeCut(String id) {
            super(id);
        }

        @Override
        public void perfectDodge(Player player, ArmorEffect.State state) {
            // Example: a dodge at time 1000 is accepted, one at 1015 is ignored (15 < 20), and one
            // at 1020 is accepted; an ignored dodge leaves until unchanged, so the gap is always
            // measured from the last accepted dodge.
            long now = player.m_9236_().m_46467_();
            // 两次完美闪避的 tick 间距 < 20 时忽略第二次
            if (state.stacks > 0 && now - state.until < DODGE_GAP) {
                return;
            }
            // Records the accepted dodge: stacks marks that one has happened, and until holds its
            // time for the next gap check.
            state.stacks = 1;
            state.until = now;

            // cutCooldowns runs first for any player; the sync is sent only if some cooldown
            // actually changed and the player is a ServerPlayer whose f_8906_ is set.
            if (cutCooldowns(player, DODGE_COOLDOWN_CUT)
                    && player instanceof ServerPlayer sp && sp.f_8906_ != null) {
                SpellSync.send(sp);
            }
        }
    }

    /**
     * 缩短 player 身上所有法术（排除形态）剩余的冷却时间。
     *
     * @return 是否真的缩短了至少一个法术的冷却
     */
    public static boolean cutCooldowns(Player player, int ticks) {
        // Example with a cut of 20: readyAt = now+50 becomes now+30, while readyAt = now+5 is
        // clamped to now instead of a past time; spells already ready are left alone and don't
        // count toward the result.
        long now = player.m_9236_().m_46467_();
        boolean any = false;
        for (GameSpells spell : GameSpells.values()) {
            // Spells that report isForm() keep their cooldowns untouched.
            if (spell.isForm()) {
                continue;
            }
            long readyAt = SpellData.readyAt(player, spell);
            if (readyAt > now) {
                SpellData.setReadyAt(player, spell, Math.max(now, readyAt - ticks));
                any = true;
            }
        }
        return any;
    }

    // =========================================================================
    // 赭黄 3 件：沙尘屏障
    // =========================================================================

    private static final DustParticleOptions YELLOW_WIND =
            new DustParticleOptions(new Vector3f(0.86F, 0.68F, 0.30F), 1.1F);
    private static final DustParticleOptions SAND =
            new DustParticleOptions(new Vector3f(0.70F, 0.55F, 0.28F), 0.8F);

    /**
     * Returns a new anonymous effect on each call; it keeps no state of its own and does not touch
     * the State it is given.
     */
    static ArmorEffect sandstorm(String id) {
        return new ArmorEffects.Basic(id) {
            // 毫毛分身受到的伤害 ×0.8
            @Override
            public void tookDamage(LivingEntity entity, LivingHurtEvent event, ArmorEffect.State state) {
                // Only hair clones are affected; for example, a 10-damage hit becomes 8.0.
                if (entity instanceof HairCloneEntity) {
                    event.setAmount((float) (event.getAmount() * SANDSTORM_TAKEN));
                }
            }

            // 替身（毫毛分身或 mode 0 的云雾替身）周围的黄风/沙尘粒子
            @Override
            public void tick(LivingEntity entity, ArmorEffect.State state) {
                // A cloud decoy counts only in mode 0; other modes get no particles.
                boolean hasDecoy = entity instanceof HairCloneEntity
                        || (entity instanceof CloudDecoyEntity d && d.getMode() == 0);
                // Particles are only sent from the server side, and only on even values of
                // f_19797_, which halves the emission rate.
                if (!hasDecoy || !(entity.m_9236_() instanceof ServerLevel level) || entity.f_19797_ % 2 != 0) {
                    return;
                }
                // t grows with f_19797_ and drives the rotation angle and the radius wobble.
                double t = entity.f_19797_ * 0.45D;
                for (int i = 0; i < 2; i++) {
                    // Adding π puts the two particles on opposite sides of the entity.
                    double angle = t + i * Math.PI;
                    // The fraction cycles from 0 to 1 and is scaled by m_20206_; the 0.5 offset
                    // keeps the two particles half a cycle apart in height, for example 0.1 and
                    // 0.6 when f_19797_ = 10.
                    double y = 0.15D + ((entity.f_19797_ * 0.11D + i * 0.5D) % 1.0D) * entity.m_20206_();
                    // The radius swings between 0.45 and 0.65 around the entity.
                    double radius = 0.55D + 0.1D * Math.sin(t * 0.7D + i);
                    // The first particle is yellow wind and the second is sand, each sent as one
                    // particle with zero spread and zero speed.
                    level.m_8767_(i == 0 ? YELLOW_WIND : SAND,
                        entity.m_20185_() + Math.cos(angle) * radius, entity.m_20186_() + y,
                        entity.m_20189_() + Math.sin(angle) * radius, 1, 0.0D, 0.0D, 0.0D, 0.0D);
                }
            }
        };
    }

    // =========================================================================
    // 长嘴脸：饮用后的攻击属性修饰符
    // =========================================================================

    static ArmorEffect snoutMask(String id) {
        // Modifier names come from the effect id, for example "snout_mask.up" and
        // "snout_mask.down".
        String upMod = id + ".up";
        String downMod = id + ".down";
        return new ArmorEffects.Basic(id) {
            @Override
            public void start(LivingEntity entity, ArmorEffect.State state) {
                // Putting the mask on always starts it as "not yet drunk", so a fresh sip is
                // needed before any modifier appears.
                state.stacks = 0; // 穿戴后尚未饮用
            }

            @Override
            public void tick(LivingEntity entity, ArmorEffect.State state) {
                // Non-players and wearers who have not sipped since equipping are skipped.
                if (!(entity instanceof Player player) || state.stacks == 0) {
                    return;
                }
                // Example with a sip at 1000: from 1000 to 1299 the +20% boost is on, from 1300 to
                // 1399 neither modifier is active, and from 1400 on the −40% penalty holds until
                // the next sip resets until.
                long since = player.m_9236_().m_46467_() - state.until;
                boolean boosting = since < SNOUT_BOOST_TICKS;
                boolean dry = since >= SNOUT_DRY_TICKS;

                set(player, upMod, boosting, SNOUT_BOOST);
                set(player, downMod, dry, SNOUT_PENALTY);
            }

            @Override
            public void stop(LivingEntity entity, ArmorEffect.State state) {
                // Both modifiers are removed whatever the current timing, so taking the mask off
                // leaves no attack change behind.
                ArmorEffects.remove(entity, upMod, Attributes.f_22281_);
                ArmorEffects.remove(entity, downMod, Attributes.f_22281_);
            }

            // Adds the modifier only when it is missing and removes it only when it is present, so
            // calling this on every tick never stacks copies; with MULTIPLY_TOTAL, 0.20 multiplies
            // attack by 1.2 and −0.40 multiplies it by 0.6.
            private void set(Player player, String modifier, boolean on, double amount) {
                AttributeInstance attack = player.m_21051_(Attributes.f_22281_);
                boolean present = attack != null && attack.m_22111_(ArmorEffects.modifierId(modifier)) != null;
                if (on && !present) {
                    ArmorEffects.apply(player, modifier, Attributes.f_22281_, amount,
                            AttributeModifier.Operation.MULTIPLY_TOTAL);
                } else if (!on && present) {
                    ArmorEffects.remove(player, modifier, Attributes.f_22281_);
                }
            }
        };
    }

    /**
     * Only effects running on this player are scanned, so a sip while the mask is not worn changes
     * nothing; a sip while it is worn restarts the boost window from the current game time.
     */
    private static void sipLanded(ServerPlayer player, Gourd gourd) {
        for (Map.Entry<ArmorEffect, ArmorEffect.State> e : ArmorEvents.running(player).entrySet()) {
            if (SNOUT_MASK.equals(e.getKey().id())) {
                e.getValue().stacks = 1;
                e.getValue().until = player.m_9236_().m_46467_();
            }
        }
    }
}
