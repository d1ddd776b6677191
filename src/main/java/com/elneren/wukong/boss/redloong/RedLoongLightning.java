/*
 * Handles one lightning strike of the red loong as a short-lived entity. The factory methods fill
 * synced kind, start, end, travel time, fuse and radius, and tick places the entity at where(age)
 * on both sides. Clients only draw crackle particles from that data. The server removes the entity
 * when its owner is missing or dead, plays a landing sound for sparks, and at fuse age calls the
 * owner's thunderFlash and zap at the end point. Owner and strength exist only in server memory
 * and are never read from or written to the tag.
 */
package com.elneren.wukong.boss.redloong;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * 红龙的雷：从 from 移到 to，到 fuse 时在 to 处爆开，伤害交给拥有者处理。
 * 路径参数在生成时同步给客户端，客户端据此自己算位置和粒子。
 */
public class RedLoongLightning extends Entity {
    /** 三种雷：落下的 spark、飞行的 ball、原地的 cloud。 */
    public static final int SPARK = 0;
    public static final int BALL = 1;
    public static final int CLOUD = 2;

    /**
     * Synced to clients, which compute position and particles from these values.
     */
    private static final EntityDataAccessor<Integer> DATA_KIND
            = SynchedEntityData.m_135353_(RedLoongLightning.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Vector3f> DATA_FROM
            = SynchedEntityData.m_135353_(RedLoongLightning.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Vector3f> DATA_TO
            = SynchedEntityData.m_135353_(RedLoongLightning.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Integer> DATA_TRAVEL
            = SynchedEntityData.m_135353_(RedLoongLightning.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_FUSE
            = SynchedEntityData.m_135353_(RedLoongLightning.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_RADIUS
            = SynchedEntityData.m_135353_(RedLoongLightning.class, EntityDataSerializers.f_135029_);

    /** 只在服务端生成时设置，不存盘；没有拥有者的雷会被移除。 */
    @Nullable
    private RedLoongEntity owner;
    /** 服务端爆炸强度。不进 DATA，它只有引爆有用。 */
    private float strength;

    public RedLoongLightning(EntityType<? extends RedLoongLightning> type, Level level){
        super(type, level);
        // Turns off collision physics and gravity, since tick sets the position directly.
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    /** 从 from 加速落到 to 的 spark，落地后等到 fuse 再爆。 */
    public static RedLoongLightning spark(RedLoongEntity owner, Vec3 from, Vec3 to, int fall, int fuse, double span, float strength){
        // Fuse is at least fall + 1, so a spark lands before it can burst; fall 10 with fuse 4
        // gives fuse 11.
        return spawn(owner, SPARK, from, to, fall, Math.max(fall + 1, fuse), span, strength);
    }

    /** 匀速飞向 to、到达即爆的 ball。 */
    public static RedLoongLightning ball(RedLoongEntity owner, Vec3 from, Vec3 to, int travel, double span, float strength){
        // Equal travel and fuse make the ball burst on the tick it arrives.
        return spawn(owner, BALL, from, to, travel, travel, span, strength);
    }

    /** 定在一处、fuse 后爆开的 cloud。 */
    public static RedLoongLightning cloud(RedLoongEntity owner, Vec3 at, int fuse, double span, float strength){
        // Travel 0 makes where return the same point at every age.
        return spawn(owner, CLOUD, at, at, 0, fuse, span, strength);
    }

    private static RedLoongLightning spawn(RedLoongEntity owner, int kind, Vec3 from, Vec3 to, int travel, int fuse, double span, float strength){
        RedLoongLightning light = new RedLoongLightning(RedLoongRegistry.LIGHTNING.get(), owner.m_9236_());
        light.owner = owner;
        light.strength = strength;
        // All values are set before the entity is added to the level, so they go out with its
        // spawn.
        light.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, 0, 0);
        light.f_19804_.m_135381_(DATA_KIND, kind);
        light.f_19804_.m_135381_(DATA_FROM, from.m_252839_());
        light.f_19804_.m_135381_(DATA_TO, to.m_252839_());
        light.f_19804_.m_135381_(DATA_TRAVEL, travel);
        light.f_19804_.m_135381_(DATA_FUSE, fuse);
        light.f_19804_.m_135381_(DATA_RADIUS, (float) span);
        owner.m_9236_().m_7967_(light);
        return light;
    }

    @Override
    protected void m_8097_(){
        // Placeholder defaults, overwritten by spawn.
        this.f_19804_.m_135372_(DATA_KIND, SPARK);
        this.f_19804_.m_135372_(DATA_FROM, new Vector3f());
        this.f_19804_.m_135372_(DATA_TO, new Vector3f());
        this.f_19804_.m_135372_(DATA_TRAVEL, 0);
        this.f_19804_.m_135372_(DATA_FUSE, 20);
        this.f_19804_.m_135372_(DATA_RADIUS, 2F);
    }

    public int kind(){
        return this.f_19804_.m_135370_(DATA_KIND);
    }

    public Vec3 from(){
        return new Vec3(this.f_19804_.m_135370_(DATA_FROM));
    }

    public Vec3 to(){
        return new Vec3(this.f_19804_.m_135370_(DATA_TO));
    }

    public int travel(){
        return this.f_19804_.m_135370_(DATA_TRAVEL);
    }

    public int fuse(){
        return this.f_19804_.m_135370_(DATA_FUSE);
    }

    public float radius(){
        return this.f_19804_.m_135370_(DATA_RADIUS);
    }

    @Nullable
    public RedLoongEntity owner(){
        return this.owner;
    }

    /** 给定年龄时的位置：spark 加速、ball 匀速、cloud 不动。 */
    public Vec3 where(float age){
        int travel = travel();
        // With no travel time, or once the end is reached, the entity stays at to.
        if(travel <= 0 || age >= travel) return to();
        // Example: travel 10, age 5 gives f = 0.5, or 0.25 for a spark after squaring.
        float f = Mth.m_14036_(age / travel, 0, 1);
        if(kind() == SPARK) f *= f; // 起步慢、落地快
        return from().m_165921_(to(), f);
    }

    public boolean landed(float age){
        return age >= travel();
    }

    @Override
    public void m_8119_(){
        super.m_8119_();
        // Server and client use the same tick-based formula, so they agree on the position.
        Vec3 at = where(this.f_19797_);
        this.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);

        if(this.m_9236_().f_46443_){
            crackle();
            return;
        }

        RedLoongEntity owner = this.owner;
        // Owner is set only in spawn, so any lightning without a live owner is removed instead of
        // bursting.
        if(owner == null || !owner.m_6084_()){
            this.m_146870_();
            return;
        }
        // Fires only on the exact landing tick.
        if(kind() == SPARK && this.f_19797_ == travel()){
            this.m_9236_().m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                    SoundEvents.f_12089_, SoundSource.HOSTILE, 0.5F, 1.9F);
        }
        // Bursts at fuse age and is removed on the same tick.
        if(this.f_19797_ >= fuse()){
            burst((ServerLevel) this.m_9236_());
            this.m_146870_();
        }
    }

    /** 客户端粒子：飞行中偶尔一点火花，落地后在半径内噼啪，临爆前更密。 */
    private void crackle(){
        if(!landed(this.f_19797_)){
            if(this.f_19796_.m_188503_(2) == 0)
                this.m_9236_().m_7106_(ParticleTypes.f_175830_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 0, 0, 0);
            return;
        }
        // With fewer than 6 ticks left before the fuse, the count rises from 1 to 3 particles per
        // tick.
        float left = fuse() - this.f_19797_;
        int count = left < 6 ? 3 : 1;
        float span = radius();
        for(int i = 0; i < count; i++){
            double a = this.f_19796_.m_188500_() * Math.PI * 2;
            // Each particle appears at a random angle, 30% to 100% of the radius out, drifting
            // slowly upward.
            double d = span * (0.3 + this.f_19796_.m_188500_() * 0.7);
            this.m_9236_().m_7106_(ParticleTypes.f_175830_,
                    this.m_20185_() + Math.cos(a) * d,
                    this.m_20186_() + 0.1 + this.f_19796_.m_188500_() * 0.4,
                    this.m_20189_() + Math.sin(a) * d,
                    0, 0.06, 0);
        }
    }

    private void burst(ServerLevel level){
        // The burst is centred on to, which matches the current position once the strike has
        // landed.
        Vec3 at = to();
        float span = radius();
        RedLoongEntity owner = this.owner;
        if(owner != null){
            // Ball bursts pass 2 to thunderFlash; spark and cloud pass 1.
            owner.thunderFlash(level, at, span, kind() == BALL ? 2 : 1);
            owner.zap(at, span, this.strength, 0.7, 0.25);
        }
    }

    /** 不可被选中或击打。 */
    @Override
    public boolean m_6087_(){
        return false;
    }

    @Override
    public boolean m_142391_(){
        return false;
    }

    @Override
    public AABB m_6921_(){
        // The culling box covers the whole from-to path plus the radius and one block, so the
        // strike is not culled by its current spot alone.
        return new AABB(from(), to()).m_82400_(radius() + 1);
    }

    @Override
    public boolean m_6783_(double distance){
        // Renders within 96 blocks (compared as a squared distance).
        return distance < 96 * 96;
    }

    /**
     * No fields are loaded or saved.
     */
    @Override
    protected void m_7378_(CompoundTag tag){
    }

    @Override
    protected void m_7380_(CompoundTag tag){
    }
}
