/*
 * A resizable panel holding two ViewPagers over the same list of route options in AppState.items:
 * a small pager of DiagramFragment pages and a large pager of RouteFragment pages. setup() must
 * run first, because it stores the static instance that RouteFragment uses for row widths, creates
 * both adapters on the host fragment's child FragmentManager, and wires the page, scroll and touch
 * listeners. When the selected index changes, a page change in either pager or a click on an
 * option button in a route page writes AppState.selectedIndex and posts a "routePage.<index>"
 * LabelHolder on EventBus; setPage() moves both pagers without posting. Vertical drags on the
 * small pager change the panel's height, and expand(), collapse(), close() and touch release
 * animate it through a HeightEvaluator bound to this view.
 */
package com.dordafen.metro;

import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dordafen.travel.amsterdam.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * setup() expects descendants with the ids handle, bigpager and pager, with both pagers being
 * MyPager instances.
 */
public class SlideDownView extends RelativeLayout {

    /**
     * Last SlideDownView on which setup() ran; RouteFragment sizes every row it adds to this
     * view's width, so it must be set before route pages are built.
     */
    public static SlideDownView instance;
    /**
     * Shared AppState from getInstance(), set by the static initializer when the class loads;
     * RouteFragment uses it for getCleanName and getCleanEnglishName.
     */
    public static AppState routeState;
    static {
        routeState = AppState.getInstance();
    }
    public View handle;
    /**
     * Set by setup(); its height plus offset is the target a touch release on the small pager
     * animates to.
     */
    public FrameLayout container;

    /**
     * Panel height captured at ACTION_DOWN; during a vertical drag the height becomes this value
     * plus the finger's vertical travel.
     */
    public float startHeight;
    /**
     * 80dp in pixels, computed in setup() and 0 before it; for example it is 160 px at density
     * 2.0. It is the target of expand() and close(), and the extra height above container's height
     * on touch release.
     */
    public float offset;
    public MyPager bigPager;
    public RouteAdapter bigPagerAdapter;

    public MyPager pager;
    public DiagramAdapter pagerAdapter;
    /**
     * True only while setPage() runs; both onPageSelected listeners return early during it, so
     * moving the pagers in code neither changes AppState.selectedIndex nor posts a routePage
     * label.
     */
    public boolean updatingPages = false;

    public SlideDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Animates over 500 ms from the current height to offset; the overshoot interpolator with
     * tension 1.0 passes offset briefly before settling on it.
     */
    public void expand() {
        ValueAnimator anim = ValueAnimator.ofObject(new HeightEvaluator(this), getHeight(), (int) offset).setDuration(500);
        anim.setInterpolator(new OvershootInterpolator(1.0f));

        anim.start();
    }

    /**
     * Calls notifyDataSetChanged() on both adapters before animating. Linear interpolation keeps every value between
     * getHeight() and 0; an overshoot would pass below zero.
     */
    public void collapse() {
        pagerAdapter.notifyDataSetChanged();
        bigPagerAdapter.notifyDataSetChanged();
        ValueAnimator anim = ValueAnimator.ofObject(new HeightEvaluator(this), getHeight(), 0).setDuration(300);
        anim.setInterpolator(new LinearInterpolator());

        anim.start();
    }

