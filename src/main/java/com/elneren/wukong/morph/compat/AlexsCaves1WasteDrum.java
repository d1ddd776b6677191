/*
 * A waste drum thrown by a morphed player, with its own per-tick update that does not call the
 * parent's. Each tick it applies gravity, drag and a bounce, and deals acid damage to the living
 * entities its box touches while it moves fast enough. The owner's MorphTools.canHit check picks
 * who it may hit. After 20 ticks on the ground it places one acid block, and from 35 ticks it
 * removes itself; acidAt links that placement to the cleanup.
 */
package com.elneren.wukong.morph.compat;

import com.github.alexmodguy.alexscaves.server.block.ACBlockRegistry;
import com.github.alexmodguy.alexscaves.server.block.fluid.ACFluidRegistry;
import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.alexmodguy.alexscaves.server.entity.item.ThrownWasteDrumEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.BrainiacEntity;
import com.github.alexmodguy.alexscaves.server.misc.ACDamageTypes;
import com.elneren.wukong.morph.MorphTools;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.block.Blocks;

/**
 * A waste drum thrown by a morphed player. It only hits those the thrower may
 * hit, and places acid only where the thrower may change blocks.
 */
final class AlexsCaves1WasteDrum extends ThrownWasteDrumEntity {

    /** The throwing player, credited with every hit. */
    @Nullable
    private final ServerPlayer owner;
    /** Where this drum placed acid, to clear it when the drum goes. */
    @Nullable
    private BlockPos acidAt;

    AlexsCaves1WasteDrum(ServerPlayer owner) {
        super(ACEntityRegistry.THROWN_WASTE_DRUM.get(), owner.m_9236_());
        this.owner = owner;
    }

    @Override
    public void m_8119_() {
        // Gravity, movement and drag.
        if (!m_20068_()) {
            m_20256_(m_20184_().m_82520_(0.0D, -0.08D, 0.0D));
        }
        m_6478_(MoverType.SELF, m_20184_());
        // Drag keeps 90% of the velocity each tick, so a speed of 1.0 falls to about 0.35 after
        // ten ticks.
        m_20256_(m_20184_().m_82490_(0.9D));
        if (m_20096_()) {
            setOnGroundFor(getOnGroundFor() + 1);
            // Horizontal speed keeps 70%, and the vertical speed flips and shrinks, so a fall at
            // -0.5 bounces up at 0.35.
            m_20256_(m_20184_().m_82542_(0.7D, -0.7D, 0.7D));
        }
        // Below this speed nothing is damaged, so a drum at rest does not hurt whoever stands in
        // it.
        if (m_20184_().m_82553_() > 0.03F) {
            boolean hit = false;
            for (LivingEntity entity : m_9236_().m_6443_(LivingEntity.class,
                    m_20191_(),
                    e -> !(e instanceof BrainiacEntity)
                            && (owner == null || MorphTools.canHit(owner, e)))) {
                hit = true;
                if (owner != null) {
                    entity.m_6598_(owner);
                }
                entity.m_6469_(ACDamageTypes.causeAcidDamage(m_9236_().m_9598_()), 2.0F);
            }
            if (hit) {
                // After any hit the drum keeps only 20% of its horizontal speed, so it stops near
                // its victims.
                m_20256_(m_20184_().m_82542_(0.2D, 1.0D, 0.2D));
            }
        }

        if (getOnGroundFor() >= 20 && !m_9236_().m_5776_()) {
            // Testing for exactly 20 means acid is placed at most once per drum.
            if (getOnGroundFor() == 20) {
                // Climb to the first free spot and place one acid block there.
                BlockPos pos = m_20183_();
                // The climb passes solid blocks and non-acid fluids and ends at air, acid or the
                // world's height limit.
                while (pos.m_123342_() < m_9236_().m_151558_()
                        && (!m_9236_().m_8055_(pos).m_60795_()
                        || (!m_9236_().m_6425_(pos).m_76178_()
                        && m_9236_().m_6425_(pos).getFluidType() != ACFluidRegistry.ACID_FLUID_TYPE.get()))) {
                    pos = pos.m_7494_();
                }
                // Air is checked again because the climb can end at the height limit on a block
                // that is not air.
                if (m_9236_().m_8055_(pos).m_60795_()
                        && (owner == null
                        || (AlexsCaves1Compat.griefingQuiet(owner)
                        && m_9236_().m_7966_(owner, pos)))) {
                    m_9236_().m_46597_(pos, ACBlockRegistry.ACID.get().m_49966_());
                    acidAt = pos;
                }
            }
            if (getOnGroundFor() >= 35) {
                // Remove the drum and the acid it placed.
                m_146870_();
                // The spot is cleared only if it still holds acid, so a block put there since is
                // left alone.
                if (acidAt != null
                        && m_9236_().m_6425_(acidAt).getFluidType() == ACFluidRegistry.ACID_FLUID_TYPE.get()) {
                    m_9236_().m_46597_(acidAt, Blocks.f_50016_.m_49966_());
                }
            }
        }
    }
}
