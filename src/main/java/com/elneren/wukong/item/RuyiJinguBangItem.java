package com.elneren.wukong.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.client.RuyiClientExtensions;
import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.GiantRuyiEntity;
import com.elneren.wukong.entity.HairCloneEntity;
import com.elneren.wukong.entity.RuyiExtensionEntity;
import com.elneren.wukong.entity.RuyiPillarEntity;
import com.elneren.wukong.entity.SomersaultCloudEntity;
import com.elneren.wukong.morph.Morph;
import com.elneren.wukong.registry.ModEntities;
import com.elneren.wukong.relic.RelicEffects;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.entity.projectile.ThrownExperienceBottle;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.ForgeMod;

import org.joml.Vector3f;

/**
 * 如意金箍棒 — Sun Wukong's staff.
 *
 * A sword with extra melee reach. Tapping use vaults on a pillar, or, while riding, extends
 * the staff and strikes everything along the look ray up to the first block.
 *
 * Holding use spins the staff: periodic strikes around the player, fire at both ends of the
 * staff and (if configured) deflected projectiles. Releasing after a full charge brings the
 * Giant Ruyi down on the first foe in sight, on the looked-at ground, or on the ground ahead.
 *
 * Sneak + use summons the Somersault Cloud.
 */
public class RuyiJinguBangItem extends SwordItem {

    /** Ticks of use before the spin actually starts striking. */
    public static final int SPIN_START_TICKS = 6;
    /** Further ticks of spinning before the Giant Ruyi may be called. */
    public static final int GIANT_CHARGE_TICKS = 20;
    /** Player persistent-data key: game time from which the Giant Ruyi is ready again. */
    public static final String GIANT_READY_AT = "wukong.giantStaffReadyAt";

    private static final DustParticleOptions EMBER = new DustParticleOptions(new Vector3f(1.0F, 0.2F, 0.05F), 1.2F);

    private static final int SPIN_HIT_INTERVAL = 4; // ticks between spin strikes (0.2s)
    private static final int SPIN_END_COOLDOWN = 10;
    /** Flat reach bonus over vanilla for melee, via ForgeMod.ENTITY_REACH. */
    private static final double EXTRA_REACH = 1.5;
    /** Attack speed modifier, as for vanilla swords. */
    private static final float ATTACK_SPEED = -2.4f;
    private static final UUID REACH_MODIFIER =
            UUID.fromString("5f4c1c3e-2a6b-4f1e-9a6d-7b2c9f1e8a10");
    // Cached main-hand modifiers, rebuilt whenever the configured damage changes.
    private @Nullable Multimap<Attribute, AttributeModifier> mainHandModifiers;
    private double mainHandDamage = Double.NaN;

    public RuyiJinguBangItem(Item.Properties properties) {
        super(RuyiTier.INSTANCE, 4, ATTACK_SPEED, properties);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        if (slot != EquipmentSlot.MAINHAND) {
            return super.getAttributeModifiers(slot, stack);
        }
        // Damage comes from the config, so the modifiers are rebuilt when it changes.
        double damage = WukongConfig.staffDamage();
        // NaN never equals any value, and the null check also forces the first build. After that,
        // only a changed config value rebuilds.
        if (mainHandModifiers == null || damage != mainHandDamage) {
            var builder = ImmutableMultimap.<Attribute, AttributeModifier>builder();
            // damage - 1 assumes the player's base attack damage of 1. Example: staffDamage 10
            // gives a +9 modifier and 10 in total.
            builder.put(Attributes.f_22281_,
                    new AttributeModifier(f_41374_, "Weapon modifier", damage - 1, AttributeModifier.Operation.ADDITION));
            builder.put(Attributes.f_22283_,
                    new AttributeModifier(f_41375_, "Weapon modifier", ATTACK_SPEED, AttributeModifier.Operation.ADDITION));
            builder.put(ForgeMod.ENTITY_REACH.get(),
                    new AttributeModifier(REACH_MODIFIER, "Ruyi Jingu Bang reach", EXTRA_REACH, AttributeModifier.Operation.ADDITION));
            mainHandModifiers = builder.build();
            mainHandDamage = damage;
        }
        return mainHandModifiers;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Sneaking is checked before the hand, so sneak-use summons the cloud from either hand.
        if (player.m_36341_()) {
            // Sneak-use: summon the cloud.
            if (!level.f_46443_ && summonCloud((ServerLevel) level, player)) {
                // The cooldown and stat apply only when a cloud was actually placed.
                player.m_36335_().m_41524_(this, WukongConfig.ticks(WukongConfig.CLOUD_COOLDOWN));
                player.m_36246_(Stats.f_12982_.m_12902_(this));
            }
            return InteractionResultHolder.m_19092_(stack, level.m_5776_());
        }
        // Only the main hand spins the staff.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResultHolder.m_19098_(stack);
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // The hold never runs out on its own; the tap or spin ends only when the player lets go.
        return 72000; // effectively infinite: released by stopping the hold
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.NONE;
    }

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
        // The remaining count falls from 72000, so the first call gives elapsed 1, and remaining
        // 71995 gives elapsed 6, the first spin tick.
        int elapsed = m_8105_(stack) - remainingUseDuration + 1;

