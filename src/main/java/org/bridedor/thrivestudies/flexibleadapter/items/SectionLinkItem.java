/*
 * Shows one section entry as a single button labelled with the header text; a tap opens linkUrl in
 * a Custom Tab with a white toolbar. Of the constructor's values, binding reads only header and
 * linkUrl, and order is exposed through getOrder.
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

public class SectionLinkItem extends AbstractFlexibleItem<SectionLinkItem.SectionLinkViewHolder> {

    private String url;
    private String localUrl;
    private String header;
    private String subtitle;
    private String tips;
    private String order;
    private String linkUrl;

    public class SectionLinkViewHolder extends FlexibleViewHolder {

        Button mLinkButton;
        /**
         * The Context comes from the row view and is what the Custom Tab is launched from.
         */
        Context mContext;

        public SectionLinkViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            mLinkButton = view.findViewById(R.id.linkButton);

            mContext = view.getContext();
        }
    }

    public SectionLinkItem(String url, String localUrl, String order, String header, String subtitle, String tips, String linkUrl) {
        this.url = url;
        this.localUrl = localUrl;
        this.header = header;
        this.subtitle = subtitle;
        this.tips = tips;
        this.order = order;
        this.linkUrl = linkUrl;
    }

    @Override
    public SectionLinkViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new SectionLinkViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, final SectionLinkViewHolder holder, int position, List payloads) {

        holder.mLinkButton.setText(header);
        holder.mLinkButton.setOnClickListener((View v) -> {

            // linkUrl must not be null; an empty string makes the button do nothing when tapped.
            if (!linkUrl.equals("")){
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                // The builder is created on each tap, so each launch gets a fresh intent with the
                // white toolbar.
                builder.setToolbarColor(Color.WHITE);
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(holder.mContext, Uri.parse(linkUrl));
            }
        });

    }

    public String getOrder(){
        return order;
    }


    @Override
    public boolean equals(Object o) {
        // Identity equality: a link item only equals itself.
        return this == o;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_row_link_section;
    }
}
