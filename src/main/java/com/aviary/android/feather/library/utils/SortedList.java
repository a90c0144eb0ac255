package com.aviary.android.feather.library.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A sorted array list
 * 
 * @param <T>
 *            the generic type
 */
public class SortedList<T> extends ArrayList<T> {

    private static final long serialVersionUID = 1L;
    final Comparator<? super T> comparator;

    /**
     * Instantiates a new sorted list.
     * 
     * @param comp
     *            the comp
     */
    public SortedList( Comparator<? super T> comp ) {
        super();
        comparator = comp;
    }

    /*
     * (non-Javadoc)
     * @see java.util.ArrayList#add(int, java.lang.Object)
     */
    @Override
    @Deprecated
    public void add( int location, T object ) {
        Log.i( SortedList.LOG_TAG, "add(" + location + ", " + object + ")" );
        add( object );
    }

    final static private String LOG_TAG = "SortedList";

    /*
     * (non-Javadoc)
     * @see java.util.ArrayList#add(java.lang.Object)
     */
    @Override
    public boolean add( T object ) {

        boolean result = super.add( object );
        Collections.sort( this, comparator );
        return result;
    }
}
