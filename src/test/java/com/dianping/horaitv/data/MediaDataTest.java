/*
 * Checks that POS media messages given to MediaDataSource.dealNetMedias land in greenDAO's
 * MEDIA_INFO table, and that loadAllMedia merges those rows with files in the workspace folder.
 * Each test gets a fresh app and dao session, and the static lastMedias is reset so no earlier
 * test's message is remembered. stored() reads the table directly, while loadAll() waits on the
 * main looper for the asynchronous callback. The tests cover an add list (dataType 0), a delete
 * (dataType 3), a delete name that leaves the workspace, and the same message sent twice.
 */
package com.dianping.horaitv.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dianping.horaitv.TvApplication;
import com.dianping.horaitv.datasource.MediaDataSource;
import com.dianping.horaitv.model.MediaInfo;
import com.dianping.horaitv.utils.WorkSpaceScanUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The playlist: media from the POS kept in MEDIA_INFO through greenDAO, merged with the
 * files of the workspace folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaDataTest {

    private TvApplication app;

    @Before
    public void setUp() throws Exception {
        // No singletons are named, so only the app and its dao session are set up.
        app = DataTestSupport.startApp();
        MediaDataSource.lastMedias = null;
    }

    private List<MediaInfo> stored() {
        return TvApplication.getDaoSession().getMediaInfoDao().loadAll();
    }

    private List<MediaInfo> loadAll() throws Exception {
        List<List<MediaInfo>> result = new ArrayList<>();
        // The callback's list is collected here, and await idles the main looper until the first
        // delivery arrives; only that first list is returned.
        MediaDataSource.loadAllMedia(app, result::add);
        DataTestSupport.await(() -> !result.isEmpty());
        return result.get(0);
    }

    @Test
    public void posListIsStoredInMediaInfoTable() throws Exception {
        // Four entries are sent, but only two become rows: gone.mp4 carries state 1 and nourl.png
        // has no url, and the test expects both to be left out.
        MediaDataSource.dealNetMedias("{\"dataType\":0,\"netMediaInfos\":["
                + "{\"type\":2,\"displayName\":\"b.png\",\"url\":\"http://127.0.0.1:1/b.png\",\"order\":2},"
                + "{\"type\":1,\"displayName\":\"a.mp4\",\"url\":\"http://127.0.0.1:1/a.mp4\",\"order\":1},"
                + "{\"type\":1,\"displayName\":\"gone.mp4\",\"url\":\"http://127.0.0.1:1/g.mp4\",\"state\":1},"
                + "{\"type\":2,\"displayName\":\"nourl.png\"}]}");
        List<MediaInfo> rows = stored();
        assertEquals(2, rows.size());

        // An empty file in the workspace folder is the one local entry, so the merged list holds
        // the 2 stored rows plus 1 file, 3 in all.
        File local = new File(WorkSpaceScanUtil.getWorkSpaceMediaFileDir(app), "c.jpg");
        new FileOutputStream(local).close();
        List<MediaInfo> all = loadAll();
        assertEquals(3, all.size());
        // POS order is kept; the local file has order 0 and comes first.
        assertEquals("c.jpg", all.get(0).getDisplayName());
        assertEquals("a.mp4", all.get(1).getDisplayName());
        assertEquals("b.png", all.get(2).getDisplayName());
    }

    @Test
    public void singleDeleteRemovesRowAndWorkspaceFile() throws Exception {
        MediaDataSource.dealNetMedias("{\"dataType\":0,\"netMediaInfos\":["
                + "{\"type\":2,\"displayName\":\"b.png\",\"url\":\"http://127.0.0.1:1/b.png\"}]}");
        File file = new File(WorkSpaceScanUtil.getWorkSpaceMediaFileDir(app), "b.png");
        new FileOutputStream(file).close();

        // Deletion matches by displayName: the row goes, and the workspace file is renamed with a
        // .del suffix rather than removed outright.
        MediaDataSource.dealNetMedias("{\"dataType\":3,\"netMediaInfos\":[{\"type\":2,\"displayName\":\"b.png\"}]}");
        assertTrue(stored().isEmpty());
        assertFalse(file.exists());
        assertTrue(new File(file.getPath() + ".del").exists());
    }

    @Test
    public void deleteOutsideTheWorkspaceLeavesFilesAlone() throws Exception {
        File outside = new File(WorkSpaceScanUtil.getWorkSpaceMediaFileDir(app).getParentFile(), "keep.png");
        new FileOutputStream(outside).close();
        // The name "../keep.png" would resolve to the workspace's parent folder; the test expects
        // that file to survive.
        MediaDataSource.dealNetMedias("{\"dataType\":3,\"netMediaInfos\":[{\"type\":2,\"displayName\":\"../keep.png\"}]}");
        assertTrue(outside.exists());
    }

    @Test
    public void repeatedMessageIsHandledOnce() throws Exception {
        String msg = "{\"dataType\":0,\"netMediaInfos\":[{\"type\":2,\"displayName\":\"b.png\",\"url\":\"http://127.0.0.1:1/b.png\"}]}";
        MediaDataSource.dealNetMedias(msg);
        // The table is emptied behind MediaDataSource's back, so if the second identical message
        // were handled, b.png would be stored again.
        TvApplication.getDaoSession().getMediaInfoDao().deleteAll();
        MediaDataSource.dealNetMedias(msg);
        assertTrue(stored().isEmpty());
    }
}
