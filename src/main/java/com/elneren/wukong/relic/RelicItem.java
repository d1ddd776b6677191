/*
 * Turns a relic item into an absorbed relic when it is used on the server. RelicData.absorb
 * decides whether the relic is new: if it is not, the player gets an action-bar notice and the use
 * fails; otherwise a light burst, particles, two sounds and a chat message follow, and one item is
 * consumed unless the player can instant-build. The stored id names both the Relic enum constant
 * and the tooltip key.
 */
package com.elneren.wukong.relic;

import com.elneren.wukong.entity.DivineLightEntity;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A relic item: using it absorbs the relic into the player and consumes the
 *  item outside creative mode. */
public class RelicItem extends Item {
    private final String relicId;

    /**
     * relicId must match a Relic constant once uppercased; the tooltip key uses it as written.
     */
    public RelicItem(String relicId, Properties properties) {
        super(properties);
        this.relicId = relicId;
    }

    public Relic relic() {
        // Turns "fuming_ears" into FUMING_EARS; Locale.ROOT keeps the result the same in every
        // locale, and valueOf throws if no constant matches.
        return Relic.valueOf(relicId.toUpperCase(Locale.ROOT));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // On the client the stack is returned untouched, and absorption is decided only on the
        // server.
        if (!(player instanceof ServerPlayer sp)) {
            return InteractionResultHolder.m_19090_(stack);
        }
        Relic relic = relic();
        // absorb returns false when the player already holds the relic, and the notice then goes
        // to the action bar.
        if (!RelicData.absorb(sp, relic)) {
            player.m_5661_(Component.m_237110_("message.wukong.relic.already", relic.displayName())
                    .m_130940_(ChatFormatting.GRAY), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        ServerLevel world = sp.m_284548_();
        // A point at 55% of the player's height, where the particles appear.
        Vec3 head = player.m_20182_().m_82520_(0, player.m_20206_() * 0.55, 0);
        DivineLightEntity.burst(world, player.m_20182_().m_82520_(0, 0.1, 0), new Vec3(0, 1, 0),
                2.8, 0xFFC23D, 0.14F, 14);
        world.m_8767_(ParticleTypes.f_123810_, head.f_82479_, head.f_82480_, head.f_82481_, 30, 0.4, 0.7, 0.4, 0.06);
        world.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11736_, SoundSource.PLAYERS, 1.2F, 1.4F);
        world.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_144243_, SoundSource.PLAYERS, 1.5F, 0.7F);

        // This chat message names the relic and the key bound to the relic screen.
        player.m_5661_(Component.m_237110_("message.wukong.relic.absorbed",
                relic.displayName().m_6881_().m_130940_(ChatFormatting.YELLOW),
                Component.m_237117_("key.wukong.relics").m_130940_(ChatFormatting.YELLOW))
                .m_130940_(ChatFormatting.GOLD), false);
        // Players with the instant-build ability keep the item.
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Always shows the enchantment glint.
        return true;
    }

    @Override
    public boolean m_41386_(DamageSource source) {
        // Returning false keeps a dropped relic from being destroyed by any damage source.
        return false;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The key is built from the raw id, so "fuming_ears" reads tooltip.wukong.fuming_ears.
        tooltip.add(Component.m_237115_("tooltip.wukong." + relicId)
                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }
}
