/*
 * Abstract activity base that collects up to five image paths in picList, with an empty string as
 * a trailing placeholder while there is room. showPictureDialog either opens the camera, playing a
 * looping asset sound when type is "2", or opens LocalPhotosActivity; onActivityResult then adds
 * the results and refreshes adapter, which subclasses must set. The list and the pending camera
 * file name survive recreation.
 */
package www.zsye.com;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import www.zsye.com.adapter.AddAlbumGridAdapter;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.finals.PreferenceFinals;
import www.zsye.com.ui.qa.LocalPhotosActivity;
import www.zsye.com.ui.qa.PhotoInfo;
import www.zsye.com.util.PreferencesUtil;

public abstract class BaseTakeActivity extends BaseInteractActivity{
	protected final static int INTENT_TAKE = 101;// 拍照意向码
	protected final static int INTENT_SELECT = 102;// 选择手机相册意向码
	protected ArrayList<String> picList;
	protected AddAlbumGridAdapter adapter;
	protected File picFile;//图片路径
	protected String picName = "";//图片名称
	/**
	 * "1" gives the plain camera item; "2" plays the looping sound when the camera opens.
	 */
	protected String type = "1";
	private MediaPlayer mPlayer;
	protected String music_name;
	public BaseTakeActivity(int resId) {
		super(resId);
		// Called from both constructors, so picList and the player exist before onCreate restores
		// anything.
		init();
	}
	public BaseTakeActivity(int resId, boolean hasTitle) {
		super(resId, hasTitle);
		init();
	}
	private void init(){
		picList = new ArrayList<String>();
		mPlayer = new MediaPlayer();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved paths are restored before BaseActivity.onCreate runs getData, findView and refreshView.
		if(savedInstanceState != null && savedInstanceState.getStringArrayList("list") != null){
			ArrayList<String> tmp = savedInstanceState.getStringArrayList("list");
			// Walks backwards because addPic inserts real paths at the front: for saved [a, b, ""]
			// the "" goes into the empty list, then b and a are inserted before it, giving [a, b,
			// ""] again.
			for(int i = tmp.size() - 1;i >= 0;i--){
				addPic(tmp.get(i));
			}
			String lastPath = savedInstanceState.getString("current");
			if(!TextUtils.isEmpty(lastPath)){
				addPic(OtherFinals.DIR_IMG + lastPath);
			}
		}
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// picName is saved so a photo taken while this activity was destroyed can still be added
		// after restore.
		outState.putStringArrayList("list", picList);
		outState.putString("current", picName);
		super.onSaveInstanceState(outState);
	}
	protected void showPictureDialog() {
		music_name = PreferencesUtil.getStringPreferences(this, PreferenceFinals.KEY_HINT_NAME);
		if(TextUtils.isEmpty(music_name)){
			music_name = OtherFinals.hint_music[0];
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String[] AskItem = { "拍照选取", "从手机相册选择" };
		String[] SoundItem = { "逗声拍照", "从手机相册选择" };
		String[] mItems = "1".equals(type) ?  AskItem : SoundItem;
		builder.setItems(mItems,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						picName = "";
						switch (which) {
							case 0:// 拍照选取
								takePhoto();
								break;
							case 1:// 从手机相册选择
								// Request code 1 is the one handled by the second case of
								// onActivityResult, which reads the returned hasList.
								startActivityForResult(LocalPhotosActivity.class, picList.size() - 1, 1);
								break;
						}
					}
				}).create().show();
	}
	
	/**
	 * Real paths go to the front; an empty path is inserted when the list is empty, else appended
	 * only if the last entry is not already empty. Past five entries index 5 is cut: adding p to
	 * [p1, p2, p3, p4, ""] drops the trailing "".
	 */
	protected void addPic(String path){
		if(TextUtils.isEmpty(path) && !picList.isEmpty()){
			int len = picList.size();
			if(!TextUtils.isEmpty(picList.get(len-1))){//末尾为不为空
				picList.add(path);
			}
		}else{
			picList.add(0, path);
		}
		if(picList.size() > 5){
			picList.remove(5);
		}
	}
	
	protected void removePic(int pos){
		picList.remove(pos);
		// When fewer than five remain and the last entry is a real path, the placeholder is put
		// back.
		int size = picList.size();
		if(size < 5 && !TextUtils.isEmpty(picList.get(size-1))){
			picList.add("");
		}		
	}
	
	protected void takePhoto(){
		try {
			// 拍照
			File file = new File(OtherFinals.DIR_IMG);
			if (!file.exists()) {
				file.mkdirs();
			}
			// picName keeps the name so onActivityResult can add the file the camera writes to
			// picFile.
			picName = UuidName(".jpg");
			picFile = new File(OtherFinals.DIR_IMG + picName);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile));
			startActivityForResult(intent, INTENT_TAKE);
			play();
		} catch (ActivityNotFoundException e) {
			showToast("拍照异常");
		}
	}
	
	private void play() {
		if("2".equals(type)){
			try {
				// reset lets one player serve each photo; the sound loops until onActivityResult
				// stops it for INTENT_TAKE.
				mPlayer.reset();
				AssetFileDescriptor fileDescriptor = getAssets().openFd(music_name);
				mPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
				mPlayer.prepare();
				mPlayer.start();
				mPlayer.setLooping(true);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	protected void selectFromAlbum(){
		try {
			// 选择手机相册
			Intent it;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				it = new Intent(Intent.ACTION_GET_CONTENT, null);
			} else {
				it = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			}
			it.setDataAndType(Uri.fromFile(new File(OtherFinals.DIR_IMG + picName)), "image/*");
			it.setType("image/*");
			it.putExtra("crop", "true");
			it.putExtra("aspectX", 1);// 裁剪框比例
			it.putExtra("aspectY", 1);
			it.putExtra("outputX", 200);// 输出图片大小
			it.putExtra("outputY", 200);
			it.putExtra("return-data", true);
			startActivityForResult(it, INTENT_SELECT);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			showToast("没有找到所选照片");
		}
	}
	protected String UuidName(String end){
		// The name is a name-based UUID of the millisecond string, so calls within the same
		// millisecond return the same name.
		String time = String.valueOf(System.currentTimeMillis());//这个是时间
		return UUID.nameUUIDFromBytes(time.getBytes()).toString()+ end;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == BaseTakeActivity.INTENT_TAKE){
			// Stopped before the result code is checked, so the sound also ends when the camera is
			// cancelled.
			mPlayer.stop();
		}
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case BaseTakeActivity.INTENT_TAKE://拍照
					if(!TextUtils.isEmpty(picName)){
						addPic(OtherFinals.DIR_IMG + picName);
						adapter.notifyDataSetChanged();
						// Cleared so a later result or saved state does not add the same file
						// again.
						picName = "";
					}
					break;
				case 1:
					// Chosen photos are added in list order, so the last chosen ends up first.
					ArrayList<PhotoInfo> hasList = (ArrayList<PhotoInfo>) data.getSerializableExtra("hasList");
					for(PhotoInfo photoInfoBean : hasList){
						if(photoInfoBean.isChoose()){
							addPic(photoInfoBean.getPath_absolute());
						}
					}
					adapter.notifyDataSetChanged();
					break;
			}
		}
	}
	@Override
	protected void onDestroy() {
		if(mPlayer != null){
			mPlayer.release();
			mPlayer = null;
		}
		
		super.onDestroy();
	}
}
