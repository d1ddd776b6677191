/*
 * Runs the abilities of a player morphed into the abyssal creatures: eating and bartering for
 * loot, bites and bashes, thrown bombs, tridents, water bolts and waves, spins, a mine explosion
 * and a scan. Each ability does its immediate part at once (using up a held item, a sound, a look
 * change) and hands the rest to AlexsCaves2State.after as a task to run a given number of ticks
 * later. Most abilities return the creature's animation duration or a fixed tick count. The scan
 * is the one ability built on a field: mineScan sets state.scan and mineGuardianTick counts it
 * down, so that method must run every tick.
 */
package com.elneren.wukong.morph.compat;

import com.github.alexmodguy.alexscaves.server.entity.item.InkBombEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.WaterBoltEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.WaveEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.DeepOneBaseEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.DeepOneEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.DeepOneKnightEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.DeepOneMageEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.HullbreakerEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.SeaPigEntity;
import com.github.alexmodguy.alexscaves.server.entity.util.MineExplosion;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACTagRegistry;
import com.elneren.wukong.morph.MorphTools;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Abilities of the abyssal creatures: sea pig, hullbreaker, deep ones and the mine guardian.
 */
final class AlexsCaves2Abyssal {

    // ---- sea pig ----

    /**
     * Eat a held food from the sea pig digest tag; 20 ticks later the sea pig's digestion
     * loot is handed to the player. The look shows the food by its registry id plus one.
     * Without such a food, a hint is shown and nothing happens.
     */
    static int digest(ServerPlayer player, LivingEntity seaPig, AlexsCaves2State state) {
        // The hand is found by testing each held stack against the sea pig digest tag; null means
        // neither hand holds such food.
        InteractionHand hand = AlexsCaves2Compat.handHolding(player,
                stack -> stack.m_204117_(ACTagRegistry.SEA_PIG_DIGESTS));
        if (hand == null) {
            MorphTools.hint(player, "ac_sea_pig_food");
            return 0;
        }
        // The item is read before useUp so it is taken from the stack before that stack is
        // consumed.
        Item food = player.m_21120_(hand).m_41720_();
        AlexsCaves2Compat.useUp(player, hand);
        AlexsCaves2Compat.sound(player, ACSoundRegistry.SEA_PIG_EAT, 1.0F, AlexsCaves2Compat.pitch(player));
        // The look number is the item's registry id plus one, so an id of 0 becomes 1 and 0 stays
        // free; the delayed task resets it to 0 when digestion ends.
        AlexsCaves2Compat.look(player, look -> AlexsCaves2Looks.withNumber(look,
                BuiltInRegistries.f_257033_.m_7447_(food) + 1));
        // The task captures the player and the sea pig, and the return value of 20 matches this
        // delay.
        state.after(20, () -> {
            ServerLevel level = player.m_284548_();
            // The loot is rolled when the task runs, with the sea pig as the context entity, so
            // its loot table decides what comes out.
            LootTable table = level.m_7654_().m_278653_().m_278676_(SeaPigEntity.DIGESTION_LOOT_TABLE);
            LootParams params = new LootParams.Builder(level)
                    .m_287286_(LootContextParams.f_81455_, seaPig)
                    .m_287235_(LootContextParamSets.f_81417_);
            for (ItemStack drop : table.m_287195_(params)) {
                player.m_19983_(drop);
            }
            AlexsCaves2Compat.look(player, look -> AlexsCaves2Looks.withNumber(look, 0));
        });
        return 20;
    }

    // ---- hullbreaker ----

    /** Bite or bash. The bash hits harder and, with griefing on, breaks blocks ahead. */
    static int hullbreakerAttack(ServerPlayer player, LivingEntity hullbreaker, AlexsCaves2State state,
                                 boolean bash) {
        // The bash multiplies the attack attribute by 1.5: an attack of 10 gives 15 for a bash and
        // 10 for a bite. The multiplier also sets the push strength in hullbreakerHit.
        float multiplier = bash ? 1.5F : 1.0F;
        float damage = (float) hullbreaker.m_21133_(Attributes.f_22281_) * multiplier;
        // The attack sound plays only while the player is in water.
        if (player.m_20069_()) {
            AlexsCaves2Compat.sound(player, ACSoundRegistry.HULLBREAKER_ATTACK, 3.0F,
                    AlexsCaves2Compat.pitch(player));
        }
        // Damage is computed now and captured, so attribute changes during the 11-tick delay do
        // not alter the hit.
        state.after(11, () -> hullbreakerHit(player, damage, multiplier));

        if (bash && AlexsCaves2Compat.griefing(player)) {
            // try to break blocks ahead on ticks 11 to 20, waiting two ticks after each break
            int[] wait = {0};
            for (int tick = 11; tick <= 20; tick++) {
                state.after(tick, () -> {
                    if (wait[0] > 0) {
                        wait[0]--;
                    } else if (breakAhead(player)) {
                        wait[0] = 2;
                    }
                });
            }
        }
        // The bite and the bash each return the length of their own animation.
        return bash ? HullbreakerEntity.ANIMATION_BASH.getDuration() : HullbreakerEntity.ANIMATION_BITE.getDuration();
    }

