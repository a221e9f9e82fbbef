package com.belveria.data.managers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belveria.data.User;
import com.belveria.data.UserAuth;
import com.belveria.data.db.DatabaseHelper;
import com.fenvelin.belveria.apiclient.GLBelveriaApiClient;
import com.fenvelin.belveria.entities.Communities;
import com.fenvelin.belveria.entities.CommunitiesUsers;
import com.fenvelin.belveria.entities.STUsers;
import com.fenvelin.libs.auth.GLVSityAccountDataManager;
import com.fenvelin.libs.util.android.GLog;

import java.util.ArrayList;

/**
 * Keeps the app's signed-in user (UserAuth) and the communities the user may publish in (the data
 * database) with the SSO account: loaded from the platform when the account is added, cleared when
 * it is gone.
 */
public class SignedInUserLoader implements OnAccountsUpdateListener {

    private static final String TAG = "SignedInUserLoader";

    /** Follows the accounts from now on (the app's start calls it). */
    public static void follow(Context context) {
        AccountManager.get(context).addOnAccountsUpdatedListener(new SignedInUserLoader(), null, true);
    }

    @Override
    public void onAccountsUpdated(Account[] accounts) {
        if (GLVSityAccountDataManager.instance().hasAccount()) {
            // after the sign-in screen has also stored the account's token (it adds the account
            // first), as Android tells the accounts' changes later on the main thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            load();
                        }
                    }).start();
                }
            });
        } else if (UserAuth.authenticatedUser() != null) {
            UserAuth.setAuthenticatedUser(null);
            try {
                DatabaseHelper.getDataDatabase().setUserPublishingRights(new ArrayList<Communities>());
            } catch (Exception e) {
                GLog.e(TAG, "could not clear the publishing rights", e);
            }
        }
    }

    private static void load() {
        try {
            GLBelveriaApiClient client = AppDataManager.instance().apiClient();
            STUsers user = client.getMyDetails().getUser();
            ArrayList<Communities> rights = new ArrayList<>();
            for (Object result : client.getMyCommunities(null, null, null).getResults()) {
                CommunitiesUsers membership = (CommunitiesUsers) result;
                if (!Boolean.TRUE.equals(membership.getCanPublish())) continue;
                rights.add(membership.getCommunity() != null ? membership.getCommunity() : client.getCommunityDetails(membership.getIdCommunity()));
            }
            DatabaseHelper.getDataDatabase().setUserPublishingRights(rights);
            UserAuth.setAuthenticatedUser(new User(user.getIdUser() != null ? user.getIdUser() : user.getId(), user.getPublishName()));
        } catch (Exception e) {
            GLog.e(TAG, "could not load the signed-in user", e);
        }
    }
}
