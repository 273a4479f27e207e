/*
 * Offers email address completions in a dropdown. After each edit, the watcher rebuilds the
 * adapter's suggestion list from the typed text and a fixed list of mail domain suffixes, then
 * notifies the adapter. The filter the widget runs does no matching of its own; it hands back that
 * prebuilt list, so what appears is decided entirely in afterTextChanged. A static flag lets
 * callers set text once without triggering suggestions.
 */
package com.lordavia.rhythmicprogrammer.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

public class AutoComplete extends AppCompatAutoCompleteTextView {

    /**
     * Shared by every instance, so setting it false affects the next text change on whichever
     * instance comes first; that change turns it back on, so only one change is skipped.
     */
    public static boolean enabled = true;
    private static final String[] EMAIL_SUFFIXES = { "@qq.com", "@163.com", "@126.com", "@gmail.com", "@sina.com", "@hotmail.com", "@icloud.com", "@yahoo.cn", "@sohu.com", "@foxmail.com", "@139.com", "@yeah.net" , "@vip.qq.com", "@vip.sina.com"};
    /**
     * Scratch values for the suffix loop in afterTextChanged, overwritten on each pass.
     */
    private String candidate;
    private int atIndex;

    static String[] getEmailSuffixes() {
        return EMAIL_SUFFIXES;
    }
    public AutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(context);
    }

    public AutoComplete(Context context) {
        super(context);
        setUp(context);
    }

    /**
     * Tapping the field opens the dropdown even without new typing, and setThreshold(1) below lets
     * it appear after a single character.
     */
    private void  setUp(Context context) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDropDown();
            }
        });
        final SuggestionAdapter adapter = new SuggestionAdapter(context);
        setAdapter(adapter);
        addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // A text set while suggestions are off gets none; later typing does.
                if (!enabled) {
                    enabled = true;
                    return;
                }
                String contents = s.toString();
                // Cleared first so that empty text ends with no suggestions and entries from
                // earlier text never linger.
                adapter.suggestions.clear();
                if (contents.length() > 0 ){
                    for(int i = 0; i < getEmailSuffixes().length; i++) {
                        candidate = contents + getEmailSuffixes()[i];
                        atIndex = contents.indexOf("@");
                        if (atIndex < 0) {
                            adapter.suggestions.add(candidate);
                        } else if (getEmailSuffixes()[i].contains(contents.substring(atIndex))) {
                            if (candidate.contains("@@")) {
                                adapter.suggestions.add(contents + getEmailSuffixes()[i].replace("@", ""));
                            } else {
                                adapter.suggestions.add(contents.replace(contents.substring(atIndex), "") + getEmailSuffixes()[i]);
                            }
                        }
                    }
                }
                // Runs for the empty case too, so the dropdown sees the cleared list.
                adapter.notifyDataSetChanged();
            }
        });
        setThreshold(1);
    }

    /**
     * The watcher in setUp writes straight into this adapter's package-visible list.
     */
    class SuggestionAdapter extends BaseAdapter implements Filterable {

        List<String> suggestions;
        private Context context;
        private SuggestionFilter filter;

        public SuggestionAdapter(Context ctx){
            context = ctx;
            suggestions = new ArrayList<>();
        }

        public Filter getFilter() {
            if (filter == null) {
                filter = new SuggestionFilter();
            }
            return filter;
        }

        public int getCount() {
            return suggestions == null ? 0 : suggestions.size();
        }

        public Object getItem(int index) {
            return suggestions == null ? null : suggestions.get(index);
        }

        public long getItemId(int index) {
            return index;
        }

        /**
         * Rows are plain TextViews made in code: 100 pixels tall, white text at size 15 scaled
         * pixels; a recycled row only gets its text replaced.
         */
        public View getView(int index, View convertView, ViewGroup parent) {
            if (convertView == null) {
                TextView text = new TextView(context);
                convertView = text;
                text.setHeight(100);
                text.setTextColor(Color.WHITE);
                text.setTextSize(15);
            }

            String entry = suggestions.get(index);
            ((TextView) convertView).setText(entry);

            return convertView;
        }

        private class SuggestionFilter extends Filter {

            /**
             * Filter runs this on a worker thread; nothing is matched, and the list is returned as
             * it stands, with an empty one created if it is absent.
             */
            @Override
            protected FilterResults performFiltering(CharSequence contents) {
                FilterResults filterResults = new FilterResults();
                if (suggestions == null){
                    suggestions = new ArrayList<>();
                }
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence contents, FilterResults filterResults) {
                // An empty result marks the data invalid rather than changed.
                if (filterResults.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }
}
