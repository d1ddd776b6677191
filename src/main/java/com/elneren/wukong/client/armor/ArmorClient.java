package com.elneren.wukong.client.armor;

import com.elneren.wukong.armor.ArmorGeometry;
import com.elneren.wukong.armor.ArmorPiece;
import com.elneren.wukong.armor.ArmorRegistry;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Client half of the generic armour system: turns the loaded geometry into
 * vanilla {@link ModelLayerLocation}s, hands worn armour to
 * {@link PieceArmorModel} via the item client extensions, and wraps tooltip lines.
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ArmorClient {

    private static final Logger LOG = LogUtils.getLogger();

    /**
     * Keyed by piece id and filled lazily by model(). Every client resource reload clears it, so
     * the next use rebuilds each model from the freshly baked layer and reloaded geometry.
     */
    private static final Map<String, PieceArmorModel> MODELS = new ConcurrentHashMap<>();

    // Vanilla humanoid part names, each created with its default pivot below.
    private static final String[] STANDARD = {
            "head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg"};

    /**
     * Indexed in step with STANDARD. Both arrays must keep the same length and order, or a part
     * gets another part's pivot or the loop runs past the end.
     */
    private static final float[][] STANDARD_PIVOTS = {
            {0, 0, 0},      // head
            {0, 0, 0},      // hat
            {0, 0, 0},      // body
            {-5, 2, 0},     // right_arm
            {5, 2, 0},      // left_arm
            {-1.9f, 12, 0}, // right_leg
            {1.9f, 12, 0},  // left_leg
    };

    /**
     * Layer registration and model baking both build the location here, so they always agree on
     * it. One layer per piece id.
     */
    public static ModelLayerLocation layer(ArmorPiece piece) {
        return new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "armor/" + piece.id), "main");
    }

    @SubscribeEvent
    public static void onRegisterLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        for (ArmorPiece piece : ArmorRegistry.pieces()) {
            // External pieces get no layer. EXTENSIONS never asks model() for them, so no
            // unregistered layer is baked.
            if (piece.external) {
                continue;
            }
            // The supplier defers reading the model file until the layer definitions are actually
            // built.
            event.registerLayerDefinition(layer(piece), () -> layerDefinition(piece));
        }
    }

    /** Client resources reloaded — rebuild models on next use. */
    @SubscribeEvent
    public static void onRegisterReloadListeners(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener((ResourceManagerReloadListener) manager -> MODELS.clear());
    }

    /**
     * Pieces with their own geometry render through {@link PieceArmorModel};
     * external pieces and unknown items keep the original model.
     */
    public static final IClientItemExtensions EXTENSIONS = new IClientItemExtensions() {
        @Override
        public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
            ArmorPiece piece = ArmorRegistry.of(stack.m_41720_());
            return piece != null && !piece.external ? model(piece) : original;
        }
    };

    public static PieceArmorModel model(ArmorPiece piece) {
        // The geometry is loaded again here, apart from layerDefinition. A broken file is logged and
        // treated like a missing one, so the model is kept until the next reload.
        return MODELS.computeIfAbsent(piece.id, id -> {
            ArmorGeometry geometry = null;
            try {
                geometry = ArmorGeometry.load(piece);
            } catch (RuntimeException e) {
                LOG.error("Armour piece {}: broken model file {}", piece.id, piece.geometryPath(), e);
            }
            return new PieceArmorModel(Minecraft.m_91087_().m_167973_().m_171103_(layer(piece)), geometry);
        });
    }

    /**
     * Builds the vanilla model from the piece's model file. A missing or broken
     * file degrades to the empty humanoid parts.
     */
    static LayerDefinition layerDefinition(ArmorPiece piece) {
        // load can return null (no file) or throw (broken file). Both end in the warning below, so
        // a broken file logs an error and then a warning.
        ArmorGeometry geometry = null;
        try {
            geometry = ArmorGeometry.load(piece);
        } catch (RuntimeException e) {
            LOG.error("Armour piece {}: broken model file {}", piece.id, piece.geometryPath(), e);
        }
        if (geometry == null) {
            LOG.warn("Armour piece {} has no model file {}", piece.id, piece.geometryPath());
        }
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        Map<String, PartDefinition> parts = new HashMap<>();
        // The standard parts are created first so that geometry parts can name them as parents.
        for (int i = 0; i < STANDARD.length; i++) {
            float[] p = STANDARD_PIVOTS[i];
            parts.put(STANDARD[i], root.m_171599_(STANDARD[i], CubeListBuilder.m_171558_(), PartPose.m_171419_(p[0], p[1], p[2])));
        }
        if (geometry == null) {
            // The fallback uses a 64x64 texture size.
            return LayerDefinition.m_171565_(mesh, 64, 64);
        }
        // Parents must come before their children, so one pass links them.
        for (ArmorGeometry.Part part : geometry.parts()) {
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (ArmorGeometry.Box b : part.boxes()) {
                cubes.m_171514_(b.u(), b.v())
                        .m_171488_(b.x(), b.y(), b.z(), b.w(), b.h(), b.d(), new CubeDeformation(b.gx(), b.gy(), b.gz()));
            }
            PartPose pose = PartPose.m_171423_(part.px(), part.py(), part.pz(), part.rx(), part.ry(), part.rz());
            // A parent that is unknown or listed later gives null here and throws. A repeated name
            // replaces the map entry, so later children attach to the newest part.
            parts.put(part.name(), parts.get(part.parent()).m_171599_(part.name(), cubes, pose));
        }
        return LayerDefinition.m_171565_(mesh, geometry.textureWidth(), geometry.textureHeight());
    }

    /** When set, forces the detailed view; otherwise a held modifier key decides. */
    public static volatile Boolean detailsOverride;

    public static boolean showDetails() {
        Boolean forced = detailsOverride;
        // The volatile is read once, so the test and the returned value see the same setting.
        return forced != null ? forced : Screen.m_96638_();
    }

    /** Wraps one tooltip line to the given pixel width, styles preserved. */
    public static List<Component> wrap(Component line, int width) {
        Font font = Minecraft.m_91087_().f_91062_;
        // With no font, or when the line already fits, the line is returned unchanged as a single
        // entry.
        if (font == null || font.m_92852_(line) <= width) {
            return List.of(line);
        }
        List<Component> out = new ArrayList<>();
        for (FormattedText part : font.m_92865_().m_92414_(line, width, Style.f_131099_)) {
            MutableComponent c = Component.m_237119_();
            part.m_7451_((style, text) -> {
                // Each styled run is rebuilt with its own style, so colours and formatting survive
                // the split.
                c.m_7220_(Component.m_237113_(text).m_6270_(style));
                // Returning empty keeps the visit going through every run.
                return Optional.empty();
            }, Style.f_131099_);
            // Continuation lines get a four-space indent that is not counted in width, so they can
            // end up slightly wider than width.
            out.add(out.isEmpty() ? c : Component.m_237113_("    ").m_7220_(c));
        }
        return out;
    }

    private ArmorClient() {
    }
}
