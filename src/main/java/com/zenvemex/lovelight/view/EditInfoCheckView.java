/*
 * Compound form row made of a title, an input field, an optional unit label, a check icon and a
 * divider, inflated from one layout and configured from XML attributes. Each text change runs a
 * check, by default non-empty or else the registered ClassOfEditWatcher, stores the outcome and
 * swaps the icon. isValidData uses that stored outcome only when the title contains an asterisk,
 * which makes the icon visible; otherwise the row passes. Constructors must inflate before reading
 * attributes, because attribute handling writes into the child views.
 */
package com.zenvemex.lovelight.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvemex.lovelight.R;

/**
 * 描述：修改资料内容
 */

public class EditInfoCheckView extends LinearLayout {

    private static final String TAG = EditInfoCheckView.class.getSimpleName();
    private static final boolean D = true;

    private ClassOfEditWatcher mWatcher;
    private View.OnFocusChangeListener mFocusChangeListener;
    
    private TextView tvTitle;
    private TextView tvUnit;
    private EditText edtText;
    private ImageView ivResult;
    private View vLine;
    
    /**
     * Starts false, so a required row whose text never changes is reported invalid by isValidData.
     */
    private boolean mLastCheckResult;

    /**
     * Without attributes initAttr is skipped, so title, hint and the check icon's visibility stay
     * as the layout defines them.
     */
    public EditInfoCheckView(Context context) {
        super(context);
        initView(context);
    }

    public EditInfoCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initView must run first: initAttr writes into the child views it looks up.
        initView(context);
        initAttr(context, attrs);
    }

    public EditInfoCheckView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initAttr(context, attrs);
    }

    private void initAttr(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EditInfoCheckView);

        int titleColor = typedArray.getColor(R.styleable.EditInfoCheckView_edit_title_color, Color.BLACK);
        String text = typedArray.getString(R.styleable.EditInfoCheckView_edit_title_text);
        String hint = typedArray.getString(R.styleable.EditInfoCheckView_edit_hint);
        // Default 100; passed to setMaxWidth, which takes pixels.
        int maxWidth = typedArray.getInt(R.styleable.EditInfoCheckView_edit_max_width, 100);
        boolean showLine = typedArray.getBoolean(R.styleable.EditInfoCheckView_edit_show_line, true);
        // Only the value 1 changes anything, switching the field to numeric input; other values
        // keep the layout's input type.
        int inputType = typedArray.getInt(R.styleable.EditInfoCheckView_edit_input_type, 0);
        boolean enable = typedArray.getBoolean(R.styleable.EditInfoCheckView_edit_enable, true);
        String unitTxt = typedArray.getString(R.styleable.EditInfoCheckView_edit_unit);

        edtText.setEnabled(enable);
        
        if (inputType == 1) {
            edtText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        
        // 基本属性
        tvTitle.setTextColor(titleColor);
        edtText.setTextColor(context.getResources().getColor(R.color.text_edit_show_color));
        edtText.setHintTextColor(context.getResources().getColor(R.color.text_edit_hint_color));
        edtText.setHint(hint);
        edtText.setMaxWidth(maxWidth);
        
        // title 显示一个*特殊字符标红色
        if (TextUtils.isEmpty(text) || !text.contains("*")) {
            tvTitle.setText(text);
            // INVISIBLE rather than GONE keeps the icon's space in the row, and isValidData then
            // skips the check.
            ivResult.setVisibility(View.INVISIBLE);
        } else {
            SpannableString spannableString = new SpannableString(text);
            int index = text.indexOf("*");
            ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.red));
            spannableString.setSpan(span, index, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvTitle.setText(spannableString);
            ivResult.setVisibility(View.VISIBLE);
        }
        
        if (TextUtils.isEmpty(unitTxt)) {
            tvUnit.setVisibility(View.GONE);
        } else {
            tvUnit.setVisibility(View.VISIBLE);
            tvUnit.setText(unitTxt);
        }
        
        vLine.setVisibility(showLine ? View.VISIBLE : View.GONE);
        
        // Puts the cursor after any text already in the field.
        edtText.setSelection(edtText.getText().length());

        typedArray.recycle();
    }

    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_edit_info_check_view, this, true);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvUnit = (TextView) findViewById(R.id.tvUnit);
        edtText = (EditText) findViewById(R.id.edtText);
        ivResult = (ImageView) findViewById(R.id.ivResult);
        vLine = findViewById(R.id.vLine);
        
        // Focus 焦点
        edtText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mFocusChangeListener != null) {
                    mFocusChangeListener.onFocusChange(v, hasFocus);
                }
            }
        });
        
        // text
        edtText.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Default check: any non-empty text passes.
                boolean lastResult = !TextUtils.isEmpty(s.toString());
                if (mWatcher != null) {
                    // A registered watcher overrides the default; its return value alone decides
                    // the result.
                    lastResult = mWatcher.onTextChanged(EditInfoCheckView.this, s, start, before, count);
                }
                
                mLastCheckResult = lastResult;
                // Green tick for a pass, the other icon for a fail; the image updates even while
                // the icon is hidden.
                ivResult.setImageResource(lastResult ? R.mipmap.ic_right_green : R.mipmap.ic_ts);
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 设置字符串
     *
     * @param text text
     */
    public void setText(String text) {
        // Null or empty input is ignored, so this cannot clear the field; a non-empty value fires
        // onTextChanged and re-runs the check.
        if (!TextUtils.isEmpty(text)) {
            edtText.setText(text);
            edtText.setSelection(edtText.getText().length());
        }
    }
    
    /**
     * 设置错误字符串
     *
     * @param error Error字符
     */
    public void setError(String error){
    	edtText.setError(error);
    }
    
    public boolean isValidData() {
    	if (D) Log.i(TAG, "isValidData, ivResult.getVisibility(): " + ivResult.getVisibility() 
    			+ ", mLastCheckResult: " + mLastCheckResult + ", tvTitle: " + tvTitle.getText().toString());
    	// Only required rows, whose icon is visible, depend on the last check; a row titled
    	// without an asterisk returns true even when empty.
    	if (ivResult.getVisibility() == View.VISIBLE) {
    		return mLastCheckResult;
    	}
		return true;
    }
    
    public String getText() {
        return edtText.getText().toString();
    }
    
    /**
     * register Listerner
     * @param listerner
     */
    public void registerListerner(ClassOfEditWatcher listerner) {
    	// Replaces any earlier watcher; it takes effect from the next text change, not for text
    	// already entered.
    	mWatcher = listerner;
    }
    
    /**
     * register FocusChangeListerner
     * @param focusListerner
     */
    public void registerFocusChangeListerner(View.OnFocusChangeListener focusListerner) {
    	// Called from the input field's focus listener set in initView; only one listener is kept.
    	mFocusChangeListener = focusListerner;
    }
    
    
    /**
     * Custom validator for a row: the view passed in is the EditInfoCheckView itself, and the
     * returned boolean becomes the stored check result and chooses the icon.
     */
    public static abstract class ClassOfEditWatcher{
    	/**
		 * 验证
		 * @param s
		 * @return
		 */
		public abstract boolean onTextChanged(View view, CharSequence s, int start, int before, int count);
    }
}
