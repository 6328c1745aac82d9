/*
 * A flow layout that wraps children left to right into rows, used to hold tag chips followed by a
 * trailing add button. onMeasure and onLayout walk the children with the same wrap rule, so placed
 * rows match the measured height. addTag rejects duplicates with a toast, inserts each chip just
 * before the add button, and hides the button once three tags are present. A chip's delete button
 * removes it and shows the add button again.
 */
package com.cyrano.zaozao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrano.client.dialog.ToastUtil;
import com.cyrano.client.router.PageRouter;
import com.cyrano.zaozao.R;

import java.util.ArrayList;

public class TagFlowLayout extends ViewGroup {
    /**
     * Gaps in raw pixels between chips in a row and between rows.
     */
    private int horizontalSpacing = 10;
    private int verticalSpacing = 10;
    /**
     * Text of each current chip, in insertion order; the same list object is returned by getTags.
     */
    private ArrayList<String> tags = new ArrayList<String>();
    private View addButton;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflated with no parent and added first, so every later tag inserted before it leaves
        // the button last.
        addButton = LayoutInflater.from(getContext()).inflate(R.layout.problem_tag_add, null);
        MarginLayoutParams lp = new MarginLayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the add button opens the page that PageRouter has registered under this
                // name.
                PageRouter.getInstance().open("AuthTagSearch");
            }
        });
        addView(addButton, lp);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int left, right, top, bottom;
        left = getPaddingLeft();
        right = getPaddingRight();
        top = getPaddingTop();
        bottom = getPaddingBottom();

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int resultHeight = top;
        int lineHeight = 0;
        // Starts at both horizontal paddings so the wrap test counts them.
        int lineWidth = left + right;

        int childCount = getChildCount();
        for (int j = 0; j < childCount; j++) {
            View child = getChildAt(j);

            if (child.getVisibility() == GONE) {
                continue;
            }

            // Rows already used count as used height when measuring each child.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, resultHeight);

            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            int totalCWidth = childWidth + lp.leftMargin + lp.rightMargin;
            int totalCHeight = childHeight + lp.topMargin + lp.bottomMargin;

            // A child starts a new row when it would push the row past the width; for example a
            // row at 250 with a 60px child in a 300px view gives 310 > 300.
            if (lineWidth + totalCWidth > widthSize) {
                resultHeight += (verticalSpacing + lineHeight);
                lineWidth = left + right;
                lineHeight = 0;
            }
            lineHeight = (Math.max(lineHeight, totalCHeight));
            // The spacing is added after each child, so it enters the next wrap test; two 100px
            // chips leave the row at 220.
            lineWidth += (horizontalSpacing + totalCWidth);
        }

        // An exact height spec wins; otherwise the last row and bottom padding are added, and the
        // result is not limited to heightSize.
        if (heightMode != MeasureSpec.EXACTLY) {
            resultHeight += lineHeight;
            resultHeight += bottom;
        } else {
            resultHeight = heightSize;
        }

        // 设置本身的 width 和 height
        setMeasuredDimension(widthSize, resultHeight);
    }

    /**
     * 布局所有的 children
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // currentW is the x of the next child, and currentLineWidth repeats onMeasure's counter so
        // rows break at the same children.
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getPaddingRight();
        int currentW = left;
        int currentLineWidth = left + right;
        int currentLineHeight = 0;

        // The width given by the parent, which plays the role of widthSize in onMeasure.
        int w = r - l;
        int childCount = getChildCount();

        for (int j = 0; j < childCount; j++) {
            View child = getChildAt(j);

            if (child.getVisibility() == GONE) {
                continue;
            }

            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            int totalWidth = width + lp.leftMargin + lp.rightMargin;
            int totalHeight = height + lp.topMargin + lp.bottomMargin;

            if (currentLineWidth + totalWidth > w) {
                top += (currentLineHeight + verticalSpacing);
                currentLineWidth = left + right;
                currentLineHeight = 0;
                currentW = left;
            }

            // Each child sits inside its left and top margins, measured from the row's top.
            child.layout(
                    lp.leftMargin + currentW,
                    lp.topMargin + top,
                    lp.leftMargin + currentW + width,
                    lp.topMargin + top + height
            );

            currentLineHeight = Math.max(currentLineHeight, totalHeight);
            currentLineWidth += (horizontalSpacing + totalWidth);
            currentW += (horizontalSpacing + totalWidth);
        }
    }

    /**
     * Both overrides give every child MarginLayoutParams, which the casts in onMeasure and
     * onLayout rely on.
     */
    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * Duplicates are found with equals, so tag must not be null; a duplicate only shows a toast.
     */
    public void addTag(final String tag) {
        for (int i = 0; i < tags.size(); i++) {
            String t = tags.get(i);
            if (tag.equals(t)) {
                ToastUtil.makeToast(getContext(), "该标签已存在！").show();
                return;
            }
        }
        final View tagView = LayoutInflater.from(getContext()).inflate(R.layout.problem_tag_normal, null);
        ((TextView) tagView.findViewById(R.id.tag)).setText(tag);
        MarginLayoutParams lp = new MarginLayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        // Inserting at the count minus one places the chip just before the add button; with only
        // the button present this is index 0.
        addView(tagView, getChildCount() - 1, lp);
        tagView.findViewById(R.id.delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes both the chip and its text, then shows the add button again if fewer
                // than three tags remain.
                removeView(tagView);
                tags.remove(tag);
                if (tags.size() < 3) {
                    addButton.setVisibility(VISIBLE);
                }
            }
        });

        tags.add(tag);
        // At exactly three tags the add button is hidden.
        if (tags.size() == 3) {
            addButton.setVisibility(GONE);
        }
    }

    /**
     * Returns the live list, so changes by a caller also affect the duplicate check.
     */
    public ArrayList<String> getTags() {
        return tags;
    }
}
