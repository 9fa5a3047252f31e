/*
 * Lists children's songs by tab (three song types or a ranking board), with search, paged
 * pull-to-refresh loading, tap-to-play and per-song download. Tabs, search and pulls set page,
 * songtype, searchcontent and Interface, then call getSongList or getTopSongList. onSuccess
 * replaces the list on page 1 and appends on later pages. onFail swaps in a reload view that
 * repeats whichever request bottom names. State is passed to other screens through
 * PreferencesUtil: the tapped list is stored under KEY_PLAYED_LIST before the player opens and is
 * read back on return. verificationData, run in getData and onResume, prunes saved songs whose
 * files are gone.
 */
package www.zsye.com.ui.found;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * 儿歌专辑
 *
 * @Description 儿歌专辑
 * @ClassName SongsListActivity
 */
@SuppressLint("HandlerLeak")
public class SongsListActivity extends BaseInteractActivity implements View.OnClickListener {

    /**
     * Static reference to this instance, set in findView and never cleared in this class.
     */
    public static SongsListActivity songActivity;
    private PullToRefreshListView lv_songs;
    private ImageView iv_play_music;

    /**
     * Backs the adapter and is refilled in place by onSuccess and onActivityResult.
     */
    private ArrayList<SongsListObj> mList;
    private SongsListAdapter mAdapter;
    /**
     * Pages are 1-based. Tab switches, searches and pull-down reset this to 1, and pull-up
     * increments it.
     */
    private int page = 1;
    /**
     * Download queue, read from KEY_DOWN_SONGS and written back to it on every download tap.
     */
    private ArrayList<SongsListObj> Downloading;// 下载的歌曲列表

    /**
     * File names found in DIR_AUDIO, compared against each saved song's musicname.
     */
    private ArrayList<String> LocalSongs;// 本地已有的歌曲文件

    private LinearLayout ll_smile, ll_zhong, ll_ying, ll_board;// 微笑、中、英和排行榜

    private EditText et_search_song;

    /**
     * Song type sent by getSongList: 1, 2 or 3, chosen by the smile, zhong and ying tabs.
     */
    private String songtype = "1";
    /**
     * Search text sent with getSongList. The song tabs keep it, so a search stays applied when
     * switching song type; only the board tab clears it.
     */
    private String searchcontent = "";
    private LinearLayout ll_search;
    /**
     * Set by the fetch methods themselves, so reload always repeats the kind of request made last.
     */
    private String bottom = "0";// 0表示以songtype为标准拉取数据
    /**
     * Changed only by tab taps and read by pull-to-refresh to choose the fetch method.
     */
    private String Interface = "1";// 1表示歌曲，2表示排行榜
    private TextView tv_reload, tv_search;
    private LinearLayout ll_all_contents, ll_failed;

    public SongsListActivity() {
        super(R.layout.act_songs_list);
    }

    @Override
    protected void getData() {
        getSongList();
        verificationData();
    }

    /**
     * 检验相关数据
     */
    public void verificationData() {
        // The file list is collected fresh on every call, so a file deleted since the last check
        // drops its saved entry.
        File file = new File(OtherFinals.DIR_AUDIO);
        LocalSongs = FileUtil.searchFile("", file);

        ArrayList<SongsListObj> Songs = (ArrayList<SongsListObj>) PreferencesUtil.getPreferences(this, PreferenceFinals.KEY_SONGS);
        if (Songs == null || Songs.isEmpty()) {
            Songs = new ArrayList<SongsListObj>();
        }
        boolean isexist = false;
        // Example: with saved songs [A, B, C] and B's file gone, at i = 1 B is removed, i drops to
        // 0 and the loop's increment brings it back to 1, which is now C, so no entry is skipped.
        for (int i = 0; i < Songs.size(); i++) {
            isexist = false;
            for (int j = 0; j < LocalSongs.size(); j++) {
                if (Songs.get(i).getMusicname().equals(LocalSongs.get(j))) {
                    isexist = true;
                }
            }
            if (isexist == false) {// 该歌曲不存在于本地？将其移除列表
                Songs.remove(i);
                i--;
            }
        }
        // The pruned list is written back even when nothing was removed; a missing preference is
        // saved as an empty list.
        PreferencesUtil.setPreferences(this, PreferenceFinals.KEY_SONGS, Songs);
    }

