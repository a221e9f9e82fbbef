/*
 * Decides whether the user holds the premium subscription and gates catalog downloads on it,
 * reading the last cached subscription-group result from GLVAboDataManager rather than querying
 * anew. Both isPremium and canDownloadObject end in getPremiumStatus, which maps that result to a
 * PremiumStatus and can be forced to INVALID by a debug preference. presentPremiumInformation
 * leads the user towards buying, either through the in-app store dialog or the browser.
 */
package com.belveria.pricing;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.fenvelin.abo.GLVAboUrls;
import com.fenvelin.libs.abo.GLVAboDataManager;
import com.fenvelin.libs.abo.GLVAboSubscriptiongroupResult;
import com.fenvelin.libs.abo.ui.screens.dialogs.StoreDialogFragment;
import com.fenvelin.libs.app.App;
import com.fenvelin.libs.auth.GLVSityAccountDataManager;
import com.fenvelin.libs.util.android.CompileInfo;
import com.fenvelin.libs.util.android.GLog;
import com.fenvelin.libs.util.android.IntentUtils;
import com.belveria.BuildConfig;
import com.belveria.data.CatalogObject;
import com.belveria.data.UserAuth;

import java.util.Date;

public class PremiumChecker
{
    private static PremiumChecker SINGLETON_INSTANCE = null;
    public static final int DIALOG_STORE = -477;

    public static PremiumChecker instance()
    {
        if(SINGLETON_INSTANCE == null)
            SINGLETON_INSTANCE = new PremiumChecker();
        return SINGLETON_INSTANCE;
    }

    public boolean isPremium()
    {
        // UNKNOWN counts as not premium, so a pending re-check blocks premium features until it
        // completes.
        return getPremiumStatus() == PremiumStatus.VALID;
    }

    /**
     * Checks run in order and the first match wins. Without an account the answer is false, even
     * for free objects. The user's own object, an object with no author, or a free-access object
     * gives true. Otherwise the premium status decides, so a signed-in free user gets true for a
     * free-access object but false for another author's paid one.
     */
    public boolean canDownloadObject(CatalogObject onlineObject)
    {
        if(!GLVSityAccountDataManager.instance().hasAccount())
            return false;

        if(onlineObject.getAuthor() != null && UserAuth.authenticatedUser() != null && onlineObject.getAuthor().getID() == UserAuth.authenticatedUser().getID())
            return true;

        if(onlineObject.getAuthor() == null)
            return true;

        if(onlineObject.isOnFreeAccess())
            return true;
        if(isPremium())
            return true;

        return false;
    }

    public PremiumStatus getPremiumStatus()
    {
        GLVAboSubscriptiongroupResult result = GLVAboDataManager.instance().getLastSubscriptiongroupResult("sitytrail_premium");
        // A missing result returns before the forced-freemium preference is read, so that override
        // never turns this UNKNOWN into INVALID.
        if(result == null)
        {
            GLog.i("PremiumChecker", "Premium status UNKNOWN - result is null");
            return PremiumStatus.UNKNOWN;
        }

        // INVALID is kept when there is no activation or its end date is not after now; an
        // activation that ended yesterday yields INVALID.
        PremiumStatus status = PremiumStatus.INVALID;
        if(result.getActivation() != null)
        {
            if(result.getActivation().getEndDate().after(new Date()))
            {
                // An unexpired activation still reads as UNKNOWN while the result asks for a new
                // check; only an unexpired, fresh result is VALID.
                if(result.isNeedsNewCheck())
                {
                    status = PremiumStatus.UNKNOWN;
                    GLog.i("PremiumChecker", "Premium status UNKNOWN - new check is needed");
                }
                else
                {
                    status = PremiumStatus.VALID;
                    GLog.i("PremiumChecker", "Premium status VALID");
                }
            }
        }
        if(status == PremiumStatus.INVALID)
        {
            GLog.i("PremiumChecker", "Premium status INVALID");
        }

        // The debug preference replaces any VALID or UNKNOWN status computed above.
        if(App.getPreferences().getBoolean("app.debug.forcedFreemium", false))
        {
            GLog.i("PremiumChecker", "Premium status INVALID - FREEMIUM FORCED");
            return PremiumStatus.INVALID;
        }
        else
        {
            GLog.i("PremiumChecker", "Returning Premium status : " + status);
            return status;
        }
    }

    public void presentPremiumInformation(Context context)
    {
        boolean useStore = true;
        if(!CompileInfo.instance().isDebug())
        {
            useStore = !App.getPreferences().getBoolean("app.devMode.enabled", false);
        }
        // The store dialog is used only when the build flag PUBLISH_GOOGLE is 1; any other value
        // opens the premium web page instead.
        useStore = BuildConfig.PUBLISH_GOOGLE == 1;

        if(useStore)
        {
            StoreDialogFragment dialog = StoreDialogFragment.newInstanceWithUrl(DIALOG_STORE, GLVAboUrls.getMobileURLForCategoryAndTag("SITYTRAILPREMIUM", "premium"), "sitytrail_premium");
            dialog.show((FragmentActivity) context);
        }
        else
        {
            IntentUtils.sendBrowserIntent(context, "https://beta.hikeportal.example/fr/premium/");
        }
    }
}
