package com.android.rufan.listen.fragment;

import com.android.rufan.listen.util.DatasUtil;

/**
 * "My info" tab of MySelfActivity: SingerInfoFragment2 for the logged-in account.
 */
public class MySelfFragment2 extends SingerInfoFragment2 {

    @Override
    protected String getSingerUserId() {
        return DatasUtil.getUserInfo(getActivity(), "account");
    }
}
