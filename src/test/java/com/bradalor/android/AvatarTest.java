/*
 * Drives an avatar change under Robolectric against the local ApiServer. Clicking the avatar on
 * the profile screen starts an image pick, and the picked file goes to CropImageActivity. A
 * simulated drag moves the square crop frame, and the crop result returns to the profile screen,
 * which uploads it and shows it. setUp signs in the server's user 1 and tearDown clears the user,
 * the token and the server, so each test starts signed in. StandIn.idleUntil waits out each
 * asynchronous step: image load, crop, upload and avatar display.
 */
package com.bradalor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.aviary.android.feather.library.graphics.RectD;
import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.customview.CropImageView;
import com.bradalor.android.model.CurrentUser;
import com.bradalor.stub.ApiServer;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * A new avatar: the profile screen picks an image, CropImageActivity crops it to 180×180, and it
 * goes to Qiniu (the API stand-in) with an upload token from the API.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarTest {

	private ApiServer server;
	private BradaLorApplication app;

	@Before
	public void setUp() {
		server = StandIn.server();
		app = (BradaLorApplication) RuntimeEnvironment.getApplication();
		StandIn.bindDownloadService(app);
		// The signed-in user is built by Gson from the JSON the server renders for its user 1, so
		// client and server agree on the user; updateToken then makes requests carry that user's
		// token.
		BradaLorApplication.setCurrentUser(GsonHelper.getGsonInstance().fromJson(
				ApiServer.currentUser(server.find("users", 1)), CurrentUser.class));
		app.updateToken();
	}

	@After
	public void tearDown() {
		BradaLorApplication.setCurrentUser(null);
		app.clearToken();
		StandIn.stopServer();
	}

	/**
	 * Sends one synthetic touch at view coordinates x, y, with down time and event time both set
	 * to now; the event is recycled after dispatch because MotionEvent.obtain takes it from a
	 * pool.
	 */
	private static void touch(CropImageView view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void aCroppedPictureIsUploadedAndShownAsTheAvatar() throws Exception {
		File photo = new File(app.getFilesDir(), "beach.png");
		// A blank 400×300 PNG in the app's files directory is the picked picture; because it is
		// not square, the crop frame has to be made square by the cropper.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", photo);
		UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
				new Intent(app, UserProfileActivity.class)).setup().get();
		profile.findViewById(R.id.user_profile_avatar).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Delivering the pick result with the file URI is what makes the profile screen start the
		// cropper next.
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
		// The cropper is handed the plain file path, not the URI.
		assertEquals(photo.getPath(), crop.intent.getStringExtra("image_uri"));
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		CropImageView view = (CropImageView) cropper.findViewById(R.id.CropImageView);
		// The highlight view exists only once the cropper has loaded the image, hence the wait.
		StandIn.idleUntil(() -> view.getHighlightView() != null);
		RectD frame = view.getHighlightView().getCropRectD();
		assertEquals(frame.width(), frame.height(), 0);

		// A finger drags the frame to the right.
		float[] centre = {(float) (frame.left + frame.width() / 2), (float) (frame.top + frame.height() / 2)};
		// The frame's centre is in image coordinates; mapping it through the view's image matrix
		// gives the screen point a finger would press.
		view.getImageViewMatrix().mapPoints(centre);
		touch(view, MotionEvent.ACTION_DOWN, centre[0], centre[1]);
		touch(view, MotionEvent.ACTION_MOVE, centre[0] + 30, centre[1]);
		touch(view, MotionEvent.ACTION_UP, centre[0] + 30, centre[1]);
		RectD moved = view.getHighlightView().getCropRectD();
		assertTrue(moved.left > frame.left);
		// The frame must move right by the 30-pixel drag yet keep its width within 0.001, which
		// shows the drag moved it rather than resized it.
		assertEquals(frame.width(), moved.width(), 0.001);

		shadowOf(cropper).clickMenuItem(R.id.menu_crop_image_done);
		// Choosing done crops asynchronously; waiting for isFinishing ensures the result intent is
		// set before it is read.
		StandIn.idleUntil(cropper::isFinishing);
		Intent result = shadowOf(cropper).getResultIntent();
		Bitmap avatar = result.getParcelableExtra("result");
		assertEquals(180, avatar.getWidth());
		assertEquals(180, avatar.getHeight());

		// The cropper's result code and intent are replayed into the profile screen against the
		// crop request, which starts the upload.
		shadowOf(profile).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), result);
		StandIn.idleUntil(() -> server.list("uploads").size() == 1);
		JsonObject upload = server.list("uploads").get(0).getAsJsonObject();
		// The upload's params carry the size as the strings "180", not as numbers.
		assertEquals("180", upload.getAsJsonObject("params").get("width").getAsString());
		assertEquals("180", upload.getAsJsonObject("params").get("height").getAsString());
		// The upload key is prefixed with the signed-in user's id, here "1/".
		assertTrue(upload.get("key").getAsString().startsWith("1/"));
		// The expected image URL is built from the server's port and the upload key, and the
		// server's user 1 record must now hold it.
		String image = "http://127.0.0.1:" + server.getPort() + "/qiniu/cyjavatar/" + upload.get("key").getAsString();
		assertEquals(image, server.find("users", 1).get("image").getAsString());

		ImageView shown = (ImageView) profile.findViewById(R.id.user_profile_avatar);
		// Waits until the image loader's memory cache holds a bitmap for the URL, then drains the
		// main looper so the display callback runs before the ImageView's bitmap is compared with
		// the cached one.
		StandIn.idleUntil(() -> !MemoryCacheUtil.findCachedBitmapsForImageUri(image, ImageLoader.getInstance().getMemoryCache()).isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		List<Bitmap> loaded = MemoryCacheUtil.findCachedBitmapsForImageUri(image, ImageLoader.getInstance().getMemoryCache());
		assertEquals(loaded.get(0), ((BitmapDrawable) shown.getDrawable()).getBitmap());
		// The in-memory current user must carry the new image too, not only the server record.
		assertEquals(image, BradaLorApplication.getCurrentUser().getImage());
	}
}
