/*
 * Adapts Universal Image Loader's UsingFreqLimitedMemoryCache to the UniversalImageCache type,
 * building a new backing cache from the given size limit.
 */
package com.navercorp.volleyextensions.cache.universalimageloader.memory.impl;

import com.navercorp.volleyextensions.cache.universalimageloader.memory.UniversalImageCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;

public class UniversalUsingFreqLimitedMemoryCache extends UniversalImageCache {
	public UniversalUsingFreqLimitedMemoryCache(int sizeLimit) {
		super(new UsingFreqLimitedMemoryCache(sizeLimit));
	}
}
