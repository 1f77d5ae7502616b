/*
 * Exercises the CIPStorage key-value store in a new Robolectric application per test. The tests
 * cover editor writes that persist to a channel file and are read back after the in-memory copy is
 * unloaded, and object values kept through a serializer. They also cover change listeners called
 * on the main thread, an adapter that falls back to an old SharedPreferences file, and a
 * cache-clean task. The @Before method resets static state first, so no test sees the context or
 * root path of a previous one.
 */
package com.meituan.android.cipstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.sankuai.network.debug.CIPStorageEditor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CIPStorageTest {

    /**
     * Stores a list as its elements joined by commas and splits the string back, so ["x","y"]
     * becomes "x,y" and returns as ["x","y"]; a null string reads back as null.
     */
    private static final ICIPSerializer<List<String>> LIST = new ICIPSerializer<List<String>>() {
        @Override
        public String serializeAsString(List<String> value) {
            return String.join(",", value);
        }

        @Override
        public List<String> deserializeFromString(String str) {
            return str == null ? null : Arrays.asList(str.split(","));
        }
    };

    /**
     * The storage keeps the first context and its folders for the life of the process; each test
     * is a new process with a new application.
     */
    @Before
    public void newProcess() {
        // These statics carry the first context and cached root path; clearing them makes the
        // store bind to this test's application.
        CIPStorageContext.isSoSuccess = false;
        CIPStorageContext.context = null;
        CIPUtil.sCacheRootPathCache = null;
    }

    @Test
    public void editorWritesReachTheChannelFileAndComeBackFromIt() {
        Context app = RuntimeEnvironment.getApplication();
        Set<String> rules = new HashSet<>(Arrays.asList("a=>b", "c=>d"));
        // A single apply carries four value types: string, int, string set and boolean.
        new CIPStorageEditor(app, "test_editor").edit()
                .putString("setMapiDomain", "http://127.0.0.1:1/")
                .putInt("count", 3)
                .putStringSet("rules", rules)
                .putBoolean("tunnelDebug", true)
                .apply();

        // The file path is derived from the channel name and DEFAULT_CONFIG, and the file must
        // exist once apply returns.
        File kv = new File(CIPUtil.dataFilePath("test_editor", CIPStorageConfig.DEFAULT_CONFIG));
        assertTrue(kv.isFile());
        // the memory copy goes; every value is read again from the file
        MMKV.mmkvWithID(kv.getPath(), 1).unload(null);
        // Opened after the unload, so every assertion below reads values back from the file.
        CIPStorageCenter center = CIPStorageCenter.instance(app, "test_editor");
        assertEquals("http://127.0.0.1:1/", center.getString("setMapiDomain", null));
        assertEquals(3, center.getInteger("count", 0));
        assertEquals(rules, center.getStringSet("rules", null));
        assertTrue(center.getBoolean("tunnelDebug", false));
        // a value of another type, or of another config, is not there
        assertEquals(-1, center.getInteger("setMapiDomain", -1));
        // "count" was written under the default config, so it is absent under
        // CONFIG_NON_USER_CACHE.
        assertFalse(center.isExist("count", CIPStorageConfig.CONFIG_NON_USER_CACHE));
        // the editor's bulk removal clears the channel
        new CIPStorageEditor(app, "test_editor").removeChannelObject();
        // The bulk removal through a second editor is visible through the existing center.
        assertFalse(center.isExist("count"));
    }

    @Test
    public void objectsLiveInTheirOwnFileAndListenersHearChangesOnTheMainThread() {
        Context app = RuntimeEnvironment.getApplication();
        // The third argument is passed as given and not examined by the test.
        CIPStorageCenter center = CIPStorageCenter.instance(app, "test_objects", 2);
        final List<String> events = new ArrayList<>();
        center.registerCIPStorageChangeListener(new ICIPStorageChangeListener() {
            @Override
            public void onStorageChanged(String channel, CIPStorageConfig config, String key) {
                // The assertion runs when the main looper is idled below, so a listener called off
                // the main thread fails the test there.
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                events.add(channel + ":" + key);
            }

            @Override
            public void onAllRemoved(String channel, CIPStorageConfig config) {
                events.add(channel + ":all");
            }
        });

        assertTrue(center.setObject("hosts", Arrays.asList("x", "y"), LIST));
        assertEquals(Arrays.asList("x", "y"), center.getObject("hosts", LIST));
        Map<String, ?> all = center.getAll();
        // getAll returns the serialized string, not the list.
        assertEquals("x,y", all.get("hosts"));
        // the reserved prefix can't be written as a plain key
        assertFalse(center.setString("::Object::hosts", "z"));
        // Removing by the plain key also removes the stored object, so the read below gives null.
        assertTrue(center.remove("hosts"));
        assertNull(center.getObject("hosts", LIST));
        center.setLong("t", 5L);
        center.removeChannelObject();

        // Listener calls queue on the main looper and reach events only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        // Four events: setObject and remove each report "hosts", setLong reports "t", and
        // removeChannelObject reports "all"; the rejected setString reports nothing.
        assertEquals(Arrays.asList("test_objects:hosts", "test_objects:hosts", "test_objects:t", "test_objects:all"), events);
    }

    @Test
    public void adapterReadsFallBackToTheOldPreferencesFile() {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the old file holds both values before the adapter reads
        // it.
        app.getSharedPreferences("old_prefs", Context.MODE_PRIVATE).edit().putInt("envId", 7).putString("name", "old").commit();
        CIPStorageCenter center = CIPStorageCenter.instance(app, "test_adapter");
        CIPStorageSPAdapter adapter = CIPStorageSPAdapter.adapter(center);

        // The key is not in the store yet, so the adapter reads 7 from the named old file.
        assertEquals(7, adapter.getInteger("envId", -1, "old_prefs"));
        adapter.setInteger("envId", 9, "old_prefs");
        assertEquals(9, adapter.getInteger("envId", -1, "old_prefs"));
        // The write of 9 reached the store only; the old preferences file still holds 7.
        assertEquals(7, app.getSharedPreferences("old_prefs", Context.MODE_PRIVATE).getInt("envId", -1));

        // Copies the old file's entries into the store under DEFAULT_CONFIG, which brings in
        // "name".
        CIPStorageSPAdapter.importFromSP(center, CIPStorageConfig.DEFAULT_CONFIG, "old_prefs");
        assertEquals("old", center.getString("name", null));
    }

    @Test
    public void cacheCleanDeletesStaleFilesAndEmptiedFoldersButSparesTheWhiteList() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        // Creating an instance binds the storage context to this application before the clean
        // runs.
        CIPStorageCenter.instance(app, "test_clean");
        File cache = app.getCacheDir();
        // Eight days in milliseconds, 8 × 24 × 3600 × 1000 = 691,200,000, computed in long.
        long eightDaysAgo = System.currentTimeMillis() - 8L * 24 * 3600 * 1000;
        // Four files: an old and a new one together in "a", an old one alone in "b", and an old
        // one under the white-listed "keep" folder.
        File stale = file(new File(cache, "a/stale.bin"), eightDaysAgo);
        File fresh = file(new File(cache, "a/fresh.bin"), System.currentTimeMillis());
        File lone = file(new File(cache, "b/stale.bin"), eightDaysAgo);
        final File keep = new File(cache, "keep");
        File kept = file(new File(keep, "stale.bin"), eightDaysAgo);

        // Default controller with only the white list replaced by the "keep" folder's absolute
        // path.
        new CIPSCacheCleanTask().execute(new ICIPSStrategyController.Default() {
            @Override
            public List<String> cleanWhiteList() {
                return Collections.singletonList(keep.getAbsolutePath());
            }
        });

        assertFalse(stale.exists());
        assertTrue(fresh.exists());
        // Folder "b" is gone too, because deleting its only file left it empty.
        assertFalse(lone.getParentFile().exists());
        // The white list spares the old file under "keep".
        assertTrue(kept.exists());
    }

    /**
     * Creates parent folders, writes 16 zero bytes and back-dates the file; the result of
     * setLastModified is not checked.
     */
    private static File file(File f, long modified) throws IOException {
        f.getParentFile().mkdirs();
        java.nio.file.Files.write(f.toPath(), new byte[16]);
        f.setLastModified(modified);
        return f;
    }
}
