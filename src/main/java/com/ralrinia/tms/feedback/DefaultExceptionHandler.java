/*
 * Process-wide handler for uncaught exceptions: it sends the text "uncaughtException" through an
 * IFeedBack, then shows a dialog whose only button sends the user home and ends the process.
 * getInstance must be followed by init with an Activity before the handler is installed, because
 * uncaughtException uses both the stored Activity and the feedback object. The report runs on a
 * new thread, and the dialog runs on yet another thread that prepares its own Looper. Both the
 * success and the failure callback lead to showTipDialog, so the dialog appears whatever the
 * upload result.
 */
package com.ralrinia.tms.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.ralrinia.tms.feedback.intface.DefaultFeedBackImp;
import com.ralrinia.tms.feedback.intface.IFeedBack;
import com.ralrinia.tms.feedback.listener.IResponse;
import com.ralrinia.tms.feedback.tool.CommonUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 *默认异常捕获
 */
public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG="DefaultExceptionHandler";
    private static DefaultExceptionHandler defaultExceptionHandler;
    private IFeedBack feedBack;
    private Activity mContext;

    private DefaultExceptionHandler() {
    }

    public static DefaultExceptionHandler getInstance(){
        if(defaultExceptionHandler==null){
            defaultExceptionHandler=new DefaultExceptionHandler();
        }

        return defaultExceptionHandler;
    }

    /**
     * Only the first non-null values stick: later calls neither replace the stored Activity nor
     * create a second feedback object, while a first call with null leaves mContext empty for a
     * later call to fill.
     */
    public void init(Activity context){
        if(mContext==null){
            mContext=context;
        }

        if(feedBack==null){
            feedBack=new DefaultFeedBackImp();
            feedBack.init(context);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.i(TAG,"uncaughtException===="+ CommonUtil.getAppPkgName(mContext));
        ex.printStackTrace();

        // Reporting is moved off the crashing thread, and the true flag asks the feedback object
        // to attach a log file.
        new Thread(){
            @Override
            public void run(){
                feedBack.commentReport("uncaughtException",true,
                        new IResponse() {
                            @Override
                            public void onSuccess() {
                                Log.i(TAG,"=====uncaughtException upload to server true============");
                                showTipDialog();
                            }

                            @Override
                            public void onFailed() {
                                Log.i(TAG,"=====uncaughtException upload to server false============");
                                showTipDialog();
                            }
                        }
                );
            }
        }.start();

    }

    /**
     * 获得异常信息
     */
    private String getErrorInfo(Throwable throwable) {
        Writer writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        throwable.printStackTrace(pw);
        pw.close();
        return writer.toString();
    }

    /**
     * 展示错误提示框
     */
    private void showTipDialog(){
        new Thread(){
            @Override
            public void run(){
                // A plain Thread has no Looper, and Looper.prepare lets the dialog's handlers run
                // here; Looper.loop then keeps this thread alive to dispatch the button click.
                Looper.prepare();
                AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
                builder.setTitle("错误报告");
                builder.setMessage("应用程序遇到未知错误，准备关闭");
                builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {//点击确定才关闭你自己的app

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ///通过直接发送Intent的方式来返回手机桌面，然后结束当前进程。
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        // The home screen is launched first, and exit and killProcess come after
                        // it, so the user is left on the launcher when the process ends.
                        mContext.startActivity(startMain);
                        System.exit(0);
                        //干掉当前的程序
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });

                AlertDialog ad = builder.create();
                // Touches outside the dialog do not dismiss it, which keeps the user on the button
                // that ends the app.
                ad.setCanceledOnTouchOutside(false);
                ad.show();

                Looper.loop();
            }
        }.start();
    }


}
