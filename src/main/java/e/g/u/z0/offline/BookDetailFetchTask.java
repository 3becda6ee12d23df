/*
 * Resolves a book's download URL in the background from its saved download record. The record's
 * title, URL and type fill the detail API URL, and the detail response is read. The EPUB link is
 * tried first and the plain download link second; either one has its prefix removed and its cover
 * parameter encoded. The result is passed to the callback, which is then cleared.
 */
package e.g.u.z0.offline;

import com.fanzhou.document.BookDetailUrlInfo;
import com.elnoren.download.MyAsyncTask;

import app.common.UrlConstants;
import app.async.TaskCallback;
import app.net.http2.StringUtils2;
import app.api.ApiUrls3;
import app.bookdownload.db.BookDownloadDao;
import app.mobile.main.net.NetUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class BookDetailFetchTask extends MyAsyncTask<String, Void, String> {

        /**
         * Must be set before execute. When it is null, doInBackground returns null at once.
         */
        public BookDownloadDao bookDb;
        public TaskCallback callback;

        public BookDownloadDao getBookDb() {
            return bookDb;
        }

        public void setBookDb(BookDownloadDao bookDb) {
            this.bookDb = bookDb;
        }

        public TaskCallback getCallback() {
            return callback;
        }

        public void setCallback(TaskCallback callback) {
            this.callback = callback;
        }

        /**
         * Returns null for an empty id, no saved record, or no usable link. With an empty detail
         * list, the raw return value of requestBookDetail is passed through without cover
         * encoding.
         */
        @Override
        public String doInBackground(String... params) {
            String bookId = params[0];
            String downloadUrl = null;
            if (bookId == null || bookId.equals("") || bookDb == null) {
                return null;
            }
            BookDownloadInfo bookDownloadInfo = bookDb.get(bookId);
            if (bookDownloadInfo == null) {
                return null;
            }
            String url = String.format(ApiUrls3.BOOK_DETAIL_URL,
                    bookDownloadInfo.getBookTitle(),
                    bookDownloadInfo.getBookUrl(),
                    bookDownloadInfo.getType());
            List<BookDetailUrlInfo> bookDetailUrlInfos = new ArrayList<BookDetailUrlInfo>();
            downloadUrl = NetUtils.requestBookDetail(url,
                    bookDetailUrlInfos);
            if (bookDetailUrlInfos.size() > 0) {
                BookDetailUrlInfo bookDetailUrlInfo = bookDetailUrlInfos.get(0);
                if (bookDetailUrlInfo != null) {
                    // A non-empty EPUB link that lacks EPUB_PREFIX ends with null; the download
                    // link is tried only when the EPUB link is empty.
                    String tempDownloadUrl = bookDetailUrlInfo.getEpuburl();
                    if (!StringUtils2.isEmpty(tempDownloadUrl)) {
                        if (tempDownloadUrl.startsWith(UrlConstants.EPUB_PREFIX)) {
                            // String.replace removes every occurrence of the prefix, not just the
                            // leading one.
                            downloadUrl = tempDownloadUrl.replace(
                                    UrlConstants.EPUB_PREFIX, "");
                            return encodeCoverUrl(downloadUrl);
                        }

                    } else {
                        tempDownloadUrl = bookDetailUrlInfo.getDownurl();
                        if (!StringUtils2.isEmpty(tempDownloadUrl)) {
                            if (tempDownloadUrl.startsWith(UrlConstants.DOWNLOAD_PREFIX)) {
                                downloadUrl = tempDownloadUrl.replace(
                                        UrlConstants.DOWNLOAD_PREFIX, "");
                                return encodeCoverUrl(downloadUrl);
                            }
                        }
                    }

                }
            } else if (downloadUrl != null) {
                return downloadUrl;


            }
            return null;
        }

        /**
         * Encodes everything after the last "coverurl=" as GB2312 URL-encoded text and leaves the
         * part before it as it is. For example, x?coverurl=a b becomes x?coverurl=a+b. A URL
         * without the marker is returned unchanged.
         */
        public String encodeCoverUrl(String bookUrl) {
            int index = bookUrl.lastIndexOf("coverurl=");
            if (index != -1) {
                int length = bookUrl.length();
                String start = bookUrl.substring(0, index + "coverurl=".length());
                String end = bookUrl.substring(
                        index + "coverurl=".length(), length);
                StringBuffer buffer = new StringBuffer(start);
                String encodeUrl = null;
                try {
                    encodeUrl = URLEncoder.encode(end, "gb2312");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                buffer.append(encodeUrl);
                bookUrl = buffer.toString();


            }
            return bookUrl;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            if (callback != null) {
                callback.onPostExecute(result);
            }
            callback = null;
        }
    }
