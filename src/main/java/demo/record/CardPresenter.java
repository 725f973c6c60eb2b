/*
 * A leanback presenter that builds one ImageCardView per holder, with a fixed-size image from
 * resources that is the same on every card. Binding only swaps the card's two texts, so reused
 * cards keep their image.
 */
package demo.record;

import android.view.ViewGroup;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.phantomtv.R;

/**
 * Shows a Movie as a card: the file's name and its modified time.
 */
public class CardPresenter extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        ImageCardView cardView = new ImageCardView(parent.getContext());
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // Card width and height come from dimension resources, so every card has the same size.
        cardView.setMainImageDimensions(parent.getResources().getDimensionPixelSize(R.dimen.card_width),
                parent.getResources().getDimensionPixelSize(R.dimen.card_height));
        cardView.setMainImage(parent.getContext().getDrawable(R.drawable.record_card));
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Each item must be a Movie; anything else throws ClassCastException.
        Movie movie = (Movie) item;
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        cardView.setTitleText(movie.getTitle());
        cardView.setContentText(movie.getStudio());
    }

    /**
     * Nothing is loaded per item, so there is nothing to release.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
