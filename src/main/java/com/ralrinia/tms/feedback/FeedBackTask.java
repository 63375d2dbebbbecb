/*
 * Singleton entry point for sending feedback. init stores an Activity and an IFeedBack,
 * commentReport forwards a report to that object on a new thread, and setAutoExceptionCatch
 * installs the crash handler. init must run before either of the other calls, because they use the
 * stored feedback object or Activity.
 */
package com.ralrinia.tms.feedback;

import android.app.Activity;

import com.ralrinia.tms.feedback.intface.DefaultFeedBackImp;
import com.ralrinia.tms.feedback.intface.IFeedBack;
import com.ralrinia.tms.feedback.listener.IResponse;

public class FeedBackTask {

    private Activity mContext;
    private static FeedBackTask feedBackTask;

    private IFeedBack feedBack;
    DefaultExceptionHandler defaultExceptionHandler;

    private FeedBackTask() {
    }

    public static FeedBackTask getInstance() {
        if(feedBackTask==null){
            feedBackTask=new FeedBackTask();
        }

        return feedBackTask;
    }

    /**
     * Delegates to the two-argument init with a new DefaultFeedBackImp, which replaces the one
     * assigned on the line above.
     */
    public void init(Activity context){
        feedBack=new DefaultFeedBackImp();
        init(context,new DefaultFeedBackImp());
    }

    public void init(Activity context, IFeedBack feedBacker){
        this.mContext=context;
        this.feedBack=feedBacker;
        this.feedBack.init(context);
    }


    /**
     * 手动提交错误信息
     */
    public void commentReport(final String message, final boolean uploadLog, final IResponse iResponse){
        new Thread(){
            @Override
            public void run(){
                feedBack.commentReport(message,uploadLog,iResponse);
            }
        }.start();
    }

    /**
     * 开启非人工触发的异常上传
     */
    public void setAutoExceptionCatch(boolean canUploadAuto){
        if(defaultExceptionHandler==null){
            defaultExceptionHandler=DefaultExceptionHandler.getInstance();
            defaultExceptionHandler.init(mContext);
        }

        // The handler is always created and initialised, but it is only installed process-wide
        // when canUploadAuto is true; passing false later does not remove it.
        if(canUploadAuto){
            Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
        }
    }

}
