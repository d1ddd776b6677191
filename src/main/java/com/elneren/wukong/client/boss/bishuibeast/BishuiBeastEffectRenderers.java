/*
 * Draws the boss's attack effects on the client, with one renderer for each effect entity: breath,
 * floor patch, ground wave, placed blast, projectile and wall. All of them share a base that turns
 * the shadow off and returns BishuiBeastRenderer's texture. A render call that draws anything
 * makes a fresh BishuiBeastArt, queues shapes in the entity's local space and ends with one flush
 * against the current pose matrix. Motion comes from the entity's age plus partialTick, and
 * variety comes from BishuiBeastArt.hash keyed on m_19879_ and an index. Floor fields also sample
 * world blocks and cache the heights per entity in two static weak maps.
 */
package com.elneren.wukong.client.boss.bishuibeast;

import com.elneren.wukong.boss.bishuibeast.BishuiBeastBlastEntity;
import com.elneren.wukong.boss.bishuibeast.BishuiBeastBreathEntity;
import com.elneren.wukong.boss.bishuibeast.BishuiBeastFloorEntity;
import com.elneren.wukong.boss.bishuibeast.BishuiBeastProjectileEntity;
import com.elneren.wukong.boss.bishuibeast.BishuiBeastWallEntity;
import com.elneren.wukong.boss.bishuibeast.BishuiBeastWaveEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * 碧水獣の攻撃エフェクト描画。手組みの四角形を BishuiBeastArt に溜め、描画ごとに flush する。
 */
final class BishuiBeastEffectRenderers {
    /**
     * Holds only nested renderer classes, and the private constructor stops it from being created.
     */
    private BishuiBeastEffectRenderers() {
    }

    /** エフェクト用レンダラーの共通基底。テクスチャは本体のものを返す。 */
    private abstract static class Base<T extends Entity> extends EntityRenderer<T> {
        Base(EntityRendererProvider.Context context) {
            super(context);
            // 影を出さない
            this.f_114477_ = 0.0F;
        }

        @Override
        public ResourceLocation m_5478_(T entity) {
            return BishuiBeastRenderer.TEXTURE;
        }
    }

    // ---- 炎/氷の息 ----

    static final class Breath extends Base<BishuiBeastBreathEntity> {
        Breath(EntityRendererProvider.Context context) {
            super(context);
        }

        /**
         * Queues puffs, flames and streaks along dir, starting at the entity origin, then flushes
         * once; the art object lives only for this call.
         */
        @Override
        public void m_7392_(BishuiBeastBreathEntity breath, float yaw, float partialTick,
                            PoseStack poseStack, MultiBufferSource buffers, int light) {
            // age is fractional, ticks lived plus partialTick, so anything driven by age moves
            // smoothly between ticks.
            float age = breath.f_19797_ + partialTick;
            // 長さと向きはティック間で補間する
            float len = Mth.m_14179_(partialTick, breath.lengthO, breath.length());
            // Breaths shorter than 0.2 blocks return before any art is made, so nothing is flushed
            // for them.
            if (len < 0.2F) {
                return;
            }
            // Yaw goes through m_14189_ while length and pitch use m_14179_; each blends the
            // stored previous value (lengthO, yawO, pitchO) with the current one by partialTick.
            float yaw2 = Mth.m_14189_(partialTick, breath.yawO, breath.yaw());
            float pitch = Mth.m_14179_(partialTick, breath.pitchO, breath.pitch());
            Vec3 dir = Vec3.m_82498_(pitch, yaw2);
            // a and b are the sideways offset vectors around dir used by every puff, flame and
            // grain below; when dir's |y| is 0.95 or more, the fixed (1,0,0) is taken for a
            // instead of the one derived from dir and the up vector.
            Vec3 a = Math.abs(dir.f_82480_) < 0.95
                ? dir.m_82537_(new Vec3(0.0, 1.0, 0.0)).m_82541_()
                : new Vec3(1.0, 0.0, 0.0);
            Vec3 b = dir.m_82537_(a).m_82541_();
            // An ending breath is drawn at half opacity, and alpha multiplies every opacity passed
            // to art below.
            float alpha = breath.ending() ? 0.5F : 1.0F;
            BishuiBeastArt art = new BishuiBeastArt();
            int seed = breath.m_19879_();
            boolean ice = breath.isIce();

            // 1) 軸に沿ったパフ群。幅は widthAt に従う
            int puffs = (int) (len * 5.0F);
            // Five puffs per block of length, truncated: a len of 3.1 gives 15 puffs.
            for (int i = 0; i < puffs; i++) {
                // 時間とともに先端へ流れ、端まで行くと根元へ戻る
                double u = (i + 0.5) / puffs;
                // Base positions u are evenly spaced inside (0,1), and adding age*0.09 then
                // wrapping with % 1.0 moves each puff 0.09 of the length tipward per tick.
                // Example: u 0.95 at age 1 gives 1.04 % 1.0 = 0.04, back at the root.
                double t = (u + age * 0.09) % 1.0;
                double dist = t * len;
                double r = BishuiBeastBreathEntity.widthAt(dist);
                // The hashed angle plus age*0.3 keeps each puff at its own place around the axis
                // while the whole group turns over time.
                double ang = BishuiBeastArt.hash(seed, i) * (float) (Math.PI * 2.0) + age * 0.3;
                // rr scales with widthAt(dist), so puffs stray further from the axis where the
                // breath is wider.
                double rr = Math.sqrt(BishuiBeastArt.hash(seed, i + 77)) * r * 0.6;
                Vec3 p = dir.m_82490_(dist)
                    .m_82549_(a.m_82490_(Math.cos(ang) * rr))
                    .m_82549_(b.m_82490_(Math.sin(ang) * rr));
                double radius = r * (0.7 + 0.45 * BishuiBeastArt.hash(seed, i + 13));
                // core is 1 at the root (t 0) and 0 at the tip. For fire, core squared mixes
                // orange toward pale yellow, so only the root end turns pale; at t 0.5 the mix
                // factor is 0.25. Fire opacity there is (0.6 + 0.175) * 0.85 ≈ 0.66 times alpha.
                float core = (float) (1.0 - t);
                if (ice) {
                    art.puff(p, radius, 0xE8F4FF, 0xA8C8E8, (0.45F + 0.3F * core) * alpha, false);
                } else {
                    int org = BishuiBeastArt.mix(0xFF8A1C, 0xFFF4B8, core * core);
                    int deep = BishuiBeastArt.mix(0xD8300C, 0x501008, (float) t);
                    art.puff(p, radius, org, deep, (0.6F + 0.35F * core) * alpha * (float) (1.0 - t * 0.3), true);
                }
            }

            // 2) 炎の息は軸に沿って炎を足す
            if (!ice) {
                // Fire flames start 0.8 blocks out and repeat every 0.7 blocks: a len of 3 gives
                // flames at 0.8, 1.5, 2.2 and 2.9.
                for (double d = 0.8; d < len; d += 0.7) {
                    double r = BishuiBeastBreathEntity.widthAt(d);
                    // k is the distance in tenths of a block; it indexes the hashes for sideways
                    // jitter and size, and k*0.37 is the flame's phase argument.
                    int k = (int) (d * 10.0);
                    // Each flame is moved sideways along a by a hash-based fraction of r and
                    // lowered 0.35 r below the axis.
                    Vec3 p = dir.m_82490_(d)
                        .m_82549_(a.m_82490_((BishuiBeastArt.hash(seed, k) - 0.5) * r))
                        .m_82492_(0.0, r * 0.35, 0.0);
                    art.flame(p, r * (0.9 + 0.6 * BishuiBeastArt.hash(seed, k + 3)),
                        r * 0.55, age, k * 0.37F, 0.85F * alpha);
                }
            }

            // 3) 氷は小さな粒と青白い筋
            if (ice) {
                // Two ice grains per block of length. u divides by len*2.0 rather than by bits, so
                // with len 2.7 (bits 5) the last grain starts at 4.3 / 5.4 ≈ 0.80 of the cycle.
                int bits = (int) (len * 2.0F);
                for (int i = 0; i < bits; i++) {
                    double u = (i + 0.3) / (len * 2.0);
                    // Grains drift tipward at 0.11 of the length per tick, a little faster than
                    // the puffs' 0.09.
                    double t = (u + age * 0.11) % 1.0;
                    double d = t * len;
                    double rr = BishuiBeastBreathEntity.widthAt(d) * 0.5 * BishuiBeastArt.hash(seed, i + 300);
                    double ang = BishuiBeastArt.hash(seed, i + 301) * (float) (Math.PI * 2.0);
                    Vec3 p = dir.m_82490_(d)
                        .m_82549_(a.m_82490_(Math.cos(ang) * rr))
                        .m_82549_(b.m_82490_(Math.sin(ang) * rr));
                    // Grains are tiny 0.06 puffs at 0.9 of alpha.
                    art.puff(p, 0.06, 0xFFFFFF, 0x9CD8FF, 0.9F * alpha, true);
                }
                // One wide, faint pale-blue streak runs the full length of the ice breath.
                art.streak(Vec3.f_82478_, dir.m_82490_(len), 0.9, 0x9CD8FF, 0.4F * alpha, 0.1F * alpha, false);
            } else {
                // 4) 芯の筋。根元の短く明るい筋と全長の筋
                art.streak(Vec3.f_82478_, dir.m_82490_(Math.min(3.0, len)), 0.55,
                    0xC870FF, 0.75F * alpha, 0.0F, true);
                // The full-length orange streak is wider (1.2) than the bright root streak above,
                // which stops at 3 blocks, and it runs from 0.45 down to 0.1 of alpha.
                art.streak(Vec3.f_82478_, dir.m_82490_(len), 1.2, 0xFF6A12,
                    0.45F * alpha, 0.1F * alpha, false);
            }
            art.flush(buffers, poseStack.m_85850_().m_252922_());
        }

