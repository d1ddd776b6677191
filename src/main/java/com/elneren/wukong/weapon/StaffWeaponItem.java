/*
 * Defines one sword-based item class shared by every staff, told apart by an id and a StaffEffect.
 * Its numbers come lazily from StaffStats and feed both the main-hand attribute modifiers, rebuilt
 * whenever the configured damage changes, and the tooltip. Using the staff in the main hand starts
 * a charge. The per-tick callback reads the player's StaffState to work out the charge, hands
 * progress to the effect and announces newly reached charge points through Heavy. Release turns
 * the remaining use time into charge ticks and passes them to Heavy on the server or to
 * StaffClient on the client.
 */
package com.elneren.wukong.weapon;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.client.weapon.StaffClient;
import com.elneren.wukong.client.weapon.StaffClientExtensions;
import com.elneren.wukong.item.RuyiJinguBangItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.fml.DistExecutor;

/**
 * A staff weapon. Staves differ in their data and their effect, so one class
 * serves all of them, instanced per id.
 */
public class StaffWeaponItem extends SwordItem {

    public StaffWeaponItem(String id, StaffEffect effect, Item.Properties props) {
        // The zero base damage leaves the real attack, speed, reach and armor to the modifiers
        // built from the staff's data in getAttributeModifiers.
        super(StaffTier.INSTANCE, 0, -2.4f, props.m_41487_(1));
        this.id = id;
        this.effect = effect;
    }

    private final String id;
    private final StaffEffect effect;
    /**
     * Null until stats() first runs, then kept for the item's lifetime, since nothing else assigns
     * it.
     */
    @Nullable private StaffStats stats;

    public String id() { return id; }
    public StaffEffect effect() { return effect; }
    public StaffStats stats() {
        // StaffStats.load returns defaults on a missing or unreadable file, so after this line the
        // cache is filled.
        if (stats == null) stats = StaffStats.load(id);
        return stats;
    }

    /** The damage one ordinary hit deals: the staff's attack times the configured multiplier. */
    public float hitDamage() {
        // With default data the attack is 30 × 0.14814815 ≈ 4.44, so a multiplier of 1.5 gives
        // about 6.67.
        return stats().attack() * WeaponConfig.damageMultiplier();
    }

    // --- damage ---

