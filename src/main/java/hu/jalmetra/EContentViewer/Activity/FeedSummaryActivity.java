/*
 * Shows one feed entry passed in by Intent extras: title, formatted publish date, tappable link,
 * cleaned description and an image. The image comes from a local file path, a URL, or both. The
 * URL is downloaded by the inner LoadImage task, which shows a progress dialog until the bitmap
 * arrives. Tapping the link opens it with any viewer. Based on the title text, it then checks
 * whether a PDF or MP4 handler is installed, and if none is, it offers a store page through a
 * dialog.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.Util.Toolkit;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

public class FeedSummaryActivity extends Activity {

	private TextView _title;
	private TextView _publishDate;
	private TextView _url;
	private TextView _description;
	private ImageView _image;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_summary);
		ApplicationContext.getInstance().setActiveActivity(this);
		Intent i = getIntent();
		_title = (TextView) findViewById(R.id.feed_summary_title);
		_publishDate = (TextView) findViewById(R.id.feed_summary_publish_date);
		_url = (TextView) findViewById(R.id.feed_summary_link);
		_description = (TextView) findViewById(R.id.feed_summary_description);
		_image = (ImageView) findViewById(R.id.feed_summary_image);

       // The local file is decoded on the UI thread. If an image URL is also given, a successful
       // download below replaces this bitmap.
       String image = i.getStringExtra("imgPath");
 		if (!Toolkit.isNullOrEmpty(image)) {
			_image.setImageBitmap(BitmapFactory.decodeFile(new File(image)
					.getAbsolutePath()));
		}
		// The progress dialog is dismissed either way.
		String imageURL = i.getStringExtra("imgUrl");
		if (!Toolkit.isNullOrEmpty(imageURL)) {
			// The download runs off the UI thread in LoadImage; onCreate does not wait for it.
			new LoadImage().execute(imageURL);
		 
		}
		
		_title.setText(i.getStringExtra("title"));
		// The title is copied into a final local so the anonymous click listener can read it
		// later.
		final String titleStr = i.getStringExtra("title");
		// A missing extra gives -1, so the date shown is one millisecond before the 1970 epoch. It
		// is formatted in the default locale's medium style.
		Long l = i.getLongExtra("pubDate", -1);
		_publishDate.setText(MessageFormat.format("{0, date, medium}",
				new Date(l)));
		_url.setText(i.getStringExtra("link"));
		_description.setText(Toolkit.CleanHTML(i.getStringExtra("description")));
		_url.setTextColor(Color.BLUE);
		_url.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The link is read from the TextView at click time, so it opens whatever text is
				// displayed.
				Uri uri = Uri.parse(_url.getText().toString());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// If no app can view the URI, the exception is only logged and the handler check
				// below still runs.
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				// The match is case-sensitive on exactly these two spellings: "report.pdf" and
				// "REPORT.PDF" trigger the check, but "Report.Pdf" does not.
				if (titleStr.contains("pdf") || titleStr.contains("PDF")) {
					checkPdfReader();
				} else if (titleStr.contains("mp4") || titleStr.contains("MP4")) {
					checkMp4Player();
				}
			}
		});
	}
	
	/**
	 * Runs in three steps: onPreExecute shows a progress dialog on the UI thread, doInBackground
	 * fetches and decodes, and onPostExecute sets the image or shows a toast.
	 */
	private class LoadImage extends AsyncTask<String, String, Bitmap> {
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(FeedSummaryActivity.this);
			pDialog.setMessage("Loading Image ....");
			pDialog.show();

		}

		@Override
		protected Bitmap doInBackground(String... args) {
			Bitmap bitmap = null;
			try {
				
				// Any failure is caught, including a bad URL, a network error, or content that is
				// not an InputStream. In that case bitmap stays null and onPostExecute shows the
				// toast.
				bitmap = BitmapFactory.decodeStream((InputStream) new URL(
						args[0]).getContent());

			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap image) {

			if (image != null) {
				_image.setImageBitmap(image);
				dismissDialog();

			} else {

				dismissDialog();
				Toast.makeText(FeedSummaryActivity.this,
						"Image Does Not exist or Network Error",
						Toast.LENGTH_SHORT).show();

			}
		}

		/**
		 * dismiss can throw IllegalArgumentException when the dialog's window is no longer
		 * attached, for example if the activity finished during the download.
		 */
		private void dismissDialog() {
			try {
				pDialog.dismiss();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Queries for any activity that can view the PDF type. Only when none is found does it show a
	 * dialog whose positive button opens a store details page.
	 */
	public void checkPdfReader() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setType("application/pdf");
		boolean available = isAvailable(ApplicationContext.getAppContext(), i);
		if (!available) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("PDF");
			builder.setMessage(R.string.msg_app_not_found);
			builder.setPositiveButton(R.string.btn_yes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri
									.parse("market://details?id=com.adobe.reader"));
							try {
								startActivity(i);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}
					});
			builder.setNegativeButton(R.string.btn_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	public void checkMp4Player() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setType("video/mp4");
		// Same flow as checkPdfReader, applied to the video/mp4 type.
		boolean available = isAvailable(ApplicationContext.getAppContext(), i);
		if (!available) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("MP4");
			builder.setMessage(R.string.msg_app_not_found);
			builder.setPositiveButton(R.string.btn_yes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri
									.parse("market://details?id=com.mxtech.videoplayer.ad"));
							try {
								startActivity(i);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}
					});
			builder.setNegativeButton(R.string.btn_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Returns true when at least one activity matches under MATCH_DEFAULT_ONLY. That flag limits
	 * results to activities accepting CATEGORY_DEFAULT, which implicit startActivity calls
	 * require.
	 */
	public static boolean isAvailable(Context CONTEXT, Intent targetIntent) {
		final PackageManager packageManager = CONTEXT.getPackageManager();
		final List<ResolveInfo> resolveInfos = packageManager
				.queryIntentActivities(targetIntent,
						PackageManager.MATCH_DEFAULT_ONLY);

		return resolveInfos.size() > 0;
	}
}
