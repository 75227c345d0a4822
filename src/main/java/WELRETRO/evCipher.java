/*
 * Wraps a native cipher library behind a single shared instance. Each public method clears the
 * result fields, passes its arguments plus the currently selected algorithm ID to a native call,
 * and turns any return other than EV_OK into EV_ERROR. String results come back through m_nArg1,
 * which the Java code here only ever clears, so the native call fills it before the method copies
 * it into the caller's StringBuffer. Error details are read afterwards through the getters.
 */
package WELRETRO;

public class evCipher {
	private static evCipher s_instance = null;
	
	static {
		// Runs once when the class is initialised; if the EVJPKI library cannot be found, the JVM
		// throws UnsatisfiedLinkError here, before any native method can be called.
		System.loadLibrary("EVJPKI");
	}
	
   	public static final int EV_OK          = 1; 
	public static final int EV_CANCEL      = 0;
	public static final int EV_ERROR      = -1;
	public static final int EV_CIPHER                        = 0x03000000;       // 대칭키 암호화 모듈 관련 정의
	
	/* 
	알고리즘 ID  			암호화 알고리즘 선언
	*/
	public static final int EV_CIPHER_ALGID_DES				= (EV_CIPHER|0x0001);
	public static final int EV_CIPHER_ALGID_3DES_2KEY 		= (EV_CIPHER|0x0002);
	public static final int EV_CIPHER_ALGID_3DES_3KEY 		= (EV_CIPHER|0x0003);
	/**
	 * Each algorithm ID ORs a small code into the EV_CIPHER high byte, so SEED is 0x03000000 |
	 * 0x0004 = 0x03000004.
	 */
	public static final int EV_CIPHER_ALGID_SEED			= (EV_CIPHER|0x0004);
	public static final int EV_CIPHER_ALGID_BLOWFISH 		= (EV_CIPHER|0x0005);
	public static final int EV_CIPHER_ALGID_RIJNDAEL 		= (EV_CIPHER|0x0006);
	/**
	 * AES is an alias, not a new ID: it equals the Rijndael value 0x03000006, so the native side
	 * receives the same number for both.
	 */
	public static final int EV_CIPHER_ALGID_AES      		= EV_CIPHER_ALGID_RIJNDAEL;
	public static final int EV_CIPHER_ALGID_CAST			= (EV_CIPHER|0x0007);
	public static final int EV_CIPHER_ALGID_IDEA			= (EV_CIPHER|0x0008);
	public static final int EV_CIPHER_ALGID_RC2				= (EV_CIPHER|0x0009);
	public static final int EV_CIPHER_ALGID_RC5				= (EV_CIPHER|0x000A);
	public static final int EV_CIPHER_ALGID_SKIPJACK		= (EV_CIPHER|0x000B);
	public static final int EV_CIPHER_ALGID_RC4_40   		= (EV_CIPHER|0x000C);
	public static final int EV_CIPHER_ALGID_RC4_128  		= (EV_CIPHER|0x000D);
	
	/**
	 * Three-key 3DES is what the instance starts with until EVSetEncryptionAlgorithm picks another
	 * ID.
	 */
	public static final int DEF_CIPHER_AlgorithmID    		= EV_CIPHER_ALGID_3DES_3KEY;
	
	/**
	 * Static, so it is shared by the whole class rather than held per instance; the private
	 * constructor writes the default into it, and every public operation reads it at call time.
	 */
	private static int CIPHERAlgorithm;
	
	/**
	 * Lazily creates the one instance; synchronized so two threads calling first at once cannot
	 * each build an instance, which would also reset CIPHERAlgorithm a second time.
	 */
	public static synchronized evCipher getInstance()
	{
    	if (s_instance == null)
    	{
    		s_instance = new evCipher();
    	}
    	return s_instance;
	}
	private evCipher()
	{
		CIPHERAlgorithm = DEF_CIPHER_AlgorithmID;
	}
	
