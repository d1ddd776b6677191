/*
 * Tracks, for every player in the client level, whether the main hand holds the Ruyi Jingu Bang,
 * and when that flips starts a counted equip (24 ticks) or unequip (12 ticks) animation in that
 * player's Track. onClientTick calls tick once per player at the end of each client tick; tick
 * advances or starts the count, then either ends it or plays the sounds and particles due at that
 * age. anim() hands renderers the current direction, time and stack. All state lives in static
 * maps and fields shared across ticks, and is dropped when no level is loaded.
 */
package com.elneren.wukong.client;

import com.elneren.wukong.registry.ModItems;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

import org.joml.Vector3f;
import org.slf4j.Logger;

/**
 * Client-side tracking of the Ruyi Jingu Bang being taken out and put away.
 * Each player in the level gets a track whose age counts through the equip
 * or unequip animation; sounds and particles are played at set ticks.
 */
@Mod.EventBusSubscriber(modid = "wukong", value = Dist.CLIENT)
public final class StaffSwitch {

    /**
     * Ages on the equip clock where effects change; begin also uses NEEDLE_OUT and GROW to decide
     * how a cut-off equip turns into a stow.
     */
    public static final int EQUIP_TICKS = 24;
    public static final int AT_EAR = 5;
    public static final int NEEDLE_OUT = 9;
    public static final int GROW = 14;
    public static final int GROWN = 18;
    /**
     * Length of the stow clock; SHRUNK is where a stow starts when it interrupts an equip between
     * NEEDLE_OUT and GROW.
     */
    public static final int UNEQUIP_TICKS = 12;
    public static final int SHRUNK = 4;
    public static final int TUCKED = 9;

    private static final Logger LOG = LogUtils.getLogger();
    /**
     * Dust colour (1.0, 0.8, 0.3) at size 0.6, mixed with other particles around the staff.
     */
    private static final DustParticleOptions GOLD_DUST = new DustParticleOptions(
            new Vector3f(1.0F, 0.8F, 0.3F), 0.6F);

    /** Animation state per player; weak keys so players leaving are dropped. */
    private static final Map<Player, Track> TRACKS = new WeakHashMap<>();

    /** Snapshot of a running animation: direction, clamped time and the staff stack. */
    public record Anim(boolean equip, float time, ItemStack staff) {}

    /**
     * A new Track starts at rest, so a player first seen already holding the staff plays no equip.
     */
    private static final class Track {
        boolean holding;
        ItemStack staff; // latest held stack; frozen copy while stowing
        boolean equip;   // direction of the animation `age` is counting
        int age = -1;    // -1 = at rest

        Track(boolean holding, ItemStack staff) {
            this.holding = holding;
            this.staff = staff;
        }
    }

    @Nullable
    public static Anim anim(Player player, float partialTick) {
        Track track = TRACKS.get(player);
        // Null means no animation is running, either because the player has never been ticked or
        // because its track is at rest.
        if (track == null || track.age < 0) return null;
        // The clamp keeps time within the current clock's length; for example, unequip age 11 plus
        // 0.5 partial gives 11.5, which is under 12.
        float length = track.equip ? EQUIP_TICKS : UNEQUIP_TICKS;
        return new Anim(track.equip, Math.min(track.age + partialTick, length),
                track.staff);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // The tick event fires in two phases; acting only on END advances each track once per
        // tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Without a level, every track is discarded, so nothing carries over into the next world.
        if (mc.f_91073_ == null) {
            TRACKS.clear();
            return;
        }
        // While this check holds, tracks neither advance nor play effects, and they resume from
        // the same age afterwards.
        if (mc.m_91104_()) return;
        for (AbstractClientPlayer player : mc.f_91073_.m_6907_()) {
            tick(mc, player);
        }
    }

    private static void tick(Minecraft mc, AbstractClientPlayer player) {
        ItemStack main = player.m_21205_();
        boolean holding = main.m_150930_(ModItems.RUYI_JINGU_BANG.get());
        Track track = TRACKS.get(player);
        // The first sighting only records the state, so later ticks compare against it rather than
        // against nothing.
        if (track == null) {
            TRACKS.put(player, new Track(holding, holding ? main : ItemStack.f_41583_));
            return;
        }
        // A tick that starts an animation does not also increment it, so effects for age 0 (or
        // SHRUNK) run on that same tick.
        if (holding != track.holding) {
            track.holding = holding;
            begin(track, holding, main);
        } else if (track.age >= 0) {
            track.age++;
        }
        if (holding) track.staff = main; // the latest stack leads into a stow
        if (track.age < 0) return;
        // The length is checked before effects, so the final age (24 or 12) ends the track without
        // playing anything.
        if (track.age >= (track.equip ? EQUIP_TICKS : UNEQUIP_TICKS)) {
            end(mc, player, track, true);
        } else if (player.f_20911_ || player.m_6117_()) {
            // Swinging or using an item cancels the animation.
            end(mc, player, track, false);
        } else {
            effects(mc, player, track);
        }
    }

