package com.elneren.wukong.morph.compat;

import it.yuruni.dog.DogConfig;
import it.yuruni.dog.entity.segment.DevourerSegmentEntity;
import it.yuruni.dog.registry.ModEntities;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/**
 * A Devourer of Gods body for a transformed player: the mod's segment entities, laid along the
 * player's recorded path and moved along it as he goes.
 */
final class DevourerOfGodsBody {
	/** Marks a segment as ours and carries the owner's UUID. */
	static final String OWNER = "wukong.dog_body";

	/** Minimum head movement before a new path sample is recorded. */
	private static final double MIN_RECORD_DISTANCE = 0.05;

	/** The coil laid out on spawn: its radius, the path length between samples, and the height
	 * gained per loop. */
	private static final double SPAWN_COIL_RADIUS = 12.0;
	/**
	 * One loop of radius 12 is 2π × 12 ≈ 75.4 of path, about 38 steps of 2.0, and climbs 3.5.
	 */
	private static final double SPAWN_COIL_STEP = 2.0;
	private static final double SPAWN_COIL_RISE_PER_LOOP = 3.5;

	/**
	 * Keyed by UUID, so tick() also compares the stored player object and level to catch a new
	 * object for the same UUID.
	 */
	private static final Map<UUID, Body> BODIES = new HashMap<>();

	/** One recorded pose: the head's own position and rotation, and how far along the path it was. */
	private record Step(Vec3 pos, float yRot, float xRot, double pathDistance) {
	}

	private static final class Body {
		final ServerPlayer owner;
		final ServerLevel level;
		final List<UUID> segments = new ArrayList<>();
		/** The head's path, oldest first. Trimmed from the old end as it grows. */
		final ArrayDeque<Step> history = new ArrayDeque<>();
		final int count;
		final double spacing;

		Body(ServerPlayer owner, ServerLevel level, int count, double spacing) {
			this.owner = owner;
			this.level = level;
			this.count = count;
			this.spacing = spacing;
		}

		/**
		 * For example, 10 segments 1.5 apart need 12 × 1.5 = 18.0 of path, while the last segment
		 * targets 15.0 behind the head.
		 */
		double requiredPathLength() {
			// The body's length plus two spare spacings of path.
			return (count + 2) * spacing;
		}
	}

	/** Keeps the player's body spawned and following him. */
	static void tick(ServerPlayer player) {
		if (!player.m_6084_()) {
			return;
		}
		Body body = BODIES.get(player.m_20148_());
		if (body != null && (body.level != player.m_284548_() || body.owner != player)) {
			// Different level or a new player object - rebuild.
			discard(player);
			body = null;
		}
		if (body == null) {
			body = spawn(player);
		}
		record(body, player);
		follow(body, player);

		// The player glows along with the body when the config says so.
		boolean glow = DogConfig.COMMON.bodyGlow.get();
		if (player.m_146886_() != glow) {
			player.m_146915_(glow);
		}
	}

	/**
	 * Segments the lookup does not find are left in the world. With the body gone from BODIES,
	 * onJoin cancels them when they next join.
	 */
	static void discard(ServerPlayer player) {
		Body body = BODIES.remove(player.m_20148_());
		if (body != null) {
			for (UUID id : body.segments) {
				Entity segment = body.level.m_8791_(id);
				if (segment != null) {
					segment.m_146870_();
				}
			}
		}
		// Clear the glow that tick() may have set on the player.
		if (player.m_146886_()) {
			player.m_146915_(false);
		}
	}

	static boolean has(ServerPlayer player) {
		return BODIES.containsKey(player.m_20148_());
	}

	/** The player's loaded segments, in order from the head. */
	static List<Entity> segments(ServerPlayer player) {
		Body body = BODIES.get(player.m_20148_());
		List<Entity> found = new ArrayList<>();
		if (body != null) {
			for (UUID id : body.segments) {
				Entity segment = body.level.m_8791_(id);
				if (segment != null) {
					found.add(segment);
				}
			}
		}
		return found;
	}

	/** The last segment of the player's body, or null if there is none. */
	@Nullable
	static Entity tail(ServerPlayer player) {
		Body body = BODIES.get(player.m_20148_());
		return body == null || body.segments.isEmpty() ? null
				: body.level.m_8791_(body.segments.get(body.segments.size() - 1));
	}

	static boolean isOwn(ServerPlayer player, Entity entity) {
		return entity instanceof DevourerSegmentEntity
				&& entity.getPersistentData().m_128403_(OWNER)
				&& player.m_20148_().equals(entity.getPersistentData().m_128342_(OWNER));
	}

	@Nullable
	static UUID ownerOf(Entity entity) {
		return entity instanceof DevourerSegmentEntity
				&& entity.getPersistentData().m_128403_(OWNER)
				? entity.getPersistentData().m_128342_(OWNER) : null;
	}

