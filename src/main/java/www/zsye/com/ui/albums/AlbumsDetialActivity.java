/*
 * Screen that reads a QuestionObj from the intent extra "data", hands it to AlbumsDetailFragment
 * through newInstance and places that fragment in fl_content. getData must run before findView,
 * because findView passes obj on.
 */
package www.zsye.com.ui.albums;

import android.support.v4.app.FragmentTransaction;

import www.zsye.com.BaseActivity;
import www.zsye.com.R;
import www.zsye.com.obj.QuestionObj;

public class AlbumsDetialActivity extends BaseActivity {
	private AlbumsDetailFragment fragment;
	private QuestionObj obj;

	public AlbumsDetialActivity() {
		super(R.layout.act_his_albums);
	}

	@Override
	protected void getData() {
		obj = (QuestionObj) getIntent().getSerializableExtra("data");
	}

	@Override
	protected void findView() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		fragment = AlbumsDetailFragment.newInstance(obj);
		ft.add(R.id.fl_content, fragment);
		ft.commit();
	}

	@Override
	protected void refreshView() {
		tv_left.setText("返回");
		tv_title.setText("相册");
	}
}
