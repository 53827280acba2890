/*
 * Unit tests for the client-side rules, run in this JVM against a fresh client built in a
 * temporary directory before each test. Conditions, actions and click areas are built from JSON
 * with Gson and then evaluated, executed or hit-tested directly. The clipboard of the client's
 * keyboard handler shows which action ran. ClickAreaManager, PopupSequencer and
 * ClientAdvancementTracker hold static state across tests, so the setup clears the first two, and
 * the last test checks that a disconnect clears the sequencer and the tracker.
 */
package net.jalvoto.howtoguide.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.jalvoto.howtoguide.config.ClickAction;
import net.jalvoto.howtoguide.config.ClickArea;
import net.jalvoto.howtoguide.config.ClickCondition;
import net.jalvoto.howtoguide.fabric.client.HowToGuideFabricClient;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.TagParser;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import toni.immersivemessages.api.ImmersiveMessage;

/** The rules the client jobs rest on: conditions, action dispatch, click-area hit testing, sequencing. */
class ClientRulesTest {
    /**
     * The tests write JSON with unquoted names and single quotes, which Gson's lenient parsing
     * through fromJson accepts.
     */
    static final Gson GSON = new Gson();
    @TempDir Path dir;
    Minecraft mc;
    Inventory inventory;

    @BeforeEach
    void client() {
        // A 640x360 client whose game directory is the per-test temp folder, so no files are
        // shared between tests.
        mc = new Minecraft(dir.toFile(), 640, 360);
        mc.level = new ClientLevel();
        inventory = new Inventory();
        // The 2 is the level the HAS_PERMISSION checks compare against: level 2 passes and level 3
        // fails.
        mc.player = new LocalPlayer(mc.level, "Player", inventory, 2, new ClientPacketListener(c -> {}));
        // Both registries are static, so areas or an active sequence left by an earlier test would
        // otherwise still be hit or active.
        ClickAreaManager.clearAll();
        PopupSequencer.clear();
    }

    static ClickCondition condition(String json) { return GSON.fromJson(json, ClickCondition.class); }

    static ItemStack stack(String snbt) throws Exception {
        // Parses SNBT through the item codec; orElseThrow fails the test at once if the text does
        // not decode into a stack.
        return ItemStack.OPTIONAL_CODEC.parse(NbtOps.INSTANCE, TagParser.parseTag(snbt)).result().orElseThrow();
    }

    /** Apples named "Red", matched with {@code nbtCheck} mode. */
    static ClickCondition named(String mode, int count) {
        ClickCondition c = condition("{type:'HAS_ITEM',itemId:'minecraft:apple',nbtCheck:'" + mode + "',count:" + count + "}");
        // The item to match: an apple whose only component is the custom name "Red". The rarity
        // component on the stack in slot 0 is what separates STRICT from PARTIAL.
        c.itemNbt = "{id:'minecraft:apple',components:{'minecraft:custom_name':'\"Red\"'}}";
        return c;
    }

    @Test
    void dayAndNightSplitAtTick13000OfEachDay() {
        // The lower-case 'is_nighttime' shows that the type is matched without regard to case.
        ClickCondition day = condition("{type:'IS_DAYTIME'}"), night = condition("{type:'is_nighttime'}");
        // Each pair is {day time, 1 if day}. 24500 lands on tick 500 of the next day and counts as
        // day, so the split repeats every 24000 ticks.
        for (long[] t : new long[][]{{0, 1}, {12999, 1}, {13000, 0}, {23999, 0}, {24000 + 500, 1}}) {
            mc.level.setDayTime(t[0]);
            assertEquals(t[1] == 1, day.evaluate(Set.of()), "day at " + t[0]);
            assertEquals(t[1] == 0, night.evaluate(Set.of()), "night at " + t[0]);
        }
    }

    @Test
    void hasItemCountsStacksAndMatchesComponentsByMode() throws Exception {
        inventory.items.set(0, stack("{id:'minecraft:apple',count:2,components:{'minecraft:custom_name':'\"Red\"','minecraft:rarity':'rare'}}"));
        inventory.items.set(5, stack("{id:'minecraft:apple',count:1}"));
        // Counts are summed across stacks: the 2 apples in slot 0 plus 1 in slot 5 make 3, so 3
        // passes and 4 fails.
        assertTrue(condition("{type:'HAS_ITEM',itemId:'minecraft:apple',count:3}").evaluate(Set.of()));
        assertFalse(condition("{type:'HAS_ITEM',itemId:'minecraft:apple',count:4}").evaluate(Set.of()));
        // Only slot 0 carries the name, so PARTIAL counts just those 2 apples. The plain apple in
        // slot 5 is not counted.
        assertTrue(named("PARTIAL", 2).evaluate(Set.of()));
        assertFalse(named("PARTIAL", 3).evaluate(Set.of()));
        // STRICT fails even for 1, because the named stack also carries rarity and the plain stack
        // lacks the name.
        assertFalse(named("STRICT", 1).evaluate(Set.of()));
        assertFalse(condition("{type:'HAS_ITEM',itemId:'minecraft:no_such_item'}").evaluate(Set.of()));
        assertFalse(condition("{type:'HAS_ITEM',itemId:' '}").evaluate(Set.of()));
    }

