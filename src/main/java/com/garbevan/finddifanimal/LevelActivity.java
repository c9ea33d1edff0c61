/*
 * Level picker that lists levels from DbAdapter page by page and keeps the current page, a filter
 * toggle and the last played level in default shared preferences. onCreate chooses the starting
 * page: the saved tab when filtering, otherwise the page derived from the last level id at five
 * levels per page. It then wires two rewarded-video providers to the same coin dialog and draws
 * the page and the coin count. UpdatePageLevels builds one row per level with getLevelLinear, and
 * every tap on a row leads to StartGameActivity. The inProgress flag, set by each navigation
 * method, makes every later tap and back press return early once the activity is finishing.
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
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;

public class LevelActivity extends Activity implements DialogInterface.OnDismissListener {

    /**
     * Set once a navigation method has started another activity; later navigation requests and
     * back presses then do nothing.
     */
    private Boolean inProgress = false;

    /**
     * Taken from the launching intent's showMessage extra when extras are present.
     */
    private Boolean showMessage = false;

    /**
     * One-based page number; GetQuestions receives currentTab - 1, so page 1 is index 0.
     */
    private int currentTab;
    /**
     * Page count reported by DbAdapter for the current filter; NextPage never goes past it.
     */
    private int tabCount;

    /**
     * When true, the next onActivityResult grants one reward and resets the flag.
     */
    Boolean videoViewed = false;
    /**
     * Screen height in pixels divided by 580, used to scale row text. For example, a
     * 1160-pixel-tall display gives 2.0, so level numbers are drawn at 60 px.
     */
    private float density = 0f;
    /**
     * Dialog that onResume re-shows. Only ShowInfoCoins registers one, and onDismiss clears it.
     */
    private Dialog currentDialog = null;
    private RewardedVideoAd mRewardedVideoAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_level);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            showMessage = extras.getBoolean("showMessage");
        }

        Boolean filtered = getFiltered();
        ImageButton filter = findViewById(R.id.level_filter);

        // When filtering, the last saved tab is restored. Otherwise the page is the ceiling of
        // lastGameId / 5: id 7 gives 7 / 5 = 1, plus 1 for remainder 2, so page 2; id 10 gives
        // exactly page 2.
        if (filtered) {
            currentTab = getLastTab();
            filter.setImageResource(R.drawable.states_filtr_notcompleted_btn);
        } else {
            int lastGameId = getLastGameId();
            currentTab = lastGameId / 5;
            if (lastGameId % 5 > 0) {
                currentTab++;
            }
            filter.setImageResource(R.drawable.states_filtr_all_btn);
        }

        ////////////////////////////////////////
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics include the system bars, so density follows the full physical display
        // height.
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        density = metrics.heightPixels / 580f;

        // Both these Appodeal callbacks and the Google listener below end in giveAReward, so a
        // completed video from either provider opens the coin dialog.
        Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
            @Override
            public void onRewardedVideoLoaded(boolean b) {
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

        // Use an activity context to get the rewarded video instance.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {

            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                // When the Google video closes, Constant.LoadRewarded is asked to load the next
                // one.
                Constant.LoadRewarded(LevelActivity.this);
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                giveAReward();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {

            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });

        ////////////////////////////////////////

        UpdatePageLevels(filtered);

        UpdateCoinsCount();

        AutoResizeTextView coinText = findViewById(R.id.level_coinscount);

        if (coinText != null) {
            // Tapping the coin count opens the shop screen.
            coinText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StartBuyActivity(v);
                }
            });
        }

        // Both banner placements are hidden while this screen is shown.
        Appodeal.hide(this, Appodeal.BANNER);
        Appodeal.hide(this, Appodeal.BANNER_BOTTOM);

        ////////////////////////////////////////
        if (!Constant.isVideoInLevelViewed) {
            if (Constant.RewardedIsLoaded()) {
                Constant.isVideoInLevelViewed = true;
                ShowGetLifeline();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The flag is cleared before the reward is given, so a single result yields a single
        // reward.
        if (videoViewed) {
            //будем просто считать, что видео посмотрено
            videoViewed = false;
            giveAReward();
        }
    }

    private void UpdateCoinsCount() {
        AutoResizeTextView coinText = findViewById(R.id.level_coinscount);

        if (coinText != null) {
            // Displays the stored coin total; it is called again after coins are added.
            coinText.setTextAutoSize(String.valueOf(Constant.GetCoinsCount(this)));
        }
    }

    private void giveAReward() {
        // The dialog is posted to the UI thread whichever thread delivers the ad callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShowInfoCoins();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clears the tracked dialog only when it is the one being dismissed, so closing any other
        // dialog leaves currentDialog untouched.
        if (dialog == currentDialog) {
            currentDialog = null;
        }
    }

    /**
     * Coins credited per rewarded video; the same value is shown in the dialog text.
     */
    final static int winCoinsCount = 10;

    public void ShowInfoCoins() {
        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.winner_dialog);

        // Not cancelable, so the only way out is the button that credits the coins.
        dialog.setCancelable(false);

        final Window currentWindow = dialog.getWindow();

        //////////////////////////////////////
        if (currentWindow != null) {
            // The window is non-focusable while show() runs, and the flag is cleared right after
            // show(); keep this pair around that call.
            currentWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        dialog.setOnDismissListener(this);
        currentDialog = dialog;
        //////////////////////////////////////

        TextView tv = dialog.findViewById(R.id.WinnerCount);
        if (tv != null) {
            tv.setText(" " + winCoinsCount);
        }

        AutoResizeTextView ast = dialog.findViewById(R.id.WinnerTextView);
        if (ast != null) {
            ast.setTextAutoSize(Constant.GetLocalization(this, "your_winning"));
        }

        TextView finf = dialog.findViewById(R.id.WinnerTextView2);
        if (finf != null) {
            finf.setText(Constant.GetLocalization(this, "addition_info"));
        }

        ImageView coinView = dialog.findViewById(R.id.WinnerImage);

        if (coinView != null) {
            coinView.setImageResource(R.drawable.coin);
        }

        ImageButton b = dialog.findViewById(R.id.WinnerButtonInfo);

        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coins are added only on this tap, after which the on-screen counter is
                // refreshed.
                dialog.dismiss();
                playSound(R.raw.coin);
                Constant.AddCoinsCount(LevelActivity.this, winCoinsCount);
                UpdateCoinsCount();
            }
        });

        dialog.show();

        if (currentWindow != null) {
            currentWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    public void ShowGetLifeline() {
        final Dialog dialog = new Dialog(this, R.style.cust_dialog);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.game_video_dialog);

        final Window currentWindow = dialog.getWindow();

        //////////////////////////////////////
        if (currentWindow != null) {
            currentWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        //////////////////////////////////////
        TextView text = dialog.findViewById(R.id.VideoTextView);

        if (text != null) {
            text.setText(Constant.GetLocalization(this, "game_see_video"));
        }

        text = dialog.findViewById(R.id.WinnerTextView2);

        if (text != null) {
            text.setText(Constant.GetLocalization(this, "addition_info"));
        }

        Button button = dialog.findViewById(R.id.lifeline_close);
        // Button lookups here are not null-checked, so the layout must contain lifeline_close and
        // lifeline_shop.
        button.setText(Constant.GetLocalization(this, "close"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(R.raw.button_click);
                dialog.dismiss();
            }
        });

        button = dialog.findViewById(R.id.lifeline_shop);

        button.setText(Constant.GetLocalization(this, "watch_video"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(R.raw.button_click);
                // No coins are added here. The reward arrives later through the ad callbacks set
                // up in onCreate.
                Constant.ShowRewardedAdvert(LevelActivity.this);
                dialog.dismiss();
            }
        });

        dialog.show();

        if (currentWindow != null) {
            currentWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void UpdatePageLevels(Boolean filtered) {
        // The database is opened only for the tab count and question list, and is closed before
        // any views are built.
        DbAdapter adapter = new DbAdapter(this);
        adapter.open();

        tabCount = adapter.getTabCount(filtered);
        ArrayList<Question> levels = null;

        // Walks back from currentTab to the nearest page with levels, saving each tab it tries.
        // With three filtered pages and page 3 empty, i = 3 fetches index 2 and finds nothing,
        // then i = 2 finds levels and currentTab becomes 2. If every page is empty it stops at tab
        // 1 with an empty list. If currentTab is 0, the loop is skipped and levels stays null.
        for (int i = currentTab; i > 0; i--) {
            levels = adapter.GetQuestions(i - 1, filtered);

            currentTab = i;
            setLastTab(i);
            if (levels.size() > 0) {
                break;
            }
        }

        adapter.close();
        Resources res = getResources();

        LinearLayout levelsLinear = findViewById(R.id.level_levels_linear);
        AutoResizeTextView text = findViewById(R.id.level_page_number);

        if (text != null) {
            // The label reads as current/total, for example "2/3".
            text.setTextAutoSize(currentTab + "/" + tabCount);
        }

        if (levelsLinear != null) {
            levelsLinear.removeAllViews();

            if ((levels != null) && (levels.size() != 0)) {
                for (int i = 0; i < levels.size(); i++) {
                    // The row image is looked up by the drawable name in img1. Each row is
                    // followed by a spacer of weight 0.1, against the row's weight of 1.
                    levelsLinear.addView(getLevelLinear(res.getIdentifier(levels.get(i).img1, "drawable", getPackageName()),
                            levels.get(i).isLocked, levels.get(i).finded_count, levels.get(i).level_id));

                    FrameLayout fl = new FrameLayout(this);
                    LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.1f);
                    fl.setLayoutParams(layout);

                    levelsLinear.addView(fl);
                }
            }
        }
    }

    private int getLastTab() {
        // Defaults to tab 1 when nothing has been saved yet.
        return PreferenceManager.getDefaultSharedPreferences(this).getInt("lastTab", 1);
    }

    private void setLastTab(int tab) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor ed = pref.edit();
        ed.putInt("lastTab", tab);
        ed.apply();
    }

    private int getLastGameId() {
        // Defaults to level 1, which maps to page 1 in onCreate.
        return PreferenceManager.getDefaultSharedPreferences(this).getInt("lastGameId", 1);
    }

    private void setLastGameId(int game_id) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor ed = pref.edit();
        ed.putInt("lastGameId", game_id);
        ed.apply();
    }

    private boolean getFiltered() {
        // The filter is off until FilterClick first stores a value.
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("filtered", false);
    }

    private void setFiltered(boolean filtered) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor ed = pref.edit();
        ed.putBoolean("filtered", filtered);
        ed.apply();
    }

    public void NextPage(View v) {
        playSound(R.raw.button_click);
        // Stops at the last page. The label set below may be rewritten when UpdatePageLevels steps
        // back from an empty page.
        if (currentTab < tabCount) {
            currentTab++;
        }

        AutoResizeTextView text = findViewById(R.id.level_page_number);

        if (text != null) {
            text.setTextAutoSize(currentTab + "/" + tabCount);
        }

        UpdatePageLevels(getFiltered());

        // Saved after the redraw, so any correction made by UpdatePageLevels is kept.
        setLastTab(currentTab);
    }

    public void PreviousPage(View v) {
        playSound(R.raw.button_click);
        // Stops at page 1.
        if (currentTab > 1) {
            currentTab--;
        }

        AutoResizeTextView text = findViewById(R.id.level_page_number);

        if (text != null) {
            text.setTextAutoSize(currentTab + "/" + tabCount);
        }

        UpdatePageLevels(getFiltered());

        setLastTab(currentTab);
    }

    public void FilterClick(View v) {

        playSound(R.raw.button_click);
        // The toggle is stored before the redraw, so later page changes read the new value through
        // getFiltered.
        Boolean filtered = !getFiltered();
        setFiltered(filtered);

        // The current page number is kept; UpdatePageLevels steps back if that page has no levels
        // under the new filter.
        UpdatePageLevels(filtered);

        ImageButton filter = findViewById(R.id.level_filter);

        if (filter == null) return;

        if (filtered) {
            filter.setImageResource(R.drawable.states_filtr_notcompleted_btn);
        } else {
            filter.setImageResource(R.drawable.states_filtr_all_btn);
        }
    }

    private LinearLayout getLevelLinear(int imgId, final Boolean isLocked, int finded, final long game_id) {
        LinearLayout layout = new LinearLayout(this);
        layout.setWeightSum(10);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        Constant.setBack(this, layout, R.drawable.game_panel);
        layout.setGravity(Gravity.CENTER);

        // Each row gets height weight 1 in the page column, against 0.1 for the spacers that
        // UpdatePageLevels adds.
        LinearLayout.LayoutParams layout1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        layout.setLayoutParams(layout1);

        LinearLayout.LayoutParams q_image_layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        LinearLayout.LayoutParams q_image_layout1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1f);

        SquareLayoutHorisontal imgView = new SquareLayoutHorisontal(this);
        imgView.setLayoutParams(q_image_layout);
        Constant.setBack(this, imgView, R.color.frame);

        FrameLayout frame_layout = new FrameLayout(this);
        // The 5-pixel margins leave a border of the frame colour around the thumbnail.
        q_image_layout1.setMargins(5, 5, 5, 5);
        frame_layout.setLayoutParams(q_image_layout1);
        imgView.addView(frame_layout);

        LinearLayout.LayoutParams q_image_layout2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        ImageView img_for_q = new ImageView(this);
        img_for_q.setScaleType(ImageView.ScaleType.FIT_CENTER);
        q_image_layout2.setMargins(5, 5, 5, 5);
        img_for_q.setLayoutParams(q_image_layout2);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inTempStorage = new byte[24 * 1024];

        options.inJustDecodeBounds = false;
        options.inSampleSize = 32;

        // Decodes the whole drawable and sets a 100 × 100 centre-cropped thumbnail; the decoded
        // bitmap is recycled once the thumbnail is in place.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), imgId);
        img_for_q.setImageBitmap(ThumbnailUtils.extractThumbnail(bm, 100, 100));

        img_for_q.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                StartGameActivity(game_id, isLocked);
            }
        });

        if (bm != null) {
            bm.recycle();
        }

        frame_layout.addView(img_for_q);

        // A level counts as complete at 10 found. Since isLocked is tested first, a locked level
        // shows the lock even when its count is 10.
        if (isLocked || (finded == 10)) {
            ImageView imgView2 = new ImageView(this);
            imgView2.setScaleType(ImageView.ScaleType.FIT_CENTER);

            imgView2.setLayoutParams(q_image_layout2);

            if (isLocked) {
                imgView2.setImageResource(R.drawable.level_locked);
            } else {
                imgView2.setImageResource(R.drawable.level_completed);
            }

            // Every child of the row forwards taps to StartGameActivity. A tap anywhere on the row
            // therefore opens the level or shows the locked message.
            imgView2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    StartGameActivity(game_id, isLocked);
                }
            });

            frame_layout.addView(imgView2);
        }

        layout.addView(imgView);

        ///////////////////////////////////////////////////////////////
        AutoResizeTextView text = new AutoResizeTextView(this);
        LinearLayout.LayoutParams layout2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 6f);

        text.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // Max size, source size and current size are all set to the same 30 × density pixels.
        text.setMaxTextSize(30f * density);
        text.sourceTextSize = 30f * density;
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30f * density);

        text.setLayoutParams(layout2);
        text.setTextAutoSize("  # " + game_id);
        text.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StartGameActivity(game_id, isLocked);
            }
        });
        layout.addView(text);

        ///////////////////////////////////////////////////////////////
        SquareLayoutHorisontal mag = new SquareLayoutHorisontal(this);
        mag.setLayoutParams(q_image_layout);
        final ImageView mag_view = new ImageView(this);
        mag_view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mag_view.setLayoutParams(q_image_layout);
        Constant.setBack(this, mag_view, R.color.trans);
        mag_view.setImageResource(R.drawable.mag_glass);
        mag_view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StartGameActivity(game_id, isLocked);
            }
        });

        mag.addView(mag_view);

        mag.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StartGameActivity(game_id, isLocked);
            }
        });

        layout.addView(mag);

        ///////////////////////////////////////////////////////////////

        AutoResizeTextView finded_text = new AutoResizeTextView(this);
        LinearLayout.LayoutParams layout3 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 4f);
        finded_text.setLayoutParams(layout3);

        finded_text.setMaxTextSize(25f * density);
        finded_text.sourceTextSize = 25f * density;
        finded_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25f * density);
        // Progress is shown out of a fixed 10, for example "4 / 10".
        finded_text.setTextAutoSize(finded + " / " + 10);
        finded_text.setGravity(Gravity.CENTER);
        finded_text.setShadowLayer(0, 0, 0, R.color.trans);

        finded_text.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StartGameActivity(game_id, isLocked);
            }
        });
        layout.addView(finded_text);

        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StartGameActivity(game_id, isLocked);
            }
        });

        return layout;
    }


    private boolean isOnline() {
        ConnectivityManager cmg = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cmg.getActiveNetworkInfo();
        // An active network that is connected or still connecting counts as online; no active
        // network gives false.
        return ni != null && ni.isConnectedOrConnecting();
    }

    public void StartGameActivity(long game_id, boolean isLocked) {
        if (inProgress) {
            return;
        }

        playSound(R.raw.button_click);
        // Locked levels only show the closed_level message and do not set inProgress, so another
        // level can still be tapped.
        if (isLocked) {
            Constant.ShowInfoMessage(this, Constant.GetLocalization(this, "closed_level"));
            return;
        }


        // Saving the id lets the next unfiltered open start on this level's page. The long id is
        // narrowed to int here and in the extra.
        setLastGameId((int) game_id);
        inProgress = true;
        // Finishing before starting GameActivity leaves no level list in the back stack.
        this.finish();
        Intent intent = new Intent(this, GameActivity.class);
        intent.putExtra("game_id", (int) game_id);
        startActivity(intent);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    public void StartBuyActivity(View view) {
        if (inProgress) {
            return;
        }

        playSound(R.raw.button_click);
        inProgress = true;
        this.finish();
        Intent intent = new Intent(this, BuyActivity.class);
        // The from_activity extra is set to 1 for calls from this screen.
        intent.putExtra("from_activity", 1);
        startActivity(intent);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    public void LoadStartActivity() {
        if (inProgress) {
            return;
        }

        playSound(R.raw.button_click);
        inProgress = true;
        this.finish();
        Intent intent = new Intent(this, StartActivity.class);
        startActivity(intent);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    private void playSound(Integer sound) {
        // Plays nothing while the sound setting from Constant.GetSounded is off.
        if (!Constant.GetSounded(this)) {
            return;
        }

        CustomSoundPool.playSound(sound);
    }

    @Override
    public void onBackPressed() {
        if (inProgress) {
            return;
        }
        // Back leads to StartActivity instead of only finishing this screen.
        LoadStartActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hiding and then showing re-displays the coin dialog that was still open when the
        // activity paused.
        if (currentDialog != null) {
            currentDialog.hide();
            currentDialog.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Exceptions from cleanup are swallowed. If unloadBackground throws, Constant.onDestroy is
        // skipped.
        try {
            ((App) getApplication()).unloadBackground(findViewById(R.id.level_head));
            Constant.onDestroy(this);
        } catch (Exception e) {

        }

    }
}
