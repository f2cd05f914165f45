/*
 * Renders a video-style row in a FlexibleAdapter list that shows a summary text and a single
 * image, using the same local-first loading as the follow-up branch of SeriesImageItem.
 * bindViewHolder resolves localUrl to a bundled drawable and shows it with the summary visible.
 * When no drawable matches, it loads url through Fresco: the summary is hidden while the request
 * runs and shown again only if loading fails, and the view is sized to the loaded image's aspect
 * ratio. Taps on the row are consumed by an empty listener.
 */
package org.bridedor.thrivestudies.flexibleadapter.items;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.bridedor.thrivestudies.R;
import org.bridedor.thrivestudies.utils.WrapContentDraweeView;

public class SeriesVideoImageItem extends AbstractFlexibleItem<SeriesVideoImageItem.ImageViewHolder> {

    private String url;
    private String localUrl;
    /**
     * Set to 0 by the shorter constructor; otherwise stored as given.
     */
    private Integer height;
    private String order;
    private String category;
    private String summary;
    private ArrayList<LessonImageItem> lessonImageItems;
    private ArrayList<LessonImageGridItem> lessonImageGridItems;

    /**
     * Defaults height to 0; otherwise identical to the next constructor.
     */
    public SeriesVideoImageItem(String url, String localUrl, String order, String category, String summary, ArrayList<LessonImageItem> lessonImageItems, ArrayList<LessonImageGridItem> lessonImageGridItems) {
        this.url = url;
        this.localUrl = localUrl;
        this.height = 0;
        this.order = order;
        this.category = category;
        this.summary = summary;
        this.lessonImageItems = lessonImageItems;
        this.lessonImageGridItems = lessonImageGridItems;
    }

    public SeriesVideoImageItem(String url, String localUrl, Integer height, String order, String category, String summary, ArrayList<LessonImageItem> lessonImageItems, ArrayList<LessonImageGridItem> lessonImageGridItems) {
        this.url = url;
        this.localUrl = localUrl;
        this.height = height;
        this.order = order;
        this.category = category;
        this.summary = summary;
        this.lessonImageItems = lessonImageItems;
        this.lessonImageGridItems = lessonImageGridItems;
    }

    /**
     * Identity equality: only the same instance compares equal, even when all fields match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        return false;
    }

    @Override
    public int getLayoutRes() {
        // Always the video row layout, whatever the category.
        return R.layout.item_row_series_video;
    }

    @Override
    public ImageViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ImageViewHolder(view, adapter);
    }

    /**
     * Returns the remote image URL, not localUrl.
     */
    public String getUrl() {
        return url;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, final ImageViewHolder holder, int position, List payloads) {
        holder.mSummary.setText(summary);
        // Returns 0 when localUrl names no drawable in this package, and that sends binding to the
        // remote url.
        int drawableResourceId = holder.mContext.getResources().getIdentifier(localUrl, "drawable", holder.mContext.getPackageName());
        if (drawableResourceId != 0) {
            Uri uri = new Uri.Builder()
                    .scheme(UriUtil.LOCAL_RESOURCE_SCHEME) // "res"
                    .path(String.valueOf(drawableResourceId))
                    .build();
            holder.mImage.setImageURI(uri);
            // The local drawable is ready at once, so the summary is shown; this also undoes an
            // INVISIBLE left by an earlier remote bind on a recycled holder.
            holder.mSummary.setVisibility(View.VISIBLE);
        }
        else {
            ImageRequest request = ImageRequest.fromUri(Uri.parse(url));
            DraweeController imageController = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setControllerListener(new ControllerListener<ImageInfo>() {
                    int pWidth = 0;
                    int pHeight = 0;

                    @Override
                    public void onSubmit(String id, Object callerContext) {
                        // The summary is hidden while the request is in flight and stays hidden
                        // after a successful final image; only onFailure brings it back.
                        holder.mSummary.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                        if (imageInfo != null){
                            pWidth = imageInfo.getWidth();
                            pHeight = imageInfo.getHeight();

                            // Width over height, e.g. 800x600 gives about 1.33, letting the view
                            // derive its height from its width.
                            holder.mImage.setAspectRatio((float) pWidth / pHeight);
                        }
                    }

                    @Override
                    public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                    }

                    @Override
                    public void onIntermediateImageFailed(String id, Throwable throwable) {
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        holder.mSummary.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onRelease(String id) {
                    }
                })
                .build();
            // Attaching the controller starts the request and replaces any earlier controller on a
            // recycled view.
            holder.mImage.setController(imageController);
        }

        // An empty listener still makes the row clickable and replaces any listener from an
        // earlier bind, so taps here do nothing.
        holder.itemView.setOnClickListener((view) -> {
        });

    }

    public ArrayList<LessonImageItem> getLessonImageItems() {
        return lessonImageItems;
    }

    public ArrayList<LessonImageGridItem> getLessonImageGridItems() { return lessonImageGridItems;}

    /**
     * Holder for the video row; its image is a WrapContentDraweeView, whose aspect ratio
     * bindViewHolder sets.
     */
    class ImageViewHolder extends FlexibleViewHolder {
        WrapContentDraweeView mImage;
        Context mContext;
        TextView mSummary;

        ImageViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            mContext = view.getContext();
            mImage = view.findViewById(R.id.seriesVideo);
            mSummary = view.findViewById(R.id.seriesSummary);
        }
    }
}
