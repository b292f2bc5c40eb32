/*
 * Carries one manga as plain mutable state in the same shape as Anime. Every field is a String,
 * each accessor pair only copies the reference in or out, and Java serialization covers the whole
 * object, including the list of Related. The user's own progress sits beside the details of the
 * title itself.
 */
package com.dorviria.mal.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One manga: the details the secondary API gives and the user's own list entry, as stored in the
 * manga table.
 */
public class Manga implements Serializable {

	/**
	 * The manga id as text, used to find its row; nothing here checks that it is set.
	 */
	private String id;
	private String title;
	/**
	 * The rank and the member score and count fields are text, so string order puts "10" before
	 * "9".
	 */
	private String rank;
	private String imageUrl;
	private String type;
	private String status;
	/**
	 * volumes and chapters are kept as text; code that compares them with chapterRead or
	 * volumesRead must parse both sides, and null stands for a missing value.
	 */
	private String volumes;
	private String chapters;
	/**
	 * One String for all genres; several genres have to be joined into it and split back out by
	 * the caller.
	 */
	private String genres;
	private String memberScore;
	private String memberCount;
	private String popularityRank;
	private String favoriteCount;
	private String tags;
	private String synopsis;
	/**
	 * readStatus, chapterRead and volumesRead together form the user's list entry; the two counts
	 * are text, so adding one chapter means parse, add and store back.
	 */
	private String readStatus;
	private String listedMangaId;
	private String chapterRead;
	/**
	 * The field names differ in plural, and the accessors follow them, so callers must use
	 * getChapterRead and getVolumesRead exactly.
	 */
	private String volumesRead;
	private String japanese;
	private String english;
	private String synonyms;
	/**
	 * animeAdaptation, relatedManga and alternative hold related titles as single strings,
	 * separate from the related list; nothing here keeps them in step.
	 */
	private String animeAdaptation;
	private String relatedManga;
	private String alternative;
	private String startDate;
	private String endDate;
	/**
	 * Every field, free text included, may be null; none has a default.
	 */
	private String comments;
	private String statusSync;
	private String score;
	private String priority;
	/**
	 * Named related where Anime uses relations; it is null until setRelated is called, and
	 * getRelated returns this same list, so changes through it reach this object.
	 */
	private List<Related> related;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getVolumes() {
		return volumes;
	}

	public void setVolumes(String volumes) {
		this.volumes = volumes;
	}

	public String getChapters() {
		return chapters;
	}

	public void setChapters(String chapters) {
		this.chapters = chapters;
	}

	public String getGenres() {
		return genres;
	}

	public void setGenres(String genres) {
		this.genres = genres;
	}

	public String getMemberScore() {
		return memberScore;
	}

	public void setMemberScore(String memberScore) {
		this.memberScore = memberScore;
	}

	public String getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(String memberCount) {
		this.memberCount = memberCount;
	}

	public String getPopularityRank() {
		return popularityRank;
	}

	public void setPopularityRank(String popularityRank) {
		this.popularityRank = popularityRank;
	}

	public String getFavoriteCount() {
		return favoriteCount;
	}

	public void setFavoriteCount(String favoriteCount) {
		this.favoriteCount = favoriteCount;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getSynopsis() {
		return synopsis;
	}

	public void setSynopsis(String synopsis) {
		this.synopsis = synopsis;
	}

	public String getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(String readStatus) {
		this.readStatus = readStatus;
	}

	public String getListedMangaId() {
		return listedMangaId;
	}

	public void setListedMangaId(String listedMangaId) {
		this.listedMangaId = listedMangaId;
	}

	public String getChapterRead() {
		return chapterRead;
	}

	public void setChapterRead(String chapterRead) {
		this.chapterRead = chapterRead;
	}

	public String getVolumesRead() {
		return volumesRead;
	}

	public void setVolumesRead(String volumesRead) {
		this.volumesRead = volumesRead;
	}

	public String getJapanese() {
		return japanese;
	}

	public void setJapanese(String japanese) {
		this.japanese = japanese;
	}

	public String getEnglish() {
		return english;
	}

	public void setEnglish(String english) {
		this.english = english;
	}

	public String getSynonyms() {
		return synonyms;
	}

	public void setSynonyms(String synonyms) {
		this.synonyms = synonyms;
	}

	public String getAnimeAdaptation() {
		return animeAdaptation;
	}

	public void setAnimeAdaptation(String animeAdaptation) {
		this.animeAdaptation = animeAdaptation;
	}

	public String getRelatedManga() {
		return relatedManga;
	}

	public void setRelatedManga(String relatedManga) {
		this.relatedManga = relatedManga;
	}

	public String getAlternative() {
		return alternative;
	}

	public void setAlternative(String alternative) {
		this.alternative = alternative;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getStatusSync() {
		return statusSync;
	}

	public void setStatusSync(String statusSync) {
		this.statusSync = statusSync;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public List<Related> getRelated() {
		return related;
	}

	public void setRelated(List<Related> related) {
		this.related = related;
	}
}
