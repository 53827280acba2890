package net.jalvoto.howtoguide.client;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.jalvoto.howtoguide.client.command.ClientGuideCommands;
import net.jalvoto.howtoguide.config.CustomPreset;

import toni.immersivemessages.api.ImmersiveMessage;

/**
 * Manages popup-to-popup sequence chaining.
 *
 * register() is called after a popup fires and its sequence fields are set.
 * tick() fires the triggered popups once the chained delay elapses.
 * onMessageCutShort() forces fire when the source message is dismissed early.
 * onScreenTransition() fires triggers flagged "onScreenChange" in all active entries.
 */
@OnlyIn(Dist.CLIENT)
public final class PopupSequencer {

    private PopupSequencer() {}

    // ── Deserialization helpers ───────────────────────────────────────────────

    private static final Gson SEQ_GSON = new Gson();
    private static final Type STRING_LIST_TYPE = new TypeToken<List<String>>() {}.getType();
    private static final Type BOOL_LIST_TYPE  = new TypeToken<List<Boolean>>() {}.getType();

    /**
     * Registers a sequence trigger directly from a raw serialized JSON string.
     * Malformed JSON is ignored.
     */
    public static void registerFromSequenceJson(ImmersiveMessage msg, String sequenceJson) {
        // Null or blank input registers nothing. Any parse or type error, including a non-numeric
        // "delay" or "duration", is swallowed, so a bad string drops the chain silently.
        if (sequenceJson == null || sequenceJson.isBlank()) return;
        try {
            JsonObject obj = SEQ_GSON.fromJson(sequenceJson, JsonObject.class);
            // A missing "names" key yields null here, and register() then returns without adding
            // an entry.
            List<String> names = SEQ_GSON.fromJson(obj.get("names"), STRING_LIST_TYPE);
            float delay = obj.has("delay") ? obj.get("delay").getAsFloat() : 0f;
            float duration = obj.has("duration") ? obj.get("duration").getAsFloat() : 5f;
            List<Boolean> onScreenChange = obj.has("onScreenChange")
                    ? SEQ_GSON.fromJson(obj.get("onScreenChange"), BOOL_LIST_TYPE) : null;
            CustomPreset synthetic = new CustomPreset();
            synthetic.triggerAfterNames         = names;
            synthetic.triggerAfterDelay         = delay;
            synthetic.duration                  = duration;
            synthetic.triggerOnScreenChange     = onScreenChange;
            register(msg, synthetic);
        } catch (Exception ignored) {}
    }

    // ── Internal state ────────────────────────────────────────────────────────

    private record Entry(ImmersiveMessage msg, CustomPreset preset, long fireAtMs, boolean fired) {}

    private static final List<Entry> entries = new ArrayList<>();

    // ── Public API ────────────────────────────────────────────────────────────

    /**
     * Schedules the preset's sequence to fire after the source message's visible
     * duration plus any chained delay.
     */
    public static void register(ImmersiveMessage msg, CustomPreset preset) {
        if (preset == null) return;
        boolean hasSequence = preset.triggerAfterNames != null && !preset.triggerAfterNames.isEmpty();
        if (!hasSequence) return;

        // A zero or negative duration falls back to 5 s. A never-expiring preset (negative
        // duration) therefore still chains after 5 s.
        float durationSecs = preset.duration > 0 ? preset.duration : 5f;
        float delaySecs    = Math.max(0f, preset.triggerAfterDelay);
        // Wall-clock time, so the delay ignores tick rate. For example, duration 3 and delay 1.5
        // give fireAtMs = now + 3000 + 1500 = now + 4500.
        long  fireAtMs     = System.currentTimeMillis()
                + (long) (durationSecs * 1000)   // wait for source to finish visible duration
                + (long) (delaySecs    * 1000);  // plus the chained delay

        entries.add(new Entry(msg, preset, fireAtMs, false));
    }

