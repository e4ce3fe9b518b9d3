package com.lornevio.lib.appslisting;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * Slides mLayout by changing one margin, chosen by mDirection, between 0 (fully shown) and
 * -getLayoutSize() (hidden as far as allowed).
 */
public class PullerController {

	public static enum Direction {
		UP, LEFT, DOWN, RIGHT
	}

	private boolean mToggleOnTouch;
	private View mPuller, mLayout;
	private Context mContext;
	private ViewGroup.MarginLayoutParams mLayoutParamsLayout;
	private Handler mHandler;
	private ValueAnimator mAnimator;
	private boolean isHidden = false;
	private float mSizeHidable;
	/**
	 * Fraction of scroll distance lost to int truncation, carried into the next onScroll so small
	 * moves add up.
	 */
	private float rest = 0;
	private List<AnimationOnWait> mAnimationsWaiting;

	private Direction mDirection;

	/**
	 * Initialize the controller.
	 * 
	 * @param context
	 *            The context of the Activity.
	 * @param puller
	 *            The view (normally a button) that will receive the gestures.
	 * @param layout
	 *            The layout that will be moved by the gestures and animations.
	 * @param direction
	 *            The direction of the movement.
	 * @param toggleOnTouch
	 *            If true a tap will perform a show/hide. If false a tap will
	 *            perform a click on the puller.
	 * @param minPercentVisible
	 *            Percent of the layout that will remain visible after being
	 *            completly hidden. [0 to 1]
	 * 
	 * @throws InvalidParameterException
	 *             if minPercentVisible not in bounds [0 to 1]
	 */
	public PullerController(Context context, View puller, View layout,
			Direction direction, boolean toggleOnTouch,
			float minPercentVisible) {

		if (minPercentVisible < 0 || minPercentVisible > 1) {
			throw new InvalidParameterException(
					"minPercentVisible should be a float between 0 and 1.");
		}

		mHandler = new Handler();
		mContext = context;
		mPuller = puller;
		mLayout = layout;
		mDirection = direction;
		mToggleOnTouch = toggleOnTouch;
		// Example: minPercentVisible 0.2 and a height of 500 give a hidable size of (int)(500 *
		// 0.8) = 400, so the margin stays within [-400, 0].
		mSizeHidable = 1 - minPercentVisible;

		final GestureDetector detector = new GestureDetector(mContext,
				onGestureListener);

		mPuller.setOnTouchListener(new View.OnTouchListener() {

			private DecelerateInterpolator mDecelerateInterpolator;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					// If lifted
					if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
						// A new drag must not inherit the previous drag's leftover fraction.
						rest = 0;
						// Snaps only when left between the two ends; at 0 or -size nothing
						// animates.
						if (getLayoutParamsMargin() != 0
								&& getLayoutParamsMargin() != -getLayoutSize()) {
							// The layout must be dragged 25% of the size away from its last end
							// state to switch. With size 400, a shown layout hides only below
							// -100, and a hidden one shows only above -300.
							startAnimation(getLayoutParamsMargin() > (isHidden ? 0.75f
									: 0.25f) * -getLayoutSize(),
									getDecelerateInterpolator(), 0);
						}
					}

					// Before the params are read, a lift throws above and skips the detector, so
					// the event is reported unhandled.
					detector.onTouchEvent(event);
					return true;

				} catch (NotReadyException e) {

				}
				return false;
			}

