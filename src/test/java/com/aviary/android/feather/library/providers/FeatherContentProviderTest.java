/*
 * Runs the editor's content provider end to end through the application's ContentResolver under
 * Robolectric. A session is inserted and read back by its URI, two actions are stored against it,
 * and its deletion is checked against the actions table opened straight from the database file
 * with SQLiteDatabase. The single test relies on its steps running in order, since each step reads
 * rows the one before it wrote.
 */
package com.aviary.android.feather.library.providers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.aviary.android.feather.library.providers.FeatherContentProvider.ActionsDbColumns;
import com.aviary.android.feather.library.providers.FeatherContentProvider.SessionsDbColumns;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The editor's sessions and actions, through the provider the manifest registers, as the device's
 * content resolver finds it by its authority.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatherContentProviderTest {

	@Test
	public void aSessionKeepsItsActionsOldestFirstAndTakesThemWhenDeleted() {
		Application app = RuntimeEnvironment.getApplication();
		ContentResolver resolver = app.getContentResolver();
		ContentValues file = new ContentValues();
		file.put(SessionsDbColumns.FILE_NAME, "beach.jpg");
		// Inserting a session returns the same session URI it was given rather than a row-numbered
		// one, so the two are compared directly.
		assertEquals(SessionsDbColumns.getContentUri(app, "trip-1"),
				resolver.insert(SessionsDbColumns.getContentUri(app, "trip-1"), file));
		Cursor c = resolver.query(SessionsDbColumns.getContentUri(app, "trip-1"), null, null, null, null);
		SessionsDbColumns.Session session = SessionsDbColumns.Session.Create(c);
		c.close();
		assertEquals("beach.jpg", session.file_name);

		for (String action : new String[] { "crop", "rotate" }) {
			ContentValues values = new ContentValues();
			values.put(ActionsDbColumns.ACTIONS, action.getBytes());
			// Actions are inserted under the session id read back from the query, while the later
			// query uses the session name "trip-1"; both must resolve to one session for the count
			// below to be 2.
			resolver.insert(ActionsDbColumns.getContentUri(app, session.id), values);
			// Advancing the main looper clock one second between inserts spaces the two actions
			// apart in time before the oldest-first order is checked.
			shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		}
		c = resolver.query(ActionsDbColumns.getContentUri(app, "trip-1"), null, null, null, null);
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("crop", ActionsDbColumns.Action.Create(c).getActions());
		c.moveToNext();
		assertEquals("rotate", ActionsDbColumns.Action.Create(c).getActions());
		c.close();

		// Deleting the session reports one row. The actions table is then counted outside the
		// provider, straight from the database file, to show the session's actions went with it.
		assertEquals(1, resolver.delete(SessionsDbColumns.getContentUri(app, "trip-1"), null, null));
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(FeatherContentProvider.DATABASE_NAME).getPath(), null, 0);
		assertEquals(0, DatabaseUtils.queryNumEntries(db, ActionsDbColumns.TABLE_NAME));
		db.close();
	}
}
