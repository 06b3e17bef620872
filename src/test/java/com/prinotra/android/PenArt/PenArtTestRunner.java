package com.prinotra.android.PenArt;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The runner of every test: the sandbox takes org.apache.http from the project's httpclient,
 * whose HTTPS socket factory android-all's older copy lacks. All test classes use it, so they
 * share one sandbox (libPenArt loads into one class loader only).
 */
public class PenArtTestRunner extends RobolectricTestRunner {
	public PenArtTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").build();
	}
}
