/*
 * Binds one review to each recycled row using the ViewHolder pattern. getCount caps the number of
 * rows for the short preview. getView inflates a row only when none is recycled and then fills
 * every field from the Reviews bean. The rating string goes through parseFloat, and the reply
 * block is shown or hidden for each row.
 */
package com.welmera.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welmera.R;
import com.welmera.bean.Reviews;
import com.welmera.util.Utils;

import java.util.ArrayList;

/**
 * The reviews of a business for a ListView, one row each: reviewer's picture (imagePath +
 * profile_image) and name, date, rating, title and text, and the business's reply with its date
 * when there is one. A null list shows no rows. With isShortList only the first SHORT_LIST_ROWS
 * reviews are shown, for a preview on the business page.
 */
public class BusinessDetailReviewAdapter extends BaseAdapter {

    private static final int SHORT_LIST_ROWS = 3;

    private Context context;
    /**
     * May be null; getCount then reports no rows, so getView and getItem are never called.
     */
    private ArrayList<Reviews> reviews;
    private String imagePath;
    private String businessName;
    private boolean isShortList;
    private Typeface nameTypeface;

    /**
     * @param typeface applied to the reviewer names; null keeps the layout's font
     */
    public BusinessDetailReviewAdapter(Context context, ArrayList<Reviews> reviews, String imagePath, String businessName,
                                       boolean isShortList, Typeface typeface) {
        this.context = context;
        this.reviews = reviews;
        this.imagePath = imagePath;
        this.businessName = businessName;
        this.isShortList = isShortList;
        this.nameTypeface = typeface;
    }

    @Override
    public int getCount() {
        if (reviews == null) {
            return 0;
        }
        // With isShortList, 5 reviews give 3 rows and 2 reviews give 2; without it, every review
        // gets a row.
        return isShortList ? Math.min(reviews.size(), SHORT_LIST_ROWS) : reviews.size();
    }

    @Override
    public Reviews getItem(int position) {
        // The position must be below getCount; there is no null or range check here.
        return reviews.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    /**
     * Holds the row's views so that findViewById runs only once, when the row is inflated.
     */
    static class ViewHolder {
        ImageView imgUser;
        ProgressBar progressUser;
        TextView txtUserName, txtDate, txtTitle, txtDescription, txtReplyFrom, txtReplyDate, txtReply;
        RatingBar ratingBar;
        LinearLayout linearReplyText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing the parent with false applies the parent's layout params without attaching
            // the row yet; the ListView attaches it itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.row_review_item, parent, false);
            holder = new ViewHolder();
            holder.imgUser = (ImageView) convertView.findViewById(R.id.imgReviewUser);
            holder.progressUser = (ProgressBar) convertView.findViewById(R.id.progressReviewUser);
            holder.txtUserName = (TextView) convertView.findViewById(R.id.txtReviewUserName);
            holder.txtDate = (TextView) convertView.findViewById(R.id.txtReviewDate);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingReview);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txtReviewTitle);
            holder.txtDescription = (TextView) convertView.findViewById(R.id.txtReviewDescription);
            holder.linearReplyText = (LinearLayout) convertView.findViewById(R.id.linearReviewReplyText);
            holder.txtReplyFrom = (TextView) convertView.findViewById(R.id.txtReviewReplyFrom);
            holder.txtReplyDate = (TextView) convertView.findViewById(R.id.txtReviewReplyDate);
            holder.txtReply = (TextView) convertView.findViewById(R.id.txtReviewReply);
            // The typeface is set only at inflation, which is enough because a reused row keeps
            // it.
            if (nameTypeface != null) {
                holder.txtUserName.setTypeface(nameTypeface);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Reviews review = reviews.get(position);
        // profile_image is a file name under the business reply's user image path.
        Utils.imageLoadWithGlide(context, imagePath + review.profile_image, holder.imgUser, holder.progressUser);
        holder.txtUserName.setText(review.userName);
        holder.txtDate.setText(review.created);
        holder.ratingBar.setRating(parseFloat(review.rating));
        holder.txtTitle.setText(review.review_title);
        holder.txtDescription.setText(review.review_description);
        // The reply fields are "" while the business has not replied.
        if (TextUtils.isEmpty(review.review_reply)) {
            // Every branch sets the visibility, so a recycled row that showed a reply hides it
            // again for a review without one.
            holder.linearReplyText.setVisibility(View.GONE);
        } else {
            holder.linearReplyText.setVisibility(View.VISIBLE);
            // Without a business name a generic reply label is used; otherwise the label takes the
            // name as its format argument.
            holder.txtReplyFrom.setText(TextUtils.isEmpty(businessName) ? context.getString(R.string.adp_business_reply)
                    : context.getString(R.string.adp_reply_from, businessName));
            holder.txtReplyDate.setText(review.reply_date);
            holder.txtReply.setText(review.review_reply);
        }
        return convertView;
    }

    /**
     * The number in the rating string; 0 when it holds none.
     */
    private static float parseFloat(String value) {
        try {
            // "4.5" gives 4.5. A null value throws on trim and text such as "abc" fails to parse;
            // both are caught and give 0.
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
