package com.melnevan;

import com.callaren.CallarenActivity;

/**
 * Adds nothing of its own; all behaviour is inherited unchanged from CallarenActivity.
 */
public class IfamilyActivity extends CallarenActivity {
}
