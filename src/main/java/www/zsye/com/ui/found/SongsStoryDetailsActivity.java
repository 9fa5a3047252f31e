/*
 * Shows one song or story from a play queue saved in preferences, drives MusicService through
 * action intents, and follows playback through broadcasts it sends back. getData loads the queue
 * (NowPlayingObj with a list and an index) and must run before findView, which already reads the
 * queue's music type. refreshView saves the index and calls BufferSong, which registers the
 * receiver once, fills the views through showData and asks the service to play. Previous, next and
 * the service's "updateprogress" broadcast all move the index through JumpSongs, which runs
 * refreshView again. Like requests return through onSuccess or onFail, and leaving the screen goes
 * through CloseSongs.
 */
package www.zsye.com.ui.found;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import www.zsye.com.BaseInteractActivity;
import www.zsye.com.R;
import www.zsye.com.filter.MusicService;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.finals.PreferenceFinals;
import www.zsye.com.net.BaseAsyncTask;
import www.zsye.com.net.DownloadSongsUtil;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.obj.NowPlayingObj;
import www.zsye.com.obj.SongsListObj;
import www.zsye.com.ui.signin.LogModifyActivity;
import www.zsye.com.util.DateUtil;
import www.zsye.com.util.PreferencesUtil;
import www.zsye.com.util.VerifyUtil;

public class SongsStoryDetailsActivity extends BaseInteractActivity implements View.OnClickListener {

    private ImageView iv_play, iv_previous, iv_next, iv_song_head, iv_praise, iv_downLoad;

    private TextView tv_start, tv_end, tv_song_name, tv_filesize, tv_filelength, tv_praisecount, tv_lyrics;

    private SeekBar sb_seekbar;

    private LinearLayout ll_praise;

    private Intent intent;

    /**
     * Saved queue; its list and playLocation are written back under KEY_PLAYED_LIST by refreshView
     * and by every praise result.
     */
    private NowPlayingObj passedObj;

    /**
     * Item at playLocation, kept in step by getData and JumpSongs; its acskey identifies the song
     * in praise requests and in refreshList.
     */
    private SongsListObj PlayingSong;

    /**
     * "1" means the current item is liked; onClick uses it to choose between savePraise and
     * cancelSavePraise.
     */
    private String Ispraise = "0";

    /**
     * True after a "pause" intent was sent; BufferSong resets it to false because a new track
     * starts playing.
     */
    private boolean isPause = false;

    /**
     * Songs is read once in getData and decides whether the download button is offered;
     * Downloading is re-read from preferences on each download click.
     */
    private ArrayList<SongsListObj> Songs, Downloading;

    protected DisplayImageOptions options;

    /**
     * showData overwrites this only when the item's count is non-empty, so an item with an empty
     * count shows the previous item's number.
     */
    private int praisecount = 0;

    private int playLocation = 0;

    /**
     * Only "1" makes BufferSong send a play request; any other value just fills the views for the
     * song the service already holds.
     */
    private String isPlayed = "1";

    /**
     * Set in findView so code outside this activity can reach the open screen, for example to call
     * refreshList.
     */
    public static SongsStoryDetailsActivity detailActivity;

