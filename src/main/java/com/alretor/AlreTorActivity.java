package com.alretor;

import com.callaren.CallarenActivity;

/**
 * Adds nothing of its own; all behaviour is inherited unchanged from CallarenActivity.
 */
public class AlreTorActivity extends CallarenActivity {
	
}
