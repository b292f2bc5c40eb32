/*
 * Holds one history row as plain mutable text fields with unchecked accessors. Unlike Anime and
 * Manga it is not Serializable. Its description carries text such as "Watching - 4 of 24
 * episodes", as the anime list test expects after an episode is added.
 */
package com.dorviria.mal.entity;

/**
 * One row of the history table: an update of an anime or a manga entry, shown on the Dashboard.
 */
public class History {

	private String title;
	private String description;
	/**
	 * Kept as text, so ordering rows by it depends on the format it was written in.
	 */
	private String updateDate;
	private String type;
	/**
	 * animeId and mangaId are separate fields, and nothing here requires that exactly one of them
	 * be set.
	 */
	private String animeId;
	private String mangaId;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAnimeId() {
		return animeId;
	}

	public void setAnimeId(String animeId) {
		this.animeId = animeId;
	}

	public String getMangaId() {
		return mangaId;
	}

	public void setMangaId(String mangaId) {
		this.mangaId = mangaId;
	}
}
