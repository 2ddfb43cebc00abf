/*
 * Fills each row of a RecyclerView from a Card list and routes taps by card type.
 * onCreateViewHolder inflates the row layout, and onBindViewHolder copies the card's precomputed
 * texts, bitmap and resources into the holder. It also attaches click handlers on every bind. A
 * tap on an ordinary card goes to the listener given to the constructor, while a tap on a contact
 * card goes to the inner OnContactListener, which opens the card's lookup Uri. The gift icon opens
 * the gift-notes dialog, which requires the adapter's context to be a ListMainView. When a row is
 * recycled, its backgrounds and item click listener are cleared.
 */
package hidd.lab.franky;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class CardListAdapter extends RecyclerView.Adapter<CardListAdapter.ViewHolder> {
    private List<Card> cards;
    private LayoutInflater inflater;
    private Context context;
    private OnCardClickListener listener;
    private OnContactListener onContactListener;

    // data holder for each card in the list that is displayed on the main frame
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameView, birthView, yearOldView, daysToBirthdayView;
        ImageView indicatorGiftsImport, giftList;
        /**
         * Stays -1 until the holder is first bound.
         */
        int cardId = -1;

        ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.card_view_photo);
            nameView = view.findViewById(R.id.name);
            yearOldView = view.findViewById(R.id.year_old);
            birthView = view.findViewById(R.id.birth_date);
            daysToBirthdayView = view.findViewById(R.id.days_to_birthday);
            indicatorGiftsImport = view.findViewById(R.id.suggested_gifts);
            giftList = view.findViewById(R.id.gift_list);
        }
        /**
         * On a tap, the row first becomes unclickable so that repeated taps do not fire the
         * listener twice. A Helper.HandlerSetClickableView message sent 100 ms later is left to
         * make it clickable again. The holder is passed explicitly, although it is the same object
         * as this.
         */
        void bind(Card card, OnCardClickListener listener, ViewHolder holder) {
            itemView.setOnClickListener(v -> {
                itemView.setClickable(false);
                listener.onItemClick(card, holder);
                new Helper.HandlerSetClickableView(itemView).sendEmptyMessageDelayed(0,100);
            });
        }

        // clear backgrounds and click listener
        void cleanup() {
            imageView.setBackgroundResource(0);
            indicatorGiftsImport.setBackgroundResource(0);
            itemView.setOnClickListener(null);
        }
    }

    // constructor
    CardListAdapter(Context context, List<Card> cards, OnCardClickListener listener) {
        this.context = context;
        this.cards = cards;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.onContactListener = new OnContactListener();
    }
    public List<Card> getCards() {return cards;}
    /**
     * Replaces only the list reference and sends no change notification, so the caller must notify
     * the adapter for the rows to refresh.
     */
    public void setCards(List<Card> cards) {this.cards=cards;}

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.card_view_card_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Card card = cards.get(position);

        holder.cardId = card.getId();
        holder.imageView.setImageBitmap(card.getImageBitmap());
        holder.nameView.setText(card.getName());
        holder.birthView.setText(card.getBirthDate());
        holder.yearOldView.setText(card.getYearOldText());
        // Interprets the text as HTML in legacy mode, so tags in the card's text become styling.
        holder.daysToBirthdayView.setText(HtmlCompat.fromHtml(card.daysToBirthdayText(), HtmlCompat.FROM_HTML_MODE_LEGACY));

        ((RelativeLayout) holder.nameView.getParent()).setBackgroundResource(card.getBackground());
        holder.indicatorGiftsImport.setImageResource(card.getGiftIndicatorRes());
        holder.giftList.setImageResource(card.getGiftIdeasStatus());
        holder.giftList.setOnClickListener( view -> {
            view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.click_animation));
            // The cast fails unless the adapter was built with a ListMainView context, such as the
            // activity itself rather than the application context.
            FragmentManager fragmentManager = ((ListMainView) context).getSupportFragmentManager();
            // The card's values are read when the tap happens, from the Card captured at bind
            // time.
            DialogGiftNotesFragment.newInstance(card.getId(), card.getBirthDate(), card.getGiftList(), card.getSex(), card.getIsContact()).show(fragmentManager, Constants.GNF_TAG);
        });
        // Both branches use bind, so the only difference is which OnCardClickListener receives the
        // tap.
        if (!card.getIsContact()) {
            holder.bind(card, listener, holder);
        } else {
            holder.bind(card, onContactListener, holder);
        }
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    // set cleaning method for listeners and images
    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        holder.cleanup();
    }

    public interface OnCardClickListener {
        void onItemClick(Card card, ViewHolder holder);
    }

    /**
     * An inner class so that it can use the adapter's context to start the viewing activity.
     */
    public class OnContactListener implements OnCardClickListener{
        @Override
        public void onItemClick(Card card, ViewHolder holder) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(card.getLookup());
            context.startActivity(intent);
        }
    }
}
