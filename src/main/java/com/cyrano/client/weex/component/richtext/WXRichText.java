/*
 * Renders an HTML fragment as styled, tappable text; initComponentHostView creates and keeps the
 * TextView that setValue later fills.
 */
package com.cyrano.client.weex.component.richtext;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.taobao.weex.ui.component.WXComponent;

/**
 * "richtext" component: shows an HTML fragment (links can be tapped) in a TextView.
 */
public class WXRichText extends WXComponent<TextView> {

    private TextView view;

    @Override
    protected TextView initComponentHostView(Context context) {
        view = new TextView(context);
        // LinkMovementMethod makes the link spans from Html.fromHtml respond to taps.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

    public void setValue(String html) {
        // Before the host view exists setValue does nothing, and a null html clears the text.
        if (view != null) {
            view.setText(html == null ? "" : Html.fromHtml(html));
        }
    }
}
