/*
 * Builds Universal Image Loader settings. initImageLoader installs a global configuration whose
 * default display options come from initDisplayOptions(true). getRoundOptions instead produces
 * per-call options for rounded or circular avatars. Every placeholder uses the same drawable, and
 * bitmaps are decoded as RGB_565 at two bytes per pixel.
 */
package com.talvovia.ftx.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.talvovia.ftx.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;

/**
 * 图片加载器配置
 * 
 */
public class ImageLoaderConfig {

	/**
	 * 显示选项配置
	 * 
	 * @param showDefault
	 * @return
	 */
	public static DisplayImageOptions initDisplayOptions(boolean showDefault) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		int default_img = R.drawable.set_user_feedback;
		// Subsamples large images by a power of two (2, 4, 8 and so on) rather than by an exact
		// factor, trading a precise fit for cheaper decoding.
		builder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);

		// When false, no placeholder is shown while loading, for an empty URI, or when a load
		// fails.
		if (showDefault) {
			builder.showStubImage(default_img);
			builder.showImageForEmptyUri(default_img);
			builder.showImageOnFail(default_img);
			builder.showImageOnLoading(default_img);
		}

		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		builder.displayer(new FadeInBitmapDisplayer(1000));

		return builder.build();
	}

	/**
	 * 图片加载器配置
	 * 
	 * @param context
	 */
	public static void initImageLoader(Context context, File cachebase) {
		// 定义ImageLoader配置选项
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
				context);
		builder.threadPoolSize(2);
		builder.threadPriority(Thread.MIN_PRIORITY);
		builder.memoryCache(new WeakMemoryCache());
		builder.memoryCacheExtraOptions(480, 800);
		builder.memoryCacheSize(10 * 1024 * 1024);
		// Keeps only one decoded size per image URI in memory, so loading the same image at
		// another size replaces the earlier bitmap.
		builder.denyCacheImageMultipleSizesInMemory();
		// The disk cache in cachebase has no size limit, so files build up until something else
		// clears that directory.
		builder.diskCache(new UnlimitedDiscCache(cachebase));
		builder.imageDownloader(new BaseImageDownloader(context, 10000, 60000)); // connectTimeout
																					// (10
																					// s),
																					// readTimeout
																					// (60
																					// s)超时时间
		builder.defaultDisplayImageOptions(initDisplayOptions(true));

		ImageLoaderConfiguration config = builder.build();

		// 全局初始化此配置
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 获取圆角头像
	 * 
	 * @param isCircle
	 *            true:圆形头像 false:圆角头像
	 * @return
	 */
	public static DisplayImageOptions getRoundOptions(boolean isCircle) {
		// isCircle chooses the corner radius passed to RoundedBitmapDisplayer: 640 for circular
		// avatars and 16 for rounded corners. The initial 16 is always overwritten by one branch
		// or the other.
		int round = 16;
		if (isCircle) {
			round = 640;
		} else {
			round = 16;
		}

		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.set_user_feedback)
				.showImageOnFail(R.drawable.set_user_feedback)
				.cacheInMemory(false).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(round))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
}
