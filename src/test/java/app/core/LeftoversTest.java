/*
 * Pins down several small app.core behaviours under Robolectric, which supplies the Context,
 * resources and package manager that some of them need. Each test builds its own inputs, except
 * EventQueue, which is static and so is drained before use. The results are read back through
 * return values, toString or a list that a callback fills.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/** The small app.core rules: unit conversions, store item types, install requirements, the Void producer, the click queue. */
@RunWith(RobolectricTestRunner.class)
public class LeftoversTest {

    @Test
    public void convertsUnitsAndFormatsWeights() {
        // Code 1 to code 3 scales by 3.6 here, so 10 gives 36; the delta absorbs float rounding.
        assertEquals(36f, UnitConverter.convert(10, 1, 3), 0.001f);
        // From the same source to code 9 the factor is about 2.237, so the tolerance is widened to
        // 0.01.
        assertEquals(22.37f, UnitConverter.convert(10, 1, 9), 0.01f);
        // Zero maps to exactly zero with no tolerance, so no offset is added between codes 1 and
        // 2.
        assertEquals(0f, UnitConverter.convert(0, 1, 2), 0f);
        // Code 4 to code 5 divides by 1000, so 5000 gives 5.
        assertEquals(5f, UnitConverter.convert(5000, 4, 5), 0.0001f);
        // Codes 6 and 7 use an offset rather than a bare factor: 212 maps to 100, and the next
        // assertion checks that 100 maps back to 212.
        assertEquals(100f, UnitConverter.convert(212, 6, 7), 0.0001f);
        assertEquals(212f, UnitConverter.convert(100, 7, 6), 0.0001f);
        // An unknown target keeps the value; an unknown source gives 0.
        assertEquals(7f, UnitConverter.convert(7, 4, 99), 0f);
        // The source code decides this case: 7 converted from code 2 yields 0, not 7.
        assertEquals(0f, UnitConverter.convert(7, 2, 1), 0f);

        // formatWeight takes a Context for its text; an activity that is only built, not started,
        // is enough.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).get();
        // true selects kilograms and false pounds; the number keeps one decimal and the unit
        // follows after a space.
        assertEquals("75.0 kg", UnitConverter.formatWeight(activity, 75f, true));
        assertEquals("165.3 lb", UnitConverter.formatWeight(activity, 165.3f, false));
    }

    @Test
    public void skuDetailsReadTheItemTypeAndRefuseAnEmptySku() throws JSONException {
        // The JSON type field sets the item type, checked through toString: "subs" gives SUBS and
        // "inapp" gives INAPP.
        assertTrue(new SkuDetails("{\"productId\":\"gold\",\"type\":\"subs\"}").toString().contains("mItemType='SUBS'"));
        assertTrue(new SkuDetails("{\"productId\":\"gold\",\"type\":\"inapp\"}").toString().contains("mItemType='INAPP'"));
        // With no type field the item type falls back to UNKNOWN instead of throwing.
        assertTrue(new SkuDetails("{\"productId\":\"gold\"}").toString().contains("mItemType='UNKNOWN'"));
        try {
            // A missing productId makes the constructor throw JSONException; fail() catches the
            // case where it does not.
            new SkuDetails("{\"type\":\"subs\"}");
            fail();
        } catch (JSONException expected) {
        }
    }

    @Test
    public void requirementHoldsWhenTheInstallStatusMatches() {
        Context context = RuntimeEnvironment.getApplication();
        String self = context.getPackageName();
        // INSTALLED holds when at least one listed package is installed: the absent one is skipped
        // and the app's own package matches, and an empty url changes nothing.
        assertTrue(RequirementChecker.checkRequirement(context, requirement(InstallStatus.INSTALLED, "", "com.example.absent", self)));
        // NOT_INSTALLED fails when the listed package, the app itself, is installed; a null url is
        // accepted.
        assertFalse(RequirementChecker.checkRequirement(context, requirement(InstallStatus.NOT_INSTALLED, null, self)));
        assertTrue(RequirementChecker.checkRequirement(context, requirement(InstallStatus.NOT_INSTALLED, null, "com.example.absent")));
        assertFalse(RequirementChecker.checkRequirement(context, requirement(InstallStatus.INSTALLED, null, "com.example.absent")));
        // NONE gives false even for the installed app's own package.
        assertFalse(RequirementChecker.checkRequirement(context, requirement(InstallStatus.NONE, null, self)));
    }

    /**
     * Builds a Requirement whose getters return the arguments unchanged; the varargs become the
     * package collection through Arrays.asList.
     */
    private static Requirement requirement(final InstallStatus status, final String url, final String... packages) {
        return new Requirement() {
            @Override
            public InstallStatus getInstallStatus() {
                return status;
            }

            @Override
            public Collection<String> getPackageNames() {
                return Arrays.asList(packages);
            }

            @Override
            public String getUrl() {
                return url;
            }
        };
    }

    @Test
    public void callbackWrapperPassesEachStatusWithoutItsResult() {
        final List<String> answers = new ArrayList<>();
        // The producer answers twice, a failure and then a success, to show that the wrapper
        // forwards every response in order and not just the first.
        Callback2<String> producer = new Callback2<String>() {
            @Override
            public void enqueue(Call<String> call, Request4 request) {
                call.respond("failed", false);
                call.respond("done", true);
            }
        };
        // The wrapper adapts the String producer to a Call of Void: each response reaches the
        // caller with a null result but with the producer's ok flag. The request is passed as null
        // because the producer never reads it.
        new CallbackWrapper<>(producer).enqueue(new Call<Void>() {
            @Override
            public void respond(Void result, boolean ok) {
                answers.add(result + " " + ok);
            }
        }, null);
        // The "null" text comes from concatenating the Void result into a string.
        assertEquals(Arrays.asList("null false", "null true"), answers);
    }

    @Test
    public void eventQueueDrainsOnceAsJson() {
        // Clears anything earlier tests queued in the static queue; the returned text is ignored.
        EventQueue.drainToJson();
        EventQueue.enqueue(new ClickActions(ClickActions.ActionType.OPEN_LINK));
        EventQueue.enqueue(new ClickActions(ClickActions.ActionType.OPEN_LINK));
        // A drain gives a JSON array of the queued actions in order, each written as its type.
        assertEquals("[{\"type\":\"OPEN_LINK\"},{\"type\":\"OPEN_LINK\"}]", EventQueue.drainToJson());
        // The first drain emptied the queue, and an empty queue gives an empty string rather than
        // "[]".
        assertEquals("", EventQueue.drainToJson());
    }
}
