/*
 * Makes an image button that cycles through states on each click. setStates takes pairs of image
 * resource and state id. A click moves to the next pair, wrapping to the first, shows that pair's
 * image and passes its state id to OnIndexListener. The click listener is installed internally, so
 * setOnClickListener throws. setStates must be called before selectState.
 */
package com.bribeza.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bribeza.music.view.RippleImageButton;

/**
 * 多状态按钮, 每次点击切换到下一个状态.
 */
public class MultistateButton extends RippleImageButton {
    int[] states;
    /**
     * Pair position, not array index: the image is at states[index*2] and the state id at
     * states[index*2+1].
     */
    int index = 0;
    OnIndexListener listener;

    public MultistateButton(Context context) {
        this(context, null);
    }

    public MultistateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(0);

        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (null != states) {
                    index++;
                    // With 3 pairs (6 ints) the last index is 2, so index 3 wraps to 0.
                    if (index > states.length / 2 - 1) {
                        index = 0;
                    }
                    setImageResource(states[index * 2]);
                    if (null != listener) {
                        listener.onIndex(states[index * 2 + 1]);
                    }
                }
            }
        });
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        throw new RuntimeException("不要给MultistateButton设置点击监听");
    }

    public final void setStateListener(OnIndexListener l) {
        this.listener = l;
    }

    /**
     * @param states resid, stateid, resid, stateid, ... 要成对出现, 总数要是偶数
     */
    public final void setStates(int ... states) {
        if (states.length % 2 != 0) {
            throw new RuntimeException("参数要用resid, stateid 这种形式, 成对出现, 总数要是偶数");
        }
        this.states = states;
        // Selects the first pair without notifying the listener, because selectState never calls
        // it.
        this.selectState(states[1]);
    }

    public final void selectState(int state) {
        if (states == null) {
            throw new RuntimeException("必须先调用setResAndState");
        }
        
        // When state ids repeat, the first matching pair wins. When none matches, index keeps its
        // previous value and that pair's image is set again.
        for (int i = 1; i < states.length; i += 2) {
            if (states[i] == state) {
                index = (i - 1) / 2;
                break;
            }
        }
        setImageResource(states[index * 2]);
    }
}
