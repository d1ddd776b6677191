/*
 * Keeps a registry of boss types, each tagged with a chapter from 1 to 6 and an order within it.
 * add appends an entry, entries returns a sorted copy, chapter filters that copy, and of looks up
 * a type.
 */
package com.elneren.wukong.entity.boss;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

/**
 * The registered bosses, by chapter and order within the chapter.
 */
public final class BossRoster {

    public record Entry(int chapter, int order,
                        Supplier<? extends EntityType<? extends Mob>> type) {}

    public static final int CHAPTERS = 6;

    private static final List<Entry> ENTRIES = new ArrayList<>();

    /**
     * Chapters outside 1..CHAPTERS are rejected; order is not checked and may repeat.
     */
    public static synchronized void add(int chapter, int order,
                                        Supplier<? extends EntityType<? extends Mob>> type) {
        if (chapter < 1 || chapter > CHAPTERS) {
            throw new IllegalArgumentException("chapter " + chapter);
        }
        ENTRIES.add(new Entry(chapter, order, type));
    }

    public static synchronized List<Entry> entries() {
        List<Entry> sorted = new ArrayList<>(ENTRIES);
        // Sorts by chapter, then by order; List.sort is stable, so equal pairs keep their
        // insertion order.
        sorted.sort(Comparator.comparingInt(Entry::chapter).thenComparingInt(Entry::order));
        return sorted;
    }

    public static List<Entry> chapter(int n) {
        return entries().stream().filter(e -> e.chapter() == n).toList();
    }

    /**
     * The roster entry for an entity type, or null if it is not a registered boss.
     */
    @Nullable
    public static synchronized Entry of(EntityType<?> type) {
        // Scans in insertion order and resolves each supplier, so a type added twice returns its
        // first entry.
        for (Entry entry : ENTRIES) {
            if (entry.type().get() == type) {
                return entry;
            }
        }
        return null;
    }

    private BossRoster() {}
}
