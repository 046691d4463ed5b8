/*
 * Small replacement of the SimpleSideDrawer UI library: a drawer over the activity's content. The
 * behind view is inflated into an overlay added on top of the activity's content view, against
 * the right or left edge, so the activity's findViewById finds the drawer's views. Opening shows
 * the overlay and that side's view; closing hides it (GONE). A touch on the overlay outside the
 * drawer closes it.
 */
package simplesidedrawer;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A side drawer attached to an activity.
 */
public class SimpleSideDrawer {

    private final Activity activity;
    private final FrameLayout overlay;
    private View rightBehindView;
    private View leftBehindView;

    public SimpleSideDrawer(Activity activity) {
        this.activity = activity;
        overlay = new FrameLayout(activity);
        overlay.setVisibility(View.GONE);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View setRightBehindContentView(int layoutId) {
        rightBehindView = addBehindView(layoutId, Gravity.RIGHT);
        return rightBehindView;
    }

    public View setLeftBehindContentView(int layoutId) {
        leftBehindView = addBehindView(layoutId, Gravity.LEFT);
        return leftBehindView;
    }

    /**
     * Opens the right drawer, or closes whichever drawer is open.
     */
    public void toggleRightDrawer() {
        toggle(rightBehindView);
    }

    /**
     * Opens the left drawer, or closes whichever drawer is open.
     */
    public void toggleLeftDrawer() {
        toggle(leftBehindView);
    }

    public boolean isClosed() {
        return overlay.getVisibility() != View.VISIBLE;
    }

    private View addBehindView(int layoutId, int gravity) {
        View behind = LayoutInflater.from(activity).inflate(layoutId, overlay, false);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) behind.getLayoutParams();
        params.gravity = gravity | Gravity.FILL_VERTICAL;
        // Touches inside the drawer stay there and do not reach the overlay, which would close it.
        behind.setClickable(true);
        behind.setVisibility(View.GONE);
        overlay.addView(behind, params);
        return behind;
    }

    private void toggle(View behind) {
        if (!isClosed()) {
            close();
        } else if (behind != null) {
            behind.setVisibility(View.VISIBLE);
            overlay.setVisibility(View.VISIBLE);
            overlay.bringToFront();
        }
    }

    private void close() {
        overlay.setVisibility(View.GONE);
        if (rightBehindView != null) {
            rightBehindView.setVisibility(View.GONE);
        }
        if (leftBehindView != null) {
            leftBehindView.setVisibility(View.GONE);
        }
    }
}
