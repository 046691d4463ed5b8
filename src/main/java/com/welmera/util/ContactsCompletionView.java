/*
 * Token input view built on TokenCompleteTextView that draws each Follow_Fnds_Response as an
 * inflated chip. setIds must be called before any token is drawn, because getViewForObject checks
 * each person's id against that list. Listed ids are shown in blue with an @ prefix, and others in
 * black without it. Free text is turned into a Follow_Fnds_Response by defaultObject.
 */
package com.welmera.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmera.R;
import com.welmera.bean.Follow_Fnds_Response;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.ArrayList;

public class ContactsCompletionView extends TokenCompleteTextView<Follow_Fnds_Response> {
    TextView textView;
    LinearLayout view;
    /**
     * Ids to highlight. The field is null until setIds runs, and getViewForObject then throws
     * NullPointerException on the contains call.
     */
    ArrayList<String> ids;

    public ContactsCompletionView(Context context) {
        super(context);
    }

    public ContactsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactsCompletionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIds(ArrayList<String> ids) {
        this.ids = ids;
    }
    @Override
    protected View getViewForObject(Follow_Fnds_Response person) {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with the parent only for layout parameters, without attaching it. The view and
        // textView fields keep just the most recent chip.
        view = (LinearLayout)inflater.inflate(R.layout.contact_token, (ViewGroup)getParent(), false);
         textView = ((TextView)view.findViewById(R.id.name));

        if (ids.contains(person.id)) {
            // First and last names are joined with no space between them.
            textView.setText("@" + person.firstName + person.lastName);
            textView.setTextColor(Color.parseColor("#1c87c7"));
        }else{
            textView.setText(person.firstName + person.lastName);
            textView.setTextColor(Color.BLACK);
        }
        return view;
    }

    public void setClear()
    {
        clear();
    }
    @Override
    protected Follow_Fnds_Response defaultObject(String completionText) {
        // Text before an '@' is used as the name
        int index = completionText.indexOf('@');
        // For example, "ann lee" gives "ann lee" and "annlee" as the two constructor arguments,
        // and "ann@x" gives "ann" and "ann@x".
        if (index == -1) {
            return new Follow_Fnds_Response(completionText, completionText.replace(" ", ""));
        } else {
            return new Follow_Fnds_Response(completionText.substring(0, index), completionText);
        }
    }
}
