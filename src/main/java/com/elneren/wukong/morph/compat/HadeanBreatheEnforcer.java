/*
 * Runs the enforcer morph's moves for a server player: each move name maps to a routine that
 * checks its preconditions and then calls HadeanBreatheCompat.start with the name, a length, a
 * second integer, a per-tick callback and an optional end action. The callback receives the
 * caster, a creature and the tick count, and each routine acts only on chosen ticks or tick
 * windows. Those windows build a timeline of wind-up visuals, hit checks, movement and effects.
 * State that must survive between ticks lives in single-slot arrays captured by the lambdas, or in
 * the GHASTS map for the summon move. use and usePhaseTwoOnly return whatever start returns, or 0
 * when the name is not theirs or no target is found.
 */
package com.elneren.wukong.morph.compat;

import com.elneren.wukong.morph.MorphTools;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.phys.Vec3;

import vzling.hadean.breathe.entity.misc.EmberSpikeEntity;
import vzling.hadean.breathe.entity.misc.FlameExplodeEntity;
import vzling.hadean.breathe.entity.mob.monster.HadeanGhastEntity;
import vzling.hadean.breathe.entity.projectile.EmpoweredHadeanFireballEntity;
import vzling.hadean.breathe.entity.projectile.FlamesoulSkullEntity;
import vzling.hadean.breathe.entity.projectile.HadeanFireballEntity;
import vzling.hadean.breathe.init.ModParticle;
import vzling.hadean.breathe.init.ModSoundEvent;
import vzling.hadean.breathe.particle.SweepParticleOptions;
import vzling.lib.client.particle.OrbLightningParticle;
import vzling.lib.particle.HorizontalRippleParticleOptions;
import vzling.lib.particle.SpinTrailParticleOptions;
import vzling.lib.particle.TrailParticleOptions;
import vzling.lib.particle.VerticalRippleParticleOptions;
import vzling.lib.util.EntityUtil;
import vzling.lib.util.ParticleUtil;
import vzling.lib.util.VecUtil;

/** Moves of the Hadean Breathe Enforcer morph. */
final class HadeanBreatheEnforcer{

    /**
     * Move ids: these strings are the switch keys in use and usePhaseTwoOnly, and they are also
     * passed to start as the running move's name.
     */
    static final String FIST        = "hb_enforcer_fist";
    static final String SHORT_KICK  = "hb_enforcer_short_kick";
    static final String KICK        = "hb_enforcer_kick";
    static final String UPPERCUT    = "hb_enforcer_uppercut";
    static final String BARRAGE     = "hb_enforcer_barrage";
    static final String SPIN        = "hb_enforcer_spin";
    static final String SWEEP       = "hb_enforcer_sweep";
    static final String SKULLS      = "hb_enforcer_skulls";
    static final String SHOOT       = "hb_enforcer_shoot";
    static final String SPRINT      = "hb_enforcer_sprint";
    static final String JUMP        = "hb_enforcer_jump";

    /**
     * Holds the eleven names that use dispatches, one for each of its cases.
     */
    static final List<String> ALL = List.of(FIST, SHORT_KICK, KICK, UPPERCUT, BARRAGE,
            SPIN, SWEEP, SKULLS, SHOOT, SPRINT, JUMP);

    static final String SLASH = "hb_enforcer_slash";
    static final String DOUBLE_SWEEP = "hb_enforcer_double_sweep";
    static final String CHARGE = "hb_enforcer_charge";
    static final String SPRINT_TWO = "hb_enforcer_sprint2";
    static final String SUMMON = "hb_enforcer_summon";

    /**
     * None of these five names appears in use's switch, so use returns 0 for them and they have to
     * go through usePhaseTwoOnly.
     */
    static final List<String> PHASE_TWO_ONLY = List.of(SLASH, DOUBLE_SWEEP, CHARGE, SPRINT_TWO, SUMMON);

    /**
     * Keyed weakly by caster. summon adds an entry at tick 25 and removes it at tick 650, in
     * broken, or in its end action. ghastOf reads the same map.
     */
    private static final Map<ServerPlayer, HadeanGhastEntity> GHASTS = new WeakHashMap<>();

    /**
     * Same as ALL without SPIN and SWEEP.
     */
    static final List<String> PHASE_ONE = List.of(
            FIST, SHORT_KICK, KICK, UPPERCUT, BARRAGE, SHOOT, SKULLS, SPRINT, JUMP);

    /**
     * Mixes names from both dispatchers. SWEEP, SPIN, SHOOT, SKULLS and JUMP are handled by use;
     * SLASH, DOUBLE_SWEEP, CHARGE, SPRINT_TWO and SUMMON only by usePhaseTwoOnly. A name taken
     * from this list has to reach the dispatcher that knows it, because the other one returns 0.
     */
    static final List<String> PHASE_TWO = List.of(
            SWEEP, SLASH, DOUBLE_SWEEP, CHARGE,
            SPIN, SUMMON,
            SHOOT, SKULLS, SPRINT_TWO, JUMP);

    private HadeanBreatheEnforcer(){}

    /**
     * Dispatches a phase-one name to its routine. The default case returns 0 for any other string,
     * including the phase-two-only names. SPRINT gets length 71, which covers sprintStep's dash at
     * tick 47 and its hit window from 47 to 51.
     */
    static int use(String move,ServerPlayer caster,LivingEntity mob){
        return switch(move){
            case FIST       -> fist(caster,mob);
            case SHORT_KICK -> shortKick(caster,mob);
            case KICK       -> kick(caster,mob);
            case UPPERCUT   -> uppercut(caster,mob);
            case BARRAGE    -> barrage(caster,mob);
            case SPIN       -> spin(caster,mob);
            case SWEEP      -> sweep(caster,mob);
            case SKULLS     -> skulls(caster,mob);
            case SHOOT      -> shoot(caster,mob);
            case SPRINT     -> sprint(caster, SPRINT, 71);
            case JUMP       -> jump(caster);
            default         -> 0;
        };
    }

    /**
     * Dispatches a phase-two-only name. SPRINT_TWO reuses sprint with a length of 96 so the run
     * lasts long enough to reach sprintSwing's ticks 71 and 74.
     */
    static int usePhaseTwoOnly(String power, ServerPlayer player, LivingEntity creature) {
        return switch (power) {
            case SLASH -> slash(player);
            case DOUBLE_SWEEP -> doubleSweep(player);
            case CHARGE -> charge(player);
            case SPRINT_TWO -> sprint(player, SPRINT_TWO, 96);
            case SUMMON -> summon(player);
            default -> 0;
        };
    }

    // ---------------- Melee ----------------