			private DecelerateInterpolator getDecelerateInterpolator() {
				if (mDecelerateInterpolator == null) {
					mDecelerateInterpolator = new DecelerateInterpolator();
				}
				return mDecelerateInterpolator;
			}
		});

		// Retries until the layout has been measured before reading its
		// params.
		mHandler.post(new Runnable() {

			@Override
			public void run() {

				// Width and height are 0 until measured. With minPercentVisible of 1 the size is
				// always 0, so this keeps reposting every 50 ms.
				if (getLayoutSize() > 0) {

					// Throws ClassCastException unless the parent gives MarginLayoutParams. Once
					// this field is set, getLayoutParamsMargin stops throwing NotReadyException.
					mLayoutParamsLayout = (ViewGroup.MarginLayoutParams) mLayout
							.getLayoutParams();

					// Starts fully shown, replacing any margin set on that side in XML.
					setLayoutParamMargin(0);
					mLayout.setLayoutParams(mLayoutParamsLayout);

					if (mAnimationsWaiting != null) {

						for (AnimationOnWait anim : mAnimationsWaiting) {
							// Queued requests replay in the order they were made, and each now
							// starts at once.
							startAnimation(anim.show, anim.interpolator,
									anim.delay);
						}

						mAnimationsWaiting = null;
					}
				} else
					mHandler.postDelayed(this, 50);
			}
		});
	}

	/**
	 * Indicates whether the layout is at least partly hidden or not.
	 * 
	 * @throws NotReadyException
	 *             if the layout is not ready yet.
	 */
	public boolean isHidden() throws NotReadyException {
		// A partly dragged layout counts as hidden. This differs from the isHidden field, which
		// tracks the last end state.
		return getLayoutParamsMargin() < 0;
	}

	/**
	 * Start the animation.
	 * 
	 * @param show
	 *            Indicates if the layout must be shown or hidden. <br/>
	 *            true: show the layout. <br/>
	 *            false: hide the layout.
	 */
	public void startAnimation(boolean show) {
		startAnimation(show, null, 0);
	}

	/**
	 * Start the animation.
	 * 
	 * @param show
	 *            Indicates if the layout must be shown or hidden. <br/>
	 *            true: show the layout. <br/>
	 *            false: hide the layout.
	 * @param delay
	 *            The delay till the animation will start.
	 */
	public void startAnimation(boolean show, long delay) {
		startAnimation(show, null, delay);
	}

	/**
	 * If the layout is not ready yet, the request is queued and replayed once it is measured.
	 */
	private void startAnimation(boolean show, Interpolator interpolator,
			long delay) {

		try {
			// Starts from the current margin, so a half-dragged layout continues from where it is.
			mAnimator = ValueAnimator.ofInt(getLayoutParamsMargin(),
					!show ? -getLayoutSize() : 0);

			mAnimator.addUpdateListener(animatorUpdateListener);

			mAnimator.addListener(animatorListener);

			mAnimator.setStartDelay(delay);

			if (interpolator != null)
				mAnimator.setInterpolator(interpolator);

			mAnimator.start();

		} catch (NotReadyException e) {
			putOnWait(show, interpolator, delay);
		}
	}

	private int getLayoutParamsMargin() throws NotReadyException {

		if (mLayoutParamsLayout == null) {
			throw new NotReadyException();
		}

		switch (mDirection) {
		case UP:
			return mLayoutParamsLayout.topMargin;

		case LEFT:
			return mLayoutParamsLayout.leftMargin;

		case DOWN:
			return mLayoutParamsLayout.bottomMargin;

		case RIGHT:
			return mLayoutParamsLayout.rightMargin;

		default:
			throw new InvalidParameterException(
					"Invalid Direction on PullerController.");
		}
	}

	/**
	 * Has no null check. Callers read the margin first, which throws NotReadyException before this
	 * point is reached.
	 */
	private void setLayoutParamMargin(int value) {

		switch (mDirection) {
		case UP:
			mLayoutParamsLayout.topMargin = value;
			break;

		case LEFT:
			mLayoutParamsLayout.leftMargin = value;
			break;

		case DOWN:
			mLayoutParamsLayout.bottomMargin = value;
			break;

		case RIGHT:
			mLayoutParamsLayout.rightMargin = value;
			break;

		default:
			throw new InvalidParameterException(
					"Invalid Direction on PullerController.");
		}
	}

	private int getLayoutSize() {
		switch (mDirection) {
		case UP:
		case DOWN:
			return (int) (mLayout.getHeight() * mSizeHidable);

		case LEFT:
		case RIGHT:
			return (int) (mLayout.getWidth() * mSizeHidable);

		default:
			throw new InvalidParameterException(
					"Invalid Direction on PullerController.");
		}
	}

	/**
	 * The move since the previous scroll event (GestureDetector's distances are last minus
	 * current). Negative when moving toward the hiding side, which is up for UP and down for DOWN,
	 * so adding it to the margin hides.
	 */
	private float getDistance(float distanceX, float distanceY) {
		switch (mDirection) {
		case UP:
			return -distanceY;

		case LEFT:
			return -distanceX;

		case DOWN:
			return distanceY;

		case RIGHT:
			return distanceX;

		default:
			throw new InvalidParameterException(
					"Invalid Direction on PullerController.");
		}
	}

	private void putOnWait(boolean show, Interpolator interpolator, long delay) {
		if (mAnimationsWaiting == null) {
			mAnimationsWaiting = new ArrayList<AnimationOnWait>(3);
		}
		mAnimationsWaiting
				.add(new AnimationOnWait(show, interpolator, delay));
	}

	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (!mToggleOnTouch) {
				return mPuller.performClick();
			} else {
				try {
					// Calls the method, not the field, so a tap on a partly hidden layout shows
					// it. Before the params are read, the tap is ignored.
					startAnimation(isHidden());
				} catch (NotReadyException e1) {
				}
				return true;
			}
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			try {
				float diff = getDistance(distanceX, distanceY);
				// Both branches below leave rest = rest + diff - move. Example: rest 0.4 and
				// diff 2.7 give a move of 3 and leave rest at 0.1.
				int move = (int) (rest + diff);

				setLayoutParamMargin(getLayoutParamsMargin() + move);

				if ((int) diff != move)
					rest -= move - diff;
				else
					rest += diff - (int) diff;

				// Clamps to [-size, 0] and records which end was reached.
				if (getLayoutParamsMargin() > 0) {
					setLayoutParamMargin(0);
					isHidden = false;
				} else if (getLayoutParamsMargin() < -getLayoutSize()) {
					setLayoutParamMargin(-getLayoutSize());
					isHidden = true;
				}

				mLayout.setLayoutParams(mLayoutParamsLayout);

				return true;

			} catch (NotReadyException e) {

			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {

			// Consumed with no motion; the snap happens on ACTION_UP instead.
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// A touch stops any running snap so the drag continues from the current margin.
			if (mAnimator != null) {
				mAnimator.cancel();
			}
			return false;
		}
	};

	private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {

			setLayoutParamMargin((Integer) animation.getAnimatedValue());
			mLayout.setLayoutParams(mLayoutParamsLayout);
		}
	};

	private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {

		@Override
		public void onAnimationStart(Animator animation) {

		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}

		@Override
		public void onAnimationEnd(Animator animation) {
			try {
				// Updates the field from the final margin, which is the value the next lift's
				// threshold uses.
				isHidden = isHidden();
			} catch (NotReadyException e) {

			}
		}

		@Override
		public void onAnimationCancel(Animator animation) {

		}
	};

	/**
	 * Thrown while the layout params have not yet been captured.
	 */
	public class NotReadyException extends Exception {
		private static final long serialVersionUID = -679315123458971966L;

		public NotReadyException() {
			super("PullerController is not ready yet.");
		}
	}

	private class AnimationOnWait {
		private final boolean show;
		private final Interpolator interpolator;
		private final long delay;

		private AnimationOnWait(boolean show, Interpolator interpolator,
				long delay) {
			super();
			this.show = show;
			this.interpolator = interpolator;
			this.delay = delay;
		}
	}
}