	/** Moves the whole body to the exit point and restarts its path there. */
	static void pullThrough(ServerPlayer player, Vec3 exit) {
		Body body = BODIES.get(player.m_20148_());
		if (body == null) {
			return;
		}
		// Two samples at the exit, at distances 0 and requiredPathLength. Every segment target
		// falls between them, so all segments sample the exit point until the player moves on.
		body.history.clear();
		body.history.addLast(new Step(exit, player.m_146908_(), player.m_146909_(), 0));
		body.history.addLast(new Step(exit, player.m_146908_(), player.m_146909_(), body.requiredPathLength()));
		for (UUID id : body.segments) {
			if (body.level.m_8791_(id) instanceof DevourerSegmentEntity segment) {
				segment.m_7678_(exit.f_82479_, exit.f_82480_, exit.f_82481_, player.m_146908_(), player.m_146909_());
				segment.setFollowTarget(exit, player.m_146908_(), player.m_146909_());
			}
		}
	}

	/**
	 * Cancels server-side joins of owned segments that are not part of their owner's current body.
	 */
	static void onJoin(EntityJoinLevelEvent event) {
		UUID owner = ownerOf(event.getEntity());
		if (owner == null || event.getLevel().m_5776_()) {
			return;
		}
		Body body = BODIES.get(owner);
		if (body == null || !body.segments.contains(event.getEntity().m_20148_())) {
			event.setCanceled(true);
		}
	}

