/*
 * Lets the user edit a list of up to ten references, each a title and URL pair held in an inflated
 * row view. onCreate rebuilds the rows from a JSON array passed under "reference", or starts with
 * one blank row, and the add button appends rows while each row's delete button removes its own.
 * Every add or delete goes through refreshReferenceIndexes, which renumbers the headers and
 * rebinds the delete listeners so their captured positions match referenceViews. Save turns the
 * rows back into JSON with the same keys and passes it to setResult, or shows a toast when a row
 * is half filled.
 */
package com.cyrano.zaozao.page;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrano.client.b.analytics.AnalyticsProvider;
import com.cyrano.client.dialog.ToastUtil;
import com.cyrano.client.input.KeyboardUtils;
import com.cyrano.client.util.Logger2;
import com.cyrano.zaozao.R;
import com.cyrano.zaozao.widget.CustomScrollView;
import com.cyrano.zaozao.widget.TitleView;
import com.prilazo.fastpager.BaseWebPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑参考资料
 */
public class ReferenceEditPage extends BaseWebPage implements View.OnClickListener, CustomScrollView.ScrollChangeListener, TitleView.TitleClickListener {
    private TitleView titleView;
    private CustomScrollView scrollView;
    private View saveButton;
    private View addButton;
    private TextView headerView;
    private ViewGroup referenceBox;
    private String questionId;
    /**
     * Row views in display order, kept parallel to the children of referenceBox. Each delete
     * listener captures an index into this list.
     */
    private List<View> referenceViews = new ArrayList<View>();
    /**
     * addReference ignores requests beyond this many rows, including rows coming from the incoming
     * JSON.
     */
    private final int maxReferenceCount = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reference_page);

        titleView = findViewById(R.id.title_view);
        scrollView = findViewById(R.id.scroll_view);
        headerView = findViewById(R.id.header);
        referenceBox = findViewById(R.id.referenceBox);
        addButton = findViewById(R.id.add);
        saveButton = findViewById(R.id.save);

        titleView.setOnTitleClickListener(this);
        addButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        scrollView.setOnScrollChangedListener(this);

        titleView.setTitle("编辑参考资料");
        headerView.setText("编辑参考资料");

        questionId = savedInstanceState.getString("id");

        String refs = savedInstanceState.getString("reference");
        if (!TextUtils.isEmpty(refs)) {
            try {
                JSONArray references = new JSONArray(refs);
                // An empty array is treated like no input, so the page opens with one blank row to
                // fill in.
                if (references.length() > 0) {
                    for (int i = 0; i < references.length(); i++) {
                        JSONObject ref = references.optJSONObject(i);
                        // Entries that are not objects are skipped, and missing keys become empty
                        // strings through optString.
                        if (ref != null) {
                            String title = ref.optString("reference_title");
                            String url = ref.optString("reference_url");
                            addReference(title, url);
                        }
                    }
                } else {
                    addReference("", "");
                }
            } catch (JSONException e) {
            }
        } else {
            addReference("", "");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("question_id", questionId);
        AnalyticsProvider.getInstance().getAnalytics().onPageStart(this, "Page_Zzao_ReferenceEdit", extras);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden on leaving so it does not stay up over the next page.
        KeyboardUtils.hideKeyboard(getContext(), getContentView());
        AnalyticsProvider.getInstance().getAnalytics().onPageEnd(this);
    }

    @Override
    public void onClick(View v) {
        if (v == addButton) {
            AnalyticsProvider.getInstance().getAnalytics().trackClick("Add_Click");
            addReference("", "");
        } else if (v == saveButton) {
            // An empty result from buildReferenceJson blocks saving and shows the toast instead.
            String refs = buildReferenceJson();
            if (TextUtils.isEmpty(refs)) {
                ToastUtil.makeToast(getContext(), "参考资料不完整，请完善后保存").show();
            } else {
                AnalyticsProvider.getInstance().getAnalytics().trackClick("SaveChange_Click");
                Intent intent = new Intent();
                intent.putExtra("reference", refs);
                // The JSON goes back under the same "reference" key that onCreate reads, with
                // result code 100.
                setResult(100, intent);
            }
        }
    }

    /**
     * Returns an empty string when a reference has only one of title and url filled in.
     */
    private String buildReferenceJson() {
        // Rows with both fields empty are skipped, so a page of blank rows saves as "[]". The URL
        // loses all whitespace before the check, so "a b.com" is stored as "ab.com" and a URL of
        // only spaces counts as empty. The title is kept as typed.
        JSONArray references = new JSONArray();
        try {
            for (int i = 0; i < referenceViews.size(); i++) {
                EditText refTitle = referenceViews.get(i).findViewById(R.id.refTitle);
                EditText refContent = referenceViews.get(i).findViewById(R.id.refContent);

                String title = refTitle.getText().toString();
                String content = refContent.getText().toString().replaceAll("\\s+", "");

                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
                    JSONObject ref = new JSONObject();
                    ref.put("reference_title", title);
                    ref.put("reference_url", content);
                    references.put(ref);
                } else if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(content) ||
                        !TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
                    return "";
                }
            }
        } catch (JSONException e) {
            // A JSON error is only logged, and the rows gathered so far are still returned.
            Logger2.errorWithException(e, "build reference failed");
        }

        return references.toString();

    }

    /**
     * Appends a row with the given values and renumbers all rows. It then scrolls to the bottom
     * and focuses the new title field; post defers this until the added view has been laid out.
     */
    private void addReference(String title, String content) {
        if (referenceViews.size() < maxReferenceCount) {
            View referenceView = View.inflate(getContext(), R.layout.reference_page_item, null);
            final EditText refTitle = referenceView.findViewById(R.id.refTitle);
            refTitle.setText(title);
            ((EditText) referenceView.findViewById(R.id.refContent)).setText(content);

            referenceViews.add(referenceView);
            referenceBox.addView(referenceView);
            refreshReferenceIndexes();

            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                    refTitle.requestFocus();
                }
            });
        }
    }

    /**
     * Headers are numbered from 1, so the third row reads "#3".
     */
    private void refreshReferenceIndexes() {
        for (int i = 0; i < referenceViews.size(); i++) {
            TextView header = referenceViews.get(i).findViewById(R.id.header);
            header.setText("参考资料 #" + (i + 1));

            // Each listener captures its row's current index. Since every delete calls this method
            // again, the remaining rows get fresh indexes: deleting row 0 of three shifts the
            // others to 0 and 1 and rebinds them.
            final int position = i;
            referenceViews.get(i).findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsProvider.getInstance().getAnalytics().trackClick("DeleteReference_Click");
                    referenceBox.removeView(referenceViews.get(position));
                    referenceViews.remove(position);
                    refreshReferenceIndexes();
                }
            });
        }
    }

    /**
     * Shows the title once twice the scroll offset passes the header's bottom; with a header
     * bottom of 200 it appears from y = 101.
     */
    @Override
    public void onScrollChanged(int x, int y, int oldX, int oldY) {
        Logger2.debug("onScrollChanged was called, [%d] to [%d]", headerView.getBottom(), y);

        if ((y * 2) > headerView.getBottom()) {
            titleView.showTitle();
        } else {
            titleView.hideTitle();
        }
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onTitleClick() {

    }
}
