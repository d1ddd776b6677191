/*
 * A travelling ground attack that release spawns with the prince's UUID, a flattened unit heading
 * and a damage figure. On the server, each m_8119_ call moves it SPEED along that heading and
 * snaps it to the ground height given by the prince's groundOr. It then draws its arc and sand
 * particles and damages foes in a band around it. It removes itself when the owner is missing or
 * not alive, when f_19797_ passes LIFE, or when the ground ahead differs by more than 1.5 in
 * height. The hit set makes each victim take damage at most once per gust.
 */
package com.elneren.wukong.boss.secondprince;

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
 * The gust the Second Prince looses: a travelling arc that runs flat along the ground, hugging the
 * terrain, and strikes each foe it passes once. It breaks up when the ground drops or rises too sharply.
 */
public class SecondPrinceGustEntity extends Entity {
    /**
     * At 0.75 per step on flat ground, 18 steps cover 13.5 blocks.
     */
    public static final int LIFE = 18;
    public static final double SPEED = 0.75;
    /**
     * Sideways reach from the gust's centre line; half the victim's width is added to it in the
     * hit test.
     */
    public static final double HALF_WIDTH = 1.8;

    @Nullable
    private UUID ownerId;
    private Vec3 direction = new Vec3(0.0, 0.0, 1.0);
    private float damage;
    /**
     * UUIDs already struck by this gust; it is not saved, so it only lasts as long as this
     * instance.
     */
    private final Set<UUID> hit = new HashSet<>();

    public SecondPrinceGustEntity(EntityType<? extends SecondPrinceGustEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    public static SecondPrinceGustEntity release(ServerLevel level, SecondPrinceEntity prince, Vec3 at,
                                                 Vec3 direction, float damage) {
        SecondPrinceGustEntity gust = new SecondPrinceGustEntity(SecondPrinceRegistry.GUST.get(), level);
        gust.ownerId = prince.m_20148_();
        Vec3 flat = new Vec3(direction.f_82479_, 0.0, direction.f_82481_);
        // Only the horizontal part of the heading is kept. For example, (3, 5, 4) becomes (3, 0,
        // 4), with squared length 25, which normalises to (0.6, 0, 0.8). A horizontal length under
        // 0.01 falls back to +Z.
        gust.direction = flat.m_82556_() < 1.0E-4 ? new Vec3(0.0, 0.0, 1.0) : flat.m_82541_();
        gust.damage = damage;
        Vec3 ground = prince.groundOr(at);
        gust.m_7678_(ground.f_82479_, ground.f_82480_, ground.f_82481_, prince.m_146908_(), 0.0F);
        level.m_7967_(gust);
        return gust;
    }

    @Override protected void m_8097_() {}

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(m_9236_() instanceof ServerLevel sl)) {
            return;
        }
        // The owner is looked up by UUID on every call, so the gust ends once the prince is gone
        // or no longer alive.
        SecondPrinceEntity prince = ownerId != null && sl.m_8791_(ownerId) instanceof SecondPrinceEntity p && p.m_6084_()
                ? p : null;
        if (prince == null || f_19797_ > LIFE) {
            this.m_146870_();
            return;
        }
        Vec3 next = m_20182_().m_82549_(direction.m_82490_(SPEED));
                Vec3 ground = prince.groundOr(next);
                // Example: with the gust at y 64 and the ground under the next step at 66, the
                // difference of 2 exceeds 1.5, so it bursts into dust and is removed.
                if (Math.abs(ground.f_82480_ - m_20186_()) > 1.5) {
                    sl.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.6, m_20189_(), 12, 0.8, 0.3, 0.8, 0.05);
                    this.m_146870_();
                    return;
                }
                this.m_6034_(ground.f_82479_, ground.f_82480_, ground.f_82481_);

                // The gold crescent: an upright arc standing on the sand.
                Vec3 side = new Vec3(-direction.f_82481_, 0.0, direction.f_82479_);
                if (f_19797_ % 2 == 0) {
                    DivineLightEntity.arc(sl,
                            m_20182_().m_82520_(0.0, 0.55, 0.0).m_82546_(direction.m_82490_(1.2)),
                            new Vec3(0, 1, 0),
                            direction.m_82490_(Math.cos(Math.toRadians(55))).m_82549_(side.m_82490_(Math.sin(Math.toRadians(55)))),
                            Math.toRadians(110), 2.2, 0.4F, 0xE8C890, 4);
                }
                // And the churning sand along the wave's base.
                for (int i = -2; i <= 2; i++) {
                    // Offsets form a chevron: i = 0 sits 0.4 ahead, i = ±1 sit 0.1 ahead, and i =
                    // ±2 sit 0.2 behind, spaced 0.8 apart sideways.
                    Vec3 p1 = m_20182_().m_82549_(side.m_82490_(i * 0.8)).m_82549_(direction.m_82490_(0.4 - Math.abs(i) * 0.3));
                    sl.m_8767_(ParticleTypes.f_123796_, p1.f_82479_, p1.f_82480_ + 0.3, p1.f_82481_, 1, 0.15, 0.1, 0.15, 0.02);
                }
                prince.groundCrackAt(sl, m_20182_(), 0.4);
        // The sound plays every fourth call.
        if (f_19797_ % 4 == 0) {
            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12230_, m_5720_(), 0.8F, 0.6F);
        }

        // This box is only a coarse pre-filter, reaching 2.4 to each side and 1.6 upward; the
        // tests below decide an actual hit.
        AABB band = new AABB(m_20182_(), m_20182_()).m_82377_(2.4, 0.0, 2.4).m_82363_(0.0, 1.6, 0.0);
        for (LivingEntity victim : sl.m_6443_(LivingEntity.class, band, prince::isFoe)) {
            Vec3 to = victim.m_20182_().m_82546_(m_20182_());
            // Dot products with the unit heading and side give distance along and across the gust.
            // For a victim 0.6 wide, a hit needs |along| < 1.3 and across < 2.1.
            double along = to.m_82526_(direction);
            double across = Math.abs(to.m_82526_(side));
            // A victim standing 0.9 or more above the gust's height is missed.
            boolean low = victim.m_20186_() - m_20186_() < 0.9;
            if (low && Math.abs(along) < 1.0 + victim.m_20205_() * 0.5
                    && across < HALF_WIDTH + victim.m_20205_() * 0.5 && hit.add(victim.m_20148_())) {
                victim.f_19802_ = 0;
                // Damage is passed as a ratio of the prince's attribute value; for example, 13
                // against an attribute of 13 gives 1.0.
                prince.hitFromAfar(victim, damage / (float) prince.m_21133_(Attributes.f_22281_), direction, 0.8, 0.2);
            }
        }
    }

    /**
     * Nothing is saved, so a reloaded gust has a null ownerId and removes itself on its first
     * server update.
     */
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
    public boolean m_142391_() { return false; }
    @Override public boolean m_6087_() { return false; }
}
