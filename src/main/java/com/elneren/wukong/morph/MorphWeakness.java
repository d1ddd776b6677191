package com.elneren.wukong.morph;

import com.elneren.wukong.morph.compat.MorphCompat;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.animal.Dolphin;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Strider;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Weaknesses of a morph form, applied to the player wearing it, and the
 * mob-type enchantment bonuses that attackers get against that form.
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class MorphWeakness {

    /** Set while this class deals damage to the player itself. */
    static boolean hurting;

    /** Per-player stock: [gills, moisture]. */
    private static final Map<Player, int[]> BODY = new WeakHashMap<>();

    private static final int GILL_AIR = 300; // vanilla maximum air supply
    private static final int DOLPHIN_MOISTURE = 2400;
    private static final int AXOLOTL_MOISTURE = 6000;

    static void tick(ServerPlayer sp, MorphForm form, LivingEntity puppet) {
        if (puppet == null || sp.m_7500_() || sp.m_5833_() || !sp.m_6084_()) return;
        ServerLevel level = sp.m_284548_();
        // Index 0 is gills and index 1 is moisture, both starting full. Moisture starts at the
        // axolotl value, and the clamp below brings it down for a dolphin.
        int[] body = BODY.computeIfAbsent(sp, p -> new int[]{GILL_AIR, AXOLOTL_MOISTURE});

        // --- Sunburn: Zombie/Skeleton/Phantom rules, applied to the player -----
        // A helmet blocks it and takes the wear instead.
        if (burnsInDaylight(puppet) && !MorphCompat.sparedBySun(puppet) && sunBurns(sp)) {
            ItemStack helmet = sp.m_6844_(EquipmentSlot.HEAD);
            if (helmet.m_41619_()) {
                sp.m_20254_(8);
            } else if (helmet.m_41763_()) {
                helmet.m_41721_(helmet.m_41773_() + sp.m_217043_().m_188503_(2));
                // Once the wear reaches the maximum, the helmet breaks and the slot is emptied.
                if (helmet.m_41773_() >= helmet.m_41776_()) {
                    sp.m_21166_(EquipmentSlot.HEAD);
                    sp.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
                }
            }
        }

        // --- Water harm: forms hurt by water take damage in water or rain ------
        if (puppet.m_6126_() && sp.m_20071_()) {
            hurt(sp, sp.m_269291_().m_269063_(), 1.0F);
        }

        // --- Snow Golem: takes damage in tagged biomes --------------------------
        if (puppet instanceof SnowGolem
                && level.m_204166_(sp.m_20183_()).m_203656_(BiomeTags.f_263828_)) {
            hurt(sp, sp.m_269291_().m_269549_(), 1.0F);
        }

        // --- Strider: slowed when away from warm blocks and fluid ---------------
        if (puppet instanceof Strider) {
            BlockPos head = sp.m_20183_();
            BlockPos feet = head.m_7495_();
            boolean warm = level.m_8055_(head).m_204336_(BlockTags.f_13086_)
                    || sp.m_204036_(FluidTags.f_13132_) > 0.0
                    || level.m_8055_(feet).m_204336_(BlockTags.f_13086_);
            MobEffectInstance cold = sp.m_21124_(MobEffects.f_19597_);
            // The effect is only renewed when it is missing or has fewer than 5 ticks left, so a
            // 10-tick effect stays on without being re-added every tick.
            if (!warm && (cold == null || cold.m_19557_() < 5)) {
                sp.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 1, true, false, false));
            }
        }

        // --- Fish / Dolphin / Axolotl: gills that never fill, or a dry spell -----
        if (puppet instanceof WaterAnimal && !(puppet instanceof Dolphin)) {
            if (sp.m_20072_()) body[0] = GILL_AIR;
            else if (--body[0] <= -20) { // out of air: damage every 20 ticks
                body[0] = 0;
                hurt(sp, sp.m_269291_().m_269063_(), 2.0F);
            }
            // The countdown goes negative between hits, so it is floored before being shown.
            sp.m_20301_(Math.max(0, body[0])); // show the remaining air on the HUD
        } else if (puppet instanceof Dolphin || puppet instanceof Axolotl) {
            int full = puppet instanceof Dolphin ? DOLPHIN_MOISTURE : AXOLOTL_MOISTURE;
            if (sp.m_20071_()) {
                body[1] = full;
            } else {
                // Clamping to the current form's full value matters when switching forms: a 6000
                // stock left by the axolotl form drops to 2400 on the first dry tick as a dolphin.
                body[1] = Math.min(body[1], full) - 1;
                // An exact match fires the warning once per dry spell, 600 ticks before damage
                // starts.
                if (body[1] == 600) { // warn on the action bar
                    sp.m_5661_(Component
                            .m_237115_("message.wukong.morph.drying").m_130940_(ChatFormatting.GOLD), true);
                }
                // The stock keeps falling below zero, so this damages on every dry tick until the
                // player is wet again.
                if (body[1] <= 0) hurt(sp, sp.m_269291_().m_269483_(), 1.0F);
            }
        }
    }

    static void reset(Player player) {
        // The next tick after this starts again with full gills and moisture.
        BODY.remove(player);
    }

    // --- exposure predicates -------------------------------------------------

    /** The vanilla mobs that burn in daylight, matched by class. */
    private static boolean burnsInDaylight(LivingEntity puppet) {
        // Husk, ZombifiedPiglin and WitherSkeleton extend the matched classes but do not burn, so
        // they are excluded.
        return (puppet instanceof Zombie
                && !(puppet instanceof Husk)
                && !(puppet instanceof ZombifiedPiglin))
                || (puppet instanceof AbstractSkeleton
                && !(puppet instanceof WitherSkeleton))
                || puppet instanceof Phantom;
    }

    /** Vanilla zombie/skeleton burn predicate applied to the player: daytime,
     *  bright light, a random roll, not wet or in powder snow, and sky access. */
    private static boolean sunBurns(Player player) {
        if (!player.m_9236_().m_46461_()) return false;
        float brightness = player.m_213856_();
        boolean wet = player.m_20071_() || player.f_146808_ || player.f_146809_;
        // With brightness 1.0 the roll passes when it is below 1.2 out of 30, which is about 4% of
        // ticks.
        return brightness > 0.5F
                && player.m_217043_().m_188501_() * 30.0F < (brightness - 0.4F) * 2.0F
                && !wet
                && player.m_9236_().m_45527_(BlockPos.m_274561_(player.m_20185_(), player.m_20188_(), player.m_20189_()));
    }

    /** Damages the player, with {@link #hurting} set for the duration. */
    private static void hurt(Player player, DamageSource source, float amount) {
        hurting = true;
        // The flag is shared by all players, and finally clears it even if the damage call throws.
        try {
            player.m_6469_(source, amount);
        } finally {
            hurting = false;
        }
    }

    // --- weakness as weapon --------------------------------------------------

    /** A weapon's mob-type enchantment bonus (e.g. Smite, Bane of Arthropods)
     *  also applies against a player morphed into a form of that mob type, with
     *  a particle burst; Bane of Arthropods also slows an arthropod form. */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        EntityType<?> result = Morph.formOf(player);
        LivingEntity puppet = result == null ? null : MorphPowers.puppet(level, result);
        DamageSource src = event.getSource();
        if (puppet == null || !(src.m_7639_() instanceof LivingEntity attacker)
                || src.m_7640_() != attacker) return; // direct hits by a living attacker only

        MobType form = puppet.m_6336_();
        if (form == MobType.f_21640_) return;

        ItemStack weapon = attacker.m_21205_();
        // Subtracting the value for MobType.f_21640_ leaves only the form-specific part of the
        // bonus, so a weapon that gives nothing extra here returns below.
        float bonus = EnchantmentHelper.m_44833_(weapon, form)
                - EnchantmentHelper.m_44833_(weapon, MobType.f_21640_);
        if (bonus <= 0.0F) return;

        event.setAmount(event.getAmount() + bonus);
        level.m_8767_(ParticleTypes.f_123808_, player.m_20185_(), player.m_20227_(0.5), player.m_20189_(),
                12, 0.3, 0.4, 0.3, 0.2);
        int bane = weapon.getEnchantmentLevel(Enchantments.f_44979_);
        if (form == MobType.f_21642_ && bane > 0) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19597_,
                    20 + player.m_217043_().m_188503_(10 * bane), 3));
        }
    }

    private MorphWeakness() {}
}
