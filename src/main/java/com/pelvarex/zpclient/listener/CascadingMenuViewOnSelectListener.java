/*
 * Callback that receives a pair of selected items, a province item and a city item.
 */
package com.pelvarex.zpclient.listener;

import com.pelvarex.zpclient.model.SimpleItem;

public interface CascadingMenuViewOnSelectListener{
    public void getValue(SimpleItem simpleProvinceItem,SimpleItem simpleCityItem);
}
