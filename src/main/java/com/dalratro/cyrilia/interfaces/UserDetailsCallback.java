package com.dalratro.cyrilia.interfaces;

import com.dalratro.cyrilia.models.UserDetails;

/**
 * Receives the parsed details from a user details request.
 */
public interface UserDetailsCallback {
    void onUserDetails(UserDetails details);
}
