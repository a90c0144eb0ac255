/*
 * Shared image view constants: a drag scale value and an 8x maximum zoom.
 */
package com.aviary.android.feather.library.utils;

/**
 * The Class UIConfiguration.
 */
public class UIConfiguration {

    public final static int DRAG_SCALE = 0;

    public final static float IMAGE_VIEW_MAX_ZOOM = 8.0f;
}
