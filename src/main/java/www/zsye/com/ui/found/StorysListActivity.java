/*
 * Shows a pull-to-refresh list of stories, fetched page by page from either the featured list or
 * the expert board, and lets the user search, play and download them. getStoryList and
 * getTopStoryList each record the active list in bottom and send a request whose reply comes back
 * through onSuccess or onFail. Pull gestures and the reload button read bottom to repeat the
 * matching request. page is reset to 1 before a new list or search, and onSuccess uses it to
 * choose between replacing and extending mList. Preferences carry the downloaded-story list, the
 * download queue and the play list handed to the detail screen.
 */
package www.zsye.com.ui.found;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.internal.$Gson$Types;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import www.zsye.com.BaseInteractActivity;
import www.zsye.com.R;
import www.zsye.com.adapter.OnCustomListener;
import www.zsye.com.adapter.SongsListAdapter;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.finals.PreferenceFinals;
import www.zsye.com.net.BaseAsyncTask;
import www.zsye.com.net.DownloadSongsUtil;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.obj.NowPlayingObj;
import www.zsye.com.obj.SongsListObj;
import www.zsye.com.util.FileUtil;
import www.zsye.com.util.PreferencesUtil;

/**
 * Story list screen with two server lists, the featured list and the expert board.
 * Both share mList, paging and the retry button.
 */
public class StorysListActivity extends BaseInteractActivity implements View.OnClickListener {

	private PullToRefreshListView lv_storys;
	private SongsListAdapter mAdapter;
	private ArrayList<SongsListObj> mList;
	private LinearLayout ll_all_contents, ll_failed, ll_board, ll_search,
			ll_all;
	private TextView tv_reload, tv_search;
	private EditText et_search;
	/**
	 * Page to request next; when it is 1, the next reply replaces mList rather than extending it.
	 */
	private int page = 1;
	/**
	 * Points at the most recently created screen, set in findView.
	 */
	public static StorysListActivity storyActivity;
	/**
	 * File names found under the audio directory, refreshed by verificationData.
	 */
	private ArrayList<String> LocalSongs;
	/**
	 * searchcontent is sent only with the featured list; bottom is "0" for the featured list and
	 * "1" for the expert board.
	 */
	private String searchcontent = "", bottom = "0";
	/**
	 * Download queue, read back from preferences on each download tap.
	 */
	private ArrayList<SongsListObj> Downloading;
	private ImageView iv_play_music;

	public StorysListActivity() {
		super(R.layout.act_storys);
	}

	@Override
	protected void getData() {
		getStoryList();
		verificationData();
	}

	// 验证数据
	public void verificationData() {
		// Collects the names of the audio files on disk, then keeps in the stored story list only
		// the entries whose music name matches one of them, and writes the pruned list back.
		File file = new File(OtherFinals.DIR_AUDIO);
		LocalSongs = FileUtil.searchFile("", file);

		ArrayList<SongsListObj> Songs = (ArrayList<SongsListObj>) PreferencesUtil
				.getPreferences(this, PreferenceFinals.KEY_STORYS);
		// A missing or empty stored list becomes a new empty list, so a list is always saved
		// afterwards.
		if (Songs == null || Songs.isEmpty()) {
			Songs = new ArrayList<SongsListObj>();
		}
		// 移除本地文件中不存在的故事
		for (int i = 0; i < Songs.size(); i++) {
			boolean isexist = false;
			for (int j = 0; j < LocalSongs.size(); j++) {
				if (Songs.get(i).getMusicname().equals(LocalSongs.get(j))) {
					isexist = true;
				}
			}
			// After index i is removed, the next entry shifts into i, so i is stepped back; e.g.
			// with A, B, C and B missing, B is removed at i=1, i becomes 0 and the loop's
			// increment then checks C at index 1.
			if (!isexist) {
				Songs.remove(i);
				i--;
			}
		}
		PreferencesUtil.setPreferences(this, PreferenceFinals.KEY_STORYS, Songs);
	}

