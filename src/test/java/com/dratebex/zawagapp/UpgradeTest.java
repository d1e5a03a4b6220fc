/*
 * Follows the upgrade flow the way a member reaches it. The path runs from the My menu tab to
 * UpgradeMain's list of membership types, then to a type's payment methods, to the offers of a
 * method, and on to a store purchase or the server's payment page. It also covers rewarded ads
 * that earn points, the points table on a narrow screen, and an upgrade link sent in a chat
 * message. The helpers at the end build each screen from the intent the previous screen started.
 * They lay lists out on a tall fixed canvas so every row exists as a child, and wait a second
 * before taps the app would otherwise ignore.
 */
package com.dratebex.zawagapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.LibsG.TextViewLinkHandler;
import com.dratebex.zawagapp.LibsG.iap.iabGoogle.BillingProcessor;
import com.dratebex.zawagapp.Model.MSGsModel;
import com.dratebex.zawagapp.Model.UsersModel;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import nl.dionsegijn.konfetti.KonfettiView;
import ss.com.bannerslider.Slider;

/** Upgrading: from My account to the membership types, payment methods, offers, store billing and rewarded points. */
public class UpgradeTest extends AppTestCase {

    @Test
    public void upgradeMainShowsTheTypesAndATypeOpensItsPaymentMethods() throws Exception {
        // The intent MyMenu sent is kept so the page can be rebuilt from it later with the slider
        // turned off.
        Intent intent = upgradeFromMyMenu("tester");
        UpgradeMain main = openUpgradeMain(intent);
        assertFalse("a plain visit shows no upgrade notice", ShadowToast.showedToast(main.getString(R.string.you)));
        assertEquals("Free member", text(main, R.id.HisUserTypeName_UpgradeMain));
        // A free membership has no end time, which the page shows as a dash.
        assertEquals("-", text(main, R.id.HisUserTypeTimeFinish_UpgradeMain));
        RecyclerView rows = list(main, R.id.RecyclerView_UpgradeMain);
        // slider, title, 2 types, title, 4 comparison rows
        assertEquals(9, rows.getAdapter().getItemCount());
        // The list was laid out by list(), so child 0 is the slider row and child 3 the second
        // type row.
        Slider slider = rows.getChildAt(0).findViewById(R.id.banner_slider1);
        // The slider holds a ViewPager2 as its first child, and its adapter counts the two
        // banners.
        assertEquals(2, ((ViewPager2) slider.getChildAt(0)).getAdapter().getItemCount());
        assertEquals("Gold member", text(rows.getChildAt(3), R.id.TypeTitle_UpgradeMain));

        // Row 3, the Gold type, opens UpgradePaymentMethods with its type id and, in GetData, the
        // server's data for that type as JSON text.
        Intent methods = tapRow(main, R.id.RecyclerView_UpgradeMain, 3);
        assertEquals(UpgradePaymentMethods.class.getName(), methods.getComponent().getClassName());
        assertEquals("3", methods.getStringExtra("SelectedTypeID"));
        JSONObject data = new JSONObject(methods.getStringExtra("GetData"));
        // GetData for this type holds two price offers and two payment methods.
        assertEquals(2, data.getJSONArray("PricesAndOffers").length());
        assertEquals(2, data.getJSONArray("PaymentMethodsList").length());

        MyProperties.getInstance().ShowSliderOnUpgradeMainPage = false;
        UpgradeMain noSlider = openUpgradeMain(intent);
        // With the slider flag off, row 0 is still there but GONE.
        assertEquals(View.GONE, list(noSlider, R.id.RecyclerView_UpgradeMain).getChildAt(0).getVisibility());
    }

    @Test
    public void paymentMethodsShowTheStoreRowAndTheServersMethods() {
        // typeRow 2 is the first type row, after the slider and the title.
        UpgradePaymentMethods methods = paymentMethods("tester", 2);
        RecyclerView rows = list(methods, R.id.RecyclerView_UpgradePaymentMethods);
        // Three rows: the store's own payment row first, then the server's methods.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("Pay with Google Play", text(rows.getChildAt(0), R.id.TitleMethod_upgradePaymentMethods));
        assertEquals("Bank transfer", text(rows.getChildAt(1), R.id.TitleMethod_upgradePaymentMethods));

        // Row 1, a server method, opens UpgradeOffers with its method type, its title and the type
        // chosen on UpgradeMain.
        Intent offers = tapRow(methods, R.id.RecyclerView_UpgradePaymentMethods, 1);
        assertEquals(UpgradeOffers.class.getName(), offers.getComponent().getClassName());
        assertEquals("5", offers.getStringExtra("PaymentMethodType"));
        assertEquals("Bank transfer", offers.getStringExtra("Title"));
        assertEquals("2", offers.getStringExtra("SelectedTypeID"));

        // The Huawei store's billing is off in the config: no store row.
        MyProperties.getInstance().Store = "2";
        // The same intent rebuilds the screen with Store set to "2", and only the server's two
        // methods remain.
        UpgradePaymentMethods huawei = Robolectric.buildActivity(UpgradePaymentMethods.class, methods.getIntent()).setup().get();
        assertEquals(2, list(huawei, R.id.RecyclerView_UpgradePaymentMethods).getAdapter().getItemCount());
    }

