/*
 * Holds one song's identifiers, tags, paths and URLs, and maps part of them to a Struct at fixed
 * indexes 1 to 18. serializeTo writes string fields only when they are set, but always writes
 * duration, track number, the new flag, added time and onlineMusicId. parseFrom first walks a
 * Struct chain to the entry whose typeId matches, then reads the same indexes back. equals and
 * hashCode key songs on musicId, file path, and title with artist. toBundle and fromBundle copy a
 * smaller set of fields through an Android Bundle, and toBundle may first refresh the album art
 * from the local database.
 */
package com.bribeza.music.model.playlist;

import android.os.Bundle;

import com.bribeza.base.data.struct.Struct;
import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.base.data.struct.ByteString;
import com.bribeza.base.data.struct.bean.StructBean;
import com.bribeza.base.util.FileUtils;
import com.bribeza.base.util.StringUtils;
import com.bribeza.music.database.MusicDao;
import com.bribeza.music.model.library.item.AlbumItem;
import com.bribeza.music.model.sync.download.DownloadRelateResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Song record kept in a Struct. String fields are held as ByteString and converted in the
 * getters and setters, and null stays null both ways.
 */
public final class MusicItem extends StructBean {
	/**
	 * parseFrom and createInstance compare against this id to pick a MusicItem out of a chain of
	 * structs.
	 */
	protected final int typeId = resolveTypeId(-1901174088);
	/**
	 * The fields from musicId through albumId map to Struct indexes 1 to 15 in the order they are
	 * declared here.
	 */
	private ByteString musicId;

	private ByteString title;

	private ByteString artist;

	/**
	 * album, trackNumber, lyricsPath and coverPath have no accessors in this class, so they change
	 * only through parseFrom.
	 */
	private ByteString album;

	private ByteString language;

	private ByteString albumName;

	private ByteString albumArt;

	private int duration;

	private int trackNumber;

	private ByteString lyricsPath;

	private ByteString filepath;

	private ByteString coverPath;

	private ByteString downloadUrl;

	private ByteString artistId;

	private ByteString albumId;

	private boolean isNew = false;

	private long addedTime;

	/**
	 * streamUrl, sourceUrl, relateResources, songUpdateDay, infoCorrectDay and lyricFilePath,
	 * along with albumItem further down, are neither written by serializeTo nor read by parseFrom,
	 * so they are lost when a MusicItem goes through a Struct.
	 */
	private ByteString streamUrl;

	private ByteString sourceUrl;

	private List relateResources;

	/**
	 * onlineMusicId sits at index 18 and, unlike the other string fields, is passed to the output
	 * even when null.
	 */
	private ByteString onlineMusicId;

	private long songUpdateDay;

	private int infoCorrectDay;

	private ByteString lyricFilePath;

	public final long getAddedTime() {
		return addedTime;
	}

	public final void setAddedTime(long time) {
		addedTime = time;
	}

	public final boolean isNew() {
		return isNew;
	}

	public final void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public final void setMusicId(String musicId) {
		this.musicId = musicId == null ? null : ByteString.fromString(musicId);
	}

	public final String getMusicId() {
		return musicId == null ? null : musicId.toString();
	}

	public final void setTitle(String title) {
		this.title = title == null ? null : ByteString.fromString(title);
	}

	public final String getTitle() {
		return title == null ? null : title.toString();
	}

	public final void setArtistId(String artistId) {
		this.artistId = artistId == null ? null : ByteString.fromString(artistId);
	}

	public final String getArtistId() {
		return artistId == null ? null : artistId.toString();
	}

	public final void setArtist(String artist) {
		this.artist = artist == null ? null : ByteString.fromString(artist);
	}

	public final String getArtist() {
		return artist == null ? null : artist.toString();
	}

	public final void setAlbumId(String albumId) {
		this.albumId = albumId == null ? null : ByteString.fromString(albumId);
	}

