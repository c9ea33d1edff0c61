package com.garbevan.finddifanimal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.appodeal.ads.Appodeal;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The game's shared state: stored preferences (language, coins, sound, age and consent, progress),
 * localized texts, the info dialog and advertising.
 */
public class Constant {
    public static float startDensity = 1f;
    public static boolean isVideoInLevelViewed = false;
    public static boolean isHuawei = false;
    public static boolean isAppodeal = false;
    public static StartActivity.adverts Advert = null;
    public static List<String> packages = null;

    /** The order matters: DbAdapter.GetString reads column ordinal() + 2 of table local. */
    public enum Languages { Russian, English, Deutch, France, Spain, Portugal }

    /**
     * In the order of Languages, so code i means Languages.values()[i]; a new language needs an
     * entry in both.
     */
    private static final String[] LANGUAGE_CODES = {"ru", "en", "de", "fr", "es", "pt"};

    private static final String APPODEAL_KEY = "APPODEAL_APP_KEY";
    private static final String ADMOB_APP_ID = "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX";
    private static final String ADMOB_INTERSTITIAL_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private static final String ADMOB_REWARDED_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    static boolean isAdvertStarted = false;
    static InterstitialAd interstitialAd;
    static RewardedVideoAd rewardedVideoAd;
    private static Dialog infoDialog;

    private static SharedPreferences Prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    // Language and texts

    /** The stored language; with none stored, the device's when it is one of the six, else English. */
    public static Languages GetLang(Context context) {
        String stored = Prefs(context).getString("lang", null);
        // valueOf throws on a name that is no constant, so renaming a constant breaks a stored
        // choice.
        if (stored != null) return Languages.valueOf(stored);
        // A lowercase code, such as "de", which gives Deutch.
        String device = Locale.getDefault().getLanguage();
        for (int i = 0; i < LANGUAGE_CODES.length; i++) {
            if (LANGUAGE_CODES[i].equals(device)) return Languages.values()[i];
        }
        return Languages.English;
    }

    public static void SetLang(Context context, Languages language) {
        Prefs(context).edit().putString("lang", language.name()).apply();
    }

    /** The text of identity in the current language, from table local. */
    public static String GetLocalization(Context context, String identity) {
        // The database is opened and closed on every call.
        DbAdapter dbAdapter = new DbAdapter(context);
        dbAdapter.open();
        String text = dbAdapter.GetString(GetLang(context), identity);
        dbAdapter.close();
        return text;
    }

    // Coins, sound, age, consent, gift and progress

    public static int GetCoinsCount(Context context) {
        return Prefs(context).getInt("coins", 0);
    }

    public static void AddCoinsCount(Context context, int count) {
        // Read, then written back with no floor or upper bound, so a decrease larger than the
        // balance stores a negative count.
        Prefs(context).edit().putInt("coins", GetCoinsCount(context) + count).apply();
    }

    public static void DecreaseCoinsCount(Context context, int count) {
        // Negated, so a negative count adds coins.
        AddCoinsCount(context, -count);
    }

    public static boolean GetSounded(Context context) {
        return Prefs(context).getBoolean("sound", true);
    }

    public static void SetSoundPreference(Context context, boolean sound) {
        Prefs(context).edit().putBoolean("sound", sound).apply();
    }

    /** The age chosen in the age dialog; 0 while none is chosen. */
    public static int GetSelectedAge(Context context) {
        // 0 counts as under 13 in GetContentRating.
        return Prefs(context).getInt("selectedAge", 0);
    }

    public static void SetSelectedAge(Context context, int age) {
        Prefs(context).edit().putInt("selectedAge", age).apply();
    }

    public static boolean GetConsentAsked(Context context) {
        return Prefs(context).getBoolean("consentAsked", false);
    }

    private static boolean GetConsentAccept(Context context) {
        return Prefs(context).getBoolean("consentAccept", false);
    }

    /** Stores the consent to personalized ads and hands it to advertising, starting it if need be. */
    public static void SetConsentAccept(Activity activity, boolean accept) {
        // Both keys go in one edit, so consentAsked is never stored without consentAccept.
        Prefs(activity).edit().putBoolean("consentAsked", true).putBoolean("consentAccept", accept).apply();
        // Before the start, InitAdvert reads the consent just stored. AdMob needs no update
        // because BuildRequest reads the consent for every request.
        if (!isAdvertStarted) InitAdvert(activity);
        else if (isAppodeal) Appodeal.updateConsent(accept);
    }

    public static int GetGiftSize(Context context) {
        return Prefs(context).getInt("giftSize", 0);
    }

    public static void SetGiftSize(Context context, int size) {
        Prefs(context).edit().putInt("giftSize", size).apply();
    }

    /** How many levels were unlocked by play. */
    public static int GetLevel(Context context) {
        return Prefs(context).getInt("level", 0);
    }

    public static void AddLevel(Context context) {
        Prefs(context).edit().putInt("level", GetLevel(context) + 1).apply();
    }

    /**
     * Runs on every start and counts it for the rate prompt; true on the first start only, which
     * stores isFirstStart false.
     */
    public static boolean FirstStart(Context context) {
        SharedPreferences pref = Prefs(context);
        boolean first = pref.getBoolean("isFirstStart", true);
        // rate_count grows on every call, the first included.
        pref.edit().putInt("rate_count", pref.getInt("rate_count", 0) + 1)
                .putBoolean("isFirstStart", false).apply();
        return first;
    }

    /** True on the first visit to the shop only. */
    public static boolean FirstBuyShow(Context context) {
        SharedPreferences pref = Prefs(context);
        boolean first = pref.getBoolean("isFirstBuyShow", true);
        // Written only once, on the first call.
        if (first) pref.edit().putBoolean("isFirstBuyShow", false).apply();
        return first;
    }

