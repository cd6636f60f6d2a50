/*
 * Runs one upload off the UI thread for a FileUpload. It posts a preparing status message, calls
 * the upload method that matches the selected service name and stores what it returns as the
 * result, then posts the upload's uiTask to its handler. That post runs after the try, whether the
 * upload finished, threw, or matched no name, so the waiting code is told in each case.
 */
package unnamed;

import com.talnorel.apps.urly.FileUpload;

public class FileUploadThread extends Thread {
	
	final FileUpload upload;
	
	public FileUploadThread(final FileUpload theupload) {
		upload = theupload;
	}
	
	@Override
	public void run() {
    	try {
    		FileUpload.sendStatusMessage(upload, FileUpload.getPreparingText(upload) + "...");
    		// Names are compared case-sensitively in a fixed order; a name that matches no branch
    		// leaves the result unset.
    		if (FileUpload.getSelectedService(upload).equals("ImageShack")) {
    			FileUpload.setUploadResult(upload, FileUpload.uploadImageShack(upload));
    		} else if (FileUpload.getSelectedService(upload).equals("Dropbox")) {
    			FileUpload.setUploadResult(upload, FileUpload.uploadDropbox(upload));
    		} else if (FileUpload.getSelectedService(upload).equals("Box")) {
    			FileUpload.setUploadResult(upload, FileUpload.uploadBox(upload));
    		} else if (FileUpload.getSelectedService(upload).equals("CloudApp")) {
    			FileUpload.setUploadResult(upload, FileUpload.uploadCloudApp(upload));
    		} else if (FileUpload.getSelectedService(upload).equals("Twitpic")) {
    			FileUpload.setUploadResult(upload, FileUpload.uploadTwitpic(upload));
    		} else if (FileUpload.getSelectedService(upload).equals("Imgur")) {
    			FileUpload.setUploadResult(upload, FileUpload.uploadImgur(upload));
    		} else if (FileUpload.getSelectedService(upload).equals("picplz")) {
    			FileUpload.setUploadResult(upload, FileUpload.uploadPicplz(upload));
    		} else if (FileUpload.getSelectedService(upload).equals("Yfrog")) {
    			FileUpload.setUploadResult(upload, FileUpload.uploadYfrog(upload));
    		} else if (FileUpload.getSelectedService(upload).equals("Gallery3")) {
    			FileUpload.setUploadResult(upload, FileUpload.uploadGallery3(upload));
    		} else if (FileUpload.getSelectedService(upload).equals("TwitrPix")) {
    			FileUpload.setUploadResult(upload, FileUpload.uploadTwitrPix(upload));
    		} else if (FileUpload.getSelectedService(upload).equals("Moby")) {
    			FileUpload.setUploadResult(upload, FileUpload.uploadMobypicture(upload));
    		} else if (FileUpload.getSelectedService(upload).equals("Twitgoo")) {
    			FileUpload.setUploadResult(upload, FileUpload.uploadTwitgoo(upload));
    		} else if (FileUpload.getSelectedService(upload).equals("img.ly")) {
    			FileUpload.setUploadResult(upload, FileUpload.uploadImgly(upload));
    		} else if (FileUpload.getSelectedService(upload).equals("twipl.net")) {
    			FileUpload.setUploadResult(upload, FileUpload.uploadTwiplNet(upload));
    		} else if (FileUpload.getSelectedService(upload).equals("Pikchur")) {
    			FileUpload.setUploadResult(upload, FileUpload.uploadPikchur(upload));
    		} else if (FileUpload.getSelectedService(upload).equals("Plixi")) {
    			// This branch opens the input stream from the stream URI here and hands it to the
    			// uploader; openInputStream can throw if the URI can't be opened, which the catch
    			// below absorbs.
    			FileUpload.setUploadResult(upload, FileUpload.uploadPlixi(upload, upload.getContentResolver().openInputStream(FileUpload.getStreamUri(upload))));
    		} else if (FileUpload.getSelectedService(upload).equals("ifile.it")) {
    			FileUpload.setUploadResult(upload, FileUpload.uploadIfile(upload));
    		} else if (FileUpload.getSelectedService(upload).equals("Posterous")) {
    			FileUpload.setUploadResult(upload, FileUpload.uploadPosterous(upload));
    		} else if (FileUpload.getSelectedService(upload).equals("min.us")) {
    			FileUpload.setUploadResult(upload, FileUpload.uploadMinUs(upload));
    		} else if (FileUpload.getSelectedService(upload).equals("Twic.li")) {
    			FileUpload.setUploadResult(upload, FileUpload.uploadTwicLi(upload));
    		}
    	} catch (Exception e) {
    		// An exception anywhere in the try skips setUploadResult for that run.
    		e.toString();
    	}
    	upload.handler.post(upload.uiTask);
    }
}
