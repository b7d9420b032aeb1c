/*
 * Shows a splash ad image loaded with Glide from a URL passed in the launching intent. It reports
 * ad events through DownloadUtils and starts an APK download when the image is tapped. The skip
 * button and a failed image load both go through closeAd, which uses canCloseAd, kept in step with
 * onPause and onResume, to decide between finishing now and finishing on the next resume. Every
 * exit goes through finish, which returns result code 2 to the caller.
 */
package renveren.cn.android.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renveren.android.School2.yyh.R;

public class KrSplashActivity extends Activity{
	private static final String TAG = "KrSplashActivity";
    private String kr_report_url;
    private String kr_apk_name;
	private String kr_apk_url;
	private String kr_ad_id;
	private String kr_img_url;

	
	/**
	 * Set by the first tap that starts a download, so later taps neither report again nor start a
	 * second download.
	 */
	private boolean isDownloading = false;
	/**
	 * True while the activity is resumed; when it is false, closeAd only arms it so that the next
	 * onResume finishes.
	 */
	private boolean canCloseAd=false;

    private static final String SKIP_TEXT = "点击跳过 %d";

    /**
     *  开屏容器
     */
    private ViewGroup container;
    /**跳过按钮*/
    private TextView skipView;
    /** 开屏广告加载后出现的图标*/
    private ImageView splashHolder;
    /** 下载工具*/
    private DownloadUtils downloadUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kr_activity_splash);

		// getExtras returns null when the intent has no extras, so the caller must supply this
		// bundle.
		Bundle bd = getIntent().getExtras();

		kr_report_url = bd.getString("kr_report_url");
		kr_apk_url = bd.getString("kr_apk_url");
		kr_apk_name = bd.getString("kr_apk_name");
		kr_ad_id = bd.getString("kr_ad_id");
		kr_img_url = bd.getString("kr_img_url");

        container = this.findViewById(R.id.splash_container);
        skipView = findViewById(R.id.skip_view);
        skipView.setVisibility(View.VISIBLE);
        skipView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				closeAd();
            }
        });
        splashHolder =new ImageView(this);
        downloadUtils = new DownloadUtils(this);


		splashHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap does nothing unless an APK URL was passed; the AD_REPORT[3] report is sent
				// before the download starts.
				if (!isDownloading && kr_apk_url!=null)
				{
					downloadUtils.adDataReport(kr_report_url,kr_ad_id,DownloadUtils.AD_REPORT[3]);
					downloadUtils.downloadAPK(kr_apk_url,kr_apk_name);
					isDownloading=true;
				}
			}
		});

		// The listener returns false, so Glide still sets the loaded image or the error drawable
		// itself.
		Glide.with(this).load(kr_img_url)
				.placeholder(R.drawable.empty)
				.error(R.drawable.error)
				.listener(new RequestListener<String, GlideDrawable>() {

					@Override
					public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
						closeAd();
						return false;
					}

					@Override
					public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
						Log.e(TAG, "图片广告加载完毕。。。。。。。。。"+model);
						// The AD_REPORT[2] report is sent when the image is ready to show.
						downloadUtils.adDataReport(kr_report_url,kr_ad_id,DownloadUtils.AD_REPORT[2]);
						return false;
					}
				})
				.into(splashHolder);

		container.addView(splashHolder);


    }

    public void showAd(Activity activity) {
    }


	/**
	 * If the activity is resumed, this finishes at once. If it is paused, it only sets the flag,
	 * and onResume then finishes.
	 */
	private void closeAd(){
		if (canCloseAd)
			this.finish();
		else
			canCloseAd=true;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		canCloseAd=false;
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// On the first resume after onCreate the flag is still false, so this only arms it. A
		// later resume finishes only if closeAd ran while the activity was paused.
		if (canCloseAd)
			this.finish();
		canCloseAd=true;
	}

	@Override
	public void finish() {
		// Reuses the launching intent, so the caller gets its own extras back plus
		// "result"="splashFinish".
		final Intent intent = getIntent();
		intent.putExtra("result", "splashFinish");
		setResult(2, intent);
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 屏蔽返回键和Home键
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			// Returning true consumes the key, so the screen closes only through skip, a load
			// failure or a resume after closeAd.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
