/*
 * Shows one book passed in the intent as a serialized BookBean and lets the user download its zip.
 * The download button starts an asynchronous file request. Its listener moves bookBean.isDown
 * through -1 (not downloaded), 0 (downloading) and 1 (downloaded), and redraws the button through
 * setDownState after each change. On success the book is saved through BookManage. downRequest
 * holds the running request so onBack can cancel it, and it is cleared when the request ends.
 */
package cc.xiaoxi.voicereader.view;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.xiaoxi.voicereader.R;
import cc.xiaoxi.voicereader.bean.BookBean;
import cc.xiaoxi.voicereader.constant.Constant;
import cc.xiaoxi.voicereader.utils.BookManage;
import cc.xiaoxi.voicereader.utils.LogUtils;
import cc.xiaoxi.voicereader.view.base.SimpleActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.request.FileRequest;
import com.litesuits.http.response.Response;

import java.io.File;

public class BookDetailActivity extends SimpleActivity {
	private ProgressBar downProgressBar = null;
	private SimpleDraweeView coverView = null;
	private TextView authorView = null,
					 profileView = null,
					 voiceAuthorView = null,
					 nameView = null;
	private Button downBtn,
				cancelBtn,
				backBtn;
	/**
	 * Read from the intent extra "BookBean". Its isDown field drives the button state.
	 */
	private BookBean bookBean = null;
	/**
	 * Non-null only while a download is in flight, so onBack knows whether there is anything to
	 * cancel.
	 */
	private FileRequest downRequest = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views are used right after super.onCreate, so initActivity must already have
		// assigned them by then. A missing extra leaves bookBean null and fails on the next line.
		bookBean = (BookBean) getIntent().getSerializableExtra("BookBean");
		nameView.setText(bookBean.bookName);
		coverView.setImageURI(Uri.parse(bookBean.coverUrl));
		// The colon is put in front of the value, so the format receives, for example, ":Name".
		authorView.setText(String.format(getString(R.string.vr_author), ":"+bookBean.author));
		voiceAuthorView.setText(String.format(getString(R.string.voice_author), ":"+bookBean.voiceAuthor));
		profileView.setText(bookBean.desText);
		setDownState();
	}

	@Override
	public void initActivity() {
		downProgressBar = (ProgressBar) findViewById(R.id.bookdetail_download_bar);
		coverView = (SimpleDraweeView) findViewById(R.id.bookdetail_cover_view);
		authorView = (TextView) findViewById(R.id.bookdetail_author_text);
		voiceAuthorView = (TextView) findViewById(R.id.bookdetail_voiceauthor_text);
		profileView = (TextView) findViewById(R.id.bookdetail_profile_text);
		nameView = (TextView) findViewById(R.id.bookdetail_name_text);
		downBtn = (Button) findViewById(R.id.bookdetail_download_btn);
		backBtn = (Button) findViewById(R.id.bookdetail_back_btn);
		cancelBtn = (Button) findViewById(R.id.bookdetail_cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack(null);
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack(null);
			}
		});

		downBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebuilt on every tap. For example, bookId 42 gives FILE_PATH followed by
				// "42.zip".
				bookBean.localPath = Constant.FILE_PATH+bookBean.bookId+".zip";
				// Only the not-downloaded state starts a request. Taps while downloading or after
				// success do nothing.
				if(bookBean.isDown==-1) {
					downRequest = new FileRequest(bookBean.downUrl, bookBean.localPath);
					BookManage.getInstance().mLiteHttp.executeAsync(downRequest.setHttpListener(new HttpListener<File>(true, true, false) {
						@Override
						public void onSuccess(File file, Response<File> response) {
							super.onSuccess(file, response);
							// Set before saveBook, so the saved copy carries isDown 1 and the
							// local path.
							bookBean.isDown = 1;
							setDownState();
							BookManage.getInstance().saveBook(bookBean);
						}

						@Override
						public void onStart(AbstractRequest<File> request) {
							super.onStart(request);
							bookBean.isDown = 0;
							setDownState();
						}

						@Override
						public void onFailure(HttpException e, Response<File> response) {
							super.onFailure(e, response);
							// Back to -1, so the button offers download again and a new tap starts
							// a fresh request.
							bookBean.isDown = -1;
							setDownState();
							initDownRequest();
						}

						@Override
						public void onEnd(Response<File> response) {
							super.onEnd(response);
							// Drops the reference once the request ends, so a later onBack has
							// nothing to cancel.
							initDownRequest();
						}

						@Override
						public void onLoading(AbstractRequest<File> request, long total, long len) {
							super.onLoading(request, total, len);
							LogUtils.i("total=" + total + ",len=" + len);
							// The byte counts are cast to int for the bar. Max and progress use
							// the same units, so the bar shows the fraction loaded.
							downProgressBar.setMax((int) total);
							downProgressBar.setProgress((int) len);
						}
					}));
				}
			}
		});
	}

	private void initDownRequest(){
		downRequest = null;
	}

	/**
	 * Any isDown value other than -1, 0 or 1 leaves the button as it is.
	 */
	private void setDownState() {
		LogUtils.i("bookBean.isDown="+bookBean.isDown);
		switch (bookBean.isDown){
			case -1:
				downBtn.setTextColor(getResources().getColor(R.color.default_text));
				downBtn.setText(getResources().getText(R.string.download));
				downBtn.setBackgroundResource(R.drawable.green_round_retangle);
				break;
			case 0:
				downBtn.setText(getResources().getText(R.string.downloading));
				downBtn.setTextColor(getResources().getColor(R.color.default_text));
				downBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
				break;
			case 1:
				downBtn.setTextColor(getResources().getColor(R.color.type_text_onselect));
				downBtn.setText(getResources().getText(R.string.downloaded));
				downBtn.setBackgroundResource(R.drawable.gray_round_retangle);
				break;
		}
	}

	@Override
	public int getContentViewResId() {
		return R.layout.activity_bookdetail;
	}

	@Override
	public void onBack(View view) {
		// Cancels a running download before the screen closes.
		if(downRequest!=null){
			downRequest.cancel();
		}
		finish();
	}

	public void onCancel() {
		onBack(null);
	}
}
