/*
 * Shows one home-screen section as a list row with a header image and up to three text lines
 * (header, subtitle and tips), each hidden when empty. The image comes from a bundled drawable
 * named by localUrl when one exists, otherwise from url through Fresco. A tap reports sectionName
 * to an optional SectionClickInterface, then opens SettingsActivity for the section named
 * applanguage or SectionActivity for any other section.
 */
package org.bridedor.thrivestudies.flexibleadapter.items;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

import org.bridedor.thrivestudies.R;
import org.bridedor.thrivestudies.home.section.SectionActivity;
import org.bridedor.thrivestudies.settings.SettingsActivity;
import org.bridedor.thrivestudies.utils.WrapContentDraweeView;

public class SectionItem  extends AbstractFlexibleItem<SectionItem.SectionViewHolder> {

    private String url;
    private String localUrl;
    private String header;
    private String subtitle;
    private String tips;
    private String order;
    private String sectionName;

    /**
     * Optional callback; while it is null a tap only starts the next activity. It is read at tap
     * time, so it can be set after binding.
     */
    private SectionClickInterface sectionClickInterface;

    public SectionItem(String url, String localUrl, String order, String header, String subtitle, String tips, String sectionName) {
        this.url = url;
        this.localUrl = localUrl;
        this.header = header;
        this.subtitle = subtitle;
        this.tips = tips;
        this.order = order;
        this.sectionName = sectionName;
    }

    public class SectionViewHolder extends FlexibleViewHolder {

        WrapContentDraweeView mImage;
        TextView mTitle;
        TextView mSubTitle;
        TextView mTips;
        Context mContext;

        public SectionViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            mImage = view.findViewById(R.id.itemImage);
            mTitle = view.findViewById(R.id.sectionTitle);
            mSubTitle = view.findViewById(R.id.sectionSubtitle);
            mTips = view.findViewById(R.id.sectionTips);

            mContext = view.getContext();
        }
    }


    @Override
    public SectionViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new SectionViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, final SectionViewHolder holder, int position, List payloads) {

        // Setting header title
        holder.mTitle.setText(header);
        // header, subtitle and tips must not be null, since equals is called on each. Empty text
        // uses GONE so the line takes no space, and the VISIBLE branch is needed because a
        // recycled holder may have hidden it for an earlier item.
        if (header.equals("")){
            holder.mTitle.setVisibility(View.GONE);
        }else{
            holder.mTitle.setVisibility(View.VISIBLE);
        }

        // Setting subtitle
        holder.mSubTitle.setText(subtitle);
        if (subtitle.equals("")){
            holder.mSubTitle.setVisibility(View.GONE);
        }else{
            holder.mSubTitle.setVisibility(View.VISIBLE);
        }

        // Setting tips
        holder.mTips.setText(tips);
        if (tips.equals("")){
            holder.mTips.setVisibility(View.GONE);
        }else{
            holder.mTips.setVisibility(View.VISIBLE);
        }

        // A zero ID means no drawable is named by localUrl, so the image is loaded from the remote
        // url instead.
        int resID = holder.mContext.getResources().getIdentifier(localUrl, "drawable",
                holder.mContext.getPackageName());
        if (resID != 0) {
            // Local-resource URI with the numeric ID as its path, so Fresco loads the bundled
            // drawable through the usual setImageURI call.
            Uri uri = new Uri.Builder()
                    .scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
                    .path(String.valueOf(resID)).build();
            holder.mImage.setImageURI(uri);
        } else {

            // Show the image
            ImageRequest imageRequest = ImageRequest.fromUri(Uri.parse(url));

            // Every listener method is empty, so the load changes neither text visibility nor the
            // view's proportions, unlike the lesson rows.
            AbstractDraweeController imageController = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .setControllerListener(new ControllerListener<ImageInfo>() {
                        @Override
                        public void onSubmit(String id, Object callerContext) {
                        }

                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        }

                        @Override
                        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                        }

                        @Override
                        public void onRelease(String id) {
                        }

                        @Override
                        public void onIntermediateImageFailed(String id, Throwable throwable) {
                        }
                    })
                    .build();

            holder.mImage.setController(imageController);
        }

        holder.itemView.setOnClickListener((View v) -> {

            // The callback runs before the activity starts and receives only the section name.
            if (sectionClickInterface != null) {
                sectionClickInterface.sectionClicked(sectionName);
            }

            // If user taps language setting then go to Settings activity
            Intent sectionActivity;
            // sectionName must not be null. The applanguage section opens SettingsActivity and
            // gets no SECTION extra; any other name opens SectionActivity with the name under
            // SECTION.
            if (sectionName.equals("applanguage")){
               sectionActivity = new Intent(holder.mContext, SettingsActivity.class);
            }else{
                sectionActivity = new Intent(holder.mContext, SectionActivity.class);
                sectionActivity.putExtra("SECTION", sectionName);
            }

            // Both targets receive the header text as TITLE, even when it is empty.
            sectionActivity.putExtra("TITLE", header);
            holder.mContext.startActivity(sectionActivity);
        });
    }


    public String getOrder(){
        return order;
    }

    public void setSectionClickInterface(SectionClickInterface sectionClickInterface) {
        this.sectionClickInterface = sectionClickInterface;
    }

    public interface SectionClickInterface {
        void sectionClicked(String sectionName);
    }


    @Override
    public boolean equals(Object o) {
        // Identity equality: a section item only equals itself.
        return this == o;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_row_section;
    }
}
