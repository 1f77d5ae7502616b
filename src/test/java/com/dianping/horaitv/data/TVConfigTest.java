/*
 * Checks that TVConfigManager keeps shop info, the TV template and the ban-Flutter state where a
 * new instance can read them back. restart() clears the static instance field, so the next
 * getInstance builds a manager from stored state alone. setUp registers a listener that counts
 * onUpdateTemplate calls. Template updates finish through the main looper, so the tests await that
 * counter before asserting.
 */
package com.dianping.horaitv.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dianping.horaitv.datasource.TVConfigManager;
import com.dianping.horaitv.impl.OnConfigUpdateListener;
import com.dianping.horaitv.model.ShopInfo;
import com.dianping.horaitv.model.TVTemplateInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Shop, template and ban-Flutter state of TVConfigManager, kept across a restart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TVConfigTest {

    /**
     * Counts template update callbacks; the repeat test relies on it staying at 1.
     */
    private int templateUpdates;

    @Before
    public void setUp() throws Exception {
        DataTestSupport.startApp(TVConfigManager.class);
        TVConfigManager.getInstance().registerListener("test", new OnConfigUpdateListener() {
            @Override public void onUpdateConfig() { }
            @Override public void onUpdateMedia() { }
            @Override public void onUpdateTemplate() { templateUpdates++; }
        });
    }

    /** A new manager reads only what was stored, as after a restart of the app. */
    private static TVConfigManager restart() throws Exception {
        // Only the in-memory singleton is dropped; the stored state is left in place, and this is
        // what restart() tests.
        Field instance = TVConfigManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return TVConfigManager.getInstance();
    }

    @Test
    public void shopIsKeptAcrossRestart() throws Exception {
        // Before any update the manager reports this default shop name.
        assertEquals("美团排队", TVConfigManager.getInstance().getShopInfo().shopName);
        ShopInfo shop = new ShopInfo();
        shop.shopId = "42";
        shop.shopName = "一号店";
        shop.serverIp = "127.0.0.1";
        TVConfigManager.getInstance().updateShopInfo(shop);

        ShopInfo stored = restart().getShopInfo();
        assertEquals("一号店", stored.shopName);
        assertEquals("127.0.0.1", stored.serverIp);
        assertEquals("42", TVConfigManager.getInstance().getShopId());
    }

    @Test
    public void templateIsStoredAndRepeatsAreSkipped() throws Exception {
        // The data field is itself JSON, escaped inside the string, and it must come back as the
        // plain string {"tip":"欢迎"}.
        String json = "{\"id\":7,\"templateId\":" + TVTemplateInfo.NATIVE_NO_FLUTTER_VERTICAL_ID
                + ",\"name\":\"竖版\",\"data\":\"{\\\"tip\\\":\\\"欢迎\\\"}\",\"updateTime\":5}";
        TVConfigManager.getInstance().updateTvTemplateInfo(json);
        DataTestSupport.await(() -> templateUpdates == 1);
        assertEquals(7, TVConfigManager.getInstance().getTvTemplateInfo().getId());

        // The identical template is sent again, then given time on io threads and one looper pass;
        // the count staying at 1 shows the repeat was skipped.
        TVConfigManager.getInstance().updateTvTemplateInfo(json);
        Thread.sleep(200);
        DataTestSupport.await(() -> true);
        assertEquals(1, templateUpdates);

        TVTemplateInfo stored = restart().getTvTemplateInfo();
        assertEquals(TVTemplateInfo.NATIVE_NO_FLUTTER_VERTICAL_ID, stored.getTemplateId());
        assertEquals("{\"tip\":\"欢迎\"}", stored.getData());
    }

    @Test
    public void unparsableTemplateClearsTheStoredOne() throws Exception {
        TVConfigManager.getInstance().updateTvTemplateInfo("{\"id\":3,\"templateId\":3}");
        DataTestSupport.await(() -> templateUpdates == 1);
        // An empty string cannot be parsed, yet it still fires an update, and after it a restarted
        // manager has no template.
        TVConfigManager.getInstance().updateTvTemplateInfo("");
        DataTestSupport.await(() -> templateUpdates == 2);
        assertNull(restart().getTvTemplateInfo());
    }

    @Test
    public void flutterIsBannedByFlagOrByShopList() throws Exception {
        TVConfigManager manager = TVConfigManager.getInstance();
        // The shop list bans Flutter only once the current shop id is in it. A null list lifts
        // that ban again, while the explicit flag set afterwards is still kept after a restart.
        manager.setBanFlutterShopList(Arrays.asList("42"));
        assertFalse(manager.isBanFlutter());

        ShopInfo shop = new ShopInfo();
        shop.shopId = "42";
        manager.updateShopInfo(shop);
        assertTrue(manager.isBanFlutter());

        manager.setBanFlutterShopList(null);
        assertFalse(manager.isBanFlutter());
        manager.setBanFlutter(true);
        assertTrue(restart().isBanFlutter());
    }
}
