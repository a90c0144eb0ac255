/* Stand-in for the Aviary SDK's BaseContextService (not served by any registry here): only the members its files call. */
package com.aviary.android.feather.library.services;

import com.aviary.android.feather.common.log.LoggerFactory;
import com.aviary.android.feather.common.utils.IDisposable;

/**
 * A service of the editor, with a logger named after its class; the ServiceLoader disposes it.
 */
public abstract class BaseContextService implements IDisposable {

	protected final LoggerFactory.Logger logger;

	protected BaseContextService( IAviaryController context ) {
		logger = LoggerFactory.getLogger( getClass().getSimpleName(), LoggerFactory.LoggerType.ConsoleLoggerType );
	}

	void internalDispose() {
		dispose();
	}
}
