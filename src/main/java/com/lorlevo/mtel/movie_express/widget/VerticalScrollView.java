package com.lorlevo.mtel.movie_express.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class VerticalScrollView extends ScrollView {
    private static boolean ISDEBUG = false;

    OnScrollListener scrollListener = null;
    OnTouchEventListener touchEventListener = null;
    GestureDetector gestureDetector = null;

    public VerticalScrollView(Context context) {
        super(context);
    }

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean bnResult = false;
        // The gesture detector only observes the events; dispatching always continues normally
        if(gestureDetector!=null){
            bnResult = gestureDetector.onTouchEvent(ev);
        }
        if(ISDEBUG) Log.d(getClass().getName(),"dispatchTouchEvent: " + bnResult);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean bnResult = false;
        if(touchEventListener!=null) bnResult = touchEventListener.onTouchEvent(event);
        if(!bnResult){
            try {
                bnResult = super.onTouchEvent(event);
            } catch (Exception ex) {
                Log.d(getClass().getName(),"onTouchEvent error",ex);
            }
        }
        return bnResult;
    }

    public boolean onTouchEventForce(MotionEvent event){
        return super.onTouchEvent(event);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        Boolean bnResult = null;
        // A null answer from the listener falls back to the default behaviour
        if(touchEventListener!=null){
            bnResult = touchEventListener.canScrollHorizontally(direction);
            if(ISDEBUG) Log.d(getClass().getName(),"touchEventListener canScrollHorizontally: " + bnResult);
        }
        if(bnResult==null){
            bnResult = super.canScrollHorizontally(direction);
            if(ISDEBUG) Log.d(getClass().getName(),"canScrollHorizontally: " + bnResult);
        }
        return bnResult;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        boolean bnResult = super.canScrollVertically(direction);
        if(ISDEBUG) Log.d(getClass().getName(),"canScrollVertically: " + bnResult);

        return bnResult;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if(ISDEBUG) Log.d(getClass().getName(), "onScrollChanged: l:" + l + " t:" + t + " oldl:" + oldl + " oldt:" + oldt);
        super.onScrollChanged(l, t, oldl, oldt);

        if(scrollListener!=null) scrollListener.onScroll(this,t,oldt);
    }

    public interface OnTouchEventListener {
        boolean onTouchEvent(MotionEvent ev);
        Boolean canScrollHorizontally(int direction);
    }

    public interface OnScrollListener {
        void onScroll(View v, int scrollY, int oldScrollY);
    }

    public void setOnTouchEventListener(OnTouchEventListener touchEventListener){
        this.touchEventListener = touchEventListener;
    }
    public OnTouchEventListener getOnTouchEventListener(){
        return touchEventListener;
    }

    public void setOnScrollListener(OnScrollListener scrollListener){
        this.scrollListener = scrollListener;
    }
    public OnScrollListener getOnScrollListener(){
        return scrollListener;
    }

    public void setGestureDetector(GestureDetector gestureDetector){
        this.gestureDetector = gestureDetector;
    }
    public GestureDetector getGestureDetector(){
        return gestureDetector;
    }
}
