/*
 * A single-line autocomplete box whose Go key, or any other editor action, sends the whole typed
 * text to one listener, and whose loss of focus tells that listener to dismiss. Until
 * setUrlInputListener is called, actions and focus changes reach no one.
 */
package com.solvira.timberbrowser.browser;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

/**
 * The URL box. Submitting it hands the typed text to its listener as an action of source
 * "browser-type"; losing focus dismisses it.
 */
public class UrlInputView extends AutoCompleteTextView implements TextView.OnEditorActionListener {

    public interface UrlInputListener {
        void onDismiss();

        void onAction(String text, String extra, String source);

        void onCopySuggestion(String text);
    }

    static final String TYPED = "browser-type";

    private UrlInputListener mListener;

    public UrlInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        // Shows a Go key on the soft keyboard; with single-line mode, Enter raises an editor
        // action instead of starting a new line.
        setImeOptions(EditorInfo.IME_ACTION_GO);
        setOnEditorActionListener(this);
    }

    public void setUrlInputListener(UrlInputListener listener) {
        mListener = listener;
    }

    /** Shows the text; filter asks for suggestions to be filtered by it, which this box has none of. */
    public void setText(String text, boolean filter) {
        setText(text);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (mListener != null) {
            mListener.onAction(getText().toString(), null, TYPED);
        }
        // Returning true consumes every action, whatever its actionId, so the keyboard does
        // nothing further with it.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (!focused && mListener != null) {
            mListener.onDismiss();
        }
    }
}
