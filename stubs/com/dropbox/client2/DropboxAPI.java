/*
 * STAND-IN (stubs/, see README): a small replacement of the Dropbox v1 Android SDK's DropboxAPI,
 * with only the members FileDrop calls. The Dropbox account is a folder of this machine, named by
 * the system property filedrop.dropbox.dir; its quota is filedrop.dropbox.quota (bytes).
 */
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxServerException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DropboxAPI<SESS_T> {

	private static final long LINK_LIFETIME = 30L * 24 * 60 * 60 * 1000;

	private final SESS_T session;

	public DropboxAPI(SESS_T session) {
		this.session = session;
	}

	public SESS_T getSession() {
		return session;
	}

	/** A file or folder; path is in normal form ("/", "/a/b"). */
	public static class Entry {
		public String path;
		public boolean isDir;
		public long bytes;
		public String modified;
		public List<Entry> contents;

		public String fileName() {
			return path.substring(path.lastIndexOf('/') + 1);
		}

		public String parentPath() {
			int index = path.lastIndexOf('/');
			return index <= 0 ? "/" : path.substring(0, index);
		}
	}

	public static class Account {
		public String displayName;
		public long quota;
		public long quotaNormal;
		public long quotaShared;
	}

	public static class DropboxLink {
		public String url;
		public Date expires;
	}

	public interface UploadRequest {
		public Entry upload() throws DropboxException;
	}

	public Account accountInfo() throws DropboxException {
		Account account = new Account();
		account.displayName = System.getProperty("user.name");
		account.quota = Long.getLong("filedrop.dropbox.quota", 2L * 1024 * 1024 * 1024);
		account.quotaNormal = storedBytes(root());
		account.quotaShared = 0;
		return account;
	}

	/**
	 * fileLimit, hash and rev are ignored; every child is listed.
	 */
	public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
		return entry(existing(path), normalize(path), list);
	}

	public InputStream getFileStream(String path, String rev) throws DropboxException {
		try {
			return new FileInputStream(existing(path));
		} catch (IOException e) {
			throw new DropboxException(e);
		}
	}

	public void getFile(String path, String rev, OutputStream os, ProgressListener listener) throws DropboxException {
		InputStream in = getFileStream(path, rev);
		try {
			copy(in, os, file(path).length(), listener);
		} finally {
			close(in);
		}
	}

	public UploadRequest putFileRequest(final String path, final InputStream is, final long length,
			String parentRev, final ProgressListener listener) throws DropboxException {
		return new UploadRequest() {
			@Override
			public Entry upload() throws DropboxException {
				// An existing file at the path is overwritten, while Dropbox, given no current
				// parent revision, keeps both files and renames the new one.
				File file = file(path);
				file.getParentFile().mkdirs();
				OutputStream out;
				try {
					out = new FileOutputStream(file);
				} catch (IOException e) {
					throw new DropboxException(e);
				}
				try {
					copy(is, out, length, listener);
				} finally {
					close(out);
				}
				return entry(file, normalize(path), false);
			}
		};
	}

	public Entry createFolder(String path) throws DropboxException {
		File folder = file(path);
		// An existing folder is returned unchanged here, whereas Dropbox answers with an error.
		if (!folder.mkdirs() && !folder.isDirectory()) {
			throw new DropboxException("could not create " + path);
		}
		return entry(folder, normalize(path), false);
	}

	public void delete(String path) throws DropboxException {
		File file = existing(path);
		if (!deleteTree(file)) {
			throw new DropboxException("could not delete " + path);
		}
	}

	public DropboxLink share(String path) throws DropboxException {
		DropboxLink link = new DropboxLink();
		// The link is a local file URI, not a Dropbox web link.
		link.url = existing(path).toURI().toString();
		link.expires = new Date(System.currentTimeMillis() + LINK_LIFETIME);
		return link;
	}

	/** "//a/", "a" and "/a" all give "/a"; "" and "/" give "/". */
	private static String normalize(String path) {
		StringBuilder normal = new StringBuilder();
		for (String part : path.split("/")) {
			if (part.length() > 0) {
				normal.append('/').append(part);
			}
		}
		return normal.length() == 0 ? "/" : normal.toString();
	}

	private static File root() {
		File root = new File(System.getProperty("filedrop.dropbox.dir", "target/dropbox"));
		root.mkdirs();
		return root;
	}

	private static File file(String path) {
		return new File(root(), normalize(path));
	}

	private static File existing(String path) throws DropboxServerException {
		File file = file(path);
		if (!file.exists()) {
			throw new DropboxServerException(404);
		}
		return file;
	}

	private static Entry entry(File file, String path, boolean list) {
		Entry entry = new Entry();
		entry.path = path;
		entry.isDir = file.isDirectory();
		entry.bytes = entry.isDir ? 0 : file.length();
		entry.modified = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH)
				.format(new Date(file.lastModified()));
		if (list && entry.isDir) {
			entry.contents = new ArrayList<Entry>();
			for (File child : file.listFiles()) {
				entry.contents.add(entry(child, normalize(path + "/" + child.getName()), false));
			}
		}
		return entry;
	}

	/** Calls the listener no more often than its progressInterval. */
	private static void copy(InputStream in, OutputStream out, long total, ProgressListener listener)
			throws DropboxException {
		byte[] buffer = new byte[8192];
		long done = 0;
		long lastReport = System.currentTimeMillis();
		try {
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				done += count;
				long now = System.currentTimeMillis();
				// A null listener fails here, although the Dropbox SDK accepts null for an
				// optional listener.
				if (now - lastReport >= listener.progressInterval()) {
					lastReport = now;
					listener.onProgress(done, total);
				}
			}
		} catch (IOException e) {
			throw new DropboxException(e);
		}
	}

	private static long storedBytes(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long bytes = 0;
		for (File child : file.listFiles()) {
			bytes += storedBytes(child);
		}
		return bytes;
	}

	private static boolean deleteTree(File file) {
		if (file.isDirectory()) {
			for (File child : file.listFiles()) {
				deleteTree(child);
			}
		}
		return file.delete();
	}

	private static void close(java.io.Closeable closeable) {
		try {
			closeable.close();
		} catch (IOException e) {
			// nothing more to release
		}
	}
}
