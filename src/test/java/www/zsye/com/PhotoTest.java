/*
 * Robolectric tests cover the album screens: the post lists in the tabs, publishing from the
 * gallery and camera, likes, comments and deletes, the user's age-grouped and featured albums, the
 * big photo and slideshow, someone else's album and sharing. Data is set up by calling server
 * methods directly through call and post, not through the UI, and by adding rows to SERVER.store
 * under its lock. Screen helpers find the visible copy of a view by id and render list rows
 * through their adapters, so the assertions read the text an adapter would draw. Gallery serves as
 * the device's media provider for the publishing tests, and the outcome of a share is read from a
 * fixed notification.
 */
package www.zsye.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.*;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.obj.*;
import www.zsye.com.ui.albums.*;
import www.zsye.com.ui.personal.PPTActivity;
import www.zsye.com.ui.qa.*;
import www.zsye.com.ui.share.*;
import www.zsye.com.ui.signin.LogModifyActivity;
import www.zsye.com.util.PreferencesUtil;
import www.zsye.server.Accounts;
import www.zsye.server.Row;
import www.zsye.server.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Albums: posts, publishing, likes and comments, my album, big photo, slideshow, sharing. */
public class PhotoTest extends AppTestBase {
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Computed once when the class loads, so every test uses the same date string.
	 */
	private static final String TODAY = Store.now("yyyy-MM-dd");

