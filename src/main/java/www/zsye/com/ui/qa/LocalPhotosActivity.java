/*
 * Lets the user pick a limited number of device images, first from a list of albums and then from
 * a grid of that album's photos. A background AsyncTask reads the media store, fills
 * ThumbnailsUtil with thumbnail URIs and groups images by bucket name into listImageInfo, then
 * binds the album list. Tapping an album copies its photos into photoList and switches pageNum
 * from 0 (albums) to 1 (grid); showpages shows the panel that matches pageNum. Grid taps toggle
 * choices against the photoSize limit, and tv_select returns the chosen PhotoInfo objects under
 * "hasList" with RESULT_OK. The back key and tv_left go from the grid back to the albums.
 */
package www.zsye.com.ui.qa;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import www.zsye.com.BaseActivity;
import www.zsye.com.R;
import www.zsye.com.adapter.PhotoAdapter;
import www.zsye.com.adapter.PhotoFolderAdapter;
import www.zsye.com.util.ThumbnailsUtil;

public class LocalPhotosActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshGridView gridView;
	private PullToRefreshListView listView;
	private LinearLayout loadingLay;
	private PhotoFolderAdapter listAdapter;
	private ContentResolver cr;
	private PhotoAdapter photoAdapter;
	/**
	 * Albums in the order their newest image appears in the date-sorted query; filled on the
	 * background thread and bound only in onPostExecute.
	 */
	private ArrayList<AlbumInfo> listImageInfo;

	/**
	 * Backing list of the grid adapter; showpages refills it from photoList each time an album is
	 * opened.
	 */
	private ArrayList<PhotoInfo> list;
	private ArrayList<PhotoInfo> hasList;

	/**
	 * How many more photos may be chosen on this screen.
	 */
	private int photoSize;
	private int pageNum = 0;
	private LinearLayout ll_select_photos;
	private RelativeLayout rl_select_gou;
	private TextView tv_select_num;
	private TextView tv_select;
	/**
	 * 从1开始计数，已选张数为 hasSelect - 1
	 */
	private int hasSelect = 1;
	private RelativeLayout ll_photos;
	private ArrayList<PhotoInfo> photoList;

	public LocalPhotosActivity() {
		super(R.layout.act_local_photos);
	}

	@Override
	protected void getData() {
		// Remaining slots out of 5; a caller passing 2 leaves photoSize 3, and a missing extra
		// leaves 5.
		photoSize = 5 - getIntent().getIntExtra("data", 0);
	}

	@Override
	protected void findView() {
		photoList = new ArrayList<>();
		hasList = new ArrayList<>();
		cr = getContentResolver();
		listImageInfo = new ArrayList<>();
		new ImageAsyncTask().execute();

		listView = (PullToRefreshListView) findViewById(R.id.lv_local_photos);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				photoList.clear();
				// Position 0 is taken by the list's header row, so the album index is position -
				// 1.
				photoList.addAll(listImageInfo.get(position - 1).getList());
				// The PhotoInfo objects belong to the album and keep their flags between visits,
				// so they are reset before the grid opens.
				for (PhotoInfo info : photoList) {
					info.setChoose(false);
				}
				pageNum = 1;
				showpages();
			}
		});
		loadingLay = (LinearLayout) findViewById(R.id.loadingLay);

		ll_select_photos = (LinearLayout) findViewById(R.id.ll_select_photos);
		ll_photos = (RelativeLayout) findViewById(R.id.ll_photos);
		ll_photos.setVisibility(View.VISIBLE);
		rl_select_gou = (RelativeLayout) findViewById(R.id.rl_select_gou);
		tv_select_num = (TextView) findViewById(R.id.tv_select_num);
		tv_select = (TextView) findViewById(R.id.tv_select);
		tv_select.setOnClickListener(this);

		gridView = (PullToRefreshGridView) findViewById(R.id.gv_photos);
		list = new ArrayList<>();
		photoAdapter = new PhotoAdapter(LocalPhotosActivity.this, list);
		gridView.setAdapter(photoAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A chosen photo is unchosen; otherwise one is chosen while hasSelect <=
				// photoSize. With photoSize 3, taps at hasSelect 1, 2 and 3 succeed and leave it
				// at 4, so the next new photo gets the toast.
				if (list.get(position).isChoose() && hasSelect > 1) {
					list.get(position).setChoose(false);
					hasSelect--;
				} else if (hasSelect <= photoSize) {
					list.get(position).setChoose(true);
					hasSelect++;
				} else {
					showToast("最多选择" + photoSize + "张图片！");
				}
				photoAdapter.notifyDataSetChanged();
				tv_select_num.setText(hasSelect - 1 + "");
				// hasSelect below 2 means nothing is chosen, so the confirm button is unselected
				// and the check badge is hidden.
				if (hasSelect < 2) {
					tv_select.setSelected(false);
					rl_select_gou.setVisibility(View.INVISIBLE);
				} else {
					tv_select.setSelected(true);
					rl_select_gou.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Hides both panels, then shows only the one for pageNum; page 1 also clears the counter and
	 * badge and resets hasSelect to 1 to match the flags cleared on album tap.
	 */
	public void showpages() {
		ll_select_photos.setVisibility(View.GONE);
		ll_photos.setVisibility(View.GONE);
		switch (pageNum) {
			case 0:
				ll_photos.setVisibility(View.VISIBLE);
				photoList.clear();
				tv_left.setText("");
				tv_left.setOnClickListener(null);
				break;
			case 1:
				rl_select_gou.setVisibility(View.INVISIBLE);
				tv_select_num.setText("");
				tv_select.setSelected(false);
				ll_select_photos.setVisibility(View.VISIBLE);

				list.clear();
				list.addAll(photoList);
				hasSelect = 1;
				photoAdapter.notifyDataSetChanged();
				tv_left.setText("返回");
				tv_left.setOnClickListener(this);
				break;
		}
	}

	@Override
	protected void refreshView() {
		// Keeps the left button consistent with the current page when the base class refreshes the
		// title bar.
		if (pageNum == 1) {
			tv_left.setText("返回");
			tv_left.setOnClickListener(this);
		} else {
			tv_left.setText("");
			tv_left.setOnClickListener(null);
		}
		tv_title.setText("照片");
		tv_right.setText("取消");
		tv_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_left:
				if (pageNum == 1) {
					pageNum = 0;
					showpages();
				}
				break;
			case R.id.tv_right:
				finish();
				break;
			case R.id.tv_select:
				// Only photos still flagged in the current grid are returned; earlier results are
				// cleared first.
				hasList.clear();
				for (PhotoInfo photoInfoBean : list) {
					if (photoInfoBean.isChoose()) {
						hasList.add(photoInfoBean);
					}
				}
				Intent mIntent = new Intent();
				mIntent.putExtra("hasList", hasList);
				setResult(RESULT_OK, mIntent);
				finish();
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Back from the grid returns to the album list instead of closing; any other key goes to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (pageNum == 1) {
				pageNum = 0;
				showpages();
			} else
				finish();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/* 照片异步任务加载 */
	private class ImageAsyncTask extends AsyncTask<Void, Void, Object> {

		@Override
		protected Object doInBackground(Void... params) {
			
			// The thumbnail map is emptied first so entries from an earlier load do not remain.
			ThumbnailsUtil.clear();
			String[] projection = {MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID,
					MediaStore.Images.Thumbnails.DATA};

			Cursor cur = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);

			if (cur != null && cur.moveToFirst()) {
				int image_idColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
				int dataColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails.DATA);

				do {
					int image_id = cur.getInt(image_idColumn);
					String image_path = cur.getString(dataColumn);
					ThumbnailsUtil.put(image_id, "file://" + image_path);
				} while (cur.moveToNext());

			}
			if (cur != null)
				cur.close();

			// Newest images first, so each album's first entry, used as its cover, is its most
			// recent photo.
			Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");

			String _path = MediaStore.Images.Media.DATA;

			String _album = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;

			HashMap<String, AlbumInfo> myhash = new HashMap<String, AlbumInfo>();

			int _id;

			if (cursor != null && cursor.moveToFirst()) {
				do {
					int index = 0;
					_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
					String path = cursor.getString(cursor.getColumnIndex(_path));
					String album = cursor.getString(cursor.getColumnIndex(_album));

					List<PhotoInfo> photoInfoList = new ArrayList<PhotoInfo>();
					PhotoInfo photoInfo = new PhotoInfo();

					if (myhash.containsKey(album)) {

						// For a known album the photo is appended to its existing list, and the
						// same AlbumInfo is stored back in the map and in listImageInfo.
						AlbumInfo albumInfo = myhash.remove(album);

						if (listImageInfo.contains(albumInfo))
							index = listImageInfo.indexOf(albumInfo);

						photoInfo.setImage_id(_id);
						photoInfo.setPath_file("file://" + path);
						photoInfo.setPath_absolute(path);
						albumInfo.getList().add(photoInfo);

						listImageInfo.set(index, albumInfo);
						myhash.put(album, albumInfo);
					} else {
						// A bucket name not seen before starts a new album whose cover is this
						// image, placed after the albums found so far.
						AlbumInfo albumInfo = new AlbumInfo();
						photoInfoList.clear();

						photoInfo.setImage_id(_id);
						photoInfo.setPath_file("file://" + path);
						photoInfo.setPath_absolute(path);
						photoInfoList.add(photoInfo);

						albumInfo.setImage_id(_id);
						albumInfo.setPath_file("file://" + path);
						albumInfo.setPath_absolute(path);
						albumInfo.setName_album(album);
						albumInfo.setList(photoInfoList);

						listImageInfo.add(albumInfo);
						myhash.put(album, albumInfo);
					}
				} while (cursor.moveToNext());
			}
			if (cursor != null)
				cursor.close();

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Runs on the UI thread, so the album adapter is bound only after the background scan
			// has fully built listImageInfo.
			loadingLay.setVisibility(View.GONE);

			if (this != null) {
				listAdapter = new PhotoFolderAdapter(LocalPhotosActivity.this, listImageInfo);
				listView.setAdapter(listAdapter);
			}
		}
	}
}
