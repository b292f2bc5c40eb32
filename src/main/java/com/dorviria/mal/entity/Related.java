/*
 * Serializable holder for one relation, kept in Anime.relations and Manga.related. The flag is an
 * int, not a boolean, so isAnime returns 1 or 0 and cannot be used directly as a condition;
 * compare it with 1.
 */
package com.dorviria.mal.entity;

import java.io.Serializable;

/**
 * One related title of an anime or a manga. anime is 1 for a relation read from an anime and 0
 * for one read from a manga, as the is_anime column stores it.
 */
public class Related implements Serializable {

	private String title;
	private String type;
	private String relatedId;
	private String masterId;
	/**
	 * Defaults to 0 until setAnime is called, which reads as a relation taken from a manga.
	 */
	private int anime;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRelatedId() {
		return relatedId;
	}

	public void setRelatedId(String relatedId) {
		this.relatedId = relatedId;
	}

	public String getMasterId() {
		return masterId;
	}

	public void setMasterId(String masterId) {
		this.masterId = masterId;
	}

	public int isAnime() {
		return anime;
	}

	public void setAnime(int anime) {
		this.anime = anime;
	}
}
