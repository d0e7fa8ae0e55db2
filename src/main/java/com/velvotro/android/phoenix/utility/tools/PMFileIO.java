package com.velvotro.android.phoenix.utility.tools;

import android.content.Context;

import com.velvotro.android.phoenix.utility.constants.PMConstants;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Provides encapsulated access to static file contents.  Useful for reading file contents from file system without knowing the full path.  Reads files from the application's private file storage.
 * 
 * This class uses the singleton pattern.
 */
public class PMFileIO {

	/**
	 * The first context passed in is kept; later calls ignore their context argument.
	 */
	private static PMFileIO _instance					= null;
	private Context _context								= null;

	private PMFileIO(Context context) {
		this._context = context;
	}
	
	public static PMFileIO getInstance(Context context) {
		if (PMFileIO._instance == null) {
			PMFileIO._instance = new PMFileIO(context);
		}
		return PMFileIO._instance;
	}

	/**
	 * Reads the whole file from the app's private storage. Returns null if the file is missing or
	 * a read fails. The stream is closed on every path.
	 */
	public byte[] getFile(String filename) {
		BufferedInputStream bis							= null;
		byte[] buffer									= new byte[PMConstants.sizes.ONE_K];
		
		try {
            bis						= new BufferedInputStream(this._context.openFileInput(filename), PMConstants.sizes.EIGHT_K);
            /* Create an expandable byte array to hold the data */
            ByteArrayOutputStream baf		= new ByteArrayOutputStream(PMConstants.sizes.EIGHT_K);
            /* Read file into the byte array */
            while (true) {
                   // read returns -1 at end of stream; only len bytes are copied because the last
                   // chunk may be partial.
                   int len							= bis.read(buffer);
                   if (len == -1) {
                       break;
                   }
                   baf.write(buffer, 0, len);
            }
            return baf.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeStream(bis);
		}
		
		return null;
	}
		
	/**
	 * Close the specified stream, logging any errors that occur.
	 * @param stream Stream to close.
	 */
	private void closeStream(Closeable stream) {

		if (stream != null) {
			try {
				stream.close();
			}
			catch (Exception x) {
				PMLog.e("PMFileIO/closeStream: Failed to close stream", x);
			}
		}
	}
}
