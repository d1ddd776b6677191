package com.elneren.wukong.morph.compat;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.Vec3;

/** Arrow stand-ins for Terramity spells. Each stand-in is tagged in its persistent
 * data and given a due tick; {@link #follow} pushes the due tick back, and
 * {@link #sweep} retires the ones left behind. */
final class TerramityStandIns {

    /**
     * Tag read by isStandIn; entities spawned here and ones passed to mark both carry it.
     */
    private static final String TAG = "wukong_tm_stand_in";
    private static final String CLOCK = "timer";
    /** Stand-in -> game tick after which {@link #sweep} retires it. */
    private static final Map<Entity, Long> DUE = new WeakHashMap<>();

    /** Spawns one stand-in of the given arrow type at a spot: silent, without gravity
     * and not pickable. Returns null (discarding what was created) if the type is not
     * an arrow. */
    @Nullable
    static Entity spawn(ServerPlayer wielder, EntityType<?> type, Vec3 at, Vec3 velocity) {
        ServerLevel level = wielder.m_284548_();
        Entity entity = type.m_20615_(level);
        if (!(entity instanceof AbstractArrow arrow)) {
            if (entity != null) {
                entity.m_146870_();
            }
            return null;
        }
        arrow.getPersistentData().m_128379_(TAG, true);
        arrow.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
        arrow.m_20225_(true);
        arrow.m_20242_(true);
        arrow.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        // Aim it along the velocity when there is one.
        if (velocity.m_82556_() > 1.0E-7) {
            arrow.m_6686_(velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, (float) velocity.m_82553_(), 0.0F);
        }
        arrow.m_20256_(velocity);
        // Due two ticks ahead. Spawned at tick 100, it is due at 102, survives a sweep at 102 and
        // is ended at 103 unless follow re-arms it first.
        DUE.put(arrow, level.m_46467_() + 2L);
        level.m_7967_(arrow);
        return arrow;
    }

    /** Carries a stand-in to its next spot and velocity. */
    static void follow(@Nullable Entity standIn, Vec3 at, Vec3 velocity) {
        if (standIn == null || standIn.m_213877_()) {
            return;
        }
        standIn.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        standIn.m_20256_(velocity);
        standIn.getPersistentData().m_128473_(CLOCK);
        // Re-arm: a followed stand-in stays alive.
        DUE.put(standIn, standIn.m_9236_().m_46467_() + 2L);
    }

    /** Retires a stand-in now. */
    static void end(@Nullable Entity standIn) {
        if (standIn != null) {
            // Dropped from DUE first, so sweep stops tracking it whatever happens next.
            DUE.remove(standIn);
            standIn.m_146870_();
        }
    }

    /** Marks any entity as a stand-in. */
    static void mark(Entity entity) {
        entity.getPersistentData().m_128379_(TAG, true);
    }

    /**
     * Also true for entities given the tag by mark, which never enter DUE and so are never swept.
     */
    static boolean isStandIn(Entity entity) {
        return entity.getPersistentData().m_128471_(TAG);
    }

    /** Retires stand-ins that have outlived their due tick and forgets removed ones. */
    static void sweep() {
        // Iterates a copy because end and DUE.remove change the map mid-loop, which the live entry
        // set would not allow.
        for (Map.Entry<Entity, Long> due : new ArrayList<>(DUE.entrySet())) {
            Entity standIn = due.getKey();
            // A weak key can be collected after the copy was taken, leaving a null key.
            if (standIn == null || standIn.m_213877_()) {
                DUE.remove(standIn);
            } else if (standIn.m_9236_().m_46467_() > due.getValue()) {
                end(standIn);
            }
        }
    }

    private TerramityStandIns() {
    }
}
