/*
 * Hosts two child fragments in one frame under a two-tab header. On view creation it takes the
 * child FragmentManager, recovers any children already registered under their tags, and opens tab
 * 1. Each tab click marks its label selected, shows its underline and calls changeFrame.
 * changeFrame hides whichever children exist, then adds or shows the chosen one, all in one
 * committed transaction. The two child fields are the only state, and each is filled the first
 * time its tab needs it.
 */
package com.android.rufan.listen.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.android.rufan.listen.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_third)
public class ThirdFragment extends BaseFragment {

    @ViewInject(R.id.fragment_third_tab1_text)
    private TextView fragment_third_tab1_text;
    @ViewInject(R.id.fragment_third_tab1_line)
    private View fragment_third_tab1_line;
    @ViewInject(R.id.fragment_third_tab2_text)
    private TextView fragment_third_tab2_text;
    @ViewInject(R.id.fragment_third_tab2_line)
    private View fragment_third_tab2_line;

    /**
     * Set in onViewCreated before init runs, because changeFrame begins its transactions on it.
     */
    private FragmentManager fragmentManager;
    private ThirdFragment2 friendFragment1;
    private FriendFragment2 friendFragment2;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fragmentManager=getChildFragmentManager();
        // Children the manager kept across a recreation are taken back, so none is added twice.
        friendFragment1=(ThirdFragment2)fragmentManager.findFragmentByTag("ThirdFragment2");
        friendFragment2=(FriendFragment2)fragmentManager.findFragmentByTag("FriendFragment2");
        init();
    }

    private void init() {
        // Tab 1 is paired with index 1 (FriendFragment2) and tab 2 with index 0 (ThirdFragment2),
        // both here and in the click handlers.
        changeFrame(1);
        fragment_third_tab1_text.setSelected(true);
        fragment_third_tab2_text.setSelected(false);
        fragment_third_tab1_line.setVisibility(View.VISIBLE);
        fragment_third_tab2_line.setVisibility(View.INVISIBLE);
    }

    @Event(value = R.id.fragment_third_tab1_text, type = View.OnClickListener.class)
    private void tab1Click(View view) {
        fragment_third_tab1_text.setSelected(true);
        fragment_third_tab2_text.setSelected(false);
        fragment_third_tab1_line.setVisibility(View.VISIBLE);
        fragment_third_tab2_line.setVisibility(View.INVISIBLE);
        changeFrame(1);
    }
    @Event(value = R.id.fragment_third_tab2_text, type = View.OnClickListener.class)
    private void tab2Click(View view) {
        fragment_third_tab1_text.setSelected(false);
        fragment_third_tab2_text.setSelected(true);
        fragment_third_tab1_line.setVisibility(View.INVISIBLE);
        fragment_third_tab2_line.setVisibility(View.VISIBLE);
        changeFrame(0);
    }

    /**
     * Index 0 selects ThirdFragment2 and index 1 selects FriendFragment2; any other index only
     * hides both. A child is created and added under its tag the first time, then only shown
     * afterwards, so each child is added at most once and stays attached while hidden.
     */
    private  void changeFrame(int index){
        FragmentTransaction transaction=fragmentManager.beginTransaction();
        hideAllFrame(transaction);
        switch (index){
            case 0:
                if(friendFragment1==null){
                    friendFragment1=new ThirdFragment2();
                    transaction.add(R.id.fragment_third_frame,friendFragment1,"ThirdFragment2");
                }else{
                    transaction.show(friendFragment1);
                }
                break;
            case 1:
                if(friendFragment2==null){
                    friendFragment2=new FriendFragment2();
                    transaction.add(R.id.fragment_third_frame,friendFragment2,"FriendFragment2");
                }else{
                    transaction.show(friendFragment2);
                }
                break;
        }
        transaction.commit();
    }


    /**
     * Hiding the fragment that is about to be shown does no harm, because the show recorded after
     * it in the same transaction is applied later.
     */
    private  void hideAllFrame(FragmentTransaction transaction){
        if(friendFragment1!=null)
            transaction.hide(friendFragment1);
        if(friendFragment2!=null)
            transaction.hide(friendFragment2);
    }



}