    /** Damages and pushes the target in sight, and hurts what it rides on too. */
    private static void hullbreakerHit(ServerPlayer player, float damage, float multiplier) {
        // A victim is found within the player's width plus 7, then must be in line of sight and
        // closer than both widths plus 5. Two entities 0.6 wide must be nearer than 6.2 blocks.
        LivingEntity victim = AlexsCaves2Compat.inSight(player, player.m_20205_() + 7.0);
        if (victim == null || !player.m_142582_(victim)
                || player.m_20270_(victim) >= player.m_20205_() + victim.m_20205_() + 5.0F) {
            return;
        }
        MorphTools.hurt(player, victim, damage);
        // Push strength is 0.8 + 0.5 × multiplier: 1.3 for a bite and 1.55 for a bash, with the x
        // and z offsets from victim to player as the direction.
        AlexsCaves2Compat.push(victim, 0.8 + 0.5 * multiplier,
                player.m_20185_() - victim.m_20185_(), player.m_20189_() - victim.m_20189_());
        Entity mount = victim.m_20202_();
        // A non-living mount is always hit, and a living mount only if canHit allows it. The mount
        // takes the victim's velocity after the push and half the damage.
        if (mount != null && (!(mount instanceof LivingEntity rider) || MorphTools.canHit(player, rider))) {
            mount.m_20256_(victim.m_20184_());
            mount.m_6469_(player.m_269291_().m_269075_(player), damage * 0.5F);
        }
    }

    /** Breaks the blocks ahead. True if something broke; then the player is slowed down. */
    private static boolean breakAhead(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 look = player.m_20154_();
        // The centre is 3.5 blocks along the look vector from the player's mid-height.
        Vec3 head = player.m_20182_().m_82520_(0.0, player.m_20206_() * 0.5, 0.0).m_82549_(look.m_82490_(3.5));
        // A 3×2×3 box around that centre is grown by 1.2 on every side (to 5.4×4.4×5.4) and then
        // moved one look vector further ahead.
        AABB box = new AABB(head.f_82479_ - 1.5, head.f_82480_ - 1.0, head.f_82481_ - 1.5,
                                    head.f_82479_ + 1.5, head.f_82480_ + 1.0, head.f_82481_ + 1.5)
                .m_82400_(1.2).m_82383_(look);
        boolean broke = false;
        for (int x = (int) Math.round(box.f_82288_); x <= (int) Math.round(box.f_82291_); x++) {
            // The y range goes one block past the box at each end and is capped at 127.
            for (int y = (int) Math.round(box.f_82289_) - 1; y <= (int) Math.round(box.f_82292_) + 1 && y <= 127; y++) {
                for (int z = (int) Math.round(box.f_82290_); z <= (int) Math.round(box.f_82293_); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.m_8055_(pos);
                    // A block breaks only when it is not air, has a collision shape, is not in the
                    // unmoveable tag, has explosion resistance of at most 15, and
                    // MorphTools.breakable allows it.
                    if (!state.m_60795_() && !state.m_60812_(level, pos).m_83281_()
                            && !state.m_204336_(ACTagRegistry.UNMOVEABLE)
                            && state.m_60734_().m_7325_() <= 15.0F && MorphTools.breakable(level, player, pos)) {
                        broke = true;
                        level.m_46953_(pos, true, player);
                        // The tag is checked on the state read before the break, and a block in
                        // that tag is replaced by the given block's default state.
                        if (state.m_204336_(BlockTags.f_13047_)) {
                            level.m_46597_(pos, Blocks.f_49990_.m_49966_());
                        }
                    }
                }
            }
        }
        if (broke) {
            // breaking through slows the horizontal movement
            player.m_20256_(player.m_20184_().m_82542_(0.6, 1.0, 0.6));
            // Marking the player as hurt makes the changed velocity reach the client.
            player.f_19864_ = true;
        }
        return broke;
    }

    // ---- deep ones ----