    @Nullable private Multimap<Attribute, AttributeModifier> mainHand;
    /**
     * NaN is unequal to every float, including itself, so no damage value can ever match it before
     * the first build.
     */
    private float builtFor = Float.NaN;

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        // Every slot except the main hand gets the parent's modifiers unchanged.
        if (slot != EquipmentSlot.MAINHAND) return super.getAttributeModifiers(slot, stack);
        // The player's base attack of 1 is added on top, as with vanilla weapons.
        float damage = hitDamage();
        // The map is rebuilt only when hitDamage differs from the value it was built for, so a
        // changed damage multiplier shows up on the next query.
        if (mainHand == null || damage != builtFor) {
            StaffStats s = stats();
            ImmutableMultimap.Builder<Attribute, AttributeModifier> b = ImmutableMultimap.builder();
            // With default data and a multiplier of 1 the modifier is about 3.44, which brings the
            // total back to about 4.44.
            b.put(Attributes.f_22281_,
                    new AttributeModifier(f_41374_, "Weapon modifier", damage - 1.0, AttributeModifier.Operation.ADDITION));
            b.put(Attributes.f_22283_,
                    new AttributeModifier(f_41375_, "Weapon modifier", s.attackSpeed(), AttributeModifier.Operation.ADDITION));
            // A reach of zero adds no entry; any other value, negative included, is added as is.
            if (s.reach() != 0) {
                b.put(ForgeMod.ENTITY_REACH.get(),
                        new AttributeModifier(REACH_MODIFIER, "Staff reach", s.reach(), AttributeModifier.Operation.ADDITION));
            }
            // armor() is gameDefense / 15, so a defense of 45 adds 3 armor points, while zero or a
            // negative defense adds nothing.
            if (s.armor() > 0) {
                b.put(Attributes.f_22284_,
                        new AttributeModifier(ARMOR_MODIFIER, "Staff defense", s.armor(), AttributeModifier.Operation.ADDITION));
            }
            this.mainHand = b.build();
            this.builtFor = damage;
        }
        return mainHand;
    }

    /**
     * Constant ids, so every rebuilt map carries the same reach and armor modifier identities; the
     * two differ only in the last digit.
     */
    private static final UUID REACH_MODIFIER = UUID.fromString("7a3c2e18-6b41-4d0f-9e55-2c8b1f0d4a61");

    private static final UUID ARMOR_MODIFIER = UUID.fromString("7a3c2e18-6b41-4d0f-9e55-2c8b1f0d4a62");

    // --- use ---

    /**
     * Sneak-use summons the cloud and puts the staff on cooldown; otherwise the
     * main hand starts charging a heavy.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack staff = player.m_21120_(hand);
        // Only the branch where f_46443_ is false, the one that casts the level to ServerLevel,
        // summons the cloud. The cooldown and the statistic are applied only when summonCloud
        // reports success.
        if (player.m_36341_()) {
            if (!level.f_46443_ && RuyiJinguBangItem.summonCloud((ServerLevel) level, player)) {
                player.m_36335_().m_41524_(this, WukongConfig.ticks(WukongConfig.CLOUD_COOLDOWN));
                player.m_36246_(Stats.f_12982_.m_12902_(this));
            }
            return InteractionResultHolder.m_19092_(staff, level.m_5776_());
        }
        // An off-hand staff never reaches the call below, so only the main hand charges.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResultHolder.m_19098_(staff);
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(staff);
    }

    /** Effectively endless; the charge ends when the use is released. */
    @Override
    public int m_8105_(ItemStack stack) {
        // The use time counts down from 72000, and chargeTicks turns it back into elapsed ticks.
        return 72000;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.NONE;
    }

    /** Ticks the charge has actually run, not the value vanilla hands back. */
    public int chargeTicks(ItemStack stack, int timeLeft) {
        // For example, a timeLeft of 71990 gives 10 charge ticks.
        return m_8105_(stack) - timeLeft;
    }

    @Override
    public void m_5929_(Level level, LivingEntity user, ItemStack stack, int timeLeft) {
        if (level.f_46443_ || !(user instanceof ServerPlayer player)) return;
        // The +1 makes the first callback report tick 1, which the check below relies on to reset
        // chargePoints for a new charge.
        int ticks = chargeTicks(stack, timeLeft) + 1;
        StaffState state = StaffState.of(player);
        // The effect sees the focus this charge would reach by now.
        float charge = Focus.withCharge(state.focus, state.stance.chargePerTick() * ticks);
        effect.onCharging(player, state.stance, ticks, charge);
        if (ticks == 1) {
            // Only points reached during this charge are announced.
            state.chargePoints = Focus.pointsOf(state.focus);
        }
        int points = Focus.pointsOf(charge);
        // chargePoints only rises after the tick-1 reset, so each point calls
        // Heavy.chargePointReached at most once per charge.
        if (points > state.chargePoints) {
            state.chargePoints = points;
            Heavy.chargePointReached(player, points);
        }
        if (state.stance == Stance.PILLAR) {
            // No fall distance builds up while charging a pillar, and the charge
            // ends on its own after the perch time.
            player.f_19789_ = 0f;
            // Because ticks start at 1, the charge stops itself once it runs more than 10 ticks
            // past the configured perch time.
            if (ticks > WeaponConfig.pillarPerchTicks() + 10) player.m_21253_();
        }
    }

    public static final int PILLAR_MAX_TICKS = 70;

    /** Releases the heavy on the server; on the client the local player plays it through {@link StaffClient}. */
    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity user, int timeLeft) {
        if (!(user instanceof Player player)) return;
        // Counted without the +1 that the per-tick callback adds.
        int ticks = chargeTicks(stack, timeLeft);
        // A server player goes to Heavy.release. On a client level the call is routed through
        // DistExecutor, so StaffClient is only reached on the client side.
        if (player instanceof ServerPlayer sp) {
            Heavy.release(sp, stack, ticks);
        } else if (level.f_46443_) {
            DistExecutor.unsafeRunWhenOn(
                    Dist.CLIENT,
                    () -> () -> StaffClient.localHeavy(player, ticks));
        }
    }

    @Override
    public boolean m_8120_(ItemStack stack) {
        return true;
    }

    /** Only a slot change or a different item replays the equip animation. */
    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // A change in stack data alone, with the same item and the same slot, returns false.
        return slotChanged || oldStack.m_41720_() != newStack.m_41720_();
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(StaffClientExtensions.INSTANCE);
    }

    // --- presentation ---

    @Override
    public Component m_7626_(ItemStack stack) {
        // Copies the parent's name and tints it with the colour of the rarity from the staff's
        // data.
        return super.m_7626_(stack).m_6881_()
                .m_130938_(style -> style.m_131148_(TextColor.m_131266_(stats().rarity().color())));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        StaffStats s = stats();
        // Lines go in a fixed order: rarity and kind, attack with optional crit and defense,
        // effect, lore, then the control hints, and the parent's lines last.
        tip.add(s.rarity().label()
                .m_7220_(Component.m_237113_("  "))
                .m_7220_(Component.m_237115_("tooltip.wukong.staff.kind").m_130940_(ChatFormatting.DARK_GRAY)));
        MutableComponent attack = Component.m_237110_("tooltip.wukong.staff.attack",
                Math.round(s.gameAttack())).m_130940_(ChatFormatting.GRAY);
        // crit is stored as a fraction, so 0.125 shows as 13 after Math.round(12.5).
        if (s.crit() > 0) {
            attack.m_7220_(Component.m_237113_("   ")).m_7220_(
                    Component.m_237110_("tooltip.wukong.staff.crit", Math.round(s.crit() * 100)));
        }
        if (s.gameDefense() > 0) {
            attack.m_7220_(Component.m_237113_("   ")).m_7220_(
                    Component.m_237110_("tooltip.wukong.staff.defense", Math.round(s.gameDefense())));
        }
        tip.add(attack);
        if (s.hasEffect()) {
            // The effect and lore texts are looked up by id and split at a width of 44 characters,
            // one component per line.
            for (String line : wrap(Component.m_237115_("tooltip.wukong." + id + ".effect").getString(), 44)) {
                tip.add(Component.m_237113_(line).m_130940_(ChatFormatting.GOLD));
            }
        }
        for (String line : wrap(Component.m_237115_("tooltip.wukong." + id + ".lore").getString(), 44)) {
            tip.add(Component.m_237113_(line).m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        }
        tip.add(Component.m_237115_("tooltip.wukong.staff.heavy").m_130940_(ChatFormatting.YELLOW));
        tip.add(Component.m_237110_("tooltip.wukong.staff.stance", keyName(true)).m_130940_(ChatFormatting.YELLOW));
        tip.add(Component.m_237110_("tooltip.wukong.staff.spin", keyName(false)).m_130940_(ChatFormatting.YELLOW));
        tip.add(Component.m_237115_("tooltip.wukong.staff.cloud").m_130940_(ChatFormatting.YELLOW));
        tip.add(Component.m_237115_("tooltip.wukong.staff.unbreakable").m_130940_(ChatFormatting.DARK_GRAY));
        super.m_7373_(stack, level, tip, flag);
    }

    /** The bound key's current name, so a rebind shows up here.
     *
     *  <p>The lookup runs only on the client; elsewhere, or if it fails, the
     *  key's translated name is shown in brackets.
     */
    private static Component keyName(boolean stance) {
        Component bound = null;
        try {
            // Any throwable from the client lookup is swallowed and leaves bound null.
            bound = DistExecutor.unsafeCallWhenOn(
                    Dist.CLIENT,
                    () -> () -> StaffClient.keyName(
                            stance ? StaffClient.STANCE_KEY
                                   : StaffClient.SPIN_KEY));
        } catch (Throwable ignored) {}
        // With no bound name, the key's translated name is shown in square brackets.
        return bound != null ? bound : Component.m_237113_("[")
                .m_7220_(Component.m_237117_(stance ? "key.wukong.staff_stance" : "key.wukong.staff_spin"))
                .m_130946_("]");
    }

    /**
     * Greedy word wrap on single spaces. "aa bb cc" at width 5 gives "aa bb" and "cc". A word
     * longer than the width sits alone on an over-long line.
     */
    public static List<String> wrap(String text, int width) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            // For "cc" after "aa bb": 5 + 1 + 2 = 8 > 5, so the line is flushed first. A first
            // word is never flushed, because the line is still empty.
            if (line.length() > 0 && line.length() + 1 + word.length() > width) {
                lines.add(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0) line.append(' ');
            line.append(word);
        }
        // An empty text leaves the builder empty, so the result is an empty list rather than one
        // blank line.
        if (line.length() > 0) lines.add(line.toString());
        return lines;
    }

    /** The tier the staves are built on. */
    public enum StaffTier implements Tier {
        /**
         * One constant, so every staff shares a single tier object with fixed values.
         */
        INSTANCE;

        @Override public int m_6609_() { return 0; }
        @Override public float m_6624_() { return 1f; }
        @Override public float m_6631_() { return 0f; }
        @Override public int m_6604_() { return 0; }
        @Override public int m_6601_() { return 15; }
        @Override public Ingredient m_6282_() { return Ingredient.m_43929_(Items.f_42398_); }
    }

    @Override
    public String toString() {
        // Root locale keeps the lowercasing independent of the system's language settings.
        return id.toLowerCase(Locale.ROOT);
    }

}
