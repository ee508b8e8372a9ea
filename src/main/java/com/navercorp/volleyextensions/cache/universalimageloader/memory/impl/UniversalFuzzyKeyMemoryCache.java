/*
 * Adapts Universal Image Loader's FuzzyKeyMemoryCache to UniversalImageCache. The given delegate
 * stores the bitmaps, and keyComparator decides which keys compare as equal.
 */
package com.navercorp.volleyextensions.cache.universalimageloader.memory.impl;

import android.graphics.Bitmap;

import com.navercorp.volleyextensions.cache.universalimageloader.memory.UniversalImageCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.cache.memory.impl.FuzzyKeyMemoryCache;

import java.util.Comparator;

public class UniversalFuzzyKeyMemoryCache extends UniversalImageCache {
	public UniversalFuzzyKeyMemoryCache(MemoryCacheAware<String, Bitmap> delegate, Comparator<String> keyComparator) {
		super(new FuzzyKeyMemoryCache(delegate, keyComparator));
	}
}
