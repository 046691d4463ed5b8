/*
 * Binds each entry of a held list of Reviews to a row_review_item row. onBindViewHolder fills the
 * row from one review and stores the row's position as the Reply layout's tag. The ViewHolder's
 * click handler reads that tag back and passes it to the registered onclickListner, which is how a
 * tap is mapped to a review. The list and business name are fixed at construction and read again
 * at every bind, while the listener may be set or replaced at any time.
 */
package com.welmera.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * The reviews of the owner's business, one row each: reviewer's picture and name, date, rating,
 * title and text, the business's reply with its date when there is one, and a Reply button
 * (R.id.linearReply) reported through onclickListner. The list passed in is kept without copying.
 */
public class ReviewsListAdapter extends RecyclerView.Adapter<ReviewsListAdapter.ViewHolder> {

    private Context context;
    /**
     * Held by reference; getItemCount and onBindViewHolder read it directly, so a change to it
     * shows only after the adapter is notified.
     */
    private ArrayList<Reviews> reviews;
    /**
     * An empty or null value selects the generic reply heading instead of the one naming the
     * business.
     */
    private String businessName;
    /**
     * Null until setlistner is called; onClick ignores taps until then.
     */
    private onclickListner listner;

    public ReviewsListAdapter(Context context, ArrayList<Reviews> reviews, String businessName) {
        this.context = context;
        this.reviews = reviews;
        this.businessName = businessName;
    }

    public interface onclickListner {
        /**
         * position is the row's position at its last bind; v is the Reply layout that was tapped.
         */
        void OnItemClick(int position, View v);
    }

    public void setlistner(onclickListner listner) {
        this.listner = listner;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imgUser;
        ProgressBar progressUser;
        TextView txtUserName, txtDate, txtTitle, txtDescription, txtReplyFrom, txtReplyDate, txtReply;
        RatingBar ratingBar;
        LinearLayout linearReplyText, linearReply;

        public ViewHolder(View v) {
            super(v);
            imgUser = (ImageView) v.findViewById(R.id.imgReviewUser);
            progressUser = (ProgressBar) v.findViewById(R.id.progressReviewUser);
            txtUserName = (TextView) v.findViewById(R.id.txtReviewUserName);
            txtDate = (TextView) v.findViewById(R.id.txtReviewDate);
            ratingBar = (RatingBar) v.findViewById(R.id.ratingReview);
            txtTitle = (TextView) v.findViewById(R.id.txtReviewTitle);
            txtDescription = (TextView) v.findViewById(R.id.txtReviewDescription);
            linearReplyText = (LinearLayout) v.findViewById(R.id.linearReviewReplyText);
            txtReplyFrom = (TextView) v.findViewById(R.id.txtReviewReplyFrom);
            txtReplyDate = (TextView) v.findViewById(R.id.txtReviewReplyDate);
            txtReply = (TextView) v.findViewById(R.id.txtReviewReply);
            linearReply = (LinearLayout) v.findViewById(R.id.linearReply);
            // The Reply button is shown in every row whether or not a reply exists; only the reply
            // text block is toggled per review.
            linearReply.setVisibility(View.VISIBLE);
            linearReply.setOnClickListener(this);
        }

        /**
         * Only the Reply layout is given this listener, so this runs for that view alone.
         */
        @Override
        public void onClick(View v) {
            // The tag is the position set in onBindViewHolder.
            if (listner != null) {
                listner.OnItemClick((int) v.getTag(), v);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_review_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Reviews review = reviews.get(position);
        Utils.imageLoadWithGlide(context, review.profile_image, holder.imgUser, holder.progressUser);
        holder.txtUserName.setText(review.userName);
        holder.txtDate.setText(review.created);
        // For example "4.5" gives 4.5 stars, while a blank, null or non-numeric rating gives 0
        // rather than failing the bind.
        holder.ratingBar.setRating(parseFloat(review.rating));
        holder.txtTitle.setText(review.review_title);
        holder.txtDescription.setText(review.review_description);
        // The reply fields are "" while the business has not replied.
        if (TextUtils.isEmpty(review.review_reply)) {
            // Holders are recycled, so both branches must set the visibility; otherwise a reply
            // block from an earlier review could stay on a row that has none.
            holder.linearReplyText.setVisibility(View.GONE);
        } else {
            holder.linearReplyText.setVisibility(View.VISIBLE);
            // Review_Activity opened from the drawer has no business name.
            holder.txtReplyFrom.setText(TextUtils.isEmpty(businessName) ? context.getString(R.string.adp_business_reply)
                    : context.getString(R.string.adp_reply_from, businessName));
            holder.txtReplyDate.setText(review.reply_date);
            holder.txtReply.setText(review.review_reply);
        }
        // Reset on every bind so a recycled row reports its new position: a holder first bound at
        // 0 and reused at 7 reports 7.
        holder.linearReply.setTag(position);
    }

    /**
     * The number in the rating string; 0 when it holds none.
     */
    private static float parseFloat(String value) {
        try {
            // trim lets " 3 " parse as 3; the catch covers both a NumberFormatException and the
            // NullPointerException of a null value.
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }
}
