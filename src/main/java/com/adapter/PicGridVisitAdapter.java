package com.adapter;

import android.app.Activity;

/**
 * Row preview of a circle's member avatars: the member avatar grid of InGridAdapter. Callers pass at
 * most six members.
 */
public class PicGridVisitAdapter extends InGridAdapter {

	public PicGridVisitAdapter(Activity context) {
		super(context);
	}
}
