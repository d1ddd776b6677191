/*
 * Runs the stone-form power and the helpers its effect relies on. activate checks the player and
 * refuses while a RockSolidEntity already belongs to them. It uses the same persisted, capped
 * cooldown as the ring, then starts the form for a duration passed through
 * RelicEffects.rockSolidTicks. strikeBack damages, pushes and dazes a foe; dazing stores an expiry
 * time on ordinary mobs and applies effects to anything else. aroundOwner and blast send visuals,
 * with particle sprays aimed at every player but the owner.
 */
package com.elneren.wukong.item;

import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.ErlangEntity;
import com.elneren.wukong.entity.HairCloneEntity;
import com.elneren.wukong.entity.RockSolidEntity;
import com.elneren.wukong.relic.RelicEffects;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.Tags;

/** Rock Solid power: turns the player to stone for a while; foes close by are
 *  struck back, knocked away and dazed. */
public final class RockSolid {

    public static final String KEY_MAPPING = "key.wukong.rock_solid";

    public static final String READY_AT = "wukong.rockSolidReadyAt";
    /** Persistent-data key: game time until which a mob stays dazed. */
    public static final String DAZED_UNTIL = "wukong.dazedUntil";

    /** Casts the stone form if the player may act, has the power and is off cooldown. */
    public static void activate(ServerPlayer player) {
        // A non-null RockSolidEntity.of means the player is already stone, so a second cast is
        // refused.
        if (!player.m_6084_() || player.m_5833_() || Immobilize.isBound(player)
                || RockSolidEntity.of(player) != null
                || !SagePowers.check(player, SagePowers.Power.ROCK_SOLID)) {
            return;
        }
        ServerLevel level = player.m_284548_();
        CompoundTag data = player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
        int cooldown = WukongConfig.ticks(WukongConfig.ROCK_COOLDOWN);
        long wait = Math.min(data.m_128454_(READY_AT) - level.m_46467_(), cooldown);
        if (wait > 0) {
            player.m_5661_(Component.m_237110_("message.wukong.rock.cooldown",
                    (wait + 19) / 20).m_130940_(ChatFormatting.GRAY), true);
            return;
        }

        if (player.m_6117_()) {
            player.m_5810_();
        }
        RockSolidEntity.cast(level, player, RelicEffects.rockSolidTicks(player,
                WukongConfig.ticks(WukongConfig.ROCK_DURATION)));
        data.m_128356_(READY_AT, level.m_46467_() + cooldown);
        player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, data);

