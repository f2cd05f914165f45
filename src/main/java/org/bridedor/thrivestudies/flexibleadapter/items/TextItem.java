/*
 * Supplies one row of study text to a FlexibleAdapter list, choosing its layout from a style
 * string plus the question, expandable and leader-mode flags. Binding sets the title, with an
 * asterisk when important, and the details, colors listed highlight words, and applies the
 * alignment to both. A long press copies the title to the clipboard, and a tap gathers the item's
 * links and opens a bottom sheet listing them. The nested view holder does the highlighting and
 * launches the dialog, and setLeaderMode must run before the adapter lays out or binds the row.
 */
package org.bridedor.thrivestudies.flexibleadapter.items;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.bridedor.thrivestudies.R;
import org.bridedor.thrivestudies.utils.LinkBottomSheetDialog;

public class TextItem extends SubItem<TextItem.TextViewHolder> {

    private String title, details;
    private String style, alignment;
    /**
     * The constructor leaves leaderMode null, but getLayoutRes and the tap handler unbox it, so
     * setLeaderMode must assign it before either runs.
     */
    private Boolean important, question, expandable, leaderMode;
    /**
     * Each highlight list is paired by position with its URL list, and the tap handler appends
     * header entries before detail entries in both, which keeps each word lined up with its URL.
     */
    private ArrayList<String> headerHighlights, headerUrls, detailsHighlights, detailsUrls;
    private String order;
    private IHeader header;

    public TextItem(String title, String details, String style, String alignment, Boolean important, Boolean question, Boolean expandable, ArrayList<String> headerHighlights, ArrayList<String> headerUrls, ArrayList<String> detailsHighlights, ArrayList<String> detailsUrls, String order, String id) {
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
    public IHeader getHeader() {
        return header;
    }

    @Override
    public void setHeader(IHeader header){
        this.header = header;
    }

    public Boolean getLeaderMode() {
        return leaderMode;
    }

    public Boolean getExpandable() {
        return expandable;
    }

    public void setLeaderMode(Boolean mode) {
        this.leaderMode = mode;
    }

    @Override public int getLayoutRes() {
        // Picks the row layout. The detail styles depend on the flags, so the same item can render
        // differently for leaders and for other users, and any unlisted style falls through to the
        // regular layout below.
        switch (style) {
            case "header":
                return R.layout.item_row_header_text;
            case "bold":
                return R.layout.item_row_bold_text;
            case "detail_orange":
                // Details show only when present and either the item is not a question or the
                // viewer is a leader. For example, a question with details seen outside leader
                // mode gets the bold orange layout, so its details are not shown.
                if(!details.equals("") && (!question || leaderMode)) {
                    return R.layout.item_row_detail_text_orange;
                } else {
                    return R.layout.item_row_bold_text_orange;
                }
            case "detail":
                // The expandable check runs first and applies only in leader mode, so a non-leader
                // viewing an expandable item falls through to the detail or bold choice.
                if(expandable && leaderMode) {
                    return R.layout.item_row_expandable_text;
                } else if(!details.equals("") && (!question || leaderMode)) {
                    return R.layout.item_row_detail_text;
                } else {
                    return R.layout.item_row_bold_text;
                }
            case "regular":
                return R.layout.item_row_regular_text;
            case "orange":
                return R.layout.item_row_orange_text;
            case "review":
                return R.layout.item_row_review_text;
        }
        return R.layout.item_row_regular_text;
    }

    @Override public TextItem.TextViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new TextItem.TextViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(final FlexibleAdapter adapter, final TextItem.TextViewHolder holder, final int position, List payloads) {

        String headerText = this.title;
        // Only the displayed header gets the asterisk; the long-press copy below still uses the
        // bare title.
        if(important){
            headerText = "*" + this.title;
        }

        holder.mHeader.setText(holder.createHighlightTextSpan(headerText, headerHighlights));

        // Text start and text end follow the layout direction, so "left" and "right" are mirrored
        // in right-to-left locales.
        switch(alignment) {
            case "center":
                holder.mHeader.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                break;
            case "left":
                holder.mHeader.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                break;
            case "right":
                holder.mHeader.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                break;
            default:
                holder.mHeader.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        }

        // mDetail is null when the chosen layout has no detailsText view, and then alignment and
        // details are skipped for that row.
        if(holder.mDetail != null) {
            switch (alignment) {
                case "center":
                    holder.mDetail.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    break;
                case "left":
                    holder.mDetail.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                    break;
                case "right":
                    holder.mDetail.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                    break;
                default:
                    holder.mDetail.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            }

            // Only the detail style colors highlight words in the details. detail_orange sets them
            // as plain text, and other styles leave the detail view's text untouched.
            if(style.equals("detail") && !details.equals("")){
                holder.mDetail.setText(holder.createHighlightTextSpan(details, detailsHighlights));
            }
            if( style.equals("detail_orange") && !details.equals("") ){
                holder.mDetail.setText(details);
            }
        }

        // Copies the raw title without the asterisk or the details. The snackbar appears only when
        // the clipboard service was obtained.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = ContextCompat.getSystemService(holder.mContext, ClipboardManager.class);
                ClipData clip = ClipData.newPlainText("label", title);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                    Snackbar.make(holder.itemView, "Copied to clipboard", Snackbar.LENGTH_SHORT).show();
                }
                // Returning true consumes the long press, so the tap listener does not also fire.
                return true;
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // A non-leader tapping a question sees only the header links; in every other case
                // header and detail links are merged. No sheet opens when the relevant URL list is
                // empty.
                if (question && !leaderMode) {
                    if(!headerUrls.isEmpty()) {
                        holder.displayLinkBottomDialog(headerHighlights, headerUrls);
                    }
                } else {
                    // Example: header highlights [A] with URLs [u1] plus detail highlights [B]
                    // with URLs [u2] give [A, B] and [u1, u2].
                    ArrayList<String> combinedHighlights = new ArrayList<>();
                    combinedHighlights.addAll(headerHighlights);
                    combinedHighlights.addAll(detailsHighlights);

                    ArrayList<String> combinedUrls = new ArrayList<>();
                    combinedUrls.addAll(headerUrls);
                    combinedUrls.addAll(detailsUrls);

                    if(!combinedUrls.isEmpty()) {
                        holder.displayLinkBottomDialog(combinedHighlights, combinedUrls);
                    }
                }
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        // Identity equality, so two items with the same content still count as different wherever
        // equals is used.
        return this == o;
    }

