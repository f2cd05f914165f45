/*
 * A home-page carousel row that shows an image with an optional title, subtitle and tips, and
 * opens the named carousel when tapped. bindViewHolder hides each text view whose string is empty.
 * It then shows a drawable bundled with the app when localUrl names one, or else loads url through
 * Fresco. A click first notifies the optional CarouselClickInterface and then starts
 * CarouselActivity, or SettingsActivity for "applanguage".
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
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

import org.bridedor.thrivestudies.R;
import org.bridedor.thrivestudies.home.carousel.CarouselActivity;
import org.bridedor.thrivestudies.settings.SettingsActivity;
import org.bridedor.thrivestudies.utils.WrapContentDraweeView;

/**
 * This item represents the object that will be in the list of images in the
 * Home page.  The URL for the image, the header and subtitle will be passed
 * in
 */

@SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
public class CarouselItem extends AbstractFlexibleItem<CarouselItem.CarouselViewHolder> {

    /**
     * url is the remote image; localUrl is a drawable resource name that is tried first.
     */
    private String url;
    private String localUrl;
    private String header;
    private String subtitle;
    private String tips;
    private String order;
    private String carouselName;
    /**
     * Stays null unless setCarouselClickInterface is called; until then a click only starts the
     * activity.
     */
    private CarouselClickInterface carouselClickInterface;

    public interface CarouselClickInterface {
        void carouselClicked(String carousel);
    }

    /**
     * The argument order (url, localUrl, order, header, ...) differs from the field order, so
     * callers must pass order third.
     */
    public CarouselItem(String url, String localUrl, String order, String header, String subtitle, String tips, String carouselName) {
        this.url = url;
        this.localUrl = localUrl;
        this.header = header;
        this.subtitle = subtitle;
        this.tips = tips;
        this.order = order;
        this.carouselName = carouselName;
    }

    /**
     * Identity equality, so items that look the same stay separate rows.
     */
    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_row_carousel;
    }

    @Override
    public CarouselViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new CarouselViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, CarouselViewHolder holder, int position, List payloads) {
        // Each text view's visibility is set both ways, because a recycled holder may still be
        // GONE from an item with an empty string. None of header, subtitle or tips may be null
        // here.
        holder.mTitle.setText(header);
        if(header.equals(""))
            holder.mTitle.setVisibility(View.GONE);
        else
            holder.mTitle.setVisibility(View.VISIBLE);
        holder.mSubTitle.setText(subtitle);
        if(subtitle.equals(""))
            holder.mSubTitle.setVisibility(View.GONE);
        else
            holder.mSubTitle.setVisibility(View.VISIBLE);
        holder.mTips.setText(tips);
        if(tips.equals(""))
            holder.mTips.setVisibility(View.GONE);
        else
            holder.mTips.setVisibility(View.VISIBLE);
        // getIdentifier returns 0 when no drawable has the name localUrl; a name that is absent
        // from the app's drawables gives 0 and the remote url is used. A found id becomes a local
        // resource URI whose path is that id.
        int id = holder.mContext.getResources().getIdentifier(localUrl, "drawable", holder.mContext.getPackageName());
        if (id != 0) {
            // bundled drawable resource
            Uri uri = new Uri.Builder()
                    .scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
                    .path(String.valueOf(id))
                    .build();
            holder.mImage.setImageURI(uri);
        } else {
            // Remote load through a controller built on an ImageRequest for url. The attached
            // listener gives every callback an empty body, so load events, failures included,
            // trigger nothing here.
            ImageRequest request = ImageRequest.fromUri(Uri.parse(url));
            PipelineDraweeControllerBuilder draweeControllerBuilder = Fresco.newDraweeControllerBuilder().setImageRequest(request);
            ControllerListener listener = new ControllerListener<ImageInfo>() {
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
                public void onIntermediateImageFailed(String id, Throwable throwable) {
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                }

                @Override
                public void onRelease(String id) {
                }
            };
            AbstractDraweeController draweeController = draweeControllerBuilder.setControllerListener(listener).build();
            holder.mImage.setController(draweeController);
        }
        // The listener is set on each bind, replacing the one from the item this holder last
        // showed. The callback runs before the activity starts and receives carouselName; both
        // targets get header as TITLE.
        holder.itemView.setOnClickListener(v -> {
            if(carouselClickInterface != null) {
                carouselClickInterface.carouselClicked(carouselName);
            }
            Intent intent;
            if (carouselName.equals("applanguage")) {
                intent = new Intent(holder.mContext, SettingsActivity.class);
            }
            else {
                intent = new Intent(holder.mContext, CarouselActivity.class);
                intent.putExtra("CAROUSEL", carouselName);
            }
            intent.putExtra("TITLE", header);
            holder.mContext.startActivity(intent);
        });
    }

    /**
     * Returns order as it was given, a String; comparing these as text puts "10" before "9".
     */
    public String getOrder() {
        return this.order;
    }

    public void setCarouselClickInterface(CarouselClickInterface carouselClickInterface) {
        this.carouselClickInterface = carouselClickInterface;
    }

    /**
     * Caches the four views and the context used to resolve drawables and start activities.
     */
    public class CarouselViewHolder extends FlexibleViewHolder {

        WrapContentDraweeView mImage;
        TextView mTitle;
        TextView mSubTitle;
        TextView mTips;
        Context mContext;

        public CarouselViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            mImage = view.findViewById(R.id.itemImage);
            mTitle = view.findViewById(R.id.carouselTitle);
            mSubTitle = view.findViewById(R.id.carouselSubtitle);
            mTips = view.findViewById(R.id.carouselTips);
            mContext = view.getContext();
        }
    }
}
