/*
 * Shows a discovery page built from one server response. Each resume requests fresh data, and
 * refreshView shows the cached copy from KEY_FIND when one exists. A successful response is
 * cached, then rendered by showData, which attaches the matching section from the top-level object
 * to each list entry by its module type. The adapter's single click callback routes each tapped
 * view id to a screen. For song and story rows it first stores a play queue. It then sends an
 * analytics event named for the module.
 */
package www.zsye.com.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import www.zsye.com.BaseInteractFragment;
import www.zsye.com.R;
import www.zsye.com.adapter.FoundAdapter;
import www.zsye.com.adapter.OnCustomListener;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.finals.PreferenceFinals;
import www.zsye.com.net.BaseAsyncTask;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.obj.FoundBuyInfoObj;
import www.zsye.com.obj.FoundListObj;
import www.zsye.com.obj.FoundObj;
import www.zsye.com.obj.NowPlayingObj;
import www.zsye.com.obj.QuestionListObj;
import www.zsye.com.obj.QuestionObj;
import www.zsye.com.ui.albums.AlbumsActivity;
import www.zsye.com.ui.found.PersonalDoctorActivity;
import www.zsye.com.ui.found.SongsListActivity;
import www.zsye.com.ui.found.SongsStoryDetailsActivity;
import www.zsye.com.ui.found.StorysListActivity;
import www.zsye.com.ui.qa.QuestionActivity;
import www.zsye.com.ui.qa.QuestionDetailActivity;
import www.zsye.com.util.PreferencesUtil;

/**
 * 发现
 */
public class RightFragment extends BaseInteractFragment {
	private TextView tv_titles;

	/**
	 * The object most recently rendered, from cache or network. The click handlers read buy info,
	 * questions, songs and stories from it, so it must be set before those rows are tapped.
	 */
	private FoundObj mFound;

	private ListView lv_found;

	/**
	 * The adapter holds this same list. showData clears and refills it in place, so the adapter
	 * never needs a new reference.
	 */
	private ArrayList<FoundListObj> mList;
	private FoundAdapter mAdapter;

	public RightFragment() {
		super(R.layout.act_found);
	}

