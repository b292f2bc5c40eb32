/*
 * Carries one anime as plain mutable state: every field is a String, including counts and ranks,
 * and each accessor pair only reads or writes its field, with no checks, parsing or defaults
 * beyond null. It is Serializable, so the whole object can be written with Java serialization;
 * that also needs every element of relations to be Serializable, which Related is. Callers such as
 * MalDatabaseAdapter fill it, change a field and write it back, as the tests do with
 * setWathcedStatus and updateAnimeWithPriority.
 */
package com.dorviria.mal.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One anime: the details the secondary API gives and the user's own list entry, as stored in the
 * anime table.
 */
public class Anime implements Serializable {

	/**
	 * The anime id as text; the tests read rows back by it, for example getAnimeById("2"), so it
	 * ties this object to its row.
	 */
	private String id;
	private String title;
	private String english;
	private String japanese;
	/**
	 * One String for all synonyms, so several alternative titles have to share it in whatever
	 * joined form the writer chose.
	 */
	private String synonyms;
	private String synopsis;
	private String type;
	/**
	 * The ranks and the member score and counts below are text, so comparing them as strings
	 * orders "10" before "9"; parse them before sorting or doing arithmetic.
	 */
	private String rank;
	private String popularityRank;
	private String imageUrl;
	private String episode;
	private String status;
	private String startDate;
	private String endDate;
	private String genre;
	private String tags;
	private String classification;
	private String memberScore;
	private String memberCount;
	private String favoriteCount;
	private String parentStory;
	private String listedAnimeId;
	/**
	 * Episodes watched so far, as text: adding an episode to an entry at "3" stores "4", so every
	 * update has to parse, add and format again.
	 */
	private String watchedEpisode;
	private String score;
	/**
	 * The user's list status, for example "watching" or "completed"; getWathcedStatus and
	 * setWathcedStatus share this spelling, so renaming it means changing every caller.
	 */
	private String wathcedStatus;
	/**
	 * The fields from adaptation through spinOff keep related titles as single strings, apart from
	 * the relations list; nothing in this class keeps the two in step.
	 */
	private String adaptation;
	private String sideStory;
	private String prequel;
	private String sequel;
	private String alternative;
	private String spinOff;
	private String comments;
	private String statusSync;
	/**
	 * Text like the rest, for example "2" in the rotation test, where it is saved with
	 * updateAnimeWithPriority rather than updateAnime.
	 */
	private String priority;
	/**
	 * Null until setRelations is called; getRelations hands out this same list, so a caller that
	 * adds to it changes this object too.
	 */
	private List<Related> relations;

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

	public String getEnglish() {
		return english;
	}

	public void setEnglish(String english) {
		this.english = english;
	}

	public String getJapanese() {
		return japanese;
	}

	public void setJapanese(String japanese) {
		this.japanese = japanese;
	}

	public String getSynonyms() {
		return synonyms;
	}

	public void setSynonyms(String synonyms) {
		this.synonyms = synonyms;
	}

	public String getSynopsis() {
		return synopsis;
	}

	public void setSynopsis(String synopsis) {
		this.synopsis = synopsis;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getPopularityRank() {
		return popularityRank;
	}

	public void setPopularityRank(String popularityRank) {
		this.popularityRank = popularityRank;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getEpisode() {
		return episode;
	}

	public void setEpisode(String episode) {
		this.episode = episode;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getClassification() {
		return classification;
	}

	public void setClassification(String classification) {
		this.classification = classification;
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

	public String getFavoriteCount() {
		return favoriteCount;
	}

	public void setFavoriteCount(String favoriteCount) {
		this.favoriteCount = favoriteCount;
	}

	public String getParentStory() {
		return parentStory;
	}

	public void setParentStory(String parentStory) {
		this.parentStory = parentStory;
	}

	public String getListedAnimeId() {
		return listedAnimeId;
	}

	public void setListedAnimeId(String listedAnimeId) {
		this.listedAnimeId = listedAnimeId;
	}

	public String getWatchedEpisode() {
		return watchedEpisode;
	}

	public void setWatchedEpisode(String watchedEpisode) {
		this.watchedEpisode = watchedEpisode;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getWathcedStatus() {
		return wathcedStatus;
	}

	public void setWathcedStatus(String wathcedStatus) {
		this.wathcedStatus = wathcedStatus;
	}

	public String getAdaptation() {
		return adaptation;
	}

	public void setAdaptation(String adaptation) {
		this.adaptation = adaptation;
	}

	public String getSideStory() {
		return sideStory;
	}

	public void setSideStory(String sideStory) {
		this.sideStory = sideStory;
	}

	public String getPrequel() {
		return prequel;
	}

	public void setPrequel(String prequel) {
		this.prequel = prequel;
	}

	public String getSequel() {
		return sequel;
	}

	public void setSequel(String sequel) {
		this.sequel = sequel;
	}

	public String getAlternative() {
		return alternative;
	}

	public void setAlternative(String alternative) {
		this.alternative = alternative;
	}

	public String getSpinOff() {
		return spinOff;
	}

	public void setSpinOff(String spinOff) {
		this.spinOff = spinOff;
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

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public List<Related> getRelations() {
		return relations;
	}

	public void setRelations(List<Related> relations) {
		this.relations = relations;
	}
}
