/*
 * Shows a pull-to-refresh list of friend items through MyFriendAdapter, filled from entries built
 * in code rather than loaded from anywhere. onViewCreated calls initData before init because the
 * adapter is constructed with the list, which must exist by then.
 */
package com.android.rufan.listen.fragment;

import android.os.Bundle;
import android.view.View;

import com.android.rufan.listen.R;
import com.android.rufan.listen.adapter.MyFriendAdapter;
import com.android.rufan.listen.bean.FriendFF;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_friend_fragment2)
public class FriendFragment2 extends BaseFragment {

    @ViewInject(R.id.friend_fragment2_list_view)
    private PullToRefreshListView friend_fragment2_list_view;

    /**
     * Created once in init with the activity and friendFFList; nothing in this fragment changes
     * the list afterwards.
     */
    private MyFriendAdapter myFriendAdapter;
    private List<FriendFF> friendFFList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        init();
    }

    /**
     * Eight FriendFF entries with identical arguments are added, so the list shows eight identical
     * rows.
     */
    private void initData() {
        friendFFList = new ArrayList<>();
        friendFFList.add(new FriendFF("http://pic.sc.chinaz.com/files/pic/pic9/201704/zzpic3030.jpg", "听说用户1", "出来浪啊～～～", 11, "2018－07-01 10:36", 1));
        friendFFList.add(new FriendFF("http://pic.sc.chinaz.com/files/pic/pic9/201704/zzpic3030.jpg", "听说用户1", "出来浪啊～～～", 11, "2018－07-01 10:36", 1));
        friendFFList.add(new FriendFF("http://pic.sc.chinaz.com/files/pic/pic9/201704/zzpic3030.jpg", "听说用户1", "出来浪啊～～～", 11, "2018－07-01 10:36", 1));
        friendFFList.add(new FriendFF("http://pic.sc.chinaz.com/files/pic/pic9/201704/zzpic3030.jpg", "听说用户1", "出来浪啊～～～", 11, "2018－07-01 10:36", 1));
        friendFFList.add(new FriendFF("http://pic.sc.chinaz.com/files/pic/pic9/201704/zzpic3030.jpg", "听说用户1", "出来浪啊～～～", 11, "2018－07-01 10:36", 1));
        friendFFList.add(new FriendFF("http://pic.sc.chinaz.com/files/pic/pic9/201704/zzpic3030.jpg", "听说用户1", "出来浪啊～～～", 11, "2018－07-01 10:36", 1));
        friendFFList.add(new FriendFF("http://pic.sc.chinaz.com/files/pic/pic9/201704/zzpic3030.jpg", "听说用户1", "出来浪啊～～～", 11, "2018－07-01 10:36", 1));
        friendFFList.add(new FriendFF("http://pic.sc.chinaz.com/files/pic/pic9/201704/zzpic3030.jpg", "听说用户1", "出来浪啊～～～", 11, "2018－07-01 10:36", 1));
    }

    private void init() {
        myFriendAdapter = new MyFriendAdapter(getActivity(), friendFFList);
        // The adapter is set on the PullToRefreshListView; this fragment sets no mode or refresh
        // listener on it.
        friend_fragment2_list_view.setAdapter(myFriendAdapter);
    }
}
