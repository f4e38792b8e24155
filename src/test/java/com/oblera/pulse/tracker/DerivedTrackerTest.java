/*
 * Checks three things: trackers made by update stack their transforms on their parent's, updates
 * passed to build override transform values, and the parent stays unchanged.
 */
package com.oblera.pulse.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonObject;
import com.oblera.pulse.tracker.environment.PulseEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DerivedTrackerTest {

    private static Transform set(String key, String value) {
        // Adds the property in place and returns the same event object.
        return (event, environment) -> {
            event.addProperty(key, value);
            return event;
        };
    }

    @Test
    public void transformsStackOnTheParentsAndUpdatesWin() {
        PulseEnvironment environment = new PulseEnvironment.Builder(RuntimeEnvironment.getApplication(), "app").build();
        // The tracker is made without an engine; only build, update and global are used here.
        PulseTrackerImpl root = new PulseTrackerImpl(environment, null);
        PulseTracker page = root.update(set("page", "front")).update(set("section", "news"));
        JsonObject updates = new JsonObject();
        updates.addProperty("section", "sport");

        JsonObject event = page.build(updates);
        assertEquals("front", event.get("page").getAsString());
        // A transform set section to news, but the updates passed to build win and give sport.
        assertEquals("sport", event.get("section").getAsString());
        assertFalse(root.build(null).has("page"));
        assertEquals(root, page.global());
    }
}
