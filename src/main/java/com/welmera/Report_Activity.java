/*
 * Fetches the abuse reasons as soon as the screen is built and shows them in a RecyclerView. On
 * Submit it sends the first ticked reason with this image's id as a makereport request. Both
 * requests go through RestClientAsykTask, whose callbacks parse the JSON reply and either refill
 * the list or show an alert. lstReasons links the steps: the fetch writes it, the adapter shows
 * and ticks it, and submit reads it. A successful report closes the screen only after its alert is
 * confirmed.
 */
package com.welmera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmera.adapter.ReportAdapter;
import com.welmera.bean.BusinessDetailsImage;
import com.welmera.bean.Report;
import com.welmera.util.Config;
import com.welmera.util.RestClientAsykTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the business image given as the "image" extra: lists the abuse reasons from the server
 * with ReportAdapter and posts the ticked one with the image id and type "image".
 */
public class Report_Activity extends ActionBarActivity implements View.OnClickListener {

    /**
     * Starts empty, so the list shows no rows until the abuse_reasons reply arrives. It is always
     * the same object, cleared and refilled in place, because the adapter holds this reference.
     */
    ArrayList<Report> lstReasons = new ArrayList<>();
    ReportAdapter adapter;
    RecyclerView recycleReport;
    TextView txtSubmit, txtCancel;
    private ImageView navigation_back_button;
    private TextView navigation_title;
    /**
     * Read once in onCreate. Only its id is used, as the report_id of the report request.
     */
    BusinessDetailsImage image;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_screen);
        image = getIntent().getParcelableExtra("image");
        // initializeUI also starts the reason fetch, so the request is already out while the
        // action bar is being set up.
        initializeUI();
        setActionBar();
    }

    private void initializeUI() {
        recycleReport = (RecyclerView) findViewById(R.id.recycleReportReasons);
        txtSubmit = (TextView) findViewById(R.id.txtSubmitReport);
        txtCancel = (TextView) findViewById(R.id.txtCancelReport);
        // The adapter keeps this list by reference and writes the ticks into its Report objects.
        adapter = new ReportAdapter(getApplicationContext(), lstReasons);
        recycleReport.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // The RecyclerView's own size does not depend on how many reasons the adapter holds, so
        // layout can skip remeasuring it when the list changes.
        recycleReport.setHasFixedSize(true);
        recycleReport.setAdapter(adapter);
        txtSubmit.setOnClickListener(this);
        txtCancel.setOnClickListener(this);
        // Runs after the adapter is attached, so the notifyDataSetChanged in the reply callback
        // reaches a bound list.
        getAbuseReasons();
    }

    private void setActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        // Home icon and title are switched off so that only the custom view inflated below shows
        // in the bar.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        View view = getLayoutInflater().inflate(R.layout.actionbar, null);
        final ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layout);
        actionBar.setCustomView(view);
        // The custom view's parent is cast to a Toolbar. Zeroing its content insets lets the
        // custom bar reach both edges instead of starting after the default inset.
        final Toolbar parent = (Toolbar) view.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        navigation_title = (TextView) view.findViewById(R.id.navigation_title);
        navigation_title.setVisibility(View.VISIBLE);
        // AllCaps turns the title text into upper case as it is set.
        navigation_title.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        navigation_title.setText(getResources().getString(R.string.reportImage));
        view.findViewById(R.id.menuicon).setVisibility(View.GONE);
        final RelativeLayout rlImage = (RelativeLayout) view.findViewById(R.id.rlImage);
        rlImage.setVisibility(View.GONE);

        navigation_back_button = (ImageView) view.findViewById(R.id.navigation_back_button);
        // For the "ar" language key the back arrow is turned 180 degrees so that it points the
        // other way, matching right-to-left reading.
        if (Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase("ar")) {
            navigation_back_button.setRotation(180);
        }
        navigation_back_button.setVisibility(View.VISIBLE);
        navigation_back_button.setOnClickListener(this);
    }

    /**
     * On success the list is refilled with every reason unticked; any other replyCode shows
     * replyMsg.
     */
    private void getAbuseReasons() {
        final RestClientAsykTask task = new RestClientAsykTask(this, new RestClientAsykTask.OnRestComplete() {
            @Override
            public void onComplete(final String strResponse) {
                try {
                    final JSONObject jsonobject = new JSONObject(strResponse);
                    if (jsonobject.getString("replyCode").equalsIgnoreCase("success")) {
                        // Clearing first means a second successful reply replaces the reasons
                        // instead of appending duplicates.
                        lstReasons.clear();
                        final JSONArray reportArray = jsonobject.getJSONArray("reasons");
                        for (int i = 0; i < reportArray.length(); i++) {
                            final JSONObject jsonReasons = reportArray.getJSONObject(i);
                            final Report report = new Report();
                            report.id = jsonReasons.getString("id");
                            report.name = jsonReasons.getString("name");
                            // Every reason starts unticked; only the adapter sets ischecked, and
                            // submitReportReason reads it.
                            report.ischecked = false;
                            lstReasons.add(report);
                        }
                        // Called once after the loop, so the list redraws a single time with all
                        // the new rows.
                        adapter.notifyDataSetChanged();
                    } else {
                        Config.showAlert(Report_Activity.this, getString(R.string.error), jsonobject.getString("replyMsg"));
                    }
                } catch (JSONException e) {
                    // A malformed reply or a missing key is only logged. No alert is shown and the
                    // adapter is not notified.
                    e.printStackTrace();
                }
            }
        }, "");

        JSONObject object = new JSONObject();
        try {
            // The app's language key goes with the request; it is the only field sent.
            object.put("language_id", Config.getLanguageKey(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The endpoint name and the JSON body are passed as strings; the reply comes back through
        // onComplete above.
        task.execute("abuse_reasons", object.toString());
    }

    @Override
    public void onClick(final View view) {
        // Any other view id falls through and does nothing.
        switch (view.getId()) {
            case R.id.navigation_back_button:
                // Back goes through onBackPressed, while Cancel below calls finish directly.
                onBackPressed();
                break;
            case R.id.txtSubmitReport:
                submitReportReason();
                break;
            case R.id.txtCancelReport:
                finish();
                break;
        }
    }

    /**
     * Sends the first ticked reason; with none ticked an alert asks for one.
     */
    private void submitReportReason() {
        Report selected = null;
        // List order decides which reason is sent: with reasons A, B and C where B and C are
        // ticked, B is sent and C is ignored.
        for (Report report : lstReasons) {
            if (report.ischecked) {
                selected = report;
                break;
            }
        }
        if (selected != null) {
            makeReport(selected.id);
        } else {
            // The alert has an empty title and only the select-a-reason message.
            Config.showAlert(this, "", getResources().getString(R.string.selectReason));
        }
    }

    /**
     * Success shows an alert whose OK closes the screen; failure shows a plain alert and keeps the
     * screen open for another try.
     */
    private void makeReport(String reasonId) {
        final RestClientAsykTask task = new RestClientAsykTask(this, new RestClientAsykTask.OnRestComplete() {
            @Override
            public void onComplete(final String strResponse) {
                try {
                    final JSONObject jsonObject = new JSONObject(strResponse);
                    if (jsonObject.getString("replyCode").equalsIgnoreCase("success")) {
                        // This class's own showAlert is used here, unlike the error branch,
                        // because its OK button also finishes the activity.
                        showAlert(Report_Activity.this, jsonObject.getString("replyMsg"));
                    } else {
                        Config.showAlert(Report_Activity.this, getString(R.string.error), jsonObject.getString("replyMsg"));
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "Get Business Report");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("language_id", Config.getLanguageKey(getApplicationContext()));
            jsonObject.put("report_id", image.id);
            // The fixed type "image" marks report_id as an image id.
            jsonObject.put("type", "image");
            jsonObject.put("reason_id", reasonId);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        task.execute("makereport", jsonObject.toString());
    }

    /**
     * Titled with the app name and not cancelable; OK finishes the activity.
     */
    public void showAlert(final Context context, final String msg) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(context.getString(R.string.app_name));
        alert.setMessage(msg);
        // Not cancelable, so Back or a tap outside cannot dismiss it; the only way out is OK,
        // which always finishes the screen.
        alert.setCancelable(false);
        // The negative button is the only button and acts as OK.
        alert.setNegativeButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int whichButton) {
                        finish();
                    }
                });
        alert.show();
    }
}
