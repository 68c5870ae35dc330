/*
 * Shows four function icons (music, phone, weather, map) and reports taps on them to an
 * IFunctionListener as a JSON string held in each icon's tag. initFunctionViews clears any earlier
 * content and animations, then inflates the icon layout. It gives each icon an AnimatorSet that
 * pulses its scale and jitters its position, and restarts that set every time it ends, so the
 * icons move until release is called. The delay and duration of the sets grow from icon to icon
 * through the two shared fields, so the icons fall out of step with each other.
 */
package com.ralsadex.mie.smartvoiceassistant.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.mie.smartvoiceassistant.R;

import java.util.ArrayList;
import java.util.List;

public class FunctionContainer extends LinearLayout implements ISessionView {

    public static final String TAG = "FunctionView";
    private LayoutInflater mLayoutInflater;
    private IFunctionListener mFunctionListener;
    /**
     * 记录动画对象集合
     */
    private List<AnimatorSet> mAnimatorSet = new ArrayList<AnimatorSet>(ICON_SIZE);
    /**
     * 客户端点击事件
     */
    private View.OnClickListener mFunctionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mFunctionListener != null) {
                // The tag is always a String set in addFunctionItem, and the cast relies on that.
                // Any other clickable view that carries a non-String tag would throw here.
                mFunctionListener.onFunctionItemClick((String) v.getTag());
            }
        }
    };
    /**
     * These are running values that createAnimatorSet adds to on each call. addFunctionItem resets
     * them to 1000 and 3000 ms before building the four sets.
     */
    int mAnimDelay = 1000;
    int mAnimDuration = 3000;
    private static final int ICON_SIZE = 4;

    public FunctionContainer(Context context) {
        super(context);
        NLog.e(TAG, "FunctionContainer init -------------");
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setOrientation(VERTICAL);

        // These four empty sets only fill the list. The release call at the start of
        // initFunctionViews cancels and clears them before the real sets are built.
        for (int i = 0; i < ICON_SIZE; i++) {
            mAnimatorSet.add(new AnimatorSet());
        }
    }

    public void initFunctionViews() {

        // 移除所有对象; release also stops the sets of an earlier call, which would loop for ever
        release();

        // 增加功能界面功能选项
        addFunctionItem();
    }

    /**
     * 增加功能界面功能选项
     */
    private void addFunctionItem() {
        // Inflated with attachToRoot false so the root can be configured first. It is added to
        // this container below.
        View view = mLayoutInflater.inflate(R.layout.function_view, this, false);
        RelativeLayout ll = (RelativeLayout) view.findViewById(R.id.linearLayoutFunction);
        ImageView musicIcon = (ImageView) ll.findViewById(R.id.item_music);
        ImageView phoneIcon = (ImageView) ll.findViewById(R.id.item_phone);
        ImageView weatherIcon = (ImageView) ll.findViewById(R.id.item_weather);
        ImageView mapIcon = (ImageView) ll.findViewById(R.id.item_map);

        // 标记当前的点击对象，设置监听事件
        phoneIcon.setTag("{\"text\":\"cn.gardario.call\",\"service\":\"cn.gardario.call\"}");
        musicIcon.setTag("{\"text\":\"cn.gardario.music\",\"service\":\"cn.gardario.music\"}");
        mapIcon.setTag("{\"text\":\"cn.gardario.map\",\"service\":\"cn.gardario.map\"}");
        weatherIcon.setTag("{\"text\":\"cn.gardario.weather\",\"service\":\"cn.gardario.weather\"}");
        musicIcon.setOnClickListener(mFunctionClickListener);
        phoneIcon.setOnClickListener(mFunctionClickListener);
        weatherIcon.setOnClickListener(mFunctionClickListener);
        mapIcon.setOnClickListener(mFunctionClickListener);
        addView(view);

        // The offsets add up: music gets 1000/3000, phone 1200/3200, weather 1500/3500 and map
        // 1900/3900 ms of delay and duration.
        mAnimDelay = 1000;
        mAnimDuration = 3000;
        mAnimatorSet.clear();
        mAnimatorSet.add(createAnimatorSet(new InnerImageView(musicIcon), 0));
        mAnimatorSet.add(createAnimatorSet(new InnerImageView(phoneIcon), 200));
        mAnimatorSet.add(createAnimatorSet(new InnerImageView(weatherIcon), 300));
        mAnimatorSet.add(createAnimatorSet(new InnerImageView(mapIcon), 400));

        // The end listener calls start again, so each set loops until release removes the
        // listeners and cancels it.
        for (int i = 0; i < mAnimatorSet.size(); i++) {
            final AnimatorSet animatorSet = mAnimatorSet.get(i);
            animatorSet.start();
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animatorSet.start();
                }
            });
        }
    }

    /**
     * Builds one icon's looping unit. Scale and position animations start together after the
     * running delay. The offset is added to the shared fields first, so calling order matters.
     */
    private AnimatorSet createAnimatorSet(final InnerImageView icon, int offset) {
        mAnimDelay += offset;
        mAnimDuration += offset;
        ObjectAnimator scaleX = ObjectAnimator
                .ofFloat(icon.mImageView, "scaleX", 1.0f, 0.7f);
        // With one REVERSE repeat, the scale goes 1.0 to 0.7 and back over twice the duration.
        // That outlasts the position animator, so it sets when the whole set ends, for example
        // 1000 + 6000 = 7000 ms per cycle for music.
        scaleX.setRepeatCount(1);
        scaleX.setRepeatMode(ValueAnimator.REVERSE);
        scaleX.setDuration(mAnimDuration);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(icon.mImageView, "scaleY", 1.0f, 0.7f);
        scaleY.setRepeatCount(1);
        scaleY.setRepeatMode(ValueAnimator.REVERSE);
        scaleY.setDuration(mAnimDuration);

        ValueAnimator valueAnim = new ValueAnimator();
        valueAnim.setDuration(mAnimDuration);
        // The evaluator ignores its start and end arguments. This single point only gives the
        // animator its value type.
        valueAnim.setObjectValues(new PointF(0, 0));
        valueAnim.setInterpolator(new LinearInterpolator());

        valueAnim.setEvaluator(new TypeEvaluator<PointF>() {
            @Override
            public PointF evaluate(float fraction, PointF startValue, PointF endValue) {

                // The offset is applied to the view's live position on every frame, so
                // displacements pile up during a run rather than being measured from a fixed
                // origin.
                float currentX = icon.mImageView.getX();
                float currentY = icon.mImageView.getY();
                // A recorded x of 0 or less means nothing has been captured yet. The first
                // position seen becomes the point to return to. The y value is recorded only
                // together with x.
                if (icon.mPointX <= 0) {
                    icon.mPointX = currentX;
                    icon.mPointY = currentY;
                }
                PointF pointF = new PointF();
                float scale = 5.0f;
                // With a scale of 5: at fraction 0.2, x and y each grow by 1.0. At 0.4, x grows by
                // 0.75 and y shrinks by 0.75. The later quarters reverse the signs in turn.
                if (fraction <= 0.25) {
                    pointF.x = currentX + fraction * scale;
                    pointF.y = currentY + fraction * scale;
                } else if (fraction <= 0.5) {
                    pointF.x = currentX + (fraction - 0.25f) * scale;
                    pointF.y = currentY - (fraction - 0.25f) * scale;
                } else if (fraction <= 0.75) {
                    pointF.x = currentX - (fraction - 0.5f) * scale;
                    pointF.y = currentY + (fraction - 0.5f) * scale;
                } else {
                    pointF.x = currentX - (fraction - 0.75f) * scale;
                    pointF.y = currentY - (fraction - 0.75f) * scale;
                }
                // On the final frame the icon is put back at the recorded point, undoing the drift
                // that built up.
                if (fraction >= 1.0) {
                    pointF.x = icon.mPointX;
                    pointF.y = icon.mPointY;
                }
                return pointF;
            }
        });
        // 3.添加动画过程的监听器
        valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 1. 获取动画对象中动画对象的值
                PointF position = (PointF) animation.getAnimatedValue();
                // 2. 实时设置点的坐标
                icon.mImageView.setX(position.x);
                icon.mImageView.setY(position.y);
            }
        });
        final AnimatorSet animatorSet = new AnimatorSet();
        // All three animators wait mAnimDelay ms and then run in parallel.
        animatorSet.play(scaleX).with(scaleY).with(valueAnim).after(mAnimDelay);
        return animatorSet;
    }

    /**
     * Pairs an icon with the position it returns to at the end of each position run. The point is
     * recorded lazily by the evaluator.
     */
    protected class InnerImageView {
        ImageView mImageView;
        float mPointX;
        float mPointY;

        protected InnerImageView(ImageView m) {
            mImageView = m;
            mPointX = 0.0f;
            mPointY = 0.0f;
        }
    }

    public IFunctionListener getFunctionListener() {
        return mFunctionListener;
    }

    public void setFunctionListener(IFunctionListener mFunctionListener) {
        this.mFunctionListener = mFunctionListener;
    }

    public interface IFunctionListener {
        void onFunctionItemClick(String json);
    }

    @Override
    public boolean isTemporary() {
        return false;
    }

    @Override
    public void release() {
        // Removes the restart listeners, then stops every looping set (cancel ends a set, and its
        // restart listener would start it again), then drops the children.
        for (int i = 0; i < mAnimatorSet.size(); i++) {
            mAnimatorSet.get(i).removeAllListeners();
            mAnimatorSet.get(i).cancel();
        }
        mAnimatorSet.clear();
        removeAllViews();
    }

    @Override
    public boolean isOnly() {
        return true;
    }

    @Override
    public void add() {
    }
}
