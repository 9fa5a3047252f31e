/*
 * Shows a web page chosen by the type code of the TempObj passed as data: type 1 loads a service
 * introduction from the app server, while types 2 and 3 load a payment page built from order,
 * phone, birthday and fee values. The WebViewClient keeps navigation inside the view and watches
 * page starts for each payment flow's success page. getData must fill temp before refreshView,
 * since both the page choice and the listener read it.
 */
package www.zsye.com.ui.found;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import www.zsye.com.BaseInteractActivity;
import www.zsye.com.R;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.obj.OrderObj;
import www.zsye.com.obj.TempObj;

public class DetailActivity extends BaseInteractActivity {

	private WebView wv_handbook;

	private TempObj temp;

	public DetailActivity() {
		super(R.layout.act_serviceagreement);
	}

	@Override
	protected void getData() {
		// A missing extra leaves temp null, and refreshView reads it without a check.
		temp = (TempObj) getIntent().getSerializableExtra("data");

	}

	@Override
	protected void findView() {
		wv_handbook = (WebView) findViewById(R.id.wv_handbook);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void refreshView() {
		wv_handbook.getSettings().setJavaScriptEnabled(true);
		wv_handbook.getSettings().setBuiltInZoomControls(true);
		wv_handbook.getSettings().setDefaultTextEncodingName("utf-8");
		wv_handbook.setClickable(false);
		wv_handbook.setWebViewClient(new WebViewClient() {
			// Loading the URL in the same view and returning true keeps links from opening in
			// another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				showToast(description);
			}
			
			// Detects the payment result pages and closes this screen
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if("2".equals(temp.getType())&&"http://wap.app-host.example/alipaysucess_6.jsp".equals(url)){
					// This local OrderObj, not the TempObj field, is passed to
					// PersonDocInformation with status 1.
					OrderObj temp = new OrderObj();
					temp.setStatus("1");
					startActivity(PersonDocInformation.class, temp);
					finish();
				}else if("3".equals(temp.getType())&&"https://wapcashier.alipay.com/cashier/asyn_payment_result.htm".equals(url)){
					showToast("\u652f\u4ed8\u6210\u529f");
					finish();
				}
			}
		});
		// Types 2 and 3 differ in their data sources: type 2 takes phone and birthday from
		// TempObj, while type 3 takes the logged-in user's mobile and the first baby's birth date.
		if("1".equals(temp.getType())){
			tv_left.setText("\u8fd4\u56de");
			tv_title.setText("\u8be6\u7ec6\u4ecb\u7ecd");
			wv_handbook.loadUrl(InterfaceFinals.SERVER + "/app/wap/service_intro.html");
		}else if("2".equals(temp.getType())){
			tv_left.setText("\u8fd4\u56de");
			tv_title.setText("\u7535\u8bdd\u79c1\u4eba\u533b\u751f");
			// outTradeNo joins order id, phone, fee and a fixed suffix with ';', and phone and fee
			// are repeated as separate parameters.
			wv_handbook.loadUrl("http://apptech.app-host.example/shopping/deal/meberAlipay.do?outTradeNo=" + temp.getOrderid() + ";" + temp.getTel()+";" +temp.getTotal_fee() + ";ZSYEYS&birthday="+temp.getBirthday()+"&tel="+temp.getTel()+"&totalFee="+temp.getTotal_fee());
		}else if("3".equals(temp.getType())){
			tv_left.setText("\u8fd4\u56de");
			tv_title.setText("\u6210\u4e3a\u4f1a\u5458");
			wv_handbook.loadUrl("http://apptech.app-host.example/shopping/deal/meberAlipay.do?outTradeNo=" + temp.getBirthday() + ";" + getUserData().getMobile()+";" +temp.getTotal_fee() + ";ZSYEHY&birthday="+getBabyOneData().getBabydate()+"&tel="+getUserData().getMobile()+"&totalFee="+temp.getTotal_fee());
		}
	}

	@Override
	public void onSuccess(BaseModel res) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Request code 999 with RESULT_OK closes the screen. Any other result that carries data
		 // is read as a pay_result string, mapped to a toast for success, fail or cancel, and any
		 // other value shows nothing.
		 if (requestCode == 999&&resultCode==RESULT_OK) {
			 finish();
	        }else{
	        	if (data != null) {
	        		String str = data.getExtras().getString("pay_result");
	        		if (str.equalsIgnoreCase("success")) {
	        			showToast("\u652f\u4ed8\u6210\u529f\uff01");
	        		} else if (str.equalsIgnoreCase("fail")) {
	        			showToast("\u652f\u4ed8\u5931\u8d25\uff01");
	        		} else if (str.equalsIgnoreCase("cancel")) {
	        			showToast("\u4f60\u5df2\u53d6\u6d88\u4e86\u672c\u6b21\u8ba2\u5355\u7684\u652f\u4ed8\uff01");
	        		}
	        	}
	        }
	}

}
