/*
 * Shows one doctor's profile, passed in the intent as a DoctorObj: the name and title as text, a
 * photo loaded by Universal Image Loader from a server path, and an HTML description rendered in a
 * WebView. getData must set result before refreshView, since every value shown there comes from
 * it.
 */
package www.zsye.com.ui.found;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import www.zsye.com.BaseInteractActivity;
import www.zsye.com.R;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.obj.DoctorObj;

public class DoctorDetailActivity extends BaseInteractActivity {

	private ImageView iv_doctor;

	private TextView tv_name;

	private TextView tv_des;

	private WebView wv_handbook;

	private DoctorObj result;

	protected DisplayImageOptions options;

	public DoctorDetailActivity() {
		super(R.layout.act_doctor_detail);
	}

	@Override
	protected void getData() {
		result = (DoctorObj) getIntent().getSerializableExtra("data");

	}

	@Override
	protected void findView() {
		iv_doctor = (ImageView) findViewById(R.id.iv_doctor);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_des = (TextView) findViewById(R.id.tv_des);
		wv_handbook = (WebView) findViewById(R.id.wv_handbook);
		// No placeholder images are set, and resetViewBeforeLoading clears the view while loading;
		// RGB_565 uses half the bitmap memory of ARGB_8888 but has no transparency.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true).showImageOnLoading(null)
				.showImageForEmptyUri(null).showImageOnFail(null)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void refreshView() {
		tv_title.setText("\u4e13\u5bb6\u8d44\u6599");
		tv_left.setText("\u8fd4\u56de");
		tv_name.setText(result.getName());
		tv_des.setText("\u804c\u79f0\uff1a" + result.getTitle());
		ImageLoader.getInstance().displayImage(
				InterfaceFinals.SERVER + "/app" + result.getSpicurl(), iv_doctor, options);
		wv_handbook.getSettings().setJavaScriptEnabled(true);
		wv_handbook.getSettings().setBuiltInZoomControls(true);
		wv_handbook.getSettings().setDefaultTextEncodingName("utf-8");
		wv_handbook.setClickable(false);
		wv_handbook.setWebViewClient(new WebViewClient() {
			// Links tapped inside the description open in this same WebView.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				showToast(description);
			}
		});
		// The description is rendered from a string with no base URL, so relative links in it have
		// no base to resolve against.
		wv_handbook.loadDataWithBaseURL(null, result.getDescr(), "text/html",
				"utf-8", null);
	}

	@Override
	public void onSuccess(BaseModel res) {

	}

}