    @Test
    public void theStoreFindsNoStoreAndAPurchaseProofIsSentAndRefused() throws Exception {
        // Row 0 of the methods is the store row, and its offers screen sets up billing as soon as
        // it opens.
        UpgradePaymentMethods methods = paymentMethods("tester", 3);
        UpgradeOffers offers = Robolectric.buildActivity(UpgradeOffers.class,
                tapRow(methods, R.id.RecyclerView_UpgradePaymentMethods, 0)).setup().get();
        // The product ids held by the IAP helper must be these four, in this order.
        assertEquals(Arrays.asList("zawag_0_1", "zawag_0_2", "zawag_0_3", "zawag_1_4"),
                ReflectionHelpers.getField(offers.IAP, "arrayListOfProductIds"));
        // Under Robolectric, billing setup answers BILLING_UNAVAILABLE. The screen shows the
        // upgrade_faild dialog, with the response code appended after a space.
        AlertDialog storeError = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(offers.getString(R.string.upgrade_faild), shadowOf(storeError).getTitle().toString());
        assertEquals(offers.getString(R.string.upgrade_faild_desc) + " " + BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
                ((TextView) shadowOf(storeError).getView()).getText().toString());
        // With no store available, the offers list stays empty.
        assertEquals(0, list(offers, R.id.RecyclerView_UpgradeOffers).getAdapter().getItemCount());

        // Behind the store: it hands over a bought product, as Google Play calls the app.
        BillingProcessor billing = ReflectionHelpers.getField(offers.IAP, "bp");
        // The purchase token ends in System.nanoTime, so each run sends a token that has not been
        // used before.
        billing.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"zawag_0_3\",\"purchaseToken\":\"t"
                        + System.nanoTime() + "\",\"purchaseState\":0}", "c2lnbmF0dXJl")));
        // A dialog other than the store error shows that the app sent the purchase proof and got
        // the server's answer.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != storeError);
        assertEquals("The purchase could not be verified; your membership was not changed.",
                ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
        // Read back from the server through KeepUserOnline, the member's type is still "1".
        assertEquals("1", memberInfo().optString("UserTypeID"));
    }

    @Test
    public void otherMethodsShowTheOffersAndPayOnTheServersPage() throws Exception {
        UpgradePaymentMethods methods = paymentMethods("tester", 3);
        // Both intents come from the same methods screen, and tapRow pauses before each tap.
        Intent bank = tapRow(methods, R.id.RecyclerView_UpgradePaymentMethods, 1);
        Intent card = tapRow(methods, R.id.RecyclerView_UpgradePaymentMethods, 2);
        UpgradeOffers byCard = Robolectric.buildActivity(UpgradeOffers.class, card).setup().get();
        // The card method's first offer shows 30 USD, while the bank method below shows SAR, so
        // prices depend on the method.
        assertEquals("30 USD", text(list(byCard, R.id.RecyclerView_UpgradeOffers).getChildAt(0), R.id.Price_UpgradeMain));

        // The controller is kept so the activity can later be taken through stop and restart.
        ActivityController<UpgradeOffers> controller = Robolectric.buildActivity(UpgradeOffers.class, bank).setup();
        UpgradeOffers offers = controller.get();
        RecyclerView rows = list(offers, R.id.RecyclerView_UpgradeOffers);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("110 SAR", text(rows.getChildAt(0), R.id.Price_UpgradeMain));
        rows.getChildAt(0).performClick();
        Intent pay = nextStarted(offers);
        String path = pay.getStringExtra("URL");
        // Tapping an offer starts WebViewBrowser with a server path in URL. The path must use the
        // UpgradeRedirect route and carry a UPToken query.
        assertTrue(path, path.startsWith("/API/UpgradeRedirect/5/3/0/?UPToken="));
        WebViewBrowser page = Robolectric.buildActivity(WebViewBrowser.class, pay).setup().get();
        String url = MyProperties.getInstance().BaseURL + path;
        // WebViewBrowser puts BaseURL in front of the path before loading it.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        // A direct HTTP request to the same URL must get 200, so the token is accepted by the
        // server.
        assertEquals("the token opens the page", 200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());

        // Back from the page with another membership than the screen opened with (the stand-in's
        // page takes no payment, so the change is made on the screen's side).
        controller.pause().stop();
        // The field is changed while the screen is stopped, so the change is seen when the screen
        // comes back.
        ReflectionHelpers.setField(offers, "CurrentUserTypeID", "3");
        controller.restart().start().resume();
        // A membership that differs from the one the screen opened with sends the member back to
        // Start.
        Intent restart = nextStarted(offers);
        assertEquals(Start.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void aWatchedAdEarnsPointsOnlyWhenTheAdGrantsTheReward() {
        login("layla");
        // The reward sound must be registered, or Robolectric's media player has no source for it.
        TestSupport.sounds(R.raw.adsgainsound);
        UpgradeAdsRewarded ads = Robolectric.buildActivity(UpgradeAdsRewarded.class).setup().get();
        TextView watch = ads.findViewById(R.id.WatchAdsBTN);
        // The button text is view_and_gain with the reward type appended, with no space between
        // them.
        assertEquals(ads.getString(R.string.view_and_gain) + "points", watch.getText().toString());
        watch.performClick();
        // BTN2 on the popup opens the points table rather than an ad.
        ads.findViewById(R.id.BTN2_POP).performClick();
        UpgradeAdsRewardedList table = Robolectric.buildActivity(UpgradeAdsRewardedList.class, nextStarted(ads)).setup().get();
        // The table shows the points for sending an SMS. balance waits until the server's figure
        // is on screen.
        assertEquals("20 points", text(table, R.id.AdsRewardedPointsForSendSMS));
        int before = balance(table);

        watch.performClick();
        // BTN1 asks for an ad, and the confetti must stay off until a reward is granted.
        ads.findViewById(R.id.BTN1_POP).performClick();
        KonfettiView konfetti = ads.findViewById(R.id.viewKonfetti);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(konfetti.isActive());
        // The ad grants 10 points, and a freshly built table must then show a balance higher by
        // exactly 10.
        assertTrue("an ad is showing", RewardedAd.earnRewardForTest(10, "points"));
        TestSupport.waitFor(konfetti::isActive);
        assertEquals(before + 10, balance(Robolectric.buildActivity(UpgradeAdsRewardedList.class).setup().get()));

        ads.findViewById(R.id.UpgradeBTN).performClick();
        // UpgradeBTN leads from the ads screen to UpgradeMain.
        assertEquals(UpgradeMain.class.getName(), nextStarted(ads).getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void thePointsTableFitsInANarrowScreen() {
        login("layla");
        // visible() attaches and lays out the window on the 320 by 640 dp screen, so getRight and
        // getWidth hold real sizes.
        UpgradeAdsRewardedList table = Robolectric.buildActivity(UpgradeAdsRewardedList.class).setup().visible().get();
        balance(table);
        shadowOf(Looper.getMainLooper()).idle();
        // Balance sits in a row and the row sits in the table, so the TableLayout is two parents
        // up.
        TableLayout rows = (TableLayout) table.findViewById(R.id.Balance).getParent().getParent();
        for (int r = 0; r < rows.getChildCount(); r++) {
            TableRow row = (TableRow) rows.getChildAt(r);
            View value = row.getChildAt(row.getChildCount() - 1);
            // The last child of each row is its value, and its right edge must stay inside the
            // row's padding. For example, a 300 px row with 16 px right padding allows a right
            // edge up to 284.
            assertTrue("row " + r + " ends at " + value.getRight() + " of " + row.getWidth(), value.getRight() <= row.getWidth() - row.getPaddingRight());
        }
    }

    @Test
    public void anUpgradeLinkFromTheAdminsOpensTheUpgradePageWithAToken() throws Exception {
        login("support");
        // A unique mark picks out this run's message among older chat messages on the server.
        String mark = "m" + System.nanoTime();
        Object[] sent = new Object[1];
        // The admin account sends the message with the link. The member then opens the chat with
        // that account.
        new MSGsModel(RuntimeEnvironment.getApplication()).SendMSG(1,
                "Upgrade now " + mark + ": https://www.example.com/Client/Users/UPGrade", "0", (s, m) -> sent[0] = s);
        TestSupport.waitFor(() -> sent[0] != null);
        login("tester");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MSGView.class)
                .putExtra("UserID", "8").putExtra("UserName", "support").putExtra("IsUserOnline", "0");
        MSGView chat = Robolectric.buildActivity(MSGView.class, intent).setup().get();
        RecyclerView rows = chat.findViewById(R.id.reyclerview_message_list);
        TestSupport.waitFor(() -> rows.getAdapter().getItemCount() > 0);
        // list() lays the chat out so that every message row exists as a child to search.
        list(chat, R.id.reyclerview_message_list);
        TextView message = null;
        // Every row is searched for the body containing this run's mark.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView body = rows.getChildAt(i).findViewById(R.id.text_message_body);
            if (body.getText().toString().contains(mark)) message = body;
        }
        // The first link span in the message is the upgrade address. The app's link handler turns
        // it into a UpgradeRedirect URL on BaseURL carrying a UPToken.
        URLSpan link = ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class)[0];
        ((TextViewLinkHandler) message.getMovementMethod()).onLinkClick(link.getURL());
        Intent page = nextStarted(chat);
        // The link is handed on as an ACTION_VIEW intent carrying the full URL as its data.
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        String url = page.getDataString();
        assertTrue(url, url.startsWith(MyProperties.getInstance().BaseURL + "/API/UpgradeRedirect/?UPToken="));
        assertEquals("the token opens the page", 200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }

    /** Logs the member in, starts the app, opens My account and taps Upgrade: the intent MyMenu sends. */
    private Intent upgradeFromMyMenu(String user) {
        login(user);
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        // Start's next started intent is the tab bar's, so the tab bar opens as the app would open
        // it.
        BaseTabBar tabs = Robolectric.buildActivity(BaseTabBar.class, shadowOf(start).getNextStartedActivity()).setup().get();
        ((TabLayout) tabs.findViewById(R.id.sliding_tabs)).getTabAt(0).select();
        // Waits a second so the Upgrade tap is not dropped by the app's early-tap guard.
        pause();
        tabs.findViewById(R.id.Upgrade_MyMenu).performClick();
        Intent upgrade = shadowOf(tabs).getNextStartedActivity();
        assertEquals(UpgradeMain.class.getName(), upgrade.getComponent().getClassName());
        return upgrade;
    }

    private UpgradeMain openUpgradeMain(Intent intent) {
        UpgradeMain main = Robolectric.buildActivity(UpgradeMain.class, intent).setup().get();
        // The test takes the header row becoming visible as the sign that the page's data has
        // arrived.
        TestSupport.waitFor(() -> main.findViewById(R.id.HeaderRow_UpgradeMain).getVisibility() == View.VISIBLE);
        return main;
    }

    /** The payment methods of the membership type in the given row of the upgrade page. */
    private UpgradePaymentMethods paymentMethods(String user, int typeRow) {
        // Each call starts again from login, so every payment-methods screen is built on a fresh
        // session and fresh screens.
        Intent intent = tapRow(openUpgradeMain(upgradeFromMyMenu(user)), R.id.RecyclerView_UpgradeMain, typeRow);
        return Robolectric.buildActivity(UpgradePaymentMethods.class, intent).setup().get();
    }

    /** The member's own information as the server now has it. */
    private JSONObject memberInfo() {
        JSONObject[] reply = new JSONObject[1];
        // KeepUserOnline's reply carries UserInfo, which gives the server's current view of the
        // member.
        new UsersModel(RuntimeEnvironment.getApplication()).KeepUserOnline((s, m) -> reply[0] = m);
        TestSupport.waitFor(() -> reply[0] != null);
        return reply[0].optJSONObject("UserInfo");
    }

    private static int balance(UpgradeAdsRewardedList table) {
        TestSupport.waitFor(() -> !text(table, R.id.Balance).isEmpty());
        // The Balance text has the form "N points". Removing " points" leaves the number, so "35
        // points" gives 35.
        return Integer.parseInt(text(table, R.id.Balance).replace(" points", ""));
    }

    /** A second passes, as before a member's tap (the app ignores taps within 800 ms of the clock's start). */
    private static void pause() {
        // idleFor moves the looper's clock forward a second and runs the delayed tasks that fall
        // due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Intent tapRow(Activity activity, int listId, int position) {
        // Pauses, taps the row at position and returns the intent it started, waiting for it if
        // the start comes later.
        pause();
        list(activity, listId).getChildAt(position).performClick();
        return nextStarted(activity);
    }

    private static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each intent is taken only once.
        // The loop keeps the first one that is not null.
        TestSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The list laid out on a tall screen, so that all its rows are there. */
    private static RecyclerView list(Activity activity, int id) {
        RecyclerView rv = activity.findViewById(id);
        // An exact 1080 by 8000 px layout gives the list room to bind its rows, so
        // getChildAt(position) lines up with the adapter position for lists that fit in that
        // height.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        return rv;
    }

    private static String text(Activity activity, int id) {
        // Both overloads cast to TextView, so an id naming another kind of view throws
        // ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
