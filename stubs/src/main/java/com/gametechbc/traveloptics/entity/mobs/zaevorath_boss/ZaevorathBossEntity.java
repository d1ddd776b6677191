// Stand-in of another mod (com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.ZaevorathBossEntity), for building and running the mod without the real product: only what the Wukong mod uses.
package com.gametechbc.traveloptics.entity.mobs.zaevorath_boss;

import com.gametechbc.traveloptics.api.utils.TOGeneralUtils;
import com.gametechbc.traveloptics.init.TravelopticsEntities;
import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob;
import javax.annotation.Nullable;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import org.joml.Vector3f;
import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;

/** The Zaevorath: an elemental shield (nature, fire, aqua) that soaks damage before health, its phases, devours and timed looks. */
public class ZaevorathBossEntity extends AbstractSpellCastingMob implements GeoEntity {
    public enum Phase {
        NATURE, TRANSITION_TO_FIRE, FIRE, TRANSITION_TO_AQUA, AQUA
    }

    public enum ShieldElement {
        NATURE(0x5DD84A), FIRE(0xFF6A1A), AQUA(0x3FA9FF);

        public final int color;

        ShieldElement(int color) {
            this.color = color;
        }
    }

    private Phase phase = Phase.NATURE;
    @Nullable
    private ShieldElement shieldElement = ShieldElement.NATURE;
    private float maxShieldValue = 500.0F;
    private float shieldAmount = 500.0F;
    private int successfulDevours;
    private boolean shownMiniUltimateWarning;
    private float storedYRot;
    private int mouthOpenTicks;
    private int breathChargeTicks;
    private int roaringTicks;
    private boolean roarQuiet;
    private int lunarColorTicks;
    private int lunarColorFade;
    private int phaseChangeTicks;
    private int spawnTicks;

    public ZaevorathBossEntity(EntityType<? extends ZaevorathBossEntity> type, Level level) {
        super(type, level);
    }

    public ZaevorathBossEntity(Level level) {
        this(TravelopticsEntities.ZAEVORATH_BOSS.get(), level);
    }

    private void setPhase(Phase phase) {
        this.phase = phase;
    }

    public Phase getPhase() {
        return phase;
    }

    @Nullable
    public ShieldElement getShieldElement() {
        return shieldElement;
    }

    public void setShieldElement(@Nullable ShieldElement element) {
        this.shieldElement = element;
    }

    /** A fresh shield of the element, at the given amount. */
    public void setElementalShield(ShieldElement element, float amount) {
        this.shieldElement = element;
        this.shieldAmount = Math.min(amount, maxShieldValue);
    }

    public void removeElementalShield() {
        this.shieldElement = null;
        this.shieldAmount = 0.0F;
    }

    public boolean hasShield() {
        return shieldElement != null && shieldAmount > 0.0F;
    }

    public float getMaxShieldValue() {
        return maxShieldValue;
    }

    public float getShieldAmount() {
        return shieldAmount;
    }

    public void addShieldAmount(float amount) {
        shieldAmount = Math.min(maxShieldValue, shieldAmount + amount);
    }

    public void removeShieldAmount(float amount) {
        shieldAmount = Math.max(0.0F, shieldAmount - amount);
    }

    public void healShield(float amount) {
        addShieldAmount(amount);
    }

    public int getShieldColorHex() {
        return (shieldElement == null ? ShieldElement.NATURE : shieldElement).color;
    }

    public Vector3f getShieldColorVector3f() {
        return TOGeneralUtils.hexToVector3f(getShieldColorHex());
    }

    public void incrementSuccessfulDevours() {
        successfulDevours++;
    }

    public int getSuccessfulDevours() {
        return successfulDevours;
    }

    /** The attack grown by 10% for each successful devour. */
    public float getDevourScaledPostAttack(float attack) {
        return attack * (1.0F + 0.1F * successfulDevours);
    }

    public boolean hasShownMiniUltimateWarning() {
        return shownMiniUltimateWarning;
    }

    public void setShownMiniUltimateWarning(boolean shown) {
        this.shownMiniUltimateWarning = shown;
    }

    public void setStoredYRot(float yRot) {
        this.storedYRot = yRot;
    }

    public float getStoredYRot() {
        return storedYRot;
    }

    public void setTimedMouthOpen(int ticks) {
        this.mouthOpenTicks = ticks;
    }

    public boolean isMouthOpen() {
        return mouthOpenTicks > 0;
    }

    public void setTimedBreathCharge(int ticks) {
        this.breathChargeTicks = ticks;
    }

    public boolean isChargingBreath() {
        return breathChargeTicks > 0;
    }

    public void setTimedRoaring(int ticks, boolean quiet) {
        this.roaringTicks = ticks;
        this.roarQuiet = quiet;
    }

    public boolean isRoaring() {
        return roaringTicks > 0;
    }

    public void setTimedLunarColor(int ticks, int fade) {
        this.lunarColorTicks = ticks;
        this.lunarColorFade = fade;
    }

    public void stopLunarColor() {
        this.lunarColorTicks = 0;
    }

    public boolean hasLunarColor() {
        return lunarColorTicks > 0;
    }

    public void triggerPhaseChangeAnimation() {
        this.phaseChangeTicks = 135;
        triggerAnim("phase_controller", "phase_change");
    }

    public void triggerSpawnAnimation() {
        this.spawnTicks = 100;
        triggerAnim("phase_controller", "spawn");
    }

    /** The client's side of an entity event: 1 starts the phase change animation. */
    public void handleClientEvent(byte id) {
        if (id == 1) triggerPhaseChangeAnimation();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (mouthOpenTicks > 0) mouthOpenTicks--;
        if (breathChargeTicks > 0) breathChargeTicks--;
        if (roaringTicks > 0) roaringTicks--;
        if (lunarColorTicks > 0) lunarColorTicks--;
        if (phaseChangeTicks > 0) phaseChangeTicks--;
        if (spawnTicks > 0) spawnTicks--;
    }

    private final AnimatableInstanceCache geoCache = new AnimatableInstanceCache(this);

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }
    public void playAnimation(String animationId) {
        triggerAnim("attack_controller", animationId);
    }
}
