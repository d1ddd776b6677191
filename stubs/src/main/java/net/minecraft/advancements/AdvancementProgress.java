// Stand-in of Minecraft 1.20.1 (net.minecraft.advancements.AdvancementProgress), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.advancements;

import java.util.HashSet;
import java.util.Set;

public class AdvancementProgress {
    private final String[][] requirements;
    private final Set<String> done = new HashSet<>();

    public AdvancementProgress(String[][] requirements) { this.requirements = requirements; }

    public boolean m_8193_() {
        if (requirements.length == 0) return false;
        for (String[] or : requirements) {
            boolean any = false;
            for (String c : or) if (done.contains(c)) { any = true; break; }
            if (!any) return false;
        }
        return true;
    }
    /**
     * Unknown names count here too; Minecraft returns false for a criterion it does not have.
     */
    public boolean m_8196_(String criterion) { return done.add(criterion); }
    public boolean m_8209_(String criterion) { return done.remove(criterion); }
}
