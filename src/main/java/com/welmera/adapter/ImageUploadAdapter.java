/*
 * Backs a grid of ImageUris cells, each with an image and a close button. Both views report taps
 * to one listener, with their position stored as a tag. An entry whose imageUri equals
 * AddBusinessActivity.uri_name is a placeholder: its close button is hidden and its image is set
 * 350 ms later. Other entries show a local file, decoded at cell size when id is empty, or an
 * ImageLoader download otherwise. addMorePosition chooses which placeholder shows the add-more
 * label, and shiftPositionOfImage moves it but never below 5.
 */
package com.welmera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welmera.AddBusinessActivity;
import com.welmera.R;
import com.welmera.bean.ImageUris;
import com.welmera.custom.CustomTextView;
import com.welmera.util.UploadFileTask;
import com.welmera.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class ImageUploadAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Public and the caller's own list, so getCount and getView always see the caller's current
	 * contents.
	 */
	public ArrayList<ImageUris> uris;
	Context context;
	private onclickListner listner;
	private ImageLoader imageloader;
	/**
	 * Index of the placeholder that shows the add-more label. It starts at 5.
	 */
	int addMorePosition = 5;

	public ImageUploadAdapter(Context context, ArrayList<ImageUris> uris) {
		this.uris = uris;
		this.context = context;
		imageloader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return uris.size();
	}

	@Override
	public Object getItem(int position) {
		return uris.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gridimageitems, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.deletpic = (ImageView) convertView.findViewById(R.id.close_btn);
			viewHolder.uploadpic = (ImageView) convertView.findViewById(R.id.uploadpic);
			viewHolder.txtAddMore = (CustomTextView) convertView.findViewById(R.id.txtAddMore);
			// Cell side uses integer steps. Example: a first screen-size value of 1080 gives
			// 1080*3/4=810, 810/3=270, and 270-10=260 pixels.
			viewHolder.uploadpic.getLayoutParams().width = ((Utils.getScreenSize(context))[0] * 3 / 4) / 3 - 10;
			viewHolder.uploadpic.getLayoutParams().height = ((Utils.getScreenSize(context))[0] * 3 / 4) / 3 - 10;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Tags and listeners are reset on every call, not only on inflate, so a recycled view
		// reports its current position.
		viewHolder.uploadpic.setTag(position);
		viewHolder.uploadpic.setOnClickListener(this);
		viewHolder.deletpic.setTag(position);
		viewHolder.deletpic.setOnClickListener(this);
		Log.e("image in adapter", (uris.get(position)).imageUri + " At position" + position);
		// Placeholders are recognised by comparing with the string form of
		// AddBusinessActivity.uri_name.
		if (!(uris.get(position)).imageUri.equals(AddBusinessActivity.uri_name.toString()) ) {
			// An empty id means a local pick. The file at the URI's path is compressed through
			// UploadFileTask and decoded to cell size on every getView call.
			if ((uris.get(position)).id.isEmpty()) {
                viewHolder.deletpic.setVisibility(View.VISIBLE);
				viewHolder.uploadpic.setImageURI(null);
                Bitmap bitmap = Utils.decodeFile(new File(UploadFileTask.compressImage(Uri.parse(uris.get(position).imageUri).getPath())), (Utils.getScreenSize(context))[0] * 3 / 4 / 3 - 10, (Utils.getScreenSize(context))[0] * 3 / 4 / 3 - 10);
                viewHolder.uploadpic.setImageBitmap(bitmap);
			} else {
                viewHolder.deletpic.setVisibility(View.VISIBLE);
                imageloader.displayImage((uris.get(position).imageUri), viewHolder.uploadpic);
            }
			// Real images never show the add-more label, even at addMorePosition.
			viewHolder.txtAddMore.setVisibility(View.GONE);
		} else {
            viewHolder.deletpic.setVisibility(View.GONE);
            final ViewHolder holder = viewHolder;
            // The Runnable keeps the position from this call and runs on the current thread's
            // looper after 350 ms.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // Position 0 gets the fixed drawable. Other positions get their own URI, and
                    // only position == addMorePosition shows the label.
                    if (position == 0) {
                        holder.uploadpic.setImageResource(R.drawable.profile_img_business);
                        holder.txtAddMore.setVisibility(View.GONE);
                    } else {
                        holder.txtAddMore.setVisibility(View.GONE);
                    }
                    if (position == addMorePosition) {
                        holder.uploadpic.setImageURI(Uri.parse(uris.get(position).imageUri));
                        holder.txtAddMore.setVisibility(View.VISIBLE);
                    } else {
                        if (position != 0) {
                            holder.uploadpic.setImageURI(Uri.parse(uris.get(position).imageUri));
                        }
                        holder.txtAddMore.setVisibility(View.GONE);
                    }
                }
            }, 350);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The tag is the Integer set in getView. The View passed on is the tapped image or close
		// button.
		if (listner != null)
			listner.OnItemClick((int) v.getTag(), v);
	}

	static class ViewHolder {
		ImageView deletpic;
		ImageView uploadpic;
		CustomTextView txtAddMore;
	}

	public void setlistner(onclickListner listner) {
		this.listner = listner;
	}

	public interface onclickListner {
		void OnItemClick(int position, View v);
	}

	/**
	 * count may be negative. Example: addMorePosition 6 with count -3 gives 3, which is clamped to 5.
	 */
	public void shiftPositionOfImage(int count) {
		addMorePosition = addMorePosition + count;
		if (addMorePosition < 5) {
			addMorePosition = 5;
		}
	}

}
