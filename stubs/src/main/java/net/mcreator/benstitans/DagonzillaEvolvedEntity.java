// Stand-in of another mod (net.mcreator.benstitans.DagonzillaEvolvedEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.mcreator.benstitans;

import net.minecraft.core.BlockPos;

import net.minecraft.world.phys.Vec3;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;

import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class DagonzillaEvolvedEntity extends Monster implements IAnimatedEntity {
    public static final Animation ANIMATION_PREPARE_BREATH = Animation.create(40);
    public static final Animation ANIMATION_TRAMPLE = Animation.create(30);
    public static final Animation ANIMATION_NUCLEAR_PULSE = Animation.create(60);
    public static final Animation ANIMATION_ROAR_1 = Animation.create(40);
    public static final Animation ANIMATION_BITE = Animation.create(15);
    public static final Animation ANIMATION_LEFT_TAIL = Animation.create(25);
    public static final Animation ANIMATION_RIGHT_TAIL = Animation.create(25);
    public static final Animation ANIMATION_RIGHT_SCRATCH = Animation.create(20);
    public static final Animation ANIMATION_LEFT_SCRATCH = Animation.create(20);
    public static final Animation ANIMATION_RIGHT_STOMP = Animation.create(25);
    public static final Animation ANIMATION_LEFT_STOMP = Animation.create(25);
    private static final EntityDataAccessor<Float> BEAM_Z = SynchedEntityData.m_135353_(DagonzillaEvolvedEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> BEAM_Y = SynchedEntityData.m_135353_(DagonzillaEvolvedEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> BEAM_X = SynchedEntityData.m_135353_(DagonzillaEvolvedEntity.class, EntityDataSerializers.f_135029_);
    public DagonzillaEvolvedEntity(EntityType<? extends DagonzillaEvolvedEntity> type, Level level) {
        super(type, level);
    }
    private boolean firing;
    public void breakBlocksInBoundingBox(float chance) {
        breakBlocksAround(m_20191_().m_82399_(), (float) m_20191_().m_82309_() / 2.0F, false, chance, m_20186_());
    }
    public void setFiring(boolean value) {
        this.firing = value;
    }
    public static final EntityDataAccessor<Boolean> SWIMMING = SynchedEntityData.m_135353_(DagonzillaEvolvedEntity.class, EntityDataSerializers.f_135035_);

    private Animation animation = NO_ANIMATION;
    private int animationTick;

    @Override
    public int getAnimationTick() {
        return animationTick;
    }

    @Override
    public void setAnimationTick(int tick) {
        this.animationTick = tick;
    }

    @Override
    public Animation getAnimation() {
        return animation;
    }

    @Override
    public void setAnimation(Animation animation) {
        this.animation = animation;
        this.animationTick = 0;
    }

    @Override
    public Animation[] getAnimations() {
        return new Animation[]{ANIMATION_PREPARE_BREATH, ANIMATION_TRAMPLE, ANIMATION_NUCLEAR_PULSE, ANIMATION_ROAR_1, ANIMATION_BITE, ANIMATION_LEFT_TAIL, ANIMATION_RIGHT_TAIL, ANIMATION_RIGHT_SCRATCH, ANIMATION_LEFT_SCRATCH, ANIMATION_RIGHT_STOMP, ANIMATION_LEFT_STOMP};
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (animation != NO_ANIMATION && ++animationTick >= animation.getDuration()) {
            setAnimation(NO_ANIMATION);
        }
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(BEAM_Z, 0.0F);
        f_19804_.m_135372_(BEAM_Y, 0.0F);
        f_19804_.m_135372_(BEAM_X, 0.0F);
        f_19804_.m_135372_(SWIMMING, false);
    }
    /** Breaks the blocks within the radius of the centre and at or above the height, each with the chance. */
    public void breakBlocksAround(Vec3 center, float radius, boolean drop, float chance, double minY) {
        BlockPos c = BlockPos.m_274446_(center);
        int r = (int) Math.ceil(radius);
        for (BlockPos pos : BlockPos.m_121940_(c.m_7918_(-r, -r, -r), c.m_7918_(r, r, r))) {
            if (pos.m_123342_() < minY || pos.m_203198_(center.f_82479_, center.f_82480_, center.f_82481_) > radius * radius) continue;
            if (!m_9236_().m_8055_(pos).m_60795_() && m_217043_().m_188501_() < chance) m_9236_().m_46961_(pos, drop);
        }
    }
}
