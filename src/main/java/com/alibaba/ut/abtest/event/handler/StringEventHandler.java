package com.alibaba.ut.abtest.event.handler;

import com.alibaba.ut.abtest.event.EventListener;

/**
 * 
 * String类型的事件处理器
 *
 */
public class StringEventHandler implements EventListener<String> {
}
