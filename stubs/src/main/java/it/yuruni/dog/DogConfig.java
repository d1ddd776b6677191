// Stand-in of another mod (it.yuruni.dog.DogConfig), for building and running the mod without the real product: only what the Wukong mod uses.
package it.yuruni.dog;

import net.minecraftforge.common.ForgeConfigSpec;

public class DogConfig {
    public enum TauntTrigger {
        INTERVAL, ON_HIT, ANY_DAMAGE
    }

    public static final Common COMMON;
    public static final ForgeConfigSpec SPEC;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        COMMON = new Common(builder);
        SPEC = builder.build();
    }

    public static class Common {
        public final ForgeConfigSpec.IntValue enchantDevourCooldownSeconds;
        public final ForgeConfigSpec.IntValue enchantDevourCount;
        public final ForgeConfigSpec.IntValue fireballIntervalTicks;
        public final ForgeConfigSpec.IntValue laserFireToNextGapTicks;
        public final ForgeConfigSpec.IntValue laserTelegraphTicks;
        public final ForgeConfigSpec.IntValue laserVolleyCount;
        public final ForgeConfigSpec.IntValue maxBeamsPerVolley;
        public final ForgeConfigSpec.IntValue maxConcurrentFireballs;
        public final ForgeConfigSpec.IntValue regenIntervalTicks;
        public final ForgeConfigSpec.IntValue segmentCount;
        public final ForgeConfigSpec.IntValue tauntCooldownSeconds;
        public final ForgeConfigSpec.IntValue tauntIntervalSeconds;
        public final ForgeConfigSpec.IntValue tauntTier2Hits;
        public final ForgeConfigSpec.IntValue tauntTier3Hits;
        public final ForgeConfigSpec.DoubleValue aggressiveSpeed;
        public final ForgeConfigSpec.DoubleValue aggressiveTurnRateDeg;
        public final ForgeConfigSpec.DoubleValue armor;
        public final ForgeConfigSpec.DoubleValue armorToughness;
        public final ForgeConfigSpec.DoubleValue biteDamage;
        public final ForgeConfigSpec.DoubleValue contactKnockback;
        public final ForgeConfigSpec.DoubleValue enchantDevourHealMaxPercent;
        public final ForgeConfigSpec.DoubleValue enchantDevourHealMinPercent;
        public final ForgeConfigSpec.DoubleValue fireballHealthThreshold;
        public final ForgeConfigSpec.DoubleValue fireballSpeed;
        public final ForgeConfigSpec.DoubleValue gravityAuraRange;
        public final ForgeConfigSpec.DoubleValue groundAvoidance;
        public final ForgeConfigSpec.DoubleValue groundClearance;
        public final ForgeConfigSpec.DoubleValue knockbackResistance;
        public final ForgeConfigSpec.DoubleValue laserDeceptiveChance;
        public final ForgeConfigSpec.DoubleValue maxHealth;
        public final ForgeConfigSpec.DoubleValue passiveSpeed;
        public final ForgeConfigSpec.DoubleValue passiveTurnRateDeg;
        public final ForgeConfigSpec.DoubleValue phase2DamageMultiplier;
        public final ForgeConfigSpec.DoubleValue phase2SpeedMultiplier;
        public final ForgeConfigSpec.DoubleValue playerDamageMultiplier;
        public final ForgeConfigSpec.DoubleValue regenAmount;
        public final ForgeConfigSpec.DoubleValue regenChance;
        public final ForgeConfigSpec.DoubleValue segmentSpacing;
        public final ForgeConfigSpec.DoubleValue surgeSpeedMultiplier;
        public final ForgeConfigSpec.DoubleValue tauntHealthThreshold;
        public final ForgeConfigSpec.BooleanValue bodyGlow;
        public final ForgeConfigSpec.BooleanValue contactDamageEnabled;
        public final ForgeConfigSpec.BooleanValue enchantDevourEnabled;
        public final ForgeConfigSpec.BooleanValue enchantDevourPermanent;
        public final ForgeConfigSpec.BooleanValue gravityAuraEnabled;
        public final ForgeConfigSpec.BooleanValue tauntsEnabled;
        public final ForgeConfigSpec.EnumValue<TauntTrigger> tauntTriggerValue;

        Common(ForgeConfigSpec.Builder builder) {
            enchantDevourCooldownSeconds = builder.defineInRange("enchantDevourCooldownSeconds", 60, 0, Integer.MAX_VALUE);
            enchantDevourCount = builder.defineInRange("enchantDevourCount", 1, 0, Integer.MAX_VALUE);
            fireballIntervalTicks = builder.defineInRange("fireballIntervalTicks", 40, 0, Integer.MAX_VALUE);
            laserFireToNextGapTicks = builder.defineInRange("laserFireToNextGapTicks", 40, 0, Integer.MAX_VALUE);
            laserTelegraphTicks = builder.defineInRange("laserTelegraphTicks", 30, 0, Integer.MAX_VALUE);
            laserVolleyCount = builder.defineInRange("laserVolleyCount", 3, 0, Integer.MAX_VALUE);
            maxBeamsPerVolley = builder.defineInRange("maxBeamsPerVolley", 24, 0, Integer.MAX_VALUE);
            maxConcurrentFireballs = builder.defineInRange("maxConcurrentFireballs", 6, 0, Integer.MAX_VALUE);
            regenIntervalTicks = builder.defineInRange("regenIntervalTicks", 100, 0, Integer.MAX_VALUE);
            segmentCount = builder.defineInRange("segmentCount", 30, 0, Integer.MAX_VALUE);
            tauntCooldownSeconds = builder.defineInRange("tauntCooldownSeconds", 20, 0, Integer.MAX_VALUE);
            tauntIntervalSeconds = builder.defineInRange("tauntIntervalSeconds", 30, 0, Integer.MAX_VALUE);
            tauntTier2Hits = builder.defineInRange("tauntTier2Hits", 10, 0, Integer.MAX_VALUE);
            tauntTier3Hits = builder.defineInRange("tauntTier3Hits", 25, 0, Integer.MAX_VALUE);
            aggressiveSpeed = builder.defineInRange("aggressiveSpeed", 1.2, 0.0, Double.MAX_VALUE);
            aggressiveTurnRateDeg = builder.defineInRange("aggressiveTurnRateDeg", 12.0, 0.0, Double.MAX_VALUE);
            armor = builder.defineInRange("armor", 20.0, 0.0, Double.MAX_VALUE);
            armorToughness = builder.defineInRange("armorToughness", 10.0, 0.0, Double.MAX_VALUE);
            biteDamage = builder.defineInRange("biteDamage", 30.0, 0.0, Double.MAX_VALUE);
            contactKnockback = builder.defineInRange("contactKnockback", 1.0, 0.0, Double.MAX_VALUE);
            enchantDevourHealMaxPercent = builder.defineInRange("enchantDevourHealMaxPercent", 0.2, 0.0, Double.MAX_VALUE);
            enchantDevourHealMinPercent = builder.defineInRange("enchantDevourHealMinPercent", 0.05, 0.0, Double.MAX_VALUE);
            fireballHealthThreshold = builder.defineInRange("fireballHealthThreshold", 0.75, 0.0, Double.MAX_VALUE);
            fireballSpeed = builder.defineInRange("fireballSpeed", 1.5, 0.0, Double.MAX_VALUE);
            gravityAuraRange = builder.defineInRange("gravityAuraRange", 16.0, 0.0, Double.MAX_VALUE);
            groundAvoidance = builder.defineInRange("groundAvoidance", 0.5, 0.0, Double.MAX_VALUE);
            groundClearance = builder.defineInRange("groundClearance", 3.0, 0.0, Double.MAX_VALUE);
            knockbackResistance = builder.defineInRange("knockbackResistance", 1.0, 0.0, Double.MAX_VALUE);
            laserDeceptiveChance = builder.defineInRange("laserDeceptiveChance", 0.25, 0.0, Double.MAX_VALUE);
            maxHealth = builder.defineInRange("maxHealth", 5000.0, 0.0, Double.MAX_VALUE);
            passiveSpeed = builder.defineInRange("passiveSpeed", 0.6, 0.0, Double.MAX_VALUE);
            passiveTurnRateDeg = builder.defineInRange("passiveTurnRateDeg", 6.0, 0.0, Double.MAX_VALUE);
            phase2DamageMultiplier = builder.defineInRange("phase2DamageMultiplier", 1.5, 0.0, Double.MAX_VALUE);
            phase2SpeedMultiplier = builder.defineInRange("phase2SpeedMultiplier", 1.3, 0.0, Double.MAX_VALUE);
            playerDamageMultiplier = builder.defineInRange("playerDamageMultiplier", 1.0, 0.0, Double.MAX_VALUE);
            regenAmount = builder.defineInRange("regenAmount", 20.0, 0.0, Double.MAX_VALUE);
            regenChance = builder.defineInRange("regenChance", 0.5, 0.0, Double.MAX_VALUE);
            segmentSpacing = builder.defineInRange("segmentSpacing", 1.6, 0.0, Double.MAX_VALUE);
            surgeSpeedMultiplier = builder.defineInRange("surgeSpeedMultiplier", 2.0, 0.0, Double.MAX_VALUE);
            tauntHealthThreshold = builder.defineInRange("tauntHealthThreshold", 0.5, 0.0, Double.MAX_VALUE);
            bodyGlow = builder.define("bodyGlow", true);
            contactDamageEnabled = builder.define("contactDamageEnabled", true);
            enchantDevourEnabled = builder.define("enchantDevourEnabled", true);
            enchantDevourPermanent = builder.define("enchantDevourPermanent", false);
            gravityAuraEnabled = builder.define("gravityAuraEnabled", true);
            tauntsEnabled = builder.define("tauntsEnabled", true);
            tauntTriggerValue = builder.defineEnum("tauntTrigger", TauntTrigger.ON_HIT);
        }

        public TauntTrigger tauntTrigger() {
            return tauntTriggerValue.get();
        }
    }
}
