/*
 * Binds songs or stories to rows with a cover, title, size, duration and a download control. Each
 * getView call reads two lists from preferences, the downloaded items and the in-progress items,
 * using the song keys when type is "0" and the story keys otherwise. A downloaded row shows an
 * unselected, inert icon, and an in-progress row shows the progress icon. Any other row shows a
 * selected download icon whose tap goes to the listener with the row position.
 */
package www.zsye.com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import www.zsye.com.R;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.PreferenceFinals;
import www.zsye.com.obj.SongsListObj;
import www.zsye.com.util.PreferencesUtil;
import www.zsye.com.util.VerifyUtil;

public class SongsListAdapter extends BaseListAdapter<SongsListObj> {
	/**
	 * The downloaded items as read on the latest getView call; the field is overwritten every time
	 * a row is bound.
	 */
	protected ArrayList<SongsListObj> Songs;
	/**
	 * The in-progress items, replaced by an empty list when missing or empty so that the acskey
	 * loop below can run.
	 */
	protected ArrayList<SongsListObj> downloading;
	/**
	 * "0" selects the song preference keys; any other value selects the story keys.
	 */
	protected String type = "0";

	public SongsListAdapter(Context context, ArrayList<SongsListObj> list,String type) {
		super(context, list, -1, 10);
		this.type = type;

	}

	@SuppressLint("InflateParams") 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if("0".equals(type)){
			Songs =(ArrayList<SongsListObj>) PreferencesUtil.getPreferences(mContext, PreferenceFinals.KEY_SONGS);
			downloading = (ArrayList<SongsListObj>) PreferencesUtil.getPreferences(mContext, PreferenceFinals.KEY_DOWN_SONGS);
		}else {
			Songs =(ArrayList<SongsListObj>) PreferencesUtil.getPreferences(mContext, PreferenceFinals.KEY_STORYS);
			downloading = (ArrayList<SongsListObj>) PreferencesUtil.getPreferences(mContext, PreferenceFinals.KEY_DOWN_STORYS);
		}
		if (null == downloading || downloading.isEmpty()) {
			downloading = new ArrayList<SongsListObj>();
		}
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.lv_item_songs, null);
			holder.iv_song_head = (ImageView) convertView.findViewById(R.id.iv_song_head);
			holder.iv_download = (ImageView) convertView.findViewById(R.id.iv_download);
			holder.iv_downloading = (ImageView) convertView.findViewById(R.id.iv_downloading);
			holder.tv_song_name = (TextView) convertView.findViewById(R.id.tv_song_name);
			holder.tv_filesize = (TextView) convertView.findViewById(R.id.tv_filesize);
			holder.tv_filelength = (TextView) convertView.findViewById(R.id.tv_filelength);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SongsListObj obj = mList.get(position);

		ImageLoader.getInstance().displayImage(InterfaceFinals.SERVER + "/zhangy" + obj.getSpicurl(),
				holder.iv_song_head, options);

		holder.tv_song_name.setText(obj.getTitle());
		// Size and duration are shown behind fixed Chinese labels, with the values as the object
		// returns them.
		holder.tv_filesize.setText("大小："+obj.getFilesize());
		holder.tv_filelength.setText("时长："+obj.getFilelength());
		// A row already in the downloaded list shows the download icon unselected, not clickable,
		// and no progress icon.
		if (VerifyUtil.whetherSongs(Songs, mList.get(position))) {
			holder.iv_download.setVisibility(View.VISIBLE);
			holder.iv_downloading.setVisibility(View.GONE);
			holder.iv_download.setSelected(false);
			// setClickable(false) must come after setOnClickListener(null), because setting a
			// listener, even null, marks the view clickable again.
			holder.iv_download.setOnClickListener(null);
			holder.iv_download.setClickable(false);
		} else {
			// flag becomes "1" when any in-progress item has the same acskey. For example, acskey
			// "k2" with in-progress keys k1 and k2 gives "1", so only the progress icon shows.
			String flag ="0";
			for(int i = 0;i<downloading.size();i++){
				if(mList.get(position).getAcskey().equals(downloading.get(i).getAcskey())){
					flag = "1";
				}
			}
			// Both icons are hidden first so that a recycled row starts clean, and then exactly
			// one is shown.
			holder.iv_download.setVisibility(View.GONE);
			holder.iv_downloading.setVisibility(View.GONE);
			if("0".equals(flag)){
				holder.iv_download.setVisibility(View.VISIBLE);
				// The selected state sets this downloadable icon apart from the downloaded one,
				// and attaching the listener makes the view clickable again after the downloaded
				// branch turned that off.
				holder.iv_download.setSelected(true);
				holder.iv_download.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						if(listener!=null){
							listener.onCustomerListener(v, position);
						}
					}
				});
			}else {
				holder.iv_downloading.setVisibility(View.VISIBLE);
			}
			
		}

		return convertView;
	}

	/**
	 * Caches one row's views so lookups happen only when a row is inflated.
	 */
	private class ViewHolder {

		ImageView iv_song_head, iv_download, iv_downloading;
		TextView tv_song_name, tv_filesize, tv_filelength;

	}
}
