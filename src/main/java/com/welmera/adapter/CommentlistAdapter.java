/*
 * Binds comment-or-like entries to rows of a single layout, reading the list by position on each
 * bind. onBindViewHolder sets the name, picture and age, then picks how to show the text: hidden
 * when empty, decoded for business images, turned into linked names by taggedText when the marker
 * is present, or plain otherwise. taggedText pairs markers with the entries of the item's
 * replaceArray in order. It links each name to the UserNameClick set through setImageClick, which
 * it reads at tap time.
 */
package com.welmera.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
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
import android.widget.TextView;

import com.welmera.R;
import com.welmera.bean.CommentLike;
import com.welmera.util.CustomTypefaceSpan;
import com.welmera.util.URLSpanNoUnderline;
import com.welmera.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;

/**
 * Comments (or likes, whose comment is empty) on an image, one row each with the commenter's
 * picture, name, age and text. Business-image comments are stored URL-encoded and shown decoded;
 * other comments carry "@[replace]" markers that are shown as clickable "@Name" links to the
 * tagged users. The list passed in is kept without copying.
 */
public class CommentlistAdapter extends RecyclerView.Adapter<CommentlistAdapter.ViewHolder> {

    private static final String LOGTAG = "CommentlistAdapter";
    /**
     * taggedText compares it, ignoring case, against whole words split on spaces.
     */
    private static final String TAG_MARKER = "@[replace]";

    private ArrayList<CommentLike> commentlike;
    private Context context;
    private boolean isBusiness;
    /**
     * Taken once from the shared loader; the loader must be initialised before displayImage is
     * called.
     */
    private ImageLoader imageLoader;
    /**
     * Null until setImageClick is called; taps on tagged names then do nothing.
     */
    private UserNameClick userNameClick;

    public CommentlistAdapter(Context context, ArrayList<CommentLike> arrCommentData, boolean isBusiness) {
        this.context = context;
        this.commentlike = arrCommentData;
        this.isBusiness = isBusiness;
        imageLoader = ImageLoader.getInstance();
    }

    public interface UserNameClick {
        void onUsernameClick(String userId, View v);
    }

    /**
     * Told when a tagged name is tapped; may stay unset.
     */
    public void setImageClick(UserNameClick userNameClick) {
        this.userNameClick = userNameClick;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView commentprofilepic;
        TextView commentusername;
        TextView commentText;
        TextView commentTime;

        public ViewHolder(View v) {
            super(v);
            commentprofilepic = (ImageView) v.findViewById(R.id.list_item_comment_profile_picture);
            commentusername = (TextView) v.findViewById(R.id.list_item_comment_username);
            commentText = (TextView) v.findViewById(R.id.list_item_comment_comment_text);
            commentTime = (TextView) v.findViewById(R.id.list_item_comment_before_time);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_comment, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CommentLike item = commentlike.get(position);
        holder.commentusername.setText(item.username);
        imageLoader.displayImage(item.profile_image, holder.commentprofilepic);
        try {
            // Both times are in Utils.dateFormat; the age is measured against the server's clock.
            Date created = Utils.dateFormat.parse(item.created);
            Date current = Utils.dateFormat.parse(item.current_time);
            // Both times are passed as millisecond strings.
            holder.commentTime.setText(Utils.getBeforeTimewithcurrent("" + created.getTime(), context, "" + current.getTime()));
        } catch (Exception e) {
            // Any failure blanks the age, so a recycled row never keeps the previous row's age.
            holder.commentTime.setText("");
            Log.e(LOGTAG, e.toString());
        }

        // Likes have no comment; hiding the view skips all text handling.
        if (TextUtils.isEmpty(item.comment)) {
            holder.commentText.setVisibility(View.GONE);
            return;
        }
        // Shown again because a recycled row may have been hidden for a like.
        holder.commentText.setVisibility(View.VISIBLE);
        if (isBusiness) {
            // Cleared in both plain branches, so a row recycled from a tagged comment stops
            // handling taps as link taps.
            holder.commentText.setMovementMethod(null);
            holder.commentText.setText(decode(item.comment));
        } else if (item.comment.contains(TAG_MARKER)) {
            holder.commentText.setText(taggedText(item.comment, item.replaceArray));
            // Without it the ClickableSpans never receive taps.
            holder.commentText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            holder.commentText.setMovementMethod(null);
            holder.commentText.setText(item.comment);
        }
    }

    /**
     * The comment as typed: business comments are sent URL-encoded ("nice+pic"). Text that is not
     * valid URL encoding is shown as it is.
     */
    private String decode(String comment) {
        try {
            // Turns + into a space and %XX sequences into UTF-8 bytes; a malformed % sequence
            // throws IllegalArgumentException, which the catch handles.
            return URLDecoder.decode(comment, "UTF-8");
        } catch (Exception e) {
            return comment;
        }
    }

    /**
     * Replaces each word "@[replace]" with "@Name" of the next entry of replaceArray
     * ([{"id":..,"name":..}], in marker order), linked to that user's id. Markers beyond the
     * entries are dropped. When replaceArray does not parse, the comment is shown as it is.
     */
    private CharSequence taggedText(String comment, String replaceArray) {
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(replaceArray)) {
                JSONArray replaceJsonArray = new JSONArray(replaceArray);
                for (int x = 0; x < replaceJsonArray.length(); x++) {
                    // Entries that are not objects are skipped and use up no marker; names and ids
                    // grow together, so they stay aligned by index.
                    JSONObject replaceObj = replaceJsonArray.optJSONObject(x);
                    if (replaceObj != null) {
                        // A missing key gives "", so the link reads just "@".
                        names.add(replaceObj.optString("name"));
                        ids.add(replaceObj.optString("id"));
                    }
                }
            }
        } catch (Exception e) {
            Log.e(LOGTAG, e.toString());
            return comment;
        }

        // Loaded from the assets on every call that gets this far.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/NexaBold.otf");
        SpannableStringBuilder text = new SpannableStringBuilder();
        // Index of the next unused replaceArray entry.
        int next = 0;
        // Split on single spaces, so a marker counts only as a word of its own.
        for (String word : comment.split(" ")) {
            if (word.equalsIgnoreCase(TAG_MARKER)) {
                if (next < names.size()) {
                    // Captured per span, so each link reports its own user.
                    final String userId = ids.get(next);
                    String name = "@" + names.get(next);
                    next++;
                    SpannableString span = new SpannableString(name);
                    // The link goes first: LinkMovementMethod calls the first ClickableSpan only.
                    span.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            if (userNameClick != null) {
                                userNameClick.onUsernameClick(userId, widget);
                            }
                        }
                    }, 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(new URLSpanNoUnderline(name), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.userNameColor)), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(new CustomTypefaceSpan("", font), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Each piece gets one trailing space; the last one is removed after the loop.
                    text.append(span).append(" ");
                }
            } else {
                text.append(word).append(" ");
            }
        }
        // The result is empty when the comment holds only markers without entries.
        if (text.length() > 0) {
            text.delete(text.length() - 1, text.length());
        }
        return text;
    }

    @Override
    public int getItemCount() {
        return commentlike.size();
    }
}
