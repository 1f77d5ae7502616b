/*
 * Starts a loopback server on the port of Mapi.HOST that answers the table-info path with one
 * archived table and counts the calls. The computation scheduler is replaced by a test clock, IO
 * work runs at once, and the receiver's last LAN time is set 46 s back. Advancing the clock 30 s
 * must then make the receiver fetch the tables exactly once and put the queue item on the board.
 */
package com.dianping.dataservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dianping.archive.ArchiveBytes;
import com.dianping.archive.DPObject;
import com.dianping.horaitv.datasource.QueueDataReceiver;
import com.dianping.horaitv.datasource.QueueDataSource;
import com.dianping.horaitv.datasource.TVConfigManager;
import com.dianping.horaitv.model.QueueItemInfo;
import com.dianping.horaitv.model.ShopInfo;
import com.dianping.horaitv.utils.Mapi;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;

/** A LAN link silent past the watchdog's limit leads to one table-info request, whose answer fills the board. */
@RunWith(RobolectricTestRunner.class)
public class StaleLanSyncTest {
    private HttpServer server;

    @After
    public void tearDown() {
        // Puts back the real schedulers for later tests.
        RxJavaHooks.reset();
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void aStaleLinkAsksTheMapiServerForTheTables() throws Exception {
        final AtomicInteger requests = new AtomicInteger();
        final byte[] body = ArchiveBytes.of(new DPObject("OQWTvAllTableInfoResponse").edit()
                .putInt("StatusCode", 2000)
                .putArray("infos", new DPObject[]{new DPObject("OQWTvTableInfoResponse").edit()
                        .putInt("tableType", 1).putString("tableTypeName", "小桌")
                        .putInt("waitCount", 3).putString("nextOrderNo", "A003").generate()})
                .generate());
        // Bound to the port in Mapi.HOST, so a request to that host reaches this server.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), URI.create(Mapi.HOST).getPort()), 0);
        server.createContext("/" + Mapi.GET_TV_TABLE_INFO, ex -> {
            requests.incrementAndGet();
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        ShopInfo shop = new ShopInfo();
        shop.shopId = "1";
        shop.token = "tok-1";
        // A shop with an id and a token is stored before the receiver is created.
        TVConfigManager.getInstance().updateShopInfo(shop);

        TestScheduler clock = new TestScheduler();
        // Timers on the computation scheduler now fire only when clock is advanced, and IO work
        // runs on the calling thread.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        QueueDataReceiver receiver = new QueueDataReceiver();
        // The last LAN data came 46 s ago.
        Field last = QueueDataReceiver.class.getDeclaredField("lastLocalSyncTime");
        // The field is set by reflection, with access checks turned off.
        last.setAccessible(true);
        last.setLong(receiver, System.currentTimeMillis() - 46_000);

        // Moves the test clock 30 s ahead, running whatever the receiver scheduled on it within
        // that span.
        clock.advanceTimeBy(30, TimeUnit.SECONDS);
        List<QueueItemInfo> board = QueueDataSource.getInstance().getQueueItemList();
        long end = System.currentTimeMillis() + 10_000;
        // Waits up to 10 s, idling the main looper, until the first board item shows A003.
        while ((board.isEmpty() || !"A003".equals(board.get(0).queueNum)) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, requests.get());
        assertTrue(receiver.isValData());
        assertEquals("A003", board.get(0).queueNum);
        // The int waitCount of the answer shows on the board as the string "3".
        assertEquals("3", board.get(0).waitCount);
    }
}
