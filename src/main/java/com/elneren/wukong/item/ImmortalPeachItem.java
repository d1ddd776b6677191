/*
 * Defines an edible item whose food settings add two effects on every bite; finishing it on the
 * server also calls SagePowers.eatPeach. Its tooltip is built on the client from the local player.
 * It shows a fixed gold line, then the next power from SagePowers.next or an all-unlocked line,
 * then one line per SagePowers.Power.
 */
package com.elneren.wukong.item;

import com.elneren.wukong.client.ClientInput;
import com.elneren.wukong.morph.Morph;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/** Always-edible peach; eating it on the server hands the player to
 *  {@link SagePowers#eatPeach}, and its tooltip lists the next and unlocked powers. */
public class ImmortalPeachItem extends Item {

    public ImmortalPeachItem(Item.Properties properties) {
        // Both effects are given a chance of 1.0, so each is applied whenever the peach is eaten;
        // durations are in ticks, so 100 is 5 seconds and 2400 is 2 minutes at 20 ticks per
        // second.
        super(properties.m_41489_(new FoodProperties.Builder()
                .m_38760_(6).m_38758_(1.2f).m_38765_()
                .effect(() -> new MobEffectInstance(MobEffects.f_19605_, 100, 1), 1.0f)
                .effect(() -> new MobEffectInstance(MobEffects.f_19617_, 2400, 0), 1.0f)
                .m_38767_()));
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity user) {
        // Only a ServerPlayer, when f_46443_ is false, reaches SagePowers.eatPeach; every other
        // call falls through to the super call, which still produces the returned stack.
        if (!level.f_46443_ && user instanceof ServerPlayer player) {
            SagePowers.eatPeach(player);
        }
        return super.m_5922_(stack, level, user);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    /** Shows which power is next, and lists every power, unlocked or locked. */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
                                TooltipFlag flag) {
        // The player is looked up only for a non-null level with f_46443_ true; on any other side
        // DistExecutor yields null, and the nested supplier keeps ClientInput out of reach there.
        // With no player, only the first gold line is shown.
        Player player = level != null && level.f_46443_
                ? (Player) DistExecutor.unsafeCallWhenOn(Dist.CLIENT, () -> ClientInput::localPlayer)
                : null;
        tooltip.add(Component.m_237115_("tooltip.wukong.peach.eat").m_130940_(ChatFormatting.GOLD));
        if (player == null) {
            return;
        }
        SagePowers.Power next = SagePowers.next(player);
        tooltip.add(next == null
                ? Component.m_237115_("tooltip.wukong.peach.all").m_130940_(ChatFormatting.YELLOW)
                : Component.m_237110_("tooltip.wukong.peach.next",
                            next.displayName().m_6881_().m_130940_(ChatFormatting.YELLOW))
                    .m_130940_(ChatFormatting.GRAY));
        // Every Power constant gets one line, in declaration order: unlocked ones show their key
        // text in gold, locked ones only the display name in dark gray.
        for (SagePowers.Power power : SagePowers.Power.values()) {
            tooltip.add(SagePowers.has(player, power)
                    ? describe(power).m_130940_(ChatFormatting.GOLD)
                    : Component.m_237110_("tooltip.wukong.peach.locked", power.displayName())
                            .m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    private static MutableComponent describe(SagePowers.Power power) {
        Component key = Component.m_237117_(power.keyMapping());
        // The switch has no default branch, so it must name every Power constant; a new power
        // needs a new case here.
        return switch (power) {
            case IMMOBILIZE -> Component.m_237110_("tooltip.wukong.ruyi.immobilize", key);
            case ROCK_SOLID -> Component.m_237110_("tooltip.wukong.ruyi.rock", key);
            case HAIR_CLONES -> Component.m_237110_("tooltip.wukong.ruyi.clones", key);
            case RING_OF_FIRE -> Component.m_237110_("tooltip.wukong.ruyi.ring", key);
            case THUNDER_PILLAR -> Component.m_237110_("tooltip.wukong.ruyi.thunder", key);
            // Besides the power's own key, this text takes four more arguments from
            // Morph.POWER_KEYS indices 0 to 3, so that array needs at least four entries.
            case TRANSFORMATIONS -> Component.m_237110_("tooltip.wukong.ruyi.morph", key,
                    Component.m_237117_(Morph.POWER_KEYS[0]),
                    Component.m_237117_(Morph.POWER_KEYS[1]),
                    Component.m_237117_(Morph.POWER_KEYS[2]),
                    Component.m_237117_(Morph.POWER_KEYS[3]));
        };
    }
}
