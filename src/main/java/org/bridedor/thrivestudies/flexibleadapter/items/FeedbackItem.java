/*
 * A list row that opens a feedback web page in a Custom Tab when tapped. The item holds only the
 * URL. bindViewHolder wires both the whole row and its button to the holder's showFeedbackPage,
 * which builds a tab with a white toolbar and launches it from the row view's Context.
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

public class FeedbackItem extends AbstractFlexibleItem<FeedbackItem.FeedbackViewHolder> {

    private String feedbackUrl;

    public FeedbackItem(String feedbackUrl) {
        this.feedbackUrl = feedbackUrl;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_row_feedback;
    }

    @Override
    public FeedbackViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new FeedbackViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, FeedbackViewHolder holder, int position, List payloads) {
        // Both the row and its button open the same page, so a tap anywhere on the row works. The
        // listeners are set again on each bind, replacing any that a recycled row still carries.
        holder.itemView.setOnClickListener(view -> holder.showFeedbackPage(feedbackUrl));
        holder.feedbackButton.setOnClickListener(view -> holder.showFeedbackPage(feedbackUrl));
    }

    @Override
    public boolean equals(Object o) {
        // Equality is identity, so the adapter treats two items with the same URL as different
        // rows.
        return this == o;
    }

    class FeedbackViewHolder extends FlexibleViewHolder {

        Button feedbackButton;
        Context mContext;

        FeedbackViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            mContext = view.getContext();
            feedbackButton = view.findViewById(R.id.feedback_button);
        }

        void showFeedbackPage(String url) {
            // An empty URL makes the tap do nothing.
            if (!url.equals("")) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(Color.WHITE);
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(mContext, Uri.parse(url));
            }
        }
    }

}
