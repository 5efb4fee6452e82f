/*
 * getCount holds one extra position for the add cell until maxCount paths are chosen. getView
 * draws positions below the list size as photos loaded from their files and the last position as
 * the add icon. A delete badge removes its path and redraws through setClearImgShow, which hides
 * the badges once the list is empty. Callers change the public list directly and then call
 * notifyDataSetChanged themselves.
 */
package com.android.rufan.listen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of chosen photos (their file paths in imageItemData), each with a delete badge, and an
 * "add" cell at the end while fewer than maxCount are chosen.
 */
public class AddImgListAdapter extends BaseAdapter {

    /**
     * Public and changed by callers in place; each entry is a file path.
     */
    public List<String> imageItemData = new ArrayList<>();

    private Context context;
    private int maxCount;
    private boolean clearImgShow;

    public AddImgListAdapter(Context context, int maxCount) {
        this.context = context;
        this.maxCount = maxCount;
    }

    /**
     * Shows or hides the delete badges of the photos.
     */
    public void setClearImgShow(boolean clearImgShow) {
        this.clearImgShow = clearImgShow;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With maxCount 3, two paths give three cells (two photos and the add cell), and three
        // paths give three photos and no add cell.
        return imageItemData.size() < maxCount ? imageItemData.size() + 1 : imageItemData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the path; callers read imageItemData for the path.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_add_img, parent, false);
        }
        ImageView img = (ImageView) convertView.findViewById(R.id.item_add_img_pic);
        TextView del = (TextView) convertView.findViewById(R.id.item_add_img_del);
        if (position < imageItemData.size()) {
            // Loads the photo from its file path and crops it to fill the cell.
            Glide.with(context).load(new File(imageItemData.get(position))).centerCrop().into(img);
            del.setVisibility(clearImgShow ? View.VISIBLE : View.GONE);
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the one captured when this view was bound; removing it shifts
                    // later paths down by one, and the redraw below rebinds them.
                    imageItemData.remove(position);
                    // Badges stay on while photos remain and turn off after the last one goes;
                    // either way the grid redraws.
                    setClearImgShow(!imageItemData.isEmpty());
                }
            });
        } else {
            // Clears any Glide load left on a reused view from an earlier photo, so a late result
            // cannot cover the add icon.
            Glide.clear(img);
            img.setImageResource(R.drawable.ic_add_img);
            del.setVisibility(View.GONE);
        }
        return convertView;
    }
}
