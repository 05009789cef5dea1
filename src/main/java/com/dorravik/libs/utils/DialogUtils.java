/*
 * Builds and shows styled dialogs: confirm/cancel prompts, help notes, a single-line text input,
 * and scrollable string lists with an optional preselected row. Each method inflates a layout into
 * a Dialog with the same style, sets the window width to the screen width less 60dp, wires button
 * or item clicks to optional listener callbacks and then shows the dialog. The timed variants wrap
 * showOptionDialogNoContent and post a delayed check on a Handler. The two Application-based
 * methods get the current Activity through MyApplication and return null when there is none. Apart
 * from the fixed delay constant, no state is shared between calls.
 */
package com.dorravik.libs.utils;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravik.libs.adapter.DialogListAdapter;
import com.dorravik.libs.adapter.DialogSelectListAdapter;
import com.dorravik.libs.imp.OnListDialogClickListener;
import com.dorravik.libs.imp.OnOptionDialogClickListener;
import com.dorravik.libs.imp.OnOptionEditDialogClickListener;
import com.zenvemex.lovelight.MyApplication;
import com.zenvemex.lovelight.R;

import java.util.List;

public class DialogUtils {
    /**
     * Delay in milliseconds used by the timed dialogs before they check whether they are still
     * showing; 3000 means three seconds.
     */
    private static final int DIALOG_SHOW_LIMIT_TIME = 3000;

