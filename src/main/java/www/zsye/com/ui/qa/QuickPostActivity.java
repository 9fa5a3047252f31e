/*
 * Shows a quick-post menu with three choices. Two of them close this screen and open
 * PutQuestionActivity, one with "1" and the other with "2", and the third only closes it.
 */
package www.zsye.com.ui.qa;

import android.view.View;
import android.widget.LinearLayout;

import www.zsye.com.BaseActivity;
import www.zsye.com.R;

/**
 * 快速发帖
 */
public class QuickPostActivity extends BaseActivity implements View.OnClickListener {
	
	private LinearLayout ll_quick_close;
	private LinearLayout ll_quick_qa;
	private LinearLayout ll_quick_albums;
	
	public QuickPostActivity() {
		super(R.layout.act_quick_post);
	}
	
	@Override
	protected void getData() {
	}
	
	@Override
	protected void findView() {
		ll_quick_close=(LinearLayout) findViewById(R.id.ll_quick_close);
		ll_quick_close.setOnClickListener(this);
		ll_quick_qa=(LinearLayout) findViewById(R.id.ll_quick_qa);
		ll_quick_qa.setOnClickListener(this);
		ll_quick_albums=(LinearLayout) findViewById(R.id.ll_quick_albums);
		ll_quick_albums.setOnClickListener(this);
	}
	
	@Override
	protected void refreshView() {
		tv_title.setText("快速发帖");
		tv_left.setText("返回");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_quick_qa:
			// Finishing first keeps this menu out of the back stack, so going back from the post
			// screen skips it.
			finish();
	        startActivity(PutQuestionActivity.class, "1");
			break;
		case R.id.ll_quick_albums:
			finish();
	        // Same target as the question option, but "2" asks PutQuestionActivity for the album
	        // mode.
	        startActivity(PutQuestionActivity.class, "2");
			break;
		case R.id.ll_quick_close:
			finish();
			break;

		default:
			break;
		}
	}
	
}
