// Stand-in of another mod (it.yuruni.dog.entity.projectile.DogFireballEntity), for building and running the mod without the real product: only what the Wukong mod uses.
package it.yuruni.dog.entity.projectile;

import java.util.Comparator;

import it.yuruni.dog.entity.boss.DevourerHeadEntity;
import it.yuruni.dog.registry.ModDamageTypes;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** The Devourer's fireball: flies straight and hurts what it hits. */
public class DogFireballEntity extends Projectile {
    public DogFireballEntity(EntityType<? extends DogFireballEntity> type, Level level) {
        super(type, level);
    }

    /** Removes the oldest fireballs of the level until fewer than the cap are left. */
    public static void makeRoomFor(Level level, int cap) {
        if (!(level instanceof ServerLevel server)) return;
        List<DogFireballEntity> balls = new ArrayList<>();
        for (Entity e : server.hostAllEntities()) {
            if (e instanceof DogFireballEntity ball && !ball.m_213877_()) balls.add(ball);
        }
        balls.sort(Comparator.comparingInt((DogFireballEntity b) -> b.f_19797_).reversed());
        while (balls.size() >= cap && !balls.isEmpty()) {
            balls.remove(0).m_146870_();
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_19797_ > 200) {
            m_146870_();
            return;
        }
        Vec3 motion = m_20184_();
        if (!m_9236_().f_46443_) {
            for (Entity hit : m_9236_().m_6249_(this, m_20191_().m_82369_(motion).m_82400_(0.3), this::m_5603_)) {
                hostImpact(new EntityHitResult(hit));
                if (m_213877_()) return;
            }
        }
        m_146884_(m_20182_().m_82549_(motion));
    }

    @Override
    protected void m_5790_(EntityHitResult hit) {
        hit.m_82443_().m_6469_(ModDamageTypes.fireball(m_9236_(), this, m_19749_()), (float) (12.0 * DevourerHeadEntity.globalDamageMultiplier()));
        m_146870_();
    }
}