    /** Whether the push topic was subscribed to before; from this call on it counts as subscribed. */
    public static boolean isSubscribed(Context context) {
        SharedPreferences pref = Prefs(context);
        boolean subscribed = pref.getBoolean("isSubscribed", false);
        // Written on the first call only; every later call returns true.
        if (!subscribed) pref.edit().putBoolean("isSubscribed", true).apply();
        return subscribed;
    }

    public static void SetPolicyStart(Context context) {
        Prefs(context).edit().putBoolean("policyAccepted", true).apply();
    }

    public static boolean isDisabledAdvert(Context context) {
        return Prefs(context).getBoolean("isDisabledAdvert", false);
    }

    public static void DisableAdvert(Context context) {
        Prefs(context).edit().putBoolean("isDisabledAdvert", true).apply();
    }

    /** Whether the network is there, which purchases need. */
    public static boolean isOk(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network still connecting counts as there.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /** Fills packages with the names of the installed packages. */
    public static void loadPackages(Context context) {
        List<String> names = new ArrayList<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) names.add(info.packageName);
        // packages stays null until this runs and is replaced as a whole.
        packages = names;
    }

    // UI

    public static void ShowInfoMessage(final Activity activity, String message) {
        final Dialog dialog = new Dialog(activity, R.style.cust_dialog_promo);
        // requestWindowFeature must come before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.info_dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            // Set only for the show() call and cleared right after it.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        AutoResizeTextView text = dialog.findViewById(R.id.InfoTextView);
        // A layout without the text view shows the dialog without a message.
        if (text != null) text.setTextAutoSize(message);
        ImageButton button = dialog.findViewById(R.id.dialogButtonInfo);
        button.setOnClickListener(v -> {
            if (GetSounded(activity)) CustomSoundPool.playSound(R.raw.button_click);
            dialog.dismiss();
        });
        dialog.setOwnerActivity(activity);
        // Only the last dialog is kept, so onDestroy dismisses only that one.
        infoDialog = dialog;
        dialog.show();
        if (window != null) window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /** Sets a drawable or a colour resource as the view's background. */
    public static void setBack(Context context, View view, int resId) {
        view.setBackgroundResource(resId);
    }

    /** Closes the info dialog of an activity that is going away, so that its window does not leak. */
    public static void onDestroy(Activity activity) {
        // Only a dialog owned by this activity is closed; another screen's dialog stays.
        if (infoDialog != null && infoDialog.getOwnerActivity() == activity) {
            infoDialog.dismiss();
            infoDialog = null;
        }
    }

    // Advertising

    /** Starts the advertising network, once, with the stored consent, and loads the ads. */
    public static void InitAdvert(Activity activity) {
        if (isAdvertStarted) return;
        // Set before the start, so a second call made meanwhile returns at once.
        isAdvertStarted = true;
        if (isAppodeal) {
            // Appodeal loads its own ads, so the AdMob loads below are skipped.
            Appodeal.initialize(activity, APPODEAL_KEY,
                    Appodeal.INTERSTITIAL | Appodeal.REWARDED_VIDEO | Appodeal.BANNER, GetConsentAccept(activity));
            return;
        }
        MobileAds.initialize(activity, ADMOB_APP_ID);
        LoadRewarded(activity);
        LoadAdvert(activity);
    }

    /** Loads the interstitial, unless one is loaded already. */
    public static void LoadAdvert(Activity activity) {
        if (isAppodeal) return;
        if (interstitialAd == null) {
            // Made with the application context, so the ad outlives the activity that asked for
            // it.
            interstitialAd = new InterstitialAd(activity.getApplicationContext());
            interstitialAd.setAdUnitId(ADMOB_INTERSTITIAL_ID);
        }
        // An ad that is loaded already is kept, not loaded again.
        if (!interstitialAd.isLoaded()) interstitialAd.loadAd(BuildRequest(activity));
    }

    /** Shows the interstitial, unless advertising is disabled. */
    public static void ShowAdvert(Activity activity) {
        if (isDisabledAdvert(activity)) return;
        if (isAppodeal) Appodeal.show(activity, Appodeal.INTERSTITIAL);
        else if (interstitialAd != null && interstitialAd.isLoaded()) interstitialAd.show();
    }

    public static void LoadRewarded(Activity activity) {
        if (isAppodeal) return;
        // The instance is fetched again with this activity on every call.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
        if (!rewardedVideoAd.isLoaded()) rewardedVideoAd.loadAd(ADMOB_REWARDED_ID, BuildRequest(activity));
    }

    public static boolean RewardedIsLoaded() {
        if (isAppodeal) return Appodeal.isLoaded(Appodeal.REWARDED_VIDEO);
        return rewardedVideoAd != null && rewardedVideoAd.isLoaded();
    }

    public static void ShowRewardedAdvert(Activity activity) {
        if (isAppodeal) Appodeal.show(activity, Appodeal.REWARDED_VIDEO);
        else if (RewardedIsLoaded()) rewardedVideoAd.show();
    }

    /** AdMob's max_ad_content_rating for the stored age. */
    public static String GetContentRating(Context context) {
        int age = GetSelectedAge(context);
        // 0 (no age chosen) to 12 gives G, 13 to 15 PG, 16 and 17 T, 18 and above MA.
        if (age < 13) return "G";
        if (age < 16) return "PG";
        if (age < 18) return "T";
        return "MA";
    }

    private static AdRequest BuildRequest(Context context) {
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", GetContentRating(context));
        // Without consent the ads are not personalized.
        if (!GetConsentAccept(context)) extras.putString("npa", "1");
        return new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
    }
}
