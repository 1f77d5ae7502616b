/*
 * Starts PlayListActivity and waits for its adapter to reach a given size, polling while the main
 * looper runs. The add test clicks the first row, which has an empty path, then chooses the USB
 * source in the dialog. That starts MediaScanActivity for a result, and the test feeds the same
 * result back twice. The delete test places a file in the workspace before start, confirms the
 * delete dialog, and checks the file was renamed with ".del" and its row removed. clickItem lays
 * the list out first so view holders exist for the clicked position.
 */
package com.dianping.horaitv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dianping.horaitv.MediaScanActivity;
import com.dianping.horaitv.PlayListActivity;
import com.dianping.horaitv.R;
import com.dianping.horaitv.adapter.PlayListAdapter;
import com.dianping.horaitv.model.MediaInfo;
import com.dianping.horaitv.utils.WorkSpaceScanUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The playlist screen adds through the source dialog and the scan screen, and deletes after its confirm dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class PlayListActivityTest {

    @Test
    public void addItemOpensTheScanAndItsResultJoinsTheListOnce() throws Exception {
        PlayListActivity activity = Robolectric.buildActivity(PlayListActivity.class).setup().get();
        PlayListAdapter adapter = waitForItems(activity, 1);
        // Position 0 holds an item with an empty path ahead of any media; clicking it opens the
        // source dialog.
        assertEquals("", adapter.getMediaInfos().get(0).getPath());

        clickItem(activity, 0);
        // The dialog is looked up by its fragment tag, and it exists only because row 0 was
        // clicked.
        DialogFragment source = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("selectSourceDialog");
        source.getView().findViewById(R.id.uDiskSource).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaScanActivity.class.getName(), scan.getComponent().getClassName());
        // The USB choice starts the scan screen with type 0.
        assertEquals(0, scan.getIntExtra("type", -1));

        // The picked file must really exist in the workspace folder, because the result names it
        // by absolute path.
        File picked = file(WorkSpaceScanUtil.getWorkSpaceMediaFileDir(activity), "picked.png");
        MediaInfo mediaInfo = new MediaInfo(2, "picked.png", picked.getAbsolutePath());
        // Delivering the same result twice checks that a duplicate is dropped. The count ends at 2
        // (the empty-path item plus one picked file), not 3.
        for (int i = 0; i < 2; i++) {
            shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("mediaInfo", mediaInfo));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, adapter.getItemCount());
        assertEquals("", adapter.getMediaInfos().get(0).getPath());
        assertEquals(picked.getAbsolutePath(), adapter.getMediaInfos().get(1).getPath());
    }

    @Test
    public void deleteAsksThenRemovesTheFileAndTheItem() throws Exception {
        // The file is written before the activity starts, so the first read of the folder finds
        // it: two items, the empty-path entry and a.png.
        File media = file(WorkSpaceScanUtil.getWorkSpaceMediaFileDir(RuntimeEnvironment.getApplication()), "a.png");
        PlayListActivity activity = Robolectric.buildActivity(PlayListActivity.class).setup().get();
        PlayListAdapter adapter = waitForItems(activity, 2);
        assertEquals(media.getAbsolutePath(), adapter.getMediaInfos().get(1).getPath());

        clickItem(activity, 1);
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("deleteDialog");
        confirm.getView().findViewById(R.id.confirmButton).performClick();
        // The removal is awaited by polling until the count drops to 1.
        waitForItems(activity, 1);

        assertFalse(media.exists());
        // Deleting renames the file to its name plus ".del" rather than erasing it: the old path
        // is gone and the renamed file exists.
        assertTrue(new File(media.getAbsolutePath() + ".del").exists());
        assertEquals(1, adapter.getItemCount());
    }

    /**
     * Writes three bytes into an existing folder; unlike MediaScanActivityTest's helper, it does
     * not create the folder.
     */
    private static File file(File dir, String name) throws IOException {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3});
        }
        return f;
    }

    private static void clickItem(PlayListActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // A 900 px tall area gives both rows a view holder. Without measure and layout,
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1920, 900);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The media folder is scanned on an io thread; its answer comes back through the main looper. */
    private static PlayListAdapter waitForItems(PlayListActivity activity, int count) throws InterruptedException {
        PlayListAdapter adapter = (PlayListAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter();
        // Up to 500 tries, 10 ms apart; the assert then reports the count actually reached.
        for (int i = 0; i < 500 && adapter.getItemCount() != count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, adapter.getItemCount());
        return adapter;
    }
}
