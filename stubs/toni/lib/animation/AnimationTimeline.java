// Stand-in for TxniLib (toni.lib; not served by any registry we reach): a timeline of fades and slides sampled by time in seconds.
package toni.lib.animation;

public class AnimationTimeline {
    public final float duration;
    private float current;

    /** Base position (the owner keeps it in step with its x/y levels). */
    public float baseX, baseY;
    /** Colour (RGB) returned by getColor() together with the current alpha. */
    public int rgb = 0xFFFFFF;
    /** Fade durations in seconds, at the start and at the end. */
    public float fadeIn, fadeOut;
    /** Slide in: starts displaced by (inX, inY) and reaches the base over inTime; slide out: moves by (outX, outY) over the last outTime. */
    public float inTime, inX, inY, outTime, outX, outY;

    public AnimationTimeline(float duration) { this.duration = duration; }

    public float getCurrent() { return current; }
    public void setCurrent(float current) { this.current = current; }
    public void advance(float seconds) { current += seconds; }

    /** Opacity at the current time: ramps up over fadeIn, down over the last fadeOut, 0 once past the duration. */
    public float getAlpha() {
        if (current >= duration || current < 0) return 0f;
        float a = 1f;
        if (fadeIn > 0 && current < fadeIn) a = Math.min(a, current / fadeIn);
        float left = duration - current;
        if (fadeOut > 0 && left < fadeOut) a = Math.min(a, left / fadeOut);
        return Math.max(0f, Math.min(1f, a));
    }

    public AnimationKeyframe getKeyframe() {
        AnimationKeyframe k = new AnimationKeyframe();
        k.posX = baseX;
        k.posY = baseY;
        if (inTime > 0 && current < inTime) {
            float p = 1f - Math.max(0f, current) / inTime;
            p = p * p * p; // ease out: fast at first, settling at the base
            k.posX += inX * p;
            k.posY += inY * p;
        }
        float outStart = duration - outTime;
        if (outTime > 0 && current > outStart) {
            float p = Math.min(1f, (current - outStart) / outTime);
            p = p * p; // ease in
            k.posX += outX * p;
            k.posY += outY * p;
        }
        return k;
    }

    /** ARGB: the timeline's colour with the current alpha. */
    public int getColor() {
        return (Math.round(getAlpha() * 255f) << 24) | (rgb & 0xFFFFFF);
    }
}
