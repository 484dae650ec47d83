/*
 * Runs an AR page-scanning screen: it starts the native camera and tracker, prepares a book's
 * content folder on a background thread, then reacts to recognized page names by showing that
 * page's text and playing its audio. The worker thread unpacks the book when target.json,
 * cover.jpg or marker/ is missing, parses target.json with Gson into RContent, and stores it on
 * MyApplication. It then calls nativeLoad and posts to mhandler, which hides the loading
 * animation. Recognized page names arrive as broadcasts, and RefreshResultUI looks each name up in
 * the shared RContent. The language and voice buttons reuse the last name, and the share button
 * uploads the cover and audio before handing their URLs to the sharing helper.
 */
package cc.xiaoxi.voicereader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cc.xiaoxi.voicereader.constant.Constant;
import cc.xiaoxi.voicereader.utils.CheckUtil;
import cc.xiaoxi.voicereader.utils.LogUtils;
import cc.xiaoxi.voicereader.utils.OssUtil;
import cc.xiaoxi.voicereader.utils.ToastUtils;
import cc.xiaoxi.voicereader.utils.UnZip;
import cc.xiaoxi.voicereader.utils.share.ShareUtil;
import cc.xiaoxi.voicereader.view.dialog.ShareDialog;

import cn.easyar.engine.EasyAR;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ScanningActivity extends Activity implements View.OnClickListener,IWeiboHandler.Response{
	static {
		System.loadLibrary("EasyAR");
		System.loadLibrary("VoiceReader");
	}
	static String key = "YOUR_EASYAR_KEY";
	private RContent rc;
	private TextView tv_content;
	private  TextView tv_scanning_book_name;
	private ImageView iv_scanning_back;
	private ImageView iv_scanning_lan;
	private ImageView iv_scanning_voice;
	private ImageView iv_scanning_share;
	private boolean isMultiLanguage;
	/**
	 * Either "zh" or "en": "zh" selects content1/audio1 and "en" selects content2/audio2. Each
	 * change is also written to the "config" preferences by setLanType.
	 */
	private String lanType;
	/**
	 * True only while playback is paused from the voice button, so the next tap resumes playback
	 * instead of restarting the page.
	 */
	private boolean isPlayPause;
	/**
	 * Joined to bookId by plain concatenation, as in BasePath+bookId+"/target.json", so the
	 * constant must already end with a path separator.
	 */
	String BasePath=Constant.FILE_PATH;
	private String bookId="";
	private String zipUrl="";
	/**
	 * When true, the zip is copied from the app assets as bookId+".zip", and zipUrl from the
	 * intent is replaced.
	 */
	private boolean isAssest;
	private String bookName;
	private String coverUrl;
	private MediaPlayer mediaPlayer; 
	private ProgressDialog progressDialog;
	/**
	 * Set only by a successful OSS upload callback; if the file is missing or the upload fails,
	 * null is passed on to the share call.
	 */
	private String coverOssUrl=null;
	private String audioOssUrl=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because a window feature cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanning);	
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,  
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		rc=null;
		coverOssUrl=null;
		audioOssUrl=null;
		initView();
		initData();

	}
	private void initView() {
		lanType="zh";
		tv_content=(TextView) findViewById(R.id.tv_content);
		tv_scanning_book_name=(TextView) findViewById(R.id.tv_scanning_book_name);
		iv_scanning_back=(ImageView) findViewById(R.id.iv_scanning_back);
		iv_scanning_lan=(ImageView) findViewById(R.id.iv_scanning_lan);
		iv_scanning_voice=(ImageView) findViewById(R.id.iv_scanning_voice);
		iv_scanning_share=(ImageView) findViewById(R.id.iv_scanning_share);
		
		iv_scanning_back.setOnClickListener(this);
		iv_scanning_lan.setOnClickListener(this);
		iv_scanning_voice.setOnClickListener(this);
		iv_scanning_share.setOnClickListener(this);
		// The share button is hidden whenever CheckUtil.isOurMac() returns true.
		if (CheckUtil.isOurMac()){
			iv_scanning_share.setVisibility(View.GONE);
		}else {
			iv_scanning_share.setVisibility(View.VISIBLE);
		}
		
	}
	private void initData() {
		mediaPlayer = new MediaPlayer();
		// Only resets the icon; isPlayPause stays false, so the next voice tap falls through to
		// replaying the page.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				iv_scanning_voice.setBackgroundResource(R.drawable.scanning_audio_play_sel);
			}
		});
		
    	// Recognition results come in through this receiver; it is unregistered in onDestroy.
    	IntentFilter fl = new IntentFilter();
    	fl.addAction("ccc.xiaoxi.voicereader.C_Result");
    	registerReceiver(mBroadcastReceiver, fl);
		bookId=getIntent().getStringExtra("bookId");
		zipUrl=getIntent().getStringExtra("zipUrl");
		isAssest=getIntent().getBooleanExtra("isAssest", false);
		bookName=getIntent().getStringExtra("bookName");
		coverUrl=getIntent().getStringExtra("coverUrl");
        animationIV = (ImageView)findViewById(R.id.animationIV);//获取ImageView对象.  
        animationIV.setImageResource(R.drawable.scaning_loading);//设置ImageView的图片资源.  
        animationDrawable = (AnimationDrawable) animationIV.getDrawable();  
        animationDrawable.start();
  
		// The engine is initialized before the GL view is created and before the native camera
		// starts.
		EasyAR.initialize(this, key);		
		GLView glView = new GLView(this);
		glView.setRenderer(new Renderer());
		glView.setZOrderMediaOverlay(true);
		((ViewGroup) findViewById(R.id.preview)).addView(glView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Passes true only for ROTATION_0; every other rotation passes false.
		nativeRotationChange(getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_0);
		nativeStartCamera();
		// The order matters: doFile must finish unpacking target.json before nativeLoad reads it.
		// mhandler is posted whatever nativeLoad returns, since that result is only logged.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
			Log.i("xqq","ScanningActivity--start---doFile-----bookId=="+bookId);
			doFile(bookId);
			create(ScanningActivity.this, WatchDog.class);
			int result=nativeLoad(BasePath+bookId+"/target.json");
	        Log.i("xqq","nativeLoad---ok"+result);
	        
	        mhandler.sendEmptyMessage(0);
			}
		}).start();
	
	}

	/**
	 * Takes a fast path when target.json, cover.jpg and marker/ all exist. Otherwise it creates
	 * the folder, optionally copies the asset zip, unzips it and parses the JSON. If the unzip
	 * fails, or target.json is missing or empty, rc stays null and MyApplication is not updated.
	 */
	private void doFile(String bookId)  {
		String toPath=BasePath+bookId;
		File jsonFile=new File(BasePath+bookId+"/"+"target.json");
		boolean isHaveJsonFile= jsonFile.exists();
		File coverFile=new File(BasePath+bookId+"/"+"cover.jpg");
		boolean isHaveCoverFile= coverFile.exists();
		File markerFile=new File(BasePath+bookId+"/"+"marker/");
		boolean isHavemarkerFile= markerFile.exists();

		if(isHaveJsonFile&&isHaveCoverFile&&isHavemarkerFile){
			String jsons  = getTextString(BasePath+bookId+"/"+"target.json");
			Gson g = new Gson();
			rc = g.fromJson(jsons, RContent.class);
			MyApplication myApplication=(MyApplication) getApplication();
			myApplication.setrContent(rc);
			isMultiLanguage=rc.isMultiLanguage;
			String Lang1=rc.Lang1;
			String Lang2=rc.Lang2;
			// Lang2 is checked last, so it wins: with both empty the result is "zh". With only
			// Lang1 empty, for example Lang1="" and Lang2="English", the result is "en". With both
			// set, lanType keeps its current value, which is "zh" from initView.
			if(TextUtils.isEmpty(Lang1)){
				lanType="en";
			}
			if(TextUtils.isEmpty(Lang2)){
				lanType="zh";
			}
			setLanType(lanType);
			// doFile runs on the worker thread, so the TextView can only be updated by posting to
			// the UI thread.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					tv_scanning_book_name.setText(rc.bookName);					
				}
			});

		}else{
			File f=new File(toPath); 
			if (!f.exists())  
			{  
			  f.mkdirs();  
			}
			
			if(isAssest){
	
				InputStream fosfrom = null;
				OutputStream fosto = null;
				try {
					// Copies in 1024-byte chunks until read returns -1. Any exception is only
					// printed, and the code still goes on to unzip from the local zip path.
					fosfrom = getAssets().open(bookId+".zip");
			        fosto = new FileOutputStream(BasePath+bookId+".zip");
			        byte bt[] = new byte[1024];
			        int c;
			        while ((c = fosfrom.read(bt)) > 0) {
			            fosto.write(bt, 0, c); //将内容写到新文件当中
			            Log.i("xqq","ScanningActivity--start---copyfile-----bookId=="+bookId);
			        }
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (fosto != null) fosto.close();
						if (fosfrom != null) fosfrom.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
	            // Points the unzip at the local copy instead of the URL passed in the intent.
	            zipUrl=BasePath+bookId+".zip";
			}

			Log.i("xqq","copy-file---ok");
			Log.i("xqq","zipUrl=="+zipUrl);
			boolean result=UnZip.unzip(zipUrl,toPath);
			Log.i("xqq", "ZipUtil--------result==" + result + "/");
			if(result){
				    
				    String json_path=BasePath+bookId+"/"+"target.json";
					File json = new File(json_path);
					// The length check keeps Gson from parsing an empty string, which yields null;
					// rc.isMultiLanguage on the next lines would then throw.
					if (json.exists() && json.length() > 0) {
						String jsons  = getTextString(json_path);
						Gson g = new Gson();
						rc = g.fromJson(jsons, RContent.class);
						MyApplication myApplication=(MyApplication) getApplication();
						myApplication.setrContent(rc);

						isMultiLanguage=rc.isMultiLanguage;
						String Lang1=rc.Lang1;
					    String Lang2=rc.Lang2;
					    
                        if(TextUtils.isEmpty(Lang1)){
                        	lanType="en";
    					}
                        if(TextUtils.isEmpty(Lang2)){
                        	lanType="zh";
    					}
                        setLanType(lanType);
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								tv_scanning_book_name.setText(rc.bookName);					
							}
						});
					}
					
			}
		}
		
	}

	private native void nativeRotationChange(boolean is0);

	/**
	 * Sends the orientation flag to the native side again whenever the configuration changes,
	 * using the same ROTATION_0 test as initData.
	 */
	public void onConfigurationChanged(Configuration config)  
     {  
		super.onConfigurationChanged(config);
		nativeRotationChange(getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_0);
		
    };  	
	private native boolean nativeStartCamera();

	/**
	 * Tears down in this order: receiver, media player, native targets, camera, native engine, and
	 * finally the loading animation.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
		mediaPlayer.release();
		mediaPlayer=null;
		nativeunLoad();
		nativeStopCamera();
		nativeDestory();
		animationDrawable = (AnimationDrawable) animationIV.getDrawable(); 
		animationDrawable.stop();
	}

	private native boolean nativeStopCamera();
	private native int nativeunLoad();

	@Override
	protected void onResume() {
		super.onResume();
	    EasyAR.onResume();
	}
	
	private native void nativeDestory();

	@Override
	protected void onPause() {
		super.onPause();
	    // Broadcasts a stop-voice request so that any text being spoken for this page stops when
	    // the screen leaves the foreground.
	    EasyAR.onPause();
        Intent intent=new Intent("com.xiaoxi.xiaoxifloatview.stop.voice");
        sendBroadcast(intent);
	}
	
	
	private native int nativeLoad(String path);
	public static native void nativeInitGL();
	public static native void nativeResizeGL(int w, int h);
	public static native void nativeRender();
	
	public static native void create(Context context,Class<? extends Subprocess> mainClass);

	private ImageView animationIV;
	private AnimationDrawable animationDrawable;
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread. It
	 * ignores the message contents, and any message hides the loading animation and shows the
	 * voice and language buttons.
	 */
	private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
    		animationDrawable = (AnimationDrawable) animationIV.getDrawable(); 
			animationDrawable.stop();
			animationIV.setVisibility(View.GONE);
			iv_scanning_voice.setVisibility(View.VISIBLE);
			iv_scanning_lan.setVisibility(View.VISIBLE);
		}};
		
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_scanning_lan:
			RContent rContent=MyApplication.getrContent();
			// Language switching only works once a book is loaded and is marked multilingual.
			if(rContent!=null&&rContent.isMultiLanguage){
				if(lanType.equals("zh")){
					// stay on Chinese when the current page has no English text
					boolean noContent2=false;
					for(RContent.ImageItem b:rContent.images){
						if(b.name.equals(name)&&TextUtils.isEmpty(b.content2)){
							Log.i("xqq","TextUtils.isEmpty(b.content2)");
							noContent2=true;
							break;
						}
					}
					// Leaves the switch statement, so the language, the text and the audio all
					// stay as they were.
					if(noContent2){
						break;
					}
				}
						
			    if(lanType.equals("en")){
			    	lanType="zh";
			    }else{
			    	lanType="en";
			    }
				setLanType(lanType);
				// Cleared because RefreshResultUI restarts audio from the beginning in the new
				// language.
				isPlayPause=false;
				RefreshResultUI(name,lanType,true);					
		
			}
			
			break;
		case R.id.iv_scanning_voice:
			// Handles three states. A paused player resumes and a playing player pauses. Any other
			// state, such as idle or completed, replays the current page; while name is still "-1"
			// no page matches and nothing happens.
			if(mediaPlayer!=null&&isPlayPause){
				mediaPlayer.start();
				isPlayPause=false;
				iv_scanning_voice.setBackgroundResource(R.drawable.scanning_audio_stop_sel);
			}else if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
				mediaPlayer.pause();
				isPlayPause=true;
				iv_scanning_voice.setBackgroundResource(R.drawable.scanning_audio_play_sel);
			}else{
				RefreshResultUI(name,lanType,true);
			}
			break;
		case R.id.iv_scanning_back:
			// Unloads and stops the camera before finishing; onDestroy calls these again.
			nativeunLoad();
			nativeStopCamera();
			finish();
			break;
		case R.id.iv_scanning_share:
			showShareDialog();
			break;

		default:
			break;
		}
	}

	private void showShareDialog() {
		new ShareDialog.Builder(this, true)
				.setWeiboClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//新浪分享
						if (rc==null){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showShort(R.string.loading_wait);
                                }
                            });return;
                        }
						// Runs off the UI thread because upShareData uploads synchronously. The
						// share then uses whichever URLs the upload callbacks managed to set.
						new Thread(new Runnable() {
							@Override
							public void run() {
								final String coverPath = BasePath + bookId + "/" + rc.cover;
								upShareData(coverPath);
								ShareUtil.getInstance().shareToWeiBo(ScanningActivity.this,coverPath, coverOssUrl, audioOssUrl);
							}
						}).start();
						
					}
				})
				.setWeixinClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (rc==null){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showShort(R.string.loading_wait);
                                }
                            });return;
                        }
						//微信分享
						new Thread(new Runnable() {
							@Override
							public void run() {
								final String coverPath = BasePath + bookId + "/" + rc.cover;
								upShareData(coverPath);
								ShareUtil.getInstance().shareToWXTypeWeb(ScanningActivity.this,coverPath, coverOssUrl, audioOssUrl,SendMessageToWX.Req.WXSceneTimeline);
							}
						}).start();

					}
				})
				.create().show();
	}

	/**
	 * Safe to call from any thread because the work is posted to the UI thread. It creates the
	 * dialog on first use and never shows it twice.
	 */
	public void showLoadDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog==null){
                    progressDialog = new ProgressDialog(ScanningActivity.this);
                    progressDialog.setMessage(getResources().getString(R.string.loading));
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                }
                if (progressDialog!=null&&!progressDialog.isShowing()){
                    progressDialog.show();
                }
            }
        });
    }

    public void closeLoadDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog!=null&&progressDialog.isShowing()){
                    // The dialog is nulled after cancelling, so the next showLoadDialog builds a
                    // new one.
                    progressDialog.cancel();
                    progressDialog = null;
                }
            }
        });
    }

	/**
	 * Uploads the cover, if the file exists, under "share/logo/". It then uploads the first
	 * image's audio1, or audio2 if audio1 is missing, under "share/mp3/". It reads
	 * rc.images.get(0), so rc must be non-null and must have at least one image.
	 */
	private void upShareData(String path) {
		showLoadDialog();
		String coverPath=null;
		File coverFile = new File(path);
		if(coverFile.exists()){
			coverPath = path;
		}
		if (coverPath!=null){
            OssUtil coverOss = new OssUtil(this,new File(coverPath),"");
            coverOss.addOssUtilCallBack(new OssUtil.OssUtilCallBack() {
                @Override
                public void OssClientBackSuccess(PutObjectResult result, String ossResultUrl) {
                    super.OssClientBackSuccess(result, ossResultUrl);
                    coverOssUrl = ossResultUrl;
                }
                @Override
                public void OssClientBackFailure(PutObjectRequest request) {
                    super.OssClientBackFailure(request);
                    closeLoadDialog();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShort(R.string.updata_failure);
                        }
                    });
                }
            });
            // Synchronous, so the matching URL field is already set, or still null, before the
            // code moves on to the audio.
            coverOss.OssPostSync("share/logo/");
        }
		String audioPath=null;
		File audio1File=new File(BasePath+bookId+"/"+rc.images.get(0).audio1);
        File audio2File=new File(BasePath+bookId+"/"+rc.images.get(0).audio2);
        if(audio1File.exists()){
        	audioPath=BasePath+bookId+"/"+rc.images.get(0).audio1;
        }else if(audio2File.exists()){
        	audioPath=BasePath+bookId+"/"+rc.images.get(0).audio2;
        }
        if (audioPath!=null){
            OssUtil mp3Oss = new OssUtil(this,new File(audioPath),"");
            mp3Oss.addOssUtilCallBack(new OssUtil.OssUtilCallBack() {
                @Override
                public void OssClientBackSuccess(PutObjectResult result, String ossResultUrl) {
                    super.OssClientBackSuccess(result, ossResultUrl);
                    audioOssUrl = ossResultUrl;
                }
                @Override
                public void OssClientBackFailure(PutObjectRequest request) {
                    super.OssClientBackFailure(request);
                    closeLoadDialog();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShort(R.string.updata_failure);
                        }
                    });
                }
            });
            mp3Oss.OssPostSync("share/mp3/");
        }
        closeLoadDialog();
	}

	/**
	 * Sizes the buffer from available() and decodes it as UTF-8. Returns "" if any exception
	 * occurs.
	 */
	private String getTextString(String pathandname)
	{
		String str="";
		try 
		{
			FileInputStream fis=new FileInputStream(pathandname);
			int size=fis.available();
			byte[] buffer=new byte[size];
			fis.read(buffer);
			fis.close();
			str=new String(buffer,"utf-8");
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return str;
	}
    private void setLanType(String lan) {
    	SharedPreferences config = getSharedPreferences("config", Context.MODE_PRIVATE);
		// commit writes synchronously, so the saved language is stored before the method returns.
		config.edit().putString("lanType", lan).commit();
	}
	private void playAudio(String path) {
		try {
			// reset first lets a player in any state accept a new data source. If any step throws,
			// the exception is printed and the icon is left unchanged.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			mediaPlayer.start();
			iv_scanning_voice.setBackgroundResource(R.drawable.scanning_audio_stop_sel);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * The last page name received by broadcast; it is "-1" until the first recognition.
	 */
	String name="-1";
	/**
	 * The parameter name shadows the field. The method acts on the first image whose name matches
	 * and then returns. For example, with name "p3", lanType "en" and audio2 "a3.mp3", it shows
	 * content2 and tries BasePath+bookId+"/a3.mp3". If that file is missing or empty, it
	 * broadcasts the text for speech, adding isEn=true for English.
	 */
	public void RefreshResultUI(String name, String lanType, boolean canAudioPlay) {
		
		RContent rContent=MyApplication.getrContent();
		String content="";
		if(rContent!=null){
			for(RContent.ImageItem b:rContent.images){
				if(b.name.equals(name)){
					String path = BasePath + bookId + "/";
				    if(lanType.equals("en")){
						content=b.content2;
						tv_content.setText(content);
		                  iv_scanning_lan.setBackgroundResource(R.drawable.scanning_usa_sel); 
		                  path = path + b.audio2;

					}else if(lanType.equals("zh")){
						content=b.content1;
						tv_content.setText(content);
		                  iv_scanning_lan.setBackgroundResource(R.drawable.scanning_china_sel); 
		                  path = path + b.audio1;

					}
				    if (canAudioPlay){
						File audio_file = new File(path);
						if (audio_file.exists() && audio_file.length() > 0) {
							playAudio(path);
						}else {
							if(lanType.equals("zh")){
								Intent intent=new Intent("com.xiaoxi.xiaoxifloatview.play.voice")
										.putExtra("text",content);
								sendBroadcast(intent);
							}else{
								Intent intent=new Intent("com.xiaoxi.xiaoxifloatview.play.voice")
										.putExtra("text",content)
										.putExtra("isEn",true);
								sendBroadcast(intent);
							}
						}
					}
					return;
				}
			}
		}
		
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes the returning share intent to the Weibo API, which calls onResponse with the
        // result.
        ShareUtil.getInstance().weiboShareAPI.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // Only codes 0, 1 and 2 are logged, as success, cancel and failure; any other code is
        // ignored.
        switch (baseResponse.errCode) {
            case 0:
                LogUtils.i("微博分享成功");
                break;
            case 1:
                LogUtils.i("微博分享取消");
                break;
            case 2:
                LogUtils.i("微博分享失败");
                break;
        }
    }

	private BroadcastReceiver mBroadcastReceiver=new BroadcastReceiver() {
        @Override  
        public void onReceive(Context context, Intent intent) {  
                //这个监听从发送的广播的Intent中取出消息  
                String getname=intent.getStringExtra("name");
                // Refreshes only when the page changes, so repeated broadcasts for the same page
                // do not restart its audio.
                if(!name.equals(getname)){
                	name=getname;
                	RefreshResultUI(name,lanType,true);
                }
        }  
};
		
	}