	/** The device plays the app's asset sounds. */
	@Before
	public void deviceCanPlaySounds() {
		// ShadowMediaPlayer needs media info for a data source before it can play it; here any
		// source gets a 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	// ---- data through the stand-in ----
	private static Row user(String mobile) {
		synchronized (SERVER.store) {
			// Each user gets the same password, and the add runs under the store lock.
			return Accounts.addUser(SERVER.store, mobile, "123456");
		}
	}

	private static Row baby(Row user) {
		// Returns the first baby row belonging to the user.
		return SERVER.store.find("babies", "userid", user.s("userid"));
	}

	private static void call(String method, Row user, String... kv) {
		HashMap<String, String> m = new HashMap<String, String>();
		// kv holds key/value pairs; an odd length throws at kv[i + 1].
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		// The caller's ids are sent under both the plain and the "a" keys, and they overwrite any
		// value for the same keys in kv.
		m.put("userid", user.s("userid"));
		m.put("babyid", baby(user).s("babyid"));
		m.put("useraid", user.s("userid"));
		m.put("babyaid", baby(user).s("babyid"));
		SERVER.call("zhangyphotohttpservice." + method, m);
	}

	/** A post of the user's with one served photo per date, as an upload stores them. */
	private static Row post(Row user, String text, String... photoDates) {
		// The post is created through the server, then the baby's last photonews row is taken as
		// the new one, which relies on new rows being appended.
		call("submitPhoto", user, "content", text);
		synchronized (SERVER.store) {
			List<Row> mine = SERVER.store.all("photonews", "babyid", baby(user).s("babyid"));
			Row p = mine.get(mine.size() - 1);
			for (String d : photoDates) {
				String id = SERVER.store.nextId();
				// Each date adds one photo row whose new id serves as both acskey and photoid,
				// with the same image for the small and large URL.
				photos(p).add(new Row().with("acskey", id).with("photoid", id).with("photonewsid", p.s("acskey"))
						.with("spicurl", "/img/cover.png").with("bpicurl", "/img/cover.png").with("adddate", d));
			}
			return p;
		}
	}

	@SuppressWarnings("unchecked")
	private static List<Row> photos(Row post) {
		// Returns the post's own list, so photos added or removed there show up in the post.
		return (List<Row>) post.get("photoList");
	}

	private static Row withText(String text) {
		// Returns the first post with exactly this content, or null once it has been deleted.
		return SERVER.store.find("photonews", "content", text);
	}

	/** The changed baby stored on the device as a login stores it. */
	private static void onDevice(Row baby) {
		// A JSON round trip turns the server row into the app's baby type by matching field names.
		PreferencesUtil.setPreferences(RuntimeEnvironment.getApplication(), "baby", new Gson().fromJson(new Gson().toJson(baby), BabyListObj.class));
	}

	// ---- screen helpers ----
	private static <A extends Activity> A open(Class<A> c, Intent i) {
		// The intent may be null for screens opened without extras.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static Intent data(java.io.Serializable data) {
		return new Intent().putExtra("data", data);
	}

	private static View root(Activity a) {
		// Searches start from the decor view, so the whole window is covered.
		return a.getWindow().getDecorView();
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T shown(View v, int id) {
		// Returns the first view in depth-first order with this id that is shown, which means it
		// and all its ancestors are visible; findViewById could instead return the copy in a
		// hidden tab. Returns null when none is shown.
		if (v.getId() == id && v.isShown()) return (T) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = shown(((ViewGroup) v).getChildAt(i), id);
			if (found != null) return found;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static <T extends AbsListView> T list(View v, int id) {
		// Takes the shown pull-to-refresh wrapper and returns the list or grid inside it; fails if
		// none is shown.
		return ((PullToRefreshAdapterViewBase<T>) shown(v, id)).getRefreshableView();
	}

	private static ListView list(Activity a) {
		return list(root(a), R.id.lv_ablums);
	}

	private static int head(AdapterView<?> lv) {
		// Grids have no header rows, so only a ListView's headers are counted.
		return lv instanceof ListView ? ((ListView) lv).getHeaderViewsCount() : 0;
	}

	private static int count(AdapterView<?> lv) {
		int foot = lv instanceof ListView ? ((ListView) lv).getFooterViewsCount() : 0;
		// Counts data rows only: for example, an adapter count of 5 with one header and one footer
		// gives 3; no adapter gives 0.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - head(lv) - foot;
	}

	/** Row i as the list's adapter draws it. */
	private static View row(AdapterView<?> lv, int i) {
		// Shifts i past the headers and renders a fresh view, so row i is always data row i.
		return ((ListAdapter) lv.getAdapter()).getView(i + head(lv), null, (ViewGroup) lv);
	}

	/** The texts of all rows, nested lists and grids drawn by their adapters too. */
	private static String rows(AdapterView<?> lv) {
		StringBuilder sb = new StringBuilder();
		// Each row's text is followed by " || " so rows can be told apart.
		for (int i = 0; i < count(lv); i++) sb.append(deep(row(lv, i))).append(" || ");
		return sb.toString();
	}

	private static String deep(View v) {
		// Hidden views add nothing, adapter views are expanded through their adapters rather than
		// through the children currently laid out, and each TextView, including edit boxes and
		// buttons, adds its text and " | ".
		if (v.getVisibility() != View.VISIBLE) return "";
		if (v instanceof AdapterView) return rows((AdapterView<?>) v);
		if (v instanceof TextView) return ((TextView) v).getText() + " | ";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) sb.append(deep(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static AdapterView<?> inner(ListView lv, int i, int id) {
		// The nested list or grid comes from a newly rendered row, so its adapter holds the data
		// bound by the outer adapter.
		return (AdapterView<?>) row(lv, i).findViewById(id);
	}

	private static void click(AdapterView<?> lv, int i) {
		// The position is shifted past the headers, and the looper is idled so work posted by the
		// click runs before the caller checks.
		lv.performItemClick(null, i + head(lv), i);
		ShadowLooper.idleMainLooper();
	}

	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static ListView square(Activity albums, String shows) {
		// The first tab is selected before its list is taken, because list() finds only the list
		// that is shown.
		tap(albums, R.id.ll_btn_one);
		ListView square = list(albums);
		// Waits until the square shows the given text, so the caller starts with loaded rows.
		waitFor(() -> rows(square).contains(shows));
		return square;
	}

	private static void confirm() {
		// Clicks the positive button of the most recent alert dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static String notice() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns the title of the notification with this id, or null if none is posted.
		Notification n = shadowOf(nm).getNotification(165191050);
		return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	// ---- posts: square, recommended, friends ----
	@Test
	public void squareRecommendedAndFriendsShowPosts() {
		Row a = user("13970100001"), c = user("13970100002");
		// The bystander posts first and a posts last, so a's post is row 0 of the square.
		post(c, "路人帖子");
		Row liked = post(a, "第一次翻身", TODAY);
		call("praisePhotoNews", c, "photonewsid", liked.s("acskey"));
		call("submitComment", c, "photonewsid", liked.s("acskey"), "recontent", "真可爱", "commenttype", "1");
		Row me = login("13970100003");
		HashMap<String, String> follow = new HashMap<String, String>();
		follow.put("useraid", me.s("userid"));
		follow.put("babyaid", baby(me).s("babyid"));
		follow.put("babybid", baby(a).s("babyid"));
		// Makes the signed-in user's baby a friend of a's baby, which is what puts a's post in the
		// third tab.
		SERVER.call("appuserinfohttpservice.addBabyFriend", follow);

		AlbumsActivity albums = open(AlbumsActivity.class, null);
		ListView square = square(albums, "第一次翻身");
		assertTrue(rows(square), rows(square).contains("路人帖子") && rows(square).contains("真可爱"));
		// The like count is drawn with a leading space.
		assertEquals(" 1", text(row(square, 0), R.id.tv_good_num));
		assertEquals(1, inner(square, 0, R.id.gv_photoview).getCount());
		tap(albums, R.id.ll_btn_two);
		ListView reco = list(albums);
		waitFor(() -> rows(reco).contains("第一次翻身"));
		// The second tab must show a's liked post but not the bystander's.
		assertFalse(rows(reco).contains("路人帖子"));
		tap(albums, R.id.ll_btn_three);
		ListView friends = list(albums);
		waitFor(() -> rows(friends).contains("第一次翻身"));
		assertFalse(rows(friends).contains("路人帖子"));
	}

	@Test
	public void guestSeesTheSquareButNothingElse() {
		// An empty baby profile makes the app treat the user as a guest.
		PreferencesUtil.setPreferences(ctx, "baby", new BabyListObj());
		AlbumsActivity albums = open(AlbumsActivity.class, null);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// Opening the screen as a guest shows the login toast and starts the login screen.
		assertEquals(LogModifyActivity.class.getName(), next(albums).getComponent().getClassName());
		// The third tab and the publish button each send a guest to login.
		for (int id : new int[] { R.id.ll_btn_three, R.id.ll_take_phone }) {
			tap(albums, id);
			assertEquals(LogModifyActivity.class.getName(), next(albums).getComponent().getClassName());
		}
		post(user("13970200001"), "游客也能看");
		// A guest can still load the square, but liking a post sends them to login.
		row(square(albums, "游客也能看"), 0).findViewById(R.id.ll_zan).performClick();
		assertEquals(LogModifyActivity.class.getName(), next(albums).getComponent().getClassName());
	}

	// ---- publishing ----
	/** The device's MediaStore: image rows, and the scan of a file the camera is to write. */
	public static class Gallery extends ContentProvider {
		/**
		 * Each ContentValues inserted is kept in order, and its 1-based position serves as its row
		 * id.
		 */
		final List<ContentValues> images = new ArrayList<ContentValues>();

		Uri add(String path) {
			ContentValues v = new ContentValues();
			v.put(Media.DATA, path);
			v.put(Media.BUCKET_DISPLAY_NAME, "Camera");
			// Every image is placed in the bucket named "Camera", so the local photo screen shows
			// a single folder.
			return insert(Media.EXTERNAL_CONTENT_URI, v);
		}

		public Uri insert(Uri uri, ContentValues values) {
			images.add(values);
			// The uri's table is ignored; the second insert, for example, returns id 2.
			return ContentUris.withAppendedId(uri, images.size());
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { Media._ID, Media.DATA, Media.BUCKET_DISPLAY_NAME });
			// Newest rows come first, and a thumbnails query gets no rows at all.
			for (int i = images.size() - 1; i >= 0 && !uri.getPath().contains("thumbnails"); i--) {
				c.addRow(new Object[] { i + 1, images.get(i).get(Media.DATA), images.get(i).get(Media.BUCKET_DISPLAY_NAME) });
			}
			return c;
		}

		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			// Any provider call registers the given path as a new image and returns its URI under
			// EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, add(path));
			return out;
		}

		/**
		 * Remaining provider methods do nothing, and every type is reported as JPEG.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return "image/jpeg"; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private static String file(String path, String bytes) {
		// Creates the parent folders and writes the text as bytes; an IOException becomes
		// unchecked so callers need no throws clause.
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(bytes.getBytes());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return path;
	}

	@Test
	public void publishTwoPhotosFromTheGalleryAndTheSquareShowsThePost() {
		Row me = login("13970300001");
		// Registers Gallery under the media authority, so the app's image queries reach it.
		Gallery gallery = Robolectric.setupContentProvider(Gallery.class, android.provider.MediaStore.AUTHORITY);
		for (String name : new String[] { "a.jpg", "b.jpg" }) {
			gallery.add(file(ctx.getExternalFilesDir(null) + "/DCIM/Camera/" + name, "jpeg " + name));
		}
		AlbumsActivity albums = open(AlbumsActivity.class, null);
		tap(albums, R.id.ll_btn_one);
		tap(albums, R.id.ll_take_phone);
		Intent take = next(albums);
		PutQuestionActivity put = open(PutQuestionActivity.class, take);
		assertEquals("添加照片", text(root(put), R.id.tv_title));
		GridView grid = (GridView) put.findViewById(R.id.gv_photo);
		click(grid, 0);
		// Dialog item 1 opens the local photo picker.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = next(put);
		LocalPhotosActivity local = open(LocalPhotosActivity.class, pick);
		ListView folders = list(root(local), R.id.lv_local_photos);
		// Both files are in one folder, shown with a count of two.
		waitFor(() -> count(folders) == 1);
		assertTrue(rows(folders), rows(folders).contains("Camera") && rows(folders).contains("(2)"));
		click(folders, 0);
		GridView photos = list(root(local), R.id.gv_photos);
		click(photos, 0);
		click(photos, 1);
		assertEquals("2", text(root(local), R.id.tv_select_num));
		tap(local, R.id.tv_select);
		// The picker's result is handed to the publish screen by hand, as Robolectric does not
		// deliver it on its own.
		shadowOf(put).receiveResult(pick, Activity.RESULT_OK, shadowOf(local).getResultIntent());
		// The grid shows the two photos plus one slot for adding more.
		assertEquals(3, grid.getAdapter().getCount());

		((EditText) put.findViewById(R.id.ed_content)).setText("周末去动物园");
		tap(put, R.id.tv_right);
		waitFor(put::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(put).getResultCode());
		List<Row> stored = photos(withText("周末去动物园"));
		assertEquals(2, stored.size());
		for (Row ph : stored) {
			// Each uploaded photo gets a path under /upload/, used for both the small and large
			// URL, and the stored bytes are the file that was written.
			assertTrue(ph.s("spicurl").startsWith("/upload/") && ph.s("spicurl").equals(ph.s("bpicurl")));
			assertTrue(new String(SERVER.store.files.get(ph.s("spicurl"))).startsWith("jpeg "));
		}
		// Handing RESULT_OK to the album screen makes it reload the square, where the new post
		// shows two photos.
		shadowOf(albums).receiveResult(take, Activity.RESULT_OK, null);
		ListView square = list(albums);
		waitFor(() -> rows(square).contains("周末去动物园"));
		assertEquals(2, inner(square, 0, R.id.gv_photoview).getCount());
	}

	@Test
	public void quickPostTakesACameraPhotoAndAPostWithoutTextIsRefused() {
		Row me = login("13970400001");
		Gallery gallery = Robolectric.setupContentProvider(Gallery.class, android.provider.MediaStore.AUTHORITY);
		QuickPostActivity quick = open(QuickPostActivity.class, null);
		tap(quick, R.id.ll_quick_albums);
		PutQuestionActivity put = open(PutQuestionActivity.class, next(quick));
		click((GridView) put.findViewById(R.id.gv_photo), 0);
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the picker dialog is the camera entry.
		assertEquals("逗声拍照", pick.getListView().getAdapter().getItem(0));
		shadowOf(pick).clickOnItem(0);
		Intent camera = next(put);
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		// The capture's output URI carries the Gallery id, which is one more than its index in
		// images.
		String path = gallery.images.get((int) ContentUris.parseId(out) - 1).getAsString(Media.DATA);
		assertTrue(path, path.startsWith(OtherFinals.DIR_IMG));
		// The camera writes nothing under Robolectric, so the file is created before the result
		// arrives.
		file(path, "jpeg camera");
		shadowOf(put).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(2, ((GridView) put.findViewById(R.id.gv_photo)).getAdapter().getCount());

		tap(put, R.id.tv_right);
		// Sending with no text is refused with a toast, and the screen stays open.
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertFalse(put.isFinishing());
		((EditText) put.findViewById(R.id.ed_content)).setText("刚拍的");
		tap(put, R.id.tv_right);
		waitFor(put::isFinishing);
		assertEquals(1, photos(withText("刚拍的")).size());
		// Only one post exists for the baby, so the refused send stored nothing.
		assertEquals(1, SERVER.store.all("photonews", "babyid", baby(me).s("babyid")).size());
	}

	// ---- likes and comments ----
	private static View comment(Activity a, String text) {
		// Waits until an input box is shown, fills it and returns the send button without clicking
		// it.
		waitFor(() -> shown(root(a), R.id.et_input) != null);
		((EditText) shown(root(a), R.id.et_input)).setText(text);
		return shown(root(a), R.id.tv_send);
	}

	@Test
	public void likeCommentReplyAndDeleteOwnPostAndComment() {
		Row a = user("13970500001");
		Row theirs = post(a, "宝宝会走路了");
		// a comments on their own post, so it has one comment before the test adds any.
		call("submitComment", a, "photonewsid", theirs.s("acskey"), "recontent", "谢谢大家", "commenttype", "1");
		Row me = login("13970500002");
		post(me, "我的第一帖");
		AlbumsActivity albums = open(AlbumsActivity.class, null);
		ListView square = square(albums, "我的第一帖");
		// The user's own post, the newest, is row 0 and shows a delete button; a's post in row 1
		// keeps the space of its button but hides it.
		assertEquals(View.VISIBLE, row(square, 0).findViewById(R.id.tv_delete).getVisibility());
		assertEquals(View.INVISIBLE, row(square, 1).findViewById(R.id.tv_delete).getVisibility());

		row(square, 1).findViewById(R.id.ll_zan).performClick();
		waitFor(() -> " 1".equals(text(row(square, 1), R.id.tv_good_num)));
		assertTrue(row(square, 1).findViewById(R.id.iv_zan).isSelected());
		assertEquals(1, SERVER.store.all("photopraises", "photonewsid", theirs.s("acskey")).size());
		// A second tap on like removes the like, both on screen and on the server.
		row(square, 1).findViewById(R.id.ll_zan).performClick();
		waitFor(() -> " 0".equals(text(row(square, 1), R.id.tv_good_num)));
		assertTrue(SERVER.store.all("photopraises", "photonewsid", theirs.s("acskey")).isEmpty());

		row(square, 1).findViewById(R.id.ll_comment).performClick();
		comment(albums, "拍得真好").performClick();
		waitFor(() -> rows(square).contains("拍得真好"));
		// Tapping the first comment in the nested list, which is a's, makes the next send a reply.
		click(inner(square, 1, R.id.lv_comment), 0);
		comment(albums, "不客气").performClick();
		waitFor(() -> rows(square).contains("不客气"));
		Row reply = SERVER.store.find("photocomments", "recontent", "不客气");
		assertEquals("2", reply.s("commenttype"));
		assertEquals(baby(a).s("babyid"), reply.s("babybid"));
		// Three comments in all: a's, the user's, and the reply.
		assertEquals(" 3", text(row(square, 1), R.id.tv_comment_num));

		row(square, 0).findViewById(R.id.tv_delete).performClick();
		confirm();
		waitFor(() -> !rows(square).contains("我的第一帖"));
		assertNull(withText("我的第一帖"));

		// the delete button of comments shows for moderators only
		onDevice(baby(me).with("ismj", "1"));
		ListView again = square(open(AlbumsActivity.class, null), "拍得真好");
		ListView comments = (ListView) inner(again, 0, R.id.lv_comment);
		// Index 1 of the nested list is the user's earlier comment.
		comments.getAdapter().getView(1, null, comments).findViewById(R.id.tv_delete).performClick();
		confirm();
		waitFor(() -> !rows(again).contains("拍得真好"));
		assertNull(SERVER.store.find("photocomments", "recontent", "拍得真好"));
	}

	@Test
	public void aPostDeletedMeanwhileCanNoLongerBeLikedOrOpened() {
		Row a = user("13970510001");
		Row gone = post(a, "马上删除");
		login("13970510002");
		ListView square = square(open(AlbumsActivity.class, null), "马上删除");
		// The post is removed on the server after the square has shown it.
		call("removePhotoNews", a, "photonewsid", gone.s("acskey"));
		row(square, 0).findViewById(R.id.ll_zan).performClick();
		waitFor(() -> "该帖子已被删除".equals(ShadowToast.getTextOfLatestToast()));
		// The like is refused with the deleted toast, and the count stays at zero.
		assertEquals(" 0", text(row(square, 0), R.id.tv_good_num));
		ShadowToast.reset();
		QuestionObj q = new QuestionObj();
		q.setQuestionid(gone.s("acskey"));
		open(AlbumsDetialActivity.class, data(q));
		waitFor(() -> "该帖子已被删除".equals(ShadowToast.getTextOfLatestToast()));
	}

	// ---- my album ----
	@Test
	public void myAlbumByAgePostsAndFeaturedWithEditMode() {
		Row me = login("13970600001");
		// Sets a birth date so photo dates can be turned into ages.
		onDevice(baby(me).with("babydate", "2025-01-01"));
		// The first photo's date falls five months after the birth date and the other two fall two
		// months after it, so the age tab shows two groups, the second holding two photos.
		Row mine = post(me, "三张照片", "2025-06-01", "2025-03-05", "2025-03-03");
		String first = photos(mine).get(0).s("photoid"), chosen = photos(mine).get(1).s("photoid");
		// The first and third photos are added to the featured set.
		call("collectPhoto", me, "photoid", first);
		call("collectPhoto", me, "photoid", photos(mine).get(2).s("photoid"));
		AlbumsActivity albums = open(AlbumsActivity.class, null);
		ShadowLooper.idleMainLooper();
		ListView age = list(albums);
		waitFor(() -> count(age) == 2);
		assertTrue(rows(age), rows(age).contains("5个月") && rows(age).contains("2个月"));
		assertEquals(2, inner(age, 1, R.id.ngv_albums_year).getCount());

		tap(albums, R.id.tv_right);
		assertEquals("取消", text(root(albums), R.id.tv_right));
		// In edit mode, tapping a photo selects it; the first photo of the two-month group is
		// photo 1 of the post.
		click(inner(age, 1, R.id.ngv_albums_year), 0);
		tap(albums, R.id.ll_detele);
		waitFor(() -> inner(age, 1, R.id.ngv_albums_year).getCount() == 1);
		// Deleting removes that photo from the post on the server.
		assertFalse(photos(mine).stream().anyMatch(ph -> ph.s("photoid").equals(chosen)));
		assertEquals("编辑", text(root(albums), R.id.tv_right));

		tap(albums, R.id.tv_posting);
		ListView posts = list(albums);
		waitFor(() -> rows(posts).contains("三张照片"));
		// The post now shows its two remaining photos.
		assertEquals(2, inner(posts, 0, R.id.gv_photoview).getCount());

		tap(albums, R.id.tv_featured);
		ListView featured = list(albums);
		waitFor(() -> count(featured) == 1);
		// The featured group is labeled today, since both photos were added today.
		assertTrue(rows(featured).contains("今天"));
		tap(albums, R.id.tv_right);
		click(inner(featured, 0, R.id.ngv_albums_year), 0);
		tap(albums, R.id.ll_detele);
		waitFor(() -> inner(featured, 0, R.id.ngv_albums_year).getCount() == 1);
		List<Row> left = SERVER.store.all("photocollects", "babyid", baby(me).s("babyid"));
		assertEquals(1, left.size());
		// After the deletion, only the first photo remains featured.
		assertEquals(first, left.get(0).s("photoid"));
	}

	// ---- big photo and slideshow ----
	@Test
	public void bigPhotoSavesAndAddsToFeaturedAndTheSlideshowOpensOnTheTappedPhoto() {
		Row theirs = post(user("13970700001"), "两张大图", TODAY, TODAY);
		Row me = login("13970700002");
		// An earlier post of the user's is featured, and its collect date is then moved back so it
		// forms a second, older group.
		String earlier = photos(post(me, "早先精选", "2025-05-05")).get(0).s("photoid");
		call("collectPhoto", me, "photoid", earlier);
		SERVER.store.find("photocollects", "photoid", earlier).put("adddate", "2025-05-06");

		AlbumsActivity albums = open(AlbumsActivity.class, null);
		ListView square = square(albums, "两张大图");
		// a's post is row 1 because the user's own post is newer.
		click(inner(square, 1, R.id.gv_photoview), 0);
		BigPhotoActivity big = open(BigPhotoActivity.class, next(albums));
		ViewPager vp = (ViewPager) big.findViewById(R.id.vp);
		vp.setCurrentItem(1);
		View page = (View) vp.getAdapter().instantiateItem(vp, 1);
		// A long press on the page shows the menu with save and add.
		page.performLongClick();
		assertEquals(View.VISIBLE, big.findViewById(R.id.ll_coment).getVisibility());
		tap(big, R.id.tv_save);
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片保存成功,路径:"));
		String saved = ShadowToast.getTextOfLatestToast().substring("图片保存成功,路径:".length());
		// The save toast gives the path, which must lie under the image folder and point to a
		// non-empty file.
		assertTrue(saved, saved.startsWith(OtherFinals.DIR_IMG) && new File(saved).length() > 0);
		page.performLongClick();
		tap(big, R.id.tv_add);
		waitFor(() -> "已加入精选集".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(SERVER.store.find("photocollects", "photoid", photos(theirs).get(1).s("photoid")));
		page.performLongClick();
		tap(big, R.id.tv_add);
		// Adding the same photo again gives the already-featured toast.
		waitFor(() -> "该照片已在精选集中".equals(ShadowToast.getTextOfLatestToast()));

		tap(albums, R.id.ll_btn_four);
		tap(albums, R.id.tv_featured);
		ListView featured = list(albums);
		waitFor(() -> count(featured) == 2);
		// The older group is at index 1; tapping its photo starts the slideshow.
		click(inner(featured, 1, R.id.ngv_albums_year), 0);
		Intent show = next(albums);
		PPTActivity ppt = open(PPTActivity.class, show);
		List<AlbumsyearObj> flat = new ArrayList<AlbumsyearObj>();
		for (List<AlbumsyearObj> g : ((AlbumsObj) show.getSerializableExtra("data")).getPptList()) flat.addAll(g);
		int current = ((ViewPager) ppt.findViewById(R.id.bp_ad)).getCurrentItem();
		// The pager index may run past the photo count, so it is reduced modulo the total number
		// of photos before comparing with the tapped photo.
		assertEquals(earlier, flat.get(current % flat.size()).getPhotoid());
	}

	// ---- a post and someone's album ----
	@Test
	public void onePostsDetailAndSomeonesAlbum() {
		Row a = user("13970800001");
		Row theirs = post(a, "Ta的帖子", TODAY);
		post(user("13970800002"), "别人的帖子");
		login("13970800003");
		QuestionObj q = new QuestionObj();
		q.setQuestionid(theirs.s("acskey"));
		AlbumsDetialActivity detail = open(AlbumsDetialActivity.class, data(q));
		ListView one = (ListView) detail.findViewById(R.id.lv_albums);
		waitFor(() -> count(one) == 1);
		assertTrue(rows(one).contains("Ta的帖子"));
		// The detail screen shows the single post with an input box already open.
		assertNotNull(shown(root(detail), R.id.et_input));

		BabyListObj his = new BabyListObj();
		his.setUserid(a.s("userid"));
		his.setBabyid(baby(a).s("babyid"));
		HisAlbumsActivity album = open(HisAlbumsActivity.class, data(his));
		ListView posts = list(album);
		waitFor(() -> rows(posts).contains("Ta的帖子"));
		// Someone's album lists only that user's posts: one here.
		assertEquals(1, count(posts));
	}

	// ---- sharing ----
	/** The text the last share handed to the device. */
	private static String sent() {
		Intent i, last = null;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) last = i;
		return last.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void shareAPostToEachPlatform() {
		post(user("13970900001"), "分享这一刻", TODAY);
		login("13970900002");
		AlbumsActivity albums = open(AlbumsActivity.class, null);
		row(square(albums, "分享这一刻"), 0).findViewById(R.id.iv_share).performClick();
		Intent choose = next(albums);
		ShareObj obj = (ShareObj) choose.getSerializableExtra("data");
		// The share carries the image's full URL and an http link.
		assertTrue(obj.getImageUrl().endsWith("/zhangy/img/cover.png") && obj.getUrl().startsWith("http://"));
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int id : new int[] { R.id.ll_wechant, R.id.ll_wechatmoments, R.id.ll_ten_qq, R.id.ll_ten_qzone }) {
			// Notifications are cleared, and a fresh dialog is opened for each platform.
			nm.cancelAll();
			ShareOptionDialog dialog = open(ShareOptionDialog.class, choose);
			tap(dialog, id);
			assertEquals("分享成功", notice());
			assertTrue(sent().contains("分享这一刻"));
		}
		ShareOptionDialog dialog = open(ShareOptionDialog.class, choose);
		tap(dialog, R.id.ll_weibo);
		ShareMsgActivity weibo = open(ShareMsgActivity.class, next(dialog));
		// The weibo counter subtracts the text length and the link length from 140; for example, a
		// 5-character text and a 30-character link leave 105.
		assertEquals(String.valueOf(140 - "分享这一刻".length() - obj.getUrl().length()), text(root(weibo), R.id.tv_lenght));
		EditText text = (EditText) weibo.findViewById(R.id.et_content);
		text.setText(new String(new char[200]).replace('\0', '好'));
		// Typing 200 characters is cut to what the link leaves free, and the counter reaches zero.
		assertEquals(140 - obj.getUrl().length(), text.length());
		assertEquals("0", text(root(weibo), R.id.tv_lenght));
		weibo.findViewById(R.id.tv_right).performClick();
		// A progress notice shows while sending, and success replaces it once the looper runs.
		assertEquals("正在分享…", notice());
		ShadowLooper.idleMainLooper();
		assertEquals("分享成功", notice());
		assertTrue(sent().endsWith(obj.getUrl()));
	}

	/** A WeChat error as the SDK names it. */
	static class WechatClientNotExistException extends Exception {
	}

	@Test
	public void failedSharesAndSharesWithoutLinkAreReported() {
		ShareObj noLink = new ShareObj();
		noLink.setContent("只有图片");
		noLink.setImageUrl("http://127.0.0.1/zhangy/img/cover.png");
		noLink.setUrl("");
		noLink.setPlatName(SinaWeibo.NAME);
		ShareMsgActivity weibo = open(ShareMsgActivity.class, data(noLink));
		tap(weibo, R.id.tv_right);
		// A share with an empty link still succeeds.
		assertEquals("分享成功", notice());

		ShareOptionDialog dialog = open(ShareOptionDialog.class, data(noLink));
		// The dialog reports this error as WeChat missing; the IOException below, on the weibo
		// screen, is reported as a plain failure.
		dialog.onError(ShareSDK.getPlatform(ctx, Wechat.NAME), 9, new WechatClientNotExistException());
		ShadowLooper.idleMainLooper();
		assertEquals("未安装微信或版本不支持", notice());
		weibo.onError(ShareSDK.getPlatform(ctx, SinaWeibo.NAME), 9, new IOException());
		ShadowLooper.idleMainLooper();
		assertEquals("分享失败", notice());
	}

	// ---- recreation, delete dialogs, guests ----
	@Test
	public void albumScreensComeBackAfterRecreation() {
		Row me = login("13972100001");
		Row mine = post(me, "转屏之前", TODAY);
		ActivityController<AlbumsActivity> c = Robolectric.buildActivity(AlbumsActivity.class).setup();
		ListView square = square(c.get(), "转屏之前");
		row(square, 0).findViewById(R.id.ll_comment).performClick();
		ShadowLooper.idleMainLooper();
		// An open comment box must not break recreation, which has to show the post again.
		assertNotNull(shown(root(c.get()), R.id.et_input));
		View again = root(c.recreate().get());
		waitFor(() -> deep(again).contains("转屏之前"));
		QuestionObj q = new QuestionObj();
		q.setQuestionid(mine.s("acskey"));
		ActivityController<AlbumsDetialActivity> d = Robolectric.buildActivity(AlbumsDetialActivity.class, data(q)).setup();
		View one = root(d.recreate().get());
		waitFor(() -> deep(one).contains("转屏之前"));
	}

	@Test
	public void aDeleteDialogClosedWithoutDeletingCanBeOpenedAgain() {
		Row me = login("13972100002");
		post(me, "先不删");
		Row second = post(me, "详情里删");
		ListView square = square(open(AlbumsActivity.class, null), "先不删");
		row(square, 1).findViewById(R.id.tv_delete).performClick();
		// Closing with back leaves the delete button working, so a second tap shows the dialog
		// again.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		ShadowLooper.idleMainLooper();
		row(square, 1).findViewById(R.id.tv_delete).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		confirm();
		waitFor(() -> withText("先不删") == null);

		QuestionObj q = new QuestionObj();
		q.setQuestionid(second.s("acskey"));
		AlbumsDetialActivity detail = open(AlbumsDetialActivity.class, data(q));
		ListView one = (ListView) detail.findViewById(R.id.lv_albums);
		waitFor(() -> count(one) == 1);
		row(one, 0).findViewById(R.id.tv_delete).performClick();
		// On the detail screen, the negative button closes the dialog the same way.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		row(one, 0).findViewById(R.id.tv_delete).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		confirm();
		waitFor(() -> count(one) == 0);
		assertNull(withText("详情里删"));
	}

	@Test
	public void aGuestCommentingOnAPostIsSentToLogin() {
		PreferencesUtil.setPreferences(ctx, "baby", new BabyListObj());
		Row theirs = post(user("13972100003"), "游客来评论");
		QuestionObj q = new QuestionObj();
		q.setQuestionid(theirs.s("acskey"));
		AlbumsDetialActivity detail = open(AlbumsDetialActivity.class, data(q));
		waitFor(() -> count((ListView) detail.findViewById(R.id.lv_albums)) == 1);
		comment(detail, "想说两句").performClick();
		// A guest's comment is refused: the login toast shows, the login screen opens, and nothing
		// is stored.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LogModifyActivity.class.getName(), next(detail).getComponent().getClassName());
		assertNull(SERVER.store.find("photocomments", "recontent", "想说两句"));
	}

	@Test
	public void aCommentOnAPostDeletedMeanwhileIsNotSent() {
		Row a = user("13972100005");
		Row gone = post(a, "已经删了");
		login("13972100006");
		call("removePhotoNews", a, "photonewsid", gone.s("acskey"));
		QuestionObj q = new QuestionObj();
		q.setQuestionid(gone.s("acskey"));
		AlbumsDetialActivity detail = open(AlbumsDetialActivity.class, data(q));
		waitFor(() -> "该帖子已被删除".equals(ShadowToast.getTextOfLatestToast()));
		comment(detail, "还能评论吗").performClick();
		// Waiting a while confirms that no late send stores the comment.
		settle(300);
		assertNull(SERVER.store.find("photocomments", "recontent", "还能评论吗"));
	}

	@Test
	public void theSlideshowKeepsOnlyThePagesNextToTheShownOne() {
		AlbumsyearObj photo = new AlbumsyearObj();
		photo.setBpicurl("/img/cover.png");
		AlbumsObj show = new AlbumsObj();
		show.setPptList(new ArrayList<ArrayList<AlbumsyearObj>>(List.of(new ArrayList<AlbumsyearObj>(List.of(photo, photo, photo)))));
		ViewPager pager = (ViewPager) open(PPTActivity.class, data(show)).findViewById(R.id.bp_ad);
		// Advances the looper 36300 ms, eleven steps of 3300 ms, so the auto-advancing pager has
		// moved at least ten pages.
		ShadowLooper.idleMainLooper(11 * 3300, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertTrue(pager.getCurrentItem() + "", pager.getCurrentItem() >= 10);
		// At most three pages are kept: the current one and its two neighbours.
		assertTrue(pager.getChildCount() + " pages", pager.getChildCount() <= 3);
	}
}
