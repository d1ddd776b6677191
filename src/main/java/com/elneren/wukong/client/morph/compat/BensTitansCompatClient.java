/*
 * Client-side gestures for three Ben's Titans creatures used as morphs. Each power name maps to a
 * gesture length and to a Citadel animation, which is read by reflection from a public static
 * field on the creature's class, and plain attacks pick a random blow. The atomic breath is the
 * only stateful power. startPower sets its counter to 0, beforeTick counts it up and, past 116,
 * turns firing on and writes the aim point into the creature's synced BEAM_X/Y/Z data, and
 * endPower drops the counter and turns firing off. afterTick reads the same counter to draw the
 * beam as dust particles.
 */
package com.elneren.wukong.client.morph.compat;

import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;
import com.elneren.wukong.morph.compat.BensTitansCompat;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.mcreator.benstitans.DagonzillaEntity;
import net.mcreator.benstitans.DagonzillaEvolvedEntity;
import net.mcreator.benstitans.Titan01Entity;
import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** The client side of the Ben's Titans creature compat - see BensTitansCompat. */
final class BensTitansCompatClient implements CreatureCompatClient
{
    /**
     * Beam particle colors, both at scale 1.6; afterTick uses PINK for DagonzillaEvolvedEntity and
     * BLUE for every other creature.
     */
    private static final DustParticleOptions BLUE = new DustParticleOptions(new Vector3f(0.35F, 0.8F, 1.0F), 1.6F);
    private static final DustParticleOptions PINK = new DustParticleOptions(new Vector3f(1.0F, 0.2F, 0.7F), 1.6F);

    /** Ticks since the atomic breath began, per creature. */
    private final Map<LivingEntity, Integer> breathing = new WeakHashMap<>();
    /** The synced data fields of the beam end, per creature class. */
    private final Map<Class<?>, Field[]> beamFields = new HashMap<>();

    /**
     * Each call builds a fresh instance, so the breath counters and the cached beam fields belong
     * to that instance alone.
     */
    static CreatureCompatClient create()
    {
        return new BensTitansCompatClient();
    }

    @Override
    public boolean knows(LivingEntity creature)
    {
        return creature instanceof DagonzillaEntity || creature instanceof DagonzillaEvolvedEntity
                || (Object) creature instanceof Titan01Entity;
    }

    @Override
    public int powerLength(String power)
    {
        return switch (power)
        {
            // Firing starts once the counter passes 116, so the first 116 ticks of this length are
            // the preparing gesture.
            case "bt_atomic_breath" -> 276;
            case "bt_trample" -> 90;
            case "bt_nuclear_pulse" -> 170;
            case "bt_roar" -> 80;
            case "bt_bite" -> 25;
            case "bt_tail_whip" -> 40;
            default -> 12;
        };
    }

    @Override
    public void startPower(LivingEntity creature, String power, Player player)
    {
        switch (power)
        {
            case "bt_atomic_breath" ->
            {
                play(creature, "ANIMATION_PREPARE_BREATH");
                // Putting 0 here is what starts the counter in beforeTick; a repeated start resets
                // it to 0.
                breathing.put(creature, 0);
            }
            case "bt_trample" -> play(creature, "ANIMATION_TRAMPLE");
            case "bt_nuclear_pulse" -> play(creature, "ANIMATION_NUCLEAR_PULSE");
            case "bt_roar" -> play(creature, "ANIMATION_ROAR_1");
            case "bt_bite" -> play(creature, "ANIMATION_BITE");
            case "bt_tail_whip" -> play(creature,
                    creature.m_217043_().m_188499_() ? "ANIMATION_LEFT_TAIL" : "ANIMATION_RIGHT_TAIL");
            default ->
            {
            }
        }
    }

    @Override
    public void endPower(LivingEntity creature, String power)
    {
        // Removing the entry stops both tick hooks from treating the creature as breathing.
        if (power.equals("bt_atomic_breath"))
        {
            breathing.remove(creature);
            setFiring(creature, false);
        }

        // Every power, the breath included, ends by clearing the animation.
        if (creature instanceof IAnimatedEntity animated)
        {
            animated.setAnimation(IAnimatedEntity.NO_ANIMATION);
        }
    }

    @Override
    public boolean attack(LivingEntity creature)
    {
        // a random scratch or stomp
        var blows = new String[]{"ANIMATION_RIGHT_SCRATCH", "ANIMATION_LEFT_SCRATCH",
                "ANIMATION_RIGHT_STOMP", "ANIMATION_LEFT_STOMP"};
        var animation = blows[creature.m_217043_().m_188503_(blows.length)];

        play(creature, animation);

        return true;
    }

