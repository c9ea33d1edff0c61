/*
 * Runs one round of a spot-the-difference game. It loads a question and its two pictures by game
 * id from the database, restores points already found, and checks each tap on either picture
 * against the stored circles to count a hit or a miss. The two image views mirror each other's
 * zoom and pan and share one tap listener. Found flags and the count are written back through
 * SaveState before each navigation that calls it. Coins are earned at the fifth find, at each
 * later find and from rewarded videos of either ad SDK, and are spent on lifeline hints.
 */
package com.garbevan.finddifanimal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Map;
import java.util.WeakHashMap;

public class GameActivity extends Activity implements DialogInterface.OnDismissListener {

    /**
     * Set once a navigation starts. LoadLevelActivity, LoadGameActivity and LoadBuyActivity return
     * early while it is true, so a second tap cannot save and launch another screen.
     * LoadStartActivity sets it but does not check it.
     */
    Boolean inProgress = false;
    private Boolean isFinished = false;

    private CountDownTimer timer;

    public static MediaPlayer mpBack;

    AdView adView;

    /**
     * Kept at 1 when the intent has no extras. It is also handed to BuyActivity, so the shop knows
     * which game it was opened from.
     */
    int game_id = 1;
    /**
     * Counts misses since the last hit. A hit resets it, and so does the fifth miss, which shows
     * the lifeline prompt.
     */
    private int tapCount = 0;

    private final long minimumInterval = 500;

    private Map<View, Long> lastClickMap = new WeakHashMap<View, Long>();

    Question quest = null;

    /**
     * Replaced in onCreate by the level's circles from DbAdapter.GetPoints. Each PointClass has
     * its finded flag changed in place, and SaveState persists those flags.
     */
    ArrayList<PointClass> points = new ArrayList<>();
    /**
     * Rebuilt on load from the saved finded flags. A round is treated as complete at 10, which
     * matches the "/10" label.
     */
    int findedCount = 0;
    /**
     * Marker radius in dp. It is multiplied by display density before each AddPoint, so 30 at
     * density 2.0 draws a 60-pixel circle. The hit radius comes separately from PointClass.radius.
     */
    int radius_draw = 30;

    TouchImageView topImage;
    TouchImageView bottomImage;
    TapListener tapListener;

    Boolean videoViewed=false;

    /**
     * The coin reward dialog while it is open. onResume re-shows it, and onDismiss clears it.
     */
    private Dialog currentDialog = null;

