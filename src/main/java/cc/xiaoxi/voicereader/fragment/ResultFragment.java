/*
 * Shows the pages of the book held by the host activity in a list and lets the user retake a
 * page's photo, re-record its audio, play it, delete it or add a page. Photo and recording changes
 * go through CameraFragment or RecordFragment, which ui.replaceMyFragment swaps in with "position"
 * and "isFromEdit" arguments. One MediaPlayer is shared by all rows, and each item's isPlaying
 * flag is set to match it so the adapter can draw the playing state after doFresh. Save only opens
 * the scan screen once every page has a non-empty recording file.
 */
package cc.xiaoxi.voicereader.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import cc.xiaoxi.voicereader.R;
import cc.xiaoxi.voicereader.adapter.CustomBookDetailAdapter;
import cc.xiaoxi.voicereader.bean.CustomBook;
import cc.xiaoxi.voicereader.view.CustomBookDetailActivity2;
import cc.xiaoxi.voicereader.zxing.MipcaActivityCapture;

import java.io.File;
import java.util.List;

public class ResultFragment extends Fragment implements View.OnClickListener{

	private Button fragment_result_save;
	private CustomBookDetailAdapter adapter;
	private ListView lv;
	private CustomBookDetailActivity2 ui;
	private MediaPlayer mediaPlayer;
	/**
	 * Index of the page last chosen for playback. The value -1 means none, and it is set back to
	 * -1 after a delete because indexes shift.
	 */
	private int playedPosition=-1;
	/**
	 * True only after a pause on the current page, so the next tap on that page resumes instead of
	 * starting over.
	 */
	private boolean isPause=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Ties this fragment to a CustomBookDetailActivity2 host; any other host makes this cast
		// throw. The book is read through ui on every use, so edits made by other fragments are
		// seen here.
		ui=(CustomBookDetailActivity2) getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=View.inflate(getActivity(), R.layout.fragment_result, null);
		lv=(ListView) v.findViewById(R.id.lv_my_custom_);
		fragment_result_save=(Button) v.findViewById(R.id.fragment_result_save);
		
