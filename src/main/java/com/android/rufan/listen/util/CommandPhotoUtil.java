/*
 * Connects a photo grid, a bottom popup and a PhotoSystemOrShoot. A tap on the grid's add cell
 * opens the popup, whose choices start the camera or the picture picker and then close it. The
 * photo's path comes back later through showGridPhoto, which grows the adapter's list.
 */
package com.android.rufan.listen.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import com.android.rufan.listen.adapter.AddImgListAdapter;
import com.android.rufan.listen.view.MyGridView;
import com.android.rufan.listen.view.PopHeaderSetting;

/**
 * Runs a grid of chosen photos: its "add" cell offers the camera or the phone's pictures, and each
 * photo that comes back is shown in the grid.
 */
public class CommandPhotoUtil {

    private final Activity activity;
    private final MyGridView gridView;
    private final AddImgListAdapter adapter;
    private final PhotoSystemOrShoot photo;

    public CommandPhotoUtil(Activity activity, MyGridView gridView, AddImgListAdapter adapter, PhotoSystemOrShoot photo) {
        this.activity = activity;
        this.gridView = gridView;
        this.adapter = adapter;
        this.photo = photo;
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the index one past the last photo opens the chooser, for example 3 when
                // three photos are held; taps on photos do nothing here.
                if (position == CommandPhotoUtil.this.adapter.imageItemData.size()) {
                    choose();
                }
            }
        });
    }

    private void choose() {
        // A new popup is built and wired on each tap.
        final PopHeaderSetting pop = new PopHeaderSetting(activity);
        pop.setOnHeaderSetClickListener(new PopHeaderSetting.OnHeaderSetClickListener() {
            @Override
            public void takePhotoClick() {
                photo.shoot();
                pop.dismiss();
            }

            @Override
            public void fromSDClick() {
                photo.system();
                pop.dismiss();
            }

            @Override
            public void cancleClick() {
                pop.dismiss();
            }
        });
        pop.showAtLocation(gridView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Adds a photo that came back to the grid.
     */
    public void showGridPhoto(String path) {
        // After this, the index that opens the chooser moves up by one, for example from 3 to 4.
        adapter.imageItemData.add(path);
        adapter.setClearImgShow(true);
    }
}
