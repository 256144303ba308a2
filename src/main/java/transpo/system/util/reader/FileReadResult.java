/*
 * Holds the outcome of one file read: the file name, a status code, a result string, an info
 * Message and a summary line. It is a plain data holder, set up through either constructor or its
 * setters.
 */
package transpo.system.util.reader;

import transpo.system.util.messaging.Message;
import transpo.system.util.messaging.StringMessage;

/**
 * Result of a file read.
 */

public class FileReadResult {
	// 0 error, 1 success, 3 warning
	private int status = 0;
	/**
	 * A name, not a File, so a result can be built for a file that could not be recognised.
	 */
	private String file = null;

	private String result = null;
	private Message info = null;
	private String resume = null;

	public FileReadResult(String file, int status, String result, String info, String resume) {
		super();
		this.file = file;
		this.status = status;
		this.result = result;
		// Plain text is wrapped in a StringMessage, so both constructors store info as a Message.
		this.info = new StringMessage( info );
		this.resume = resume;
	}

	public FileReadResult(String file, int status, String result, Message info, String resume) {
		super();
		this.file = file;
		this.status = status;
		this.result = result;
		this.info = info;
		this.resume = resume;
	}

	/**
	 * A result built this way keeps status 0, which counts as an error until setStatus changes it.
	 */
	public FileReadResult() {
		super();
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public Message getInfo() {
		return info;
	}

	public void setInfo(Message info) {
		this.info = info;
	}

	public String getResume() {
		return resume;
	}

	public void setResume(String resume) {
		this.resume = resume;
	}


}