		adapter=new CustomBookDetailAdapter(getActivity(), ui.getCustomBook());
		lv.setAdapter(adapter);
		// Row buttons in the adapter call back into MyCallBack, which is how per-page actions
		// reach this fragment.
		adapter.addCustomBookDetailAdapterCallBack(new MyCallBack());
		lv.setOnItemLongClickListener(new MyItemLongClick());
		
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		fragment_result_save.setOnClickListener(this);
		view.findViewById(R.id.ib_add_new_page).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.fragment_result_save:
			// 检查每一页是不是都有语音
			// A page counts as unrecorded if its path is empty, the file is missing, or the file
			// has zero length; the first such page stops the save and no scan screen opens.
			List<CustomBook.Item> items=ui.getCustomBook().items;
			for(CustomBook.Item item:items){
				String audioPath=item.voicePath;
				if(TextUtils.isEmpty(audioPath)){
					Toast.makeText(ui, "请为绘本录音", Toast.LENGTH_SHORT).show();
					return;
				}else{
					// 即使文件路径存在，但文件的长度为0，也说明未录制声音
					File f=new File(audioPath);
					if(!f.exists()||f.length()==0){
						Toast.makeText(ui, "请为绘本录音", Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
			
			// The request is started from the activity, so the result with code 100 reaches the
			// activity's onActivityResult, not this fragment's.
			ui.startActivityForResult(new Intent(ui, MipcaActivityCapture.class), 100);
			break;
		
		case R.id.ib_add_new_page:

			CameraFragment cf = new CameraFragment();
			Bundle b = new Bundle();
			// Passing the current size, one past the last index, makes the camera screen append a
			// page: with 3 pages the new one gets position 3.
			b.putInt("position", ui.getCustomBook().items.size());
			b.putBoolean("isFromEdit", true);
			cf.setArguments(b);
			ui.replaceMyFragment(cf, "camera");
			break;
		}
	}
	
	// 显示修改名称的弹出框
	private void showEditNameDialog(){
		final EditText et=new EditText(getActivity());
		new AlertDialog.Builder(getActivity())
		.setTitle("请输入绘本名称:")
		.setView(et)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String input=et.getText().toString();
				if(TextUtils.isEmpty(input)){
					Toast.makeText(getActivity(), "名称不能为空", Toast.LENGTH_LONG).show();
				}else{
					ui.getCustomBook().bookName=input;
					dialog.dismiss();
					ResultFragment.this.onClick(fragment_result_save);
				}
			}
		})
		.setNegativeButton("取消", null).show();
	}
	
	
	//绘本详情界面，重拍更改录音或播放录音的回调接口
	private class MyCallBack implements CustomBookDetailAdapter.CustomBookDetailAdapterCallBack{
		
		@Override
		public void takePhoto(int position) {
			CameraFragment cf = new CameraFragment();
			Bundle b = new Bundle();
			b.putInt("position", position);
			b.putBoolean("isFromEdit", true);
			cf.setArguments(b);
			ui.replaceMyFragment(cf, "camera");
		}

		@Override
		public void playAudio(final int position) {
			// Clears the flag on every other page so at most one row is drawn as playing.
			for(int i=0;i<ui.getCustomBook().items.size();i++){
				if(i!=position){
					ui.getCustomBook().items.get(i).isPlaying=false;
				}
			}
			// Trace for page 2 starting with playedPosition -1: the first tap starts it; a tap
			// while it plays pauses it; the next tap resumes it; a tap after it has finished finds
			// it neither playing nor paused and replays it from the start.
			if(position!=playedPosition){
				// 点击了一个新的item，该item有对应的录音
				playedPosition=position;
				playMyAudio(position);
			}else{
				// 与上一次点击了同一个item
				if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
					// 仍在播放，则暂停
					mediaPlayer.pause();
					isPause=true;
					ui.getCustomBook().items.get(position).isPlaying=false;
					adapter.doFresh(ui.getCustomBook());
				}else if(mediaPlayer!=null&&isPause){
					// 已经暂停了，重新开始播放
					mediaPlayer.start();
					isPause=false;
					ui.getCustomBook().items.get(position).isPlaying=true;
					adapter.doFresh(ui.getCustomBook());
				}else{
					// 重放当前录音
					playMyAudio(position);
				}
			}
		}

		// 重新录制按钮
		@Override
		public void startRecord(int position) {
			RecordFragment rf = new RecordFragment();
			Bundle b = new Bundle();
			b.putInt("position", position);
			b.putBoolean("isFromEdit", true);
			rf.setArguments(b);
			ui.replaceMyFragment(rf, "record");
		}
	}
	
	/**
	 * Creates a new MediaPlayer on every call and releases the previous one, so an earlier
	 * recording stops sounding.
	 */
	private void playMyAudio(final int position){
		String RecordAudioPath = ui.getCustomBook().items.get(position).voicePath;
		if(mediaPlayer!=null){
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.reset();
		try {
			mediaPlayer.setDataSource(RecordAudioPath);
			mediaPlayer.prepare();
			mediaPlayer.start();
			ui.getCustomBook().items.get(position).isPlaying=true;
			adapter.doFresh(ui.getCustomBook());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The listener captures the position it was started for, so completion clears that page's
		// flag even if the list has been redrawn.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				ui.getCustomBook().items.get(position).isPlaying=false;
				adapter.doFresh(ui.getCustomBook());
			}
		});
	}
	
	// 长按列表项是否删除item项的接口
	private class MyItemLongClick implements AdapterView.OnItemLongClickListener{

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// Deletion needs at least three pages, so a book never drops below two; with 3 pages
			// one can be removed, leaving 2.
			if(ui.getCustomBook().items.size() <=2){
				Toast.makeText(ui, "少于2条数据不能删除", Toast.LENGTH_SHORT).show();
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(ui);
				builder.setTitle("提示");
				builder.setMessage("是否删除该条内容");
				builder.setPositiveButton("确认删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Both files are deleted before the item is removed, while position still
						// points at the right page; delete results are ignored.
						String picPath=ui.getCustomBook().items.get(position).coverPath;
						String audioPath=ui.getCustomBook().items.get(position).voicePath;
						File f1=new File(picPath);
						f1.delete();
						if(!TextUtils.isEmpty(audioPath)){
							File f2=new File(audioPath);
							f2.delete();
						}
						// Playback ends with the delete: the player and playedPosition would name shifted
						// pages.
						if(mediaPlayer!=null){
							mediaPlayer.release();
							mediaPlayer=null;
							ui.getCustomBook().items.get(playedPosition).isPlaying=false;
						}
						playedPosition=-1;
						// Removing the item shifts every later page down one index.
						ui.getCustomBook().items.remove(position);
						adapter.doFresh(ui.getCustomBook());
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	 				@Override
	 				public void onClick(DialogInterface dialog, int which) {
	 					dialog.dismiss();
	 				}
				}); 
				builder.create().show();
			}
			// Returning true consumes the long press, so the list does not also treat it as a
			// plain click.
			return true;
		}
		
		
	}
}
