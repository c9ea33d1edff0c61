/*
 * Runs the game's start screen. onCreate scales text from the screen height, matches the language
 * and sound buttons to stored settings, runs one-time chores (topic subscription, home shortcut,
 * pending coin gift, rate prompt, first-start coins) and ends with the age gate. CheckOnAge either
 * opens a blocking age picker or goes straight to AfterAgeEvent, which hides the leaderboard and
 * VK buttons below age 16 and records or applies ad consent. Persisted settings, coins and the
 * cached advert live in Constant, which other screens share. The inProgress flag makes the first
 * navigation handler to run the only one that finishes this screen.
 */
package com.garbevan.finddifanimal;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedScanList;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

/**
 * Public methods that take a View are click handlers for this screen's buttons. The dialog methods
 * wrap show() in the same steps: set FLAG_NOT_FOCUSABLE on the window before show() and clear it
 * right after, so the window only becomes focusable once it is attached.
 */
public class StartActivity extends Activity  {

    /**
     * Set to true by StartBuyActivity, LoadBuyActivity and StartLevelActivity right before
     * finish(). After that, the navigation handlers, GoToGroup, GoToLeaders, AskExit and the back
     * key all return early, so a double tap cannot start two screens.
     */
    private Boolean inProgress = false;
    /**
     * Set only from the "showMessage" intent extra in onCreate. It stays false when the intent has
     * no extras or the key is missing, because Bundle.getBoolean defaults to false.
     */
    private Boolean showMessage = false;
    /**
     * Created once in onCreate. GoToLeaders uses it to show the leaderboard, and onActivityResult
     * forwards every result to it.
     */
    CustomPlayService playService;
    /**
     * Coins given for each tracked package that checkNewInstalledApp newly finds installed; for
     * example, two new installs give 2 * 100 = 200 coins.
     */
    private static final int forInstall = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_activity);

        // getExtras returns null when the launching intent has no extras, hence the guard.
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            showMessage= extras.getBoolean("showMessage");
        }

        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics counts the full display, including the system bars, so the scale does not
        // depend on whether the bars are shown.
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

        // Scale factor shared with the dialogs and Localize: sizes are written for a 580-unit tall
        // screen and multiplied by this value. For example, 1920 px / 580 ≈ 3.31, so a size of 30
        // becomes about 99 px.
        Constant.startDensity = metrics.heightPixels / 580.0F;

        final ImageButton langButton = findViewById(R.id.start_lang_button);

        // Shows the flag of the stored language on the language button. A value not listed here
        // leaves the layout's default image. SetLangLocal repeats the same choice a few lines
        // later.
        switch (Constant.GetLang(StartActivity.this)){
            case Russian:{
                langButton.setImageResource(R.drawable.ru);
                break;
            }
            case English:{
                langButton.setImageResource(R.drawable.gb);
                break;
            }
            case Deutch:{
                langButton.setImageResource(R.drawable.de);
                break;
            }
            case Spain:{
                langButton.setImageResource(R.drawable.es);
                break;
            }
            case France:{
                langButton.setImageResource(R.drawable.fr);
                break;
            }
            case Portugal:{
                langButton.setImageResource(R.drawable.pt);
                break;
            }
        }

        // Only the "off" state needs a change here; when sound is on, the layout's default image
        // stays.
        if(!Constant.GetSounded(this)){
            ((ImageButton) findViewById(R.id.start_sounds)).setImageResource(R.drawable.states_sound_off_btn);
        }

        playService = new CustomPlayService();

        // Subscribes to a messaging topic named after the app's package. Whether the subscription
        // is recorded, so later starts skip it, depends on Constant.
        if(!Constant.isSubscribed(this)){
            FirebaseMessaging.getInstance().subscribeToTopic(getPackageName());
        }
        // Must run after the flag switch above. It resets every language button, highlights the
        // current one and calls Localize.
        SetLangLocal();

        SharedPreferences pref =PreferenceManager.getDefaultSharedPreferences(this);

        // The shortcut is added on a start after the first one. isFirstStart defaults to true, so
        // an install that has never stored false skips it. Once added, ShortCutCreated stops any
        // repeat.
        if(!pref.getBoolean("ShortCutCreated",false)){
            boolean isFirstStart = pref.getBoolean("isFirstStart", true);
            if(!isFirstStart) {
                addShortcut();
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("ShortCutCreated", true);
                editor.apply();
            }
        }

        // A positive pending gift opens the coin dialog now. The coins are credited only when its
        // button is pressed, and only then is the gift cleared.
        int gift = Constant.GetGiftSize(this);

        if(gift > 0){
            ShowInfoCoins(gift);
        }

        // rate_count is read here and reset to 0 by AskRate's "later" button; it must reach 10
        // before the prompt can appear.
        int rate_count = pref.getInt("rate_count",0);

        if(isOnline()){
            // Because of the nesting and the && order, checkPrefer runs only when online and runs
            // before the level test. It therefore records a new version code on every online
            // start, even when the level is below 10.
            if(checkPrefer() && Constant.GetLevel(this) >=10 && rate_count >= 10){
                AskRate();
            }
        }

        // One-time grant of 150 coins on the first start, as decided by Constant.FirstStart.
        if(Constant.FirstStart(this)){
            Constant.AddCoinsCount(this,150);
        }

        // Localize runs before CheckOnAge. It may show the VK button for Russian and a stored age
        // of 16 or more, and AfterAgeEvent can then hide it again for a younger stored age.
        Localize();
        CheckOnAge();
    }

    /**
     * A stored age of 0 means no age has been chosen yet. Only then does the picker appear;
     * otherwise the stored age is applied directly.
     */
    private void CheckOnAge() {
        int selected = Constant.GetSelectedAge(this);
        if(selected == 0) {
            ShowAgeDialog();
        }
        else {
            AfterAgeEvent();
        }
    }

    /**
     * The dialog is not cancelable, so back and outside taps do nothing. Only the confirm button
     * closes it, and only after a nonzero age is picked.
     */
    private void ShowAgeDialog() {
        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_age);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();

        if(window != null){
            // The window stays unfocusable while show() attaches it; the flag is cleared after
            // dialog.show() below.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        final AutoResizeTextView dialogAgeCount = dialog.findViewById(R.id.dialogAgeCount);
        final HorisontalSeekBar dialogAgeSeekBar = dialog.findViewById(R.id.dialogAgeSeekBar);
        final AutoResizeTextView dialogAgeConfirm = dialog.findViewById(R.id.dialogAgeConfirm);
        final AutoResizeTextView dialogAgeHeader = dialog.findViewById(R.id.dialogAgeHeader);

        if(dialogAgeCount != null) {
            // Sizes are passed together with startDensity, so the picker's text scales with the
            // screen height like the rest of the screen.
            dialogAgeCount.setTextSizeFull(45, Constant.startDensity);
        }
        if(dialogAgeHeader != null){
            dialogAgeHeader.setTextSizeFull(30, Constant.startDensity);
            dialogAgeHeader.setTextAutoSize(Constant.GetLocalization(this,"yourAge"));
        }

        if(dialogAgeSeekBar != null){
            // The progress is set before the listener is attached, so this does not fire
            // onProgressChanged. The confirm button's enabled state stays as the layout defines it
            // until the first change.
            dialogAgeSeekBar.setProgress(0);
            dialogAgeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    // Fires on every step of a drag, so a quick slide plays many clicks.
                    playSound(R.raw.button_click);
                    String selectedAge =String.valueOf(progress);
                    // Only the label changes for 60. The stored age is the raw progress, so 60 is
                    // saved as 60.
                    if(progress == 60){
                        selectedAge = "60+";
                    }
                    if(dialogAgeCount != null){
                        dialogAgeCount.setTextAutoSize(selectedAge);
                    }
                    // At progress 0 confirm is disabled; any other value enables it again. For
                    // example, sliding 0 → 25 → 0 enables and then disables it.
                    if(dialogAgeConfirm != null && progress == 0){
                        dialogAgeConfirm.setEnabled(false);
                    }
                    else if(dialogAgeConfirm != null){
                        dialogAgeConfirm.setEnabled(true);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }

        // The policy page is in Russian for Russian and in English for every other language.
        String url = "";
        if(Constant.GetLang(this) == Constant.Languages.Russian){
            url = "http://policy.example/Content/policy.html";
        }
        else{
            url = "http://policy.example/Content/enpolicy.html";
        }

        // The localized "agePolicy" text is a format string that receives the URL. It is rendered
        // as HTML below, so the link can be tapped through LinkMovementMethod.
        String fullBody = String.format(Constant.GetLocalization(this,"agePolicy"),url);

        final AutoResizeTextView dialogAgePolicy = dialog.findViewById(R.id.dialogAgePolicy);
        if(dialogAgePolicy != null){
            dialogAgePolicy.setTextSizeFull(20, Constant.startDensity);
            dialogAgePolicy.setClickable(true);
            dialogAgePolicy.setMovementMethod(LinkMovementMethod.getInstance());
            dialogAgePolicy.setTextAutoSize(Html.fromHtml(fullBody));
        }

        if(dialogAgeConfirm != null){
            dialogAgeConfirm.setTextSizeFull(20, Constant.startDensity);
            dialogAgeConfirm.setTextAutoSize(Constant.GetLocalization(this,"confirm"));
            // The age is read from the seek bar, not from the label. The check against 0 guards
            // the case where the button is clicked while still enabled from the layout.
            dialogAgeConfirm.setOnClickListener(v -> {
                int selected = 0;
                if(dialogAgeSeekBar != null){
                    selected = dialogAgeSeekBar.getProgress();
                }
                if(selected == 0) return;

                playSound(R.raw.button_click);
                // The age is saved before AfterAgeEvent because that method reads it back from
                // Constant.
                Constant.SetSelectedAge(this,selected);
                AfterAgeEvent();
                dialog.cancel();
            });
        }
        dialog.show();

        if(window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Applies the stored age. Below 16 it removes the leaderboard and VK buttons. If consent was
     * never asked, it sets consent from the age alone: for example, 15 stores false and 30 stores
     * true. If consent was asked before, it only initializes ads with the stored choice.
     */
    private void AfterAgeEvent() {
        int age = Constant.GetSelectedAge(this);

        if(age < 16){
            HideGameServices();
            HideVkButton();
        }

        if (Constant.GetConsentAsked(this) == false) {
            if(age < 16){
                Constant.SetConsentAccept(this,false);
            }
            else{
                Constant.SetConsentAccept(this,true);
            }
        }
        else{
            Constant.InitAdvert(this);
        }
    }

    /**
     * GONE takes the button out of the layout, so the buttons beside it can move into its space.
     */
    private void HideGameServices() {
        ImageButton leaders = findViewById(R.id.start_leader);
        if(leaders != null){
            leaders.setVisibility(View.GONE);
        }
    }

    private void HideVkButton() {
        ImageButton vk = findViewById(R.id.start_vk);
        if(vk != null){
            vk.setVisibility(View.GONE);
        }
    }

    /**
     * Called only from Localize, which checks the language and age first.
     */
    private void ShowVkButton() {
        ImageButton vk = findViewById(R.id.start_vk);
        if(vk != null){
            vk.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Coin gift dialog. It is not cancelable, so the button is the only way out. The click
     * dismisses it, plays the coin sound, adds count coins and sets the gift to 0, so the next
     * start does not show it again.
     */
    public void ShowInfoCoins(int count) {

        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.winner_dialog);
        Window window = dialog.getWindow();

        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        TextView WinnerCount = dialog.findViewById(R.id.WinnerCount);
        if (WinnerCount != null) {
            // The number is shown with a leading space, for example " 50".
            WinnerCount.setText(" " + count);
        }

        AutoResizeTextView WinnerTextView = dialog.findViewById(R.id.WinnerTextView);

        if(WinnerTextView != null){
            WinnerTextView.setTextAutoSize(Constant.GetLocalization(this,"your_winning"));
        }

        TextView WinnerTextView2 = dialog.findViewById(R.id.WinnerTextView2);

        if(WinnerTextView2 != null){
            // The second line is hidden because this dialog only shows the amount and the coin
            // picture.
            WinnerTextView2.setVisibility(View.GONE);
        }

        ImageView imageView = dialog.findViewById(R.id.WinnerImage);
        if (imageView != null) {
            imageView.setImageResource(R.drawable.coin);
        }
        ImageButton btn = dialog.findViewById(R.id.WinnerButtonInfo);
        btn.setOnClickListener(v -> {
            dialog.dismiss();
            playSound(R.raw.coin);
            Constant.AddCoinsCount(StartActivity.this, count);
            Constant.SetGiftSize(this,0);
        });

        dialog.show();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Notice of a policy change. Accept records the choice through Constant.SetPolicyStart and
     * closes the dialog. "Read" opens the policy page and leaves the dialog open. The body text is
     * fixed English for every language.
     */
    private void ShowPolicyChangeDialog() {
        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_newpolicy);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        ImageButton accept = dialog.findViewById(R.id.dialog_policy_accept);
        if(accept != null){
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playSound(R.raw.button_click);
                    Constant.SetPolicyStart(StartActivity.this);
                    dialog.cancel();
                }
            });
        }

        ImageButton read = dialog.findViewById(R.id.dialog_policy_read);
        if(read != null){
            read.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playSound(R.raw.button_click);
                    Uri uri;
                    if (Constant.GetLang(StartActivity.this) == Constant.Languages.Russian){
                        uri = Uri.parse("http://policy.example/Content/policy.html");
                    }
                    else{
                        uri = Uri.parse("http://policy.example/Content/enpolicy.html");
                    }
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    try{
                        // With no app to open the link, the exception is caught and nothing
                        // happens; the dialog stays up.
                        startActivity(i);
                    } catch (ActivityNotFoundException ex){

                    }
                }
            });
        }

        AutoResizeTextView body = dialog.findViewById(R.id.dialog_newpolicy_text);
        if(body != null){
            String value = "Privacy Policy was updated. Read the policy by clicking the \"Privacy Policy\" button bellow or by going to the game settings.\n\nBy clicking the \"Accept\" button below and playing our game, you agree to the Privacy Policy applies.";
            body.setTextAutoSize(value);
        }

        dialog.show();
        if(window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Builds the settings dialog: a sound checkbox, a privacy policy link and an ad tracking
     * entry. The close button cancels it; back and outside taps also close it because it keeps the
     * default cancelable state.
     */
    public void SettingsClick(View view) {
        playSound(R.raw.button_click);
        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_settings);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        AutoResizeTextView dialogTitle = dialog.findViewById(R.id.dialog_settings_header);
        if(dialogTitle != null){
            dialogTitle.setTextAutoSize(Constant.GetLocalization(this,"settings"));
        }

        AutoResizeTextView soundText = dialog.findViewById(R.id.dialog_settings_soundtext);
        if(soundText != null){
            soundText.setTextAutoSize(Constant.GetLocalization(this,"sound"));
        }

        ImageButton closeButton = dialog.findViewById(R.id.dialog_settings_closebtn);
        if(closeButton != null){
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playSound(R.raw.button_click);
                    dialog.cancel();
                }
            });
        }

        ImageButton soundButton = dialog.findViewById(R.id.dialog_settings_sound);
        if(soundButton != null){
            if (Constant.GetSounded(StartActivity.this)){
                soundButton.setImageResource(R.drawable.checked);
            }
            else {
                soundButton.setImageResource(R.drawable.unchecked);
            }

            soundButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The new setting is saved before playSound runs, so the click sounds only
                    // when sound has just been turned on. Turning sound off is silent.
                    boolean sound = !Constant.GetSounded(StartActivity.this);
                    Constant.SetSoundPreference(StartActivity.this,sound);
                    playSound(R.raw.button_click);
                    if (sound){
                        soundButton.setImageResource(R.drawable.checked);
                    }
                    else {
                        soundButton.setImageResource(R.drawable.unchecked);
                    }
                }
            });
        }

        final Button policy = dialog.findViewById(R.id.dialog_settings_police);

        if(policy != null){
            policy.setText(Constant.GetLocalization(StartActivity.this,"police"));
            // Same language-based URL choice as in ShowAgeDialog. A missing browser is ignored
            // without any message.
            policy.setOnClickListener(v -> {
                playSound(R.raw.button_click);
                Uri uri;
                if (Constant.GetLang(StartActivity.this) == Constant.Languages.Russian){
                    uri = Uri.parse("http://policy.example/Content/policy.html");
                }
                else{
                    uri = Uri.parse("http://policy.example/Content/enpolicy.html");
                }
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                try{
                    startActivity(i);
                } catch (ActivityNotFoundException ex){

                }
            });
        }

        final Button ad_tracking = dialog.findViewById(R.id.dialog_settings_ad_tracking);

        if(ad_tracking != null){
            ad_tracking.setText(Constant.GetLocalization(StartActivity.this,"adtracking"));
            ad_tracking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playSound(R.raw.button_click);
                    // Users under 16 get an information dialog with no choice. Everyone else gets
                    // the consent dialog, which can change the stored consent.
                    int age = Constant.GetSelectedAge(StartActivity.this);
                    if(age < 16){
                        ShowUnderAgeDialog(null);
                    }
                    else{
                        ShowAdTrackingDialog(null);
                    }
                }
            });
        }

        dialog.show();

        if(window != null){
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Information-only dialog for users under 16. It is cancelable, its button just closes it, and
     * it changes no stored setting.
     */
    public void ShowUnderAgeDialog(View view) {
        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_limitadunderage);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();

        if(window != null){
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        ImageButton accept = dialog.findViewById(R.id.dialog_underageaccept);
        if(accept != null){
            accept.setOnClickListener(view1 -> {
                playSound(R.raw.button_click);
                dialog.cancel();
            });
        }
        AutoResizeTextView text = dialog.findViewById(R.id.dialog_underage_text);
        if(text != null){
            // Only Russian gets its own text; every other language shows the English one.
            if (Constant.GetLang(StartActivity.this) == Constant.Languages.Russian) {
                String underAgeRussian = "\"Найди отличия: Животные\" подбирает рекламу для вас, используя Admob. Admob не собирает и не обрабатывает персональные данные, такие как, идентификатор  устройства, информация о местонахождении или другие демографические данные или данные об интересах, чтобы подбирать рекламу.";
                text.setTextAutoSize(underAgeRussian);
            }
            else{
                String underAgeEnglish = "\"Find Difference: Animals\" selects ads for you using Admob. Admob does not collect and does not process personal data such as device identifiers, location data, and other demographic and interest data to provide advertising experience tailored to you.";
                text.setTextAutoSize(underAgeEnglish);
            }
        }

        dialog.show();
        if(window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Consent dialog. It is not cancelable, so the user must press accept (consent true) or
     * decline (consent false) to close it. The text is English for every language.
     */
    public void ShowAdTrackingDialog(View view) {
        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_limitadtracking);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        ImageButton accept = dialog.findViewById(R.id.dialog_tracking_accept);
        if(accept != null){
            accept.setOnClickListener(view1 -> {
                playSound(R.raw.button_click);
                Constant.SetConsentAccept(this,true);
                dialog.cancel();
            });
        }

        ImageButton notaccept = dialog.findViewById(R.id.dialog_tracking_notaccept);
        if(notaccept != null){
            notaccept.setOnClickListener(view1 -> {
                playSound(R.raw.button_click);
                Constant.SetConsentAccept(this,false);
                dialog.cancel();
            });
        }

        AutoResizeTextView text = dialog.findViewById(R.id.dialog_adtracking_text);
        if(text != null){
            String adTrackingEnglish = "\"Find Difference: Animals\" personalizes your advertising experience using Appodeal. Appodeal and its partners may collect and process personal data such as device identifiers, location data, and other demographic and interest data to provide advertising experience tailored to you. By consenting to this improved ad experience, you`ll see ads that Appodeal and its partners believe are more relevant to you. \n\nBy agreeing, you confirm that you would like a personalized ad experience.\n\nIf you disagree, you will see ads anyway, but Appodeal won`t collect your data for personalized advertising in this app.";
            text.setTextAutoSize(adTrackingEnglish);
        }

        dialog.show();

        if(window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Builds the Cognito credentials and the DynamoDB mapper on the calling thread, then runs the
     * scan on a new thread. Any result is handed to BuildAdvertLayout on the UI thread. The chosen
     * advert is kept in Constant.Advert, and the id "-1" means no advert.
     */
    private void LoadAdvert(){
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                getApplicationContext(),
                "us-west-2:IDENTITY_POOL_ID",
                Regions.US_WEST_2
        );

        AmazonDynamoDBClient ddbClient = new AmazonDynamoDBClient(credentialsProvider);
        final DynamoDBMapper mapper = new DynamoDBMapper(ddbClient);

        ddbClient.setRegion(Region.getRegion(Regions.US_WEST_2));

        Runnable scanTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // A real advert cached by an earlier run is reused without a network call. An
                    // advert cached with id "-1" leads to a new scan.
                    if(Constant.Advert != null && !Constant.Advert.id.equals("-1")){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BuildAdvertLayout(Constant.Advert);
                            }
                        });
                        return;
                    }

                    // isAppInstalled needs the package list, so it is loaded first if no run has
                    // loaded it yet.
                    if(Constant.packages == null){
                        Constant.loadPackages(StartActivity.this);
                    }
                    int lang = Constant.GetLang(StartActivity.this).ordinal();

                    // The advert is reset to "none" before any network step. Offline, an empty
                    // result or an exception then leaves "-1" in Constant, and the early returns
                    // skip BuildAdvertLayout.
                    Constant.Advert = new adverts();
                    Constant.Advert.id = "-1";

                    if(!isOnline()) return;

                    Map<String, AttributeValue> eav = new HashMap<String, AttributeValue>();
                    // Matches rows whose numeric lang equals the ordinal of the current language
                    // enum, with priority above 0. Reordering the enum would therefore change
                    // which rows match.
                    eav.put(":val1", new AttributeValue().withN(String.valueOf(lang)));
                    eav.put(":val2", new AttributeValue().withN("0"));

                    DynamoDBScanExpression scanExpression = new DynamoDBScanExpression()
                            .withFilterExpression("lang = :val1 and priority > :val2")
                            .withExpressionAttributeValues(eav);

                    // The mapper's scan list loads pages lazily; calling size() pulls in every
                    // matching page.
                    PaginatedScanList<advertAndroidClass> result = mapper.scan(advertAndroidClass.class, scanExpression);

                    if(result.size() == 0) return;

                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(StartActivity.this);
                    SharedPreferences.Editor editor = pref.edit();

                    // First pass: picks the first advert for an app that is not installed and
                    // whose show count (stored under its id) is below its priority. It then raises
                    // the count by one. For example, priority 3 with count 2 is shown and stored
                    // as 3, so it is skipped on the next run.
                    int i = 0;
                    for(i=0; i<result.size(); i++){
                        advertAndroidClass c = result.get(i);
                        int savedPriority = pref.getInt(String.valueOf(c.getid()),0);
                        if(isAppInstalled(c.getpackage_name()) || savedPriority >= c.getPriority()) continue;
                        editor.putInt(String.valueOf(c.getid()),savedPriority + 1);
                        editor.apply();

                        Constant.Advert.text = c.gettext();
                        Constant.Advert.image = c.getimage();
                        Constant.Advert.link = c.getlink();
                        Constant.Advert.id = String.valueOf(c.getid());
                        break;
                    }

                    // Second pass, used only when every advert has reached its limit: the count of
                    // every not-installed advert goes back to 0, and the first one with priority
                    // above 0 is chosen with its count set to 1, starting a new round.
                    if(Constant.Advert.id.equals("-1")){
                        for(i = 0; i < result.size(); i++){
                            advertAndroidClass c = result.get(i);
                            // This pass checks installation by the package name, as the first
                            // pass does.
                            if(!isAppInstalled(c.getpackage_name())){
                                editor.putInt(String.valueOf(c.getid()),0);
                                editor.apply();

                                if(c.getPriority() > 0){
                                    if(Constant.Advert.id.equals("-1")){
                                        Constant.Advert.text = c.gettext();
                                        Constant.Advert.image = c.getimage();
                                        Constant.Advert.link = c.getlink();
                                        Constant.Advert.id = String.valueOf(c.getid());
                                        editor.putInt(String.valueOf(c.getid()),1);
                                        editor.apply();
                                    }
                                }
                            }
                        }
                    }
                    // Views may only be touched on the main thread, so the layout is built through
                    // runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BuildAdvertLayout(Constant.Advert);
                        }
                    });
                } catch (final Exception ex) {

                }
            }
        };
        // Each call starts its own thread; the scan and the preference writes run on it, not on
        // the UI thread.
        new Thread(scanTask).start();
    }

    /**
     * Same behavior as StartBuyActivity. The screen finishes before BuyActivity starts, and
     * from_activity = 0 tells BuyActivity where it was opened from.
     */
    public void LoadBuyActivity(View view){
        if(inProgress) return;

        playSound(R.raw.button_click);
        inProgress = true;
        this.finish();
        Intent intent = new Intent(this, BuyActivity.class);
        intent.putExtra("from_activity",0);
        this.startActivity(intent);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    public void ShowLicense(View view) {
        playSound(R.raw.button_click);
        // The localized "license_start" text is HTML, shown by ShowInfoMessageLicense with
        // tappable links.
        ShowInfoMessageLicense(Constant.GetLocalization(StartActivity.this, "license_start"));
    }

    /**
     * First gives all six language buttons their unselected background by position: top for ru,
     * bottom for pt and center for the rest. It then gives the current language the pressed
     * background and updates the flag, and finally calls Localize so the texts follow. The 5 px
     * padding is set after every setBack call, so every button ends with the same inset.
     */
    private void SetLangLocal(){
        final ImageButton langButton = findViewById(R.id.start_lang_button);
        final ImageButton ru = findViewById(R.id.lang_ru);
        final ImageButton en = findViewById(R.id.lang_en);
        final ImageButton de = findViewById(R.id.lang_de);
        final ImageButton es = findViewById(R.id.lang_es);
        final ImageButton fr = findViewById(R.id.lang_fr);
        final ImageButton pt = findViewById(R.id.lang_pt);

        if(ru != null){
            Constant.setBack(StartActivity.this,ru,R.drawable.states_lang_top);
            ru.setPadding(5, 5, 5, 5);
        }

        if(en != null){
            Constant.setBack(StartActivity.this,en,R.drawable.states_lang_center);
            en.setPadding(5, 5, 5, 5);
        }

        if(fr != null){
            Constant.setBack(StartActivity.this,fr,R.drawable.states_lang_center);
            fr.setPadding(5, 5, 5, 5);
        }

        if(es != null){
            Constant.setBack(StartActivity.this,es,R.drawable.states_lang_center);
            es.setPadding(5, 5, 5, 5);
        }

        if(de != null){
            Constant.setBack(StartActivity.this,de,R.drawable.states_lang_center);
            de.setPadding(5, 5, 5, 5);
        }

        if(pt != null){
            Constant.setBack(StartActivity.this,pt,R.drawable.states_lang_bottom);
            pt.setPadding(5, 5, 5, 5);
        }

        // A language with no case here keeps all buttons unselected and the flag unchanged.
        switch (Constant.GetLang(StartActivity.this)){
            case Russian:{
                langButton.setImageResource(R.drawable.ru);
                if(ru != null){
                    Constant.setBack(StartActivity.this,ru,R.drawable.lang_back_top_pressed);
                    ru.setPadding(5, 5, 5, 5);
                }
                break;
            }
            case English:{

                langButton.setImageResource(R.drawable.gb);
                if(en != null){
                    Constant.setBack(StartActivity.this,en,R.drawable.lang_back_pressed);
                    en.setPadding(5, 5, 5, 5);
                }
                break;
            }
            case Deutch:{
                langButton.setImageResource(R.drawable.de);
                if(de != null){
                    Constant.setBack(StartActivity.this,de,R.drawable.lang_back_pressed);
                    de.setPadding(5, 5, 5, 5);
                }
                break;
            }
            case Spain:{
                langButton.setImageResource(R.drawable.es);
                if(es != null){
                    Constant.setBack(StartActivity.this,es,R.drawable.lang_back_pressed);
                    es.setPadding(5, 5, 5, 5);
                }
                break;
            }
            case France:{
                langButton.setImageResource(R.drawable.fr);
                if(fr != null){
                    Constant.setBack(StartActivity.this,fr,R.drawable.lang_back_pressed);
                    fr.setPadding(5, 5, 5, 5);
                }
                break;
            }
            case Portugal:{
                langButton.setImageResource(R.drawable.pt);
                if(pt != null){
                    Constant.setBack(StartActivity.this,pt,R.drawable.lang_back_bottom_pressed);
                    pt.setPadding(5, 5, 5, 5);
                }
                break;
            }
        }
        Localize();
    }

    /**
     * Shows or hides the language list with a 300 ms slide. Showing starts one list height below
     * its place and moves up to rest; hiding moves down by one height. The visibility is set
     * before the animation starts.
     */
    public void PressOnLang(View view) {
        playSound(R.raw.button_click);

        LinearLayout lang = findViewById(R.id.language_linear);
        if(lang != null){
            if(lang.getVisibility() == View.INVISIBLE){
                lang.setVisibility(View.VISIBLE);
                TranslateAnimation slide = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,0f,TranslateAnimation.RELATIVE_TO_SELF,0f,TranslateAnimation.RELATIVE_TO_SELF,1f,TranslateAnimation.RELATIVE_TO_SELF,0);
                slide.setDuration(300);
                lang.startAnimation(slide);
            }
            else{
                lang.setVisibility(View.INVISIBLE);
                TranslateAnimation slide = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,0f,TranslateAnimation.RELATIVE_TO_SELF,0f,TranslateAnimation.RELATIVE_TO_SELF,0,TranslateAnimation.RELATIVE_TO_SELF,1f);
                slide.setDuration(300);
                lang.startAnimation(slide);
            }
        }
    }

    /**
     * Sets the play label to 30 * startDensity pixels as both its maximum and starting size; with
     * a scale of 3.31 that is about 99 px. The label's click is set here to StartLevelActivity.
     */
    private void Localize() {
        AutoResizeTextView start_playgame = findViewById(R.id.start_playgame);

        if(start_playgame != null){
            start_playgame.setMaxTextSize(30 * Constant.startDensity);
            start_playgame.sourceTextSize = 30 * Constant.startDensity;
            start_playgame.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * Constant.startDensity);
            start_playgame.setTextAutoSize(Constant.GetLocalization(StartActivity.this,"play"));
            start_playgame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StartLevelActivity(view);
                }
            });
        }

        // The VK button is shown only for Russian with a stored age of 16 or more, the same
        // threshold as AfterAgeEvent.
        if(Constant.GetLang(StartActivity.this) != Constant.Languages.Russian){
            HideVkButton();
        }
        else{
            // Russian with a stored age below 16, including 0 (not chosen), leaves the button's
            // visibility as it already was.
            if(Constant.GetSelectedAge(this) >= 16)
                ShowVkButton();
        }

        AutoResizeTextView moreInfoBtn = findViewById(R.id.advertMoreInfoBtn);
        if(moreInfoBtn != null){
            moreInfoBtn.setTextAutoSize(Constant.GetLocalization(this,"moreInfo"));
        }
    }

    /**
     * Closes the language list and, when a language button was pressed, picks the language from
     * its resource name. A name such as "lang_de" contains "_de" and selects Deutch. The checks
     * are separate ifs, so a name that matched several codes would end with the last one tested. A
     * null view only closes the list, with no animation and no language change.
     */
    public void ChangeLanguage(View view) {
        playSound(R.raw.button_click);
        final ImageButton langButton = findViewById(R.id.start_lang_button);
        langButton.setVisibility(View.VISIBLE);
        LinearLayout lang = findViewById(R.id.language_linear);
        lang.setVisibility(View.INVISIBLE);
        if(view == null) return;

        TranslateAnimation slide = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,0f,TranslateAnimation.RELATIVE_TO_SELF,0f,TranslateAnimation.RELATIVE_TO_SELF,0,TranslateAnimation.RELATIVE_TO_SELF,1f);
        slide.setDuration(300);
        lang.startAnimation(slide);

        String resourceName = this.getResources().getResourceEntryName(view.getId());

        if(resourceName.contains("_en")){
            Constant.SetLang(StartActivity.this, Constant.Languages.English);
        }
        if(resourceName.contains("_ru")){
            Constant.SetLang(StartActivity.this, Constant.Languages.Russian);
        }
        if(resourceName.contains("_fr")){
            Constant.SetLang(StartActivity.this, Constant.Languages.France);
        }
        if(resourceName.contains("_es")){
            Constant.SetLang(StartActivity.this, Constant.Languages.Spain);
        }
        if(resourceName.contains("_de")){
            Constant.SetLang(StartActivity.this, Constant.Languages.Deutch);
        }
        if(resourceName.contains("_pt")){
            Constant.SetLang(StartActivity.this, Constant.Languages.Portugal);
        }

        // Refreshes the flag, the button highlights and all localized texts for the new language.
        SetLangLocal();
    }

    /**
     * Ignored while leaving the screen; otherwise opens the group page in any app that can view
     * the URL.
     */
    public void GoToGroup(View view) {
        if(inProgress) return;
        playSound(R.raw.button_click);
        String url = "https://community.example/group";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * General info dialog that renders message as HTML with tappable links. Its button plays a
     * click and dismisses it; back and outside taps also close it because it keeps the default
     * cancelable state.
     */
    public void ShowInfoMessageLicense(String message) {

        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.info_dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        AutoResizeTextView InfoTextView = dialog.findViewById(R.id.InfoTextView);

        if(InfoTextView != null){
            InfoTextView.setClickable(true);
            InfoTextView.setMovementMethod(LinkMovementMethod.getInstance());
            InfoTextView.setTextAutoSize(Html.fromHtml(message));
        }

        ImageButton btn = dialog.findViewById(R.id.dialogButtonInfo);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSound(R.raw.button_click);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Toggles sound from the main screen. As in the settings dialog, the setting is saved first,
     * so the click sounds only when sound is turned on. The icon switches between the on and off
     * images.
     */
    public void SoundClick(View view) {
        boolean sound = !Constant.GetSounded(StartActivity.this);
        Constant.SetSoundPreference(StartActivity.this,sound);
        playSound(R.raw.button_click);
        ImageButton soundButton = findViewById(R.id.start_sounds);
        if (sound){
            soundButton.setImageResource(R.drawable.states_sound_on_btn);
        }
        else {
            soundButton.setImageResource(R.drawable.states_sound_off_btn);
        }
    }

    /**
     * Linear search of Constant.packages for an exact name match. It returns false when the list
     * is not loaded, and false for a null name because equals(null) is false.
     */
    private Boolean isAppInstalled(String packageName){
        if(Constant.packages == null) return false;

        int l = Constant.packages.size();
        for(int i = 0; i < l; i++){
            if(Constant.packages.get(i).equals(packageName)){
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing when the advert layout is missing or the advert id is "-1". Otherwise it loads
     * the image into the advert button with the progress drawable as the second argument, sets the
     * text, and shows the more-info label, which opens the advert link.
     */
    private void BuildAdvertLayout(final adverts AdvertFinal){
        LinearLayout advert = findViewById(R.id.start_advert_layout);
        if(advert == null) return;
        if(AdvertFinal.id.equals("-1")){
            return;
        }

        ImageButton AdvertImage = findViewById(R.id.advert_image);
        AdvertImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if(!AdvertFinal.id.equals("-1")){
            ImageLoader imageLoader = new ImageLoader(getApplicationContext());
            imageLoader.DisplayImage(AdvertFinal.image, R.drawable.progress, AdvertImage);
        }

        AutoResizeTextView AdvertText = findViewById(R.id.advert_text);
        AdvertText.setTextAutoSize(AdvertFinal.text);

        final AutoResizeTextView advertMoreInfoBtn = findViewById(R.id.advertMoreInfoBtn);
        if(advertMoreInfoBtn != null){
            advertMoreInfoBtn.setTextAutoSize(Constant.GetLocalization(this,"moreInfo"));
            advertMoreInfoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdvertClick(AdvertFinal.link);
                }
            });
            advertMoreInfoBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the link in any app that can view it. A missing handler is caught and ignored.
     */
    public void AdvertClick(String link){
        playSound(R.raw.button_click);
        Uri uri = Uri.parse(link);
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        try{
            startActivity(intent);
        }catch(ActivityNotFoundException ex){

        }
    }

    /**
     * Holder for the advert chosen by LoadAdvert, which fills text, image, link and id. It is a
     * non-static inner class, so every instance keeps a reference to the StartActivity that
     * created it.
     */
    public class adverts{
        public String text;
        public String image;
        public String link;
        public String id;
        public int lang;
        public String package_name;
        public int priority;
    }

    /**
     * Rate prompt. "Rate" and "never ask" both set isAsked to true. "Later" resets rate_count to
     * 0, so the prompt waits until the count reaches 10 again. Even with isAsked set, checkPrefer
     * allows the prompt once more after an app version change.
     */
    public void AskRate() {
        final Dialog dialog = new Dialog(this, R.style.cust_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ask_rate);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.dialog);
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        TextView rate_header = dialog.findViewById(R.id.rate_header);
        rate_header.setText(Constant.GetLocalization(StartActivity.this, "rate_text"));

        Button dialogButtonRate = dialog.findViewById(R.id.dialogButtonRate);
        dialogButtonRate.setText(Constant.GetLocalization(StartActivity.this, "rate"));
        dialogButtonRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSound(R.raw.button_click);
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(StartActivity.this);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("isAsked", true);
                editor.apply();
                dialog.dismiss();
                // First tries the Play Store app through the market scheme.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // Fallback to the web page when no app handles the market scheme. This second
                    // startActivity is not inside a try block.
                    Intent toMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(toMarket);
                }
            }
        });

        Button dialogButtonCancel = dialog.findViewById(R.id.dialogButtonCancelRate);
        dialogButtonCancel.setText(Constant.GetLocalization(StartActivity.this, "never_ask"));
        dialogButtonCancel.setOnClickListener(view -> {
            playSound(R.raw.button_click);
            dialog.cancel();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(StartActivity.this);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("isAsked", true);
            editor.apply();
        });

        Button dialogButtonLater = dialog.findViewById(R.id.dialogButtonLater);
        dialogButtonLater.setText(Constant.GetLocalization(StartActivity.this, "ask_later"));
        dialogButtonLater.setOnClickListener(view -> {
            playSound(R.raw.button_click);
            dialog.cancel();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(StartActivity.this);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("rate_count", 0);
            editor.apply();
        });

        dialog.show();

        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Returns true if the user was never asked or the installed version code differs from the
     * stored one, and stores the new code as a side effect. For example, stored 0 and installed 12
     * gives true and stores 12, so the next call gives false if isAsked is set. A missing package
     * record gives false.
     */
    private Boolean checkPrefer() {
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ex) {
        }
        if (pInfo == null) {
            return false;
        }
        int version = pInfo.versionCode;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean isAsked = pref.getBoolean("isAsked", false);
        int saved_c_version = pref.getInt("codeVersion", 0);
        boolean changedV = false;

        if (saved_c_version != version) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("codeVersion", version);
            editor.apply();
            changedV = true;
        }

        return !isAsked || changedV;
    }

    /**
     * Counts a network that is still connecting as online, so a later request can still fail.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Guarded by inProgress, so only the first tap finishes this screen and opens BuyActivity with
     * from_activity = 0.
     */
    public void StartBuyActivity(View view) {
        if(inProgress) return;
        playSound(R.raw.button_click);
        inProgress = true;
        this.finish();
        Intent intent = new Intent(this, BuyActivity.class);
        intent.putExtra("from_activity", 0);
        this.startActivity(intent);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    /**
     * Finishes this screen and opens LevelActivity with the shared slide transition. Later taps
     * are ignored because of inProgress.
     */
    public void StartLevelActivity(View view) {
        if(inProgress) return;
        playSound(R.raw.button_click);
        inProgress = true;
        this.finish();
        startActivity(new Intent(this, LevelActivity.class));
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    /**
     * Reads the sound setting on every call, so a change takes effect at once.
     */
    private void playSound(Integer soundId) {
        if (!Constant.GetSounded(this)) {
            return;
        }
        CustomSoundPool.playSound(soundId);
    }

    /**
     * Exit confirmation. "Yes" finishes the activity. "No" only dismisses, and dismiss() does not
     * call the cancel listener, so the screen stays. Cancelling with back or an outside tap runs
     * onCancel, which also finishes the activity.
     */
    public void AskExit() {
        if(inProgress) return;
        playSound(R.raw.button_click);
        final Dialog dialog = new Dialog(this, R.style.cust_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        TextView rate_header = dialog.findViewById(R.id.CustomTextView);
        rate_header.setText(Constant.GetLocalization(StartActivity.this, "exit_game"));

        Button dialogButtonRate = dialog.findViewById(R.id.dialogButtonCustom);
        dialogButtonRate.setText(Constant.GetLocalization(StartActivity.this, "yes"));
        dialogButtonRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSound(R.raw.button_click);
                dialog.dismiss();
                StartActivity.this.finish();
            }
        });

        Button dialogButtonCancel = dialog.findViewById(R.id.dialogButtonCancelCustom);
        dialogButtonCancel.setText(Constant.GetLocalization(StartActivity.this, "no"));
        dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSound(R.raw.button_click);
                dialog.dismiss();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                StartActivity.this.finish();
            }
        });

        dialog.show();

        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Does not call super, so the back key never closes the screen directly; it always goes
     * through the exit dialog, or does nothing while leaving.
     */
    public void onBackPressed() {
        if(inProgress) return;
        AskExit();
    }

    @Override
    protected void onDestroy() {
        // super runs first; cleanup errors are then caught so they cannot break destruction.
        super.onDestroy();
        try{
           ((App)getApplication()).unloadBackground(findViewById(R.id.start_head));
           Constant.onDestroy(this);
        }catch(Exception ex){

        }
    }

    /**
     * Sends the legacy launcher broadcast for a home screen shortcut, with the app name and
     * launcher icon and "duplicate" set to false. The broadcast gives no result back, and onCreate
     * marks ShortCutCreated whether or not a launcher acts on it.
     */
    private void addShortcut(){
        // Adds a home screen shortcut that launches InitActivity
        Intent shortcutIntent = new Intent(getApplicationContext(),
                InitActivity.class);

        // ACTION_MAIN makes the shortcut start the target the way a launcher would.
        shortcutIntent.setAction(Intent.ACTION_MAIN);

        Intent addIntent = new Intent();
        addIntent
                .putExtra("duplicate", false);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(
                        getApplicationContext(),
                        R.drawable.ic_launcher));

        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(addIntent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Checks for newly installed apps on every resume, including the first one after onCreate.
        super.onResume();

        checkNewInstalledApp();
    }

    /**
     * Reloads the installed package list and goes over all default preferences. A key containing
     * "com.garbevan" whose value is not the text "true", and whose package is now installed, is
     * set to true and counted. Each such key is therefore rewarded only once. One sound and one
     * toast mark a positive total of count * forInstall coins. Any exception skips the rest
     * without a message.
     */
    private void checkNewInstalledApp() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Constant.loadPackages(StartActivity.this);

                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(StartActivity.this);
                    SharedPreferences.Editor editor = pref.edit();
                    Map<String, ?> savedInstalledApp = pref.getAll();

                    Integer count = 0;

                    // Rewards coins for each tracked package that is now installed
                    for(Map.Entry<String, ?> entry : savedInstalledApp.entrySet()){
                        if(entry.getKey().contains("com.garbevan")){
                            Boolean curr = isAppInstalled(entry.getKey());
                            // The stored value is read through toString, so anything other than
                            // the text "true" counts as not yet rewarded.
                            if(!Boolean.valueOf(entry.getValue().toString()) && curr){
                                editor.putBoolean(entry.getKey(), true);
                                count++;
                                editor.apply();
                            }
                        }
                    }
                    if(count > 0){
                        Constant.AddCoinsCount(StartActivity.this, count * forInstall);
                        playSound(R.raw.coin);
                        Toast.makeText(StartActivity.this, Constant.GetLocalization(StartActivity.this, "for_install"), Toast.LENGTH_SHORT).show();
                    }
                }
                catch(Exception ex){

                }
            }
        });
    }

    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void GoToLeaders(View view) {
        if (inProgress) return;
        playSound(R.raw.button_click);
        // isRating is set on the service before the leaderboard is requested.
        playService.isRating = true;
        playService.showLeaderboard(this);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result is forwarded, whatever the request code; the service decides which ones it
        // handles.
        playService.activityResult(requestCode, resultCode, intent, this);
    }
}
