package www.zsye.com.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * Grid of question pictures (relative paths) in a dynamic-feed row: the question's own picture grid.
 */
public class InformationQaAdapter extends QuestionGVAdapter {

    public InformationQaAdapter(Context context, ArrayList<String> list) {
        super(context, list);
    }
}
