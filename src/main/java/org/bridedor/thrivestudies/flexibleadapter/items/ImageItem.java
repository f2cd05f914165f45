/*
 * A sectioned list row that shows one picture. The picture comes from a bundled drawable when
 * localUrl names one, and otherwise from url through Fresco. The section string picks the layout,
 * and section "0" uses the dynamic header layout. The title is derived from localUrl. During a
 * network load the title is hidden once the request is submitted and shown again only if the load
 * fails, so it serves as a fallback label.
 */
package org.bridedor.thrivestudies.flexibleadapter.items;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

import org.bridedor.thrivestudies.R;

/**
 * Image item
 */
public class ImageItem extends SubItem<ImageItem.ImageViewHolder> {

    private String url;
    private String localUrl;
    private Integer height;
    /**
     * Section header this item belongs to, set through setHeader.
     */
    private IHeader header;
    private String order;
    private String section;

    public ImageItem(String url, String localUrl, String section, String order, String parentKey) {
        super(parentKey);
        this.url = url;
        this.localUrl = localUrl;
        this.height = 0;
        this.section = section;
        this.order = order;
    }

    public ImageItem(String url, String localUrl, Integer height, String section, String order, String parentKey) {
        super(parentKey);
        this.url = url;
        this.localUrl = localUrl;
        this.height = height;
        this.section = section;
        this.order = order;
    }

    public String getSection() {
        return section;
    }

    @Override
    public IHeader getHeader() {
        return header;
    }

    @Override
    public void setHeader(IHeader header) {
        this.header = header;
    }

    @Override
    public int getLayoutRes() {
        int layout;
        // Only the exact section "0" gets the header layout, and any other value gets the regular
        // row. A null section throws NullPointerException here.
        if (this.section.equals("0")) {
            layout = R.layout.item_row_dynamic_header_image;
        } else {
            layout = R.layout.item_row_image;
        }
        return layout;
    }

    @Override
    public ImageViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ImageViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, final ImageViewHolder holder, int position, List payloads) {
        // The title is built from the drawable name: underscores become spaces and letters become
        // upper case, so morning_prayer shows as MORNING PRAYER.
        String prettifiedTitle = this.localUrl.replaceAll("_", " ").toUpperCase();
        holder.mTitle.setText(prettifiedTitle);
        // getIdentifier returns 0 when no drawable has that name, which sends binding to the
        // network path.
        int id = holder.mContext.getResources().getIdentifier(localUrl, "drawable", holder.mContext.getPackageName());
        if (id != 0) {
            // Wraps the numeric resource id in a res: URI so the same SimpleDraweeView can show
            // bundled images.
            Uri uri = new Uri.Builder()
                    .scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
                    .path(String.valueOf(id))
                    .build();
            holder.mImage.setImageURI(uri);
        } else {
            ImageRequest request = ImageRequest.fromUri(Uri.parse(url));
            PipelineDraweeControllerBuilder pipelineDraweeControllerBuilder = Fresco.newDraweeControllerBuilder();
            ControllerListener controllerListener = new ControllerListener() {
                @Override
                public void onSubmit(String id, Object callerContext) {
                    // Hides the text label as soon as the network request starts.
                    holder.mTitle.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFinalImageSet(String id, @javax.annotation.Nullable Object imageInfo, @javax.annotation.Nullable Animatable animatable) {
                    ImageInfo info = (ImageInfo) imageInfo;
                    if (info != null) {
                        // The ratio is width over height, so an 800 by 400 image gives 2.0. A null
                        // info leaves the ratio unchanged.
                        holder.mImage.setAspectRatio((float) info.getWidth() / info.getHeight());
                    }
                }

                @Override
                public void onIntermediateImageSet(String id, @javax.annotation.Nullable Object imageInfo) {

                }

                @Override
                public void onIntermediateImageFailed(String id, Throwable throwable) {

                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    // Shows the title again when the image could not be loaded, so the row still
                    // has a label.
                    holder.mTitle.setVisibility(View.VISIBLE);
                }

                @Override
                public void onRelease(String id) {

                }
            };
            AbstractDraweeController controller = pipelineDraweeControllerBuilder
                    .setImageRequest(request)
                    .setAutoPlayAnimations(true)
                    .setControllerListener(controllerListener)
                    .build();
            holder.mImage.setController(controller);
        }
    }

    class ImageViewHolder extends FlexibleViewHolder {

        SimpleDraweeView mImage;
        TextView mTitle;
        Context mContext;

        ImageViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            mContext = view.getContext();
            mImage = view.findViewById(R.id.itemImage);
            mTitle = view.findViewById(R.id.seriesTitle);
        }
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }
}
