/*
 * Lets a list row be dragged sideways to reveal an open position, snaps it open or closed on
 * release, and turns a short, quick tap into an item click on the owning ExpandableListView.
 * onTouch records the finger position and the row's margins on ACTION_DOWN, shifts the margins
 * while the finger moves, and on ACTION_UP or ACTION_CANCEL chooses between clickItem, setViewOpen
 * and setViewClosed. Rows coordinate through a local broadcast: every touch-down sends it, and
 * each row left open listens for it and closes itself. The swipe layout must carry
 * RelativeLayout.LayoutParams, because every margin change casts to that type.
 */
package net.renraren.wagnetmobile.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.renraren.wagnetmobile.R;

public class SwipeActionListener implements View.OnTouchListener {

    public float startX;
    public float currentX;
    public int startLeftMargin;
    public int startRightMargin;
    public boolean isRegistered;
    public boolean inSwipeEvent;
    /**
     * Offsets in raw pixels, not dp, that the row moves when opened. With these defaults a drag
     * can only push the right margin up to 300 px, so only a leftward drag opens the row.
     */
    public int openLeftDeltaX;
    public int openRightDeltaX;
    /**
     * Unless set from outside, both are 0, so the closed position is zero margins on both sides.
     */
    public int closedLeftMargin;
    public int closedRightMargin;
    public int deltaXThreshold;
    /**
     * Given in dp here and converted to pixels in the constructor. At a display density of 2.0 it
     * becomes 60 px. Any movement below it counts as no drag.
     */
    public int MIN_DELTA_X = 30;
    /**
     * Static, so every listener shares it. A touch held longer than 200 ms is never treated as a
     * tap.
     */
    public static int MIN_SWIPE_TIME_THRESHOLD = 200;
    public int groupPosition, childPosition;

    public long startTime;

    public Context mContext;

    public View swipeLayout;
    public ExpandableListView swipeListView;
    public View view;

