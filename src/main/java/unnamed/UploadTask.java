/*
 * Runs off the UI thread to check the chosen file and the settings of the selected upload service,
 * and can scale and rotate an image into a cache file as JPEG. It then launches either the upload
 * activity or AndFTP. doInBackground calls prepareUpload, whose Integer result (0 stop, 1 upload
 * activity, 2 AndFTP) reaches handleResult through onPostExecute. Status text goes through
 * publishProgress to showProgress, which pairs it with the uploadStatus field, so each path sets
 * that field before it publishes. streamUri is set only when a resize starts, and it tells
 * handleResult to send the cache file instead of the original.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.talnorel.apps.urly.FileUpload;
import com.talnorel.apps.urly.URLyMain;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Prepares the selected file for upload (resizing images if requested) and
 * hands it to the upload activity or to AndFTP.
 */
public class UploadTask extends AsyncTask {

   final URLyMain activity;
   /**
    * Status code shown with each message: 0 on every error path, and 2 once all checks have
    * passed.
    */
   private int uploadStatus = 0;
   /**
    * Stays null unless the resize branch runs. handleResult treats a non-null value as "use the
    * cache file".
    */
   Uri streamUri = null;

   /**
    * Constructor which creates a new UploadTask for current activity
    *
    * @param urlyMain current activity
    */
   public UploadTask(URLyMain urlyMain) {
      super();
      this.activity = urlyMain;
   }

