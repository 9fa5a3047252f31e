/*
 * Shows a server-hosted HTML page in a WebView: findView sets the header texts and finds the view,
 * and refreshView configures JavaScript, zoom and UTF-8 text, then loads the page from
 * InterfaceFinals.SERVER.
 */
package www.zsye.com.ui.setting;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import www.zsye.com.BaseActivity;
import www.zsye.com.R;
import www.zsye.com.finals.InterfaceFinals;

public class PointsDescriptionActivity extends BaseActivity {

	private WebView wv_handbook;// 装网页
	public PointsDescriptionActivity() {
		super(R.layout.act_points_description);
	}

	@Override
	protected void getData() {
	}

	@Override
	protected void findView() {
		tv_left.setText("返回");
		tv_title.setText("福币说明");
		wv_handbook= (WebView) findViewById(R.id.wv_handbook);
	}

	@Override
	protected void refreshView() {
		WebSettings webSettings = wv_handbook.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		wv_handbook.setClickable(false);
        // Calling loadUrl and returning true keeps followed links inside this WebView instead of
        // handing them to another app.
        wv_handbook.setWebViewClient(new WebViewClient()
        {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl)
            {
            	// A load error only appears as a toast showing the WebView's error description.
            	showToast(description);
            }
        });
        wv_handbook.loadUrl(InterfaceFinals.SERVER + "/zhangy/wap/integral_description.html");
	}
}