    /** Starts the equip or unequip animation when the held state changes. */
    private static void begin(Track track, boolean equip, ItemStack main) {
        // An equip always restarts at age 0, even if a stow was still running.
        if (equip) {
            track.staff = main;
            track.equip = true;
            track.age = 0;
            return;
        }
        // An equip dropped before the needle is out just stops; one dropped
        // before the growth starts skips the first unequip ticks.
        boolean riding = track.age >= 0 && track.equip;
        // Example: an equip dropped at age 7 goes straight to rest; one dropped at 11 stows from
        // age 4; one dropped at 15 stows from 0.
        if (riding && track.age < NEEDLE_OUT) {
            track.age = -1;
            return;
        }
        track.staff = track.staff.m_41777_(); // the caller owns its stack
        track.equip = false;
        track.age = riding && track.age < GROW ? SHRUNK : 0;
    }

    private static void end(Minecraft mc, Player player, Track track, boolean completed) {
        // The direction is read before age is reset, because end leaves the track at rest.
        boolean putAway = !track.equip;
        track.age = -1;
        // Only a completed stow by the local player resets the first-person hand heights; a
        // cancelled one leaves them alone.
        if (completed && putAway && player == mc.f_91074_) {
            lowerMainHand(mc.m_91290_().m_234586_());
        }
    }

    private static void effects(Minecraft mc, Player player, Track track) {
        int age = track.age;
        RandomSource random = player.m_217043_();
        // Particles are skipped for the camera player in first person; sounds stay.
        boolean firstPerson = player == mc.m_91288_()
                && mc.f_91066_.m_92176_().m_90612_();
        if (track.equip) {
            // Equip sound schedule: one at age 6, three together at GROW (14), one at GROWN (18).
            if (age == 6) {
                sound(player, SoundEvents.f_144243_, 1.0F, 1.7F);
            }
            if (age == GROW) {
                sound(player, SoundEvents.f_12516_, 1.0F, 0.85F);
            }
            if (age == GROW) {
                sound(player, SoundEvents.f_11705_, 0.35F, 1.5F);
            }
            if (age == GROW) {
                sound(player, SoundEvents.f_276532_, 1.0F, 1.3F);
            }
            if (age == GROWN) {
                sound(player, SoundEvents.f_11679_, 0.9F, 0.8F);
            }
            if (firstPerson) return;
            // Sparks fire at ages 6, 9 and 12: at the ear spot for 6, and at the out spot for 9
            // and 12.
            if (age > AT_EAR && age < GROW && age % 3 == 0) {
                spark(player, ParticleTypes.f_175828_,
                        hand(player, age < NEEDLE_OUT ? Spot.EAR : Spot.OUT), 0.04);
            }
            if (age == GROW) {
                // With i % 4 == 0, indices 0, 4, 8 and 12 give four sparks of the first type, and
                // the other twelve are gold dust scattered along the staff.
                for (int i = 0; i < 16; i++) {
                    spark(player, i % 4 == 0 ? ParticleTypes.f_175828_ : GOLD_DUST,
                            alongStaff(player, random.m_188500_()), 0.10);
                }
                for (int i = 0; i < 4; i++) {
                    spark(player, ParticleTypes.f_175834_,
                            alongStaff(player, random.m_188500_()), 0.03);
                }
            }
            // After the burst, one gold dust appears every even age (16, 18, 20, 22) until the
            // equip ends at 24.
            if (age > GROW && age % 2 == 0) {
                spark(player, GOLD_DUST, alongStaff(player, random.m_188500_()), 0.03);
            }
        } else {
            if (age == 0) {
                sound(player, SoundEvents.f_12516_, 0.8F, 1.5F);
            }
            if (age == NEEDLE_OUT) {
                sound(player, SoundEvents.f_144243_, 1.0F, 2.0F);
            }
            if (firstPerson) return;
            // The stow opens with ten particles along the staff; indices 0 and 5 are the first
            // type and eight are gold dust.
            if (age == 0) {
                for (int i = 0; i < 10; i++) {
                    spark(player, i % 5 == 0 ? ParticleTypes.f_175828_ : GOLD_DUST,
                            alongStaff(player, random.m_188500_()), 0.06);
                }
            }
            // This plays the equip sparks in reverse: age 6 at the out spot, age 9 back at the
            // ear.
            if (age > 4 && age <= NEEDLE_OUT && age % 3 == 0) {
                spark(player, ParticleTypes.f_175828_,
                        hand(player, age < NEEDLE_OUT ? Spot.OUT : Spot.EAR), 0.04);
            }
        }
    }

