package hidd.lab.franky;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Objects;

// RecyclerView adapter for the generated gift list on the edit card page.
public class EditCardGiftsAdapter extends RecyclerView.Adapter<EditCardGiftsAdapter.GiftViewHolder> {
    private LayoutInflater inflater;
    private ArrayList<String> gifts;


    public LinedEditText giftListLinedText;


    /**
     * context must be an EditCardView activity, or the cast throws ClassCastException. The notes
     * field is looked up in that activity once, here.
     */
    public EditCardGiftsAdapter(Context context, ArrayList<String> gifts) {
        // finds the EditText that holds the gift ideas
        EditCardView view = (EditCardView) context;
        this.giftListLinedText = view.findViewById(R.id.multi_complete_gift_list);

        this.inflater = LayoutInflater.from(context);
        this.gifts = gifts;
    }

    @Override
    public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.gift_item, parent, false);

        Helper.setRightDrawableToTextView(view.getContext(), R.drawable.gift_add, view.findViewById(R.id.gift_text));
        return new GiftViewHolder(view);
    }


    // Shows the gift text. A click appends the gift to the user's gift ideas (as is when they are empty,
    // otherwise through the add_gift_resource format), removes it from the generated list and refreshes the list.
    @Override
    public void onBindViewHolder(GiftViewHolder holder, int position) {
        holder.giftText.setText(gifts.get(position));
        holder.bind(giftListLinedText, gifts, position, this);
    }

    @Override
    public int getItemCount() {
        return this.gifts.size();
    }

    public static class GiftViewHolder extends RecyclerView.ViewHolder {


        final TextView giftText;

        public GiftViewHolder(View itemView) {
            super(itemView);
            giftText = itemView.findViewById(R.id.gift_text);
        }

        /**
         * position is fixed at bind time. notifyDataSetChanged rebinds all rows, so the next tap
         * sees shifted positions. Unlike the dialog adapter, remove is not wrapped and the caret
         * is not moved.
         */
        void bind(LinedEditText giftList, ArrayList<String> giftListTemp, int position, EditCardGiftsAdapter recyclerAdapter) {
            itemView.setOnClickListener(v -> {
                String currentText = ((TextView) itemView.findViewById(R.id.gift_text)).getText().toString();
                if (Objects.requireNonNull(giftList.getText()).toString().isEmpty()) {
                    giftList.setText(currentText);
                } else {
                    giftList.setText(String.format(itemView.getContext().getResources().getString(R.string.add_gift_resource), giftList.getText(), currentText));
                }
                giftListTemp.remove(position);
                recyclerAdapter.notifyDataSetChanged();
            });
        }
    }

}
