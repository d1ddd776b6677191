// Stand-in of another mod (com.github.alexthe666.iceandfire.entity.EntityDragonBase), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexthe666.iceandfire.entity;

import javax.annotation.Nullable;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;

import net.minecraft.server.level.ServerPlayer;

import com.github.alexthe666.iceandfire.misc.IafSoundRegistry;
import net.minecraft.sounds.SoundEvent;

import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;

import net.minecraft.world.phys.Vec3;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public class EntityDragonBase extends TamableAnimal implements IAnimatedEntity {
    public EntityDragonBase(EntityType<? extends EntityDragonBase> type, Level level) {
        super(type, level);
    }
    /**
     * Plain fields, neither saved nor sent to clients, unlike Ice and Fire, which keeps these in
     * synched entity data.
     */
    private int dragonStage = 1;
    private boolean breathingFire;
    private boolean male;
    private boolean flying;
    private boolean hovering;
    private int variant;
    public int getDragonStage() {
        return dragonStage;
    }
    /** The head: ahead of the body along the yaw and up, both growing with the stage. */
    public Vec3 getHeadPosition() {
        return m_20182_().m_82549_(Vec3.m_82498_(0.0F, m_146908_()).m_82490_(1.5 * dragonStage)).m_82520_(0.0, 1.2 * dragonStage, 0.0);
    }
    public float getRenderSize() {
        return 0.6F + 1.2F * dragonStage;
    }
    public SoundEvent getRoarSound() {
        // Always the fire dragon breath sound, whatever the type or stage, unlike Ice and Fire,
        // whose roar sound follows the dragon.
        return IafSoundRegistry.FIREDRAGON_BREATH;
    }
    public int getVariant() {
        return variant;
    }
    /** Ages the dragon by the days; its stage follows its age, 1 to 5. */
    public void growDragon(int days) {
        this.ageInDays += days;
        this.dragonStage = Math.min(5, 1 + ageInDays / 25);
        m_6210_();
    }
    public boolean isBreathingFire() {
        return breathingFire;
    }
    public boolean isMale() {
        return male;
    }
    public void setBreathingFire(boolean value) {
        this.breathingFire = value;
    }
    public void setFlying(boolean value) {
        this.flying = value;
    }
    public void setGender(boolean value) {
        this.male = value;
    }
    public void setHovering(boolean value) {
        this.hovering = value;
    }
    public void setVariant(int value) {
        this.variant = value;
    }
    /** Breathes fire at the point. */
    public void stimulateFire(double x, double y, double z, int syncType) {
        // Only sets the flag and stores the point, with no breath, fire or damage, unlike Ice and
        // Fire, whose dragon breathes at the point.
        this.breathingFire = true;
        this.burnTarget = new Vec3(x, y, z);
    }
    public float burnProgress;
    public DragonType dragonType = DragonType.FIRE;
    public final DragonLogic logic = new DragonLogic(this);
    public static final Animation ANIMATION_BITE = Animation.create(15);
    public static final Animation ANIMATION_EPIC_ROAR = Animation.create(40);
    public static final Animation ANIMATION_FIRECHARGE = Animation.create(20);
    public static final Animation ANIMATION_ROAR = Animation.create(40);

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
        return new Animation[]{ANIMATION_BITE, ANIMATION_EPIC_ROAR, ANIMATION_FIRECHARGE, ANIMATION_ROAR};
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (animation != NO_ANIMATION && ++animationTick >= animation.getDuration()) {
            setAnimation(NO_ANIMATION);
        }
    }
    public HitResult rayTraceRider(Entity rider, double distance, float partialTicks) {
        Vec3 eye = rider.m_20299_(partialTicks);
        Vec3 end = eye.m_82549_(rider.m_20252_(partialTicks).m_82490_(distance));
        return m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, rider));
    }

    /** The dragon's attack logic. */
    public static class DragonLogic {
        private final EntityDragonBase dragon;

        public DragonLogic(EntityDragonBase dragon) {
            this.dragon = dragon;
        }

        /** The dragon bites the target on behalf of the rider; true when the bite landed. */
        public boolean attackTarget(Entity target, @Nullable Player rider, float damage) {
            DamageSource source = rider != null ? dragon.m_269291_().m_269075_(rider) : dragon.m_269291_().m_269333_(dragon);
            return target.m_6469_(source, damage);
        }
    }

    private int ageInDays;

    @Nullable
    private Vec3 burnTarget;
}