        /**
         * Ignores the frustum and coordinates and always answers true.
         */
        @Override
        public boolean m_5523_(BishuiBeastBreathEntity breath, Frustum frustum, double x, double y, double z) {
            return true;
        }
    }

    // ---- 床面エフェクト ----

    static final class Floor extends Base<BishuiBeastFloorEntity> {
        // 地表の高さのキャッシュ。60tick ごとに取り直す
        private static final Map<BishuiBeastFloorEntity, float[]> HEIGHTS = new WeakHashMap<>();
        /**
         * HEIGHTS holds each floor's sampled surface grid and HEIGHTS_AT the f_19797_ at which it
         * was taken. Both are static, shared by every Floor renderer, written only in heights(),
         * and weak-keyed, so an entry goes once its entity is no longer strongly referenced
         * elsewhere.
         */
        private static final Map<BishuiBeastFloorEntity, Integer> HEIGHTS_AT = new WeakHashMap<>();

        Floor(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void m_7392_(BishuiBeastFloorEntity floor, float yaw, float partialTick,
                            PoseStack poseStack, MultiBufferSource buffers, int light) {
            float age = floor.f_19797_ + partialTick;
            BishuiBeastArt art = new BishuiBeastArt();
            int seed = floor.m_19879_();
            double r = floor.radius();
            int life = floor.life();
            // 出現・消滅のフェード（life が無ければ消えていかない）
            float fade = Mth.m_14036_(age / 6.0F, 0.0F, 1.0F)
                * (life > 0 ? Mth.m_14036_((life - age) / 20.0F, 0.0F, 1.0F) : 1.0F);
            // Worked fade: with life 100, age 3 gives a fade-in ratio of 0.5, and age 90 gives a
            // fade-out ratio of (100 - 90) / 20 = 0.5. At or below 0.01 the method returns before
            // any flush.
            if (fade <= 0.01F) {
                return;
            }
            // kind picks the look: 0 scattered flames, 1 frost with crystals, 2 lava pool, 3 ice
            // field, 4 fire field. Any other value queues nothing but still reaches the flush.
            switch (floor.kind()) {
                case 0 -> {
                    // The flame count grows with the area, 3 + π r² × 1.6, capped at 16: r 1 gives
                    // 3 + 5 = 8, and r 2 already hits the cap (3 + 20).
                    int count = Math.min(16, 3 + (int) (Math.PI * r * r * 1.6));
                    for (int i = 0; i < count; i++) {
                        double ang = BishuiBeastArt.hash(seed, i) * (float) (Math.PI * 2.0);
                        // The square root of the hash spreads flames over the disc out to 0.85 r.
                        double dist = Math.sqrt(BishuiBeastArt.hash(seed, i + 500)) * r * 0.85;
                        double h = 0.45 + 0.55 * BishuiBeastArt.hash(seed, i + 900);
                        // Flame height moves from 0.6 to 1.0 of h as fade moves from 0 to 1, so
                        // flames shrink as the floor fades.
                        art.flame(new Vec3(Math.cos(ang) * dist, 0.0, Math.sin(ang) * dist),
                            h * (0.6 + 0.4 * fade), 0.38, age, i * 1.9F, fade);
                    }
                    art.groundGlow(Vec3.f_82478_, r * 1.15, 0xFF6A12, 0.4F * fade);
                }
                case 1 -> {
                    // 氷の床：霜の光と小さな結晶
                    art.groundGlow(Vec3.f_82478_, r * 1.1, 0xE8F4FF, 0.55F * fade);
                    // The crystal count is 2 + 3r, capped at 9: r 1.5 gives 2 + 4 = 6.
                    int count = Math.min(9, 2 + (int) (r * 3.0));
                    for (int i = 0; i < count; i++) {
                        double ang = BishuiBeastArt.hash(seed, i) * (float) (Math.PI * 2.0);
                        double dist = Math.sqrt(BishuiBeastArt.hash(seed, i + 500)) * r * 0.8;
                        Vec3 base = new Vec3(Math.cos(ang) * dist, 0.0, Math.sin(ang) * dist);
                        Vec3 lean = new Vec3(
                            (BishuiBeastArt.hash(seed, i + 600) - 0.5) * 0.5, 1.0,
                            (BishuiBeastArt.hash(seed, i + 700) - 0.5) * 0.5).m_82541_();
                        // Crystal height uses its own age/4 factor, so crystals reach full size
                        // after 4 ticks whatever the fade.
                        double tall = (0.3 + 0.5 * BishuiBeastArt.hash(seed, i + 800))
                            * Mth.m_14036_(age / 4.0F, 0.0F, 1.0F);
                        art.crystal(base, base.m_82549_(lean.m_82490_(tall)), 0.18, fade, seed + i);
                    }
                    // 漂う冷気
                    art.mist(new Vec3(0.0, 0.2, 0.0), r * 0.6, age, seed, 0.35F * fade);
                }
                // Kinds 2 to 4 are handed to helpers that write into the same art, so the single
                // flush below still covers them.
                case 2 -> lavaPool(art, r, age, seed, fade);
                case 3 -> field(floor, art, r, age, seed, true);
                case 4 -> field(floor, art, r, age, seed, false);
                default -> {
                }
            }
            art.flush(buffers, poseStack.m_85850_().m_252922_());
        }

        /** マグマ溜まり */
        private static void lavaPool(BishuiBeastArt art, double r, float age, int seed, float fade) {
            // 光る液面
            art.groundGlow(Vec3.f_82478_, r, 0xFF6A10, 0.85F * fade);
            // The second, smaller and brighter glow is lifted 0.01 and the rim 0.02, stacking them
            // in a fixed order above the first glow.
            art.groundGlow(new Vec3(0.0, 0.01, 0.0), r * 0.6, 0xFFC040, 0.7F * fade);
            // 暗い縁
            art.groundRing(new Vec3(0.0, 0.02, 0.0), r * 0.85, r * 1.1, 0x3A1408, 0.8F * fade);
            // 液面の冷えた塊
            for (int i = 0; i < 6; i++) {
                // Six dark chunks use hash indexes from 40 upward, kept apart from the flame
                // indexes below, and lie inside 0.7 r.
                double ang = BishuiBeastArt.hash(seed, i + 40) * (float) (Math.PI * 2.0);
                double dist = Math.sqrt(BishuiBeastArt.hash(seed, i + 41)) * r * 0.7;
                art.groundGlow(new Vec3(Math.cos(ang) * dist, 0.02, Math.sin(ang) * dist),
                    0.3 + 0.4 * BishuiBeastArt.hash(seed, i + 42), 0x2A0E06, 0.7F * fade);
            }
            // ゆっくり回る炎
            for (int i = 0; i < 4; i++) {
                // age*0.01 turns the flame ring slowly, a full turn taking about 2π / 0.01 ≈ 628
                // ticks.
                double ang = BishuiBeastArt.hash(seed, i) * (float) (Math.PI * 2.0) + age * 0.01;
                double dist = Math.sqrt(BishuiBeastArt.hash(seed, i + 500)) * r * 0.7;
                art.flame(new Vec3(Math.cos(ang) * dist, 0.0, Math.sin(ang) * dist),
                    0.4 + 0.3 * BishuiBeastArt.hash(seed, i + 7),
                    0.3, age, i * 2.3F, 0.7F * fade);
            }
        }

        /** 氷の地帯・炎の地帯。半径の地表メッシュを張り、その上に地帯らしい装飾を置く */
        private static void field(BishuiBeastFloorEntity floor, BishuiBeastArt art, double r,
                                  float age, int seed, boolean ice) {
            // 地表の高さ
            float[] heights = heights(floor, r);
            // n = ceil(r) is the grid half-width in blocks and size × size is the column count,
            // the same layout heights() builds; r 2.3 gives n 3, size 7 and 49 columns.
            int n = (int) Math.ceil(r);
            int size = n * 2 + 1;
            // 40tick かけて中心から広がる
            double spread = r * Mth.m_14036_(age / 40.0F, 0.0F, 1.0F);

            // 0.5ブロック刻みの地表メッシュ。エンティティ位置の端数を引いてブロック格子に合わせる
            double fx = floor.m_20185_() - Math.floor(floor.m_20185_());
            // fx and fz are the entity's fractional x and z, subtracted from the column numbers so
            // the cells line up with real block edges.
            double fz = floor.m_20189_() - Math.floor(floor.m_20189_());
            double step = 0.5;
            // sub is 2, so each block column is split into 2 × 2 half-block cells.
            int sub = (int) Math.round(1.0 / step);
            for (int ix = -n; ix <= n; ix++) {
                for (int iz = -n; iz <= n; iz++) {
                    // Index (ix + n) * size + (iz + n) maps ix and iz in [-n, n] onto the flat
                    // array row by row, as heights() and heightAt() do.
                    float y0 = heights[(ix + n) * size + (iz + n)];
                    // NaN marks a column where no surface was found; it gets no cells and no
                    // flame.
                    if (Float.isNaN(y0)) {
                        continue;
                    }
                    // Every cell of a column is drawn flat at that column's surface plus 0.03.
                    double y = y0 + 0.03;
                    for (int sx = 0; sx < sub; sx++) {
                        for (int sz = 0; sz < sub; sz++) {
                            double x0 = ix - fx + sx * step;
                            double z0 = iz - fz + sz * step;
                            double x1 = x0 + step;
                            double z1 = z0 + step;
                            // 広がった範囲の外のセルは描かない
                            double cellDist = Math.sqrt((x0 + step * 0.5) * (x0 + step * 0.5)
                                + (z0 + step * 0.5) * (z0 + step * 0.5));
                            // Distance is taken at the cell's centre. Example: x0 0.5 and z0 0
                            // give a centre of (0.75, 0.25) at about 0.79, so that cell appears
                            // once spread passes 0.79.
                            if (cellDist > spread) {
                                continue;
                            }
                            // 四隅ごとに色とアルファを決める
                            int[] col = new int[4];
                            float[] al = new float[4];
                            // corners run (x0,z0), (x1,z0), (x0,z1), (x1,z1). The coreQuad call
                            // lays vertices out as x0z0, x0z1, x1z1, x1z0 and so passes colours
                            // and alphas by indexes 0, 2, 3, 1, keeping each vertex on its own
                            // corner's values.
                            double[][] corners = {{x0, z0}, {x1, z0}, {x0, z1}, {x1, z1}};
                            for (int k = 0; k < 4; k++) {
                                double cx = corners[k][0];
                                double cz = corners[k][1];
                                // dist is measured from the entity origin, the same point spread
                                // grows from.
                                double dist = Math.sqrt(cx * cx + cz * cz);
                                // 広がりの縁ほど透ける
                                double edge = Mth.m_14008_((spread - dist) / 1.6, 0.0, 1.0);
                                if (ice) {
                                    // 霜と薄氷のまだら
                                    double patch = BishuiBeastArt.fbm(cx * 0.35, cz * 0.35, seed);
                                    col[k] = BishuiBeastArt.mix(0xA8C4DC, 0xF6FBFF, (float) patch);
                                    // Ice opacity is 0.3 + 0.65 patch², times edge; patch 0.5
                                    // gives 0.4625 at full edge.
                                    al[k] = (float) ((0.2 + 0.65 * patch * patch + 0.1) * edge);
                                } else {
                                    // 溶岩のひび。ノイズの中間値付近を光らせる
                                    double cracks = BishuiBeastArt.fbm(cx * 0.45, cz * 0.45, seed);
                                    // fissure is 1 where cracks is exactly 0.5 and falls to 0 at 0
                                    // or 1. hot is above zero only where fissure passes 0.78,
                                    // which means cracks within 0.11 of 0.5. Example: cracks 0.45
                                    // gives fissure 0.9 and hot 0.12 / 0.22 ≈ 0.55.
                                    double fissure = 1.0 - Math.abs(cracks - 0.5) * 2.0;
                                    double hot = Mth.m_14008_((fissure - 0.78) / 0.22, 0.0, 1.0);
                                    // Hot corners blend red to yellow by hot; the rest take dark
                                    // rock tones blended by the raw noise.
                                    col[k] = hot > 0.0
                                        ? BishuiBeastArt.mix(0xD82C06, 0xFFC040, (float) hot)
                                        : BishuiBeastArt.mix(0x1C0C08, 0x3E1A0E, (float) cracks);
                                    // Fire tiles are mostly opaque, 0.6 rising to 0.95 on the
                                    // hottest cracks, before the edge factor.
                                    al[k] = (float) ((0.6 + 0.35 * hot) * edge);
                                }
                            }
                            art.coreQuad(new Vec3(x0, y, z0), new Vec3(x0, y, z1), new Vec3(x1, y, z1),
                                new Vec3(x1, y, z0),
                                col[0], col[2], col[3], col[1], al[0], al[2], al[3], al[1]);
                        }
                    }
                    // 炎の地帯：一部のタイルに炎を立てる
                    if (!ice && BishuiBeastArt.hash(seed + ix * 31, iz * 17) > 0.96) {
                        double cx = ix + 0.5 - fx;
                        double cz = iz + 0.5 - fz;
                        if (Math.sqrt(cx * cx + cz * cz) < spread - 1.0) {
                            art.flame(new Vec3(cx, y, cz), 0.5 + 0.4 * BishuiBeastArt.hash(seed + ix, iz),
                                0.3, age, ix * 3 + iz, 0.85F);
                        }
                    }
                }
            }

            // 縁に沿った飾り
            int clusters = (int) (r * 1.4);
            // The edge decorations come to 1.4 per block of radius (r 5 gives 7), evenly spaced
            // around the circle, each shifted by half a step times a hash.
            for (int i = 0; i < clusters; i++) {
                double ang = (i + 0.5 * BishuiBeastArt.hash(seed, i + 3)) / clusters * (float) (Math.PI * 2.0);
                // Each decoration sits at 0.92 r plus 0.08 r times a hash, and is skipped until
                // spread reaches it.
                double d = r * (0.92 + 0.08 * BishuiBeastArt.hash(seed, i + 5));
                if (d > spread) {
                    continue;
                }
                double cx = Math.cos(ang) * d;
                double cz = Math.sin(ang) * d;
                // heightAt works in block-grid coordinates, so fx and fz are added back before the
                // lookup; an off-grid or empty column skips the decoration.
                float h = heightAt(heights, n, size, cx + fx, cz + fz);
                if (Float.isNaN(h)) {
                    continue;
                }
                Vec3 base = new Vec3(cx, h, cz);
                if (ice) {
                    // 外へ傾いた氷の結晶柱
                    for (int k = 0; k < 4; k++) {
                        Vec3 lean = new Vec3(
                            Math.cos(ang) * 0.5 + (BishuiBeastArt.hash(seed, i * 10 + k) - 0.5) * 0.8,
                            1.0,
                            Math.sin(ang) * 0.5 + (BishuiBeastArt.hash(seed, i * 10 + k + 5) - 0.5) * 0.8)
                            .m_82541_();
                        double tall = 0.8 + 1.8 * BishuiBeastArt.hash(seed, i * 10 + k + 7);
                        art.crystal(base.m_82520_((BishuiBeastArt.hash(seed, i * 10 + k + 2) - 0.5) * 0.8,
                                0.0, (BishuiBeastArt.hash(seed, i * 10 + k + 3) - 0.5) * 0.8),
                            base.m_82549_(lean.m_82490_(tall)),
                            0.25 + 0.2 * BishuiBeastArt.hash(seed, i * 10 + k + 9), 0.9F, seed + i * 10 + k);
                    }
                } else if (i % 2 == 0) {
                    art.flame(base, 0.6 + 0.6 * BishuiBeastArt.hash(seed, i + 9), 0.4, age, i * 1.3F, 0.85F);
                }
            }
        }

        /**
         * Turns x and z into column indexes with m_14107_ and returns NaN outside [-n, n], so
         * callers treat off-grid points like columns without a surface.
         */
        private static float heightAt(float[] heights, int n, int size, double x, double z) {
            int ix = Mth.m_14107_(x);
            int iz = Mth.m_14107_(z);
            if (ix < -n || ix > n || iz < -n || iz > n) {
                return Float.NaN;
            }
            return heights[(ix + n) * size + (iz + n)];
        }

        /** 各列の地表の高さ（エンティティ基準、無ければNaN）。上から下へ探す */
        private static float[] heights(BishuiBeastFloorEntity floor, double r) {
            // The cached grid is returned while fewer than 60 ticks have passed since it was
            // sampled, and only if both maps hold an entry. The key is the entity alone, so r is
            // read only when the grid is sampled again.
            float[] cached = HEIGHTS.get(floor);
            Integer at = HEIGHTS_AT.get(floor);
            if (cached != null && at != null && floor.f_19797_ - at < 60) {
                return cached;
            }
            int n = (int) Math.ceil(r);
            int size = n * 2 + 1;
            float[] heights = new float[size * size];
            Level level = floor.m_9236_();
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            int bx = Mth.m_14107_(floor.m_20185_());
            int bz = Mth.m_14107_(floor.m_20189_());
            // The 0.01 lets a y just below a whole number, such as 63.995, be taken as 64.005,
            // giving the block above.
            int by = Mth.m_14107_(floor.m_20186_() + 0.01);
            for (int ix = -n; ix <= n; ix++) {
                for (int iz = -n; iz <= n; iz++) {
                    float h = Float.NaN;
                    // 上から下へ、衝突形状があり真上が空いているブロックを探す
                    for (int dy = 5; dy >= -7; dy--) {
                        // dy runs from 5 down to -7 and the block checked is by + dy - 1, so the
                        // scan covers four blocks above to eight below the entity's block, and the
                        // first match from the top wins.
                        pos.m_122178_(bx + ix, by + dy - 1, bz + iz);
                        if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_()) {
                            BlockPos above = pos.m_7494_();
                            if (level.m_8055_(above).m_60812_(level, above).m_83281_()) {
                                double top = pos.m_123342_() + level.m_8055_(pos).m_60812_(level, pos)
                                    .m_83297_(Direction.Axis.Y);
                                // Heights are kept relative to the entity's y, matching the local
                                // space the mesh is drawn in: a surface at 65.0 with the entity at
                                // 64.2 stores 0.8.
                                h = (float) (top - floor.m_20186_());
                                break;
                            }
                        }
                    }
                    heights[(ix + n) * size + (iz + n)] = h;
                }
            }
            // The new grid and its tick replace any older entry for this floor.
            HEIGHTS.put(floor, heights);
            HEIGHTS_AT.put(floor, floor.f_19797_);
            return heights;
        }

