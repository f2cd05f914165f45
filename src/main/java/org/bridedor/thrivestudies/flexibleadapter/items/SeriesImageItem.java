/*
 * Renders one series entry in a FlexibleAdapter list in one of two shapes, chosen by its category.
 * Items whose category is "follow-up" show a summary over a video-style image. All others show the
 * series title over a cover image, which is greyed out when the series is disabled. In both shapes
 * the image comes from a bundled drawable when the local name resolves to a resource id; otherwise
 * Fresco loads it from a remote URL and resizes the view to the image's aspect ratio once it
 * arrives. Tapping an enabled non-follow-up row notifies an optional listener and then opens
 * SeriesActivity with the category, title and key as extras.
 */
package org.bridedor.thrivestudies.flexibleadapter.items;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.bridedor.thrivestudies.R;
import org.bridedor.thrivestudies.series.SeriesActivity;

public class SeriesImageItem extends AbstractFlexibleItem<SeriesImageItem.ImageViewHolder> {

    /**
     * Category value that switches both the layout and the binding path to the video-style row; it
     * is compared with equals, so case and spacing must match exactly.
     */
    private static final String FOLLOW_UP = "follow-up";

    private String url;
    private String localUrl;
    private String videoUrl;
    private String localVideoUrl;
    /**
     * Set to 0 by the shorter constructor; otherwise stored as given.
     */
    private Integer height;
    private String order;
    private String category;
    private String summary;
    private String seriesTitle;
    private String seriesKey;
    /**
     * The lesson lists are stored by reference, so the caller and the getters share the same list
     * objects.
     */
    private ArrayList<LessonImageItem> lessonImageItems;
    private ArrayList<LessonImageGridItem> lessonImageGridItems;
    /**
     * Boxed flag that bindViewHolder and the click listener unbox; it decides both the greyscale
     * filter and whether taps do anything.
     */
    private Boolean enabled;


    /**
     * Optional listener set after construction; the click handler checks it for null, so leaving
     * it unset only skips the callback and still opens SeriesActivity.
     */
    private SeriesClickInterface seriesClickInterface;

    /**
     * Receives the series title, not the key, when an enabled, non-follow-up row is tapped, just
     * before SeriesActivity is started.
     */
    public interface SeriesClickInterface {
        void seriesClicked(String seriesName);
    }

    /**
     * Same as the other constructor, but with height fixed at 0.
     */
    public SeriesImageItem(String url, String localUrl, String videoUrl, String localVideoUrl, String order, String category, String summary, String seriesTitle, String seriesKey, ArrayList<LessonImageItem> lessonImageItems, ArrayList<LessonImageGridItem> lessonImageGridItems, Boolean enabled) {
        this.url = url;
        this.localUrl = localUrl;
        this.videoUrl = videoUrl;
        this.localVideoUrl = localVideoUrl;
        this.height = 0;
        this.order = order;
        this.category = category;
        this.summary = summary;
        this.seriesTitle = seriesTitle;
        this.seriesKey = seriesKey;
        this.lessonImageItems = lessonImageItems;
        this.lessonImageGridItems = lessonImageGridItems;
        this.enabled = enabled;
    }

    public SeriesImageItem(String url, String localUrl, String videoUrl, String localVideoUrl, Integer height, String order, String category, String summary, String seriesTitle, String seriesKey, ArrayList<LessonImageItem> lessonImageItems, ArrayList<LessonImageGridItem> lessonImageGridItems, Boolean enabled) {
        this.url = url;
        this.localUrl = localUrl;
        this.videoUrl = videoUrl;
        this.localVideoUrl = localVideoUrl;
        this.height = height;
        this.order = order;
        this.category = category;
        this.summary = summary;
        this.seriesTitle = seriesTitle;
        this.seriesKey = seriesKey;
        this.lessonImageItems = lessonImageItems;
        this.lessonImageGridItems = lessonImageGridItems;
        this.enabled = enabled;
    }

