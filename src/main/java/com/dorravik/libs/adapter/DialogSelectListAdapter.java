/*
 * Builds rows for a single-choice list dialog from strings, reusing rows through a holder in the
 * view tag. The row whose index equals the selection given at construction gets the selected
 * colour and a visible icon, and every other row gets the unselected look.
 */
package com.dorravik.libs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvemex.lovelight.R;

import java.util.List;

public class DialogSelectListAdapter extends SimpleBaseAdapter<String> {
    /**
     * Index of the highlighted row, fixed at construction; a value outside 0..size-1 highlights no
     * row.
     */
    private int mCurrentSelect;

    public DialogSelectListAdapter(Context context, List<String> list, int currentSelect) {
        super(context, list);
        mCurrentSelect = currentSelect;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.item_dialog_select_string_list, null);
            holder.name = (TextView) getViewByID(view, R.id.tvName);
            holder.icon = (ImageView) getViewByID(view, R.id.ivSelectIcon);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        //根据是否当前选择的，决定是否要显示选择图标
        holder.name.setText(list.get(position));
        // Both branches set colour and visibility because a recycled row may carry the other
        // state: with selection 2, a row last bound to index 2 must be reset when reused for index
        // 5.
        if (position == mCurrentSelect) {
            holder.name.setTextColor(context.getResources().getColor(R.color.dialog_select_list_color));
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.name.setTextColor(context.getResources().getColor(R.color.dialog_unselect_list_color));
            holder.icon.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    private class ViewHolder {
        TextView name;
        ImageView icon;
    }
}
