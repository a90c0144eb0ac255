/*
 * Exposes an item's like type, id, like count and current user's like, the last two settable.
 */
package com.bradalor.android.model.inter;

public interface Likeable {

	enum LikeableType {
		Trip, Node, Note, Tip
	}

	LikeableType getLikeableType();

	Long getLikeableId();

	Integer getLikesCount();

	void setLikesCount(Integer likesCount);

	Boolean getCurrentUserLike();

	void setCurrentUserLike(Boolean like);
}
