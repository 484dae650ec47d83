/*
 * Takes photos of a custom book's pages with the device camera and saves each one as a JPEG in the
 * book's folder under Constant.FILE_PATH. The SurfaceView holder callbacks drive the camera:
 * surfaceCreated opens camera 0 and attaches the preview, surfaceChanged sets parameters and
 * starts the preview, and surfaceDestroyed and onDestroy release it. A tap on the shutter decodes
 * the JPEG in mJpegPictureCallback, and a background thread writes it with EditPic and asks the
 * host activity to start a crop screen. The public savePic shows a bitmap, writes it for the
 * current page and appends an item to the list shared with the host. The done button writes that
 * list back and moves on to recording or to the result screen once there are at least two items.
 */
package cc.xiaoxi.voicereader.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.xiaoxi.voicereader.R;
import cc.xiaoxi.voicereader.bean.CustomBook;
import cc.xiaoxi.voicereader.constant.Constant;
import cc.xiaoxi.voicereader.crop.CropImageActivity;
import cc.xiaoxi.voicereader.utils.FileUtils;
import cc.xiaoxi.voicereader.view.CustomBookDetailActivity2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraFragment extends Fragment implements SurfaceHolder.Callback, View.OnClickListener {

	private SurfaceHolder holder;
	/**
	 * Names the book's folder under Constant.FILE_PATH; every save and delete path is built from
	 * it.
	 */
	private String bookid;
	private Camera mCamera;
	private SurfaceView mSurfaceView;
	private CustomBookDetailActivity2 ui;
	private LinearLayout ll_fragment_camera_pic_result;
	private ImageView iv_camera_pic_result;
	private TextView tv_camera_pic_page, tv_camera_content;
	private Button bt_camera_pic_allok;
	/**
	 * Page being shot, taken from the "position" argument; 0 is the cover, which is written both
	 * as cover.jpg and as marker/0.jpg.
	 */
	private int pagenum = 0;
	/**
	 * Last decoded shot, set on the camera callback and read by the saving thread and the
	 * next-page button.
	 */
	private Bitmap picBitmap = null;
	private ArrayList<CustomBook.Item> items;
	public static final String PIC_DIR_NAME = "marker";
	/**
	 * When set, a single page is being edited: the next-page button is hidden and done goes to
	 * ResultFragment.
	 */
	private boolean isFromEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ui = (CustomBookDetailActivity2) getActivity();
		bookid = ui.getBookid();
		// A book without a list gets a fresh one so savePic can append to it; the book only sees
		// this list when the done button assigns it.
		if(ui.getCustomBook().items == null){
			items = new ArrayList<CustomBook.Item>();
		}else{
			items = ui.getCustomBook().items;
		}
		Bundle bundle = getArguments();
		if (bundle != null) {
			pagenum = bundle.getInt("position", 0);
			isFromEdit = bundle.getBoolean("isFromEdit",false);
		}


	}

	/**
	 * Passed as the third argument of takePicture, so data holds the compressed JPEG bytes.
	 */
	Camera.PictureCallback mJpegPictureCallback = new Camera.PictureCallback() {// 用于拍摄图片
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			Log.i("xqq","myJpegCallback:onPictureTaken...");
			if (null != data) {
				picBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				// The surface may have gone, and the camera with it, before the picture arrived.
				if (mCamera != null) {
					mCamera.stopPreview();
				}
			}
			if(picBitmap!=null){
				// Saving and starting the crop screen run off the callback thread; EditPic reads
				// pagenum when the thread runs, not when the picture was taken.
				new Thread(new Runnable() {
					@Override
					public void run() {
						EditPic(picBitmap);
					}
				}).start();

			}
			// The preview restarts at once so the viewfinder is live again while the file is
			// written.
			if (mCamera != null) {
				mCamera.startPreview();
			}
		}
	};

	Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {

		@Override
		public void onShutter() {
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = View.inflate(getActivity(), R.layout.fragment_camera, null);
		ll_fragment_camera_pic_result = (LinearLayout) v.findViewById(R.id.ll_fragment_camera_pic_result);
		iv_camera_pic_result = (ImageView) v.findViewById(R.id.iv_camera_pic_result);
		tv_camera_pic_page = (TextView) v.findViewById(R.id.tv_camera_pic_page);
		tv_camera_content = (TextView) v.findViewById(R.id.tv_camera_content);
		bt_camera_pic_allok = (Button)v.findViewById(R.id.bt_camera_pic_allok);
		mSurfaceView = (SurfaceView) v.findViewById(R.id.fragment_camera_sf);
		holder = mSurfaceView.getHolder();
		// Registering here ties the camera's life to the surface: open on create, configure on
		// change, release on destroy.
		holder.addCallback(this);
		return v;
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		v.findViewById(R.id.iv_fragment_take_pic).setOnClickListener(this);// 拍照
		v.findViewById(R.id.bt_pic_retake).setOnClickListener(this);// 重拍
		v.findViewById(R.id.bt_camera_pic_take_next).setOnClickListener(this);// 下一页
		bt_camera_pic_allok.setOnClickListener(this);//all ok 进入下一步
		// Zero or below shows the cover label; any other value shows its page number, e.g.
		// position 3 gives page 3.
		if (pagenum <= 0) {
			tv_camera_content.setText("封面");
		} else {
			tv_camera_content.setText("拍照(第" + pagenum + "页)");
		}
		if (isFromEdit){
			v.findViewById(R.id.bt_camera_pic_take_next).setVisibility(View.GONE);
			bt_camera_pic_allok.setText("完成");
		}

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		openCamera(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		initCamera();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopCamera();
	}

	/**
	 * An exception from Camera.open leaves mCamera null, which the null checks in the callbacks
	 * and onClick tolerate.
	 */
	private void openCamera(SurfaceHolder holder) {
		try {
			mCamera = null;
		} catch (Exception e) {
			mCamera.release();
			mCamera = null;
			return;
		}

		try {
			mCamera = Camera.open(0);
			if (mCamera == null) {
				System.exit(0);
			}
			mCamera.setPreviewDisplay(holder);
		} catch (Exception e) {
		}

	}

	/**
	 * Setting mCamera to null lets surfaceDestroyed and onDestroy both call this without a second
	 * release.
	 */
	private void stopCamera() {
		if (mCamera != null) {
			try {
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			} catch (Exception e) {

			}
		}
	}

	@SuppressWarnings("deprecation")
	private void initCamera() {

		if (mCamera != null) {
			try {
				Camera.Parameters cp = mCamera.getParameters();
				// setDisplayOrientation turns the on-screen preview and setRotation turns the
				// saved picture, both by 90 degrees in portrait.
				if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
					cp.set("orientation", "portrait");// 竖屏拍照
					mCamera.setDisplayOrientation(90);// 设置相机拍摄方向 旋转

					cp.setRotation(90);

				}
				// Fixed sizes are used; a device that does not support them makes setParameters
				// throw, and the preview then starts with the camera's own parameters.
				cp.setPictureSize(640, 480);
				cp.setPreviewSize(800, 480);

				// Continuous focus is chosen only when the device lists it; otherwise the camera
				// keeps its default focus mode.
				List<String> focusModes = cp.getSupportedFocusModes();
				if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
					// 连续对焦模式
					cp.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				}
				try {
					mCamera.setParameters(cp);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				mCamera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static Bitmap small(Bitmap bitmap, float currentsize) {
		Matrix matrix = new Matrix();
		float scale = 256 / currentsize;
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Blocks a second takePicture while one is pending; cleared by retake, by next page, or by
	 * EditPic once the file is saved.
	 */
	boolean isTakeClick = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_fragment_take_pic:
			// Without a camera (busy or missing) there is nothing to take.
			if (!isTakeClick && mCamera != null) {
				isTakeClick = true;
				mCamera.takePicture(mShutterCallback, null, mJpegPictureCallback);
			}
			break;
		case R.id.bt_pic_retake:
			isTakeClick = false;

			// Retaking the cover deletes cover.jpg and marker/0.jpg; another page, e.g. 2, deletes
			// only marker/2.jpg. The item already in the list is kept.
			if(pagenum ==0){
				String path = Constant.FILE_PATH + bookid + File.separator + "cover.jpg";
				File file = new File(path);
				file.delete();
			}
			String path = Constant.FILE_PATH + bookid + File.separator+PIC_DIR_NAME+File.separator + pagenum + ".jpg";
			File file = new File(path);
			file.delete();
			ll_fragment_camera_pic_result.setVisibility(View.GONE);
			break;
		case R.id.bt_camera_pic_take_next:
			isTakeClick = false;
			pagenum++;
			if (pagenum == 0) {
				tv_camera_content.setText(ui.getResources().getString(R.string.cover));
			} else {
				tv_camera_content.setText("拍照(第" + pagenum + "页)");
			}
			ll_fragment_camera_pic_result.setVisibility(View.GONE);
			// The ImageView drops the bitmap before it is recycled so it never draws recycled
			// pixels.
			iv_camera_pic_result.setImageBitmap(null);
			picBitmap.recycle();
			picBitmap = null;
			break;

		case R.id.bt_camera_pic_allok:
			// The list is written to the book before the count check, so a rejected tap still
			// publishes it.
			ui.getCustomBook().items = items;
			// Two items means, for example, the cover and one page.
			if(items.size()<2){
				Toast.makeText(getActivity(), "请至少拍摄2张照片", Toast.LENGTH_SHORT).show();
				return;
			}
			if(isFromEdit){
				ui.replaceMyFragment(new ResultFragment(),"result");
			}else{
				ui.replaceMyFragment(new RecordFragment(),"record");
			}
			break;
		default:
			break;
		}
	}

	private File savedFile = null;

	/**
	 * Writes the shot for the current page and, only when a non-empty file was written, starts
	 * CropImageActivity through the host with request code 200 and the file path as "srcPath"; the
	 * result goes to the host activity.
	 */
	private void EditPic(Bitmap mBitmap) {
		String picPath = Constant.FILE_PATH + bookid + File.separator + PIC_DIR_NAME + File.separator;
		String picName = pagenum + ".jpg";
		// mkdir creates only the top folder; the book and marker folders are not made here.
		File picdir = new File(Constant.FILE_PATH);
		if(!picdir.exists()){
			picdir.mkdir();
		}
		savedFile = null;
		try {
			// For the cover, savedFile ends up as the marker copy because the second save
			// overwrites the first assignment.
			if(pagenum ==0){
				savedFile = FileUtils.saveFile(Constant.FILE_PATH
						+ bookid + File.separator, "cover.jpg", mBitmap);
			}
			savedFile = FileUtils.saveFile(picPath, picName, mBitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(savedFile != null && savedFile.length()>0){
			isTakeClick = false;
			Intent intent = new Intent(ui, CropImageActivity.class);
			intent.putExtra("srcPath", savedFile.getAbsoluteFile().toString());
			ui.startActivityForResult(intent, 200);
		}
	}

	private void showPicResult(Bitmap mBitmap) {
		tv_camera_pic_page.setText(tv_camera_content.getText().toString());
		iv_camera_pic_result.setImageBitmap(mBitmap);
		ll_fragment_camera_pic_result.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mCamera != null) {
			mCamera.startPreview();
		}
	}

	/**
	 * Only the preview stops here; the camera stays open until the surface is destroyed.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopCamera();
	}


	/**
	 * Shows the bitmap, rewrites the page's files, and appends an item pointing at
	 * marker/<page>.jpg only when the list is no longer than pagenum, e.g. size 2 and page 2 adds
	 * index 2; a page saved again keeps its existing item.
	 */
	public void savePic(Bitmap mBitmap) {
		showPicResult(mBitmap);
		String picPath = Constant.FILE_PATH + bookid + File.separator + PIC_DIR_NAME + File.separator;
		String picName = pagenum + ".jpg";
		File picdir = new File(Constant.FILE_PATH);
		if(!picdir.exists()){
			picdir.mkdir();
		}
		try {
			if(pagenum ==0){
				savedFile = FileUtils.saveFile(Constant.FILE_PATH
						+ bookid + File.separator, "cover.jpg", mBitmap);
			}
			savedFile = FileUtils.saveFile(picPath, picName, mBitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(items.size() <= pagenum){
			CustomBook.Item ci = new CustomBook.Item();
			ci.coverPath = savedFile.getAbsolutePath();
			items.add(ci);
		}
	}
}
