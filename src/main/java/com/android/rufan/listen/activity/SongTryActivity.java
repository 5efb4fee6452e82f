/*
 * Plays a locally stored mp3 on a loop, with a seek bar, elapsed and total time, and a rotating
 * cover. The song's id, name and cover url come from the SongBg in the intent when "is_history" is
 * true, and from DatasUtil otherwise. The id names the file under FileUtils' root and is sent as
 * musicId to the play-count and favorite requests. A Timer posts message 0 to handler every
 * second, and handler moves the seek bar and the elapsed text on the main thread; message 1 shows
 * a toast once a favorite is saved. Playback pauses in onStop, resumes in onRestart, and is
 * released with the timer in onDestroy.
 */
package com.android.rufan.listen.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.bean.SongBg;
import com.android.rufan.listen.http.ServicePort;
import com.android.rufan.listen.http.XUtilHttp;
import com.android.rufan.listen.util.DatasUtil;
import com.android.rufan.listen.util.FileUtils;
import com.android.rufan.listen.util.LogUtils;
import com.android.rufan.listen.util.StringUtil;
import com.android.rufan.listen.view.GlideCircleTransform;
import com.bumptech.glide.Glide;
import com.githang.statusbar.StatusBarCompat;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_song_try)
public class SongTryActivity extends BaseActivity {

	public String folder = FileUtils.getRootPath() + "/";
	private MediaPlayer mPlayer;
	@ViewInject(R.id.song_try_seek_progress)
	private SeekBar song_try_seek_progress;
	@ViewInject(R.id.song_try_title_text)
	private TextView song_try_title_text;
	@ViewInject(R.id.song_try_play_bt)
	private ImageView song_try_play_bt;
	@ViewInject(R.id.song_try_current_text)
	private TextView song_try_current_text;
	@ViewInject(R.id.song_try_total_text)
	private TextView song_try_total_text;

	@ViewInject(R.id.song_try_circle_img)
	private ImageView song_try_circle_img;
	@ViewInject(R.id.tmp_rel_15)
	private RelativeLayout tmp_rel_15;

	private Timer timer;