	@Override
	protected void findView(View v) {
		tv_titles = (TextView) v.findViewById(R.id.tv_titles);
		lv_found = (ListView) v.findViewById(R.id.lv_found);

		mList = new ArrayList<FoundListObj>();
		mAdapter = new FoundAdapter(mActivity, mList);
		lv_found.setAdapter(mAdapter);

		mAdapter.setOnCustomListener(new OnCustomListener() {

			@Override
			public void onCustomerListener(View v, int position) {
				// An unmatched view id falls to default, leaving this initial value, and the
				// analytics call below still runs with it.
				String id = "";
				NowPlayingObj passedObj = new NowPlayingObj();
				switch (v.getId()) {
				case R.id.ll_shangou:
				case R.id.iv_sales_detail:
					// 闪购
					id = "enterSalesModule";
					FoundBuyInfoObj BuyObj = mFound.getBuyInfo();
					// An empty acskey is treated as no active sale and shows a toast; otherwise
					// the buy URL opens in the web view.
					if (TextUtils.isEmpty(BuyObj.getAcskey())) {
						showToast("当前没有闪购活动");
					} else {
						startActivity(WebViewActivity.class,
								BuyObj.getBuyurl());
					}
					break;

				case R.id.tv_question_o:
				case R.id.tv_question_t:
				case R.id.tv_question_h:
					id = "enterQandAModule";
					QuestionListObj mqlObj = new QuestionListObj();
					// The three question views map to entries 0, 1 and 2 of the question list. The
					// detail screen gets a QuestionObj copied from that entry, with isapp set to
					// "1".
					if (v.getId() == R.id.tv_question_o) {
						mqlObj = mFound.getQuestionList().get(0);
					} else if (v.getId() == R.id.tv_question_t) {
						mqlObj = mFound.getQuestionList().get(1);
					} else if (v.getId() == R.id.tv_question_h) {
						mqlObj = mFound.getQuestionList().get(2);
					}

					QuestionObj QObj = new QuestionObj();
					QObj.setQuestionid(mqlObj.getAcskey());
					QObj.setUserid(mqlObj.getUserid());
					QObj.setBabyid(mqlObj.getBabyid());

					QObj.setIsapp("1");
					startActivity(QuestionDetailActivity.class, QObj);
					break;
				case R.id.iv_question_detail:
					id = "enterQandAModule";
					startActivity(QuestionActivity.class);
					break;

				case R.id.iv_album_o:
				case R.id.iv_album_t:
				case R.id.iv_album_h:
				case R.id.iv_album_detail:
					id = "enterAlbumModule";
					startActivity(AlbumsActivity.class);
					break;

				case R.id.ll_songs_o:
					id = "enterSongModule";
					// For the song rows, the play position is the row index (0, 1 or 2), music
					// type is "0" and play type is "0". The whole song list is stored under
					// KEY_PLAYED_LIST before the detail screen is started with "1".
					passedObj.setPlayLocation(0);
					passedObj.setMusictype("0");
					passedObj.setPlayType("0");
					passedObj.setSongsStorysObj(mFound.getSongList());
					PreferencesUtil.setPreferences(mActivity, PreferenceFinals.KEY_PLAYED_LIST,
							passedObj);

					startActivity(SongsStoryDetailsActivity.class, "1");
					break;
				case R.id.ll_songs_t:
					id = "enterSongModule";
					passedObj.setPlayLocation(1);
					passedObj.setMusictype("0");
					passedObj.setPlayType("0");
					passedObj.setSongsStorysObj(mFound.getSongList());
					PreferencesUtil.setPreferences(mActivity, PreferenceFinals.KEY_PLAYED_LIST,
							passedObj);

					startActivity(SongsStoryDetailsActivity.class, "1");
					break;
				case R.id.ll_songs_h:
					id = "enterSongModule";
					passedObj.setPlayLocation(2);
					passedObj.setMusictype("0");
					passedObj.setPlayType("0");
					passedObj.setSongsStorysObj(mFound.getSongList());
					PreferencesUtil.setPreferences(mActivity, PreferenceFinals.KEY_PLAYED_LIST,
							passedObj);

					startActivity(SongsStoryDetailsActivity.class, "1");
					break;
				case R.id.iv_song_detail:
					id = "enterSongModule";
					startActivity(SongsListActivity.class);
					break;
				case R.id.ll_story_o:
					id = "enterStoryModule";
					// The story rows mirror the song rows, with music type "1" and the story list
					// as the queue.
					passedObj.setPlayLocation(0);
					passedObj.setMusictype("1");
					passedObj.setPlayType("0");
					passedObj.setSongsStorysObj(mFound.getStoryList());
					PreferencesUtil.setPreferences(mActivity, PreferenceFinals.KEY_PLAYED_LIST,
							passedObj);

					startActivity(SongsStoryDetailsActivity.class, "1");
					break;
				case R.id.ll_story_t:
					id = "enterStoryModule";
					passedObj.setPlayLocation(1);
					passedObj.setMusictype("1");
					passedObj.setPlayType("0");
					passedObj.setSongsStorysObj(mFound.getStoryList());
					PreferencesUtil.setPreferences(mActivity, PreferenceFinals.KEY_PLAYED_LIST,
							passedObj);

					startActivity(SongsStoryDetailsActivity.class, "1");
					break;
				case R.id.ll_story_h:
					id = "enterStoryModule";

					passedObj.setPlayLocation(2);
					passedObj.setPlayType("0");
					passedObj.setMusictype("1");
					passedObj.setSongsStorysObj(mFound.getStoryList());
					PreferencesUtil.setPreferences(mActivity, PreferenceFinals.KEY_PLAYED_LIST,
							passedObj);
					startActivity(SongsStoryDetailsActivity.class, "1");
					break;
				case R.id.iv_story_detail:
					id = "enterStoryModule";
					startActivity(StorysListActivity.class);
					break;

				case R.id.ll_doctor:
				case R.id.iv_doctor_detail:
					id = "enterDoctorModule";
					startActivity(PersonalDoctorActivity.class);
					break;
				default:
					break;
				}

				// Sent once per click after the navigation, with the module name chosen by the
				// matching case.
				MobclickAgent.onEvent(mActivity, id);
			}
		});
	}

