/*
 * A list row holding a single button that opens a fixed feedback URL, given at construction, in a
 * custom tab with a white toolbar. The holder does the launch with its view's context, and an
 * empty URL makes the button do nothing.
 */
package org.bridedor.thrivestudies.flexibleadapter.items;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import androidx.browser.customtabs.CustomTabsIntent;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

import org.bridedor.thrivestudies.R;

@SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
public class CreativeFeedbackItem extends AbstractFlexibleItem<CreativeFeedbackItem.FeedbackViewHolder> {

    private String feedbackUrl;

    public CreativeFeedbackItem(String feedbackUrl) {
        this.feedbackUrl = feedbackUrl;
    }

    @Override
    public boolean equals(Object o) {
        // Identity equality keeps every instance a separate row.
        return this == o;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_row_creative_feedback;
    }

    @Override
    public FeedbackViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new FeedbackViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, final FeedbackViewHolder holder, int position, List payloads) {

        // Only the button is clickable. The listener is set again on each bind, so it opens this
        // item's URL.
        holder.feedbackButton.setOnClickListener(v -> holder.showFeedbackPage(feedbackUrl));
    }

    class FeedbackViewHolder extends FlexibleViewHolder {

        Context mContext;
        Button feedbackButton;

        FeedbackViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            mContext = view.getContext();
            feedbackButton = view.findViewById(R.id.feedback_button);
        }

        void showFeedbackPage(String feedbackUrl) {
            // A null feedbackUrl would throw here, so callers pass an empty string to mean no
            // page.
            if(!feedbackUrl.equals("")) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(Color.WHITE);
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(mContext, Uri.parse(feedbackUrl));
            }
        }
    }
}