        /**
         * Fields answer true outright; other kinds fall back to the inherited check.
         */
        @Override
        public boolean m_5523_(BishuiBeastFloorEntity floor, Frustum frustum, double x, double y, double z) {
            // フィールドは常に描く
            return floor.isField() || super.m_5523_(floor, frustum, x, y, z);
        }
    }

    // ---- 地を走る波 ----

    static final class Wave extends Base<BishuiBeastWaveEntity> {
        Wave(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void m_7392_(BishuiBeastWaveEntity wave, float yaw, float partialTick,
                            PoseStack poseStack, MultiBufferSource buffers, int light) {
            float age = wave.f_19797_ + partialTick;
            // front is the distance the wave has reached from the entity origin at this fractional
            // age; pieces are laid from 0.6 up to it in 0.55 steps.
            double front = wave.front(age);
            Vec3 dir = wave.direction();
            // side is dir turned a quarter turn in the horizontal plane ((x, z) to (z, -x)) and
            // spreads pieces across the wave's path.
            Vec3 side = new Vec3(dir.f_82481_, 0.0, -dir.f_82479_);
            BishuiBeastArt art = new BishuiBeastArt();
            int seed = wave.m_19879_();
            boolean ice = wave.isIce();
            // 根元から先端まで一定間隔で並べ、波が通過してからの時間で立ち上がり・沈む
            for (double d = 0.6; d <= front; d += 0.55) {
                // genAge counts how long ago the front passed distance d, taking the front to move
                // 0.75 blocks per tick. Example: at age 10 the piece at d 3.0 has genAge 10 - 4 =
                // 6.
                float genAge = (float) (age - d / 0.75);
                // rise is full at genAge 2.5; sink starts at genAge 10 and is complete at 22, so
                // each piece lasts about 22 ticks after the front passes it.
                float rise = Mth.m_14036_(genAge / 2.5F, 0.0F, 1.0F);
                float sink = Mth.m_14036_((genAge - 10.0F) / 12.0F, 0.0F, 1.0F);
                float fade = 1.0F - sink;
                // Pieces that have almost sunk are skipped, so their hashes are never read.
                if (fade <= 0.02F) {
                    continue;
                }
                int k = (int) (d * 10.0);
                // The sideways offset is (hash - 0.5) × 1.54, scattering pieces across the path
                // line.
                double w = (BishuiBeastArt.hash(seed, k) - 0.5) * 1.1 * 1.4;
                Vec3 base = dir.m_82490_(d).m_82549_(side.m_82490_(w));
                if (ice) {
                    // Ice crystals lean forward along dir and outward in proportion to their
                    // sideways offset w.
                    Vec3 lean = new Vec3(dir.f_82479_ * 0.5 + side.f_82479_ * w * 0.5, 1.0,
                        dir.f_82481_ * 0.5 + side.f_82481_ * w * 0.5).m_82541_();
                    // Crystal height grows with rise and falls to 0.4 of full as sink completes.
                    double tall = (0.9 + 1.1 * BishuiBeastArt.hash(seed, k + 3)) * rise * (1.0 - sink * 0.6);
                    art.crystal(base, base.m_82549_(lean.m_82490_(tall)), 0.32, fade, seed + k);
                    // The snow puff appears only during a piece's first 4 ticks, centred 0.3 above
                    // its base.
                    if (genAge < 4.0F) {
                        // 出現直後の雪煙
                        art.mist(base.m_82520_(0.0, 0.3, 0.0), 0.6, age, seed + k, 0.6F);
                    }
                } else {
                    // Fire pieces flare to 1.6 times height for their first 3 ticks, then shrink
                    // with sink down to 0.3 of it.
                    double tall = (0.9 + 0.9 * BishuiBeastArt.hash(seed, k + 3))
                        * (genAge < 3.0F ? 1.6 : 1.0) * (1.0 - sink * 0.7);
                    art.flame(base, tall, 0.5, age, k * 0.7F, fade);
                }
            }
            // 先端付近の通り道を光らせる
            art.groundStrip(dir.m_82490_(Math.max(0.0, front - 6.0)),
                dir.m_82490_(front), 1.7600000000000002,
                ice ? 0xE8F4FF : 0xFF6A12, 0.4F);
            // The glowing strip covers only the last 6 blocks behind the front, or from the origin
            // when front is under 6.
            art.flush(buffers, poseStack.m_85850_().m_252922_());
        }

        /**
         * Ignores the frustum and coordinates and always answers true.
         */
        @Override
        public boolean m_5523_(BishuiBeastWaveEntity wave, Frustum frustum, double x, double y, double z) {
            return true;
        }
    }

