/*
 * RecyclerView adapter for the generated gift suggestions inside the gift notes dialog. Each row
 * shows one suggestion with an add icon. Tapping a row appends its text to the shared notes field,
 * removes the suggestion from the backing list and refreshes the whole list.
 */
package hidd.lab.franky;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Objects;

public class DialogGiftsAdapter extends RecyclerView.Adapter<DialogGiftsAdapter.GiftViewHolder> {
    private final LayoutInflater inflater;
    /**
     * Backing list shared with the caller; clicks remove entries from it directly.
     */
    private final ArrayList<String> gifts;
    public LinedEditText giftListLinedText;

    public DialogGiftsAdapter(Context context, LinedEditText giftListLinedText, ArrayList<String> gifts) {
        this.giftListLinedText = giftListLinedText;
        this.inflater = LayoutInflater.from(context);
        this.gifts = gifts;
    }

    @Override
    public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.gift_item_on_popup, parent, false);
        // The icon is set once for each created view, since every row uses the same drawable.
        Helper.setRightDrawableToTextView(view.getContext(), R.drawable.gift_add, view.findViewById(R.id.gift_text));
        return new GiftViewHolder(view);
    }


    @Override
    public void onBindViewHolder(GiftViewHolder holder, int position) {
        holder.giftText.setText(gifts.get(position));
        // Each bind sets a fresh click listener, which keeps the captured position in step with
        // the list.
        holder.bind(giftListLinedText, gifts, position, this);
    }



    @Override
    public int getItemCount() {
        return gifts.size();
    }

    public static class GiftViewHolder extends RecyclerView.ViewHolder {
        final TextView giftText;

        public GiftViewHolder(View itemView) {
            super(itemView);
            giftText = itemView.findViewById(R.id.gift_text);
        }

        void bind(LinedEditText giftList, ArrayList<String> giftListTemp, int position, DialogGiftsAdapter recyclerAdapter) {
            itemView.setOnClickListener(v -> {
                String currentText = ((TextView) itemView.findViewById(R.id.gift_text)).getText().toString();
                // Empty notes take the gift as is; otherwise the existing text and the gift are
                // combined through the two-argument add_gift_resource format.
                if (Objects.requireNonNull(giftList.getText()).toString().isEmpty()) {
                    giftList.setText(currentText);
                } else {
                    giftList.setText(String.format(itemView.getContext().getResources().getString(R.string.add_gift_resource), giftList.getText(), currentText));
                }
                // Moves the cursor to the end of the updated text.
                giftList.setSelection(giftList.getText().length());
                try {
                    giftListTemp.remove(position);
                } catch (Exception ignored) {
                }
                // A full refresh rebinds every row, so each listener captures its new position
                // after the removal has shifted later items up.
                recyclerAdapter.notifyDataSetChanged();
            });
        }
    }
}
