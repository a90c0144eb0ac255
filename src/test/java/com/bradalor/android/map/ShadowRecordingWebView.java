package com.bradalor.android.map;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView, also keeping every script run through loadUrl("javascript:...") (a
 * WebView here runs no JavaScript), so a test can see all that was handed to the map page.
 */
@Implements(WebView.class)
public class ShadowRecordingWebView extends ShadowWebView {

	public final List<String> scripts = new ArrayList<String>();

	@Implementation
	@Override
	protected void loadUrl(String url) {
		if (url.startsWith("javascript:")) {
			scripts.add(url.substring("javascript:".length()));
		}
		super.loadUrl(url);
	}
}
