/*
 * Holds one comment's author, text and date as plain strings, with no checks; CommentListAdapter
 * shows them as given.
 */
package com.obdavel.sabrine.database.dto;

/**
 * A guest book comment.
 */
public class Comment {

	private String nom;
	private String comment;
	/**
	 * Kept as text and never parsed.
	 */
	private String date;

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
