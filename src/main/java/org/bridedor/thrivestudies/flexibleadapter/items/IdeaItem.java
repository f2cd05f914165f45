/*
 * A sectioned list row that shows one idea in one of four layouts, chosen by its style string:
 * image, video, link, or text for any other value. getLayoutRes and bindViewHolder switch on the
 * same style, so binding only touches views that the chosen layout contains. Image rows load the
 * picture through Fresco and fit the view to its aspect ratio. Video rows show a YouTube thumbnail
 * that opens the video when tapped, and link rows open a Custom Tab from a button. The section
 * header is kept in a field through the getHeader and setHeader overrides.
 */
package org.bridedor.thrivestudies.flexibleadapter.items;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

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

public class IdeaItem extends SubItem<IdeaItem.TextViewHolder> {
    private String title;
    private String details;
    private String url;
    private String style;
    private String order;
    private String urlTitle;
    /**
     * Section header this item belongs to. It is null until setHeader is called.
     */
    IHeader header;

    public IdeaItem(String title, String details, String url, String style, String order, String parentKey) {
        super(parentKey);
        this.title = title;
        this.details = details;
        this.url = url;
        this.style = style;
        this.order = order;
        // The shorter constructor stores an empty link title rather than null.
        this.urlTitle = "";
    }

    public IdeaItem(String title, String details, String url, String style, String order, String urlTitle, String parentKey) {
        super(parentKey);
        this.title = title;
        this.details = details;
        this.url = url;
        this.style = style;
        this.order = order;
        this.urlTitle = urlTitle;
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
        // Style must not be null, because a switch on a null String throws NullPointerException.
        // Unknown values fall through to the text layout.
        switch (this.style) {
            case "image":
                layout = R.layout.item_row_idea_image;
                break;
            case "video":
                layout = R.layout.item_row_idea_video;
                break;
            case "link":
                layout = R.layout.item_row_idea_link;
                break;
            default:
                layout = R.layout.item_row_idea_text;
                break;
        }
        return layout;
    }

    @Override
    public TextViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new TextViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, TextViewHolder holder, int position, List payloads) {
        // Each case uses only the views its layout has, which is why this switch must stay in step
        // with getLayoutRes. The text style sets nothing here.
        switch (this.style) {
            case "image":
                holder.mHeader.setText(title);
                holder.mDetails.setText(details);
                // For the image style, url holds the full picture address.
                ImageRequest request = ImageRequest.fromUri(Uri.parse(url));
                PipelineDraweeControllerBuilder pipelineDraweeControllerBuilder = Fresco.newDraweeControllerBuilder();
                // Only onFinalImageSet does any work. The other callbacks are left empty.
                ControllerListener controllerListener = new ControllerListener() {
                    @Override
                    public void onSubmit(String id, Object callerContext) {

                    }

                    @Override
                    public void onFinalImageSet(String id, @javax.annotation.Nullable Object imageInfo, @javax.annotation.Nullable Animatable animatable) {
                        ImageInfo info = (ImageInfo) imageInfo;
                        // The ratio is width over height, so a 1200 by 800 image gives 1.5 and the
                        // view's height follows its width. When info is null the previous ratio
                        // stays.
                        if (info != null) holder.mImage.setAspectRatio((float) info.getWidth() / info.getHeight());
                    }

                    @Override
                    public void onIntermediateImageSet(String id, @javax.annotation.Nullable Object imageInfo) {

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
                AbstractDraweeController controller = pipelineDraweeControllerBuilder
                        .setImageRequest(request)
                        .setControllerListener(controllerListener)
                        .build();
                holder.mImage.setController(controller);
                break;
            case "video":
                holder.mHeader.setText(title);
                holder.mDetails.setText(details);
                String videoImageUrl = "https://img.youtube.com/vi/" + url + "/0.jpg";
                Uri videoUri = Uri.parse(videoImageUrl);
                holder.mVideo.setImageURI(videoUri);
                // Only the thumbnail responds to taps, not the whole row.
                holder.mVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.watchYoutubeVideo(url);
                    }
                });
                break;
            case "link":
                // For the link style, url is the page to open, and only the button reacts.
                holder.ideaButton.setOnClickListener(view -> holder.showIdeaPage(url));
                break;
        }
    }

    final class TextViewHolder extends FlexibleViewHolder {
        TextView mHeader;
        TextView mDetails;
        SimpleDraweeView mVideo;
        SimpleDraweeView mImage;
        Button ideaButton;
        /**
         * Context of the row view, used to launch the browser tab and the video intents.
         */
        Context mContext;

        /**
         * Looks up the view ids of all four layouts at once. findViewById returns null for ids
         * that the inflated layout lacks, and binding reads only the ones its style's layout has.
         */
        TextViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            mContext = view.getContext();
            mHeader = view.findViewById(R.id.headerText);
            mDetails = view.findViewById(R.id.detailsText);
            mVideo = view.findViewById(R.id.videoImage);
            mImage = view.findViewById(R.id.itemImage);
            ideaButton = view.findViewById(R.id.ideaButton);
        }

        void showIdeaPage(String link) {
            // An empty link is ignored.
            if (!link.equals("")) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(Color.WHITE);
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(mContext, Uri.parse(link));
            }
        }

        void watchYoutubeVideo(String id) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + id));

            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                mContext.startActivity(webIntent);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equality is identity, so each instance is its own row.
        return this == o;
    }
}
