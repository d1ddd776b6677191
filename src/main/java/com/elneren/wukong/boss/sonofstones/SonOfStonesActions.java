/*
 * Holds the Son of Stones' action ids 0 through 15 and a table of each action's outer length in
 * ticks, which the static block fills once. It also holds the ticks within those actions where
 * hits, stamps, turns and bolts fall. The class has no instances and only public static members.
 * Other code uses an id as an index into LENGTH and compares its own tick counters against the
 * moment values.
 */
package com.elneren.wukong.boss.sonofstones;

/**
 * Action ids of the Son of Stones, with the outer animation length of each
 * action and the ticks within those actions where things happen.
 */
public final class SonOfStonesActions
{
   public static final int IDLE = 0;
   public static final int SEATED = 1;
   public static final int SWEEP_LEFT = 2;
   public static final int SWEEP_RIGHT = 3;
   public static final int STAND_UP = 4;
   public static final int STOMP_SMASH = 5;
   public static final int STOMPS = 6;
   public static final int SHIKO = 7;
   public static final int FIST_SLAM = 8;
   public static final int FLOP = 9;
   public static final int FLOP_RISE = 10;
   public static final int CHARGE = 11;
   public static final int DISCHARGE = 12;
   public static final int EXHAUST_FALL = 13;
   public static final int EXHAUSTED = 14;
   public static final int GET_UP = 15;

   /**
    * Must stay one above the highest id, GET_UP = 15, because LENGTH is sized by it. A new id of
    * 16 added without raising this would make the static block write past the end of the array.
    */
   public static final int ACTION_COUNT = 16;

   /** Outer animation lengths in ticks, indexed by action. */
   public static final int[] LENGTH = new int[ACTION_COUNT];

   /**
    * Every id from 0 to 15 is given a length here. An id left out would keep the array default of
    * 0.
    */
   static
   {
      LENGTH[IDLE] = 20;
      LENGTH[SEATED] = 400;
      LENGTH[SWEEP_LEFT] = 34;
      LENGTH[SWEEP_RIGHT] = 34;
      LENGTH[STAND_UP] = 46;
      LENGTH[STOMP_SMASH] = 52;
      LENGTH[STOMPS] = 72;
      LENGTH[SHIKO] = 62;
      LENGTH[FIST_SLAM] = 66;
      LENGTH[FLOP] = 40;
      LENGTH[FLOP_RISE] = 32;
      LENGTH[CHARGE] = 170;
      LENGTH[DISCHARGE] = 50;
      LENGTH[EXHAUST_FALL] = 30;
      LENGTH[EXHAUSTED] = 300;
      LENGTH[GET_UP] = 50;
   }

   // Ticks within the actions above at which their moments fall.

   public static final int SWEEP_HIT = 17;
   public static final int SWEEP_HIT_END = 20;

   public static final int STAND_TURN_FROM = 18;
   public static final int STAND_TURN_TO = 40;

   public static final int SMASH_STAMP = 13;
   public static final int SMASH_HIT = 30;
   public static final int SMASH_AIM_UNTIL = 24;
   /**
    * Three stamp ticks within STOMPS. STOMPS is 72 ticks long, so the last stamp at 50 still falls
    * 22 ticks before it ends.
    */
   public static final int[] STOMP_AT = {13, 30, 50};

   public static final int SHIKO_SLAM = 23;

   public static final int SLAM_HIT = 24;
   public static final int SLAM_DISCHARGE = 33;

   public static final int FLOP_LAUNCH = 17;
   public static final int FLOP_HIT = 24;

   public static final int CHARGE_BOLTS_FROM = 30;
   public static final int CHARGE_BOLT_EVERY = 14;
   public static final int DISCHARGE_HIT = 18;

   public static final int FALL_LOW = 14;
   public static final int GET_UP_TALL = 10;

   private SonOfStonesActions()
   {
   }
}
