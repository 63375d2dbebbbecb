/*
 * Shows a pushed notification as a system-alert dialog, with the layout chosen by the args'
 * content type: 1 is text, 2 an install prompt, 3 an image loaded in the background, 4 a link.
 * Each show method inflates a panel into the shared view fields, wires its clicks, then passes the
 * panel to createPanelDialog and showDialog. Only one Dialog is ever created per instance, and
 * later panels replace its content. Clicks may open a URL, notify the optional
 * DialogOperatorListener, and dismiss; for message type 0, cancelThread may dismiss on a timer.
 */
package com.valdafen.tm.cpe.rpcmethod;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valdafen.tm.cpe.R;
import com.valdafen.tm.cpe.core.CpeContext;
import com.valdafen.tm.cpe.core.manager.SoftwaremoduleManager;
import com.valdafen.tm.cpe.core.manager.listener.DialogOperatorListener;
import com.valdafen.tm.cpe.monitor.monitortask.LoadImageAsyncTask;
import com.valdafen.tm.cpe.monitor.monitortask.LoadImageCallBack;
import com.valdafen.tm.cpe.tr069.cperpcmethod.MessageNotifyArgs;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class MessageAlertDialog { 
	private static final String TAG = "MessageAlertDialog";
	/**
	 * Shared by all instances; it runs the image-loading tasks started by showImage.
	 */
	private static ScheduledThreadPoolExecutor SCHEDULED_THREADPOOL_EXECUTOR = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(2); 

	private ScrollTextView message;
	
	private TextView titleText;
	private TextView url;

	private Dialog notifyDialog = null;
	private Button sureBtn = null;
	private LinearLayout mMainPanel = null;
	private ImageView imageView;
	private TextView imageLoadFaild;
	private ProgressBar progressBar;

	private Animation animation;
	private LayoutInflater inflater;
	private Context context;
	private DialogOperatorListener operatorListner;

	/**
	 * Auto-dismiss window in milliseconds, counted down by cancelThread in steps of sleepTime:
	 * 10000 / 1000 allows at most ten one-second sleeps.
	 */
	private long showTime = 10 * 1000;

	/**
	 * Cleared only by the centered type-0 branch of showText. While it is true, cancelThread exits
	 * without dismissing, so every other variant stays open until the user closes it.
	 */
	private boolean isNeedShow = true;

	private LinearLayout mLinearLayout = null;
	private LinearLayout imageLayout;

	private MessageNotifyArgs mArgs;
	
	private CpeContext mContext; 
	private SoftwaremoduleManager mSoftwaremoduleManager;

	/**
	 * With this constructor mContext and the listener stay null, so the install click only
	 * dismisses and no listener callbacks fire.
	 */
	public MessageAlertDialog(Context context ,MessageNotifyArgs args) {
		super();
		this.context = context;
		mArgs = args;
	}
	
	public MessageAlertDialog(CpeContext cpeContext ,MessageNotifyArgs args,DialogOperatorListener listener) {
		super();
		mContext = cpeContext;
		this.context = mContext.getAndroidContext();
		mArgs = args;
		operatorListner = listener;
	}

	
	private long sleepTime = 1000;
	/**
	 * The inflater is created here before any show method runs. An unknown content type shows
	 * nothing, but the countdown thread still starts for message type 0.
	 */
	public void showMessageDialog(){
		inflater = LayoutInflater.from(context);

		int contentType = mArgs.getContentType();

		int messageType = mArgs.getMessageType();

		switch (contentType) {
		case 1:
			showText(mArgs, messageType);
			break;

		case 3:
			showImage(mArgs, messageType);
			break;

		case 4:
			showUrl(mArgs, messageType);
			break;

		case 2:
			showApk(mArgs, messageType);
			break;
		default:
			break;
		}

		//倒计时10秒自动关闭
		if(messageType == 0){
			// The thread dismisses only if isNeedShow is false once the show method has run, which
			// happens only for centered type-0 text.
			cancelThread();
		}
	}

	/**
	 * Uses the args crosswise: the content is shown as the title text and is also the URL opened,
	 * while the title labels the clickable link.
	 */
	private void showUrl(final MessageNotifyArgs mArgs,int messageType){
		isNeedShow = true;

		mMainPanel = (LinearLayout) inflater.inflate(R.layout.notify_message_with_url, null);
		mLinearLayout = (LinearLayout) mMainPanel.findViewById(R.id.notify_message_with_url);
		sureBtn = (Button) mMainPanel.findViewById(R.id.message_sure_button);
		url = (TextView) mMainPanel.findViewById(R.id.message_url);
		titleText = (TextView) mMainPanel.findViewById(R.id.message_title);
		// Must come after sureBtn is looked up, because regist attaches the dismiss listener to
		// that field.
		regist();

		titleText.setText(mArgs.getContent());
		url.setText(mArgs.getTitle());
		url.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openUrl(mArgs.getContent());
				if(operatorListner != null){
					operatorListner.onClick();
				}
				cancelDialog();
			}
		});

		animation = AnimationUtils.loadAnimation(context, R.anim.enteralpha);
		mLinearLayout.setAnimation(animation);
		notifyDialog = createPanelDialog(context, mMainPanel, null,"center");
		showDialog();
	}

	private void showImage(final MessageNotifyArgs mArgs,int messageType){
		isNeedShow = true;

		mMainPanel = (LinearLayout) inflater.inflate(R.layout.notify_message_image, null);
		mLinearLayout = (LinearLayout) mMainPanel.findViewById(R.id.notify_message_image);
		sureBtn = (Button) mMainPanel.findViewById(R.id.image_sure_button);
		regist();

		imageLayout = (LinearLayout) mMainPanel.findViewById(R.id.notyfy_image_layout);

		titleText = (TextView) mMainPanel.findViewById(R.id.image_title);
		imageView = (ImageView) mMainPanel.findViewById(R.id.notyfy_image);
		progressBar = (ProgressBar) mMainPanel.findViewById(R.id.notyfy_progressBar);
		imageLoadFaild = (TextView) mMainPanel.findViewById(R.id.load_fail);

		String targetUrl = mArgs.getContent();

		String expandAttr = mArgs.getExpandAttr();

		// expandAttr JSON may redirect clicks to its "targetUrl". Malformed JSON leaves json null,
		// the resulting exception is swallowed as well, and the content URL is kept.
		if(expandAttr != null){
			JSONObject json = null;

			try {
				json = new JSONObject(expandAttr);
			} catch (Exception e) {
			}

			try{
				targetUrl = json.getString("targetUrl").trim();
			}catch(Exception e){
			}
		}

		final String targetFinal = targetUrl;
		// The image is always fetched from the content. targetFinal only decides where a click
		// leads. The failure callback posts its UI changes to the image view and, unlike the
		// success path, does not notify the listener.
		LoadImageAsyncTask asyncTask = new LoadImageAsyncTask(imageView, mArgs.getContent(), 4, true,
				null, new LoadImageCallBack() {

					@Override
					public void onSuccess() {
						progressBar.setVisibility(View.GONE);
						imageLayout.setVisibility(View.VISIBLE);

						imageLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								openUrl(targetFinal);
								if(operatorListner != null){
									operatorListner.onClick();
								}
								cancelDialog();
							}
						});
					}

					@Override
					public void onFaild() {
						imageView.post(new Runnable() {
							@Override
							public void run() {

								imageLoadFaild.setVisibility(View.VISIBLE);
								progressBar.setVisibility(View.GONE);
								imageLoadFaild.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										openUrl(targetFinal);

										cancelDialog();
									}
								});
							}
						});
					}
				});

		asyncTask.executeOnExecutor(SCHEDULED_THREADPOOL_EXECUTOR);

		titleText.setText(mArgs.getTitle());

		animation = AnimationUtils.loadAnimation(context, R.anim.enteralpha);
		mLinearLayout.setAnimation(animation);
		notifyDialog = createPanelDialog(context, mMainPanel, null,"center");
		showDialog();

	}

	/**
	 * Reuses the link panel. Clicking the link passes the title view's text, which holds the args'
	 * content, to SoftwaremoduleManager.install together with the listener, and this happens only
	 * when built with a CpeContext.
	 */
	private void showApk(final MessageNotifyArgs mArgs,int messageType){
		isNeedShow = true;

		mMainPanel = (LinearLayout) inflater.inflate(R.layout.notify_message_with_url, null);
		mLinearLayout = (LinearLayout) mMainPanel.findViewById(R.id.notify_message_with_url);
		sureBtn = (Button) mMainPanel.findViewById(R.id.message_sure_button);
		url = (TextView) mMainPanel.findViewById(R.id.message_url);
		titleText = (TextView) mMainPanel.findViewById(R.id.message_title);
		regist();

			titleText.setText(mArgs.getContent());

		url.setText(mArgs.getTitle());
		url.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//下载apk
				if(mContext != null){
					mSoftwaremoduleManager = mContext.getManager(SoftwaremoduleManager.class);
					mSoftwaremoduleManager.install("MessageAlertDialog", "1.0", titleText.getText().toString(), 1, false,false,operatorListner);
				}
				cancelDialog();
			}
		});

		animation = AnimationUtils.loadAnimation(context, R.anim.enteralpha);
		mLinearLayout.setAnimation(animation);
		notifyDialog = createPanelDialog(context, mMainPanel, null,"center");
		showDialog();
	}

	/**
	 * Type 0 is unattended: by default a full-width bottom marquee, or with expandAttr "layout"
	 * set to "center" a centered scrolling panel that cancelThread closes after showTime. Type 1
	 * is a centered panel with a confirm button.
	 */
	private void showText(final MessageNotifyArgs mArgs,int messageType){
		String layout = "bottom";

		if(messageType == 0){
			String expandAttr = mArgs.getExpandAttr();
			// Default marquee repeat limit. The "layout" and "scrollCount" keys are read
			// independently, so a missing or bad one leaves only its own default.
			int scrollCount = 2;

			if(expandAttr != null){
				JSONObject json = null;
				try {
					json = new JSONObject(expandAttr);
				} catch (Exception e) {
				}

				try{
					layout = json.getString("layout").trim();
				}catch(Exception e){
				}

				try{
					scrollCount = json.getInt("scrollCount");
				}catch(Exception e){
				}
			}

			if(!layout.equalsIgnoreCase("center")){

				isNeedShow = true;

				mMainPanel = (LinearLayout) inflater.inflate(R.layout.notify_message_bottom, null);

				mLinearLayout = (LinearLayout) mMainPanel.findViewById(R.id.no_button_layout);

				mLinearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancelDialog();
					}
				});

				titleText = (TextView) mMainPanel.findViewById(R.id.bottem_text);

				DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
				titleText.setWidth(displayMetrics.widthPixels);

				titleText.setMarqueeRepeatLimit(scrollCount);

				String content = "                                " + mArgs.getTitle() + ":" + mArgs.getContent();

				// pad with spaces until the text is at least as wide as the screen
				TextPaint paint = titleText.getPaint();
				// The width is measured before each append, so the text ends one space past the
				// first measurement at or above the screen width. Example: 1900 px on a 1920 px
				// screen with 8 px spaces measures 1900, 1908, 1916 and 1924, and ends at 1932.
				float len = paint.measureText(content);
				while(len < displayMetrics.widthPixels){
					len = paint.measureText(content);
					content += (" ");
				}

				titleText.setText(content);

			}else{
				// Only this branch clears isNeedShow, so only centered type-0 text is auto-closed
				// by cancelThread.
				isNeedShow = false;
				mMainPanel = (LinearLayout) inflater.inflate(R.layout.notify_message_without_button, null);
				mLinearLayout = (LinearLayout) mMainPanel.findViewById(R.id.no_button_layout);

				mLinearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancelDialog();
					}
				});

				message = (ScrollTextView) mMainPanel.findViewById(R.id.messageId);

				message.setScrollText(mArgs.getContent());

				titleText = (TextView) mMainPanel.findViewById(R.id.message_title);

					titleText.setText(mArgs.getTitle());
			}
		}else if(messageType == 1){
			// Forcing "center" makes createPanelDialog use the fixed centered window size.
			layout = "center";

			isNeedShow = true;

			mMainPanel = (LinearLayout) inflater.inflate(R.layout.notify_message, null);
			sureBtn = (Button) mMainPanel.findViewById(R.id.message_sure_button);
			mLinearLayout = (LinearLayout) mMainPanel.findViewById(R.id.notify_message);
			regist();
			
			message = (ScrollTextView) mMainPanel.findViewById(R.id.messageId);

			message.setScrollText(mArgs.getContent());

			titleText = (TextView) mMainPanel.findViewById(R.id.message_title);

				titleText.setText(mArgs.getTitle());
		}

		animation = AnimationUtils.loadAnimation(context, R.anim.enteralpha);
		mLinearLayout.setAnimation(animation);
		notifyDialog = createPanelDialog(context, mMainPanel, null,layout);
		showDialog();
	}

	/**
	 * Requires sureBtn already taken from the current panel. The two type-0 text panels have no
	 * confirm button and skip this.
	 */
	private void regist(){
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				cancelDialog();
			}
		});
	}

	/**
	 * Polls isNeedShow once per sleepTime and leaves early if it turns true. It dismisses only if
	 * the flag is still false at the end; interrupts are ignored, and the dismiss call runs on
	 * this background thread.
	 */
	private void cancelThread(){
		new Thread(){
			@Override
			public void run() {	
				long waitTime = showTime;
				while(waitTime > 0 && !isNeedShow){
					try {
						Thread.sleep(sleepTime);
					} catch (InterruptedException e) {
					}
					waitTime -= sleepTime;
				}

				if(!isNeedShow){
					cancelDialog(); 
				}
			}
		}.start();
	}


	/**
	 * Assumes createPanelDialog has already assigned notifyDialog.
	 */
	private void showDialog() {
		if (!notifyDialog.isShowing()) {
			notifyDialog.show();
		}
	}

	/**
	 * The null check allows calls before any dialog exists. Dismissing fires the dismiss listener
	 * set in createPanelDialog, which notifies operatorListner.
	 */
	public void cancelDialog() {
		if (notifyDialog != null && notifyDialog.isShowing()) {
			notifyDialog.dismiss();
			notifyDialog.cancel();
		}
	}

	/**
	 * Gravity, size, window type and flags are applied only when the Dialog is first created.
	 * Later calls just swap in the new panel, so a later message keeps the first message's window
	 * layout.
	 */
	private Dialog createPanelDialog(Context context, View panel,
			String windowName, String layout) {
		if (notifyDialog == null) {
			notifyDialog = new Dialog(context, R.style.AppTheme) { 

				public boolean onKeyDown(int keyCode, KeyEvent event) {
					switch (keyCode) {
					// On DPAD_UP from the confirm button, focus moves to the link view when one
					// exists, then normal key handling continues.
					case KeyEvent.KEYCODE_DPAD_UP:
						if (notifyDialog.getCurrentFocus() == sureBtn) {
							if(url != null){
								url.requestFocus();
							}
						}
						break;
					default:
						break;
					}
					return super.onKeyDown(keyCode, event);
				}
			};

			notifyDialog.setContentView(panel);
			notifyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					if(operatorListner != null){
						operatorListner.onDismiss();
					}
					if(imageView != null){
						BitmapDrawable b =(BitmapDrawable)imageView.getDrawable();  
						if(b != null && b.getBitmap().isRecycled()){  
							b.getBitmap().recycle();  
						}  
					}
				}
			});
			final Window window = notifyDialog.getWindow();
			final WindowManager.LayoutParams panelParams = window
					.getAttributes();

			// "center" gives a fixed 400 by 300 window. Any other value gives a strip as wide as
			// the screen and 80 high, anchored to the bottom.
			if(layout.equalsIgnoreCase("center")){
				window.setGravity(Gravity.CENTER);

				panelParams.width = 400;
				panelParams.height = 300;
			}else{
				window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

				DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

				panelParams.width = displayMetrics.widthPixels;
				panelParams.height = 80;
			}

			// The system-alert window type lets the dialog appear without an activity window
			// behind it, which is why the token is cleared.
			panelParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			panelParams.token = null;
			panelParams.y = 0;
			panelParams.x = 0;
			panelParams.format = PixelFormat.TRANSLUCENT;
			window.setAttributes(panelParams);

			window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		} else {
			notifyDialog.setContentView(panel);
		}
		return notifyDialog;
	}

	/**
	 * Prefers the stock browser when its launch intent resolves, targeting its BrowserActivity
	 * directly. Otherwise it falls back to WebViewActivity with the address in the "URL" extra.
	 * NEW_TASK is needed because the context need not be an Activity.
	 */
	private void openUrl(String url){
		PackageManager packageManager = context.getPackageManager();
		Intent browserIntent = packageManager
				.getLaunchIntentForPackage("com.android.browser");
		if (browserIntent != null) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			intent.setClassName("com.android.browser",
					"com.android.browser.BrowserActivity");
			context.startActivity(intent);
		} else {
			Intent intent = new Intent(context,
					WebViewActivity.class);
			intent.setAction("com.valdafen.tm.cpe.rpcmethod.WebViewActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("URL", url);
			context.startActivity(intent);
		}
	}
}
