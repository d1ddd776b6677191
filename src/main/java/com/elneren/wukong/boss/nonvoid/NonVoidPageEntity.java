package com.elneren.wukong.boss.nonvoid;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * One of Non-Void's flying pages: his projectile. A page waits out its delay, flies straight for a
 * few ticks while speeding up, then loosely seeks its mark. It bursts on the first foe it meets or
 * on a solid block, and vanishes when its owner is gone or after 120 ticks.
 */
public class NonVoidPageEntity extends Entity {

    /**
     * This is the cruising speed once the page seeks. Launch speed is 0.42, and the straight run
     * multiplies it by 1.05 each tick: after 6 ticks it is 0.42 × 1.34 ≈ 0.56, then seeking sets
     * it to 0.55.
     */
    private static final double SPEED = 0.55;  // blocks/tick
    private static final int OUT = 6;          // ticks flown straight before it seeks
    @Nullable
    private NonVoidEntity owner;
    @Nullable
    private LivingEntity mark;
    private Vec3 velocity = Vec3.f_82478_;
    private float damage;
    private int delay;

    public NonVoidPageEntity(EntityType<? extends NonVoidPageEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;  // flies its line; walls stop it on contact
        this.m_20242_(true);
    }

    /**
     * Launch a page from {@code from} along {@code out}, seeking {@code mark} once it has flown
     * out, after {@code delay} ticks held still.
     */
    public static void fling(ServerLevel level, NonVoidEntity owner, Vec3 from, Vec3 out,
                             @Nullable LivingEntity mark, float damage, int delay) {
        NonVoidPageEntity page = NonVoidRegistry.PAGE.get().m_20615_(level);
        // A null owner makes the page remove itself on its first server tick.
        page.owner = owner;
        page.mark = mark;
        page.damage = damage;
        page.delay = delay;
        // The launch speed is always 0.42 whatever the length of out. A zero out leaves the page
        // motionless until it starts to seek.
        page.velocity = out.m_82541_().m_82490_(0.42);
        page.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, 0.0F, 0.0F);
        // The entity's motion stays zero during the delay. The real step is kept in velocity.
        page.m_20256_(Vec3.f_82478_);
        level.m_7967_(page);
    }

    public boolean ownedBy(Entity boss) {
        return this.owner == boss;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Clients only draw the trail. All movement and hits are decided on the server.
        if (!(this.m_9236_() instanceof ServerLevel sl)) {
            if (this.f_19797_ % 2 == 0) {  // inked-page trail
                this.m_9236_().m_7106_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        0.0, 0.0, 0.0);
            }
            return;
        }

        // gone with its owner, or after 120 ticks
        if (this.owner == null || !this.owner.m_6084_() || this.f_19797_ > 120) {
            this.m_146870_();
            return;
        }

        // held still until its delay has passed
        if (this.f_19797_ <= this.delay) {
            this.m_20256_(Vec3.f_82478_);
            return;
        }
        // flying is 1 on the first tick after the delay. With delay 5, flying is 1 at tick 6 and
        // seeking starts at tick 12 (flying 7). The 120-tick limit includes the delay.
        int flying = this.f_19797_ - this.delay;
        // If the mark is null or dead after the straight run, velocity is left unchanged and the
        // page keeps its line.
        if (flying > OUT && this.mark != null && this.mark.m_6084_()) {
            Vec3 to = this.mark.m_20182_().m_82520_(0.0, this.mark.m_20206_() * 0.5, 0.0)
                    .m_82546_(this.m_20182_()).m_82541_();
            // steers hard for the first ticks, then loosely
            double turn = flying < 30 ? 0.22 : 0.05;
            // The blend is normalized and scaled again so the speed stays at SPEED whatever the
            // turn rate.
            this.velocity = this.velocity.m_82541_().m_165921_(to, turn).m_82541_().m_82490_(SPEED);
        } else if (flying <= OUT) {
            this.velocity = this.velocity.m_82490_(1.05);
        }

        Vec3 from = this.m_20182_();
        Vec3 next = from.m_82549_(this.velocity);
        this.m_20256_(this.velocity);

        // The box spans the whole step plus 0.6, so a fast step cannot pass a foe unseen. The
        // exact test follows.
        AABB sweep = new AABB(from, next).m_82400_(0.6);
        for (LivingEntity victim : sl.m_6443_(LivingEntity.class, sweep, this.owner::isFoe)) {
            // A hit counts when the step's segment crosses the foe's box grown by 0.25, or when
            // the end point lies inside that box.
            if (victim.m_20191_().m_82400_(0.25).m_82371_(from, next).isPresent()
                    || victim.m_20191_().m_82400_(0.25).m_82390_(next)) {
                // a recent blow from the owner does not shield the victim from the page
                if (victim.f_19802_ > 10 && victim.m_21225_() != null
                        && victim.m_21225_().m_7639_() == this.owner) {
                    victim.f_19802_ = 0;
                }
                // Knockback is applied only when the hurt call reports success. The page bursts
                // either way.
                if (victim.m_6469_(this.owner.blowSource(), this.damage)) {
                    victim.m_147240_(0.2, -this.velocity.f_82479_, -this.velocity.f_82481_);
                }
                // A page hits at most one foe: it bursts on the first match.
                this.burst(sl);
                return;
            }
        }

        // The page moves only after the foe check. The block test then looks at the new spot, so a
        // block hit bursts the page there.
        this.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
        BlockPos at = BlockPos.m_274446_(next);
        if (!sl.m_8055_(at).m_60812_(sl, at).m_83281_()) {
            this.burst(sl);
        }
    }

    private void burst(ServerLevel level) {
        level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42516_)),
                this.m_20185_(), this.m_20186_(), this.m_20189_(), 8, 0.1, 0.1, 0.1, 0.12);
        level.m_8767_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                4, 0.1, 0.1, 0.1, 0.04);
        this.m_5496_(SoundEvents.f_11713_, 0.9F, 1.4F);
        this.m_146870_();
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    // Pure FX: nothing is stored.
    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6783_(double distanceSqr) {
        // The page is drawn within 80 blocks. The limit is squared because the argument is a
        // squared distance.
        return distanceSqr < 80.0 * 80.0;
    }
}
