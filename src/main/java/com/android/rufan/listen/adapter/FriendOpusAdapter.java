/*
 * Fills each row of a list of friends' works from a BattleSong, always showing the challenger's
 * avatar, name and a formatted description line. Depending on the opus type, a row then shows one
 * of two panels: a song panel with the music name and four counters, or a battle panel with two
 * circular avatars and a status tip. Images load through xUtils x.image() with one of two circular
 * ImageOptions that differ only in their placeholder drawable. Rows are recycled through a
 * ViewHolder stored in the view tag, so a row keeps any value that a bind does not set again.
 */
package com.android.rufan.listen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.bean.BattleSong;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class FriendOpusAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<BattleSong> battleSongList;
    /**
     * Circular options for the challenger's avatar, showing img_tmp_head while loading and on
     * failure.
     */
    private ImageOptions imageOptions = new ImageOptions.Builder()
            .setLoadingDrawableId(R.mipmap.img_tmp_head)
            .setFailureDrawableId(R.mipmap.img_tmp_head)
            .setCircular(true).build();

    /**
     * The same circular options for the accepting singer's avatar, but with img_icon_101 as the
     * loading and failure image.
     */
    private ImageOptions imageOptions2 = new ImageOptions.Builder()
            .setLoadingDrawableId(R.mipmap.img_icon_101)
            .setFailureDrawableId(R.mipmap.img_icon_101)
            .setCircular(true).build();

    public FriendOpusAdapter(Context context, List<BattleSong> battleSongList) {
        this.context = context;
        this.battleSongList = battleSongList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // One row per BattleSong; an empty list gives no rows.
        return battleSongList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the BattleSong.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Looks up all thirteen child views once, when a row is first inflated; later binds reuse
        // them from the holder in the tag.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_friend_opus, parent, false);

            holder.item_friend_opus_img = (ImageView) convertView.findViewById(R.id.item_friend_opus_img);
            holder.item_friend_opus_name_text = (TextView) convertView.findViewById(R.id.item_friend_opus_name_text);
            holder.item_friend_opus_dec_text = (TextView) convertView.findViewById(R.id.item_friend_opus_dec_text);

            holder.item_friend_opus_is_song = (RelativeLayout) convertView.findViewById(R.id.item_friend_opus_is_song);
            holder.item_friend_opus_song_name = (TextView) convertView.findViewById(R.id.item_friend_opus_song_name);
            holder.item_friend_opus_num_text1 = (TextView) convertView.findViewById(R.id.item_friend_opus_num_text1);
            holder.item_friend_opus_num_text2 = (TextView) convertView.findViewById(R.id.item_friend_opus_num_text2);
            holder.item_friend_opus_num_text3 = (TextView) convertView.findViewById(R.id.item_friend_opus_num_text3);
            holder.item_friend_opus_num_text4 = (TextView) convertView.findViewById(R.id.item_friend_opus_num_text4);

            holder.item_friend_opus_is_battle = (RelativeLayout) convertView.findViewById(R.id.item_friend_opus_is_battle);
            holder.item_friend_opus_battle1_img = (ImageView) convertView.findViewById(R.id.item_friend_opus_battle1_img);
            holder.item_friend_opus_battle2_img = (ImageView) convertView.findViewById(R.id.item_friend_opus_battle2_img);
            holder.item_friend_opus_battle_tip_text = (TextView) convertView.findViewById(R.id.item_friend_opus_battle_tip_text);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BattleSong battleSong = battleSongList.get(position);

        // The top avatar and name always come from getBattleSingle, so each BattleSong must carry
        // one.
        x.image().bind(holder.item_friend_opus_img, battleSong.getBattleSingle().getImgUrl(), imageOptions);
        holder.item_friend_opus_name_text.setText(battleSong.getBattleSingle().getName());

        // Uses the tingshuo_battle_tip string resource as a format pattern and fills it with the
        // music name.
        String content = String.format(context.getResources().getString(R.string.tingshuo_battle_tip), battleSong.getMusicName());
        holder.item_friend_opus_dec_text.setText(content);

        // Opus types 1 and 2 show the song panel; any other type value, 0 included, shows the
        // battle panel.
        if (battleSong.getOpusType() == 1 || battleSong.getOpusType() == 2) {
            // INVISIBLE rather than GONE keeps the hidden panel's space in the layout while only
            // the other one is drawn.
            holder.item_friend_opus_is_song.setVisibility(View.VISIBLE);
            holder.item_friend_opus_is_battle.setVisibility(View.INVISIBLE);

            holder.item_friend_opus_song_name.setText(battleSong.getMusicName());
            holder.item_friend_opus_num_text1.setText(battleSong.getListenNum());
            holder.item_friend_opus_num_text2.setText(battleSong.getGiftNum());
            holder.item_friend_opus_num_text3.setText(battleSong.getRelayNum());
            holder.item_friend_opus_num_text4.setText(battleSong.getCommentNum());

        } else {
            holder.item_friend_opus_is_song.setVisibility(View.INVISIBLE);
            holder.item_friend_opus_is_battle.setVisibility(View.VISIBLE);

            // The battle panel reuses the challenger's image with the first options and shows the
            // accepting singer with the second, so getAcceptSinger must be non-null for battle
            // rows.
            x.image().bind(holder.item_friend_opus_battle1_img, battleSong.getBattleSingle().getImgUrl(), imageOptions);
            x.image().bind(holder.item_friend_opus_battle2_img, battleSong.getAcceptSinger().getImgUrl(), imageOptions2);

            // Statuses 1 and 3 set a tip message, while statuses 2, 4 and 5 set the tip to an
            // empty string.
            if(battleSong.getBattleStatus()==1){//1:等待挑战
                holder.item_friend_opus_battle_tip_text.setText("等待挑战ing...");
            }else if(battleSong.getBattleStatus()==2){
                holder.item_friend_opus_battle_tip_text.setText("");
            }

            if(battleSong.getBattleStatus()==3){//3、进行中
                holder.item_friend_opus_battle_tip_text.setText("进行中，赶紧来投票！");
            }

            if(battleSong.getBattleStatus()==4){
                holder.item_friend_opus_battle_tip_text.setText("");
            }

            if(battleSong.getBattleStatus()==5){
                holder.item_friend_opus_battle_tip_text.setText("");
            }

        }

        return convertView;
    }

    /**
     * Holds the shared header views plus the views of both panels, so one holder serves either
     * opus type.
     */
    private static class ViewHolder {
        private ImageView item_friend_opus_img;
        private TextView item_friend_opus_name_text;
        private TextView item_friend_opus_dec_text;

        private RelativeLayout item_friend_opus_is_song;
        private TextView item_friend_opus_song_name;
        private TextView item_friend_opus_num_text1;
        private TextView item_friend_opus_num_text2;
        private TextView item_friend_opus_num_text3;
        private TextView item_friend_opus_num_text4;

        private RelativeLayout item_friend_opus_is_battle;
        private ImageView item_friend_opus_battle1_img;
        private ImageView item_friend_opus_battle2_img;
        private TextView item_friend_opus_battle_tip_text;
    }
}
