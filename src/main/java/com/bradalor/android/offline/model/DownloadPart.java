/*
 * Downloads one destination or trip for offline use by chaining API requests one after another and
 * queueing the image URLs found in the responses into an ImageGetQueue. startTask runs the chain
 * on a new looper thread. For a destination, the order is the article list, then each article, the
 * plan list, each plan, POI pages until an empty page, each POI detail, and finally tips; a trip
 * takes a single trip request. Each request method reads and advances the shared index and page
 * fields, and returns without doing anything when the task state is not 1. Progress, errors and
 * completion go to the listener set by setConnectListener, and quitWhenDone ends the thread once
 * the task is stopped or finished.
 */
package com.bradalor.android.offline.model;

import android.os.Looper;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.model.DestinationArticle;
import com.bradalor.android.model.DestinationDetail;
import com.bradalor.android.model.DestinationFeatureAttraction;
import com.bradalor.android.model.DestinationFeatureItem;
import com.bradalor.android.model.DestinationPOIFooterItem;
import com.bradalor.android.model.DestinationPOIItem;
import com.bradalor.android.model.DestinationPlan;
import com.bradalor.android.model.DestinationPlanDays;
import com.bradalor.android.model.DestinationPlanNote;
import com.bradalor.android.model.DestinationTipItem;
import com.bradalor.android.model.DestinationTips;
import com.bradalor.android.model.DestinationTripContent;
import com.bradalor.android.model.DestinationTripTag;
import com.bradalor.android.model.DestinationTripTagNote;
import com.bradalor.android.model.DestinationTripTagTrip;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.Note;
import com.bradalor.android.model.Photo;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripDay;
import com.bradalor.android.offline.CYJDownloadAgent;
import com.bradalor.android.offline.download.client.ApiDownloadClient;
import com.bradalor.android.offline.download.core.FileGenerator;
import com.bradalor.android.offline.download.core.ITaskDownloadListener;
import com.bradalor.android.offline.download.core.ImageGetQueue;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.bradalor.android.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadPart {

	private DownloadTask task;
	/**
	 * Page number for the POI list requests. It starts at 1 and is reset to 1 when a stage ends,
	 * so a later paging pass begins from the first page again.
	 */
	private int currentPageIndex = 1;
	/**
	 * Position within whichever list the current stage walks (articles, plans or POIs). The stages
	 * share this field, so each one resets it to 0 before its first element, and the callbacks
	 * advance it before requesting the next element.
	 */
	private int currentExcuteIndex = 0;
	/**
	 * Count of detail requests started, used as the numerator in calculateProgress; startTask sets
	 * it to 0 before a chain begins.
	 */
	private int currentRequestIndex;
	private List<ImageTask> imageTasks = new ArrayList<ImageTask>();
	/**
	 * May be null; every notify method then skips the call.
	 */
	private ITaskDownloadListener listener;
	/**
	 * Filled by the list responses and read by position in the per-item request methods; init
	 * clears it.
	 */
	private List<DestinationArticle> destinationArticlesList = new ArrayList<DestinationArticle>();
	private List<DestinationPlan> destinationPlanList = new ArrayList<DestinationPlan>();
	private List<DestinationPOIItem> destinationAllPOIList = new ArrayList<DestinationPOIItem>();

	/**
	 * Owned by this part. sendImageUrl adds files to it, and the trip flow starts it once all trip
	 * images are queued.
	 */
	private ImageGetQueue imageGetQueue;
	/**
	 * The looper of the part's own thread, once that thread runs.
	 */
	private Looper looper;

	public DownloadPart(DownloadTask downloadTask) {
		this.task = downloadTask;
		this.imageGetQueue = new ImageGetQueue(this);
	}

	public DownloadTask getDownloadTask() {
		return task;
	}

	public ImageGetQueue getImageGetQueue() {
		return imageGetQueue;
	}

	/**
	 * Called once per detail request, before that request is sent. Example: with a download count
	 * of 40, the 10th call gives 10/40 = 0.25 and reports 25. The ratio is held at 0.98 even when
	 * the count is reached or exceeded, so only notifyTransferred reports 100.
	 */
	private void calculateProgress() {
		currentRequestIndex++;
		float f = ((float) currentRequestIndex)
				/ getDownloadTask().getDownloadCount();

		if (f >= 1) {
			f = 0.98f;
		}
		notifyProgressing(getPartID(), (int) (f * 100));
	}

	/**
	 * Requests one page of the destination's article list; the chain requests no further article
	 * pages. On success, each listed article's image is queued and the articles are then fetched
	 * one by one from index 0.
	 */
	private void getDestinationAllArticles(final long destination_id,
			final int page) {
		if (getDownloadTask().getState() != 1)
			return;
		ApiDownloadClient.getDestinationArticles(getPartID(), destination_id,
				page, new ResponseCallback<DestinationArticle>() {

					@Override
					public void onFailure(int statusCode, Throwable error) {
						super.onFailure(statusCode, error);
						notifyTransError(getPartID());
					}

					@Override
					public void onSuccess(JSONArray response,
							List<DestinationArticle> results) {
						super.onSuccess(response, results);

						// Add articles into queue
						destinationArticlesList.addAll(results);

						for (DestinationArticle destinationArticle : results) {
							sendImageUrl(destinationArticle.getImageUrl()
									+ "?imageMogr2/thumbnail/!800x480r/gravity/center/crop/800x480/blur/4x5");
						}

						currentExcuteIndex = 0;
						getOneOfDetinationArticles(currentExcuteIndex);

					}
				});
	}

	/**
	 * Pages through the POI list recursively: each non-empty page is appended and the next page is
	 * requested, and the first empty or null page ends paging and starts the per-POI detail
	 * requests from index 0. Example: if pages 1 and 2 return items and page 3 returns none, three
	 * list requests are made.
	 */
	private void getDestinationAllPOIs(final long destination_id,
			final int page) {

		if (getDownloadTask().getState() != 1)
			return;

		// The key passed with the request is built from both the destination and the page number.
		final String uid = UrlKey.getDestinationAllPOIUrlKey(destination_id,
				page);
		ApiDownloadClient.getDestinationAllPOI(getPartID(),
				new ResponseCallback<DestinationPOIItem>() {

					@Override
					public void onFailure(int statusCode, Throwable error) {
						super.onFailure(statusCode, error);
						notifyTransError(getPartID());
					}

					@Override
					public void onSuccess(JSONArray response,
							List<DestinationPOIItem> results) {
						super.onSuccess(response, results);

						if (results == null || results.size() == 0) {
							currentExcuteIndex = 0;
							currentPageIndex = 1;
							getOneOfDestinationAllPOIsDetail(currentExcuteIndex);
						} else {
							// Add poi_detail_photo into queue
							for (DestinationPOIItem destinationPOIItem : results) {
								sendImageUrl(destinationPOIItem.getImageUrl()
										+ "?imageView2/2/w/200");
							}
							destinationAllPOIList.addAll(results);
							currentPageIndex++;
							getDestinationAllPOIs(destination_id,
									currentPageIndex);
						}
					}
				}, uid, null);
	}

	/**
	 * Final destination step. Tip descriptions are HTML, so their embedded img sources are pulled
	 * out through getImageSpans and queued. The part then reports itself transferred, even when
	 * the tips item is null.
	 */
	private void getDestinationAllTips(final long destination_id) {

		if (getDownloadTask().getState() != 1)
			return;

		final String uid = UrlKey.getDestinationTipsUrlKey(destination_id);
		ApiDownloadClient.getDestinationTips(getPartID(),
				new ResponseCallback<DestinationTips>() {

					@Override
					public void onFailure(int statusCode, Throwable error) {
						super.onFailure(statusCode, error);
						notifyTransError(getPartID());
					}

					@Override
					public void onSuccess(JSONObject response,
							DestinationTips item) {
						super.onSuccess(response, item);

						if (item != null) {
							if (item.getTips() != null) {
								for (DestinationTipItem tipItem : item
										.getTips()) {
									Spanned spanned = Html.fromHtml(tipItem
											.getDescriptionHtml());
									List<String> imgUrls = getImageSpans(spanned);
									if (imgUrls != null) {
										for (String imgUrl : imgUrls) {
											sendImageUrl(imgUrl);
										}
									}
								}
							}
						}

						notifyTransferred(getPartID());

					}
				}, uid);
	}

	/**
	 * Called with the part ID as the destination ID. A null plan list is not treated as an error:
	 * the per-plan step is entered at index 0, finds no plans, and moves straight on to the POI
	 * pages.
	 */
	private void getDestinationPlans(long destination_id) {
		if (getDownloadTask().getState() != 1)
			return;

		final String uid = UrlKey.getDestinationPlanListUrlKey(destination_id);
		ApiDownloadClient.getDestinationPlanList(getPartID(),
				new ResponseCallback<DestinationPlan>() {

					@Override
					public void onFailure(int statusCode, Throwable error) {
						super.onFailure(statusCode, error);
						notifyTransError(getPartID());
					}

					@Override
					public void onSuccess(JSONArray response,
							List<DestinationPlan> results) {
						super.onSuccess(response, results);

						if (results != null) {

							destinationPlanList.addAll(results);

							currentExcuteIndex = 0;

							for (DestinationPlan destinationPlan : results) {
								sendImageUrl(destinationPlan.getImage_url()
										+ "-630x330");
							}

							getOneOfDetinationPlans(currentExcuteIndex);

						} else {
							currentExcuteIndex = 0;
							getOneOfDetinationPlans(currentExcuteIndex);
						}
					}
				}, uid);

	}

	/**
	 * Fetches the article at position, queues its cover and section images, then recurses with the
	 * next index; once past the end it moves on to the plan list. Every caller passes
	 * currentExcuteIndex, which the callback advances before recursing.
	 */
	protected void getOneOfDetinationArticles(final int position) {

		if (getDownloadTask().getState() != 1)
			return;

		if (position >= destinationArticlesList.size()) {
			getDestinationPlans(getPartID());
			return;
		}

		calculateProgress();

		DestinationArticle subDestinationArticleItem = destinationArticlesList
				.get(position);
		ApiDownloadClient.getArticle(getPartID(),
				subDestinationArticleItem.getId(),
				new ResponseCallback<DestinationArticle>() {

					@Override
					public void onFailure(int statusCode, Throwable error) {
						super.onFailure(statusCode, error);
						notifyTransError(getPartID());
					}

					@Override
					public void onSuccess(JSONObject response,
							DestinationArticle item) {
						super.onSuccess(response, item);

						// Advanced before the null check, so a null article is skipped rather than
						// requested again.
						currentExcuteIndex++;

						if (item == null) {
							getOneOfDetinationArticles(currentExcuteIndex);
							return;
						}

						sendImageUrl(item.getImageUrl()
								+ "?imageMogr2/thumbnail/!800x480r/gravity/center/crop/800x480/blur/4x5");

						ArrayList<DestinationFeatureItem> articleSections = item
								.getArticleSections();
						if (articleSections != null
								&& articleSections.size() != 0) {
							// For each section, the attraction image (if there is one) and the
							// section image with its width suffix are both queued.
							for (DestinationFeatureItem featureItem : articleSections) {
								DestinationFeatureAttraction attraction = featureItem
										.getAttraction();
								if (attraction != null) {
									sendImageUrl(attraction.getImageUrl());
								}
								sendImageUrl(featureItem.getImageUrl()
										+ "?imageView2/2/w/800");
							}
						}
						getOneOfDetinationArticles(currentExcuteIndex);
					}
				});
	}

	/**
	 * Follows the same pattern as the article step, but for plans: fetch one plan detail, queue
	 * its images, and recurse with the next index. Once past the end, it resets the index and page
	 * and begins the POI list at page 1.
	 */
	protected void getOneOfDetinationPlans(final int position) {
		if (getDownloadTask().getState() != 1) {
			return;
		}

		if (position >= destinationPlanList.size()) {
			currentExcuteIndex = 0;
			currentPageIndex = 1;
			getDestinationAllPOIs(getPartID(), currentPageIndex);
		} else {
			calculateProgress();
			DestinationPlan destinationPlan = destinationPlanList.get(position);
			final String uid = UrlKey.getDestinationPlanDetailUrlKey(destinationPlan
					.getId());
			ApiDownloadClient.getDestinationPlanDetail(getPartID(),
					new ResponseCallback<DestinationPlan>() {

						@Override
						public void onFailure(int statusCode, Throwable error) {
							super.onFailure(statusCode, error);
							notifyTransError(getPartID());
						}

						@Override
						public void onSuccess(JSONObject response,
								DestinationPlan item) {
							super.onSuccess(response, item);

							// A null detail skips only that plan; the chain continues.
							if (item == null) {
								currentExcuteIndex++;
								getOneOfDetinationPlans(currentExcuteIndex);
								return;
							}

							DestinationTripTagTrip tripTag = item.getTrip();

							sendImageUrl(item.getImage_url());
							if (tripTag != null) {
								sendImageUrl(tripTag.getCoverImageUrl());
							}

							List<DestinationPlanDays> planDays = item
									.getPlanDays();
							if (planDays != null && planDays.size() != 0) {
								for (int i = 0; i < planDays.size(); i++) {
									DestinationPlanDays destinationPlanDays = planDays
											.get(i);
									List<DestinationPlanNote> planNodes = destinationPlanDays
											.getPlanNodes();
									for (int j = 0; j < planNodes.size(); j++) {
										DestinationPlanNote planNote = planNodes
												.get(j);
										// Candidate nodes are skipped, so only the plan's other
										// nodes have their images queued.
										if (!planNote.isCandidate()) {
											sendImageUrl(planNote.getImageUrl());
										}
									}
								}
							}

							currentExcuteIndex++;
							getOneOfDetinationPlans(currentExcuteIndex);

						}
					}, uid);
		}
	}

	/**
	 * Fetches each POI detail in list order and queues its cover, its attraction images, and the
	 * photo and video-frame images of the notes in its tags. Once past the end, it starts the tips
	 * request.
	 */
	protected void getOneOfDestinationAllPOIsDetail(final int position) {
		if (getDownloadTask().getState() != 1)
			return;

		if (position >= destinationAllPOIList.size()) {
			currentExcuteIndex = 0;
			currentPageIndex = 1;
			getDestinationAllTips(getPartID());
			return;
		}
		calculateProgress();

		final String uid = UrlKey.getDestinationDetailUrlKey(destinationAllPOIList
				.get(position).getId());

		ApiDownloadClient.getDestinationDetail(getPartID(), uid, new ResponseCallback<DestinationDetail>() {

					@Override
					public void onFailure(int statusCode, Throwable error) {
						super.onFailure(statusCode, error);
						notifyTransError(getPartID());
					}

					@Override
					public void onSuccess(JSONObject response,
							DestinationDetail item) {
						super.onSuccess(response, item);

						if (item == null) {
							currentExcuteIndex++;
							getOneOfDestinationAllPOIsDetail(currentExcuteIndex);
							return;
						}

						sendImageUrl(item.getImageUrl()
								+ "-630x330");

						List<DestinationPOIFooterItem> attractions = item
								.getAttractions();

						if (attractions != null) {
							for (DestinationPOIFooterItem destinationPOIFooterItem : attractions) {
								sendImageUrl(destinationPOIFooterItem
										.getImageUrl());
							}
						}

						List<DestinationTripTag> tags = item.getTags();

						if (tags != null) {
							for (int i = 0; i < tags.size(); i++) {
								DestinationTripTag tag = tags.get(i);
								List<DestinationTripContent> contents = tag
										.getContents();
								int size2 = contents.size();
								for (int j = 0; j < size2; j++) {
									DestinationTripContent content = contents.get(j);
									ArrayList<DestinationTripTagNote> notes = content
											.getNotes();
									if (notes != null && notes.size() != 0) {
										for (DestinationTripTagNote note : notes) {
											String photoUrl = note.getPhotoUrl();
											// A null reference, the literal text "null" and an
											// empty string all count as no URL. Only a real value
											// gets its suffix appended and is queued; the video
											// URL check below follows the same rule.
											if (photoUrl != null
													&& !"null".equals(photoUrl)
													&& photoUrl.length() > 0) {
												sendImageUrl(note.getPhotoUrl()
														+ "-250h");
											}
											String videoUrl = note
													.getVideoUrl();
											if (videoUrl != null
													&& !"null".equals(videoUrl)
													&& videoUrl.length() > 0) {
												sendImageUrl(videoUrl
														+ "?vframe/jpg/offset/0/w/150/h/150/rotate/auto");
											}
										}
									}
								}
							}
						}

						currentExcuteIndex++;
						getOneOfDestinationAllPOIsDetail(currentExcuteIndex);
					}
				});
	}

	/**
	 * Handles a trip in one request. The cover and each note's photo or video-cover URL are
	 * queued, then either the queue is started or, when nothing was queued, the trip is reported
	 * transferred at once. Any exception while walking the trip is reported as a transfer error.
	 */
	private void getTrip(final long tripID) {
		// 只有下载的时候才进行后续请求
		if (getDownloadTask().getState() != 1)
			return;
		ApiDownloadClient.getTrip(getPartID(), String.valueOf(tripID),
				new ResponseCallback<Trip>() {

					@Override
					public void onFailure(int statusCode, Throwable error) {
						super.onFailure(statusCode, error);
						notifyTransError(getPartID());
					}

					@Override
					public void onSuccess(JSONObject response, Trip item) {
						super.onSuccess(response, item);

						try {

							String frontCoverPhotoUrl = item
									.getFrontCoverPhotoUrl();

							if (ImageLoaderUtils
									.isHttpPath(frontCoverPhotoUrl)) {
								if (!frontCoverPhotoUrl.endsWith("-600x400")) {
									frontCoverPhotoUrl = frontCoverPhotoUrl
											+ "-600x400";
								}
							}
							sendImageUrl(frontCoverPhotoUrl);
							// 请求Note中指定的照片队列
							if (item != null) {
								for (int i = 0, size = item
										.getCurrentTripDayList().size(); i < size; i++) {

									TripDay day = item.getCurrentTripDayList()
											.get(i);

									for (int j = 0, size2 = day
											.getCurrentNodeList().size(); j < size2; j++) {

										Node node = day.getCurrentNodeList().get(
												j);

										for (int k = 0, size3 = node
												.getCurrentNoteList().size(); k < size3; k++) {
											Note note = node.getCurrentNoteList()
													.get(k);

											if (note != null) {

												Photo photo = note
														.getCurrentPhoto();

												// A note without a photo contributes at most its
												// video cover and is then skipped.
												if (photo == null) {

													if (note.getCurrentVideo() != null) {
														String videoCover = note
																.getCurrentVideo()
																.getUrl()
																+ "?vframe/jpg/offset/0/w/800/rotate/auto";
														sendImageUrl(videoCover);
													}

													continue;
												}

												String url = "";
												if (photo.getLocalUrl() != null) {
													url = photo.getLocalUrl();
												} else {
													url = photo.getUrl()
															+ "-display";
												}

												sendImageUrl(url);

											}
										}
									}
								}
							}

							// With no image queued, the trip is reported transferred here.
							// Otherwise the queue is started with all of this trip's images
							// already added.
							if (imageGetQueue.getDownloadingSize() == 0) {
								notifyTransferred(tripID);
							} else {
								imageGetQueue.startAll();
							}

						} catch (Exception ex) {
							notifyTransError(getPartID());
						}
					}
				});
	}

	/**
	 * Runs on the new thread before the first request. It resets all per-run state so the part can
	 * be started again: indexes, gathered lists, pending images and the queue's owner ID. Trip
	 * parts also set the queue's download type to 2.
	 */
	private void init() {
		currentPageIndex = 1;
		currentExcuteIndex = 0;
		destinationArticlesList.clear();
		destinationPlanList.clear();
		destinationAllPOIList.clear();
		imageTasks.clear();

		imageGetQueue.clearAllDownloading();

		imageGetQueue.setOwnerID(getPartID());

		if (getDownloadTask().isTripObject())
			imageGetQueue
					.setDownloadType(2);
	}

	/**
	 * True when there is no queue or nothing in it is downloading. quitWhenDone relies on this so
	 * that a finished part's thread is quit only when no image is still downloading.
	 */
	public boolean isImageQueueEmpty() {
		return imageGetQueue == null || imageGetQueue.getDownloadingSize() <= 0;
	}

	private boolean hasListener() {
		return listener != null;
	}

	/**
	 * A progress of 0 is raised to 1, so the listener never receives 0 from this method; nothing
	 * is sent unless the state is 1.
	 */
	private void notifyProgressing(long partID, int progress) {
		if (getDownloadTask().getState() != 1)
			return;
		if (progress == 0) {
			progress = 1;
		}

		if (hasListener()) {
			listener.onTransProgress(partID, progress, getDownloadTask());
		}
	}

	/**
	 * Suppressed unless the state is 1, so callbacks that arrive after a stop report nothing.
	 */
	private void notifyTransError(long partID) {
		if (getDownloadTask().getState() != 1)
			return;

		if (hasListener()) {
			listener.onTransError(partID, getDownloadTask());
		}
	}

	/**
	 * Sends progress 100 before onTransferred, because calculateProgress never reports more than
	 * 98.
	 */
	private void notifyTransferred(long partID) {
		if (getDownloadTask().getState() != 1)
			return;

		notifyProgressing(getPartID(), 100);

		if (hasListener()) {
			listener.onTransferred(partID, getDownloadTask());
		}
	}

	/**
	 * The task's download ID serves as the part ID and, within the request chain, as the
	 * destination or trip ID.
	 */
	public long getPartID() {
		return task.getDownloadID();
	}

	public String getPartType() {
		return task.getDownloadType();
	}

	public void setConnectListener(ITaskDownloadListener listener) {
		this.listener = listener;
	}

	/**
	 * After changing the state, checks whether the thread can now end; state 2 quits the looper at
	 * once if it is already known.
	 */
	public void setState(int state) {
		if (task != null)
			task.setState(state);
		quitWhenDone();
	}

	/**
	 * Ends the part's thread once the task is stopped (2), its images cancelled by the caller, or
	 * finished (4) with no image of it left to fetch.
	 */
	public synchronized void quitWhenDone() {
		int state = getDownloadTask().getState();
		if (looper != null && (state == 2 || state == 4 && isImageQueueEmpty())) {
			looper.quit();
		}
	}

	/** 发送图片请求 **/
	private void sendImageUrl(final String url) {

		if (getDownloadTask().getState() != 1)
			return;

		if (StringUtils.isEmpty(url)
				|| !(url.startsWith("http://") || url.startsWith("https://"))) {
			return;
		}

		String fileName = FileGenerator.getDefaultFileNameGenerator().generate(
				url);
		String filePath = CYJDownloadAgent.getInstance().getPictureRootPath()
				+ File.separator + fileName;

		if (getDownloadTask().isTripObject()) {
			imageGetQueue.addImageTask(getPartID(), filePath, fileName, url,
					true);
		} else {
			imageGetQueue.addImageTask(getPartID(), filePath, fileName, url);
		}
	}

	/**
	 * Collects the source of every ImageSpan in the text; Html.fromHtml creates these spans for
	 * img tags. Returns null only for null input, and text without images yields an empty list.
	 */
	List<String> getImageSpans(Spanned spanned) {
		if (spanned == null) {
			return null;
		}
		List<String> mWebImageSpans = null;
		SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder(
				spanned);
		if (mSpannableStringBuilder != null) {
			ImageSpan[] mImageSpans = mSpannableStringBuilder.getSpans(0,
					mSpannableStringBuilder.length(), ImageSpan.class);
			if (mImageSpans != null) {
				mWebImageSpans = new ArrayList<String>();
				for (int i = 0; i < mImageSpans.length; i++) {
					mWebImageSpans.add(mImageSpans[i].getSource());
				}
			}
		}
		return mWebImageSpans;
	}

	/**
	 * Each call starts a new thread, and init runs on that thread before the first request.
	 */
	public void startTask() {

		// The whole request chain starts on its own thread. Looper.prepare gives that thread a
		// message queue, and Looper.loop then blocks it to process messages until quitWhenDone
		// quits the looper.
		Thread thread = new Thread() {
			public void run() {
				Looper.prepare();
				// Stored under the part's lock, the same lock quitWhenDone holds, so a quit from
				// another thread sees either no looper or this one.
				synchronized (DownloadPart.this) {
					looper = Looper.myLooper();
				}
				init();
				// Part types other than destination and trip start no request; the thread then
				// loops until quitWhenDone ends it. The progress counter is reset only on the two
				// request paths.
				if (getPartType().equalsIgnoreCase("destination")) {
					currentRequestIndex = 0;
					getDestinationAllArticles(getPartID(), currentPageIndex);
				} else if (getPartType().equalsIgnoreCase("trip")) {
					currentRequestIndex = 0;
					getTrip(getPartID());
				}
				// The task may have been stopped before the looper was known.
				quitWhenDone();
				Looper.loop();

			}
		};
		thread.start();
	}

}
