/*
 * Tests carrier billing as chosen by the SIM operator code. startWithSim sets the operator and
 * starts carrier pay and the pay holder for a new activity. ShadowNativeUtil captures the price
 * list and the calls the game receives. The tests check three things: each carrier's product table
 * maps to the same sorted product ids, a purchase fails with each carrier agent's own channel
 * number, and confirming the carrier's exit dialog reaches the start listener's onThirdExit.
 */
package com.ixvotec.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ixvotec.PlatformManager;
import com.ixvotec.SdkPayCallback;
import com.ixvotec.util.ShadowNativeUtil;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CarrierPayTest.ShadowMainProcess.class)
public class CarrierPayTest {
    private Context context;

    /** The test JVM's command line is no app process name: run as the app's main process. */
    @Implements(SanWangPayAgentHolder.class)
    public static class ShadowMainProcess {
        @Implementation
        protected static String getProcessName(Context context) {
            return context.getPackageName();
        }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // A fresh SdkPayCallback becomes the platform's pay handler before any agent starts.
        PlatformManager.getInstance().setPayHandler(new SdkPayCallback());
    }

    /** Starts as the app does with this SIM: carrier pay, the pay holder, the game's activity. */
    private void startWithSim(String operator) {
        // The tests call this several times, so the price list and calls from the previous SIM are
        // cleared first.
        ShadowNativeUtil.reset();
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimOperator(operator);
        // The operator is set before this call because carrier pay is chosen from it.
        SanWangPayAgentHolder.initSimPay(context);
        PayAgentHolder.createInstance().init();
        PayAgentHolder.createInstance().onCreate(Robolectric.buildActivity(Activity.class).create().get());
    }

    @Test
    public void priceListIsTheSimCarriersTableSorted() throws Exception {
        // SIM operator, and the raw id of the first product in its carrier's table.
        String[][] sims = {{"46000", "diamond_004"}, {"46001", "008"}, {"46003", "dx.diamond04"},
                {"", "diamond_004"}};
        for (String[] sim : sims) {
            startWithSim(sim[0]);
            PayAgentHolder.createInstance().generateProductInfo();
            JSONArray list = new JSONArray(ShadowNativeUtil.priceList);
            assertEquals(3, list.length());
            assertEquals(sim[1], list.getJSONObject(0).getString("rawProductId"));
            for (int i = 0; i < 3; i++) {
                // Whatever the carrier's raw ids are, such as "008" or "dx.diamond04", the three
                // entries map in order to diamond_004, diamond_005 and diamond_006.
                assertEquals("diamond_00" + (4 + i), list.getJSONObject(i).getString("productId"));
            }
        }
    }

    @Test
    public void purchaseFailsWithTheCarrierAgentsCode() throws Exception {
        startWithSim("46003");
        Result unknown = new Result();
        // An unknown product fails at once, with no looper pumping, and carries channel 11, which
        // is the same code the 46003 agent reports below.
        PayAgentHolder.createInstance().getSMSPay().pay("diamond_999", 1, unknown);
        assertEquals("failed 11", unknown.text);

        // The order servers' names are this machine, where nothing listens: each carrier's agent
        // reports failure with its own code.
        String[][] sims = {{"46000", "failed 9"}, {"46001", "failed 10"}, {"46003", "failed 11"}};
        for (String[] sim : sims) {
            startWithSim(sim[0]);
            Result result = new Result();
            PayAgentHolder.createInstance().getSMSPay().pay("diamond_004", 1, result);
            // The failure arrives after a network attempt, so the loop pumps the main looper and
            // sleeps 50 ms up to 400 times (about 20 s) until the callback has set the text.
            for (int i = 0; i < 400 && result.text == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertEquals(sim[1], result.text);
        }
    }

    @Test
    public void confirmingTheCarrierExitEndsTheGameThroughTheStartListener() {
        startWithSim("46000");
        final boolean[] exited = {false};
        PlatformManager.getInstance().startListener = new PlatformManager.StartListener() {
            @Override
            public void onReady() {
            }

            @Override
            public void onThirdExit() {
                exited[0] = true;
            }
        };
        // The exit is driven as the carrier SDK would drive it, and the confirmation dialog it
        // shows is the latest dialog.
        PlatformManager.getInstance().exitListener.onSWTExit();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work that the button click posted, which is where onThirdExit is reached.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(exited[0]);
    }

    /**
     * Records only the last callback, as its kind and channel, for example "failed 9".
     */
    static class Result implements PayCallback {
        /**
         * Volatile because the callback may be written from another thread while the test thread
         * polls it.
         */
        volatile String text;

        public void onPaySuccess(IProduct p, int channel, String... extra) { text = "paid " + channel; }
        public void onPayFailed(IProduct p, int channel, String... extra) { text = "failed " + channel; }
        public void onPayCancel(IProduct p, int channel, String... extra) { text = "cancelled " + channel; }
        public void onSendOrderInfo(IProduct p, int channel) { text = "order " + channel; }
    }
}
