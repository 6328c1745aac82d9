/*
 * Shows a looping, swipeable carousel of subject cards in a ViewPager, with a row of dot
 * indicators. setSubjects hands the list to BannerAdapter, which pads it to [last, items...,
 * first]. Adapter positions 1..count are the real items, and 0 and count + 1 are copies used to
 * wrap around. The page listener methods and the auto-scroll task share currentPosition: the task
 * advances it on a DelayedRunner timer, onPageScrollStateChanged jumps from a copy to its real
 * page without animation, and onPageSelected moves the selected dot and records a display event.
 * Touch events pause auto scroll on press and restart it on release.
 */
package com.cyrano.zaozao.widget.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrano.client.b.analytics.AnalyticsProvider;
import com.cyrano.client.config.image.ImageHolder;
import com.cyrano.client.router.PageRouter;
import com.cyrano.client.util.DisplayUtils;
import com.cyrano.zaozao.R;
import com.cyrano.zaozao.adapter.model.FeedModel;
import com.cyrano.zaozao.user.UserManager;
import com.cyrano.zaozao.widget.CircleImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Banner extends FrameLayout implements ViewPager.OnPageChangeListener {

  /**
   * Viewpager
   */
  private BannerViewPager viewPager;

  /**
   * Created on the first non-null setSubjects and reused by later calls, so the page listener is
   * added only once.
   */
  private BannerAdapter adapter;

  /**
   * dot view list
   */
  private List<ImageView> dotViews;

  /**
   * subject list
   */
  private List<FeedModel.SubjectBean> subjects;

  /**
   * indicator layout
   */
  private LinearLayout indicatorLayout;

  /**
   * context
   */
  private Context mContext;

  /**
   * indicator edge length
   */
  private int dotWidth, dotHeight;

  /**
   * indicator margin
   */
  private int dotMargin;

  /**
   * indicator icon
   */
  private int selectedDotRes, unselectedDotRes;

  /**
   * auto scroll interval time
   */
  private int intervalMillis = 6000;

  /**
   * scroll duration
   */
  private int scrollDuration = 800;

  /**
   * auto scroll or not
   */
  private boolean autoPlay = true;

  /**
   * whether is scrollable
   */
  private boolean scrollable = true;

  /**
   * item count
   */
  private int count;

  /**
   * last position
   */
  private int lastPosition = 1;

  /**
   * handler
   */
  private DelayedRunner handler = new DelayedRunner();

  /**
   * current position
   */
  private int currentPosition;

  /**
   * is auto scroll
   */
  private boolean autoScrolling;

  /**
   * scroller
   */
  private BannerScroller scroller;

  public Banner(@NonNull Context context) {
    this(context, null);
  }

  public Banner(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public Banner(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // Without attributes the field initializers stay: 6000 ms interval, 800 ms scroll and auto
    // play on, while dot size, margin and both dot resources stay 0.
    if (attrs != null) {
      TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Banner);
      // Defaults when an attribute is absent: 10 px dots, 5 px margin on each side, 6000 ms
      // interval, 800 ms scroll and auto play on.
      dotWidth = array.getDimensionPixelSize(R.styleable.Banner_banner_d_dot_width, 10);
      dotHeight = array.getDimensionPixelSize(R.styleable.Banner_banner_e_dot_height, 10);
      dotMargin = array.getDimensionPixelSize(R.styleable.Banner_banner_f_dot_margin, 5);
      selectedDotRes =
              array.getResourceId(R.styleable.Banner_banner_g_selected_dot, R.drawable.dot_gray);
      unselectedDotRes =
              array.getResourceId(R.styleable.Banner_banner_h_unselected_dot, R.drawable.dot_black);
      intervalMillis = array.getInt(R.styleable.Banner_banner_a_interval, 6 * 1000);
      scrollDuration = array.getInt(R.styleable.Banner_banner_b_scroll_duration, 800);
      autoPlay = array.getBoolean(R.styleable.Banner_banner_c_auto_play, true);
    }

    mContext = context;
    dotViews = new ArrayList<>();
    subjects = new ArrayList<>();
    // Attributes are read before initView, so initScroller applies the configured scrollDuration.
    initView();
  }

  private void initView() {
    View view = LayoutInflater.from(mContext).inflate(R.layout.banner, this, true);
    viewPager = (BannerViewPager) view.findViewById(R.id.bannerViewPager);
    indicatorLayout = (LinearLayout) view.findViewById(R.id.indicator);
    // Leaves a 30 pixel gap between neighbouring pages.
    viewPager.setPageMargin(30);
    initScroller();
  }

  /**
   * Uses reflection to replace ViewPager's private mScroller with a BannerScroller set to
   * scrollDuration, so animated setCurrentItem calls take that long; if the field can't be reached
   * or set, the exception is dropped and the default scroller stays.
   */
  private void initScroller() {
    try {
      Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
      scrollerField.setAccessible(true);
      scroller = new BannerScroller(viewPager.getContext());
      scroller.setDuration(scrollDuration);
      scrollerField.set(viewPager, scroller);
    } catch (Exception ignored) {
    }
  }

  /**
   * Set subjects
   *
   * @param subjects subject list
   */
  public void setSubjects(List<FeedModel.SubjectBean> subjects) {
    // A null list is ignored. An empty list gives count 0, no dots and no pages.
    if (subjects != null) {
      this.subjects.clear();
      this.dotViews.clear();
      // count is the real item count; the adapter holds count + 2 pages.
      this.count = subjects.size();
      this.subjects.addAll(subjects);
      // Dots are rebuilt before the adapter update, so onPageSelected, fired by the page changes
      // below, finds one dot per item.
      rebuildIndicators();

      if (adapter == null) {
        adapter = new BannerAdapter();
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(adapter);
      }
      adapter.setSubjects(subjects);
      viewPager.setFocusable(true);
      // Page 1 is the first real item; page 0 is the padded copy of the last.
      viewPager.setCurrentItem(1);

      // A single item can't be swiped, because there is nothing to wrap to.
      if (scrollable && count > 1) {
        viewPager.setScrollable(true);
      } else {
        viewPager.setScrollable(false);
      }

      // startAutoScroll does nothing while autoScrolling is already true, so a repeat setSubjects
      // keeps the running timer instead of posting a second chain.
      if (autoPlay) {
        startAutoScroll();
      }
    }
  }

  /**
   * rebuild indicator icons
   */
  private void rebuildIndicators() {
    dotViews.clear();
    indicatorLayout.removeAllViews();
    // Dot i stands for real item i; dot 0 starts selected, matching lastPosition 1 and the page
    // shown after setSubjects.
    for (int i = 0; i < count; i++) {
      ImageView dot = new ImageView(mContext);
      dot.setScaleType(ImageView.ScaleType.CENTER_CROP);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotWidth, dotHeight);
      params.leftMargin = dotMargin;
      params.rightMargin = dotMargin;
      if (i == 0) {
        dot.setImageResource(selectedDotRes);
      } else {
        dot.setImageResource(unselectedDotRes);
      }
      dotViews.add(dot);
      indicatorLayout.addView(dot, params);
    }
  }

  /**
   * start auto scroll
   */
  public void startAutoScroll() {
    // The pending task is removed before posting, so repeated calls before the first run leave a
    // single scheduled task.
    if (!autoScrolling) {
      handler.removeCallbacks(autoScrollTask);
      handler.postDelayed(autoScrollTask, intervalMillis);
    }
  }

  /**
   * stop auto scroll
   */
  public void stopAutoScroll() {
    // Acts only after the task has run at least once, since autoScrolling is set inside the task;
    // clearing the flag lets the next startAutoScroll post again.
    if (autoScrolling) {
      handler.removeCallbacks(autoScrollTask);
      autoScrolling = false;
    }
  }

  /**
   * auto scroll task
   */
  private final Runnable autoScrollTask = new Runnable() {
    @Override
    public void run() {
      // With one item, or with auto play off, the task ends without rescheduling itself.
      if (count > 1 && autoPlay) {
        autoScrolling = true;
        // Steps through adapter positions 1..count + 1. Example with count 3: 2 → 3, then 3 → 4
        // (the copy of the first, animated); from 4, 4 % 4 + 1 = 1 jumps to the real first page
        // without animation and reruns at once, so the move on to 2 animates without waiting a
        // full interval.
        currentPosition = (currentPosition % (count + 1) + 1);
        if (currentPosition == 1) {
          viewPager.setCurrentItem(currentPosition, false);
          handler.post(autoScrollTask);
        } else {
          viewPager.setCurrentItem(currentPosition);
          handler.postDelayed(autoScrollTask, intervalMillis);
        }
      }
    }
  };

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Pressing pauses auto scroll, and releasing, cancelling or touching outside restarts it; the
    // event still goes to super, so paging works as usual.
    if (autoPlay) {
      int action = ev.getAction();
      if (action == MotionEvent.ACTION_UP
          || action == MotionEvent.ACTION_CANCEL
          || action == MotionEvent.ACTION_OUTSIDE) {
        startAutoScroll();
      } else if (action == MotionEvent.ACTION_DOWN) {
        stopAutoScroll();
      }
    }
    return super.dispatchTouchEvent(ev);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onPageScrollStateChanged(int position) {
    // The argument is a scroll state, not a page. On a padded copy the pager jumps without
    // animation to the real page with the same content: 0 goes to count, and count + 1 goes to 1.
    // Doing this both when a drag starts and when scrolling settles keeps swipes past either end
    // looping.
    switch (position) {
      case ViewPager.SCROLL_STATE_DRAGGING:
        if (currentPosition == count + 1) {
          viewPager.setCurrentItem(1, false);
        } else if (currentPosition == 0) {
          viewPager.setCurrentItem(count, false);
        }
        break;
      case ViewPager.SCROLL_STATE_IDLE:
        if (currentPosition == 0) {
          viewPager.setCurrentItem(count, false);
        } else if (currentPosition == count + 1) {
          viewPager.setCurrentItem(1, false);
        }
        break;
      default:
        break;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onPageSelected(final int position) {
    // currentPosition is shared with autoScrollTask, so manual swipes and programmatic jumps
    // decide where the next automatic step starts.
    currentPosition = position;
    // Adapter position p maps to dot (p - 1 + count) % count. Example with count 3: p 0 → 2 (last
    // dot), p 4 → 0 (first dot), p 2 → 1.
    dotViews.get((lastPosition - 1 + count) % count).setImageResource(unselectedDotRes);
    dotViews.get((position - 1 + count) % count).setImageResource(selectedDotRes);
    lastPosition = position;

    // A display event with the real item's id is sent only when UserManager reports tokens.
    if (UserManager.hasTokens()) {
      Map<String, String> map = new HashMap<>();
      map.put("imSubjectId", subjects.get(toRealPosition(position)).id);
      AnalyticsProvider.getInstance().getAnalytics().trackDisplay("IMSubject_Display", map);
    }
  }

  /**
   * Each page is built fresh from the padded list, so the copies at 0 and count + 1 look the same
   * as the real last and first pages.
   */
  public class BannerAdapter extends PagerAdapter {

    /**
     * Padded copy of the banner's list, count + 2 long when not empty.
     */
    private List<FeedModel.SubjectBean> subjects = new ArrayList<>();

    @Override
    public int getCount() {
      return subjects.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      // The page key returned by instantiateItem is the page view itself.
      return view == object;
    }

    /**
     * Every page is built again after setSubjects, so shown pages take the new subjects.
     */
    @Override
    public int getItemPosition(Object object) {
      return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // position indexes the padded list, so positions 0 and count + 1 show the last and first
      // subjects.
      final FeedModel.SubjectBean subject = subjects.get(position);
      // Inflated with no parent; it is added to the container at the end of this method.
      View view = LayoutInflater.from(mContext).inflate(R.layout.banner_item, null);
      TextView tag = (TextView) view.findViewById(R.id.tag);
      TextView title = (TextView) view.findViewById(R.id.title);
      TextView browserNum = (TextView) view.findViewById(R.id.num_browser);
      LinearLayout avatarLayout = (LinearLayout) view.findViewById(R.id.avatar_layout);
      ImageView image = (ImageView) view.findViewById(R.id.image);
      TextView nickname = (TextView) view.findViewById(R.id.nickname);
      TextView userTitle = (TextView) view.findViewById(R.id.user_title);
      TextView context = (TextView) view.findViewById(R.id.content);

      GradientDrawable gradient = new GradientDrawable();
      gradient.setCornerRadius(DisplayUtils.dpToPx(2.0F));
      // The tag background is a rectangle with 2 dp rounded corners, filled with the subject's
      // color string.
      gradient.setColor(Color.parseColor(subject.color));
      tag.setBackground(gradient);

      title.setText(subject.title);
      // An empty browse count shows as 0 before the participant suffix.
      browserNum.setText((TextUtils.isEmpty(subject.browse_nums) ? 0 : subject.browse_nums) + "人参与");
      nickname.setText(subject.nickname);
      userTitle.setText(subject.user_title);
      context.setText(subject.desc_text);
      ImageHolder.getInstance().getImpl().loadImage(subject.img, image, null);

      Drawable loadingDrawable =
          getContext().getResources().getDrawable(R.drawable.default_avatar_gray);

      // At most three avatars are shown; with none, the avatar row is hidden.
      int nums;
      if (subject.avatar.size() > 3) {
        nums = 3;
      } else {
        nums = subject.avatar.size();
      }

      if (nums == 0) {
        avatarLayout.setVisibility(View.GONE);
      } else {
        for (int i = 0; i < nums; i++) {
          CircleImageView circleView = new CircleImageView(getContext());
          circleView.setBorderColor(Color.WHITE);
          circleView.setBorderWidth(DisplayUtils.dpToPx(2.0F));
          circleView.setBorderOverlay(true);
          LinearLayout.LayoutParams params =
              new LinearLayout.LayoutParams(DisplayUtils.dpToPx(30.0F), DisplayUtils.dpToPx(30.0F));
          // Each avatar after the first gets a -8 dp left margin, so the 30 dp circles overlap.
          if (i > 0) {
            params.setMargins(DisplayUtils.dpToPx(-8.0F), 0, 0, 0);
          }
          circleView.setLayoutParams(params);
          avatarLayout.addView(circleView);
          // The gray default avatar is passed as the loading drawable.
          ImageHolder.getInstance().getImpl().loadImage(subject.avatar.get(i), circleView, loadingDrawable);
        }
      }

      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The click is tracked with the subject id and user id only when UserManager reports
          // tokens; the topic page opens either way, with the id and title in the query.
          if (UserManager.hasTokens()) {
            Map<String, String> map = new HashMap<>();
            map.put("imSubjectId", subject.id);
            map.put("UCID", UserManager.getCurrentUser().getUcid());
            AnalyticsProvider.getInstance().getAnalytics().trackClick("IMSubject_Click", map);
          }
          PageRouter.getInstance()
              .open("ZaoTalkTopicDetail", Uri.parse("?id=" + subject.id + "&title=" + subject.title));
        }
      });

      container.addView(view);
      return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }

    /**
     * set subjects, padded with the last item in front and the first item at the end
     *
     * @param subjects subjects
     */
    private void setSubjects(List<FeedModel.SubjectBean> subjects) {
      // Result is [last, items..., first], so size is count + 2. An empty or null list leaves no
      // pages.
      this.subjects.clear();
      if (subjects != null && subjects.size() != 0) {
        FeedModel.SubjectBean firstSubject = subjects.get(0);
        FeedModel.SubjectBean lastSubject = subjects.get(subjects.size() - 1);
        this.subjects.addAll(subjects);
        this.subjects.add(0, lastSubject);
        this.subjects.add(firstSubject);
      }
      notifyDataSetChanged();
    }
  }

  /**
   * to real index position
   *
   * @param position item position
   * @return real position
   */
  public int toRealPosition(int position) {
    // Java's % keeps the sign of the dividend, so position 0 gives -1 and is shifted up by count.
    // Example with count 3: 0 → 2, 1 → 0, 4 → 0.
    int real = (position - 1) % count;
    if (real < 0) {
      real += count;
    }
    return real;
  }
}