    /**
     * 显示帮助的Dialog
     * @param context
     * @param message
     * @param sureListener
     * @param cancelListener
     * @param needSure
     */
    public static void showHelpOptionDialog(Context context, String message, final OnOptionDialogClickListener sureListener, final OnOptionDialogClickListener cancelListener, boolean needSure){
        final Dialog dialog = new Dialog(context, R.style.huahan_dialog);
        View view = View.inflate(context, R.layout.dialog_capture_tip,null);
        TextView tvHint = ViewHelper.getView(view,R.id.tv_hint);
        // The title is always set to the fixed help text, replacing whatever the shared layout
        // holds.
        tvHint.setText("帮助");
        final TextView tvMessage = ViewHelper.getView(view,R.id.tv_dialog_msg);
        final TextView tvCancel = ViewHelper.getView(view,R.id.tv_dialog_cancel);
        final TextView tvSure = ViewHelper.getView(view,R.id.tv_dialog_sure);
        dialog.setContentView(view);
        // The window attributes are read after setContentView, changed, and written back with
        // setAttributes. For example, if the screen is 1080px wide and dip2px(60) returns 180, the
        // width becomes 900px.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        //设置宽度
        params.width = ScreenUtils.getScreenWidth(context)- DensityUtils.dip2px(context, 60);
        dialog.getWindow().setAttributes(params);
        tvMessage.setText(message);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the listener receives a
                // dialog that is already closed.
                dialog.dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(dialog, tvCancel);
                }
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (sureListener != null) {
                    sureListener.onClick(dialog, tvSure);
                }
            }
        });

        View viewLine = ViewHelper.getView(view,R.id.view);
        // When needSure is false, only the sure button is left. The divider and cancel are
        // removed, and sure gets a different background drawable so it stands alone.
        if (!needSure){
            viewLine.setVisibility(View.GONE);
            tvCancel.setVisibility(View.GONE);
            tvSure.setBackgroundResource(R.drawable.shape_tv_dialog_left_right);
        }
        dialog.show();
    }


    /**
     * Builds the same layout as the help dialog but keeps the layout's own title. When needSure is
     * false it hides the divider and cancel, but leaves the sure button's background unchanged.
     */
    public static void showOptionDialog(Context context, String message, final OnOptionDialogClickListener sureListener, final OnOptionDialogClickListener cancelListener, boolean needSure){
        final Dialog dialog = new Dialog(context, R.style.huahan_dialog);

        View view = View.inflate(context, R.layout.dialog_capture_tip,null);

        final TextView tvMessage = ViewHelper.getView(view,R.id.tv_dialog_msg);
        final TextView tvCancel = ViewHelper.getView(view,R.id.tv_dialog_cancel);
        final TextView tvSure = ViewHelper.getView(view,R.id.tv_dialog_sure);
        dialog.setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        //设置宽度
        params.width = ScreenUtils.getScreenWidth(context)- DensityUtils.dip2px(context, 60);
        dialog.getWindow().setAttributes(params);
        tvMessage.setText(message);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(dialog, tvCancel);
                }
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (sureListener != null) {
                    sureListener.onClick(dialog, tvSure);
                }
            }
        });

        View viewLine = ViewHelper.getView(view,R.id.view);
        if (!needSure){
            viewLine.setVisibility(View.GONE);
            tvCancel.setVisibility(View.GONE);
        }
        dialog.show();
    }

    /**
     * 显示list列表的Dialog
     * @param context
     * @param title
     * @param list
     * @return
     */
    public static Dialog showListDialog(Context context, String title, final List<String> list, final OnListDialogClickListener listListener){
        final Dialog dialog = new Dialog(context, R.style.huahan_dialog);

        View view = View.inflate(context, R.layout.dialog_capture_list,null);

        TextView tvTitle = ViewHelper.getView(view,R.id.tvTitle);
        tvTitle.setText(title);
        ListView lvList = ViewHelper.getView(view,R.id.lvList);
        // The adapter and the click handler read the same list, so a clicked position maps
        // directly to list.get(position).
        lvList.setAdapter(new DialogListAdapter(context,list));
        dialog.setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        // The dialog is capped at half the screen height. For example, on a 1920px screen the
        // limit is 960. A header measuring 300 plus rows totalling 800 gives 1100, which is over
        // 960, so the height is set to 960.
        int limitHeight = ScreenUtils.getScreenHeight(context)/2;
        // UNSPECIFIED specs let the detached view report its natural height without any parent
        // bound.
        view.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int measuredHeight = view.getMeasuredHeight();
        if(getTotalHeightofListView(lvList)+measuredHeight>limitHeight){
            // The height is only ever reduced here. When the content fits, the window keeps its
            // default height.
            params.height = limitHeight;
        }
        //设置宽度
        params.width = ScreenUtils.getScreenWidth(context)- DensityUtils.dip2px(context, 60);
        dialog.getWindow().setAttributes(params);

        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Here the callback runs before dismiss, unlike the two-button dialogs above,
                // which dismiss first.
                if (listListener != null) {
                    listListener.onClick(position, list.get(position));
                }
                dialog.dismiss();
            }
        });
        dialog.show();

        return dialog;
    }

    /**
     * 显示list列表的Dialog
     * @param context
     * @param title
     * @param list
     * @return
     */
    public static Dialog showListDialog(Context context, String title, final List<String> list, final int select , final OnListDialogClickListener listListener){
        final Dialog dialog = new Dialog(context, R.style.huahan_dialog);

        View view = View.inflate(context, R.layout.dialog_capture_list,null);

        TextView tvTitle = ViewHelper.getView(view,R.id.tvTitle);
        tvTitle.setText(title);
        ListView lvList = ViewHelper.getView(view,R.id.lvList);
        // The select index is handed to the adapter as well as used for scrolling below.
        lvList.setAdapter(new DialogSelectListAdapter(context,list,select ));
        //选中某个位置
        if ( select  > 0) {
            lvList.setSelection(select);
        }
        dialog.setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        // Uses the same half-screen height cap as the other list overload.
        int limitHeight = ScreenUtils.getScreenHeight(context)/2;
        view.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int measuredHeight = view.getMeasuredHeight();
        if(getTotalHeightofListView(lvList)+measuredHeight>limitHeight){
            params.height = limitHeight;
        }
        //设置宽度
        params.width = ScreenUtils.getScreenWidth(context)- DensityUtils.dip2px(context, 60);
        dialog.getWindow().setAttributes(params);

        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listListener != null) {
                    listListener.onClick(position, list.get(position));
                }
                dialog.dismiss();
            }
        });
        dialog.show();

        return dialog;
    }

    /**
     * 计算listView的高度
     * @param listView
     * @return
     */
    public static int getTotalHeightofListView(ListView listView) {

        ListAdapter mAdapter = listView.getAdapter();

        // A ListView with no adapter counts as zero height.
        if (mAdapter == null) {
            return 0;
        }
        int totalHeight = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // Each row is built fresh with a null convertView and measured unbounded, so nothing
            // is recycled and the cost grows with the number of rows.
            View mView = mAdapter.getView(i, null, listView);

            mView.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            totalHeight += mView.getMeasuredHeight();

        }

        // n rows have n-1 dividers between them. For example, 5 rows of 100px with a 2px divider
        // give 500 + 2*4 = 508.
        totalHeight += listView.getDividerHeight()
                * (mAdapter.getCount() - 1);
        return totalHeight;
    }

    /**
     * 显示list列表的Dialog,选中与selectText相同的项,没有相同的项时不选中
     * @param context
     * @param title
     * @param list
     * @param selectText
     * @return
     */
    public static Dialog showListDialog(Context context, String title, final List<String> list, String selectText, final OnListDialogClickListener listener){
        // A null or empty selectText skips the search. Otherwise the first equal entry wins when
        // there are duplicates. With no match, -1 is passed, and the index overload treats that as
        // no scroll.
        if (!TextUtils.isEmpty(selectText)) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(selectText)) {
                    return showListDialog(context, title, list, i, listener);
                }
            }
        }
        return showListDialog(context, title, list, -1, listener);
    }

    /**
     * 显示有编辑框的提示框
     * @param context
     * @param message
     * @param editTextHint 编辑框的提示
     * @return
     */
    public static Dialog showEditDialog(Context context, String message, String editTextHint, final OnOptionEditDialogClickListener sureListener){
        final Dialog dialog = new Dialog(context, R.style.huahan_dialog);
        View view = View.inflate(context, R.layout.dialog_capture_edit_text, null);
        TextView tvHint = ViewHelper.getView(view, R.id.tv_hint);
        final TextView tvCancel = ViewHelper.getView(view, R.id.tv_dialog_cancel);
        final TextView tvSure = ViewHelper.getView(view, R.id.tv_dialog_sure);
        final EditText eEdtText = ViewHelper.getView(view, R.id.edtText);
        // The editTextHint argument only sets the input's placeholder; the message goes into the
        // title view below.
        eEdtText.setHint(editTextHint);
        dialog.setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        //设置宽度
        params.width = ScreenUtils.getScreenWidth(context) - DensityUtils.dip2px(context, 60);
        dialog.getWindow().setAttributes(params);
        tvHint.setText(message);

        // Cancel only closes the dialog; no listener is told about it.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sureListener != null) {
                    // The text is read when the button is clicked and passed to the listener
                    // before the dialog is dismissed.
                    sureListener.onClick(dialog,tvSure,eEdtText.getText().toString());
                }
                dialog.dismiss();
            }
        });

        dialog.show();
        return dialog;
    }

    /**
     * 显示无内容提示框
     * @param context
     * @param message
     * @param sureListener
     * @param cancelListener
     * @param needSure
     * @return
     */
    public static Dialog showOptionDialogNoContent(Context context, String message, final OnOptionDialogClickListener sureListener, final OnOptionDialogClickListener cancelListener, boolean needSure){
        final Dialog dialog = new Dialog(context, R.style.huahan_dialog);

        // This layout has a title line but no message body, so the message is shown in tv_hint.
        View view = View.inflate(context, R.layout.dialog_capture_tip_only_title,null);

        final TextView tvHint = ViewHelper.getView(view,R.id.tv_hint);
        final TextView tvCancel = ViewHelper.getView(view,R.id.tv_dialog_cancel);
        final TextView tvSure = ViewHelper.getView(view,R.id.tv_dialog_sure);
        dialog.setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        //设置宽度
        params.width = ScreenUtils.getScreenWidth(context)- DensityUtils.dip2px(context, 60);
        dialog.getWindow().setAttributes(params);
        tvHint.setText(message);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In this variant both buttons run their callback first and dismiss afterwards.
                if (cancelListener != null) {
                    cancelListener.onClick(dialog, tvCancel);
                }
                 dialog.dismiss();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sureListener != null) {
                    sureListener.onClick(dialog, tvSure);
                }
                dialog.dismiss();
            }
        });

        View viewLine = ViewHelper.getView(view,R.id.view);
        if (!needSure){
            viewLine.setVisibility(View.GONE);
            tvCancel.setVisibility(View.GONE);
            tvSure.setBackgroundResource(R.drawable.shape_tv_dialog_left_right);
        }
        dialog.show();
        // The dialog is returned so the timed variants can later check isShowing and close it.
        return dialog;

    }

    /**
     * 显示无内容提示框,带倒计时隐藏
     * @param context
     * @param message
     * @param sureListener
     * @param cancelListener
     * @param needSure
     */
    public static void showOptionDialogNoContentWithLimitTime(Context context, String message, final OnOptionDialogClickListener sureListener, final OnOptionDialogClickListener cancelListener, boolean needSure){

        final Dialog dialog = showOptionDialogNoContent(context, message, sureListener, cancelListener, needSure);
        // Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread. The runnable runs DIALOG_SHOW_LIMIT_TIME ms
        // later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If a button already closed the dialog, the timeout does nothing.
                if (dialog.isShowing()) {
                    if (cancelListener != null) {
                        // A null view is passed because no button was clicked. In this branch the
                        // runnable does not dismiss the dialog itself.
                        cancelListener.onClick(dialog, null);
                    }else{
                       dialog.dismiss();
                    }
                }
            }
        }, DIALOG_SHOW_LIMIT_TIME);
    }
    public static void showInfoDialog(Context context, String message) {
        // With no listeners and needSure false, the dialog has one button that only closes it.
        // Otherwise it closes itself after the delay.
        final Dialog dialog = showOptionDialogNoContent(context, message, null, null, false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, DIALOG_SHOW_LIMIT_TIME);
    }

    public static void showInfoDialog(Context context, @StringRes int message) {
        // Resolves the string resource and delegates to the String overload.
        showInfoDialog(context,context.getString(message));
    }

    public static Dialog showOptionDialog(Context context, String message, final OnOptionDialogClickListener sureListener, final OnOptionDialogClickListener cancelListener, boolean needSure, boolean needHint, String cancelText, String sureText, int cancelColor, int sureColor){
        final Dialog dialog = new Dialog(context, R.style.huahan_dialog);

        View view = View.inflate(context, R.layout.dialog_capture_tip,null);

        final TextView tvMessage = ViewHelper.getView(view,R.id.tv_dialog_msg);
        final TextView tvCancel = ViewHelper.getView(view,R.id.tv_dialog_cancel);
        final TextView tvSure = ViewHelper.getView(view,R.id.tv_dialog_sure);
        TextView tvHint = ViewHelper.getView(view,R.id.tv_hint);
        dialog.setContentView(view);
        // When needHint is false the title line is hidden entirely.
        if(!needHint){
            tvHint.setVisibility(View.GONE);
        }
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        //设置宽度
        params.width = ScreenUtils.getScreenWidth(context)- DensityUtils.dip2px(context, 60);
        dialog.getWindow().setAttributes(params);
        tvMessage.setText(message);
        // A single-argument setTextSize is interpreted in scaled pixels, so this is 16sp.
        tvMessage.setTextSize(16);
        // sureColor and cancelColor are color resource ids resolved through getColor, not ARGB
        // values. Passing a raw color would fail the resource lookup.
        tvSure.setTextColor(context.getResources().getColor(sureColor));
        tvSure.setText(sureText);
        tvCancel.setTextColor(context.getResources().getColor(cancelColor));
        tvCancel.setText(cancelText);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(dialog, tvCancel);
                }
                dialog.dismiss();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sureListener != null) {
                    sureListener.onClick(dialog, tvSure);
                }
                 dialog.dismiss();
            }
        });

        View viewLine = ViewHelper.getView(view,R.id.view);
        if (!needSure){
            viewLine.setVisibility(View.GONE);
            tvCancel.setVisibility(View.GONE);
            tvSure.setBackgroundResource(R.drawable.shape_tv_dialog_left_right);
        }
        dialog.show();
        return dialog;
    }
    public static Dialog showEditDialog(Application application, final String message , final String hint , final OnOptionEditDialogClickListener listener , final OnOptionDialogClickListener dismisslistener){
        //当前的activity
        Activity activity = ((MyApplication)application).getCurrentActivity();
        //如果没有当前的acticity,即当前是应用程序的后台
        if (activity == null) {
            return null;
        }
        // The dialog is built on the current Activity rather than the Application, because a
        // dialog window needs an Activity window token to be shown.
        final Dialog dialog = new Dialog(activity, R.style.huahan_dialog);
        View view = View.inflate(activity, R.layout.dialog_capture_edit_text, null);
        TextView tvHint = ViewHelper.getView(view, R.id.tv_hint);
        final TextView tvCancel = ViewHelper.getView(view, R.id.tv_dialog_cancel);
        final TextView tvSure = ViewHelper.getView(view, R.id.tv_dialog_sure);
        final EditText eEdtText = ViewHelper.getView(view, R.id.edtText);
        eEdtText.setHint(hint);
        dialog.setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        //设置宽度
        params.width = ScreenUtils.getScreenWidth(activity) - DensityUtils.dip2px(activity, 60);
        dialog.getWindow().setAttributes(params);
        tvHint.setText(message);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel notifies dismisslistener with the cancel view, then closes the dialog.
                if (dismisslistener != null) {
                    dismisslistener.onClick(dialog, tvCancel);
                }
                dialog.dismiss();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The entered text is read at click time, before the dialog is dismissed.
                    listener.onClick(dialog, tvSure, eEdtText.getText().toString());
                }
                dialog.dismiss();
            }
        });

        dialog.show();
        return dialog;
    }
    public static Dialog showGlobalAlertDialog(Application application,String message, final OnOptionDialogClickListener sureListener, final OnOptionDialogClickListener cancelListener, boolean needSure, boolean needHint, String cancelText, String sureText, int cancelColor, int sureColor) {
        //当前的activity
        Activity activity = ((MyApplication)application).getCurrentActivity();
        //如果没有当前的acticity,即当前是应用程序的后台
        if (activity == null) {
            return null;
        }
        final Dialog dialog = new Dialog(activity, R.style.huahan_dialog);

        View view = View.inflate(activity, R.layout.dialog_capture_tip, null);

        final TextView tvMessage = ViewHelper.getView(view, R.id.tv_dialog_msg);
        final TextView tvCancel = ViewHelper.getView(view, R.id.tv_dialog_cancel);
        final TextView tvSure = ViewHelper.getView(view, R.id.tv_dialog_sure);
        final TextView tvHint = ViewHelper.getView(view, R.id.tv_hint);
        dialog.setContentView(view);
        if (!needHint) {
            tvHint.setVisibility(View.GONE);
        }
        // The fixed warning title is set even when needHint has hidden the line.
        tvHint.setText("警  告");
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        //设置宽度
        params.width = ScreenUtils.getScreenWidth(activity) - DensityUtils.dip2px(activity, 60);
        dialog.getWindow().setAttributes(params);
        tvMessage.setText(message);
        tvMessage.setTextSize(16);
        tvSure.setTextColor(activity.getResources().getColor(sureColor));
        tvSure.setText(sureText);
        tvCancel.setTextColor(activity.getResources().getColor(cancelColor));
        tvCancel.setText(cancelText);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(dialog, tvCancel);
                }
                dialog.dismiss();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sureListener != null) {
                    sureListener.onClick(dialog, tvSure);
                }
                dialog.dismiss();
            }
        });

        View viewLine = ViewHelper.getView(view, R.id.view);
        if (!needSure) {
            viewLine.setVisibility(View.GONE);
            tvCancel.setVisibility(View.GONE);
            tvSure.setBackgroundResource(R.drawable.shape_tv_dialog_left_right);
        }
        // With cancelable false, neither the back key nor a touch outside closes the dialog; only
        // the buttons do.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }


}
