package com.elneren.wukong.gourd;

import com.elneren.wukong.client.ClientInput;
import com.elneren.wukong.client.gourd.GourdItemClient;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.fml.DistExecutor;

/**
 * The gourd item: one class for every {@link Gourd}, unstackable, drunk over the use animation.
 * The sips, the drink and the soaks live in {@link GourdData}.
 */
public class GourdItem extends Item {

    /** Item-bar colour while the gourd still holds sips. */
    private static final int WINE = 0xF2E9D2;

    private final Gourd gourd;

    public GourdItem(Gourd gourd, Properties properties) {
        // One per stack, whatever the given properties ask for.
        super(properties.m_41487_(1));
        this.gourd = gourd;
    }

    public Gourd gourd() { return gourd; }

    // ---- naming: the rarity colour tints the name ----

    @Override
    public Component m_7626_(ItemStack stack) {
        // The translated name is tinted with the rarity's colour.
        return Component.m_237115_(m_5671_(stack))
                .m_130938_(style -> style.m_131148_(TextColor.m_131266_(gourd.rarity().color())));
    }

    // ---- use: a sip ----

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.DRINK;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return Sips.useTicks(gourd);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!Sips.canStart(player, stack)) {
            // Only the server explains the refusal; both sides refuse the use.
            if (!level.f_46443_ && player instanceof ServerPlayer server) Sips.tellWhyNot(server, stack);
            return InteractionResultHolder.m_19100_(stack);
        }
        // The server is told the sip has started; both sides then begin using the item.
        if (!level.f_46443_) Sips.started(player);
        return ItemUtils.m_150959_(level, player, hand);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity user) {
        if (!level.f_46443_ && user instanceof ServerPlayer server) Sips.land(server, stack);
        return stack; // the gourd itself is never consumed
    }

    // ---- inventory tick: display copies vanish from a player's inventory ----

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        if (!level.f_46443_ && Sips.isDisplayCopy(stack) && entity instanceof Player) {
            // An empty count removes the copy. This only happens server-side and only in a
            // player's inventory.
            stack.m_41764_(0);
        }
    }

    // ---- client: only the counted copy reads the local pool ----

    /** The local player on the client; null on the server. */
    @Nullable
    private static Player localPlayer() {
        // Null unless running on the client.
        return DistExecutor.unsafeCallWhenOn(Dist.CLIENT, () -> ClientInput::localPlayer);
    }

    public static boolean countsOnClient(ItemStack stack) {
        Player player = localPlayer();
        // Compares by reference, so only that exact stack counts, not an equal copy of it.
        return player != null && Sips.counted(player) == stack;
    }

    @Override
    public boolean m_142522_(ItemStack stack) {
        // The bar shows only on the counted copy, and only once it holds fewer than a full gourd's
        // sips.
        return countsOnClient(stack) && GourdData.client().sipsIn(gourd) < gourd.sips();
    }

    @Override
    public int m_142158_(ItemStack stack) {
        // Scaled to a 13-pixel bar: 3 of 8 sips is round(4.875), which is 5.
        return Math.round(13f * GourdData.client().sipsIn(gourd) / gourd.sips());
    }

    @Override
    public int m_142159_(ItemStack stack) {
        // Shown in red once the gourd has nothing left to pour.
        return GourdData.client().sipsIn(gourd) == 0 ? 0x8A3A2A : WINE;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        GourdData data = GourdData.client();
        tooltip.add(gourd.rarity().label());

        // The counted gourd shows its sips left; any other copy shows what it holds.
        if (level != null && level.f_46443_ && countsOnClient(stack)) {
            tooltip.add(Component.m_237110_("tooltip.wukong.gourd.sips", data.sipsIn(gourd), gourd.sips())
                    .m_130940_(ChatFormatting.WHITE));
        } else {
            tooltip.add(Component.m_237110_("tooltip.wukong.gourd.holds", gourd.sips())
                    .m_130940_(ChatFormatting.WHITE));
        }
        if (gourd.hasEffect()) tooltip.add(Component.m_237115_("gourd.wukong." + gourd.id() + ".effect").m_130940_(ChatFormatting.GOLD));
        // An unknown drink id falls back to the default drink.
        var drink = GourdBrew.drinkOrDefault(data.drink);
        tooltip.add(Component.m_237110_("tooltip.wukong.gourd.drink",
                Component.m_237115_(drink.langKey()).m_130940_(ChatFormatting.YELLOW),
                Mth.m_14143_(drink.healPct() * 100f + 0.5f)).m_130940_(ChatFormatting.GRAY));

        // The soaks, one per line, or a note that there are none.
        if (data.soaks.isEmpty()) {
            tooltip.add(Component.m_237115_("tooltip.wukong.gourd.no_soaks").m_130940_(ChatFormatting.DARK_GRAY));
        } else {
            for (var soak : data.soaks) {
                tooltip.add(Component.m_237110_("tooltip.wukong.gourd.soak", Component.m_237115_("soak.wukong." + soak))
                        .m_130940_(ChatFormatting.GRAY));
            }
        }

        // The key that drinks from the gourd.
        tooltip.add(Component.m_237110_("tooltip.wukong.gourd.how", Component.m_237117_("key.wukong.drink_gourd"))
                .m_130940_(ChatFormatting.DARK_GRAY));
    }

    // ---- client rendering extensions ----

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(GourdItemClient.INSTANCE);
    }
}
