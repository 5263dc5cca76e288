package com.drariTo;

import com.callaren.CallarenActivity;

/**
 * Adds nothing of its own; all behaviour is inherited unchanged from CallarenActivity.
 */
public class ITVActivity extends CallarenActivity {

}