    private static int fist(ServerPlayer caster,LivingEntity mob){
        // Three punches land on ticks 9, 17 and 22; the last one is the finisher, with a different
        // blow argument, knockback, heavier shake and ripple/punch particles. Length 41, second
        // start argument 0.
        return HadeanBreatheCompat.start(caster,FIST,41,0,(p,e,t)->{
            // Every other tick does nothing, so the punch timing depends only on this filter.
            if(t!=9&&t!=17&&t!=22)return;
            // Only the single nearest foe within 2 blocks is hit, and the swing still plays when
            // nothing is in range.
            LivingEntity target=HadeanBreatheCompat.nearest(p,2);
            if(target!=null){
                target.f_19802_=0;
                // The fourth argument is -3 for the first two punches and -1 for the finisher at
                // tick 22; both use 3 as the last argument.
                HadeanBreatheCompat.blow(p,e,target,t==22?-1:-3,3);
                if(t==22){
                    HadeanBreatheCompat.knockAway(p,target,1);
                    MorphTools.sound(p,SoundEvents.f_12313_,1,1);
                }
                else HadeanBreatheCompat.soundAt(target,ModSoundEvent.PUNCH.get());
                HadeanBreatheCompat.crit(p,target);
            }
            // The lunge and swing sound run on every punch tick whether or not a target was found,
            // so a miss still moves the caster forward 0.5.
            HadeanBreatheCompat.lunge(p,0.5);
            MorphTools.sound(p,ModSoundEvent.SWING.get(),1,1);
            if(t==22){
                // Impact point: starts 0.75 of the caster's height above its position, then moves
                // 1.25 forward along its facing. The ripple and punch particles appear there.
                Vec3 hit=VecUtil.offsetForward(p.m_20182_().m_82520_(0,p.m_20206_()*0.75,0),0,p.m_146908_(),1.25);
                HadeanBreatheCompat.particle(p, new VerticalRippleParticleOptions(0,-p.m_146908_(),0,1,10), hit.f_82479_,hit.f_82480_,hit.f_82481_,0,0,0,0);
                HadeanBreatheCompat.particle(p, (ParticleOptions)ModParticle.PUNCH.get(),hit.f_82479_,hit.f_82480_,hit.f_82481_,0,0,0,0);
                HadeanBreatheCompat.shake(p,3,4);
            }else HadeanBreatheCompat.shake(p,1,2);
        },null);
    }

    private static int shortKick(ServerPlayer caster,LivingEntity mob){
        // One kick lands on tick 14. The heavy-swing sound at tick 12 is checked before the early
        // return, so it plays as a wind-up even though every tick other than 14 exits there.
        return HadeanBreatheCompat.start(caster,SHORT_KICK,31,0,(p,e,t)->{
            if(t==12)MorphTools.sound(p,ModSoundEvent.HEAVY_SWING.get(),1,1);
            if(t!=14)return;
            // Reach is 1.75, shorter than fist's 2. The blow and knockback at strength 1.5 apply
            // only if a foe is that close.
            LivingEntity target=HadeanBreatheCompat.nearest(p,1.75);
            if(target!=null){
                HadeanBreatheCompat.blow(p,e,target,5,5);
                HadeanBreatheCompat.knockAway(p,target,1.5);
            }
            MorphTools.sound(p,SoundEvents.f_12601_,1,0.75F);
            // Same impact-point recipe as fist's finisher: 0.75 of the height up, 1.25 forward.
            Vec3 hit=VecUtil.offsetForward(p.m_20182_().m_82520_(0,p.m_20206_()*0.75,0),0,p.m_146908_(),1.25);
            HadeanBreatheCompat.particle(p, (ParticleOptions)ModParticle.PUNCH.get(),hit.f_82479_,hit.f_82480_,hit.f_82481_,0,0,0,0);
            HadeanBreatheCompat.shake(p,2,2);
        },null);
    }

    private static int kick(ServerPlayer caster,LivingEntity mob){
        // Three stages: a lunge with a forward ripple at tick 9, a single-target hit with an
        // upward launch at tick 12, and a spinning area hit from tick 21 up to, but not including,
        // tick 29.
        return HadeanBreatheCompat.start(caster,KICK,46,0,(p,e,t)->{
            if(t==9){
                HadeanBreatheCompat.lunge(p,0.65);
                // The ripple particle is given the facing direction scaled to 0.5 as its motion,
                // so it travels ahead of the lunge.
                Vec3 dir=HadeanBreatheCompat.forward(p).m_82490_(0.5);
                HadeanBreatheCompat.particle(p, new VerticalRippleParticleOptions(0,-p.m_146908_(),0,1.5f,15),p.m_20185_(),p.m_20186_()+p.m_20206_()*0.5,p.m_20189_(),dir.f_82479_,dir.f_82480_,dir.f_82481_,1);
                MorphTools.sound(p,ModSoundEvent.SWING.get(),1,1);
            }
            if(t==12){
                LivingEntity target=HadeanBreatheCompat.nearest(p,1.75);
                if(target!=null){
                    HadeanBreatheCompat.blow(p,e,target,2,4);
                    // The target's motion is set to (0, 0.5, 0) whether or not blow reported a
                    // hit.
                    target.m_20334_(0,0.5,0);
                }
            }
            if(t==21){
                MorphTools.sound(p,ModSoundEvent.HEAVY_SWING.get(),1,1);
                double half=p.m_20206_()/2d;
                // Half the caster's height is used both as the particle's Y and as one of the
                // sweep's offset arguments, so the arc centres on the body's midpoint.
                HadeanBreatheCompat.particle(p, new SweepParticleOptions(90,p.m_146908_(),-180f,0,half,0,p.m_19879_()),p.m_20185_(),p.m_20186_()+half,p.m_20189_(),0,0,0,0);
            }
            // Runs on each of the 8 ticks from 21 to 28 and checks every foe in the caster's box
            // widened 1.25 on X and Z. Vertigo, knockback, sound and crit happen only when
            // MorphTools.hurt returns true, so repeat hits on one foe depend on hurt's own rules.
            if(t>=21&&t<29)for(LivingEntity target:HadeanBreatheCompat.foesIn(p,p.m_20191_().m_82377_(1.25,0,1.25)))if(MorphTools.hurt(p,target,8)){
                HadeanBreatheCompat.vertigo(target,80);
                HadeanBreatheCompat.knockAway(p,target,0.75);
                HadeanBreatheCompat.soundAt(target,ModSoundEvent.PUNCH.get());
                HadeanBreatheCompat.crit(p,target);
            }
        },null);
    }

    private static int uppercut(ServerPlayer caster,LivingEntity mob){
        // Sequence: a sweep particle at tick 7, a launching uppercut at tick 10, then a ground
        // slam at tick 39 with area damage, tilting blocks and three rings of flame. Length 61,
        // second start argument 180.
        return HadeanBreatheCompat.start(caster,UPPERCUT,61,180,(p,e,t)->{
            if(t==7){
                Vec3 dir=VecUtil.offsetForward(new Vec3(0,p.m_20206_()/2,0),0,p.m_146908_(),0.5);
                Vec3 pos=p.m_20182_().m_82549_(dir);
                // The sweep's offset is the relative vector dir, and the particle's position is
                // the caster's position plus that same vector.
                HadeanBreatheCompat.particle(p, new SweepParticleOptions(90+p.m_146908_(),0,-90,dir.f_82479_,dir.f_82480_,dir.f_82481_,p.m_19879_()),pos.f_82479_,pos.f_82480_,pos.f_82481_,0,0,0,1);
            }
            if(t==10){
                LivingEntity target=HadeanBreatheCompat.nearest(p,2);
                if(target!=null){
                    // Vertigo for 140 ticks is added only when blow lands, but the upward motion
                    // and the other effects below apply to the found target in either case.
                    if(HadeanBreatheCompat.blow(p,e,target,2,5))HadeanBreatheCompat.vertigo(target,140);
                    target.m_20334_(0,1,0);
                    target.f_19864_=true;
                    MorphTools.sound(p,SoundEvents.f_12601_,1,Mth.m_216267_(p.m_217043_(),0.5F,0.75F));
                    HadeanBreatheCompat.shake(p,2,5);
                }
                // The caster is also moved straight up by 1, so the two rise together after the
                // uppercut.
                HadeanBreatheCompat.move(p,new Vec3(0,1,0));
                MorphTools.sound(p,SoundEvents.f_12317_,1,Mth.m_216267_(p.m_217043_(),0.5F,0.75F));
            }
            if(t==39){
                // Every foe within 2 blocks horizontally that hurt accepts heals the caster by 2.
                // Three foes hit means 6 healed.
                for(LivingEntity target:HadeanBreatheCompat.foesIn(p,p.m_20191_().m_82377_(2,0,2)))if(MorphTools.hurt(p,target,12))p.m_5634_(2);

                ServerLevel level=p.m_284548_();
                EntityUtil.spawnTiltingBlocks(level,p.m_20183_().m_7495_(),3,25,30);
                var random=p.m_217043_();
                // Builds three rings of 16 FlameExplodeEntity each, 48 in all. Ring 0 has radius 5
                // and time 20, ring 1 radius 6.25 and time 24, ring 2 radius 7.5 and time 28. Each
                // ring gets its own random start angle in [0, π).
                for(int ring=0;ring<3;ring++){
                    double start=random.m_188500_()*Math.PI;
                    double radius=5+ring*1.25;
                    int time=20+ring*4;
                    for(int i=0;i<16;i++){
                        // Flames sit π/8 (22.5°) apart. Position is x − sin(angle)·r, z +
                        // cos(angle)·r. Example: with start 0 on ring 0, i = 0 puts a flame at (x,
                        // z + 5) and i = 4 (angle π/2) at (x − 5, z).
                        double angle=i*(Math.PI/8)+start;
                        FlameExplodeEntity flame=new FlameExplodeEntity(level,p,time);
                        flame.m_6034_(p.m_20185_()-Math.sin(angle)*radius,p.m_20186_(),p.m_20189_()+Math.cos(angle)*radius);
                        level.m_7967_(flame);
                    }
                }
                HadeanBreatheCompat.particle(p, new HorizontalRippleParticleOptions(8,15),p.m_20185_(),p.m_20186_()+0.5,p.m_20189_(),0,0,0,0);
                MorphTools.sound(p,SoundEvents.f_12513_,1,1);
                HadeanBreatheCompat.shake(p,4,10);
            }
        },null);
    }

