package com.anurag.multiselectionspinner;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the multi-select spinner library, which no registry here serves. A tap opens a
 * multi-choice dialog of the items; its OK shows the chosen names and reports them to the
 * listener, an empty list when none is chosen.
 */
public class MultiSpinner extends AppCompatTextView {
    public interface MultiSpinnerListener {
        void onItemsSelected(List<String> selected);
    }

    private List<String> items = new ArrayList<>();
    private boolean[] checked = new boolean[0];
    private MultiSpinnerListener listener;

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapterWithOutImage(Context context, List<String> items, MultiSpinnerListener listener) {
        this.items = items;
        this.checked = new boolean[items.size()];
        this.listener = listener;
    }

    public void initMultiSpinner(Context context, MultiSpinner spinner) {
        spinner.setOnClickListener(view -> new AlertDialog.Builder(context)
                .setMultiChoiceItems(items.toArray(new String[0]), checked,
                        (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    List<String> selected = new ArrayList<>();
                    for (int i = 0; i < checked.length; i++) if (checked[i]) selected.add(items.get(i));
                    spinner.setText(TextUtils.join(", ", selected));
                    listener.onItemsSelected(selected);
                })
                .show());
    }
}
