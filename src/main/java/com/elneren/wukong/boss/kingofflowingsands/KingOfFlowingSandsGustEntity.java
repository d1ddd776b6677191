package com.elneren.wukong.boss.kingofflowingsands;

import com.elneren.wukong.entity.DivineLightEntity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 沿地面推进的金色强风：服务端每 tick 贴地前移一段，触及的敌人各受一次伤害；
 * 走过之处扬起沙尘。存在超过 LIFE tick、主人失效或遇到高度落差时消散。
 */
public class KingOfFlowingSandsGustEntity extends Entity {

    public static final int LIFE = 18;
    public static final double SPEED = 0.75;
    public static final double HALF_WIDTH = 1.8;

    @Nullable private UUID ownerId;
    private Vec3 direction = new Vec3(0, 0, 1);
    private float damage;
    private final Set<UUID> hit = new HashSet<>();

    public KingOfFlowingSandsGustEntity(EntityType<? extends KingOfFlowingSandsGustEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public static KingOfFlowingSandsGustEntity release(ServerLevel level, KingOfFlowingSandsSonEntity father, Vec3 from,
                                                       Vec3 toward, float damage) {
        KingOfFlowingSandsGustEntity gust = new KingOfFlowingSandsGustEntity(KingOfFlowingSandsRegistry.GUST.get(), level);
        gust.ownerId = father.getUUID();
        Vec3 dir = new Vec3(toward.x, 0, toward.z);
        // Only the horizontal part of the aim is used. A near-zero aim falls back to +Z so that a
        // zero vector is never normalized.
        gust.direction = dir.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : dir.normalize();
        gust.damage = damage;
        Vec3 origin = father.groundOr(from);
        gust.moveTo(origin.x, origin.y, origin.z, father.getYRot(), 0);
        level.addFreshEntity(gust);
        return gust;
    }

    @Override
    protected void defineSynchedData() {
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level)) return;

        // The gust needs a living owner on every tick, because ground snapping, foe checks and
        // damage all go through it.
        KingOfFlowingSandsSonEntity father = ownerId != null
                && level.getEntity(ownerId) instanceof KingOfFlowingSandsSonEntity f && f.isAlive() ? f : null;
        if (father == null || tickCount > LIFE) {
            discard();
            return;
        }

        // At 0.75 blocks per tick over about 18 ticks, the gust travels roughly 13.5 blocks.
        Vec3 next = position().add(direction.scale(SPEED));
        Vec3 snapped = father.groundOr(next);
        // Steps up or down of 1.5 blocks or less follow the terrain. A larger jump in a single
        // step breaks the gust.
        if (Math.abs(snapped.y - getY()) > 1.5) {
            // 走到悬崖/缺口，风碎在此处
            level.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 0.6, getZ(), 12, 0.8, 0.3, 0.8, 0.05);
            discard();
            return;
        }
        setPos(snapped.x, snapped.y, snapped.z);

        // This is the travel direction turned 90° in the horizontal plane, used for sideways
        // offsets and distances.
        Vec3 side = new Vec3(-direction.z, 0, direction.x);
        // 每两 tick 在风的后方画一道水平的金色弧光
        if (tickCount % 2 == 0) {
            Vec3 center = position().add(0, 0.55, 0).subtract(direction.scale(1.2));
            Vec3 planeNormal = new Vec3(0, 1, 0);
            // The arc starts 55° off the travel direction toward the side and sweeps 110°.
            Vec3 startRadial = direction.scale(Math.cos(Math.toRadians(55)))
                    .add(side.scale(Math.sin(Math.toRadians(55))));
            DivineLightEntity.arc(level, center, planeNormal, startRadial, Math.toRadians(110),
                    2.2, 0.4f, 0xE8C890, 4);
        }
        // 卷起的沙尘一道
        for (int i = -2; i <= 2; i++) {
            // Five puffs sit 0.8 apart. The centre one is 0.4 ahead and the outer ones are 0.2
            // behind, which makes a chevron.
            Vec3 pos = position().add(side.scale(i * 0.8)).add(direction.scale(0.4 - Math.abs(i) * 0.3));
            level.sendParticles(ParticleTypes.CLOUD, pos.x, pos.y + 0.3, pos.z, 1, 0.15, 0.1, 0.15, 0.02);
        }
        // 风经过处地面开裂
        father.groundCrackAt(level, position(), 0.4);
        if (tickCount % 4 == 0) {
            level.playSound(null, getX(), getY(), getZ(), SoundEvents.END_PORTAL_SPAWN, getSoundSource(), 0.8F, 0.6F);
        }

        // 沿行进方向扫过带状范围内的敌人
        AABB band = new AABB(position(), position()).inflate(2.4, 0, 2.4).expandTowards(0, 1.6, 0);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, band, father::isFoe)) {
            Vec3 rel = target.position().subtract(position());
            double along = rel.dot(direction);
            double across = Math.abs(rel.dot(side));
            // A target standing 0.9 or more above the gust's base, such as one mid-jump, is not
            // hit.
            boolean onDust = target.getY() - getY() < 0.9;
            // hit.add is checked last, so a UUID is only recorded on a real hit. A target grazed
            // outside the band can still be hit later.
            if (onDust && Math.abs(along) < 1.0 + target.getBbWidth() * 0.5
                    && across < HALF_WIDTH + target.getBbWidth() * 0.5
                    && hit.add(target.getUUID())) {
                // This clears hurt cooldown so that recent damage does not swallow the gust's hit.
                target.invulnerableTime = 0;
                // Damage is passed as a ratio to the owner's attack damage. For example, 12 damage
                // with attack 8 gives 1.5.
                father.hitFromAfar(target, damage / (float) father.getAttributeValue(Attributes.ATTACK_DAMAGE),
                        direction, 0.8, 0.2);
            }
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    /**
     * The gust is never written to disk. It disappears on unload or save.
     */
    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }
}
