/*
 * Three enum constants, each named as a kind of symmetric key.
 */
package tr.gov.norverix.bilgem.uekae.akis.akisCIF.dataStructures;

public enum KeyType {

	SYMMETRIC, SYMMETRIC_3DES, SYMMETRIC_AES;

	public static int b;
}