    @Override
    public void beforeTick(LivingEntity creature, Player player)
    {
        // Dagonzilla swims while the player's eyes are in water.
        if (creature instanceof DagonzillaEntity)
        {
            creature.m_20088_().m_135381_(DagonzillaEntity.SWIMMING, player.m_204029_(FluidTags.f_13131_));
        }
        else if (creature instanceof DagonzillaEvolvedEntity)
        {
            creature.m_20088_().m_135381_(DagonzillaEvolvedEntity.SWIMMING, player.m_204029_(FluidTags.f_13131_));
        }

        // A null count means no breath is running, so only the swimming flag is updated this tick.
        var age = breathing.get(creature);

        if (age == null)
        {
            return;
        }

        // The count is raised before the check, so a breath started at 0 fires from its 117th tick
        // on; afterTick later reads this updated value.
        breathing.put(creature, age + 1);

        // Once the breath is prepared, the beam fires at the point the player aims at.
        if (age + 1 > 116)
        {
            setFiring(creature, true);
            aimBeam(creature, BensTitansCompat.beamEnd(player));
        }
    }

    @Override
    public void afterTick(LivingEntity creature, Player player)
    {
        var age = breathing.get(creature);

        // The threshold matches beforeTick, which has already raised the count this tick, so
        // drawing begins on the same tick as firing.
        if (age == null || age <= 116 || player != Minecraft.m_91087_().f_91074_
                || !Minecraft.m_91087_().f_91066_.m_92176_().m_90612_())
        {
            return;
        }

        // In first person the beam is drawn as particles from the mouth to the point the aim hits.
        var from = BensTitansCompat.mouth(player);
        var to = BensTitansCompat.beamEnd(player);
        var way = to.m_82546_(from);
        var length = way.m_82553_();

        // A near-zero length would make the unit step below divide by almost nothing, so no
        // particles are drawn.
        if (length < 0.001)
        {
            return;
        }

        var step = way.m_82490_(1.0 / length);
        var light = creature instanceof DagonzillaEvolvedEntity ? PINK : BLUE;

        // Particles start 4 blocks out and repeat every 1.5 while short of the end: a 10-block
        // beam gets them at 4, 5.5, 7 and 8.5, and a beam shorter than 4 gets none.
        for (double distance = 4.0; distance < length; distance += 1.5)
        {
            var at = from.m_82549_(step.m_82490_(distance));

            player.m_9236_().m_7106_(light, at.f_82479_, at.f_82480_, at.f_82481_, 0, 0, 0);
        }
    }

    /** Plays the creature's animation held in the static field of the given name. */
    private static void play(LivingEntity creature, String animationName)
    {
        if (!(creature instanceof IAnimatedEntity animated))
        {
            return;
        }

        try
        {
            // getField finds public fields, inherited ones included, and get(null) reads the field
            // as a static.
            var animation = (Animation) creature.getClass().getField(animationName).get(null);

            // Clearing first and then setting the tick to 0 starts the new gesture from its first
            // frame.
            animated.setAnimation(IAnimatedEntity.NO_ANIMATION);
            animated.setAnimation(animation);
            animated.setAnimationTick(0);
        }
        catch (ReflectiveOperationException noSuchAnimation)
        {
            throw new IllegalStateException("No " + animationName + " on "
                    + creature.getClass().getSimpleName(), noSuchAnimation);
        }
    }

    private static void setFiring(LivingEntity creature, boolean firing)
    {
        // Only the two Dagonzilla classes get a firing flag here; any other creature is left
        // unchanged.
        if (creature instanceof DagonzillaEntity dagonzilla)
        {
            dagonzilla.setFiring(firing);
        }
        else if (creature instanceof DagonzillaEvolvedEntity evolved)
        {
            evolved.setFiring(firing);
        }
    }

    /** Sets the synced beam end, through the creature's BEAM_X/Y/Z data fields looked up once per class. */
    private void aimBeam(LivingEntity creature, Vec3 end)
    {
        // The lookup runs once per concrete class; if it throws, computeIfAbsent stores nothing,
        // so a later call tries again.
        var fields = beamFields.computeIfAbsent(creature.getClass(), type -> {
            try
            {
                var resolved = new Field[3];
                var names = new String[]{"BEAM_X", "BEAM_Y", "BEAM_Z"};

                for (int index = 0; index < 3; index++)
                {
                    // getDeclaredField sees only fields declared on that exact class, not
                    // inherited ones, and setAccessible lets non-public ones be read.
                    resolved[index] = type.getDeclaredField(names[index]);
                    resolved[index].setAccessible(true);
                }

                return resolved;
            }
            catch (ReflectiveOperationException noSuchFields)
            {
                throw new IllegalStateException(noSuchFields);
            }
        });

        try
        {
            // The fields hold static data accessors, read with get(null); each double coordinate
            // is narrowed to float to match the Float accessors.
            creature.m_20088_().m_135381_((EntityDataAccessor<Float>) fields[0].get(null), (float) end.f_82479_);
            creature.m_20088_().m_135381_((EntityDataAccessor<Float>) fields[1].get(null), (float) end.f_82480_);
            creature.m_20088_().m_135381_((EntityDataAccessor<Float>) fields[2].get(null), (float) end.f_82481_);
        }
        catch (ReflectiveOperationException unreachableField)
        {
            throw new IllegalStateException(unreachableField);
        }
    }
}
