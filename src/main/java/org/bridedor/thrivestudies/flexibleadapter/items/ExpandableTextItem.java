/*
 * An expandable text row. The header shows the title, starred when the item is important, and a
 * caret whose rotation tracks the expanded state. Sub-items of type SubTextItem are kept in a list
 * that is created on the first add. IExpandable exposes isExpanded, getSubItems and
 * getExpansionLevel, while clicks go through TextViewHolder.onClick, which flips the caret before
 * handing the click on to ExpandableViewHolder.
 */
package org.bridedor.thrivestudies.flexibleadapter.items;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IExpandable;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.bridedor.thrivestudies.R;

@SuppressWarnings({"EqualsWhichDoesntCheckParameterClass", "unused"})
public class ExpandableTextItem extends SubItem<ExpandableTextItem.TextViewHolder> implements IExpandable<ExpandableTextItem.TextViewHolder, SubTextItem> {

    // The expanded state lives on the item, not the holder, so it survives holder recycling.
    private boolean mExpanded = false;
    private List<SubTextItem> mSubItems;
    private IHeader header;
    private String title;
    private String details;
    private String style;
    private String alignment;
    // Boxed Booleans: important is unboxed in bindViewHolder and must not be null there.
    private Boolean important, question, expandable, leaderMode;
    private ArrayList<String> headerHighlights, headerUrls, detailsHighlights, detailsUrls;
    private String order;

    // id goes to the SubItem superclass; the header stays unset until setHeader is called.
    public ExpandableTextItem(String title, String details, String style, String alignment, Boolean important, Boolean question, Boolean expandable, ArrayList<String> headerHighlights, ArrayList<String> headerUrls, ArrayList<String> detailsHighlights, ArrayList<String> detailsUrls, String order, String id) {
        super(id);
        this.title = title;
        this.details = details;
        this.style = style;
        this.alignment = alignment;
        this.important = important;
        this.question = question;
        this.expandable = expandable;
        this.headerHighlights = headerHighlights;
        this.headerUrls = headerUrls;
        this.detailsHighlights = detailsHighlights;
        this.detailsUrls = detailsUrls;
        this.order = order;
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public IHeader getHeader() {
        return header;
    }

    @Override
    public void setHeader(IHeader header) {
        this.header = header;
    }

    public String getOrder() {
        return order;
    }
    public void setLeaderMode(Boolean leaderMode) {
        this.leaderMode = leaderMode;
    }
    public String getDetails() {
        return details;
    }
    @Override
    public int getLayoutRes() {
        // "orange" and "detail_orange" share the orange layout. style must be non-null, as a
        // switch on a null String throws.
        switch (style) {
            case "orange":
            case "detail_orange":
                return R.layout.item_row_expandable_text_orange;
            default:
                // Default layout for any other style
                return R.layout.item_row_expandable_text;
        }
    }

    @Override
    public TextViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new TextViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, TextViewHolder holder, int position, List payloads) {

        String headerText = title;

        // For example, an important item with the title "Prayer" shows as "*Prayer".
        if (important) {
            headerText = "*" + headerText;
        }

        holder.mHeader.setText(headerText);
        // The caret points up (180 degrees) on an expanded item, also on a recycled holder.
        holder.mCaret.setRotation(mExpanded ? 180 : 0);
    }

    @Override
    public boolean isExpanded() {
        return mExpanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    @Override
    public int getExpansionLevel() {
        // Fixed at level 1 for every instance.
        return 1;
    }

    final class TextViewHolder extends ExpandableViewHolder {

        Context mContext;
        TextView mHeader;
        TextView mDetail;
        ImageView mCaret;

        TextViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            mContext = view.getContext();
            mHeader = view.findViewById(R.id.headerText);
            mDetail = view.findViewById(R.id.detailsText);
            mCaret = view.findViewById(R.id.caret);
        }

        @Override
        public void onClick(View view) {
            // The caret is flipped from its current angle, 0 to 180 or back, before the click is
            // handed to ExpandableViewHolder.
            if (mCaret.getRotation() == 0) {
                mCaret.setRotation(180);
            } else {
                mCaret.setRotation(0);
            }
            super.onClick(view);
        }

    }

    @Override
    public List<SubTextItem> getSubItems() {
        // Null until the first addSubItem.
        return mSubItems;
    }

    public final boolean hasSubItems() {
        // False both when no list exists yet and when the list is empty.
        return mSubItems != null && mSubItems.size() > 0;
    }

    public boolean removeSubItem(SubTextItem subItem) {
        // Returns false, without throwing, for a null item, a missing list, or an item that is not
        // in the list.
        return subItem != null && mSubItems != null && mSubItems.remove(subItem);
    }

    public boolean removeSubItem(int position) {
        // Out-of-range positions, such as 3 in a list of size 3, are refused with false rather
        // than thrown.
        if (mSubItems != null && position >= 0 && position < mSubItems.size()) {
            mSubItems.remove(position);
            return true;
        }
        return false;
    }

    public void addSubItem(SubTextItem subItem) {
        // The list is created here on first use; adding keeps duplicates, since ArrayList.add does
        // not check for them.
        if (mSubItems == null)
            mSubItems = new ArrayList<>();
        mSubItems.add(subItem);
    }

    public void addSubItem(int position, SubTextItem subItem) {
        // A position outside 0..size-1, or a missing list, appends at the end: with two sub-items,
        // position 5 and position 2 both add the item as the third.
        if (mSubItems != null && position >= 0 && position < mSubItems.size())
            mSubItems.add(position, subItem);
        else
            addSubItem(subItem);
    }

}