    /**
     * Throw an ink bomb at the target in sight, or at the aimed point, 11 ticks in.
     */
    static int inkBomb(ServerPlayer player, AlexsCaves2State state) {
        state.after(11, () -> {
            ServerLevel level = player.m_284548_();
            LivingEntity target = AlexsCaves2Compat.inSight(player, 10.0);
            // A target is aimed at its eye position plus one tick of its velocity, so the throw
            // leads a moving target; without one the aim point 10 blocks out is used.
            Vec3 at = target != null ? target.m_146892_().m_82549_(target.m_20184_())
                    : MorphTools.aimPoint(player, 10.0);
            Vec3 throwAt = at.m_82546_(player.m_146892_());
            InkBombEntity bomb = new InkBombEntity(level, player);
            bomb.m_6686_(throwAt.f_82479_, throwAt.f_82480_, throwAt.f_82481_,
                    0.5F + 0.2F * (float) throwAt.m_82553_(), 12.0F);
            MorphTools.sound(player, SoundEvents.f_12473_, 1.0F, 0.8F + player.m_217043_().m_188501_() * 0.4F);
            level.m_7967_(bomb);
        });
        return DeepOneEntity.ANIMATION_THROW.getDuration();
    }

    /**
     * Trade a held barter item for a roll of the creature's own barter loot table,
     * ten ticks before its trading animation ends.
     */
    static int barter(ServerPlayer player, LivingEntity creature, AlexsCaves2State state) {
        // Only deep ones can barter; any other creature returns 0 and nothing is used up.
        if (!(creature instanceof DeepOneBaseEntity deepOne)) {
            return 0;
        }
        InteractionHand hand = AlexsCaves2Compat.handHolding(player,
                stack -> stack.m_204117_(ACTagRegistry.DEEP_ONE_BARTERS));
        if (hand == null) {
            MorphTools.hint(player, "ac_deep_one_barter_item");
            return 0;
        }
        Item offered = player.m_21120_(hand).m_41720_();
        AlexsCaves2Compat.useUp(player, hand);
        AlexsCaves2Compat.look(player, look -> AlexsCaves2Looks.withNumber(look,
                BuiltInRegistries.f_257033_.m_7447_(offered) + 1));
        MorphTools.sound(player, deepOne.getAdmireSound(), 1.0F, AlexsCaves2Compat.pitch(player));
        // Knights are checked before mages; any other deep one uses the plain deep one table.
        ResourceLocation loot = creature instanceof DeepOneKnightEntity ? DeepOneKnightEntity.BARTER_LOOT
                : creature instanceof DeepOneMageEntity ? DeepOneMageEntity.BARTER_LOOT : DeepOneEntity.BARTER_LOOT;
        int length = deepOne.getTradingAnimation().getDuration();
        // The loot arrives 10 ticks before the trading animation ends, and the full animation
        // length is returned.
        state.after(length - 10, () -> {
            ServerLevel level = player.m_284548_();
            LootTable table = level.m_7654_().m_278653_().m_278676_(loot);
            LootParams params = new LootParams.Builder(level)
                    .m_287286_(LootContextParams.f_81455_, creature)
                    .m_287235_(LootContextParamSets.f_81417_);
            List<ItemStack> given = table.m_287195_(params);
            // only the first stack of the roll is handed over
            if (!given.isEmpty() && !given.get(0).m_41619_()) {
                player.m_19983_(given.get(0));
            }
            AlexsCaves2Compat.look(player, look -> AlexsCaves2Looks.withNumber(look, 0));
        });
        return length;
    }

