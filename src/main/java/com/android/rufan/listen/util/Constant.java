/*
 * Holds fixed values for an authorization request: an app key, a redirect address and a
 * comma-joined list of requested permission scopes.
 */
package com.android.rufan.listen.util;

public interface Constant {
    public static final String APP_KEY="YOUR_APP_KEY";
    public static final String REDIRECT_URL="http://www.sina.com";
    public static final String SCOPE=
            "email,direct_messages_read,direct_messages_write,"+
                    "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"+
                    "follow_app_official_microblog,invitation_write";
}
