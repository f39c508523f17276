/*
 * Callback that fills a given SwipeMenu inside create.
 */
package com.cyrero.view;

/**
 * 创建左侧或右侧的菜单
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
