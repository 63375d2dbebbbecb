/*
 * Contract for a feedback task: init takes a Context, and commentReport sends a text, with the log
 * when commlog is true, reporting the outcome through IResponse.
 */
package com.ralrinia.tms.feedback.intface;

import android.content.Context;

import com.ralrinia.tms.feedback.listener.IResponse;

public interface IFeedBack {
    public void commentReport(String text, boolean commlog, IResponse iResponse);

    public void init(Context context);
}
