/*
 * Settings screen with two on/off switches, push notifications and recently viewed businesses,
 * plus rows that open the change-password, about, privacy-policy and terms screens. onCreate wires
 * the views and action bar, then calls get_user_settings and applies the returned values to both
 * switches. Each switch tap flips its own state and image and at once sends both current values
 * through set_user_settings. Each switch keeps a boolean and a "1"/"0" string that must change
 * together, because every save sends both strings.
 */
package com.welmera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmera.util.Config;
import com.welmera.util.RestClientAsykTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_UserSettings extends ActionBarActivity implements View.OnClickListener {
    RelativeLayout rlChangePWd, rlAboutApp, rlPolicy, rlTermsCondition;
    private ImageView navigation_back_button, menuicon, imgTick, imgClose, imgChnageBack, imgPolicyBack, imgTermsBack, imgAboutBack;
    private TextView navigation_title;
    ImageView imgNotification, imgRecentView;
    /**
     * Track what each switch image shows; both start false until the settings fetch succeeds.
     */
    boolean isNotification, isRecent;
    /**
     * Raw values from the last successful fetch, used only to set the initial switch state.
     */
    String recentViewCount, pushCount;
    /**
     * The "1"/"0" strings sent on every save; each stays null until the fetch succeeds or its own
     * switch is tapped.
     */
    String setRecentCount, setPushCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initView();
        setActionBar();
        gteUserSettingData();


    }

    private void initView() {

        rlAboutApp = (RelativeLayout) findViewById(R.id.rlAbtApp);
        rlChangePWd = (RelativeLayout) findViewById(R.id.rlChangePwd);
        rlPolicy = (RelativeLayout) findViewById(R.id.rlPolicy);
        rlTermsCondition = (RelativeLayout) findViewById(R.id.rlTermsCondition);
        imgNotification = (ImageView) findViewById(R.id.imgNotification);
        imgRecentView = (ImageView) findViewById(R.id.imgRecentView);
        rlTermsCondition.setOnClickListener(this);
        rlChangePWd.setOnClickListener(this);
        rlPolicy.setOnClickListener(this);
        rlAboutApp.setOnClickListener(this);
        imgNotification.setOnClickListener(this);
        imgRecentView.setOnClickListener(this);
        imgChnageBack = (ImageView) findViewById(R.id.imgBackChangePwd);
        imgAboutBack = (ImageView) findViewById(R.id.imgBackAbout);
        imgPolicyBack = (ImageView) findViewById(R.id.imgbackPrivacy);
        imgTermsBack = (ImageView) findViewById(R.id.imgBackTermsCondition);
        // Mirrors the four row arrows for the right-to-left Arabic layout, as is done for the back
        // button.
        if (Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase("ar")) {
            imgTermsBack.setRotation(180);
            imgPolicyBack.setRotation(180);
            imgAboutBack.setRotation(180);
            imgChnageBack.setRotation(180);
        }


    }

    private void setActionBar() {
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setDisplayShowTitleEnabled(false);
        View view = getLayoutInflater().inflate(R.layout.actionbar, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        view.setLayoutParams(layoutParams);
        actionbar.setCustomView(view);
        Toolbar parent = (Toolbar) view.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        RelativeLayout userImage = (RelativeLayout) view.findViewById(R.id.rlImage);
        userImage.setVisibility(View.GONE);
        navigation_title = (TextView) view.findViewById(R.id.navigation_title);
        navigation_title.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        navigation_title.setText(getString(R.string.Settings));
        menuicon = (ImageView) view.findViewById(R.id.menuicon);
        menuicon.setVisibility(View.GONE);
        imgClose = (ImageView) view.findViewById(R.id.imgClose);
        imgClose.setVisibility(View.GONE);
        imgTick = (ImageView) view.findViewById(R.id.imgTick);
        imgTick.setVisibility(View.GONE);
        ImageView pencil = (ImageView) findViewById(R.id.pencil);
        pencil.setVisibility(View.GONE);

        navigation_back_button = (ImageView) view.findViewById(R.id.navigation_back_button);
        if (Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase("ar"))
            navigation_back_button.setRotation(180);
        navigation_back_button.setVisibility(View.VISIBLE);


        navigation_back_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_back_button:
                finish();
                break;
            case R.id.rlChangePwd:
                showChangePaswrd();
                break;
            case R.id.imgNotification:
                changeNotificationIcon();
                break;
            case R.id.imgRecentView:
                changeRecentIcon();
                break;
            // The about and privacy rows open the same activity; the isApp extra is true for about
            // and false for policy.
            case R.id.rlAbtApp:
                openActivityApp(true);
                break;
            case R.id.rlTermsCondition:
                openTermActivity();
                break;
            case R.id.rlPolicy:
                openActivityApp(false);
                break;

        }

    }

    private void openTermActivity() {
        Intent intent = new Intent(Activity_UserSettings.this, Activity_Terms_Condition.class);
        startActivity(intent);
    }

    private void openActivityApp(boolean isApp) {
        Intent intent = new Intent(Activity_UserSettings.this, Activity_AboutApp_TermsCondition_Policy.class);
        intent.putExtra("isApp", isApp);
        startActivity(intent);
    }

    /**
     * Flips push notifications; the else-if test always holds when reached, so exactly one branch
     * runs per tap.
     */
    private void changeNotificationIcon() {
        if (isNotification) {
            isNotification = false;
            setPushCount = "0";

            imgNotification.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));

        } else if (!isNotification) {
            setPushCount = "1";
            isNotification = true;

            imgNotification.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
        }

        // Both values go out even though only one changed; for example, with push "1" and recent
        // "0", a tap sends push "0" and recent "0".
        saveSettingsData(setPushCount, setRecentCount);


    }

    /**
     * The parameters shadow the fields of the same names. getString throws when replyCode is
     * missing, and that is caught and logged. A "success" reply changes nothing, since the UI was
     * already updated before the request.
     */
    private void saveSettingsData(String setPushCount, String setRecentCount) {
        RestClientAsykTask mClient = new RestClientAsykTask(Activity_UserSettings.this, new RestClientAsykTask.OnRestComplete() {
            @Override
            public void onComplete(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String replyCode = jsonObject.getString("replyCode");
                    if (replyCode.equalsIgnoreCase("success")) {

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, "Loading");
        JSONObject parentObj = new JSONObject();
        try {
            parentObj.put("language_id", Config.getLanguageKey(getApplicationContext()));
            parentObj.put("recently_view_business", setRecentCount);
            parentObj.put("push_notification", setPushCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mClient.execute("set_user_settings", parentObj.toString());


    }

    /**
     * Mirrors changeNotificationIcon for the recently viewed switch, keeping isRecent and
     * setRecentCount in step.
     */
    private void changeRecentIcon() {
        if (isRecent) {
            isRecent = false;
            setRecentCount = "0";
            imgRecentView.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));

        } else if (!isRecent) {
            isRecent = true;
            setRecentCount = "1";
            imgRecentView.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
        }

        saveSettingsData(setPushCount, setRecentCount);


    }

    private void showChangePaswrd() {
        Intent intent = new Intent(Activity_UserSettings.this, Activity_Change_Password.class);
        startActivity(intent);
    }

    /**
     * Expects a "user" object holding "push_notification" and "recently_view_business". If any key
     * is missing, getString or getJSONObject throws. The exception is logged, and both switches
     * keep their default off state.
     */
    private void gteUserSettingData() {

        RestClientAsykTask mClient = new RestClientAsykTask(Activity_UserSettings.this, new RestClientAsykTask.OnRestComplete() {
            @Override
            public void onComplete(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String replyCode = jsonObject.getString("replyCode");
                    if (replyCode.equalsIgnoreCase("success")) {
                        JSONObject jObjUser = jsonObject.getJSONObject("user");
                        pushCount = jObjUser.getString("push_notification");
                        recentViewCount = jObjUser.getString("recently_view_business");

                        // Each setter updates the boolean, the outgoing string and the image
                        // together, so a later save resends the loaded values.
                        setSettingData(pushCount);
                        setRecentCount(recentViewCount);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, "Loading");
        JSONObject parentObj = new JSONObject();
        try {
            parentObj.put("language_id", Config.getLanguageKey(getApplicationContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mClient.execute("get_user_settings", parentObj.toString());


    }

    /**
     * Only "1" means on; any other value, such as "0", "" or "true", sets the switch to off.
     */
    private void setRecentCount(String recentViewCount) {
        if (recentViewCount.equalsIgnoreCase("1")) {
            setRecentCount = "1";
            imgRecentView.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
            isRecent = true;
        } else {
            setRecentCount = "0";
            imgRecentView.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
            isRecent = false;
        }
    }

    /**
     * Same rule as setRecentCount, applied to the push notification switch.
     */
    private void setSettingData(String pushCount) {
        if (pushCount.equalsIgnoreCase("1")) {
            isNotification = true;
            setPushCount = "1";
            imgNotification.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));

        } else {
            setPushCount = "0";
            isNotification = false;
            imgNotification.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
        }
    }
}
