/*
 * Shows a radio choice between the system player and the inner player. The choice is stored as the
 * boolean use_system_player in the private preferences file PlayerSettingsDialog, defaulting to
 * the system player. The constructor loads the stored value into _useSystem and checks the
 * matching button. Each later change writes the preference, updates _useSystem, then notifies the
 * OnPlayerSwitch listener if one is set.
 */
package com.callaren;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import b00li.widget.CustomDialog;

import com.melnevan.R;

public class PlayerSettingsDialog
extends CustomDialog
implements RadioGroup.OnCheckedChangeListener
{
	private Context	_ctx;
	private RadioButton _systemPlayer;
	private RadioButton _innerPlayer;
	
	private boolean _useSystem;
	
	public interface OnPlayerSwitch {
		// if use system player, useSystem = true
		void onPlayerSwitch(boolean useSystem);
	}
	
	private OnPlayerSwitch _onPlayerSwitch;
	/**
	 * Holds one listener; each call replaces the previous one.
	 */
	void setOnPlayerSwitchListener(OnPlayerSwitch listener) {
		_onPlayerSwitch = listener;
	}
	
	public PlayerSettingsDialog(Context context) {
		super(context, R.layout.player_settings, true);
		_ctx = context;
		
		SharedPreferences pref = context.getSharedPreferences("PlayerSettingsDialog", Context.MODE_PRIVATE);
		
		RadioGroup group = (RadioGroup)((ViewGroup)getContentView()).findViewById(R.id.player_select);
		_systemPlayer = (RadioButton)group.findViewById(R.id.player_system);
		_innerPlayer = (RadioButton)group.findViewById(R.id.player_innner);
		
		if(pref.getBoolean("use_system_player", true)) {
			_useSystem = true;
			_systemPlayer.setChecked(true);
		}
		else {
			_innerPlayer.setChecked(true);
			_useSystem = false;
		}
		
		// Registered after the initial setChecked, so loading the saved choice neither writes it
		// back nor notifies the listener.
		group.setOnCheckedChangeListener(this);
		
		setTitle(R.string.player_settings_title);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup rg, int checkedId) {
		SharedPreferences pref = _ctx.getSharedPreferences("PlayerSettingsDialog", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		// Any checked id other than player_system counts as the inner player.
		_useSystem = checkedId == R.id.player_system;
		edit.putBoolean("use_system_player", _useSystem);
		// commit writes synchronously, so the value is stored before the listener runs.
		edit.commit();
		
		if(_onPlayerSwitch != null)
			_onPlayerSwitch.onPlayerSwitch(_useSystem);
	}
	
	public boolean getUseSystemPlayer() {
		return _useSystem;
	}
}