    public SongsStoryDetailsActivity() {
        super(R.layout.act_songsstorydetails);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void getData() {
        // Without the "data" extra this is null, "1".equals(null) is false, and the first display
        // starts no playback.
        isPlayed = getIntent().getStringExtra("data");
        passedObj = (NowPlayingObj) PreferencesUtil.getPreferences(this, PreferenceFinals.KEY_PLAYED_LIST);
        // The saved index must lie inside the saved list, otherwise the get on the next line
        // throws.
        playLocation = passedObj.getPlayLocation();
        PlayingSong = passedObj.getSongsStorysObj().get(playLocation);
        Songs = (ArrayList<SongsListObj>) PreferencesUtil.getPreferences(this, PreferenceFinals.KEY_SONGS);
        // Cover images are cached in memory and on disk, decoded as RGB_565, and drawn with
        // corners rounded by 10 pixels.
        options =
                new DisplayImageOptions.Builder().cacheInMemory(true).resetViewBeforeLoading(true).cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                        .displayer(new RoundedBitmapDisplayer(10)).build();
    }

    @Override
    protected void findView() {
        detailActivity = this;
        tv_left.setText("返回");
        // Musictype "0" marks songs and anything else stories; the same test chooses the praise
        // "type" parameter and the download list.
        if ("0".equals(passedObj.getMusictype())) {
            tv_title.setText("儿歌");
        } else {
            tv_title.setText("故事");
        }
        tv_left.setOnClickListener(this);
        iv_play = (ImageView) findViewById(R.id.iv_play);
        iv_play.setOnClickListener(this);
        iv_previous = (ImageView) findViewById(R.id.iv_previous);
        iv_previous.setOnClickListener(this);
        iv_next = (ImageView) findViewById(R.id.iv_next);
        iv_next.setOnClickListener(this);
        sb_seekbar = (SeekBar) findViewById(R.id.sb_seekbar);
        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_end = (TextView) findViewById(R.id.tv_end);
        tv_song_name = (TextView) findViewById(R.id.tv_song_name);
        tv_filesize = (TextView) findViewById(R.id.tv_filesize);
        tv_filelength = (TextView) findViewById(R.id.tv_filelength);
        tv_praisecount = (TextView) findViewById(R.id.tv_praisecount);
        tv_lyrics = (TextView) findViewById(R.id.tv_lyrics);
        iv_song_head = (ImageView) findViewById(R.id.iv_song_head);
        iv_praise = (ImageView) findViewById(R.id.iv_praise);
        iv_downLoad = (ImageView) findViewById(R.id.iv_downLoad);
        ll_praise = (LinearLayout) findViewById(R.id.ll_praise);
        ll_praise.setOnClickListener(this);
    }

    /**
     * Returns true only when there is an active network and Android reports it available; no
     * active network gives false.
     */
    public boolean isNetworkConnected() {
        if (this != null) {
            ConnectivityManager mConnectivityManager =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    @Override
    protected void refreshView() {
        // Saving the index lets the screen reopen on the same item, since getData reads it back
        // from KEY_PLAYED_LIST.
        passedObj.setPlayLocation(playLocation);
        PreferencesUtil.setPreferences(this, PreferenceFinals.KEY_PLAYED_LIST, passedObj);
        BufferSong();
    }
    
    /**
     * Disables the download button when the given item has the same acskey as the current one; the
     * given item's acskey must not be null because equals is called on it.
     */
    public void refreshList(SongsListObj downObj){
        if(downObj.getAcskey().equals(PlayingSong.getAcskey())) {
            iv_downLoad.setSelected(false);
            iv_downLoad.setOnClickListener(null);
        }
    }

    /**
     * PlayType "0" streams from SERVER + "/zhangy" + musicurl; any other play type plays the local
     * file DIR_AUDIO + musicname, and the network is checked only for streaming.
     */
    public void BufferSong() {
        boolean isnetworking = false;
        if ("0".equals(passedObj.getPlayType()) && isNetworkConnected()) {
            isnetworking = true;
        }
        // intent stays null until onService creates it, so this guard and the one in onResume
        // register the receiver a single time.
        if (intent == null) {
            onService();
        }
        showData(PlayingSong);
        if ("1".equals(isPlayed)) {
            if ("0".equals(passedObj.getPlayType())) {
                if (isnetworking) {
                    playMusic(InterfaceFinals.SERVER + "/zhangy" + PlayingSong.getMusicurl());
                } else {
                    showToast("无网络链接");
                }
            } else {
                playMusic(OtherFinals.DIR_AUDIO + PlayingSong.getMusicname());
            }
            // The seek bar is reset only when a new track was requested, so returning to a track
            // already playing keeps its position until the next broadcast.
            sb_seekbar.setProgress(0);
        }
        // The play button is shown as playing whether or not a play request was sent.
        iv_play.setSelected(true);
        isPause = false;
    }

    /**
     * Fills every view from mObj and decides whether it can be downloaded; it never touches the
     * service.
     */
    public void showData(final SongsListObj mObj) {
        ImageLoader.getInstance().displayImage(InterfaceFinals.SERVER + "/zhangy" + mObj.getSpicurl(), iv_song_head,
                options);
        tv_song_name.setText(mObj.getTitle());
        tv_filesize.setText("文件：" + mObj.getFilesize());
        tv_filelength.setText("时长：" + mObj.getFilelength());
        if (!TextUtils.isEmpty(mObj.getPraisecount())) {
            // Integer.valueOf throws NumberFormatException if the count is not a whole number.
            praisecount = Integer.valueOf(mObj.getPraisecount());
        }
        tv_praisecount.setText(praisecount + "");
        if ("1".equals(mObj.getIspraise())) {
            iv_praise.setSelected(true);
        } else {
            iv_praise.setSelected(false);
        }
        Ispraise = mObj.getIspraise();
        tv_lyrics.setText(mObj.getContent());
        // When VerifyUtil.whetherSongs reports the item against the saved Songs list, the button
        // is greyed and has no listener.
        if (VerifyUtil.whetherSongs(Songs, mObj)) {
            iv_downLoad.setSelected(false);
            iv_downLoad.setOnClickListener(null);
        } else {
            iv_downLoad.setSelected(true);
            iv_downLoad.setOnClickListener(new View.OnClickListener() {

                @SuppressWarnings("unchecked")
                @Override
                public void onClick(View v) {
                    // Appends mObj, tagged "0" for songs or "1" for stories, to the matching
                    // pending-download list, saves it, starts the download, then disables the
                    // button so one showing allows one click.
                    if ("0".equals(passedObj.getMusictype())) {
                        Downloading =
                                (ArrayList<SongsListObj>) PreferencesUtil.getPreferences(SongsStoryDetailsActivity.this,
                                        PreferenceFinals.KEY_DOWN_SONGS);
                        // A missing list and an empty list are both replaced by a new list before
                        // the append.
                        if (Downloading == null || Downloading.isEmpty()) {
                            Downloading = new ArrayList<SongsListObj>();
                        }
                        mObj.setMusictype("0");
                        Downloading.add(mObj);
                        PreferencesUtil.setPreferences(SongsStoryDetailsActivity.this, PreferenceFinals.KEY_DOWN_SONGS, Downloading);
                    } else {
                        Downloading =
                                (ArrayList<SongsListObj>) PreferencesUtil.getPreferences(SongsStoryDetailsActivity.this,
                                        PreferenceFinals.KEY_DOWN_STORYS);
                        if (Downloading == null || Downloading.isEmpty()) {
                            Downloading = new ArrayList<SongsListObj>();
                        }
                        mObj.setMusictype("1");
                        Downloading.add(mObj);
                        PreferencesUtil.setPreferences(SongsStoryDetailsActivity.this, PreferenceFinals.KEY_DOWN_STORYS, Downloading);
                    }
                    DownloadSongsUtil.downloadSongs(SongsStoryDetailsActivity.this, mObj);
                    iv_downLoad.setSelected(false);
                    iv_downLoad.setOnClickListener(null);
                }
            });
        }
        tv_start.setText("00:00");
        tv_end.setText(mObj.getFilelength());
    }

    /**
     * The result of a like or a cancel is written back into the queued item at playLocation and
     * persisted, so the song shows its new state when it is reached again.
     */
    @Override
    public void onSuccess(BaseModel res) {
        // A like stores "1" and an unlike stores "2" in the queued item; showData treats every
        // value other than "1" as not liked. Example: count 5, like gives 6 and "1"; unlike then
        // gives 5 and "2".
        String isPraise = "1";
        switch (res.getInfCode()) {
            case InterfaceFinals.INF_SAVE_PRAISE:
                ll_praise.setClickable(true);
                Ispraise = "1";
                showToast(res.getError_msg());
                iv_praise.setSelected(true);
                isPraise = "1";
                praisecount++;
                tv_praisecount.setText(praisecount + "");
                break;
            case InterfaceFinals.INF_CANCEL_SAVE_PRAISE:
                ll_praise.setClickable(true);
                Ispraise = "0";
                showToast(res.getError_msg());
                iv_praise.setSelected(false);
                isPraise = "2";
                praisecount--;
                tv_praisecount.setText(praisecount + "");
                break;
            default:
                break;
        }
        // Writes into the item at playLocation, which is still the liked song unless the index
        // moved while the request was running.
        passedObj.getSongsStorysObj().get(playLocation).setIspraise(isPraise);
        passedObj.getSongsStorysObj().get(playLocation).setPraisecount(praisecount + "");
        PreferencesUtil.setPreferences(this, PreferenceFinals.KEY_PLAYED_LIST, passedObj);
    }

    @Override
    public void onFail(BaseModel res) {
        // Re-enables the like button that savePraise or cancelSavePraise disabled, then leaves the
        // error handling to the base class.
        switch (res.getInfCode()) {
            case InterfaceFinals.INF_SAVE_PRAISE:
                ll_praise.setClickable(true);
                break;
            case InterfaceFinals.INF_CANCEL_SAVE_PRAISE:
                ll_praise.setClickable(true);
                break;
        }
        super.onFail(res);
    }

    /**
     * Sends the unlike request. Type is "1" for songs and "2" for stories. userid and
     * babyid are sent only when a user is logged in.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void cancelSavePraise() {
        // Disabled until onSuccess or onFail arrives, so a second tap cannot send a second request
        // meanwhile.
        ll_praise.setClickable(false);
        Type t = Object.class;
        BaseAsyncTask<Object> task = new BaseAsyncTask<Object>(this, t, InterfaceFinals.INF_CANCEL_SAVE_PRAISE, false);
        HashMap<String, String> value = new HashMap<String, String>();
        value.put("page", "1");
        value.put("pagesize", OtherFinals.PAGE_SIZE);
        value.put("beanName", "zhangysonghttpservice");
        value.put("methodName", "cancelSavePraise");
        if ("0".equals(passedObj.getMusictype())) {
            value.put("type", "1");
        } else {
            value.put("type", "2");
        }
        // When logged in, the babyid comes from getBabyOneData, which is then expected to be
        // non-null.
        if (getUserData() != null) {// 已登陆
            value.put("userid", getUserData().getUserid());
            value.put("babyid", getBabyOneData().getBabyid());
        }
        value.put("acskey", PlayingSong.getAcskey());
        task.execute(value);
    }

    /**
     * Sends the like request. The parameters match cancelSavePraise except for the
     * method name.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void savePraise() {
        // Same disabling as in cancelSavePraise; onSuccess or onFail turns the button back on.
        ll_praise.setClickable(false);
        Type t = Object.class;
        BaseAsyncTask<Object> task = new BaseAsyncTask<Object>(this, t, InterfaceFinals.INF_SAVE_PRAISE, false);
        HashMap<String, String> value = new HashMap<String, String>();
        value.put("page", "1");
        value.put("pagesize", OtherFinals.PAGE_SIZE);
        value.put("beanName", "zhangysonghttpservice");
        value.put("methodName", "savePraise");
        if ("0".equals(passedObj.getMusictype())) {
            value.put("type", "1");
        } else {
            value.put("type", "2");
        }
        if (getUserData() != null) {// 已登陆
            value.put("userid", getUserData().getUserid());
            value.put("babyid", getBabyOneData().getBabyid());
        }
        value.put("acskey", PlayingSong.getAcskey());
        task.execute(value);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                // Finishing before CloseSongs is harmless because CloseSongs only uses the service
                // intent and preferences.
                setResult(RESULT_OK);
                finish();
                CloseSongs();
                break;
            case R.id.ll_praise:
                // Logged-out users are sent to the login screen instead of a request.
                if (getUserData() != null) {// 已登陆
                    if ("1".equals(Ispraise)) {
                        cancelSavePraise();
                    } else {
                        savePraise();
                    }
                } else {// 未登陆
                    showToast("请先登录");
                    startActivity(LogModifyActivity.class);
                }
                break;
            case R.id.iv_previous:
                // Setting KEY_IS_PLAY to "0" makes a later CloseSongs stop the service and
                // unregister the receiver.
                PreferencesUtil.setPreferences(this, PreferenceFinals.KEY_IS_PLAY, "0");
                JumpSongs(0);
                break;
            case R.id.iv_play:
                // Pause and resume send action-only intents through startService and record the
                // new state under KEY_MUSIC_STATUS.
                if (!isPause) {
                    isPause = true;
                    Intent intent = new Intent("pause");
                    startService(intent);
                    iv_play.setSelected(false);
                    ModifyMusState(false);
                } else {
                    isPause = false;
                    iv_play.setSelected(true);
                    Intent intent = new Intent("setplay");
                    startService(intent);
                    ModifyMusState(true);
                }
                break;
            case R.id.iv_next:
                PreferencesUtil.setPreferences(this, PreferenceFinals.KEY_IS_PLAY, "0");
                JumpSongs(1);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled like the title-bar back button; false is returned for every key,
        // including back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
            CloseSongs();
        }
        return false;
    }

    // 获得服务信息
    private void onService() {
        // 创建一个Intent
        if (intent == null) {
            intent = new Intent(SongsStoryDetailsActivity.this, MusicService.class);
        }
        // Twelve actions are registered, but onReceive reacts only to "seekbarprogress" and
        // "updateprogress"; the others arrive and are ignored.
        IntentFilter filter = new IntentFilter();
        filter.addAction("seekbarmaxprogress");
        filter.addAction("updateprogress");
        filter.addAction("seekbarprogress");
        filter.addAction("playNextSong");
        filter.addAction("pause");
        filter.addAction("setplay");
        filter.addAction("clickplay");
        filter.addAction("play");
        filter.addAction("stop");
        filter.addAction("stoploop");
        filter.addAction("startloop");
        filter.addAction("stopnotification");
        registerReceiver(broadcastReceiver, filter);
    }

    /** type 0 jumps to the previous song, any other value to the next one, wrapping around the list. */
    public void JumpSongs(int type) {
        // Both directions wrap. Example with three items: previous from 0 goes to 2, next from 2
        // goes to 0.
        if (type == 0) {
            playLocation--;
            if (playLocation < 0) {
                playLocation = passedObj.getSongsStorysObj().size() - 1;
            }
        } else {
            playLocation++;
            if (playLocation >= passedObj.getSongsStorysObj().size()) {
                playLocation = 0;
            }
        }
        // isPlayed is forced to "1" so refreshView always starts the new item, even if the screen
        // opened without playback.
        PlayingSong = passedObj.getSongsStorysObj().get(playLocation);
        isPlayed = "1";
        refreshView();
    }

    // 实现广播
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("seekbarmaxprogress")) {

            } else if (intent.getAction().equals("seekbarprogress")) {
                // Missing extras default to 0, which getProgress turns into a progress of 0.
                int duration = intent.getIntExtra("seekbarduration", 0);
                int currentPosition = intent.getIntExtra("seekbarprogress", 0);
                sb_seekbar.setProgress(getProgress(duration, currentPosition));
                // Both labels use DateUtil.getTime on the service's values, replacing the file
                // length text set by showData.
                tv_end.setText(DateUtil.getTime(duration));
                tv_start.setText(DateUtil.getTime(currentPosition));
            } else if (intent.getAction().equals("updateprogress")) {
                // "updateprogress" is taken as the end of a track: a toast is shown and the queue
                // advances one item.
                showToast("下一首");
                JumpSongs(1);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Covers the case where the screen resumes before BufferSong has registered the receiver.
        if (intent == null) {
            onService();
        }
    }

    /**
     * The service is stopped and the receiver unregistered only when "isplay" is "0". Otherwise
     * playback continues after the screen closes. "musicstatus" is set to false only when the
     * service is stopped.
     */
    public void CloseSongs() {
        // Reads the "isplay" preference that iv_previous and iv_next set to "0".
        String isPlay = PreferencesUtil.getStringPreferences(this, PreferenceFinals.KEY_IS_PLAY);
        if ("0".equals(isPlay)) {
            stopService(intent);
            unregisterReceiver(broadcastReceiver);
            ModifyMusState(false);
        }
    }

    public void playMusic(String musicUrl) {
        // An empty URL sends no request, but the music state is still recorded as playing.
        if (!"".equals(musicUrl)) {
            Intent intent = new Intent("play");
            intent.putExtra("musicUrl", musicUrl);
            startService(intent);
        }
        ModifyMusState(true);
    }
    
    /**
     * Percentage of the track played. Example: duration 200000, position 50000 gives 5000000 /
     * 200000 = 25. A position at or past the duration, including 0 with duration 0, gives 0; the
     * product stays inside int for positions below about 21 million.
     */
    private int getProgress(int duration, int currentPosition) {
        return (duration - currentPosition) > 0 ? (currentPosition * 100) / duration : 0;
    }

    /**
     * Saves whether music is playing under KEY_MUSIC_STATUS, where other screens reading that key
     * can see it.
     */
    public void ModifyMusState(boolean state) {
        PreferencesUtil.setPreferences(this, PreferenceFinals.KEY_MUSIC_STATUS, state);
    }
}
