/*
 * An EditText that records its single-line mode, line spacing and pixel text size so checkTextFit
 * can decide whether the text still fits inside the padded view. It also tells a
 * CloseEditorHandler when the back key is released. The setter overrides call the EditText
 * versions first and then store the values, because the measuring code reads these fields and does
 * not query the view.
 */
package com.jalsator.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class UIEditText extends EditText {

    /**
     * m_singleLine makes checkTextFit measure width instead of height. m_restrictTextLengthToSize
     * turns the whole check on or off.
     */
    private boolean m_singleLine = false, m_restrictTextLengthToSize;
    private CloseEditorHandler m_closeEditorHandler;
    /**
     * The defaults, 0 added and a multiplier of 1, mean no extra spacing in the measured layout.
     */
    private float m_spacingAdd=0.0f, m_spacingMult=1.0f;
    private float m_textSize;

    public UIEditText(final Context context) {
        super(context);
        init();
    }

    public UIEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UIEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public interface CloseEditorHandler {
        public void onKeyboardClosed(UIEditText p_EditText, String p_Text);
    }

    public void setCloseEditorHandler(CloseEditorHandler listener) {
        m_closeEditorHandler = listener;
    }

    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        m_spacingMult = mult;
        m_spacingAdd = add;
    }

    public boolean getRestrictTextLengthToSize() {
        return m_restrictTextLengthToSize;
    }

    public void setRestrictTextLengthToSize(boolean p_value) {
        m_restrictTextLengthToSize = p_value;
    }

    public void setSingleLine() {
        this.setSingleLine(true);
    }

    public void setSingleLine(boolean p_value) {

        super.setSingleLine(p_value);

        m_singleLine = p_value;
    }

    public boolean getSingleLine() {
        return m_singleLine;
    }

    public void setTextSize(float size) {
        super.setTextSize(size);

        // getTextSize returns pixels, so the stored value is in pixels whatever unit was given.
        m_textSize = getTextSize();
    }

    /**
     * Example: 14 sp at a scaled density of 2 is stored as 28.
     */
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);

        m_textSize = getTextSize();
    }

    protected void init() {

        m_restrictTextLengthToSize = false;
        m_textSize = getTextSize();

        this.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {}

        });

    }

    /**
     * Width and height leave out padding. Single-line text is compared by its drawn width, and
     * multi-line text is wrapped at that width and compared by total height. When the text is too
     * large, its last two characters are dropped through setText, which fires the text listeners
     * again. Example: "abcdef" that overflows becomes "abcd".
     */
    protected void checkTextFit(Editable p_text) {

        if(m_restrictTextLengthToSize) {

            int w = getWidth() - getPaddingLeft() - getPaddingRight();
            int h = getHeight() - getPaddingBottom() - getPaddingTop();

            // measure the text size
            StaticLayout dims = getTextDims(p_text, getPaint(), w, m_textSize);

            boolean overSize;

            if(m_singleLine) {
                overSize = getPaint().measureText(p_text.toString()) > w;
            } else {
                overSize = dims.getHeight() > h;
            }

            String s = p_text.toString();

            if(m_restrictTextLengthToSize && overSize) {
                setText( s.substring(0, s.length()-2) );
            }
        }

    }

    /**
     * Sets p_paint's size in place, so passing the view's own paint changes it; because m_textSize
     * is in pixels, the size matches what is already set. The text wraps at p_width and uses the
     * recorded spacing.
     */
    protected StaticLayout getTextDims(CharSequence p_source, TextPaint p_paint, int p_width, float p_textSize) {

        p_paint.setTextSize(p_textSize);

        return new StaticLayout(p_source, p_paint, p_width, Layout.Alignment.ALIGN_CENTER, m_spacingMult, m_spacingAdd, true);
    }

    @Override
    public boolean onKeyPreIme(int p_keyCode, KeyEvent p_event) {

        // Fires when the back key is released, before the input method handles the event, and
        // passes the current text to the handler. A null handler is skipped.
        if( (p_event.getKeyCode() == KeyEvent.KEYCODE_BACK && p_event.getAction() == KeyEvent.ACTION_UP ) ||
            (p_event.getAction() == 3 && p_event.getAction() == KeyEvent.ACTION_UP) ) {
            
            if(m_closeEditorHandler != null) {
                m_closeEditorHandler.onKeyboardClosed(this, getText().toString() );
            }

        }

        // The event is then passed on through dispatchKeyEvent, and that result is returned.
        return super.dispatchKeyEvent(p_event);
    }
}
