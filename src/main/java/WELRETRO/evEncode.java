/*
 * Follows the same shared-instance, native-call pattern as the cipher wrapper, but for encoding
 * that takes no key or algorithm. Each method clears the result fields, calls the EVJPKI library,
 * maps anything but EV_OK to EV_ERROR, and copies the text left in m_nArg1 into the caller's
 * buffer.
 */
package WELRETRO;

public class evEncode {
	private static evEncode s_instance = null;
	
	static {
		System.loadLibrary("EVJPKI");
	}
	
   	public static final int EV_OK          = 1; 
	public static final int EV_CANCEL      = 0;
	public static final int EV_ERROR      = -1;
	
	public static evEncode getInstance()
	{
    	if (s_instance == null)
    	{
    		s_instance = new evEncode();
    	}
    	return s_instance;
	}
	private evEncode()
	{
	}
	
	private native int nEVEncode(String sPlaintext);
	private native int nEVDecode(String sCiphertext);
	private native int nEVEncode_File(String sSourceFile,
			String sDestFile);
	private native int nEVDecode_File(String sSourceFile,
			String sDestFile);
	
	private String m_nErrorCode = "";
	private String m_nErrorMsg = "";
	private String m_nArg1 = "";
	
	public String getErrorCode() { return m_nErrorCode;}
	public String getErrorMsg()  { return m_nErrorMsg; }
	public String getErrorMessage()  { return m_nErrorMsg; }
	
	private void clearMember() {
		m_nErrorCode = "";
		m_nErrorMsg = "";
		m_nArg1="";
	}
	
	///////////////////////////////////////////////////////////////////////////////////
	// Public Method
	///
	public synchronized int EVEncode(StringBuffer sCiphertext, 
			String sPlaintext) {
		int _ret = 0;
		// Emptied first so a failed encode leaves the buffer empty; EV_CANCEL (0) also ends up as
		// EV_ERROR.
		sCiphertext.delete(0, sCiphertext.length());
		clearMember();
    	_ret = nEVEncode(sPlaintext);
    	if ( EV_OK != _ret ) {
    		return EV_ERROR;
    	}
    	sCiphertext.append(m_nArg1);
		return EV_OK;
	}
	
	public synchronized int EVDecode(StringBuffer sPlaintext, 
			String sCiphertext) {
		int _ret = 0;
		sPlaintext.delete(0, sPlaintext.length());
		clearMember();
    	// The decoded text is copied from m_nArg1 only after the native call returns EV_OK.
    	_ret = nEVDecode(sCiphertext);
    	if ( EV_OK != _ret ) {
    		return EV_ERROR;
    	}
    	sPlaintext.append(m_nArg1);
		return EV_OK;
	}

	public synchronized int EVEncode_File(String sSourceFile, 
			String sDestFile) {
		int _ret = 0;
		// Nothing is returned as text; the result is the file at sDestFile, and error details stay
		// readable through getErrorCode and getErrorMsg until the next call clears them.
		clearMember();
    	_ret = nEVEncode_File(sSourceFile, sDestFile);
    	if ( EV_OK != _ret ) {
    		return EV_ERROR;
    	}
		return EV_OK;
	}
	
	public synchronized int EVDecode_File(String sSourceFile, 
			String sDestFile) {
		int _ret = 0;
		clearMember();
    	_ret = nEVDecode_File(sSourceFile, sDestFile);
    	if ( EV_OK != _ret ) {
    		return EV_ERROR;
    	}
		return EV_OK;
	}

}
