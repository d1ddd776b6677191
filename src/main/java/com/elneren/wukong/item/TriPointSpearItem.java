/*
 * Gives the spear its item behaviour: main-hand attribute modifiers are built lazily, cached on
 * the item instance and rebuilt only when the configured damage changes. A main-hand use either
 * casts Shooting Swords (when sneaking, on the server only, behind a persistent-data cooldown) or
 * performs a lunge. The lunge flattens the look vector into a horizontal direction, strikes
 * targets along a wall-clipped path on the server, and sets the player's velocity and the item
 * cooldown on whichever side runs it. The tooltip adds its own lines before the inherited ones.
 */
package com.elneren.wukong.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.client.SpearClientExtensions;
import com.elneren.wukong.entity.ShootingSwordsEntity;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.ForgeMod;

/**
 * The Tri-Point spear: a sword with configurable damage and extended reach. Right-click lunges the
 * wielder forward, striking every target along the path; sneak-right-click casts Shooting Swords.
 */
public class TriPointSpearItem extends SwordItem {
    /**
     * Used both as the constructor's speed value and as the main-hand speed modifier, so both
     * places agree.
     */
    private static final float ATTACK_SPEED = -2.6f;
    /** Extra entity reach, in blocks. */
    private static final double EXTRA_REACH = 2.0;
    /**
     * A fixed UUID keeps the reach modifier's identity the same each time the modifier map is
     * rebuilt.
     */
    private static final UUID REACH_MODIFIER = UUID.fromString("8d2f5c1a-6b3e-4c7d-9e1f-2a4b6c8d0e13");
    // Lunge: strike range along the path, and the launch speed.
    private static final double LUNGE_REACH = 9.0;
    /**
     * Multiplies the horizontal unit direction; facing +x, the lunge velocity becomes (1.6, 0.25,
     * 0).
     */
    private static final double LUNGE_SPEED = 1.6;

    /**
     * Main-hand modifiers and the damage they were built for — rebuilt whenever the configured
     * damage changes.
     */
    @Nullable
    private Multimap<Attribute, AttributeModifier> mainHandModifiers;
    /**
     * NaN never equals any double, so the first call always builds the map.
     */
    private double mainHandDamage = Double.NaN;
    /** Persistent-data key: the game time at which Shooting Swords is ready again. */
    private static final String SWORDS_READY_AT = "wukong.swordsReadyAt";

    public TriPointSpearItem(Item.Properties properties) {
        // The base damage passed here is 0 because the real main-hand damage comes from the
        // modifiers built in getAttributeModifiers.
        super(RuyiTier.INSTANCE, 0, ATTACK_SPEED, properties);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        if (slot != EquipmentSlot.MAINHAND) {
            return super.getAttributeModifiers(slot, stack);
        }
        double damage = WukongConfig.spearDamage();
        // For example, a configured damage of 12 gives an addition of 11 on the base of 1, which
        // totals 12.
        if (mainHandModifiers == null || damage != mainHandDamage) {
            var builder = ImmutableMultimap.<Attribute, AttributeModifier>builder();
            // The player's base attack damage is 1, so the total matches the configured damage.
            builder.put(Attributes.f_22281_, new AttributeModifier(f_41374_, "Weapon modifier",
                    damage - 1.0, AttributeModifier.Operation.ADDITION));
            builder.put(Attributes.f_22283_, new AttributeModifier(f_41375_, "Weapon modifier",
                    ATTACK_SPEED, AttributeModifier.Operation.ADDITION));
            builder.put(ForgeMod.ENTITY_REACH.get(), new AttributeModifier(
                    REACH_MODIFIER, "Tri-Point spear reach", EXTRA_REACH, AttributeModifier.Operation.ADDITION));
            // The built map is immutable, so the same cached instance can be handed to every
            // caller until the damage changes.
            mainHandModifiers = builder.build();
            mainHandDamage = damage;
        }
        return mainHandModifiers;
    }

