/*
 * A list row that links to another screen of the app or to a web page. getLayoutRes and
 * bindViewHolder both branch on linkAppearance to pick a text, button or image layout, and they
 * fill only the view that belongs to that layout. A click on the row, or on the button, calls
 * linkToApp. linkToApp branches on linkType to start SeriesActivity, LessonActivity,
 * SettingsActivity, SectionActivity or CarouselActivity with the matching extras, or to open the
 * stored feedback URL in a custom tab.
 */
package org.bridedor.thrivestudies.flexibleadapter.items;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.preference.PreferenceManager;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

import org.bridedor.thrivestudies.R;
import org.bridedor.thrivestudies.home.carousel.CarouselActivity;
import org.bridedor.thrivestudies.home.section.SectionActivity;
import org.bridedor.thrivestudies.lesson.LessonActivity;
import org.bridedor.thrivestudies.series.SeriesActivity;
import org.bridedor.thrivestudies.settings.SettingsActivity;
import org.bridedor.thrivestudies.utils.WrapContentDraweeView;

@SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
public class AppLinkItem extends AbstractFlexibleItem<AppLinkItem.AppLinkViewHolder> {

    private String title;
    private String order;
    private String linkType;
    private String thriveCategory;
    private String seriesTitle;
    private String seriesKey;
    private String lessonTitle;
    private String lessonKey;
    private String alignment;
    private String sectionHeader;
    private String sectionName;
    private String carouselName;
    private String linkAppearance;
    private String url;

    /**
     * Used in two ways: as a linkType value and as the shared-preferences key under which the
     * feedback URL is read.
     */
    static final String FEEDBACK = "feedback";

    /**
     * Short form for links that need no target keys. Every target field is set to an empty string,
     * so the sectionName and carouselName checks in linkToApp get a non-null string. A "section"
     * link built this way opens SectionActivity with an empty SECTION extra.
     */
    public AppLinkItem(String title, String order, String type, String linkAppearance, String alignment, String url) {
        this.linkAppearance = linkAppearance;
        this.title = title;
        this.order = order;
        this.linkType = type;
        this.thriveCategory = "";
        this.seriesKey = "";
        this.seriesTitle = "";
        this.lessonKey = "";
        this.lessonTitle = "";
        this.sectionHeader = "";
        this.sectionName = "";
        this.carouselName = "";
        this.alignment = alignment;
        this.url = url;
    }

    public AppLinkItem(String title, String order, String type, String thriveCategory, String seriesKey, String seriesTitle, String lessonKey, String lessonTitle, String sectionHeader, String sectionName, String carouselName, String linkAppearance, String alignment, String url) {
        this.linkAppearance = linkAppearance;
        this.title = title;
        this.order = order;
        this.linkType = type;
        this.thriveCategory = thriveCategory;
        this.seriesKey = seriesKey;
        this.seriesTitle = seriesTitle;
        this.lessonKey = lessonKey;
        this.lessonTitle = lessonTitle;
        this.sectionHeader = sectionHeader;
        this.sectionName = sectionName;
        this.carouselName = carouselName;
        this.alignment = alignment;
        this.url = url;
    }

    /**
     * Identity equality: two items with the same fields still count as different rows.
     */
    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int getLayoutRes() {
        // linkAppearance must not be null, since a switch on a null String throws. Any value other
        // than "button" or "image", such as "text", falls to the text layout.
        switch (linkAppearance) {
            case "button":
                return R.layout.item_row_app_link_button;
            case "image":
                return R.layout.item_row_app_link_image;
            default:
                return R.layout.item_row_app_link_text;
        }
    }

