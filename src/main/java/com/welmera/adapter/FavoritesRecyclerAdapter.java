/*
 * Shows a list of FavoritesItems in a RecyclerView as feed rows, and shows a spinner row wherever
 * the list holds a null entry. Each row gets one styled line of text (uppercased user name, a gray
 * connector phrase, a tappable business name), two images and like, comment and report icons that
 * reflect per-item string flags. The constructor attaches a scroll listener that asks for the next
 * page when the last visible row nears the end. A `loading` flag then blocks further requests
 * until the caller calls `setLoaded`. Taps are routed through view tags that hold the bound
 * position, and on to listener interfaces that callers register through the setters.
 */
package com.welmera.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmera.R;
import com.welmera.bean.FavoritesItems;
import com.welmera.bean.ImageDetailResponse;
import com.welmera.interfaces.OnLoadMoreListener;
import com.welmera.util.Config;
import com.welmera.util.CustomTypefaceSpan;
import com.welmera.util.URLSpanNoUnderline;
import com.welmera.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Extends the raw `RecyclerView.Adapter`, so `onBindViewHolder` receives a plain holder and must
 * cast it to `ViewHolder` or `ProgressViewHolder` depending on the view type.
 */
public class FavoritesRecyclerAdapter extends RecyclerView.Adapter {
    /**
     * `VIEW_ITEM` marks a non-null list entry and `VIEW_PROG` a null one; `onCreateViewHolder`
     * picks the layout from these values.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    Context context;

    /**
     * The backing list; every adapter position indexes straight into it, and `setData` replaces it
     * as a whole.
     */
    ArrayList<FavoritesItems> listDataItems = new ArrayList<FavoritesItems>();
    ArrayList<ImageDetailResponse> arrImageDetail=new ArrayList<ImageDetailResponse>();
    ImageDetailResponse itemsData;
    ImageLoader loader;
    private likeClickListner lClickListner;
    private userNameCliclListner lNameClickListner;
    private businessNameClickListner lBusinessNameClick;
    private reportCountClickListner lReportCountClick;
    imageDetailClickListner imageClick;
    commentCountClickListner commentListner;
    int position;
    /**
     * `totalItemCount` and `lastVisibleItem` are refreshed on every scroll callback;
     * `visibleThreshold` is how many rows from the end trigger a page request.
     */
    private int totalItemCount;
    private int lastVisibleItem;
    private int visibleThreshold = 5;

    /**
     * Set to true once a page request fires and cleared only by `setLoaded`, so each threshold
     * crossing yields one `onLoadMore` call.
     */
    private boolean loading;

    private OnLoadMoreListener onLoadMoreListener;
    private RecyclerView mRecyclerView;

