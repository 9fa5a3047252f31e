/*
 * Shows a web page in a WebView. getData reads the url, type and title extras from the launching
 * intent, and findView binds the view. refreshView then sets the title, turns on JavaScript and
 * zoom, loads the url and keeps link clicks inside the same view. The back key steps through web
 * history before it closes the screen.
 */
package www.zsye.com.ui;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import www.zsye.com.BaseActivity;
import www.zsye.com.R;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends BaseActivity{

	private WebView webView;
	private String url;
	private String type;
	private String title;
	
	public WebViewActivity() {
		super(R.layout.act_webviewactivity);
	}
	

	@Override
	protected void getData()
	{
		// Uses the "data" extra when "url" is absent. When both are missing, no page is loaded.
		url = getIntent().getStringExtra("url");
		if (url == null) {
			url = getIntent().getStringExtra("data");
		}
		type = getIntent().getStringExtra("type");
		title = getIntent().getStringExtra("title");
	}
	@Override
	protected void findView()
	{
		webView = (WebView) findViewById(R.id.mywebview);
	}
	@Override
	protected void refreshView()
	{
		// Only type "1" shows the passed title; every other type, including null, shows "详情".
		if ("1".equals(type)) {
			tv_title.setText(title);
		}else if ("2".equals(type)) {
			tv_title.setText("详情");
		}else{
			tv_title.setText("详情");
		}
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.setClickable(false);
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
		// The client loads each clicked link in this same view and returns true, so navigation
		// stays inside the activity. Any exception from loadUrl is printed and then ignored.
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				try
				{
					view.loadUrl(url);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				return true;
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through web history first. Back with no history left finishes the activity
		// before super handles the key; any other key is left to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
