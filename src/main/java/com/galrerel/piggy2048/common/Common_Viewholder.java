/*
 * Caches an inflated list row and its child views so that adapter code can reuse them. getInstance
 * inflates a new row when convertView is null and stores the holder as the row's tag. For a
 * recycled row it returns that tag, so convertView must have been created by this class. getView
 * looks each id up once and caches the result, and the setters chain by returning this.
 */
package com.galrerel.piggy2048.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

public class Common_Viewholder {

	/**
	 * Child views keyed by id; a failed lookup stores null, which reads back as a miss, so that id
	 * is searched again next time.
	 */
	private final SparseArray<View> mViews;

	private View mConvertView;

	public Common_Viewholder(Context context, ViewGroup parent,
			int layoutId, int position) {
		this.mViews = new SparseArray<View>();
		// attachToRoot false gives the row layout params from parent without adding the row to it.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent,
				false);

		// The tag lets getInstance recover this holder from a recycled row.
		mConvertView.setTag(this);
	}

	public static Common_Viewholder getInstance(Context context, View convertView,
											    ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new Common_Viewholder(context, parent, layoutId, position);
		}
		// A recycled row is returned with its old holder even when the caller passes a different
		// layoutId.
		return (Common_Viewholder) convertView.getTag();
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}

		// Unchecked cast: asking for the wrong view type fails with ClassCastException at the
		// caller's assignment.
		return (T) view;
	}

	public View getConvertView() {
		return mConvertView;
	}

	/**
	 * A view of another type is left unchanged without any error, and the same holds for the other
	 * typed setters.
	 */
	public Common_Viewholder setText(int viewId, String text) {
		View view = getView(viewId);
		if (view instanceof TextView) {
			((TextView) view).setText(text);
		}

		return this;
	}

	public Common_Viewholder setImageBitmap(int viewId, Bitmap bm) {
		View view = getView(viewId);
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bm);
		}

		return this;
	}

	public Common_Viewholder setImageResource(int viewId, int resId) {
		View view = getView(viewId);
		if (view instanceof ImageView) {
			((ImageView) view).setImageResource(resId);
		}

		return this;
	}

	public Common_Viewholder setCheck(int viewId, boolean isCheck) {
		View view = getView(viewId);
		if (view instanceof CompoundButton) {
			((CompoundButton) view).setChecked(isCheck);
		}

		return this;
	}

	public Common_Viewholder setVisibility(int viewId, int visibility) {
		View view = getView(viewId);
		// There is no type or null check here, so an id missing from the row throws
		// NullPointerException.
		view.setVisibility(visibility);

		return this;
	}
}
