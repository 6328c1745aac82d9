/*
 * Lists the page transition animation kinds a page can hold.
 */
package com.prilazo.fastpager.animation;

/**
 * Desc: 页面切换动画的类型
 */
public enum TransformType {
	DEFAULT, POPUP, STACK, NONE;
}
