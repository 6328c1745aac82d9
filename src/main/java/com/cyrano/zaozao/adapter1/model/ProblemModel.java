/*
 * Wraps one list item's data with its ViewType and an open flag that callers set with setOpen and
 * read back with isOpen.
 */
package com.cyrano.zaozao.adapter1.model;

import com.github.recyclerview.b.a;

public class ProblemModel implements a {

    public enum ViewType {
        BASIC,
        EXTEND,
        RECOMMEND,
        RECOMMEND_TITLE,
    }

    private ViewType viewType;
    private Object model;
    private boolean open;


    public ProblemModel(ViewType viewType, Object model) {
        this.viewType = viewType;
        this.model = model;
    }

    @Override
    public int aR() {
        return viewType.ordinal();
    }

    public Object getModel() {
        return model;
    }

    public void setOpen(boolean isOpen) {
        this.open = isOpen;
    }

    public boolean isOpen() {
        return this.open;
    }
}
