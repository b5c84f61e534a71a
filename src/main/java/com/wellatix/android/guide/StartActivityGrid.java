package com.wellatix.android.guide;

/**
 * The start screen as a grid of cards; the flavours' StartActivityGrid extends it. All behaviour
 * is in StartActivity.
 */
public class StartActivityGrid extends StartActivity {
}
