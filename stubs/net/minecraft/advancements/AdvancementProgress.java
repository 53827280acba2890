// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): which criteria of an advancement a player has obtained.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * All criteria here are needed; Minecraft groups its requirements, one criterion per group
 * sufficing.
 */
public class AdvancementProgress {
    private final Set<String> obtained = new LinkedHashSet<>();
    private List<String> requirements = List.of();

    /** Sets the criteria the advancement needs (the progress sent over the wire carries the obtained ones only). */
    public void update(List<String> criteria) { requirements = List.copyOf(criteria); }

    public boolean grantProgress(String criterion) { return requirements.contains(criterion) && obtained.add(criterion); }

    public boolean revokeProgress(String criterion) { return obtained.remove(criterion); }

    /** Done when every criterion it needs is obtained. */
    public boolean isDone() { return !requirements.isEmpty() && obtained.containsAll(requirements); }

    public boolean hasProgress() { return !obtained.isEmpty(); }

    public List<String> getRemainingCriteria() {
        List<String> left = new ArrayList<>(requirements);
        left.removeAll(obtained);
        return left;
    }

    public List<String> getCompletedCriteria() { return List.copyOf(obtained); }

    /** What the packet carries: the obtained criteria, without the requirements. */
    public AdvancementProgress copyObtained() {
        AdvancementProgress p = new AdvancementProgress();
        p.obtained.addAll(obtained);
        return p;
    }
}
