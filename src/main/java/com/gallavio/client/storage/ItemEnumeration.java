/*
 * Steps through found items with hasMoreElements and nextElement; the caller closes it when done.
 */
package com.gallavio.client.storage;

/** The items a query found, one after the other. */
public interface ItemEnumeration {
    boolean hasMoreElements();

    Object nextElement();

    void close();
}
