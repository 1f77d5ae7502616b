/*
 * Places queue views into a plain Activity and reads back the text of their rows. QueueListView
 * gets seven tables, and the main looper is advanced in 5 s steps to see which page is showing. A
 * single idle table is shown under two themes to compare how each renders the no-wait case.
 * SmallTableQueueInfoView gets one table whose call list changes between renders. The rows helper
 * joins each attached row's type and current number, so a whole page compares as a single string.
 */
package com.dianping.horaitv.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.horaitv.R;
import com.dianping.horaitv.model.QueueItemInfo;
import com.dianping.horaitv.model.QueueTheme;
import com.dianping.horaitv.view.QueueListView;
import com.dianping.horaitv.view.SmallTableQueueInfoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The queue list board shows five tables a page and turns to the next page after its interval. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class QueueBoardTest {

    @Test
    public void queueListShowsTheTablesPageByPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QueueListView board = new QueueListView(activity, new QueueTheme(QueueTheme.TYPE_LEFT_0));
        // A fixed 800x1000 size gives the list a definite height for its rows, and the checks
        // below expect five of them per page.
        activity.setContentView(board, new ViewGroup.LayoutParams(800, 1000));
        List<QueueItemInfo> tables = new ArrayList<>();
        // Seven tables with distinct names and numbers, T1/A001 to T7/A007, so each page can be
        // told apart. At five a page, seven tables make pages of 5 and 2.
        for (int i = 1; i <= 7; i++) {
            QueueItemInfo info = new QueueItemInfo();
            info.tableType = i;
            info.tableTypeName = "T" + i;
            info.peopleCountRange = i + "人";
            info.queueNum = "A00" + i;
            info.waitCount = String.valueOf(i);
            tables.add(info);
        }
        board.updateCurrentNumberList(tables);
        // The update is applied through the main looper, so idle runs it before the first page is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = board.findViewById(R.id.recycler_view);
        assertEquals("[T1 A001, T2 A002, T3 A003, T4 A004, T5 A005]", rows(list));

        // 5 s of looper time turns to the second page, which holds the remaining T6 and T7.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("[T6 A006, T7 A007]", rows(list));

        // Another 5 s wraps back to the first page, since there are only two pages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("[T1 A001, T2 A002, T3 A003, T4 A004, T5 A005]", rows(list));
    }

    @Test
    public void aTableWithNobodyWaitingShowsTheBoardsEmptyText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QueueItemInfo idle = new QueueItemInfo();
        idle.tableTypeName = "T1";
        idle.peopleCountRange = "1-2人";
        // A number of "--" with "0" waiting is the case where nobody waits.
        idle.queueNum = "--";
        idle.waitCount = "0";
        List<String> shown = new ArrayList<>();
        // The same idle table is shown under each theme: TYPE_LEFT_0 shows the "--" as given,
        // while TYPE_LEFT_3 replaces it with its own empty-queue text.
        for (int type : new int[] {QueueTheme.TYPE_LEFT_0, QueueTheme.TYPE_LEFT_3}) {
            QueueListView board = new QueueListView(activity, new QueueTheme(type));
            // Each pass replaces the content view with a new board, so the rows read belong to the
            // current theme.
            activity.setContentView(board, new ViewGroup.LayoutParams(800, 1000));
            List<QueueItemInfo> tables = new ArrayList<>();
            tables.add(idle);
            board.updateCurrentNumberList(tables);
            shadowOf(Looper.getMainLooper()).idle();
            shown.add(rows(board.findViewById(R.id.recycler_view)));
        }
        assertEquals("[[T1 --], [T1 当前无需排队]]", shown.toString());
    }

    /** A table's call text follows its call list: "|" between numbers, blank when empty, and a number called again shows again. */
    @Test
    public void aTablesCallTextFollowsItsCallList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SmallTableQueueInfoView row = new SmallTableQueueInfoView(activity);
        activity.setContentView(row);
        QueueItemInfo table = new QueueItemInfo();
        table.tableTypeName = "T1";
        table.peopleCountRange = "1-2人";
        table.queueNum = "A012";
        table.waitCount = "2";
        table.statusColor = "#FF6600";
        List<String> shown = new ArrayList<>();
        // Four call lists in turn on the same row: one call, none, the same call again, and two
        // calls plus an empty string. The expected "A12|A15" shows that the empty entry is left
        // out.
        for (List<String> calls : Arrays.asList(Arrays.asList("A12"), new ArrayList<String>(), Arrays.asList("A12"), Arrays.asList("A12", "A15", ""))) {
            table.queueNumList = calls;
            row.setTableQueueInfo(table, 1);
            shown.add(((TextView) row.findViewById(R.id.text_table_call_num)).getText().toString());
        }
        assertEquals("[A12, , A12, A12|A15]", shown.toString());
    }

    /**
     * Only attached children are read, so the result lists the rows of the current page.
     */
    private static String rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.text_table_type)).getText() + " "
                    + ((TextView) row.findViewById(R.id.text_current_number)).getText());
        }
        return rows.toString();
    }
}
