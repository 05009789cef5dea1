/*
 * Supplies list dialog rows from a list of strings, reusing recycled rows through a holder kept in
 * the view tag. Every row shows its text in the unselected colour with the select icon hidden, so
 * no row is highlighted.
 */
package com.dorravik.libs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvemex.lovelight.R;

import java.util.List;

public class DialogListAdapter extends SimpleBaseAdapter<String> {
    public DialogListAdapter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        // A null convertView means there is no recycled row, so inflate one and cache its two
        // child views in the tag for the else branch to read back.
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.item_dialog_select_string_list, null);
            holder.name = (TextView) getViewByID(view, R.id.tvName);
            holder.icon = (ImageView) getViewByID(view, R.id.ivSelectIcon);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        //所有项都以未选择样式显示，不显示选择图标
        holder.name.setText(list.get(position));
        holder.name.setTextColor(context.getResources().getColor(R.color.dialog_unselect_list_color));
        // INVISIBLE rather than GONE keeps the icon's space in the row layout.
        holder.icon.setVisibility(View.INVISIBLE);

        return view;
    }

    private class ViewHolder {
        TextView name;
        ImageView icon;
    }
}
