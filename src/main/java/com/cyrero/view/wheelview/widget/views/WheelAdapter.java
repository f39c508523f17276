package com.cyrero.view.wheelview.widget.views;

/**
 * <p>功能描述: Wheel adapter interface</p>
 */
public interface WheelAdapter {

    /**
     * Gets items count
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * 获取所有内容中最长的一位的长度
     * @return 最长的一位Item的长度
     */
    int getMaximumLength();

    /**
     * Gets a wheel item by index.
     * @param index the item index
     * @return the wheel item text or null
     */
    String getItem(int index);
}
