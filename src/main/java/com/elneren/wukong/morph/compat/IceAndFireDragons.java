/*
 * Maps a player's use of an Ice and Fire dragon form to the dragon's breath, charge, roar, bite
 * and cold tick. The player triggers each power through use(), and use() returns that power's
 * cooldown. Breath and charge work through scheduled callbacks from IceAndFireCompat. Each
 * callback checks again that the player is alive and still in this same dragon form before it
 * acts. Charges carry the player as owner, and impact() uses that owner to credit the player with
 * damage and block breaking. Breath, charge impact and bite all run against the dragon entity that
 * backs the form, so that entity is tamed to the player where needed.
 */
package com.elneren.wukong.morph.compat;

import com.github.alexthe666.iceandfire.IafConfig;
import com.github.alexthe666.iceandfire.entity.DragonType;
import com.github.alexthe666.iceandfire.entity.EntityDragonBase;
import com.github.alexthe666.iceandfire.entity.EntityDragonCharge;
import com.github.alexthe666.iceandfire.entity.EntityDragonFireCharge;
import com.github.alexthe666.iceandfire.entity.EntityDragonIceCharge;
import com.github.alexthe666.iceandfire.entity.EntityDragonLightningCharge;
import com.github.alexthe666.iceandfire.entity.IafEntityRegistry;
import com.github.alexthe666.iceandfire.entity.props.EntityDataProvider;
import com.github.alexthe666.iceandfire.entity.util.DragonUtils;
import com.github.alexthe666.iceandfire.entity.util.IDragonProjectile;
import com.github.alexthe666.iceandfire.item.IafItemRegistry;
import com.github.alexthe666.iceandfire.misc.IafDamageRegistry;
import com.github.alexthe666.iceandfire.misc.IafSoundRegistry;
import com.elneren.wukong.morph.MorphTools;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Ice and Fire dragons — the breath, roar, charge and bite behind their fixed
 * creature-power ids. */
final class IceAndFireDragons {

    /** The breath's length in ticks, and the wind-up before its stream starts. */
    static final int STREAM = 125, WIND_UP = 20;

    /** Its offers: its breath, its charge, and its roar. */
    static List<String> powers(EntityDragonBase dragon) {
        // The element word is shared by breath and charge; a fire dragon gets iaf_fire_breath,
        // iaf_fire_charge and iaf_dragon_roar.
        var kind = kind(dragon);
        return List.of("iaf_" + kind + "_breath", "iaf_" + kind + "_charge", "iaf_dragon_roar");
    }

    /** Use a dragon power — returns its cooldown in ticks, or 0 for an unknown power. */
    static int use(String id, ServerPlayer player, EntityDragonBase dragon) {
        // Matching is by suffix, so any id ending in _breath breathes with this dragon's own
        // element. The breath's cooldown equals its stream length of 125 ticks.
        if (id.endsWith("_breath")) { breathe(player, dragon); return STREAM; }
        if (id.endsWith("_charge")) return charge(player, dragon);
        if (id.equals("iaf_dragon_roar")) return roar(player, dragon);
        return 0;
    }

    /** The dragon's element as named in its power ids. */
    static String kind(EntityDragonBase dragon) {
        // Any type that is neither FIRE nor ICE falls through to lightning.
        return dragon.dragonType == DragonType.FIRE ? "fire"
                : dragon.dragonType == DragonType.ICE ? "ice" : "lightning";
    }

    /** Its breath, a wind-up and a stream in one — its own timing. */
    private static void breathe(ServerPlayer player, EntityDragonBase dragon) {
        SoundEvent breath = dragon.dragonType == DragonType.FIRE ? IafSoundRegistry.FIREDRAGON_BREATH
                : dragon.dragonType == DragonType.ICE ? IafSoundRegistry.ICEDRAGON_BREATH
                : IafSoundRegistry.LIGHTNINGDRAGON_BREATH;
        // Sets how often the breath sound repeats: every 7 ticks for lightning and every 5 for the
        // others.
        int crackle = dragon.dragonType == DragonType.LIGHTNING ? 7 : 5;
        // The per-tick callback returns false once the player dies or changes form, and true
        // otherwise. The final action puts burnProgress back to 0.
        IceAndFireCompat.go(player, "breath", STREAM, age -> {
            if (!player.m_6084_() || IceAndFireCompat.creatureOf(player) != dragon) return false;
            // During ticks 1 to 20 only the checks above run; nothing is placed or fired.
            if (age <= WIND_UP) return true;
            IceAndFireCompat.place(dragon, player);
            tame(dragon, player);
            // Ramps with age and is capped at 40, so age 25 gives 25 and age 60 gives 40.
            dragon.burnProgress = Math.min(40, age);
            // Reach grows with stage at 10 blocks each, so a stage 3 dragon aims 30 blocks along
            // the rider's view.
            Vec3 at = dragon.rayTraceRider(player, 10.0 * dragon.getDragonStage(), 1f).m_82450_();
            IceAndFireCompat.actAs(player, dragon, () -> dragon.stimulateFire(at.f_82479_, at.f_82480_, at.f_82481_, 0));
            // With crackle 5 the sound plays at ages 25, 30, 35 and so on.
            if (age % crackle == 0) MorphTools.sound(player, breath, 4f, 1f);
            return true;
        }, () -> dragon.burnProgress = 0);
    }