    private static int barrage(ServerPlayer caster,LivingEntity mob){
        // A flurry hits on every even tick from 10 to 78 (35 ticks), then a finisher lands at tick
        // 90. Length 111, second start argument 140.
        return HadeanBreatheCompat.start(caster,BARRAGE,111,140,(p,e,t)->{
            // Computed once and reused below, so the visual branch and the damage branch always
            // agree on which ticks are flurry ticks.
            boolean flurry=t>=10&&t<80&&t%2==0;
            if(flurry){
                MorphTools.sound(p,ModSoundEvent.SWING.get(),1,1);
                Vec3 hit=VecUtil.offsetForward(p.m_20182_().m_82520_(0,p.m_20206_()*0.5,0),0,p.m_146908_(),1.5);
                var random=p.m_284548_().m_213780_();
                // Each flurry spark is jittered by up to ±0.5 on every axis around a point 1.5
                // ahead at mid-height.
                HadeanBreatheCompat.particle(p, (ParticleOptions)ModParticle.SPARKLE.get(),hit.f_82479_+Mth.m_216263_(random,-0.5,0.5),hit.f_82480_+Mth.m_216263_(random,-0.5,0.5),hit.f_82481_+Mth.m_216263_(random,-0.5,0.5),0,0,0,0);
                HadeanBreatheCompat.shake(p,1,2);
            }else if(t==90){
                MorphTools.sound(p,ModSoundEvent.SWING.get(),1,1);
                Vec3 hit=VecUtil.offsetForward(p.m_20182_().m_82520_(0,p.m_20206_()*0.5,0),0,p.m_146908_(),1.25);
                HadeanBreatheCompat.particle(p, new VerticalRippleParticleOptions(0,-p.m_146908_(),0,1,10),hit.f_82479_,hit.f_82480_,hit.f_82481_,0,0,0,0);
                HadeanBreatheCompat.particle(p, (ParticleOptions)ModParticle.PUNCH.get(),hit.f_82479_,hit.f_82480_,hit.f_82481_,0,0,0,0);
                HadeanBreatheCompat.shake(p,2,5);
            }
            // Visuals above run before the target lookup, so swings, sparks and shake play even
            // when nobody is within 2 blocks. The early return skips only the damage.
            LivingEntity target=HadeanBreatheCompat.nearest(p,2);
            if(target==null)return;
            // Damage and healing scale with target.m_21233_(). Example: a value of 200 gives 1.5 +
            // 1.5 = 3 damage and 0.5 + 0.5 = 1 heal per flurry hit, and a finisher blow argument
            // of 200 × 0.05 = 10.
            float health=target.m_21233_();
            if(flurry){
                target.f_19802_=0;
                // Healing, stacking vertigo, still and crit apply only when hurt accepts the hit.
                // The punch sound on the next lines plays regardless.
                if(MorphTools.hurt(p,target,1.5f+health*0.0075f)){
                    p.m_5634_(0.5f+health*0.0025f);
                    HadeanBreatheCompat.vertigoStacking(target);
                    HadeanBreatheCompat.still(target);
                    HadeanBreatheCompat.crit(p,target);
                }
                MorphTools.sound(p,SoundEvents.f_12313_,1,1);
            }else if(t==90){
                HadeanBreatheCompat.blow(p,e,target,health*0.05F,5);
                MorphTools.sound(p,SoundEvents.f_12313_,1,1);
                HadeanBreatheCompat.crit(p,target);
            }
        },null);
    }

    private static int spin(ServerPlayer caster,LivingEntity mob){
        // Damages every foe within 2.5 horizontally on each even tick from 20 to 120 (51 pulses),
        // with a sound cue at tick 35. Length 146, second start argument 240. The end action calls
        // slow(caster, false).
        int cast=HadeanBreatheCompat.start(caster,SPIN,146,240,(p,e,t)->{
            if(t==35)MorphTools.sound(p,SoundEvents.f_11705_,2,0.7F);
            // Odd ticks and ticks outside 20 to 121 return before any damage or visuals. Tick 35
            // is odd, so its sound is checked before this return.
            if(t<20||t>=122||t%2!=0)return;
            for(LivingEntity target:HadeanBreatheCompat.foesIn(p,p.m_20191_().m_82377_(2.5,0,2.5))){
                target.f_19802_=0;
                float health=target.m_21233_();
                // Example: a target whose m_21233_() is 100 takes 1.75 + 0.75 = 2.5 per pulse,
                // heals the caster 0.35 + 0.25 = 0.6, and is set burning for 100.
                if(MorphTools.hurt(p,target,1.75f+health*0.0075f)){
                    p.m_5634_(0.35f+health*0.0025f);
                    HadeanBreatheCompat.burn(target,100);
                    HadeanBreatheCompat.vertigoStacking(target);
                    HadeanBreatheCompat.still(target);
                    HadeanBreatheCompat.crit(p,target);
                }
                MorphTools.sound(p,SoundEvents.f_12313_,1,1);
            }
            MorphTools.sound(p,SoundEvents.f_12317_,1,1);
            var random=p.m_217043_();
            // The loop bound is inclusive, so 6 particles rise from random points within ±1.25
            // around the feet.
            for(int i=0;i<=5;i++) HadeanBreatheCompat.particle(p, ParticleTypes.f_123744_,p.m_20185_()+Mth.m_216263_(random,-1.25,1.25),p.m_20186_(),p.m_20189_()+Mth.m_216263_(random,-1.25,1.25),0,0.5,0,1);
            Vec3 velocity=p.m_20184_();
            // The trail particle's motion adds the caster's current X and Z velocity to a random
            // spread of up to ±1, so the trail follows the caster while it moves.
            HadeanBreatheCompat.particle(p, new SpinTrailParticleOptions(217,76,29,40,0.25f,(random.m_188500_()-0.5)*4,4),p.m_20185_(),p.m_20186_()+p.m_20206_()/2d,p.m_20189_(),(random.m_188500_()-0.5)*2+velocity.f_82479_,(random.m_188500_()-0.5)*2,(random.m_188500_()-0.5)*2+velocity.f_82481_,1);
            // Block particles are built from the block state directly below the caster's block
            // position, so the debris matches the ground being spun on.
            BlockParticleOption block=new BlockParticleOption(ParticleTypes.f_123794_, p.m_9236_().m_8055_(p.m_20183_().m_7495_()));
            for(int i=0;i<=5;i++)HadeanBreatheCompat.particle(p, block,p.m_20185_()+random.m_188500_()-0.5,p.m_20186_(),p.m_20189_()+random.m_188500_()-0.5,0,0.25,0,1);
            HadeanBreatheCompat.shake(p,1,2);
        },()->HadeanBreatheCompat.slow(caster,false));
        // slow(true) is applied only when start returned a positive value. It is paired with the
        // end action's slow(false), so a move that did not start never leaves the caster slowed.
        if(cast>0)HadeanBreatheCompat.slow(caster,true);
        return cast;
    }

