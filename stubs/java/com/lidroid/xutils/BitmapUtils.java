// Replacement for xUtils 2's BitmapUtils, written from this app's calls.
package com.lidroid.xutils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

/**
 * Loads an image from a URL on a background thread and shows it in an ImageView.
 * Shows the loading image first and the failed image (when configured) if loading fails.
 */
public class BitmapUtils {

	// 每个 ImageView 最后一次要显示的地址 (列表里的 View 会被复用; 只在主线程读写)
	private static final Map<ImageView, String> LATEST = new WeakHashMap<ImageView, String>();

	private int loadingImage;
	private int failedImage;

	public BitmapUtils(Context context) {
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		failedImage = resId;
		return this;
	}

	public void display(final ImageView view, final String url) {
		LATEST.put(view, url);
		if (loadingImage != 0) {
			view.setImageResource(loadingImage);
		}
		if (TextUtils.isEmpty(url)) {
			showFailed(view);
			return;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		HttpUtils.POOL.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = load(url);
				main.post(new Runnable() {
					@Override
					public void run() {
						if (!url.equals(LATEST.get(view))) {
							return; // 这个 View 已经换了别的图
						}
						if (bmp != null) {
							view.setImageBitmap(bmp);
						} else {
							showFailed(view);
						}
					}
				});
			}
		});
	}

	private void showFailed(ImageView view) {
		if (failedImage != 0) {
			view.setImageResource(failedImage);
		}
	}

	// 下载并解码; 失败时返回 null
	private static Bitmap load(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(HttpUtils.encodeUrl(url)).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() / 100 != 2) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException | RuntimeException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
