/*
 * Hooks an implementation runs when a given Activity pauses or resumes.
 */
package com.ralrinia.tms.behavior.intface;

import android.app.Activity;

public interface IBehavior {
    public void onPause(Activity activity);
    public void onResume(Activity activity);
}
