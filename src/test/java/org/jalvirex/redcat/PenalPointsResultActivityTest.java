/*
 * Drives PenalPointsResultActivity under Robolectric the way a user reaches it: a profile is added
 * on the profiles screen, a lookup is picked from its menu, and the started intent builds the
 * result screen. The mia lookup is tested against a local PoliceSite server and against a bare
 * socket that answers late, with the address put into the "mia_url" preference before the screen
 * opens. The fines lookup runs without either. Timed work is stepped by advancing the main
 * looper's clock, while the request thread and socket need real sleeps, since that clock does not
 * move them.
 */
package org.jalvirex.redcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import police.PoliceSite;

@RunWith(RobolectricTestRunner.class)
public class PenalPointsResultActivityTest {

	/**
	 * Rows 0 and 1 are headers, so row 2 holds the profile added here; the menu item picks which
	 * lookup starts.
	 */
	static PenalPointsResultActivity lookup(int item) {
		PenalPointsActivity profiles = PenalPointsActivityTest.openFromLauncher();
		PenalPointsActivityTest.add(profiles, "Me", "AB123456", "07.03.1985", "15.06.2030");
		PenalPointsActivityTest.menu(profiles, 2, item);
		Intent intent = shadowOf(profiles).getNextStartedActivity();
		return Robolectric.buildActivity(PenalPointsResultActivity.class, intent).setup().get();
	}

	/**
	 * Advances the paused main looper's clock by millis, running each task posted to it that falls
	 * due in that span; other threads and real time are not moved.
	 */
	static void wait(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void penaltyPointsAskThePoliceSiteForTheProfile() throws Exception {
		// Port 0 lets the system pick a free port, read back through port(); the POST is matched
		// against the data file's records.
		PoliceSite site = new PoliceSite(0, Path.of("stubs/site/police/licenses.txt"));
		try {
			String mia_url = "http://127.0.0.1:" + site.port() + PoliceSite.BASE;
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("mia_url", mia_url).commit();
			PenalPointsResultActivity activity = lookup(PenalPointsActivityTest.MENU_MIA);
			WebView webview = (WebView) activity.findViewById(R.id.penalpointswebview);
			assertEquals(mia_url, shadowOf(webview).getLastLoadedUrl());

			// The request runs on its own thread, so after the looper step it also gets up to 100
			// × 50 ms = 5 s of real time to end before the server's log is read.
			wait(2000);
			for (int i = 0; i < 100 && activity.request_thread.isAlive(); i++) Thread.sleep(50);
			// The first encrypt.jsp request carries the license number and both dates split into
			// day, month and year fields, joined back here for comparison.
			Map<String, String> asked = site.asked.get(0);
			assertEquals("AB123456", asked.get("sno"));
			assertEquals("07.03.1985", asked.get("ubday") + "." + asked.get("ubmonth") + "." + asked.get("ubyear"));
			assertEquals("15.06.2030", asked.get("uvday") + "." + asked.get("uvmonth") + "." + asked.get("uvyear"));
			assertTrue(activity.encodedstring.startsWith("result/"));
			assertEquals(View.GONE, webview.getVisibility());

			wait(2000);
			assertEquals(View.VISIBLE, webview.getVisibility());
		} finally {
			site.stop();
		}
	}

	@Test
	public void aSlowAnswerIsAwaitedBeforeTheFormIsPosted() throws Exception {
		// Backlog 1 and no accept yet: the connection is queued but never answered, so the page
		// stays hidden through 4 s of looper time.
		try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString("mia_url", "http://127.0.0.1:" + slow.getLocalPort() + PoliceSite.BASE).commit();
			PenalPointsResultActivity activity = lookup(PenalPointsActivityTest.MENU_MIA);
			WebView webview = (WebView) activity.findViewById(R.id.penalpointswebview);
			wait(4000);
			assertEquals(View.GONE, webview.getVisibility());

			try (Socket socket = slow.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
				// Reads header lines up to the blank line that ends them, so the reply is sent
				// only after the whole request has arrived.
				while (!request.readLine().isEmpty()) {}
				// The body ends in a newline, yet encodedstring must equal "result/slow", so the
				// newline is not kept.
				socket.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\nresult/slow\n".getBytes(StandardCharsets.US_ASCII));
			}
			// Each round gives the request thread 50 ms of real time, then runs 500 ms of looper
			// tasks, for at most 100 rounds.
			for (int i = 0; i < 100 && webview.getVisibility() != View.VISIBLE; i++) {
				Thread.sleep(50);
				wait(500);
			}
			assertEquals(View.VISIBLE, webview.getVisibility());
			assertEquals("result/slow", activity.encodedstring);
		}
	}

	@Test
	public void finesWalkToTheCaptchaAndPostIt() {
		PenalPointsResultActivity activity = lookup(PenalPointsActivityTest.MENU_APUS);
		WebView webview = (WebView) activity.findViewById(R.id.penalpointswebview);
		EditText captcha = (EditText) activity.findViewById(R.id.CAPTCHA_et);
		assertEquals(View.GONE, captcha.getVisibility());

		wait(5000);
		assertTrue(shadowOf(webview).getLastLoadedUrl().contains("Kaptcha"));
		assertEquals(View.VISIBLE, webview.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.CAPTCHA_tv).getVisibility());
		assertEquals(View.VISIBLE, captcha.getVisibility());

		// Typing the captcha gives its field the focus; Robolectric's activity reports focus only
		// as it is told.
		captcha.requestFocus();
		shadowOf(activity).setCurrentFocus(captcha);
		captcha.setText("4711");
		activity.findViewById(R.id.CAPTCHA_btn).performClick();
		assertEquals(View.GONE, captcha.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.CAPTCHA_btn).getVisibility());
		assertEquals(View.GONE, webview.getVisibility());
		wait(2000);
		assertEquals(View.VISIBLE, webview.getVisibility());
	}

	@Test
	public void lookupsOnTheHeaderRowsOpenNothing() {
		PenalPointsActivity profiles = PenalPointsActivityTest.openFromLauncher();
		PenalPointsActivityTest.menu(profiles, 0, PenalPointsActivityTest.MENU_MIA);
		PenalPointsActivityTest.menu(profiles, 1, PenalPointsActivityTest.MENU_APUS);
		assertNull(shadowOf(profiles).getNextStartedActivity());
	}
}