   /**
    * Prepare the upload in background thread.
    *
    * @param params Void
    * @return 0 for failure, nonzero for success.
    */
   protected Integer prepareUpload(Void... params) {
      Log.i("URLy_Main", "Begin UploadTask...");
      Log.i("URLy_Main", "fileURLText: " + ((URLyMain.getUploadUrlEdit(activity) == null) ? "null" : URLyMain.getUploadUrlEdit(activity).getText().toString()));
      Log.i("URLy_Main", "contentUri = " + ((URLyMain.getUploadFileUri(activity) == null) ? "null" : URLyMain.getUploadFileUri(activity).toString()));
      // A null or empty URI means no file was picked, so the task stops before any service checks.
      if (URLyMain.getUploadFileUri(activity) == null || URLyMain.getUploadFileUri(activity).equals(Uri.EMPTY)) {
         uploadStatus = 0;
         publishProgress(new String[]{"Please select a file to upload, first."});
         return 0;
      }
      if (activity.selectedUploadService.equals("AndFTP") && URLyMain.getAndftpServer(activity).equals("")) {
         uploadStatus = 0;
         publishProgress(new String[]{"You have to enter FTP server details in preferences."});
         return 0;
      }
      // Gallery3 needs the album URL, the API key and the server URL; any one of them empty stops
      // the task.
      if (activity.selectedUploadService.equals("Gallery3") &&
         (URLyMain.getGallery3AlbumUrl(activity).equals("") || URLyMain.getGallery3ApiKey(activity).equals("") || URLyMain.getGallery3Url(activity).equals(""))) {
         uploadStatus = 0;
         publishProgress(new String[]{"You have to enter Gallery3 server details and select an album in preferences."});
         return 0;
      }
      // Each known service gets its own hint. A service that matches no branch still returns 0,
      // but without publishing a message.
      if (!URLyMain.invokeIsServiceReady(activity, activity.selectedUploadService)) {
         uploadStatus = 0;
         if (activity.selectedUploadService.equals("Dropbox")) {
            publishProgress(new String[]{"You need to perform Dropbox authorization in preferences, first."});
         } else if (activity.selectedUploadService.equals("Box")) {
            publishProgress(new String[]{"You need to perform Box authorization in preferences, first."});
         } else if (activity.selectedUploadService.equals("picplz")) {
            publishProgress(new String[]{"You need to perform picplz authorization in preferences, first."});
         } else if (activity.selectedUploadService.equals("CloudApp")) {
            publishProgress(new String[]{"You need to enter your CloudApp E-Mail address and password in the preferences."});
         } else if (URLyMain.invokeIsTwitterImageService(activity, activity.selectedUploadService)) {
            publishProgress(new String[]{"You need to authorize URLy for Twitter in the preferences, first."});
         } else if (URLyMain.invokeUsesTwitterName(activity, activity.selectedUploadService)) {
            publishProgress(new String[]{"You need to perform Twitter OAuth or enter an individual Twitter name in preferences."});
         }
         return 0;
      }
      // Messages from here on are shown with status 2 unless an error path resets it to 0.
      uploadStatus = 2;
      // Stays 0 and is returned only by the size check at the end, when a pending upload's cache
      // file is too large.
      Integer uploadResult = 0;
      // Resizing happens only for image uploads where both target dimensions are positive;
      // otherwise the original file is used unchanged.
      if (URLyMain.isImageUpload(activity) && URLyMain.getSelectedResizeHeight(activity) > 0 && URLyMain.getSelectedResizeWidth(activity) > 0) {
         publishProgress(new String[]{"Resizing image..."});
         InputStream inputStream = null;
         Log.i("URLy_Main", "Creating temp file in cache.");
         // Set before the streams are opened; on a later failure the task returns 0, and
         // handleResult does nothing with it.
         streamUri = Uri.fromFile(URLyMain.getCacheFile(activity));
         OutputStream outputStream = null;
         try {
            // For AndFTP the file is opened through openFileOutput with MODE_WORLD_READABLE under
            // the cache file's name; other services write to the cache file directly.
            if (activity.selectedUploadService.equals("AndFTP")) {
               outputStream = activity.openFileOutput(URLyMain.getCacheFile(activity).getName(), Context.MODE_WORLD_READABLE);
            } else {
               outputStream = new FileOutputStream(URLyMain.getCacheFile(activity));
            }
         } catch (FileNotFoundException fex) {
            uploadStatus = 0;
            publishProgress(new String[]{"Couldn't create file in cache directory: " + fex.toString()});
            return 0;
         }
         // Checked after the output stream was opened, because opening a FileOutputStream is what
         // creates the file.
         boolean cacheExists = URLyMain.getCacheFile(activity).exists();
         Log.i("URLy_Main", "Temp file exists: " + cacheExists);
         if (!cacheExists) {
            uploadStatus = 0;
            publishProgress(new String[]{"Couldn't create file in cache directory."});
            return 0;
         }
         // A known file of at least one byte is read straight from disk; otherwise the picked URI
         // is opened through the ContentResolver.
         if (URLyMain.getUploadFile(activity) != null && URLyMain.getUploadFileSize(activity) >= 1) {
            try {
               Log.i("URLy_Main", "Getting FileInputStream...");
               inputStream = new FileInputStream(URLyMain.getUploadFile(activity));
            } catch (FileNotFoundException fe) {
               Log.e("URLy_Main", "Exception on opening FileInputStream: " + fe.toString());
               uploadStatus = 0;
               publishProgress(new String[]{"Exception on opening FileInputStream: " + fe.toString()});
               return 0;
            }
         } else {
            try {
               Log.i("URLy_Main", "Getting InputStream...");
               inputStream = activity.getContentResolver().openInputStream(URLyMain.getUploadFileUri(activity));
            } catch (FileNotFoundException fe) {
               Log.e("URLy_Main", "Exception on opening InputStream: " + fe.toString());
               uploadStatus = 0;
               publishProgress(new String[]{"Exception on opening InputStream: " + fe.toString()});
               return 0;
            }
         }
         Bitmap inbmp = null;
         Bitmap outbmp = null;
         Options opt = new Options();
         // The width is known to be positive from the check above, so this division cannot be by
         // zero. The ratio is cut down to 1, 2, 4, 8 or 16: a 3264-wide image with target 800
         // gives 4, which stays 4, and 1600 with target 500 gives 3, which becomes 2.
         int sampleSize = URLyMain.getImageWidth(activity) / URLyMain.getSelectedResizeWidth(activity);
         sampleSize = (sampleSize > 15) ? 16 : (sampleSize > 7) ? 8 : (sampleSize > 3) ? 4 : (sampleSize > 1) ? 2 : 1;
         // Supplies a 16 KB scratch buffer for decoding.
         opt.inTempStorage = new byte[16384];
         opt.inDither = false;
         boolean failure = false;
         if (inputStream != null) {
            try {
               opt.inSampleSize = sampleSize;
               Log.i("URLy_Main", "Decoding Bitmap with inSampleSize = " + opt.inSampleSize);
               // Decodes at 1/sampleSize of the full size, so a large photo never has to fit in
               // memory at full resolution.
               inbmp = BitmapFactory.decodeStream(inputStream, null, opt);
            } catch (Exception ex) {
               Log.e("URLy_Main", "Failure: " + ex.toString());
               failure = true;
            }
            try {
               inputStream.close();
            } catch (IOException e) {
               Log.e("URLy_Main", "Exception while closing InputStream: " + e.toString());
            }
            // A decode failure is only logged here. A null inbmp makes the scaling below throw,
            // and that throw is reported as a scaling error with result 0.
            if (!failure && inbmp != null) {
               Log.i("URLy_Main", "Success");
            }
            try {
               // The scale factors are taken from the decoded, already subsampled size, with each
               // axis on its own. The output therefore has exactly the selected width and height
               // whatever the source aspect ratio; for example, a decoded width of 816 with target
               // 800 gives x ≈ 0.98.
               Matrix rotmatr = new Matrix();

               // Resize
               float x = ((float) URLyMain.getSelectedResizeWidth(activity)) / inbmp.getWidth();
               float y = ((float) URLyMain.getSelectedResizeHeight(activity)) / inbmp.getHeight();
               rotmatr.postScale(x, y);

               // Rotation follows scaling, so at 90 or 270 degrees the saved image has the
               // selected width and height swapped.
               if (URLyMain.getExifOrientation(activity) != ExifInterface.ORIENTATION_NORMAL) {
                  Log.i("URLy_Main", "orientation = " + URLyMain.getExifOrientation(activity) + ", rotation = " + URLyMain.getExifRotation(activity));
                  rotmatr.postRotate(URLyMain.getExifRotation(activity));
               }

               // Save the new bitmap to file
               Log.i("URLy_Main", "Creating scaled Bitmap...");
               // Passing true filters the pixels while transforming, which gives smoother scaling
               // than nearest-neighbour.
               outbmp = Bitmap.createBitmap(inbmp, 0, 0, inbmp.getWidth(), inbmp.getHeight(), rotmatr, true);
               Log.i("URLy_Main", "Saving scaled Bitmap...");
               // Always writes JPEG at the configured quality, whatever the format of the source
               // image.
               outbmp.compress(Bitmap.CompressFormat.JPEG, URLyMain.getJpegQuality(activity), outputStream);
               // Both bitmaps are recycled right after writing, so their pixel memory is freed
               // without waiting for garbage collection.
               inbmp.recycle();
               outbmp.recycle();
            } catch (Exception x) {
               Log.e("URLy_Main", "Exception while scaling bitmap: " + x.toString());
               uploadStatus = 0;
               publishProgress(new String[]{"Exception while scaling bitmap: " + x.toString()});
               return 0;
            }
            // Flush and close errors are only logged and leave the result unchanged.
            try {
               outputStream.flush();
            } catch (IOException e) {
               Log.e("URLy_Main", "Exception while flushing OutputStream: " + e.toString());
            }
            try {
               outputStream.close();
            } catch (IOException e) {
               Log.e("URLy_Main", "Exception while closing OutputStream: " + e.toString());
            }
         }
      }
      // Publishes an empty message, which replaces any earlier status text.
      publishProgress(new String[]{""});
      // Proceeds unless an upload is pending and an existing cache file exceeds the auto-upload
      // limit in KB. With a limit of 500 the bound is 512000 bytes, so a pending 600000-byte file
      // only shows its size and returns 0.
      if (!URLyMain.isUploadPending(activity)
         || URLyMain.getCacheFile(activity) == null
         || !URLyMain.getCacheFile(activity).exists()
         || URLyMain.getCacheFile(activity).length() <= (URLyMain.getAutoUploadMaxSize(activity) * 1024)) {
         // AndFTP is handled by launching AndFTP (result 2); every other service goes to the
         // upload activity (result 1).
         if (activity.selectedUploadService.equals("AndFTP")) {
            return 2;
         }
         return 1;
      } else {
         publishProgress(new String[]{"Resized file size: " + WebUtils.formatSize(URLyMain.getCacheFile(activity).length())});
      }
      return uploadResult;
   }

