package net.jalvoto.howtoguide.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import toni.immersivemessages.api.ImmersiveMessage;

/**
 * S→C: instructs the client to show a popup text message, displayed
 * according to {@code displayMode}.
 *
 * <p>Short constructors and the full 15-arg form are available so callers
 * can opt into rotation, companions, z-stacking, click areas, sequences,
 * and screen-change persistence as needed.
 *
 * @param companionJson      companion description, or {@code ""}.
 * @param clickAreasJson     click region description, or {@code ""}.
 * @param persistScreenChanges screen-change persistence setting.
 * @param triggerSoundId     sound id played when the popup opens, or
 *                           {@code null} for none.
 * @param triggerSoundVolume sound volume.
 * @param triggerSoundPitch  sound pitch.
 * @param sequenceJson       sequential popup chain, or {@code null}.
 * @param presetId           id of the preset it came from, or {@code null}.
 * @param presetName         display name of that preset, or {@code null}.
 */
public record ShowPopupPayload(
    ImmersiveMessage message,
    String displayMode,
    float rotation,
    boolean randomRotation,
    boolean randomPosition,
    String companionJson,
    int zLayer,
    String clickAreasJson,
    int persistScreenChanges,
    String triggerSoundId,
    float triggerSoundVolume,
    float triggerSoundPitch,
    String sequenceJson,
    String presetId,
    String presetName
) implements CustomPacketPayload {
    public static final Type<ShowPopupPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("howtoguide", "show_popup_screen"));

    /**
     * The encoder and decoder walk the 15 fields in one fixed order, starting with the message.
     * Inserting or reordering a field means editing both lambdas in step, or every later read is
     * misaligned.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ShowPopupPayload> CODEC = StreamCodec.of(
        (buf, p) -> {
            ImmersiveMessage.CODEC.encode(buf, p.message());
            buf.writeUtf(p.displayMode());
            buf.writeFloat(p.rotation());
            buf.writeBoolean(p.randomRotation());
            buf.writeBoolean(p.randomPosition());
            // Optional strings are sent as "" when null, because the wire format has no null
            // string.
            buf.writeUtf(p.companionJson() != null ? p.companionJson() : "");
            buf.writeInt(p.zLayer());
            buf.writeUtf(p.clickAreasJson() != null ? p.clickAreasJson() : "");
            buf.writeInt(p.persistScreenChanges());
            buf.writeUtf(p.triggerSoundId() != null ? p.triggerSoundId() : "");
            buf.writeFloat(p.triggerSoundVolume());
            buf.writeFloat(p.triggerSoundPitch());
            buf.writeUtf(p.sequenceJson() != null ? p.sequenceJson() : "");
            buf.writeUtf(p.presetId() != null ? p.presetId() : "");
            buf.writeUtf(p.presetName() != null ? p.presetName() : "");
        },
        buf -> {
            var msg   = ImmersiveMessage.CODEC.decode(buf);
            String mode = buf.readUtf();
            float rot   = buf.readFloat();
            boolean rand = buf.readBoolean();
            boolean randPos = buf.readBoolean();
            // companionJson and clickAreasJson stay "" after decoding. The sound, sequence and
            // preset strings are mapped from blank back to null further down. Readers must
            // therefore treat "" as "none" for the first two.
            String compJson = buf.readUtf();
            int layer       = buf.readInt();
            String clicks   = buf.readUtf();
            int persist     = buf.readInt();
            String snd      = buf.readUtf();
            float sndVol    = buf.readFloat();
            float sndPitch  = buf.readFloat();
            String seq      = buf.readUtf();
            String pid      = buf.readUtf();
            String pname    = buf.readUtf();
            // Blank here includes whitespace-only, so such a sound id, sequence or preset also
            // arrives as null.
            return new ShowPopupPayload(msg, mode, rot, rand, randPos,
                compJson, layer, clicks, persist,
                snd.isBlank() ? null : snd, sndVol, sndPitch,
                seq.isBlank() ? null : seq,
                pid.isBlank() ? null : pid, pname.isBlank() ? null : pname);
        }
    );

    // ── Convenience constructors ────────────────────────────────────────────

    /** 13-arg constructor: everything but the preset it came from. */
    public ShowPopupPayload(ImmersiveMessage message, String displayMode,
                            float rotation, boolean randomRotation, boolean randomPosition,
                            String companionJson, int zLayer, String clickAreasJson,
                            int persistScreenChanges, String triggerSoundId,
                            float triggerSoundVolume, float triggerSoundPitch, String sequenceJson) {
        // The preset fields default to null, so popups sent this way decode with no preset.
        this(message, displayMode, rotation, randomRotation, randomPosition,
            companionJson, zLayer, clickAreasJson, persistScreenChanges,
            triggerSoundId, triggerSoundVolume, triggerSoundPitch, sequenceJson, null, null);
    }

    /** Minimal screen-card constructor. */
    public ShowPopupPayload(ImmersiveMessage message) {
        // The defaults are "screen" mode, no rotation, layer 0, no companion or click areas, and
        // persistence 0. There is no sound, volume and pitch are 1.0, and there is no sequence.
        this(message, "screen", 0.0f, false, false, "", 0, "", 0, null, 1.0f, 1.0f, null);
    }

    /** 7-arg constructor: rotation + companion, no click areas / persist / sequence. */
    public ShowPopupPayload(ImmersiveMessage message, String displayMode,
                            float rotation, boolean randomRotation, boolean randomPosition,
                            String companionJson, int zLayer) {
        // Defaults match the minimal form for everything after zLayer.
        this(message, displayMode, rotation, randomRotation, randomPosition,
            companionJson, zLayer, "", 0, null, 1.0f, 1.0f, null);
    }

    /** 8-arg constructor: rotation + companion + click areas. */
    public ShowPopupPayload(ImmersiveMessage message, String displayMode,
                            float rotation, boolean randomRotation, boolean randomPosition,
                            String companionJson, int zLayer, String clickAreasJson) {
        // Defaults match the minimal form for everything after clickAreasJson.
        this(message, displayMode, rotation, randomRotation, randomPosition,
            companionJson, zLayer, clickAreasJson, 0, null, 1.0f, 1.0f, null);
    }

    /** 9-arg constructor: rotation + companion + click areas + persistence setting. */
    public ShowPopupPayload(ImmersiveMessage message, String displayMode,
                            float rotation, boolean randomRotation, boolean randomPosition,
                            String companionJson, int zLayer, String clickAreasJson,
                            int persistScreenChanges) {
        // Only the sound, volume, pitch and sequence fall back to defaults here.
        this(message, displayMode, rotation, randomRotation, randomPosition,
            companionJson, zLayer, clickAreasJson, persistScreenChanges,
            null, 1.0f, 1.0f, null);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