    /** Throw a trident that only creative players can pick up, at the target in sight or straight ahead. */
    static int throwTrident(ServerPlayer player, AlexsCaves2State state) {
        state.after(9, () -> {
            ServerLevel level = player.m_284548_();
            ThrownTrident trident = new ThrownTrident(level, player, new ItemStack(Items.f_42713_));
            // Spread shrinks with difficulty as 14 − 4 × id: 14 on peaceful (id 0), 2 on hard (id
            // 3).
            float spread = 14 - level.m_46791_().m_19028_() * 4;
            LivingEntity target = AlexsCaves2Compat.inSight(player, 35.0);
            if (target != null) {
                double dx = target.m_20185_() - player.m_20185_();
                // The throw aims at a third of the target's height and is lifted by 0.2 × the
                // horizontal distance to make up for the drop; at 20 blocks that adds 4.
                double dy = target.m_20227_(0.3333333333333333) - trident.m_20186_();
                double dz = target.m_20189_() - player.m_20189_();
                trident.m_6686_(dx, dy + Math.sqrt(dx * dx + dz * dz) * 0.2, dz, 1.6F, spread);
            } else {
                // Without a target the trident flies along the player's pitch and yaw at the same
                // speed and spread.
                trident.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 1.6F, spread);
            }
            trident.f_36705_ = AbstractArrow.Pickup.CREATIVE_ONLY;
            MorphTools.sound(player, SoundEvents.f_11821_, 1.0F,
                    1.0F / (player.m_217043_().m_188501_() * 0.4F + 0.8F));
            level.m_7967_(trident);
        });
        return DeepOneKnightEntity.ANIMATION_THROW.getDuration();
    }

    // ---- deep one mage ----

    /**
     * The magic: a water bolt at the target in sight or the aimed point, or a fan of five waves.
     */
    static int mageMagic(ServerPlayer player, AlexsCaves2State state, boolean waves) {
        // The sound plays at once, while the bolt or waves appear 16 ticks later.
        AlexsCaves2Compat.sound(player, ACSoundRegistry.DEEP_ONE_MAGE_ATTACK, 1.0F,
                AlexsCaves2Compat.pitch(player));
        state.after(16, () -> {
            ServerLevel level = player.m_284548_();
            LivingEntity target = AlexsCaves2Compat.inSight(player, 32.0);
            Vec3 at = target != null ? target.m_20182_() : MorphTools.aimPoint(player, 32.0);
            if (waves) {
                // Lifespan is the floor of the distance to the aim point plus 10; a distance of
                // 12.7 gives 22.
                int lifespan = Mth.m_14107_(player.m_20182_().m_82554_(at)) + 10;
                Vec3 toward = at.m_82546_(player.m_20182_());
                // atan2 of x and z, converted from radians to degrees and negated, gives the yaw
                // pointing at the aim point.
                float yaw = -(float) (Mth.m_14136_(toward.f_82479_, toward.f_82481_) * 57.2957763671875);
                // With i from −2 to 2 the waves turn by −20, −10, 0, 10 and 20 degrees, a
                // 40-degree fan.
                for (int i = -2; i <= 2; i++) {
                    WaveEntity wave = new WaveEntity(level, player);
                    // Waves start at the player's x and z, at the target's height if there is a
                    // target and otherwise at the player's.
                    wave.m_6034_(player.m_20185_(), target != null ? target.m_20186_() : player.m_20186_(),
                            player.m_20189_());
                    wave.setLifespan(lifespan);
                    wave.m_146922_(yaw + (float) (i * 10));
                    level.m_7967_(wave);
                }
            } else {
                WaterBoltEntity bolt = new WaterBoltEntity(level, player);
                Vec3 aim = target != null
                        ? new Vec3(target.m_20185_(), target.m_20227_(0.3333333333333333), target.m_20189_()) : at;
                // dy is measured from the new bolt's own y rather than the player's, just as the
                // trident does.
                double dx = aim.f_82479_ - player.m_20185_();
                double dy = aim.f_82480_ - bolt.m_20186_();
                double dz = aim.f_82481_ - player.m_20189_();
                // half the bolts bubble; with a target, the bolt arcs towards it
                bolt.setBubbling(player.m_217043_().m_188503_(2) == 0);
                if (target != null) {
                    bolt.setArcingTowards(target.m_20148_());
                }
                // The bolt is lifted by 0.67 × the horizontal distance, at speed 0.6 with
                // inaccuracy 30.
                bolt.m_6686_(dx, dy + Math.sqrt(dx * dx + dz * dz) * 0.67, dz, 0.6F, 30.0F);
                level.m_7967_(bolt);
            }
        });
        return 30;
    }

    /**
     * The spin: every six ticks of the spin animation, hits the nearby hittable creatures
     * that aren't deep ones, at 40% of the mage's attack damage.
     */
    static int mageSpin(ServerPlayer player, LivingEntity mage, AlexsCaves2State state) {
        // Each pulse deals 40% of the mage's attack: an attack of 10 gives 4.
        float damage = (float) mage.m_21133_(Attributes.f_22281_) * 0.4F;
        int length = DeepOneMageEntity.ANIMATION_SPIN.getDuration();
        // Pulses run on ticks 1, 7, 13 and so on inside the animation; a length of 20 gives hits
        // on ticks 1, 7, 13 and 19.
        for (int tick = 0; tick < length; tick += 6) {
            state.after(tick + 1, () -> {
                // The box grows by 2 blocks horizontally only, and each creature found must also
                // be in line of sight and closer than both widths plus 5.
                AABB around = player.m_20191_().m_82377_(2.0, 0.0, 2.0);
                for (LivingEntity near : player.m_9236_().m_6443_(LivingEntity.class, around,
                        e -> MorphTools.canHit(player, e) && !(e instanceof DeepOneBaseEntity))) {
                    if (player.m_142582_(near) && player.m_20270_(near)
                            < player.m_20205_() + near.m_20205_() + 5.0F) {
                        AlexsCaves2Compat.blow(player, near, damage, 0.4);
                    }
                }
            });
        }
        return 1000;
    }

    // ---- melee ----

    /**
     * A plain melee hit with the creature's attack damage. The hullbreaker hurts and pushes;
     * deep ones pick a random blow for the look and play their attack sound.
     */
    static boolean strike(ServerPlayer player, LivingEntity creature, LivingEntity target) {
        // Both paths use the creature's attack attribute unchanged and both return true.
        float damage = (float) creature.m_21133_(Attributes.f_22281_);
        if (creature instanceof HullbreakerEntity) {
            if (player.m_20069_()) {
                AlexsCaves2Compat.sound(player, ACSoundRegistry.HULLBREAKER_ATTACK, 3.0F,
                        AlexsCaves2Compat.pitch(player));
            }
            MorphTools.hurt(player, target, damage);
            AlexsCaves2Compat.push(target, 1.3, player.m_20185_() - target.m_20185_(),
                    player.m_20189_() - target.m_20189_());
            return true;
        }
        // A coin flip picks blow 0 or 1 for the look.
        int blow = player.m_217043_().m_188499_() ? 0 : 1;
        AlexsCaves2Compat.look(player, look -> AlexsCaves2Looks.withBlow(look, blow));
        AlexsCaves2Compat.sound(player, creature instanceof DeepOneKnightEntity
                        ? ACSoundRegistry.DEEP_ONE_KNIGHT_ATTACK : ACSoundRegistry.DEEP_ONE_ATTACK,
                1.0F, AlexsCaves2Compat.pitch(player));
        // Deep ones strike with knockback 0.25, lighter than the hullbreaker's push of 1.3.
        AlexsCaves2Compat.blow(player, target, damage, 0.25);
        return true;
    }

    // ---- mine guardian ----

    /**
     * The explosion, 20 ticks in. Mob griefing decides whether blocks break, and the
     * decay gamerule whether broken blocks decay; friends are spared.
     */
    static int mineExplode(ServerPlayer player, AlexsCaves2State state) {
        state.after(20, () -> {
            ServerLevel level = player.m_284548_();
            GameRules rules = level.m_46469_();
            // With mob griefing off no blocks break. With it on, the decay rule picks between
            // destroying with decay and plain destroying.
            Explosion.BlockInteraction blocks = !rules.m_46207_(GameRules.f_46132_)
                    ? Explosion.BlockInteraction.KEEP
                    : rules.m_46207_(GameRules.f_254692_) ? Explosion.BlockInteraction.DESTROY_WITH_DECAY
                            : Explosion.BlockInteraction.DESTROY;
            MineExplosion blast = new MineExplosion(level, player,
                    player.m_20185_(), player.m_20227_(0.5), player.m_20189_(), 5.0F, player.m_20069_(), blocks);
            // Both explosion steps run inside sparingFriends, explode to gather what is hit and
            // then finalizeExplosion to apply it, so friends are spared in each.
            AlexsCaves2Compat.sparingFriends(player, () -> {
                blast.explode();
                blast.finalizeExplosion(true);
            });
        });
        return 100;
    }

    /**
     * The scan: runs for 100 ticks with the scan look turned on.
     */
    static int mineScan(ServerPlayer player, AlexsCaves2State state) {
        // Setting the counter is all that starts the scan; mineGuardianTick does the rest, and a
        // new scan mid-way restarts the counter at 100.
        state.scan = 100;
        AlexsCaves2Compat.look(player, look -> AlexsCaves2Looks.with(look, 256, true));
        return 100;
    }

    /**
     * Counts the scan down, plays the scan sound every 20 ticks, and turns the look off at the end.
     */
    static void mineGuardianTick(ServerPlayer player, AlexsCaves2State state) {
        if (state.scan > 0) {
            // The sound plays when the counter is at 100, 80, 60, 40 and 20, which gives five
            // sounds over the scan.
            if ((100 - state.scan) % 20 == 0) {
                AlexsCaves2Compat.sound(player, ACSoundRegistry.MINE_GUARDIAN_SCAN, 1.0F,
                        AlexsCaves2Compat.pitch(player));
            }
            // The look is turned off on the tick the counter reaches 0, and after that the method
            // does nothing until the next scan.
            if (--state.scan == 0) {
                AlexsCaves2Compat.look(player, look -> AlexsCaves2Looks.with(look, 256, false));
            }
        }
    }

    /**
     * The private constructor keeps this holder of static methods from being instantiated.
     */
    private AlexsCaves2Abyssal() {
    }
}
