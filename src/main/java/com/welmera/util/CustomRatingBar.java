/*
 * Five-star rating widget that inflates five star ImageViews and four dividers and uses each
 * star's selected state as the rating. setRatingBar must be called after construction. It sets
 * every star's drawable, then either wires clicks for interactive use or disables them and shows a
 * fixed count through showRating. In interactive mode onClick toggles stars: selecting star n
 * selects stars 1 to n, and deselecting it clears stars n to 5. getRating reads the states back
 * and returns the highest selected star, or 0.
 */
package com.welmera.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welmera.R;

public class CustomRatingBar extends LinearLayout implements View.OnClickListener {

    /**
     * Looked up once in initUI, which every constructor calls, so all other methods can rely on
     * these being set.
     */
    ImageView mImgStar1, mImgStar2, mImgStar3, mImgStar4, mImgStar5;
    View divider1,divider2,divider3,divider4;

    public CustomRatingBar(Context context) {
        super(context);
        initUI();
    }

    public CustomRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI();
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
    }

    private void initUI() {
        // Using this view as the root attaches the layout's children directly to this
        // LinearLayout, so the findViewById calls below find the stars.
        inflate(getContext(), R.layout.customratingbar, this);
        mImgStar1 = (ImageView) findViewById(R.id.img_star_1);
        mImgStar2 = (ImageView) findViewById(R.id.img_star_2);
        mImgStar3 = (ImageView) findViewById(R.id.img_star_3);
        mImgStar4 = (ImageView) findViewById(R.id.img_star_4);
        mImgStar5 = (ImageView) findViewById(R.id.img_star_5);
        divider1 = findViewById(R.id.divider1);
        divider2 = findViewById(R.id.divider2);
        divider3 = findViewById(R.id.divider3);
        divider4 = findViewById(R.id.divider4);
    }

    /**
     * The same drawable goes on all five stars, so selected and unselected stars can only look
     * different through the view's selected state. In interactive mode ratingCount is ignored, and
     * the stars keep whatever selection they already had.
     */
    public void setRatingBar(boolean isIndicator, int ratingCount,int drawableResource) {


        mImgStar1.setImageDrawable(getContext().getResources().getDrawable(drawableResource));
        mImgStar2.setImageDrawable(getContext().getResources().getDrawable(drawableResource));
        mImgStar3.setImageDrawable(getContext().getResources().getDrawable(drawableResource));
        mImgStar4.setImageDrawable(getContext().getResources().getDrawable(drawableResource));
        mImgStar5.setImageDrawable(getContext().getResources().getDrawable(drawableResource));

        // The dividers are made visible in both modes.
        if (!isIndicator) {
            //Rating Selection
            mImgStar1.setOnClickListener(this);
            mImgStar2.setOnClickListener(this);
            mImgStar3.setOnClickListener(this);
            mImgStar4.setOnClickListener(this);
            mImgStar5.setOnClickListener(this);
            divider1.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);
            divider3.setVisibility(View.VISIBLE);
            divider4.setVisibility(View.VISIBLE);

        } else {
            //Rating Indicator
            mImgStar1.setOnClickListener(null);
            mImgStar2.setOnClickListener(null);
            mImgStar3.setOnClickListener(null);
            mImgStar4.setOnClickListener(null);
            mImgStar5.setOnClickListener(null);
            divider1.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);
            divider3.setVisibility(View.VISIBLE);
            divider4.setVisibility(View.VISIBLE);
            // setOnClickListener makes a view clickable even when passed null, so clickable is
            // turned off afterwards. Reversing the order would leave the stars clickable.
            mImgStar1.setClickable(false);
            mImgStar2.setClickable(false);
            mImgStar3.setClickable(false);
            mImgStar4.setClickable(false);
            mImgStar5.setClickable(false);
            // For example, a count of 3 selects stars 1 to 3 and clears stars 4 and 5.
            showRating(ratingCount);
        }
    }

    /**
     * Later checks overwrite earlier ones, so the result is the highest selected star. Selection
     * changed only through these methods always runs from star 1 upward, so this also equals the
     * number of selected stars.
     */
    public int getRating() {
        int ratingCount = 0;
        if (mImgStar1.isSelected()) {
            ratingCount = 1;
        }
        if (mImgStar2.isSelected()) {
            ratingCount = 2;
        }
        if (mImgStar3.isSelected()) {
            ratingCount = 3;
        }
        if (mImgStar4.isSelected()) {
            ratingCount = 4;
        }
        if (mImgStar5.isSelected()) {
            ratingCount = 5;
        }
        return ratingCount;
    }

    /**
     * Values outside 0 to 5 change nothing. Values 1 to 5 select stars 1 to n and clear the stars
     * above n.
     */
    private void showRating(int ratingCount) {
        // For example, showRating(2) runs selectStar on star 2, which selects stars 1 and 2, then
        // deselectStar on star 3, which clears stars 3 to 5.
        switch (ratingCount) {
            case 0: {
                mImgStar1.setSelected(false);
                mImgStar2.setSelected(false);
                mImgStar3.setSelected(false);
                mImgStar4.setSelected(false);
                mImgStar5.setSelected(false);
            }
            break;
            case 1: {
                selectStar(mImgStar1);
                deselectStar(mImgStar2);
            }
            break;
            case 2: {
                selectStar(mImgStar2);
                deselectStar(mImgStar3);
            }
            break;
            case 3: {
                selectStar(mImgStar3);
                deselectStar(mImgStar4);
            }
            break;
            case 4: {
                selectStar(mImgStar4);
                deselectStar(mImgStar5);
            }
            break;
            case 5: {
                selectStar(mImgStar5);
            }
            break;
        }
    }

    /**
     * Matches on the view id, not the field passed in. Selecting star n sets stars 1 to n and
     * leaves stars above n unchanged.
     */
    private void selectStar(ImageView img_star) {
        switch (img_star.getId()) {
            case R.id.img_star_1: {
                mImgStar1.setSelected(true);
            }
            break;
            case R.id.img_star_2: {
                mImgStar1.setSelected(true);
                mImgStar2.setSelected(true);
            }
            break;
            case R.id.img_star_3: {
                mImgStar1.setSelected(true);
                mImgStar2.setSelected(true);
                mImgStar3.setSelected(true);
            }
            break;
            case R.id.img_star_4: {
                mImgStar1.setSelected(true);
                mImgStar2.setSelected(true);
                mImgStar3.setSelected(true);
                mImgStar4.setSelected(true);
            }
            break;
            case R.id.img_star_5: {
                mImgStar1.setSelected(true);
                mImgStar2.setSelected(true);
                mImgStar3.setSelected(true);
                mImgStar4.setSelected(true);
                mImgStar5.setSelected(true);
            }
            break;
        }
    }

    /**
     * Clearing star n clears stars n to 5 and leaves lower stars unchanged. The star-1 case clears
     * all five, the same as rating 0.
     */
    private void deselectStar(ImageView img_star) {
        switch (img_star.getId()) {
            case R.id.img_star_1: {
                mImgStar1.setSelected(false);
                mImgStar2.setSelected(false);
                mImgStar3.setSelected(false);
                mImgStar4.setSelected(false);
                mImgStar5.setSelected(false);
            }
            break;
            case R.id.img_star_2: {
                mImgStar2.setSelected(false);
                mImgStar3.setSelected(false);
                mImgStar4.setSelected(false);
                mImgStar5.setSelected(false);
            }
            break;
            case R.id.img_star_3: {
                mImgStar3.setSelected(false);
                mImgStar4.setSelected(false);
                mImgStar5.setSelected(false);
            }
            break;
            case R.id.img_star_4: {
                mImgStar4.setSelected(false);
                mImgStar5.setSelected(false);
            }
            break;
            case R.id.img_star_5: {
                mImgStar5.setSelected(false);
            }
            break;
        }
    }


    @Override
    public void onClick(View v) {
        // Tapping a selected star clears it and every star above it. With 4 selected, tapping star
        // 2 leaves rating 1, and tapping an unselected star 5 fills all five.
        switch (v.getId()) {
            case R.id.img_star_1: {
                if (mImgStar1.isSelected())
                    deselectStar(mImgStar1);
                else
                    selectStar(mImgStar1);
            }
            break;

            case R.id.img_star_2: {
                if (mImgStar2.isSelected())
                    deselectStar(mImgStar2);
                else
                    selectStar(mImgStar2);
            }
            break;
            case R.id.img_star_3: {
                if (mImgStar3.isSelected())
                    deselectStar(mImgStar3);
                else
                    selectStar(mImgStar3);
            }
            break;
            case R.id.img_star_4: {
                if (mImgStar4.isSelected())
                    deselectStar(mImgStar4);
                else
                    selectStar(mImgStar4);
            }
            break;
            case R.id.img_star_5: {
                if (mImgStar5.isSelected())
                    deselectStar(mImgStar5);
                else
                    selectStar(mImgStar5);
            }
            break;
        }
    }
}
