/*
 * Holds one photo album's data: the id and name come from the constructor and everything else is
 * filled through setters. Most fields are strings, including counts and timestamps, and
 * albumSource holds the album's PhotoBean entries. It is Serializable so it can travel in an
 * Intent extra, which ScanLocalAlbumActivity reads under Constant.PARAMS_ALBUM_BEAN.
 */
package cc.xiaoxi.voicereader.scanalbum;

import java.io.Serializable;
import java.util.List;

public class AlbumBean implements Serializable {
	/**
	 * A fixed serialVersionUID keeps stored or passed forms readable while the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int albumId;
	private int pictureId;
	private String albumName;
	/**
	 * Kept as a String, so callers parse it themselves if they need a number.
	 */
	private String albumCount;
	private String created;
	private String customerId;
	private String albumCover;
	private String deviceId;
	private String lastmodify;
	private String date;
	private String picDesc;
	private String gpsTag;
	private String members;
	/**
	 * For the bean to serialize, this list and its PhotoBean elements must be serializable too,
	 * unless the field is null.
	 */
	private List<PhotoBean> albumSource;

	/**
	 * Only the id and name are set here; pictureId starts at 0 and every other reference field
	 * starts as null.
	 */
	public AlbumBean(int albumId, String albumName) {
		this.albumId = albumId;
		this.albumName = albumName;
	}

	public String getMembers() {
		return members;
	}

	public void setMembers(String members) {
		this.members = members;
	}
	
	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getAlbumCount() {
		return albumCount;
	}

	public void setAlbumCount(String albumCount) {
		this.albumCount = albumCount;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public int getAlbumId() {
		return albumId;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	public String getAlbumCover() {
		return albumCover;
	}

	public void setAlbumCover(String albumCover) {
		this.albumCover = albumCover;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getLastmodify() {
		return lastmodify;
	}

	public void setLastmodify(String lastmodify) {
		this.lastmodify = lastmodify;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public List<PhotoBean> getAlbumSource() {
		return albumSource;
	}

	public void setAlbumSource(List<PhotoBean> albumSource) {
		this.albumSource = albumSource;
	}

	public int getPictureId() {
		return pictureId;
	}

	public void setPictureId(int pictureId) {
		this.pictureId = pictureId;
	}

	public String getPicDesc() {
		return picDesc;
	}

	public void setPicDesc(String picDesc) {
		this.picDesc = picDesc;
	}

	public String getGpsTag() {
		return gpsTag;
	}

	public void setGpsTag(String gpsTag) {
		this.gpsTag = gpsTag;
	}

	@Override
	public String toString() {
		// Prints every field; albumSource is rendered through the list's own toString.
		return "AlbumBean{" +
				"albumId=" + albumId +
				", pictureId=" + pictureId +
				", albumName='" + albumName + '\'' +
				", albumCount='" + albumCount + '\'' +
				", created='" + created + '\'' +
				", customerId='" + customerId + '\'' +
				", albumCover='" + albumCover + '\'' +
				", deviceId='" + deviceId + '\'' +
				", lastmodify='" + lastmodify + '\'' +
				", date='" + date + '\'' +
				", picDesc='" + picDesc + '\'' +
				", gpsTag='" + gpsTag + '\'' +
				", members='" + members + '\'' +
				", albumSource=" + albumSource +
				'}';
	}
}
