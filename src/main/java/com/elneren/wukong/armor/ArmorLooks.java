/*
 * Maps a piece id to one alternate texture suffix and a wearer test. texture picks the alternate
 * path when a living wearer passes the test; otherwise it returns the piece's normal texture. The
 * map is a ConcurrentHashMap.
 */
package com.elneren.wukong.armor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * 按穿者切换盔甲贴图。
 */
public final class ArmorLooks {

    private record Look(String suffix, Predicate<LivingEntity> shows) {}

    private static final Map<String, Look> LOOKS = new ConcurrentHashMap<>();

    /** 穿者满足 shows 时，该件改用贴图 {@code <id>_<suffix>.png}。 */
    public static void add(String pieceId, String suffix, Predicate<LivingEntity> shows) {
        // One look per piece: a later add for the same id replaces the earlier one.
        LOOKS.put(pieceId, new Look(suffix, shows));
    }

    /** 视穿者换脸的贴图路径；无穿者或不满足条件时为常规贴图。 */
    public static String texture(ArmorPiece piece, @Nullable Entity wearer) {
        var look = LOOKS.get(piece.id);
        if (look != null && wearer instanceof LivingEntity living && look.shows().test(living))
            return "wukong:textures/models/armor/" + piece.id + "_" + look.suffix() + ".png";
        return piece.texture();
    }

    private ArmorLooks() {}
}
