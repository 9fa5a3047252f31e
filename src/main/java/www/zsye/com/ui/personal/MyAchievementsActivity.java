/*
 * Loads the user's achievement figures and shows the login, reading and question counts. It turns
 * 24 hourly values into a busiest-hour message and a filled line chart. getData starts the
 * request, and findView allocates the 24-slot rateList. onSuccess fills the text views and hands
 * the reply to AddRate, which fills rateList, sums the absolute values into total and picks the
 * largest slot. Draw.show then renders the chart into a bitmap sized to iv_chart and sets it as
 * that view's image.
 */
package www.zsye.com.ui.personal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Type;
import java.util.HashMap;

import www.zsye.com.BaseInteractActivity;
import www.zsye.com.R;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.net.BaseAsyncTask;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.obj.MyAchivementObj;
import www.zsye.com.util.StrParseUtil;

/**
 * 我的成就
 */
public class MyAchievementsActivity extends BaseInteractActivity {

    private TextView tv_login_days, tv_read_nums, tv_qa_nums, tv_time_quantum;
    private ImageView iv_chart;

    /**
     * Pixel positions of the 24 chart points, rebuilt on each Draw.show.
     */
    private float[] X_coordinate, Y_coordinate;
    private float[] rateList;
    /**
     * Sum of absolute hourly values. It is the denominator for each point's height, so the chart
     * is drawn only after AddRate has filled it.
     */
    private float total = 0;

    public MyAchievementsActivity() {
        super(R.layout.act_my_achievement);
    }

    protected void getData() {
        getMyAchievement();
    }

    /**
     * 获取我的成就
     */
    public void getMyAchievement() {
        Type t = MyAchivementObj.class;
        BaseAsyncTask<MyAchivementObj> task = new BaseAsyncTask<MyAchivementObj>(this, t,
                InterfaceFinals.INF_GET_MYACHIVEMENT, false);
        HashMap<String, String> value = new HashMap<String, String>();
        value.put("page", "1");
        value.put("pagesize", OtherFinals.PAGE_SIZE);
        value.put("beanName", "appuserinfohttpservice");
        value.put("methodName", "getMyAchievement");
        value.put("babyid", getBabyOneData().getBabyid());
        value.put("userid", getUserData().getUserid());
        task.execute(value);
    }

    protected void findView() {
        tv_login_days = (TextView) findViewById(R.id.tv_login_days);
        tv_read_nums = (TextView) findViewById(R.id.tv_read_nums);
        tv_qa_nums = (TextView) findViewById(R.id.tv_qa_nums);
        tv_time_quantum = (TextView) findViewById(R.id.tv_time_quantum);
        iv_chart = (ImageView) findViewById(R.id.iv_chart);
        rateList = new float[24];
    }

    @Override
    protected void refreshView() {
        tv_left.setText("返回");
        tv_title.setText("我的成就");
    }

    public void onSuccess(BaseModel res) {
        switch (res.getInfCode()) {
            case InterfaceFinals.INF_GET_MYACHIVEMENT:
                MyAchivementObj obj = (MyAchivementObj) res.getResult();
                tv_login_days.setText(obj.getLogincount());
                tv_read_nums.setText(obj.getReadcount());
                tv_qa_nums.setText(obj.getQuestioncount());
                AddRate(obj);
                break;
            default:
                break;
        }
    }

    /**
     * 解决空数据问题
     */
    private int NoEmptyData(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        return StrParseUtil.parseInt(str);
    }

