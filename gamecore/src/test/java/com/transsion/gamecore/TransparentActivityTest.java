/*
 * Tests that TransparentActivity finishes at once and reports one game_sdk_trigger event. With the
 * pkg, floatId and imgUrl extras it starts the game's launcher activity and reports success with
 * those values; without any one of them it starts nothing and reports fail.
 */
package com.transsion.gamecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.transsion.athenacust.AthenaCust;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransparentActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the intent with each named extra set to "<name>-value" and clears earlier events. It
     * then creates the activity, checks that it is finishing and that it sent exactly one float-ad
     * pull-up event, and returns that event's data.
     */
    private Bundle tap(String... extras) {
        Intent intent = new Intent(app, TransparentActivity.class);
        for (String extra : extras) {
            intent.putExtra(extra, extra + "-value");
        }
        AthenaCust.EVENTS.clear();
        assertTrue(Robolectric.buildActivity(TransparentActivity.class, intent).create().get().isFinishing());
        assertEquals(1, AthenaCust.EVENTS.size());
        AthenaCust.Event event = AthenaCust.EVENTS.get(0);
        assertEquals("game_sdk_trigger", event.eventName);
        assertEquals("floatAd", event.data.getString("element_type"));
        assertEquals("pullup", event.data.getString("action_module"));
        return event.data;
    }

    @Test
    public void floatAdTapOpensTheLauncherActivityAndReportsSuccess() {
        // Registers an activity with a MAIN/LAUNCHER filter so the launcher look-up has something
        // to find.
        ComponentName launcher = new ComponentName(app, "com.game.MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        Bundle data = tap("pkg", "floatId", "imgUrl");
        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals("success", data.getString("result_status"));
        assertEquals("floatId-value", data.getString("element_id"));
        assertEquals("pkg-value", data.getString("result_value"));
        assertEquals("imgUrl-value", data.getString("imgUrl"));
    }

    @Test
    public void anyMissingExtraLaunchesNothingAndReportsFail() {
        // Each case drops exactly one of the three extras.
        for (String[] extras : new String[][]{{"floatId", "imgUrl"}, {"pkg", "imgUrl"}, {"pkg", "floatId"}}) {
            Bundle data = tap(extras);
            assertNull(shadowOf(app).getNextStartedActivity());
            assertEquals("fail", data.getString("result_status"));
            // On failure no element_id is reported.
            assertFalse(data.containsKey("element_id"));
        }
    }
}
