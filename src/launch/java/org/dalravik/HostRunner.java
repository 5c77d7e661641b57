/*
 * Runs each test class under Robolectric, changing only how classes are loaded. Packages under
 * org.apache.http. are left to the ordinary class path instead of the sandbox loader's
 * instrumented copies.
 */
package org.dalravik;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric as the app's host, with the Apache HTTP client taken whole from httpclient's jars:
 * android-all holds an older copy of a few of its classes (the https socket factory among them),
 * which can't serve DefaultHttpClient's https scheme.
 */
public class HostRunner extends RobolectricTestRunner {

	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Starts from the default configuration for this method, so every other loading rule
		// stays. The trailing dot confines the exclusion to org.apache.http and its subpackages.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").build();
	}
}
