// Stand-in of Minecraft 1.20.1 (com.mojang.blaze3d.vertex.VertexMultiConsumer), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.mojang.blaze3d.vertex;

public class VertexMultiConsumer {
    /**
     * The same consumer passed twice is accepted here, so each call reaches it twice; Minecraft
     * rejects duplicate delegates with an IllegalArgumentException.
     */
    public static VertexConsumer m_86168_(VertexConsumer first, VertexConsumer second) {
        return new Double(first, second);
    }

    private record Double(VertexConsumer first, VertexConsumer second) implements VertexConsumer {
        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            first.m_5483_(x, y, z);
            second.m_5483_(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
            first.m_6122_(red, green, blue, alpha);
            second.m_6122_(red, green, blue, alpha);
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            first.m_7421_(u, v);
            second.m_7421_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_7122_(int u, int v) {
            first.m_7122_(u, v);
            second.m_7122_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_7120_(int u, int v) {
            first.m_7120_(u, v);
            second.m_7120_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) {
            first.m_5601_(x, y, z);
            second.m_5601_(x, y, z);
            return this;
        }

        @Override
        public void m_5752_() {
            first.m_5752_();
            second.m_5752_();
        }

        @Override
        public void m_7404_(int red, int green, int blue, int alpha) {
            first.m_7404_(red, green, blue, alpha);
            second.m_7404_(red, green, blue, alpha);
        }

        @Override
        public void m_141991_() {
            first.m_141991_();
            second.m_141991_();
        }

        @Override
        public void m_5954_(float x, float y, float z, float red, float green, float blue, float alpha, float u, float v,
                            int overlay, int light, float nx, float ny, float nz) {
            first.m_5954_(x, y, z, red, green, blue, alpha, u, v, overlay, light, nx, ny, nz);
            second.m_5954_(x, y, z, red, green, blue, alpha, u, v, overlay, light, nx, ny, nz);
        }
    }
}
