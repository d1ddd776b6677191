// Stand-in of Minecraft 1.20.1 (net.minecraft.client.gui.GuiGraphics), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;

/**
 * Nothing reaches the screen here: strings, tooltip lines, items, blits and entity previews are
 * only recorded or counted for hostSummary and hostStrings, and only fills write vertices, while
 * Minecraft renders all of them.
 */
public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final float[] color = {1.0F, 1.0F, 1.0F, 1.0F};
    private final List<String> strings = new ArrayList<>();
    private int fills;
    private int blits;
    private int items;
    private int entities;

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    public int m_280182_() {
        return minecraft.m_91268_().m_85445_();
    }

    public int m_280206_() {
        return minecraft.m_91268_().m_85446_();
    }

    public PoseStack m_280168_() {
        return pose;
    }

    public MultiBufferSource.BufferSource m_280091_() {
        return bufferSource;
    }

    public void m_280262_() {
        bufferSource.m_109911_();
    }

    public void m_280618_() {
        scissors.pop();
    }

    /**
     * The colour is only stored, while Minecraft flushes and sets RenderSystem's shader colour.
     */
    public void m_280246_(float red, float green, float blue, float alpha) {
        color[0] = red;
        color[1] = green;
        color[2] = blue;
        color[3] = alpha;
    }

    /**
     * Areas stack as given, without being intersected with the enclosing one, and no scissor
     * reaches RenderSystem, while Minecraft clips to the overlap and applies it.
     */
    public void m_280588_(int x1, int y1, int x2, int y2) {
        scissors.push(new int[]{x1, y1, x2, y2});
    }

    /**
     * Corners are used as given, while Minecraft swaps them first so a reversed rectangle fills
     * the same area.
     */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        m_285795_(RenderType.m_285907_(), x1, y1, x2, y2, 0, color);
    }

    public void m_285795_(RenderType type, int x1, int y1, int x2, int y2, int z, int color) {
        quad(type, x1, y1, x2, y2, z, color, color);
    }

    public void m_280024_(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        m_285978_(RenderType.m_285907_(), x1, y1, x2, y2, colorFrom, colorTo, 0);
    }

    public void m_285978_(RenderType type, int x1, int y1, int x2, int y2, int colorFrom, int colorTo, int z) {
        quad(type, x1, y1, x2, y2, z, colorFrom, colorTo);
    }

    private void quad(RenderType type, int x1, int y1, int x2, int y2, int z, int top, int bottom) {
        Matrix4f m = pose.m_85850_().m_252922_();
        VertexConsumer v = bufferSource.m_6299_(type);
        v.m_252986_(m, x1, y1, z).m_193479_(top).m_5752_();
        v.m_252986_(m, x1, y2, z).m_193479_(bottom).m_5752_();
        v.m_252986_(m, x2, y2, z).m_193479_(bottom).m_5752_();
        v.m_252986_(m, x2, y1, z).m_193479_(top).m_5752_();
        fills++;
    }

    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        m_280411_(texture, x, y, width, height, u, v, width, height, 256, 256);
    }

    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth,
                          int texHeight) {
        m_280411_(texture, x, y, width, height, u, v, width, height, texWidth, texHeight);
    }

    /**
     * Binds the texture and counts the call but writes no vertices, unlike Minecraft's textured
     * quad.
     */
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth,
                          int vHeight, int texWidth, int texHeight) {
        RenderSystem.setShaderTexture(0, texture);
        blits++;
    }

    public void m_280159_(int x, int y, int z, int width, int height, TextureAtlasSprite sprite) {
        blits++;
    }

    public int m_280488_(Font font, String text, int x, int y, int color) {
        return m_280056_(font, text, x, y, color, true);
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        return drawString(font, text, (float) x, (float) y, color, shadow);
    }

    public int drawString(Font font, String text, float x, float y, int color, boolean shadow) {
        strings.add(text);
        return (int) x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    public int m_280430_(Font font, Component text, int x, int y, int color) {
        return m_280614_(font, text, x, y, color, true);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public int m_280648_(Font font, FormattedCharSequence text, int x, int y, int color) {
        return m_280649_(font, text, x, y, color, true);
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.hostText(), x, y, color, shadow);
    }

    public void m_280137_(Font font, String text, int x, int y, int color) {
        m_280488_(font, text, x - font.m_92895_(text) / 2, y, color);
    }

    public void m_280653_(Font font, Component text, int x, int y, int color) {
        m_280430_(font, text, x - font.m_92852_(text) / 2, y, color);
    }

    public void m_280480_(ItemStack stack, int x, int y) {
        if (!stack.m_41619_()) items++;
    }

    /** An item's tooltip: its name and hover text, then ItemTooltipEvent, as the game builds it. */
    public void m_280153_(Font font, ItemStack stack, int mouseX, int mouseY) {
        for (Component line : minecraft.hostTooltip(stack)) strings.add(line.getString());
    }

    public void hostEntity() { // host
        entities++;
    }

    /** What this frame drew: fills, blits, strings, items, entity previews. */
    public String hostSummary() { // host
        return "fills=" + fills + " blits=" + blits + " strings=" + strings.size() + " items=" + items + " entities=" + entities;
    }

    public List<String> hostStrings() { // host
        return strings;
    }
}