	/**
	 * Each native method reports success as EV_OK; any text it produces is picked up from m_nArg1
	 * rather than returned.
	 */
	private native int nEVGenerateSecretKey(int           nAlgID);
	private native int nEVDeriveSecretKeyFromPassword(
									String                sPassword,
								    int                   nAlgID);
	private native int nEVGenerateRandomNumber(int           nLength,
			                        int           nAlgID);
	private native int nEVEncrypt(String sPlaintext,
							 String sKey,
							 int nAlgID);
	private native int nEVDecrypt(String sCiphertext,
							 String sKey,
							 int nAlgID);
	private native int nEVEncrypt_File(String sSourceFile,
			String sDestFile,
			String sKey,
			int    nAlgID);
	private native int nEVDecrypt_File(String sSourceFile,
			String sDestFile,
			String sKey,
	int    nAlgID);
	/**
	 * Java only clears these, so they describe the last native call and are wiped at the start of
	 * the next one.
	 */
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
	public synchronized void EVSetEncryptionAlgorithm(int nAlgID)
	{
		// No check is made that nAlgID is one of the constants above; the value is passed to later
		// native calls and stays in force for all callers because the field is static.
		CIPHERAlgorithm = nAlgID;
	}
	
	public synchronized int EVGenerateSecretKey(StringBuffer sSecretKey) {
		int _ret = 0;
		// The output buffer is emptied first, so on failure the caller is left with an empty
		// buffer rather than stale content.
		sSecretKey.delete(0, sSecretKey.length());
		clearMember();
    	_ret = nEVGenerateSecretKey(CIPHERAlgorithm);
    	// Anything but EV_OK, including EV_CANCEL (0) or an unexpected code such as 5, is reported
    	// as EV_ERROR; the native code itself is dropped, so callers read getErrorCode for detail.
    	if ( EV_OK != _ret ) {
    		return EV_ERROR;
    	}
    	// Appends, but the buffer was emptied above, so it ends up holding exactly the generated
    	// key.
    	sSecretKey.append(m_nArg1);
		return EV_OK;
	}
	
	public synchronized int EVDeriveSecretKeyFromPassword(StringBuffer sSecretKey, 
			String sPassword) {
		int _ret = 0;
		sSecretKey.delete(0, sSecretKey.length());
		clearMember();
    	_ret = nEVDeriveSecretKeyFromPassword(sPassword, CIPHERAlgorithm);
    	if ( EV_OK != _ret ) {
    		return EV_ERROR;
    	}
    	sSecretKey.append(m_nArg1);
		return EV_OK;
	}

	public synchronized int EVGenerateRandomNumber(StringBuffer sRandom, 
			int                  nLength) {
		int _ret = 0;
		sRandom.delete(0, sRandom.length());
		clearMember();
    	// The algorithm ID is passed along even for random data, and nLength is forwarded
    	// unchecked, so zero or negative lengths are left to the native side.
    	_ret = nEVGenerateRandomNumber(nLength, CIPHERAlgorithm);
    	if ( EV_OK != _ret ) {
    		return EV_ERROR;
    	}
    	sRandom.append(m_nArg1);
		return EV_OK;
	}
	
	public synchronized int EVEncrypt(StringBuffer sCiphertext, 
			String sPlaintext, 
			String sKey) {
		int _ret = 0;
		sCiphertext.delete(0, sCiphertext.length());
		clearMember();
    	// Decrypting this output later needs the same key text and the same algorithm selection,
    	// since both are passed to the native call.
    	_ret = nEVEncrypt(sPlaintext, sKey, CIPHERAlgorithm);
    	if ( EV_OK != _ret ) {
    		return EV_ERROR;
    	}
    	sCiphertext.append(m_nArg1);
		return EV_OK;
	}
	
	public synchronized int EVDecrypt(StringBuffer sPlaintext, 
			String sCiphertext, 
			String sKey) {
		int _ret = 0;
		sPlaintext.delete(0, sPlaintext.length());
		clearMember();
    	_ret = nEVDecrypt(sCiphertext, sKey, CIPHERAlgorithm);
    	if ( EV_OK != _ret ) {
    		return EV_ERROR;
    	}
    	sPlaintext.append(m_nArg1);
		return EV_OK;
	}

	public synchronized int EVEncrypt_File(String sSourceFile, 
			String sDestFile, 
			String sKey) {
		int _ret = 0;
		// File operations write to sDestFile natively and return no text, so only the error fields
		// are cleared here.
		clearMember();
    	_ret = nEVEncrypt_File(sSourceFile, sDestFile, sKey, CIPHERAlgorithm);
    	if ( EV_OK != _ret ) {
    		return EV_ERROR;
    	}
		return EV_OK;
	}
	
	public synchronized int EVDecrypt_File(String sSourceFile, 
			String sDestFile, 
			String sKey) {
		int _ret = 0;
		clearMember();
    	_ret = nEVDecrypt_File(sSourceFile, sDestFile, sKey, CIPHERAlgorithm);
    	if ( EV_OK != _ret ) {
    		return EV_ERROR;
    	}
		return EV_OK;
	}


}
