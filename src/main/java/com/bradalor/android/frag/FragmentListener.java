/*
 * Base for objects that receive fragment lifecycle and context-menu callbacks. Every method is an
 * empty default, so subclasses override only the events they need. The context-item default
 * returns false, which means the event is not handled.
 */
package com.bradalor.android.frag;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;

public abstract class FragmentListener {

	public void onCreate(Bundle savedInstanceState) {

	}

	public void onViewCreated(View view, Bundle savedInstanceState) {

	}

	public void onActivityCreated(Bundle savedInstanceState) {

	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {

	}

	public void onDestroy() {

	}

	public void onDestroyView() {

	}

	public void onStop() {

	}

	public void onResume() {

	}

	public void onStart() {

	}

	public boolean onContextItemSelected(MenuItem item) {
		return false;
	}
}
