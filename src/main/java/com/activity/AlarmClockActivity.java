/*
 * Lets the user pick a date, then a time, for an alarm on the entry given by cpid, and sends it to
 * the server. Set opens a DatePickerDialog. onDateSet stores the date and calls updateDate, which
 * formats RemindDate as year-month-day and opens a 24-hour TimePickerDialog. onTimeSet appends the
 * zero-padded time to form RemindTime and shows it. The flags oneDater and oneTimer let each
 * dialog callback act at most once per Set press. Sure requires a non-empty RemindTime, and a
 * successful post sends a local broadcast whose action depends on type, carrying position, then
 * finishes.
 */
package com.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.base.BaseActivity;
import com.common.Config;
import com.common.Des;
import com.common.EncryptUtil;
import com.http.json.JsonGetData;
import com.model.ResultInfo;
import com.milafen.qoco.R;
import com.simple.easy.http.BeanListener;
import com.simple.easy.http.DataSet;

import java.util.Calendar;

/**
 * 设置闹钟
 */ 
public class AlarmClockActivity extends BaseActivity{
	
	/** 
	 * 初始化显示
	 */ 
	private int mYear;
	/**
	 * Zero-based like Calendar and DatePicker; updateDate adds 1 when formatting.
	 */
	private int mMonth;
	private int mDay;
	
	private int mHour;
	private int mMin;

	private TextView set;
	
	/**
	 * Stays empty until a time is chosen after a date, and Sure refuses to post while it is empty.
	 */
	private String RemindTime = "";
	private String RemindDate = "";// the picked day, until its time is set
	/**
	 * Set true only by updateDate and cleared by the first onTimeSet, so a second time callback
	 * from the same dialog is ignored.
	 */
	private boolean oneTimer = false;
	/**
	 * Reset to true by Set, so each date pick formats the date and opens the time dialog once.
	 */
	private boolean oneDater = true;
	
	private String tag = "AlarmClockActivity";
	private TimePickerDialog timePickerDialog;
	
	private String cpid = "";//日记的id
	
	//日记的第几列，第几节
	private int type = -1;
	/**
	 * type picks the broadcast action (1 to 4) and position is sent back with it; both stay -1
	 * when not supplied.
	 */
	private int position = -1;
	
