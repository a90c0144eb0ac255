package com.aviary.android.feather.library.services;

import com.aviary.android.feather.common.utils.IDisposable;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashMap;

/**
 * Caches one service instance per class name. Classes registered with register(Class) are built on
 * the first getService call and then cached like directly registered instances.
 */
public class ServiceLoader<T extends BaseContextService> implements IDisposable {

	IAviaryController mContext;
	HashMap<String, T> mServices;
	HashMap<String, Class<T>> mMap;

	@SuppressWarnings( "unchecked" )
	public ServiceLoader( IAviaryController context ) {
		mContext = context;
		mServices = new HashMap<String, T>();
		mMap = new HashMap<String, Class<T>>();
	}

	/**
	 * Returns null if className was never registered or has no public constructor taking
	 * IAviaryController; those reflection failures are only printed.
	 */
	@SuppressWarnings( "unchecked" )
	private T get( String className, IAviaryController context ) throws IllegalAccessException, InstantiationException {
		T service = null;

		if ( mMap.containsKey( className ) ) {
			Class<T> clazz = mMap.get( className );

			try {
				Constructor<T> constructor = clazz.getConstructor( IAviaryController.class );
				service = constructor.newInstance( context );
			} catch ( SecurityException e ) {
				e.printStackTrace();
			} catch ( NoSuchMethodException e ) {
				e.printStackTrace();
			} catch ( IllegalArgumentException e ) {
				e.printStackTrace();
			} catch ( InvocationTargetException e ) {
				e.printStackTrace();
				throw new InstantiationException( String.valueOf( e.getCause() ) );
			}
		}
		return service;
	}

	@Override
	public void dispose() {
		try {
			// If one internalDispose throws, the remaining services are skipped, but the finally
			// block still empties the cache. Registered classes in mMap are kept, so a later
			// getService builds fresh instances.
			Collection<String> keys = mServices.keySet();
			for ( String key : keys ) {
				mServices.get( key ).internalDispose();
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		} finally {
			mServices.clear();
		}
	}

	/**
	 * Returns null for a class that is neither cached nor registered. Creation failures surface as
	 * IllegalAccessException.
	 */
	@SuppressWarnings( "unchecked" )
	public T getService( Class<T> clazz ) throws IllegalAccessException {
		String className = clazz.getName();

		T service = null;
		if ( mServices.containsKey( className ) ) {
			service = mServices.get( className );
		} else {

			try {
				service = get( className, mContext );
			} catch ( IllegalAccessException e ) {
				e.printStackTrace();
				throw new IllegalAccessException( e.getMessage() );
			} catch ( InstantiationException e ) {
				e.printStackTrace();
				throw new IllegalAccessException( e.getMessage() );
			}

			if ( null != service ) {
				// The instance was built from the registered class itself, so its runtime class
				// name matches className.
				register( service );
			}
		}
		return service;
	}

	/**
	 * Register a new object instance for the service retriever
	 * 
	 * @param object
	 */
	@SuppressWarnings( "unchecked" )
	public void register( T object ) {
		// Replaces any instance already cached under the same class name without disposing it.
		mServices.put( object.getClass().getName(), object );
	}

	/**
	 * Register a new interface class for the service retriever. An
	 * instance of the object will be created using dynamic class loading
	 * upon the first call.
	 * @param clazz
	 */
	@SuppressWarnings( "unchecked" )
	public void register( Class<?> clazz ){
		mMap.put( clazz.getName(), (Class<T>)clazz );
	}

	/**
	 * Remove a previously registered object ( an internal dispose call will be performed )
	 * 
	 * @param object
	 * @return true if removed
	 */
	@SuppressWarnings( "unchecked" )
	public boolean remove( T object ) {
		// Lookup is by class name, so whatever instance is cached for this class is removed and
		// disposed, even if it is not this object.
		String className = object.getClass().getName();
		T old = mServices.remove( className );
		if ( null != old ) {
			old.internalDispose();
			return true;
		}
		return false;
	}

	/**
	 * Remove a previously registered class ( an internal dispose call will be performed )
	 * @param clazz
	 * @return true
	 */
	public boolean remove( Class<? extends BaseContextService> clazz ) {
		String className = clazz.getName();

		T old = mServices.remove( className );
		if ( null != old ) {
			old.internalDispose();
		}

		// With the class entry gone too, getService returns null for it until it is registered
		// again.
		mMap.remove( className );
		return true;
	}

}
