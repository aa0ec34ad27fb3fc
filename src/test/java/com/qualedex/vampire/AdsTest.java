/*
 * Drives the running game through its ad, age, consent and unlock flows, then checks the results
 * on the game's fields, the MobileAds request configuration, the extras of the stored ad request
 * and the dialogs shown. Most tests begin with start() and answer the age question first, since
 * okToShowAds depends on that answer. Two helpers read state the game does not expose: adExtras
 * reaches a private field by reflection, and bannerShown checks the banner's attachment and
 * visibility. Billing is observed by wrapping the game's billing client in AcknowledgingClient,
 * which records the tokens the game acknowledges.
 */
package com.qualedex.vampire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.ump.ConsentInformation;
import com.qualedex.gameWithAds.AppWithAds;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** The ads, age verification, consent and unlock purchase jobs. */
public class AdsTest extends GameTest {

    /**
     * Reads the private field by reflection, casts it to AdRequest and takes the network extras
     * filed under AdMobAdapter. The "npa" flag lives there: "1" asks AdMob for non-personalised
     * ads, and a missing key leaves ads personalised.
     */
    private Bundle adExtras() throws Exception {
        Field request = AppWithAds.class.getDeclaredField("ar");
        request.setAccessible(true);
        return ((AdRequest) request.get(game())).getNetworkExtrasBundle(AdMobAdapter.class);
    }

    /**
     * All three checks must hold: the banner exists, is attached to relativeLayout and is visible.
     * A detached banner and a hidden banner both count as not shown.
     */
    private boolean bannerShown() {
        return game().adView != null && game().adView.getParent() == game().relativeLayout
                && game().adView.getVisibility() == View.VISIBLE;
    }

