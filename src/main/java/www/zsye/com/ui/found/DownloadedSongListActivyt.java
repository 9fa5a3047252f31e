/*
 * Lists downloaded songs or stories saved in preferences, picked by the intent's musictype ("0"
 * for songs, any other value for stories). A tap stores the whole list and the tapped position as
 * the play list, then opens the player screen. A long press asks for confirmation, deletes the
 * audio file and writes the shortened list back under the same preference key. mList is shared by
 * the adapter, the play list and the stored preference.
 */
package www.zsye.com.ui.found;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import www.zsye.com.BaseActivity;
import www.zsye.com.R;
import www.zsye.com.adapter.SongsListAdapter;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.finals.PreferenceFinals;
import www.zsye.com.obj.NowPlayingObj;
import www.zsye.com.obj.SongsListObj;
import www.zsye.com.util.FileUtil;
import www.zsye.com.util.PreferencesUtil;

public class DownloadedSongListActivyt extends BaseActivity {

	private ListView lv_local_songs;

	private ArrayList<String> LocalSongs;

	private ArrayList<SongsListObj> mList;

	private SongsListAdapter mAdapter;

	private String musictype = "0";

	public DownloadedSongListActivyt() {
		super(R.layout.act_downloaded);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void getData() {
		// A missing extra makes musictype null, which selects the stories key because only "0"
		// means songs.
		musictype = getIntent().getStringExtra("data");
		if ("0".equals(musictype))
			mList = (ArrayList<SongsListObj>) PreferencesUtil.getPreferences(
					this, PreferenceFinals.KEY_SONGS);
		else
			mList = (ArrayList<SongsListObj>) PreferencesUtil.getPreferences(
					this, PreferenceFinals.KEY_STORYS);
	}

	@Override
	protected void findView() {
		lv_local_songs = (ListView) findViewById(R.id.lv_local_songs);
		// An absent or empty stored list is replaced by a new one, so the adapter always gets a
		// list.
		if (mList == null || mList.isEmpty())
			mList = new ArrayList<SongsListObj>();
		mAdapter = new SongsListAdapter(this, mList, musictype);
		lv_local_songs.setAdapter(mAdapter);
		lv_local_songs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The selection is handed over through preferences under KEY_PLAYED_LIST; the
				// player screen receives only "1" as its data.
				NowPlayingObj passedObj = new NowPlayingObj();
				passedObj.setPlayLocation(position);
				passedObj.setPlayType("1");
				passedObj.setMusictype(musictype);
				passedObj.setSongsStorysObj(mList);
				PreferencesUtil.setPreferences(DownloadedSongListActivyt.this,
						PreferenceFinals.KEY_PLAYED_LIST, passedObj);
				startActivity(SongsStoryDetailsActivity.class, "1");
			}
		});

		lv_local_songs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final Dialog alertDialog = new AlertDialog.Builder(
						DownloadedSongListActivyt.this)
						.setTitle("\u63d0\u793a")
						.setMessage("\u786e\u8ba4\u5220\u9664\uff1f")
						.setPositiveButton("\u786e\u5b9a",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										// The file on disk is the entry's music name inside
										// DIR_AUDIO.
										String path = OtherFinals.DIR_AUDIO
												+ mList.get(position)
														.getMusicname();
										File file = new File(path);
										// If the file exists, it is deleted and only that entry is
										// removed; if not, verificationData rebuilds the list,
										// dropping every entry whose file is missing.
										if (file.exists()) {
											file.delete();
											showToast("\u5220\u9664\u6210\u529f");
											mList.remove(position);
										} else {
											showToast("\u4f60\u8981\u7684\u6587\u4ef6\u6ca1\u627e\u5230\u54e6");
											verificationData();
										}

										// The stored list is rewritten in both cases, so
										// preferences match what the list shows.
										if ("0".equals(musictype))
											PreferencesUtil
													.setPreferences(
															DownloadedSongListActivyt.this,
															PreferenceFinals.KEY_SONGS, mList);
										else
											PreferencesUtil
													.setPreferences(
															DownloadedSongListActivyt.this,
															PreferenceFinals.KEY_STORYS, mList);
										mAdapter.notifyDataSetChanged();
									}
								}).setNegativeButton("\u53d6\u6d88", null).create();
				alertDialog.show();
				return true;
			}

		});
	}

	// Drops list entries whose audio file no longer exists on disk
	public void verificationData() {
		// LocalSongs holds the names FileUtil finds in the audio directory; an entry is kept only
		// if its music name equals one of them.
		File file = new File(OtherFinals.DIR_AUDIO);
		LocalSongs = FileUtil.searchFile("", file);
		if (mList == null || mList.isEmpty())
			mList = new ArrayList<SongsListObj>();
		// Removing at i shifts the next entry into slot i, so i is stepped back to check it; for
		// example, with [a, b, c] and a missing, a is removed, i returns to 0 and b is checked
		// next.
		for (int i = 0; i < mList.size(); i++) {
			boolean isexist = false;
			for (int j = 0; j < LocalSongs.size(); j++) {
				if (mList.get(i).getMusicname().equals(LocalSongs.get(j))) {
					isexist = true;
				}
			}
			if (!isexist) {
				mList.remove(i);
				i--;
			}
		}
	}

	@Override
	protected void refreshView() {
		tv_left.setText("\u8fd4\u56de");
		if ("0".equals(musictype))
			tv_title.setText("\u672c\u5730\u513f\u6b4c");
		else
			tv_title.setText("\u672c\u5730\u6545\u4e8b");
	}
}
