/*
 * Wraps an EditText and a clear button in one search field. A text watcher on the EditText stores
 * the current query, shows the clear button only while there is text, and reports each change to
 * the listener as either onClear for empty text or onTextChanged for non-empty text. The clear
 * button only empties the EditText, so its click reaches the listener through that same watcher.
 * The hint, focus, click and click-listener setters are forwarded to the inner EditText rather
 * than applied to the layout itself.
 */
package com.dalratro.mysizeid.view.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.interfaces.TextChangeListener;

public class MySizeIDSearchBox extends RelativeLayout {

    /**
     * onClear is reported whenever the text becomes empty, whether the user deleted it or pressed
     * the clear button; onTextChanged gets every non-empty value.
     */
    public interface MySizeIDSearchBoxChangeListener {
        void onTextChanged(String text);
        void onClear();
    }

    private EditText searchBox;
    private ImageView clearSearchButton;
    /**
     * Starts empty, so getSearchBoxQuery returns "" until the first edit.
     */
    private String searchBoxQuery = "";
    private MySizeIDSearchBoxChangeListener listener;

    /**
     * Only inflates the layout; no hint or focus attributes are applied, so the EditText keeps
     * whatever its layout sets.
     */
    public MySizeIDSearchBox(Context context) {
        super(context);
        init(context);
    }

    public MySizeIDSearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public MySizeIDSearchBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    /**
     * init must come first, because setHint and the focus and click setters write to searchBox,
     * which is null until the layout is inflated.
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        init(context);
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MySizeIDSearchBoxAttrs, 0, 0);
        try {
            // Indices: 0 clickable, 1 focusable, 2 focusableInTouchMode, 3 hint
            setHint(attributes.getString(3));
            // Missing attributes fall back to focusable true, clickable false and
            // focusable-in-touch-mode true; a missing hint yields null.
            setFocusable(attributes.getBoolean(1, true));
            setClickable(attributes.getBoolean(0, false));
            setFocusableInTouchMode(attributes.getBoolean(2, true));
        } finally {
            // The TypedArray is recycled in finally so it is released even if a setter throws.
            attributes.recycle();
        }
    }

    public void setTextChangedListener(MySizeIDSearchBoxChangeListener listener) {
        this.listener = listener;
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_retailers_screen_search_box, this);
        initUI(view);
    }

    private void initUI(View view) {
        searchBox = view.findViewById(R.id.mySizeIDSearchBoxSearchBox);
        clearSearchButton = view.findViewById(R.id.mySizeIDSearchBoxClearSearchButton);

        // Runs after every edit, including the programmatic clear below; the listener may be null,
        // in which case only the query and the button visibility are updated.
        searchBox.addTextChangedListener(new TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                searchBoxQuery = s.toString();

                if (s.toString().isEmpty()) {
                    // INVISIBLE keeps the button's space in the layout, so the field does not
                    // shift when the button appears or disappears.
                    clearSearchButton.setVisibility(View.INVISIBLE);

                    if (listener != null) {
                        listener.onClear();
                    }
                } else {
                    clearSearchButton.setVisibility(View.VISIBLE);

                    if (listener != null) {
                        listener.onTextChanged(searchBoxQuery);
                    }
                }
            }
        });

        // Setting "" fires afterTextChanged, which hides the button and calls onClear, so this
        // needs no separate notification.
        clearSearchButton.setOnClickListener(v -> searchBox.setText(""));
    }

    public void setHint(String text) {
        searchBox.setHint(text);
    }

    @Override
    public void setFocusable(boolean focusable) {
        searchBox.setFocusable(focusable);
    }

    @Override
    public void setClickable(boolean clickable) {
        searchBox.setClickable(clickable);
    }

    @Override
    public void setFocusableInTouchMode(boolean focusableInTouchMode) {
        searchBox.setFocusableInTouchMode(focusableInTouchMode);
    }

    public String getSearchBoxQuery() {
        return searchBoxQuery;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Clicks are taken by the EditText, so the listener is attached there; a listener set on
        // the wrapper would never fire.
        searchBox.setOnClickListener(l);
    }
}