    /** Its charge — fired after a short delay from the dragon's head; returns the cooldown. */
    private static int charge(ServerPlayer player, EntityDragonBase dragon) {
        DragonType type = dragon.dragonType;
        // Ice charges fire after 15 ticks and the others after 20; the conditions are checked
        // again because the form may have changed during the delay.
        IceAndFireCompat.later(player, "charge", type == DragonType.ICE ? 15 : 20, () -> {
            if (!player.m_6084_() || IceAndFireCompat.creatureOf(player) != dragon) return;
            IceAndFireCompat.place(dragon, player);
            Vec3 head = dragon.getHeadPosition();
            Vec3 look = player.m_20154_();
            // Adds a small Gaussian wobble to each axis of the look direction, so repeated shots
            // spread slightly.
            double jitter = 0.0075, x = look.f_82479_ + player.m_217043_().m_188583_() * jitter,
                    y = look.f_82480_ + player.m_217043_().m_188583_() * jitter,
                    z = look.f_82481_ + player.m_217043_().m_188583_() * jitter;
            ServerLevel level = player.m_284548_();
            EntityDragonCharge shot; SoundEvent launch;
            if (type == DragonType.FIRE) {
                shot = new EntityDragonFireCharge(IafEntityRegistry.FIRE_DRAGON_CHARGE.get(), level,
                        head.f_82479_, head.f_82480_, head.f_82481_, x, y, z);
                launch = IafSoundRegistry.FIREDRAGON_BREATH;
            } else if (type == DragonType.ICE) {
                shot = new EntityDragonIceCharge(IafEntityRegistry.ICE_DRAGON_CHARGE.get(), level,
                        head.f_82479_, head.f_82480_, head.f_82481_, x, y, z);
                launch = IafSoundRegistry.ICEDRAGON_BREATH;
            } else {
                shot = new EntityDragonLightningCharge(IafEntityRegistry.LIGHTNING_DRAGON_CHARGE.get(),
                        level, head.f_82479_, head.f_82480_, head.f_82481_, x, y, z);
                launch = IafSoundRegistry.LIGHTNINGDRAGON_BREATH_CRACKLE;
            }
            shot.m_5602_(player);
            level.m_7967_(shot);
            MorphTools.sound(player, launch, 4f, 1f);
        });
        // The cooldown starts at use, so it covers the firing delay: 25 ticks for ice, 30
        // otherwise.
        return type == DragonType.ICE ? 25 : 30;
    }

    /** A player-owned dragon charge hitting something: hurts the entity hit and may break blocks.
     * Returns true when the hit was handled here. */
    static boolean impact(Projectile projectile, HitResult hit) {
        // Only charges whose shooter is a server player currently in a dragon form are handled;
        // for anything else this returns false.
        if (!(projectile instanceof EntityDragonCharge charge)
                || !(charge.m_19749_() instanceof ServerPlayer player)
                || !(IceAndFireCompat.creatureOf(player) instanceof EntityDragonBase dragon)) return false;
        if (hit instanceof EntityHitResult entity) {
            Entity victim = entity.m_82443_();
            // These victims take no damage. Returning true here also skips the block breaking and
            // the removal of the charge below.
            if (victim instanceof IDragonProjectile || victim == player
                    || victim instanceof LivingEntity living && !MorphTools.canHit(player, living))
                return true;
            // Damage scales with stage, so a charge damage of 2 at stage 4 deals 8.
            float damage = charge.getDamage() * dragon.getDragonStage();
            if (victim instanceof LivingEntity living)
                IceAndFireCompat.hurtAs(player, living, charge.causeDamage(player), damage);
            else victim.m_6469_(charge.causeDamage(player), damage);
        }
        // Runs for entity hits as well as block hits, but only if the dragon is allowed to grief.
        if (hit.m_6662_() != HitResult.Type.MISS && DragonUtils.canGrief(dragon)) {
            IceAndFireCompat.place(dragon, player);
            tame(dragon, player);
            // The area is centred on where the charge is now, not on the hit location.
            BlockPos at = BlockPos.m_274561_(charge.m_20185_(), charge.m_20186_(), charge.m_20189_());
            IceAndFireCompat.actAs(player, dragon, () -> charge.destroyArea(player.m_284548_(), at, dragon));
        }
        charge.m_146870_();
        return true;
    }