    private static int sweep(ServerPlayer caster,LivingEntity mob){
        // Three swipes: particles at ticks 6, 15 and 26, each followed three ticks later by a hit
        // check at 9, 18 and 29. The third swipe is the heavy one. Length 51, second start
        // argument 0.
        return HadeanBreatheCompat.start(caster,SWEEP,51,0,(p,e,t)->{
            if(t==6||t==15||t==26){
                Vec3 dir=VecUtil.offsetForward(new Vec3(0,p.m_20206_()/2,0),0,p.m_146908_(),1);
                Vec3 pos=p.m_20182_().m_82549_(dir);
                SweepParticleOptions swipe;
                // Each swipe picks its own angles: the first uses the yaw as the second argument
                // with -190, the second uses the negated yaw with 10, and the third folds the yaw
                // into the first argument with 90.
                if(t==6) swipe=new SweepParticleOptions(90,p.m_146908_(),-190,dir.f_82479_,dir.f_82480_,dir.f_82481_,p.m_19879_());
                else if(t==15) swipe=new SweepParticleOptions(90,-p.m_146908_(),10,dir.f_82479_,dir.f_82480_,dir.f_82481_,p.m_19879_());
                else swipe=new SweepParticleOptions(90-p.m_146908_(),0,90,dir.f_82479_,dir.f_82480_,dir.f_82481_,p.m_19879_());
                HadeanBreatheCompat.particle(p, swipe,pos.f_82479_,pos.f_82480_,pos.f_82481_,0,0,0,0);
            }
            if(t==9||t==18||t==29){
                boolean heavy=t==29;
                // The light swipes reach 2.75 in a 60° half-angle cone (cos = 0.5). The heavy
                // swipe reaches 3.25 but only in a 15° half-angle cone (cos ≈ 0.966).
                double range=heavy?3.25:2.75;
                double front=Math.cos(Math.toRadians(heavy?15d:60d));
                Vec3 look=HadeanBreatheCompat.forward(p);
                boolean landed=false;
                // The 3.5 search box is wider than either range, so the distance and cone tests
                // below decide who is hit.
                for(LivingEntity target:HadeanBreatheCompat.foesIn(p,p.m_20191_().m_82377_(3.5,0,3.5))){
                    Vec3 to=new Vec3(target.m_20185_()-p.m_20185_(),0,target.m_20189_()-p.m_20189_());
                    double distance=to.m_82556_();
                    // Uses horizontal distance only. The squared length is compared with range²,
                    // for example 2.75² = 7.5625. A foe at the exact same X/Z is skipped, which
                    // also avoids normalizing a zero vector. Example: a foe 1.5 ahead and 1.5 to
                    // the side has distance² 4.5 and a dot product of about 0.707, so a light
                    // swipe hits it and the heavy one does not.
                    if(distance>range*range||distance<1.0E-6||look.m_82526_(to.m_82541_())<front)continue;
                    target.f_19802_=0;
                    // Light swipes call blow(-7, 5) and the heavy swipe calls blow(1, 8). A failed
                    // blow skips still, crit and the heavy swipe's burn.
                    boolean hit=heavy?HadeanBreatheCompat.blow(p,e,target,1,8):HadeanBreatheCompat.blow(p,e,target,-7,5);
                    if(!hit)continue;
                    HadeanBreatheCompat.still(target);
                    landed=true;
                    HadeanBreatheCompat.crit(p,target);
                    if(heavy){
                        HadeanBreatheCompat.burn(target,100);
                        p.m_284548_().m_8767_(ParticleTypes.f_123744_,target.m_20185_(),target.m_20186_()+target.m_20206_()/2,target.m_20189_(),8,0,0,0,0.25);
                    }
                }
                if(landed)MorphTools.sound(p,SoundEvents.f_12313_,1,1);
                MorphTools.sound(p,SoundEvents.f_12520_,1,0.75F);
                // The lunge happens only if the nearest foe within 8 is at least 2 away. This
                // closes distance without pushing into a foe already in reach, and there is no
                // lunge when nothing is within 8.
                LivingEntity hunted=HadeanBreatheCompat.nearest(p,8);
                if(hunted!=null&&hunted.m_20270_(p)>=2)HadeanBreatheCompat.lunge(p,0.5);
                if(heavy){
                    Vec3 center=VecUtil.offsetForward(p.m_20182_(),0,p.m_146908_(),1);
                    // The heavy swipe tilts blocks under a point 1 ahead of the caster, not under
                    // the caster itself.
                    EntityUtil.spawnTiltingBlocks(p.m_284548_(),BlockPos.m_274446_(center).m_7495_(),1,25,30);
                    HadeanBreatheCompat.shake(p,3,5);
                }
            }
        },null);
    }

    // ---------------- Ranged ----------------

    private static int skulls(ServerPlayer caster,LivingEntity mob){
        // Fires three volleys on ticks 15, 17 and 19, each with three FlamesoulSkullEntity (nine
        // in all) from 2 blocks above the caster's position. Length 36, second start argument 120.
        return HadeanBreatheCompat.start(caster,SKULLS,36,120,(p,e,t)->{
            if(t!=15&&t!=17&&t!=19)return;
            ServerLevel level=p.m_284548_();
            Vec3 look=p.m_20154_();
            Vec3 top=p.m_20182_().m_82520_(0,2,0);
            for(int i=0;i<3;i++){
                // Rotates the look vector about the vertical axis by -25°, 0° and +25° for i = 0,
                // 1 and 2, giving a fan centred on the aim.
                Vec3 direction=look.m_82524_((float)Math.toRadians(25*(i-1)));
                FlamesoulSkullEntity skull=new FlamesoulSkullEntity(e,level,false);
                skull.m_6034_(top.f_82479_,top.f_82480_,top.f_82481_);
                skull.m_6686_(direction.f_82479_,direction.f_82480_,direction.f_82481_,1,0);
                // The spawn runs inside MorphTools.asShooter with both the player and the
                // creature.
                MorphTools.asShooter(p,e,()->level.m_7967_(skull));
            }
            // The sphere burst of 512 flamesoul particles only marks the first volley.
            if(t==15)ParticleUtil.sendSphereParticles(level,(ParticleOptions)ModParticle.FLAMESOUL.get(),p.m_20185_(),p.m_20186_()+p.m_20206_()/2,p.m_20189_(),0,512,0.5);
            MorphTools.sound(p,SoundEvents.f_12558_,1,1);
        },null);
    }