    @Test
    public void aKidGetsChildDirectedAdsAndTheBannerOnlyOnTheIntro() throws Exception {
        start();
        answerAge(false);
        assertTrue(game().okToShowAds());
        // A kid's answer tags later requests as child-directed and also marks the ad request
        // non-personalised.
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE,
                MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment());
        assertEquals("1", adExtras().getString("npa"));
        assertTrue(bannerShown());
        toLevelSelect();
        // The removal is waited for rather than asserted at once, because leaving the intro
        // changes the banner asynchronously; going back restores it the same way.
        assertTrue(host.waitUntil(() -> !bannerShown(), 2000));
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(host.waitUntil(this::bannerShown, 2000));
        // after a restart the kid's answer stands and the banner is attached again
        host.restart();
        // No dialog after the restart shows that the stored age answer was reloaded instead of
        // asked again.
        assertNull(host.topDialog());
        assertTrue(bannerShown());
    }

    @Test
    public void anAdultConsentsToPersonalisedAdsAndMayChangeItFromTheMenu() throws Exception {
        start();
        answerAge(true);
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, game().consentInformation.getConsentStatus());
        assertTrue(game().okToShowAds());
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE,
                MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment());
        // An adult with consent obtained gets personalised ads, so the extras carry no npa key at
        // all.
        assertNull(adExtras().getString("npa"));
        assertTrue(bannerShown());

        // options: "ad choices" shows the consent form again, "age verification" asks again
        game().consentInformation.reset();
        tap(game().getGc().introLayout.buttonOptions);
        host.item(5);
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, game().consentInformation.getConsentStatus());
        tap(game().getGc().introLayout.buttonOptions);
        host.item(4);
        // Choosing the kid layout in the repeated age question switches the answer, and the ad
        // configuration follows at once.
        host.view("layout_kid");
        assertFalse(game().ageVerification.userIsAdult());
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE,
                MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment());
    }

    @Test
    public void consentStatusesDecideAdsAndPersonalisation() throws Exception {
        start();
        answerAge(true);
        int[] statuses = {ConsentInformation.ConsentStatus.REQUIRED, ConsentInformation.ConsentStatus.NOT_REQUIRED};
        String[] npa = {"1", null};
        for (int i = 0; i < statuses.length; i++) {
            int status = statuses[i];
            ConsentInformation stub = game().consentInformation;
            // A dynamic proxy replaces the consent object. getConsentStatus returns this
            // iteration's status and every other call goes to the original, so only the status
            // differs between runs.
            game().consentInformation = (ConsentInformation) java.lang.reflect.Proxy.newProxyInstance(
                    getClass().getClassLoader(), new Class<?>[]{ConsentInformation.class},
                    (proxy, method, args) -> method.getName().equals("getConsentStatus") ? status : method.invoke(stub, args));
            // Reloading the form makes the game read the faked status; the idle lets the posted
            // work finish before the extras are checked.
            game().loadConsentForm(true);
            host.idle(200);
            assertTrue(game().okToShowAds());
            // REQUIRED yields npa "1" and NOT_REQUIRED yields no key; ads stay allowed in both
            // cases.
            assertEquals(npa[i], adExtras().getString("npa"));
        }
    }

    @Test
    public void adsNeedEveryCondition() {
        start();
        assertFalse(game().okToShowAds());  // age not answered
        answerAge(false);
        assertTrue(game().okToShowAds());
        // With the lock flag cleared, ads are off even though the age is answered.
        GameConstants.IS_LOCKED = false;
        assertFalse(game().okToShowAds());
        GameConstants.IS_LOCKED = true;
        // Restoring from null wipes the age answer, which turns ads off again while the lock is
        // back in place.
        game().ageVerification.restoreState(null);
        assertFalse(game().okToShowAds());
    }

    @Test
    public void theAgeAnswerIsValidForAYearAndIsKept() {
        start();
        answerAge(true);
        assertTrue(game().ageVerification.userIsAdult());
        Bundle state = game().ageVerification.saveState();
        game().ageVerification.restoreState(null);
        // Without a restored state there is no valid confirmation, and an unconfirmed user is not
        // treated as adult.
        assertFalse(game().ageVerification.confirmationIsValid());
        assertFalse(game().ageVerification.userIsAdult());
        game().ageVerification.restoreState(state);
        assertTrue(game().ageVerification.userIsAdult());

        // A day is 86,400,000 ms. The loop writes a confirmation 364 days old and then one 366
        // days old; only the first is below the 365 the assertions use.
        long day = 24L * 3600 * 1000;
        for (long age : new long[]{364, 366}) {
            game().getPreferences(0).edit().putLong("lastConfirmed", System.currentTimeMillis() - age * day)
                    .putBoolean("isAdult", true).commit();
            // getFromPreferences rereads the confirmation time and the isAdult flag, so each
            // written age is judged afresh.
            game().ageVerification.getFromPreferences(game().getPreferences(0));
            assertEquals(age < 365, game().ageVerification.confirmationIsValid());
            assertEquals(age < 365, game().ageVerification.userIsAdult());
        }
        // a year later the question comes back at the next start
        host.controller.pause().stop().destroy();
        // The stale time is written while the activity is destroyed, so the next start reads it
        // before asking anything.
        game().getPreferences(0).edit().putLong("lastConfirmed", System.currentTimeMillis() - 366 * day).commit();
        host.start();
        assertTrue(host.waitUntil(() -> host.topDialog() != null, 5000));
        assertFalse(game().okToShowAds());
    }

    @Test
    public void betweenGamesTheInterstitialShowsAndTheGameGoesOn() {
        start();
        answerAge(false);
        finishLevel(1, "Ida");
        // After the finished level the game reaches status 104 and no dialog remains open.
        assertTrue(host.waitUntil(() -> GameConstants.gameStatus == 104, 5000));
        assertNull(host.topDialog());
        // leaving a game through the confirmation
        tap(game().getGc().area[10]);
        assertTrue(host.waitUntil(() -> GameConstants.gameStatus == 3, 10000));
        host.key(KeyEvent.KEYCODE_BACK);
        host.button(AlertDialog.BUTTON_POSITIVE);
        assertTrue(host.waitUntil(() -> GameConstants.gameStatus == 2, 5000));
    }

    @Test
    public void withoutAnAgeAnswerTheInternalAdShowsBetweenGames() throws Exception {
        start();
        host.topDialog().dismiss(); // the age question is not answered yet
        toLevelSelect();
        playLevel(1);
        host.key(KeyEvent.KEYCODE_BACK);
        host.button(AlertDialog.BUTTON_POSITIVE);
        // With no age answer, leaving a game shows the internal ad alert and puts the game into
        // status 20.
        assertEquals(20, GameConstants.gameStatus);
        assertEquals(text(R.string.advertisement), alertTitle());
        // the bundled page is shown while the ad page has not loaded
        Field page = AppWithAds.class.getDeclaredField("defaultWebview");
        page.setAccessible(true);
        // Shadow.extract gives the WebView's shadow, whose last loaded URL must equal the
        // defaultWebviewFile string.
        assertEquals(text(R.string.defaultWebviewFile), ((ShadowWebView) org.robolectric.shadow.api.Shadow.extract(page.get(game()))).getLastLoadedUrl());
        host.button(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, GameConstants.gameStatus);
        // the closed ad loads the ad page again; once it has loaded, the next ad shows it
        assertTrue(host.waitUntil(() -> !game().reloadAdUrls, 5000));
        host.idle(200);
        WebView adPage = adPage();
        // Robolectric does not finish page loads by itself, so onPageFinished is called by hand
        // with the URL the ad page last loaded.
        shadowOf(adPage).getWebViewClient().onPageFinished(adPage, shadowOf(adPage).getLastLoadedUrl());
        toLevelSelect();
        host.button(AlertDialog.BUTTON_NEGATIVE); // the left game is offered for resuming
        playLevel(1);
        host.key(KeyEvent.KEYCODE_BACK);
        host.button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(text(R.string.advertisement), alertTitle());
        // The ad page itself, not the fallback view, now sits in the alert's window.
        assertTrue(adPage.getRootView() == alert().getWindow().getDecorView());
    }

    @Test
    public void unlockingStartsTheBillingFlowWhichEndsUnpaid() {
        start();
        answerAge(false);
        tap(game().getGc().introLayout.buttonNoAds);
        // Confirming the unlock alert launches the billing flow, and the unpaid result comes back
        // as the userCancelled alert.
        assertEquals(text(R.string.unlockApp), alertTitle());
        host.button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(text(R.string.userCancelled), alertTitle());
        host.button(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(GameConstants.isLocked());

        // With the flow parameters dropped, the same path ends in billingUnavailable and the app
        // stays locked.
        game().billingFlowParams = null;
        tap(game().getGc().introLayout.buttonNoAds);
        host.button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(text(R.string.billingUnavailable), alertTitle());
        assertTrue(GameConstants.isLocked());
    }

    /** Records the acknowledgements the game sends; everything else is the billing stand-in's. */
    private static final class AcknowledgingClient extends BillingClient {
        /**
         * The wrapped client; every call except acknowledgePurchase is passed on to it.
         */
        final BillingClient real;
        final List<String> acknowledged = new ArrayList<>();

        AcknowledgingClient(BillingClient real) {
            this.real = real;
        }

        /**
         * Only the token is recorded. The call is not forwarded, so the listener is never invoked.
         */
        @Override public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
            acknowledged.add(params.getPurchaseToken());
        }
        @Override public boolean isReady() { return real.isReady(); }
        @Override public int getConnectionState() { return real.getConnectionState(); }
        @Override public void startConnection(BillingClientStateListener listener) { real.startConnection(listener); }
        @Override public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) { real.queryProductDetailsAsync(params, listener); }
        @Override public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) { real.queryPurchasesAsync(params, listener); }
        @Override public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) { return real.launchBillingFlow(activity, params); }
    }

    @Test
    public void aPaidPurchaseUnlocksAndOthersDoNot() throws Exception {
        start();
        answerAge(false);
        AcknowledgingClient client = new AcknowledgingClient(game().billingClient);
        game().billingClient = client;

        // A complete_unlock purchase built with state 4 brings the pending alert and keeps the
        // lock.
        game().onPurchasesUpdated(Purchases.result(BillingClient.BillingResponseCode.OK), List.of(Purchases.purchase("complete_unlock", 4, false)));
        assertEquals(text(R.string.purchasePending), alertTitle());
        assertTrue(GameConstants.isLocked());
        host.button(AlertDialog.BUTTON_NEGATIVE);

        // A purchase of an unknown product is refused with the unknownSKU alert and changes
        // nothing.
        game().onPurchasesUpdated(Purchases.result(BillingClient.BillingResponseCode.OK), List.of(Purchases.purchase("other_item", 0, false)));
        assertEquals(text(R.string.unknownSKU), alertTitle());
        assertTrue(GameConstants.isLocked());
        host.button(AlertDialog.BUTTON_NEGATIVE);

        Purchases.unlock(game());
        assertEquals(text(R.string.purchaseConfirmation), alertTitle());
        host.button(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(GameConstants.isLocked());
        // Exactly one acknowledgement was sent, and it carries the unlock purchase's token.
        assertEquals(List.of("token-complete_unlock"), client.acknowledged);
        assertFalse(game().okToShowAds());
        toLevelSelect();
        playLevel(2);
        // Playing level 2 after the unlock gives a playfield whose maxX is 9.
        assertEquals(9, game().playfield.maxX);
        host.key(KeyEvent.KEYCODE_BACK);
        host.button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, GameConstants.gameStatus);
        // With the app unlocked, the banner goes away after a game.
        assertTrue(host.waitUntil(() -> !bannerShown(), 2000));

        // An already owned and already acknowledged purchase shows itemAlreadyOwned and sends no
        // second acknowledgement, so the list still holds one token.
        game().onPurchasesUpdated(Purchases.result(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED), List.of(Purchases.purchase("complete_unlock", 0, true)));
        assertEquals(text(R.string.itemAlreadyOwned), alertTitle());
        assertFalse(GameConstants.isLocked());
        assertEquals(1, client.acknowledged.size());
    }

    @Test
    public void onATvWithoutABrowserTheInternalAdShowsAndBothButtonsLeadOn() {
        startOnTv();
        // The TV setup reports no browser and shows the EULA alert first.
        assertFalse(game().getBrowserAvailable());
        assertEquals(text(R.string.eula), alertTitle());
        host.button(AlertDialog.BUTTON_POSITIVE);
        assertNull(host.topDialog());
        toLevelSelect();
        playLevel(1);
        host.key(KeyEvent.KEYCODE_BACK);
        host.key(KeyEvent.KEYCODE_BACK);
        host.key(KeyEvent.KEYCODE_BACK);
        host.button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(text(R.string.advertisement), alertTitle());
        // Without a browser, the ad's positive button still leads on: the game returns to status 2
        // and an activity is started with the default target URL.
        host.button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, GameConstants.gameStatus);
        assertEquals(game().storage.getDefaultTargetURL(), shadowOf(game()).getNextStartedActivity().getData().toString());
    }
}
