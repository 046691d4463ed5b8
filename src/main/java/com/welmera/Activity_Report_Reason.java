/*
 * Shows a list of report reasons fetched from the server and sends the chosen one as a report for
 * the item whose id came in the starting intent. onCreate reads the type and imageId extras, then
 * initializeUI attaches an empty adapter and starts the abuse_reasons request, whose reply fills
 * it. Submit reads the selected item from the adapter, stores its id in reasonId and posts
 * makereport. A success reply shows a dialog that cannot be cancelled and whose OK closes the
 * screen, while other replies show an error alert and keep the screen open.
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

import com.welmera.adapter.ReportReasonsAdapter;
import com.welmera.bean.ReportReasonsResponse;
import com.welmera.util.Config;
import com.welmera.util.RestClientAsykTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Report_Reason extends ActionBarActivity implements View.OnClickListener, ReportReasonsAdapter.ViewHolder.onItemClick {

    ArrayList<ReportReasonsResponse> lstReasons = new ArrayList<>();
    ReportReasonsAdapter adapter;
    RecyclerView recycleReport;
    TextView txtSubmit,txtTitle,txtCancel;
    private ImageView menuicon;
    private ImageView navigation_back_button;
    private TextView navigation_title;
    /**
     * Both come from the starting intent and stay null when it carries no extras.
     */
    String reportType;
    /**
     * reasonId is set by submitReportReason just before sendReport reads it.
     */
    String imageId,reasonId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_screen);
        if(getIntent().getExtras()!=null)
        {
            reportType = getIntent().getStringExtra("type");
            imageId=getIntent().getStringExtra("imageId");
        }

        initializeUI();
        setActionBar();
    }

    private void initializeUI() {
        recycleReport = (RecyclerView) findViewById(R.id.recycleReportReasons) ;
        txtSubmit = (TextView) findViewById(R.id.txtSubmitReport) ;
        txtCancel= (TextView) findViewById(R.id.txtCancelReport) ;
        // The adapter starts empty and is filled when the abuse_reasons reply arrives.
        adapter = new ReportReasonsAdapter(getApplicationContext(),this);
        recycleReport.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recycleReport.setHasFixedSize(true);
        recycleReport.setAdapter(adapter);
        txtSubmit.setOnClickListener(this);
         txtCancel.setOnClickListener(this);
        getAbuseReasons();
    }

    private void setActionBar() {
        // Action bar initialization
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        View view = getLayoutInflater().inflate(R.layout.actionbar, null);
        final android.view.ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layout);
        actionBar.setCustomView(view);
        final Toolbar parent = (Toolbar) view.getParent();

        parent.setContentInsetsAbsolute(0, 0);

        txtTitle=(TextView)view.findViewById(R.id.txtCtaegoryName);
        txtTitle.setVisibility(View.GONE);
        txtTitle.setText(getResources().getString(R.string.imagedetails));
        navigation_title = (TextView) view
                .findViewById(R.id.navigation_title);
        navigation_title.setVisibility(View.VISIBLE);
        navigation_title.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        navigation_title.setText(getResources().getString(R.string.reportTittle));
        menuicon=(ImageView)view.findViewById(R.id.menuicon);
        menuicon.setVisibility(View.GONE);
        final RelativeLayout rlImage=(RelativeLayout)view.findViewById(R.id.rlImage);
        rlImage.setVisibility(View.GONE);

        navigation_back_button = (ImageView) view.findViewById(R.id.navigation_back_button);

        // For the Arabic language key the back arrow is turned 180 degrees for a right-to-left
        // layout.
        if (Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase("ar")) {
            navigation_back_button.setRotation(180);
        }
        navigation_back_button.setVisibility(View.VISIBLE);
        navigation_back_button.setOnClickListener(this);
        final ImageView pencil = (ImageView) findViewById(R.id.pencil);
        pencil.setVisibility(View.GONE);
    }

    /**
     * Requests the reason list in the user's language. Only a reply whose replyCode equals
     * success, ignoring case, replaces the list; any other reply shows its replyMsg.
     */
    private void getAbuseReasons() {
        final RestClientAsykTask task = new RestClientAsykTask(this, new RestClientAsykTask.OnRestComplete() {
            @Override
            public void onComplete(final String strResponse) {
                try {
                    final JSONObject jsonobject = new JSONObject(strResponse);
                    if(jsonobject.getString("replyCode").equalsIgnoreCase("success")) {
                        // Clearing first keeps a repeated load from duplicating entries, and every
                        // reason starts unselected.
                        lstReasons.clear();
                        final JSONArray reportArray = jsonobject.getJSONArray("reasons");
                        for (int i = 0; i < reportArray.length(); i++) {
                            final JSONObject jsonReasons = reportArray.getJSONObject(i);
                            final ReportReasonsResponse reasons = new ReportReasonsResponse(jsonReasons.getString("id"), jsonReasons.getString("name"), false);
                            lstReasons.add(reasons);
                        }

                        adapter.setData(lstReasons);
                    }else{
                        Config.showAlert(Activity_Report_Reason.this, getString(R.string.error), jsonobject.getString("replyMsg"));

                    }
                } catch (JSONException e) {
                    // A missing field or a malformed reply throws JSONException, which is only
                    // printed, so the list stays as it was.
                    e.printStackTrace();
                }
            }

        }, "");

        JSONObject object = new JSONObject();
        try {
            object.put("language_id",Config.getLanguageKey(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        task.execute("abuse_reasons",object.toString());
    }

    @Override
    public void onClick(final View view) {

        switch (view.getId())
        {
            case R.id.navigation_back_button:
                onBackPressed();
                break;
            case R.id. txtSubmitReport:
                submitReportReason();
                break;
            case R.id.txtCancelReport:
               finish();
                break;
        }

    }

    /**
     * Nothing is sent until the adapter reports a selected reason; otherwise a prompt with an
     * empty title asks the user to pick one.
     */
    private void submitReportReason() {

        final ReportReasonsResponse selectedReportReason = adapter.getSelectedItem();
        if(selectedReportReason!=null)
             {
                 reasonId=selectedReportReason.id;
                 sendReport();

              }
            else{
                Config.showAlert(this,"",getResources(). getString(R.string.selectReason));
           }

    }

    /**
     * The selection is read from the adapter when the user submits, so this click hook has nothing
     * to do.
     */
    @Override
    public void onRecycleItemClick(final int position, final View v) {

    }

    /**
     * Posts the report. A null reply is ignored and leaves the screen open with no message.
     */
    private void sendReport() {
        final RestClientAsykTask task = new RestClientAsykTask(this, new RestClientAsykTask.OnRestComplete() {
            @Override
            public void onComplete(final String strResponse) {
                if(strResponse!=null)
                {
                    try {
                        final JSONObject jsonObject = new JSONObject(strResponse);

                        if(jsonObject.getString("replyCode").equalsIgnoreCase("success"))
                        {
                             showAlert(Activity_Report_Reason.this, jsonObject.getString("replyCode"), jsonObject.getString("replyMsg"));
                        }else{
                            Config.showAlert(Activity_Report_Reason.this,getString(R.string.error), jsonObject.getString("replyMsg"));
                        }
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "Get Business Report");

        // org.json drops a key whose value is null, so when the intent had no extras, report_id
        // and type are left out of the body.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("language_id", Config.getLanguageKey(getApplicationContext()));
            // The intent's imageId is sent under the key "report_id", while reasonId goes out as
            // "reason_id".
            jsonObject.put("report_id", imageId);
            jsonObject.put("type",reportType);
            jsonObject.put("reason_id",reasonId);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        task.execute("makereport", jsonObject.toString());

    }
    /**
     * The dialog cannot be cancelled, so OK is the only way out, and it always finishes this
     * screen after a successful report.
     */
    public void showAlert(final Context context, final String title, final String msg) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(context.getString(R.string.app_name));
        alert.setMessage(msg);
        alert.setCancelable(false);
        alert.setNegativeButton(this.getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int whichButton) {
                        finish();

                    }
 });
        alert.show();
    }


}