    private static int shoot(ServerPlayer caster,LivingEntity mob){
        // A charge-up sound plays at tick 1, orb particles run from tick 17 to 42, and then one
        // fireball is fired on every tick from 47 to 64 (18 shots). Length 76, second start
        // argument 120.
        return HadeanBreatheCompat.start(caster,SHOOT,76,120,(p,e,t)->{
            if(t==1)MorphTools.sound(p,SoundEvents.f_215772_,1,1);
            if(t>=17&&t<43){
                var random=p.m_284548_().m_213780_();
                double eye=p.m_20206_()/2d;
                Vec3 motion=p.m_20184_();
                // Each orb particle starts at a random point within ±1 of the caster's mid-height.
                // Its last three coordinates are the caster's position shifted by its current
                // motion.
                HadeanBreatheCompat.particle(p, new OrbLightningParticle.OrbData(255,0,0),p.m_20185_()+random.m_188500_()*2-1,p.m_20186_()+random.m_188500_()*2-1+eye,p.m_20189_()+random.m_188500_()*2-1,p.m_20185_()+motion.f_82479_,p.m_20186_()+motion.f_82480_+eye,p.m_20189_()+motion.f_82481_,1);
            }
            if(t<47||t>64)return;
            // Ticks 47, 55 and 64 fire EmpoweredHadeanFireballEntity at speed 1.5 with half the
            // spread. The other 15 ticks fire HadeanFireballEntity at speed 1.
            boolean charged=t==47||t==55||t==64;
            ServerLevel level=p.m_284548_();
            Vec3 hand=p.m_20182_().m_82520_(0,p.m_20206_()*0.75,0).m_82549_(HadeanBreatheCompat.forward(p).m_82490_(0.25));
            double spread=charged?0.5:1.0;
            var random=p.m_217043_();
            // Each axis of the look vector is shifted by a uniform value in [-0.15, 0.15) times
            // spread, and the result is normalized. Charged shots stay within ±0.075 per axis
            // before normalizing.
            Vec3 direction=p.m_20154_().m_82520_((random.m_188500_()*0.3-0.15)*spread,(random.m_188500_()*0.3-0.15)*spread,(random.m_188500_()*0.3-0.15)*spread).m_82541_();
            ThrowableProjectile shot=charged?new EmpoweredHadeanFireballEntity(e,level,false):new HadeanFireballEntity(e,level,false);
            shot.m_6034_(hand.f_82479_,hand.f_82480_,hand.f_82481_);
            shot.m_6686_(direction.f_82479_,direction.f_82480_,direction.f_82481_,charged?1.5f:1,0);
            MorphTools.asShooter(p,e,()->level.m_7967_(shot));
            MorphTools.sound(p,SoundEvents.f_11705_,1,1);
        },null);
    }

    // ---------------- Mobility ----------------

    /** Leaps in an arc onto the target's position and slams down on landing. */
    private static int jump(ServerPlayer caster){
        // The target within 16 is chosen once when the move is cast. With none, the move does not
        // start and 0 is returned.
        LivingEntity target=HadeanBreatheCompat.target(caster,16);
        if(target==null)return 0;
        // Take-off point and landing point, captured when the leap starts.
        Vec3[] from=new Vec3[2];
        // Timeline: take-off at tick 10, an arc over ticks 10 to 17, a landing slam at tick 20.
        // Length 51, second start argument 60.
        return HadeanBreatheCompat.start(caster,JUMP,51,60,(p,e,t)->{
            if(t==10){
                from[0]=p.m_20182_();
                from[1]=target.m_20182_();
                EntityUtil.spawnTiltingBlocks(p.m_284548_(),p.m_20183_().m_7495_(),1,25,30);
                MorphTools.sound(p,ModSoundEvent.SWING.get(),2,0.6F);
                HadeanBreatheCompat.particle(p, new HorizontalRippleParticleOptions(4,10),p.m_20185_(),p.m_20186_()+0.5,p.m_20189_(),0,0,0,0);
            }
            // The null check means the arc runs only after tick 10 has stored both endpoints. The
            // landing point is the target's position at take-off, so a target that moves
            // afterwards is not followed.
            if(t>=10&&t<18&&from[0]!=null){
                // Progress goes 0, 0.125, … 0.875 across the eight ticks and never reaches 1
                // inside the window.
                double progress=(t-10)/8d;
                Vec3 point=from[0].m_82549_(from[1].m_82546_(from[0]).m_82490_(progress));
                // The parabola 18·p·(1−p) peaks at 4.5 when p = 0.5. At p = 0.125 it is about
                // 1.97.
                double lift=18*progress*(1-progress);
                // Each tick, the move is the gap from the caster's current position to the arc
                // point plus the lift, scaled by 1.5. This corrects drift instead of adding a
                // fixed velocity.
                HadeanBreatheCompat.move(p,point.m_82546_(p.m_20182_()).m_82520_(0,lift,0).m_82490_(1.5));
            }
            if(t==20){
                // Motion is zeroed before the slam, so the caster does not slide past the landing
                // point.
                HadeanBreatheCompat.move(p,Vec3.f_82478_);
                for(LivingEntity near:HadeanBreatheCompat.foesIn(p,p.m_20191_().m_82377_(2,0,2))) {
                    // Each foe within 2 horizontally that hurt accepts for 10 heals the caster by
                    // 4 and is given motion (0, 1, 0).
                    if (MorphTools.hurt(p,near,10)) {
                        p.m_5634_(4);
                        near.m_20334_(0,1,0);
                        near.f_19864_=true;
                    }
                }
                EntityUtil.spawnTiltingBlocks(p.m_284548_(),p.m_20183_().m_7495_(),3,25,30);
                HadeanBreatheCompat.particle(p, new HorizontalRippleParticleOptions(8,15),p.m_20185_(),p.m_20186_()+0.5,p.m_20189_(),0,0,0,0);
                MorphTools.sound(p,SoundEvents.f_12513_,1,1);
                HadeanBreatheCompat.shake(p,4,10);
            }
        },null);
    }

    /**
     * move is passed through so the same routine can start under another move name with its own
     * length. Only SPRINT_TWO adds sprintSwing on top of the shared steps.
     */
    static int sprint(ServerPlayer caster,String move,int duration){
        // The target within 16 is fixed at cast time and passed to every sprintStep. With none,
        // the move does not start and 0 is returned. The second start argument is 0.
        LivingEntity target=HadeanBreatheCompat.target(caster,16);
        if(target==null)return 0;
        return HadeanBreatheCompat.start(caster,move,duration,0,(p,e,t)->{
            sprintStep(p,target,t);
            if(move.equals(SPRINT_TWO)) sprintSwing(p,e,t);
        },null);
    }

    /**
     * Shared sprint timeline: gathering particles below tick 40, a dash at tick 47, then a contact
     * hit window from tick 47 to 51.
     */
    private static void sprintStep(ServerPlayer p,LivingEntity target,int t){
        if(t<40)HadeanBreatheCompat.gather(p,ParticleTypes.f_123744_,2,6,0.05);
        // The dash happens only if target.m_6084_() holds at tick 47. The hit window below still
        // runs when it does not, so the caster damages whatever is near it at that point.
        if(t==47&&target.m_6084_()){
            MorphTools.sound(p,SoundEvents.f_12601_,1,Mth.m_216267_(p.m_217043_(),0.5F,0.75F));
            // Horizontal step of 0.4 times the current distance toward the target. Example: 10
            // blocks away gives a move of 4 along X/Z, with Y zeroed on the next line.
            Vec3 dir=target.m_20182_().m_82546_(p.m_20182_()).m_82541_().m_82490_(p.m_20270_(target)/2d).m_82490_(0.8);
            HadeanBreatheCompat.move(p,new Vec3(dir.f_82479_,0,dir.f_82481_));
            HadeanBreatheCompat.shake(p,4,10);
        }
        if(t<47||t>=52)return;
        // The box grows by 1 on every axis. Each foe that hurt accepts for 24 heals the caster by
        // 8 and gets hadean fire, vertigo and burning.
        for(LivingEntity near:HadeanBreatheCompat.foesIn(p,p.m_20191_().m_82400_(1))) {
            if (MorphTools.hurt(p,near,24)) {
                p.m_5634_(8);
                HadeanBreatheCompat.hadeanFire(near,80);
                HadeanBreatheCompat.vertigo(near,100);
                HadeanBreatheCompat.burn(near,60);
                HadeanBreatheCompat.crit(p,near);
            }
        }
        // breakAround and the ripple run on each of the five window ticks, whether or not anything
        // was hit.
        HadeanBreatheCompat.breakAround(p);
        HadeanBreatheCompat.particle(p, new VerticalRippleParticleOptions(0,-p.m_146908_(),0,1,10),p.m_20185_(),p.m_20186_()+p.m_20206_()*0.5,p.m_20189_(),0,0,0,0);
    }