	@Override
	protected void refreshView() {
		tv_titles.setText("发现");
		// A null result means nothing is cached yet, so the list and mFound keep their current
		// values until the network response arrives.
		FoundObj findObj = (FoundObj) PreferencesUtil.getPreferences(mActivity,
				PreferenceFinals.KEY_FIND);
		if (findObj != null) {
			showData(findObj);
			mFound = findObj;
		}

	}

	@Override
	protected void getData() {

	}

	public void showData(FoundObj mObj) {

		// Each entry is taken out, given the top-level section whose name matches its module type,
		// and put back at the same index. For example, a "songList" entry receives getSongList().
		// Order and size do not change, and unmatched types go back unchanged.
		for (int i = 0; i < mObj.getFindList().size(); i++) {
			FoundListObj mType = mObj.getFindList().get(i);
			mObj.getFindList().remove(i);

			if ("songList".equals(mType.getNewmoduletype())) {
				mType.setSongList(mObj.getSongList());
			} else if ("storyList".equals(mType
					.getNewmoduletype())) {
				mType.setStoryList(mObj.getStoryList());
			} else if ("doctorInfo".equals(mType
					.getNewmoduletype())) {
				mType.setDoctorInfo(mObj.getDoctorInfo());
			} else if ("buyInfo".equals(mType
					.getNewmoduletype())) {
				mType.setBuyInfo(mObj.getBuyInfo());
			} else if ("questionList".equals(mType
					.getNewmoduletype())) {
				mType.setQuestionList(mObj.getQuestionList());
			} else if ("photoList".equals(mType
					.getNewmoduletype())) {
				mType.setPhotoList(mObj.getPhotoList());
			}

			mObj.getFindList().add(i, mType);
		}
		// The list is cleared before refilling, so repeated calls from the cache and then the
		// network do not duplicate rows.
		mList.clear();
		mList.addAll(mObj.getFindList());
		mAdapter.notifyDataSetChanged();

	}

	@Override
	public void onSuccess(BaseModel res) {
		switch (res.getInfCode()) {
		case InterfaceFinals.INF_GET_FIND_INFO:
			FoundObj result = (FoundObj) res.getResult();
			// A null result shows a toast and leaves the cache, the list and mFound as they were.
			if (result == null) {
				showToast(getString(R.string.err_none));
				return;
			}
			// Cached before rendering, so the next refreshView can show this data without waiting
			// for the network.
			PreferencesUtil
					.setPreferences(mActivity, PreferenceFinals.KEY_FIND, result);
			showData(result);
			mFound = result;
			break;
		default:
			break;
		}
	}

	/**
	 * 获取发现页数据
	 */
	protected void getFindInfo() {
		BaseAsyncTask<FoundObj> task = new BaseAsyncTask<FoundObj>(mActivity,
				FoundObj.class, InterfaceFinals.INF_GET_FIND_INFO, false);
		HashMap<String, String> value = new HashMap<String, String>();
		// Always asks for page 1. The user id, baby id and baby date are sent only when user data
		// exists.
		value.put("page", "1");
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "zhangyfindhttpservice");
		value.put("methodName", "getFindInfo");
		if (getUserData() != null) {
			value.put("userid", getUserData().getUserid());
			value.put("babyid", getBabyOneData().getBabyid());
			value.put("babydate", getBabyOneData().getBabydate());
		}

		task.setFragment(this);
		task.execute(value);
	}

	@Override
	public void onResume() {
		// The request starts before super.onResume, so every return to this fragment fetches the
		// page again.
		getFindInfo();
		super.onResume();
	}

}
