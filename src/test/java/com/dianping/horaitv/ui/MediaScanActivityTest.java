/*
 * Builds a fake removable storage volume from a temp directory, registers it with the shadowed
 * StorageManager, then starts MediaScanActivity and polls until its list holds the expected items.
 * waitFor alternates short sleeps with advancing the main looper, then asserts the condition. A
 * click on a row is checked through the copied file in the workspace, the source left on the
 * drive, and the result code and MediaInfo the activity set. The second test adds no volume and
 * expects the empty view in place of the list.
 */
package com.dianping.horaitv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dianping.horaitv.MediaScanActivity;
import com.dianping.horaitv.R;
import com.dianping.horaitv.model.MediaInfo;
import com.dianping.horaitv.utils.WorkSpaceScanUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The scan screen lists the media of a USB drive, copies the clicked one into the workspace, and shows its empty state. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class MediaScanActivityTest {

    @Test
    public void usbMediaIsListedAndAClickCopiesIt() throws Exception {
        // The drive holds a video in a subfolder, a picture at the top and a text file. Only the
        // two media files are expected in the list, so the scan reaches into subfolders and leaves
        // out the .txt file.
        File usb = Files.createTempDirectory("usb").toFile();
        file(new File(usb, "clips"), "c.mp4");
        File picture = file(usb, "a.png");
        file(usb, "notes.txt");
        StorageManager storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        // The volume is removable and in the mounted state, which is the kind of volume this test
        // expects the scan to list.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("usb", usb, "USB", Process.myUserHandle(), "mounted")
                .setIsRemovable(true).build());

        // Type 0 is the value PlayListActivity sends when its USB source is chosen.
        MediaScanActivity scan = Robolectric.buildActivity(MediaScanActivity.class, new Intent().putExtra("type", 0)).setup().get();
        RecyclerView list = scan.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // RecyclerView creates no view holders until it is measured and laid out, so the list gets
        // a 1920x600 area before rows are looked up by position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1920, 600);
        int index = 0;
        // The test does not rely on listing order: the loop walks adapter positions until it
        // reaches the row named a.png, which with two items is position 0 or 1.
        while (!"a.png".equals(((TextView) list.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.sourceName)).getText().toString())) {
            index++;
        }
        list.findViewHolderForAdapterPosition(index).itemView.performClick();
        // The activity finishes itself once the copy is done, so waiting for isFinishing means the
        // result has been set.
        waitFor(scan::isFinishing);

        File copy = new File(WorkSpaceScanUtil.getWorkSpaceMediaFileDir(scan), "a.png");
        assertTrue(copy.exists());
        // The source file is still on the drive, so the click copied it rather than moved it.
        assertTrue(picture.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        MediaInfo result = (MediaInfo) shadowOf(scan).getResultIntent().getSerializableExtra("mediaInfo");
        assertEquals(copy.getAbsolutePath(), result.getPath());
        // The returned MediaInfo carries type 2 for the .png, the same value MediaSelectActivity
        // returns for its image choice.
        assertEquals(2, result.getType());
    }

    @Test
    public void anEmptyMediaFolderShowsTheEmptyState() throws Exception {
        // Type 1 is requested and no volume was added in this test, so the scan finds nothing.
        MediaScanActivity scan = Robolectric.buildActivity(MediaScanActivity.class, new Intent().putExtra("type", 1)).setup().get();
        View empty = scan.findViewById(R.id.emptyList);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, scan.findViewById(R.id.recyclerview).getVisibility());
    }

    /**
     * Creates any missing parent folders, then writes a three-byte body so the file is not empty.
     */
    private static File file(File dir, String name) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3});
        }
        return f;
    }

    /** The scan and the copy run on io threads; their answers come back through the main looper. */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The loop runs up to 500 rounds of a 10 ms sleep plus 100 ms of main-looper time. The
        // assert after it fails the test if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }
}
