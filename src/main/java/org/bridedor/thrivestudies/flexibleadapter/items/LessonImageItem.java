/*
 * Shows one lesson as a list row in a FlexibleAdapter list: a header image with the lesson title,
 * which opens LessonActivity when tapped. Binding first looks for a bundled drawable named by
 * localUrl and loads url through Fresco only when none exists. In that remote path the title is
 * hidden while loading, shown again on failure, and the image view takes the loaded picture's
 * proportions. A tap first reports the lesson title to an optional LessonClickInterface, then
 * starts LessonActivity with the item's fields as extras.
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
import org.bridedor.thrivestudies.lesson.LessonActivity;
import org.bridedor.thrivestudies.utils.WrapContentDraweeView;

public class LessonImageItem extends AbstractFlexibleItem<LessonImageItem.ImageViewHolder> {

    private String url;
    private String localUrl;
    private Integer height;
    private String order;
    private String category;
    private String seriesTitle;
    private String seriesKey;
    private String lessonTitle;
    private String lessonKey;
    private String printUrl;

    /**
     * Optional callback; while it is null a tap only starts LessonActivity. The field is read when
     * the row is tapped, not when it is bound, so setting it after binding still takes effect.
     */
    private LessonClickInterface lessonClickInterface;

    public LessonImageItem(String url, String localUrl, String order, String category, String seriesTitle, String seriesKey, String lessonTitle, String lessonKey, String printUrl) {
        this.url = url;
        this.localUrl = localUrl;
        this.height = 0;
        this.order = order;
        this.category = category;
        this.seriesTitle = seriesTitle;
        this.seriesKey = seriesKey;
        this.lessonTitle = lessonTitle;
        this.lessonKey = lessonKey;
        this.printUrl = printUrl;
    }

    public String getSeriesKey() {
        return seriesKey;
    }

    public String getLessonKey() {
        return lessonKey;
    }

    //Getters & Setters
    public String getUrl() {
        return url;
    }

    public String getLocalUrl(){
        return localUrl;
    }

    public Integer getHeight(){
        return height;
    }

    public String getCategory(){
        return category;
    }

    public String getSeriesTitle(){
        return seriesTitle;
    }

    public String getLessonTitle(){
        return lessonTitle;
    }

    public String getPrintUrl(){
        return printUrl;
    }

    /**
     * Holds the image and title views plus the view's Context, which binding uses both for the
     * drawable lookup and for starting LessonActivity.
     */
    class ImageViewHolder extends FlexibleViewHolder {

        WrapContentDraweeView mImage;
        TextView mTitle;
        Context mContext;

        ImageViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            mImage = view.findViewById(R.id.itemImage);
            mTitle = view.findViewById(R.id.seriesTitle);

            mContext = view.getContext();
        }
    }

    @Override
    public ImageViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ImageViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, final ImageViewHolder holder, int position, List payloads) {

        // Set lesson title
        holder.mTitle.setText(lessonTitle);

        // getIdentifier returns 0 when no drawable resource has the name held in localUrl, so a
        // nonzero ID means the image ships with the app and nothing is fetched from url.
        int resID = holder.mContext.getResources().getIdentifier(localUrl, "drawable",
                holder.mContext.getPackageName());
        if (resID != 0) {
            // Builds a local-resource URI whose path is the numeric resource ID, so Fresco loads
            // the bundled drawable through the same setImageURI call used for any image.
            Uri uri = new Uri.Builder()
                    .scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
                    .path(String.valueOf(resID)).build();
            holder.mImage.setImageURI(uri);
            // Set explicitly because the holder may be recycled from a row whose remote load left
            // the title invisible.
            holder.mTitle.setVisibility(View.VISIBLE);
        } else {
            ImageRequest imageRequest = ImageRequest.fromUri(Uri.parse(url));

            AbstractDraweeController imageController = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .setControllerListener(new ControllerListener<ImageInfo>() {
                        @Override
                        public void onSubmit(String id, Object callerContext) {
                            // Hides the title while the request is pending; INVISIBLE keeps its
                            // space so the row does not shift. After a successful load the title
                            // stays hidden.
                            holder.mTitle.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                            if (imageInfo != null) {
                                // Matches the view to the loaded image's proportions; for example,
                                // a 1200 by 600 picture gives a ratio of 2.0.
                                holder.mImage.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
                            }
                        }

                        @Override
                        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                            // After a failed load the title is shown again, so the row still names
                            // its lesson.
                            holder.mTitle.setVisibility(View.VISIBLE);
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

        // The listener captures this item's fields, so rebinding a recycled holder replaces it
        // with one for the new item.
        holder.itemView.setOnClickListener((View v) -> {

            if (lessonClickInterface != null) {
                lessonClickInterface.lessonClicked(lessonTitle);
            }

            // All fields except order and height are passed on; url and localUrl go under
            // HEADER_URL and LOCAL_HEADER_URL as the two image sources.
            Intent lessonActivity = new Intent(holder.mContext, LessonActivity.class);
            lessonActivity.putExtra("CATEGORY", category);
            lessonActivity.putExtra("SERIES_TITLE", seriesTitle);
            lessonActivity.putExtra("SERIES_KEY", seriesKey);
            lessonActivity.putExtra("LESSON_TITLE", lessonTitle);
            lessonActivity.putExtra("LESSON_KEY", lessonKey);
            lessonActivity.putExtra("HEADER_URL", url);
            lessonActivity.putExtra("LOCAL_HEADER_URL", localUrl);
            lessonActivity.putExtra("PRINT_URL", printUrl);
            holder.mContext.startActivity(lessonActivity);
        });

    }

    public String getOrder() {
        return order;
    }

    public void setLessonClickInterface(LessonClickInterface lessonClickInterface) {
        this.lessonClickInterface = lessonClickInterface;
    }

    public interface LessonClickInterface {
        void lessonClicked(String lessonTitle);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_row_dynamic_header_image;
    }

    @Override
    public String toString() {
        return "LessonImageItem{" +
                "url='" + url + '\'' +
                ", localUrl='" + localUrl + '\'' +
                ", height=" + height +
                ", order='" + order + '\'' +
                ", category='" + category + '\'' +
                ", seriesTitle='" + seriesTitle + '\'' +
                ", seriesKey='" + seriesKey + '\'' +
                ", lessonTitle='" + lessonTitle + '\'' +
                ", lessonKey='" + lessonKey + '\'' +
                ", printUrl='" + printUrl + '\'' +
                '}';
    }

    /**
     * Identity equality: an item only equals itself, so two items built from the same values count
     * as different items.
     */
    @Override
    public boolean equals(Object o) {
        return this == o;
    }
}
