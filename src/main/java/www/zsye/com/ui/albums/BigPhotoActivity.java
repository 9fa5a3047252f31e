/*
 * Shows the photos of several albums in one full-screen pager, opened with a serialized AlbumsObj
 * in the intent. getData flattens every album's photo list into picDetail and turns the album
 * position and photo index into one flat page number. findView builds the pager on that list and
 * opens it at that page. A long press on a photo opens a panel with praise and comment counts and
 * actions to save the image, add it to the featured set through an async request, or close the
 * panel. isShow tracks whether that panel is shown; while it is, a tap on the photo does not close
 * the screen.
 */
package www.zsye.com.ui.albums;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

import www.zsye.com.BaseInteractActivity;
import www.zsye.com.R;
import www.zsye.com.adapter.OnCustomListener;
import www.zsye.com.adapter.VPPhotoDetailAdapter;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.net.BaseAsyncTask;
import www.zsye.com.obj.AlbumsObj;
import www.zsye.com.obj.AlbumsyearObj;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.obj.DynamicObj;
import www.zsye.com.obj.MyAlbumsObj;
import www.zsye.com.obj.QuestionObj;
import www.zsye.com.util.BitmapUtil;

public class BigPhotoActivity extends BaseInteractActivity implements View.OnClickListener {

    private TextView tv_save, tv_cancle, tv_zan_num, tv_comment_num, tv_add, tv_click;
    private LinearLayout ll_coment, ll_comment, ll_zan;
    private ViewPager vp;
    private VPPhotoDetailAdapter adapter;
    /**
     * Photos of all albums in album order, so a pager page number indexes straight into this list.
     */
    private ArrayList<AlbumsyearObj> picDetail;
    private AlbumsObj data;
    /**
     * Flat index into picDetail of the photo on screen: set from the intent in getData, kept
     * current by the page listener, and read by every panel action.
     */
    private int selectedPos = 0;

    public BigPhotoActivity() {
        super(R.layout.act_bigimage, false);
    }

    /**
     * True while the operation panel ll_coment is visible; while true, a single tap on a photo
     * does not finish the activity.
     */
    private boolean isShow = false;

    @Override
    protected void getData() {
        data = (AlbumsObj) getIntent().getSerializableExtra("data");
        // position picks the album and index the photo within it; both are combined into
        // selectedPos below.
        int position = data.getPosition();
        int index = data.getIndex();
        picDetail = new ArrayList<>();
        if (null != data && null != data.getAlbumslist()) {
            ArrayList<MyAlbumsObj> myAlbums = data.getAlbumslist();
            for (int i = 0; i < myAlbums.size(); i++) {
                // Every album is appended, not only those before position, so the pager can page
                // across album boundaries.
                picDetail.addAll(myAlbums.get(i).getPhotoList());
                if (i < position) {
                    // Only albums before the chosen one add their sizes. With albums of 3, 5 and 2
                    // photos, position 1 and index 2, selectedPos becomes 3 + 2 = 5, the third
                    // photo of the second album.
                    selectedPos = selectedPos + myAlbums.get(i).getPhotoList().size();
                }
            }
            selectedPos = selectedPos + index;
        }
    }

    /**
     * 添加到精选集
     *
     * @param photoid
     */
    private void addFeatured(String photoid) {
        // INF_ADD_FEATURED is what onSuccess and onFail switch on to close the panel afterwards.
        BaseAsyncTask<DynamicObj> task = new BaseAsyncTask<>(this, DynamicObj.class, InterfaceFinals.INF_ADD_FEATURED, false);
        HashMap<String, String> value = new HashMap<>();
        value.put("page", "1");
        value.put("pagesize", OtherFinals.PAGE_SIZE);
        value.put("beanName", "zhangyphotohttpservice");
        value.put("methodName", "collectPhoto");
        // User and baby ids are sent only when getUserData returns a user.
        if (getUserData() != null) {
            value.put("userid", getUserData().getUserid());
            value.put("babyid", getBabyOneData().getBabyid());
        }
        value.put("photoid", photoid);
        // The reply arrives in onSuccess or onFail under INF_ADD_FEATURED.
        task.execute(value);
    }

