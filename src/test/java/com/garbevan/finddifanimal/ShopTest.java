/*
 * Drives BuyActivity and the ad code through the shared launch helpers. It covers opening the shop
 * from the start screen, a game or the level list; the one-time explanation; the two in-app items
 * and what each purchase grants; restoring a purchase found on connecting; and rewarded videos
 * that pay 10 coins. It also checks the offline messages, and how banner and interstitial ads
 * depend on the chosen age, the ad-free flag and the Appodeal switch in Constant. Purchases are
 * set up beforehand with BillingClient.recordPurchase, and a buy with none recorded ends as
 * cancelled.
 */
package com.garbevan.finddifanimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.appodeal.ads.Appodeal;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ShopTest extends FlowTest {

    private static BuyActivity shop() {
        // Age 20 is set before launching, so no age dialog sits on top and the shop's own info
        // dialog is the latest one.
        StartActivity start = launchAged(20);
        start.StartBuyActivity(null);
        return next(start, BuyActivity.class);
    }

    private static void offline() {
        // With no active network, the shop treats the device as offline.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * True only when every level on all 3 pages is unlocked; any locked one clears open.
     */
    private static boolean allLevelsOpen() {
        DbAdapter db = new DbAdapter(app()).open();
        boolean open = true;
        for (int page = 0; page < 3; page++) {
            for (Question level : db.GetQuestions(page, false)) open &= !level.isLocked;
        }
        db.close();
        return open;
    }

    @Test
    public void theShopShowsTheCoinsAndExplainsItselfOnce() {
        BuyActivity shop = shop();
        assertEquals("150", text(shop, R.id.buy_coinscount));
        assertTrue(text(dialog(), R.id.InfoTextView).startsWith("Here you can open all levels"));
        // The explanation shows on the first visit only. Once dismissed, a second visit leaves the
        // latest dialog closed.
        click(dialog(), R.id.dialogButtonInfo);
        shop.onBackPressed();
        StartActivity start = next(shop, StartActivity.class);
        start.StartBuyActivity(null);
        next(start, BuyActivity.class);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void buyingEndsUnpaidOrUnavailableOffline() {
        BuyActivity shop = shop();
        // With nothing recorded, both buys end with a toast each, the first saying cancelled, and
        // they grant neither ad removal nor open levels.
        shop.buyClickOpenAll(null);
        idle();
        assertEquals("In-app purchase cancelled by user", ShadowToast.getTextOfLatestToast());
        shop.buyClickUnlimitedTip(null);
        idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(Constant.isDisabledAdvert(app()) || allLevelsOpen());

        // Offline, a buy shows the unavailable message in a dialog.
        offline();
        shop.buyClickOpenAll(null);
        assertEquals("In-app purchases temporarily unavailable", text(dialog(), R.id.InfoTextView));
    }

    @Test
    public void aPurchaseOpensAllLevelsOrMakesHintsFree() {
        BuyActivity shop = shop();
        // Buying unlimited hints also disables ads but leaves the levels locked.
        BillingClient.recordPurchase(BuyActivity.ITEM_SKU_TIPS);
        shop.buyClickUnlimitedTip(null);
        idle();
        assertTrue(Constant.isDisabledAdvert(app()) && prefs().getBoolean("isUnlimitedTips", false));
        assertFalse(allLevelsOpen());

        // Buying open-all unlocks every level. The recording serves one buy only, so buying again
        // ends as cancelled.
        BillingClient.recordPurchase(BuyActivity.ITEM_SKU_OPENAll);
        shop.buyClickOpenAll(null);
        idle();
        assertTrue(allLevelsOpen());
        shop.buyClickOpenAll(null);
        idle();
        assertEquals("In-app purchase cancelled by user", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPurchaseFoundOnConnectingIsRestored() {
        // A purchase recorded before the shop opens is applied on connecting: the open-all item
        // grants ad removal, unlimited hints and every level at once.
        BillingClient.recordPurchase(BuyActivity.ITEM_SKU_OPENAll);
        shop();
        assertTrue(Constant.isDisabledAdvert(app()) && prefs().getBoolean("isUnlimitedTips", false) && allLevelsOpen());
    }

    @Test
    public void freeCoinsComeFromAVideoWhenOnline() {
        BuyActivity shop = shop();
        // Online, the video pays 10 and updates the count shown; offline, it shows the
        // no-connection message and pays nothing.
        shop.onRewardedViewDisplay(null);
        assertEquals(" 10", text(dialog(), R.id.WinnerCount));
        click(dialog(), R.id.WinnerButtonInfo);
        assertEquals(160, Constant.GetCoinsCount(app()));
        assertEquals("160", text(shop, R.id.buy_coinscount));

        offline();
        shop.onRewardedViewDisplay(null);
        assertEquals("No internet connection", text(dialog(), R.id.InfoTextView));
        assertEquals(160, Constant.GetCoinsCount(app()));
    }

    @Test
    public void backReturnsToTheGameTheShopWasOpenedFrom() {
        LevelActivity levels = levels();
        levels.StartGameActivity(3, false);
        GameActivity game = next(levels, GameActivity.class);
        // The shop keeps the level it was opened from, so back starts GameActivity with id 3
        // again.
        game.LoadBuyActivity(null);
        BuyActivity shop = next(game, BuyActivity.class);
        shop.onBackPressed();
        assertEquals(3, next(shop, GameActivity.class).game_id);
    }

    @Test
    public void leavingAGameShowsTheInterstitialAndTheGameHasABanner() {
        LevelActivity levels = levels();
        // Age 14 is set after the list opens, so the game's banner request carries the content
        // rating PG. The interstitial is loaded while the game runs and is no longer loaded after
        // leaving.
        Constant.SetSelectedAge(app(), 14);
        levels.StartGameActivity(1, false);
        GameActivity game = next(levels, GameActivity.class);
        ViewGroup strip = game.findViewById(R.id.bottomFrameForAdvert);
        AdView banner = (AdView) strip.getChildAt(0);
        assertEquals("PG", banner.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("max_ad_content_rating"));
        assertTrue(Constant.interstitialAd.isLoaded());
        game.onBackPressed();
        assertFalse(Constant.interstitialAd.isLoaded());

        // With ads disabled, the game adds no banner, and Constant.interstitialAd is still loaded
        // after leaving.
        Constant.DisableAdvert(app());
        levels = next(game, LevelActivity.class);
        levels.StartGameActivity(1, false);
        game = next(levels, GameActivity.class);
        assertEquals(0, ((ViewGroup) game.findViewById(R.id.bottomFrameForAdvert)).getChildCount());
        game.onBackPressed();
        assertTrue(Constant.interstitialAd.isLoaded());
    }

    @Test
    public void appodealServesTheAdsWhenPicked() {
        // With isAppodeal set, the rewarded video and the banner come from Appodeal and no AdMob
        // interstitial is created. The shop hides the banner, and its video still pays 10.
        Constant.isAppodeal = true;
        GameActivity game = game();
        assertTrue(Appodeal.isLoaded(Appodeal.REWARDED_VIDEO) && Constant.RewardedIsLoaded());
        assertTrue(Appodeal.isBannerShown());
        assertNull(Constant.interstitialAd);
        game.LoadBuyActivity(null);
        BuyActivity shop = next(game, BuyActivity.class);
        assertFalse(Appodeal.isBannerShown());
        shop.onRewardedViewDisplay(null);
        click(dialog(), R.id.WinnerButtonInfo);
        assertEquals(160, Constant.GetCoinsCount(app()));
    }
}
