/*
 * Robolectric tests that drive the SDK entry points and the payment flow through a launched
 * MainActivity, with the test class registered as every listener. Each callback appends a string
 * to a blocking queue. next() runs pending main-looper work and then waits for the next string, so
 * main-thread posts and background-thread callbacks are awaited the same way. Because AndroidSdk
 * state is static, each activity built here replaces the activity and builder stored by earlier
 * ones.
 */
package com.android.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.alrelin.jewelsblock.MainActivity;
import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.android.vending.billing.BillingService;
import com.support.checkout.Payment;
import com.support.google.PaymentListener;
import com.support.google.SdkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppTest implements RewardAdListener, SdkCache.CacheCallback, PaymentListener {
    /**
     * Blocking, so callbacks from fetch threads can be awaited safely across threads.
     */
    private final LinkedBlockingQueue<String> calls = new LinkedBlockingQueue<>();
    /**
     * setup() runs onCreate and onResume, so AndroidSdk already holds this activity and a builder,
     * and running is true.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    public void onVideoAdClosed() { calls.add("closed"); }
    public void onReceiveReward(boolean success, int rewardId) { calls.add("reward " + success + " " + rewardId); }
    public void onSuccess(int requestCode, String data) { calls.add(requestCode + " " + data); }
    public void onFailure(int requestCode) { calls.add(requestCode + " failed"); }
    public void onPaymentSystemValid() { calls.add("valid"); }
    public void onPaymentSystemError(int code, String message) { calls.add("error " + code); }
    public void onPaymentSuccess(int productId) { calls.add("success " + productId); }
    public void onPaymentFail(int productId) { calls.add("fail " + productId); }
    public void onPaymentCanceled(int productId) { calls.add("canceled " + productId); }

    /**
     * Idling first runs posted main-thread callbacks. A null return after ten seconds makes the
     * assertion fail instead of hanging.
     */
    private String next() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        return calls.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void startsUnderTheAppManifestAndForwardsPauseAndResume() {
        assertEquals("com.alrelin.jewelsblock", activity.getPackageName());
        assertEquals("jewelsblock", activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
        ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class).setup().pause();
        assertFalse(AndroidSdk.isRunning());
        started.resume();
        assertTrue(AndroidSdk.isRunning());
    }

    @Test
    public void rewardAdReportsCloseThenRewardOrTheRewardAloneOnBack() throws Exception {
        // Sets both the builder's listener and the static listener to this test.
        AndroidSdk.builder.rewardAdListener = AndroidSdk.rewardAdListener = this;
        AndroidSdk.showRewardAd("bonus", 3);
        // The test expects showing the ad to leave the SDK not running.
        assertFalse(AndroidSdk.isRunning());
        ArrayList<View> views = new ArrayList<View>();
        // Finds the dialog title carrying the tag, then searches the title's parent for the close
        // text, so the list ends with the title at index 0 and the close button at index 1.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(views, "Free Coin AD Test: bonus", View.FIND_VIEWS_WITH_TEXT);
        ((View) views.get(0).getParent()).findViewsWithText(views, "close", View.FIND_VIEWS_WITH_TEXT);
        views.get(1).performClick();
        assertEquals("closed", next());
        assertEquals("reward true 3", next());

        AndroidSdk.showRewardAd("back", 4);
        ShadowDialog.getLatestDialog().onBackPressed();
        assertEquals("reward true 4", next());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void nativeAdPlacesOneViewPerTagOnlyWhileRunning() {
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        int before = decor.getChildCount();
        AndroidSdk.showNativeAd("top", 25);
        AndroidSdk.showNativeAd("top", 25);
        View ad = decor.findViewWithTag("native_scroll_top");
        assertEquals(SdkEnv.fixDp(170), ad.getLayoutParams().height);
        assertEquals(SdkEnv.env().screenHeight / 4, ((FrameLayout.LayoutParams) ad.getLayoutParams()).topMargin);
        AndroidSdk.onPause();
        AndroidSdk.showNativeAd("paused", 10);
        assertEquals(before + 1, decor.getChildCount());
    }

    @Test
    public void cacheUrlAnswersFromTheCacheOnceReadAndReportsFailures() throws Exception {
        AndroidSdk.builder.urlListener = this;
        File file = File.createTempFile("cache", ".txt");
        Files.write(file.toPath(), "levels".getBytes("UTF-8"));
        AndroidSdk.cacheUrl(1, file.toURI().toString());
        assertEquals("1 levels", next());
        assertTrue(file.delete());
        AndroidSdk.cacheUrl(2, file.toURI().toString());
        assertEquals("2 levels", next());

        // Binding to port 0 takes a free port, and closing it leaves that port with nothing
        // listening, so the request is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        AndroidSdk.cacheUrl(3, "http://localhost:" + closed.getLocalPort() + "/");
        assertEquals("3 failed", next());
    }

    /**
     * Product 1 is consumable and product 2 is not. Both skus are recorded with the billing
     * service before setup, the first as inapp and the second as subs, so setup sees one owned
     * consumable and one owned non-consumable. Returns only after setup reports valid.
     */
    private Payment payment(String consumable, String owned) throws Exception {
        SdkConfig.PaymentConfig config = new SdkConfig.PaymentConfig();
        for (int id = 1; id <= 2; id++) {
            SdkConfig.PaymentConfig.Product product = new SdkConfig.PaymentConfig.Product();
            product.consumable = id == 1;
            product.sku = product.consumable ? consumable : owned;
            config.products.put(String.valueOf(id), product);
        }
        BillingService.purchase(consumable, "inapp");
        BillingService.purchase(owned, "subs");
        Payment payment = new Payment();
        payment.setUpBilling(activity, config, this);
        assertEquals("valid", next());
        return payment;
    }

    @Test
    public void setUpConsumesOwnedConsumablesAndVerifyAnswersOwnership() throws Exception {
        Payment payment = payment("coins", "vip");
        payment.verifyPurchase(1);
        assertEquals("fail 1", next());
        payment.verifyPurchase(2);
        assertEquals("success 2", next());
    }

    @Test
    public void launchPurchaseGoesThroughTheStoreScreenUnlessOwned() throws Exception {
        Payment payment = payment("gems", "noads");
        payment.launchPurchase(2);
        assertEquals("success 2", next());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        payment.launchPurchase(1);
        assertEquals(Payment.requestCode, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        payment.handleActivityResult(Payment.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("canceled 1", next());
        payment.launchPurchase(1);
        Intent paid = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", BillingService.purchase("gems", "inapp"));
        payment.handleActivityResult(Payment.requestCode, Activity.RESULT_OK, paid);
        assertEquals("success 1", next());
        payment.verifyPurchase(1);
        assertEquals("fail 1", next());
    }

    @Test
    public void paymentFollowsItsActivityAndIgnoresOtherResultsAndUnknownProducts() throws Exception {
        Payment payment = payment("ruby", "pro");
        payment.launchPurchase(9);
        assertEquals("fail 9", next());
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        payment.attachActivity(other);
        payment.launchPurchase(1);
        assertNotNull(shadowOf(other).getNextStartedActivityForResult());
        payment.handleActivityResult(1, Activity.RESULT_CANCELED, null);
        assertTrue(calls.isEmpty());
        payment.handleActivityResult(Payment.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("canceled 1", next());

        payment.launchPurchase(1);
        payment.dispose();
        payment.handleActivityResult(Payment.requestCode, Activity.RESULT_CANCELED, null);
        assertTrue(calls.isEmpty());
    }
}