    // ---- 設置爆発 ----

    static final class Blast extends Base<BishuiBeastBlastEntity> {
        Blast(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void m_7392_(BishuiBeastBlastEntity blast, float yaw, float partialTick,
                            PoseStack poseStack, MultiBufferSource buffers, int light) {
            float age = blast.f_19797_ + partialTick;
            int warning = blast.warning();
            double r = blast.radius();
            BishuiBeastArt art = new BishuiBeastArt();
            int seed = blast.m_19879_();
            boolean ice = blast.isIce();
            // Until warning ticks have passed only the telegraph is drawn, and that branch flushes
            // and returns on its own.
            if (age < warning) {
                // 予兆：足元の範囲を明滅させる
                float charge = Mth.m_14036_(age / Math.max(1.0F, warning), 0.0F, 1.0F);
                // The Math.max(1, warning) in charge keeps a warning of 0 from dividing by zero.
                float pulse = 0.5F + 0.5F * Mth.m_14031_(age * 1.1F);
                int col = ice ? 0xA8D8FF : 0xFF4A10;
                // The ring runs from 0.82 r out to r. Its opacity mixes pulse and charge; pulse 1
                // with charge 0.5 gives 0.8 × 0.7 = 0.56.
                art.groundRing(Vec3.f_82478_, r * 0.82, r, col, (0.5F + 0.3F * pulse) * (0.4F + 0.6F * charge));
                // The inner glow grows to the full radius as charge reaches 1.
                art.groundGlow(Vec3.f_82478_, r * charge, col, 0.25F + 0.15F * pulse);
                art.flush(buffers, poseStack.m_85850_().m_252922_());
                return;
            }
            // The burst lasts 14 ticks after the warning, with t running from 0 to 1; after that
            // the method returns without a flush.
            float t = (age - warning) / 14.0F;
            if (t > 1.0F) {
                return;
            }
            // fade = 1 - t², so t 0.5 gives 0.75 and the burst dims faster toward its end.
            float fade = 1.0F - t * t;
            if (ice) {
                // 氷が爆心から生え広がる
                int count = (int) Math.min(26.0, 6.0 + r * 4.0);
                // The crystal count is 6 + 4r capped at 26: r 3 gives 18, and r 5 hits the cap.
                for (int i = 0; i < count; i++) {
                    double ang = BishuiBeastArt.hash(seed, i) * (float) (Math.PI * 2.0);
                    double dist = Math.sqrt(BishuiBeastArt.hash(seed, i + 50)) * r * 0.85;
                    Vec3 base = new Vec3(Math.cos(ang) * dist, 0.0, Math.sin(ang) * dist);
                    // The lean grows with dist / r, so crystals near the rim tilt outward more
                    // than those at the centre.
                    Vec3 lean = new Vec3(Math.cos(ang) * 0.6 * dist / r, 1.0, Math.sin(ang) * 0.6 * dist / r)
                        .m_82541_();
                    // Height reaches full by t ≈ 0.17 (t × 6), holds until t 0.6, then shrinks; at
                    // t 1 the factor is 1 - 0.4 × 1.5 = 0.4.
                    double tall = (1.0 + 1.6 * BishuiBeastArt.hash(seed, i + 9))
                        * Mth.m_14036_(t * 6.0F, 0.0F, 1.0F) * (1.0 - Math.max(0.0, t - 0.6) * 1.5);
                    art.crystal(base, base.m_82549_(lean.m_82490_(tall)), 0.35, fade, seed + i);
                }
                // 冷気が広がる
                art.mist(new Vec3(0.0, 0.6, 0.0), r * (0.5 + t * 0.6), age, seed, fade * 0.8F);
                art.groundGlow(Vec3.f_82478_, r, 0xE8F4FF, 0.5F * fade);
            } else {
                // 火柱が立ち上がる（円内にばらけた本数と高さのゆらぎ）
                int count = (int) Math.min(30.0, 6.0 + r * 5.0);
                // The pillar envelope rises from 0.6 at t 0 to 1.0 at t 0.25, then falls to 1 -
                // 0.75 × 0.7 = 0.475 at t 1, on a base of 1.2 + 0.55 r.
                double height = (1.2 + r * 0.55) * (t < 0.25F ? 0.6 + t * 1.6 : 1.0 - (t - 0.25) * 0.7);
                for (int i = 0; i < count; i++) {
                    double ang = BishuiBeastArt.hash(seed, i) * (float) (Math.PI * 2.0);
                    double dist = Math.sqrt(BishuiBeastArt.hash(seed, i + 50)) * r * 0.9;
                    // Pillars shorten toward the rim, where dist = r leaves 0.6 of the height.
                    double h = height * (0.6 + 0.6 * BishuiBeastArt.hash(seed, i + 9))
                        * (1.0 - dist / r * 0.4);
                    art.flame(new Vec3(Math.cos(ang) * dist, 0.0, Math.sin(ang) * dist),
                        h, 0.5 + r * 0.05, age, i * 1.7F, fade);
                }
                // 爆発の核
                art.puff(new Vec3(0.0, 0.6 + t * r * 0.5, 0.0), r * (0.35 + 0.4 * t),
                    0xFFF4B8, 0xD8300C, 0.75F * fade, true);
                // The ground glow reaches a little past the pillar ring (1.1 r) and fades with the
                // burst.
                art.groundGlow(Vec3.f_82478_, r * 1.1, 0xFF6A12, 0.55F * fade);
            }
            art.flush(buffers, poseStack.m_85850_().m_252922_());
        }
    }

