/*
 * Turns each FoundListObj into one row of a list, using a single row layout that holds six
 * sections: flash sale, songs, stories, doctor, photo album and questions. An item's newmoduletype
 * string, together with newisshow being "1", picks the section to show, and every other section is
 * set GONE. A string can equal only one of the six literals, so a row shows at most one section; a
 * row with an unknown type or a newisshow other than "1" shows none. The ViewHolder caches the
 * child views of each inflated row, so recycled rows are rebound without new lookups. Every
 * clickable part reports to the same callback with the clicked view and the row position, and
 * pictures are loaded by URL with ImageLoader.
 */
package www.zsye.com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import www.zsye.com.R;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.obj.AlbumsyearObj;
import www.zsye.com.obj.DoctorObj;
import www.zsye.com.obj.FoundBuyInfoObj;
import www.zsye.com.obj.FoundListObj;
import www.zsye.com.obj.QuestionListObj;
import www.zsye.com.obj.SongsListObj;

/**
 * Adapter over the list held by BaseListAdapter; getView reads items back through the inherited
 * mList, inflates with mInflater, loads most pictures with the inherited options and sends clicks
 * to the inherited listener.
 */
public class FoundAdapter extends BaseListAdapter<FoundListObj> {

    /**
     * Display options used only for the three album pictures; the other pictures use the inherited
     * options. RGB_565 stores two bytes per pixel instead of four for ARGB_8888, which halves
     * bitmap memory. resetViewBeforeLoading clears a recycled ImageView first, so an earlier row's
     * picture is not seen while the new one loads. The same default_found drawable stands in for
     * an empty URI, a failed load and a load still running.
     */
    private DisplayImageOptions albumsOp = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheOnDisk(true).cacheInMemory(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(R.drawable.default_found).showImageOnFail(R.drawable.default_found).showImageOnLoading(R.drawable.default_found).build();

    /**
     * The list goes to the base class, which keeps it as mList, so getView renders whatever that
     * list holds when the list view asks for a row.
     */
    public FoundAdapter(Context context, ArrayList<FoundListObj> list) {
        super(context, list, -1);
    }

    /**
     * Inflating with a null parent drops the layout params set on the row's root in XML, which is
     * what lint's InflateParams check warns about. getView first fixes the "one" and "two" images
     * from the row's place in the list, then runs six checks on the item's type, one per section.
     * Each check either fills its section and sets fresh click listeners, or hides the section.
     * Every view that any item can change is set again on each call, because a recycled row keeps
     * what the last item left.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        ViewHolder holder;
        // A null v means the list view has no old row to reuse: inflate one, look up every child
        // once and store the holder in the tag. Any view not looked up here is null on all later
        // calls, because the recycled path only reads the tag.
        if (v == null) {
            holder = new ViewHolder();
            v = mInflater.inflate(R.layout.lv_item_found, null);
            holder.tv_old_price = (TextView) v.findViewById(R.id.tv_old_price);
            holder.ll_flash_sales = (LinearLayout) v.findViewById(R.id.ll_flash_sales);
            holder.ll_shangou = (LinearLayout) v.findViewById(R.id.ll_shangou);
            holder.ll_price = (LinearLayout) v.findViewById(R.id.ll_price);
            holder.ll_songs = (LinearLayout) v.findViewById(R.id.ll_songs);
            holder.ll_story = (LinearLayout) v.findViewById(R.id.ll_story);
            holder.ll_private_doctors = (LinearLayout) v.findViewById(R.id.ll_private_doctors);
            holder.ll_doctor = (LinearLayout) v.findViewById(R.id.ll_doctor);
            holder.ll_album = (LinearLayout) v.findViewById(R.id.ll_album);
            holder.ll_questions_answers = (LinearLayout) v.findViewById(R.id.ll_questions_answers);
            holder.ll_songs_o = (LinearLayout) v.findViewById(R.id.ll_songs_o);
            holder.ll_songs_t = (LinearLayout) v.findViewById(R.id.ll_songs_t);
            holder.ll_songs_h = (LinearLayout) v.findViewById(R.id.ll_songs_h);
            holder.ll_story_o = (LinearLayout) v.findViewById(R.id.ll_story_o);
            holder.ll_story_t = (LinearLayout) v.findViewById(R.id.ll_story_t);
            holder.ll_story_h = (LinearLayout) v.findViewById(R.id.ll_story_h);
            holder.iv_sales_one = (ImageView) v.findViewById(R.id.iv_sales_one);
            holder.iv_sales_two = (ImageView) v.findViewById(R.id.iv_sales_two);
            holder.iv_songs_one = (ImageView) v.findViewById(R.id.iv_songs_one);
            holder.iv_songs_two = (ImageView) v.findViewById(R.id.iv_songs_two);
            holder.iv_album_one = (ImageView) v.findViewById(R.id.iv_album_one);
            holder.iv_album_two = (ImageView) v.findViewById(R.id.iv_album_two);
            holder.iv_story_one = (ImageView) v.findViewById(R.id.iv_story_one);
            holder.iv_story_two = (ImageView) v.findViewById(R.id.iv_story_two);
            holder.iv_doctors_one = (ImageView) v.findViewById(R.id.iv_doctors_one);
            holder.iv_doctors_two = (ImageView) v.findViewById(R.id.iv_doctors_two);
            holder.iv_songs_o = (ImageView) v.findViewById(R.id.iv_songs_o);
            holder.iv_songs_t = (ImageView) v.findViewById(R.id.iv_songs_t);
            holder.iv_songs_h = (ImageView) v.findViewById(R.id.iv_songs_h);
            holder.iv_story_o = (ImageView) v.findViewById(R.id.iv_story_o);
            holder.iv_story_t = (ImageView) v.findViewById(R.id.iv_story_t);
            holder.iv_story_h = (ImageView) v.findViewById(R.id.iv_story_h);
            holder.tv_doctor_buy = (TextView) v.findViewById(R.id.tv_doctor_buy);
            holder.tv_question_o = (TextView) v.findViewById(R.id.tv_question_o);
            holder.tv_question_t = (TextView) v.findViewById(R.id.tv_question_t);
            holder.tv_question_h = (TextView) v.findViewById(R.id.tv_question_h);
            holder.iv_doctor_head = (ImageView) v.findViewById(R.id.iv_doctor_head);
            holder.iv_sales = (ImageView) v.findViewById(R.id.iv_sales);
            holder.iv_song_detail = (ImageView) v.findViewById(R.id.iv_song_detail);
            holder.iv_album_detail = (ImageView) v.findViewById(R.id.iv_album_detail);
            holder.iv_album_o = (ImageView) v.findViewById(R.id.iv_album_o);
            holder.iv_album_t = (ImageView) v.findViewById(R.id.iv_album_t);
            holder.iv_album_h = (ImageView) v.findViewById(R.id.iv_album_h);
            holder.iv_question_detail = (ImageView) v.findViewById(R.id.iv_question_detail);
            holder.iv_story_detail = (ImageView) v.findViewById(R.id.iv_story_detail);
            holder.iv_doctor_detail = (ImageView) v.findViewById(R.id.iv_doctor_detail);
            holder.iv_sales_detail = (ImageView) v.findViewById(R.id.iv_sales_detail);
            holder.tv_name_o = (TextView) v.findViewById(R.id.tv_name_o);
            holder.tv_name_t = (TextView) v.findViewById(R.id.tv_name_t);
            holder.tv_name_h = (TextView) v.findViewById(R.id.tv_name_h);
            holder.tv_story_o = (TextView) v.findViewById(R.id.tv_story_o);
            holder.tv_story_t = (TextView) v.findViewById(R.id.tv_story_t);
            holder.tv_story_h = (TextView) v.findViewById(R.id.tv_story_h);
            holder.tv_introduction = (TextView) v.findViewById(R.id.tv_introduction);
            holder.tv_new_price = (TextView) v.findViewById(R.id.tv_new_price);
            holder.tv_unit = (TextView) v.findViewById(R.id.tv_unit);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // The first row hides the "one" image of every section, and the else branch shows them
        // again for a recycled row that was first before. INVISIBLE keeps the space, so the row
        // height does not change.
        if (position == 0) {
            holder.iv_sales_one.setVisibility(View.INVISIBLE);
            holder.iv_songs_one.setVisibility(View.INVISIBLE);
            holder.iv_story_one.setVisibility(View.INVISIBLE);
            holder.iv_doctors_one.setVisibility(View.INVISIBLE);
            holder.iv_album_one.setVisibility(View.INVISIBLE);
        } else {
            holder.iv_sales_one.setVisibility(View.VISIBLE);
            holder.iv_songs_one.setVisibility(View.VISIBLE);
            holder.iv_story_one.setVisibility(View.VISIBLE);
            holder.iv_doctors_one.setVisibility(View.VISIBLE);
            holder.iv_album_one.setVisibility(View.VISIBLE);
        }
        // With a list of 3, position 2 is last and hides the "two" images. With a list of 1,
        // position 0 is both first and last, so both the "one" and the "two" images are hidden.
        if (position == mList.size() - 1) {
            holder.iv_sales_two.setVisibility(View.INVISIBLE);
            holder.iv_songs_two.setVisibility(View.INVISIBLE);
            holder.iv_story_two.setVisibility(View.INVISIBLE);
            holder.iv_doctors_two.setVisibility(View.INVISIBLE);
            holder.iv_album_two.setVisibility(View.INVISIBLE);
        } else {
            holder.iv_sales_two.setVisibility(View.VISIBLE);
            holder.iv_songs_two.setVisibility(View.VISIBLE);
            holder.iv_story_two.setVisibility(View.VISIBLE);
            holder.iv_doctors_two.setVisibility(View.VISIBLE);
            holder.iv_album_two.setVisibility(View.VISIBLE);
        }
        // One item per row, taken by the same position that the click listeners below capture.
        FoundListObj findObj = mList.get(position);
        // equals is called on the literal, so a null newmoduletype or newisshow yields false and
        // hides the section instead of throwing. newisshow must be exactly "1"; values such as
        // "0", null or " 1" hide the section.
        if ("buyInfo".equals(findObj.getNewmoduletype()) && "1".equals(findObj.getNewisshow())) {
            holder.ll_flash_sales.setVisibility(View.VISIBLE);
            FoundBuyInfoObj buyInfo = findObj.getBuyInfo();
            // A null buyInfo leaves the section VISIBLE with none of its views rebound or given
            // listeners, so it shows whatever the recycled row last held.
            if (buyInfo != null) {
                // An empty or null acskey gives a name-only entry. The picture is removed and the
                // price block is made INVISIBLE, so it still takes its space; an item with acskey
                // shows both again, as a recycled row may come from a name-only entry.
                if (TextUtils.isEmpty(buyInfo.getAcskey())) {
                    holder.tv_introduction.setText(buyInfo.getName());
                    holder.iv_sales.setVisibility(View.GONE);
                    holder.ll_price.setVisibility(View.INVISIBLE);
                } else {
                    holder.iv_sales.setVisibility(View.VISIBLE);
                    holder.ll_price.setVisibility(View.VISIBLE);
                    // The URL is SERVER, then "/files", then the path from the item, joined with
                    // no separator added, so the path supplies its own leading part.
                    ImageLoader.getInstance().displayImage(InterfaceFinals.SERVER + "/files" + buyInfo.getSpicurl(), holder.iv_sales, options);
                    holder.tv_introduction.setText(buyInfo.getName());
                    // The old price is the item value with the currency sign appended, so "99"
                    // shows as "99元".
                    holder.tv_old_price.setText(buyInfo.getOldprice() + "元");
                    // setFlags replaces the paint's whole flag set with the strike-through flag
                    // alone. The TextView keeps that paint, so the strike stays on this view for
                    // every later row that reuses it.
                    holder.tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.tv_new_price.setText(buyInfo.getNowprice());
                    // The new price is shown bare, and the unit label carries the currency, so a
                    // unit of "kg" shows as "元/kg".
                    holder.tv_unit.setText("元/" + buyInfo.getUnit());
                }
                // Listeners are created again on every bind so that they capture this call's final
                // position; a recycled view keeps the last one set, and an old listener would
                // report the row it was first bound to. listener is checked when the click
                // happens, not here, so a listener set after binding still gets the event. The
                // view passed lets the receiver tell the detail image from ll_shangou.
                holder.iv_sales_detail.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onCustomerListener(v, position);
                        }
                    }
                });
                holder.ll_shangou.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onCustomerListener(v, position);
                        }
                    }
                });
            }
        } else {
            // GONE takes no space, so a row of another type does not keep an empty gap for this
            // section.
            holder.ll_flash_sales.setVisibility(View.GONE);
        }

        // The song section shows at most three entries, in the _o, _t and _h slots for indexes 0,
        // 1 and 2; further entries are not shown.
        if ("songList".equals(findObj.getNewmoduletype()) && "1".equals(findObj.getNewisshow())) {
            holder.ll_songs.setVisibility(View.VISIBLE);
            ArrayList<SongsListObj> songs = findObj.getSongList();
            // A slot with no entry is hidden, so a recycled row shows none of the earlier row's.
            holder.ll_songs_o.setVisibility(songs != null && songs.size() > 0 ? View.VISIBLE : View.INVISIBLE);
            holder.ll_songs_t.setVisibility(songs != null && songs.size() > 1 ? View.VISIBLE : View.INVISIBLE);
            holder.ll_songs_h.setVisibility(songs != null && songs.size() > 2 ? View.VISIBLE : View.INVISIBLE);
            // With 2 songs, slots _o and _t get a picture, a title and a listener, and _h is left
            // as the recycled row had it but was made INVISIBLE above. A null or empty list leaves
            // all three slots hidden and no listener is set in this block, including the one on
            // the detail image.
            if (songs != null && !songs.isEmpty()) {
                if (songs.size() > 0) {
                    ImageLoader.getInstance().displayImage(InterfaceFinals.SERVER + "/files" + songs.get(0).getSpicurl(), holder.iv_songs_o, options);
                    holder.tv_name_o.setText(songs.get(0).getTitle());
                    holder.ll_songs_o.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onCustomerListener(v, position);
                            }
                        }
                    });
                }
                if (songs.size() > 1) {
                    ImageLoader.getInstance().displayImage(InterfaceFinals.SERVER + "/files" + songs.get(1).getSpicurl(), holder.iv_songs_t, options);
                    holder.tv_name_t.setText(songs.get(1).getTitle());
                    holder.ll_songs_t.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onCustomerListener(v, position);
                            }

                        }
                    });
                }
                if (songs.size() > 2) {
                    ImageLoader.getInstance().displayImage(InterfaceFinals.SERVER + "/files" + songs.get(2).getSpicurl(), holder.iv_songs_h, options);
                    holder.tv_name_h.setText(songs.get(2).getTitle());
                    holder.ll_songs_h.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onCustomerListener(v, position);
                            }
                        }
                    });
                }
                // The detail image sends the same position as the slots; the receiver tells them
                // apart by the view it gets.
                holder.iv_song_detail.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onCustomerListener(v, position);
                        }
                    }
                });
            }
        } else {
            holder.ll_songs.setVisibility(View.GONE);
        }
        // Stories reuse SongsListObj and follow the song layout: three slots keyed by size, each
        // with a picture, a title and a listener, with tv_story_* for the titles.
        if ("storyList".equals(findObj.getNewmoduletype()) && "1".equals(findObj.getNewisshow())) {
            holder.ll_story.setVisibility(View.VISIBLE);
            ArrayList<SongsListObj> story = findObj.getStoryList();
            holder.ll_story_o.setVisibility(story != null && story.size() > 0 ? View.VISIBLE : View.INVISIBLE);
            holder.ll_story_t.setVisibility(story != null && story.size() > 1 ? View.VISIBLE : View.INVISIBLE);
            holder.ll_story_h.setVisibility(story != null && story.size() > 2 ? View.VISIBLE : View.INVISIBLE);
            if (story != null && !story.isEmpty()) {
                if (story.size() > 0) {
                    ImageLoader.getInstance().displayImage(InterfaceFinals.SERVER + "/files" + story.get(0).getSpicurl(), holder.iv_story_o, options);
                    holder.tv_story_o.setText(story.get(0).getTitle());
                    holder.ll_story_o.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onCustomerListener(v, position);
                            }
                        }
                    });
                }
                if (story.size() > 1) {
                    ImageLoader.getInstance().displayImage(InterfaceFinals.SERVER + "/files" + story.get(1).getSpicurl(), holder.iv_story_t, options);
                    holder.tv_story_t.setText(story.get(1).getTitle());
                    holder.ll_story_t.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onCustomerListener(v, position);
                            }
                        }
                    });
                }
                if (story.size() > 2) {
                    ImageLoader.getInstance().displayImage(InterfaceFinals.SERVER + "/files" + story.get(2).getSpicurl(), holder.iv_story_h, options);
                    holder.tv_story_h.setText(story.get(2).getTitle());
                    holder.ll_story_h.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onCustomerListener(v, position);
                            }
                        }
                    });
                }
                // Set only when the story list has at least one entry, like the song detail
                // listener.
                holder.iv_story_detail.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onCustomerListener(v, position);
                        }
                    }
                });
            }
        } else {
            holder.ll_story.setVisibility(View.GONE);
        }
        // The doctor section shows one record; its picture and buy label are rebound only when
        // getDoctorInfo is not null.
        if ("doctorInfo".equals(findObj.getNewmoduletype()) && "1".equals(findObj.getNewisshow())) {
            holder.ll_private_doctors.setVisibility(View.VISIBLE);
            DoctorObj doctors = findObj.getDoctorInfo();
            if (doctors != null) {
                // Only an isbuy of exactly "1" shows tv_doctor_buy; null or any other value makes
                // it GONE, so it leaves no gap.
                if ("1".equals(doctors.getIsbuy())) {
                    holder.tv_doctor_buy.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_doctor_buy.setVisibility(View.GONE);
                }
                ImageLoader.getInstance().displayImage(InterfaceFinals.SERVER + "/files" + doctors.getSpicurl(), holder.iv_doctor_head, options);
            }
            // Unlike the list sections, both doctor listeners are set even when the record is
            // null, so taps still report the position.
            holder.iv_doctor_detail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCustomerListener(v, position);
                    }
                }
            });
            holder.ll_doctor.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCustomerListener(v, position);
                    }
                }
            });
        } else {
            holder.ll_private_doctors.setVisibility(View.GONE);
        }
        // Album pictures use getBpicurl and albumsOp rather than getSpicurl and options. Here the
        // ImageViews themselves are the slots that are hidden and clicked, since there are no
        // wrapping layouts or titles.
        if ("photoList".equals(findObj.getNewmoduletype()) && "1".equals(findObj.getNewisshow())) {
            holder.ll_album.setVisibility(View.VISIBLE);
            ArrayList<AlbumsyearObj> photo = findObj.getPhotoList();
            holder.iv_album_o.setVisibility(photo != null && photo.size() > 0 ? View.VISIBLE : View.INVISIBLE);
            holder.iv_album_t.setVisibility(photo != null && photo.size() > 1 ? View.VISIBLE : View.INVISIBLE);
            holder.iv_album_h.setVisibility(photo != null && photo.size() > 2 ? View.VISIBLE : View.INVISIBLE);
            if (photo != null && !photo.isEmpty()) {
                if (photo.size() > 0) {
                    ImageLoader.getInstance().displayImage(InterfaceFinals.SERVER + "/files" + photo.get(0).getBpicurl(), holder.iv_album_o, albumsOp);
                    holder.iv_album_o.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onCustomerListener(v, position);
                            }
                        }
                    });
                }
                if (photo.size() > 1) {
                    ImageLoader.getInstance().displayImage(InterfaceFinals.SERVER + "/files" + photo.get(1).getBpicurl(), holder.iv_album_t, albumsOp);
                    holder.iv_album_t.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onCustomerListener(v, position);
                            }
                        }
                    });
                }
                if (photo.size() > 2) {
                    ImageLoader.getInstance().displayImage(InterfaceFinals.SERVER + "/files" + photo.get(2).getBpicurl(), holder.iv_album_h, albumsOp);
                    holder.iv_album_h.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onCustomerListener(v, position);
                            }
                        }
                    });
                }
            }
            // Set whenever the section is shown, even with a null or empty photo list, unlike the
            // song, story and question detail listeners.
            holder.iv_album_detail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCustomerListener(v, position);
                    }
                }
            });
        } else {
            holder.ll_album.setVisibility(View.GONE);
        }
        // Questions have text only: up to three titles in tv_question_o, _t and _h, which are also
        // the click targets.
        if ("questionList".equals(findObj.getNewmoduletype()) && "1".equals(findObj.getNewisshow())) {
            holder.ll_questions_answers.setVisibility(View.VISIBLE);
            ArrayList<QuestionListObj> question = findObj.getQuestionList();
            holder.tv_question_o.setVisibility(question != null && question.size() > 0 ? View.VISIBLE : View.INVISIBLE);
            holder.tv_question_t.setVisibility(question != null && question.size() > 1 ? View.VISIBLE : View.INVISIBLE);
            holder.tv_question_h.setVisibility(question != null && question.size() > 2 ? View.VISIBLE : View.INVISIBLE);
            if (question != null && !question.isEmpty()) {
                if (question.size() > 0) {
                    holder.tv_question_o.setText(question.get(0).getTitle());
                    holder.tv_question_o.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onCustomerListener(v, position);
                            }
                        }
                    });
                }
                if (question.size() > 1) {
                    holder.tv_question_t.setText(question.get(1).getTitle());
                    holder.tv_question_t.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onCustomerListener(v, position);
                            }
                        }
                    });
                }
                if (question.size() > 2) {
                    holder.tv_question_h.setText(question.get(2).getTitle());
                    holder.tv_question_h.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onCustomerListener(v, position);
                            }
                        }
                    });
                }
                // Set only when there is at least one question, so an empty list leaves whatever
                // listener the recycled row had.
                holder.iv_question_detail.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onCustomerListener(v, position);
                        }
                    }
                });
            }

        } else {
            holder.ll_questions_answers.setVisibility(View.GONE);
        }
        // Returns the row just inflated or the recycled one, now rebound to this position.
        return v;
    }


    /**
     * Holds the child views of one inflated row, filled once in getView and reused through the
     * view tag. The _o, _t and _h suffixes match list indexes 0, 1 and 2, while _one and _two are
     * the per-section images that getView toggles for the first and last rows.
     */
    private class ViewHolder {
        TextView tv_old_price;
        LinearLayout ll_flash_sales;
        LinearLayout ll_shangou;
        LinearLayout ll_price;
        LinearLayout ll_songs;
        LinearLayout ll_story;
        LinearLayout ll_doctor;
        LinearLayout ll_album;
        LinearLayout ll_questions_answers;
        LinearLayout ll_songs_o;
        LinearLayout ll_songs_t;
        LinearLayout ll_songs_h;
        LinearLayout ll_story_o;
        LinearLayout ll_story_t;
        LinearLayout ll_story_h;
        LinearLayout ll_private_doctors;
        ImageView iv_sales_one;
        ImageView iv_sales_two;
        ImageView iv_songs_one;
        ImageView iv_songs_two;
        ImageView iv_album_one;
        ImageView iv_album_two;
        ImageView iv_story_one;
        ImageView iv_story_two;
        ImageView iv_doctors_one;
        ImageView iv_doctors_two;
        ImageView iv_songs_o;
        ImageView iv_songs_t;
        ImageView iv_songs_h;
        ImageView iv_story_o;
        ImageView iv_story_t;
        ImageView iv_story_h;
        ImageView iv_doctor_head;
        ImageView iv_sales;
        ImageView iv_song_detail;
        ImageView iv_album_detail;
        ImageView iv_album_o;
        ImageView iv_album_t;
        ImageView iv_album_h;
        ImageView iv_question_detail;
        ImageView iv_doctor_detail;
        ImageView iv_story_detail;
        ImageView iv_sales_detail;
        TextView tv_doctor_buy;
        TextView tv_question_o;
        TextView tv_question_t;
        TextView tv_question_h;
        TextView tv_name_o;
        TextView tv_name_t;
        TextView tv_name_h;
        TextView tv_story_o;
        TextView tv_story_t;
        TextView tv_story_h;
        TextView tv_introduction;
        TextView tv_new_price;
        TextView tv_unit;
    }
}
