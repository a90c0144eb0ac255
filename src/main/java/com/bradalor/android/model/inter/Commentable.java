/*
 * Exposes what comment handling needs from an item: its kind and id, its comment count and whether
 * the current user commented.
 */
package com.bradalor.android.model.inter;

public interface Commentable {

	enum CommentableType {
		Trip, Node, Note, Tip, Article;

		/**
		 * The type whose name matches, ignoring case; null when none does.
		 */
		public static CommentableType getCommentType(String type) {
			for (CommentableType t : values()) {
				// "note" gives Note; null or unknown text returns null.
				if (t.name().equalsIgnoreCase(type)) {
					return t;
				}
			}
			return null;
		}
	}

	CommentableType getCommentableType();

	Long getCommentableId();

	Integer getCommentsCount();

	void setCommentsCount(Integer commentsCount);

	Boolean getCurrentUserComment();

	void setCurrentUserComment(Boolean comment);
}
