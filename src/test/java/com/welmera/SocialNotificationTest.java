/*
 * Robolectric tests of the Notifications tab and of push handling. notifications() signs in, opens
 * the tab and waits for Fragment_Notification. text() reads a row's message view through row(),
 * which is given the expected count. push() builds a RemoteMessage with "badge_count" and "msg"
 * and calls onMessageReceived directly on a service set up by Robolectric. The results are checked
 * on the shadow NotificationManager, the shell's unread badge, and the intent a tapped
 * notification would start.
 */
package com.welmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.welmera.fragments.Fragment_Notification;
import com.welmera.fragments.UserBusinessDetailsFragment;
import com.welmera.messaging.MyFirebaseMessagingService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** K1 the Notifications tab, K2 push messages and the unread badge. */
public class SocialNotificationTest extends SocialTest {

	private static BaseActivityUsers notifications(String user, String password) throws Exception {
		signIn(user, password);
		BaseActivityUsers shell = shell();
		shell.findViewById(R.id.img_notification_unsel).performClick();
		waitFor(() -> shown(shell) instanceof Fragment_Notification);
		return shell;
	}

	private static TextView text(RecyclerView list, int count, int i) throws Exception {
		return (TextView) row(list, count, i).findViewById(R.id.txtnotification);
	}

	private static void push(String badgeCount, String message) {
		Map<String, String> data = new HashMap<>();
		data.put("badge_count", badgeCount);
		data.put("msg", message);
		// The message is delivered in-process, so its effects can be asserted as soon as the call
		// returns.
		Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
	}

	private static ShadowNotificationManager systemNotifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void aFollowShowsInTheirNotificationsAndTheBadgeResets() throws Exception {
		signIn("karim", "secret4");
		// Karim follows Lina, which makes Lina's server badge "1".
		othersProfile("3", "Lina Nasser").txtFollow.performClick();
		waitFor(() -> "1".equals(server.db.get("users", "3").getString("badge_count")));

		BaseActivityUsers shell = notifications("lina", "secret3");
		TextView follow = text((RecyclerView) shell.findViewById(R.id.recycleNotification), 1, 0);
		assertEquals("Karim Saleh started following you.", follow.getText().toString());
		// Opening the tab resets Lina's server badge to "0" and hides the count on the shell.
		waitFor(() -> "0".equals(server.db.get("users", "3").getString("badge_count")));
		assertEquals(View.GONE, shell.txtNotificationCount.getVisibility());

		// The sender's name in the message is a link to their profile.
		clickLink(follow, "Karim Saleh");
		waitFor(() -> "Karim Saleh".equals(shell.txtUserProfileName.getText().toString()));
	}

	@Test
	public void notificationsPageAndLinkTheBusiness() throws Exception {
		// Omar gets 11 notifications: a page of 10 and then 1 more.
		for (int i = 0; i < 11; i++) {
			server.db.insert("notifications", new JSONObject().put("user_id", "2").put("logged_user_id", "3")
					.put("push_message", "Lina Nasser liked your photo at Burger House.").put("business_id", "1")
					.put("business_name", "Burger House").put("image_id", "1"));
		}
		BaseActivityUsers shell = notifications("omar", "secret2");
		RecyclerView list = (RecyclerView) shell.findViewById(R.id.recycleNotification);
		text(list, 10, 0);
		text(list, 11, 10);
		settle();
		// The broadcast reloads the list. The count must still be 11, so pages are not added
		// twice.
		app().sendBroadcast(new Intent("com.welmera.broadcast.notification"));
		text(list, 10, 0);
		text(list, 11, 10);
		settle();
		assertEquals(11, list.getAdapter().getItemCount());
		// The business name in the last row is a link that opens business "1".
		clickLink(text(list, 11, 10), "Burger House");
		waitFor(() -> shown(shell) instanceof UserBusinessDetailsFragment);
		assertEquals("1", shown(shell).getArguments().getString("businessId"));
	}

	@Test
	public void aMessageWithoutTheSendersNameShowsAsItIs() throws Exception {
		// No sender name appears in this message, so the text must come out unchanged.
		server.db.insert("notifications", new JSONObject().put("user_id", "2").put("logged_user_id", "3")
				.put("push_message", "A visitor liked your photo at Burger House.").put("business_id", "1")
				.put("business_name", "Burger House").put("image_id", "1"));
		BaseActivityUsers shell = notifications("omar", "secret2");
		assertEquals("A visitor liked your photo at Burger House.",
				text((RecyclerView) shell.findViewById(R.id.recycleNotification), 1, 0).getText().toString());
	}

	@Test
	public void noNotificationsSaysSo() throws Exception {
		BaseActivityUsers shell = notifications("sara", "secret1");
		waitFor(() -> shell.findViewById(R.id.txt_no_notitem).getVisibility() == View.VISIBLE);
		assertTrue(texts(shell).contains(shell.getString(R.string.social_no_notifications)));
	}

	@Test
	public void pushShowsASystemNotificationAndTheBadgeAndLeadsToTheTab() throws Exception {
		signIn("sara", "secret1");
		BaseActivityUsers shell = shell();
		// The running-task list is set with the shell on top before the push arrives.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app(), BaseActivityUsers.class);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
		push("3", "Lina Nasser liked your photo.");

		// The posted notification's text is the pushed message, and the shell's badge shows the
		// pushed count "3".
		Notification notification = systemNotifications().getAllNotifications().get(0);
		assertEquals("Lina Nasser liked your photo.",
				notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		waitFor(() -> shell.txtNotificationCount.getVisibility() == View.VISIBLE);
		assertEquals("3", shell.txtNotificationCount.getText().toString());

		// Building a shell from the notification's saved intent opens the Notifications tab and
		// clears the posted notification.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		BaseActivityUsers opened = Robolectric.buildActivity(BaseActivityUsers.class, tap).setup().get();
		waitFor(() -> shown(opened) instanceof Fragment_Notification);
		assertEquals(0, systemNotifications().size());
	}

	@Test
	public void pushWhileLoggedOutShowsNothing() {
		// Nobody signed in, so the push posts nothing.
		push("1", "Lina Nasser liked your photo.");
		assertEquals(0, systemNotifications().size());
	}
}
