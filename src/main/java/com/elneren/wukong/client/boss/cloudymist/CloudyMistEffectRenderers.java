/*
 * Client-side renderers for the boss's spell entities, each building its effect from CloudyMistArt
 * glow, ray, disc and tongue calls on the one CloudyMistArt.GLOW buffer, with no model. A shared
 * abstract base supplies the texture, the camera and an interpolated entity position. Each render
 * method works from tick count plus partial tick, in vectors relative to the entity's own origin.
 * Where an effect has a fade envelope, the method returns early once that envelope reaches zero.
 * Random details are reseeded from the entity id (for the beam, also the tick), so scattered
 * pieces keep their places from frame to frame instead of jittering.
 */
package com.elneren.wukong.client.boss.cloudymist;

import com.elneren.wukong.boss.cloudymist.CloudyMistBeamEntity;
import com.elneren.wukong.boss.cloudymist.CloudyMistBlastEntity;
import com.elneren.wukong.boss.cloudymist.CloudyMistEntity;
import com.elneren.wukong.boss.cloudymist.CloudyMistFireWaveEntity;
import com.elneren.wukong.boss.cloudymist.CloudyMistFlameEntity;
import com.elneren.wukong.boss.cloudymist.CloudyMistMoteEntity;
import com.elneren.wukong.boss.cloudymist.CloudyMistOrbEntity;
import com.elneren.wukong.boss.cloudymist.CloudyMistSpitEntity;
import com.elneren.wukong.boss.cloudymist.CloudyMistWispEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Effect renderers for the Cloudy Mist's magic attacks. Each effect is built
 * from glows, rays, discs and flame tongues drawn through
 * {@link CloudyMistArt#GLOW}, without an entity model.
 */
public final class CloudyMistEffectRenderers {

  /**
   * Colours are packed 0xRRGGBB with no alpha byte; each draw call below takes opacity as separate
   * float arguments instead.
   */
  private static final int BLUE = 0x7FB6FF;
  private static final int PALE = 0xB8D8FF;
  private static final int WHITE = 0xFFFFFF;
  private static final int SOUL_FOOT = 0xBCD6FF;
  /**
   * SOUL_FOOT and SOUL_TIP are the colour pair handed to each soulfire tongue call, in that order.
   */
  private static final int SOUL_TIP = 0xFFFFFF;
  private static final int SOUL_RIM = 0xA6C6FF;

  private CloudyMistEffectRenderers() {}

  /**
   * Base for all effect renderers: it zeroes the inherited f_114477_ field in the constructor and
   * adds helpers for the camera and the partial-tick position.
   */
  private abstract static class Light<T extends Entity>
      extends EntityRenderer<T> {

    Light(EntityRendererProvider.Context context) {
      super(context);
      this.f_114477_ = 0.0F;
    }

    /**
     * Returns the same TextureAtlas location for any entity; the visible drawing is done through
     * CloudyMistArt.GLOW, not this texture.
     */
    @Override
    public ResourceLocation m_5478_(T entity) {
      return TextureAtlas.f_118259_;
    }

    /**
     * Read afresh on each call through the inherited dispatcher field, so the camera it returns
     * belongs to the frame being drawn.
     */
    Camera camera() {
      return this.f_114476_.f_114358_;
    }

    /**
     * Blends previous-tick and current coordinates by partialTick; e.g. x moving from 10 to 14
     * with partialTick 0.25 gives 11. Eye vectors subtract this so they land in the entity-local
     * frame the pose matrix uses.
     */
    static Vec3 at(Entity entity, float partialTick) {
      return new Vec3(
          Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_()),
          Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_()),
          Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_()));
    }
  }

  /** A beam from one of the boss's drawn points (or its own position) to its
   *  end point; style 1 is a thin pulsing jet. Always rendered, never culled. */
  public static final class Beam extends Light<CloudyMistBeamEntity> {

    public Beam(EntityRendererProvider.Context context) {
      super(context);
    }

    @Override
    public boolean m_5523_(
        CloudyMistBeamEntity beam, Frustum frustum,
        double x, double y, double z) {
      return true;
    }

    @Override
    public void m_7392_(
        CloudyMistBeamEntity beam, float yaw, float partialTick, PoseStack poseStack,
        MultiBufferSource buffers, int light) {
      // Every vector built below is relative to this interpolated beam position, because shapes
      // are emitted in the entity's local frame.
      Vec3 origin = at(beam, partialTick);
      Vec3 from = origin;
      Entity owner = beam.m_9236_().m_6815_(beam.ownerId());
      int point = beam.fromPoint();
      // The drawn point is used only if fromPoint indexes one of four slots, that slot is set, and
      // the boss drew it under 3 of its ticks ago; e.g. drawnAt 100 works at boss tick 102 but not
      // at 103. Any failed check falls back to the beam's own position.
      if (owner instanceof CloudyMistEntity boss && point >= 0 && point < 4
          && boss.drawnPoints[point] != null && boss.f_19797_ - boss.drawnAt < 3) {
        from = boss.drawnPoints[point];
      }
      Vec3 f = from.m_82546_(origin);
      // f and t are start and end relative to origin; t follows endAt(partialTick), so the tip can
      // move smoothly between ticks.
      Vec3 t = beam.endAt(partialTick).m_82546_(origin);
      // Camera position in the entity frame, handed to each ray call as its eye argument.
      Vec3 eye = this.camera().m_90583_().m_82546_(origin);
      float age = beam.f_19797_ + partialTick;
      // Fades in over the first 2 ticks and out over the last 3.
      float alpha = Mth.m_14036_(age / 2.0F, 0.0F, 1.0F)
          * Mth.m_14036_((beam.life() - age) / 3.0F, 0.0F, 1.0F);
      // Alpha is zero at age 0 and from age life onward; e.g. with life 20, age 1 gives 0.5, age
      // 10 gives 1 and age 18.5 gives 0.5.
      if (alpha <= 0.0F) {
        return;
      }
      Matrix4f matrix = poseStack.m_85850_().m_252922_();
      VertexConsumer glow = buffers.m_6299_(CloudyMistArt.GLOW);
      // Style 1 ignores beam.width(); pulse swings between 0.25 and 0.85 and scales both alpha
      // arguments of both rays.
      if (beam.style() == 1) {
        // Thin pulsing jet: a blue body around a white heart. Two rays.
        float pulse = 0.55F + 0.30F * Mth.m_14031_(age * 1.6F);
        CloudyMistArt.ray(matrix, glow, eye, f, t, 0.30F, BLUE, 0.30F * pulse * alpha,
            0.15F * pulse * alpha);
        CloudyMistArt.ray(matrix, glow, eye, f, t, 0.07F, WHITE, 0.80F * pulse * alpha,
            0.50F * pulse * alpha);
        return;
      }
      float w = beam.width();
      // flick stays between 0.76 and 1.0 and is applied only to the white layers, so the core
      // shimmers while the blue body holds steady.
      float flick = 0.88F + 0.12F * Mth.m_14031_(age * 2.3F);
      // Three nested rays: a wide blue body, a pale layer and a white core.
      CloudyMistArt.ray(matrix, glow, eye, f, t, w * 3.8F, BLUE, 0.32F * alpha, 0.22F * alpha);
      CloudyMistArt.ray(matrix, glow, eye, f, t, w * 1.8F, PALE, 0.60F * alpha, 0.45F * alpha);
      CloudyMistArt.ray(matrix, glow, eye, f, t, w * 0.7F, WHITE, 1.00F * alpha * flick,
          0.85F * alpha * flick);
      // Glows cap both ends of the beam; the end-point glows are wider than the start glows (3.6
      // and 1.5 against 3.2 and 1.6 times width).
      Camera camera = this.camera();
      CloudyMistArt.glow(matrix, glow, camera, f.m_252839_(), w * 3.2F, BLUE, 0.50F * alpha);
      CloudyMistArt.glow(matrix, glow, camera, f.m_252839_(), w * 1.6F, WHITE, 0.90F * alpha * flick);
      CloudyMistArt.glow(matrix, glow, camera, t.m_252839_(), w * 3.6F, PALE, 0.55F * alpha);
      CloudyMistArt.glow(matrix, glow, camera, t.m_252839_(), w * 1.5F, WHITE, 0.80F * alpha * flick);
      // Sparks scattered along the beam, seeded per entity and tick.
      Random random = new Random(beam.m_19879_() * 31L + beam.f_19797_);
      Vec3 along = t.m_82546_(f);
      for (int i = 0; i < 10; i++) {
        // s picks a spot along the beam from f to t; each spark then shifts up to 0.8 widths on
        // each axis and takes a size from 0.05 to 0.12.
        float s = random.nextFloat();
        Vec3 p = f.m_82549_(along.m_82490_(s)).m_82520_(
            (random.nextFloat() - 0.5F) * w * 1.6F,
            (random.nextFloat() - 0.5F) * w * 1.6F,
            (random.nextFloat() - 0.5F) * w * 1.6F);
        CloudyMistArt.glow(matrix, glow, camera, p.m_252839_(),
            0.05F + random.nextFloat() * 0.07F, WHITE, 0.90F * alpha);
      }
    }
  }

  /** The wisp: a soulfire head — pale aura, bright core and three small
   *  upward tongues, with a short trail of glows behind it. */
  public static final class Wisp extends Light<CloudyMistWispEntity> {

    public Wisp(EntityRendererProvider.Context context) {
      super(context);
    }

    @Override
    public void m_7392_(
        CloudyMistWispEntity wisp, float yaw, float partialTick, PoseStack poseStack,
        MultiBufferSource buffers, int light) {
      Matrix4f matrix = poseStack.m_85850_().m_252922_();
      VertexConsumer glow = buffers.m_6299_(CloudyMistArt.GLOW);
      Camera camera = this.camera();
      float age = wisp.f_19797_ + partialTick;
      // Grows from 0.2 to full size over 6 ticks, e.g. 0.5 at age 3; the 0.2 floor keeps a freshly
      // spawned wisp visible.
      float grow = Mth.m_14036_(age / 6.0F, 0.2F, 1.0F);
      // Adding the entity id to the phase keeps wisps spawned together from flickering in unison.
      float flick = 0.85F + 0.15F * Mth.m_14031_(age * 2.1F + wisp.m_19879_());
      // Displacement over the last tick, in blocks per tick; a wisp that has not moved stacks all
      // its trail glows on the centre.
      Vec3 velocity = new Vec3(wisp.m_20185_() - wisp.f_19854_, wisp.m_20186_() - wisp.f_19855_,
          wisp.m_20189_() - wisp.f_19856_);
      // Trailing glows behind the motion, then a blue rim and white core,
      // then three tongue licks from the blue foot to the white tip.
      Vector3f center = new Vector3f(0.0F, 0.15F, 0.0F);
      // Drawn far to near: i=4 sits 3.6 ticks of motion back with size 0.10 and alpha 0.08, and
      // i=1 sits 0.9 back with size 0.25 and alpha 0.32 (sizes times grow).
      for (int i = 4; i >= 1; i--) {
        Vec3 back = velocity.m_82490_(-i * 0.9);
        CloudyMistArt.glow(matrix, glow, camera, new Vector3f(center).add(back.m_252839_()),
            (0.30F - i * 0.05F) * grow, PALE, 0.40F * (1.0F - i * 0.2F));
      }
      CloudyMistArt.glow(matrix, glow, camera, center, 0.60F * grow, SOUL_RIM, 0.30F * flick);
      CloudyMistArt.glow(matrix, glow, camera, center, 0.38F * grow, WHITE, 0.95F * flick);
      // One horizontal side vector from the camera, shared by all three tongues.
      Vector3f side = CloudyMistEffectRenderers.flat(camera);
      for (int i = 0; i < 3; i++) {
        float lick = 0.6F + 0.4F * Mth.m_14031_(age * (1.1F + i * 0.2F) + i * 2.0F);
        // Tongue bases sit at x = -0.09, 0 and 0.09 in the entity frame, slightly below the
        // centre.
        Vector3f base = new Vector3f(center).add(0.09F * (i - 1), -0.05F, 0.0F);
        CloudyMistArt.tongue(matrix, glow, base, side,
            0.22F * grow, (0.30F + 0.30F * lick) * grow, 0.06F * Mth.m_14031_(age + i),
            SOUL_FOOT, SOUL_TIP, 0.75F);
      }
    }
  }

  /** A soulfire gob: wobbling aura and white core, four tongue licks and
   *  trailing glows behind its flight. */
  public static final class Spit extends Light<CloudyMistSpitEntity> {

    public Spit(EntityRendererProvider.Context context) {
      super(context);
    }

    @Override
    public void m_7392_(
        CloudyMistSpitEntity gob, float yaw, float partialTick, PoseStack poseStack,
        MultiBufferSource buffers, int light) {
      Matrix4f matrix = poseStack.m_85850_().m_252922_();
      VertexConsumer glow = buffers.m_6299_(CloudyMistArt.GLOW);
      Camera camera = this.camera();
      float age = gob.f_19797_ + partialTick;
      Vector3f center = new Vector3f(0.0F, 0.30F, 0.0F);
      Vec3 velocity = new Vec3(gob.m_20185_() - gob.f_19854_, gob.m_20186_() - gob.f_19855_,
          gob.m_20189_() - gob.f_19856_);
      // Five trail glows at 0.7-tick steps back: i=5 has size 0.17 and alpha 0.0875, and i=1 has
      // size 0.37 and alpha 0.2975; unlike the wisp, they are not scaled by age.
      for (int i = 5; i >= 1; i--) {
        Vec3 back = velocity.m_82490_(-i * 0.7);
        CloudyMistArt.glow(matrix, glow, camera, new Vector3f(center).add(back.m_252839_()),
            0.42F - i * 0.05F, PALE, 0.35F * (1.0F - i * 0.15F));
      }
      // wobble runs from 0.88 to 1.12; the rim is multiplied by it and the core divided, so the
      // two breathe in opposite directions.
      float wobble = 1.0F + 0.12F * Mth.m_14031_(age * 1.9F);
      CloudyMistArt.glow(matrix, glow, camera, center, 0.85F * wobble, SOUL_RIM, 0.32F);
      CloudyMistArt.glow(matrix, glow, camera, center, 0.50F / wobble, WHITE, 0.95F);
      Vector3f side = CloudyMistEffectRenderers.flat(camera);
      for (int i = 0; i < 4; i++) {
        float lick = 0.6F + 0.4F * Mth.m_14031_(age * (1.3F + i * 0.17F) + i * 1.7F);
        // The four bases sit at x = -0.18, -0.06, 0.06 and 0.18, centred on the gob.
        Vector3f base = new Vector3f(center).add(0.12F * (i - 1.5F), -0.10F, 0.0F);
        CloudyMistArt.tongue(matrix, glow, base, side, 0.30F, 0.40F + 0.40F * lick,
            0.08F * Mth.m_14031_(age * 0.9F + i), SOUL_FOOT, SOUL_TIP, 0.80F);
      }
    }
  }

  /** A burning ground patch: a flat disc with soulfire tongues scattered
   *  over its radius, fading in over 5 ticks and out over the last 12. */
  public static final class Flame extends Light<CloudyMistFlameEntity> {

    public Flame(EntityRendererProvider.Context context) {
      super(context);
    }

    @Override
    public void m_7392_(
        CloudyMistFlameEntity flame, float yaw, float partialTick, PoseStack poseStack,
        MultiBufferSource buffers, int light) {
      Matrix4f matrix = poseStack.m_85850_().m_252922_();
      VertexConsumer glow = buffers.m_6299_(CloudyMistArt.GLOW);
      Camera camera = this.camera();
      float age = flame.f_19797_ + partialTick;
      float life = flame.life();
      // Example with life 100: age 2.5 gives 0.5, full strength lasts from age 5 to 88, and it
      // reaches zero at age 100.
      float strength = Mth.m_14036_(age / 5.0F, 0.0F, 1.0F)
          * Mth.m_14036_((life - age) / 12.0F, 0.0F, 1.0F);
      if (strength <= 0.0F) {
        return;
      }
      float radius = flame.radius();
      Vector3f ground = new Vector3f(0.0F, 0.04F, 0.0F);
      Vector3f ax = new Vector3f(1.0F, 0.0F, 0.0F);
      Vector3f az = new Vector3f(0.0F, 0.0F, 1.0F);
      // A blue ground disc, and tongues spread over the area (denser toward
      // the middle, shorter toward the edge).
      CloudyMistArt.disc(matrix, glow, ground, ax, az, radius * 1.10F, SOUL_RIM, 0.30F * strength, 0.0F);
      Vector3f side = CloudyMistEffectRenderers.flat(camera);
      // Seeded by id only, so the tongue layout is fixed for the patch's whole life and only the
      // sine terms move it. Each tongue makes its random draws in a fixed order, so adding or
      // moving a draw reshuffles every tongue after it.
      Random random = new Random(flame.m_19879_() * 7919L);
      // Truncated to an int: radius 2 gives 18 tongues, and a radius below 1/9 gives none. This
      // also skips the r / radius division when radius is zero.
      int count = (int) (radius * 9.0F);
      for (int i = 0; i < count; i++) {
        float a = random.nextFloat() * 6.2831855F;
        // Scaling by the square root of a uniform draw puts half the tongues beyond about 0.71 of
        // the radius.
        float r = (float) Math.sqrt(random.nextFloat()) * radius;
        float phase = random.nextFloat() * 6.2831855F;
        float speed = 0.6F + random.nextFloat() * 0.6F;
        float lick = 0.55F + 0.45F * Mth.m_14031_(age * speed + phase);
        // Base height 0.45 to 1.2, times 1.0 at the centre falling to 0.6 at the rim, times the
        // lick.
        float height = (0.45F + random.nextFloat() * 0.75F) * (1.0F - r / radius * 0.4F) * lick;
        Vector3f base = new Vector3f(Mth.m_14089_(a) * r, 0.05F, Mth.m_14031_(a) * r);
        // Height keeps at least half its value as strength fades (0.5 + 0.5 * strength), while
        // alpha goes all the way to zero.
        CloudyMistArt.tongue(matrix, glow, base, side, 0.28F + random.nextFloat() * 0.15F,
            height * (0.5F + 0.5F * strength), 0.10F * Mth.m_14031_(age * 0.8F + phase),
            SOUL_FOOT, SOUL_TIP, 0.70F * strength);
      }
    }
  }

  /** A delayed blast: a heating ground telegraph until the fuse runs out,
   *  then a burst of red-yellow flame tongues that fades over 8 ticks. */
  public static final class Blast extends Light<CloudyMistBlastEntity> {

    private static final int RED = 0xFF3A10;
    private static final int ORANGE = 0xFF8A2A;
    private static final int YELLOW = 0xFFD060;

    public Blast(EntityRendererProvider.Context context) {
      super(context);
    }

    @Override
    public void m_7392_(
        CloudyMistBlastEntity blast, float yaw, float partialTick, PoseStack poseStack,
        MultiBufferSource buffers, int light) {
      Matrix4f matrix = poseStack.m_85850_().m_252922_();
      VertexConsumer glow = buffers.m_6299_(CloudyMistArt.GLOW);
      float age = blast.f_19797_ + partialTick;
      int fuse = blast.fuse();
      float radius = blast.radius();
      Vector3f ground = new Vector3f(0.0F, 0.04F, 0.0F);
      Vector3f ax = new Vector3f(1.0F, 0.0F, 0.0F);
      Vector3f az = new Vector3f(0.0F, 0.0F, 1.0F);
      // With a fuse of zero or less this branch never runs, which also keeps age / fuse from
      // dividing by zero.
      if (age < fuse) {
        // Fuse burning: the red disc brightens and a growing orange centre
        // pulses faster as the blast nears, with yellow rays radiating out.
        float heat = Mth.m_14036_(age / fuse, 0.0F, 1.0F);
        // Pulse frequency rises from 0.6 to 2.0 as heat goes from 0 to 1.
        float pulse = 0.8F + 0.2F * Mth.m_14031_(age * (0.6F + heat * 1.4F));
        // Red alpha rises with the square of heat: before the pulse it is 0.15 at the start,
        // 0.2625 at half heat and 0.6 at the fuse.
        CloudyMistArt.disc(matrix, glow, ground, ax, az, radius, RED,
            (0.15F + 0.45F * heat * heat) * pulse, 0.05F * heat);
        // The orange centre widens from 0.3 to 0.7 of the radius as heat rises.
        CloudyMistArt.disc(matrix, glow, ground, ax, az, radius * (0.3F + 0.4F * heat),
            ORANGE, (0.2F + 0.6F * heat) * pulse, 0.0F);
        // Seeded by id only, so the seven yellow rays keep fixed directions and lengths (half to
        // full radius) for the whole telegraph.
        Random random = new Random(blast.m_19879_() * 131L);
        Vec3 eye = this.camera().m_90583_().m_82546_(at(blast, partialTick));
        for (int i = 0; i < 7; i++) {
          float a = random.nextFloat() * 6.2831855F;
          float len = radius * (0.5F + random.nextFloat() * 0.5F);
          Vec3 from = new Vec3(0.0, 0.05, 0.0);
          Vec3 to = new Vec3(Mth.m_14089_(a) * len, 0.05, Mth.m_14031_(a) * len);
          CloudyMistArt.ray(matrix, glow, eye, from, to, 0.12F, YELLOW,
              0.7F * heat * pulse, 0.1F * heat);
        }
        return;
      }
      // after counts eighths of the 8-tick burst; fade goes from 1 at the fuse to 0 eight ticks
      // later, and the disc widens to 1.5 times the radius by then.
      float after = (age - fuse) / 8.0F;
      float fade = 1.0F - Mth.m_14036_(after, 0.0F, 1.0F);
      if (fade <= 0.0F) {
        return;
      }
      CloudyMistArt.disc(matrix, glow, ground, ax, az, radius * (1.0F + after * 0.5F), ORANGE,
          0.6F * fade, 0.0F);
      Vector3f side = CloudyMistEffectRenderers.flat(this.camera());
      // A different multiplier from the telegraph's seed, so burst tongues are placed apart from
      // the ray layout.
      Random random = new Random(blast.m_19879_() * 977L);
      for (int i = 0; i < 9; i++) {
        float a = random.nextFloat() * 6.2831855F;
        float r = (float) Math.sqrt(random.nextFloat()) * radius;
        Vector3f base = new Vector3f(Mth.m_14089_(a) * r, 0.05F, Mth.m_14031_(a) * r);
        // For the first 2.4 ticks after the fuse (after < 0.3), heights ramp up from 0.6 toward
        // full, giving the burst a rising start.
        float height = (1.2F + random.nextFloat() * 1.4F)
            * (0.4F + 0.6F * fade) * (after < 0.3F ? 0.6F + after * 1.4F : 1.0F);
        CloudyMistArt.tongue(matrix, glow, base, side, 0.45F + random.nextFloat() * 0.30F, height,
            0.15F * Mth.m_14031_(age + i), RED, YELLOW, 0.85F * fade);
      }
    }
  }

  /** A pale star that flashes with a star-cross at its flash tick and then
   *  fades out. */
  public static final class Mote extends Light<CloudyMistMoteEntity> {

    public Mote(EntityRendererProvider.Context context) {
      super(context);
    }

    @Override
    public void m_7392_(
        CloudyMistMoteEntity mote, float yaw, float partialTick, PoseStack poseStack,
        MultiBufferSource buffers, int light) {
      Matrix4f matrix = poseStack.m_85850_().m_252922_();
      VertexConsumer glow = buffers.m_6299_(CloudyMistArt.GLOW);
      Camera camera = this.camera();
      float age = mote.f_19797_ + partialTick;
      // Negative before the flash tick and zero at it; the envelope and the star-cross both key
      // off this value.
      float since = age - mote.flashAt();
      // Full until 6 ticks after the flash, then down to zero over 10 more, so the mote is gone
      // from since = 16.
      float fade = since < 6.0F ? 1.0F : 1.0F - Mth.m_14036_((since - 6.0F) / 10.0F, 0.0F, 1.0F);
      if (fade <= 0.0F) {
        return;
      }
      float grow = Mth.m_14036_(age / 4.0F, 0.2F, 1.0F);
      float pulse = 0.85F + 0.15F * Mth.m_14031_(age * 1.4F + mote.m_19879_());
      // Before the flash the star swells over the last 8 ticks.
      float near = since < 0.0F ? Mth.m_14036_(1.0F + since / 8.0F, 0.0F, 1.0F) : 1.0F;
      Vector3f center = new Vector3f();
      CloudyMistArt.glow(matrix, glow, camera, center, (0.50F + 0.25F * near) * grow, SOUL_RIM,
          0.35F * pulse * fade);
      CloudyMistArt.glow(matrix, glow, camera, center, (0.22F + 0.10F * near) * grow, WHITE, 0.95F * pulse * fade);
      // A 7-tick flash window: f falls from 1 to 0 and drives both the burst glows and the cross
      // arms.
      if (since >= 0.0F && since < 7.0F) {
        float f = 1.0F - since / 7.0F;
        CloudyMistArt.glow(matrix, glow, camera, center, 0.5F + 1.1F * f, WHITE, 0.9F * f);
        CloudyMistArt.glow(matrix, glow, camera, center, 0.9F + 1.4F * f, BLUE, 0.35F * f);
        Vec3 eye = camera.m_90583_().m_82546_(at(mote, partialTick));
        // Static star-cross: two screen-aligned rays, no per-frame spin.
        Vec3 left = new Vec3(camera.m_252775_()).m_82490_(0.6 + 1.4 * f);
        Vec3 up = new Vec3(camera.m_253028_()).m_82490_(0.6 + 1.4 * f);
        CloudyMistArt.ray(matrix, glow, eye, left, left.m_82548_(), 0.12F, WHITE,
            0.9F * f, 0.9F * f);
        CloudyMistArt.ray(matrix, glow, eye, up, up.m_82548_(), 0.12F, WHITE, 0.9F * f, 0.9F * f);
      }
    }
  }

  /** A soulfire orb scaled by its size: layered glows, seven tongue licks,
   *  and trailing glows while it is not held. */
  public static final class Orb extends Light<CloudyMistOrbEntity> {

    public Orb(EntityRendererProvider.Context context) {
      super(context);
    }

    @Override
    public void m_7392_(
        CloudyMistOrbEntity orb, float yaw, float partialTick, PoseStack poseStack,
        MultiBufferSource buffers, int light) {
      Matrix4f matrix = poseStack.m_85850_().m_252922_();
      VertexConsumer glow = buffers.m_6299_(CloudyMistArt.GLOW);
      Camera camera = this.camera();
      float age = orb.f_19797_ + partialTick;
      // size multiplies every glow and tongue dimension below, including the tongue offsets.
      float size = orb.size();
      float wobble = 1.0F + 0.10F * Mth.m_14031_(age * 1.7F);
      // The trail is only drawn once the orb is in flight.
      Vector3f center = new Vector3f();
      if (!orb.held()) {
        Vec3 velocity = new Vec3(orb.m_20185_() - orb.f_19854_, orb.m_20186_() - orb.f_19855_,
            orb.m_20189_() - orb.f_19856_);
        // Six trail glows at 0.8-tick steps back: i=6 has size 0.46 and alpha about 0.07, and i=1
        // has size 1.16 and alpha about 0.28 (sizes times orb size).
        for (int i = 6; i >= 1; i--) {
          Vec3 back = velocity.m_82490_(-i * 0.8);
          CloudyMistArt.glow(matrix, glow, camera, new Vector3f(center).add(back.m_252839_()),
              (1.30F - i * 0.14F) * size, PALE, 0.32F * (1.0F - i * 0.13F));
        }
      }
      CloudyMistArt.glow(matrix, glow, camera, center, 2.3F * size * wobble, BLUE, 0.30F);
      CloudyMistArt.glow(matrix, glow, camera, center, 1.45F * size * wobble, SOUL_RIM, 0.50F);
      CloudyMistArt.glow(matrix, glow, camera, center, 0.9F * size / wobble, WHITE, 0.95F);
      // Seven licks in a row, taller than the core.
      Vector3f side = CloudyMistEffectRenderers.flat(camera);
      for (int i = 0; i < 7; i++) {
        float lick = 0.6F + 0.4F * Mth.m_14031_(age * (1.2F + i * 0.15F) + i * 1.9F);
        // Bases spread from -0.54 to +0.54 times size in x, 0.35 times size below the centre.
        Vector3f base = new Vector3f(center).add(0.18F * (i - 3.0F) * size, -0.35F * size, 0.0F);
        CloudyMistArt.tongue(matrix, glow, base, side, 0.55F * size,
            (0.85F + 0.85F * lick) * size, 0.14F * Mth.m_14031_(age * 0.9F + i),
            SOUL_FOOT, SOUL_TIP, 0.85F);
      }
    }
  }

  /** A wall of red-yellow flame across its travel direction. */
  public static final class FireWave extends Light<CloudyMistFireWaveEntity> {

    private static final int RED = 0xFF3A10;
    private static final int ORANGE = 0xFF8A2A;
    private static final int YELLOW = 0xFFD060;

    public FireWave(EntityRendererProvider.Context context) {
      super(context);
    }

    @Override
    public void m_7392_(
        CloudyMistFireWaveEntity wave, float yaw, float partialTick, PoseStack poseStack,
        MultiBufferSource buffers, int light) {
      Matrix4f matrix = poseStack.m_85850_().m_252922_();
      VertexConsumer glow = buffers.m_6299_(CloudyMistArt.GLOW);
      float age = wave.f_19797_ + partialTick;
      // Fades in over 2 ticks and is gone by tick 16.
      float strength = Mth.m_14036_(age / 2.0F, 0.0F, 1.0F)
          * Mth.m_14036_((16.0F - age) / 4.0F, 0.0F, 1.0F);
      if (strength <= 0.0F) {
        return;
      }
      Vec3 dir = wave.dir();
      // across is dir turned a quarter turn in the horizontal plane, (-z, 0, x); ahead is dir with
      // its y dropped. Both keep dir's horizontal length.
      Vector3f across = new Vector3f((float) -dir.f_82481_, 0.0F, (float) dir.f_82479_);
      Vector3f ahead = new Vector3f((float) dir.f_82479_, 0.0F, (float) dir.f_82481_);
      float half = 1.30F;
      // A row of tongues across the front, on a flattened ground glow.
      CloudyMistArt.disc(matrix, glow, new Vector3f(0.0F, 0.05F, 0.0F), new Vector3f(across).mul(1.0F),
          new Vector3f(ahead).mul(0.45F), half * 1.10F, ORANGE, 0.45F * strength, 0.0F);
      Random random = new Random(wave.m_19879_() * 613L);
      for (int i = 0; i < 9; i++) {
        // Nine bases spaced evenly over [-1.3, 1.3] across the front: i=0 gives -1.3, i=4 gives 0
        // and i=8 gives 1.3.
        float s = (i / 8.0F * 2.0F - 1.0F) * half;
        float phase = random.nextFloat() * 6.2831855F;
        float lick = 0.6F + 0.4F * Mth.m_14031_(age * (0.9F + random.nextFloat() * 0.6F) + phase);
        // Heights scale from 1.0 at the middle of the row down to 0.55 at either end.
        float height = (1.0F + random.nextFloat() * 0.8F) * lick
            * (1.0F - Math.abs(s) / half * 0.45F);
        // Each base is jittered up to 0.2 forward or back along ahead. The random draws again come
        // in a fixed order per tongue.
        Vector3f base = new Vector3f(across).mul(s).add(
            new Vector3f(ahead).mul((random.nextFloat() - 0.5F) * 0.4F)).add(0.0F, 0.05F, 0.0F);
        CloudyMistArt.tongue(matrix, glow, base, across, 0.5F + random.nextFloat() * 0.25F,
            height * strength, 0.12F * Mth.m_14031_(age * 0.8F + phase),
            RED, YELLOW, 0.85F * strength);
      }
    }
  }

  /** Horizontal unit vector along the camera's left axis, so tongues stand upright. */
  private static Vector3f flat(Camera camera) {
    // Starts from the camera's left axis and drops its vertical part, so tongue sides stay
    // horizontal.
    Vector3f side = new Vector3f(camera.m_252775_());
    side.y = 0.0F;
    // When the camera looks almost straight up or down, the flattened axis is shorter than 0.01;
    // it is replaced with +x so the vector is never normalized from near zero.
    if (side.lengthSquared() < 1.0e-4F) {
      side.set(1.0F, 0.0F, 0.0F);
    }
    return side.normalize();
  }
}