    /**
     * The RecyclerView must already have a `LinearLayoutManager` attached, because it is cast once
     * here and then reused by every scroll callback.
     */
    public FavoritesRecyclerAdapter(FragmentActivity activity, RecyclerView recyclerView) {
        context = activity;
        mRecyclerView = recyclerView;
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example with 20 items: a last visible index of 15 gives 20 <= 15 + 5, so a load
                // fires; at index 14, 20 <= 19 is false and nothing fires.
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                // request the next page once the last visible row is within the threshold of the end
                if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    // The flag is set even when no listener is registered, so no further request
                    // fires until `setLoaded` is called.
                    loading = true;
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        loader = ImageLoader.getInstance();
        RecyclerView.ViewHolder vh;
        // The view type comes from `getItemViewType`: a non-null entry inflates the favorites row,
        // and a null entry inflates the progress layout.
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_favorites_list, parent, false);
            vh = new ViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_item, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // `font` styles the gray connector text, and `font2` styles both the user name and the
        // business name.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        Typeface font2 = Typeface.createFromAsset(context.getAssets(), "fonts/NexaBold.otf");
        context.getResources().getColor(R.color.color_code_6);
        // Progress rows go to the else branch and only set their bar to indeterminate.
        if (holder instanceof ViewHolder) {

            ((ViewHolder) holder).txtUserName= listDataItems.get(position).userFrstName + "  " + listDataItems.get(position).userLastName;

            // The leading space separates the connector phrase from the name that comes before it.
            String addedText=" "+context.getResources().getString(R.string.addedphotoWith);
           // Only the key "en" (in any letter case) picks the English business name; every other
           // key uses the Arabic field. Both get a leading space.
           if (Config.getLanguageKey(context).equalsIgnoreCase("en")) {
                ((ViewHolder) holder).txtBusinessName = " "+listDataItems.get(position).businessNameEn;
            } else {
                ((ViewHolder) holder).txtBusinessName = " "+listDataItems.get(position).businessNameAr;
            }

            ((ViewHolder) holder).txtUserName = ((ViewHolder) holder).txtUserName.toUpperCase();
            SpannableString userNameSpan = new SpannableString(((ViewHolder) holder).txtUserName);

            // The clickable, black colour, `URLSpanNoUnderline` and typeface spans each cover the
            // full length of the uppercased name.
            userNameSpan.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                }
            }, 0, ((ViewHolder) holder).txtUserName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            userNameSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 0, ((ViewHolder) holder).txtUserName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            String userName = ((ViewHolder) holder).txtUserName.toString();
            userNameSpan.setSpan(new URLSpanNoUnderline(userName), 0, userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan("", font2);
            userNameSpan.setSpan(typefaceSpan, 0, userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);



            ((ViewHolder) holder).txtName.setMovementMethod(LinkMovementMethod.getInstance());


            // The connector is drawn in gray with the light font, which sets it apart from the
            // bold name on each side.
            SpannableString addedTextSpan = new SpannableString(addedText);
            addedTextSpan.setSpan(new ForegroundColorSpan(Color.GRAY), 0, addedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            addedTextSpan.setSpan(new CustomTypefaceSpan("", font), 0, addedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);



            ((ViewHolder) holder).txtBusinessName = ((ViewHolder) holder).txtBusinessName.toUpperCase();
            SpannableString businessNameSpan = new SpannableString(((ViewHolder) holder).txtBusinessName);

            businessNameSpan.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Uses the position captured at bind time, and requires `setBusinessNameClick`
                    // to have been called before the tap.
                    lBusinessNameClick.onBusinesClick(position, listDataItems.get(position).businessId);
                }
            }, 0, ((ViewHolder) holder).txtBusinessName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            String businessName = ((ViewHolder) holder).txtBusinessName.toString();

            businessNameSpan.setSpan(new URLSpanNoUnderline(businessName), 0, businessName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            businessNameSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.userNameColor)), 0, ((ViewHolder) holder).txtBusinessName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            CustomTypefaceSpan typefaceSpan2 = new CustomTypefaceSpan("", font2);
            businessNameSpan.setSpan(typefaceSpan2, 0, businessName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // `TextUtils.concat` keeps the spans of each part, so the final text reads name, then
            // connector, then business, each with its own styling.
            if (Config.getLanguageKey(context).equalsIgnoreCase("en")) {
                ((ViewHolder) holder).txtName.setText(TextUtils.concat(userNameSpan, addedTextSpan, businessNameSpan));
            } else {
                ((ViewHolder) holder).txtName.setText(TextUtils.concat(userNameSpan, addedTextSpan, businessNameSpan));
            }


            ((ViewHolder) holder).txtTime.setText(listDataItems.get(position).businessCreated);
            // The flags are strings: "0" (in any case) means off and any other value means on.
            // Each flag must be non-null for `equalsIgnoreCase` to run.
            if (listDataItems.get(position).isFacebook.equalsIgnoreCase("0")) {
                ((ViewHolder) holder).imgFacebook.setVisibility(View.GONE);
            } else {
                ((ViewHolder) holder).imgFacebook.setVisibility(View.VISIBLE);
            }
            Log.e("imagepath", listDataItems.get(position).businessImgPath + listDataItems.get(position).businessImgName);
            // The profile URL is used as given, while the business image URL is built from
            // `businessImgPath` followed by `businessImgName`. Each load is paired with its own
            // progress bar.
            Utils.imageLoadWithGlide(context, listDataItems.get(position).userProfileImg, ((ViewHolder) holder).imgProfile,((ViewHolder) holder).profileProgress);

            Utils.imageLoadWithGlide(context,listDataItems.get(position).businessImgPath + listDataItems.get(position).businessImgName, ((ViewHolder) holder).imgItem,((ViewHolder) holder).businessProgress );


            ((ViewHolder) holder).txtLikeCount.setText(listDataItems.get(position).totalLike);
            ((ViewHolder) holder).txtCommentCount.setText(listDataItems.get(position).totalComment);
            // A like flag of "0" shows the `like_unfoucs` icon with `color_code_1` on the count;
            // otherwise it shows `like_icon` with `color_code_11`. The comment flag below follows
            // the same scheme.
            if (listDataItems.get(position).isLike.equalsIgnoreCase("0")) {
                ((ViewHolder) holder).imgLike.setImageResource(R.drawable.like_unfoucs);
                ((ViewHolder) holder).txtLikeCount.setTextColor(context.getResources().getColor(R.color.color_code_1));
            } else {
                ((ViewHolder) holder).imgLike.setImageResource(R.drawable.like_icon);
                ((ViewHolder) holder).txtLikeCount.setTextColor(context.getResources().getColor(R.color.color_code_11));
            }
            if (listDataItems.get(position).isComment.equalsIgnoreCase("0")) {
                ((ViewHolder) holder).imgComment.setImageResource(R.drawable.unfocus_comment_icon);
                ((ViewHolder) holder).txtCommentCount.setTextColor(context.getResources().getColor(R.color.color_code_1));
            } else {
                ((ViewHolder) holder).imgComment.setImageResource(R.drawable.comment_icon);
                ((ViewHolder) holder).txtCommentCount.setTextColor(context.getResources().getColor(R.color.color_code_11));
            }
            // A report flag of "0" shows `alert_icon`; any other value shows `alert_red`.
            if (listDataItems.get(position).isReport.equalsIgnoreCase("0")) {
                ((ViewHolder) holder).imgReportCount.setImageResource(R.drawable.alert_icon);
            } else {
                ((ViewHolder) holder).imgReportCount.setImageResource(R.drawable.alert_red);
            }


            ((ViewHolder) holder).imgItem.setTag(R.id.imgDetail, position);
            ((ViewHolder) holder).txtCommentCount.setTag(R.id.txtCommentCount, position);
            ((ViewHolder) holder).imgComment.setTag(R.id.imgComment, position);
            ((ViewHolder) holder).imgLike.setTag(R.id.imgLike, position);
            ((ViewHolder) holder).txtName.setTag(R.id.txtUserNameFavorites, position);
            ((ViewHolder) holder).imgReportCount.setTag(R.id.imgReportCount, position);
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }


    }

    @Override
    public int getItemCount() {
        // Returns 0 when the list is null, so `setData(null)` leaves the view empty.
        return listDataItems != null ? listDataItems.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry becomes a spinner row; `position` must be within the list bounds.
        return listDataItems.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    /**
     * The caller should call this once a requested page has been appended, so the scroll listener
     * can fire again.
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * An inner (non-static) class, so its click handling can read the adapter's list and listener
     * fields directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imgProfile,imgFacebook;
        TextView txtName, txtTime;
        String txtUserName;
        String txtBusinessName;
        ImageView imgItem;
        RelativeLayout likelayout;
        ImageView imgComment, imgLike, imgReportCount;
        TextView txtLikeCount, txtCommentCount, txtBusiness;
        ProgressBar profileProgress,businessProgress;
        /**
         * Reads the position stored under the `imgComment` tag key and forwards it to
         * `commentListner`.
         */
        View.OnClickListener commentClick=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag(R.id.imgComment);
                Log.e("position", "favorites comment" + position);
                commentListner.onCommentClick(position, v);
            }
        };

        /**
         * Looks up the row's views once and registers this holder as the click listener of the
         * item image, the like icon, the comment icon, the comment count and the report icon.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            imgProfile = (ImageView) itemView.findViewById(R.id.imgUserImage);
            imgItem = (ImageView) itemView.findViewById(R.id.imgDetail);
            txtName = (TextView) itemView.findViewById(R.id.txtUserNameFavorites);
            txtTime = (TextView) itemView.findViewById(R.id.txtTime);
            imgFacebook=(ImageView)itemView.findViewById(R.id.imgFacebook);
            likelayout = (RelativeLayout) itemView.findViewById(R.id.RelativeLike);
            imgComment = (ImageView) itemView.findViewById(R.id.imgComment);
            imgReportCount = (ImageView) itemView.findViewById(R.id.imgReportCount);
            imgLike = (ImageView) itemView.findViewById(R.id.imgLike);
            profileProgress=(ProgressBar)itemView.findViewById(R.id.progressProfile);
            businessProgress=(ProgressBar)itemView.findViewById(R.id.progressImagefavorites);

            likelayout.setVisibility(View.VISIBLE);
            imgItem.setOnClickListener(this);
            txtLikeCount = (TextView) itemView.findViewById(R.id.likeCount);
            imgLike.setOnClickListener(this);
            txtCommentCount = (TextView) itemView.findViewById(R.id.txtCommentCount);
            imgComment.setOnClickListener(this);
            txtCommentCount.setOnClickListener(this);
            imgReportCount.setOnClickListener(this);


            // size the item image to the height of the placeholder drawable
            BitmapDrawable bd = (BitmapDrawable) context.getResources().getDrawable(R.drawable.exit_img);
            // The height is taken in pixels from the decoded bitmap, so it depends on which
            // density variant of `exit_img` gets loaded. The drawable must be a bitmap for the
            // cast to succeed.
            int height = bd.getBitmap().getHeight();
            imgItem.getLayoutParams().height = height;
        }

        /**
         * Each view reads its position from a tag keyed by its own id, set in `onBindViewHolder`,
         * so a recycled holder reports the position it was last bound to.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgLike) {
                int position = (Integer) v.getTag(R.id.imgLike);
                // Sends the item's `businessImageId` to the like listener, which must have been
                // registered with `setNewLikeCLickListner`.
                lClickListner.onLikeImgClick(position, listDataItems.get(position).businessImageId, v);
            } else if (v.getId() == R.id.imgReportCount) {
                int position = (Integer) v.getTag(R.id.imgReportCount);

                // The report listener receives both the image id and the owning `userId` of the
                // tapped item.
                lReportCountClick.onReportCountClickListner(position, listDataItems.get(position).businessImageId,listDataItems.get(position).userId, v);
            } else if (v.getId() == R.id.txtCommentCount) {
                // Tapping the comment count and tapping the comment icon both reach
                // `commentListner.onCommentClick` with the same arguments.
                int position = (Integer) v.getTag(R.id.txtCommentCount);
                Log.e("position", "favorites comment" + position);
                commentListner.onCommentClick(position, v);

            }else if (v.getId() == R.id.imgComment) {
                int position = (Integer) v.getTag(R.id.imgComment);
                Log.e("position", "favorites comment" + position);
                commentListner.onCommentClick(position, v);
            } else {
                // Any id not matched above lands here; of the registered views, only `imgItem`
                // carries the `imgDetail` tag key.
                int position = (Integer) v.getTag(R.id.imgDetail);
                imageClick.onImageClick(position, v);
            }

        }

    }


    /**
     * Keeps a reference to the caller's list rather than copying it, then rebinds every row
     * through `notifyDataSetChanged`.
     */
    public void setData(ArrayList<FavoritesItems> favoritesItemsData) {
        this.listDataItems = favoritesItemsData;
        notifyDataSetChanged();
    }

    /**
     * A static holder for the spinner row, shown for null list entries.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);

        }
    }

    /**
     * Each setter stores a single listener and replaces any earlier one. The click paths call
     * these listeners without null checks, so each must be set before its view can be tapped.
     */
    public void setNewLikeCLickListner(likeClickListner listener) {
        this.lClickListner = listener;

    }

    public void setNameCliclListner(userNameCliclListner listener) {
        this.lNameClickListner = listener;

    }

    public void setBusinessNameClick(businessNameClickListner listener) {
        this.lBusinessNameClick = listener;

    }

    public void setReportClickListner(reportCountClickListner rc) {
        this.lReportCountClick = rc;

    }

    public void setImageClick(imageDetailClickListner idl) {
        this.imageClick = idl;

    }

    /**
     * Called from the scroll listener each time the end threshold is reached while `loading` is
     * false.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }
    public void setCommentCountListner(commentCountClickListner ccl){
        this.commentListner=ccl;
    }

    /**
     * Receives the bound position and the item's `businessId` when its business name span is
     * tapped.
     */
    public interface businessNameClickListner {
        public void onBusinesClick(int position, String BusinessId);
    }

    /**
     * A callback type with position, user id and user name; it is stored through
     * `setNameCliclListner`.
     */
    public interface userNameCliclListner {
        public void onUserNameClick(int position, String UserId, String UserName);
    }

    /**
     * Receives the position, the item's `businessImageId` and the tapped like icon view.
     */
    public interface likeClickListner {
        public void onLikeImgClick(int position, String businessImageId, View v);
    }

    /**
     * Receives the position, the image id, the item's `userId` and the tapped report icon view.
     */
    public interface reportCountClickListner {
        public void onReportCountClickListner(int position, String businessImageId,String userId, View v);
    }

    /**
     * Receives the position and the tapped item image view.
     */
    public interface imageDetailClickListner {
        public void onImageClick(int position, View v);
    }
    /**
     * Receives the position and the tapped view, which is either the comment icon or the comment
     * count.
     */
    public interface commentCountClickListner{
        public void onCommentClick(int position, View v);
    }
}
