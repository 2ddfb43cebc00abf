/*
 * Feeds a list of greeting strings to a RecyclerView, where the last entry is always drawn as a
 * refresh button instead of a greeting. Tapping a greeting copies its text into the editable text
 * field of the hosting CongratView. Tapping the last row calls the click listener supplied by the
 * caller. The context must be a CongratView, because the constructor casts to it to find that
 * field.
 */
package hidd.lab.franky.congrat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hidd.lab.franky.LinedEditText;
import hidd.lab.franky.R;

import java.util.ArrayList;

public class CongratAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The two view types: every row except the last is a greeting, and the last is the refresh
     * row.
     */
    private final static int CONGRAT_TYPE = 0;
    private final static int REFRESH_TYPE = 1;
    private final LayoutInflater inflater;
    private ArrayList<String> container;
    private final View.OnClickListener listener;

    public LinedEditText congratLinedText;
    public CongratAdapter(Context context,
                          ArrayList<String> container, View.OnClickListener listener) {
        // Casting the context means any context other than CongratView throws ClassCastException,
        // and the layout must already be set so that the lookup finds the field.
        congratLinedText = ((CongratView) context).findViewById(R.id.multi_complete_congrat_text);
        this.inflater = LayoutInflater.from(context);
        this.container = container;
        this.listener = listener;
    }

    /**
     * Does not notify the RecyclerView; the caller must call notifyDataSetChanged afterwards.
     */
    public void setContainer(ArrayList<String> container) {
        this.container = container;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == CONGRAT_TYPE) {
            View view = inflater.inflate(R.layout.congrat_item, parent, false);
            return new CongratViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.congrat_refresh_item, parent, false);
            return new RefreshViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == CONGRAT_TYPE) {
            CongratViewHolder congratHolder = (CongratViewHolder) holder;
            congratHolder.congratText.setText(container.get(position));
            congratHolder.bind(congratLinedText);
        } else {
            RefreshViewHolder refreshHolder = (RefreshViewHolder) holder;
            refreshHolder.buttonText.setText(container.get(position));
            refreshHolder.bind(listener);
        }
    }
    @Override
    public int getItemViewType(int position) {
        // The last position is always the refresh row, so a one-element list shows only the
        // button. An empty list has no positions, so this is never asked.
        if (position == getItemCount() - 1) return REFRESH_TYPE;
        return CONGRAT_TYPE;
    }

    @Override
    public int getItemCount() {
        return container.size();
    }

    public static class CongratViewHolder extends RecyclerView.ViewHolder {
        final TextView congratText;

        public CongratViewHolder(@NonNull View itemView) {
            super(itemView);
            congratText = itemView.findViewById(R.id.congrat_text);
        }
        @SuppressLint("ClickableViewAccessibility")
        @SuppressWarnings("unused")
        void bind(LinedEditText text) {
            // The text is read from the row's view at click time, so a recycled row copies
            // whatever it currently shows.
            itemView.setOnClickListener(view -> {
                text.setText(((TextView) itemView.findViewById(R.id.congrat_text)).getText().toString());
            });
        }
    }

    public static class RefreshViewHolder extends RecyclerView.ViewHolder {
        final TextView buttonText;
        public RefreshViewHolder(@NonNull View itemView) {
            super(itemView);
            buttonText = itemView.findViewById(R.id.button_text);
        }
        @SuppressWarnings("unused")
        void bind(View.OnClickListener listener) {
            // The same listener is shared by every refresh row.
            itemView.setOnClickListener(listener);
        }
    }
}
