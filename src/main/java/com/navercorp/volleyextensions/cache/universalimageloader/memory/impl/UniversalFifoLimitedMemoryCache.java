/*
 * Adapts Universal Image Loader's FIFOLimitedMemoryCache to the UniversalImageCache type; each
 * instance builds its own backing cache from the given size limit.
 */
package com.navercorp.volleyextensions.cache.universalimageloader.memory.impl;

import com.navercorp.volleyextensions.cache.universalimageloader.memory.UniversalImageCache;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;

public class UniversalFifoLimitedMemoryCache extends UniversalImageCache {
	public UniversalFifoLimitedMemoryCache(int sizeLimit) {
		super(new FIFOLimitedMemoryCache(sizeLimit));
	}
}
