/*
 * Comment input panel with a text field, the soft keyboard and an emoji pager; the host creates it
 * through newInstance and receives sent text through OnSendClickListener. parentPos and position
 * name the comment being answered: a position below zero means the top-level comment at parentPos,
 * otherwise the sub comment at position under it. Unsent drafts are kept per target in msgMap.
 * setInputText and hiding the fragment save the current draft, and setInputText then restores the
 * draft of the new target. isShowBoard records whether the keyboard is up; showKeyboard,
 * hideKeyboard and hideKeyBoardEmoji switch between keyboard, emoji panel and neither.
 */
package www.zsye.com.ui.albums;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import www.zsye.com.BaseInteractFragment;
import www.zsye.com.R;
import www.zsye.com.adapter.OnAlbumListener;
import www.zsye.com.adapter.PhizViewPagerAdapter;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.util.EmojiUtil;
import www.zsye.com.widget.ExpressionUtil;

public class CommentFragment extends BaseInteractFragment implements
        View.OnClickListener {
    private EditText et_input;
    private TextView tv_first_page, tv_second_page, tv_send;
    private ImageView iv_smile;
    private ViewPager vp_phiz;
    private LinearLayout ll_phiz;
    private PhizViewPagerAdapter phizAdapter;
    private ArrayList<String> phizList;
    private InputMethodManager imm;
    private boolean isShowBoard = false;
    /**
     * Draft store: key parentPos as text maps to a top-level draft; key parentPos + "Sub" maps to
     * a HashMap from sub position text to draft.
     */
    private HashMap<String, Object> msgMap;
    private int parentPos, position;// 为列表中哪一项的评论，如果为子评论的话，position是子items中的哪一项,parentPos是父评论中位置

    /**
     * Public so the system can re-create the fragment; create it through newInstance so the hint
     * and positions are always present in the arguments read by refreshView.
     */
    public CommentFragment() {
        super(R.layout.frag_comment);
    }

    public static CommentFragment newInstance(String hint, int parentPos,
                                              int position) {
        CommentFragment f = new CommentFragment();
        Bundle args = new Bundle();
        args.putString("hint", hint);
        args.putInt("parentPos", parentPos);
        args.putInt("position", position);
        f.setArguments(args);
        return f;
    }

    @Override
    protected void getData() {

    }

    @Override
    protected void findView(View v) {
        imm = (InputMethodManager) mActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        ll_phiz = (LinearLayout) v.findViewById(R.id.ll_phiz);
        tv_send = (TextView) v.findViewById(R.id.tv_send);
        tv_send.setOnClickListener(this);
        iv_smile = (ImageView) v.findViewById(R.id.iv_smile);
        iv_smile.setOnClickListener(this);
        et_input = (EditText) v.findViewById(R.id.et_input);
        // Touching the field brings the keyboard back when the emoji panel or nothing is showing.
        // Returning false lets the EditText still handle the touch itself.
        et_input.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isShowBoard) {
                    showKeyboard();
                }
                return false;
            }
        });
        tv_first_page = (TextView) v.findViewById(R.id.tv_first_page);
        tv_second_page = (TextView) v.findViewById(R.id.tv_second_page);
        vp_phiz = (ViewPager) v.findViewById(R.id.vp_phiz);
        phizList = new ArrayList<String>();
        // The emoji names in OtherFinals.winkName become the adapter's data, in array order.
        for (int i = 0; i < OtherFinals.winkName.length; i++) {
            phizList.add(OtherFinals.winkName[i]);
        }
        phizAdapter = new PhizViewPagerAdapter(mActivity, phizList);
        vp_phiz.setAdapter(phizAdapter);
        vp_phiz.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageSelected(int page) {
                tv_first_page.setSelected(false);
                tv_second_page.setSelected(false);
                // Page 0 lights the first indicator; any other page lights the second.
                if (page == 0) {
                    tv_first_page.setSelected(true);
                } else {
                    tv_second_page.setSelected(true);
                }
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            public void onPageScrollStateChanged(int arg0) {

            }

        });
        phizAdapter.setOnItemClickListener(new OnAlbumListener() {

            public void onAlbumerListener(View v, int page, int position) {
                // Each emoji page counts as 24 slots, so page 1, slot 3 gives emoji id 27.
                int id = page * 24 + position;
                et_input.append(EmojiUtil.getGifBiaoqing(
                        mActivity, id, et_input));
            }

        });
    }

    @Override
    protected void refreshView() {
        // msgMap is created only here, so setInputText and saveContent rely on refreshView having
        // run first.
        msgMap = new HashMap<String, Object>();
        et_input.setHint(getArguments().getString("hint"));
        showKeyboard();
        parentPos = getArguments().getInt("parentPos");
        position = getArguments().getInt("position");
        tv_first_page.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_smile:
                if (!isShowBoard) {
                    showKeyboard();
                } else {
                    hideKeyboard();
                }
                break;
            case R.id.tv_send:
                // Empty text sends nothing and keeps the draft store as it is.
                if (TextUtils.isEmpty(et_input.getText().toString())) {
                    showToast("请输入评论内容");
                    break;
                }
                if (listener != null) {
                    // parentPos fills the interface's position parameter and position fills
                    // subPos.
                    listener.onSendClickListener(
                            et_input.getText().toString(), parentPos, position);
                }
                // Clearing msgMap after a send drops the drafts of every target, not only the one
                // just sent.
                msgMap.clear();
                et_input.setText("");
                break;
        }
    }

    public void setInputText(String hint, int parentPos, int position) {
        // Runs before parentPos and position are reassigned below, so the text is stored under the
        // previous target.
        saveContent();
        et_input.setHint(hint);
        try {
            // Bracketed tokens made of Latin letters, digits or CJK characters are turned into
            // expression images. If that throws, the field is left empty.
            SpannableString sp = ExpressionUtil.getExpressionString(
                    mActivity, getContent(parentPos, position),
                    "\\[[a-zA-Z0-9\\u4e00-\\u9fa5]+\\]", et_input);
            et_input.setText(sp);
        } catch (Exception e) {
            et_input.setText("");
            e.printStackTrace();
        }
        // Puts the cursor after the restored draft.
        et_input.setSelection(et_input.getText().toString().length());
        this.parentPos = parentPos;
        this.position = position;
        showKeyboard();
    }

    private void showKeyboard() {
        et_input.requestFocus();
        imm.showSoftInput(et_input, InputMethodManager.SHOW_FORCED);
        isShowBoard = true;
        // Keyboard and emoji panel are never shown together; opening the keyboard hides the panel.
        ll_phiz.setVisibility(View.GONE);
        iv_smile.setSelected(false);
    }

    private void hideKeyboard() {
        imm.showSoftInput(et_input, 0);
        imm.hideSoftInputFromWindow(et_input.getWindowToken(), 0);
        isShowBoard = false;
        // Swaps the keyboard for the emoji panel; hideKeyBoardEmoji below hides both.
        ll_phiz.setVisibility(View.VISIBLE);
        iv_smile.setSelected(true);
    }

    public void hideKeyBoardEmoji() {
        imm.showSoftInput(et_input, 0);
        imm.hideSoftInputFromWindow(et_input.getWindowToken(), 0);
        isShowBoard = false;
        ll_phiz.setVisibility(View.GONE);
        iv_smile.setSelected(false);
    }

    private String getContent(int parentPos, int position) {
        String content = "";
        // Top-level targets, where position < 0, read the flat key; sub targets read the nested
        // map, and a missing entry gives an empty draft.
        if (position < 0 && msgMap.containsKey(parentPos + "")) {
            content = String.valueOf(msgMap.get(parentPos + ""));
        } else if (position >= 0 && msgMap.containsKey(parentPos + "Sub")) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> sub = (HashMap<String, String>) msgMap
                    .get(parentPos + "Sub");
            if (sub != null && sub.containsKey(position + "")) {
                content = sub.get(position + "");
            }
        }
        return content;
    }

    private void saveContent() {
        String content = et_input.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            // Empty text stores nothing, so a draft saved earlier for the same target is kept.
            if (position < 0) {
                msgMap.put(parentPos + "", content);
            } else {
                @SuppressWarnings("unchecked")
                HashMap<String, String> sub = (HashMap<String, String>) msgMap
                        .get(parentPos + "Sub");
                // The nested map for a parent is created on its first sub-comment draft.
                if (sub == null) {
                    sub = new HashMap<String, String>();
                }
                sub.put(position + "", content);
                msgMap.put(parentPos + "Sub", sub);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On hide the draft is saved and both keyboard and emoji panel are closed, so nothing
        // stays on screen over the host.
        if (hidden) {
            saveContent();
            hideKeyBoardEmoji();
        }
    }

    @Override
    public void onSuccess(BaseModel res) {

    }

    public interface OnSendClickListener {
        void onSendClickListener(String content, int position, int subPos);
    }

    private OnSendClickListener listener;

    public void setOnSendClickListener(OnSendClickListener listener) {
        this.listener = listener;
    }

}