    /** Its roar — above stage 3, nearby allies are strengthened and foes weakened, unless an epic
     * roar meets earplugs. Returns the cooldown. */
    private static int roar(ServerPlayer player, EntityDragonBase dragon) {
        // A coin flip decides whether this is the epic roar.
        boolean spined = player.m_217043_().m_188499_();
        int stage = dragon.getDragonStage();
        // At stage 5 an epic roar plays at volume 7 and a normal one at 5; at stage 1 they play at
        // 4 and 3.
        float volume = spined ? 4f + Math.max(0, stage - 2) : 3f + Math.max(0, stage - 3);
        MorphTools.sound(player, dragon.getRoarSound(), volume, dragon.m_6100_() * (spined ? 0.7f : 1f));
        if (stage > 3) {
            // At stage 5 the radius is 60 blocks, so the effects last 3000 ticks for an epic roar
            // and 1800 for a normal one.
            int radius = (stage - 3) * 30, span = (spined ? 50 : 30) * radius;
            for (LivingEntity nearer : player.m_9236_().m_6443_(LivingEntity.class,
                    player.m_20191_().m_82400_(radius), entity -> entity != player)) {
                // Dragons at or above the roarer's stage are not affected.
                if (nearer instanceof EntityDragonBase dragonKind && dragonKind.getDragonStage() >= stage) continue;
                // Entities the player may not hit get the first effect. The rest get the second
                // effect, except that earplugs block it only against an epic roar.
                if (!MorphTools.canHit(player, nearer))
                    nearer.m_147207_(new MobEffectInstance(MobEffects.f_19600_, span), player);
                else if (!(spined && nearer.m_6844_(EquipmentSlot.HEAD).m_41720_() == IafItemRegistry.EARPLUGS.get()))
                    nearer.m_147207_(new MobEffectInstance(MobEffects.f_19613_, span), player);
            }
        }
        // Look flag 4 is set for an epic roar and cleared again 60 ticks later.
        int look = MorphTools.look(player);
        MorphTools.setLook(player, spined ? look | 4 : look & ~4);
        // Reads the look value again when the timer fires, so other bits changed in the meantime
        // are kept.
        if (spined) IceAndFireCompat.later(player, "roar", 60,
                () -> MorphTools.setLook(player, MorphTools.look(player) & ~4));
        return spined ? 60 : 40;
    }

    /** A bite with the dragon's attack damage, healing the player when the config allows it.
     * Always returns true. */
    static boolean strike(ServerPlayer player, EntityDragonBase dragon, LivingEntity target) {
        // The attack attribute is cut down to a whole number, so 13.7 becomes 13.
        int bite = (int) dragon.m_21133_(Attributes.f_22281_);
        target.m_6598_(player);
        player.m_21335_(target);
        // Healing needs both a successful attack and the config flag; a bite of 13 heals 1.3.
        if (dragon.logic.attackTarget(target, player, bite) && IafConfig.canDragonsHealFromBiting)
            player.m_5634_(bite * .1f);
        return true;
    }

    /** An ice dragon form thaws the player out of Ice and Fire's freeze. */
    static void tick(ServerPlayer player, EntityDragonBase dragon) {
        // Only ice forms thaw, and they do it every tick by setting any positive frozen time to
        // zero.
        if (dragon.dragonType == DragonType.ICE)
            EntityDataProvider.getCapability(player).ifPresent(data -> {
                if (data.frozenData.isFrozen && data.frozenData.frozenTicks > 0) data.frozenData.frozenTicks = 0;
            });
    }

    /** Makes the dragon tamed and owned by the player. */
    static void tame(EntityDragonBase dragon, ServerPlayer player) {
        // Each value is written only when it differs, so calling this every tick or on every hit
        // changes nothing once the dragon is tamed.
        if (!dragon.m_21824_()) dragon.m_7105_(true);
        if (!player.m_20148_().equals(dragon.m_21805_())) dragon.m_21816_(player.m_20148_());
    }

    /** The dragon's elemental damage source, credited to the player. */
    static DamageSource credit(EntityDragonBase dragon, ServerPlayer player) {
        // Every type other than fire or ice gets lightning damage.
        if (dragon.dragonType == DragonType.FIRE) return IafDamageRegistry.causeIndirectDragonFireDamage(dragon, player);
        if (dragon.dragonType == DragonType.ICE) return IafDamageRegistry.causeIndirectDragonIceDamage(dragon, player);
        return IafDamageRegistry.causeIndirectDragonLightningDamage(dragon, player);
    }

    /**
     * Only static members exist, so no instances are created.
     */
    private IceAndFireDragons() {}
}
