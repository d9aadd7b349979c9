// Stand-in for com.google.firebase.auth.AdditionalUserInfo (Firebase Auth is not served here): the
// profile the provider gave at sign-in (email, name, ...).
package com.google.firebase.auth;

import java.util.Map;

public class AdditionalUserInfo {
    private final Map<String, Object> profile;

    AdditionalUserInfo(Map<String, Object> profile) {
        this.profile = profile;
    }

    public Map<String, Object> getProfile() {
        return profile;
    }
}
