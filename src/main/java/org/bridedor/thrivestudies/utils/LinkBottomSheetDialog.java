package org.bridedor.thrivestudies.utils;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import org.bridedor.thrivestudies.R;

/**
 * Bottom sheet listing the highlighted words of a text row. The arguments "HIGHLIGHTS" and "URLS"
 * are parallel lists: tapping row n opens URL n in a Custom Tab and closes the sheet. A URL
 * without a word at its position is listed by its own address.
 */
public class LinkBottomSheetDialog extends BottomSheetDialogFragment {

    public LinkBottomSheetDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        ArrayList<String> highlights = null;
        ArrayList<String> urls = null;
        Bundle arguments = getArguments();
        if (arguments != null) {
            highlights = arguments.getStringArrayList("HIGHLIGHTS");
            urls = arguments.getStringArrayList("URLS");
        }
        if (highlights == null) highlights = new ArrayList<>();
        if (urls == null) urls = new ArrayList<>();

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        for (int i = 0; i < urls.size(); i++) {
            final String url = urls.get(i);
            TextView row = new TextView(requireContext());
            row.setText(i < highlights.size() ? highlights.get(i) : url);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            row.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary));
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(view -> openUrl(url));
            layout.addView(row, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return layout;
    }

    // An empty address only closes the sheet.
    void openUrl(String url) {
        if (!url.equals("")) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(Color.WHITE);
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(requireContext(), Uri.parse(url));
        }
        dismiss();
    }
}
