/*
 * Screen titled "Ta的相册" that shows the albums belonging to the BabyListObj passed in the intent,
 * by placing an AlbumsFragment into fl_content.
 */
package www.zsye.com.ui.albums;

import android.support.v4.app.FragmentTransaction;

import www.zsye.com.BaseActivity;
import www.zsye.com.R;
import www.zsye.com.obj.BabyListObj;

public class HisAlbumsActivity extends BaseActivity {
	private BabyListObj mObj;
	private AlbumsFragment fragment;

	public HisAlbumsActivity() {
		super(R.layout.act_his_albums);
	}

	@Override
	protected void getData() {
		// findView passes this object to the fragment, so it must be read first.
		mObj = (BabyListObj) getIntent().getSerializableExtra("data");
	}

	@Override
	protected void findView() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The fragment gets the POSTING mode and the baby object read in getData.
		fragment = AlbumsFragment.newInstance(AlbumsFragment.POSTING, mObj);
		ft.add(R.id.fl_content, fragment);
		ft.commit();
	}

	@Override
	protected void refreshView() {
		// Only the labels of the base class's header views are set here.
		tv_left.setText("返回");
		tv_title.setText("Ta的相册");
	}

}
