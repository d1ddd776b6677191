package com.elneren.wukong.weapon.beast;

import com.elneren.wukong.item.RuyiJinguBangItem;
import com.elneren.wukong.weapon.StaffEffect;
import com.elneren.wukong.weapon.WeaponConfig;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * Sand staff effect. The light hit at step {@link #SAND_STEP} throws a whirl of sand
 * around the caster and hits every foe in {@link #SAND_RANGE} (not behind the caster)
 * for {@value #SAND_HIT}× attack damage plus an outward shove. The spin deals
 * {@link #SPIN_SAND}× damage over a wider radius, with a swirl of sand-dust.
 */
public final class RatSageEffect implements StaffEffect {

    /** Light-hit step that erupts the sand burst. */
    public static final int SAND_STEP = 4;
    /** Sand-burst radius (blocks, horizontal). */
    public static final double SAND_RANGE = 3.5D;
    /** Sand-burst damage, as a multiple of the player's attack damage. */
    public static final float SAND_HIT = 0.5F;
    /** Spin damage multiplier. */
    public static final float SPIN_SAND = 1.5F;
    /** The storm sweeps a touch wider than the default spin shell. */
    public static final double SPIN_EXTRA_RANGE = 1.0D;

    private static final BlockParticleOption SAND =
            new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_49992_.m_49966_());
    private static final BlockParticleOption DUST =
            new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_49992_.m_49966_());

    @Override
    public void onLightHit(ServerPlayer player, LivingEntity target, int step, float damage) {
        // Only the fourth light hit erupts; every other step does nothing here.
        if (step != SAND_STEP) return;
        ServerLevel level = player.m_284548_();
        // The bonus scales with the attack attribute, not the hit's damage argument. Attack 8
        // gives 4 extra.
        float attack = (float) player.m_21133_(Attributes.f_22281_);
        float extra = attack * SAND_HIT;
        Vec3 forward = Vec3.m_82498_(0.0F, player.m_146908_());
        Vec3 from = player.m_20182_();

        // The box is a block wider than the range; the distance test below does the exact cut.
        for (LivingEntity foe : level.m_6443_(LivingEntity.class,
                player.m_20191_().m_82377_(SAND_RANGE + 1.0D, 2.0D, SAND_RANGE + 1.0D),
                target2 -> RuyiJinguBangItem.canStrike(player, target2))) {
            Vec3 to = foe.m_20182_().m_82546_(from);
            double dist = Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_);
            // Forward is level, so this is the cosine of the horizontal angle to the foe. Anything
            // within about 107° of facing counts as ahead, and a foe on the caster's spot always
            // does.
            boolean ahead = dist < 1.0e-3D
                    || to.m_82526_(forward) / Math.max(dist, 1.0e-3D) > -0.3D;
            if (dist > SAND_RANGE + foe.m_20205_() / 2.0D || !ahead || Math.abs(to.f_82480_) > 2.0D) continue;
            foe.f_19802_ = 0; // extra strike on top of the staff hit we're riding, not i-frame-throttled
            if (foe.m_6469_(player.m_269291_().m_269075_(player), extra)) {
                // Negated because knockback pushes opposite to the given vector, so this sends
                // foes outward.
                foe.m_147240_(0.3D, -to.f_82479_, -to.f_82481_); // blown out of the burst
                level.m_8767_(SAND, foe.m_20185_(), foe.m_20227_(0.5D), foe.m_20189_(), 10, 0.3D, 0.4D, 0.3D, 0.1D);
            }
        }

        whirl(level, from.m_82520_(0.0D, 0.6D, 0.0D), SAND_RANGE, 40, player.f_19797_);
        level.m_6263_(null, from.f_82479_, from.f_82480_, from.f_82481_,
                SoundEvents.f_12331_, SoundSource.PLAYERS, 1.2F, 0.7F);
        level.m_6263_(null, from.f_82479_, from.f_82480_, from.f_82481_,
                SoundEvents.f_12317_, SoundSource.PLAYERS, 1.0F, 0.6F);
    }

    @Override
    public float spinMultiplier(Player player) {
        return SPIN_SAND;
    }

    @Override
    public double spinExtraRadius(Player player) {
        return SPIN_EXTRA_RANGE;
    }

    @Override
    public void onSpin(ServerPlayer player, int ticks) {
        ServerLevel level = player.m_284548_();
        Vec3 center = player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.5D, 0.0D);
        double radius = WeaponConfig.spinRadius() + SPIN_EXTRA_RANGE;
        // Every fourth tick (1, 5, 9, …) gets a dense burst of 10; the ticks between get 3.
        whirl(level, center, radius, ((ticks - 1) % 4 == 0) ? 10 : 3, player.f_19797_);
        // The sound plays on ticks 1, 13, 25, …
        if (ticks % 12 == 1) {
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12331_, SoundSource.PLAYERS, 0.6F, 0.9F);
        }
    }

    /** A ring of sand swirl: orbiting dust at staggered heights, with occasional grains. */
    private static void whirl(ServerLevel level, Vec3 center, double radius, int count, int time) {
        for (int i = 0; i < count; i++) {
            // The 0.5 rad per tick offset makes the ring orbit over time.
            double angle = time * 0.5D + i * 6.2831855F / Math.max(1, count);
            // (i*7)%5 cycles 0,2,4,1,3, giving radius factors 0.5, 0.75, 1.0, 0.625, 0.875 across
            // the outer half.
            double r = radius * (0.5D + 0.5D * ((i * 7) % 5) / 4.0D);
            double x = center.f_82479_ + Math.cos(angle) * r;
            double z = center.f_82481_ + Math.sin(angle) * r;
            // (i*3)%4 cycles 0,3,2,1, staggering heights at 0, 0.9, 0.6 and 0.3 above centre.
            level.m_8767_(DUST, x, center.f_82480_ + 0.3D * ((i * 3) % 4), z, 1, 0.1D, 0.2D, 0.1D, 0.0D);
            if (i % 3 == 0) {
                level.m_8767_(SAND, x, center.f_82480_, z, 1, 0.1D, 0.1D, 0.1D, 0.05D); // spat-off grains
            }
        }
    }
}
