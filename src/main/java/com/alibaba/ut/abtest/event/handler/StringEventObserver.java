package com.alibaba.ut.abtest.event.handler;

import com.alibaba.ut.abtest.event.EventListener;

/**
 * 
 * String类型的事件观察者
 *
 */
public class StringEventObserver implements EventListener<String> {
}
