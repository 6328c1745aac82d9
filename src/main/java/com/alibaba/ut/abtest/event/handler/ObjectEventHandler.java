package com.alibaba.ut.abtest.event.handler;

import com.alibaba.ut.abtest.event.EventListener;

/**
 * 
 * Object类型的事件处理器
 *
 */
public class ObjectEventHandler implements EventListener<Object> {
}
