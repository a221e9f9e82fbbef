/*
 * Stand-in for Google Fit's sign-in options (play-services-fitness, see Fitness): the data types
 * and the access asked for, as a sign-in extension whose scopes are one per data type and access.
 */
package com.google.android.gms.fitness;

import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;

/**
 * Each added data type becomes one scope string "fitness.<type name>.read" or ".write", kept once
 * even when added twice; in the real library, scopes are googleapis.com URLs per data category,
 * not per data type.
 */
public final class FitnessOptions implements GoogleSignInOptionsExtension {

    public static final int ACCESS_READ = 0;
    public static final int ACCESS_WRITE = 1;

    private final ArrayList<String> mScopes;

    private FitnessOptions(ArrayList<String> scopes) {
        mScopes = scopes;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public int getExtensionType() {
        return GoogleSignInOptionsExtension.FITNESS;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("scopes", mScopes);
        return bundle;
    }

    @Override
    public List<Scope> getImpliedScopes() {
        List<Scope> scopes = new ArrayList<>();
        for (String scope : mScopes) {
            scopes.add(new Scope(scope));
        }
        return scopes;
    }

    public static final class Builder {
        private final ArrayList<String> mScopes = new ArrayList<>();

        public Builder addDataType(DataType dataType, int access) {
            String scope = "fitness." + dataType.getName() + (access == ACCESS_WRITE ? ".write" : ".read");
            if (!mScopes.contains(scope)) {
                mScopes.add(scope);
            }
            return this;
        }

        public FitnessOptions build() {
            return new FitnessOptions(mScopes);
        }
    }
}
