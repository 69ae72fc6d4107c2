package com.belrevex.overseas.sdk.service.global.converter;

/**
 * Turns the value of a successful ReturnValue into what the listener gets.
 */
public interface TypeConverter<E, T> {
    T convert(E e);
}
