package com.wellatix.android.guide.fragments;

import com.wellatix.android.guide.UserImageActivity;

/**
 * Tablet variant of the user pictures screen (started from the split screen's list); the same
 * list, picture taking and sharing. Extras: "tlc.title", "tlc.displaycontext".
 */
public class UserImageFragmentActivity extends UserImageActivity {
}
