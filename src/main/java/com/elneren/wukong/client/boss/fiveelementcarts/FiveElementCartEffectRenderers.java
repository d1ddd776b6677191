/*
 * Draws two boss effect entities, a floating orb and fire on the ground, by building their shapes
 * anew every frame through FiveElementCartFireArt helpers. Each render takes a time value that
 * moves between ticks and a seed from the entity id, so the animation runs smoothly and instances
 * of the same effect don't flicker in step. Every shape goes into one of two buffers, a Sheets
 * buffer for flame tongues and the GLOW type for halos, rings and cracks. The ground fire's look
 * is chosen by the entity's style number.
 */
package com.elneren.wukong.client.boss.fiveelementcarts;

import com.elneren.wukong.boss.fiveelementcarts.FiveElementCartFireEntity;
import com.elneren.wukong.boss.fiveelementcarts.FiveElementCartOrbEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class FiveElementCartEffectRenderers {
	private FiveElementCartEffectRenderers() {
	}

	/**
	 * These direction vectors are shared by every render call, so they must never be changed in
	 * place.
	 */
	private static final Vector3f UP = new Vector3f(0, 1, 0);
	private static final Vector3f FLAT_A = new Vector3f(1, 0, 0);
	private static final Vector3f FLAT_B = new Vector3f(0, 0, 1);

	/**
	 * Draws the orb as glowing balls with flames licking off it.
	 */
	public static class OrbRenderer extends EntityRenderer<FiveElementCartOrbEntity> {
		public OrbRenderer(EntityRendererProvider.Context context) {
			super(context);
		}

		@Override
		public void m_7392_(FiveElementCartOrbEntity orb, float yaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int light) {
			// Adding partialTicks to the entity's whole-tick field gives a time that keeps moving
			// between ticks.
			float t = orb.f_19797_ + partialTicks;
			// Stable per-orb offset derived from the entity id
			int seed = orb.m_19879_() * 17;
			VertexConsumer flameCore = buffer.m_6299_(Sheets.m_110790_());
			VertexConsumer glow = buffer.m_6299_(FiveElementCartFireArt.GLOW);
			Vector3f center = new Vector3f(0, 0.3F, 0);
			float pulse = 0.9F + 0.1F * Mth.m_14031_(t * 1.8F);
			// A hot core, a brighter sun at its heart, fire licking off it.
			FiveElementCartFireArt.ball(poseStack, glow, center, f_114476_.m_253208_(), 1.3F * pulse, 0xFF5A10, 0.45F);
			FiveElementCartFireArt.ball(poseStack, glow, center, f_114476_.m_253208_(), 0.55F * pulse, 0xFFE8A8, 0.85F);
			for (int i = 0; i < 5; i++) {
				// The five flames sit 2π/5 apart and turn 0.2 radians per tick, and the seed
				// shifts the whole set, e.g. entity id 3 adds 51 radians.
				float a = i * (float) (Math.PI * 2) / 5 + t * 0.2F + seed;
				Vector3f base = new Vector3f(Mth.m_14089_(a) * 0.18F, 0, Mth.m_14031_(a) * 0.18F);
				// The last argument goes up by one every two ticks and is offset by the flame
				// index, e.g. t = 7 gives 5 for flame 2.
				FiveElementCartFireArt.flame(poseStack.m_85850_(), flameCore, base, UP, 0.7F, 0.9F * pulse, a, 2, i + (int) (t / 2));
			}
			// Calling the base renderer keeps its shared behaviour, such as the name tag.
			super.m_7392_(orb, yaw, partialTicks, poseStack, buffer, light);
		}

		@Override
		public ResourceLocation m_5478_(FiveElementCartOrbEntity entity) {
			// The same atlas is returned for every orb; the buffers chosen in the render method
			// decide what is drawn.
			return TextureAtlas.f_118259_;
		}
	}

	/**
	 * Fire left on the ground. The entity's style picks the look: a column
	 * that rises after a warning, a warning ring, a spreading ring of flame,
	 * or a field of flickering flames.
	 */
	public static class FireRenderer extends EntityRenderer<FiveElementCartFireEntity> {
		public FireRenderer(EntityRendererProvider.Context context) {
			super(context);
		}

		@Override
		public void m_7392_(FiveElementCartFireEntity fire, float yaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int light) {
			float t = fire.f_19797_ + partialTicks;
			float radius = fire.getRadius();
			int seed = fire.m_19879_() * 31;
			VertexConsumer flame = buffer.m_6299_(Sheets.m_110790_());
			VertexConsumer glow = buffer.m_6299_(FiveElementCartFireArt.GLOW);
			// The glow, ring and cracks helpers take this matrix, while flame gets the full pose
			// entry.
			Matrix4f matrix = poseStack.m_85850_().m_252922_();
			// Just above the ground
			Vector3f floor = new Vector3f(0, 0.05F, 0);
			switch (fire.getStyle()) {
				case 1 -> {
					float rise = fire.columnHeight(t);
					// A rise of zero or less means the column hasn't started, so only the warning
					// is drawn and break leaves the switch.
					if (rise <= 0) {
						// Before the column rises: gathering heat, opening
						// cracks and, near the end, a few embers
						float warn = Mth.m_14036_(t / Math.max(1, fire.getDelay()), 0, 1);
						float w = 0.75F + 0.25F * Mth.m_14031_(t * (0.8F + warn));
						FiveElementCartFireArt.glow(matrix, glow, floor, FLAT_A, FLAT_B, radius * 1.3F, 0xFF3A08, 0.55F * warn * w);
						FiveElementCartFireArt.cracks(matrix, glow, radius * 1.4F, seed, 0xFF7A20, 0.9F * warn);
						// warn is t over the delay, clamped to 0..1, and the delay is floored at 1
						// so zero can't divide. Embers show only once warn passes 0.6, and (warn -
						// 0.6) * 2.5 grows them from nothing to full, e.g. delay 20 and t 16 give
						// warn 0.8 and a factor of 0.5.
						if (warn > 0.6F) {
							for (int i = 0; i < 3; i++) {
								float a = i * (float) (Math.PI * 2) / 3 + seed;
								Vector3f base = new Vector3f(Mth.m_14089_(a) * radius * 0.5F, 0, Mth.m_14031_(a) * radius * 0.5F);
								FiveElementCartFireArt.flame(poseStack.m_85850_(), flame, base, UP, 0.4F, 0.4F * (warn - 0.6F) * 2.5F, a, 2, i + (int) (t / 3));
							}
						}
						break;
					}
					// A rise of 1 gives a column five units tall.
					float column = 5 * rise;
					// The heart of the blast: lava and a column of flame
					FiveElementCartFireArt.glow(matrix, glow, floor, FLAT_A, FLAT_B, radius * 2F, 0xFF4A08, 0.75F * rise);
					// Each level draws two vertical glows at right angles, a cross, at 0.2, 0.5
					// and 0.8 of the column height, narrowing from 1.2 to 0.8 times the radius.
					for (int r = 0; r < 3; r++) {
						float y = column * (0.2F + 0.3F * r);
						FiveElementCartFireArt.glow(matrix, glow, new Vector3f(0, y, 0), FLAT_A, UP, radius * (1.2F - 0.2F * r), 0xFF8A20, 0.35F * rise);
						FiveElementCartFireArt.glow(matrix, glow, new Vector3f(0, y, 0), FLAT_B, UP, radius * (1.2F - 0.2F * r), 0xFF8A20, 0.35F * rise);
					}
					int tiers = 4;
					for (int i = 0; i < tiers; i++) {
						// Tiers start at 0.85 of their even share and are 1.6 shares tall, so they
						// overlap. For a column of 5 the bases are 0, 1.06, 2.13 and 3.19, each
						// about 2 tall, and their breadth drops from 2.2 to 1.14 times the radius.
						float base = column * i / tiers * 0.85F;
						float height = column / tiers * 1.6F;
						float breadth = radius * 2.2F * (1 - 0.16F * i);
						float w = 0.9F + 0.15F * Mth.m_14031_(t * 0.9F + i * 1.3F);
						FiveElementCartFireArt.flame(poseStack.m_85850_(), flame, new Vector3f(0, base, 0), UP, breadth, height * w, i * 0.7F + seed, 3, i + (int) (t / 2));
					}
					// And the fire that splashes out across the floor
					for (int i = 0; i < 6; i++) {
						float a = i * (float) (Math.PI * 2) / 6 + seed;
						Vector3f base = new Vector3f(Mth.m_14089_(a) * radius * 0.9F, 0, Mth.m_14031_(a) * radius * 0.9F);
						FiveElementCartFireArt.flame(poseStack.m_85850_(), flame, base, UP, 0.8F, 1.1F * rise, a, 2, i + (int) (t / 3));
					}
				}
				case 2 -> {
					// A warning ring that brightens as its delay runs out
					float grown = Mth.m_14036_(t / Math.max(1, fire.getDelay()), 0, 1);
					float w = 0.7F + 0.3F * Mth.m_14031_(t * 0.9F);
					FiveElementCartFireArt.ring(matrix, glow, floor, FLAT_A, FLAT_B, radius, 0.22F, 0xFF4A10, (0.35F + 0.5F * grown) * w);
					FiveElementCartFireArt.glow(matrix, glow, floor, FLAT_A, FLAT_B, radius * 0.95F, 0xFF3008, 0.2F + 0.25F * grown);
				}
				case 3 -> {
					// A ring of flame that races out to the full radius,
					// then gutters away
					float reach = Mth.m_14036_(t / 9F, 0, 1);
					// The ring reaches full size by tick 9, stays at full strength until tick 12
					// and is gone at tick 20.
					float extinguish = Mth.m_14036_((20 - t) / 8F, 0, 1);
					// The ring grows fast at first and slows near the edge: at t 4.5 reach is 0.5,
					// so r covers 75% of the way from 0.8 to the radius.
					float r = 0.8F + (radius - 0.8F) * (1 - (1 - reach) * (1 - reach));
					FiveElementCartFireArt.ring(matrix, glow, floor, FLAT_A, FLAT_B, r, 0.9F, 0xFF6A10, 0.8F * extinguish);
					FiveElementCartFireArt.glow(matrix, glow, floor, FLAT_A, FLAT_B, r, 0xFF3A08, 0.35F * extinguish);
					int flames = 18;
					for (int i = 0; i < flames; i++) {
						float a = i * (float) (Math.PI * 2) / flames + seed;
						Vector3f base = new Vector3f(Mth.m_14089_(a) * r, 0, Mth.m_14031_(a) * r);
						float height = (1.2F + FiveElementCartFireArt.hash(seed + i) * 1.0F) * extinguish * (0.6F + 0.4F * reach);
						FiveElementCartFireArt.flame(poseStack.m_85850_(), flame, base, UP, 1.1F, height, a, 2, i + (int) (t / 2));
					}
				}
				default -> {
					// A field of licking flames that fades in and, near the
					// end of its life, out again
					float life = fire.getLife();
					// The flames fade in over 6 ticks and out over the last 20, e.g. life 100 at t
					// 90 gives 0.5. Once t reaches life the strength is 0 and nothing is drawn.
					float strength = Mth.m_14036_(t / 6F, 0, 1) * Mth.m_14036_((life - t) / 20F, 0, 1);
					if (strength <= 0) {
						break;
					}
					FiveElementCartFireArt.glow(matrix, glow, floor, FLAT_A, FLAT_B, radius * 1.2F, 0xFF3A08, 0.55F * strength);
					// A bigger field gets more flames: radius 2 gives 9.
					int tongues = 3 + (int) (radius * 3);
					for (int i = 0; i < tongues; i++) {
						float a = FiveElementCartFireArt.hash(seed + i * 7) * (float) (Math.PI * 2);
						// If hash returns values in 0..1, the square root spreads the flames
						// evenly over the disc's area rather than bunching them at the centre.
						float d = (float) Math.sqrt(FiveElementCartFireArt.hash(seed + i * 13)) * radius;
						float pulse = 0.7F + 0.35F * Mth.m_14031_(t * (0.7F + 0.2F * FiveElementCartFireArt.hash(seed + i)) + i * 2.1F);
						Vector3f base = new Vector3f(Mth.m_14089_(a) * d, 0, Mth.m_14031_(a) * d);
						float height = (0.55F + 0.5F * FiveElementCartFireArt.hash(seed + i * 3)) * pulse * strength;
						FiveElementCartFireArt.flame(poseStack.m_85850_(), flame, base, UP, 0.75F, height, a, 2, i + (int) (t / 3));
					}
				}
			}
		}

		@Override
		public ResourceLocation m_5478_(FiveElementCartFireEntity entity) {
			return TextureAtlas.f_118259_;
		}
	}
}