    /**
     * 数据生成
     */
    @SuppressWarnings("deprecation")
    private void AddRate(MyAchivementObj obj) {
        rateList[0] = NoEmptyData(obj.getT1());
        rateList[1] = NoEmptyData(obj.getT2());
        rateList[2] = NoEmptyData(obj.getT3());
        rateList[3] = NoEmptyData(obj.getT4());
        rateList[4] = NoEmptyData(obj.getT5());
        rateList[5] = NoEmptyData(obj.getT6());
        rateList[6] = NoEmptyData(obj.getT7());
        rateList[7] = NoEmptyData(obj.getT8());
        rateList[8] = NoEmptyData(obj.getT9());
        rateList[9] = NoEmptyData(obj.getT10());
        rateList[10] = NoEmptyData(obj.getT11());
        rateList[11] = NoEmptyData(obj.getT12());
        rateList[12] = NoEmptyData(obj.getT13());
        rateList[13] = NoEmptyData(obj.getT14());
        rateList[14] = NoEmptyData(obj.getT15());
        rateList[15] = NoEmptyData(obj.getT16());
        rateList[16] = NoEmptyData(obj.getT17());
        rateList[17] = NoEmptyData(obj.getT18());
        rateList[18] = NoEmptyData(obj.getT19());
        rateList[19] = NoEmptyData(obj.getT20());
        rateList[20] = NoEmptyData(obj.getT21());
        rateList[21] = NoEmptyData(obj.getT22());
        rateList[22] = NoEmptyData(obj.getT23());
        rateList[23] = NoEmptyData(obj.getT24());

        float max = 0;// 最大的数
        int maxIndex = 0;// 最大的数位置

        for (int i = 0; i < rateList.length; i++) {

            float b = rateList[i];
            if (b >= 0) {// 正数时直接加上他
                total += b;
            } else {// 负数时变成相反数再加上
                total += -b;
            }
            // The comparison is strict and max starts at 0, so ties keep the earliest index. If
            // nothing is positive, maxIndex stays 0.
            if (rateList[i] > max) {
                max = rateList[i];
                maxIndex = i;
            }
        }

        // Zero total means every slot was 0. The chart is still drawn after this message.
        if (total <= 0) {
            tv_time_quantum.setText("暂时没有统计数据");
        } else if (maxIndex == 0) {
            tv_time_quantum.setText("您更喜欢在23-0点学习");
        } else {
            // For example, maxIndex = 9 shows "8-9点". Index 0 is handled above as 23-0.
            tv_time_quantum.setText("您更喜欢在" + (maxIndex - 1) + "-" + maxIndex + "点学习");
        }

        Draw draw = new Draw(this);
        draw.show();
    }

    class Draw extends View {
        Bitmap bitmap;
        Canvas canvas;

        public Draw(Context context) {
            super(context);
        }

        /**
         * iv_chart must already be laid out, because Bitmap.createBitmap throws when the width or
         * height is 0.
         */
        @SuppressWarnings("deprecation")
        public void show() {
            Paint paint = new Paint(Paint.DITHER_FLAG);
            bitmap = Bitmap.createBitmap(iv_chart.getWidth(),
                    iv_chart.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(getResources().getDimension(R.dimen.dim1));
            paint.setColor(getResources().getColor(R.color.tffbf90));
            paint.setAntiAlias(true);// 抗锯齿

            X_coordinate = new float[24];
            Y_coordinate = new float[24];
            float[] a = new float[24]; // 直线公式的参数
            float[] b = new float[24]; // 直线公式的参数

            for (int i = 0; i < 24; i++) {// 起始位置为控件的左上角位置
                if (i != 23) {
                    // Integer division spaces the points. For example, a width of 1000 gives a
                    // step of 1000/23 = 43, so the points sit at 0, 43, …, 946 and the last one is
                    // pinned to 1000.
                    X_coordinate[i] = iv_chart.getWidth() / (23) * i;
                } else {
                    X_coordinate[i] = iv_chart.getWidth();
                }
                // Height scales with each slot's share of total, with y measured down from the
                // top. For example, a height of 200, a value of 5 and a total of 20 give 200 × (1
                // − 0.25) = 150; a value of 0 sits on the bottom edge.
                Y_coordinate[i] = iv_chart.getHeight() * (1 - (Math.abs(rateList[i]) / total));
            }

            for (int k = 0; k < rateList.length - 1; k++) {

                canvas.drawLine(X_coordinate[k], Y_coordinate[k], X_coordinate[k + 1], Y_coordinate[k + 1], paint);

                // a and b are the slope and intercept of the segment from point k to point k+1, so
                // y = a·x + b gives y_k at x_k and y_(k+1) at x_(k+1).
                a[k] = (Y_coordinate[k + 1] - Y_coordinate[k]) / (X_coordinate[k + 1] - X_coordinate[k]);
                b[k] = (Y_coordinate[k] * X_coordinate[k + 1] - Y_coordinate[k + 1] * X_coordinate[k]) / (X_coordinate[k + 1] - X_coordinate[k]);
            }
            // Fills the area under the line pixel by pixel. A pixel in column range [x_k, x_(k+1))
            // is painted when its y is greater than the line's y, that is, lower on screen. Every
            // pixel of the view is tested once per segment.
            for (int k = 0; k < 23; k++) {
                for (int i = 0; i < iv_chart.getWidth(); i++) {
                    for (int j = 0; j < iv_chart.getHeight(); j++) {
                        if (i >= X_coordinate[k] && i < X_coordinate[k + 1] && j > (a[k] * i + b[k])) {
                            canvas.drawPoint(i, j, paint);
                        }
                    }
                }
            }
            iv_chart.setImageBitmap(bitmap);
            invalidate();
        }

        @SuppressLint("DrawAllocation")
        protected void onDraw(Canvas canvas) {
            // Draws the bitmap shifted down by the first point's height.
            canvas.drawBitmap(bitmap, 0, Y_coordinate[0], null);
        }
    }
}
