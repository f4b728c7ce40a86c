/*
 * An immutable pair: both values are set once in the constructor and have no setters.
 */
package playlist;

/**
 * One quality of a playlist item: the title shown in the quality spinner and the url played for
 * it.
 */
public class QualityUrlItem {

	private String urlTitle;
	private String url;

	public QualityUrlItem(String urlTitle, String url) {
		this.urlTitle = urlTitle;
		this.url = url;
	}

	public String getUrlTitle() {
		return urlTitle;
	}

	public String getUrl() {
		return url;
	}
}