    /** Use: lunge forward; sneak-use: Shooting Swords (see {@link ShootingSwordsEntity}). */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        if (hand != InteractionHand.MAIN_HAND) {
            // Off-hand use passes, so that hand's normal handling can still apply.
            return InteractionResultHolder.m_19098_(held); // main hand only
        }
        if (player.m_6144_()) {
            if (level instanceof ServerLevel serverLevel) {
                shootingSwords(serverLevel, player);
            }
            // Both sides report success so the use is consumed, but only the server casts.
            return InteractionResultHolder.m_19096_(held); // server casts
        }
        Vec3 look = player.m_20154_();
        // Dropping the vertical part keeps pitch from aiming the lunge up or down; a look of (0.6,
        // -0.8, 0) becomes (0.6, 0, 0), which normalises to (1, 0, 0).
        Vec3 dir = new Vec3(look.f_82479_, 0, look.f_82481_);
        // Looking almost straight up or down leaves a near-zero horizontal vector that can't give
        // a usable direction, so the use passes instead.
        if (dir.m_82556_() < 1.0E-4) {
            return InteractionResultHolder.m_19098_(held);
        }
        dir = dir.m_82541_();
        if (level instanceof ServerLevel serverLevel) {
            lungeStrike(serverLevel, player, held, dir);
            player.m_36246_(Stats.f_12982_.m_12902_(this));
            // Make sure the new motion reaches the client.
            player.f_19864_ = true;
        }
        // The velocity is set on both sides, so the client moves at once without waiting for the
        // server update.
        player.m_20256_(dir.m_82490_(LUNGE_SPEED).m_82520_(0, 0.25, 0)); // the lunge itself
        // The lunge cooldown uses the item cooldown tracker, converted from the configured value
        // to ticks.
        player.m_36335_().m_41524_(this, WukongConfig.ticks(WukongConfig.SPEAR_LUNGE_COOLDOWN));
        player.m_6674_(hand);
        return InteractionResultHolder.m_19092_(held, level.m_5776_());
    }

    /**
     * The lunge, server side: one strike along the path — every living target between the player
     * and the reach point (or the first wall) takes the blow.
     */
    private static void lungeStrike(ServerLevel level, Player player, ItemStack held, Vec3 dir) {
        // The path starts at mid-height of the player's bounding box.
        Vec3 start = player.m_20182_().m_82520_(0, player.m_20206_() * 0.5, 0);
        Vec3 reach = start.m_82549_(dir.m_82490_(LUNGE_REACH));
        // Walls stop the spear
        BlockHitResult wall = level.m_45547_(new ClipContext(start, reach, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        if (wall.m_6662_() != HitResult.Type.MISS) {
            // Shortening the segment to the hit point keeps targets behind the wall out of both
            // the query and the trail.
            reach = wall.m_82450_();
        }
        float damage = (float) player.m_21133_(Attributes.f_22281_);
        int fireAspect = EnchantmentHelper.m_44914_(player);
        // A coarse box around the whole segment, inflated by 1.5, gathers candidates; canStrike
        // filters them, and the exact test follows.
        for (LivingEntity target : level.m_6443_(LivingEntity.class,
                new AABB(start, reach).m_82400_(1.5), target -> RuyiJinguBangItem.canStrike(player, target))) {
            AABB box = target.m_20191_().m_82400_(0.8);
            // Each target's box, grown by 0.8, must contain the start or cross the segment, so a
            // target up to about 0.8 off the line is still struck.
            if (box.m_82390_(start) || box.m_82371_(start, reach).isPresent()) {
                // The enchantment bonus is computed for each target from its own mob type.
                float total = damage + EnchantmentHelper.m_44833_(held, target.m_6336_());
                // Knockback, fire and the rest run only when the hurt call reports success.
                if (target.m_6469_(player.m_269291_().m_269075_(player), total)) {
                    target.m_147240_(1.0, -dir.f_82479_, -dir.f_82481_); // thrown along the spear's line
                    if (fireAspect > 0) {
                        // Four seconds of fire per Fire Aspect level: level 2 sets 8.
                        target.m_20254_(fireAspect * 4);
                    }
                    player.m_21335_(target);
                    level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20227_(0.5),
                            target.m_20189_(), 12, 0.3, 0.3, 0.3, 0.3);
                }
            }
        }
        // Particle trail along the path
        double length = start.m_82554_(reach);
        // One particle every half block, inclusive; a full 9-block path gives 19 particles.
        for (double d = 0.0; d <= length; d += 0.5) {
            Vec3 at = start.m_82549_(dir.m_82490_(d));
            level.m_8767_(ParticleTypes.f_123766_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        }
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12518_,
                SoundSource.PLAYERS, 1.0f, 1.2f);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12317_,
                SoundSource.PLAYERS, 1.0f, 0.8f);
    }

    /** Shooting Swords: cast unless already active or on cooldown. */
    private static void shootingSwords(ServerLevel level, Player player) {
        long now = level.m_46467_();
        // A missing key reads as 0, so the first cast is never on cooldown.
        long readyAt = player.getPersistentData().m_128454_(SWORDS_READY_AT);
        // The active-swords check comes first, so recasting while swords are out shows no cooldown
        // message.
        if (ShootingSwordsEntity.of(player) != null) {
            return; // already casting
        }
        if (now < readyAt) {
            // Ticks are rounded up to whole seconds: 21 ticks remaining gives (21 + 19) / 20 = 2.
            player.m_5661_(Component.m_237110_("message.wukong.swords.cooldown",
                    (readyAt - now + 19) / 20).m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        ShootingSwordsEntity.cast(level, player);
        // The cooldown is counted from the cast time.
        player.getPersistentData().m_128356_(SWORDS_READY_AT,
                now + WukongConfig.ticks(WukongConfig.SPEAR_SWORDS_COOLDOWN));
        player.m_5661_(Component.m_237115_("message.wukong.swords.go")
                .m_130940_(ChatFormatting.GOLD), true);
    }

    /** Client rendering extensions: {@link SpearClientExtensions}. */
    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(SpearClientExtensions.INSTANCE);
    }

    /** Always enchantable. */
    @Override
    public boolean m_8120_(ItemStack stack) {
        return true;
    }

    /** The dropped item can't be hurt by any damage source. */
    @Override
    public boolean m_41386_(DamageSource source) {
        return false;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
            TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.wukong.tri_point.lunge")
                .m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237115_("tooltip.wukong.tri_point.swords")
                .m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237115_("tooltip.wukong.tri_point.lore")
                .m_130940_(ChatFormatting.DARK_GRAY));
        // The inherited tooltip lines follow the spear's own three lines.
        super.m_7373_(stack, level, tooltip, flag);
    }
}
