/*
 * Checks under Robolectric that DualPreferences keeps a local SharedPreferences copy and an
 * external XML copy in a folder on external storage in step. Commits reach both copies, and a
 * cleared local copy comes back from the external one with its value types. An empty local string
 * falls back to the external value. Read-only storage leaves the external copy unwritten, and the
 * timestamp mode decides which copy wins.
 */
package com.ta.utdid2.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DualPreferencesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void mount() {
        // Each test starts with writable external storage; the read-only test overrides this.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static File externalDir() {
        return new File(Environment.getExternalStorageDirectory(), "utdid");
    }

    /**
     * Reads the external copy straight from its file, not through DualPreferences. Making the
     * folder first lets commits through this store succeed.
     */
    private static PrefsStore externalCopy(String spName) {
        externalDir().mkdirs();
        return new ExternalPrefsFactory(externalDir().getPath()).open(spName, Context.MODE_PRIVATE);
    }

    private SharedPreferences localCopy(String spName) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    @Test
    public void putAndCommitReachBothCopies() {
        DualPreferences prefs = new DualPreferences(context, "utdid", "ids", false, false);
        prefs.putString("id", "abc");
        assertTrue(prefs.commit());

        assertEquals("abc", prefs.getString("id"));
        assertEquals("abc", localCopy("ids").getString("id", null));
        assertTrue(new File(externalDir(), "ids.xml").isFile());
        assertEquals("abc", externalCopy("ids").getString("id", null));
    }

    @Test
    public void clearedLocalPrefsComeBackFromTheExternalCopyWithTheirTypes() {
        // Ints, longs, floats and booleans go in so that the round trip through the external XML
        // must keep each type.
        localCopy("ids").edit().putInt("n", 3).putLong("l", 4L).putFloat("f", 1.5f).putBoolean("b", true).commit();
        DualPreferences prefs = new DualPreferences(context, "utdid", "ids", false, false);
        prefs.putString("id", "abc");
        prefs.commit();
        // The next open finds local newer and syncs it, stamp included, to the external copy.
        new DualPreferences(context, "utdid", "ids", false, false);
        // Emptying the local copy leaves only the external file to restore from.
        localCopy("ids").edit().clear().commit();

        prefs = new DualPreferences(context, "utdid", "ids", false, false);
        assertEquals("abc", prefs.getString("id"));
        SharedPreferences local = localCopy("ids");
        assertEquals("abc", local.getString("id", null));
        assertEquals(3, local.getInt("n", 0));
        assertEquals(4L, local.getLong("l", 0L));
        assertEquals(1.5f, local.getFloat("f", 0f), 0f);
        assertTrue(local.getBoolean("b", false));
    }

    @Test
    public void getStringFallsBackToTheExternalCopyAndRemoveClearsBoth() {
        DualPreferences prefs = new DualPreferences(context, "utdid", "ids", false, false);
        prefs.putString("id", "abc");
        prefs.putString("name", "n1");
        prefs.commit();
        // An empty local string counts as missing, so getString falls back to the external value.
        localCopy("ids").edit().putString("id", "").commit();
        assertEquals("abc", prefs.getString("id"));

        prefs.remove("name");
        prefs.commit();
        // A removed key reads as "", not null.
        assertEquals("", prefs.getString("name"));
        assertFalse(localCopy("ids").contains("name"));
        assertEquals(null, externalCopy("ids").getString("name", null));
    }

    @Test
    public void readOnlyStorageEditsReachTheLocalCopyAlone() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        DualPreferences prefs = new DualPreferences(context, "utdid", "ids", false, false);
        prefs.putString("id", "abc");
        prefs.commit();

        assertEquals("abc", localCopy("ids").getString("id", null));
        // The external file was never written, so the fresh store finds nothing.
        assertEquals(null, externalCopy("ids").getString("id", null));
    }

    @Test
    public void syncDirectionFollowsTheTimestampMode() {
        // Default mode: the newer "t" wins.
        localCopy("a").edit().putLong("t", 200L).putString("k", "local").commit();
        // The local stamp 200 beats the external 100, so opening copies local over external.
        externalCopy("a").edit().putLong("t", 100L).putString("k", "external").commit();
        new DualPreferences(context, "utdid", "a", false, false);
        assertEquals("local", externalCopy("a").getString("k", null));

        // "t2" mode: the older stamp wins.
        localCopy("b").edit().putLong("t2", 200L).putString("k", "local").commit();
        externalCopy("b").edit().putLong("t2", 100L).putString("k", "external").commit();
        // The last constructor argument switches to t2 mode, where the lower stamp wins: 100 on
        // the external copy, which is then copied to local.
        new DualPreferences(context, "utdid", "b", false, true);
        assertEquals("external", localCopy("b").getString("k", null));
    }

    @Test
    public void externalCommitFailsWhereTheFileCannotBeWritten() {
        // The folder named missing is never created, so the file cannot be opened for writing.
        PrefsStore store = new ExternalPrefsFactory(new File(externalDir(), "missing").getPath()).open("ids", Context.MODE_PRIVATE);
        assertFalse(store.edit().putString("id", "abc").commit());
    }
}