        castEffects(level, player);
        RelicEffects.castSpell(player);
        player.m_5661_(Component.m_237115_("message.wukong.rock.go")
                .m_130940_(ChatFormatting.GOLD), true);
    }

    /** Cast visuals: a ring of dust from the block underfoot, bursts of light, stone
     *  particles around the chest for other players, and sounds. */
    private static void castEffects(ServerLevel level, Player player) {
        Vec3 feet = player.m_20182_();
        // The block sampled is 0.2 below the feet; when m_60795_ is true for it, a fixed block's
        // default state is used for the dust instead.
        BlockState under = level.m_8055_(BlockPos.m_274561_(feet.f_82479_, feet.f_82480_ - 0.2, feet.f_82481_));
        if (under.m_60795_()) {
            under = Blocks.f_50069_.m_49966_();
        }
        BlockParticleOption dust = new BlockParticleOption(ParticleTypes.f_123794_, under);
        // 28 steps of 2π / 28 (about 12.9 degrees) go round a circle. The 14 even steps send one
        // particle with count 0, so its offsets act as a direction and it flies outward at speed
        // 0.25. Every step also puts 2 dust particles on a 0.6-block radius, 56 in all.
        for (int i = 0; i < 28; i++) {
            double ang = i * 6.2831855F / 28.0F;
            if (i % 2 == 0) {
                level.m_8767_(ParticleTypes.f_123759_, feet.f_82479_, feet.f_82480_ + 0.15, feet.f_82481_,
                        0, Math.cos(ang), 0.02, Math.sin(ang), 0.25);
            }
            level.m_8767_(dust, feet.f_82479_ + Math.cos(ang) * 0.6, feet.f_82480_ + 0.1,
                    feet.f_82481_ + Math.sin(ang) * 0.6, 2, 0.1, 0.05, 0.1, 0.2);
        }
        // core sits 0.55 times the m_20206_ value above the feet; the first burst points straight
        // up from just above the feet, the second follows the look direction from core.
        Vec3 core = feet.m_82520_(0, player.m_20206_() * 0.55, 0);
        DivineLightEntity.burst(level, feet.m_82520_(0, 0.1, 0), new Vec3(0, 1, 0), 3.2, 0xE4F0FF, 0.12f, 8);
        DivineLightEntity.burst(level, core, player.m_20154_(), 1.4, 0xE4F0FF, 0.08f, 6);
        aroundOwner(level, player, new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_()),
                core.f_82479_, core.f_82480_, core.f_82481_, 16, 0.3, 0.5, 0.3, 0.05);
        level.m_6263_(null, feet.f_82479_, feet.f_82480_, feet.f_82481_, SoundEvents.f_144111_,
                SoundSource.PLAYERS, 1.5f, 0.5f);
        level.m_6263_(null, feet.f_82479_, feet.f_82480_, feet.f_82481_, SoundEvents.f_12447_,
                SoundSource.PLAYERS, 1.2f, 0.6f);
        level.m_6263_(null, feet.f_82479_, feet.f_82480_, feet.f_82481_, SoundEvents.f_11669_,
                SoundSource.PLAYERS, 0.35f, 1.6f);
    }

    /** Sends the particles to every player in the level except the owner. */
    public static void aroundOwner(ServerLevel level, Player owner, ParticleOptions type,
                                   double x, double y, double z, int count,
                                   double dx, double dy, double dz, double speed) {
        // Players are compared by reference, so a null owner sends to everyone; the owner sees
        // only what the level-wide calls send.
        for (ServerPlayer player : level.m_6907_()) {
            if (player != owner) {
                level.m_8624_(player, type, false, x, y, z, count, dx, dy, dz, speed);
            }
        }
    }

    /** Bursts of light, rays, particles and sounds at a point; the particle sprays
     *  skip the owner. */
    public static void blast(ServerLevel level, Player owner, Vec3 feet, Vec3 toward) {
        DivineLightEntity.burst(level, feet, toward, 3.0, 0xFFC23D, 0.22f, 12);
        DivineLightEntity.burst(level, feet, toward, 1.8, 0xFFEDB0, 0.14f, 9);
        DivineLightEntity.burst(level, feet, new Vec3(0, 1, 0), 2.4, 0xFFB01E, 0.10f, 10);
        // Short rays shooting outward in random directions.
        for (int i = 0; i < 16; i++) {
            // Yaw is uniform over a full turn; pitch is (r - 0.3) * 0.8π, spanning -0.24π to
            // 0.56π, so rays lean upward and some tilt past vertical.
            double yaw = level.f_46441_.m_188500_() * 6.2831854820251465;
            double pitch = (level.f_46441_.m_188500_() - 0.3) * Math.PI * 0.8;
            Vec3 dir = new Vec3(Math.cos(yaw) * Math.cos(pitch), Math.sin(pitch), Math.sin(yaw) * Math.cos(pitch));
            // Each ray runs from 0.3 out to between 1.6 and 3.6 blocks from the point; steps 0, 3,
            // 6, 9, 12 and 15 (6 of 16) use the pale colour, the rest gold.
            Vec3 at = feet.m_82549_(dir.m_82490_(1.6 + level.f_46441_.m_188500_() * 2.0));
            DivineLightEntity.beam(level, feet.m_82549_(dir.m_82490_(0.3)), at,
                    i % 3 == 0 ? 0xE4F0FF : 0xFFC23D, 0.05f, 5);
        }
        level.m_8767_(ParticleTypes.f_123747_, feet.f_82479_, feet.f_82480_, feet.f_82481_, 1, 0, 0, 0, 0);
        aroundOwner(level, owner, ParticleTypes.f_123756_, feet.f_82479_, feet.f_82480_, feet.f_82481_,
                5, 0.2, 0.2, 0.2, 0);
        aroundOwner(level, owner, ParticleTypes.f_123744_, feet.f_82479_, feet.f_82480_, feet.f_82481_,
                20, 0.15, 0.15, 0.15, 0.18);
        aroundOwner(level, owner, ParticleTypes.f_123797_, feet.f_82479_, feet.f_82480_, feet.f_82481_,
                30, 0.2, 0.2, 0.2, 0.6);
        aroundOwner(level, owner, new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_()),
                feet.f_82479_, feet.f_82480_, feet.f_82481_, 30, 0.2, 0.3, 0.2, 0.35);
        level.m_6263_(null, feet.f_82479_, feet.f_82480_, feet.f_82481_, SoundEvents.f_11668_,
                SoundSource.PLAYERS, 1.0f, 0.6f);
        level.m_6263_(null, feet.f_82479_, feet.f_82480_, feet.f_82481_, SoundEvents.f_12600_,
                SoundSource.PLAYERS, 1.0f, 0.7f);
        level.m_6263_(null, feet.f_82479_, feet.f_82480_, feet.f_82481_, SoundEvents.f_11913_,
                SoundSource.PLAYERS, 0.8f, 1.4f);
    }

    /** Guards against the hurt call below re-entering strikeBack. */
    private static boolean striking;

    /** Hits a foe within reach of the stone owner, knocks it away and dazes it. */
    public static void strikeBack(Player owner, LivingEntity foe) {
        // To be struck, the foe must be alive, not the owner, and within ROCK_REACH. It must also
        // pass RuyiJinguBangItem.canStrike and not be a hair clone that spares this owner.
        if (striking || foe == owner || !foe.m_6084_()
                || foe.m_20270_(owner) > (Double) WukongConfig.ROCK_REACH.get()
                || !RuyiJinguBangItem.canStrike(owner, foe)
                || foe instanceof HairCloneEntity clone && clone.isSparedBy(owner)) {
            return;
        }
        // The flag is static, so one value is shared by every owner and level; finally clears it
        // even if the hurt call throws, else every later strike would be refused.
        striking = true;
        try {
            foe.m_6469_(owner.m_269291_().m_269075_(owner),
                    ((Double) WukongConfig.ROCK_DAMAGE.get()).floatValue());
        } finally {
            striking = false;
        }
        owner.m_21335_(foe);
        // Knock the foe away from the owner, with a small upward lift.
        Vec3 away = new Vec3(foe.m_20185_() - owner.m_20185_(), 0, foe.m_20189_() - owner.m_20189_());
        // A squared horizontal distance under 1e-4 (foe within 0.01 block) gives no usable
        // direction, so the owner's look with its vertical part zeroed is used.
        if (away.m_82556_() < 1.0e-4) {
            away = owner.m_20154_().m_82542_(1, 0, 1);
        }
        away = away.m_82541_();
        // The components are passed negated so the 0.9-strength push points away from the owner;
        // 0.2 upward velocity is then added on top.
        foe.m_147240_(0.9, -away.f_82479_, -away.f_82481_);
        foe.m_20256_(foe.m_20184_().m_82520_(0, 0.2, 0));
        foe.f_19864_ = true;
        daze(foe, WukongConfig.ticks(WukongConfig.ROCK_DAZE));
    }

    /** Ordinary mobs are marked dazed and stop moving; players, Erlang and bosses
     *  get status effects instead. */
    public static void daze(LivingEntity mob, int ticks) {
        // Zero or negative durations do nothing, so a configured daze of 0 turns dazing off.
        if (ticks <= 0) {
            return;
        }
        if (mob.m_6117_()) {
            mob.m_5810_();
        }
        if (reels(mob)) {
            // Only Mob instances pass reels, so the cast below holds; the expiry is the mob's own
            // level game time plus ticks.
            mob.getPersistentData().m_128356_(DAZED_UNTIL, mob.m_9236_().m_46467_() + ticks);
            ((Mob) mob).m_21573_().m_26573_();
        } else {
            // Targets that don't reel get two effects lasting the same ticks, at amplifiers 3 and
            // 1, that is levels IV and II.
            mob.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, 3));
            mob.m_7292_(new MobEffectInstance(MobEffects.f_19613_, ticks, 1));
        }
    }

    public static boolean isDazed(LivingEntity mob) {
        // The check is strictly greater: dazed at time 1000 for 40 ticks stores 1040 and counts as
        // dazed through 1039. A mob never dazed reads 0 and is not dazed.
        return mob.getPersistentData().m_128454_(DAZED_UNTIL) > mob.m_9236_().m_46467_();
    }

    /** Ordinary mobs reel; Erlang and boss-tagged entities do not. */
    private static boolean reels(LivingEntity mob) {
        // Players fail the Mob check, so daze always gives them the effect branch.
        return mob instanceof Mob && !(mob instanceof ErlangEntity)
                && !mob.m_6095_().m_204039_(Tags.EntityTypes.BOSSES);
    }

    private RockSolid() {}
}
