/*
 * Fills a ListView with the comments of one item, one item_comment row for each CommentVO in the
 * list it was given. The adapter keeps that list by reference, so a caller that changes it has to
 * call notifyDataSetChanged for the rows to follow.
 */
package com.welvivel.xivetv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvivel.xivetv.R;
import com.welvivel.xivetv.VOs.CommentVO;

import java.util.ArrayList;

/**
 * The comments of an item: who wrote each, when, and what.
 */
public class CommentAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<CommentVO> mList;

    public CommentAdapter(Context context, ArrayList<CommentVO> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the comment's own id rather than its position.
        return mList.get(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as is; all three texts are set on every call, so no text from
        // an earlier comment is left behind.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_comment, parent, false);
        }
        CommentVO comment = mList.get(position);
        ((TextView) view.findViewById(R.id.comment_username)).setText(comment.getUsername());
        ((TextView) view.findViewById(R.id.comment_date)).setText(comment.getDate());
        ((TextView) view.findViewById(R.id.comment_text)).setText(comment.getComment());
        return view;
    }
}
