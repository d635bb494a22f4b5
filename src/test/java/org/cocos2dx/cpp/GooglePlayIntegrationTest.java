/*
 * Tests the Google Play purchase path under Robolectric. AppActivity's native methods are shadowed
 * so each call to the game's C++ side is recorded as a string in one shared list, and TJ's
 * statistics are read back from the shadow log. The billing library is the IabHelper stub, whose
 * static paid flag decides whether a purchase succeeds. start() builds an activity and clears the
 * record. The @After method resets paid and the record, since both are static and outlive a test.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.android.trivialdrivesample.util.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GooglePlayIntegrationTest.ShadowAppActivity.class)
public class GooglePlayIntegrationTest
{
    /**
     * Its last segment 1099 is the price in cents, so the stub lists it at $10.99.
     */
    static final String SKU = "slots.machine.casino.pups.story.free.coins.1099";
    /**
     * Its last segment is not digits, so the stub's priceOf gives null and the SKU is not listed.
     */
    static final String UNLISTED = "slots.machine.casino.pups.story.free.coins.none";

    // What reaches the game's C++ side.
    @Implements(AppActivity.class)
    public static class ShadowAppActivity extends ShadowActivity
    {
        /**
         * Kept in call order, since the stubbed runOnGLThread runs each task at once.
         */
        static final List<String> game = new ArrayList<>();

        /**
         * Recorded as state, SKU and data; the tests expect state 2 after a paid purchase, 0 after
         * a cancel and 1 after a failure.
         */
        @Implementation
        protected static void nativeVerification(int state, String data, String signature, String suk) { game.add(state + " " + suk + " " + data); }

        @Implementation
        protected static void nativeComsumeTJ(String event, String suk) { game.add(event); }

        @Implementation
        protected static void nativeShowPaymentSurvery() { game.add("survey"); }
    }

    static GooglePlayIntegration start()
    {
        Robolectric.buildActivity(AppActivity.class).setup();
        // Cleared after setup, so nothing the new activity's start sends is counted.
        ShadowAppActivity.game.clear();
        return AppActivity.googlePlay;
    }

    static List<String> tj()
    {
        return ShadowLog.getLogsForTag(TJ.TAG).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @After
    public void unpaid()
    {
        IabHelper.paid = false;
        ShadowAppActivity.game.clear();
    }

    @Test
    public void startConsumesPurchaseLeftOwned()
    {
        GooglePlayIntegration gp = start();
        IabHelper.paid = true;
        // Buys straight through the helper with a do-nothing listener, so the purchase stays in
        // IabHelper.owned unconsumed.
        gp.mHelper.launchPurchaseFlow(gp.mainActivity, SKU, IabHelper.ITEM_TYPE_INAPP, null, 1, (r, p) -> {}, "");
        // A second activity's start finds that owned purchase and consumes it.
        Robolectric.buildActivity(AppActivity.class).setup();
        // The entry holds a random purchase token, so it is checked by prefix and then reused in
        // the full comparison.
        String verification = ShadowAppActivity.game.get(1);
        assertTrue(verification, verification.startsWith("2 " + SKU + " {\"productId\":\"" + SKU + "\""));
        assertEquals(List.of("payconsumestart_client", verification, "payconsumesuc_client"), ShadowAppActivity.game);
    }

    @Test
    public void priceBeforeAndAfterInventory()
    {
        // An integration that never ran init and one after start must give the same price.
        assertEquals("10.99", new GooglePlayIntegration().getItemPrice(SKU));
        assertEquals("10.99", start().getItemPrice(SKU));
    }

    @Test
    public void paidPurchaseIsConsumedAndVerified()
    {
        GooglePlayIntegration gp = start();
        IabHelper.paid = true;
        gp.startPay(SKU, 10.99);
        assertEquals("payconsumestart_client", ShadowAppActivity.game.get(0));
        assertTrue(ShadowAppActivity.game.get(1).startsWith("2 " + SKU + " {\"productId\":\"" + SKU + "\""));
        assertEquals("payconsumesuc_client", ShadowAppActivity.game.get(2));
        // TJ logs the amount as a Double, so 10.99 prints as "10.99".
        assertEquals(List.of("paySDKRequest 10.99", "paySDKSuccess 10.99"), tj());
    }

    @Test
    public void unpaidPurchaseIsCancelled()
    {
        start().startPay(SKU, 10.99);
        // The stub answers user-cancelled, and the survey request reaches the game before the
        // state-0 verification.
        assertEquals(List.of("survey", "0 " + SKU + " 123"), ShadowAppActivity.game);
        assertEquals(List.of("paySDKRequest 10.99", "paySDKCancel 10.99"), tj());
    }

    @Test
    public void unlistedSkuHasNoPriceAndFails()
    {
        GooglePlayIntegration gp = start();
        assertEquals("?", gp.getItemPrice(UNLISTED));
        gp.startPay(UNLISTED, 1.0);
        // The stub answers item unavailable, so only a state-1 verification arrives and no survey.
        assertEquals(List.of("1 " + UNLISTED + " 123"), ShadowAppActivity.game);
        assertEquals(List.of("paySDKRequest 1.0", "paySDKFailed 1.0"), tj());
    }
}
