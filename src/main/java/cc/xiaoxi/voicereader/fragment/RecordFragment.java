/*
 * Records and plays back one voice clip per page of the custom book, walking the items list that
 * the host's book holds. onCreate takes that list and the start page; onCreateView shows the
 * page's picture and title. The start button toggles between doRecord and stopping, which keeps
 * <bookid>/audio1/<page>.3gp and sets that item's voicePath; the play button toggles a MediaPlayer
 * on the same file. isRecording and isPause hold the recorder and player state, and next page and
 * done refuse to run while recording. onDestroy stops both.
 */
package cc.xiaoxi.voicereader.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.xiaoxi.voicereader.R;
import cc.xiaoxi.voicereader.bean.CustomBook;
import cc.xiaoxi.voicereader.constant.Constant;
import cc.xiaoxi.voicereader.view.CustomBookDetailActivity2;

import java.io.File;
import java.util.ArrayList;

public class RecordFragment extends Fragment implements View.OnClickListener {

	private TextView tv_recording;
	private TextView tv_record_pic_page;
	private Button bt_record_play;
	private Button bt_record_start;
	private Button bt_record_next;
	private Button bt_record_pic_allok;
	private ImageView iv_record_pic_result;
	private CustomBookDetailActivity2 ui;
	private MediaRecorder mediaRecorder;
	private MediaPlayer mediaPlayer;
	/**
	 * Index into items and also the audio file name; 0 is the cover.
	 */
	private int pagenum = 0;
	/**
	 * True only while a paused player can be resumed; cleared on resume and whenever playback is
	 * stopped.
	 */
	private boolean isPause = false;
	public static final String AUDIO_DIR_NAME = "audio1";
	private ArrayList<CustomBook.Item> items;
	/**
	 * True from a successful start until the stop; mediaRecorder is not nulled after a stop, so
	 * this flag rather than the null check tells whether recording is running.
	 */
	private boolean isRecording = false;
	private String bookid;
	private boolean isFromEdit;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ui = (CustomBookDetailActivity2) getActivity();
		bookid = ui.getBookid();
		// Taken from the book as is; the picture and title lookups index into it with pagenum.
		items = ui.getCustomBook().items;
		Bundle bundle = getArguments();
		if (bundle != null) {
			pagenum = bundle.getInt("position", 0);
			isFromEdit = bundle.getBoolean("isFromEdit",false);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = View.inflate(getActivity(), R.layout.fragment_record, null);
		iv_record_pic_result = (ImageView) v.findViewById(R.id.iv_record_pic_result);
		bt_record_play = (Button) v.findViewById(R.id.bt_record_play);
		bt_record_start = (Button) v.findViewById(R.id.bt_record_start);
		bt_record_next = (Button) v.findViewById(R.id.bt_record_next);
		bt_record_pic_allok = (Button) v.findViewById(R.id.bt_record_pic_allok);
		tv_recording = (TextView) v.findViewById(R.id.tv_recording);
		tv_record_pic_page = (TextView) v.findViewById(R.id.tv_record_pic_page);
		Bitmap b = getBitmapByPosition(pagenum);
		if (b != null) {
			iv_record_pic_result.setImageBitmap(b);
		}
		tv_record_pic_page.setText(getTitleByPosition(pagenum));
		// The next button is hidden on the last page, e.g. page 2 of 3 items.
		if (pagenum==items.size()-1){
			bt_record_next.setVisibility(View.GONE);
		}
		if (isFromEdit){
			bt_record_next.setVisibility(View.GONE);
			bt_record_pic_allok.setText("完成");
			String voicePath = items.get(pagenum).voicePath;
			// In edit mode an existing recording changes the start label.
			if (!TextUtils.isEmpty(voicePath)&&new File(items.get(pagenum).voicePath).exists()){
				bt_record_start.setText("重新录音");
			}
		}
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bt_record_pic_allok.setOnClickListener(this);
		bt_record_next.setOnClickListener(this);
		bt_record_play.setOnClickListener(this);
		bt_record_start.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_record_pic_allok:
			// 录音完成 跳转
			if (mediaRecorder != null && isRecording) {
				Toast.makeText(getActivity(), "请结束录音", Toast.LENGTH_SHORT).show();
				return;
			}
			ui.getCustomBook().items = items;
			Log.i("xqq","items.se=="+items.size());
			for(CustomBook.Item ci : ui.getCustomBook().items){
				Log.i("xqq","CII=="+ci.voicePath +"\n"+ ci.coverPath);
			}
			ui.replaceMyFragment(new ResultFragment(),"result");
			break;
		case R.id.bt_record_play:
			playMyAudio(pagenum);
			break;
		case R.id.bt_record_start:
			startRecord(pagenum);
			break;
		case R.id.bt_record_next:
			//录音完成 下一页
			if (mediaRecorder != null && isRecording) {
				Toast.makeText(getActivity(), "请结束录音", Toast.LENGTH_SHORT).show();
				return;
			}
			// Playback stops before the page changes, and isPause is cleared so the next play
			// builds a player for the new page's file.
			if(mediaPlayer != null){
				mediaPlayer.stop();
				isPause = false;
				bt_record_play.setText("播放");
			}

			// Advancing past the end steps back, e.g. 3 items: 2 goes to 3, returns to 2 and
			// nothing changes.
			pagenum++;
			if(pagenum>=items.size()){
				pagenum--;
				return;
			}
			if (pagenum==items.size()-1){
				bt_record_next.setVisibility(View.GONE);
			}
			Bitmap b = getBitmapByPosition(pagenum);
			tv_record_pic_page.setText(getTitleByPosition(pagenum));
			// The label is reset even if the new page already has a recording.
			bt_record_start.setText("开始录音");
			if (b != null) {
				iv_record_pic_result.setImageBitmap(b);
			}
			break;
		}
	}

	/**
	 * One button toggles play, pause and resume. A fresh player, replacing the last one, is built
	 * only when nothing is paused. It does nothing when this page has no recording file.
	 */
	private void playMyAudio(int pagenum) {
		// After playback completes, isPlaying and isPause are both false, so the next tap builds a
		// new player and plays from the start.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			isPause = true;
			bt_record_play.setText("播放");
		} else {
			if (mediaPlayer != null && isPause) {
				mediaPlayer.start();
				isPause = false;
				bt_record_play.setText("暂停");
			} else {
				// Same path startRecord writes for this page.
				String RecordAudioPath = Constant.FILE_PATH + bookid + File.separator
						+ AUDIO_DIR_NAME + File.separator + pagenum + ".3gp";
				if(!new File(RecordAudioPath).exists()){
					return;
				}
				// The previous player is released before a new one is built.
				stopPlay();
				mediaPlayer = new MediaPlayer();
				mediaPlayer.reset();
				try {
					mediaPlayer.setDataSource(RecordAudioPath);
					mediaPlayer.prepare();
					mediaPlayer.start();
					bt_record_play.setText("暂停");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The listener is set even when prepare failed, after the exception is printed.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						bt_record_play.setText("播放");
					}
				});
			}
		}


	}

	private void startRecord(final int pagenum) {
		String audioPath = Constant.FILE_PATH + bookid + File.separator + AUDIO_DIR_NAME
				+ File.separator + pagenum + ".3gp";
		File file = new File(Constant.FILE_PATH + bookid + File.separator
				+ AUDIO_DIR_NAME + File.separator);
		// mkdir creates only the audio1 folder, so the book folder must already exist.
		if (!file.exists()) {
			file.mkdir();
		}

		if (mediaRecorder != null && isRecording) {
			isRecording = false;
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				// A stop right after the start has no audio, so the file holds no recording.
				new File(audioPath).delete();
			}
			mediaRecorder.reset();
			mediaRecorder.release();
			bt_record_start.setText("重新录音");
			bt_record_start.setTextColor(getActivity().getResources().getColor(R.color.custom_tv_color));
			tv_recording.setVisibility(View.GONE);
			bt_record_play.setVisibility(View.VISIBLE);
			// The voicePath is stored only on stop, so a clip still recording is not linked to its
			// item.
			CustomBook.Item item = items.get(pagenum);
			item.voicePath = audioPath;
		} else {
			// The player is stopped so playback does not overlap the microphone recording.
			if (mediaPlayer != null) {
				// 录制时要先让播放器停止
				mediaPlayer.stop();
				isPause = false;
			}
			doRecord(audioPath);
		}
	}

	/**
	 * The setters follow MediaRecorder's required order, source, format, encoder, output file,
	 * then prepare and start. A failure is only printed, leaving isRecording false and the buttons
	 * unchanged.
	 */
	private void doRecord(String recordPath) {
		try {
			mediaRecorder = new MediaRecorder();
			mediaRecorder.reset();
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 从麦克风采集声音数据
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			// THREE_GPP格式，AMR_NB编码
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// 数据输出指向文件
			mediaRecorder.setOutputFile(recordPath);
			mediaRecorder.prepare();
			mediaRecorder.start();
			bt_record_start.setText("结束录音");
			bt_record_start.setTextColor(Color.RED);
			tv_recording.setVisibility(View.VISIBLE);
			bt_record_play.setVisibility(View.GONE);
			bt_record_play.setText("播放");
			isRecording = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 得到相应位置的图片bitmap
	 */
	private Bitmap getBitmapByPosition(int p) {
		// Decodes the page's image at full size; a missing file gives null and the caller keeps
		// the current image.
		String coverpath = items.get(p).coverPath;
		if(!new File(coverpath).exists()){
			return null;
		}
		return BitmapFactory.decodeFile(coverpath);
	}
	/**
	 * 获取录音页面title
	 */
	private String getTitleByPosition(int p){
		String result;
		// 0 is the cover title; any other page shows its number, e.g. 3.
		if(p==0){
			result = "录音(封面)";
		}else{
			result = "录音(第"+p+"页)";
		}
		return result;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopRecord();
		stopPlay();
	}

	/**
	 * Runs only while recording; the file is kept but no voicePath is set for it.
	 */
	private void stopRecord() {
		if (mediaRecorder != null && isRecording) {
			mediaRecorder.stop();
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}

	/**
	 * Nulling the field makes the next play build a new player.
	 */
	private void stopPlay() {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
