/*
 * Exception for encoding, decoding and reply errors, optionally carrying the header error, the
 * opcode, the reply error code and the reply object.
 */
package xdr;

public class XdrException extends Exception {
	public Object repack ;
	/**
	 * The value -1 marks an int field that no constructor set.
	 */
	public int error = -1;
	public int msg = -1;
	public int errCode = -1;
	public String str;
	public XdrException(String s) {
		super("XDR transfer Exception on " + s);
		str = s;
	}
	
	public XdrException(String s, int error, int msg) {
		super("XDR transfer Exception on " + s);
		this.error = error;
		this.msg = msg;
		str = s;
	}
	public XdrException(String s, int error, int msg, int errCode) {
		super("XDR transfer Exception on " + s);
		this.error = error;
		this.msg = msg;
		this.errCode = errCode ;
		str = s;
	}
}