    // ==================================================================================================
    //  斩 —— 前方横扫，命中者眩晕、燃烧并定身
    // ==================================================================================================
    private static int slash(ServerPlayer player) {
        // The swipe particle appears at tick 22. At tick 25 every foe within 3 on X/Z is checked,
        // with no facing cone, unlike sweep. Length 51, second start argument 140.
        return HadeanBreatheCompat.start(player, SLASH, 51, 140, (caster, creature, age) -> {
            // Recomputed every tick from the current facing, so the particle and the tick-25
            // ripple follow the caster's latest rotation.
            Vec3 particleRel = VecUtil.offsetForward(new Vec3(0, caster.m_20206_() / 2, 0), 0, caster.m_146908_(), 1.0);
            Vec3 particlePos = caster.m_20182_().m_82549_(particleRel);
            if (age == 22) {
                HadeanBreatheCompat.particle(caster, new SweepParticleOptions(
                        90 - caster.m_146908_(), 0, 90, particleRel.f_82479_, particleRel.f_82480_, particleRel.f_82481_,
                        caster.m_19879_()), particlePos.f_82479_, particlePos.f_82480_, particlePos.f_82481_, 0, 0, 0, 0.0D);
            }
            if (age == 25) {
                for (LivingEntity foe : HadeanBreatheCompat.foesIn(caster, caster.m_20191_().m_82377_(3.0, 0, 3.0))) {
                    // Vertigo, burn, still and crit apply only to foes for which blow(7, 8)
                    // returns true.
                    if (HadeanBreatheCompat.blow(caster, creature, foe, 7.0F, 8.0F)) {
                        HadeanBreatheCompat.vertigo(foe, 60);
                        HadeanBreatheCompat.burn(foe, 100);
                        HadeanBreatheCompat.still(foe);
                        HadeanBreatheCompat.crit(caster, foe);
                    }
                }
                // Falling blocks and the ripple come from the caster's position and play whether
                // or not any foe was hit.
                EntityUtil.spawnFallingBlocks(caster.m_9236_(), caster,
                        caster.m_20183_().m_7495_(), 3, 0.5, 1.0F);
                HadeanBreatheCompat.particle(caster, new HorizontalRippleParticleOptions(
                        8.0F, 10), particlePos.f_82479_, caster.m_20186_(), particlePos.f_82481_, 0.0, 0.0, 0.0, 0.0D);
                MorphTools.sound(caster, SoundEvents.f_12313_, 1.0F, 1.0F);
                MorphTools.sound(caster, SoundEvents.f_12520_, 1.0F, 0.75F);
                MorphTools.sound(caster, SoundEvents.f_12513_, 1.0F, 1.0F);
                HadeanBreatheCompat.shake(caster, 6.5F, 15);
            }
        }, null);
    }

    // ==================================================================================================
    //  二闪 —— 朝目标逼近，前方扇形内两次横扫
    // ==================================================================================================
    private static int doubleSweep(ServerPlayer player) {
        // The target within 2.5 may be null. Unlike jump and charge, the move still starts without
        // one and then just swings in place. Length 41, second start argument 20.
        @Nullable LivingEntity target = HadeanBreatheCompat.target(player, 2.5);
        return HadeanBreatheCompat.start(player, DOUBLE_SWEEP, 41, 20, (caster, creature, age) -> {
            // Steps forward 0.3 per tick from tick 8 to 24, only while the cast-time target is
            // alive and at least 1 block away, so the caster stops short of it.
            if (target != null && target.m_6084_() && caster.m_20270_(target) >= 1 && age >= 8 && age < 25) {
                HadeanBreatheCompat.move(caster, HadeanBreatheCompat.forward(caster).m_82490_(0.3));
            }
            if (age == 9 || age == 19) {                // age 9 与 19：两次横扫的命中判定
                Vec3 facing = HadeanBreatheCompat.forward(caster);
                boolean hit = false;
                for (LivingEntity foe : HadeanBreatheCompat.foesIn(caster, caster.m_20191_().m_82377_(3.0, 0, 3.0))) {
                    Vec3 offset = new Vec3(foe.m_20185_() - caster.m_20185_(), 0, foe.m_20189_() - caster.m_20189_());
                    // Same horizontal cone test as sweep's light swipe: squared distance against
                    // the squared 2.75 range, skip zero offsets, and require a dot product of at
                    // least cos 60° = 0.5.
                    if (offset.m_82556_() > Mth.m_144952_(2.75) || offset.m_82556_() < 1.0E-6
                            || facing.m_82526_(offset.m_82541_()) < Math.cos(Math.toRadians(60))) continue;
                    foe.f_19802_ = 0;
                    // A landed blow(-8, 5) sets still and crit and marks the swing as a hit, which
                    // adds the hit sound to the swing sound below.
                    if (HadeanBreatheCompat.blow(caster, creature, foe, -8.0F, 5.0F)) {
                        HadeanBreatheCompat.still(foe);
                        HadeanBreatheCompat.crit(caster, foe);
                        hit = true;
                    }
                }
                if (hit) MorphTools.sound(caster, SoundEvents.f_12313_, 1.0F, 1.0F);
                MorphTools.sound(caster, SoundEvents.f_12520_, 1.0F, 0.75F);
            }
            if (age == 6 || age == 16) {                                     // 两次横扫的粒子
                Vec3 offset = VecUtil.offsetForward(new Vec3(0, caster.m_20206_() / 2, 0), 0, caster.m_146908_(), 1.0);
                Vec3 particle = caster.m_20182_().m_82549_(offset);
                HadeanBreatheCompat.particle(caster, new SweepParticleOptions(
                        90, caster.m_146908_(), -175, offset.f_82479_, offset.f_82480_, offset.f_82481_,
                        caster.m_19879_()), particle.f_82479_, particle.f_82480_, particle.f_82481_, 0.0, 0.0, 0.0, 0.0D);
            }
        }, null);
    }