    @Override
    protected void findView() {
        songActivity = SongsListActivity.this;

        tv_left.setText("返回");
        tv_left.setOnClickListener(this);

        tv_title.setText("儿歌");

        tv_right.setVisibility(View.GONE);
        iv_right.setImageResource(R.drawable.ic_download_list);
        iv_right.setVisibility(View.VISIBLE);
        iv_right.setOnClickListener(this);

        et_search_song = (EditText) findViewById(R.id.et_search);

        iv_play_music = (ImageView) findViewById(R.id.iv_play_music);
        iv_play_music.setOnClickListener(this);

        ll_smile = (LinearLayout) findViewById(R.id.ll_smile);
        ll_smile.setOnClickListener(this);

        ll_zhong = (LinearLayout) findViewById(R.id.ll_zhong);
        ll_zhong.setOnClickListener(this);

        ll_ying = (LinearLayout) findViewById(R.id.ll_ying);
        ll_ying.setOnClickListener(this);

        ll_board = (LinearLayout) findViewById(R.id.ll_board);
        ll_board.setOnClickListener(this);

        ll_search = (LinearLayout) findViewById(R.id.ll_search);

        ll_all_contents = (LinearLayout) findViewById(R.id.ll_all_contents);
        ll_failed = (LinearLayout) findViewById(R.id.ll_failed);
        tv_reload = (TextView) findViewById(R.id.tv_reload);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_search.setOnClickListener(this);

        //editText 绑定键盘搜索监听器
        et_search_song.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, not only search, runs the query. Returning false leaves the
                // action unconsumed, so the default handling also runs.
                searchcontent = et_search_song.getText().toString().trim();
                page = 1;
                getSongList();
                collapseSoftInputMethod();
                return false;
            }
        });

        lv_songs = (PullToRefreshListView) findViewById(R.id.lv_songs);
        mList = new ArrayList<SongsListObj>();

        mAdapter = new SongsListAdapter(this, mList, "0");
        lv_songs.setAdapter(mAdapter);
        mAdapter.setOnCustomListener(new OnCustomListener() {

            @Override
            public void onCustomerListener(View v, int position) {// 添加下载歌曲
                // The queue is reloaded on each tap rather than cached, so entries saved elsewhere
                // are kept. Tapping a song that is already queued appends it again.
                Downloading = (ArrayList<SongsListObj>) PreferencesUtil.getPreferences(SongsListActivity.this, PreferenceFinals.KEY_DOWN_SONGS);
                if (Downloading == null || Downloading.isEmpty()) {
                    Downloading = new ArrayList<SongsListObj>();
                }
                SongsListObj mObj = mList.get(position);
                // mObj is the list's own object, so the musictype change also shows in mList
                // before the song is queued and the download starts.
                mObj.setMusictype("0");
                Downloading.add(mObj);
                PreferencesUtil.setPreferences(SongsListActivity.this, PreferenceFinals.KEY_DOWN_SONGS, Downloading);
                DownloadSongsUtil.downloadSongs(SongsListActivity.this, mObj);
                mAdapter.notifyDataSetChanged();
            }
        });
        lv_songs.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {// 下拉刷新,
                // Setting page to 1 makes onSuccess clear the list before adding the reply.
                page = 1;
                if ("1".equals(Interface)) {
                    getSongList();
                } else {
                    getTopSongList();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {// 上拉刷新
                // The next page is appended to the list. page stays raised even if the reply
                // fails, so a reload asks for this same page.
                page++;
                if ("1".equals(Interface)) {
                    getSongList();
                } else {
                    getTopSongList();
                }
            }
        });
        lv_songs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NowPlayingObj passedObj = new NowPlayingObj();

                // position counts the pull-to-refresh header row, so subtracting 1 gives the index
                // into mList.
                passedObj.setPlayLocation(position - 1);
                passedObj.setMusictype("0");
                passedObj.setPlayType("0");// 在线播放
                // The whole current list is stored, together with the index of the tapped song.
                passedObj.setSongsStorysObj(mList);

                PreferencesUtil.setPreferences(SongsListActivity.this, PreferenceFinals.KEY_PLAYED_LIST, passedObj);
                // Request code 1 routes the result to onActivityResult, which reloads mList from
                // this same preference.
                startActivityForResult(SongsStoryDetailsActivity.class, "1", 1);// 用来回传数据
            }
        });

        // 默认为微笑
        showBotton(0);
    }

    @Override
    protected void refreshView() {
        showPlay();
    }


    public void refreshList() {
        mAdapter.notifyDataSetChanged();
    }


    /**
     * 显示播放按钮
     */
    public void showPlay() {
        // A KEY_IS_PLAY value of 1 shows the shortcut to the player; any other value, including
        // none, hides it.
        String isPlay = PreferencesUtil.getStringPreferences(this, PreferenceFinals.KEY_IS_PLAY);
        if ("1".equals(isPlay))// 是否正在播放
        {
            iv_play_music.setVisibility(View.VISIBLE);
        } else {
            iv_play_music.setVisibility(View.GONE);
        }
    }


    @Override
    public void onSuccess(BaseModel res) {
        // Stops the pull-to-refresh spinner before the list changes.
        onCancel(res);
        switch (res.getInfCode()) {
            case InterfaceFinals.INF_GET_SONG_LIST:
            case InterfaceFinals.INF_GET_TOP_SONG_LIST:
                ArrayList<SongsListObj> results = (ArrayList<SongsListObj>) res.getResult();
                // Example: a pull-up to page 2 keeps the songs already shown and appends the
                // reply, while a tab switch sets page 1 so the list is cleared first.
                if (page == 1) {
                    mList.clear();
                }

                if (results == null || results.isEmpty()) {// 可能是网络原因，或者是已经加载完了
                    showToast(getString(R.string.err_none));
                } else {
                    mList.addAll(results);
                }

                ll_all_contents.setVisibility(View.VISIBLE);
                ll_failed.setVisibility(View.GONE);
                // The reload listener is attached only while the failure view is showing.
                tv_reload.setOnClickListener(null);

                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFail(BaseModel res) {
        onCancel(res);
        switch (res.getInfCode()) {
            case InterfaceFinals.INF_GET_TOP_SONG_LIST:
            case InterfaceFinals.INF_GET_SONG_LIST:
            // Code 0 gets the same reload view as a failed list request.
            case 0:// 有可能网络没有连接
                ll_all_contents.setVisibility(View.GONE);
                ll_failed.setVisibility(View.VISIBLE);
                tv_reload.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // bottom is read at tap time, so this repeats the latest kind of request
                        // with the current page, songtype and searchcontent.
                        if ("0".equals(bottom)) {
                            getSongList();
                        } else {
                            getTopSongList();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    public void getTopSongList() {
        // Recorded before the request, so a failure's reload calls this method.
        bottom = "1";

        Type t = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, SongsListObj.class);
        BaseAsyncTask<ArrayList<SongsListObj>> task = new BaseAsyncTask<ArrayList<SongsListObj>>(this, t,
                InterfaceFinals.INF_GET_TOP_SONG_LIST);
        HashMap<String, String> value = new HashMap<String, String>();
        value.put("page", page + "");
        value.put("pagesize", OtherFinals.PAGE_SIZE);
        value.put("beanName", "zhangysonghttpservice");
        value.put("methodName", "getTopSongList");
        // babydate is always sent; userid and babyid are sent only when a user is logged in. The
        // board request sends no songtype or searchcontent.
        value.put("babydate", getBabyOneData().getBabydate());
        if (getUserData() != null) {
            value.put("userid", getUserData().getUserid());
            value.put("babyid", getBabyOneData().getBabyid());
        }
        task.execute(value);
    }

    public void getSongList() {
        bottom = "0";

        Type t = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, SongsListObj.class);
        BaseAsyncTask<ArrayList<SongsListObj>> task = new BaseAsyncTask<ArrayList<SongsListObj>>(this, t, InterfaceFinals.INF_GET_SONG_LIST);
        HashMap<String, String> value = new HashMap<String, String>();
        value.put("page", page + "");
        value.put("pagesize", OtherFinals.PAGE_SIZE);
        value.put("beanName", "zhangysonghttpservice");
        value.put("methodName", "getSongList");
        value.put("songtype", songtype);
        value.put("searchcontent", searchcontent);
        value.put("babydate", getBabyOneData().getBabydate());
        if (getUserData() != null) {
            value.put("userid", getUserData().getUserid());
            value.put("babyid", getBabyOneData().getBabyid());
        }
        task.execute(value);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_left:
                collapseSoftInputMethod();
                finish();
                break;
            case R.id.iv_play_music:
                // 播放正在播放的音乐
                startActivityForResult(SongsStoryDetailsActivity.class, 0, 1);// 用来回传数据
                break;
            case R.id.ll_smile:
                // Each song tab sets its type, restarts at page 1 and fetches before updating the
                // highlight; searchcontent is kept.
                Interface = "1";
                songtype = "1";
                page = 1;
                getSongList();
                showBotton(0);
                break;
            case R.id.ll_zhong:
                Interface = "1";
                songtype = "2";
                page = 1;
                getSongList();
                showBotton(1);
                break;
            case R.id.ll_ying:
                Interface = "1";
                songtype = "3";
                page = 1;
                getSongList();
                showBotton(2);
                break;
            case R.id.ll_board:
                // showBotton clears searchcontent before getTopSongList runs.
                Interface = "2";
                showBotton(3);
                page = 1;
                getTopSongList();
                break;
            case R.id.tv_search:
                searchcontent = et_search_song.getText().toString().trim();
                page = 1;
                getSongList();
                collapseSoftInputMethod();
                break;
            case R.id.iv_right://已下载歌曲列表
                startActivity(DownloadedSongListActivyt.class, "0");
            default:
                break;
        }
    }

    /**
     * 设置按钮样式
     *
     * @param button 0、微笑，1、中,2、英，3、排行榜
     */
    public void showBotton(int button) {
        // Deselecting all four tabs first leaves exactly one selected for 0 to 3; any other value
        // leaves none selected and the search bar visible.
        ll_search.setVisibility(View.VISIBLE);
        ll_smile.setSelected(false);
        ll_zhong.setSelected(false);
        ll_ying.setSelected(false);
        ll_board.setSelected(false);
        switch (button) {
            case 0:
                ll_smile.setSelected(true);
                break;
            case 1:
                ll_zhong.setSelected(true);
                break;
            case 2:
                ll_ying.setSelected(true);
                break;
            case 3:
                ll_board.setSelected(true);
                ll_search.setVisibility(View.GONE);
                // Clearing both the field and searchcontent means a later song tab starts with no
                // filter.
                searchcontent = "";
                et_search_song.setText(searchcontent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // Refreshes the player shortcut, prunes saved songs whose files were removed and redraws
        // the rows, before super.onResume runs.
        showPlay();
        verificationData();
        mAdapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public void onCancel(BaseModel res) {
        // Only ends the refresh indicator; onSuccess and onFail also call it first.
        lv_songs.onRefreshComplete();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replaces the list with the one saved under KEY_PLAYED_LIST, which an item tap stored
        // before the player opened.
        if (resultCode == RESULT_OK && requestCode == 1) {
            NowPlayingObj newPlayingObj = (NowPlayingObj) PreferencesUtil.getPreferences(this, PreferenceFinals.KEY_PLAYED_LIST);
            mList.clear();
            mList.addAll(newPlayingObj.getSongsStorysObj());
            mAdapter.notifyDataSetChanged();
        }
    }

    //收起键盘
    public void collapseSoftInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Called after a search and when leaving the screen, so the keyboard is closed using the
        // search field's window.
        imm.hideSoftInputFromWindow(et_search_song.getWindowToken(), 0);
    }

}
