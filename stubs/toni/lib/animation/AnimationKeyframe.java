// Stand-in for TxniLib (toni.lib; not served by any registry we reach): one sampled state of an animation timeline.
package toni.lib.animation;

public class AnimationKeyframe {
    /** Position relative to the anchor point, in GUI pixels (base position plus any slide offset). */
    public float posX, posY;
}