    // ==================================================================================================
    //  冲 —— 跃至目标上空悬停，砸落后持续召出尖刺
    // ==================================================================================================
    private static int charge(ServerPlayer player) {
        // Needs a target within 24 at cast time, otherwise returns 0. Length 131, second start
        // argument 300. The end action calls release, so the hold set during the hover is undone
        // however the move ends.
        @Nullable LivingEntity target = HadeanBreatheCompat.target(player, 24.0);
        if (target == null) return 0;
        // Holds the hover position. It is filled on the first tick of the hover window and reused
        // for the rest.
        Vec3[] held = new Vec3[1];
        return HadeanBreatheCompat.start(player, CHARGE, 131, 300, (caster, creature, age) -> {
            // Re-evaluated every tick. Once the target is no longer m_6084_(), the teleports are
            // skipped and the spikes fall back to the caster's own position.
            @Nullable LivingEntity aim = target.m_6084_() ? target : null;
            if (age == 10) {
                HadeanBreatheCompat.shake(caster, 2.5F, 10);
                MorphTools.sound(caster, SoundEvents.f_11852_, 1.0F, 1.0F);
            }
            if (age == 15 && aim != null) {
                // Moves the caster over the target's X/Z, 12 above the caster's own current Y
                // rather than the target's.
                HadeanBreatheCompat.teleport(caster, aim.m_20185_(),
                        caster.m_20186_() + 12.0, aim.m_20189_());
            }
            if (age == 20 || age == 25) {
                MorphTools.sound(caster, SoundEvents.f_11852_, 1.0F, 1.0F);
            }
            if (age >= 15 && age < 30) {
                // Captured on the first hover tick, which is tick 15 right after the teleport, so
                // hold pins the caster at the raised point until tick 29. If the target was gone
                // at tick 15, the caster is held where it stands.
                if (held[0] == null) held[0] = caster.m_20182_();
                HadeanBreatheCompat.hold(caster, held[0]);
            }
            if (age == 30) {
                HadeanBreatheCompat.release(caster);
                // The drop keeps the caster's X/Z and takes only the target's Y.
                if (aim != null) HadeanBreatheCompat.teleport(caster, caster.m_20185_(),
                        aim.m_20186_(), caster.m_20189_());
                MorphTools.sound(caster, SoundEvents.f_11852_, 1.0F, 1.0F);
            }
            if (age == 35) {
                MorphTools.sound(caster, SoundEvents.f_12513_, 1.0F, 1.0F);
                HadeanBreatheCompat.shake(caster, 6.5F,15);
                HadeanBreatheCompat.particle(caster, new HorizontalRippleParticleOptions(
                        8.0F, 10), caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), 0, 0, 0, 0.0D);
                for (LivingEntity foe : HadeanBreatheCompat.foesIn(caster, caster.m_20191_().m_82377_(2.5, 0, 2.5))) {
                    // Damage is 30 plus 10% of foe.m_21233_(). Example: a value of 200 gives 50.
                    // Knockback and vertigo apply only when hurt accepts.
                    if (MorphTools.hurt(caster, foe, 30.0F + foe.m_21233_() * 0.1F)) {
                        HadeanBreatheCompat.knockAway(caster, foe, 1.5);
                        HadeanBreatheCompat.vertigo(foe, 60);
                    }
                }
            }
            if (age == 40) MorphTools.sound(caster, SoundEvents.f_11880_, 1.0F, 0.5F);
            // 尖刺从 40 开始持续生成。
            if (age >= 40 && age < 115) {
                ServerLevel level = caster.m_284548_();
                // Over ticks 40 to 110 this places 15 spikes on the aim point (every 5 ticks) and
                // 8 at random spots within ±8 on X/Z (every 10 ticks). The caster also heals 1 on
                // each of the 15 multiples of 5.
                if (age % 5 == 0) {
                    EmberSpikeEntity spike = new EmberSpikeEntity(level, caster);
                    spike.m_146884_(aim != null ? aim.m_20182_() : caster.m_20182_());
                    level.m_7967_(spike);
                }
                if (age % 10 == 0) {
                    EmberSpikeEntity spike = new EmberSpikeEntity(level, caster);
                    spike.m_146884_(caster.m_20182_().m_82520_(
                            Mth.m_216263_(caster.m_217043_(), -8, 8), 0,
                            Mth.m_216263_(caster.m_217043_(), -8, 8)));
                    level.m_7967_(spike);
                }
                if (age % 5 == 0) caster.m_5634_(1.0F);

                HadeanBreatheCompat.gather(caster, new TrailParticleOptions(
                        135, 18, 34, 10, 0.25F), 1, 6.0, 0.1);
            }
        }, () -> HadeanBreatheCompat.release(player));
    }

    /** 冲刺中的挥砍：71 放出横扫粒子，74 判定前方窄扇形内的命中。 */
    static void sprintSwing(ServerPlayer caster, LivingEntity creature, int age) {
        // Runs only through sprint when the move is SPRINT_TWO, so it acts on ticks of that
        // 96-tick run that SPRINT's shorter one does not cover.
        if (age == 71) {
            Vec3 offset = VecUtil.offsetForward(new Vec3(0, caster.m_20206_() * 0.5, 0), 0, caster.m_146908_(), 1.0);
            Vec3 particle = caster.m_20182_().m_82549_(offset);
            HadeanBreatheCompat.particle(caster, new SweepParticleOptions(
                    90 - caster.m_146908_(), 0, 90, offset.f_82479_, offset.f_82480_, offset.f_82481_,
                    caster.m_19879_()), particle.f_82479_, particle.f_82480_, particle.f_82481_, 0.0, 0.0, 0.0, 0.0D);
        }
        if (age == 74) {
            Vec3 facing = HadeanBreatheCompat.forward(caster);
            boolean hit = false;
            for (LivingEntity foe : HadeanBreatheCompat.foesIn(caster, caster.m_20191_().m_82377_(3.0, 0, 3.0))) {
                Vec3 offset = new Vec3(foe.m_20185_() - caster.m_20185_(), 0, foe.m_20189_() - caster.m_20189_());
                // Same cone test as sweep's heavy swipe: 3.25 range and a 15° half-angle (cos ≈
                // 0.966), measured on X/Z from the current facing.
                if (offset.m_82556_() > Mth.m_144952_(3.25) || offset.m_82556_() < 1.0E-6
                        || facing.m_82526_(offset.m_82541_()) < Math.cos(Math.toRadians(15))) continue;
                foe.f_19802_ = 0;
                if (HadeanBreatheCompat.blow(caster, creature, foe, -3.0F, 6.0F)) {
                    HadeanBreatheCompat.burn(foe, 80);
                    HadeanBreatheCompat.crit(caster, foe);
                    // With count 8 and zero offsets, the flame burst is centred on each burned
                    // foe's mid-height.
                    caster.m_284548_().m_8767_(ParticleTypes.f_123744_,
                            foe.m_20185_(), foe.m_20186_() + foe.m_20206_() / 2.0, foe.m_20189_(),
                            8, 0, 0, 0, 0.25D);
                    hit = true;
                }
            }
            if (hit) MorphTools.sound(caster, SoundEvents.f_12313_, 1.0F, 1.0F);
            MorphTools.sound(caster, SoundEvents.f_12520_, 1.0F, 0.75F);
            HadeanBreatheCompat.shake(caster, 2.0F,5);
        }
    }

    // ==================================================================================================
    //  唤 —— 升空悬停并召出 Ghast，Ghast 阵亡则招式中断
    // ==================================================================================================
    private static int summon(ServerPlayer player) {
        // Timeline: rise 12 and hover from tick 10, summon a ghast at tick 25, run five charge
        // cycles, then at tick 650 remove the ghast, release and float up until tick 669. Length
        // 721, second start argument 520. The end action releases the player and removes a
        // still-mapped live ghast.
        Vec3[] held = new Vec3[1];
        return HadeanBreatheCompat.start(player, SUMMON, 721, 520, (caster, creature, age) -> {
            ServerLevel level = caster.m_284548_();
            if (age == 10) {
                HadeanBreatheCompat.particle(caster, new HorizontalRippleParticleOptions(
                        8.0F, 10), caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), 0, 0, 0, 0.0D);
                // The position right after this teleport is stored in held and kept by hold from
                // tick 10 to 649.
                HadeanBreatheCompat.teleport(caster, caster.m_20185_(), caster.m_20186_() + 12.0, caster.m_20189_());
                MorphTools.sound(caster, SoundEvents.f_11852_, 1.0F, 1.0F);
                MorphTools.sound(caster, SoundEvents.f_12513_, 1.0F, 1.0F);
                HadeanBreatheCompat.shake(caster, 2.5F, 10);
                held[0] = caster.m_20182_();
            }
            if (age == 20) MorphTools.sound(caster, SoundEvents.f_11852_, 1.0F, 1.0F);
            if (age >= 20 && age < 650) {
                HadeanBreatheCompat.particle(caster, new SpinTrailParticleOptions(
                        79, 28, 40, 40, 0.15F, caster.m_217043_().m_188500_()-0.5, 4.0F),
                        caster.m_20185_(), caster.m_20186_() + caster.m_20206_()/2.0, caster.m_20189_(),
                        (caster.m_217043_().m_188500_()-0.5)*2.0,
                        (caster.m_217043_().m_188500_()-0.5),
                        (caster.m_217043_().m_188500_()-0.5)*2.0, 1.0D);
                // Every living entity other than the caster inside a column 1 wide and 16 tall
                // around it gets knockback 2, using the offset from that entity to the caster on
                // X/Z.
                for (LivingEntity near : level.m_6443_(LivingEntity.class,
                        caster.m_20191_().m_82377_(1.0, 16, 1.0), e -> e != caster)) {
                    EntityUtil.knockback(near, 2.0,
                            caster.m_20185_() - near.m_20185_(), caster.m_20189_() - near.m_20189_());
                    near.f_19864_ = true;
                }
            }
            if (age == 25) {                         // 召出 Ghast
                HadeanGhastEntity ghast = new HadeanGhastEntity(level, caster, false);
                // Spawns 8 above the hovering caster. It is enlisted with MorphTools and recorded
                // in GHASTS so later ticks and ghastOf can find it.
                ghast.m_146884_(caster.m_20182_().m_82520_(0, 8, 0));
                level.m_7967_(ghast);
                MorphTools.enlist(caster, ghast);
                GHASTS.put(caster, ghast);
            }
            // Looked up every tick. It is null before tick 25 and after any of the removals, which
            // skips every ghast step below.
            HadeanGhastEntity ghast = GHASTS.get(caster);
            if (ghast != null) {
                // A dead ghast during ticks 25 to 649 calls broken, which unmaps it. The return
                // skips the rest of this tick, including hold.
                if (age >= 25 && age < 650 && !ghast.m_6084_()) {   // Ghast 阵亡则招式中断
                    broken(caster);
                    return;
                }
                // With a count of 0, sendParticles uses the three offset values as a motion
                // direction scaled by 0.05. Each particle starts at a random point within ±9 and
                // drifts back toward the ghast's middle while it is not charging.
                if (age >= 145 && age < 650 && ghast.m_6084_() && !ghast.isCharging()) {   // Ghast 周围的粒子向内聚拢
                    double x = (ghast.m_217043_().m_188500_()-0.5)*18;
                    double y = (ghast.m_217043_().m_188500_()-0.5)*18;
                    double z = (ghast.m_217043_().m_188500_()-0.5)*18;
                    level.m_8767_(new TrailParticleOptions(224, 68, 60, 20, 0.5F), ghast.m_20185_() + x,
                            ghast.m_20186_() + ghast.m_20206_()/2.0 + y, ghast.m_20189_() + z, 0, -x, -y, -z, 0.05D);
                }
                // Charging turns on at 145, 245, … 545 and off 60 ticks later at 205, … 605,
                // giving five cycles 100 ticks apart.
                if (age == 145 || age == 245 || age ==345 || age ==445 || age ==545) {
                    ghast.setCharging(true);
                }if (age == 205 || age == 305 || age ==405 || age ==505 || age ==605) {
                    ghast.setCharging(false);
                }
                // At ticks 210 to 610 and at 645, the ghast heals 4 and plays a sound.
                if (age == 210 || age == 310 || age ==410 || age ==510 || age == 610 || age == 645) {
                    ghast.m_5634_(4.0F);
                    ghast.m_216990_(SoundEvents.f_215772_);
                }
                // Clearing the map here means later ticks and the end action no longer find the
                // ghast.
                if (age == 650) {    // 招式结束，移除 Ghast
                    ghast.remove();
                    GHASTS.remove(caster);
                }
                // A live ghast with no current target is pointed at MorphTools.foe(caster), if
                // there is one.
                if (ghast.m_6084_() && ghast.m_5448_() == null) {   // Ghast 没有目标时指向玩家的敌人
                    LivingEntity foe = MorphTools.foe(caster);
                    if (foe != null) ghast.m_6710_(foe);
                }
                LivingEntity foe = MorphTools.foe(caster);
                // A Mob returned by MorphTools.foe(caster) whose target is the caster is switched
                // to target the live ghast, using both m_6710_ and m_6703_.
                if (foe instanceof Mob mob && ghast.m_6084_() && mob.m_5448_() == caster) {       // 把盯着玩家的敌人引向 Ghast
                    mob.m_6710_(ghast);
                    mob.m_6703_(ghast);
                }
            }
            if (age >= 10 && age < 650 && held[0] != null) HadeanBreatheCompat.hold(caster, held[0]);
            if (age == 650) HadeanBreatheCompat.release(caster);
            // For 20 ticks after the hover ends, the caster rises 0.2 per tick and heals 1.25 per
            // tick, 25 in total.
            if (age >= 650 && age < 670) {
                HadeanBreatheCompat.move(caster, new Vec3(0, 0.2, 0));
                caster.m_5634_(1.25F);
                HadeanBreatheCompat.gather(caster, new TrailParticleOptions(
                        255, 0, 0, 10, 0.25F), 1, 6.0, 0.1);
            }
        }, () -> {
            HadeanBreatheCompat.release(player);
            HadeanGhastEntity ghast = GHASTS.remove(player);
            if (ghast != null && ghast.m_6084_()) ghast.remove();
        });
    }

    /**
     * Ghast 被击杀：中断招式并强制眩晕，扣除 30 点生命（不足则致死）。
     */
    private static void broken(ServerPlayer caster) {
        // Unmapping first means the end action's lookup, if it runs, finds nothing left to remove.
        GHASTS.remove(caster);
        HadeanBreatheCompat.stop(caster, SUMMON);
        HadeanBreatheCompat.forceVertigo(caster, 100);
        // Example: health 45 is set to 15. Health 30 or less takes the other branch, which deals
        // Float.MAX_VALUE damage.
        float left = caster.m_21223_() - 30.0F;
        if (left > 0) caster.m_21153_(left);
        else caster.m_6469_(caster.m_269291_().m_287172_(), Float.MAX_VALUE);
        MorphTools.sound(caster, SoundEvents.f_12557_, 1.0F, 1.0F);
        for (int i = 0; i < 20; i++) {
            double x = (caster.m_217043_().m_188500_() - 0.5) * 6;
            double y = (caster.m_217043_().m_188500_() - 0.5) * 6;
            double z = (caster.m_217043_().m_188500_() - 0.5) * 6;
            HadeanBreatheCompat.particle(caster, new TrailParticleOptions(
                    255, 0, 0, 20, 0.25F), caster.m_20185_(), caster.m_20186_() + caster.m_20206_()/2.0, caster.m_20189_(), x, y, z, 0.1D);
        }
        HadeanBreatheCompat.look(caster, look -> look ^ 0x8000);
    }

    /** 招式期存活的 Ghast。 */
    static @Nullable HadeanGhastEntity ghastOf(ServerPlayer player) {
        // Null when the player has no summon running or the ghast was already removed.
        return GHASTS.get(player);
    }}