	/**
	 * Whether playback should be running; playClick, onStop and onRestart all read it.
	 */
	private boolean isPlay = false;
	private int totalTime = 0;
	/**
	 * Song id: the mp3 file name without its extension, and the musicId sent to the server.
	 */
	private String fileName;
	private String musicName = "";
	private String imgUrl;
	private boolean isHistory = false;
	private SongBg songBg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarCompat.setTranslucent(getWindow(), true);
		isHistory = getIntent().getBooleanExtra("is_history", false);
		if (isHistory) {
			// When the flag is true, this extra must carry a SongBg; the next line reads it
			// without a null check.
			songBg = (SongBg) getIntent().getSerializableExtra("history_sing_bg");
			totalTime = songBg.getTotalTime();
			fileName = songBg.getId();
			musicName = songBg.getName();
			imgUrl = songBg.getImgUrl();
		} else {
			totalTime = DatasUtil.getMusicTotalTime(this);
			fileName = DatasUtil.getMusicId(this);
			musicName = DatasUtil.getMusicName(this);
			imgUrl = DatasUtil.getMusicBgUrl(this);
		}
		LogUtils.showLogD("imgUrl2 === " + imgUrl);
		Glide.with(this).load(imgUrl).transform(new GlideCircleTransform(this)).into(song_try_circle_img);
		song_try_title_text.setText(musicName);
		// Sent before the file is opened, so the count request goes out even if opening fails.
		addPlayNum(fileName);
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPlayer = new MediaPlayer();
		try {
			// Example: id "12" opens <root>/12.mp3. prepare blocks until the file is ready, and an
			// IOException skips the rest of this block, so no timer starts and nothing plays.
			mPlayer.setDataSource(FileUtils.getRootPath() + "/" + fileName + ".mp3");
			mPlayer.prepare();
			mPlayer.setLooping(true);
			// The bar's range and its progress are both in the player's milliseconds, so seekTo
			// can take the bar's value directly.
			song_try_total_text.setText(StringUtil.formatTime(mPlayer.getDuration()));
			song_try_seek_progress.setMax(mPlayer.getDuration());

			// Replaced by the pause icon a few lines down, because playback starts at once.
			song_try_play_bt.setImageResource(R.mipmap.img_song_play_start);
			timer = new Timer();
			isPlay = true;
			song_try_play_bt.setImageResource(R.mipmap.img_song_play_pause);
			MyTask task = new MyTask();
			// The first tick fires at once, then one follows every 1000 ms.
			timer.schedule(task, 0, 1000);
			mPlayer.start();

			Animation circle_anim = AnimationUtils.loadAnimation(this, R.anim.anim_round_rotate);
			LinearInterpolator interpolator = new LinearInterpolator();
			circle_anim.setInterpolator(interpolator);
			if (circle_anim != null) {
				tmp_rel_15.startAnimation(circle_anim);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		song_try_seek_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks only when the finger lifts, not on every progress change.
				mPlayer.seekTo(seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
	}

	@Event(type = View.OnClickListener.class, value = { R.id.song_try_back_img })
	private void backClick(View v) {
		switch (v.getId()) {
		case R.id.song_try_back_img:
			finish();
			break;

		default:
			break;
		}
	}

	@Event(R.id.song_try_use_bt)
	private void useClick(View v) {
		Intent intent = new Intent(this, SingleSingActivity.class);
		intent.putExtra("is_from_try", true);
		startActivity(intent);
		finish();
	}

	@Event(R.id.song_try_fav_img)
	private void favClick(View v) {
		addMusic();
	}

	@Event(R.id.song_try_play_bt)
	private void playClick(View v) {
		// Toggles between pause and play; the icon shows the action the next tap will take.
		if (isPlay) {
			isPlay = false;
			mPlayer.pause();
			song_try_play_bt.setImageResource(R.mipmap.img_song_play_start);
		} else {
			isPlay = true;
			song_try_play_bt.setImageResource(R.mipmap.img_song_play_pause);
			mPlayer.start();
		}
	}

	class MyTask extends TimerTask {
		@Override
		public void run() {
			// Timer runs tasks on its own thread, so the task only posts a message and handler
			// touches the views.
			handler.sendEmptyMessage(0);
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Playback that onStop paused goes on where it stopped.
		if (isPlay) {
			mPlayer.start();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only paused here: the timer and the player are released in onDestroy, so the screen
		// plays again when it comes back.
		if (isPlay) {
			mPlayer.pause();
		}
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		// A tick the timer posted before it was cancelled must not read the released player.
		handler.removeMessages(0);
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
		}
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				song_try_seek_progress.setProgress(mPlayer.getCurrentPosition());
				song_try_current_text.setText(StringUtil.formatTime(mPlayer.getCurrentPosition()));
			} else if (msg.what == 1) {
				LogUtils.showCenterToast(SongTryActivity.this, "收藏成功");
			}
		};
	};

	/**
	 * 加入收藏
	 */
	private void addMusic() {
		// Posts the stored account as userId with the current song id. Only a JSON body whose code
		// is "0000" leads to the toast. An empty body, a body that is not JSON or one without a
		// code produces no message.
		String url = ServicePort.ADD_MUSIC;
		XUtilHttp api = new XUtilHttp();
		RequestParams params = api.getParam(this, url);
		params.addParameter("userId", DatasUtil.getUserInfo(this, "account"));
		params.addParameter("musicId", fileName);
		api.post(params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				String responce = result.toString();
				LogUtils.showLogD("----->加入收藏返回数据----->" + responce);
				if (!TextUtils.isEmpty(responce)) {
					try {
						JSONObject jsonObject = new JSONObject(responce);
						if (jsonObject.getString("code").equals("0000")) {
							handler.sendEmptyMessage(1);
						}
					} catch (JSONException e) {
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * 更新播放次数
	 */
	private void addPlayNum(String musicId) {
		// Same request pattern and success code as addMusic, but success is only logged.
		String url = ServicePort.UPDATE_PLAY_NUMBER;
		XUtilHttp api = new XUtilHttp();
		RequestParams params = api.getParam(this, url);
		params.addParameter("musicId", musicId);
		api.post(params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				String responce = result.toString();
				LogUtils.showLogD("----->更新播放次数返回数据----->" + responce);
				if (!TextUtils.isEmpty(responce)) {
					try {
						JSONObject jsonObject = new JSONObject(responce);
						if (jsonObject.getString("code").equals("0000")) {
							LogUtils.showLogD("播放次数更新成功");
						}
					} catch (JSONException e) {
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}
}