    private Boolean isSamsung = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game);

        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            game_id = extras.getInt("game_id");
        }

        points = new ArrayList<>();

        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics includes the system bars. Its density scales the marker radius and is
        // also passed to GetPoints.
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        final AutoResizeTextView textView = findViewById(R.id.finded_text);

        Constant.LoadAdvert(this);
        PrepareBottomAdvert();

        tapListener = new TapListener() {
            @Override
            public void TapEventEvent(EventObject event, float tapX, float tapY) {
                // Snapshot of the count before the loop. If it is unchanged after the loop, the
                // tap found nothing and is handled as a miss.
                int cnt = findedCount;
                for (int i = 0; i < points.size(); i++) {
                    PointClass pc = points.get(i);
                    // Points already found are skipped, so tapping the same difference again
                    // counts as a miss, not a second hit.
                    if (pc.finded) continue;

                    if (CheckTap(pc.pointX, pc.pointY, tapX, tapY, pc.radius)) {
                        playSound(R.raw.correct);
                        findedCount++;
                        if (textView!=null) textView.setText(findedCount + "/10");
                        // Runs only when the count steps from 4 to 5, so a round restored with
                        // five or more finds never pays it again. The player gets 5 coins, and the
                        // next game for this level is unlocked unless GetNextGameId returns 0.
                        if(findedCount==5)
                        {
                            Constant.AddCoinsCount(GameActivity.this,5);
                            DbAdapter dbAdapter = new DbAdapter(GameActivity.this);
                            dbAdapter.open();
                            int next_game=dbAdapter.GetNextGameId(GameActivity.this,(int)quest.level_id);
                            if(next_game!=0)dbAdapter.DislockLevel(GameActivity.this,next_game);
                            dbAdapter.close();
                        }
                        // The sixth through tenth finds each add 1 coin. A full round from zero
                        // therefore pays 5 + 5 = 10 coins.
                        if(findedCount>5)
                            Constant.AddCoinsCount(GameActivity.this,1);
                        // The marker is added and drawn on both views so the two pictures stay
                        // identical.
                        topImage.AddPoint(pc.pointX, pc.pointY, radius_draw*metrics.density);
                        bottomImage.AddPoint(pc.pointX, pc.pointY, radius_draw*metrics.density);
                        topImage.drawPoints();
                        bottomImage.drawPoints();
                        points.get(i).finded = true;
                        tapCount=0;

                        // All ten found: shows the completion dialog.
                        if (findedCount == 10) {
                            final Dialog dialog = new Dialog(GameActivity.this, R.style.cust_dialog);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.super_dialog);

                            final Window window = dialog.getWindow();
                            if (window != null) {
                                // The window is non-focusable while show() attaches it and is made
                                // focusable again straight after. This pattern keeps the dialog
                                // from taking focus during attach, and the same steps appear
                                // around every dialog in this class.
                                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                            }

                            TextView superTitle = dialog.findViewById(R.id.super_super);
                            if (superTitle!=null) superTitle.setText(Constant.GetLocalization(GameActivity.this, "super"));
                            TextView superText = dialog.findViewById(R.id.super_text);
                            if (superText!=null) superText.setText(Constant.GetLocalization(GameActivity.this, "all_found"));
                            Button superButton = dialog.findViewById(R.id.super_button);

                            superButton.setText(Constant.GetLocalization(GameActivity.this, "proceed"));

                            superButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DbAdapter dbAdapter = new DbAdapter(GameActivity.this);
                                    dbAdapter.open();
                                    // The next game is looked up again at click time. A result of
                                    // 0 returns to the level list; otherwise a new GameActivity
                                    // opens for that game. Both routes call SaveState first.
                                    int next_game=dbAdapter.GetNextGameId(GameActivity.this,(int)quest.level_id);
                                    dbAdapter.close();
                                    dialog.dismiss();
                                    if(next_game==0)LoadLevelActivity();
                                    else LoadGameActivity(next_game);
                                }
                            });

                            dialog.show();

                            if (window != null) {
                                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                            }
                        }

                        // A tap can find at most one point, even where circles overlap.
                        break;
                    }
                }
                if (cnt == findedCount) {
                    playSound(R.raw.error);
                    tapCount++;
                    // Every fifth miss in a row shows the hint message and restarts the count.
                    if(tapCount==5)
                    {
                        tapCount=0;
                        Constant.ShowInfoMessage(GameActivity.this, Constant.GetLocalization(GameActivity.this,"use_lifeline"));
                    }
                }
            }
        };

        topImage = findViewById(R.id.image1);
        bottomImage = findViewById(R.id.image2);

        // Each view copies the other's zoom and position whenever it moves, so panning either
        // picture pans both.
        topImage.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            @Override
            public void onMove() {
                bottomImage.setZoom(topImage);
            }
        });
        bottomImage.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            @Override
            public void onMove() {
                topImage.setZoom(bottomImage);
            }
        });

        // The same listener is on both pictures, so a tap on either one is checked against the
        // same points.
        topImage.addEventListener(tapListener);
        bottomImage.addEventListener(tapListener);

        DbAdapter dbAdapter = new DbAdapter(this);
        dbAdapter.open();
        quest = dbAdapter.getQuestionsById(game_id);
        // An unknown game id leads to the start screen with showMessage set. The early return
        // keeps later code from reading a null quest.
        if(quest==null)
        {
            dbAdapter.close();
            LoadStartActivity(true);
            return;
        }

        // A question with level 0 goes straight back to the level list.
        if(quest.level_id==0)
        {
            dbAdapter.close();
            LoadLevelActivity();
            return;
        }

        Resources resources = getResources();
        // Image names from the question are looked up as drawable resources of this package.
        // getIdentifier returns 0 when a name is not found.
        int id1 = resources.getIdentifier(quest.img1, "drawable", getPackageName());
        int id2 = resources.getIdentifier(quest.img2, "drawable", getPackageName());
        topImage.setImageResource(id1);
        bottomImage.setImageResource(id2);

        points = dbAdapter.GetPoints(quest.level_id, metrics.density);
        dbAdapter.close();

        // Markers and the count are rebuilt from saved flags. For example, three saved finds give
        // findedCount 3 and the label "3/10".
        for (int i = 0; i < points.size(); i++) {
            if(points.get(i).finded) {
                topImage.AddPoint(points.get(i).pointX, points.get(i).pointY, metrics.density * radius_draw);
                bottomImage.AddPoint(points.get(i).pointX, points.get(i).pointY, metrics.density * radius_draw);
                findedCount++;
            }
        }

        if (findedCount > 0) {
            topImage.drawPoints();
            bottomImage.drawPoints();
        }

        if (textView!=null) textView.setText(findedCount + "/10");

        // Of the Appodeal rewarded callbacks, only onRewardedVideoFinished grants anything; the
        // rest are left empty.
        Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
            @Override
            public void onRewardedVideoLoaded(boolean precache) {

            }

            @Override
            public void onRewardedVideoFailedToLoad() {

            }

            @Override
            public void onRewardedVideoShown() {

            }

            @Override
            public void onRewardedVideoShowFailed() {

            }

            @Override
            public void onRewardedVideoFinished(double amount, String name) {
                giveAReward();
            }

            @Override
            public void onRewardedVideoClosed(boolean finished) {

            }

            @Override
            public void onRewardedVideoExpired() {

            }

            @Override
            public void onRewardedVideoClicked() {

            }
        });

        // For the AdMob rewarded ad, onRewarded grants the reward, and closing the ad starts
        // loading the next one through Constant.LoadRewarded.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener()
        {
            @Override
            public void onRewardedVideoAdLoaded() {}

            @Override
            public void onRewardedVideoAdOpened() {}

            @Override
            public void onRewardedVideoStarted() {}
            @Override
            public void onRewardedVideoAdClosed() {
                Constant.LoadRewarded(GameActivity.this);
            }
            @Override
            public void onRewarded(RewardItem rewardItem) {
                giveAReward();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {}
            @Override
            public void onRewardedVideoAdFailedToLoad(int error) {}
            @Override
            public void onRewardedVideoCompleted() {}
        });

    }

    /**
     * Sizes the bottom strip to 52 dp, or 92 dp on tablets. It then hides the Appodeal banners
     * when ads are disabled, shows the Appodeal bottom banner, or places an AdMob banner in the
     * strip, in that order of preference.
     */
    private void PrepareBottomAdvert()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        float height = metrics.heightPixels;
        float density = metrics.density;

        height=(float) Math.ceil(height/density);

        LinearLayout lin=findViewById(R.id.bottomFrameForAdvert);
        if(lin!=null)
        {
            ViewGroup.LayoutParams layoutParams = lin.getLayoutParams();
            // Converts dp to pixels with rounding up, e.g. density 2.625 gives ceil(136.5) = 137
            // px.
            int touchSize=(int)Math.ceil(52*density);
            layoutParams.height= touchSize;
            if(isTablet())
            {
                touchSize=(int)Math.ceil(92*density);
                layoutParams.height= touchSize;
            }
        }

        // The strip height is set before this check, so the space is reserved even when ads are
        // disabled.
        if(Constant.isDisabledAdvert(this))
        {
            Appodeal.hide(this,Appodeal.BANNER);
            Appodeal.hide(this,Appodeal.BANNER_BOTTOM);
            return;
        }

        if(Constant.isAppodeal)
        {
            Appodeal.show(this, Appodeal.BANNER_BOTTOM);
            return;
        }

        adView=new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        if(lin!=null)
            lin.addView(adView);

        Bundle b = new Bundle();
        // The content rating from Constant is sent to the AdMob adapter as the
        // max_ad_content_rating network extra.
        b.putString("max_ad_content_rating", Constant.GetContentRating(this));
        final AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, b).build();
        adView.loadAd(adRequest);
    }

    /**
     * Estimates the screen diagonal in inches from pixels divided by densityDpi, using getMetrics,
     * which leaves out the system bars. For example, 1200x1920 at 240 dpi gives 5 by 8 inches, a
     * diagonal of about 9.43, which counts as a tablet.
     */
    private boolean isTablet() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float screenWidth  = (float) dm.widthPixels / dm.densityDpi;
        float screenHeight = (float) dm.heightPixels / dm.densityDpi;
        double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
        return size >= 6.5;
    }

    /**
     * Posts to the UI thread because the dialog must be built there and ad SDK callbacks may
     * arrive on another thread. The coins themselves are only added when the player taps the
     * dialog button.
     */
    private void giveAReward()
    {
        GameActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                GameActivity.this.ShowInfoCoins();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clears the field only for the tracked dialog, so dismissing any other dialog leaves it
        // set.
        if (dialog == currentDialog) {
            currentDialog = null;
        }
    }

    /**
     * The dialog cannot be cancelled, so its button is the only way to close it and collect the
     * reward. The displayed " 10" matches the 10 coins the button adds.
     */
    public  void ShowInfoCoins() {
        final Dialog dialog = new Dialog(GameActivity.this, R.style.cust_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.winner_dialog);

        final Window window = dialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        dialog.setOnDismissListener(this);
        currentDialog = dialog;

        TextView title = dialog.findViewById(R.id.WinnerCount);
        if(title!=null)title.setText(" "+10);
        ImageView image = dialog.findViewById(R.id.WinnerImage);
        if(image!=null)image.setImageResource(R.drawable.coin);

        ImageButton ibutton = dialog.findViewById(R.id.WinnerButtonInfo);
        ibutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                playSound(R.raw.coin);
                Constant.AddCoinsCount(GameActivity.this,10);
            }
        });
        dialog.show();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Returns only when the current zoom equals the maximum exactly. Otherwise both views animate
     * to one step above the top view's zoom, e.g. 1.0 to 2.0.
     */
    public void ZoomInClick(View v) {
        playSound(R.raw.button_click);
        float zoom=topImage.getCurrentZoom();
        if(zoom==topImage.getMaxZoom())return;
        topImage.ZoomAnimationClick(zoom+1);
        bottomImage.ZoomAnimationClick(zoom+1);
    }

    /**
     * The mirror of ZoomInClick: stops at exactly the minimum, else both views step down by 1.
     */
    public void ZoomOutClick(View v) {
        playSound(R.raw.button_click);
        float zoom=topImage.getCurrentZoom();
        if(zoom==topImage.getMinZoom())return;
        topImage.ZoomAnimationClick(zoom-1);
        bottomImage.ZoomAnimationClick(zoom-1);
    }

    /**
     * A hint costs 10 coins unless isUnlimitedTips is set in the default preferences. It marks the
     * first unfound point in list order on both views. The charge sits inside the loop, so nothing
     * is deducted when every point is already found.
     */
    public void UseLifeline(View v) {

        SharedPreferences sPref= PreferenceManager.getDefaultSharedPreferences(GameActivity.this);
        boolean isUnlimitedTips=sPref.getBoolean("isUnlimitedTips",false);

        if (!isUnlimitedTips && Constant.GetCoinsCount(GameActivity.this) < 10) {
            playSound(R.raw.button_click);
            ShowNoLifelineMessage();
            return;
        }
        playSound(R.raw.tip_sound);
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i).finded) continue;
            topImage.UseLifeline(points.get(i).pointX, points.get(i).pointY);
            bottomImage.UseLifeline(points.get(i).pointX, points.get(i).pointY);
            if(!isUnlimitedTips) Constant.DecreaseCoinsCount(GameActivity.this, 10);
            break;
        }

    }

    public void ShowLicenceInfo(View v) {
        playSound(R.raw.button_click);
        // Builds an HTML credit that links to the photo source. licence_type 0 adds the "by" text;
        // any other value adds "by_sa".
        String url="<a href='" + quest.link + "'>Photo</a> by " + quest.info + "/";

        if(quest.licence_type==0) ShowInfoMessageLicense(url+Constant.GetLocalization(this, "by"));
        else ShowInfoMessageLicense(url+Constant.GetLocalization(this, "by_sa"));
    }

    /**
     * Uses a strict less-than, so a tap exactly on the edge misses. For example, centre (100,100),
     * radius 40 and a tap at (130,130) give a distance of about 42.4, which is a miss.
     */
    private Boolean CheckTap(float x, float y, float xTap, float yTap, float radius) {
        if ((float) Math.sqrt(Math.pow(x - xTap, 2) + Math.pow(y - yTap, 2)) < radius) return true;
        return false;
    }


    public void ShowInfoMessageLicense(String infoTxt) {
        final Dialog dialog = new Dialog(GameActivity.this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.info_dialog);

        final Window window = dialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }


        AutoResizeTextView text = dialog.findViewById(R.id.InfoTextView);

        if(text!=null){
                    text.setClickable(true);
            // LinkMovementMethod makes the anchor produced by Html.fromHtml respond to taps.
            text.setMovementMethod(LinkMovementMethod.getInstance());
            text.setTextAutoSize(Html.fromHtml(infoTxt));
        }

        ImageButton ibutton = dialog.findViewById(R.id.dialogButtonInfo);
        ibutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(R.raw.button_click);
                dialog.dismiss();
            }
        });
        dialog.show();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    private RewardedVideoAd mRewardedVideoAd;

    public void ShowNoLifelineMessage() {
        final Dialog dialog = new Dialog(GameActivity.this, R.style.cust_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.no_lifeline_dialog);

        final Window window = dialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        // Checked once when the dialog is built. The text and the second button both offer a video
        // only if a rewarded ad was loaded at that moment; otherwise the button leads to the shop.
        boolean isVideo=Constant.RewardedIsLoaded();

        TextView text = dialog.findViewById(R.id.LifelineTextView);
        String nmc=Constant.GetLocalization(this, "need_more_coins")+" ";
        if(isVideo)text.setText(nmc+Constant.GetLocalization(this, "game_see_video"));
        else text.setText(nmc);

        Button btnClose=dialog.findViewById(R.id.lifeline_close);
        btnClose.setText(Constant.GetLocalization(this, "close"));
        btnClose.setOnClickListener(v -> {
            playSound(R.raw.button_click);
            dialog.dismiss();
        });

        Button btnShop=dialog.findViewById(R.id.lifeline_shop);
        if(isVideo)
        {
            Constant.setBack(this, btnShop, R.drawable.states_dialog_btn_video);
            btnShop.setText(Constant.GetLocalization(this, "watch_video"));
            btnShop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSound(R.raw.button_click);
                    dialog.dismiss();
                    Constant.ShowRewardedAdvert(GameActivity.this);
                }
            });
        }else
        {
            btnShop.setText(Constant.GetLocalization(this, "go_to_shop"));
            btnShop.setOnClickListener(v -> {
                playSound(R.raw.button_click);
                dialog.dismiss();
                LoadBuyActivity(null);
            });
        }

        dialog.show();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // The flag is reset before paying, so a later result cannot grant the same reward twice.
        if(videoViewed)
        {
            videoViewed=false;
            giveAReward();
        }
    }

    /**
     * Saves progress before finishing, then opens the shop with from_activity 2 and the current
     * game_id.
     */
    public void LoadBuyActivity(View v) {
        if (inProgress) return;
        inProgress = true;
        SaveState();
        playSound(R.raw.button_click);
        finish();
        Intent intent = new Intent(this, BuyActivity.class);
        intent.putExtra("from_activity", 2);
        intent.putExtra("game_id", game_id);
        startActivity(intent);
        this.overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    public void SendCertificateVK() {
        View v = findViewById(R.id.game_head);
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache(true);
        Bitmap b = v.getDrawingCache();
    }


    private void stopTimer() {
        // Safe to call when no timer exists, and the field is cleared so a second call does
        // nothing.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onPause() {
        // The AdView exists only on the AdMob path, so it is paused only when Appodeal is not used
        // and a banner was created.
        if(!Constant.isAppodeal && adView !=null)adView.pause();
        super.onPause();
    }

    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Returns false when there is no active network; otherwise reports whether it is connected
        // or connecting.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public void onBackPressed() {
        // Goes back to the level list unless a navigation is already under way and isFinished is
        // false.
        if (isFinished || !inProgress) {
            LoadLevelActivity();
        }
    }

    /**
     * Writes every point's flag and the found count for the current level.
     */
    private void SaveState() {
        DbAdapter dbAdapter = new DbAdapter(GameActivity.this);
        dbAdapter.open();
        dbAdapter.SavePoints(points,quest.level_id, findedCount);
        dbAdapter.close();
    }

    /**
     * Saves before setting inProgress and finishing. The interstitial from Constant.ShowAdvert is
     * requested after the next screen has been started.
     */
    public void LoadLevelActivity() {
        if (inProgress) return;
        SaveState();

        playSound(R.raw.button_click);
        inProgress = true;
        finish();
        Intent intent = new Intent(this, LevelActivity.class);
        startActivity(intent);
        this.overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
        Constant.ShowAdvert(this);

    }

    public void LoadGameActivity(int game_id) {
        if (inProgress) return;
        SaveState();
        playSound(R.raw.button_click);
        inProgress = true;
        finish();
        Intent intent = new Intent(this, GameActivity.class);
        intent.putExtra("game_id", game_id);
        startActivity(intent);
        this.overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
        Constant.ShowAdvert(this);
    }

    /**
     * ad is true only on the unknown-game path: it skips the click sound and tells the start
     * screen to show a message. Unlike the other navigations, it neither saves state nor checks
     * inProgress.
     */
    public void LoadStartActivity(Boolean ad) {
        stopTimer();

        if(!ad)playSound(R.raw.button_click);
        inProgress = true;
        finish();
        Intent intent = new Intent(this, StartActivity.class);
        if(ad)intent.putExtra("showMessage",true);

        startActivity(intent);
        this.overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    private void playSound(Integer resource) {

        // The sound setting is read on each call, so changing it takes effect at once.
        Boolean sound = Constant.GetSounded(this);
        if (!sound) return;

        CustomSoundPool.playSound(resource);
    }

    //Called when the Activity becomes visible.
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        if(!Constant.isAppodeal && adView !=null)adView.resume();
        super.onResume();
        // Re-show a dialog that was open before the pause
        if(currentDialog!=null)
        {
            // Hiding and then showing the tracked dialog brings it back to the front after the
            // activity resumes.
            currentDialog.hide();
            currentDialog.show();
        }
    }

    //Called when the Activity is no longer visible.
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup runs after super.onDestroy. Any exception is caught and ignored, so a failing
        // step does not interrupt destruction.
        try {
            if(!Constant.isAppodeal && adView !=null)adView.destroy();
            ((App)getApplication()).unloadBackground(findViewById(R.id.game_head));
            Constant.onDestroy(this);
        } catch (Exception e) {

        }
    }
}
