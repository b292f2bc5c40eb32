/*
 * Sets up the Robolectric runner used here, changing only which packages the sandbox's class
 * loader takes over.
 */
package com.dorviria.mal;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with httpclient 4.5 taken from the class path: android-all's old copies of
 * org.apache.http would otherwise win inside the sandbox. The stub server is shared by the
 * whole run, so it is not acquired either.
 */
public class MalTestRunner extends RobolectricTestRunner {

	public MalTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Starts from the default configuration for the method so its rules stay, and only
		// excludes two packages. Their classes then load from the ordinary class path, which keeps
		// one StubServer class, and so one shared instance, across every sandbox.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http")
				.doNotAcquirePackage("stubserver")
				.build();
	}
}
