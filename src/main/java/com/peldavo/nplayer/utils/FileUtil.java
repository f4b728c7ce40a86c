/*
 * Each write operation first tries java.io.File and falls back to the document tree only when that
 * fails. getExtSdCardFolder finds which removable volume a path lies on from the app's external
 * files dirs. getDocumentFile then walks the granted tree from its root down the path's segments,
 * creating missing folders and, if asked, the file. mkdir, mkfile and renameFolder all keep this
 * File-first, tree-second order.
 */
package com.peldavo.nplayer.utils;

import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * File operations that also work on a removable SD card. There an app may write only through the
 * Storage Access Framework: through the document tree that the user granted it (the first
 * persisted tree permission), whose root is taken to be the card's root. Elsewhere plain
 * java.io.File calls are used.
 */
public final class FileUtil {

	private FileUtil() {
	}

	/** The root folder of the removable card that holds the file, or null. */
	private static String getExtSdCardFolder(File file, Context context) {
		File[] dirs = context.getExternalFilesDirs(null);
		// Index 0 is primary shared storage, so the search starts at 1 with the removable volumes.
		// An entry is null for a volume that is not mounted.
		for (int i = 1; i < dirs.length; i++) {
			if (dirs[i] == null) {
				continue;
			}
			String path = dirs[i].getAbsolutePath();
			int index = path.lastIndexOf("/Android/data");
			// Cuts the app's own folder off the path: /storage/card/Android/data/app/files gives
			// /storage/card.
			String root = index < 0 ? path : path.substring(0, index);
			if (file.getAbsolutePath().startsWith(root)) {
				return root;
			}
		}
		return null;
	}

	public static boolean isOnExtSdCard(File file, Context context) {
		return getExtSdCardFolder(file, context) != null;
	}

	/**
	 * The document of the file on the card, made with its missing parent folders; null when the
	 * file is not on a card or no tree was granted.
	 */
	public static DocumentFile getDocumentFile(File file, boolean isDirectory, Context context) {
		String root = getExtSdCardFolder(file, context);
		List<UriPermission> permissions = context.getContentResolver().getPersistedUriPermissions();
		if (root == null || permissions.isEmpty()) {
			return null;
		}
		Uri treeUri = permissions.get(0).getUri();
		DocumentFile document = DocumentFile.fromTreeUri(context, treeUri);
		// The path below the card root. Its leading slash gives an empty first segment, which the
		// loop skips.
		String relative = file.getAbsolutePath().substring(root.length());
		String[] parts = relative.split("/");
		// Stops early if a lookup or creation returns null, and that null is returned.
		for (int i = 0; i < parts.length && document != null; i++) {
			if (parts[i].isEmpty()) {
				continue;
			}
			DocumentFile next = document.findFile(parts[i]);
			if (next == null) {
				// Only the last segment can become a file. Every missing segment before it, and
				// the last one when isDirectory is true, becomes a folder. For /card/a/b.txt with
				// isDirectory false, a is made as a folder and b.txt as a file.
				boolean last = i == parts.length - 1;
				next = last && !isDirectory ? document.createFile("application/octet-stream", parts[i])
						: document.createDirectory(parts[i]);
			}
			document = next;
		}
		return document;
	}

	/** Makes the folder and its missing parents. */
	public static void mkdir(File folder, Context context) {
		// mkdirs succeeds where the app may write directly; only when it fails is the card tree
		// used.
		if (folder.exists() || folder.mkdirs()) {
			return;
		}
		if (isOnExtSdCard(folder, context)) {
			// Called for its side effect of creating the folders; the returned document is not
			// needed.
			getDocumentFile(folder, true, context);
		}
	}

	/** Makes an empty file. */
	public static void mkfile(File file, Context context) throws IOException {
		if (file.exists() || file.createNewFile()) {
			return;
		}
		// Failure is reported only when neither way worked: the file is not on a card, or the tree
		// lookup gave no document.
		if (!isOnExtSdCard(file, context) || getDocumentFile(file, false, context) == null) {
			throw new IOException("cannot create " + file);
		}
	}

	/** Renames a file or folder within its folder. */
	public static void renameFolder(File source, File target, Context context) {
		// The tree document's renameTo takes only a name, so on the card path the target's parent
		// folder plays no part.
		if (source.renameTo(target)) {
			return;
		}
		if (isOnExtSdCard(source, context)) {
			DocumentFile document = getDocumentFile(source, source.isDirectory(), context);
			if (document != null) {
				document.renameTo(target.getName());
			}
		}
	}
}
