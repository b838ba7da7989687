/*
 * Downloads a PDF from a URL into the public Downloads folder as fileName plus ".pdf", then opens
 * it in a viewer app and shows a toast with its URI. On API 29 and above the file is created as a
 * MediaStore Downloads entry and written through that entry's content URI. Below API 29 it writes
 * the file directly and exposes it through FileProvider with the authority packageName +
 * ".fileprovider". The download runs on the calling thread, so the caller must not be the main
 * thread; the toast is posted to the main looper because of this.
 */
package com.braleria.OAM.helper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PdfDownloader {

public static void savePdfAndOpen(String fileName, Context context, String path) throws IOException {
	// downloads the pdf into the public Downloads folder and opens it

	OutputStream output = null ;
	Uri uri;
	if(Build.VERSION.SDK_INT >= 29) {
		// for android 10 and above
		ContentResolver contentResolver = context.getContentResolver();
		ContentValues contentValues = new ContentValues();
		contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".pdf");
		contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
		contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);

		// The entry is created before any bytes arrive; the same URI is later handed to the
		// viewer.
		uri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
		output = contentResolver.openOutputStream(uri);

	} else {
		// for android versions below 10
		String pdfDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName + ".pdf";
		File pdfFile = new File(pdfDirPath);
		// getUriForFile throws IllegalArgumentException unless a provider with this authority is
		// declared and its paths cover the Downloads folder.
		uri= FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", pdfFile);
		output = new FileOutputStream(pdfFile);

	}
	HttpURLConnection connection = null;
	InputStream input = null;
	try {
	URL url = new URL(path);
	connection = (HttpURLConnection) url.openConnection();
    connection.connect();
	input =connection.getInputStream();
	// One-megabyte buffer; read returns -1 at end of stream, which ends the loop.
	byte[] buffer = new byte[1024*1024]; // MB
	int bufferLength = 0;
	while((bufferLength = input.read(buffer))>0){
		output.write(buffer,0,bufferLength);
	}
	} finally {
		// The nested finally closes the output and disconnects even when closing the input throws.
		try {
			if (input != null) input.close();
		} finally {
			output.close();
			if (connection != null) connection.disconnect();
		}
	}

	Intent intent = new Intent(Intent.ACTION_VIEW);
	intent.setDataAndType(uri, "application/pdf");
	// NEW_TASK allows starting from a non-activity context, and the read-grant lets the viewer
	// open the content URI.
	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	// open the pdf directly, without a chooser
	context.startActivity(intent);
	// The toast needs the main looper because this method may run on a worker thread.
	new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> Toast.makeText(context, "File has been saved at "+uri.toString(), Toast.LENGTH_LONG).show());
}
}