    /** Fires and removes every entry whose scheduled time has passed. */
    public static void tick(float deltaTicks) {
        if (entries.isEmpty()) return;
        long now = System.currentTimeMillis();
        // Iterate backwards so remove(i) never shifts entries not yet visited. Entries appended by
        // nested register() calls land above i and wait for the next tick.
        for (int i = entries.size() - 1; i >= 0; i--) {
            Entry e = entries.get(i);
            if (!e.fired() && now >= e.fireAtMs()) {
                // Mark the entry fired before firing. A nested onMessageCutShort for the same
                // message then sees it as fired and cannot fire it a second time.
                entries.set(i, new Entry(e.msg(), e.preset(), e.fireAtMs(), true));
                fireTriggers(e.preset());
                entries.remove(i);
            }
        }
    }

    /** Clears all pending and fired entries. */
    public static void clear() {
        entries.clear();
    }

    /**
     * Returns the ImmersiveMessage of the most recently registered sequence source
     * that is still visible (current frame < total frames), or null if none.
     */
    public static ImmersiveMessage getActiveMessage() {
        for (int i = entries.size() - 1; i >= 0; i--) {
            Entry e = entries.get(i);
            // Only pending entries are checked because fired ones are removed at once. "Visible"
            // means the animation frame is still below its duration.
            if (e.msg().animation.getCurrent() < e.msg().animation.duration) return e.msg();
        }
        return null;
    }

    /**
     * Returns the CustomPreset of the most recently registered sequence source still
     * on screen, or null if none.
     */
    public static CustomPreset getActivePreset() {
        for (int i = entries.size() - 1; i >= 0; i--) {
            Entry e = entries.get(i);
            if (e.msg().animation.getCurrent() < e.msg().animation.duration) return e.preset();
        }
        return null;
    }

    // ── Trigger execution ─────────────────────────────────────────────────────

    private static void fireTriggers(CustomPreset preset) {
        if (preset.triggerAfterNames == null) return;
        for (String name : preset.triggerAfterNames) {
            if (name != null && !name.isBlank()) {
                ClientGuideCommands.fire(name, null);
            }
        }
    }

    /**
     * Called when a source message is cut short (dismissed before its natural end).
     * Fires all triggers for the corresponding entry immediately without waiting for
     * the nominal sequence delay, so the chain isn't permanently broken.
     */
    public static void onMessageCutShort(ImmersiveMessage msg) {
        // Only the newest unfired entry for this exact instance (compared by identity) is fired.
        // Older entries for the same message stay scheduled.
        for (int i = entries.size() - 1; i >= 0; i--) {
            Entry e = entries.get(i);
            if (e.msg() == msg && !e.fired()) {
                entries.set(i, new Entry(e.msg(), e.preset(), e.fireAtMs(), true));
                fireTriggers(e.preset());
                entries.remove(i);
                return;
            }
        }
    }

    // ── Screen-change triggers ────────────────────────────────────────────────

    /**
     * Fires all triggers flagged "onScreenChange" for any active sequence entry.
     * Does NOT consume the entry — the nominal sequence trigger still fires after
     * the popup's natural end.
     */
    public static void onScreenTransition() {
        // Iterate a snapshot since firing a trigger may register new entries.
        List<Entry> snapshot = new ArrayList<>(entries);
        // Entries are not consumed, so every screen change fires the flagged triggers again until
        // the entry's normal time.
        for (Entry e : snapshot) {
            if (!e.fired()) fireScreenChangeTriggers(e.preset());
        }
    }

    private static void fireScreenChangeTriggers(CustomPreset preset) {
        if (preset.triggerAfterNames == null) return;
        List<Boolean> flags = preset.triggerOnScreenChange;
        for (int i = 0; i < preset.triggerAfterNames.size(); i++) {
            // Flags line up with names by index. A missing, shorter or null-valued flags list
            // counts as false.
            boolean onSc = flags != null && i < flags.size() && Boolean.TRUE.equals(flags.get(i));
            if (onSc) {
                String name = preset.triggerAfterNames.get(i);
                if (name != null && !name.isBlank()) {
                    ClientGuideCommands.fire(name, null);
                }
            }
        }
    }
}