    @Override
    public AppLinkViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new AppLinkViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, final AppLinkViewHolder holder, int position, List payloads) {

        // The whole row is clickable in every appearance. The button also gets the same listener,
        // because it takes the touch for its own area.
        holder.itemView.setOnClickListener(v -> linkToApp(holder));
        switch (linkAppearance) {
            case "button":
                holder.appLinkButton.setOnClickListener(v -> linkToApp(holder));
                holder.appLinkButton.setText(title);
                break;
            case "image":
                // The image appearance shows only the picture at url; the title is not bound.
                Uri uri = Uri.parse(url);
                holder.appLinkImage.setImageURI(uri);
                break;
            default:
                holder.appLinkText.setText(title);
                // alignment must be non-null here as well. "right" maps to the text end, and
                // "left" or any other value maps to the text start.
                switch (alignment) {
                    case "center":
                        holder.appLinkText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        break;
                    case "right":
                        holder.appLinkText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                        break;
                    default:
                        holder.appLinkText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                        break;
                }
        }
    }

    /**
     * A linkType that matches no branch, such as "news", makes a click do nothing.
     */
    void linkToApp(AppLinkViewHolder holder) {
        if(linkType.equals("series")) {
            Intent intent = new Intent(holder.mContext, SeriesActivity.class);
            intent.putExtra("CATEGORY", thriveCategory);
            intent.putExtra("SERIES_TITLE", seriesTitle);
            intent.putExtra("SERIES_KEY", seriesKey);
            holder.mContext.startActivity(intent);
        } else if(linkType.equals("lesson")) {
            Intent intent = new Intent(holder.mContext, LessonActivity.class);
            intent.putExtra("CATEGORY", thriveCategory);
            intent.putExtra("SERIES_TITLE", seriesTitle);
            intent.putExtra("SERIES_KEY", seriesKey);
            intent.putExtra("LESSON_TITLE", lessonTitle);
            intent.putExtra("LESSON_KEY", lessonKey);
            holder.mContext.startActivity(intent);
        } else if(linkType.equals("settings")) {
            Intent intent = new Intent(holder.mContext, SettingsActivity.class);
            holder.mContext.startActivity(intent);
        } else if(linkType.equals(FEEDBACK)) {
            // The URL is not carried by the item; it is read at click time from the default shared
            // preferences. When no URL is stored, the empty default makes the click do nothing.
            String feedbackUrl = PreferenceManager.getDefaultSharedPreferences(holder.mContext).getString(FEEDBACK, "");
            if(!feedbackUrl.equals("")) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(Color.WHITE);
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(holder.mContext, Uri.parse(feedbackUrl));
            }
        } else if (linkType.equals("section")) {
            Intent intent;
            // The name "applanguage" opens the settings screen instead and gets no SECTION extra;
            // both paths receive sectionHeader as TITLE.
            if (sectionName.equals("applanguage")) {
                intent = new Intent(holder.mContext, SettingsActivity.class);
            }
            else {
                intent = new Intent(holder.mContext, SectionActivity.class);
                intent.putExtra("SECTION", sectionName);
            }
            intent.putExtra("TITLE", sectionHeader);
            holder.mContext.startActivity(intent);
        } else if (linkType.equals("carousel")) {
            Intent intent;
            if (carouselName.equals("applanguage")) {
                intent = new Intent(holder.mContext, SettingsActivity.class);
            }
            else {
                intent = new Intent(holder.mContext, CarouselActivity.class);
                intent.putExtra("CAROUSEL", carouselName);
            }
            // Carousel links also take their TITLE from sectionHeader, which the short constructor
            // leaves empty.
            intent.putExtra("TITLE", sectionHeader);
            holder.mContext.startActivity(intent);
        }
    }

    /**
     * Looks up all three link views once per holder. bindViewHolder uses only the one that matches
     * linkAppearance, so a layout needs to hold only that view.
     */
    class AppLinkViewHolder extends FlexibleViewHolder {

        Context mContext;
        TextView appLinkText;
        Button appLinkButton;
        WrapContentDraweeView appLinkImage;

        AppLinkViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            // The row's context is kept for starting activities and launching custom tabs from
            // linkToApp.
            mContext = view.getContext();
            appLinkText = view.findViewById(R.id.app_link_text);
            appLinkButton = view.findViewById(R.id.app_link_button);
            appLinkImage = view.findViewById(R.id.app_link_image);
        }
    }

}