    private enum Spot { EAR, OUT }

    /**
     * The EAR spot is 0.4 to the main-arm side of the eye and 0.25 above it; OUT is 0.55 sideways,
     * 0.35 forward and 0.1 below.
     */
    private static Vec3 hand(Player player, Spot spot) {
        Vec3 right = right(player);
        Vec3 forward = Vec3.m_82498_(0, player.f_20883_);
        Vec3 eye = player.m_146892_();
        return spot == Spot.EAR
                ? eye.m_82549_(right.m_82490_(0.4)).m_82520_(0, 0.25, 0)
                : eye.m_82549_(right.m_82490_(0.55))
                .m_82549_(forward.m_82490_(0.35)).m_82520_(0, -0.1, 0);
    }

    /** A point along the held staff's line, from {@code t} = 0 (lower end) to 1 (upper end). */
    private static Vec3 alongStaff(Player player, double t) {
        Vec3 forward = Vec3.m_82498_(0, player.f_20883_);
        // The staff's reference point sits 0.38 to the side and 0.3 forward, raised by 0.45 of
        // m_20206_().
        Vec3 lowHand = player.m_20182_().m_82549_(right(player).m_82490_(0.38))
                .m_82549_(forward.m_82490_(0.3)).m_82520_(0, player.m_20206_() * 0.45, 0);
        Vec3 axis = forward.m_82490_(0.6).m_82520_(0, 0.8, 0);
        // The factor runs from -0.9 at t = 0 to 1.3 at t = 1; for example, t = 0.5 gives 0.2 of
        // axis, which is 0.12 forward and 0.16 up.
        return lowHand.m_82549_(axis.m_82490_(-0.9 + t * 2.2));
    }

    private static Vec3 right(Player player) {
        // The angle is converted from degrees to radians, and the vector is mirrored when
        // m_5737_() is not RIGHT so it points to the main-arm side.
        float rad = player.f_20883_ * 0.017453292F;
        Vec3 out = new Vec3(-Mth.m_14089_(rad), 0, -Mth.m_14031_(rad));
        return player.m_5737_() == HumanoidArm.RIGHT ? out : out.m_82548_();
    }

    private static void spark(Player player, ParticleOptions particle, Vec3 pos, double speed) {
        RandomSource random = player.m_217043_();
        // Position is jittered by random.m_188583_() times 0.06 on each axis, and velocity is
        // scaled by speed with a constant 0.01 upward drift.
        player.m_9236_().m_7106_(particle,
                pos.f_82479_ + random.m_188583_() * 0.06,
                pos.f_82480_ + random.m_188583_() * 0.06,
                pos.f_82481_ + random.m_188583_() * 0.06,
                random.m_188583_() * speed, random.m_188583_() * speed + 0.01,
                random.m_188583_() * speed);
    }

    private static void sound(Player player, SoundEvent sound, float volume, float pitch) {
        // Sounds are placed at the player's coordinates under the PLAYERS category.
        player.m_9236_().m_7785_(player.m_20185_(), player.m_20188_(), player.m_20189_(),
                sound, SoundSource.PLAYERS, volume, pitch, false);
    }

    /** Hand-height fields of ItemInHandRenderer, looked up once by reflection. */
    @Nullable private static Field mainHandHeight;
    @Nullable private static Field oMainHandHeight;
    private static boolean handFieldsLooked;

    private static void lowerMainHand(ItemInHandRenderer hands) {
        // The flag is set before the lookup, so a failed lookup is logged once and never retried
        // on later stows.
        if (!handFieldsLooked) {
            handFieldsLooked = true;
            try {
                mainHandHeight = ObfuscationReflectionHelper.findField(
                        ItemInHandRenderer.class, "f_109302_");
                oMainHandHeight = ObfuscationReflectionHelper.findField(
                        ItemInHandRenderer.class, "f_109303_");
            } catch (RuntimeException e) {
                LOG.warn("Wukong: can't lower the hand after putting the staff away", e);
            }
        }
        // If either field is missing, the hand is left as the renderer has it.
        if (mainHandHeight == null || oMainHandHeight == null) return;
        try {
            mainHandHeight.setFloat(hands, 0.0F);
            oMainHandHeight.setFloat(hands, 0.0F);
        } catch (IllegalAccessException e) {
            // Clearing one field makes every later call return at the null check above, so the
            // failing write is not repeated.
            mainHandHeight = null;
        }
    }

    private StaffSwitch() {}
}
