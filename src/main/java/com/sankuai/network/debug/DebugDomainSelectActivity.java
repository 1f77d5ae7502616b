/*
 * Shows a debug screen in which fourteen DebugDomainItem views each hold one backend domain from
 * the MApiDebugAgent. onCreate fills every item from the agent's matching getter, and onDestroy
 * reads each item's current value back into the matching setter. Edits therefore reach the agent
 * only when the activity is destroyed. Both methods must list the same view ids in the same
 * pairing, so adding a domain needs a layout item, a setDomain line and a setter line.
 */
package com.sankuai.network.debug;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Bundle;

import com.sankuai.network.MApiDebugAgent;
import com.sankuai.network.MTServiceManager;
import com.sankuai.network.R;
import com.sankuai.network.debug.widget.DebugDomainItem;

public class DebugDomainSelectActivity extends Activity {
    /**
     * Set in onCreate and used again in onDestroy, which therefore relies on onCreate having run
     * first.
     */
    MApiDebugAgent debugAgent;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        super.setContentView(R.layout.debug_domain_select);
        // The views are filled only after setContentView, because findViewById finds them only
        // once the layout is inflated; an id missing from the layout gives null, and the setDomain
        // call on it then throws.
        MTServiceManager manager = MTServiceManager.getInstance(this);
        debugAgent = manager.getDebugAgent();
        ((DebugDomainItem) findViewById(R.id.api_item)).setDomain(debugAgent.switchDomain());
        ((DebugDomainItem) findViewById(R.id.mapi_item)).setDomain(debugAgent.mapiDomain());
        ((DebugDomainItem) findViewById(R.id.booking_item)).setDomain(debugAgent.bookingDebugDomain());
        ((DebugDomainItem) findViewById(R.id.tuan_item)).setDomain(debugAgent.tDebugDomain());
        ((DebugDomainItem) findViewById(R.id.pay_item)).setDomain(debugAgent.payDebugDomain());
        ((DebugDomainItem) findViewById(R.id.movie_item)).setDomain(debugAgent.movieDebugDomain());
        ((DebugDomainItem) findViewById(R.id.membercard_item)).setDomain(debugAgent.membercardDebugDomain());
        ((DebugDomainItem) findViewById(R.id.takeaway_item)).setDomain(debugAgent.takeawayDebugDomain());
        ((DebugDomainItem) findViewById(R.id.huihui_item)).setDomain(debugAgent.huihuiDebugDomain());
        ((DebugDomainItem) findViewById(R.id.beauty_item)).setDomain(debugAgent.beautyDebugDomain());
        ((DebugDomainItem) findViewById(R.id.locate_item)).setDomain(debugAgent.locateDebugDomain());
        ((DebugDomainItem) findViewById(R.id.config_item)).setDomain(debugAgent.configDebugDomain());
        ((DebugDomainItem) findViewById(R.id.ga_item)).setDomain(debugAgent.newGADebugDomain());
        ((DebugDomainItem) findViewById(R.id.meituan_item)).setDomain(debugAgent.meituanDebugDomain());
    }

    /**
     * Compares serviceClass's name against each running service's class name, with
     * Integer.MAX_VALUE as the limit so the whole list is asked for. The first match returns true,
     * and an empty list or no match yields false.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each setter receives whatever its item reports as current, so an item left untouched writes
     * back the value onCreate gave it; for example, api_item re-saves the unchanged switchDomain()
     * result.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // api_item feeds setSwitchDomain, matching the switchDomain getter used for it in
        // onCreate, and each following line keeps that same id-to-field pairing.
        debugAgent.setSwitchDomain(((DebugDomainItem) findViewById(R.id.api_item)).getCurrentDomain());
        debugAgent.setMapiDomain(((DebugDomainItem) findViewById(R.id.mapi_item)).getCurrentDomain());
        debugAgent.setBookingDebugDomain(((DebugDomainItem) findViewById(R.id.booking_item)).getCurrentDomain());
        debugAgent.setTDebugDomain(((DebugDomainItem) findViewById(R.id.tuan_item)).getCurrentDomain());
        debugAgent.setPayDebugDomain(((DebugDomainItem) findViewById(R.id.pay_item)).getCurrentDomain());
        debugAgent.setMovieDebugDomain(((DebugDomainItem) findViewById(R.id.movie_item)).getCurrentDomain());
        debugAgent.setMembercardDebugDomain(((DebugDomainItem) findViewById(R.id.membercard_item)).getCurrentDomain());
        debugAgent.setTakeawayDebugDomain(((DebugDomainItem) findViewById(R.id.takeaway_item)).getCurrentDomain());
        debugAgent.setHuihuiDebugDomain(((DebugDomainItem) findViewById(R.id.huihui_item)).getCurrentDomain());
        debugAgent.setBeautyDebugDomain(((DebugDomainItem) findViewById(R.id.beauty_item)).getCurrentDomain());
        debugAgent.setLocateDebugDomain(((DebugDomainItem) findViewById(R.id.locate_item)).getCurrentDomain());
        debugAgent.setConfigDebugDomain(((DebugDomainItem) findViewById(R.id.config_item)).getCurrentDomain());
        debugAgent.setNewGADebugDomain(((DebugDomainItem) findViewById(R.id.ga_item)).getCurrentDomain());
        debugAgent.setMeituanDebugDomain(((DebugDomainItem) findViewById(R.id.meituan_item)).getCurrentDomain());

    }
}
