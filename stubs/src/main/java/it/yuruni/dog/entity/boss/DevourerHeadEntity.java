// Stand-in of another mod (it.yuruni.dog.entity.boss.DevourerHeadEntity), for building and running the mod without the real product: only what the Wukong mod uses.
package it.yuruni.dog.entity.boss;

import it.yuruni.dog.DogConfig;
import it.yuruni.dog.entity.segment.DevourerSegmentEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;

/** The Devourer of Gods' head: its phase, phase two, enrage and the tell shown before a charge. */
public class DevourerHeadEntity extends Monster implements GeoEntity {
    public enum ChargeTell {
        NONE, LOCK, SURGE
    }

    private DevourerPhase phase = DevourerPhase.PASSIVE;
    private boolean phaseTwo;
    private boolean enraged;
    private ChargeTell chargeTell = ChargeTell.NONE;
    private final AnimatableInstanceCache geoCache = new AnimatableInstanceCache(this);

    public DevourerHeadEntity(EntityType<? extends DevourerHeadEntity> type, Level level) {
        super(type, level);
    }

    /** The damage every part of the boss deals, from the config. */
    public static double globalDamageMultiplier() {
        return DogConfig.COMMON.playerDamageMultiplier.get();
    }

    /** Whether the entity is the head or a segment of a Devourer. */
    public static boolean isBossPart(Entity entity) {
        return entity instanceof DevourerHeadEntity || entity instanceof DevourerSegmentEntity;
    }

    public DevourerPhase getPhase() {
        return phase;
    }

    public void setPhase(DevourerPhase phase) {
        this.phase = phase;
    }

    public boolean isPhaseTwo() {
        return phaseTwo;
    }

    public void setPhaseTwo() {
        this.phaseTwo = true;
    }

    public boolean isEnraged() {
        return enraged;
    }

    public void setEnraged(boolean enraged) {
        this.enraged = enraged;
    }

    public ChargeTell getChargeTell() {
        return chargeTell;
    }

    public void setChargeTell(ChargeTell chargeTell) {
        this.chargeTell = chargeTell;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }
}
