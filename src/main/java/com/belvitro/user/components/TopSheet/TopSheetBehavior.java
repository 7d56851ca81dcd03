/*
 * Makes a CoordinatorLayout child act as a sheet hanging from the top of its parent. The sheet
 * moves between three positions: expanded with its top at 0, collapsed with peekHeight pixels left
 * in view, and, when hideable, fully above the parent. onLayoutChild computes the offsets and
 * places the sheet for the current state. Touches go through onInterceptTouchEvent and
 * onTouchEvent into a ViewDragHelper whose callback clamps motion and picks a resting state on
 * release. Nested scrolls from the first NestedScrollingChild inside the sheet move it directly
 * and settle in onStopNestedScroll, and every settle runs frame by frame in SettleRunnable.
 */
package com.belvitro.user.components.TopSheet;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.os.ParcelableCompat;
import androidx.core.os.ParcelableCompatCreatorCallbacks;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.VelocityTrackerCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.NestedScrollingChild;

import java.lang.ref.WeakReference;

import androidx.customview.widget.ViewDragHelper;
import androidx.customview.view.AbsSavedState;

public class TopSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

  /**
   * Drag callback handed to ViewDragHelper in onLayoutChild; it decides which touches may grab the
   * sheet, limits movement to the vertical range, and turns a release into a settle toward a
   * resting state.
   */
  private final ViewDragHelper.Callback dragCallback =
      new ViewDragHelper.Callback() {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
          // While a drag is in progress, no other pointer can capture the sheet.
          if (state == STATE_DRAGGING) {
            return false;
          }
          // Capture is refused while the current gesture started inside the scrolling child, which
          // onInterceptTouchEvent records on ACTION_DOWN.
          if (TopSheetBehavior.this.touchingScrollingChild) {
            return false;
          }
          // activePointerId is set only by a down that lands inside the scrolling child (see onInterceptTouchEvent).
          if (state == STATE_EXPANDED && activePointerId == pointerId) {
            View scroll = nestedScrollingChildRef.get();
            if (scroll != null && ViewCompat.canScrollVertically(scroll, -1)) {
              // Let the content scroll up
              return false;
            }
          }
          // Only the view bound at the latest layout can be captured; before any layout viewRef is
          // null and nothing is.
          return viewRef != null && viewRef.get() == child;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
          onPositionChanged(top);
        }

        @Override
        public void onViewDragStateChanged(int state) {
          // The drag helper started dragging
          if (state == ViewDragHelper.STATE_DRAGGING) {
            // Only the start of a drag is mirrored here; settling and resting states are set in
            // onViewReleased and SettleRunnable.
            setStateInternal(STATE_DRAGGING);
          }
        }

        @Override
        public void onViewReleased(View releasedChild, float xVelocity, float yVelocity) {
          int currentTop;
          int targetState;

          // Screen y grows downward, so a positive velocity is a downward fling, which targets the
          // expanded position; hiding is only considered for zero or upward velocity.
          if (yVelocity > 0) {
            currentTop = expandedOffset;
            targetState = STATE_EXPANDED;
          } else if (hideable && shouldHide(releasedChild, yVelocity)) {
            currentTop = -viewRef.get().getHeight();
            targetState = STATE_HIDDEN;
          } else if (yVelocity == 0f) {
            int top = releasedChild.getTop();
            if (Math.abs(top - collapsedOffset) <= Math.abs(top - expandedOffset)) {
              currentTop = collapsedOffset;
              targetState = STATE_COLLAPSED;
            } else {
              currentTop = expandedOffset;
              targetState = STATE_EXPANDED;
            }
          } else {
            // Any other upward release that does not hide collapses.
            currentTop = collapsedOffset;
            targetState = STATE_COLLAPSED;
          }

          // settleCapturedViewAt returns true while the view still has distance to cover, so
          // SettleRunnable keeps the motion going each frame and sets targetState at the end;
          // false means the view is already there.
          if (viewDragHelper.settleCapturedViewAt(releasedChild.getLeft(), currentTop)) {
            setStateInternal(STATE_SETTLING);
            ViewCompat.postOnAnimation(
                releasedChild, new SettleRunnable(releasedChild, targetState));
          } else {
            setStateInternal(targetState);
          }
        }

        @Override
        public int getViewVerticalDragRange(View child) {
          // ViewDragHelper uses this range to allow vertical dragging and to time settles; e.g.
          // height 800 and peekHeight 64 give collapsedOffset -736 and, when not hideable, a range
          // of 0 - (-736) = 736.
          if (hideable) {
            return child.getHeight();
          } else {
            return expandedOffset - collapsedOffset;
          }
        }

        @Override
        public int clampViewPositionHorizontal(View child, int top, int dy) {
          // Returning the current left pins the sheet horizontally.
          return child.getLeft();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
          // Without hiding, the top can go no higher than collapsedOffset; e.g. height 800,
          // peekHeight 64: a requested top of -900 becomes -736 and 20 becomes 0.
          int hiddenOffset = hideable ? -child.getHeight() : collapsedOffset;
          return clamp(top, hiddenOffset, expandedOffset);
        }
      };

  /**
   * The state field holds one of these; DRAGGING and SETTLING are transient and come back as
   * COLLAPSED after a restore.
   */
  public static final int STATE_DRAGGING = 1;
  public static final int STATE_SETTLING = 2;
  public static final int STATE_EXPANDED = 3;
  public static final int STATE_COLLAPSED = 4;
  public static final int STATE_HIDDEN = 5;
  private int peekHeight;
  private boolean hideable;
  /**
   * True for a gesture whose ACTION_DOWN landed outside both the sheet and its scrolling child;
   * cleared on ACTION_UP or ACTION_CANCEL.
   */
  private boolean ignoreEvents;
  private int state = STATE_COLLAPSED;
  private ViewDragHelper viewDragHelper;
  /**
   * Top positions for the collapsed and expanded states, recomputed on every layout;
   * collapsedOffset is negative for a sheet taller than peekHeight.
   */
  private int collapsedOffset;
  private int expandedOffset;
  private boolean touchingScrollingChild;
  private VelocityTracker velocityTracker;
  private int activePointerId;
  /**
   * Y of the last ACTION_DOWN seen by onInterceptTouchEvent; both touch handlers measure the touch
   * slop from it.
   */
  private int initialY;
  private int parentHeight;
  /**
   * Weak references, replaced on every layout; the touch and nested-scroll callbacks call get() on
   * nestedScrollingChildRef directly, so they rely on a layout having run first.
   */
  private WeakReference<View> nestedScrollingChildRef;
  private int lastNestedScrollDy;
  /**
   * True once onNestedPreScroll has run in the current nested scroll; onStopNestedScroll does
   * nothing for the target without it.
   */
  private boolean nestedScrolled;
  private float maxVelocity;
  private WeakReference<V> viewRef;

  /**
   * Bounds value to the range min..max, e.g. clamp(-900, -736, 0) is -736.
   */
  static int clamp(int value, int min, int max) {
    return value < min ? min : value > max ? max : value;
  }

  private void onPositionChanged(int top) {
    View bottomSheet = viewRef.get();
  }

  /**
   * Depth-first search that returns the first NestedScrollingChild, which may be the view itself, or null when
   * there is none.
   */
  private View findScrollingChild(View view) {
    if (view instanceof NestedScrollingChild) {
      return view;
    } else if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0, count = group.getChildCount(); i < count; i++) {
        View scrollingChild = findScrollingChild(group.getChildAt(i));
        if (scrollingChild != null) {
          return scrollingChild;
        }
      }
      return null;
    } else {
      return null;
    }
  }

  /**
   * Pixels per second (units of 1000 ms) for the tracked pointer, capped by maxVelocity, positive
   * meaning downward; it reads whatever the touch handlers have fed the tracker.
   */
  private float getVelocity() {
    velocityTracker.computeCurrentVelocity(1000, maxVelocity);
    return VelocityTrackerCompat.getYVelocity(velocityTracker, activePointerId);
  }

  private void resetVelocityTracker() {
    // -1 means no tracked pointer, which onInterceptTouchEvent reads as "the touch did not start in the scrolling
    // child".
    activePointerId = -1;
    // Recycling returns the tracker to its pool; the next event obtains a fresh one, so each
    // gesture's velocity starts from its ACTION_DOWN.
    if (velocityTracker != null) {
      velocityTracker.recycle();
      velocityTracker = null;
    }
  }

  /**
   * Drag, nested-scroll and settle paths change state through here; passing the current state does
   * nothing.
   */
  private void setStateInternal(int newState) {
    if (state == newState) {
      return;
    }
    state = newState;

    View bottomSheet = viewRef.get();
  }

  private boolean shouldHide(View child, float yvel) {
    // A sheet lower than collapsedOffset, that is more open, is not hidden.
    if (child.getTop() > collapsedOffset) {
      return false;
    }

    // Projects the top 0.1 s ahead and hides when that point is more than half of peekHeight from
    // collapsedOffset; e.g. collapsedOffset -736, peekHeight 64, top -740, velocity -500 give
    // -790, 54 / 64 = 0.84, so it hides.
    final float newTop = child.getTop() + yvel * 0.1f;
    return (Math.abs(newTop - collapsedOffset) / (float) peekHeight) > 0.5f;
  }

  @Override
  public void onStopNestedScroll(CoordinatorLayout parent, V child, View target) {
    int top;
    int targetState;
    // A sheet already fully open is marked expanded whichever target scrolled.
    if (child.getTop() == expandedOffset) {
      setStateInternal(STATE_EXPANDED);
      return;
    }
    //noinspection ConstantConditions
    if (target != nestedScrollingChildRef.get() || !nestedScrolled) {
      // Stops from another target, or scrolls in which onNestedPreScroll never ran, leave the
      // sheet where it is.
      return;
    }
    // Zero or positive dy (last step moved the sheet up) first tries hiding, then zero picks the
    // nearer position and positive collapses; negative dy expands.
    if (lastNestedScrollDy >= 0) {
      if (hideable && shouldHide(child, getVelocity())) {
        top = -child.getHeight();
        targetState = STATE_HIDDEN;
      } else if (lastNestedScrollDy == 0) {
        int currentTop = child.getTop();
        if (Math.abs(currentTop - collapsedOffset) <= Math.abs(currentTop - expandedOffset)) {
          top = collapsedOffset;
          targetState = STATE_COLLAPSED;
        } else {
          top = expandedOffset;
          targetState = STATE_EXPANDED;
        }
      } else {
        top = collapsedOffset;
        targetState = STATE_COLLAPSED;
      }
    } else {
      top = expandedOffset;
      targetState = STATE_EXPANDED;
    }
    // smoothSlideViewTo starts the same frame-driven settle as a drag release, but without a prior
    // capture.
    if (viewDragHelper.smoothSlideViewTo(child, child.getLeft(), top)) {
      setStateInternal(STATE_SETTLING);
      ViewCompat.postOnAnimation(
          child, new SettleRunnable(child, targetState));
    } else {
      setStateInternal(targetState);
    }
    // Cleared so a later stop is ignored until another pre-scroll runs.
    nestedScrolled = false;
  }

  @Override
  public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
    // isShown is false when the sheet or an ancestor is not visible, and then no touches are
    // taken.
    if (!child.isShown()) {
      return false;
    }
    int action = MotionEventCompat.getActionMasked(event);
    // An ACTION_DOWN during a drag is consumed here without reaching the drag helper or the
    // velocity tracker.
    if (state == STATE_DRAGGING && action == MotionEvent.ACTION_DOWN) {
      return true;
    }
    // Null until the first onLayoutChild creates it.
    if (viewDragHelper != null) {
      viewDragHelper.processTouchEvent(event);
    }
    if (action == MotionEvent.ACTION_DOWN) {
      resetVelocityTracker();
    }
    // The velocity tracker needs to track every event to compute the velocity.
    if (velocityTracker == null) {
      velocityTracker = VelocityTracker.obtain();
    }
    velocityTracker.addMovement(event);
    // Capture the sheet once the drag passes the touch slop.
    if (action == MotionEvent.ACTION_MOVE && !ignoreEvents) {
      // initialY comes from the ACTION_DOWN branch of onInterceptTouchEvent. getActionIndex is 0 for a move, so the
      // first pointer is captured.
      if (Math.abs(initialY - event.getY()) > viewDragHelper.getTouchSlop())
        viewDragHelper.captureChildView(
            child, event.getPointerId(event.getActionIndex()));
    }
    // Claims the rest of the gesture unless its ACTION_DOWN started outside the sheet and the
    // scrolling child.
    return !ignoreEvents;
  }

  @Override
  public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
    if (!child.isShown()) {
      return false;
    }
    int action = MotionEventCompat.getActionMasked(event);
    if (action == MotionEvent.ACTION_DOWN) {
      resetVelocityTracker();
    }
    // Record the velocity
    if (velocityTracker == null) {
      velocityTracker = VelocityTracker.obtain();
    }
    velocityTracker.addMovement(event);
    switch (action) {
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        touchingScrollingChild = false;
        activePointerId = -1;
        // Reset the ignore flag
        if (ignoreEvents) {
          ignoreEvents = false;
          // The ignored gesture ends without interception, and the next one starts unignored.
          return false;
        }
        break;
      case MotionEvent.ACTION_DOWN:
        int initialX = (int) event.getX();
        initialY = (int) event.getY();
        // A down inside the scrolling child records its pointer id for tryCaptureView and marks
        // the gesture as on that child.
        View scroll = nestedScrollingChildRef.get();
        if (scroll != null && parent.isPointInChildBounds(scroll, initialX, initialY)) {
          activePointerId = event.getPointerId(event.getActionIndex());
          touchingScrollingChild = true;
        }
        // activePointerId was just reset to -1, so it differs from -1 only when the down hit the
        // scrolling child; the gesture is ignored only when it hits neither that child nor the
        // sheet.
        ignoreEvents = activePointerId == -1
                && !parent.isPointInChildBounds(child, initialX, initialY);
        break;
      default: // fall out
    }
    if (!ignoreEvents && viewDragHelper.shouldInterceptTouchEvent(event)) {
      return true;
    }
    // We have to handle cases that the drag helper does not capture the sheet because
    // it is not the top most view of its parent.
    View scroll = nestedScrollingChildRef.get();
    // E.g. a move whose current point lies outside the scrolling child, more than the touch slop
    // from initialY, while no drag runs, is intercepted so later events reach onTouchEvent.
    return action == MotionEvent.ACTION_MOVE
        && scroll != null
        && !ignoreEvents
        && state != STATE_DRAGGING
        && !parent.isPointInChildBounds(scroll, (int) event.getX(), (int) event.getY())
        && Math.abs(initialY - event.getY()) > viewDragHelper.getTouchSlop();
  }

  @Override
  public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
    if (ViewCompat.getFitsSystemWindows(parent) && !ViewCompat.getFitsSystemWindows(child)) {
      ViewCompat.setFitsSystemWindows(child, true);
    }
    // The top is read before the parent lays the child out, because layout resets the position;
    // the drag and settle branch below restores it.
    int savedTop = child.getTop();
    parent.onLayoutChild(child, layoutDirection);
    // Offset the sheet
    parentHeight = parent.getHeight();
    // With no peek height set, 64dp of the collapsed sheet stays in view so it can be dragged back.
    if (peekHeight == 0) {
      peekHeight = (int) (64 * parent.getResources().getDisplayMetrics().density);
    }
    // E.g. height 800 and peekHeight 64: max(-800, -736) = -736, so a sheet the parent placed at 0
    // keeps its bottom 64 pixels in view.
    collapsedOffset = Math.max(-child.getHeight(), -(child.getHeight() - peekHeight));
    expandedOffset = 0;
    // Each offset is relative to where the parent just placed the sheet.
    if (state == STATE_EXPANDED) {
      ViewCompat.offsetTopAndBottom(child, expandedOffset);
    } else if (hideable && state == STATE_HIDDEN) {
      ViewCompat.offsetTopAndBottom(child, -child.getHeight());
    } else if (state == STATE_COLLAPSED) {
      ViewCompat.offsetTopAndBottom(child, collapsedOffset);
    } else if (state == STATE_DRAGGING || state == STATE_SETTLING) {
      // A layout during a drag or settle puts the sheet back at savedTop, so it does not jump.
      ViewCompat.offsetTopAndBottom(child, savedTop - child.getTop());
    }
    // Created once and kept across layouts, so a drag in progress survives a relayout.
    if (viewDragHelper == null) {
      viewDragHelper = ViewDragHelper.create(parent, dragCallback);
    }
    viewRef = new WeakReference<V>(child);
    // Re-searched each layout; when the sheet holds no NestedScrollingChild this wraps null and
    // nested scrolls do not move the sheet.
    nestedScrollingChildRef = new WeakReference<>(findScrollingChild(child));
    return true;
  }

  @Override
  public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, V child, View directTargetChild,
                                           float velocityX, float velocityY) {
    // A fling from the scrolling child is claimed, so the content does not fling, unless the sheet
    // is expanded, where the default answer of CoordinatorLayout.Behavior is used.
    return directTargetChild == nestedScrollingChildRef.get()
        && (state != STATE_EXPANDED
            || super.onNestedPreFling(coordinatorLayout, child, directTargetChild, velocityX,
                velocityY));
  }

  @Override
  public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target,
                               int dx, int dy, int[] consumed) {
    if (target != nestedScrollingChildRef.get()) {
      return;
    }
    // dy is the scroll the child is about to make; moving the sheet by -dy and writing the amount
    // into consumed[1] keeps the child from scrolling that part too.
    int currentTop = child.getTop();
    int newTop = currentTop - dy;
    int nextState, top;
    if (dy > 0) { // Upward
      // Upward scrolls move the sheet only once the content has reached its end.
      if (!ViewCompat.canScrollVertically(target, 1)) {
        // Without hiding the sheet stops at collapsedOffset: e.g. top -700, collapsedOffset -736,
        // dy 50 give newTop -750, so only 36 is consumed and the sheet lands at -736.
        if (newTop < collapsedOffset && !hideable) {
          top = currentTop - collapsedOffset;
          consumed[1] = top;
          ViewCompat.offsetTopAndBottom(child, -top);
          nextState = STATE_COLLAPSED;
        } else {
          top = dy;
          consumed[1] = top;
          ViewCompat.offsetTopAndBottom(child, -top);
          nextState = STATE_DRAGGING;
        }
        setStateInternal(nextState);
      }
    } else if (dy < 0) { // Downward
      // Downward steps move the sheet before the content and stop at expandedOffset: e.g. top -20
      // and dy -50 give newTop 30, so -20 is consumed and the sheet lands at 0.
      if (newTop >= expandedOffset) {
        top = currentTop - expandedOffset;
        consumed[1] = top;
        ViewCompat.offsetTopAndBottom(child, -top);
        nextState = STATE_EXPANDED;
      } else {
        top = dy;
        consumed[1] = top;
        ViewCompat.offsetTopAndBottom(child, -top);
        nextState = STATE_DRAGGING;
      }
      setStateInternal(nextState);
    }
    onPositionChanged(child.getTop());
    // onStopNestedScroll uses the sign of the last step to choose the resting state.
    lastNestedScrollDy = dy;
    nestedScrolled = true;
  }

  @Override
  public void onRestoreInstanceState(CoordinatorLayout parent, V child,
                                         Parcelable state) {
    // Only a SavedState from onSaveInstanceState is accepted; any other Parcelable throws ClassCastException.
    TopSheetBehavior.SavedState ss = (SavedState) state;
    super.onRestoreInstanceState(parent, child, ss.getSuperState());
    // Intermediate states are restored as collapsed state
    if (ss.state == STATE_DRAGGING || ss.state == STATE_SETTLING) {
      this.state = STATE_COLLAPSED;
    } else {
      // The restored state reaches the sheet's position on the next onLayoutChild.
      this.state = ss.state;
    }
  }

  @Override
  public Parcelable onSaveInstanceState(CoordinatorLayout parent, V child) {
    // Only the state is saved; offsets are recomputed from it on layout.
    return new SavedState(
        super.onSaveInstanceState(parent, child), state);
  }

  @Override
  public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild,
                                            View target, int nestedScrollAxes) {
    // Each nested scroll starts with no direction recorded, so onStopNestedScroll ignores it until
    // onNestedPreScroll runs.
    lastNestedScrollDy = 0;
    nestedScrolled = false;
    // Only the vertical axis
    return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
  }

  /**
   * Runs once per animation frame: while ViewDragHelper still has distance to cover it posts
   * itself again, and once done, or with no helper, it records targetState.
   */
  private class SettleRunnable implements Runnable {

    private final View view;
    private final int targetState;

    SettleRunnable(View view, int targetState) {
      this.view = view;
      this.targetState = targetState;
    }

    @Override
    public void run() {
      if (viewDragHelper != null && viewDragHelper.continueSettling(true)) {
        ViewCompat.postOnAnimation(view, this);
      } else {
        setStateInternal(targetState);
      }
    }
  }

  /**
   * Parcels the super state followed by the state int; the Parcel constructor must read them in
   * the order writeToParcel writes them.
   */
  protected static class SavedState extends AbsSavedState {
    /**
     * The static CREATOR every Parcelable needs; it passes the ClassLoader through so the super
     * state can be rebuilt.
     */
    public static final Creator<SavedState> CREATOR = ParcelableCompat.newCreator(
        new ParcelableCompatCreatorCallbacks<SavedState>() {
          @Override
          public TopSheetBehavior.SavedState createFromParcel(Parcel in, ClassLoader loader) {
            return new TopSheetBehavior.SavedState(in, loader);
          }

          @Override
          public TopSheetBehavior.SavedState[] newArray(int size) {
            return new TopSheetBehavior.SavedState[size];
          }
        });
    final int state;

    public SavedState(Parcel source, ClassLoader loader) {
      super(source, loader);
      state = source.readInt();
    }

    public SavedState(Parcelable superState, int state) {
      super(superState);
      this.state = state;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
      super.writeToParcel(out, flags);
      out.writeInt(state);
    }
  }

  /**
   * How much of the collapsed sheet stays in view; when none is set, 64dp stays.
   */
  public void setPeekHeight(int peekHeight) {
    // Only stored; onLayoutChild turns it into collapsedOffset on the next layout.
    this.peekHeight = peekHeight;
  }

  /**
   * Can return DRAGGING or SETTLING while the sheet is moving.
   */
  public int getState() {
    return state;
  }
}
