/*
 * Shows notifications in a RecyclerView with two row types: a null entry becomes a progress row
 * and any other entry becomes a notification row. The constructor hooks a scroll listener on the
 * given RecyclerView, which calls onLoadMore once the last visible row comes within
 * visibleThreshold of the end. It then blocks further calls until setLoaded. Binding turns the
 * logged user name, and the business name when it appears, into clickable coloured spans. Those
 * spans call listner and nameClick, while a tap on the whole row calls the row click listener with
 * the position tag.
 */
package com.welmera.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmera.R;
import com.welmera.bean.NotificationResponse;
import com.welmera.interfaces.OnLoadMoreListener;
import com.welmera.util.CustomTypefaceSpan;
import com.welmera.util.URLSpanNoUnderline;
import com.welmera.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Uses the untyped adapter base because it creates two kinds of holder.
 */
public class NotificationAdapter extends RecyclerView.Adapter {
    Context context;
    private onclickListner listner;
    onBusinessNameClick nameClick;
    ImageLoader loader;
    ArrayList<NotificationResponse> lstNotification = new ArrayList<>();
    ViewHolder.onItemClick clkListner;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * Example: 20 items with the last visible index 15 triggers a load, because 20 <= 15+5.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    /**
     * Set true once a load is triggered, even when no listener is set. Only setLoaded clears it,
     * so scrolling cannot fire onLoadMore twice meanwhile.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    private RecyclerView mRecyclerView;

    public NotificationAdapter(FragmentActivity activity, ViewHolder.onItemClick clkListner, RecyclerView recyclerView) {
        this.context = activity;
        this.clkListner = clkListner;
        mRecyclerView = recyclerView;
        // The RecyclerView must already have a LinearLayoutManager. It is captured once here, so a
        // later replacement manager is not seen by the scroll listener.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Read again on every scroll event, so appended rows move the trigger point
                // further down.
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    // End has been reached
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    loading = true;
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        loader = ImageLoader.getInstance();
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_frag_notification, parent, false);
            vh = new ViewHolder(v, clkListner);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progressbar_item, parent, false);

            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            // The font is loaded from assets on every bind of a notification row.
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/NexaBold.otf");
            String logged_user_name = lstNotification.get(position).logged_userName;
            String pushMsg = lstNotification.get(position).pushMsg;
            String businessName = lstNotification.get(position).businessName;
            // Only the first occurrence of each name is linked, because indexOf is used. Example:
            // "Ann liked Cafe" with user "Ann" links 0..3. Without the business name, only the
            // user name is styled. A message without the user name is shown as plain text.
            if (!pushMsg.contains(businessName) && pushMsg.contains(logged_user_name)) {
                if (pushMsg.contains(logged_user_name)) {
                    Spannable span = new SpannableString(pushMsg);
                    int firstIndex = pushMsg.indexOf(logged_user_name);
                    // SPAN_EXCLUSIVE_EXCLUSIVE, so text added at either edge is not covered.
                    // LinkMovementMethod is set so the ClickableSpan receives taps.
                    span.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View v) {
                            // Called without a null check, so setlistner must be called before a
                            // user name can be tapped.
                            listner.OnItemClick(position, v);
                        }
                    }, firstIndex, firstIndex + logged_user_name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(new URLSpanNoUnderline(logged_user_name), firstIndex, firstIndex + logged_user_name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.userNameColor)), firstIndex, firstIndex + logged_user_name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(new CustomTypefaceSpan("", font), firstIndex, firstIndex + logged_user_name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((ViewHolder) holder).txtnotification.setText(span);
                    ((ViewHolder) holder).txtnotification.setMovementMethod(LinkMovementMethod.getInstance());
                    Log.e("ys", logged_user_name + "");
                }
            } else if (pushMsg.contains(businessName) && pushMsg.contains(logged_user_name)) {
                if (pushMsg.contains(logged_user_name)) {
                    Spannable span = new SpannableString(pushMsg);
                    int firstIndex = pushMsg.indexOf(logged_user_name);
                    span.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View v) {
                            listner.OnItemClick(position, v);
                        }
                    }, firstIndex, firstIndex + logged_user_name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(new URLSpanNoUnderline(logged_user_name), firstIndex, firstIndex + logged_user_name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.userNameColor)), firstIndex, firstIndex + logged_user_name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(new CustomTypefaceSpan("", font), firstIndex, firstIndex + logged_user_name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((ViewHolder) holder).txtnotification.append(span);
                    // Only the first match of the business name is linked. A tap on it goes to
                    // nameClick, which must have been set through setNameCLickListner.
                    int businessNameIndex = pushMsg.indexOf(businessName);
                    span.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View v) {
                            nameClick.onBusinessNameClick(position, v);
                        }
                    }, businessNameIndex, businessNameIndex + businessName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(new URLSpanNoUnderline(businessName), businessNameIndex, businessNameIndex + businessName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.userNameColor)), businessNameIndex, businessNameIndex + businessName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(new CustomTypefaceSpan("", font), businessNameIndex, businessNameIndex + businessName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((ViewHolder) holder).txtnotification.setText(span, TextView.BufferType.SPANNABLE);
                    ((ViewHolder) holder).txtnotification.setMovementMethod(LinkMovementMethod.getInstance());
                    Log.e("ys", logged_user_name + "");
                }
            } else {
                (((ViewHolder) holder).txtnotification).setText(lstNotification.get(position).pushMsg);
                Log.e("no", logged_user_name + "");
            }
            // The picture loads through the Glide helper, which is also given the row's progress
            // bar.
            Utils.imageLoadWithGlide(context, lstNotification.get(position).profileImage, ((ViewHolder) holder).imgProfile, ((ViewHolder) holder).progressNotification);
            ((ViewHolder) holder).itemViewClick.setTag(position);
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        Log.e("size", lstNotification.size() + "");
        return lstNotification.size();
    }

    @Override
    public int getItemViewType(int position) {
        /*Special import view type (progress view) for load more item*/
        return lstNotification.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    /**
     * Must be called after each load finishes, or scrolling never requests more again.
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * The list is kept by reference and every row is redrawn.
     */
    public void setData(ArrayList<NotificationResponse> lstNotification) {
        this.lstNotification = lstNotification;
        notifyDataSetChanged();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setNameCLickListner(onBusinessNameClick nameClick) {
        this.nameClick = nameClick;
    }

    public void setlistner(onclickListner listner) {
        this.listner = listner;
    }


    public interface onclickListner {
        void OnItemClick(int position, View v);
    }

    public interface onBusinessNameClick {
        void onBusinessNameClick(int position, View v);
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * The whole row is clickable. Its position comes from the tag set in onBindViewHolder, not
     * from the holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View itemViewClick;
        ImageView imgProfile;
        TextView txtnotification;
        ProgressBar progressNotification;
        onItemClick clickItem;

        public ViewHolder(View itemView, onItemClick clkListner) {
            super(itemView);
            itemViewClick = itemView;
            imgProfile = (ImageView) itemView.findViewById(R.id.imgUserImage);
            txtnotification = (TextView) itemView.findViewById(R.id.txtnotification);
            progressNotification = (ProgressBar) itemView.findViewById(R.id.progressNotification);
            this.clickItem = clkListner;
            itemViewClick.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The cast needs the Integer tag set at bind. clickItem is the listener given to the
            // adapter's constructor.
            clickItem.onRecycleItemClick((int) v.getTag(), v);
        }

        public interface onItemClick {
            void onRecycleItemClick(int position, View v);
        }
    }
}