    // ---- 飛び道具 ----

    static final class Projectile extends Base<BishuiBeastProjectileEntity> {
        Projectile(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void m_7392_(BishuiBeastProjectileEntity shot, float yaw, float partialTick,
                            PoseStack poseStack, MultiBufferSource buffers, int light) {
            float age = shot.f_19797_ + partialTick;
            BishuiBeastArt art = new BishuiBeastArt();
            Vec3 motion = shot.m_20184_();
            // back points against the motion. When motion is near zero (m_82556_ below 1.0E-4) it
            // falls back to straight down, so the tail and mist still have a direction.
            Vec3 back = motion.m_82556_() < 1.0E-4 ? new Vec3(0.0, -1.0, 0.0)
                : motion.m_82541_().m_82490_(-1.0);
            int seed = shot.m_19879_();

            if (shot.isIce()) {
                // 回転する氷杭の束
                double spin = age * 0.35;
                for (int i = 0; i < 7; i++) {
                    double a = BishuiBeastArt.hash(seed, i) * (float) (Math.PI * 2.0) + spin;
                    double e = (BishuiBeastArt.hash(seed, i + 9) - 0.5) * Math.PI;
                    // Each of the seven spikes points along a hashed azimuth plus spin and a
                    // hashed elevation of (hash - 0.5) × π. It runs from 0.15 behind the centre
                    // out to between 0.55 and 0.8.
                    Vec3 out = new Vec3(Math.cos(a) * Math.cos(e), Math.sin(e), Math.sin(a) * Math.cos(e));
                    art.crystal(out.m_82490_(-0.15), out.m_82490_(0.55 + 0.25 * BishuiBeastArt.hash(seed, i + 3)),
                        0.42, 1.0F, seed + i);
                }
                // The mist trails 0.6 behind the shard along back.
                art.mist(back.m_82490_(0.6), 0.45, age, seed, 0.5F);
            } else {
                // 本体：白〜橙の核
                art.puff(Vec3.f_82478_, 0.55, 0xFFF4B8, 0xFF8A1C, 0.95F, true);
                // The inner white-to-orange core at 0.95 opacity sits inside a wider, fainter
                // orange-to-red shell.
                art.puff(Vec3.f_82478_, 0.8, 0xFF8A1C, 0xD8300C, 0.5F, true);
                // ちぎれる尾
                for (int i = 0; i < 6; i++) {
                    // Each tail puff steps 0.28 further back, with 0.05 less radius and 0.08 less
                    // opacity: the sixth sits 1.7 back with radius 0.2 and opacity 0.2.
                    Vec3 p = back.m_82490_(0.3 + i * 0.28)
                        .m_82520_((BishuiBeastArt.hash(seed, i) - 0.5) * 0.3,
                            (BishuiBeastArt.hash(seed, i + 5) - 0.5) * 0.3,
                            (BishuiBeastArt.hash(seed, i + 7) - 0.5) * 0.3);
                    art.puff(p, 0.45 - i * 0.05, 0xFF8A1C, 0xD8300C, 0.6F - i * 0.08F, true);
                }
                // The flame takes the entity seed as its phase argument, so shots with different
                // seeds flicker out of step.
                art.flame(new Vec3(0.0, 0.2, 0.0), 0.9, 0.5, age, seed, 0.9F);
            }
            art.flush(buffers, poseStack.m_85850_().m_252922_());
        }
    }

