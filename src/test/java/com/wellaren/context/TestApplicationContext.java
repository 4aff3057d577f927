/*
 * Puts Fresco's library loader in test mode before the application's own start-up, then configures
 * Fresco with native code disabled and buffer-backed memory chunks.
 */
package com.wellaren.context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

/**
 * The application under Robolectric: Fresco's native libraries are built for Android devices,
 * so its image pipeline runs here without them, in Java memory.
 */
public class TestApplicationContext extends ApplicationContext {
	@Override
	public void onCreate() {
		// Set before super.onCreate, so it already applies to anything the application's start-up
		// loads.
		SoLoader.setInTestMode();
		super.onCreate();
		Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
				.experiment().setNativeCodeDisabled(true).build());
	}
}
