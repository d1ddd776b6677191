/*
 * Gives a player morphed into an Ice and Fire dread mob its special powers and melee attacks.
 * powers lists the power ids a form offers, and use sends an id to summon or skull, returning 100
 * when the power went off and 0 when it was refused or unknown. summon shares the RAISED map
 * across calls, pruning and capping each player's list before raising a new dread mob. strike
 * chooses between a plain hit and a bite, and a ghoul form also schedules a second bite through
 * IceAndFireCompat.later.
 */
package com.elneren.wukong.morph.compat;

import com.github.alexthe666.iceandfire.entity.EntityDreadBeast;
import com.github.alexthe666.iceandfire.entity.EntityDreadGhoul;
import com.github.alexthe666.iceandfire.entity.EntityDreadLich;
import com.github.alexthe666.iceandfire.entity.EntityDreadLichSkull;
import com.github.alexthe666.iceandfire.entity.EntityDreadMob;
import com.github.alexthe666.iceandfire.entity.EntityDreadScuttler;
import com.github.alexthe666.iceandfire.entity.EntityDreadThrall;
import com.github.alexthe666.iceandfire.entity.IafEntityRegistry;
import com.github.alexthe666.iceandfire.misc.IafSoundRegistry;
import com.elneren.wukong.morph.MorphTools;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.Vec3;

/** Powers for playing a dread mob: the lich raises the dead, its skull flies. */
final class IceAndFireDread {

    /** The undead each lich has raised, so it can only keep five at once. */
    private static final Map<ServerPlayer, List<EntityDreadMob>> RAISED = new WeakHashMap<>();

    /**
     * Only a lich form has powers; every other dread mob gets an empty list, so it has no id to
     * pass to use.
     */
    static List<String> powers(EntityDreadMob dread) {
        if (dread instanceof EntityDreadLich) {
            return List.of("iaf_summon_dead", "iaf_lich_skull");
        }
        return List.of();
    }

    /**
     * Any id other than the two lich powers yields 0 and does nothing else.
     */
    static int use(String power, ServerPlayer player, EntityDreadMob dread) {
        return switch (power) {
            case "iaf_summon_dead" -> summon(player);
            case "iaf_lich_skull" -> skull(player);
            default -> 0;
        };
    }

    /* ----- summoning the dead ------------------------------------------ */

    private static int summon(ServerPlayer player) {
        // Pruning runs before the cap check, so mobs that fail m_6084_ or sit in a different level
        // from the player free their slots. A player who changes level therefore starts again from
        // a count of zero.
        List<EntityDreadMob> raised = RAISED.computeIfAbsent(player, p -> new ArrayList<>());
        raised.removeIf(mob -> !mob.m_6084_() || mob.m_9236_() != player.m_9236_());

        if (raised.size() >= 5) {
            MorphTools.hint(player, "iaf_enough_dead");
            return 0;
        }

        ServerLevel level = player.m_284548_();

        // Half the time a thrall rises; otherwise a ghoul, a beast or a scuttler.
        float chance = player.m_217043_().m_188501_();
        // Example: a roll of 0.4 is not above 0.5 but is above 0.35, so a ghoul rises; a roll of
        // 0.2 gives a beast and 0.1 a scuttler.
        EntityDreadMob summoned = chance > 0.5f ? new EntityDreadThrall(IafEntityRegistry.DREAD_THRALL.get(), level)
            : chance > 0.35f ? new EntityDreadGhoul(IafEntityRegistry.DREAD_GHOUL.get(), level)
            : chance > 0.15f ? new EntityDreadBeast(IafEntityRegistry.DREAD_BEAST.get(), level)
            : new EntityDreadScuttler(IafEntityRegistry.DREAD_SCUTTLER.get(), level);

        // The cast truncates toward zero before the offset is added. A player at x 100.7 with a
        // roll of 3 lands at x 98, and a player at x -3.7 starts from -3.
        int x = (int) player.m_20185_() - 5 + player.m_217043_().m_188503_(10);
        int z = (int) player.m_20189_() - 5 + player.m_217043_().m_188503_(10);
        BlockPos ground = new BlockPos(x, (int) (player.m_20186_() + 7.0), z);
        // The search starts 7 blocks above the player, steps down through any solid blocks to the
        // player's height at most, then steps down through empty blocks. It stops at the level's
        // lowest height if nothing solid is found.
        while (!level.m_46859_(ground) && ground.m_123342_() > (int) player.m_20186_()) {
            ground = ground.m_7495_();
        }
        while (level.m_46859_(ground) && ground.m_123342_() > level.m_141937_()) {
            ground = ground.m_7495_();
        }

        // The mob stands one block above the block the search ended on, centred in that column and
        // facing the way the player faces.
        summoned.m_7678_(x + 0.5, ground.m_123342_() + 1.0, z + 0.5, player.m_146908_(), player.m_146909_());
        // The mob is prepared with m_6518_ and tied to the player by its commander id before
        // m_7967_ adds it to the level.
        summoned.m_6518_(level, level.m_6436_(player.m_20183_()), MobSpawnType.MOB_SUMMONED, null, null);
        summoned.setCommanderId(player.m_20148_());
        level.m_7967_(summoned);

        // Recording the mob in RAISED is what the cap of five counts on the next summon.
        MorphTools.enlist(player, summoned);
        raised.add(summoned);

        MorphTools.sound(player, IafSoundRegistry.DREAD_LICH_SUMMON, 1.0f, 1.0f);
        return 100;
    }

