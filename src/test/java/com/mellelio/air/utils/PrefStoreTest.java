/*
 * Checks that PrefStore returns each kind of value it stores and writes them to the app's shared
 * preferences file. It also checks that a list of catalogue snapshots saved through it reads back
 * with its station fields. Before each test, the singleton held in a private static field is set
 * to null through reflection, so each test gets a fresh store.
 */
package com.mellelio.air.utils;

import com.google.gson.Gson;
import com.mellelio.air.pojo.Shoutcast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PrefStoreTest {

    /** Each test has an application of its own: PrefStore's instance is dropped so that it opens the file anew. */
    @Before
    public void setUp() throws Exception {
        // The field is private, so setAccessible is needed before writing it. Passing null as the
        // target is valid because the field is static.
        Field instance = PrefStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void storedValuesOfEachKindComeBack() {
        PrefStore prefStore = PrefStore.with(RuntimeEnvironment.getApplication());
        prefStore.setStringData(Constants.SLEEP_TIME, "30");
        prefStore.setLongData(PrefStore.JSON_VERSION, 7L);
        prefStore.setBooleanData("autoplay", true);
        prefStore.setIntegerData(Constants.SPAN_COUNT_STATIONS, Constants.SPAN_COUNT_THREE);

        assertEquals("30", prefStore.getStringData(Constants.SLEEP_TIME, null));
        assertEquals(Long.valueOf(7), prefStore.getLongData(PrefStore.JSON_VERSION, 0L));
        assertTrue(prefStore.getBooleanData("autoplay", false));
        assertEquals(Constants.SPAN_COUNT_THREE, prefStore.getIntegerData(Constants.SPAN_COUNT_STATIONS, Constants.SPAN_COUNT_ONE));
        // The value is read straight from the shared preferences file, showing that the store
        // writes there and not only to memory.
        assertEquals("30", RuntimeEnvironment.getApplication()
                .getSharedPreferences("radio_prefernces", 0).getString(Constants.SLEEP_TIME, null));
    }

    @Test
    public void snapshotIsNullUntilSavedThenGivesTheStationsBack() {
        PrefStore prefStore = PrefStore.with(RuntimeEnvironment.getApplication());
        // Nothing has been saved yet in this test's application, so reading gives null, not an
        // empty list.
        assertNull(prefStore.readObject());

        Shoutcast shoutcast = new Gson().fromJson("{\"payload\":{\"radiolist\":[{\"title\":\"Kochi FM\","
                + "\"thumbnail\":\"kochi.png\",\"link\":\"http://stream/kochi\",\"statename\":\"Kerala\"}]}}", Shoutcast.class);
        prefStore.saveObject(List.of(shoutcast));

        // The fields of the first station survive the save and the read that follows.
        List<Shoutcast> read = PrefStore.with(RuntimeEnvironment.getApplication()).readObject();
        assertEquals(1, read.size());
        assertEquals("http://stream/kochi", read.get(0).getPayload().getRadiolist().get(0).getLink());
        assertEquals("Kerala", read.get(0).getPayload().getRadiolist().get(0).getStatename());
    }
}
