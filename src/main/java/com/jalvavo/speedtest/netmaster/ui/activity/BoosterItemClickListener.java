/*
 * Handles taps on rows of the booster app list. A tap toggles the row's checkbox, then the
 * activity's selectedCount is moved up or down to match the new checked state. The count decides
 * how the boost button and the count label look: unavailable background and hidden label at zero,
 * the singular label at one, the plural label above one.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.adapter.AppListAdapter;

class BoosterItemClickListener implements AppListAdapter.OnItemClickListener {

    final BoosterActivity activity;

    BoosterItemClickListener(BoosterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Positions at or past the adapter's item count are ignored, so a stale position does not
        // reach the view-holder cast.
        if (position < this.activity.appAdapter.getItemCount()) {

            // The holder is found from the clicked view rather than from the position, so the
            // checkbox toggled is the one shown in that row.
            AppListAdapter.AppViewHolder holder = (AppListAdapter.AppViewHolder) this.activity.appRecyclerView.getChildViewHolder(view);
            // performClick toggles the checkbox first; the state read on the next line is the
            // state after the tap, which decides whether to count up or down.
            holder.getCheckBox().performClick();
            if (holder.getCheckBox().isChecked()) {
                // Counting up after a check: 0 becomes 1 and shows "1" with the singular label,
                // and 2 becomes 3 and shows the plural label.
                this.activity.selectedCount = this.activity.selectedCount + 1;
                if (this.activity.selectedCount == 0) {
                    this.activity.boostButton.setBackgroundResource(R.drawable.booster_button_unavailiable);
                    this.activity.appNumText.setVisibility(View.INVISIBLE);
                    this.activity.appNumText.setText(this.activity.selectedCount + " " + this.activity.getString(R.string.boost_list_app));
                } else if (this.activity.selectedCount == 1) {
                    this.activity.boostButton.setBackgroundResource(R.drawable.booster_btn_selector);
                    this.activity.appNumText.setVisibility(View.VISIBLE);
                    this.activity.appNumText.setText(this.activity.selectedCount + " " + this.activity.getString(R.string.boost_list_app));
                } else {
                    this.activity.boostButton.setBackgroundResource(R.drawable.booster_btn_selector);
                    this.activity.appNumText.setVisibility(View.VISIBLE);
                    this.activity.appNumText.setText(this.activity.selectedCount + " " + this.activity.getString(R.string.boost_list_apps));
                }
                // Schedules a redraw of the label after its text and visibility have changed.
                this.activity.appNumText.postInvalidate();
            } else {
                // Counting down after an uncheck: 1 becomes 0, which greys the boost button and
                // hides the label, while the text is still set to "0" plus the singular label.
                this.activity.selectedCount = this.activity.selectedCount - 1;
                if (this.activity.selectedCount == 0) {
                    this.activity.boostButton.setBackgroundResource(R.drawable.booster_button_unavailiable);
                    this.activity.appNumText.setText(this.activity.selectedCount + " " + this.activity.getString(R.string.boost_list_app));
                    this.activity.appNumText.setVisibility(View.INVISIBLE);
                } else if (this.activity.selectedCount == 1) {
                    this.activity.boostButton.setBackgroundResource(R.drawable.booster_btn_selector);
                    this.activity.appNumText.setVisibility(View.VISIBLE);
                    this.activity.appNumText.setText(this.activity.selectedCount + " " + this.activity.getString(R.string.boost_list_app));
                } else {
                    this.activity.boostButton.setBackgroundResource(R.drawable.booster_btn_selector);
                    this.activity.appNumText.setVisibility(View.VISIBLE);
                    this.activity.appNumText.setText(this.activity.selectedCount + " " + this.activity.getString(R.string.boost_list_apps));
                }
                // Redraw request, as in the checked branch.
                this.activity.appNumText.postInvalidate();
            }
        }
    }
}
