/*
 * Stores and reads the user's ad consent choice, and decides from the applied country code whether
 * a choice is needed at all. register opens ConsentToolActivity when a choice is needed and none
 * is stored. That screen calls setChoice, which writes the choice and its time together.
 * canRequestAds, hasConsent and getConsentText then read them back. All state lives in the default
 * shared preferences, so every instance sees the same choice.
 */
package app.consent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.core.AppUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.weldania.reversi.core.R;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The user's ad consent, kept in the default preferences. Consent is required for users of the
 * countries where the GDPR applies (the EU, the EEA, the UK and Switzerland); there the user agrees
 * or refuses in the consent tool and can change the choice from the privacy options.
 */
public class ConsentManager {
    /** "Y" agreed, "N" refused, empty while no choice was made. */
    private static final String CHOICE = "consent_choice";
    /**
     * Epoch milliseconds of the last choice, written in the same edit as the choice.
     */
    private static final String CHOICE_TIME = "consent_time";
    /**
     * Upper-case ISO country codes; isConsentRequired upper-cases the country before the lookup.
     */
    private static final Set<String> REGION = new HashSet<String>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
            "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO",
            "GB", "CH"));

    private final Context context;

    public ConsentManager(Context context) {
        this.context = context;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isConsentRequired() {
        String country = AppUtils.getAppliedCountryCode();
        // No country code, or one outside the set, means no choice is needed. A code such as "gb"
        // still matches GB after upper-casing.
        return country != null && REGION.contains(country.toUpperCase(Locale.ROOT));
    }

    /**
     * Once the user has chosen (either way), or where no consent is required, ads may be
     * requested; only an agreement allows personalised ones.
     */
    public boolean canRequestAds() {
        // For example, a user in FR with no stored choice gives false. After the user refuses, "N"
        // gives true here while hasConsent stays false.
        return !isConsentRequired() || getConsentString().length() > 0;
    }

    public boolean hasConsent() {
        return "Y".equals(getConsentString());
    }

    /**
     * The stored choice: "Y", "N" or empty.
     */
    public String getConsentString() {
        return prefs().getString(CHOICE, "");
    }

    /**
     * The choice in words, with the day it was made.
     */
    public String getConsentText() {
        String choice = getConsentString();
        if (choice.length() == 0) {
            return context.getString(R.string.consent_none);
        }
        // setChoice writes the choice and its time in one edit, so a stored choice always comes
        // with a time.
        String day = AppUtils.formatDate(new Date(prefs().getLong(CHOICE_TIME, 0)));
        return context.getString("Y".equals(choice) ? R.string.consent_agreed : R.string.consent_refused, day);
    }

    /**
     * Opens the consent tool on the given screen when consent is required and the user has not
     * chosen yet.
     */
    public void register(Activity activity) {
        // Once either answer is stored, this never opens the tool again. Leaving the tool without
        // answering stores nothing, so the tool opens again on the next call.
        if (isConsentRequired() && getConsentString().length() == 0) {
            openConsentTool(activity);
        }
    }

    public void openConsentTool(Activity activity) {
        activity.startActivity(new Intent(activity, ConsentToolActivity.class));
    }

    /**
     * True when the user has limited ad tracking on this device, so ads are not personalised and
     * there is nothing to choose. It reads the advertising id service, so it must run off the UI
     * thread; when that service cannot be reached it answers false.
     */
    public boolean isAdTrackingLimited(Context context) {
        // The lookup uses the context parameter, not the field.
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).isLimitAdTrackingEnabled();
        } catch (Exception e) {
            // Any failure, including the library's checked exceptions, is answered as if tracking
            // were not limited.
            return false;
        }
    }

    void setChoice(boolean agreed) {
        // Package-private, so only code in this package, such as the consent tool, can record a
        // choice. One edit writes both keys, so the choice and its time stay in step.
        prefs().edit().putString(CHOICE, agreed ? "Y" : "N").putLong(CHOICE_TIME, System.currentTimeMillis()).apply();
    }
}
