/*
 * Sells two one-time in-app products (open all levels, unlimited tips) and grants 10 coins for a
 * rewarded video. onCreate wires both rewarded-video SDKs so a finished video goes through
 * giveAReward to a coin dialog. It also reads which screen opened it, localizes labels and starts
 * the billing connection. A purchase runs from a button through StartBuyEvent, which looks up the
 * SKU and launches the flow, to purchasesUpdatedListener, which applies the unlock via
 * AfterBuyEvent and then consumes it; each successful connect also reapplies owned purchases
 * through CheckOnLostPurchases. The shared fields from_activity, game_id and inProgress decide
 * where back-navigation goes and stop it from running twice.
 */
package com.garbevan.finddifanimal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Also the dismiss listener of the coin dialog, so it can drop its reference to that dialog once
 * it closes.
 */
public class BuyActivity extends Activity implements Dialog.OnDismissListener {
    /**
     * Set by the first navigation method to run; all three navigation methods and onBackPressed
     * return at once when it is set, so repeated taps cannot finish twice or start two activities.
     */
    private Boolean inProgress =false;
    /**
     * Taken from the "from_activity" extra: 0 (also the value when there are no extras) returns to
     * StartActivity, 1 to LevelActivity, 2 to GameActivity.
     */
    int from_activity=0;
    /**
     * Read from the extras only when from_activity is 2, and handed back to GameActivity by
     * StartGameActivity.
     */
    int game_id=0;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Read and reset in onActivityResult, which grants a reward only while it is true.
     */
    private  Boolean videoViewed =false;

    //BILLING
    final static String ITEM_SKU_OPENAll="find_animal_openall";
    /**
     * AfterBuyEvent and CheckOnLostPurchases compare purchase SKUs against these exact strings, so
     * they must equal the product ids queried from the store.
     */
    final static String ITEM_SKU_TIPS="find_animal_tips";
    private BillingClient billingClient;
    /**
     * Becomes true only when billing setup reports OK; until then StartBuyEvent refuses to start a
     * purchase.
     */
    boolean billingAvailability=false;
    /**
     * Counts disconnects over the activity's lifetime and is never reset, so at most three
     * reconnects are attempted.
     */
    int reconnectCount=0;

