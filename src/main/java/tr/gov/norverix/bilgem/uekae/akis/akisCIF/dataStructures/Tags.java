package tr.gov.norverix.bilgem.uekae.akis.akisCIF.dataStructures;

/**
 * Defines some static members which are related with TLV Tags.<br/>
 * These integer parameters represents ISO7816-4 standart tags. For more
 * details about tags refer ISO7816-4 generic TLV structure Encoding Rules (ERs)
 * 
 */
public class Tags{
	
	public static final int HeaderList = 0x4D;	// Header List Tag for Create Object or Write to Object
	public static final int Key = 0xbf;			// Key object tag global
	public static final int SymmKey = 0x8a;      				// Symmetric key object tag
	public static final int SymmKeyAES = 0x8a;					// AES key object tag
	public static final int SymmKey3DES = 0x8b;					// 3DES Key Object Tag 
	public static final int AsymmPriKey = 0x90;  				// Asymmetric private key object tag
	public static final int AsymmPubKey = 0xA0;  				// Asymmetric public key object tag
	public static final int AsymmPriKeyECC = 0x91;				// ECC private key Tag
	public static final int AsymmPubKeyECC = 0xA1;				// ECC public key Tag
	public static final int PinObj = 0x81;					// Pin object tag
	public static final int KeyHeader = 0xA0;				// Header containing all the Key attributes
	public static final int ObjName = 0x84;					// Object Name tag in TLV
	public static final int MaxTryCount = 0x9A;             // Maximum try count tag in TLV
	public static final int RemTryCount = 0x9B;				// Remaining try countr tag in TLV
	public static final int MaxUsageCount = 0x9C;			// Maximum usage count tag in TLV
	public static final int RemUsageCount = 0x9D;			// Remaining usage count tag in TLV
	public static final int NonRepFlag = 0x9E;				// Non-Repudiation flag (allowed if 0x FF) tag in TLV
	public static final int ObjLen = 0x80;					// Object Length Tag in TLV
	public static final int Access = 0xA1;					// Access Control tag in TLV
	public static final int ContactAccess = 0xCB;			// Access Control tag in TLV
	public static final int ContactlessAccess = 0xCC;		// Access Control tag in TLV
	public static final int BerTLVInfo = 0xA5;				// Ber TLV Info Tag
	public static final int Info = 0x85;					// Option Info tag
	public static final int PriKeyDH = 0x92;				// Private Key tag for Diffie-Hellman
	public static final int PubKeyDH = 0xA2;				// Public Key tag for Diffie-Hellman
	public static final int EffectiveDate = 0x5F25;			// Effective Date
	public static final int ExpirationDate = 0x5F24;		// Expiration Date
	public static final int UsageOID = 0x06;				// OID could identify the usage area of the key
	public static final int DHPrvKey = 0x48;
	public static final int DHPubKey = 0x49;
	public static final int DHpri = 0x85;					// Tag value for the private part of DH-KeyPair
	public static final int DHpub = 0x84;					// Tag value for the public part of DH-KeyPair
	public static final int DHmodulus = 0x81;
	public static final int DHorder = 0x82;
	public static final int DHgenerator = 0x83;
	public static final int PrivateKeyIndicator = 0x7f;		// Private Key Indicator for ECC
	public static final int PriKey = 0x48;					// Private Key Object Tag
	public static final int P = 0x92;						// p primer (component of the RSA private key object)
	public static final int Q = 0x93;						// q primer (component of the RSA private key object)
	public static final int QInv = 0x94;					// q primer inverse (component of the RSA private key object)
	public static final int DP = 0x95;						// modPInv (component of the RSA private key object)
	public static final int DQ = 0x96;						// modQInv (component of the RSA private key object)
	public static final int PubKey = 0x49;					// Public Key Object Tag
	public static final int N = 0x81;						// modulus (component of the RSA public key object)
	public static final int E = 0x82;						// e (component of the RSA public key object)
	public static final int CHTag = 0x5f;					// Certificate Holder Tag
	public static final int CHR = 0x20;						// Certificate Holder Reference - Certificate Holder empty tag
	public static final int CHA = 0x4c;						// Certificate holder authorization - Certificate holder authorization tag
	public static final int ECC_Private = 0x92;				// Private Key Object (Tag) in ECC
	public static final int ECC_Characteristic = 0xC7;		// ECC_Characteristic Tag in ECC
	public static final int ECC_PRK_Modulus = 0x93;			// ECC Modulus (2n) in case of binary(3m) in case of prime
	public static final int ECC_PRK_CoefficientA = 0x94;	// Coeeficient a in formula y2 = x3 + ax +b
	public static final int ECC_PRK_CoefficientB = 0x95;	// coefficient b in formula y2 = x3 + ax +b
	public static final int ECC_BasepointX = 0xC3;			// X coordinate of base point P
	public static final int ECC_BasepointY = 0xC4;			// Y coordinate of base point P
	public static final int ECC_PRK_BasepointOrder = 0x97;	// Order of Base Point
	public static final int ECC_PUK_PubX = 0xC5;			// Public x coordinate Q.x
	public static final int ECC_PUK_PubY = 0xC6;			// Public y coordinate Q.y
	public static final int ECC_PUK_PublicPoint = 0x86;		// ECC Public Point in octet string format;
	public static final int ECC_PUK_Modulus = 0x81;			// ECC Modulus
	public static final int ECC_PUK_CoefficientA = 0x82;	// Coefficient a in case of prime
	public static final int ECC_PUK_CoefficientB = 0x83;	// coefficient  b in case of prime
	public static final int ECC_PUK_BasepointOrder = 0x85;	// Base point order
	public static final int SymKeyTag = 0xA2;				// Symmetric key external representation start tag according to SecureChannelSession
	public static final int SymDesKey = 0xA2;				// Symmetric key external representation start tag for DESede according to SecureChannelSession
	public static final int KeyTag = 0x91;					// Tag of some privatekey
	public static final int KMac = 0x90;
	public static final int KEnc = 0x91;
	public static final int Pin = 0x41;							// PIN Object Tag
	public static final int MaxPinLen = 0x80;					// Tag f Maximum PIN Lenght
	public static final int MinPinLen = 0x81;					// Tag f Minimum PIN Lenght
	public static final int PinVal = 0x82;						// Tag f PIN Value
	public static final int Pen = 0xC0;							// Tag for PIN Encoding
}
