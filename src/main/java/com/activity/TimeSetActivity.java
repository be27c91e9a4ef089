/*
 * Lets the user pick a reminder date and then a time, and returns them as RemindTime. Set opens a
 * date picker, and its callback formats the date and opens a time picker. The time callback joins
 * both into "yyyy-MM-dd HH:mm" and shows it. Sure returns the value or asks for one. oneDater and
 * oneTimer make each step act only once per Set.
 */
package com.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.base.BaseActivity;
import com.milafen.qoco.R;

import java.util.Calendar;

public class TimeSetActivity extends BaseActivity{
	
	private TextView set;
	private String RemindTime="";
	/**
	 * Holds the formatted date between the date callback and the time callback, which appends the
	 * time.
	 */
	private String RemindDate="";// the picked day, until its time is set
	/**
	 * Set true only after a date is formatted, so onTimeSet updates RemindTime once and ignores
	 * later calls until a new date is picked.
	 */
	private boolean oneTimer=false;
	private TimePickerDialog timePickerDialog;
	private String tag="TimeSetActivity";
	/**
	 * Cleared by the first updateDate after each Set, so repeated date callbacks do not open extra
	 * time pickers.
	 */
	private boolean oneDater = true;
	
	String mPageName = "倒计时提醒";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_set);
		setTitle(mPageName);
		initViews();
		initDate();
		getIntentData();
	}
	
	private void getIntentData(){
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			// A value passed in is shown at once and can be returned by Sure without picking
			// again.
			RemindTime=bundle.getString("RemindTime", "");
			if(!RemindTime.equals(""))
			{
				set.setText(RemindTime);
			}
		}
	}
	
	private void initDate(){
		final Calendar c = Calendar.getInstance();
        // Seeds both pickers with the current date and time; later picks overwrite these, so the
        // pickers reopen at the last choice.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMin = c.get(Calendar.MINUTE);
	}
	
	public void onResume() {
	    super.onResume();
	}
	
	public void onPause() {
	    super.onPause();
	}

	private void initViews(){
		set=(TextView) findViewById(R.id.set);
	}
	
	private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMin;
	
	public void Set(View view){
		oneDater = true;
		DatePickerDialog dialogs=new DatePickerDialog(TimeSetActivity.this, mDateSetListener, mYear, mMonth, mDay);
		dialogs.show();
	}
	
	 private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
	        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	        	Log.e(tag, "onDateSet");
	            mYear = year;
	            mMonth = monthOfYear;
	            mDay = dayOfMonth;
	            updateDate();
	        }
    };
    
    private void updateDate() {
    	Log.e(tag,"updateDate="+oneDater);
    	if(oneDater){
    		oneDater = false;
	    	String ddd="";
	    	// Zero-pads day and month; the month is 0-based, so month index 2 and day 5 give "03"
	    	// and "05".
	    	if(mDay<10)
	    	{
	    		ddd=0+""+mDay;
	    	}
	    	else
	    	{
	    		ddd=mDay+"";
	    	}
	    	String mmm="";
	    	int mm=mMonth+1;
	    	if(mm<10)
	    	{
	    		mmm=0+""+mm;
	    	}
	    	else
	    	{
	    		mmm=mm+"";
	    	}
	    	RemindDate=mYear+"-"+mmm+"-"+ddd;
	    	oneTimer=true;
	    	timePickerDialog = new TimePickerDialog(TimeSetActivity.this, mTimeSetListener, mHour, mMin, true);
	        timePickerDialog.show();
	        // The listener is attached after show and cancels and dismisses the same dialog on
	        // close.
	        timePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	            @Override
	            public void onDismiss(DialogInterface dialog) {
	            	Log.i(tag, "onDismiss");
	                timePickerDialog.cancel();
	                timePickerDialog.dismiss();
	            }
	        });
    	}
    }
    
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
    	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    		Log.e(tag, "onTimeSet");
    		if(oneTimer)
    		{
    			oneTimer=false;
	            mHour = hourOfDay;
	            mMin = minute;	            
		        String hhh="",mmm="";
		        // Zero-pads to two digits, e.g. hour 9 and minute 7 give "09:07".
		        if(mHour<10)
		        {
		        	hhh=0+""+mHour;
		        }
		        else
		        {
		        	hhh=mHour+"";
		        }
		        if(mMin<10)
		        {
		        	mmm=0+""+mMin;
		        }
		        else
		        {
		        	mmm=mMin+"";
		        }
		        String tStr=hhh+":"+mmm;
		        RemindTime=RemindDate+" "+tStr;
		        set.setText(RemindTime);
    		}
    		// Dismisses the picker even when the callback was ignored.
    		timePickerDialog.dismiss();
    	}
    };

    public void Sure(View view){
    	// An empty RemindTime means nothing was passed in or picked, so the user is prompted
    	// instead of returning.
    	if(RemindTime.equals(""))
    	{
    		showToast("请设置时间");
    	}
    	else
    	{
    		Intent it=new Intent();
    		it.putExtra("RemindTime", RemindTime);
    		setResult(Activity.RESULT_OK, it);
    		finish();
    	}
    }
}
