/*
 * Shows business detail images, one cell per image with its comment, favourite text and day. The
 * caller sets the cell count separately from the list size, so getView fills a cell only when its
 * position falls inside the list. Extra cells are returned as inflated, or with the content of
 * their recycled view. The isBusiness flag, set once at construction, decides at inflation whether
 * the comment goes in the right-hand text view with the day hidden, or in the left view with the
 * day shown.
 */
package com.welmera.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmera.R;
import com.welmera.bean.BusinessDetailsImage;
import com.welmera.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BusinessDetails_ImageAdapter extends BaseAdapter {
    public ArrayList<BusinessDetailsImage> list;
    private Activity context;
    private ImageLoader imageloader;
    /**
     * Value returned by getCount; it can exceed list.size(), which is why getView checks the
     * position against the list.
     */
    private int count = 0;
    boolean isBusiness;

    public BusinessDetails_ImageAdapter(Activity context, ArrayList<BusinessDetailsImage> thumbImageList, int count, boolean isBusiness) {
        this.list = thumbImageList;
        this.context = context;
        this.imageloader = ImageLoader.getInstance();
        this.count = count;
        this.isBusiness = isBusiness;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    static class ViewHolder {
        ImageView business_image;
        TextView favirtetext, commenttext, commentTextRight, daytext;
        ProgressBar imageProgress;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.businessdetail_image_item, viewGroup, false);
            vh.business_image = (ImageView) convertView.findViewById(R.id.business_image);
            vh.favirtetext = (TextView) convertView.findViewById(R.id.favritetext);
            vh.commenttext = (TextView) convertView.findViewById(R.id.commenttext);
            vh.commentTextRight = (TextView) convertView.findViewById(R.id.commenttextright);
            vh.daytext = (TextView) convertView.findViewById(R.id.daystext);
            vh.imageProgress = (ProgressBar) convertView.findViewById(R.id.progressImage);

            // Sized from the first value of Utils.getScreenSize: if that is 1080, the image is
            // 1080/2-20 = 520 wide and 1080/2-50 = 490 high.
            vh.business_image.getLayoutParams().width = Utils.getScreenSize(context)[0] / 2 - 20;
            vh.business_image.getLayoutParams().height = Utils.getScreenSize(context)[0] / 2 - 50;

            if (isBusiness) {
                vh.commenttext.setVisibility(View.GONE);
                vh.commentTextRight.setVisibility(View.VISIBLE);
                vh.daytext.setVisibility(View.GONE);
            } else {
                vh.commentTextRight.setVisibility(View.GONE);
                vh.daytext.setVisibility(View.VISIBLE);
                vh.commenttext.setVisibility(View.VISIBLE);
            }
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Cells past the end of the list, or with a null entry, are returned without loading an
        // image or setting any text.
        if (!list.isEmpty() && (position) < list.size()) {
            BusinessDetailsImage image = list.get(position);
            if (image != null) {
                // The URL is trimmed before loading, and the progress bar view is passed along
                // with the target image.
                Utils.imageLoadWithGlide(context, list.get(position).imageUrl.trim(), vh.business_image, vh.imageProgress);
                if (!isBusiness) {
                    vh.commenttext.setText(list.get(position).comment);
                } else {
                    vh.commentTextRight.setText(list.get(position).comment);
                }
                // Favourite and day text are set in both modes; in business mode the day view is
                // hidden but still receives the text.
                vh.favirtetext.setText(list.get(position).favrite);
                vh.daytext.setText(list.get(position).day);
            }
        }
        return convertView;
    }
}