    final class TextViewHolder extends FlexibleViewHolder {

        TextView mHeader;
        TextView mDetail;
        Context mContext;

        TextViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            mContext = view.getContext();
            mHeader = view.findViewById(R.id.headerText);
            mDetail = view.findViewById(R.id.detailsText);
        }

        /**
         * Returns null when the text or the highlight list is null. Otherwise each listed word
         * that occurs in the text is colored with the primary color.
         */
        Spannable createHighlightTextSpan(String originalString, ArrayList<String> highlights) {
            if(originalString == null || highlights == null) {
                return null;
            } else {
                Spannable wordToSpan = new SpannableString(originalString);
                for(String word : highlights){
                    // Only the first occurrence is colored, because its position comes from
                    // indexOf. For "grace upon grace" with ["grace"], the span covers characters 0
                    // to 5 and the second grace stays plain.
                    if(originalString.contains(word)){
                        wordToSpan.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorPrimary)), originalString.indexOf(word), originalString.indexOf(word) + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                return wordToSpan;
            }
        }

        void displayLinkBottomDialog(ArrayList<String> highlights, ArrayList<String> urls) {
            final BottomSheetDialogFragment bottomSheetDialogFragment = new LinkBottomSheetDialog();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("HIGHLIGHTS", highlights);
            bundle.putStringArrayList("URLS", urls);
            bottomSheetDialogFragment.setArguments(bundle);
            // The view's context must be an AppCompatActivity for this cast. The lists reach the
            // sheet through its arguments under the HIGHLIGHTS and URLS keys.
            bottomSheetDialogFragment.show(((AppCompatActivity)mContext).getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
        }
    }
}
