/*
 * Feeds a RecyclerView with a list of articles: section headers, article rows, and one advert or
 * premium row placed at position 3 unless the chapter is "9" or "10". getItemCount() and
 * getItemViewType() agree on that extra row, and onBindViewHolder() shifts later positions back by
 * one so each row reads the right article. onCreateViewHolder() builds one of three row kinds from
 * the view type. All article rows share ArticleClickListener, which finds the tapped article
 * through the row's tag and opens the Article screen with the article's stored JSON and chapter.
 * The mutable chapter field steers counting, typing and binding, so it must keep the same value
 * across these calls.
 */
package com.dordafen.travel;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dordafen.travel.amsterdam.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

// ============================================================================
// ArticleListAdapter - RecyclerView adapter for the article list
// ============================================================================
public final class ArticleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The context of the screen that made this adapter; its click handler and resource lookups use it.
     */
    public Context context;
    /**
     * One instance serves every article row; it knows which article was tapped only from the
     * ArticleItem that onBindViewHolder stores as the row's tag.
     */
    public final ArticleClickListener clickListener = new ArticleClickListener();
    /**
     * A null list is shown as zero rows; setArticles() replaces the whole list.
     */
    public ArrayList<ArticleItem> articles;
    public MyApplication app;
    /**
     * Null or any value other than "9" and "10" adds the extra row at position 3, and "10" also
     * draws titles in normal weight; in the click handler, null means the chapter is looked up per
     * article.
     */
    public String chapter;

    // ============================================================================
    // ArticleClickListener - Opens the tapped article; looks up its chapter
    // in the "bnds" setting when no chapter is set
    // ============================================================================
    public final class ArticleClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View view) {
            Intent intent = new Intent(context, Article.class);
            // Only article rows get this listener, and their tag is always the bound ArticleItem.
            ArticleItem data = (ArticleItem) view.getTag();

            // The article is passed as its full JSON text from the database, keyed by the id as a
            // string.
            intent.putExtra("article", app.getDatabase().getArticleJson(data.id.toString()));

            // The field is put back after the intent, so a found chapter changes no row counts or positions
            // for later binds.
            String listChapter = chapter;
            // With no chapter, the "bnds" cache is read as a JSON object mapping article id to
            // chapter; a missing cache gives an empty object, and a missing key throws
            // JSONException, which leaves the chapter extra null.
            if (chapter == null) {
                JSONObject articleChapters = new JSONObject();
                try {
                    String chapterBindings = app.getDatabase().getCachedData("bnds");
                    if (chapterBindings != null) {
                        articleChapters = new JSONObject(chapterBindings);
                    }
                    chapter = articleChapters.getString(data.id.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            intent.putExtra("chapter", chapter);
            chapter = listChapter;
            context.startActivity(intent);
        }
    }

    /**
     * The application context must be a MyApplication, or the cast throws ClassCastException.
     */
    public ArticleListAdapter(Context context, ArrayList<ArticleItem> items) {

        this.context = context;
        articles = items;
        app = (MyApplication) context.getApplicationContext();
    }

    @Override
    public final int getItemCount() {
        // Chapters "9" and "10" show only the articles; every other chapter, null included, gets
        // one extra advert row, so 5 articles give 6 rows. A null list gives 0 rows either way.
        if (chapter != null && (chapter.equals("9") || chapter.equals("10"))) {
            return (articles != null ? articles.size() : 0);
        } else
            return (articles != null ? articles.size() + 1 : 0);
    }

    @Override
    public final int getItemViewType(int position) {
        // Maps an adapter position to an article index: position 3 is the advert row (type 2) and
        // later positions step back one, so with 5 articles, positions 4 and 5 read articles 3 and
        // 4.
        if (chapter == null || (!chapter.equals("9") && !chapter.equals("10"))) {
            if (position == 3) {
                return 2;
            } else if (position >= 3) {
                position--;
            }
        }
        // With fewer than 3 articles the slot never reaches position 3, so the extra last position
        // falls past the list and also becomes type 2; for example, 2 articles give rows 0 and 1
        // plus an advert at 2.
        if (articles.size() == 0 || position >= articles.size()) {
            return 2;
        }
        // Otherwise the item's own viewType picks the row kind (0 article, 1 header); any failure
        // falls back to the advert type 2.
        try {
            return articles.get(position).viewType;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 2;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Same shift as in getItemViewType(); row 4 binds article 3.
        if ((chapter == null || (!chapter.equals("9") && !chapter.equals("10"))) && position >= 3) {
            position--;
        }

        // Type 2 rows have no case here: advert and premium rows are fully set up in
        // onCreateViewHolder and need no per-item binding.
        switch (holder.getItemViewType()) {
            case 0:
                ArticleViewHolder articleHolder = (ArticleViewHolder) holder;
                articleHolder.itemView.setTag("" + position);
                ArticleItem item = articles.get(position);
                // This is the tag ArticleClickListener reads; it replaces the string tag set just
                // above.
                articleHolder.itemView.setTag(item);

                articleHolder.title.setText(item.title);
                // Only chapter "10" sets the title typeface; in other chapters the title keeps the
                // style the layout gives it.
                if (chapter != null && chapter.equals("10")) {
                    articleHolder.title.setTypeface(null, Typeface.NORMAL);
                }

                // An article with no image is drawn as a compact row of title and arrow, with the
                // image, info and price rows hidden; the break skips the rest of the binding.
                if (item.image.length() == 0) {
                    articleHolder.imageFrame.setVisibility(View.GONE);
                    articleHolder.infoRow.setVisibility(View.GONE);
                    articleHolder.priceRow.setVisibility(View.GONE);
                    articleHolder.arrow.setVisibility(View.VISIBLE);
                    break;
                }
                // Every visibility is set in both branches because a recycled row may still carry
                // the compact layout from another article.
                articleHolder.arrow.setVisibility(View.GONE);
                articleHolder.imageFrame.setVisibility(View.VISIBLE);
                articleHolder.infoRow.setVisibility(View.VISIBLE);
                articleHolder.priceRow.setVisibility(View.VISIBLE);

                // A negative distance or Integer.MAX_VALUE means no known distance, so the text
                // and its icon are hidden.
                if (item.distance >= 0 && item.distance < Integer.MAX_VALUE) {
                    articleHolder.distance.setText(app.formatDistance(item.distance));
                    articleHolder.distance.setVisibility(View.VISIBLE);
                    articleHolder.kmIcon.setVisibility(View.VISIBLE);
                } else {
                    articleHolder.distance.setVisibility(View.GONE);
                    articleHolder.kmIcon.setVisibility(View.GONE);
                }

                // hasMarg records whether the price row shows anything; a rating or a price sets
                // it to true.
                boolean hasMarg = false;
                articleHolder.ratingValue.setVisibility(View.VISIBLE);
                articleHolder.ratingLabel.setVisibility(View.VISIBLE);
                // bookingRate wins over rate4sq; either prints with one decimal in English format,
                // so 4.56 shows as "4.6".
                if (item.bookingRate > 0) {
                    articleHolder.ratingValue.setText(String.format(Locale.ENGLISH, "%1.1f", item.bookingRate));
                    hasMarg = true;
                } else if (item.rate4sq > 0) {
                    articleHolder.ratingValue.setText(String.format(Locale.ENGLISH, "%1.1f", item.rate4sq));
                    hasMarg = true;
                } else {
                    articleHolder.ratingValue.setVisibility(View.GONE);
                    articleHolder.ratingLabel.setVisibility(View.GONE);
                }

                // A rate of 1 to 5 picks the drawable named star1 to star5 by name lookup; any
                // other value hides the stars.
                if (item.rate > 0 && item.rate < 6) {
                    articleHolder.stars.setImageResource(context.getResources().getIdentifier("star" + item.rate, "drawable", context.getPackageName()));
                    articleHolder.stars.setVisibility(View.VISIBLE);
                } else {
                    articleHolder.stars.setVisibility(View.GONE);
                }

                // The price is scaled by MyApplication.localRate, passed through convertCurrency()
                // and rounded to a whole number, so a result of 119.6 prints as "120".
                if (item.bookingPrice > 0) {
                    articleHolder.fromValue.setText(String.format(Locale.ENGLISH, "%1.0f", app.convertCurrency(item.bookingPrice * MyApplication.localRate)));
                    articleHolder.fromCurrency.setText(MyApplication.currencyFrom);
                    articleHolder.fromLabel.setVisibility(View.VISIBLE);
                    articleHolder.fromCurrency.setVisibility(View.VISIBLE);
                    articleHolder.fromValue.setVisibility(View.VISIBLE);
                    hasMarg = true;
                } else {
                    articleHolder.fromLabel.setVisibility(View.GONE);
                    articleHolder.fromCurrency.setVisibility(View.GONE);
                    articleHolder.fromValue.setVisibility(View.GONE);
                }
                // With neither a rating nor a price, the price row is hidden again after being
                // made visible above.
                if (!hasMarg) {
                    articleHolder.priceRow.setVisibility(View.GONE);
                }
                try {
                    // The image URL is the configured BASE_URL plus "/uploads/i/i/" and the item's
                    // image name; if BASE_URL is missing, the JSONException is logged and no load
                    // starts.
                    Picasso.get().load(MyApplication.config.getString("BASE_URL") + "/uploads/i/i/" + (item.image)).into(articleHolder.image, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                SimpleViewHolder headerHolder = (SimpleViewHolder) holder;
                headerHolder.itemView.setTag("" + position);
                // Header rows carry an icon name in image; dashes become underscores to form a
                // drawable name, so "old-town" looks up old_town.
                ArticleItem header = articles.get(position);
                headerHolder.itemView.setTag(header);
                headerHolder.title.setText(header.title);
                Resources res = context.getResources();
                final int imgRes = res.getIdentifier(header.image.replace('-', '_'), "drawable", context.getPackageName());
                try {
                    // An unknown name gives id 0, whose lookup throws and is caught and logged,
                    // leaving the image as it was; wrapping lets DrawableCompat apply the orange
                    // tint on every API level.
                    Drawable myIcon = res.getDrawable(imgRes);
                    myIcon = DrawableCompat.wrap(myIcon);

                    DrawableCompat.setTint(myIcon, res.getColor(R.color.themeOrange));
                    headerHolder.image.setImageDrawable(myIcon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;

        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.articles_list_header, parent, false);
                holder = new SimpleViewHolder(view);
                // Header rows are not clickable and get no listener.
                view.setClickable(false);
                break;
            case 2:
                // While the "removeadspurchased" preference is true, new type 2 rows use the
                // premium layout instead of an advert.
                Boolean buyok = MyApplication.prefs.getBoolean("removeadspurchased", false);
                if (buyok) {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.articles_list_premium, parent, false);
                    holder = new SimpleViewHolder(view);
                } else {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.articles_list_banner, parent, false);
                    holder = new SimpleViewHolder(view);
                    // The AdView is built in code and added to the greklam container, and its ad
                    // loads once here when the holder is created, not on each bind.
                    AdView adView = new AdView(context);

                    adView.setAdSize(AdSize.BANNER);
                    adView.setAdUnitId(MyApplication.bannerId);

                    LinearLayout space = (LinearLayout) view.findViewById(R.id.greklam);
                    space.addView(adView);

                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    AdRequest adRequest;
                    // Only a stored GDPR value of 999 adds the AdMob extras bundle with npa=1,
                    // which asks for non-personalized ads; any other value, including the default
                    // 1, sends a plain request.
                    if (MyApplication.prefs.getInt("GDPR", 1) != 999) {
                        AdRequest.Builder builder = new AdRequest.Builder();
                        adRequest = builder.build();
                    } else {
                        AdRequest.Builder builder = new AdRequest.Builder();
                        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                        adRequest = builder.build();
                    }

                    adView.loadAd(adRequest);
                }
                break;
            // Type 0, and any other type not handled above, becomes an article row wired to the
            // shared click listener.
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.articles_list_row, parent, false);
                holder = new ArticleViewHolder(view);
                view.setOnClickListener(this.clickListener);
                view.setClickable(true);
                break;
        }
        return holder;
    }

    /**
     * Takes the given list as is and redraws every row; the extra-row rules still follow the
     * current chapter.
     */
    public final void setArticles(ArrayList<ArticleItem> newArticles) {
        articles = newArticles;
        notifyDataSetChanged();
    }

    /**
     * Holds the views of one article row so onBindViewHolder does no lookups; its own itemView
     * field refers to the same view as the inherited one.
     */
    public static final class ArticleViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public FrameLayout imageFrame;
        public ImageView stars;
        public ImageView kmIcon;
        public ImageView arrow;
        public TextView title;
        public TextView distance;
        public TextView ratingValue;
        public TextView ratingLabel;
        public TextView fromValue;
        public TextView fromCurrency;
        public TextView fromLabel;
        public LinearLayout infoRow;
        public LinearLayout priceRow;
        public View itemView;

        public ArticleViewHolder(View view) {
            super(view);
            itemView = view;
            image = (ImageView) view.findViewById(R.id.img);
            imageFrame = (FrameLayout) itemView.findViewById(R.id.imgframe);
            stars = (ImageView) itemView.findViewById(R.id.stars);
            title = (TextView) itemView.findViewById(R.id.title);
            kmIcon = (ImageView) itemView.findViewById(R.id.km_img);
            distance = (TextView) itemView.findViewById(R.id.km);
            ratingLabel = (TextView) itemView.findViewById(R.id.rating_label);
            ratingValue = (TextView) itemView.findViewById(R.id.rating_val);
            fromLabel = (TextView) itemView.findViewById(R.id.from_label);
            fromCurrency = (TextView) itemView.findViewById(R.id.from_curr);
            fromValue = (TextView) itemView.findViewById(R.id.from_val);
            infoRow = (LinearLayout) itemView.findViewById(R.id.l1);
            priceRow = (LinearLayout) itemView.findViewById(R.id.l2);
            arrow = (ImageView) itemView.findViewById(R.id.arr);
        }
    }

    /**
     * Used for header, premium and banner rows alike; image and title are read only when binding
     * headers, and in layouts without these ids they stay null.
     */
    public static final class SimpleViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public View itemView;

        public SimpleViewHolder(View view) {
            super(view);
            itemView = view;
            image = (ImageView) view.findViewById(R.id.img);
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }
}
