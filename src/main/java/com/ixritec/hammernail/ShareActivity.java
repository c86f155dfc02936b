package com.ixritec.hammernail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares a picture: it is saved as a PNG in external storage (hence WRITE_EXTERNAL_STORAGE) and
 * handed to a chooser for ACTION_SEND with the title, the description, the hashtag and the URL.
 */
public class ShareActivity extends FragmentActivity {

	public void shareImage(String title, String desc, String hash, String url, Bitmap pic) {
		File file = new File(Environment.getExternalStorageDirectory(), "hammernail_share.png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			pic.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			return;
		}

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/png");
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		share.putExtra(Intent.EXTRA_SUBJECT, title);
		share.putExtra(Intent.EXTRA_TEXT, desc + " " + hash + " " + url);
		startActivity(Intent.createChooser(share, title));
	}
}
