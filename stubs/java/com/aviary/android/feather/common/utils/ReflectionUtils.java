/* Stand-in for the Aviary SDK's ReflectionUtils (not served by any registry here): only the members its files call. */
package com.aviary.android.feather.common.utils;

import java.lang.reflect.Method;

public class ReflectionUtils {

	/** Any failure to find or call a method by reflection. */
	public static class ReflectionException extends Exception {
		public ReflectionException( Throwable cause ) {
			super( cause );
		}
	}

	/** Calls the static method of the named class with the given argument types and returns its result. */
	public static Object invokeStaticMethod( String className, String methodName, Class<?>[] argsType, Object[] args ) throws ReflectionException {
		try {
			Method method = Class.forName( className ).getMethod( methodName, argsType );
			return method.invoke( null, args );
		} catch ( Exception e ) {
			throw new ReflectionException( e );
		}
	}
}