	@Override
	protected void findView() {
		storyActivity = this;
		tv_left.setText("返回");
		tv_left.setOnClickListener(this);
		tv_title.setText("故事");
		tv_right.setVisibility(View.GONE);
		iv_right.setImageResource(R.drawable.ic_download_list);
		iv_right.setVisibility(View.VISIBLE);
		iv_right.setOnClickListener(this);
		iv_play_music = (ImageView) findViewById(R.id.iv_play_music);
		iv_play_music.setOnClickListener(this);

		ll_all = (LinearLayout) findViewById(R.id.ll_all);
		ll_all.setOnClickListener(this);
		ll_board = (LinearLayout) findViewById(R.id.ll_board);
		ll_board.setOnClickListener(this);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		ll_search.setOnClickListener(this);
		ll_all_contents = (LinearLayout) findViewById(R.id.ll_all_contents);
		ll_failed = (LinearLayout) findViewById(R.id.ll_failed);
		et_search = (EditText) findViewById(R.id.et_search);
		// Any editor action, such as the keyboard's search or done key, starts a fresh
		// featured-list search from page 1 with the trimmed text; returning false lets the field
		// run its default handling too.
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				collapseSoftInputMethod();
				searchcontent = et_search.getText().toString().trim();
				page = 1;
				getStoryList();
				return false;
			}
		});
		tv_search = (TextView) findViewById(R.id.tv_search);
		tv_search.setOnClickListener(this);

		tv_reload = (TextView) findViewById(R.id.tv_reload);
		lv_storys = (PullToRefreshListView) findViewById(R.id.lv_storys);
		mList = new ArrayList<SongsListObj>();
		// The adapter shares mList, so changes to mList followed by notifyDataSetChanged redraw
		// the rows.
		mAdapter = new SongsListAdapter(StorysListActivity.this, mList, "1");// 1为类型
		lv_storys.setAdapter(mAdapter);
		mAdapter.setOnCustomListener(new OnCustomListener() {

			@Override
			public void onCustomerListener(View v, int position) {
				// 开始下载故事
				// 获取下载列表
				Downloading = (ArrayList<SongsListObj>) PreferencesUtil
						.getPreferences(StorysListActivity.this, PreferenceFinals.KEY_DOWN_STORYS);
				if (Downloading == null || Downloading.isEmpty()) {
					Downloading = new ArrayList<SongsListObj>();
				}
				// The tapped story is tagged with music type "1", appended to the stored download
				// queue and saved before it is handed to the downloader, and the rows are redrawn
				// afterwards.
				SongsListObj mObj = mList.get(position);
				mObj.setMusictype("1");
				Downloading.add(mObj);
				PreferencesUtil.setPreferences(StorysListActivity.this,
						PreferenceFinals.KEY_DOWN_STORYS, Downloading);// 添加到下载列表

				// 开始下载
				DownloadSongsUtil.downloadSongs(StorysListActivity.this, mObj);
				mAdapter.notifyDataSetChanged();
			}
		});

		lv_storys
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pulling down restarts at page 1 so the reply replaces the list; pulling
						// up asks for the next page, which onSuccess appends.
						page = 1;
						// bottom names the list of the selected tab, as for the reload button.
						if ("0".equals(bottom)) {
							getStoryList();
						} else {
							getTopStoryList();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page++;
						if ("0".equals(bottom)) {
							getStoryList();
						} else {
							getTopStoryList();
						}
					}
				});

		lv_storys.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NowPlayingObj passedObj = new NowPlayingObj();
				// The pull-to-refresh list puts a header row before the first item, so subtracting
				// one gives the mList index; e.g. the first story arrives as position 1 and plays
				// mList.get(0).
				passedObj.setPlayLocation(position - 1);
				passedObj.setMusictype("1");
				passedObj.setPlayType("0");
				passedObj.setSongsStorysObj(mList);
				// The whole current list and the clicked index are saved under the played-list key
				// for the detail screen; request code 1 lets onActivityResult reload that list on
				// return.
				PreferencesUtil.setPreferences(StorysListActivity.this,
						PreferenceFinals.KEY_PLAYED_LIST, passedObj);
				startActivityForResult(SongsStoryDetailsActivity.class, "1", 1);
			}

		});

		// Starts with the featured tab selected and the search bar shown.
		showBotton(0);
	}

	@Override
	protected void refreshView() {
		// 刷新当前音乐状态栏
		showPlay();
	}

	public void refreshList() {
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The play button shows only while the stored play flag is exactly "1"; a missing value hides
	 * it.
	 */
	public void showPlay() {
		// 刷新当前音乐状态栏
		String isPlay = PreferencesUtil.getStringPreferences(this, PreferenceFinals.KEY_IS_PLAY);
		if ("1".equals(isPlay)) {
			iv_play_music.setVisibility(View.VISIBLE);
		} else {
			iv_play_music.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSuccess(BaseModel res) {
		// The pull-to-refresh spinner is stopped first for every reply.
		onCancel(res);
		switch (res.getInfCode()) {
		case InterfaceFinals.INF_GET_STORY_LIST:// 精华推荐
		case InterfaceFinals.INF_GET_TOP_STORY_LIST:// 专家榜
			ArrayList<SongsListObj> result = (ArrayList<SongsListObj>) res
					.getResult();
			// With page 1 the list is cleared before adding, and later pages append, e.g. page 2
			// adds its items after page 1's. An empty or missing result only shows a toast, so an
			// empty first page leaves the list empty and an empty later page keeps what was
			// already loaded.
			if (page == 1) {// 刷新的第一页数据清空列表
				mList.clear();
			}
			if (result == null || result.isEmpty()) {
				showToast(getString(R.string.err_none));
			} else {
				mList.addAll(result);
			}
			// Any successful list reply also hides the failure view and detaches the reload
			// handler.
			ll_all_contents.setVisibility(View.VISIBLE);
			ll_failed.setVisibility(View.GONE);
			tv_reload.setOnClickListener(null);
			mAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	public void getTopStoryList() {
		// Recording the board before the request lets refresh and reload repeat this list.
		bottom = "1";
		// The reply is parsed as ArrayList<SongsListObj> through this parameterized type.
		Type t = $Gson$Types.newParameterizedTypeWithOwner(null,
				ArrayList.class, SongsListObj.class);
		BaseAsyncTask<ArrayList<SongsListObj>> task = new BaseAsyncTask<ArrayList<SongsListObj>>(
				this, t, InterfaceFinals.INF_GET_TOP_STORY_LIST);

		HashMap<String, String> value = new HashMap<String, String>();
		// The page parameters plus bean and method names select the server call; no search text
		// goes with this list.
		value.put("page", "" + page);
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "zhangysonghttpservice");
		value.put("methodName", "getTopStoryList");// 判断方法
		// The user and baby ids are sent only when logged in, while the baby date is sent in every
		// case.
		if (getUserData() != null) {
			value.put("userid", getUserData().getUserid());
			value.put("babyid", getBabyOneData().getBabyid());
		}
		value.put("babydate", getBabyOneData().getBabydate());

		task.execute(value);
	}

	public void getStoryList() {
		// Marks the featured list as active before the request, so refresh and reload come back
		// here.
		bottom = "0";
		Type t = $Gson$Types.newParameterizedTypeWithOwner(null,
				ArrayList.class, SongsListObj.class);
		BaseAsyncTask<ArrayList<SongsListObj>> task = new BaseAsyncTask<ArrayList<SongsListObj>>(
				this, t, InterfaceFinals.INF_GET_STORY_LIST);

		HashMap<String, String> value = new HashMap<String, String>();
		value.put("page", "" + page);
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "zhangysonghttpservice");
		value.put("methodName", "getStoryList");// 判断方法
		// An empty string asks for the unfiltered featured list.
		value.put("searchcontent", searchcontent);// 搜索内容
		if (getUserData() != null) {
			value.put("userid", getUserData().getUserid());
			value.put("babyid", getBabyOneData().getBabyid());
		}
		value.put("babydate", getBabyOneData().getBabydate());

		task.execute(value);
	}

	@Override
	public void onFail(BaseModel res) {
		/* 取消加载视图显示 */
		onCancel(res);
		/* 失败后的动作 */
		switch (res.getInfCode()) {
		// Info code 0 is handled like the two list calls: the content is swapped for the failure
		// view, and reload repeats whichever list bottom names, with page unchanged.
		case 0:
		case InterfaceFinals.INF_GET_STORY_LIST:// 精华推荐
		case InterfaceFinals.INF_GET_TOP_STORY_LIST:// 专家榜
			ll_all_contents.setVisibility(View.GONE);
			ll_failed.setVisibility(View.VISIBLE);
			tv_reload.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if ("0".equals(bottom)) {
						getStoryList();
					} else {
						getTopStoryList();
					}
				}
			});
			break;

		default:
			break;
		}
	}

	@Override
	public void onCancel(BaseModel res) {
		lv_storys.onRefreshComplete();
	}

	@Override
	protected void onResume() {
		// Re-prunes the stored story list against the files on disk each time the screen comes
		// back, then redraws the rows.
		showPlay();
		verificationData();
		mAdapter.notifyDataSetChanged();
		super.onResume();
	}

	/* 控制显示底部tab栏的显示 */
	public void showBotton(int button) {
		// Clears both tab selections and restores the search bar before selecting one tab.
		ll_search.setVisibility(View.VISIBLE);
		ll_all.setSelected(false);
		ll_board.setSelected(false);
		switch (button) {
		case 0:
			ll_all.setSelected(true);
			break;
		// The board tab hides the search bar and empties the search text, so a later featured
		// request is sent unfiltered.
		case 1:
			ll_board.setSelected(true);
			ll_search.setVisibility(View.GONE);
			searchcontent = "";
			et_search.setText(searchcontent);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			collapseSoftInputMethod();
			finish();
			break;
		case R.id.iv_play_music:// 播放音乐
			// Unlike a row tap, no new play list is saved before the detail screen opens.
			startActivityForResult(SongsStoryDetailsActivity.class, 0, 1);
			break;
		case R.id.ll_board:// 专家榜
			// Selecting a tab resets to page 1 before requesting; the featured tab keeps any
			// earlier search text, since only the board tab clears it.
			showBotton(1);
			page = 1;
			getTopStoryList();
			break;
		case R.id.ll_all:// 精华推荐
			page = 1;
			getStoryList();
			showBotton(0);
			break;
		case R.id.tv_search:
			collapseSoftInputMethod();
			searchcontent = et_search.getText().toString().trim();
			page = 1;
			getStoryList();
			break;
		case R.id.iv_right:
			// 本地故事
			startActivity(DownloadedSongListActivyt.class, "1");
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from request 1 (a row tap) replaces mList with the list saved
		// under the played-list key, so the rows show that list as it was stored.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				NowPlayingObj newPlayingObj = (NowPlayingObj) PreferencesUtil
						.getPreferences(this, PreferenceFinals.KEY_PLAYED_LIST);
				// The size checks keep the debug logs from reading a second entry that is not
				// there.
				if (newPlayingObj.getSongsStorysObj().size() > 1) {
					Log.d("small", newPlayingObj.getSongsStorysObj().get(1)
							.getIspraise());
				}
				mList.clear();
				mList.addAll(newPlayingObj.getSongsStorysObj());
				if (mList.size() > 1) {
					Log.d("small", mList.get(1).getIspraise());
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Hides the keyboard using the search field's window.
	 */
	public void collapseSoftInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
	}

}
