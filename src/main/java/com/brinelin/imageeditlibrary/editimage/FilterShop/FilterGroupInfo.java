/*
 * Holder of one pack name; FilterShopActivity wraps a group in it to get the pack's download urls.
 */
package com.brinelin.imageeditlibrary.editimage.FilterShop;

/**
 * One filter pack of the filter store, by its group name.
 */
public final class FilterGroupInfo {
    public String groupName;

    public FilterGroupInfo(String groupName) {
        this.groupName = groupName;
    }
}
