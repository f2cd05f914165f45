/*
 * A grid tile for one lesson that shows an image, an upper-cased title, a multi-line description,
 * and a corner decoration, and opens LessonActivity when tapped. All lesson data is fixed at
 * construction. The only mutable state is an optional click listener, set through
 * setLessonClickInterface, which receives the lesson title before the activity starts. The tile
 * shows the bundled drawable named by localUrl when one exists, and otherwise gridUrl. The full
 * url and localUrl are passed on to the lesson screen instead. Equality is identity, so each
 * instance is its own row.
 */
package org.bridedor.thrivestudies.flexibleadapter.items;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

import org.bridedor.thrivestudies.R;
import org.bridedor.thrivestudies.lesson.LessonActivity;
import org.bridedor.thrivestudies.utils.FauxBackgroundColorSpan;

public class LessonImageGridItem extends AbstractFlexibleItem<LessonImageGridItem.ImageViewHolder> {

    private final String url;
    private final String localUrl;
    /**
     * Always 0, since the constructor ignores any height.
     */
    private final Integer height;
    private final String order;
    private final String category;
    private final String seriesTitle;
    private final String seriesKey;
    private final String lessonTitle;
    private final String lessonKey;
    private final String titleSize;
    private final String printUrl;
    private final String lessonDescription;
    /**
     * The image shown on the tile itself. url is only forwarded as the header URL.
     */
    private final String gridUrl;
    /**
     * Optional and null by default. The click handler checks it before use.
     */
    private LessonClickInterface lessonClickInterface;

    public LessonImageGridItem(String url, String gridUrl, String localUrl, String order, String category,
                               String seriesTitle, String seriesKey, String lessonTitle, String lessonKey,
                               String lessonDescription, String titleSize, String printUrl) {
        this.url = url;
        this.gridUrl = gridUrl;
        this.localUrl = localUrl;
        this.height = 0;
        this.order = order;
        this.category = category;
        this.seriesTitle = seriesTitle;
        this.seriesKey = seriesKey;
        this.lessonTitle = lessonTitle;
        this.titleSize = titleSize;
        this.lessonDescription = lessonDescription;
        this.lessonKey = lessonKey;
        this.printUrl = printUrl;
    }

    public String getSeriesKey() {
        return seriesKey;
    }

    public String getLessonKey() {
        return lessonKey;
    }

    public String getUrl() {
        return url;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public Integer getHeight() {
        return height;
    }

    public String getCategory() {
        return category;
    }

    public String getSeriesTitle() {
        return seriesTitle;
    }

    public String getLessonTitle() {
        return lessonTitle;
    }

    public String getPrintUrl() {
        return printUrl;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_row_lesson_image;
    }

    @Override
    public ImageViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ImageViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, final ImageViewHolder holder, final int position, List payloads) {
        holder.mTitle.setText(lessonTitle.toUpperCase());

        // Only the exact value "small" picks the smaller size, and anything else gets the regular
        // one. getDimension already returns pixels, so the size is set in px units to avoid
        // scaling it twice.
        if (titleSize.equals("small")) {
            holder.mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.mContext.getResources().getDimension(R.dimen.small_title));
        } else {
            holder.mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.mContext.getResources().getDimension(R.dimen.regular_title));
        }

        // Each hyphen starts a new line, and every line is padded by two spaces on both sides. For
        // example, "read-pray" becomes "  READ  \n  PRAY  ". An empty description clears the
        // text a recycled tile may still hold.
        if (!lessonDescription.isEmpty()) {
            // The span runs from 0 to the full length, so the padding spaces are styled along with
            // the words.
            String description = "  " + lessonDescription.replaceAll("-", "  \n  ") + "  ";
            description = description.toUpperCase();
            Spannable span = new SpannableString(description);
            span.setSpan(new FauxBackgroundColorSpan(0xff616061, Color.WHITE, 10), 0,
                    description.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.mDescription.setText(span);
        } else {
            holder.mDescription.setText("");
        }

        // A result of 0 means no bundled drawable has that name, so the tile falls back to
        // gridUrl.
        int id = holder.mContext.getResources().getIdentifier(localUrl, "drawable", holder.mContext.getPackageName());
        Uri uri;
        if (id != 0) {
            uri = new Uri.Builder()
                    .scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
                    .path(String.valueOf(id))
                    .build();
        } else {
            uri = Uri.parse(gridUrl);
        }
        holder.mImage.setImageURI(uri);
        // With FOCUS_CROP, the focus point 0.5, 0.0 keeps the horizontal centre and the top edge
        // when the image is cropped to fill the tile.
        PointF focalPoint = new PointF(0.5f, 0.0f);
        GenericDraweeHierarchy hierarchy = holder.mImage.getHierarchy();
        hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
        hierarchy.setActualImageFocusPoint(focalPoint);

        // Cycles through four corner drawables by adapter position. Positions 0 to 3 give corner_1
        // to corner_4, and position 5 gives 5 % 4 + 1 = 2, which is corner_2. Because the choice
        // follows position, moving a tile can change its corner.
        int cornerToUse = position % 4 + 1;
        String cornerImage = "corner_" + cornerToUse;
        int cornerId = holder.mContext.getResources().getIdentifier(cornerImage, "drawable", holder.mContext.getPackageName());
        // If the drawable is missing, the corner view keeps whatever it showed before.
        if (cornerId != 0) {
            Uri cornerUri = new Uri.Builder()
                    .scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
                    .path(String.valueOf(cornerId))
                    .build();
            holder.mCornerImage.setImageURI(cornerUri);
        }

        // The listener, when present, is told first. Then LessonActivity starts with the category,
        // series and lesson titles and keys, header image URLs, and print URL as string extras.
        holder.itemView.setOnClickListener(view -> {
            if (lessonClickInterface != null) {
                lessonClickInterface.lessonClicked(lessonTitle);
            }
            Intent intent = new Intent(holder.mContext, LessonActivity.class);
            intent.putExtra("CATEGORY", category);
            intent.putExtra("SERIES_TITLE", seriesTitle);
            intent.putExtra("SERIES_KEY", seriesKey);
            intent.putExtra("LESSON_TITLE", lessonTitle);
            intent.putExtra("LESSON_KEY", lessonKey);
            intent.putExtra("HEADER_URL", url);
            intent.putExtra("LOCAL_HEADER_URL", localUrl);
            intent.putExtra("PRINT_URL", printUrl);
            holder.mContext.startActivity(intent);
        });
    }

    public String getOrder() {
        return order;
    }

    /**
     * Passing null stops the notifications, and the tile still opens the lesson.
     */
    public void setLessonClickInterface(LessonClickInterface lessonClickInterface) {
        this.lessonClickInterface = lessonClickInterface;
    }

    @Override
    public String toString() {
        // Lists the identity and image fields, leaving out gridUrl, titleSize and
        // lessonDescription.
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

    class ImageViewHolder extends FlexibleViewHolder {

        SimpleDraweeView mImage;
        SimpleDraweeView mCornerImage;
        TextView mTitle;
        TextView mDescription;
        Context mContext;

        /**
         * Looks up the tile's views once, so each bind reuses them.
         */
        ImageViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            mImage = view.findViewById(R.id.itemImage);
            mCornerImage = view.findViewById(R.id.cornerImage);
            mTitle = view.findViewById(R.id.seriesTitle);
            mDescription = view.findViewById(R.id.lessonDescription);
            mContext = view.getContext();
        }
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    /**
     * Callback for tile taps, which receives only the lesson title.
     */
    public interface LessonClickInterface {
        void lessonClicked(String lessonTitle);
    }
}
