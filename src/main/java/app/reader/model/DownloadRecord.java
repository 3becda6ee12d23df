/*
 * Mutable record of one download: name, checksum, source URL, MIME type, status, progress,
 * timestamp, local path and length, each a public field. Status and progress are plain ints, and
 * nothing here enforces a range or meaning on them. path has no accessor and is used only as a
 * field.
 */
package app.reader.model;

public class DownloadRecord {
	public String name;
	public String checksum;
	public String url;
	public String mimeType;
	public int status;
	/**
	 * timestamp and length are longs, so they can hold values beyond the int limit of about 2.1
	 * billion, such as byte counts of files over 2 GB.
	 */
	public long timestamp;
	public int progress;
	public String path;
	public long length;

	public void setUrl(String url) {
		this.url = url;
	}

	public int getStatus() {
		return status;
	}

	public int getProgress() {
		return progress;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public String getMimeType() {
		return this.mimeType;
	}

	public long getTimestamp() {
		return this.timestamp;
	}

	public String getChecksum() {
		return this.checksum;
	}

	public String getUrl() {
		return url;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getName() {
		return this.name;
	}

	public long getLength() {
		return length;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

}
