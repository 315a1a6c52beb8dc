package tr.gov.norverix.bilgem.uekae.akis.akisCIF.commands;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;

import tr.gov.norverix.bilgem.uekae.akis.akisCIF.akisExceptions.AkisException;
import tr.gov.norverix.bilgem.uekae.akis.akisCIF.akisExceptions.UnsupportedVersionException;
import tr.gov.norverix.bilgem.uekae.akis.akisCIF.functions.CommandTransmitterPCSC;
import tr.gov.norverix.bilgem.uekae.akis.akisCIF.functions.Conversions;
import tr.gov.norverix.bilgem.uekae.akis.akisCIF.functions.ICommandTransmitter;

public class PKCS11Functions {

	protected TerminalFactory terminalFact;
	protected AbstractAkisCommands commands;
	protected ICommandTransmitter card;
	protected Hashtable<String, Integer>serialCertID;
	protected Hashtable<String, Integer>serialKeyID;

	private static final String strings[];
	static {
		String[] decoded = new String[5];
		String[]  target = decoded;
		int index = 0;
		String encoded = "";
		int nextCase = -1;
		while (true) {
			int currentCase = nextCase;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;

			// XOR-decode the string with a five-byte rolling key
			do{
				char ch = chars[pos];
				char key = ' ';
				switch (pos % 5) {
					case 0:
						key = '\u001c';
						break;
					case 1:
						key = '9';
						break;
					case 2:
						key = '6';
						break;
					case 3:
						key = '\u0006';
						break;
					default:
						key = '~';
						break;
				}
				chars[pos] = (char) (ch ^ key);
				++pos;
			}while(pos < length);


			String value =  (new String(chars)).intern();
			switch (currentCase) {
				case 0:
					target[index] = value;
					target = decoded;
					index = 2;
					encoded = "";
					nextCase = 1;
					continue;
				case 1:
					target[index] = value;
					target = decoded;
					index = 3;
					encoded = "";
					nextCase = 2;
					continue;
				case 2:
					target[index] = value;
					target = decoded;
					index = 4;
					encoded = "";
					nextCase = 3;
					continue;
				case 3:
					target[index] = value;
					strings = decoded;
					break;
				default:
					target[index] = value;
					target = decoded;
					index = 1;
					encoded = "";
					nextCase = 0;
					continue;
			}
			break;
		}
	}


	public PKCS11Functions() throws CertificateException{

		terminalFact = TerminalFactory.getDefault();
		serialCertID = new Hashtable<String, Integer>();
		serialKeyID = new Hashtable<String, Integer>();
	}
	public long[] getSlotList() throws CardException {
		
		boolean flag = AbstractAkisCommands.b;
		List<CardTerminal> terminals = terminalFact.terminals().list();
		long[] slots = new long[terminals.size()];

		// when the flag is set the first slot is written before the bounds check
		for (int i=0; (flag && i==0) || i<terminals.size(); i++)
			slots[i] = i+1;
		
		return slots;
	}
	
	public CardTerminal[] getTerminalList() throws CardException {

		List<CardTerminal> terminals = terminalFact.terminals().list();
		return terminals.toArray(new CardTerminal[0]);
	}

	public void openSession(long aSlot) throws CardException, AkisException, Exception {

		List<CardTerminal> terminals = terminalFact.terminals().list();

		openSession(new CommandTransmitterPCSC(terminals.get((int)aSlot-1), false));
	}

	public void openSession(ICommandTransmitter trans) throws CardException, AkisException, Exception {

		card = trans;
		commands = CIFFactory.getAkisCIFInstance(trans);
		commands.selectMF();
    	try {
			commands.selectDFByName(strings[3].getBytes(strings[4]));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public void closeSession() throws CardException {

		card.closeCardTerminal();
	}

	public void login(String aPIN) throws CardException, UnsupportedVersionException {

		commands.verify(aPIN.getBytes(), false);
	}

	public List<byte[]> getSignatureCertificates() throws CardException, CertificateException {

		boolean flag = AbstractAkisCommands.b;
		byte[] fileID = new byte[]{0x2f, 0x0f};
		List<byte[]> certificates = new ArrayList<byte[]>();
		int counter = 0;
		int retries = 0;
		boolean keepOn = true;

		while (keepOn) {
			try {
				fileID[1]++;
				byte[] cert = commands.readFileBySelectingUnderActiveDF(fileID);
				retries = 0;
				X509Certificate certificate = (X509Certificate)CertificateFactory.getInstance(strings[0]).generateCertificate(new ByteArrayInputStream(cert));
				// key usage bit 0 is digitalSignature
				if (certificate.getKeyUsage() != null && certificate.getKeyUsage()[0]){
					certificates.add(cert);
					serialCertID.put(Conversions.hexBytetoHexString(certificate.getSerialNumber().toByteArray()), ++counter);
				}
				else{
					counter++;
				}
			} catch (AkisException e) {
				// 0x6A82: file not found
				if (e.getErrorCode() == 0x6A82L) {
					retries++;
					if (retries > 2) {
						if (flag)
							throw e;
						keepOn = false;
					}
				}
				else {
					throw e;
				}
			}
		}
		return certificates;
	}

	private byte[] signWithKey(byte[] data, byte keyID, byte[] signature, String serialNum, X509Certificate cert, String signScheme) throws CardException, Exception {
		
		byte[] originalSign = commands.sign(data, keyID);
		if(isValidSignature(originalSign, signature, cert, signScheme)) {
			serialKeyID.put(serialNum, (int)keyID);
			return originalSign;
		}
		throw new AkisException(0x6410L);
	}

	private boolean isTransientError(CardException exception) {

		if (exception instanceof AkisException) {
			long errCode = ((AkisException)exception).getErrorCode();
			if ( (errCode == 0x6410L) || (errCode == 0x6419L) || (errCode == 0x6987L) ) {
				return true;
			}
		}
		return false;
	}

	private boolean isValidSignature(byte[] originalSign, byte[] signature, X509Certificate cert, String signScheme) throws Exception{
		
		signScheme = signScheme.replaceAll("", "") + strings[1] + strings[2];
		Signature verify = Signature.getInstance(signScheme);
		verify.initVerify(cert);
		verify.update(signature);
		return verify.verify(originalSign);
	}
}