	public final String getAlbumId() {
		return albumId == null ? null : albumId.toString();
	}

	public final void setAlbumName(String albumName) {
		this.albumName = albumName == null ? null : ByteString.fromString(albumName);
	}

	public final String getAlbumName() {
		return albumName == null ? null : albumName.toString();
	}

	public final void setAlbumArt(String albumArt) {
		this.albumArt = albumArt == null ? null : ByteString.fromString(albumArt);
	}

	public final String getAlbumArt() {
		return albumArt == null ? null : albumArt.toString();
	}

	public final void setDuration(int duration) {
		this.duration = duration;
	}

	public final int getDuration() {
		return duration;
	}

	public final void setFilepath(String filepath) {
		this.filepath = filepath == null ? null : ByteString.fromString(filepath);
	}

	public final String getFilepath() {
		return filepath == null ? null : filepath.toString();
	}

	public final void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl == null ? null : ByteString.fromString(downloadUrl);
	}

	public final String getDownloadUrl() {
		return downloadUrl == null ? null : downloadUrl.toString();
	}

	public final String getSourceUrl() {
		return sourceUrl == null ? null : sourceUrl.toString();
	}

	public final void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl == null ? null : ByteString.fromString(sourceUrl);
	}

	public final String getOnlineMusicId() {
		return onlineMusicId == null ? null : onlineMusicId.toString();
	}

	public final void setOnlineMusicId(String onlineMusicId) {
		this.onlineMusicId = onlineMusicId == null ? null : ByteString.fromString(onlineMusicId);
	}

	public final String getLyricFilePath() {
		return lyricFilePath == null ? null : lyricFilePath.toString();
	}

	public final void setLyricFilePath(String lyricFilePath) {
		this.lyricFilePath = lyricFilePath == null ? null : ByteString.fromString(lyricFilePath);
	}

	/**
	 * The song's language, as the online catalogue gives it; kept at index 5 of the struct.
	 */
	public final String getLanguage() {
		return language == null ? null : language.toString();
	}

	public final void setLanguage(String language) {
		this.language = language == null ? null : ByteString.fromString(language);
	}

	public final String getStreamUrl() {
		return streamUrl == null ? null : streamUrl.toString();
	}

	public final void setStreamUrl(String streamUrl) {
		this.streamUrl = streamUrl == null ? null : ByteString.fromString(streamUrl);
	}

	public final List getRelateResources() {
		return relateResources;
	}

	/**
	 * relateResources is created on first use, so getRelateResources returns null until
	 * addRelateResource has been called once.
	 */
	public final void addRelateResource(DownloadRelateResource resource) {
		if (relateResources == null) {
			relateResources = new ArrayList();
		}
		relateResources.add(resource);
	}

	private AlbumItem albumItem;

	public final AlbumItem getAlbumItem() {
		return albumItem;
	}

	public final void setAlbumItem(AlbumItem albumItem) {
		this.albumItem = albumItem;
	}

	public final long getSongUpdateDay() {
		return songUpdateDay;
	}

	public final void setSongUpdateDay(long songUpdateDay) {
		this.songUpdateDay = songUpdateDay;
	}

	public final int getInfoCorrectDay() {
		return infoCorrectDay;
	}

	public final void setInfoCorrectDay(int infoCorrectDay) {
		this.infoCorrectDay = infoCorrectDay;
	}

	@Override
	protected final Struct createStruct() {
		// The struct carries only typeId and an empty name; serializeTo later adds every field by
		// index, also with an empty name.
		return new Struct("", typeId);
	}

	@Override
	protected final boolean serializeTo(Struct output) {
		// Null string fields are skipped, so their indexes are absent from the output.
		if (musicId != null) {
			output.putByteString(1, "", musicId);
		}
		if (title != null) {
			output.putByteString(2, "", title);
		}
		if (artist != null) {
			output.putByteString(3, "", artist);
		}
		if (album != null) {
			output.putByteString(4, "", album);
		}
		if (language != null) {
			output.putByteString(5, "", language);
		}
		if (albumName != null) {
			output.putByteString(6, "", albumName);
		}
		if (albumArt != null) {
			output.putByteString(7, "", albumArt);
		}
		// The primitive fields have no unset state, so they are written every time, 0 and false
		// included.
		output.putInt(8, "", duration);
		output.putInt(9, "", trackNumber);
		if (lyricsPath != null) {
			output.putByteString(10, "", lyricsPath);
		}
		if (filepath != null) {
			output.putByteString(11, "", filepath);
		}
		if (coverPath != null) {
			output.putByteString(12, "", coverPath);
		}
		if (downloadUrl != null) {
			output.putByteString(13, "", downloadUrl);
		}
		if (artistId != null) {
			output.putByteString(14, "", artistId);
		}
		if (albumId != null) {
			output.putByteString(15, "", albumId);
		}
		output.putBoolean(16, "", isNew);
		output.putLong(17, "", addedTime);
		output.putByteString(18, "", onlineMusicId);
		return true;
	}

	@Override
	protected final boolean parseFrom(Struct input) {
		boolean globalResult = true;
		if (input != null) {
			// When the given struct's typeId is larger than this class's, next() is followed until
			// an entry with the same typeId turns up. Reaching the end of the chain returns false
			// and leaves every field unchanged. A typeId that is equal or smaller is read in place
			// without walking the chain.
			if (input.typeId > typeId) {
				while (true) {
					input = input.next();
					if (input == null) {
						return false;
					} else if (input.typeId == typeId) {
						break;
					}
				}
			}
			// Indexes 1 to 18 must stay in step with serializeTo, or fields land in the wrong members.
			musicId = input.getByteString(1);
			title = input.getByteString(2);
			artist = input.getByteString(3);
			album = input.getByteString(4);
			language = input.getByteString(5);
			albumName = input.getByteString(6);
			albumArt = input.getByteString(7);
			duration = input.getInt(8);
			trackNumber = input.getInt(9);
			lyricsPath = input.getByteString(10);
			filepath = input.getByteString(11);
			coverPath = input.getByteString(12);
			downloadUrl = input.getByteString(13);
			artistId = input.getByteString(14);
			albumId = input.getByteString(15);
			isNew = input.getBoolean(16);
			addedTime = input.getLong(17);
			onlineMusicId = input.getByteString(18);
		}
		return globalResult;
	}

	@Override
	protected final StructRecord createInstance(int type) {
		// A new MusicItem is made only when typeCategory reports 1 and the type matches typeId
		// exactly; every other type gets null.
		switch (typeCategory(type)) {
			case 1 :
				if (type == typeId) {
					return new MusicItem();
				}
				break;
			default :
				break;
		}
		return null;
	}

	@Override
	public final boolean equals(Object o) {
		// Matching tries three keys in order, and each one needs a non-empty value on both sides:
		// equal musicId, else equal file path, else equal title together with equal artist.
		// Example: two items with different musicIds but the same file path are equal, while items
		// with the same title where one lacks an artist fall through to super.equals.
		if (o == null) {
			return false;
		}

		if (!(o instanceof MusicItem)) {
			return false;
		}

		if (o == this) {
			return true;
		}

		MusicItem musicItem = (MusicItem) o;
		boolean ret = false;
		if (!StringUtils.isEmpty(musicItem.getMusicId()) && !StringUtils.isEmpty(getMusicId())) {
			ret = musicItem.getMusicId().equals(getMusicId());
		}
		if (ret) {
			return true; // Use musicId as primary key
		}

		// check filepath if any
		ret = false;
		if (!StringUtils.isEmpty(musicItem.getFilepath()) && !StringUtils.isEmpty(getFilepath())) {
			ret = musicItem.getFilepath().equals(getFilepath());
		}
		if (ret) {
			return true; // Use filepath as secondary key
		}

		boolean titleEquals = !StringUtils.isEmpty(musicItem.getTitle())
				&& !StringUtils.isEmpty(getTitle()) && musicItem.getTitle().equals(getTitle());
		boolean artistEquals = !StringUtils.isEmpty(musicItem.getArtist())
				&& !StringUtils.isEmpty(getArtist()) && musicItem.getArtist().equals(getArtist());

		if (titleEquals && artistEquals) {
			return true; // Use title & artist as third key
		}

		return super.equals(o);
	}

	@Override
	public final int hashCode() {
		// The hash comes from the first non-null of musicId, title and artist, and is 0 when all
		// three are null. Only null is skipped here, whereas equals also skips empty values.
		int hash = 0;
		if (getMusicId() != null) {
			hash = getMusicId().hashCode();
		} else if (getTitle() != null) {
			hash = getTitle().hashCode();
		} else if (getArtist() != null) {
			hash = getArtist().hashCode();
		}
		return hash;
	}

	@Override
	public final String toString() {
		// The ByteString fields are concatenated directly, so the text shown is whatever their own
		// toString gives.
		return "MusicItem [musicId=" + musicId + ", title=" + title + ", artist=" + artist
				+ ", filepath=" + filepath + ", downloadUrl=" + downloadUrl + "]";
	}

	/**
	 * Copies musicId, title, artist, file path, album art and duration into the given bundle and
	 * returns that same bundle; a null item leaves the bundle untouched. A missing title or artist
	 * becomes "unknown" and the other missing strings become an empty string, so after fromBundle
	 * a null musicId comes back as "".
	 */
	public static Bundle toBundle(final MusicItem item, final Bundle bundle) {

		if (item != null) {
			if (StringUtils.isNotEmpty(item.getFilepath())) {
				String albumArtPath = item.getAlbumArt();
				// For a song with a file path, the album art is replaced by the local database
				// record's art when the current art is empty or its file exists. If no record
				// matches the path, the art stays as it was. This changes the passed item itself,
				// not just the bundle.
				if (StringUtils.isEmpty(albumArtPath) || FileUtils.fileExists(albumArtPath)) {
					MusicItem localItem = MusicDao.findSongByPath(item.getFilepath());
					if (localItem != null) {
						item.setAlbumArt(localItem.getAlbumArt());
					}
				}
			}
			bundle.putString("55d1401ac3d6d586", item.getMusicId() == null ? "" : item.getMusicId());
			bundle.putString("bdbea3bd9e68d878", item.getTitle() == null ? "unknown" : item
					.getTitle());
			bundle.putString("41b4b5456cea55db", item.getArtist() == null ? "unknown" : item
					.getArtist());
			bundle.putString("cab30248e6a0703a", item.getFilepath() == null ? "" : item
					.getFilepath());
			bundle.putString("799d7bfdeeb36813", item.getAlbumArt() == null ? "" : item
					.getAlbumArt());
			bundle.putInt("965143f4f46e0569", item.getDuration());
		}
		return bundle;
	}

	/**
	 * create a new musicItem object from the appointed bundle.
	 */
	public static MusicItem fromBundle(Bundle bundle) {
		// Reads back the six values toBundle writes, and the other fields keep their defaults.
		// Keys absent from the bundle give null strings and a duration of 0.
		MusicItem item = new MusicItem();
		item.setMusicId(bundle.getString("55d1401ac3d6d586"));
		item.setTitle(bundle.getString("bdbea3bd9e68d878"));
		item.setArtist(bundle.getString("41b4b5456cea55db"));
		item.setFilepath(bundle.getString("cab30248e6a0703a"));
		item.setDuration(bundle.getInt("965143f4f46e0569"));
		item.setAlbumArt(bundle.getString("799d7bfdeeb36813"));
		return item;
	}
}
