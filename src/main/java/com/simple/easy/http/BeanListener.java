package com.simple.easy.http;

/**
 * The callback the screens implement: parse the answer into a bean, then use it.
 */
public abstract class BeanListener<T> implements IResult<T> {
}
