/*
 * Callback interface with one method, called to request loading more items.
 */
package com.welmera.interfaces;

public interface OnLoadMoreListener {
    void onLoadMore();
}
