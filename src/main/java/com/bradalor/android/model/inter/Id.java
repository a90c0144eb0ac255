package com.bradalor.android.model.inter;

/**
 * A row that has a local id and, once synced, a server id.
 */
public abstract class Id {

	public abstract Long getId();

	public abstract void setId(Long id);

	public abstract Long getRemoteId();

	public abstract void setRemoteId(Long remoteId);

	/**
	 * The type name the server uses for this row ("Trip", "Node", "Note").
	 */
	public abstract String getIdType();

	/**
	 * Two rows of one type are the same when their server ids or their local ids match; a
	 * missing id matches nothing.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		Id other = (Id) o;
		if (getRemoteId() != null && getRemoteId().equals(other.getRemoteId())) {
			return true;
		}
		return getId() != null && getId().equals(other.getId());
	}

	@Override
	public int hashCode() {
		return getClass().hashCode();
	}
}