    public SwipeActionListener(Context context, View swipeLayout, ExpandableListView list, View clickedView, int groupPosition, int childPosition)
    {
        openLeftDeltaX = 0;
        openRightDeltaX = 300;
        deltaXThreshold = 150;
        mContext = context;
        this.swipeLayout = swipeLayout;
        swipeListView = list;
        this.view = clickedView;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;

        // Runs after the field initializer, so MIN_DELTA_X holds pixels from here on.
        MIN_DELTA_X = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MIN_DELTA_X, context.getResources().getDisplayMetrics());
    }

    /**
     * Moves the view by the same amount on both sides so its width is kept. With start margins 0,0
     * and a distance of -100, left becomes -100 and right becomes 100, which shifts the row 100 px
     * left.
     */
    public void setMarginsForSwipeDistance(View view, float distance)
    {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();

        params.leftMargin = (int) (startLeftMargin + distance);
        params.rightMargin = (int) (startRightMargin - distance);

        view.setLayoutParams(params);
    }

    public void setViewClosed()
    {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.swipeLayout.getLayoutParams();
        // Starts from the current margins rather than the start margins, so a row caught mid-drag
        // or mid-animation still slides smoothly home.
        SwipeLayoutAnimation anim = new SwipeLayoutAnimation(this.swipeLayout, params.leftMargin, params.rightMargin, closedLeftMargin, closedRightMargin);
        anim.setDuration(150);
        this.swipeLayout.startAnimation(anim);

        // A closed row stops listening, so later touch-down broadcasts do not animate it again.
        removeObservers();
    }

    public void setViewOpen(boolean isRightSwipe)
    {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.swipeLayout.getLayoutParams();
        int newLeftMargin = 0;
        int newRightMargin = 0;

        // With the defaults, a right swipe ends at left -300 and right 300. The other branch ends
        // at left 0 and right 0.
        if (isRightSwipe)
        {
            newRightMargin = openRightDeltaX;
            newLeftMargin = -newRightMargin;
        }
        else
        {
            newLeftMargin = openLeftDeltaX;
            newRightMargin = -newLeftMargin;
        }

        SwipeLayoutAnimation anim = new SwipeLayoutAnimation(this.swipeLayout, params.leftMargin, params.rightMargin, newLeftMargin, newRightMargin);
        anim.setDuration(150);
        this.swipeLayout.startAnimation(anim);

        // Opening starts listening, so the next touch-down on any row closes this one.
        addObservers();
    }

    public void clickItem()
    {
        if (swipeListView != null)
        {
            swipeListView.requestDisallowInterceptTouchEvent(false);

            // The child position must be packed and then mapped to a flat index, because
            // performItemClick expects a position among the list's visible rows. The child index
            // is passed as the click id.
            long flatPosition = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);

            int flatPositionInt = swipeListView.getFlatListPosition(flatPosition);

            long id = ((long)(childPosition));
            swipeListView.performItemClick(view, flatPositionInt, id);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        // Returning true at the end consumes the whole gesture, so list item clicks happen only
        // through clickItem.
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // This row unregisters before sending, so only the other open rows close.
                sendOnTouchBroadcast();

                //fall back to the touched view if no swipe layout was given
                if (swipeLayout == null) {
                    swipeLayout = view;
                }

                startTime = System.currentTimeMillis();

                startX = event.getRawX();

                // The start margins taken here drive both the drag offset and the rule on release
                // that checks whether the row was closed.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) swipeLayout.getLayoutParams();

                startLeftMargin = params.leftMargin;
                startRightMargin = params.rightMargin;

                inSwipeEvent = false;

                System.out.println("A swipe started at " + startX);

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                currentX = event.getRawX();

                long elapsedMillis = System.currentTimeMillis() - startTime;

                float deltaX = currentX - startX;

                // A tap needs an ACTION_UP, a row that was closed at touch-down, at most 200 ms,
                // and movement no larger than MIN_DELTA_X. A tap on an open row falls through and
                // closes it.
                if (event.getAction() == MotionEvent.ACTION_UP
                        && startRightMargin == closedRightMargin
                        && elapsedMillis <= MIN_SWIPE_TIME_THRESHOLD
                        && Math.abs(deltaX) <= MIN_DELTA_X)
                {
                    clickItem();
                }
                else
                {
                    System.out.println("A swipe stopped at " + currentX);

                    // With closedRightMargin 0 and a finger that moved 200 px left (deltaX -200),
                    // newRightMargin is 200. That is at least the threshold of 150 and greater
                    // than the closed value, so the row opens. A move of 100 px snaps back closed.
                    float newRightMargin = closedRightMargin - deltaX;

                    if (startRightMargin == closedRightMargin) {
                        if (Math.abs((closedRightMargin - newRightMargin)) < deltaXThreshold) {
                            //swipe too short, snap back
                            setViewClosed();
                        } else if (newRightMargin > closedRightMargin) {
                            //we swiped to the left, slide to right
                            setViewOpen(true);
                        } else {
                            //we swiped to the right
                            setViewOpen(false);
                        }
                    }
                    else {
                        //if it was open and they swiped they wanted it closed
                        setViewClosed();
                    }

                    // Hands touch interception back to the list after a drag, so the list can
                    // scroll again.
                    if (swipeListView != null)
                        swipeListView.requestDisallowInterceptTouchEvent(false);

                    inSwipeEvent = false;
                }

                break;

            case MotionEvent.ACTION_MOVE:
                currentX = event.getRawX();

                float movedX = currentX - startX;

                System.out.println("The swipe has moved " + movedX);

                if (Math.abs(movedX) >= MIN_DELTA_X)
                {
                    // Clamped to between closedRightMargin - openLeftDeltaX and closedRightMargin
                    // + openRightDeltaX, which is 0 to 300 with the defaults. A drag from 0 of
                    // -400 px stops at 300.
                    float newMargin = startRightMargin - movedX;
                    float maxMargin = closedRightMargin + openRightDeltaX;
                    float minMargin = closedRightMargin - openLeftDeltaX;

                    newMargin = Math.max(Math.min(newMargin, maxMargin), minMargin);

                    setMarginsForSwipeDistance(swipeLayout, startRightMargin - newMargin);

                    // On the first move past the threshold, the list is told not to intercept, so
                    // it does not take the sideways drag as a scroll and cancel it.
                    if (swipeListView != null && !inSwipeEvent) {
                        System.out.println("The list view touch selectionClickListener is being turned off");
                        swipeListView.requestDisallowInterceptTouchEvent(true);
                    }

                    inSwipeEvent = true;
                }

                break;
        }

        return true;
    }

    public class SwipeLayoutAnimation extends Animation
    {
        View _view;
        int _currentLeftMargin;
        int _currentRightMargin;
        int _newLeftMargin;
        int _newRightMargin;

        public SwipeLayoutAnimation(View view, int currentLeftMargin, int currentRightMargin, int newLeftMargin, int newRightMargin)
        {
            _view = view;
            _currentLeftMargin = currentLeftMargin;
            _currentRightMargin = currentRightMargin;
            _newLeftMargin = newLeftMargin;
            _newRightMargin = newRightMargin;
        }

        @Override
        public boolean willChangeBounds()
        {
            return true;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        protected void applyTransformation (float interpolatedTime, Transformation t)
        {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) _view.getLayoutParams();

            // Linear step between margins. Going from right 0 to right 300, an interpolatedTime of
            // 0.5 gives 150. The int cast truncates toward zero.
            lp.leftMargin = (int)((_newLeftMargin - _currentLeftMargin)*interpolatedTime) + _currentLeftMargin;
            lp.rightMargin = (int)((_newRightMargin - _currentRightMargin)*interpolatedTime) + _currentRightMargin;

            _view.setLayoutParams(lp);
            _view.requestLayout();
        }
    };

    //region Broadcast Receivers

    private BroadcastReceiver swipeActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();

            // Any intent with the matching action closes this row. setViewClosed also unregisters
            // this receiver.
            if (intentAction.equals(mContext.getResources().getString(R.string.kSwipeActionListenerBroadcast))) {
                System.out.println("swipe broadcast received");
                setViewClosed();
            }
        }
    };

    public void addObservers() {
        // The flag stops a second registration when an open row is opened again. The removal
        // before registering clears any leftover registration first.
        if (!isRegistered) {
            removeObservers();
            LocalBroadcastManager.getInstance(mContext).registerReceiver((swipeActionReceiver),
                    new IntentFilter(mContext.getResources().getString(R.string.kSwipeActionListenerBroadcast)));
            isRegistered = true;
        }
    }

    public void removeObservers() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(swipeActionReceiver);

        isRegistered = false;
    }

    //endregion

    //region Broadcast Senders

    public void sendOnTouchBroadcast()
    {
        removeObservers();

        Intent intent = new Intent(mContext.getResources().getString(R.string.kSwipeActionListenerBroadcast));
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    //endregion
}
