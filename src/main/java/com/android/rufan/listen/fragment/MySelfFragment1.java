package com.android.rufan.listen.fragment;

import com.android.rufan.listen.util.DatasUtil;

/**
 * "My works" tab of MySelfActivity: SingerInfoFragment1 for the logged-in account.
 */
public class MySelfFragment1 extends SingerInfoFragment1 {

    @Override
    protected String getSingerUserId() {
        return DatasUtil.getUserInfo(getActivity(), "account");
    }

    /**
     * The own nickname is kept nowhere on the device, so history rows of own works name no author.
     */
    @Override
    protected String getUserName() {
        return "";
    }

    @Override
    protected int isMe() {
        return 1;
    }
}
