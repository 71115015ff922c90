/*
 * Shows a penalty-points lookup for one of two sources, chosen by the src extra, by driving a
 * WebView through a timed series of page loads and form posts. For "mia" it first loads the
 * configured site. After two seconds it fetches an encoded path on a background thread. From four
 * seconds on it polls that thread every half second, then posts the search form to the returned
 * path. For "apus" it loads three pages at 0, 3 and 5 seconds and then shows the CAPTCHA row; the
 * button posts the search with the typed text and, two seconds later, a refresh form.
 */
package org.jalvirex.redcat;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EncodingUtils;

public class PenalPointsResultActivity extends Activity {

	WebView penalpointswebview;

	TextView CAPTCHA_tv;
	EditText CAPTCHA_et;
	Button CAPTCHA_btn;

	/**
	 * Search data copied from the launching intent's extras; they stay null when no extras were
	 * passed, and are concatenated as they are into both the query string and the form bodies.
	 */
	String src;
	String sno;
	String ubday;
	String ubmonth;
	String ubyear;
	String uvday;
	String uvmonth;
	String uvyear;
	// The encoded address that request_thread fills; null when the request failed
	String encodedstring;
	/**
	 * Assigned on the main thread by the two-second callback and read by the four-second one; both
	 * are posted to the same Handler, so it is set before it is first checked.
	 */
	Thread request_thread;
	// The police site's address, a setting so that it can point at another server
	String mia_url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.penalpointsresult);

		// Initialize elements
		CAPTCHA_tv = (TextView) findViewById(R.id.CAPTCHA_tv);
		CAPTCHA_et = (EditText) findViewById(R.id.CAPTCHA_et);
		CAPTCHA_btn = (Button) findViewById(R.id.CAPTCHA_btn);
		CAPTCHA_et.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event){       
				// Only the key-down of Enter is handled, so one press clicks once; returning true
				// consumes it, while every other key returns false and reaches the text field
				// normally.
				if (event.getAction() == KeyEvent.ACTION_DOWN){
					switch (keyCode){
						case KeyEvent.KEYCODE_ENTER:
							CAPTCHA_btn.performClick();
							// Hide keyboard
							InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					        in.hideSoftInputFromWindow(CAPTCHA_et.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							return true;
						default:
							break;
					}
				}
				return false;
			}
		}); 

		// Get search data from previous activity
		Bundle extras = getIntent().getExtras();
		if (extras != null){
			src = extras.getString("src");
			sno = extras.getString("sno");
			ubday = extras.getString("ubday");
			ubmonth = extras.getString("ubmonth");
			ubyear = extras.getString("ubyear");
			uvday = extras.getString("uvday");
			uvmonth = extras.getString("uvmonth");
			uvyear = extras.getString("uvyear");
		}

		// Read each time the screen is created, so a changed setting applies on the next opening;
		// the literal is used only when the preference was never set.
		mia_url = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("mia_url", "http://85.132.44.29/nex");

		// Create webview for the document
		penalpointswebview = (WebView) findViewById(R.id.penalpointswebview);
		penalpointswebview.setVisibility(View.GONE);
		penalpointswebview.setWebViewClient( new WebViewClient()
			{
			public boolean shouldOverrideUrlLoading ( WebView view, String url ){
                                view.loadUrl(url);
				return false;
			}
			});
		penalpointswebview.getSettings().setBuiltInZoomControls(true);
		penalpointswebview.getSettings().setJavaScriptEnabled(true);
		// With no cache every load goes to the network, so each step of the sequence gets the
		// server's current response rather than a stored copy.
		penalpointswebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		penalpointswebview.getSettings().setAppCacheEnabled(false);

		// Spoof user-agent
		penalpointswebview.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 5.1; rv:42.0) Gecko/20100101 Firefox/42.0");
		// src selects the flow; any other value leaves the WebView hidden and loads nothing.
		if (src.equals("mia")) {
			CAPTCHA_tv.setVisibility(View.GONE);
			CAPTCHA_et.setVisibility(View.GONE);
			CAPTCHA_btn.setVisibility(View.GONE);
			// Loaded first, so the site is opened in the WebView before the encoded path is
			// requested two seconds later and the form is posted after that.
			penalpointswebview.loadUrl(mia_url);
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					String myurl = mia_url + "/encrypt.jsp?sno=" + sno +
					"&ubday=" + ubday +
					"&ubmonth=" + ubmonth +
					"&ubyear=" + ubyear +
					"&uvday=" + uvday +
					"&uvmonth=" + uvmonth +
					"&uvyear=" + uvyear;
					// Reset to empty rather than null so the loop can append to it; a null after
					// the thread ends marks a failed request.
					encodedstring = "";
					request_thread = new Thread(new Runnable(){
						public void run() {
							String line = null;
							DefaultHttpClient client = new DefaultHttpClient();
							try {
								HttpGet httpget = new HttpGet(myurl);
								HttpResponse response = client.execute(httpget);
								InputStream in = response.getEntity().getContent();
								BufferedReader reader = new BufferedReader(new InputStreamReader(in));
								// Lines are joined with no separator, and the result is trimmed
								// before it is used.
								while ((line = reader.readLine()) != null)
								{
									encodedstring += line;
								}
							}
							catch (Exception e) {
								e.printStackTrace();
								// null tells the polling callback to show an error instead of
								// posting the form.
								encodedstring = null;
							}
							finally {
								// Runs on success and failure alike, releasing the client's
								// connections after each request.
								client.getConnectionManager().shutdown();
							}
						}
					});
					request_thread.start();

				}
			}, 2000);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The form goes to the address only once its request has finished.
					if (request_thread.isAlive()) {
						// Polls every 500 ms; e.g. if the request ends at 4.7 s, the checks at 4.0
						// and 4.5 s find it alive and the one at 5.0 s goes on. Once isAlive
						// returns false, the thread's writes to encodedstring are visible here.
						handler.postDelayed(this, 500);
						return;
					}
					if (encodedstring == null) {
						Toast.makeText(getApplicationContext(), "Connection error", Toast.LENGTH_LONG).show();
						return;
					}
					// The server's reply, trimmed, becomes a path under the configured address, so
					// the form goes to whatever location that request returned.
					String myurl = mia_url + "/" + encodedstring.trim();
					// The form carries the same seven search values as the query string, plus
					// fixed page fields.
					byte[] postData = EncodingUtils.getBytes(
						"csrfPreventionFilter=&" +
						"next.page=UnregisteredLogin&" +
						"sno=" + sno + "&" +
						"ubday=" + ubday + "&" +
 						"ubmonth=" + ubmonth +
						"&ubyear=" + ubyear +
						"&uvday=" + uvday +
						"&uvmonth=" + uvmonth + 
						"&uvyear=" + uvyear +
						"&PagInd=6", 
						"base64");
					penalpointswebview.postUrl(myurl, postData);
					// Shown only after the post, so the pages loaded earlier in the sequence stay
					// hidden.
					penalpointswebview.setVisibility(View.VISIBLE);
				}
			}, 4000);
		}
		else if (src.equals("apus")) {
			CAPTCHA_tv.setVisibility(View.GONE);
			CAPTCHA_et.setVisibility(View.GONE);
			CAPTCHA_btn.setVisibility(View.GONE);
			String url = "https://gpp.az/az";
			penalpointswebview.loadUrl(url);
			final Handler handler = new Handler();
			// The three loads run at 0, 3 and 5 s from creation in the same WebView, spacing each
			// request after the previous one had time to load.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					String url = "https://payment.gpp.az/WEBAPUS/REngineForUC?viewName=unregistered&uc=980500&lang=az_AZ&returnUrl=https://gpp.az";
					penalpointswebview.loadUrl(url);
				}
			}, 3000);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					String url = "https://payment.gpp.az/WEBAPUS/Kaptcha?viewID=viewID1448812267097";
					penalpointswebview.loadUrl(url);
					// The CAPTCHA image and the input row appear together, so the user types the
					// text shown in the WebView.
					penalpointswebview.setVisibility(View.VISIBLE);
					CAPTCHA_tv.setVisibility(View.VISIBLE);
					CAPTCHA_et.setVisibility(View.VISIBLE);
					CAPTCHA_btn.setVisibility(View.VISIBLE);
				}
			}, 5000);
			CAPTCHA_et.setBackgroundResource(R.color.background_color2);
			CAPTCHA_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Hide keyboard
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// Everything is hidden while the two posts run, and only the WebView is shown
					// again afterwards; the CAPTCHA row stays hidden.
					penalpointswebview.setVisibility(View.GONE);
					CAPTCHA_tv.setVisibility(View.GONE);
					CAPTCHA_et.setVisibility(View.GONE);
					CAPTCHA_btn.setVisibility(View.GONE);
					String url = "https://payment.gpp.az/WEBAPUS/AjaxEngine";
					// The typed text is read when the button is pressed and again when the second
					// post is built two seconds later; both posts identify the account by sno.
					byte[] postData = EncodingUtils.getBytes(
						"action=searchByAccNr&" +
						"uc=0&" +
						"identificationMethod=ACC1&" +
						"InputLine=" + sno + "&" +
						"commandProcessor=UnregisteredPayments&" +
						"CaptchaText=" + CAPTCHA_et.getText().toString() + "&"	+			 
						"viewID=", 
						"base64");
					penalpointswebview.postUrl(url, postData);
					final Handler handler1 = new Handler();
					// After two seconds the refresh form goes to the dispatcher with the same
					// account number and CAPTCHA text, and its response is the page the user sees.
					handler1.postDelayed(new Runnable() {
						@Override
						public void run() {
							String url = "https://payment.gpp.az/WEBAPUS/Dispatcher";
							byte[] postData = EncodingUtils.getBytes(
								"controllerName=WebAPUS&" +
								"viewName=WAPaymentByAccNr&" +
								"commandName=UnregisteredPayments.Refresh&" +
								"oldCommandName=defaultAction&" +
								"definitionName=undeclared&" +
								"listProxyName=Empty&" +
								"elementName=&" +
								"sortDirection=&" +
								"pageChange=&" +
								"pageSize=&" +
								"stateName=&" +
								"state=&" +
								"formCommand=&" +
								"selectedItem=&" +
								"filterFieldNameLow=&" +
								"filterFieldNameHigh=&" +
								"filterFieldCompare=&" +
								"pageId=0&" +
								"viewID=&" +
								"Lang=az_AZ&" +
								"UtilityCompany=0&" +
								"InputLineACC1=" + sno + "&" + 
								"IdentificationMethod=ACC1&" +
								"CaptchaText=" + CAPTCHA_et.getText().toString(),
								 "base64");
							penalpointswebview.postUrl(url, postData);
							penalpointswebview.setVisibility(View.VISIBLE);
						}
					}, 2000);					
				}
			});
		}
	}
}
