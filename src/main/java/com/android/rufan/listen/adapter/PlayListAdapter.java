/*
 * Lists PlayListInfo entries, each row showing a cover image, a track count with the 首 suffix, the
 * name, a description, a listen count and a share count. getView inflates item_play_list once per
 * row view, keeps its six views in a ViewHolder stored in the tag, and refills them from the list
 * on every call. The adapter keeps no selection and handles no taps.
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
import com.android.rufan.listen.bean.PlayListInfo;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class PlayListAdapter extends BaseAdapter {
    private Context context;
    private List<PlayListInfo> playListInfoList;
    private LayoutInflater inflater;

    public PlayListAdapter(Context context, List<PlayListInfo> playListInfoList) {
        this.context = context;
        this.playListInfoList = playListInfoList;
        // The inflater is fetched once here and reused for every row.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return playListInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as a boxed Integer, not the PlayListInfo.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // findViewById runs only for a newly inflated row; a recycled row brings its holder in the
        // tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated against the parent without attaching, so the layout's own params apply and
            // the list adds the row itself.
            convertView = inflater.inflate(R.layout.item_play_list, parent, false);
            viewHolder.item_play_list_img = (ImageView) convertView.findViewById(R.id.item_play_list_img);
            viewHolder.item_play_list_music_num_text = (TextView) convertView.findViewById(R.id.item_play_list_music_num_text);
            viewHolder.item_play_list_name_text = (TextView) convertView.findViewById(R.id.item_play_list_name_text);
            viewHolder.item_play_list_dec_text = (TextView) convertView.findViewById(R.id.item_play_list_dec_text);
            viewHolder.item_play_list_listen_num_text = (TextView) convertView.findViewById(R.id.item_play_list_listen_num_text);
            viewHolder.item_play_list_share_num_text = (TextView) convertView.findViewById(R.id.item_play_list_share_num_text);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PlayListInfo playListInfo = playListInfoList.get(position);
        // Options are rebuilt on every call: the logo shows while loading and on failure, with no
        // circular crop.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setLoadingDrawableId(R.mipmap.logo)
                .setFailureDrawableId(R.mipmap.logo)
                .build();
        x.image().bind(viewHolder.item_play_list_img, playListInfo.getImgUrl(), imageOptions);
        // Example: a music count of 5 shows as "5首".
        viewHolder.item_play_list_music_num_text.setText(playListInfo.getMusicNum() + "首");
        // Prefixing "" makes each value a String, so setText takes it as text and not as a string
        // resource id; a null name shows as "null".
        viewHolder.item_play_list_name_text.setText("" + playListInfo.getName());
        viewHolder.item_play_list_dec_text.setText(playListInfo.getDec());
        viewHolder.item_play_list_listen_num_text.setText("" + playListInfo.getListenNum());
        viewHolder.item_play_list_share_num_text.setText("" + playListInfo.getShareNum());

        return convertView;
    }

    private static class ViewHolder {
        private ImageView item_play_list_img;
        private TextView item_play_list_music_num_text;
        private TextView item_play_list_name_text;
        private TextView item_play_list_dec_text;
        private TextView item_play_list_listen_num_text;
        private TextView item_play_list_share_num_text;
    }
}
