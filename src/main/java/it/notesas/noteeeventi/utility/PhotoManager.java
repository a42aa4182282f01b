package it.notesas.noteeeventi.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class PhotoManager {

	 private File file;
	 public Bitmap readImageFromLocalPath(Context ctx, String localFileName){
		Bitmap bitmap = null;
	 	try {
	 		file = new File(ctx.getFilesDir(), localFileName);
	 	} 
	 	catch (Exception e) {
	 		e.printStackTrace();
	 	}
	 	// Returns null when the file is absent or cannot be decoded.
	 	if (file.exists()){
	 		 bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		 }
	 	return bitmap;
	 }
	 
	 public boolean deleteFile(Context ctx, String localFileName){
		 file = new File(ctx.getFilesDir(), localFileName);
		 // False when the file did not exist or could not be removed.
		 return file.delete();
	 }
	 
	 /**
	  * The picture is read and written on a thread of its own: the callers are click handlers on
	  * the UI thread, where opening the URL throws NetworkOnMainThreadException.
	  */
	 public void writeFromUrl (final Context ctx, final String urlPath, final String localFileName) throws IOException{
		 AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			 public void run() {
				 try {
					 write(ctx, urlPath, localFileName);
				 } catch (IOException e) {
					 e.printStackTrace();
				 }
			 }
		 });
	 }

	 private void write (Context ctx, String urlPath, String localFileName) throws IOException{

	     URL url = new URL(urlPath);
	     InputStream input = url.openStream();
	      try {
	    		OutputStream output = null;
		    	try {
		    		// Saved in the app's private files directory
		    		file = new File(ctx.getFilesDir(), localFileName);
		            output = new FileOutputStream(file);
		            byte[] buffer = new byte[1024];
			    	int bytesRead = 0;
			    	// read returns -1 at end of stream; a zero-length read writes nothing.
			    	while ((bytesRead = input.read(buffer, 0, buffer.length)) >= 0){
			    		output.write(buffer, 0, bytesRead);
			    	}
			    	Log.d("FILE", "File scritto");
		    	} 
		    	catch (Exception e) {
		    		e.printStackTrace();
		    		// A picture cut short is not kept, so no reader takes it for a whole one.
		    		file.delete();
		    	}
		    	finally{
		    		if (output != null) {
		    			output.close();
		    		}
		        }
	      } 
	      finally {
	         // The URL stream is closed even if creating the output file fails.
	         input.close();
	      }
	    }
}