    /**
     * The coin dialog now on screen; cleared in onDismiss and re-shown in onResume.
     */
    private Dialog currentDialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);

        // Rewarded-video callbacks from this SDK grant the reward only when the video finishes;
        // every other callback is ignored.
        Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
            @Override
            public void onRewardedVideoLoaded(boolean b) { }
            @Override
            public void onRewardedVideoFailedToLoad() { }
            @Override
            public void onRewardedVideoShown() { }
            @Override
            public void onRewardedVideoShowFailed() { }
            @Override
            public void onRewardedVideoFinished(double v, String s) {
                giveAReward();
            }
            @Override
            public void onRewardedVideoClosed(boolean b) { }
            @Override
            public void onRewardedVideoExpired() { }
            @Override
            public void onRewardedVideoClicked() { }
        });

        // A second rewarded-video source; it rewards through onRewarded and requests the next ad
        // when one is closed.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);

        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {}

            @Override
            public void onRewardedVideoAdOpened() {}

            @Override
            public void onRewardedVideoStarted() {}

            @Override
            public void onRewardedVideoAdClosed() {
                Constant.LoadRewarded(BuyActivity.this);
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {}

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) { }

            @Override
            public void onRewardedVideoCompleted() {}

            @Override
            public void onRewarded(RewardItem rewardItem) {
                //REWARD HERE
                giveAReward();
            }
        });

        // Shows the stored coin count as soon as the layout exists.
        UpdateCoins();
        DisableIfHuawei();
        from_activity=0;
        // Extras are null when the activity is started without any; from_activity then stays 0, so
        // back leads to the start screen.
        Bundle extras = getIntent().getExtras();
        if(extras!=null)
        {
            from_activity = extras.getInt("from_activity");
            if(from_activity==2) game_id= extras.getInt("game_id");
        }

        // Each view lookup is null-checked, so a layout without one of these views just skips its
        // label.
        AutoResizeTextView tv= findViewById(R.id.buy_text_unlimited);
        if(tv!=null)    tv.setTextAutoSize(Constant.GetLocalization(this,"unlimited_tips"));
        tv= findViewById(R.id.buy_text_openall);
        if(tv!=null)    tv.setTextAutoSize(Constant.GetLocalization(this,"open_all"));
        tv= findViewById(R.id.free_coins_buy);
        if(tv!=null)    tv.setTextAutoSize(Constant.GetLocalization(this,"free_coins_buy"));
        tv= findViewById(R.id.buyDisableAdvertText);
        if(tv!=null)    tv.setTextAutoSize(Constant.GetLocalization(this,"advert_disable_text"));

        // The connection completes asynchronously; a purchase tapped before setup finishes is
        // stopped by the billingAvailability check.
        ConnectBilling();

        // The info message appears only when Constant.FirstBuyShow returns true.
        if(Constant.FirstBuyShow(this))
            Constant.ShowInfoMessage(this,Constant.GetLocalization(this,"buy_info"));

        Appodeal.hide(this, Appodeal.BANNER);
        Appodeal.hide(this,Appodeal.BANNER_BOTTOM);
    }

    /**
     * When Constant.isHuawei is set, hides both purchase buttons and their labels as INVISIBLE
     * (they keep their layout space), leaving the free coins label and the rewarded video.
     */
    private void DisableIfHuawei(){
        if(!Constant.isHuawei) return;
        ImageButton b= findViewById(R.id.buy1btn);
        if(b!=null)    b.setVisibility(View.INVISIBLE);
        ImageButton b2= findViewById(R.id.buy2btn);
        if(b2!=null)    b2.setVisibility(View.INVISIBLE);
        AutoResizeTextView tv= findViewById(R.id.buy_text_unlimited);
        if(tv!=null)    tv.setVisibility(View.INVISIBLE);
        tv= findViewById(R.id.buy_text_openall);
        if(tv!=null)    tv.setVisibility(View.INVISIBLE);
        tv= findViewById(R.id.buyDisableAdvertText);
        if(tv!=null)    tv.setVisibility(View.INVISIBLE);
    }

    //billing
    private void ConnectBilling(){
        // The client is built once and reused by later reconnect attempts; enablePendingPurchases
        // lets the library report pending purchases, which the listener skips because it acts only
        // on PURCHASED.
        if(billingClient==null)
            billingClient = BillingClient.newBuilder(BuyActivity.this).setListener(purchasesUpdatedListener)
                    .enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK)
                {
                    billingAvailability=true;
                    // Runs at every successful connect, so purchases the store already records are
                    // reapplied to local state.
                    CheckOnLostPurchases();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Example: disconnects one to three raise the count to 1, 2, 3 and each
                // reconnects; the fourth makes it 4 and no reconnect follows.
                reconnectCount++;
                if(reconnectCount<4)
                    ConnectBilling();
            }
        });
    }

    /**
     * Consumes any purchase not yet acknowledged; a consumed purchase is no longer returned by
     * queryPurchases, so CheckOnLostPurchases will not reapply it. The consume result is ignored.
     */
    private void handlePurchase(Purchase purchase) {
        if (!purchase.isAcknowledged()) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    // nothing to do once the purchase is consumed
                }
            };
            billingClient.consumeAsync(consumeParams, listener);
        }
    }

    /**
     * Receives the outcome of launchBillingFlow. The unlock is applied before consumption, so
     * local state is updated even if the consume call later fails.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
        if (billingResult.getResponseCode() ==BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    AfterBuyEvent(purchase.getSku());
                    handlePurchase(purchase);
                }
            }
        } else if (billingResult.getResponseCode() ==
                BillingClient.BillingResponseCode.USER_CANCELED) {
            // A cancel gets its own message; any other non-OK code, or OK with a null list, falls
            // to the generic error.
            Toast.makeText(this,"In-app purchase cancelled by user",Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this,"An error occurred while purchasing",Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Two gates run first (setup finished, then Constant.isOk); then the store is asked for
     * details of this one SKU.
     */
    private void StartBuyEvent(String id){
        if(!billingAvailability){
            Toast.makeText(this, "The purchase service is temporarily unavailable, please try later",
                    Toast.LENGTH_LONG).show();
            return;
        }
        if(!Constant.isOk(this))
        {
            Constant.ShowInfoMessage(this,"In-app purchases temporarily unavailable");
            return;
        }

        List<String> skuList = new ArrayList<>();
        skuList.add(id);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // The response code is not checked here; a null or empty detail list alone
                        // decides that the product cannot be sold now.
                        if(skuDetailsList==null || skuDetailsList.size()==0){
                            Toast.makeText(BuyActivity.this, "Purchase temporarily unavailable, please try later",
                                    Toast.LENGTH_LONG).show();
                            return;
                        }

                        Runnable r=   new Runnable() {
                            @Override
                            public void run() {
                                // Only one SKU was queried, so the first entry is the product to
                                // buy.
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetailsList.get(0))
                                        .build();
                                billingClient.launchBillingFlow(BuyActivity.this, flowParams).getResponseCode();
                            }
                        };
                        // The flow is launched on the UI thread; its returned code is discarded
                        // because the result arrives through purchasesUpdatedListener.
                        runOnUiThread(r);

                    }
                });
    }

    /**
     * queryPurchases returns synchronously, so this runs inside the setup callback without another
     * wait.
     */
    private void CheckOnLostPurchases(){
        if(billingClient==null) return;
        Purchase.PurchasesResult queryPurchase = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if( queryPurchase==null) return;
        List<Purchase> purchases = queryPurchase.getPurchasesList();
        if( purchases==null || purchases.size()==0){
            return;
        }

        for (Purchase purchase : purchases)
        {
            if( purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
            {
                // Unlike the purchase listener, which passes only the bought SKU, owning open-all
                // here also grants unlimited tips; an unknown SKU matches no case but is still
                // consumed below.
                switch (purchase.getSku())
                {
                    case ITEM_SKU_OPENAll:
                        AfterBuyEvent(ITEM_SKU_OPENAll);
                        AfterBuyEvent(ITEM_SKU_TIPS);
                        break;
                    case ITEM_SKU_TIPS:
                        AfterBuyEvent(ITEM_SKU_TIPS);
                        break;
                }
                handlePurchase(purchase);
            }
        }
    }

    /**
     * Both products turn adverts off; the id must not be null, since equals is called on it.
     */
    private void AfterBuyEvent(String id){
        if(id.equals(ITEM_SKU_OPENAll))
        {
            Constant.DisableAdvert(BuyActivity.this);
            OpenAllLevels();
        }
        if(id.equals(ITEM_SKU_TIPS))
        {
            Constant.DisableAdvert(BuyActivity.this);
            GiveUnlimitedTips();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void BuySomething(String item){
        playSound(R.raw.button_click);
        if(!Constant.isOk(this))
        {
            Constant.ShowInfoMessage(this,"In-app purchases temporarily unavailable");
            return;
        }
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add(item);
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        Thread runner = new Thread(new Runnable(){
            @Override
            public void run() {
            }
        });
        runner.start();
    }

    /**
     * Public methods taking a View match the signature Android requires for handlers bound in
     * layout XML.
     */
    public void buyClickOpenAll(View view) {
        StartBuyEvent(ITEM_SKU_OPENAll);
    }

    public void buyClickUnlimitedTip(View view) {
        StartBuyEvent(ITEM_SKU_TIPS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any activity result; the flag makes sure a reward is granted at most once per
        // set.
        if(videoViewed){
            videoViewed=false;
            giveAReward();
        }
    }

    /**
     * The adapter is opened and closed around the single unlock call.
     */
    private void OpenAllLevels() {
        DbAdapter dbAdapter = new DbAdapter(this);
        dbAdapter.open();
        dbAdapter.DislockAllLevels();
        dbAdapter.close();
    }
    /**
     * The flag is stored under "isUnlimitedTips" in the default preferences; apply writes it to
     * disk in the background.
     */
    private void GiveUnlimitedTips() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor ed = pref.edit();
        ed.putBoolean("isUnlimitedTips", true);
        ed.apply();
    }

    /**
     * Ad callbacks can arrive off the main thread, so the dialog is built on the UI thread; coins
     * are credited only when its button is pressed.
     */
    private void giveAReward() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShowInfoCoins();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Clears only when the tracked dialog is the one closing, so an older dialog closing
        // cannot drop the reference to a newer one.
        if (dialogInterface == currentDialog) {
            currentDialog = null;
        }
    }

    /**
     * The dialog cannot be cancelled, so its button is the only way to close it and collect the
     * coins.
     */
    public void ShowInfoCoins() {
        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.winner_dialog);
        Window dialog_win=dialog.getWindow();
        // The non-focusable flag is set before show and cleared after it, each time only if the
        // window exists.
        if(dialog_win!=null)
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.setOnDismissListener(this);
        currentDialog = dialog;
        TextView tv= dialog.findViewById(R.id.WinnerCount);
        // The " 10" shown must match the 10 coins added in the click handler; changing one means
        // changing both.
        if(tv!=null)
            tv.setText(" "+ 10);

        AutoResizeTextView tv2 = dialog.findViewById(R.id.WinnerTextView);
        if(tv2!=null) {
            tv2.setTextAutoSize(Constant.GetLocalization(this, "your_winning"));
        }
        TextView tv3 = dialog.findViewById(R.id.WinnerTextView2);
        if(tv3!=null) {
            tv3.setText(Constant.GetLocalization(this, "addition_info"));
        }

        ImageView iv=dialog.findViewById(R.id.WinnerImage);
        if(iv!=null)    iv.setImageResource(R.drawable.coin);

        ImageButton butt = dialog.findViewById(R.id.WinnerButtonInfo);
        butt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Order: close the dialog, play the coin sound, add 10 coins, then refresh the
              // displayed count.
              dialog.dismiss();
                playSound(R.raw.coin);
                Constant.AddCoinsCount(BuyActivity.this,10);
                UpdateCoins();
            }
        });
        dialog.show();
        if(dialog_win!=null)
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }


    /**
     * Returns false and shows the localized offline message when there is no network.
     */
    private Boolean CheckOnline(){
        if(isOnline())
            return true;
        else{
            Constant.ShowInfoMessage(this,Constant.GetLocalization(this,"internet_not_connected"));
            return false;
        }
    }

    /**
     * Connectivity is checked before asking Constant.ShowRewardedAdvert for a video, so offline
     * taps only show the message.
     */
    public void onRewardedViewDisplay(View view){
        playSound(R.raw.button_click);
        if(!CheckOnline())return;
        Constant.ShowRewardedAdvert(this);
    }

    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A connection still being set up also counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * The activity finishes before GameActivity starts, and game_id goes back as the extra that
     * GameActivity receives.
     */
    public void StartGameActivity(){
        if(inProgress) return;
        playSound(R.raw.button_click);
        inProgress=true;
        finish();
        Intent gameIntent = new Intent(this, GameActivity.class);
        gameIntent.putExtra("game_id",game_id);
        startActivity(gameIntent);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }
    private void playSound(Integer id){
        if(!Constant.GetSounded(this)) return;
        CustomSoundPool.playSound(id);
    }

    /**
     * A from_activity value outside 0 to 2 matches no branch, so the back press does nothing.
     */
    public void onBackPressed(){
        if(inProgress) return;
        if(from_activity==0) LoadStartActivity();
        if(from_activity==1) LoadLevelActivity();
        if(from_activity==2) StartGameActivity();
    }

    public void LoadStartActivity(){
        if(inProgress) return;
        playSound(R.raw.button_click);
        inProgress=true;
        finish();
        Intent gameIntent = new Intent(this, StartActivity.class);
        startActivity(gameIntent);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }
    public void LoadLevelActivity(){
        if(inProgress) return;
        playSound(R.raw.button_click);
        inProgress=true;
        finish();
        Intent gameIntent = new Intent(this, LevelActivity.class);
        startActivity(gameIntent);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onResume(){
        super.onResume();
        // Hiding and showing again redisplays a coin dialog still open when the activity comes
        // back.
        if(currentDialog!=null)
        {
            currentDialog.hide();
            currentDialog.show();
        }
    }
    /**
     * Posts to the UI thread so callers on any thread can refresh the count; the value is read
     * from Constant.GetCoinsCount each time.
     */
    private void UpdateCoins(){
        Runnable r=   new Runnable() {
            @Override
            public void run() {
                AutoResizeTextView tv = findViewById(R.id.buy_coinscount);
                int coinsCount=Constant.GetCoinsCount(BuyActivity.this);
                if (tv != null) tv.setTextAutoSize(String.valueOf(coinsCount));
            }
        };
        runOnUiThread(r);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception is swallowed; if unloadBackground throws, Constant.onDestroy is skipped.
        try {
            ((App)getApplication()).unloadBackground(findViewById(R.id.buy_head));
            Constant.onDestroy(this);
        } catch (Exception e) { }
    }
}