	String mPageName = "设置闹钟";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_clock);
		setTitle(mPageName);
		Bundle bundle_get = this.getIntent().getExtras();
		// Read here and again in getData, which runs last and leaves the final value.
		cpid = bundle_get.getString("cpid","");
		initViews();
		initDate();
		getData();
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	
	private void initViews() {
		set = (TextView)findViewById(R.id.set);
	}
	
	/**
	 * 在使用DatePickerDialog的时候，先new一个它的实例，然后执行show（）方法弹出本例，
	 * 然后在它的监听器DatePickerDialog.OnDateSetListener中使用onDateSet（）方法获取用户选择的日期
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
    new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
        	Log.e(tag,"onDateSet");
        	mYear = year;
        	mMonth = monthOfYear;
        	mDay = dayOfMonth;
        	updateDate();
        }
    };
	private TimePickerDialog.OnTimeSetListener mTimeSetListener =
    new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        	Log.e(tag,"onTimeSet");
    		if(oneTimer){
    			oneTimer = false;
    			mHour = hourOfDay;
    			mMin = minute;
            	String hhh,mmm;
            	// Zero-padding: hour 7 and minute 9 give "07:09", and RemindTime becomes
            	// RemindDate, a space and "07:09".
            	if(mHour<10){
            		hhh = "0" + mHour;
            	}else{
            		hhh = mHour + "";
            	}
            	if(mMin<10){
            		mmm = "0" + mMin;
            	}else{
            		mmm = mMin + "";
            	}
                String tStr = hhh + ":" + mmm;
    			RemindTime = RemindDate + " " + tStr;
    			set.setText(RemindTime);
    		}
    		
    		
    		// Closes the dialog whether or not the guard let the time through.
    		timePickerDialog.dismiss();
        }
    };
	
    private void getData() {
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			cpid = bundle.getString("cpid");
		    // Missing keys default to -1.
		    type = bundle.getInt("type",-1);
		    position = bundle.getInt("position",-1);
		}
    }
    
	private void initDate(){
		final Calendar c = Calendar.getInstance();
        // Seeds the pickers with the current date and time; later picks overwrite these, so a
        // reopened picker starts at the last choice.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMin = c.get(Calendar.MINUTE);
	}
	
	/** 
	 * 设置时间
	 */
	public void Set(View view){
		oneDater = true;
		DatePickerDialog dialogs = new DatePickerDialog(this,
				mDateSetListener,
				mYear, mMonth, mDay);
	      dialogs.show();
	}

	private void updateDate(){
		Log.e(tag,"updateDate=" + oneDater);
		// Runs once per Set press; oneDater is cleared at once so a repeated date callback does
		// not open a second time dialog.
		if(oneDater){
			oneDater = false;
	    	String ddd,mmm;
	    	if(mDay<10){
	    		ddd = "0" + mDay;
	    	}else{
	    		ddd = mDay + "";
	    	}
	    	int mm;
	    	// Month shifted to one-based: mMonth 2 becomes 3, then "03". Day 5 becomes "05".
	    	mm = mMonth + 1;
	    	if(mm<10){
	    		mmm = "0" + mm;
	    	}else{
	    		mmm = mm + "";
	    	}
	        RemindDate = mYear + "-" + mmm + "-" + ddd;
	        
	        oneTimer = true;
	        // The last argument selects a 24-hour picker, matching the two-digit hour formatting
	        // in onTimeSet.
	        timePickerDialog = new TimePickerDialog(this,mTimeSetListener, mHour, mMin,true);
			timePickerDialog.show();
	        timePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dialog) {
					Log.i(tag, "onDismiss");
					timePickerDialog.cancel();
					timePickerDialog.dismiss();
				}
	        });
		}
	}
	
	/** 
	 * 日期确定
	 */
	public void Sure(View view) {
	  if(RemindTime.equals("")){
		 showToast("请设置闹钟时间");
	  }else{
		 putPostingAlarmClock(); 
	  } 
	}   
	
	
	
	 /** 
     * 发起日记设置闹钟
     */
    private void putPostingAlarmClock(){
    	
    	String account;
		String sign="";
		account = Des.encryptDES(myApplication.getPhone(),Config.DES_KEY);
		DataSet ds = new DataSet("http://203.0.113.1:8080/posting/putPostingAlarmClock.qoco", this);
		ds.put("account", account);
		ds.put("cpid", cpid);
		// Sent as the date, a space and "HH:mm", as built in onTimeSet.
		ds.put("alarmClock", RemindTime);
		try {
			sign = EncryptUtil.signature2(ds.getParams(), "SIGN_SECRET", true, false, "sign");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		ds.put("sign", sign);
    	post(ds, new BeanListener<ResultInfo>() {
    		@Override
			public void fail(int statusCode, Exception e) {
				Log.i(tag, "putPostingAlarmClock----->fail" );
    		}

			@Override
			public void onSuccess(ResultInfo ri) {
				if (ri.getStatus().equals("0")) {
					showToast("设置闹钟成功");
					
					Intent intent = new Intent();
					// Types 1 to 4 pick one of four actions; any other type sends an intent with
					// no action.
					if(type == 1){
						intent.setAction("AlarmClockOne");
						intent.putExtra("position",position);
					}else if(type == 2){
						intent.setAction("AlarmClockTwo");
						intent.putExtra("position",position);
					}else if(type == 3){
						intent.setAction("AlarmClockThree");
						intent.putExtra("position",position);
					}else if(type == 4){
						intent.setAction("AlarmClockFour");
						intent.putExtra("position",position);
					}
					// LocalBroadcastManager delivers only to receivers registered in this app's
					// process.
					LocalBroadcastManager.getInstance(AlarmClockActivity.this).sendBroadcast(intent);
					finish();
				} else {
					showToast(ri.getMsg());
				}
			}
			
			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog())
					Log.i(tag, "putPostingAlarmClock----->t=" + t);
				return JsonGetData.getSimpleStatus(AlarmClockActivity.this, t);
			}
		});
    }
    
}
