package com.weltenia.smarthome.ui.base;

/**
 * Marker type for views; declares no members, so implementing it adds no obligations.
 */
public interface IBaseView<T> {
}