    // ---- 壁 ----

    static final class Wall extends Base<BishuiBeastWallEntity> {
        // 木枠と屋根の色
        private static final int WOOD = 0x3A2618;
        private static final int WOOD_LIT = 0x6A4A30;
        /**
         * WOOD is the dark side colour and WOOD_LIT the lit one for posts and crossbeam; ROOF
         * pairs with 0x50505A for the roof box.
         */
        private static final int ROOF = 0x2A2A30;

        Wall(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void m_7392_(BishuiBeastWallEntity wall, float yaw, float partialTick,
                            PoseStack poseStack, MultiBufferSource buffers, int light) {
            float age = wall.f_19797_ + partialTick;
            // せり上がり（easeOutQuad）
            float raise = wall.rises() ? Mth.m_14036_(age / 20.0F, 0.0F, 1.0F) : 1.0F;
            // Squaring the remainder eases the rise: a linear 0.5 becomes 1 - 0.25 = 0.75, fast at
            // first and then settling. Walls whose rises() is false start at full height.
            raise = 1.0F - (1.0F - raise) * (1.0F - raise);
            BishuiBeastArt art = new BishuiBeastArt();
            Vec3 front = wall.front();
            Vec3 along = wall.along();
            int seed = wall.m_19879_();
            // hw is the half-width, 3.5 blocks, and the full height is 6.
            double hw = 3.5;
            double h = 6.0 * raise;
            // Only kind 0 is ice; every other kind draws the fire version.
            boolean ice = wall.kind() == 0;
            // 開いてから12tickかけて崩れる
            float open = wall.isOpen()
                ? Mth.m_14036_((age - wall.openedAt()) / 12.0F, 0.0F, 1.0F) : 0.0F;

            // 左右の支柱
            for (int s = -1; s <= 1; s += 2) {
                // The two posts stand at ±3.05 along the wall, 0.4 half-thick, from the ground up
                // to h.
                Vec3 post = along.m_82490_(s * (hw - 0.45));
                box(art, post, along, front, 0.4, 0.4, 0.0, h, WOOD, WOOD_LIT);
            }
            // 横板
            box(art, Vec3.f_82478_, along, front, hw, 0.45, h - 0.7 * raise, h - 0.1 * raise, WOOD, WOOD_LIT);
            // 屋根
            box(art, Vec3.f_82478_, along, front, hw + 0.5, 0.8, h - 0.1 * raise, h + 0.25 * raise, ROOF, 0x50505A);

            // open is 0 while closed and reaches 1 twelve ticks after openedAt, which swaps the
            // ice blocks for small leftover lumps.
            if (ice) {
                if (open < 1.0F) {
                    // 氷の積み石の壁。開くと縮みながら透けていく
                    float down = 1.0F - open;
                    // Four rows of five blocks (col -2 to 2); odd rows shift by 0.3 of a block
                    // width so the joints stagger. bw is (3.5 - 0.9) / 2.5 = 1.04.
                    int rows = 4;
                    for (int row = 0; row < rows; row++) {
                        for (int col = -2; col <= 2; col++) {
                            double bw = (hw - 0.9) / 2.5;
                            Vec3 c = along.m_82490_(col * bw + (row % 2 == 0 ? 0.0 : bw * 0.3))
                                .m_82549_(front.m_82490_((BishuiBeastArt.hash(seed, row * 5 + col) - 0.5) * 0.2));
                            // The rows share h - 0.8, so at full raise each is 5.2 / 4 = 1.3 tall.
                            double y0 = row * (h - 0.8) / rows;
                            double y1 = (row + 1) * (h - 0.8) / rows;
                            // As open rises, a block's bottom lifts by 0.5 × open and its top
                            // drops by 0.6 × open of its height, and its opacity follows down. At
                            // open 0.5 a 1.3-high row keeps 1.3 - 0.25 - 0.39 = 0.66. iceBlock
                            // skips any block squeezed to zero height.
                            iceBlock(art, c, along, front, bw * 0.5,
                                0.7, y0 + open * 0.5, y1 - open * (y1 - y0) * 0.6, down,
                                seed + row * 11 + col);
                        }
                    }
                } else {
                    // 開いた後は小さな氷塊が残る
                    for (int s = -1; s <= 1; s += 2) {
                        // The leftovers are three per side at 2.2, 1.7 and 1.2 from the centre,
                        // 0.6, 0.45 and 0.3 tall, at a fixed 0.9 opacity.
                        for (int k = 0; k < 3; k++) {
                            Vec3 c = along.m_82490_(s * (hw - 1.3 - k * 0.5))
                                .m_82549_(front.m_82490_((BishuiBeastArt.hash(seed, k + s * 7) - 0.5) * 1.2));
                            iceBlock(art, c, along, front, 0.35, 0.35, 0.0,
                                0.6 - k * 0.15, 0.9F, seed + k * 3 + s);
                        }
                    }
                }
                // 左右に突き出る氷の結晶
                for (int i = 0; i < 14; i++) {
                    // Fourteen crystals alternate sides. Each starts 0.2 past the half-width plus
                    // up to 1.4 more by hash, and up to 0.4 h above the ground.
                    double side = i % 2 == 0 ? 1.0 : -1.0;
                    double w = BishuiBeastArt.hash(seed, i + 100);
                    Vec3 base = along.m_82490_(side * (hw + 0.2 + w * 1.4))
                        .m_82549_(front.m_82490_((BishuiBeastArt.hash(seed, i + 101) - 0.5) * 1.6))
                        .m_82520_(0.0, BishuiBeastArt.hash(seed, i + 102) * h * 0.4, 0.0);
                    Vec3 dirOut = along.m_82490_(side * (0.4 + BishuiBeastArt.hash(seed, i + 103)))
                        .m_82520_(0.0, 1.0, 0.0)
                        .m_82549_(front.m_82490_((BishuiBeastArt.hash(seed, i + 104) - 0.5) * 0.8))
                        .m_82541_();
                    // Side crystals grow with raise, so they come up along with the wall.
                    double tall = (1.2 + 2.6 * BishuiBeastArt.hash(seed, i + 105)) * raise;
                    art.crystal(base, base.m_82549_(dirOut.m_82490_(tall)),
                        0.5 + 0.4 * BishuiBeastArt.hash(seed, i + 106), 0.95F, seed + i);
                }
                // 屋根の上の結晶
                for (int i = 0; i < 6; i++) {
                    // The roof crystals spread along the roof by (hash - 0.5) × hw × 1.6 and sit
                    // 0.1 above its top.
                    Vec3 base = along.m_82490_((BishuiBeastArt.hash(seed, i + 200) - 0.5) * hw * 1.6)
                        .m_82520_(0.0, h + 0.1, 0.0);
                    Vec3 dirOut = new Vec3((BishuiBeastArt.hash(seed, i + 201) - 0.5) * 0.8, 1.0,
                        (BishuiBeastArt.hash(seed, i + 202) - 0.5) * 0.6).m_82541_();
                    art.crystal(base, base.m_82549_(dirOut.m_82490_((0.8 + 1.6 * BishuiBeastArt.hash(seed, i + 203)) * raise)),
                        0.45, 0.9F, seed + 300 + i);
                }
            } else {
                // Each fire post gets a small dark cap above the roof line with a flame on top.
                for (int s = -1; s <= 1; s += 2) {
                    Vec3 top = along.m_82490_(s * (hw - 0.45)).m_82520_(0.0, h + 0.25, 0.0);
                    box(art, top, along, front, 0.45, 0.45, 0.0, 0.35, 0x2A1E14, 0x5A4026);
                    art.flame(top.m_82520_(0.0, 0.35, 0.0), 0.9, 0.5, age, s * 3.0F, 1.0F);
                }
                // 閉じている間は炎の幕、開いた後は焦げ跡
                if (open < 1.0F) {
                    float down = 1.0F - open;
                    int count = 16;
                    for (int i = 0; i < count; i++) {
                        // Sixteen flames spread evenly across 2 × (hw - 0.9) = 5.2 blocks, with
                        // centres from -2.4375 to 2.4375.
                        double u = (i + 0.5) / count;
                        Vec3 base = along.m_82490_((u - 0.5) * 2.0 * (hw - 0.9))
                            .m_82549_(front.m_82490_((BishuiBeastArt.hash(seed, i) - 0.5) * 0.5));
                        // Curtain height and opacity both scale with down, so the flames sink and
                        // fade together as the wall opens.
                        double tall = (2.2 + 2.0 * BishuiBeastArt.hash(seed, i + 30)) * down * raise;
                        art.flame(base, tall, 0.9, age, i * 1.37F, down);
                    }
                    // While closed, a glowing strip lies under the curtain across the same
                    // 5.2-block span.
                    art.groundStrip(along.m_82490_(-(hw - 0.9)), along.m_82490_(hw - 0.9),
                        1.4, 0xFF6A12, 0.6F * down);
                } else {
                    // Once fully open, the same span shows a dark scorch strip at a fixed 0.7
                    // opacity.
                    art.groundStrip(along.m_82490_(-(hw - 0.9)), along.m_82490_(hw - 0.9),
                        1.4, 0x1A1410, 0.7F);
                }
            }
            // A single flush covers the frame, roof and whichever ice or fire variant was queued.
            art.flush(buffers, poseStack.m_85850_().m_252922_());
        }

        /** along と front を軸にした箱。側面は下が暗く、上端は面ごとに明暗を変える。上面は明るい色 */
        private static void box(BishuiBeastArt art, Vec3 center, Vec3 along, Vec3 front,
                                double hx, double hz, double y0, double y1, int dark, int lit) {
            // ax and az are the half-extents along the wall and toward the front; c lists the four
            // footprint corners built from them, in order around the box.
            Vec3 ax = along.m_82490_(hx);
            Vec3 az = front.m_82490_(hz);
            Vec3 b0 = center.m_82520_(0.0, y0, 0.0);
            Vec3 b1 = center.m_82520_(0.0, y1, 0.0);
            Vec3[] c = {ax.m_82549_(az), ax.m_82548_().m_82549_(az),
                ax.m_82548_().m_82546_(az), ax.m_82546_(az)};
            for (int i = 0; i < 4; i++) {
                int j = (i + 1) % 4;
                // Side i joins corner i to corner i + 1, wrapping 3 to 0. The bottom edges are
                // always dark, and the top edge is lit on even sides and dark on odd ones.
                int col = i % 2 == 0 ? lit : dark;
                art.coreQuad(b0.m_82549_(c[i]), b0.m_82549_(c[j]), b1.m_82549_(c[j]), b1.m_82549_(c[i]),
                    dark, dark, col, col, 1.0F, 1.0F, 1.0F, 1.0F);
            }
            // The top face is drawn lit at every corner; the box has no bottom face.
            art.coreQuad(b1.m_82549_(c[0]), b1.m_82549_(c[1]), b1.m_82549_(c[2]), b1.m_82549_(c[3]),
                lit, lit, lit, lit, 1.0F, 1.0F, 1.0F, 1.0F);
        }

        /** 半透明の氷塊：下は深い青、上は淡い色。前面に光の筋を入れる */
        private static void iceBlock(BishuiBeastArt art, Vec3 center, Vec3 along, Vec3 front,
                                     double hx, double hz, double y0, double y1, float alpha, int seed) {
            // Blocks with no height, which the opening squeeze can produce, draw nothing.
            if (y1 <= y0) {
                return;
            }
            Vec3 ax = along.m_82490_(hx);
            Vec3 az = front.m_82490_(hz);
            Vec3 b0 = center.m_82520_(0.0, y0, 0.0);
            Vec3 b1 = center.m_82520_(0.0, y1, 0.0);
            Vec3[] c = {ax.m_82549_(az), ax.m_82548_().m_82549_(az),
                ax.m_82548_().m_82546_(az), ax.m_82546_(az)};
            int deep = 0x6FA8D8;
            // The deep base colour is fixed, while the pale top colour varies per block through
            // the hash of its seed.
            int pale = BishuiBeastArt.mix(0xBFE4FF, 0xE8F4FF, (float) BishuiBeastArt.hash(seed, 1));
            for (int i = 0; i < 4; i++) {
                int j = (i + 1) % 4;
                // The sides go from 0.7 opacity at the bottom to 0.8 at the top, all scaled by
                // alpha.
                art.coreQuad(b0.m_82549_(c[i]), b0.m_82549_(c[j]), b1.m_82549_(c[j]), b1.m_82549_(c[i]),
                    deep, deep, pale, pale, 0.7F * alpha, 0.7F * alpha, 0.8F * alpha, 0.8F * alpha);
            }
            // The top face mixes the palest blue with the block's own pale colour at 0.9 opacity.
            art.coreQuad(b1.m_82549_(c[0]), b1.m_82549_(c[1]), b1.m_82549_(c[2]), b1.m_82549_(c[3]),
                0xE8F4FF, 0xE8F4FF, pale, pale, 0.9F * alpha, 0.9F * alpha, 0.9F * alpha, 0.9F * alpha);
            // 前面の光の筋
            Vec3 mid = center.m_82520_(0.0, (y0 + y1) * 0.5, 0.0).m_82549_(az.m_82490_(1.02));
            // The highlight sits just in front of the front face (az × 1.02) at mid height. Its
            // ends lie at ±0.8 hx and are moved up or down by up to 0.3 of the block's height.
            Vec3 a1 = mid.m_82549_(along.m_82490_(-hx * 0.8)).m_82520_(0.0, (BishuiBeastArt.hash(seed, 2) - 0.5) * (y1 - y0) * 0.6, 0.0);
            Vec3 a2 = mid.m_82549_(along.m_82490_(hx * 0.8)).m_82520_(0.0, (BishuiBeastArt.hash(seed, 3) - 0.5) * (y1 - y0) * 0.6, 0.0);
            // The two segments meet at mid. The left keeps 0.8 opacity and the right fades to 0.5,
            // so the highlight narrows from 0.08 to 0.06.
            art.streak(a1, mid, 0.08, 0xFFFFFF, 0.8F * alpha, 0.8F * alpha, false);
            art.streak(mid, a2, 0.06, 0xFFFFFF, 0.8F * alpha, 0.5F * alpha, false);
        }

        /**
         * Ignores the frustum and coordinates and always answers true.
         */
        @Override
        public boolean m_5523_(BishuiBeastWallEntity wall, Frustum frustum, double x, double y, double z) {
            // 壁は常に描く
            return true;
        }
    }
}