        // The client returns here too; strikes, fire and deflection run only on the server.
        if (elapsed < SPIN_START_TICKS || level.f_46443_ || !(entity instanceof Player player)) {
            return; // the spin has not started yet
        }
        ServerLevel serverLevel = (ServerLevel) level;

        if (WukongConfig.SPIN_DEFLECTS_PROJECTILES.get()) {
            deflectProjectiles(serverLevel, player); // arrows, fireballs, snowballs, potions bounce off the spin
        }
        // Strikes fall on elapsed 6, 10, 14 and so on, every SPIN_HIT_INTERVAL ticks.
        if ((elapsed - SPIN_START_TICKS) % SPIN_HIT_INTERVAL == 0) {
            spinStrike(serverLevel, player, stack);
        }
        spinFire(serverLevel, player, elapsed);

        // Fully charged: signal that the Giant Ruyi is ready.
        if (elapsed == SPIN_START_TICKS + RelicEffects.giantChargeTicks(player, GIANT_CHARGE_TICKS)
                && giantStaffWait(serverLevel, player) <= 0 && !player.m_20159_()) {
            // Runs on one tick only: elapsed 26 is SPIN_START_TICKS + GIANT_CHARGE_TICKS (6 + 20).
            // Elapsed adds 1 that held in m_5551_ does not, so for the same remaining count
            // elapsed 26 matches held 25.
            Vec3 chest = player.m_20182_().m_82520_(0, player.m_20206_() * 0.6, 0);
            serverLevel.m_8767_(ParticleTypes.f_175828_, chest.f_82479_, chest.f_82480_, chest.f_82481_, 20, 0.6, 0.6, 0.6, 0.0);
            serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_276532_, SoundSource.PLAYERS, 1.5f, 1.4f);
        }
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (!(entity instanceof Player player)) return;
        // No +1 here, unlike elapsed in m_5929_. held below SPIN_START_TICKS (0 to 5) counts as a
        // tap; anything longer counts as a spin.
        int held = m_8105_(stack) - timeLeft;

        // A short tap: vault on a pillar, or extend the staff while riding.
        boolean airborneLike = !player.m_20159_();
        // airborneLike only means "not riding".
        if (held < SPIN_START_TICKS) {
            if (airborneLike) {
                if (!level.f_46443_) {
                    if (RuyiPillarEntity.vault((ServerLevel) level, player)) {
                        player.m_36246_(Stats.f_12982_.m_12902_(this));
                    } else {
                        // Leaving here sets no cooldown and no stat, so a failed vault can be
                        // tried again at once. This only applies on the server side.
                        return; // no vault happened: no cooldown
                    }
                }
                // A vault costs the extend cooldown plus 20 extra ticks.
                player.m_36335_().m_41524_(this, WukongConfig.ticks(WukongConfig.EXTEND_COOLDOWN) + 20);
            } else {
                if (!level.f_46443_) {
                    extendStrike((ServerLevel) level, player, stack);
                    player.m_21011_(player.m_7655_(), true);
                    player.m_36246_(Stats.f_12982_.m_12902_(this));
                }
                player.m_36335_().m_41524_(this, WukongConfig.ticks(WukongConfig.EXTEND_COOLDOWN));
            }
        } else {
            player.m_36335_().m_41524_(this, SPIN_END_COOLDOWN);
            // Releasing a full charge calls the Giant Ruyi, unless it is still on cooldown.
            if (!level.f_46443_ && held >= SPIN_START_TICKS + RelicEffects.giantChargeTicks(player, GIANT_CHARGE_TICKS)
                    && !player.m_20159_()) {
                ServerLevel serverLevel = (ServerLevel) level;
                long wait = giantStaffWait(serverLevel, player);
                if (wait > 0) {
                    // (wait + 19) / 20 rounds ticks up to whole seconds: 21 ticks shows 2, and 20
                    // shows 1.
                    player.m_5661_(Component.m_237110_(
                            "message.wukong.giant_staff.cooldown", (wait + 19) / 20)
                            .m_130940_(ChatFormatting.GRAY), true);
                } else {
                    giantStaffStrike(serverLevel, player, stack);
                }
            }
        }
    }

    // --- extend ---

    /** Extends the staff along the look ray up to the first block, striking everything on the way. */
    private static void extendStrike(ServerLevel level, Player player, ItemStack stack) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        double maxRange = (Double) WukongConfig.EXTEND_RANGE.get();

        // 1. How far will the staff reach? The first block in the way cuts it short.
        BlockHitResult block = level.m_45547_(new ClipContext(eye, eye.m_82549_(look.m_82490_(maxRange)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        boolean hitBlock = block.m_6662_() != HitResult.Type.MISS;
        // The staff stops where the ray met the block. With no block it runs the full configured
        // range.
        double reach = hitBlock ? block.m_82450_().m_82554_(eye) : maxRange;
        Vec3 tip = eye.m_82549_(look.m_82490_(reach));

        // 2. Strike whatever stands along the staff.
        float damage = (float) (player.m_21133_(Attributes.f_22281_)
                * (Double) WukongConfig.EXTEND_DAMAGE_MULTIPLIER.get());
        int fire = EnchantmentHelper.m_44914_(player);
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                new AABB(eye, tip).m_82400_(1.0), target -> canStrike(player, target))) {
            // The 0.4 inflation widens each hitbox. A victim whose box already holds the eye is
            // struck too, since the ray would not enter it.
            AABB hitbox = victim.m_20191_().m_82400_(0.4);
            if (hitbox.m_82390_(eye) || hitbox.m_82371_(eye, tip).isPresent()) {
                float shotDamage = damage + EnchantmentHelper.m_44833_(stack, victim.m_6336_());
                if (victim.m_6469_(player.m_269291_().m_269075_(player), shotDamage)) {
                    victim.m_147240_(1.2, -look.f_82479_, -look.f_82481_);
                    if (fire > 0) {
                        // The fire level times 4; level 2 gives 8.
                        victim.m_20254_(fire * 4);
                    }
                    player.m_21335_(victim);
                    level.m_8767_(ParticleTypes.f_123797_, victim.m_20185_(), victim.m_20227_(0.5), victim.m_20189_(),
                            12, 0.3, 0.3, 0.3, 0.3);
                }
            }
        }

        // 3. The visual: one extension entity reaching to the tip.
        Vec3 origin = eye.m_82549_(look.m_82490_(0.4)).m_82520_(0, -0.25, 0);
        RuyiExtensionEntity.spawn(level, player, origin, player.m_146908_(), player.m_146909_(),
                (float) origin.m_82554_(tip));
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12517_, SoundSource.PLAYERS, 1.0f, 1.4f);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12316_, SoundSource.PLAYERS, 1.0f, 0.8f);

        if (hitBlock) {
            Vec3 impact = block.m_82450_();
            // The staff stops at the block it hit: a burst where it struck.
            level.m_8767_(ParticleTypes.f_123813_, impact.f_82479_, impact.f_82480_, impact.f_82481_, 1, 0, 0, 0, 0);
            level.m_8767_(ParticleTypes.f_123797_, impact.f_82479_, impact.f_82480_, impact.f_82481_, 20, 0.3, 0.3, 0.3, 0.4);
            level.m_6263_(null, impact.f_82479_, impact.f_82480_, impact.f_82481_,
                    SoundEvents.f_11668_, SoundSource.PLAYERS, 0.6f, 0.6f);
        }
    }

    // --- hold: the spin ---

    private static void spinStrike(ServerLevel level, Player player, ItemStack stack) {
        double radius = (Double) WukongConfig.SPIN_RADIUS.get();
        Vec3 center = player.m_20182_().m_82520_(0, player.m_20206_() * 0.5, 0);
        float damage = ((Double) WukongConfig.SPIN_DAMAGE.get()).floatValue();
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(radius),
                target -> canStrike(player, target) && target.m_20238_(center) <= radius * radius);
        for (LivingEntity target : targets) {
            float dealt = damage + EnchantmentHelper.m_44833_(stack, target.m_6336_());
            if (target.m_6469_(player.m_269291_().m_269075_(player), dealt)) {
                Vec3 away = target.m_20182_().m_82546_(player.m_20182_());
                target.m_147240_(0.6, -away.f_82479_, -away.f_82481_);
                player.m_21335_(target);
            }
        }
        // Four sweep particles orbiting the player's middle, a quarter turn apart.
        float twirl = player.f_19797_ * 0.9f;
        for (int i = 0; i < 4; i++) {
            float arm = twirl + i * 1.5707964F;
            level.m_8767_(ParticleTypes.f_123766_,
                    center.f_82479_ + Mth.m_14089_(arm) * 1.6, center.f_82480_,
                    center.f_82481_ + Mth.m_14031_(arm) * 1.6, 1, 0, 0, 0, 0);
        }
        // One whoosh per strike.
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12317_, SoundSource.PLAYERS, 0.8f, 1.3f);
    }

    /** Fire at both ends of the whirling staff, placed by the staff's angle for this tick
     * (45 degrees per tick, spinning in a vertical plane beside the player). */
    private static void spinFire(ServerLevel level, Player wielder, int elapsed) {
        Vec3 forward = Vec3.m_82498_(0.0F, wielder.m_146908_());
        Vec3 side = Vec3.m_82498_(0.0F, wielder.m_146908_() + 90.0F);
        Vec3 shaft = wielder.m_20182_().m_82520_(0, wielder.m_20206_() * 0.75, 0).m_82549_(side.m_82490_(0.45));
        // 0.017453292 converts degrees to radians. The phase is 0 on the first spin tick and moves
        // 45 degrees per tick. Example: elapsed 8 gives -90 degrees, so ring equals forward and
        // the ends sit 1.3 blocks fore and aft of the shaft.
        double phase = -(elapsed - SPIN_START_TICKS) * 45.0 * 0.017453292F;
        // At phase 0 the ring points straight down, so the ends start 1.3 blocks above and below
        // the shaft point.
        Vec3 ring = forward.m_82490_(-Math.sin(phase)).m_82520_(0, -Math.cos(phase), 0);
        for (int end : new int[] {1, -1}) {
            Vec3 at = shaft.m_82549_(ring.m_82490_(end * 1.3));
            level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0.05, 0.05, 0.05, 0.01);
            level.m_8767_(EMBER, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0.1, 0.1, 0.1, 0.0);
        }
        // A crackle every 6 ticks, not every tick.
        if (elapsed % 6 == 0) {
            level.m_6263_(null, wielder.m_20185_(), wielder.m_20186_(), wielder.m_20189_(),
                    SoundEvents.f_11874_, SoundSource.PLAYERS, 0.3f, 1.6f);
        }
    }

    /** Ticks until the Giant Ruyi may strike again (capped at the configured cooldown); 0 or less = ready. */
    private static long giantStaffWait(ServerLevel level, Player player) {
        CompoundTag persisted = player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
        // The cap limits any stored ready time further ahead than now plus the configured cooldown
        // (for example after that cooldown is lowered). The player then waits no more than the
        // current setting.
        return Math.min(persisted.m_128454_(GIANT_READY_AT) - level.m_46467_(),
                WukongConfig.ticks(WukongConfig.GIANT_STAFF_COOLDOWN));
    }

    // --- giant staff strike ---

    /** How far the Giant Ruyi can reach: one chunk less than the smaller of the view and
     * simulation distances (at least two chunks), in blocks. */
    public static double giantStaffRange(ServerLevel level) {
        PlayerList players = level.m_7654_().m_6846_();
        // Example: distances 10 and 8 give (8 - 1) * 16 = 112 blocks. Distances 2 and 2 give
        // max(2, 1) * 16 = 32, the floor.
        return Math.max(2, Math.min(players.m_11312_(), players.m_184213_()) - 1) * 16;
    }

    /**
     * Brings the Giant Ruyi down on the first foe in sight; with none, on the ground the
     * player looks at; with neither, on the ground a few blocks ahead. A burst of light rays
     * marks the call, and the strike starts the cooldown.
     */
    private static void giantStaffStrike(ServerLevel level, Player player, ItemStack stack) {
        double range = giantStaffRange(level);
        LivingEntity hostile = firstInSight(player, range);
        // A foe outside entity-ticking range is not struck directly.
        if (hostile != null && !level.m_143340_(hostile.m_20183_()))
            hostile = null;
        Vec3 look = player.m_20154_();
        Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
        // Looking almost straight up or down leaves almost no horizontal part to normalise. The
        // yaw direction is used instead, so the fallback spot is still ahead of the player.
        flat = flat.m_82556_() < 1.0E-4 ? Vec3.m_82498_(0, player.m_146908_()) : flat.m_82541_();
        Vec3 at = hostile != null ? hostile.m_20182_() : lookedAtGround(level, player, range);
        if (at == null) {
            // The search starts 7 blocks ahead on the flat heading and 2 blocks above the player's
            // feet.
            at = RuyiPillarEntity.groundAt(level,
                    player.m_20182_().m_82549_(flat.m_82490_(7.0)).m_82520_(0, 2.0, 0), player);
        }
        // Twelve rays of light bursting from the chest.
        Vec3 chest = player.m_20182_().m_82520_(0, player.m_20206_() * 0.6, 0);
        for (int i = 0; i < 12; i++) {
            // Twelve rays, 30 degrees apart. Rays 0, 3, 6 and 9 take the first colour and the rest
            // take the second. Each ray gets a random upward tilt and length, so no two bursts
            // match.
            double turn = i * 6.2831855F / 12.0;
            Vec3 ray = new Vec3(Math.cos(turn), 0.4 + level.f_46441_.m_188500_() * 0.8, Math.sin(turn)).m_82541_();
            DivineLightEntity.beam(level, chest,
                    chest.m_82549_(ray.m_82490_(2.5 + level.f_46441_.m_188500_() * 2.0)),
                    i % 3 == 0 ? 0xE4F0FF : 0xFFC23D, 0.12f, 7);
        }
        level.m_8767_(ParticleTypes.f_123747_, chest.f_82479_, chest.f_82480_, chest.f_82481_, 1, 0, 0, 0, 0);
        float base = (float) player.m_21133_(Attributes.f_22281_);
        float impact = base * ((Double) WukongConfig.GIANT_STAFF_DAMAGE_MULTIPLIER.get()).floatValue()
                + (hostile != null ? EnchantmentHelper.m_44833_(stack, hostile.m_6336_()) : 0.0f);
        GiantRuyiEntity.strike(level, player, at, impact,
                ((Double) WukongConfig.GIANT_STAFF_FIRE_DAMAGE.get()).floatValue());
        // The compound is written back under the same key, so the ready time lands in the player's
        // data whatever the lookup returned.
        CompoundTag persisted = player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
        persisted.m_128356_(GIANT_READY_AT,
                level.m_46467_() + WukongConfig.ticks(WukongConfig.GIANT_STAFF_COOLDOWN));
        player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, persisted);
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        player.m_5661_(Component.m_237115_("message.wukong.giant_staff.go").m_130940_(ChatFormatting.GOLD), true);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11736_, SoundSource.PLAYERS, 1.5f, 1.4f);
    }

    /** Where to strike when no foe is in sight: the ground the player looks at, or null if the
     * look ray hits no block. */
    private static @Nullable Vec3 lookedAtGround(ServerLevel level, Player player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        BlockHitResult block = level.m_45547_(new ClipContext(eye, eye.m_82549_(look.m_82490_(range)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (block.m_6662_() != HitResult.Type.BLOCK) {
            return null;
        }
        // Step back along the ray until the spot is in entity-ticking range, or within 4 blocks of the eye.
        Vec3 spot = block.m_82450_().m_82546_(look.m_82490_(0.5));
        // Each pass moves 4 blocks back toward the eye. The test compares squared distance, so 16
        // means 4 blocks. The loop stops within 4 blocks of the eye, before it could pass it.
        // Example: a hit 60 blocks out starts at 59.5, then 55.5, 51.5 and so on until the spot
        // ticks entities.
        while (!level.m_143340_(BlockPos.m_274446_(spot))
                && spot.m_82557_(eye) > 16.0) {
            spot = spot.m_82546_(look.m_82490_(4));
        }
        return RuyiPillarEntity.groundAt(level, spot, player);
    }

    /** Forgiving auto-aim: the strikable entity along the look ray nearest the eye, up to the
     * first block in the way. */
    public static @Nullable LivingEntity firstInSight(Player player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        Vec3 end = eye.m_82549_(look.m_82490_(range));
        // end is cut short at the first block, so nothing behind a wall is chosen.
        BlockHitResult block = player.m_9236_().m_45547_(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (block.m_6662_() != HitResult.Type.MISS) {
            end = block.m_82450_();
        }
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity candidate : player.m_9236_().m_6443_(LivingEntity.class,
                new AABB(eye, end).m_82400_(2.0),
                target -> canStrike(player, target) && target.m_5789_()
                        // Clones the player spares are never auto-aimed.
                        && !(target instanceof HairCloneEntity clone && clone.isSparedBy(player)))) {
            // The 0.8 inflation makes the aim forgiving: a ray passing near a target still counts.
            AABB inflated = candidate.m_20191_().m_82400_(0.8);
            Optional<Vec3> hit = inflated.m_82371_(eye, end);
            // Squared distances are compared throughout; the order matches true distance.
            if (hit.isPresent() && eye.m_82557_(hit.get()) < bestDist) {
                best = candidate;
                bestDist = eye.m_82557_(hit.get());
            }
        }
        return best;
    }

    // --- hold: projectile deflection ---

    /** Swats moving projectiles inside the spin ring away from the player; the player becomes
     * their owner (arrows keep their pickup rule). */
    private static void deflectProjectiles(ServerLevel level, Player player) {
        double radius = (Double) WukongConfig.SPIN_RADIUS.get() + 0.5;
        // The +0.5 margin catches projectiles slightly before they reach the strike radius. The
        // speed and moved-since-last-tick tests skip projectiles at rest, such as stuck arrows.
        List<Projectile> incoming = level.m_6443_(Projectile.class,
                player.m_20191_().m_82400_(radius),
                // Only projectiles not already owned by the player and actually moving.
                projectile -> projectile.m_19749_() != player && isDeflectable(projectile)
                        && projectile.m_20184_().m_82556_() > 0.01
                        && projectile.m_20182_().m_82531_(
                                projectile.f_19854_, projectile.f_19855_, projectile.f_19856_) > 1.0E-4);
        for (Projectile projectile : incoming) {
            Vec3 back = projectile.m_20182_().m_82546_(player.m_146892_()).m_82541_();
            // The 0.6 floor keeps a slow or nearly stopped projectile moving clearly away.
            double speed = Math.max(0.6, projectile.m_20184_().m_82553_());
            projectile.m_20256_(back.m_82490_(speed));
            // These three fields are set from the new heading too, at one tenth per axis, so they
            // agree with the velocity just set.
            if (projectile instanceof AbstractHurtingProjectile blaze) {
                blaze.f_36813_ = back.f_82479_ * 0.1;
                blaze.f_36814_ = back.f_82480_ * 0.1;
                blaze.f_36815_ = back.f_82481_ * 0.1;
            }
            // Setting the owner may change an arrow's pickup rule; keep the original.
            if (projectile instanceof AbstractArrow arrow) {
                // The pickup rule is read before the owner change and written back after it.
                AbstractArrow.Pickup pickup = arrow.f_36705_;
                arrow.m_5602_(player);
                arrow.f_36705_ = pickup;
            } else {
                projectile.m_5602_(player);
            }
            projectile.f_19812_ = true;
            level.m_8767_(ParticleTypes.f_123797_, projectile.m_20185_(), projectile.m_20186_(), projectile.m_20189_(),
                    6, 0.1, 0.1, 0.1, 0.2);
            level.m_6263_(null, projectile.m_20185_(), projectile.m_20186_(), projectile.m_20189_(),
                    SoundEvents.f_12346_, SoundSource.PLAYERS, 0.8f, 1.4f);
        }
    }

    /** What the spin's ring deflects: everything but hooks, pearls, tridents, fireworks and experience bottles. */
    private static boolean isDeflectable(Projectile projectile) {
        return !(projectile instanceof FishingHook
                || projectile instanceof ThrownEnderpearl
                || projectile instanceof ThrownTrident
                || projectile instanceof FireworkRocketEntity
                || projectile instanceof ThrownExperienceBottle);
    }

    // --- cloud ---

    public static boolean summonCloud(ServerLevel level, Player player) {
        // Returning false here also means no cooldown is set.
        if (player.m_20159_()) return false; // already riding something

        SomersaultCloudEntity cloud = ModEntities.SOMERSAULT_CLOUD.get().m_20615_(level);
        if (cloud == null) return false;
        cloud.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), 0f);
        // No room for the cloud (or its rider) here.
        if (!level.m_45786_(cloud) || !cloud.hasRoomFor(player)) {
            player.m_5661_(Component.m_237115_("message.wukong.cloud.no_room")
                    .m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        // One waiting cloud per player: earlier ones nearby vanish.
        level.m_6443_(SomersaultCloudEntity.class, player.m_20191_().m_82400_(8.0),
                other -> other.isWaitingFor(player)).forEach(SomersaultCloudEntity::vanish);
        level.m_7967_(cloud);
        cloud.awaitBoarding(player);
        player.m_5661_(Component.m_237115_("message.wukong.cloud.board")
                .m_130940_(ChatFormatting.GOLD), true);

        level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 0.3, player.m_20189_(),
                40, 0.8, 0.2, 0.8, 0.05);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11893_, SoundSource.PLAYERS, 0.8f, 1.6f);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_144243_, SoundSource.PLAYERS, 1.5f, 1.2f);
        return true;
    }

    // --- shared targeting rules ---

    /** A valid foe: pickable (or the Ender Dragon), alive, not the player, not allied, not riding
     * with the player, and not the player's own pet. */
    public static boolean canStrike(Player player, LivingEntity target) {
        // The Ender Dragon fails the first test but is allowed through by name.
        if (!(target.m_6087_() || target instanceof EnderDragon) || target == player
                || !target.m_6084_() || target.m_5833_()) {
            return false;
        }
        if (player.m_7307_(target) || player.m_20365_(target)) {
            return false;
        }
        // An unowned pet has no owner id to match, so it stays a valid target.
        return !(target instanceof OwnableEntity pet && player.m_20148_().equals(pet.m_21805_()));
    }

    // --- misc ---

    @Override
    public boolean m_8120_(ItemStack stack) {
        return true; // the staff can always be enchanted
    }

    /** Only re-equip when the slot or the item changes, not when the stack's data changes. */
    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Ignoring data changes avoids a re-equip bob while the stack's data changes during use.
        return slotChanged || oldStack.m_41720_() != newStack.m_41720_();
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(RuyiClientExtensions.INSTANCE);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Key-bound abilities show the player's own binding.
        tooltip.add(Component.m_237115_("tooltip.wukong.ruyi.extend").m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237115_("tooltip.wukong.ruyi.spin").m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237115_("tooltip.wukong.ruyi.cloud").m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237110_("tooltip.wukong.ruyi.clones", Component.m_237117_("key.wukong.hair_clones"))
                .m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237110_("tooltip.wukong.ruyi.immobilize", Component.m_237117_("key.wukong.immobilize"))
                .m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237110_("tooltip.wukong.ruyi.thunder", Component.m_237117_("key.wukong.thunder_pillar"))
                .m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237110_("tooltip.wukong.ruyi.ring", Component.m_237117_("key.wukong.ring_of_fire"))
                .m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237110_("tooltip.wukong.ruyi.rock", Component.m_237117_("key.wukong.rock_solid"))
                .m_130940_(ChatFormatting.GOLD));
        // The transform key plus the four morph power keys.
        tooltip.add(Component.m_237110_("tooltip.wukong.ruyi.morph", Component.m_237117_("key.wukong.transform"),
                        Component.m_237117_(Morph.POWER_KEYS[0]), Component.m_237117_(Morph.POWER_KEYS[1]),
                        Component.m_237117_(Morph.POWER_KEYS[2]), Component.m_237117_(Morph.POWER_KEYS[3]))
                .m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237115_("tooltip.wukong.ruyi.unbreakable").m_130940_(ChatFormatting.DARK_GRAY));
        super.m_7373_(stack, level, tooltip, flag);
    }
}
