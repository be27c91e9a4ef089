/*
 * Shows one image full screen: the "url" extra is loaded by Universal Image Loader into the single
 * ImageView, and a tap on the image finishes the activity.
 */
package com.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.base.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.milafen.qoco.R;

/**
 * 查看大图：显示帖子的第一张图片，点击关闭
 */
public class BigPhotoActivity extends BaseActivity {

	private ImageView img;
	private DisplayImageOptions options;
	private String url = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_big_photo);
		// Must follow setContentView, which creates the action bar that this hides.
		HideTitle();
		// getExtras returns null when the intent carries no extras, so callers must always pass a
		// Bundle.
		Bundle data = getIntent().getExtras();
		url = data.getString("url", "");
		initView();
	}

	private void initView() {
		// RGB_565 uses 2 bytes a pixel instead of 4, and a failed load shows nohead.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false)
				.showImageOnFail(R.drawable.nohead).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new SimpleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		img = (ImageView) findViewById(R.id.img);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageLoader.getInstance().displayImage(url, img, options);
	}
}
