/*
 * Stand-in for the sign-in service, which this build does not include: it signs in the profile
 * that the setting "social_profile" names, as the social back end knows it, and leaves the user
 * signed out when the setting names none.
 */
package in.bravebex.social.service;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import in.bravebex.social.data.SocialConstants;
import in.bravebex.social.data.Tools;
import in.bravebex.social.model.ProfileItem;

import org.json.JSONObject;

import java.io.IOException;

final class SignInStandIn {
    private SignInStandIn() {
    }

    /**
     * The signed-in profile, or null when signed out.
     */
    static ProfileItem signIn(Context context) throws IOException {
        String profileId = PreferenceManager.getDefaultSharedPreferences(context).getString(SocialConstants.KEY_PROFILE, "");
        if (TextUtils.isEmpty(profileId)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(Tools.executeQuery(SocialConstants.getApiUrl() + "/profiles/" + profileId, null, null).body);
            ProfileItem profile = new ProfileItem();
            profile.setUserId(json.getString("id"));
            profile.setDisplayName(json.optString("displayName"));
            return profile;
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }
}
