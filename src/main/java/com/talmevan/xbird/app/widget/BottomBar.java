/*
 * Compound view that inflates a radio-button bar into itself and forwards each change of checked
 * button to one registered listener. The listener receives the raw view id of the checked button,
 * so callers compare it against the ids in the layout. Changes that happen before a listener is
 * set are not replayed.
 */
package com.talmevan.xbird.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talmevan.xbird.R;

public class BottomBar extends LinearLayout implements RadioGroup.OnCheckedChangeListener{
	
	private RadioGroup radioGroup;
	private RadioButton mapButton;
	private RadioButton devicesButton;
	private RadioButton mineButton;
	
	private OnBottomBarCheckListener listener;

	public BottomBar(Context context) {
		super(context);
		initViews();
	}

	public BottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	private void initViews() {
		// With this as root, inflate attaches the layout's children and returns this view itself,
		// which is why the cast to LinearLayout holds.
		LinearLayout bottom_bar_layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.bottom_bar, this);
		radioGroup = (RadioGroup) bottom_bar_layout.findViewById(R.id.bottom_bar_layout);
		mapButton = (RadioButton) bottom_bar_layout.findViewById(R.id.map_rbt);
		devicesButton = (RadioButton) bottom_bar_layout.findViewById(R.id.devices_rbt);
		mineButton = (RadioButton) bottom_bar_layout.findViewById(R.id.mine_rbt);
		// The group reports changes, not the individual buttons, so one callback covers every
		// button.
		radioGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(null != listener){
			// Following RadioGroup's contract, checkedId is -1 when the group's selection is
			// cleared.
			listener.onItemChecked(checkedId);
		}
	}
	
	public interface OnBottomBarCheckListener{
		public void onItemChecked(int checkedId);
	}
	
	public void setOnBottomBarCheckListener(OnBottomBarCheckListener listener){
		this.listener = listener;
	}
}
