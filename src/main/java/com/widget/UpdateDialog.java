/*
 * An update prompt that works like a tip dialog but adds a title line above the content. Title,
 * content, button texts and listeners are stored by the setters and applied only when show() runs.
 * Buttons without a listener are hidden, the divider appears only when both buttons exist, and
 * clicks call the listener with this dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE without
 * dismissing it.
 */
package com.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.milafen.qoco.R;

@SuppressLint("InflateParams")
public class UpdateDialog extends Dialog {
	private TextView title,content,m_line;
	private String positiveButtonText,negativeButtonText,content_s,title_s;
	private DialogInterface.OnClickListener
	 positiveButtonClickListener,negativeButtonClickListener;
 	public UpdateDialog(Context context) {
 		this(context,false);
 
	}


	
	public UpdateDialog(Context context,boolean duiqi) {
		super(context, R.style.myDialoge);
		LayoutInflater inflater = getLayoutInflater();
		// view_dialog_update must contain the title, content, m_line, positiveButton and
		// negativeButton ids, because show() and this constructor look them up.
		View v = inflater.inflate(R.layout.view_dialog_update, null);
		title = (TextView) v.findViewById(R.id.title);
		content = (TextView) v.findViewById(R.id.content);
		m_line = (TextView) v.findViewById(R.id.m_line);
		 
		setContentView(v);

	}

	@Override
	public void show() { 
		// A null or empty title or content keeps the layout's default text rather than clearing
		// it.
		if (!TextUtils.isEmpty(title_s)) {
			title.setText(title_s);	
		}
		if (!TextUtils.isEmpty(content_s)) {
			content.setText(content_s);	
		}

		// With only one listener set, the divider is hidden so no line sits beside a single
		// button.
		if(positiveButtonClickListener!=null&&negativeButtonClickListener!=null){
			m_line.setVisibility(View.VISIBLE);
		}else{
			m_line.setVisibility(View.GONE);
		}

		if (positiveButtonClickListener != null) {
			Button positiveButton = (Button) findViewById(R.id.positiveButton);
			positiveButton.setText(positiveButtonText);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog stays open after the click unless the listener dismisses it.
					positiveButtonClickListener.onClick(UpdateDialog.this,
							DialogInterface.BUTTON_POSITIVE);
				}
			});
		} else {
			// A button with no listener is removed from the layout with GONE, so the remaining
			// button takes up the space.
			this.findViewById(R.id.positiveButton)
					.setVisibility(View.GONE);
		}
		if (negativeButtonClickListener != null) {
			Button negativeButton = (Button) findViewById(R.id.negativeButton);
			negativeButton.setText(negativeButtonText);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					negativeButtonClickListener.onClick(UpdateDialog.this,
							DialogInterface.BUTTON_NEGATIVE);
				}
			});
		} else {
			this.findViewById(R.id.negativeButton)
					.setVisibility(View.GONE);
		}
		// The base show() is called last, after every view has been updated.
		super.show();
	}

	/**
	 * Both values are replaced together, and a null for either falls back to the layout text at
	 * show().
	 */
	public void setContent(String contentText,String title_s) {
		this.content_s = contentText;
		this.title_s = title_s;
	}

	public void setPositiveButton(String positiveButtonText,
			DialogInterface.OnClickListener listener) {
		this.positiveButtonText = positiveButtonText;
		this.positiveButtonClickListener = listener;
	}

	/**
	 * The text is shown only when a listener is also given; with a null listener the button is
	 * hidden at show().
	 */
	public void setNegativeButton(String negativeButtonText,
			DialogInterface.OnClickListener listener) {
		this.negativeButtonText = negativeButtonText;
		this.negativeButtonClickListener = listener;
	}
}
