/*
 * Keeps a loaded trip tree (trip, days, nodes, notes with an optional photo, audio or video) in
 * step with the DaoSession, and reads it back. Add methods insert the new entity, splice it into
 * the cached child list, then stamp the trip's updatedAt and update it. Delete methods remove
 * rows, queue a DeleteInfo row when the entity has a nonzero remote id, and drop a day once it
 * holds nothing. Day numbers and the trip's start and end dates are recomputed after days are
 * added or removed. Lookup, list and icon methods walk the cached lists in list order or map type
 * strings to resources, and most do not null-check the day list.
 */
package com.bradalor.android.model;

import android.content.Context;
import android.util.SparseArray;

import com.bradalor.android.R;
import com.bradalor.android.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class TripHelper {
	
	/**
	 * Needs a non-null trip, because trip.getId() is read unconditionally. Returns the day after
	 * it is inserted, given one empty node, and after every day in the trip has been renumbered.
	 */
	public static TripDay addNewDay(DaoSession daoSession, Trip trip, Date tripDate) {
		// pos stays -1 when there are no days, becomes -2 when no day is dated strictly after
		// tripDate, or else the index of the first later day. Both negative values mean append;
		// for days dated 3rd and 5th, adding the 4th gives pos 1.
		int pos = -1;
		if(trip != null && trip.getCurrentTripDayList() != null && trip.getCurrentTripDayList().size() > 0){
			pos = -2;
			for (int i = 0; i < trip.getCurrentTripDayList().size(); i++) {
				if(trip.getCurrentTripDayList().get(i).getTripDate() != null && tripDate.before(trip.getCurrentTripDayList().get(i).getTripDate())){
					pos = i;
					break;
				}
			}
		}
		TripDay tripDay = new TripDay();
		// The local id is the current time in milliseconds; nodes and notes get their ids the same
		// way.
		tripDay.setId(DateUtils.currentMillis());
		tripDay.setTripDate(tripDate);

		tripDay.setUpdatedAt(DateUtils.currentSeconds());
		tripDay.setTripId(trip.getId());
		daoSession.insert(tripDay);
		if(pos >= 0){
			trip.getCurrentTripDayList().add(pos, tripDay);
		}else{
			trip.getCurrentTripDayList().add(tripDay);
		}
		
		// The start date only moves earlier, or is set when missing; the end date below only moves
		// later.
		if(trip.getCurrentTripDayList().size() == 0 || trip.getStartDate() == null || tripDate.before(trip.getStartDate())){
			trip.setStartDate(tripDate);
		}
		if(trip.getEndDate() == null || tripDate.after(trip.getEndDate())){
			trip.setEndDate(tripDate);
		}
		
		// Create Node For Day
		List<Node> nodeList = tripDay.getCurrentNodeList();
		// Every new day starts with a bare node at row order 0 with no place fields. deleteNode
		// and deleteNote treat a day whose only node has no notes as empty.
		Node node1 = new Node();
		node1.setId(DateUtils.currentMillis());
		node1.setTripDayId(tripDay.getId());
		node1.setRowOrder(0);
		daoSession.insert(node1);
		nodeList.add(node1);
		
		// Undated days are numbered 1, 2, … by lastOrder. Dated days get their gap from the first
		// dated day plus the undated count seen so far. For [undated, undated, A, B], A gets
		// daysBetween(A, A) + 2 and B gets daysBetween(A, B) + 2.
		List<TripDay> tripDayList = trip.getCurrentTripDayList();
		Date dbFirstDate = null;
		int lastOrder = 0;
		for (int i = 0; i < tripDayList.size(); i++) {
			TripDay day = tripDayList.get(i);
			if(day.getTripDate() == null){
				lastOrder ++ ;
				day.setDay(lastOrder);
				daoSession.update(day);
				continue;
			}
			if(dbFirstDate == null){
				dbFirstDate = day.getTripDate();
			}
			int oldDay = day.getDay();
			int newDay = DateUtils.daysBetween(dbFirstDate, day.getTripDate());
			newDay += lastOrder;
			// Only days whose number actually changes are written back to the session.
			if(oldDay != newDay){
				day.setDay(newDay);
				daoSession.update(day);
			}
		}
		
		trip.setUpdatedAt(DateUtils.currentSeconds());
		daoSession.update(trip);
		return tripDay;
	}

	/**
	 * Copies the POI fields into a new node: the entry name comes from nodeTypeText and the entry
	 * type from imageFileNameByPoiType. Then delegates to the overload and returns the inserted
	 * node.
	 */
	public static Node addNodeToTripDay(DaoSession daoSession, Trip mTrip, TripDay mTripDay, long poiId, String imageFileNameByPoiType, String attractionType, String nodeTypeText, boolean isCustomPoi, double latitude, double longitude, int pos) {
		Node node = new Node();
		node.setId(DateUtils.currentMillis());
		node.setLat(latitude);
		node.setLng(longitude);
		node.setEntryId(poiId);
		node.setEntryName(nodeTypeText);
		node.setEntryType(imageFileNameByPoiType);
		node.setAttractionType(attractionType);
		node.setUserEntry(isCustomPoi);
		addNodeToTripDay(daoSession, mTrip, mTripDay, node, pos);
		return node;
	}
	/**
	 * pos is a list index, so it must lie between 0 and the node count; List.add throws
	 * IndexOutOfBoundsException otherwise.
	 */
	public static void addNodeToTripDay(DaoSession daoSession, Trip mTrip, TripDay mTripDay, Node node, int pos) {
		List<Node> nodeList = mTripDay.getCurrentNodeList();
		node.setUpdatedAt(DateUtils.currentSeconds());
		node.setTripDayId(mTripDay.getId());
		// The row order is taken from RowOrderHelper.reOrder before the node joins the list, so it
		// is computed against the list as it stood.
		node.setRowOrder(RowOrderHelper.reOrder(daoSession, nodeList, pos));
		daoSession.insert(node);
		// The contains check stops a node already cached in the day from being listed twice,
		// although the insert still runs.
		if(!nodeList.contains(node)){
			mTripDay.getCurrentNodeList().add(pos, node);
		}
		mTrip.setUpdatedAt(DateUtils.currentSeconds());
		daoSession.update(mTrip);
	}

	/**
	 * Needs the note to sit in some node of the trip, since the node found by getNodeOfNote is
	 * used without a null check.
	 */
	public static void deleteNote(DaoSession daoSession, Trip mTrip, Note mNote) {
		Node mNode = TripHelper.getNodeOfNote(mTrip, mNote);
		mNode.getCurrentNoteList().remove(mNote);
		daoSession.delete(mNote);
		// A "Note" DeleteInfo row is written only when the note has a nonzero remote id; purely
		// local notes leave no trace.
		if(mNote.getRemoteId() != null && mNote.getRemoteId() != 0){
			DeleteInfo deleteInfo = new DeleteInfo();
			deleteInfo.setDeletedId(mNote.getRemoteId());
			deleteInfo.setType("Note");
			deleteInfo.setTripId(mTrip.getId());
			daoSession.insert(deleteInfo);
		}
		
		TripDay mTripDay = TripHelper.getTripDayOfNode(mTrip, mNode);
		// When the removed note was the last content of the day's only node, deleteNode removes
		// that node and then the day.
		if(mTripDay.getCurrentNodeList().size() == 1 && mNode == mTripDay.getCurrentNodeList().get(0)
				&& mNode.getCurrentNoteList().size() <= 0) {
			deleteNode(daoSession, mTrip, mNode);
		}
		
		// Each photo note lowers photosCount by one, and the cover is replaced only when its URL
		// equals either the remote or the local URL of the deleted photo.
		if(mNote.getCurrentPhoto() != null) {
			mTrip.setPhotosCount(mTrip.getPhotosCount() - 1);
			if(mTrip.getFrontCoverPhotoUrl() != null) {
				if(mTrip.getFrontCoverPhotoUrl().equals(mNote.getCurrentPhoto().getUrl())
						|| mTrip.getFrontCoverPhotoUrl().equals(mNote.getCurrentPhoto().getLocalUrl())) {
					// The note was already removed from its node, so getFirstPhotoNote cannot hand
					// back the deleted note. The new cover prefers the local URL over the remote
					// one.
					Note firstPhotoNote = TripHelper.getFirstPhotoNote(mTrip);
					if(firstPhotoNote != null && firstPhotoNote.getCurrentPhoto() != null) {
						mTrip.setFrontCoverPhotoUrl(firstPhotoNote.getCurrentPhoto().getLocalUrl() == null ? firstPhotoNote.getCurrentPhoto().getUrl() : firstPhotoNote.getCurrentPhoto().getLocalUrl());
						mTrip.setFrontCoverPhotoId(firstPhotoNote.getCurrentPhoto().getRemoteId());
						mTrip.setFrontCoverLocalId(null);
					} else {
						// With no photo left in the trip, all three cover fields are cleared
						// together.
						mTrip.setFrontCoverPhotoUrl(null);
						mTrip.setFrontCoverLocalId(null);
						mTrip.setFrontCoverPhotoId(null);
					}
				}
			}
		}
		
		mTrip.setUpdatedAt(DateUtils.currentSeconds());
		daoSession.update(mTrip);
	}

	public static void deleteNode(DaoSession daoSession, Trip mTrip, Node mNode) {
		daoSession.delete(mNode);
		if(mNode.getRemoteId() != null && mNode.getRemoteId() != 0){
			DeleteInfo deleteInfo = new DeleteInfo();
			deleteInfo.setDeletedId(mNode.getRemoteId());
			deleteInfo.setType("Node");
			deleteInfo.setTripId(mTrip.getId());
			daoSession.insert(deleteInfo);
		}
		
		// The lookup still works after the node row is gone, because getTripDayOfNode also matches
		// on the node's tripDayId.
		TripDay mTripDay = TripHelper.getTripDayOfNode(mTrip, mNode);
		
		if(mTripDay != null) {
			mTripDay.setUpdatedAt(DateUtils.currentSeconds());
			daoSession.update(mTripDay);
			mTripDay.getCurrentNodeList().remove(mNode);
			// The day collapses when removal left it with no nodes, or with a single node that has
			// no notes. That leftover node is deleted too, with its own "Node" DeleteInfo.
			if(mTripDay.getCurrentNodeList().size() == 0 || (mTripDay.getCurrentNodeList().size() == 1 && mTripDay.getCurrentNodeList().get(0).getCurrentNoteList().size() <= 0)) {
				if(mTripDay.getCurrentNodeList().size() == 1) {
					Node nodeNote = mTripDay.getCurrentNodeList().get(0);
					daoSession.delete(nodeNote);
					mTripDay.getCurrentNodeList().remove(nodeNote);
					if(nodeNote.getRemoteId() != null && nodeNote.getRemoteId() != 0){
						DeleteInfo deleteInfo = new DeleteInfo();
						deleteInfo.setDeletedId(nodeNote.getRemoteId());
						deleteInfo.setType("Node");
						deleteInfo.setTripId(mTrip.getId());
						daoSession.insert(deleteInfo);
					}
				}
				
				// The day row and its cached entry go together, followed by a "TripDay" DeleteInfo
				// when it was synced.
				daoSession.delete(mTripDay);
				mTrip.getCurrentTripDayList().remove(mTripDay);
				if(mTripDay.getRemoteId() != null && mTripDay.getRemoteId() != 0){
					DeleteInfo deleteInfo = new DeleteInfo();
					deleteInfo.setDeletedId(mTripDay.getRemoteId());
					deleteInfo.setType("TripDay");
					deleteInfo.setTripId(mTrip.getId());
					daoSession.insert(deleteInfo);
				}
				
				List<TripDay> tripDayList = mTrip.getCurrentTripDayList();
				if(tripDayList != null && tripDayList.size() > 0) {
					Date dbFirstDate = null;
					int lastOrder = 0;
					for (int i = 0; i < tripDayList.size(); i++) {
						TripDay day = tripDayList.get(i);
						// The start date is taken from the first day in list order, so it becomes
						// null when that day is undated. The numbering loop below matches the one
						// in addNewDay.
						if(i == 0) {
							mTrip.setStartDate(day.getTripDate());
						}
						if(day.getTripDate() == null){
							lastOrder ++ ;
							day.setDay(lastOrder);
							daoSession.update(day);
							continue;
						}
						if(dbFirstDate == null){
							dbFirstDate = day.getTripDate();
						}
						int oldDay = day.getDay();
						int newDay = DateUtils.daysBetween(dbFirstDate, day.getTripDate());
						newDay += lastOrder;
						if(oldDay != newDay){
							day.setDay(newDay);
							daoSession.update(day);
						}
					}

					// The end date is the date of the last day in list order, whatever the other
					// days hold.
					mTrip.setEndDate(mTrip.getCurrentTripDayList().get(mTrip.getCurrentTripDayList().size() - 1).getTripDate());
				} else {
					// With no days left, the trip keeps no date range.
					mTrip.setStartDate(null);
					mTrip.setEndDate(null);
				}
			}
		}
		
		mTrip.setUpdatedAt(DateUtils.currentSeconds());
		daoSession.update(mTrip);
	}

	/**
	 * Deletes the trip row and then every loaded day, node, note and attachment depth-first. It
	 * writes no DeleteInfo and does not clear the cached lists.
	 */
	public static void deleteTrip(DaoSession daoSession, Trip mTrip) {
		daoSession.delete(mTrip);
		if(mTrip.getCurrentTripDayList() != null) {
			for (TripDay tripDay : mTrip.getCurrentTripDayList()) {
				daoSession.delete(tripDay);
				if(tripDay.getCurrentNodeList() != null) {
					for (Node node : tripDay.getCurrentNodeList()) {
						daoSession.delete(node);
						if(node.getCurrentNoteList() != null) {
							for (Note note : node.getCurrentNoteList()) {
								daoSession.delete(note);
								if(note.getCurrentAudio() != null) {
									daoSession.delete(note.getCurrentAudio());
								}
								if(note.getCurrentPhoto() != null) {
									daoSession.delete(note.getCurrentPhoto());
								}
								if(note.getCurrentVideo() != null) {
									daoSession.delete(note.getCurrentVideo());
								}
							}
						}
					}
				}
			}
		}
	}

	/*
	 * Finds the insert position of a media note within the node's note list,
	 * based on the capture time of the node's photo and video notes.
	 */
	public static int findPostion(Node bi, Note note) {
		// A null note or note list yields 0, and a note with neither photo nor video goes to the
		// end of the list.
		int pos = 0;
		List<Note> noteList = bi.getCurrentNoteList();
		if(note == null || noteList == null) {
			return pos;
		}
		if(note.getCurrentPhoto() == null && note.getCurrentVideo() == null) {
			return noteList.size();
		}
		// A photo is ordered by its EXIF original time and a video by its recordedAt, for the new
		// note and for each existing one.
		long noteDate = 0;
		if(note.getCurrentPhoto() != null) {
			noteDate = note.getCurrentPhoto().getExifDateTimeOriginal();
		} else {
			noteDate = note.getCurrentVideo().getRecordedAt();
		}
		// bs keeps only the media notes in list order, and matches are mapped back to real list
		// indexes with indexOf.
		List<Note> bs = new ArrayList<>();
		for (int behind = 0; behind < noteList.size(); behind++) {
			if (noteList.get(behind).getCurrentPhoto() != null || noteList.get(behind).getCurrentVideo() != null) {
				bs.add(noteList.get(behind));
			}
		}
		
		// Each consecutive pair is checked; a strict fit between their times places the note right
		// after the first. For media times 10, 20, 30 at indexes 0 to 2, a time of 25 fits (20,
		// 30) and gives 2.
		int p = 0;
		for (int behind = 0; behind < bs.size(); behind++) {
			long date1 = 0, date2 = 0;
			Note b1 = bs.get(behind);
			if(b1.getCurrentPhoto() == null) {
				date1 = b1.getCurrentVideo().getRecordedAt();
			} else {
				date1 = b1.getCurrentPhoto().getExifDateTimeOriginal();
			}
			
			int index = noteList.indexOf(b1);
			if (behind < bs.size() - 1) {
				Note b2 = bs.get(behind + 1);
				if(b2.getCurrentPhoto() == null) {
					date2 = b2.getCurrentVideo().getRecordedAt();
				} else {
					date2 = b2.getCurrentPhoto().getExifDateTimeOriginal();
				}
				
				if(noteDate > date1 && noteDate < date2) {
					pos = index + 1;
					break;
				} else {
					// p holds a fallback from the first pair that gives one. For an ascending
					// pair, a time before both gives the slot before the first note; for a
					// descending pair, a time before the second gives the slot after the first.
					if(p == 0) {
						if(date1 < date2) {
							if(noteDate < date1) {
								p = index - 1;
							}
						} else {
							if(noteDate < date2) {
								p = index + 1;
							}
						}
					}
				}
			}
		}
		// pos is still 0 only when no pair matched, since a match always yields at least 1. For
		// times 10, 20 and a time of 5, p is -1, and the clamp below turns it into 0.
		if(pos == 0) {
			// Not found
			if(p == 0 && bs.size() > 0) {
				long date1 = 0;
				Note b1 = bs.get(0);
				if(b1.getCurrentPhoto() == null) {
					date1 = b1.getCurrentVideo().getRecordedAt();
				} else {
					date1 = b1.getCurrentPhoto().getExifDateTimeOriginal();
				}
				if(noteDate < date1) {
					p = noteList.indexOf(b1) - 1;
				} else {
					p = noteList.indexOf(bs.get(bs.size() - 1)) + 1;
				}
			}
			pos = p;
		}
		// Clamping keeps the result a valid insert index between 0 and the list size.
		pos = Math.max(0, pos);
		pos = Math.min(noteList.size(), pos);
		return pos;
	}

	/**
	 * Finds the first day that lists the node or whose id equals the node's tripDayId. Returns
	 * null for null arguments or no match.
	 */
	public static TripDay getTripDayOfNode(Trip mTrip, Node mNode) {
		if(mTrip != null && mNode != null) {
			for (int day = 0; day < mTrip.getCurrentTripDayList().size(); day++) {
				TripDay tripDay = mTrip.getCurrentTripDayList().get(day);
				if(tripDay.getCurrentNodeList() != null && tripDay.getCurrentNodeList().indexOf(mNode) != -1
						|| tripDay.getId() != null && tripDay.getId().equals(mNode.getTripDayId())) {
					return tripDay;
				}
			}
		}
		return null;
	}

	/**
	 * Finds the first node that lists the note or whose id equals the note's nodeId. Returns null
	 * when none does.
	 */
	public static Node getNodeOfNote(Trip mTrip, Note mNote) {
		if(mTrip != null && mNote != null) {
			for (int day = 0; day < mTrip.getCurrentTripDayList().size(); day++) {
				for (int node = 0; node < mTrip.getCurrentTripDayList().get(day).getCurrentNodeList().size(); node++) {
					Node mNode = mTrip.getCurrentTripDayList().get(day).getCurrentNodeList().get(node);
					if(mNode.getCurrentNoteList() != null && mNode.getCurrentNoteList().indexOf(mNote) != -1 || mNode.getId() != null && mNode.getId().equals(mNote.getNodeId())) {
						return mNode;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Calendar.set takes a zero-based month, so January is 0. The time of day stays that of the
	 * getInstance call, and the first day on the same date wins.
	 */
	public static TripDay getTripDay(Trip mTrip, int year, int month, int day) {
		if (mTrip != null && mTrip.getCurrentTripDayList() != null) {
			Calendar c1 = Calendar.getInstance();
			for (int day2 = 0; day2 < mTrip.getCurrentTripDayList().size(); day2++) {
				c1.set(year, month, day);
				TripDay tripDay = mTrip.getCurrentTripDayList().get(day2);
				Date tripDate = tripDay.getTripDate();
				if(tripDate != null && DateUtils.sameDay(tripDate, c1.getTime())) {
					return tripDay;
				}
			}
		}
		return null;
	}
	/**
	 * Returns the first dated day that DateUtils.sameDay matches with date. Undated days are
	 * skipped.
	 */
	public static TripDay getTripDay(Trip mTrip, Date date) {
		if (mTrip != null && mTrip.getCurrentTripDayList() != null) {
			for (int day2 = 0; day2 < mTrip.getCurrentTripDayList().size(); day2++) {
				TripDay tripDay = mTrip.getCurrentTripDayList().get(day2);
				Date tripDate = tripDay.getTripDate();
				if(tripDate != null && DateUtils.sameDay(tripDate, date)) {
					return tripDay;
				}
			}
		}
		return null;
	}

	/**
	 * isLocal chooses between the local id and the remote id for the match. Returns null for a
	 * null trip or id.
	 */
	public static TripDay getTripTripDay(Trip mTrip, Long tripDayId, boolean isLocal) {
		if(mTrip != null && tripDayId != null) {
			for (int i = 0; i < mTrip.getCurrentTripDayList().size(); i++) {
				TripDay tripDay = mTrip.getCurrentTripDayList().get(i);
				if(isLocal) {
					if(tripDay.getId() != null && tripDay.getId().equals(tripDayId)) {
						return tripDay;
					}
				} else if(tripDay.getRemoteId() != null && tripDay.getRemoteId().equals(tripDayId)) {
					return tripDay;
				}
			}
		}
		return null;
	}

	/**
	 * Scans every node of every day, matching the local or remote id as isLocal selects.
	 */
	public static Node getTripNode(Trip mTrip, Long nodeId, boolean isLocal) {
		if(mTrip != null && nodeId != null) {
			for (int i = 0; i < mTrip.getCurrentTripDayList().size(); i++) {
				TripDay tripDay = mTrip.getCurrentTripDayList().get(i);
				for (int j = 0; j < tripDay.getCurrentNodeList().size(); j++) {
					Node node = tripDay.getCurrentNodeList().get(j);
					if(isLocal) {
						if(node.getId() != null && node.getId().equals(nodeId)) {
							return node;
						}
					} else if(node.getRemoteId() != null && node.getRemoteId().equals(nodeId)) {
						return node;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Searches notes depth-first through days and nodes. Needs every node's note list to be
	 * loaded.
	 */
	public static Note getTripNote(Trip mTrip, Long noteId, boolean isLocal) {
		if(mTrip != null && noteId != null) {
			for (int i = 0; i < mTrip.getCurrentTripDayList().size(); i++) {
				TripDay tripDay = mTrip.getCurrentTripDayList().get(i);
				for (int j = 0; j < tripDay.getCurrentNodeList().size(); j++) {
					Node node = tripDay.getCurrentNodeList().get(j);
					for (int k = 0; k < node.getCurrentNoteList().size(); k++) {
						Note note = node.getCurrentNoteList().get(k);
						if(isLocal) {
							if(note.getId() != null && note.getId().equals(noteId)) {
								return note;
							}
						} else if(note.getRemoteId() != null && note.getRemoteId().equals(noteId)) {
							return note;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Only notes that carry a photo are checked, and the photo itself is returned rather than its
	 * note.
	 */
	public static Photo getTripPhoto(Trip mTrip, Long photoId, boolean isLocal) {
		if(mTrip != null && photoId != null) {
			for (int i = 0; i < mTrip.getCurrentTripDayList().size(); i++) {
				TripDay tripDay = mTrip.getCurrentTripDayList().get(i);
				for (int j = 0; j < tripDay.getCurrentNodeList().size(); j++) {
					Node node = tripDay.getCurrentNodeList().get(j);
					for (int k = 0; k < node.getCurrentNoteList().size(); k++) {
						Note note = node.getCurrentNoteList().get(k);
						if(note.getCurrentPhoto() != null) {
							if(isLocal) {
								if(note.getCurrentPhoto().getId() != null && note.getCurrentPhoto().getId().equals(photoId)) {
									return note.getCurrentPhoto();
								}
							} else if(note.getCurrentPhoto().getRemoteId() != null && note.getCurrentPhoto().getRemoteId().equals(photoId)) {
								return note.getCurrentPhoto();
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first photo note in day, node, note order, or null. The trip must be non-null.
	 */
	public static Note getFirstPhotoNote(Trip mTrip) {
		for (int i = 0; i < mTrip.getCurrentTripDayList().size(); i++) {
			for (int j = 0; j < mTrip.getCurrentTripDayList().get(i).getCurrentNodeList().size(); j++) {
				for (int k = 0; k < mTrip.getCurrentTripDayList().get(i).getCurrentNodeList().get(j).getCurrentNoteList().size(); k++) {
					Note note = mTrip.getCurrentTripDayList().get(i).getCurrentNodeList().get(j).getCurrentNoteList().get(k);
					if(note.getCurrentPhoto() != null) {
						return note;
					}
				}
			}
		}
		return null;
	}

	/**
	 * A note whose id is null or 0 is treated as new: it gets a fresh id, is inserted, and raises
	 * photosCount if it has a photo. Otherwise it is updated in place.
	 */
	public static void addOrUpdateNoteToNode(DaoSession daoSession, Trip mTrip, Node mNode, Note mNote, int pos) {
		
		List<Note> noteList = mNode.getCurrentNoteList();
		mNote.setUpdatedAt(DateUtils.currentSeconds());
		mNote.setRowOrder(RowOrderHelper.reOrder(daoSession, noteList, pos));
		mNote.setNodeId(mNode.getId());
		if(mNote.getId() == null || mNote.getId() == 0) {
			mNote.setId(DateUtils.currentMillis());
			daoSession.insert(mNote);
			if(mNote.getCurrentPhoto() != null) {
				mTrip.setPhotosCount(mTrip.getPhotosCount() == null ? 1 : (mTrip.getPhotosCount() + 1));
			}
		} else {
			daoSession.update(mNote);
		}
		
		// Unlike addNodeToTripDay, a pos at or past the end appends instead of throwing.
		if(!noteList.contains(mNote)){
			if(pos >= noteList.size()) {
				noteList.add(mNote);
			} else {
				noteList.add(pos, mNote);
			}
		}

		// The cover is set only while no cover id exists and this note is now the trip's first
		// photo note, which also means it has a photo.
		if(mTrip.getFrontCoverLocalId() == null && mTrip.getFrontCoverPhotoId() == null && TripHelper.getFirstPhotoNote(mTrip) == mNote) {
			mTrip.setFrontCoverPhotoUrl(mNote.getCurrentPhoto().getLocalUrl() == null ? mNote.getCurrentPhoto().getUrl() : mNote.getCurrentPhoto().getLocalUrl());
		}
		mTrip.setUpdatedAt(DateUtils.currentSeconds());
		daoSession.update(mTrip);
	}

	/**
	 * Collects the photo notes of the whole trip in day, node, note order, or an empty list for a
	 * null trip.
	 */
	public static List<Note> getPhotoList(Trip mTrip) {
		List<Note> result = new ArrayList<>();
		if(mTrip != null) {
			for (int i = 0; i < mTrip.getCurrentTripDayList().size(); i++) {
				TripDay tripDay = mTrip.getCurrentTripDayList().get(i);
				for (int j = 0; j < tripDay.getCurrentNodeList().size(); j++) {
					Node node = tripDay.getCurrentNodeList().get(j);
					for (int k = 0; k < node.getCurrentNoteList().size(); k++) {
						Note note = node.getCurrentNoteList().get(k);
						if(note != null && note.getCurrentPhoto() != null) {
							result.add(note);
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * A user entry always wins, and "Attraction" branches on its attraction type. Comparisons
	 * ignore case, and any unknown type falls back to the scenery icon.
	 */
	public static int getNodeTypeIconRes96(String entryType, String attractionType, boolean userEntry) {
		int res;
		if(userEntry) {
			res = R.drawable.custompoi_96;
		} else if("Attraction".equalsIgnoreCase(entryType)) {
			if("restaurant".equalsIgnoreCase(attractionType)) {
				res = R.drawable.food_a;
			} else if("shopping".equalsIgnoreCase(attractionType)) {
				res = R.drawable.shopping_a;
			} else if("transport".equalsIgnoreCase(attractionType)) {
				res = R.drawable.traffic_a;
			} else if("activity".equalsIgnoreCase(attractionType)) {
				res = R.drawable.entertainment_a;
			} else {
				res = R.drawable.scenery_a;
			}
		} else if("Hotel".equalsIgnoreCase(entryType)) {
			res = R.drawable.hotel_a;
		} else if("Restaurant".equalsIgnoreCase(entryType)) {
			res = R.drawable.food_a;
		} else if("Activity".equalsIgnoreCase(entryType)) {
			res = R.drawable.entertainment_a;
		} else {
			res = R.drawable.scenery_a;
		}
		return res;
	}

	/**
	 * Same mapping as the 96 set; every branch overwrites the starting value.
	 */
	public static int getNodeTypeIconRes64(String entryType, String attractionType, boolean userEntry) {
		int res = R.drawable.food_travel;
		if(userEntry) {
			res = R.drawable.custompoi_64;
		}else if("Attraction".equalsIgnoreCase(entryType)) {
			if("restaurant".equalsIgnoreCase(attractionType)) {
				res = R.drawable.food_travel;
			} else if("shopping".equalsIgnoreCase(attractionType)) {
				res = R.drawable.shopping_travel;
			} else if("transport".equalsIgnoreCase(attractionType)) {
				res = R.drawable.traffic_travel;
			} else if("activity".equalsIgnoreCase(attractionType)) {
				res = R.drawable.entertainment_travel;
			} else {
				res = R.drawable.scenery_travel;
			}
		} else if("Hotel".equalsIgnoreCase(entryType)) {
			res = R.drawable.hotel_tavel;
		} else if("Restaurant".equalsIgnoreCase(entryType)) {
			res = R.drawable.food_travel;
		} else if("Activity".equalsIgnoreCase(entryType)) {
			res = R.drawable.entertainment_travel;
		} else {
			res = R.drawable.scenery_travel;
		}
		return res;
	}

	/**
	 * User entries and unmatched types share the location icon.
	 */
	public static int getNodeTypeWhiteIconRes(String entryType, String attractionType, boolean userEntry) {
		int res;
		if(userEntry) {
			res = R.drawable.icon_poi_top_location;
		}else if("Attraction".equalsIgnoreCase(entryType)) {
			if("restaurant".equalsIgnoreCase(attractionType)) {
				res = R.drawable.icon_poi_top_restaurant;
			} else if("shopping".equalsIgnoreCase(attractionType)) {
				res = R.drawable.icon_poi_top_shopping;
			} else if("transport".equalsIgnoreCase(attractionType)) {
				res = R.drawable.icon_poi_top_transport;
			} else if("activity".equalsIgnoreCase(attractionType)) {
				res = R.drawable.icon_poi_top_activity;
			} else {
				res = R.drawable.icon_poi_top_location;
			}
		} else if("Hotel".equalsIgnoreCase(entryType)) {
			res = R.drawable.icon_poi_top_hotel;
		} else if("Restaurant".equalsIgnoreCase(entryType)) {
			res = R.drawable.icon_poi_top_restaurant;
		} else if("Activity".equalsIgnoreCase(entryType)) {
			res = R.drawable.icon_poi_top_activity;
		} else {
			res = R.drawable.icon_poi_top_location;
		}
		return res;
	}

	/**
	 * Same mapping, using the message icon set.
	 */
	public static int getNotificationNodeTypeIconRes(String entryType, String attractionType, boolean userEntry) {
		int res = R.drawable.food_message;
		if(userEntry) {
			res = R.drawable.custompoi_message;
		}else if("Attraction".equalsIgnoreCase(entryType)) {
			if("restaurant".equalsIgnoreCase(attractionType)) {
				res = R.drawable.food_message;
			} else if("shopping".equalsIgnoreCase(attractionType)) {
				res = R.drawable.shopping_message;
			} else if("transport".equalsIgnoreCase(attractionType)) {
				res = R.drawable.traffic_message;
			} else if("activity".equalsIgnoreCase(attractionType)) {
				res = R.drawable.entertainment_message;
			} else {
				res = R.drawable.scenery_message;
			}
		} else if("Hotel".equalsIgnoreCase(entryType)) {
			res = R.drawable.hotel_message;
		} else if("Restaurant".equalsIgnoreCase(entryType)) {
			res = R.drawable.food_message;
		} else if("Activity".equalsIgnoreCase(entryType)) {
			res = R.drawable.entertainment_message;
		} else {
			res = R.drawable.scenery_message;
		}
		return res;
	}

	/**
	 * Returns the localized type name. User entries and unmatched types keep the attraction
	 * string.
	 */
	public static String getNodeTypeNameZhCn(Context mContext, String entryType, String attractionType, boolean userEntry) {
		int res = R.string.attraction;
		if(userEntry) {
			// user entries keep the default name
		}else if("Hotel".equalsIgnoreCase(entryType)) {
			res = R.string.hotel;
		}else if("Attraction".equalsIgnoreCase(entryType)) {
			if("restaurant".equalsIgnoreCase(attractionType)) {
				res = R.string.restaurant;
			} else if("shopping".equalsIgnoreCase(attractionType)) {
				res = R.string.shopping;
			} else if("transport".equalsIgnoreCase(attractionType)) {
				res = R.string.transport;
			} else if("activity".equalsIgnoreCase(attractionType)) {
				res = R.string.activity;
			} else {
				res = R.string.attraction;
			}
		} else if("Restaurant".equalsIgnoreCase(entryType)) {
			res = R.string.restaurant;
		} else if("Activity".equalsIgnoreCase(entryType)) {
			res = R.string.activity;
		}
		return mContext.getString(res);
	}

	/**
	 * Returns null for a null trip, unlike the photo and audio lists, which return an empty list.
	 */
	public static List<Note> getVideoList(Trip remoteTrip) {
		List<Note> result = null;
		if(remoteTrip != null) {
			result = new ArrayList<>();
			for (int i = 0; i < remoteTrip.getCurrentTripDayList().size(); i++) {
				TripDay tripDay = remoteTrip.getCurrentTripDayList().get(i);
				for (int j = 0; j < tripDay.getCurrentNodeList().size(); j++) {
					Node node = tripDay.getCurrentNodeList().get(j);
					for (int k = 0; k < node.getCurrentNoteList().size(); k++) {
						Note note = node.getCurrentNoteList().get(k);
						if(note != null && note.getCurrentVideo() != null) {
							result.add(note);
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Flattens the trip into rows keyed 0 to n-1: each day, then each node except the first of its
	 * day, then that node's non-video notes. The trip tip follows, if any, and then serialNextId
	 * when nonzero or else the string "End".
	 */
	public static SparseArray<Object> parseTripToViewNode(Trip remoteTrip) {
		SparseArray<Object> result = new SparseArray<>();
		int index = 0;
		if(remoteTrip != null) {
			for (int i = 0; i < remoteTrip.getCurrentTripDayList().size(); i++) {
				TripDay tripDay = remoteTrip.getCurrentTripDayList().get(i);
				result.put(index++, tripDay);
				for (int j = 0; j < tripDay.getCurrentNodeList().size(); j++) {
					Node node = tripDay.getCurrentNodeList().get(j);
					// The first node's notes follow the day row directly. For one day with node A
					// (note n1, a video) and node B (note n2), the rows are day, n1, B, n2, "End".
					if(j != 0) {
						result.put(index++, node);
					}
					for (int k = 0; k < node.getCurrentNoteList().size(); k++) {
						Note note = node.getCurrentNoteList().get(k);
						if(note.getCurrentVideo() == null) {
							result.put(index++, node.getCurrentNoteList().get(k));
						}
					}
				}
			}
		}
		if(remoteTrip != null && remoteTrip.getCurrentTip() != null) {
			result.put(index++, remoteTrip.getCurrentTip());
		}
		if(remoteTrip != null && remoteTrip.getSerialNextId() != null && remoteTrip.getSerialNextId() != 0L) {
			result.put(index++, remoteTrip.getSerialNextId());
		} else {
			result.put(index++, "End");
		}
		return result;
	}

	/**
	 * Collects every note carrying audio in trip order; a null trip yields an empty list.
	 */
	public static List<Note> getAudioList(Trip remoteTrip) {
		List<Note> result = new ArrayList<>();
		if(remoteTrip != null) {
			for (int i = 0; i < remoteTrip.getCurrentTripDayList().size(); i++) {
				TripDay tripDay = remoteTrip.getCurrentTripDayList().get(i);
				for (int j = 0; j < tripDay.getCurrentNodeList().size(); j++) {
					Node node = tripDay.getCurrentNodeList().get(j);
					for (int k = 0; k < node.getCurrentNoteList().size(); k++) {
						Note note = node.getCurrentNoteList().get(k);
						if(note != null && note.getCurrentAudio() != null) {
							result.add(note);
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * A note counts as media when it has a photo, audio or video.
	 */
	public static List<Note> getMediaList(Trip mTrip) {
		List<Note> result = new ArrayList<>();
		if(mTrip != null) {
			for (int i = 0; i < mTrip.getCurrentTripDayList().size(); i++) {
				TripDay tripDay = mTrip.getCurrentTripDayList().get(i);
				for (int j = 0; j < tripDay.getCurrentNodeList().size(); j++) {
					Node node = tripDay.getCurrentNodeList().get(j);
					for (int k = 0; k < node.getCurrentNoteList().size(); k++) {
						Note note = node.getCurrentNoteList().get(k);
						if(note != null && (note.getCurrentPhoto() != null || note.getCurrentAudio() != null || note.getCurrentVideo() != null)) {
							result.add(note);
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Audio is excluded here; only photo and video notes are returned. The result is null when the
	 * node or its note list is null.
	 */
	public static List<Note> getMediaNoteInNode(Node mNode) {
		List<Note> result = null;
		if(mNode != null && mNode.getCurrentNoteList() != null) {
			result = new ArrayList<>();
			for (int k = 0; k < mNode.getCurrentNoteList().size(); k++) {
				Note note = mNode.getCurrentNoteList().get(k);
				if(note.getCurrentPhoto() != null || note.getCurrentVideo() != null) {
					result.add(note);
				}
			}
		}
		return result;
	}
	
	/**
	 * Scans days and nodes from the end and returns the first node whose latitude and longitude
	 * are both present and nonzero.
	 */
	public static Node getLastPoiNode(Trip mTrip) {
		if(mTrip != null) {
			List<TripDay> dayList = mTrip.getCurrentTripDayList();
			for (int i = dayList.size() - 1; i >= 0; i--) {
				List<Node> nodes = dayList.get(i).getCurrentNodeList();
				for (int j = nodes.size() - 1; j >= 0; j--) {
					Node node = nodes.get(j);
					if(node != null && node.getLat() != null && node.getLng() != null && node.getLat() != 0 && node.getLng() != 0) {
						return node;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Concatenates the note lists of all nodes in trip order, without filtering.
	 */
	public static List<Note> getNoteList(Trip mTrip) {
		List<Note> result = new ArrayList<>();
		if(mTrip != null) {
			for (int i = 0; i < mTrip.getCurrentTripDayList().size(); i++) {
				TripDay tripDay = mTrip.getCurrentTripDayList().get(i);
				for (int j = 0; j < tripDay.getCurrentNodeList().size(); j++) {
					Node node = tripDay.getCurrentNodeList().get(j);
					result.addAll(node.getCurrentNoteList());
				}
			}
		}
		return result;
	}
	
	/**
	 * Lists every node of the trip in day order.
	 */
	public static List<Node> getNodeList(Trip mTrip) {
		List<Node> result = new ArrayList<>();
		if(mTrip != null) {
			for (int i = 0; i < mTrip.getCurrentTripDayList().size(); i++) {
				TripDay tripDay = mTrip.getCurrentTripDayList().get(i);
				for (int j = 0; j < tripDay.getCurrentNodeList().size(); j++) {
					Node node = tripDay.getCurrentNodeList().get(j);
					result.add(node);
				}
			}
		}
		return result;
	}
	
	/**
	 * Same as the trip-wide photo list, limited to one day.
	 */
	public static List<Note> getPhotoList(TripDay tripDay) {
		List<Note> result = new ArrayList<>();
		if(tripDay != null) {
			for (int j = 0; j < tripDay.getCurrentNodeList().size(); j++) {
				Node node = tripDay.getCurrentNodeList().get(j);
				for (int k = 0; k < node.getCurrentNoteList().size(); k++) {
					Note note = node.getCurrentNoteList().get(k);
					if(note != null && note.getCurrentPhoto() != null) {
						result.add(note);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Matches a photo by equals or by equal local id. mPhoto must be non-null once any photo note
	 * fails the equals test.
	 */
	public static Note getNoteOfPhoto(Trip mTrip, Photo mPhoto) {
		List<Note> noteList = TripHelper.getNoteList(mTrip);
		for (Iterator<Note> iterator = noteList.iterator(); iterator.hasNext();) {
			Note mNote = iterator.next();
			if(mNote.getCurrentPhoto() != null && (mNote.getCurrentPhoto().equals(mPhoto) 
					|| (mNote.getCurrentPhoto().getId() != null && mNote.getCurrentPhoto().getId().equals(mPhoto.getId())))
					) {
				return mNote;
			}
		}
		return null;
	}
}