    @Test
    void otherConditionsReadPermissionAdvancementsShownPresetsAndPassUnknownTypes() {
        assertTrue(condition("{type:'HAS_PERMISSION',permissionLevel:2}").evaluate(Set.of()));
        assertFalse(condition("{type:'HAS_PERMISSION',permissionLevel:3}").evaluate(Set.of()));
        ClientAdvancementTracker.markCompleted(ResourceLocation.parse("minecraft:story/root"));
        assertTrue(condition("{type:'HAS_ADVANCEMENT',advancementId:'minecraft:story/root'}").evaluate(Set.of()));
        // An empty advancement id never matches, even with story/root marked completed.
        assertFalse(condition("{type:'HAS_ADVANCEMENT',advancementId:''}").evaluate(Set.of()));
        assertTrue(condition("{type:'PRESET_SHOWN',presetName:'A'}").evaluate(Set.of("A")));
        // With no presetName set, PRESET_NOT_SHOWN passes even though "A" is in the shown set.
        assertTrue(condition("{type:'PRESET_NOT_SHOWN'}").evaluate(Set.of("A")));
        assertTrue(condition("{type:'SOMETHING_ELSE'}").evaluate(Set.of()));
    }

    @Test
    void conditionalRunsThenOrElseAndANullConditionCountsAsMet() {
        ClickAction a = GSON.fromJson("{type:'conditional',thenActions:[{type:'COPY_TO_CLIPBOARD',clipboardText:'then'}],"
                + "elseActions:[{type:'COPY_TO_CLIPBOARD',clipboardText:'else'}]}", ClickAction.class);
        // No condition was given, so the then branch runs.
        a.execute(null, Set.of());
        assertEquals("then", mc.keyboardHandler.getClipboard());
        a.condition = condition("{type:'NEVER'}");
        a.execute(null, Set.of());
        assertEquals("else", mc.keyboardHandler.getClipboard());
        // With the else list gone and an unknown type, the execute below changes nothing: the
        // clipboard still holds "else".
        a.elseActions = null;
        a.type = "NO_SUCH_ACTION";
        a.execute(null, Set.of());
        assertEquals("else", mc.keyboardHandler.getClipboard());
    }

    @Test
    void clickAreasHitWithinTheirBoundsUntilUsedUpOrFading() {
        ImmersiveMessage msg = ImmersiveMessage.builder(5f, "t");
        // x and y are the centre: 20x10 around 100,50 covers 90–110 and 45–55 with the edges
        // included. So 111,50 misses while 110,55 and 90,45 hit, and after those two hits
        // maxTriggers is spent and 100,50 misses.
        ClickArea area = GSON.fromJson("{absoluteAnchor:'TOP_LEFT',x:100,y:50,width:20,height:10,maxTriggers:2,"
                + "actions:[{type:'COPY_TO_CLIPBOARD',clipboardText:'hit'}]}", ClickArea.class);
        ClickArea through = GSON.fromJson("{absoluteAnchor:'TOP_LEFT',x:200,y:50,passthrough:true,actions:[]}", ClickArea.class);
        ClickArea inactive = GSON.fromJson("{absoluteAnchor:'TOP_LEFT',x:300,y:50,activeCondition:{type:'NEVER'},actions:[]}", ClickArea.class);
        ClickAreaManager.register(msg, List.of(area, through, inactive));
        assertFalse(ClickAreaManager.handleClick(111, 50));
        assertTrue(ClickAreaManager.handleClick(110, 55));
        assertEquals("hit", mc.keyboardHandler.getClipboard());
        assertTrue(ClickAreaManager.handleClick(90, 45));
        assertFalse(ClickAreaManager.handleClick(100, 50));
        // A passthrough area fires (its count becomes 1) but returns false, leaving the click
        // unconsumed.
        assertFalse(ClickAreaManager.handleClick(200, 50));
        assertEquals(1, through.triggerCount);
        assertFalse(ClickAreaManager.handleClick(300, 50));
        ClickAreaManager.register(msg, List.of(area));
        // Moves the 5-second message to 4.6 s before a click at the area's centre, which is then
        // refused.
        msg.animation.setCurrent(4.6f);
        assertFalse(ClickAreaManager.handleClick(100, 50));
    }

    @Test
    void sequencesRegisterFromTheirJsonAndDisconnectClearsThemAndAdvancements() {
        ImmersiveMessage msg = ImmersiveMessage.builder(5f, "t");
        // Text that is not JSON, and a sequence with no names, are both ignored without throwing,
        // leaving no active message.
        PopupSequencer.registerFromSequenceJson(msg, "{not json");
        PopupSequencer.registerFromSequenceJson(msg, "{\"names\":[],\"delay\":1}");
        assertNull(PopupSequencer.getActiveMessage());
        PopupSequencer.registerFromSequenceJson(msg, "{\"names\":[\"Next\"],\"delay\":1,\"duration\":5}");
        assertSame(msg, PopupSequencer.getActiveMessage());

        // Client init registers the disconnect listener that the invoker call below fires.
        new HowToGuideFabricClient().onInitializeClient();
        ClientAdvancementTracker.markCompleted(ResourceLocation.parse("minecraft:story/root"));
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(mc.player.connection, mc);
        assertNull(PopupSequencer.getActiveMessage());
        assertFalse(ClientAdvancementTracker.isCompleted(ResourceLocation.parse("minecraft:story/root")));
    }
}
