/*
 * Defines four Forge config values for the boss under a son_of_stones section: health, attack
 * damage, seconds between lightning charges and seconds spent exhausted. Getters return the
 * configured value once the spec is loaded and the DEFAULT constants before that. The two timing
 * getters turn seconds into ticks at 20 per tick-second. define must run before any getter can
 * return a configured value, because loaded() checks that HEALTH has been assigned.
 */
package com.elneren.wukong.boss.sonofstones;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Tunables for the Son of Stones (Chapter 6 boss, Yaoguai Chief).
 */
public final class SonOfStonesConfig
{
   public static final double DEFAULT_HEALTH = 580.0D;
   public static final double DEFAULT_DAMAGE = 22.0D;
   public static final int DEFAULT_LIGHTNING_SECONDS = 32;
   public static final int DEFAULT_EXHAUSTED_SECONDS = 15;

   public static ForgeConfigSpec.DoubleValue HEALTH;
   public static ForgeConfigSpec.DoubleValue DAMAGE;
   public static ForgeConfigSpec.IntValue LIGHTNING_SECONDS;
   public static ForgeConfigSpec.IntValue EXHAUSTED_SECONDS;

   public static void define(ForgeConfigSpec.Builder builder)
   {
      // push and the matching pop below put the four entries in their own section. Without the
      // pop, later entries on the same builder would land inside it.
      builder.comment("The Son of Stones: the young stone giant with the glowing crystal head who sits on a cliff of Mount Huaguo (Chapter 6), a Yaoguai Chief. Harmless until struck again and again; then he stands, stamps and slams, charges green lightning, and collapses exhausted.").push("son_of_stones");

      HEALTH = builder
         .comment("His health. Takes effect for Sons of Stones called after a change.")
         .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0D, 10000.0D);

      DAMAGE = builder
         .comment("His attack damage: each blow is a share of it (the great lightning discharge about 2.6 times).")
         .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0D, 1000.0D);

      LIGHTNING_SECONDS = builder
         .comment("About how many seconds of fighting on his feet before he charges his Lightning Strike again.")
         .defineInRange("lightningStrikeEverySeconds", DEFAULT_LIGHTNING_SECONDS, 10, 300);

      EXHAUSTED_SECONDS = builder
         .comment("How many seconds he lies exhausted after his Lightning Strike.")
         .defineInRange("exhaustedSeconds", DEFAULT_EXHAUSTED_SECONDS, 3, 60);

      builder.pop();
   }

   public static double health()
   {
      return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
   }

   public static double damage()
   {
      return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
   }

   /**
    * The default 32 seconds gives 640 ticks. The allowed range of 10 to 300 seconds gives 200 to
    * 6000 ticks.
    */
   public static int lightningTicks()
   {
      return 20 * (loaded() ? LIGHTNING_SECONDS.get() : DEFAULT_LIGHTNING_SECONDS);
   }

   public static int exhaustedTicks()
   {
      // The default 15 seconds gives 300 ticks. The allowed range of 3 to 60 seconds gives 60 to
      // 1200 ticks.
      return 20 * (loaded() ? EXHAUSTED_SECONDS.get() : DEFAULT_EXHAUSTED_SECONDS);
   }

   /**
    * A non-null HEALTH shows that define has run, and define assigns all four values together.
    * Until WukongConfig.SPEC reports loaded, every getter uses its default instead of reading a
    * value.
    */
   private static boolean loaded()
   {
      return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
   }

   private SonOfStonesConfig()
   {
   }
}
