/*
 * Shows the FAQ as two lines per question. onCreate either asks the server for the document, whose
 * reply comes back through parseResponse, or shows the kept text at once. Both paths end in
 * showFaq, which goes through parse, so a missing or unreadable document shows an empty list
 * instead of failing. parseResponse redraws from the store even when it rejects a reply, so a
 * failed fetch still shows what was kept before.
 */
package com.jaldatix.tat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldatix.tat.ServerFile.ServerInterface;
import com.jaldatix.tat.ServerFile.UrlConfig;
import com.jaldatix.tat.bean.FAQBean;
import com.jaldatix.tat.interfaceClasses.ApiResponseParser;
import com.jaldatix.tat.internal.CommonFunction;

import java.util.ArrayList;
import java.util.List;

/**
 * Questions and answers. The FAQ document (a JSON array of {ques, ans}) is kept under json_file
 * and fetched again from UrlConfig.queFile, when online, while nothing is kept or the server's
 * checksum (check_sum) differs from the one it was fetched under (check_sum_from_json).
 */
public class FAQ extends AppCompatActivity implements ApiResponseParser {

    private ListView faqList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq);
        faqList = (ListView) findViewById(R.id.faqList);
        String stored = AppController.tDb.getString(Constatnt.jsonFile);
        // TinyDB reads a missing key as "", so two checksums that were never stored compare equal
        // and count as current; a missing document is still caught by stored.equals("").
        boolean outdated = !AppController.tDb.getString(Constatnt.checkSum)
                .equals(AppController.tDb.getString(Constatnt.checkSumFromJson));
        // Offline, a missing or outdated document is shown just as it is kept.
        if ((stored.equals("") || outdated) && CommonFunction.isConnectingToInternet(this)) {
            ServerInterface.getInstance(this).makeServiceCall(UrlConfig.queFile, "{}", this, true, "Please wait...");
        } else {
            showFaq(stored);
        }
    }

    /**
     * A readable document replaces the kept one; anything else leaves the kept one in place.
     */
    @Override
    public void parseResponse(String res) {
        if (!parse(res).isEmpty()) {
            AppController.tDb.putString(Constatnt.jsonFile, res);
            // Records the checksum this document was fetched under, so the next onCreate finds
            // both equal and reads from the store until the server's checksum changes.
            AppController.tDb.putString(Constatnt.checkSumFromJson, AppController.tDb.getString(Constatnt.checkSum));
        }
        // Redraws from the store, not from res, so a rejected reply leaves the old list on screen.
        showFaq(AppController.tDb.getString(Constatnt.jsonFile));
    }

    private static List<FAQBean> parse(String text) {
        try {
            // Gson gives null for empty input, and the check turns that into an empty list;
            // malformed text throws and lands in the catch.
            List<FAQBean> list = new Gson().fromJson(text, new TypeToken<List<FAQBean>>() {}.getType());
            if (list != null) {
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    private void showFaq(String text) {
        // text1 is the field ArrayAdapter would fill with the bean's toString; getView overwrites
        // it with the question and fills text2 with the answer.
        faqList.setAdapter(new ArrayAdapter<FAQBean>(this, android.R.layout.simple_list_item_2, android.R.id.text1, parse(text)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).ques);
                ((TextView) row.findViewById(android.R.id.text2)).setText(getItem(position).ans);
                return row;
            }
        });
    }
}