	/** Drops bodies in this level whose owner was removed or is changing dimension, with their segments. */
	static void forgetGone(ServerLevel level) {
		Iterator<Map.Entry<UUID, Body>> it = BODIES.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<UUID, Body> entry = it.next();
			if (entry.getValue().level == level && (entry.getValue().owner.m_213877_()
					|| entry.getValue().owner.m_9232_())) {
				for (UUID id : entry.getValue().segments) {
					Entity segment = level.m_8791_(id);
					if (segment != null) {
						segment.m_146870_();
					}
				}
				it.remove();
			}
		}
	}

	// --- spawning ------------------------------------------------------------------------------

	private static Body spawn(ServerPlayer player) {
		ServerLevel level = player.m_284548_();
		// Any of this player's segments left from before.
		for (Entity old : level.m_143280_(EntityTypeTest.m_156916_(DevourerSegmentEntity.class),
				segment -> isOwn(player, segment))) {
			old.m_146870_();
		}

		// Count and spacing are read once here, so later config changes apply only when the body
		// is rebuilt.
		Body body = new Body(player, level,
				DogConfig.COMMON.segmentCount.get(), DogConfig.COMMON.segmentSpacing.get());
		// Registered before any segment is added, for the same reason: onJoin looks the body up by
		// the owner's UUID.
		BODIES.put(player.m_20148_(), body);

		// Pre-record a path along a rising coil beside the player, so the segments start laid out
		// along it. The coil's centre lies one radius out along his heading, and the path ends at
		// his position.
		Vec3 headPos = player.m_20182_();
		double required = body.requiredPathLength();
		// A required length of 18.0 gives 9 steps and 10 samples. A length of 19.0 gives 10 steps,
		// so the oldest sample sits at -1.0 and every segment target lies inside the coil.
		int steps = (int) Math.ceil(required / SPAWN_COIL_STEP);
		double yawRad = Math.toRadians(player.m_146908_());
		Vec3 center = headPos.m_82520_(Math.sin(yawRad) * SPAWN_COIL_RADIUS, 0,
				-Math.cos(yawRad) * SPAWN_COIL_RADIUS);
		double baseAngle = Math.atan2(headPos.f_82481_ - center.f_82481_, headPos.f_82479_ - center.f_82479_);
		Vec3[] coil = new Vec3[steps + 1];
		for (int i = 0; i <= steps; i++) {
			// s is the path length back from the head. At i = steps, s is 0 and the angle is
			// baseAngle, so the newest sample lands on the player's position, and older samples
			// lie higher.
			double s = (steps - i) * SPAWN_COIL_STEP;
			double angle = baseAngle + s / SPAWN_COIL_RADIUS;
			double y = headPos.f_82480_ + s / (SPAWN_COIL_RADIUS * 2 * Math.PI) * SPAWN_COIL_RISE_PER_LOOP;
			coil[i] = new Vec3(center.f_82479_ + Math.cos(angle) * SPAWN_COIL_RADIUS, y,
					center.f_82481_ + Math.sin(angle) * SPAWN_COIL_RADIUS);
		}
		for (int i = 0; i <= steps; i++) {
			// Orient each sample along the coil's tangent, from its neighbours on either side.
			Vec3 tangent = coil[Math.min(i + 1, steps)].m_82546_(coil[Math.max(i - 1, 0)]);
			float yRot = player.m_146908_();
			float xRot = player.m_146909_();
			if (tangent.m_82556_() > 1.0e-6) {
				yRot = (float) Math.toDegrees(Math.atan2(tangent.f_82481_, tangent.f_82479_)) - 90.0f;
				double horizontal = Math.sqrt(tangent.f_82479_ * tangent.f_82479_ + tangent.f_82481_ * tangent.f_82481_);
				xRot = (float) -Math.toDegrees(Math.atan2(tangent.f_82480_, horizontal));
			}
			// Distances run from required at the newest sample down to required - steps × 2.0.
			// That bottom value is zero or below, since steps is rounded up.
			body.history.addLast(new Step(coil[i], yRot, xRot,
					required - (steps - i) * SPAWN_COIL_STEP));
		}

		for (int i = 0; i < body.count; i++) {
			boolean isTail = i == body.count - 1;
			EntityType<?> type = isTail ? ModEntities.TAIL.get()
					: ModEntities.SEGMENT.get();
			DevourerSegmentEntity segment = (DevourerSegmentEntity) type.m_20615_(level);
			// A skipped segment leaves the list shorter than count. follow() spaces segments by
			// list position, not by the index passed to setSegmentIndex.
			if (segment == null) {
				continue;
			}
			Step sample = sampleAt(body, required - (i + 1) * body.spacing);
			segment.m_7678_(sample.pos().f_82479_, sample.pos().f_82480_, sample.pos().f_82481_,
					sample.yRot(), sample.xRot());
			segment.setSegmentIndex(i);
			segment.setHeadUUID(player.m_20148_());

			// Segments take the player's max health and health.
			AttributeInstance maxHealth = segment.m_21051_(Attributes.f_22276_);
			if (maxHealth != null) {
				maxHealth.m_22100_(player.m_21233_());
				segment.m_21153_(player.m_21223_());
			}

			segment.getPersistentData().m_128362_(OWNER, player.m_20148_());
			// The id goes into the list before the segment is added to the level, because onJoin
			// cancels any owned segment whose id is not in its owner's current body.
			body.segments.add(segment.m_20148_());
			level.m_7967_(segment);
		}
		return body;
	}

	// --- following -----------------------------------------------------------------------------

	/** Only when the head has actually moved - the path is a trail, not a clock. */
	private static void record(Body body, ServerPlayer player) {
		Vec3 pos = player.m_20182_();
		if (body.history.isEmpty()) {
			body.history.addLast(new Step(pos, player.m_146908_(), player.m_146909_(), 0));
			return;
		}
		Step newest = body.history.getLast();
		double moved = pos.m_82554_(newest.pos());
		// Without this floor, a player standing still would add a sample every tick.
		if (moved < MIN_RECORD_DISTANCE) {
			return;
		}
		body.history.addLast(new Step(pos, player.m_146908_(), player.m_146909_(),
				newest.pathDistance() + moved));
		trim(body);
	}

	/**
	 * Drops the oldest samples while the remaining path still covers the body's required length.
	 */
	private static void trim(Body body) {
		double newestDistance = body.history.getLast().pathDistance();
		// At least two samples are always kept. The oldest is dropped only once the second oldest
		// alone reaches the required length back from the newest.
		while (body.history.size() > 2) {
			Iterator<Step> it = body.history.iterator();
			it.next();
			Step secondOldest = it.next();
			if (newestDistance - secondOldest.pathDistance() < body.requiredPathLength()) {
				break;
			}
			body.history.removeFirst();
		}
	}

	private static void follow(Body body, ServerPlayer player) {
		if (body.history.isEmpty()) {
			return;
		}
		double headPathDistance = body.history.getLast().pathDistance();
		boolean glow = DogConfig.COMMON.bodyGlow.get();
		for (int i = 0; i < body.segments.size(); i++) {
			// Targets below the oldest sample's distance get the oldest pose from sampleAt.
			double targetDistance = headPathDistance - (i + 1) * body.spacing;
			Step sample = sampleAt(body, targetDistance);
			if (body.level.m_8791_(body.segments.get(i)) instanceof DevourerSegmentEntity segment) {
				segment.setFollowTarget(sample.pos(), sample.yRot(), sample.xRot());
				if (segment.m_146886_() != glow) {
					segment.m_146915_(glow);
				}
				segment.applyFollowNow();
			}
		}
	}

	/**
	 * The recorded pose at a distance along the path - interpolated, so the body bends around
	 * corners instead of snapping to them a step at a time.
	 */
	private static Step sampleAt(Body body, double targetDistance) {
		// Walk from the newest sample back to the first one at or before the target distance.
		Step older = null;
		Step newer = null;
		Iterator<Step> it = body.history.descendingIterator();
		while (it.hasNext()) {
			Step entry = it.next();
			if (entry.pathDistance() <= targetDistance) {
				older = entry;
				break;
			}
			newer = entry;
		}
		if (older == null) {
			// The target lies before the oldest sample.
			return body.history.getFirst();
		}
		if (newer == null) {
			// The target is at or beyond the newest sample.
			return older;
		}
		double span = newer.pathDistance() - older.pathDistance();
		// Samples with equal distances would otherwise divide by zero.
		if (span < 1.0e-7) {
			return older;
		}
		// older is at or before the target and newer is beyond it, so t is in [0, 1). For example,
		// samples at 4.0 and 6.0 with a target of 4.5 give t = 0.25.
		float t = (float) ((targetDistance - older.pathDistance()) / span);
		return new Step(
				older.pos().m_165921_(newer.pos(), t),
				Mth.m_14189_(t, older.yRot(), newer.yRot()),
				Mth.m_14179_(t, older.xRot(), newer.xRot()),
				targetDistance);
	}

	private DevourerOfGodsBody() {
	}
}
