/*
 * Shows help questions with their answers as RecyclerView rows and narrows them by a search term.
 * The rows are bound from shown, which starts as the caller's list itself. The filter swaps in a
 * new list of matches, or the caller's list again when the term is empty. Filter runs
 * performFiltering on a worker thread and publishResults on the UI thread, so shown is only
 * replaced there, followed by a full rebind. A tap on a row hands that row's item to the listener.
 */
package help;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daldenia.serialsensor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of questions and answers. The list is the caller's own, so entries it adds later show on the
 * next notify; the filter keeps the entries whose question or answer holds the search term, and an
 * empty term shows them all again.
 */
public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.ViewHolder> implements Filterable {

    public interface OnItemClickListener {
        void onItemClick(HelpItem item);
    }

    /**
     * The caller's list, never copied; the filter reads it to find matches.
     */
    private final List<HelpItem> items;
    private final OnItemClickListener listener;
    /**
     * What the rows show: either items itself or the last filter's list of matches, so while a
     * term is active, entries added to items stay hidden until the filter runs again.
     */
    private List<HelpItem> shown;

    public HelpAdapter(List<HelpItem> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
        this.shown = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_help, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HelpItem item = shown.get(position);
        holder.title.setText(item.getTitle());
        holder.answer.setText(item.getAnswer());
        // Set on every bind because rows are recycled; the lambda holds the item bound now, not
        // the position.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(item));
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null or empty term gives back the caller's list itself, so later additions to
                // it show again on notify.
                if (constraint == null || constraint.length() == 0) {
                    results.values = items;
                    return results;
                }
                String term = constraint.toString().toLowerCase(Locale.ROOT);
                List<HelpItem> matches = new ArrayList<>();
                // Walks a copy of the list, since this runs on the filter's worker thread while
                // the caller may still add entries to items.
                for (HelpItem item : new ArrayList<>(items)) {
                    // Case-insensitive substring match on either text, both lowered with
                    // Locale.ROOT: the term "Blue" becomes "blue" and keeps a question titled
                    // "Bluetooth pairing".
                    if (item.getTitle().toLowerCase(Locale.ROOT).contains(term) || item.getAnswer().toLowerCase(Locale.ROOT).contains(term)) {
                        matches.add(item);
                    }
                }
                results.values = matches;
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                shown = (List<HelpItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView answer;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.help_title);
            answer = itemView.findViewById(R.id.help_answer);
        }
    }
}
