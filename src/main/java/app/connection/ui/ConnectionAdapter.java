package app.connection.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import com.daldenia.serialsensor.R;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;
import java.util.List;

import sensor.info.SensorInfo;

/**
 * Expandable list of connection rows. At most one row is expanded, and selectedPosition is -1 when
 * none is.
 */
public class ConnectionAdapter extends RecyclerView.Adapter {
    private final ArrayList items;
    private int selectedPosition = -1;
    private final RecyclerView recyclerView;

    public ConnectionAdapter(RecyclerView recyclerView, List items) {
        // Copies the list, so later changes to the caller's list do not show here.
        this.items = new ArrayList(items);
        this.recyclerView = recyclerView;
    }

    private void toggleSelection(boolean selected, int position, ConnectionViewHolder connectionViewHolder, View view) {
        // selected is the row's state at bind time. Clicking the expanded row collapses it;
        // clicking any other row makes it the only expanded one.
        selectedPosition = selected ? -1 : position;
        if(!selected) {
            connectionViewHolder.expandIcon.setImageDrawable(AppCompatResources.getDrawable(view.getContext(), R.drawable.ic_expand_less_black));
        } else {
            connectionViewHolder.expandIcon.setImageDrawable(AppCompatResources.getDrawable(view.getContext(), R.drawable.ic_expand_more_black));
        }
        TransitionManager.beginDelayedTransition(recyclerView);
        notifyDataSetChanged();
    }

    public void onViewHolderAttached(ConnectionViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // A row that shows the Bluetooth panel listens to Bluetooth events while it is on screen
        // (see onAttached).
        holder.onAttached();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates ConnectionViewHolder, so these casts hold.
        bindItem((ConnectionViewHolder) holder, position);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        onViewHolderAttached((ConnectionViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        onViewHolderDetached((ConnectionViewHolder) holder);
    }

    public void bindItem(ConnectionViewHolder connectionViewHolder, final int position) {
        final boolean selected = position == selectedPosition;
        connectionViewHolder.container.setVisibility(!selected ? View.GONE : View.VISIBLE);
        connectionViewHolder.itemView.setActivated(selected);
        // The arrow points up on the expanded row and down on the others.
        connectionViewHolder.expandIcon.setImageDrawable(AppCompatResources.getDrawable(connectionViewHolder.itemView.getContext(),
                selected ? R.drawable.ic_expand_less_black : R.drawable.ic_expand_more_black));
        // selected and position are captured at bind time and stay fixed until the row is bound
        // again.
        connectionViewHolder.itemView.setOnClickListener(view ->
                toggleSelection(selected, position, connectionViewHolder, view));
        connectionViewHolder.bind((SensorInfo) items.get(position));
    }

    @Override
    public ConnectionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ConnectionViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.preference_config, viewGroup, false));
    }

    public void onViewHolderDetached(ConnectionViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Each detach stops listening, resets the holder's discovery list and, if the spinner is
        // visible, hides it (see onDetached).
        holder.onDetached();
    }
}
