/*
 * Binds battle songs to item_song3 rows that show the challenger's avatar and name, a tip
 * formatted around the music name, both sides of the battle as avatars, and a status line chosen
 * by battle status. The challenger's image is bound twice, once at the top and once as the first
 * battle side, while the accepting singer uses a second set of options with its own placeholder.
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
import com.android.rufan.listen.bean.BattleSong;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class SongAdapter3 extends BaseAdapter {
    private Context context;

    private List<BattleSong> songList;

    private LayoutInflater inflater;

    /**
     * Challenger avatars load as circles with img_tmp_head as the loading and failure image.
     */
    private ImageOptions imageOptions;
    /**
     * Accepting-side avatars are also circular but use img_icon_101 as the loading and failure
     * image, so the two sides look different until their images arrive.
     */
    private ImageOptions imageOptions2;

    public SongAdapter3(Context context, List<BattleSong> songList) {
        this.context = context;
        this.songList = songList;
        imageOptions = new ImageOptions.Builder()
                .setLoadingDrawableId(R.mipmap.img_tmp_head)
                .setFailureDrawableId(R.mipmap.img_tmp_head)
                .setCircular(true)
                .build();
        imageOptions2 = new ImageOptions.Builder()
                .setLoadingDrawableId(R.mipmap.img_icon_101)
                .setFailureDrawableId(R.mipmap.img_icon_101)
                .setCircular(true)
                .build();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return songList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the BattleSong; getItemId returns the same
        // number.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_song3, parent, false);
            holder.item_song3_img = (ImageView) convertView.findViewById(R.id.item_song3_img);
            holder.item_song3_name_text = (TextView) convertView.findViewById(R.id.item_song3_name_text);
            holder.item_song3_dec_text = (TextView) convertView.findViewById(R.id.item_song3_dec_text);
            holder.item_song3_battle1_img = (ImageView) convertView.findViewById(R.id.item_song3_battle1_img);
            holder.item_song3_battle2_img = (ImageView) convertView.findViewById(R.id.item_song3_battle2_img);
            holder.item_song3_battle_tip_text = (TextView) convertView.findViewById(R.id.item_song3_battle_tip_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BattleSong battleSong = songList.get(position);
        x.image().bind(holder.item_song3_img, battleSong.getBattleSingle().getImgUrl(), imageOptions);
        holder.item_song3_name_text.setText(battleSong.getBattleSingle().getName());

        // The tingshuo_battle_tip resource is used as a format string with the music name as its
        // only argument, so its placeholders must take exactly one string.
        String text = String.format(context.getResources().getString(R.string.tingshuo_battle_tip), battleSong.getMusicName());
        holder.item_song3_dec_text.setText(text);
        x.image().bind(holder.item_song3_battle1_img, battleSong.getBattleSingle().getImgUrl(), imageOptions);
        // The second battle image comes from getAcceptSinger, not from the challenger, and uses
        // imageOptions2.
        x.image().bind(holder.item_song3_battle2_img, battleSong.getAcceptSinger().getImgUrl(), imageOptions2);
        // Status 1 shows the waiting text, 3 the in-progress call to vote and 4 the tap-to-listen
        // hint; any other value, such as 2, leaves the text untouched, so a recycled row keeps the
        // status line of the row it showed before.
        if(battleSong.getBattleStatus()==1){
            holder.item_song3_battle_tip_text.setText("等待挑战ing...");
        }else if(battleSong.getBattleStatus()==3){
            holder.item_song3_battle_tip_text.setText("进行中，赶紧来投票！");
        }else if(battleSong.getBattleStatus()==4){
            holder.item_song3_battle_tip_text.setText("点击试听！");
        }

        return convertView;
    }

    private static class ViewHolder {
        private ImageView item_song3_img;
        private TextView item_song3_name_text;
        private TextView item_song3_dec_text;
        private ImageView item_song3_battle1_img;
        private ImageView item_song3_battle2_img;
        private TextView item_song3_battle_tip_text;
    }
}
