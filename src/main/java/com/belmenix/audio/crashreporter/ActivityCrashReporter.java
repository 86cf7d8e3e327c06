/*
 * Shows a screen from which the user sends a crash report, a log bundle or a message to the
 * developer, chosen by the intent's reportType extra. onCreate fills the static reportData map,
 * either from the intent's "logs" extra or from LogSender.collectReportData, and
 * ActivityReportContent reads the same map through getReportData to display it. The send button or
 * the keyboard's send action runs startSend, which shows a progress dialog and hands the upload to
 * a background thread. doSend then posts the outcome back to the main looper, and onDestroy clears
 * the shared map.
 */
package com.belmenix.audio.crashreporter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belmenix.audio.utils.SystemUtils;
import com.lanrario.ExceptionHandlingThread;
import com.lanrario.LogSender;
import com.lanrario.Logger2;
import com.lanrario.ResourceIds.LayoutIds;
import com.lanrario.ResourceIds.StringIds;
import com.lanrario.ResourceIds.StyleIds;
import com.lanrario.ResourceIds.ViewIds;

import java.util.HashMap;

public class ActivityCrashReporter extends Activity 
{	
	
	private TextView infoView;
	private TextView titleView;
	private Button sendButton;
	/**
	 * Static so ActivityReportContent can read it without intent extras; every instance shares it,
	 * and it lives until onDestroy sets it to null.
	 */
	private static HashMap<String, String> reportData;
	private EditText commentInput;
	private Button showContentButton;
	private ProgressDialog progressDialog = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String reportType = intent.getStringExtra("reportType");
		// The contact layout is a dialog-themed window, so the theme and the no-title feature are
		// set here, before setContentView, as requestWindowFeature requires.
		if ("contact_dev".equals(reportType)) {
			setTheme(StyleIds.N7Dialog);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(LayoutIds.activity_crash_reporter_contact);
		} else {
			setContentView(LayoutIds.activity_crash_reporter);
		}

		infoView = (TextView)findViewById(ViewIds.crash_reporter_info);
		titleView = (TextView)findViewById(ViewIds.crash_reporter_title);
		sendButton = (Button)findViewById(ViewIds.crash_reporter_btn_send);
		commentInput = (EditText)findViewById(ViewIds.crash_reporter_comment);
		showContentButton = (Button)findViewById(ViewIds.crash_reporter_btn_show_content);
		if (reportType != null)
		{
			if (reportType.equals("crash"))
			{
				// Only the crash path takes its data from the intent; the other two paths collect
				// it in this process.
				reportData = (HashMap<String, String>)intent.getSerializableExtra("logs");
				titleView.setText(getString(StringIds.crash_reporter_activity_title) + " " + reportData.get("app_title"));
				infoView.setText(getString(StringIds.crash_reporter_activity_info));
				
			}
			else if (reportType.equals("sendlogs"))
			{
				reportData = LogSender.collectReportData(this, false);
				// Tagging BugType as sendLogs is what makes startSend insist on a non-empty
				// comment.
				reportData.put("BugType", "sendLogs");
				reportData.put("Source", "Android");
				titleView.setText(getString(StringIds.crash_reporter_activity_title) + " " + reportData.get("app_title"));
				infoView.setText(getString(StringIds.crash_reporter_activity_info));
				
			}
			else if (reportType.equals("contact_dev"))
			{
				reportData = LogSender.collectReportData(this, false);
				titleView.setText("Contact developer");
				infoView.setText("We are very sorry that you don't love Tosster Cast. Please tell us how we can make Tosster better.");
				// Hide the report content button and the title
				showContentButton.setVisibility(View.GONE);
				titleView.setVisibility(View.GONE);
			}
		}
		
		// Any other or missing reportType leaves reportData as the static field already held it.
		// finish() only schedules closing, so setupListeners still runs.
		if (reportData == null)
		{
			Logger2.error("ActivityCrashReporter", "No Report Data");
			finish();
		}
		
		setupListeners();
	}
	
	
	private void setupListeners()
	{
		this.sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSend();
			}
		});
		
		this.commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = false;
				// Returning true only for IME_ACTION_SEND consumes that action; other editor
				// actions fall through to the default handling.
				if (EditorInfo.IME_ACTION_SEND == actionId) {
		            startSend();
		            result = true;
				}
				return result;
			}
		});
		
		this.showContentButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// No data goes in the intent; the content screen reads the static map instead.
				Intent intent = new Intent(getApplicationContext(), ActivityReportContent.class);
				startActivity(intent);
			}
			
		});
		
	}


	@Override
	protected void onDestroy() {
		// Cleared so that a later instance or ActivityReportContent does not see this report's
		// data.
		reportData = null;
		super.onDestroy();
	}






	public static HashMap<String, String> getReportData() {
		return reportData;
	}


	private void startSend() {
		if (reportData != null && commentInput != null)
		{
			// A comment is required only when BugType is sendLogs. A comment of only spaces, such
			// as "   ", trims to length 0 and shows a toast instead of sending. Other bug types
			// may be sent with an empty comment.
			if ( "sendLogs".equals(reportData.get("BugType")) && commentInput.getText().toString().trim().length() == 0)
			{
				Toast.makeText(this, getString(StringIds.crash_reporter_empty_comment), Toast.LENGTH_SHORT).show();
			} else {
				// The dialog is kept in a field so that the runnable posted by doSend can dismiss
				// it.
				progressDialog = ProgressDialog.show(this, getString(StringIds.generic_working_message), getString(StringIds.crash_reporter_activity_sending));
				ExceptionHandlingThread t = new ExceptionHandlingThread(new Runnable(){
					@Override
					public void run() {
						doSend();
					}
					
				}, "CrashRaportSender");
				t.start();
			}
		}
	
	}
	
	private void doSend() {
		// Runs on the sender thread. The comment is written into the shared map before the upload,
		// so the content screen shows it as well.
		reportData.put("comment", commentInput.getText().toString());
		// The result is final so the main-thread runnable can read it. That runnable dismisses the
		// progress dialog, then shows the sent dialog on success or a no-internet toast on
		// failure, leaving the screen open for another try.
		final boolean sent = LogSender.getInstance().sendReport(reportData);
		
		(new Handler(getMainLooper())).post(new Runnable()
		{
			@Override
			public void run() {
				SystemUtils.dismissDialogOnMainThread(progressDialog);
				if ( sent )
				{
					showSentDialog();
				}
				else
				{
					Toast.makeText(getApplicationContext(), getString(StringIds.phonesettings_no_internet), Toast.LENGTH_SHORT).show();
				}
			
				
			}
			
		});
		
	}

	private void showSentDialog()
	{
		// The dialog cannot be cancelled, so Close, which finishes the activity, is the only way
		// out. An exception from show() is dropped, since the report has already been sent.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(StringIds.crash_reporter_activity_report_sended));
		builder.setCancelable(false);
		builder.setPositiveButton(getString(StringIds.close), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		});
		AlertDialog alert11 = builder.create();
		try {
			alert11.show();
		} catch (Exception e) {
			// ignored
		}
		
	}
	
	
	
}
