/*
 * Shows the service agreement page in a WebView with JavaScript and built-in zoom enabled, keeping
 * every followed link in the same view.
 */
package www.zsye.com.ui.signin;

import android.annotation.SuppressLint;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import www.zsye.com.BaseActivity;
import www.zsye.com.R;

/**
 * <p>Title: ServiceAgreementActivity.java</p>
 * <p>Description: 服务协议</p>
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class ServiceAgreementActivity extends BaseActivity {
	private WebView wv_handbook;// 服务条款

	public ServiceAgreementActivity() {
		super(R.layout.act_serviceagreement);
	}
	
	@Override
	protected void getData() {
	}

	@Override
	protected void findView() {
		tv_left.setText("返回");
		tv_title.setText("掌上育儿许可服务协议");
		wv_handbook = (WebView) findViewById(R.id.wv_handbook);
	}

	@Override
	protected void refreshView() {
		wv_handbook.getSettings().setJavaScriptEnabled(true);
		wv_handbook.getSettings().setBuiltInZoomControls(true);
		wv_handbook.getSettings().setDefaultTextEncodingName("utf-8");
		wv_handbook.setClickable(false);
		// Returning true after loadUrl keeps navigation inside this WebView instead of handing the
		// link to another app.
		wv_handbook.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 链接在当前WebView中打开
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Load errors appear only as a toast with the WebView's description.
				showToast(description);
			}

		});
		wv_handbook.loadUrl("http://agreement.example:8086/app/view/userAgreement.html");
	}
}