    /**
     * Small-pager page for option n from the "section_number" argument: it draws DiagramView n
     * and, when AppState.items holds index n, shows that option's distance, time and price.
     */
    public static class DiagramFragment extends Fragment {
        public DiagramFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {


            Bundle args = getArguments();
            // section_number is the page position set by DiagramAdapter.getItem.
            int n = args.getInt("section_number");
            View rootView = inflater.inflate(com.dordafen.travel.amsterdam.R.layout.fragment_diagram, container, false);
            DiagramView diagramView = (DiagramView) rootView.findViewById(com.dordafen.travel.amsterdam.R.id.diagram);
            diagramView.setN(n);
            TextView km = (TextView) rootView.findViewById(com.dordafen.travel.amsterdam.R.id.vDist);
            TextView time = (TextView) rootView.findViewById(com.dordafen.travel.amsterdam.R.id.vTime);
            TextView price = (TextView) rootView.findViewById(com.dordafen.travel.amsterdam.R.id.vPrice);
            // Guards the index: with 2 items, n = 2 fails 2 >= 3, and the text views keep their
            // layout text.
            if (AppState.items.size() >= n + 1) {
                // Any failure while filling the texts is logged with n and the whole items list,
                // and the page view is still returned.
                try {
                    // %.1f rounds to one decimal; for example, 12.36 becomes "12.4 km".
                    km.setText(String.format("%.1f km", AppState.items.get(n).distanceKm));
                    time.setText(AppState.items.get(n).time);
                    price.setText(AppState.items.get(n).price);
                } catch (Exception e) {
                    Log.d("a", "onCreateView: " + n);
                    Log.d("a", AppState.items.toString());
                    e.printStackTrace();
                }
            }
            ImageView handle = (ImageView) rootView.findViewById(com.dordafen.travel.amsterdam.R.id.slideIcon);

            // Loads the slidedown animation and starts it on the slideIcon image each time the
            // page view is created.
            Animation slideIconAnim = AnimationUtils.loadAnimation(getContext(), com.dordafen.travel.amsterdam.R.anim.slidedown);
            handle.startAnimation(slideIconAnim);
            return rootView;
        }
    }

    /**
     * Large-pager adapter that builds one RouteFragment per item of AppState.items, passing the
     * position as "section_number" and showMap as "ismap".
     */
    public static final class RouteAdapter extends FragmentPagerAdapter {
        public RouteAdapter(FragmentManager fm, boolean _showMap) {
            super(fm);
            showMap = _showMap;
        }
        /**
         * Read when getItem builds a fragment, so a change affects only fragments that getItem
         * creates afterwards.
         */
        public boolean showMap;

        @Override
        public Fragment getItem(final int n) {
            final boolean _showMap = showMap;

            Fragment routeFragment = new RouteFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", n);
            args.putBoolean("ismap", _showMap);

            routeFragment.setArguments(args);
            return routeFragment;
        }

        @Override
        public int getCount() {
            // An empty items list gives 0 pages; otherwise there is one page per item.
            int size = AppState.items.size();

            if (size < 1) return 0;
            else return size;
        }

        /**
         * POSITION_NONE marks every page as changed, so notifyDataSetChanged() in collapse() and
         * close() makes the pager remove and re-add each page instead of keeping views built from
         * old items.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

    }


    /**
     * Small-pager adapter that builds one DiagramFragment per item of AppState.items, with its
     * position passed as "section_number".
     */
    public static final class DiagramAdapter extends FragmentPagerAdapter {
        public DiagramAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int n) {
            Fragment diagramFragment = new DiagramFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", n);
            diagramFragment.setArguments(args);
            return diagramFragment;
        }

        @Override
        public int getCount() {
            int size = AppState.items.size();
            if (size < 0) return 0;
            else return size;
        }

        /**
         * As in RouteAdapter, every page is rebuilt after notifyDataSetChanged().
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }


    /**
     * Must run before expand(), collapse(), close(), setPage() or resetPages(), which use the
     * adapters, pagers and offset set here. host supplies the child FragmentManager that both
     * adapters share, cont is the view whose height sets the release target, and showMap goes to
     * every RouteFragment.
     */
    public void setup(FrameLayout cont, final Fragment host, boolean showMap) {
        // Stored first because RouteFragment reads instance.getWidth() for every row it adds.
        instance = this;
        handle = findViewById(R.id.handle);
        container = cont;
        bigPagerAdapter = new RouteAdapter(host.getChildFragmentManager(), showMap);

        bigPager = (MyPager) findViewById(R.id.bigpager);
        bigPager.setAdapter(bigPagerAdapter);

        offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());

        bigPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageSelected(final int position) {
                // Skipped while setPage() moves the pager in code.
                if (updatingPages) return;
                // Returns when the index is unchanged, for example after an option button or the
                // other pager already set it, so the same selection is not posted twice.
                if (AppState.selectedIndex == position) return;
                AppState.selectedIndex = position;
                // selectedIndex is updated at once, but the label, for example "routePage.2" for
                // position 2, is posted 300 ms later through a Handler on this thread's looper.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new LabelHolder("routePage." + position));
                    }
                }, 300);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Keeps each page's DiagramView in step with a swipe by passing scrollX measured from the
        // current item's left edge.
        bigPager.setCustomScrollChangeListener(new MyPager.OnPagerScrollListener() {
            @Override
            public void onScrolled(int scrollX) {

                for (int i = 0; i < bigPager.getChildCount(); i++) {
                    DiagramView diagramView = (DiagramView) bigPager.getChildAt(i).findViewById(R.id.diagram);
                    int index = bigPager.getCurrentItem();
                    // Example: width 1080, current item 2 and scrollX 2300 give 2300 - 2160 = 140,
                    // and every attached page gets that same value.
                    diagramView.setScrolledBy(scrollX - index * bigPager.getWidth());
                }
            }
        });

        // Uses the same child FragmentManager of host as the route adapter.
        pagerAdapter = new DiagramAdapter(host.getChildFragmentManager());
        pager = (MyPager) findViewById(R.id.pager);

        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageSelected(final int position) {
                // Same rules as the large pager's listener: the event is ignored during setPage(),
                // and nothing is posted when selectedIndex already equals position.
                if (updatingPages) return;

                if (AppState.selectedIndex == position) return;
                AppState.selectedIndex = position;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new LabelHolder("routePage." + position));
                    }
                }, 300);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Same offset computation as the large pager, applied to the diagram pages.
        pager.setCustomScrollChangeListener(new MyPager.OnPagerScrollListener() {
            @Override
            public void onScrolled(int scrollX) {
                Log.d("tsx", "onScrollChange: " + scrollX);
                for (int i = 0; i < pager.getChildCount(); i++) {
                    DiagramView diagramView = (DiagramView) pager.getChildAt(i).findViewById(R.id.diagram);
                    int index = pager.getCurrentItem();
                    diagramView.setScrolledBy(scrollX - index * pager.getWidth());
                }
            }
        });
        // Turns a vertical drag on the small pager into a live height change of the whole panel
        // and leaves horizontal swipes to the pager. gestureState is 0 until the finger moves past
        // slop, then 1 for vertical or 2 for horizontal for the rest of the gesture.
        pager.setOnTouchListener(new OnTouchListener() {
            float downY = 0;
            float downX = 0;
            // Replaced on every ACTION_DOWN with 20dp in pixels; the value 100 holds only before
            // the first down event.
            float slop = 100;
            int gestureState = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Computed before the switch from the previous down position, so on ACTION_DOWN
                // itself these values are stale and unused.
                float deltaY = event.getRawY() - downY;
                float deltaX = event.getRawX() - downX;

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        downY = event.getRawY();
                        downX = event.getRawX();

                        startHeight = getHeight();
                        gestureState = 0;
                        slop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());

                        break;
                    case MotionEvent.ACTION_MOVE:


                        // The direction is decided once per gesture; when both axes pass slop in
                        // the same event, the second test wins and the gesture becomes horizontal.
                        if (gestureState == 0) {
                            if (Math.abs(deltaY) > slop) gestureState = 1;
                            if (Math.abs(deltaX) > slop) gestureState = 2;
                        }
                        if (gestureState == 1) {

                            ViewGroup.LayoutParams params = getLayoutParams();
                            // The height follows the finger and is clamped at 0: startHeight 600
                            // with deltaY -250 gives 350, while deltaY -700 gives 0. There is no
                            // upper bound when dragging down.
                            params.height = (int) Math.max(0, startHeight + deltaY);
                            setLayoutParams(params);

                        }

                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // A tap (state 0) or a finished vertical drag animates to container's
                        // height plus offset and posts "slidedown"; a horizontal swipe leaves the
                        // height as it is.
                        if (gestureState == 1 || gestureState == 0) {
                            int fromSize = getHeight();
                            // Example: a container height of 1500 and an offset of 160 give 1660.
                            int toSize = (int) (container.getHeight() + offset);



                            ValueAnimator anim = ValueAnimator.ofObject(new HeightEvaluator(SlideDownView.this), fromSize,
                                    toSize).setDuration(500);
                            anim.setInterpolator(new OvershootInterpolator(1.0f));

                            anim.start();
                            EventBus.getDefault().post(new LabelHolder("slidedown"));
                        }
                        // Reset before the return below, so ACTION_UP and ACTION_CANCEL always
                        // return false and reach the pager.
                        gestureState = 0;
                        break;
                }
                // Consuming events only in the vertical state keeps the ViewPager from paging
                // during a height drag; in states 0 and 2 the pager gets every event.
                if (gestureState != 1) return false;
                else return true;
            }
        });
    }

    /**
     * Runs only when selectedIndex is above 0 and does not change selectedIndex itself. Because
     * updatingPages stays false, the first pager that changes page sets selectedIndex to 0 and
     * posts "routePage.0", and the second finds the index equal and posts nothing.
     */
    public void resetPages() {

        if (AppState.selectedIndex > 0) {
            // An exception from either call is printed; if the first call throws, the second is
            // skipped.
            try {
                pager.setCurrentItem(0);
                bigPager.setCurrentItem(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Moves both pagers to index without touching AppState.selectedIndex or posting labels,
     * because listener calls made during setCurrentItem see updatingPages set to true.
     */
    public void setPage(int index) {
        updatingPages = true;
        // A pager that is already on index is left alone.
        if (bigPager.getCurrentItem() != index) {
            bigPager.setCurrentItem(index);
        }
        if (pager.getCurrentItem() != index) {
            pager.setCurrentItem(index);
        }
        updatingPages = false;
    }

    /**
     * Unlike collapse(), this returns both pagers to page 0 and animates to offset rather than 0.
     * The adapters' notifyDataSetChanged() runs before the page change.
     */
    public void close() {
        pagerAdapter.notifyDataSetChanged();
        bigPagerAdapter.notifyDataSetChanged();
        // These calls run without updatingPages, so a page change here can set selectedIndex to 0
        // and post "routePage.0", as in resetPages().
        pager.setCurrentItem(0);
        bigPager.setCurrentItem(0);
        ValueAnimator anim = ValueAnimator.ofObject(new HeightEvaluator(this), getHeight(), (int) offset).setDuration(300);
        anim.setInterpolator(new OvershootInterpolator(1.0f));
        anim.start();


    }

    /**
     * Large-pager page for option n. It holds a departure and destination header, the option
     * buttons b0 to b3, the route steps, the distance, time and price, and buttons for favorites,
     * cancel and map or scheme. While started, it listens on EventBus so it can scroll scrollView
     * back to the top.
     */
    public static class RouteFragment extends Fragment {

        /**
         * Set in onCreateView and read by the EventBus handler and the delayed scroll it posts.
         */
        public MyScrollView scrollView;

        public RouteFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            Bundle args = getArguments();
            // Page position from RouteAdapter.getItem; it selects AppState.items entry n and is
            // part of the favorites key.
            int n = args.getInt("section_number");

            // True gives the button the scheme label and the "showScheme" event; false gives the
            // map label and "showMap".
            boolean showMap = args.getBoolean("ismap");

            View rootView = inflater.inflate(com.dordafen.travel.amsterdam.R.layout.fragment_route,
                    container, false);
            // Found first, so the bus handler can scroll even a page whose setup failed.
            scrollView = (MyScrollView) rootView.findViewById(com.dordafen.travel.amsterdam.R.id.scrl);
            // Everything below runs inside this try, so an exception leaves the page with whatever
            // was added so far, and the view is still returned.
            try {
                DiagramView diagramView = (DiagramView) rootView.findViewById(com.dordafen.travel.amsterdam.R.id.diagram);
                diagramView.setN(n);
                // Row heights: stationRowHeight is 48dp for station rows, labelRowHeight is 32dp for label rows.
                int stationRowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
                int labelRowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
                // A JSONException from fromStation or toStation drops the rest of the header but not
                // the rest of the page.
                try {
                    LinearLayout shortRouteLayout = (LinearLayout) rootView.findViewById(com.dordafen.travel.amsterdam.R.id.shortRoute);
                    RouteView rvDepart = new RouteView(rootView.getContext(), 1, getString(com.dordafen.travel.amsterdam.R.string.Departure), "", "888888");
                    // Each header row takes the full width of SlideDownView.instance at this
                    // moment.
                    rvDepart.setLayoutParams(new LayoutParams(SlideDownView.instance.getWidth(), labelRowHeight));
                    shortRouteLayout.addView(rvDepart);
                    RouteView rvFromStation = new RouteView(rootView.getContext(), 1,
                            SlideDownView.routeState.getCleanName(AppState.fromStation, "station_name"),

                            SlideDownView.routeState.getCleanEnglishName(AppState.fromStation),
                            AppState.fromStation.getString("line_color"));
                    rvFromStation.setLayoutParams(new LayoutParams(SlideDownView.instance.getWidth(), stationRowHeight));
                    shortRouteLayout.addView(rvFromStation);
                    RouteView rvDest = new RouteView(rootView.getContext(), 1, getString(com.dordafen.travel.amsterdam.R.string.Destination), "", "888888");
                    rvDest.setLayoutParams(new LayoutParams(SlideDownView.instance.getWidth(), labelRowHeight));
                    shortRouteLayout.addView(rvDest);
                    RouteView rvToStation = new RouteView(rootView.getContext(), 1,
                            SlideDownView.routeState.getCleanName(AppState.toStation, "station_name"),
                            SlideDownView.routeState.getCleanEnglishName(AppState.toStation),
                            AppState.toStation.getString("line_color"));
                    rvToStation.setLayoutParams(new LayoutParams(SlideDownView.instance.getWidth(), stationRowHeight));
                    shortRouteLayout.addView(rvToStation);
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                LinearLayout routeLayout = (LinearLayout) rootView.findViewById(com.dordafen.travel.amsterdam.R.id.route);
                // Инициализация кнопок выбора элемента пути
                for (int i = 0; i < 4; i++) {
                    // Buttons are looked up by the resource names "b0" to "b3" in the app's
                    // package, so the layout must define all four ids.
                    Button optionButton = (Button) rootView.findViewById(getResources().getIdentifier("b" + i, "id", getContext().getPackageName()));
                    // A button is hidden when there is only one option or no item at index i.
                    // Example with 3 items and n = 1: b0 is enabled with the gray left shape, b1
                    // is disabled with the enabled middle shape, b2 is enabled with the gray right
                    // shape, and b3 is gone.
                    if (AppState.items.size() == 1 || i > AppState.items.size() - 1) {
                        optionButton.setVisibility(View.GONE);
                    } else {
                        optionButton.setVisibility(View.VISIBLE);
                        // The current option is disabled and drawn with the enabled background;
                        // the left, right or middle shape depends on whether i is the first, last
                        // or an inner option.
                        if (i == n) {
                            optionButton.setEnabled(false);
                            if (i == 0) {
                                optionButton.setBackgroundResource(com.dordafen.travel.amsterdam.R.drawable.button_enabled_left);
                            } else if (i == AppState.items.size() - 1) {
                                optionButton.setBackgroundResource(com.dordafen.travel.amsterdam.R.drawable.button_enabled_right);
                            } else {
                                optionButton.setBackgroundResource(com.dordafen.travel.amsterdam.R.drawable.button_enabled_middle);
                            }
                        } else {
                            optionButton.setEnabled(true);
                            if (i == 0) {
                                optionButton.setBackgroundResource(com.dordafen.travel.amsterdam.R.drawable.button_gray_left);
                            } else if (i == AppState.items.size() - 1) {
                                optionButton.setBackgroundResource(com.dordafen.travel.amsterdam.R.drawable.button_gray_right);
                            } else {
                                optionButton.setBackgroundResource(com.dordafen.travel.amsterdam.R.drawable.button_gray_middle);
                            }
                        }
                    }
                    // The index is stored as a string tag and parsed back in onClick.
                    optionButton.setTag(i + "");
                    optionButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int index = Integer.parseInt((String) view.getTag());
                            // A click on the already selected option does nothing; otherwise
                            // selectedIndex is set and "routePage.<index>" is posted at once,
                            // without the pagers' 300 ms delay.
                            if (AppState.selectedIndex == index) return;
                            AppState.selectedIndex = index;
                            EventBus.getDefault().post(new LabelHolder("routePage." + index));
                        }
                    });
                }
                // Конец инициализации кнопок выбора элемента пути
                int stepRowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());


                // Заполнение макета элементами данных пути

                String prevColor = "";
                TextView towardName = null;

                View transferView = null;
                RouteView routeView = null;

                LinearLayout transferLayout = null;
                TextView transferNameTV = null;
                LinearLayout timeLayout = null;
                TextView transferTimeTV = null;
                View transferDivider = null;

                LinearLayout towardLayout = null;
                RouteView towardMark = null;
                // Steps are drawn only when item n exists and has a step list; otherwise the route
                // area stays empty.
                if (AppState.items.size() >= n + 1 && AppState.items.get(n).routeSteps != null)


                    for (int i = 0; i < AppState.items.get(n).routeSteps.size(); i++) {
                        // A JSONException skips only the current step; rows already added stay,
                        // and the loop continues.
                        try {
                            JSONObject station = AppState.items.get(n).routeSteps.get(i);
                            // The first step gets style 3, inner steps get 4 and the last step
                            // gets 2; the last-step rule runs second, so a single-step route gets
                            // 2.
                            int lineStyle = (i == 0) ? 3 : 4;
                            lineStyle = (i == AppState.items.get(n).routeSteps.size() - 1) ? 2 : lineStyle;


                            // Steps without station_id are transfer or direction entries.
                            // Consecutive entries of this kind share one inflated transfer cell,
                            // and a station step sets transferView back to null so the next such
                            // entry starts a new cell.
                            if (!station.has("station_id")) {
                                //Инициализация ячейки пересадки
                                if (transferView == null) {
                                    // Inflated without a parent and then appended to the route
                                    // layout with full-width, wrap-content params; its transfer,
                                    // time and divider parts stay hidden until an entry needs
                                    // them.
                                    transferView = inflater.inflate(com.dordafen.travel.amsterdam.R.layout.transfer, null);
                                    // Просто заполняем уникальные вьюхи макета ячейки пересадки
                                    routeView = (RouteView) transferView.findViewById(com.dordafen.travel.amsterdam.R.id.line);
                                    routeView.lineStyle = 5;
                                    transferLayout = (LinearLayout) transferView.findViewById(com.dordafen.travel.amsterdam.R.id.transferLayout);
                                    transferLayout.setVisibility(View.GONE);
                                    transferNameTV = (TextView) transferView.findViewById(com.dordafen.travel.amsterdam.R.id.transferName);
                                    transferTimeTV = (TextView) transferView.findViewById(com.dordafen.travel.amsterdam.R.id.transferTime);
                                    timeLayout = (LinearLayout) transferView.findViewById(com.dordafen.travel.amsterdam.R.id.timeLayout);
                                    timeLayout.setVisibility(View.GONE);
                                    transferDivider = transferView.findViewById(com.dordafen.travel.amsterdam.R.id.divider);
                                    transferDivider.setVisibility(View.GONE);

                                    towardLayout = (LinearLayout) transferView.findViewById(com.dordafen.travel.amsterdam.R.id.towardLayout);

                                    towardName = (TextView) transferView.findViewById(com.dordafen.travel.amsterdam.R.id.towardName);
                                    towardMark = (RouteView) transferView.findViewById(com.dordafen.travel.amsterdam.R.id.towardMark);
                                    towardMark.lineStyle = 1;

                                    transferView.setLayoutParams(new LayoutParams(SlideDownView.instance.getWidth(), LayoutParams.WRAP_CONTENT));
                                    routeLayout.addView(transferView);
                                }

                                // Нет названия линии — показываем направление
                                if (!station.has("line_name")) {

                                    if (transferLayout.getVisibility() == View.GONE) {
                                        // The connector takes the direction's line color only
                                        // while no transfer has been shown in this cell, so a
                                        // later direction entry does not overwrite a transfer's
                                        // colors.
                                        routeView.colorHex = station.getString("line_color");
                                        routeView.gradientColorHex = station.getString("line_color");
                                    }
                                    towardLayout.setVisibility(View.VISIBLE);
                                    towardName.setText(routeState.getCleanName(station, "station_name"));
                                    // line_color is expected as hex digits without '#', which is
                                    // prepended here for Color.parseColor.
                                    towardName.setTextColor(Color.parseColor("#" + station.getString("line_color")));
                                    towardMark.colorHex = station.getString("line_color");

                                } else {

                                    // Есть название линии — показываем пересадку
                                    transferLayout.setVisibility(View.VISIBLE);

                                    transferNameTV.setTextColor(Color.parseColor("#" + station.getString("line_color")));
                                    routeView.colorHex = station.getString("line_color");
                                    // The gradient runs from prevColor, the line color of the step
                                    // before, to the new line's color.
                                    routeView.gradientColorHex = prevColor;
                                    transferNameTV.setText(station.getString("line_name"));

                                    // transfer_time is optional; without it the time row stays
                                    // hidden.
                                    if (station.has("transfer_time")) {
                                        timeLayout.setVisibility(View.VISIBLE);
                                        transferTimeTV.setText(station.getString("transfer_time"));
                                    }
                                }

                                // The divider appears only once the cell shows both a transfer and
                                // a direction.
                                if (transferLayout.getVisibility() == View.VISIBLE && towardLayout.getVisibility() == View.VISIBLE) {
                                    transferDivider.setVisibility(View.VISIBLE);
                                }
                                // Updated after every step, station or not, so the next transfer
                                // gradient starts from the latest line.
                                prevColor = station.getString("line_color");

                            } else {

                                transferView = null;
                                // Each station becomes one fixed-height row styled by lineStyle,
                                // with cleaned local and English names and the line color.
                                RouteView stationView = new RouteView(rootView.getContext(), lineStyle,
                                        routeState.getCleanName(station, "station_name"),
                                        routeState.getCleanEnglishName(station),
                                        station.getString("line_color"));
                                stationView.setLayoutParams(new LayoutParams(SlideDownView.instance.getWidth(), stepRowHeight));
                                routeLayout.addView(stationView);
                                prevColor = station.getString("line_color");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                // # Заполнение макета элементами данных пути

                //Инициализация вьюх с данными
                try {
                    TextView km = (TextView) rootView.findViewById(com.dordafen.travel.amsterdam.R.id.km);
                    // Each value is filled only when item n exists; otherwise the layout's text
                    // remains.
                    if (AppState.items.size() >= n + 1) km.setText(String.format("%.1f km", AppState.items.get(n).distanceKm));

                    TextView time = (TextView) rootView.findViewById(com.dordafen.travel.amsterdam.R.id.time);
                    if (AppState.items.size() >= n + 1) time.setText(AppState.items.get(n).time);

                    TextView price = (TextView) rootView.findViewById(com.dordafen.travel.amsterdam.R.id.price);
                    if (AppState.items.size() >= n + 1)
                        price.setText(AppState.items.get(n).price);
                    LinearLayout priceBtn = (LinearLayout) rootView.findViewById(com.dordafen.travel.amsterdam.R.id.pricebtn);


                    // Opens the store listing for the package named in packageName through the
                    // market: scheme, and falls back to the https store page when no activity can
                    // handle that URI.
                    priceBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String packageName = "com.example.currencyconverter";
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                            }
                        }
                    });

                    // Инициализация кнопки добавления пути в избранное
                    Button showFav = (Button) rootView.findViewById(com.dordafen.travel.amsterdam.R.id.showFav);
                    showFav.setText(com.dordafen.travel.amsterdam.R.string.favorites);
                    // One key per route and option index; for example, fromStationId "A", toStationId "B" and
                    // n 1 give "A-B-1".
                    final String favKey = String.format("%s-%s-%d", AppState.fromStationId, AppState.toStationId, n);
                    // The initial tint shows whether favorites already holds this key.
                    boolean exists = AppState.favorites.has(favKey);
                    ViewCompat.setBackgroundTintList(showFav, ColorStateList.valueOf((exists) ? 0xFF150DAD : 0xFF463AF0));
                    showFav.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The state is read again on each click, so the toggle follows changes
                            // made elsewhere after the page was built.
                            boolean exists = AppState.favorites.has(favKey);
                            try {
                                // Removes an existing key, or stores item n's toJson() under it; a
                                // JSONException is printed, and the save below still runs.
                                if (exists) AppState.favorites.remove(favKey);
                                else
                                    AppState.favorites.put(favKey, AppState.items.get(n).toJson());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            exists = AppState.favorites.has(favKey);
                            // The whole favorites object is written back as a JSON string under
                            // "favs", and commit() writes it before the tint is recomputed from
                            // favorites.
                            AppState.prefsEditor.putString("favs", AppState.favorites.toString());
                            AppState.prefsEditor.commit();
                            ViewCompat.setBackgroundTintList(showFav, ColorStateList.valueOf((exists) ? 0xFF150DAD : 0xFF463AF0));
                        }
                    });
                    // # Инициализация кнопки добавления пути в избранное
                    // Инициализация кнопки "Отмена"
                    Button cancel = (Button) rootView.findViewById(com.dordafen.travel.amsterdam.R.id.cancel);
                    // The two labels bracket the reset: resetRoute is sent while fromStationId, toStationId
                    // and selectedIndex still hold the old route, and cancelRoute is sent after
                    // they are cleared.
                    cancel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventBus.getDefault().post(new LabelHolder("resetRoute"));

                            AppState.fromStationId = "";
                            AppState.toStationId = "";
                            // -1 matches no page or button index, so the next selection always
                            // differs from it and is posted.
                            AppState.selectedIndex = -1;

                            EventBus.getDefault().post(new LabelHolder("cancelRoute"));
                        }
                    });
                    // # Инициализация кнопки "Отмена"
                    // Инициализация кнопки "Показать на схеме(карте)"
                    Button showMapButton = (Button) rootView.findViewById(com.dordafen.travel.amsterdam.R.id.showMap);
                    showMapButton.setText((showMap) ? com.dordafen.travel.amsterdam.R.string.scheme : com.dordafen.travel.amsterdam.R.string.map);
                    showMapButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // showMap is captured from the arguments, so the posted label matches
                            // the button text chosen above.
                            EventBus.getDefault().post(new LabelHolder((showMap) ? "showScheme" : "showMap"));

                        }
                    });
                    // # Инициализация кнопки "Показать на схеме(карте)"
                    // Привязываю слушатель прокрутки
                    scrollView.setOnOverScrolledListener(new SlideDownScrollListener());
                    scrollView.smoothScrollTo(0, 0);
                    // # Привязываю слушатель прокрутки

                } catch (Exception e) {
                    e.printStackTrace();
                }
                //# Инициализация вьюх с данными

            } catch (Exception e) {
                e.printStackTrace();
            }
            return rootView;

        }

        @Override
        public void onStart() {
            super.onStart();

            // The subscriber is registered only between onStart and onStop, so labels posted while
            // the page is stopped are not delivered to it. The two calls must stay paired because
            // EventBus rejects registering the same subscriber twice.
            EventBus.getDefault().register(this);
            Log.d("vvvv", "onStart: ");
        }

        @Override
        public void onStop() {
            super.onStop();

            EventBus.getDefault().unregister(this);
        }

        /**
         * Only "routeComplited" and "closeHandle" do anything; other labels are ignored.
         * closeHandle scrolls to the top again after 300 ms, but only when getActivity() is non-null.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(LabelHolder event) {
            String[] parts = event.text.split("\\.");
            if (event.text.equals("routeComplited")) {
                // A completed route scrolls this page back to the top.
                scrollView.smoothScrollTo(0, 0);
            }
            if (event.text.equals("closeHandle")) {
                scrollView.smoothScrollTo(0, 0);
                // The MAIN thread mode delivers this handler on the main thread, so this Handler
                // and its delayed runnable use the main looper.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.smoothScrollTo(0, 0);
                                }
                            });
                        }
                    }
                }, 300);

            }
        }

    }

}
