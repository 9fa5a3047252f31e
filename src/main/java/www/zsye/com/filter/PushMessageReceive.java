/*
 * Reacts only to the push library's notification-opened broadcast. It reports the open, parses the
 * extras JSON into a PushMsgObj with Gson, and opens a screen chosen by the type string "1" to
 * "6". A "1"/"2" flag for foreground or background, taken from isApplicationBroughtToBackground,
 * travels with each payload. The chosen activity receives its payload as a Serializable extra
 * through startActivity, which adds the flags needed to launch from a receiver.
 */
package www.zsye.com.filter;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

import www.zsye.com.obj.BabyListObj;
import www.zsye.com.obj.ChatObj;
import www.zsye.com.obj.PushMsgObj;
import www.zsye.com.obj.QuestionObj;
import www.zsye.com.ui.ExpertsAdviseActivity;
import www.zsye.com.ui.albums.AlbumsDetialActivity;
import www.zsye.com.ui.personal.HisInformationActivity;
import www.zsye.com.ui.qa.QuestionDetailActivity;
import www.zsye.com.ui.setting.FeedbackActivity;

/**
 * Description:处理极光推送通知的点击
 */
public class PushMessageReceive extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // 上报通知被打开
            JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));
            Gson mGson = new Gson();
            //获取附加数据的json串
            String extraJson = bundle.getString(JPushInterface.EXTRA_EXTRA);
            //json串转化为javaBean对象
            PushMsgObj jpush = mGson.fromJson(extraJson, PushMsgObj.class);
            //获取推送消息的类型
            String SType = jpush == null ? null : jpush.getType();
            //1在前台 2在后台
            String isApp = "1";
            //判断当前应用是否处于后台
            if (isApplicationBroughtToBackground(context)) {
                isApp = "2";
            }
            // Type "1" passes the flag string itself as the payload; the other types wrap the flag
            // in an object.
            if ("1".equals(SType)) {
                //专家建议
                startActivity(context, ExpertsAdviseActivity.class, isApp);
            } else if ("2".equals(SType)) {
                //提问回复
                QuestionObj QObj = new QuestionObj();
                QObj.setQuestionid(jpush.getQuestionid());
                QObj.setUserid(jpush.getUserid());
                QObj.setBabyid(jpush.getBabyid());
                QObj.setIsapp(isApp);
                startActivity(context, QuestionDetailActivity.class, QObj);
            } else if ("3".equals(SType)) {
                //照片点赞
                QuestionObj QObj = new QuestionObj();
                // Type "3" reuses QuestionObj, carrying the photonewsid in its questionid field.
                QObj.setQuestionid(jpush.getPhotonewsid());
                QObj.setIsapp(isApp);
                startActivity(context, AlbumsDetialActivity.class, QObj);
            } else if ("4".equals(SType)) {
                //我的宝宝关注
                BabyListObj babyObj = new BabyListObj();
                babyObj.setUserid(jpush.getUserid());
                babyObj.setBabyid(jpush.getBabyid());
                babyObj.setIsapp(isApp);
                startActivity(context, HisInformationActivity.class, babyObj);
            } else if ("5".equals(SType)) {
                //提意见回复
                ChatObj cObj = new ChatObj();
                // Types "5" and "6" open the same screen and are told apart by the ChatObj type
                // "1" or "2"; only "6" adds user, baby and baby name.
                cObj.setType("1");
                cObj.setIsapp(isApp);
                startActivity(context, FeedbackActivity.class, cObj);
            } else if ("6".equals(SType)) {
                //客服消息推送
                ChatObj cObj = new ChatObj();
                cObj.setType("2");
                cObj.setUseraid(jpush.getUserid());
                cObj.setBabyaid(jpush.getBabyid());
                cObj.setBabyname(jpush.getBabyname());
                cObj.setIsapp(isApp);
                startActivity(context, FeedbackActivity.class, cObj);
            }
        }
    }

    /**
     * 页面跳转
     *
     * @param packageContext 上下文
     * @param cls            当前跳入的ACT
     * @param obj            当前需要携带的数据
     */
    protected void startActivity(Context packageContext, Class<?> cls, Object obj) {

        // The payload goes under the extra key "data", and the cast throws ClassCastException for
        // an object that is not Serializable. NEW_TASK is required because a receiver context is
        // not an activity. CLEAR_TOP finishes any activities above an existing instance of the
        // target.
        Intent pushIntent = new Intent(packageContext, cls);
        if (obj != null)
            pushIntent.putExtra("data", (Serializable) obj);
        //相关设置  从ACT以外开启Activity时候
        pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        packageContext.startActivity(pushIntent);
    }

    /**
     * 判断当前应用是否处于后台
     */
    public static boolean isApplicationBroughtToBackground(
            final Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        // An empty task list returns false, so the app counts as foreground; otherwise it counts
        // as background only when the top activity belongs to another package.
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
