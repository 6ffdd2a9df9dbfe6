package cc.mibelor.mobile.sevenpa.api;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies one bundled asset into a folder on external storage, doing the file work on a new thread
 * so the caller does not wait.
 */
public class saveAssetsToSd {
	String lock = "";
	private Context context;

	public saveAssetsToSd(Context context) {
		this.context = context;
	}

	private void copyAsset(CopyJob job) {
		// Every copy holds the same lock, so two copies never write at the same time.
		synchronized (lock) {
			try (InputStream in = job.in) {
				// When external storage is not mounted, nothing is written and the flag stays
				// unset. The asset stream is closed either way.
				if (Environment.getExternalStorageState().equals(  
			            Environment.MEDIA_MOUNTED)) {
					File file = new File(job.folder);
					file.mkdirs();
					try (OutputStream os = new FileOutputStream(job.filePath)) {
						byte buf[] = new byte[1024 * 10];
						int len;
						while ((len = in.read(buf)) != -1) {
							os.write(buf, 0, len);
							os.flush();
						}
					}
					// The flag is set only after the whole stream was copied and the file
					// closed.
					ShareTool.setSaveLogoFileFlag(context, true);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void execute(String assetsFilesName, String folder) {
		try {
			// Opening here means a missing asset name fails on the caller's thread and no thread
			// is started.
			InputStream in = context.getAssets().open(assetsFilesName); 
			String filePath = folder + "/" + assetsFilesName;
			CopyJob job = new CopyJob();
			job.in = in;
			job.filePath = filePath;
			job.folder = folder;
			// copy the asset on a background thread
			new Thread() {
				@Override
				public void run() {
					copyAsset(job);
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	class CopyJob {
		String folder;
		String filePath;
		InputStream in;
	}
}
