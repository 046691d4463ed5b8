/*
 * Shows the terms page in a WebView under a custom action bar that keeps only a title and a back
 * button. The stored language key picks the page: English for "en", Arabic otherwise. onCreate
 * inflates the layout, builds the action bar, then loads the page. The back button is the only
 * click this activity handles, and it closes the screen.
 */
package com.welmera;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmera.util.Config;

public class Activity_Terms_Condition extends ActionBarActivity implements View.OnClickListener {
    public EditText edSearchText;
    public RelativeLayout rlImageLayout;
    public TextView navigation_title;
    public TextView txtUserName, txtSubcategory;
    public ImageView menuicon, imgSubcategory, navigation_back_button;
    public RelativeLayout userLinear, rlImage;
    WebView webText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_condition);
        setactionbar();
        setData();

    }


    private void setData() {
        webText = (WebView) findViewById(R.id.webDocument);
        // The comparison ignores case, so "EN" also loads the English page, while any other key,
        // for example "fr", falls through to "/mobile/terms/ar".
        if (Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase("en"))

            webText.loadUrl(Config.getServerHost(getApplicationContext(), "http://app-site.example") + "/mobile/terms/en");
        else
            webText.loadUrl(Config.getServerHost(getApplicationContext(), "http://app-site.example") + "/mobile/terms/ar");
    }

    public void setactionbar() {
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setDisplayShowTitleEnabled(false);
        // Inflating with a null parent drops the root's XML layout params, so MATCH_PARENT params
        // are set explicitly before the view becomes the custom view.
        View view = getLayoutInflater().inflate(R.layout.actionbar, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        view.setLayoutParams(layoutParams);
        actionbar.setCustomView(view);
        // The cast assumes the support action bar places the custom view directly inside a
        // Toolbar; zeroing its insets lets the bar span the full width with no left gap.
        Toolbar parent = (Toolbar) view.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        RelativeLayout userImage = (RelativeLayout) view.findViewById(R.id.rlImage);
        userImage.setVisibility(View.GONE);
        // Looked up through the activity rather than the inflated bar view; setVisibility on the
        // next line needs the id to exist in this window.
        ImageView pencil = (ImageView) findViewById(R.id.pencil);
        pencil.setVisibility(View.GONE);

        navigation_title = (TextView) view.findViewById(R.id.navigation_title);
        // Multi-line lets a long translated title wrap, and the AllCaps filter upper-cases the
        // text given to setText afterwards.
        navigation_title.setSingleLine(false);
        navigation_title.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        navigation_title.setText(getString(R.string.terms_condition));
        menuicon = (ImageView) view.findViewById(R.id.menuicon);
        txtUserName = (TextView) view.findViewById(R.id.txtUserName);
        userLinear = (RelativeLayout) findViewById(R.id.linearUserName);

        edSearchText = (EditText) findViewById(R.id.edSerchCategory);
        rlImageLayout = (RelativeLayout) findViewById(R.id.rlCircleImage);
        txtSubcategory = (TextView) findViewById(R.id.txtCtaegoryName);
        imgSubcategory = (ImageView) findViewById(R.id.imgUserImage);

        menuicon.setVisibility(View.GONE);
        navigation_back_button = (ImageView) view.findViewById(R.id.navigation_back_button);
        // Rotating the arrow by 180 degrees mirrors it for the right-to-left Arabic layout.
        if (Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase("ar"))
            navigation_back_button.setRotation(180);
        navigation_back_button.setVisibility(View.VISIBLE);
        rlImage = (RelativeLayout) view.findViewById(R.id.rlImage);
        rlImage.setVisibility(View.GONE);


        // This activity is the listener, so the back tap lands in onClick below.
        navigation_back_button.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_back_button:
                finish();
                break;

        }
    }
}