    @Override
    protected void findView() {
        tv_zan_num = (TextView) findViewById(R.id.tv_zan_num);
        tv_comment_num = (TextView) findViewById(R.id.tv_comment_num);
        tv_add = (TextView) findViewById(R.id.tv_add);
        tv_add.setOnClickListener(this);
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_save.setOnClickListener(this);
        tv_cancle = (TextView) findViewById(R.id.tv_cancle);
        tv_cancle.setOnClickListener(this);
        tv_click = (TextView) findViewById(R.id.tv_click);
        tv_click.setOnClickListener(this);
        ll_zan = (LinearLayout) findViewById(R.id.ll_zan);
        ll_zan.setOnClickListener(this);
        ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
        ll_comment.setOnClickListener(this);
        ll_coment = (LinearLayout) findViewById(R.id.ll_coment);
        vp = (ViewPager) findViewById(R.id.vp);
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps selectedPos in step with swipes so that save, add and detail act on the
                // visible photo.
                selectedPos = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // The toast shows once the pager settles on the last photo.
                if (selectedPos == picDetail.size() - 1 && arg0 == ViewPager.SCROLL_STATE_IDLE) {
                    showToast("已是最后一张");
                }
            }

        });
        // picDetail and selectedPos must already be filled by getData here, because the adapter
        // and setCurrentItem read them.
        adapter = new VPPhotoDetailAdapter(picDetail, BigPhotoActivity.this);
        adapter.setOnCustomerLongListener(new VPPhotoDetailAdapter.OnCustomerLongListener() {

            @Override
            public void onCustomerLongListener(View v, int position) {
                // The panel opens only when the caller allowed it through data.isClick(). A long
                // press while it is shown leaves it and isShow as they are.
                if (data.isClick()) {
                    if (!isShow) {
                        ll_coment.setVisibility(View.VISIBLE);
                        showOperation();
                    }
                    isShow = true;
                }
            }

        });
        adapter.setOnCustomListener(new OnCustomListener() {

            @SuppressWarnings("rawtypes")
            @Override
            public void onCustomerListener(View v, int position) {
                // While the panel is shown a tap does nothing; the panel is closed through
                // tv_click, tv_cancle, tv_save or the featured reply.
                if (!isShow) {
                    finish();
                }
            }

        });
        vp.setAdapter(adapter);
        vp.setCurrentItem(selectedPos);
    }

    @Override
    protected void refreshView() {

    }

    @Override
    public void onSuccess(BaseModel res) {
        // Both success and failure of INF_ADD_FEATURED hide the panel and flip isShow back.
        switch (res.getInfCode()) {
            case InterfaceFinals.INF_ADD_FEATURED:
                showToast("已加入精选集");
                ll_coment.setVisibility(View.GONE);
                isShow = !isShow;
                break;
            default:
                break;
        }
    }

    @Override
    public void onFail(BaseModel res) {
        super.onFail(res);
        switch (res.getInfCode()) {
            case InterfaceFinals.INF_ADD_FEATURED:
                ll_coment.setVisibility(View.GONE);
                isShow = !isShow;
                break;
            default:
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_zan:
            case R.id.ll_comment:
                // In detail mode the screen just closes and returns to the caller instead of
                // opening another detail screen.
                if (data.isDetail()) {
                    finish();
                } else {
                    QuestionObj QObj = new QuestionObj();
                    // The detail screen is keyed by the photo's photonewsid, passed as the
                    // question id.
                    QObj.setQuestionid(picDetail.get(selectedPos).getPhotonewsid());
                    QObj.setIsapp("1");
                    startActivity(AlbumsDetialActivity.class, QObj);
                }
                break;
            case R.id.tv_click:
                // Hides the panel without any other action.
                ll_coment.setVisibility(View.GONE);
                isShow = false;
                break;
            case R.id.tv_add:
                // The panel stays open until the request answers, when onSuccess or onFail hides
                // it.
                addFeatured(picDetail.get(selectedPos).getPhotoid());
                break;
            case R.id.tv_save:
                // The image loads asynchronously, so the panel closes before the save finishes or
                // fails.
                saveBitmap(selectedPos);
                ll_coment.setVisibility(View.GONE);
                isShow = false;
                break;
            case R.id.tv_cancle:
                ll_coment.setVisibility(View.GONE);
                isShow = false;
                break;
        }
    }

    /**
     * 保存图片
     */
    private void saveBitmap(int position) {
        // The full-size image URL is InterfaceFinals.SERVER, then "/zhangy", then the photo's
        // bpicurl; the listener methods below run once the load ends.
        ImageLoader.getInstance().loadImage(InterfaceFinals.SERVER + "/zhangy" + picDetail.get(position).getBpicurl(),
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {

                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                        showToast("存储图片失败");
                    }

                    @Override
                    public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
                        // The current time in milliseconds names the file, so each save writes a
                        // new file under DIR_IMG.
                        String path = OtherFinals.DIR_IMG + System.currentTimeMillis() + ".jpg";
                        BitmapUtil.saveBitmap2file(bitmap, path);
                        showToast("图片保存成功,路径:" + path);
                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {

                    }
                });
    }

    /**
     * 显示赞和评论数
     */
    private void showOperation() {
        // Counts come from the album that holds the photo now shown: selectedPos less the photo
        // counts of the albums before it. An empty value is shown as 0.
        int album = 0;
        // With albums of 3, 5 and 2 photos and selectedPos 5: 5 >= 3 so n becomes 2 and album 1; 2
        // < 5 stops, so the counts of the second album are shown.
        for (int n = selectedPos; n >= data.getAlbumslist().get(album).getPhotoList().size(); album++) {
            n -= data.getAlbumslist().get(album).getPhotoList().size();
        }
        String praiseCount = data.getAlbumslist().get(album).getPraisecount();
        if (TextUtils.isEmpty(praiseCount)) {
            tv_zan_num.setText("0");
        } else {
            tv_zan_num.setText(praiseCount);
        }
        String commentCount = data.getAlbumslist().get(album).getCommentcount();
        if (TextUtils.isEmpty(commentCount)) {
            tv_comment_num.setText("0");
        } else {
            tv_comment_num.setText(commentCount);
        }
    }
}
