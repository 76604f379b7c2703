package com.sollavo.v2.view;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sollavo.core.models.PostModel;
import com.bralevio.v2.rc.R;

/**
 * A feed card: the post's image in the hero, then its title and summary.
 */
public class FeedCardView extends CardView {
    private final HeroView heroView;
    private final TextView title;
    private final TextView summary;

    public FeedCardView(Context context) {
        super(context);
        // Inflates into this card before the lookups below, which need the inflated children.
        inflate(context, R.layout.feed_card, this);
        heroView = findViewById(R.id.feed_hero);
        title = findViewById(R.id.feed_title);
        summary = findViewById(R.id.feed_summary);
    }

    public HeroView getHeroView() {
        return heroView;
    }

    public void setDetails(PostModel post) {
        title.setText(post.getTitle());
        summary.setText(post.getSummary());
        // The hero looks its image view up again on each call.
        heroView.getPlaylistImage().setImageURI(Uri.parse(post.getImage()));
    }

    /**
     * The top of the card, showing the post's image.
     */
    public static class HeroView extends FrameLayout {

        /**
         * Two-argument constructor, as needed when the hero is inflated from XML.
         */
        public HeroView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public SimpleDraweeView getPlaylistImage() {
            return findViewById(R.id.playlist_image);
        }

        /**
         * This hero has no chooser, so there is nothing to close.
         */
        public void hideChooserViewIfVisible() {
        }
    }
}