    /* ----- the skull --------------------------------------------------- */

    private static int skull(ServerPlayer player) {
        // A remembered target is kept only while it passes m_6084_ and MorphTools.canHit.
        // Otherwise the nearest Enemy within 10 blocks replaces it, or null when none is near, and
        // the result is stored back on the player.
        LivingEntity quarry = player.m_21214_();
        if (quarry == null || !quarry.m_6084_() || !MorphTools.canHit(player, quarry)) {
            quarry = MorphTools.around(player, 10.0).stream()
                .filter(e -> e instanceof Enemy)
                .min(Comparator.comparingDouble(e -> e.m_20280_(player)))
                .orElse(null);
            player.m_21335_(quarry);
        }

        // The skull flies along the player's look, target or not.
        EntityDreadLichSkull skull = new EntityDreadLichSkull(
            IafEntityRegistry.DREAD_LICH_SKULL.get(), player.m_9236_(), player, 6.0);
        // The skull starts one block above the player's position, and the 6.0 is passed to its
        // constructor as given.
        skull.m_6034_(player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_());
        Vec3 look = player.m_20154_();
        skull.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, 1.0f, 1.0f);
        // Pickup is disallowed so the spent skull cannot be collected.
        skull.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
        player.m_9236_().m_7967_(skull);

        MorphTools.sound(player, SoundEvents.f_12609_, 1.0f, 1.0f);
        return 100;
    }

    /* ----- attacking --------------------------------------------------- */

    static boolean strike(ServerPlayer player, EntityDreadMob dread, LivingEntity target) {
        // Every attack, bite or plain, deals the form's own value of this attribute.
        float blow = (float) dread.m_21133_(Attributes.f_22281_);

        // Ghouls, beasts and scuttlers bite; the rest strike plainly.
        if (dread instanceof EntityDreadGhoul || dread instanceof EntityDreadBeast
            || dread instanceof EntityDreadScuttler) {
            bite(player, target, blow);
            if (dread instanceof EntityDreadGhoul) {
                // Ghouls get in two.
                IceAndFireCompat.later(player, "slash", 10, () -> {
                    if (IceAndFireCompat.stillThere(player, target, 16.0)) {
                        bite(player, target, blow);
                    }
                });
            }
            // strike returns true on both paths, even when MorphTools.hurt lands nothing.
            return true;
        }
        MorphTools.hurt(player, target, blow);
        return true;
    }

    private static void bite(ServerPlayer player, LivingEntity target, float blow) {
        // Knockback follows only a hit that MorphTools.hurt reports as landed; it uses the
        // horizontal offset between player and target with a strength of 0.25.
        if (MorphTools.hurt(player, target, blow)) {
            target.m_147240_(0.25, player.m_20185_() - target.m_20185_(), player.m_20189_() - target.m_20189_());
        }
    }

    /**
     * The class holds static helpers only, so no instance is made.
     */
    private IceAndFireDread() {
    }
}
