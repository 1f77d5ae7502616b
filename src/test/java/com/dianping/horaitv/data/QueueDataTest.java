/*
 * Drives QueueDataReceiver as the POS would, by calling the listener that LocalConnectManager
 * holds, and checks the per-table-type board that QueueDataSource builds. setUp clears the three
 * singletons so each test starts with no tables, queue, shop or listeners. QueueDataReceiver is
 * created before the field is read, and registerListener counts every board update in updates.
 * Work that passes through io threads is awaited on the main looper, while several changes are
 * asserted right after the call, so they take effect synchronously. The tests cover the old
 * protocol, tables arriving late, the new protocol, and the one-shop connection rule.
 */
package com.dianping.horaitv.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dianping.horai.locallan.connect.LocalConnectManager;
import com.dianping.horai.locallan.connect.MessageCode;
import com.dianping.horai.locallan.connect.OnMessageListener;
import com.dianping.horaitv.datasource.QueueDataReceiver;
import com.dianping.horaitv.datasource.QueueDataSource;
import com.dianping.horaitv.datasource.TVConfigManager;
import com.dianping.horaitv.model.QueueItemInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Queue messages from the POS as LocalConnectManager hands them to QueueDataReceiver, and
 * what QueueDataSource then holds for the board.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QueueDataTest {

    /**
     * Two table types are enabled and one has status 0; the board ends up with only two rows, so
     * the disabled type gets no row. Each row's range is built from minPeople and maxPeople, for
     * example 1 and 2 give "1-2人".
     */
    private static final String TABLES = "[{\"type\":1,\"tableName\":\"小桌\",\"minPeople\":1,\"maxPeople\":2,\"status\":1},"
            + "{\"type\":2,\"tableName\":\"大桌\",\"minPeople\":3,\"maxPeople\":6,\"status\":1},"
            + "{\"type\":3,\"tableName\":\"停用\",\"minPeople\":7,\"maxPeople\":9,\"status\":0}]";
    /**
     * o1 and o2 wait for type 1 under flag A, and o3 is the only type 2 entry; the board's
     * waitCount and queueNum come from counting these and joining flag and num.
     */
    private static final String QUEUE = "[{\"orderViewId\":\"o1\",\"tableType\":1,\"available\":0,\"status\":3,\"flag\":\"A\",\"num\":\"001\",\"tableTypeName\":\"小桌\"},"
            + "{\"orderViewId\":\"o2\",\"tableType\":1,\"available\":0,\"status\":3,\"flag\":\"A\",\"num\":\"002\",\"tableTypeName\":\"小桌\"},"
            + "{\"orderViewId\":\"o3\",\"tableType\":2,\"available\":1,\"status\":3,\"flag\":\"B\",\"num\":\"001\",\"tableTypeName\":\"大桌\"}]";

    /**
     * The listener is taken by reflection so that messages skip the network and go straight to the
     * receiver.
     */
    private OnMessageListener pos;
    private int updates;

    @Before
    public void setUp() throws Exception {
        DataTestSupport.startApp(QueueDataSource.class, QueueDataReceiver.class, TVConfigManager.class);
        QueueDataReceiver.getInstance();
        Field listener = LocalConnectManager.class.getDeclaredField("onMessageListener");
        listener.setAccessible(true);
        pos = (OnMessageListener) listener.get(LocalConnectManager.getInstance());
        QueueDataSource.getInstance().registerListener("test", () -> updates++);
    }

    private List<QueueItemInfo> board() {
        return QueueDataSource.getInstance().getQueueItemList();
    }

    @Test
    public void oldProtocolTablesQueueAndCalls() throws Exception {
        pos.onMessage(MessageCode.CODE_CONFIG_TABLE, TABLES, "pos");
        pos.onMessage(MessageCode.CODE_QUEUE_LIST, QUEUE, "pos");
        // The queue list is processed off the main thread, so the board is awaited rather than
        // read at once.
        DataTestSupport.await(() -> board().size() == 2);

        QueueItemInfo small = board().get(0);
        assertEquals("小桌", small.tableTypeName);
        // The two waiting type 1 orders give waitCount "2", and the first of them, flag A with num
        // 001, gives "A001".
        assertEquals("1-2人", small.peopleCountRange);
        assertEquals("2", small.waitCount);
        assertEquals("A001", small.queueNum);
        // o3 is not available, so the big table shows no waiting number.
        assertEquals("0", board().get(1).waitCount);
        assertEquals("--", board().get(1).queueNum);

        // Status 4 on o1 puts its number on call, and status 5 in the next message takes it off;
        // both are read back with no await.
        pos.onMessage(MessageCode.CODE_QUEUE_CHANGE, "{\"orderViewId\":\"o1\",\"status\":4}", "pos");
        assertEquals(Collections.singletonList("A001"), board().get(0).queueNumList);
        assertTrue(board().get(0).isInCall);

        pos.onMessage(MessageCode.CODE_QUEUE_UPDATE, "{\"orderViewId\":\"o1\",\"status\":5}", "pos");
        assertTrue(board().get(0).queueNumList.isEmpty());
        assertFalse(board().get(0).isInCall);
        assertTrue(updates > 0);
    }

    @Test
    public void tablesArrivingAfterTheQueueRebuildTheBoard() throws Exception {
        pos.onMessage(MessageCode.CODE_QUEUE_LIST, QUEUE, "pos");
        // The three queue entries are held, but no board row can be built while no table types are
        // known.
        DataTestSupport.await(() -> QueueDataSource.getInstance().getQueueList().size() == 3);
        assertTrue(board().isEmpty());

        // The table config alone rebuilds the board from the held queue, synchronously.
        pos.onMessage(MessageCode.CODE_CONFIG_TABLE, TABLES, "pos");
        assertEquals(2, board().size());
        assertEquals("A001", board().get(0).queueNum);
    }

    @Test
    public void newProtocolListsReplaceTheBoardAndOldListsAreIgnored() throws Exception {
        // New-protocol rows carry queueNum and waitCount directly instead of having them counted
        // from orders.
        pos.onMessage(MessageCode.CODE_QUEUE_LIST_INFO, "[{\"tableType\":1,\"tableTypeName\":\"小桌\",\"queueNum\":\"A005\",\"waitCount\":\"4\"},"
                + "{\"tableType\":2,\"tableTypeName\":\"大桌\",\"queueNum\":\"B002\",\"waitCount\":\"1\"}]", "pos");
        DataTestSupport.await(() -> board().size() == 2);
        assertEquals("A005", board().get(0).queueNum);

        // Call info is matched by tableType, so only the type 2 row goes on call, with callNumber
        // as its number.
        pos.onMessage(MessageCode.CODE_QUEUE_CALL_INFO, "[{\"tableType\":2,\"tableTypeName\":\"大桌\",\"orderViewId\":\"x\",\"callNumber\":\"B001\"}]", "pos");
        DataTestSupport.await(() -> board().get(1).isInCall);
        assertEquals(Arrays.asList("B001"), board().get(1).queueNumList);
        assertFalse(board().get(0).isInCall);

        pos.onMessage(MessageCode.CODE_CONFIG_TABLE, TABLES, "pos");
        pos.onMessage(MessageCode.CODE_QUEUE_LIST, QUEUE, "pos");
        // The sleep gives io threads time to post, and await with a condition that is already true
        // idles the main looper once. Any old-protocol work would therefore have landed, yet the
        // board keeps A005 and the raw queue list stays empty.
        Thread.sleep(200);
        DataTestSupport.await(() -> true);
        assertEquals("A005", board().get(0).queueNum);
        assertTrue(QueueDataSource.getInstance().getQueueList().isEmpty());
    }

    @Test
    public void secondShopIsRefusedUntilDisconnect() throws Exception {
        pos.onMessage(MessageCode.CODE_CONNECT_SUCCESS, "{\"shopId\":\"100\",\"shopName\":\"一号店\"}", "pos1");
        // pos1 connected first, so pos2's shop is refused and the shop name stays that of pos1.
        pos.onMessage(MessageCode.CODE_CONNECT_SUCCESS, "{\"shopId\":\"200\",\"shopName\":\"二号店\"}", "pos2");
        assertEquals("一号店", TVConfigManager.getInstance().getShopInfo().shopName);
        // The refused device stays blocked: its queue data is dropped.
        pos.onMessage(MessageCode.CODE_CONFIG_TABLE, TABLES, "pos2");
        pos.onMessage(MessageCode.CODE_QUEUE_LIST_INFO, "[{\"tableType\":1,\"queueNum\":\"Z9\"}]", "pos2");
        Thread.sleep(200);
        DataTestSupport.await(() -> true);
        assertTrue(board().isEmpty());

        // Once pos1 disconnects, the same connect from pos2 is accepted.
        pos.onMessage(MessageCode.CODE_DISCONNECT_SUCCESS, "", "pos1");
        pos.onMessage(MessageCode.CODE_CONNECT_SUCCESS, "{\"shopId\":\"200\",\"shopName\":\"二号店\"}", "pos2");
        assertEquals("二号店", TVConfigManager.getInstance().getShopInfo().shopName);
    }
}