   /**
    * Starts the upload activity or AndFTP for the prepared file.
    * Runs on the UI thread.
    *
    * @param result Integer
    */
   protected void handleResult(Integer result) {
      super.onPostExecute(result);
      Intent intent;
      // The pending flag is cleared for every result, including 0.
      URLyMain.setUploadPending(activity, false);
      switch (result) {
         case 1:
            try {
               intent = new Intent(activity, FileUpload.class);
               intent.putExtra("selectedService", activity.selectedUploadService);
               intent.putExtra("filename", URLyMain.getUploadFileName(activity));
               intent.putExtra("imageUpload", URLyMain.isImageUpload(activity));
               intent.putExtra("videoUpload", URLyMain.isVideoUpload(activity));
               // streamLength and fullFilePath describe the original file here; they are
               // overwritten further down when a resized cache file exists.
               intent.putExtra("streamLength", URLyMain.getUploadFileSize(activity));
               intent.putExtra("scheme", URLyMain.getUploadScheme(activity));
               intent.putExtra("fullFilePath", URLyMain.getUploadFilePath(activity));

               if (URLyMain.isTwiccaUpload(activity)) {

                  intent.putExtra("twiccaTwitterName", URLyMain.getTwitterScreenName(activity));
               }
               // Services that accept a message get the text from the message field, cut to
               // getMaxChars: 150 characters with a limit of 140 keep the first 140.
               if (URLyMain.invokeSupportsUploadMessage(activity, activity.selectedUploadService)) {
                  String uploadMessage = URLyMain.getUploadMessageEdit(activity).getText().toString();
                  if (uploadMessage != null && uploadMessage.length() > 0) {
                     if (uploadMessage.length() > URLyMain.getMaxChars(activity)) {
                        uploadMessage = uploadMessage.substring(0, URLyMain.getMaxChars(activity));
                     }
                  }
                  intent.putExtra("uploadMessage", uploadMessage);
               }

               if (URLyMain.getMimeType(activity).length() > 0) {
                  intent.setType(URLyMain.getMimeType(activity));
               }
               // Extras carried over from the activity are copied after the keys above, so a key
               // with the same name replaces the value set earlier.
               if (URLyMain.getIntentExtras(activity) != null) {
                  intent.putExtras(URLyMain.getIntentExtras(activity));
               }
               // A resized file replaces the path, stream and length. Without one, the original
               // URI is added only when the copied extras did not already carry a stream.
               if (streamUri != null && URLyMain.getCacheFile(activity) != null) {
                  intent.putExtra("fullFilePath", URLyMain.getCacheFile(activity).getAbsolutePath());
                  intent.putExtra(Intent.EXTRA_STREAM, streamUri);
                  intent.putExtra("streamLength", URLyMain.getCacheFile(activity).length());
               } else if (URLyMain.getUploadFileUri(activity) != null && intent.getExtras().get(Intent.EXTRA_STREAM) == null) {
                  intent.putExtra(Intent.EXTRA_STREAM, URLyMain.getUploadFileUri(activity));

               }
               URLyMain.setUploadPending(activity, false);
               // The upload activity reports back under request code 3.
               activity.startActivityForResult(intent, 3);
            } catch (Exception e) {

            }
            break;

         case 2:
            try {
               intent = new Intent();
               intent.setAction(Intent.ACTION_PICK);
               // The server string gets an ftp prefix and is paired with AndFTP's own directory
               // MIME type, so that the intent targets AndFTP.
               intent.setDataAndType(Uri.parse(WebUtils.ensureFtpPrefix(URLyMain.getAndftpServer(activity))), "vnd.android.cursor.dir/lysesoft.andftp.uri");
               // If nothing can handle the intent, the task shows an error with status 0 and skips
               // the launch.
               if (!WebUtils.isIntentResolvable(activity.getApplicationContext(), intent)) {
                  URLyMain.invokeShowUploadStatusLine(activity, 0, "Couldn't find AndFTP. Install from market or website.");
                  break;
               }

               intent.putExtra("ftp_username", URLyMain.getAndftpUsername(activity));
               intent.putExtra("ftp_password", URLyMain.getAndftpPassword(activity));
               intent.putExtra("ftp_pasv", "true");
               intent.putExtra("close_ui", "true");
               intent.putExtra("ftp_encoding", "UTF8");
               intent.putExtra("command_type", "upload");
               intent.putExtra("progress_title", "Uploading files...");

               // AndFTP gets the resized cache file's absolute path when one was made, and the
               // original file's path otherwise.
               if (streamUri != null && URLyMain.getCacheFile(activity) != null) {
                  intent.putExtra("local_file1", URLyMain.getCacheFile(activity).getAbsolutePath()); // Use full path to file which is to be uploaded.
               } else {
                  intent.putExtra("local_file1", URLyMain.getUploadFilePath(activity)); // Use full path to file which is to be uploaded.
               }
               // No need to use "remote_folder" parameter to specify folder, but can be used if required.
               if (URLyMain.getAndftpPath(activity) != null && !URLyMain.getAndftpPath(activity).equals("")) {
                  intent.putExtra("remote_folder", URLyMain.getAndftpPath(activity));
               }
               // AndFTP reports back under request code 5.
               activity.startActivityForResult(intent, 5);
            } catch (Exception e) {

            }
            break;

         // A result of 0 launches nothing; the message for that case was already published.
         default:
            break;
      }
   }

   /**
    * Shows the current upload status to the user.
    * Triggered on the UI thread through publishProgress().
    *
    * @param values String
    */
   protected void showProgress(String... values) {
      super.onProgressUpdate(values);
      // Only the first value is shown, together with uploadStatus as it stands when this runs on
      // the UI thread.
      URLyMain.invokeShowUploadStatusLine(activity, uploadStatus, values[0]);
   }

   @Override
   protected Object doInBackground(Object... params) {
      // The params are ignored; prepareUpload reads everything from the activity.
      return prepareUpload();
   }

   @Override
   protected void onPostExecute(Object result) {
      // The cast holds because prepareUpload returns only Integer values.
      handleResult((Integer) result);
   }

   @Override
   protected void onProgressUpdate(Object... values) {
      // Every publishProgress call passes a String[], and varargs hands that array through as it
      // is, so this cast succeeds.
      showProgress((String[]) values);
   }
}
