/*
 * Handles the lock screen's search. Taps on the search bar or the cancel button go to one onClick,
 * which asks the listener to toggle search mode. The host then calls activate or deactivate to
 * clear the field and set or drop focus. Pressing enter with non-blank text opens BrowserActivity
 * with that text and toggles search off again.
 */
package com.jalvavo.speedtest.netmaster.ui.panel;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.ui.activity.BrowserActivity;

/**
 * The lock screen's search: the search bar opens the search page through the listener; the words
 * or address typed there open the browser page.
 */
public class LockerSearchPanel extends LockerPanel implements View.OnClickListener, TextView.OnEditorActionListener {

    public interface LockerSearchListener {
        void toggleSearch();
    }

    private final EditText searchEdit;
    private LockerSearchListener searchListener;

    /**
     * The bar and the cancel button share onClick, so both simply toggle.
     */
    public LockerSearchPanel(Activity activity, ViewGroup root) {
        super(activity, root);
        searchEdit = (EditText) root.findViewById(R.id.screenlock_search_content);
        searchEdit.setOnEditorActionListener(this);
        root.findViewById(R.id.screenlock_search_bar).setOnClickListener(this);
        root.findViewById(R.id.screenlock_search_cancel).setOnClickListener(this);
    }

    /**
     * Must be called before any click or search action, since both call the listener without a
     * null check.
     */
    public void setSearchListener(LockerSearchListener listener) {
        searchListener = listener;
    }

    public void activate() {
        searchEdit.setText("");
        searchEdit.requestFocus();
    }

    public void deactivate() {
        searchEdit.setText("");
        searchEdit.clearFocus();
    }

    @Override
    public void onClick(View v) {
        searchListener.toggleSearch();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The IME Search and Go actions come with no event, while a hardware Enter counts only on
        // key down, so the key-up of the same press is ignored.
        boolean enter = actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN);
        String text = searchEdit.getText().toString().trim();
        // Returning false leaves other actions and blank input to default handling; for example "
        // " trims to "" and opens nothing.
        if (!enter || text.length() == 0) {
            return false;
        }
        activity.startActivity(BrowserActivity.newIntent(activity, text));
        searchListener.toggleSearch();
        return true;
    }

    @Override
    public void release() {
        // After this, clicks would find no listener.
        searchListener = null;
        searchEdit.setOnEditorActionListener(null);
    }
}
