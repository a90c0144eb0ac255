/*
 * Checks TripHelper's rules for days, notes and deletes against the application's DaoSession. Each
 * test starts from one freshly inserted trip. After changes made through TripHelper, the tests
 * read both the in-memory objects and, through reload(), the rows written to the database, so a
 * rule that holds only in memory fails.
 */
package com.bradalor.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bradalor.android.BradaLorApplication;
import com.bradalor.android.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of TripHelper that trip editing rests on, through the session the app opens.
 */
@RunWith(RobolectricTestRunner.class)
public class TripHelperTest {

	private DaoSession session;
	private Trip trip;

	@Before
	public void setUp() {
		session = ((BradaLorApplication) RuntimeEnvironment.getApplication()).getDaoSession();
		trip = new Trip();
		// The clock gives the trip its id, which the later inserts and reloads use.
		trip.setId(DateUtils.currentMillis());
		trip.setName("Coast");
		session.insert(trip);
	}

	private static Date day(int dayOfMonth) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes every time field, so two calls for the same day give equal Dates that
		// assertEquals can compare.
		c.clear();
		c.set(2014, Calendar.MAY, dayOfMonth);
		return c.getTime();
	}

	/** The trip as a new session reads it back from the database. */
	private Trip reload() {
		// Clearing the session drops its cached entities, so load reads rows back from the
		// database instead of returning objects already in memory.
		session.clear();
		return session.getTripDao().load(trip.getId());
	}

	private Note addNote(Node node, String text, int pos) {
		Note note = new Note();
		note.setDescription(text);
		TripHelper.addOrUpdateNoteToNode(session, trip, node, note, pos);
		return note;
	}

	@Test
	public void newDaysGoInDateOrderWithPlaceholderNodesAndNumbers() {
		// Days are added out of date order: 5, 2, then 3.
		TripHelper.addNewDay(session, trip, day(5));
		TripHelper.addNewDay(session, trip, day(2));
		TripHelper.addNewDay(session, trip, day(3));

		// The trip's start and end follow the earliest and latest days added.
		assertEquals(day(2), trip.getStartDate());
		assertEquals(day(5), trip.getEndDate());
		List<TripDay> days = reload().getCurrentTripDayList();
		assertEquals(3, days.size());
		// Day numbers count from the start date. May 2 is 1, May 3 is 2 and May 5 is 4; there is
		// no 3 because May 4 was never added.
		int[] numbers = { 1, 2, 4 };
		Date[] dates = { day(2), day(3), day(5) };
		for (int i = 0; i < 3; i++) {
			assertEquals(dates[i], days.get(i).getTripDate());
			assertEquals(numbers[i], days.get(i).getDay().intValue());
			List<Node> nodes = days.get(i).getCurrentNodeList();
			// Each new day holds exactly one node, at row order 0.
			assertEquals(1, nodes.size());
			assertEquals(0, nodes.get(0).getRowOrder().intValue());
		}
	}

	@Test
	public void noteAddedAtPositionTakesRowOrderAndShiftsTheRest() {
		Node node = TripHelper.addNewDay(session, trip, day(2)).getCurrentNodeList().get(0);
		addNote(node, "first", 0);
		addNote(node, "last", 1);
		// Inserting "middle" at position 1 puts it between the other two and moves "last" from row
		// order 1 to 2.
		Note middle = addNote(node, "middle", 1);

		assertEquals(1, middle.getRowOrder().intValue());
		List<Note> notes = reload().getCurrentTripDayList().get(0).getCurrentNodeList().get(0)
				.getCurrentNoteList();
		assertEquals("first", notes.get(0).getDescription());
		assertEquals("middle", notes.get(1).getDescription());
		assertEquals("last", notes.get(2).getDescription());
		assertEquals(2, notes.get(2).getRowOrder().intValue());
	}

	@Test
	public void deletesLeaveTombstonesOnlyForServerRowsAndEmptyDaysGo() {
		TripDay first = TripHelper.addNewDay(session, trip, day(2));
		TripDay second = TripHelper.addNewDay(session, trip, day(3));
		// Only this day gets a remote id, and update writes it to the database.
		second.setRemoteId(77L);
		session.update(second);
		Node place = new Node();
		place.setRemoteId(55L);
		// The place goes in at position 1, after the day's own node at 0.
		TripHelper.addNodeToTripDay(session, trip, second, place, 1);
		Note local = addNote(first.getCurrentNodeList().get(0), "local", 0);

		// The note has no remote id, so deleting it records no DeleteInfo. The first day, left
		// with nothing, is removed.
		TripHelper.deleteNote(session, trip, local);
		assertEquals(0, session.getDeleteInfoDao().count());
		assertEquals(1, trip.getCurrentTripDayList().size());

		// Deleting the place records a DeleteInfo for node 55 and then one for the second day,
		// which is removed as well. With no days left, the trip's start date becomes null.
		TripHelper.deleteNode(session, trip, place);
		List<DeleteInfo> infos = session.getDeleteInfoDao().queryBuilder()
				.orderAsc(DeleteInfoDao.Properties.Id).list();
		assertEquals(2, infos.size());
		assertEquals("Node", infos.get(0).getType());
		assertEquals(55L, infos.get(0).getDeletedId().longValue());
		assertEquals("TripDay", infos.get(1).getType());
		assertEquals(trip.getId(), infos.get(1).getTripId());
		assertTrue(trip.getCurrentTripDayList().isEmpty());
		assertNull(trip.getStartDate());
		assertTrue(reload().getCurrentTripDayList().isEmpty());
		// No node rows remain, including each day's own node at row order 0.
		assertFalse(session.getNodeDao().count() > 0);
	}
}