    /**
     * Equality is by identity only: two items with identical fields still compare unequal, so any
     * lookup by equals finds only this exact instance.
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
        // Category must be non-null here, and bindViewHolder repeats this same test to decide
        // which views of the inflated layout it uses, so the two must stay in agreement.
        if (category.equals(FOLLOW_UP)) {
            return R.layout.item_row_series_video;
        }
        else return R.layout.thrive_series_row;
    }

    @Override
    public ImageViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ImageViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, final ImageViewHolder holder, int position, List payloads) {

        // Follow-up path: only the video-layout views mVideoImage and mSummary are used; mImage
        // and mText are not touched.
        if (category.equals(FOLLOW_UP)) {
            holder.mSummary.setText(summary);
            // getIdentifier returns 0 when localVideoUrl names no drawable in this package, and
            // that sends binding to the remote videoUrl instead.
            int drawableResourceId = holder.mContext.getResources().getIdentifier(localVideoUrl, "drawable", holder.mContext.getPackageName());
            if (drawableResourceId != 0) {
                Uri uri = new Uri.Builder()
                        .scheme(UriUtil.LOCAL_RESOURCE_SCHEME) // "res"
                        .path(String.valueOf(drawableResourceId))
                        .build();
                holder.mVideoImage.setImageURI(uri);
                // A bundled drawable shows at once, so the summary is made visible here; this also
                // undoes an INVISIBLE left on a recycled holder by an earlier remote load.
                holder.mSummary.setVisibility(View.VISIBLE);
            } else {
                // Remote fallback: the listener hides the summary on submit and shows it again
                // only on failure, so after a successful load the summary stays invisible.
                ImageRequest request = ImageRequest.fromUri(Uri.parse(videoUrl));
                DraweeController imageController = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setControllerListener(new ControllerListener<ImageInfo>() {
                            // Size of the final image, kept per controller instance.
                            int pWidth = 0;
                            int pHeight = 0;

                            @Override
                            public void onSubmit(String id, Object callerContext) {
                                holder.mSummary.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                                if (imageInfo != null) {
                                    pWidth = imageInfo.getWidth();
                                    pHeight = imageInfo.getHeight();

                                    // Aspect ratio is width over height: a 1280x720 image gives
                                    // 1280/720 ≈ 1.78, so the view's height becomes its width
                                    // divided by 1.78.
                                    holder.mVideoImage.setAspectRatio((float) pWidth / pHeight);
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
                // Setting a new controller replaces any request left on a recycled holder from an
                // earlier bind.
                holder.mVideoImage.setController(imageController);
            }
        } else {
            // Puts each word on its own line and upper-cases it, e.g. "Love and Grace" becomes
            // "LOVE\nAND\nGRACE"; every space is replaced, so two spaces in a row give an empty
            // line.
            String result = seriesTitle.replace(" ", "\n");
            holder.mText.setText(result.toUpperCase());
            // Both branches either set or clear the filter because holders are recycled; without
            // the else, a re-used holder would keep the grey filter of a disabled series.
            if (!enabled) {
                ColorMatrix matrixBW = new ColorMatrix();
                // Saturation 0 maps every colour to its grey value, giving a black-and-white
                // image.
                matrixBW.setSaturation(0);
                ColorMatrixColorFilter filterBW = new ColorMatrixColorFilter(matrixBW);
                holder.mImage.setColorFilter(filterBW);
                holder.studiesImage.setColorFilter(filterBW);
            } else {
                holder.mImage.clearColorFilter();
                holder.studiesImage.clearColorFilter();
            }
            // Same local-first lookup as the follow-up path, keyed by localUrl; a result of 0
            // falls back to loading url.
            int drawableResourceId = holder.mContext.getResources().getIdentifier(localUrl, "drawable", holder.mContext.getPackageName());
            if (drawableResourceId != 0) {
                Uri uri = new Uri.Builder()
                        .scheme(UriUtil.LOCAL_RESOURCE_SCHEME) // "res"
                        .path(String.valueOf(drawableResourceId))
                        .build();
                holder.mImage.setImageURI(uri);
            } else {
                // Unlike the follow-up path, this listener leaves visibility alone and only
                // applies the final image's aspect ratio to mImage.
                ImageRequest request = ImageRequest.fromUri(Uri.parse(url));
                DraweeController imageController = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setControllerListener(new ControllerListener<ImageInfo>() {
                            int pWidth = 0;
                            int pHeight = 0;

                            @Override
                            public void onSubmit(String id, Object callerContext) {
                            }

                            @Override
                            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                                if (imageInfo != null) {
                                    pWidth = imageInfo.getWidth();
                                    pHeight = imageInfo.getHeight();

                                    // Same width-over-height ratio as above, applied to the cover
                                    // image.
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
                            }

                            @Override
                            public void onRelease(String id) {
                            }
                        })
                        .build();
                holder.mImage.setController(imageController);
            }
        }

        // The listener is set on every bind, so it always reads this item's fields even on a
        // recycled view; follow-up and disabled rows get a listener that does nothing.
        holder.itemView.setOnClickListener((view) -> {
            if (!category.equals(FOLLOW_UP) && enabled) {

                if (seriesClickInterface != null) {
                    // The callback runs before the activity is started and receives the title
                    // rather than the key.
                    seriesClickInterface.seriesClicked(seriesTitle);
                }

                // The receiving activity reads these values by these exact extra names, so a name
                // changed here must change there too.
                Intent intent = new Intent(holder.mContext, SeriesActivity.class);
                intent.putExtra("CATEGORY", category);
                intent.putExtra("SERIES_TITLE", seriesTitle);
                intent.putExtra("SERIES_KEY", seriesKey);
                holder.mContext.startActivity(intent);
            }
        });

    }

    public String getSeriesCategory() {
        return category;
    }

    /**
     * Order is a String, so compared as text "10" comes before "9".
     */
    public String getOrder() {
        return order;
    }

    public String getSeriesTitle() {
        return seriesTitle;
    }

    public String getSeriesKey() {
        return seriesKey;
    }

    public ArrayList<LessonImageItem> getLessonImageItems() {
        return lessonImageItems;
    }

    public ArrayList<LessonImageGridItem> getLessonImageGridItems() { return lessonImageGridItems;}

    /**
     * May be called before or after binding; the click handler reads the field at tap time, so a
     * later call still takes effect.
     */
    public void setSeriesClickInterface(SeriesClickInterface seriesClickInterface) {
        this.seriesClickInterface = seriesClickInterface;
    }

    /**
     * Looks up the views of both layouts in one holder; findViewById returns null for an id the
     * inflated layout lacks, so each bind path must use only the views its own layout provides.
     */
    class ImageViewHolder extends FlexibleViewHolder {
        SimpleDraweeView mVideoImage;
        SimpleDraweeView mImage;
        ImageView studiesImage;
        TextView mText, mSummary;
        Context mContext;

        ImageViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            mVideoImage = view.findViewById(R.id.seriesVideo);
            mImage = view.findViewById(R.id.itemImage);
            studiesImage = view.findViewById(R.id.studiesImage);
            mText = view.findViewById(R.id.itemText);
            mSummary = view.findViewById(R.id.seriesSummary);
            // Context of the inflated view, used for drawable lookups and for starting
            // SeriesActivity.
            mContext = view.getContext();
        }
    }
}
