/*
 * Gives an item a nullable row order that can be read and changed.
 */
package com.bradalor.android.model.inter;

public interface Orderable {

	Integer getRowOrder();

	void setRowOrder(Integer rowOrder);
}
